/*
 * Seeds a company with one client and two sale invoices, each totalling 100.00: invoice 1 is paid
 * 100.00 and invoice 2 is paid 50.00. findInvoices is then called four times over the same date
 * range and wildcard filters, varying only the status index and the last text filter. The status
 * index is STATUS_ALL, STATUS_PAID, or the position of "Unpaid/Partial" in STATUS_FILTERS. In each
 * returned Record, column 1 holds the invoice number and column 7 the payment status.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.frames.records.Record;

/**
 * The invoices report loads its table through findInvoices; the "Unpaid/Partial" status the main
 * window opens it with keeps only the invoices not paid in full.
 */
public class JDialogInvoicesReportTest {

    @Test
    public void unpaidPartialFilterLeavesOutThePaidInvoice() throws Exception {
        CompanyFixture.open("InvoicesReport");
        Client client = JDialogClientsReportTest.saveClient("Asha Traders", "", "");
        saveInvoice(client, "1", new BigDecimal("100.00"));
        saveInvoice(client, "2", new BigDecimal("50.00"));

        Date from = new Date(0);
        // The range runs from the epoch to one day (86400000 ms) past now, so invoices dated today
        // fall inside it.
        Date to = new Date(System.currentTimeMillis() + 86400000L);
        ArrayList<Record> all = JDialogInvoicesReport.findInvoices(false, null, from, to, "%%", "%%", "%",
                JDialogInvoicesReport.STATUS_ALL, "%%", 2);
        assertEquals(2, all.size());

        // The index is found by label, so the test keeps working if the order of STATUS_FILTERS
        // changes.
        int unpaid = Arrays.asList(JDialogInvoicesReport.STATUS_FILTERS).indexOf("Unpaid/Partial");
        ArrayList<Record> open = JDialogInvoicesReport.findInvoices(false, null, from, to, "%%", "%%", "%",
                unpaid, "%%", 2);
        // Only invoice 2, which has 50.00 of 100.00 paid, is left, and its status reads "Partial".
        assertEquals(1, open.size());
        assertEquals("2", open.get(0).getValueAt(1));
        assertEquals("Partial", open.get(0).getValueAt(7));

        ArrayList<Record> paid = JDialogInvoicesReport.findInvoices(false, null, from, to, "%%", "%%", "%",
                JDialogInvoicesReport.STATUS_PAID, "%%", 2);
        assertEquals(1, paid.size());
        assertEquals("1", paid.get(0).getValueAt(1));

        // saveInvoice writes "call before " plus the number into the internal notes, and the test
        // expects "%call before 2%" in this argument to pick out invoice 2 only.
        ArrayList<Record> quick = JDialogInvoicesReport.findInvoices(false, null, from, to, "%%", "%%", "%",
                JDialogInvoicesReport.STATUS_ALL, "%call before 2%", 2);
        assertEquals(1, quick.size());
        assertEquals("2", quick.get(0).getValueAt(1));
    }

    /**
     * Builds a sale invoice with totals fixed at 100.00 and no tax, then attaches paidAmount as a
     * cash Payment and as the InvoicePayment amount. Passing less than 100.00 leaves the invoice
     * part paid.
     */
    private static Invoice saveInvoice(Client client, String number, BigDecimal paidAmount) throws Exception {
        Invoice invoice = new Invoice();
        invoice.setType(Invoice.CODE_S);
        invoice.setNumber(number);
        invoice.setIssueDate(new Date());
        invoice.setDueDate(new Date());
        invoice.setPoDate(new Date());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setClientBillingState(client.getBillingState());
        invoice.setClientShippingState(client.getShippingState());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setPageSize(new PageSize(1));
        invoice.setLayout(Invoice.latestLayout(Common.connection.getConnection()));
        invoice.setDocumentPrintId(1);
        invoice.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        invoice.setInternalNotes("call before " + number);
        invoice.setTotalNoTax(new BigDecimal("100.00"));
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(new BigDecimal("100.00"));
        // A payment given with the invoice is stored by generate().
        Payment payment = new Payment();
        payment.setAmount(paidAmount);
        payment.setNote("");
        payment.setPayDate(new Date());
        payment.setType("Cash");
        InvoicePayment invoicePayment = new InvoicePayment();
        invoicePayment.setInvoice(invoice);
        invoicePayment.setAmount(paidAmount);
        invoice.setPayment(payment);
        invoice.setInvoicePayment(invoicePayment);
        invoice.generate();
        return invoice;
    }
}
