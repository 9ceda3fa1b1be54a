/*
 * Tests the sales report query and two client-statement ledger tasks against companies opened
 * through CompanyFixture. The first test saves invoices through ReportInvoices and checks that
 * queryInvoices leaves out the cancelled one and, when given a client pattern, the invoices of
 * other clients. The other two tests save either a paid debit note or a credit note. They then
 * read the rows that LedgerReportDebitNotePaymentsTask and LedgerReportCreditNotesTask build for
 * one client name between two dates.
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.Payment;
import brivomex.entities.InvoiceEntity;
import brivomex.excel.LedgerReportRow;
import in.gardatec.multithread.LedgerReportCreditNotesTask;
import in.gardatec.multithread.LedgerReportDebitNotePaymentsTask;

/**
 * The inventory and sales exports read their invoices through queryInvoices: live, not cancelled
 * GST invoices of the range, optionally of one client.
 */
public class JDialogSalesReportTest {

    @Test
    public void salesLeaveOutCancelledInvoicesAndOtherClients() throws Exception {
        CompanyFixture.open("SalesReport");
        Client asha = ReportInvoices.client("Asha Traders");
        Client ravi = ReportInvoices.client("Ravi Stores");
        // Of the three invoices, only the second gets true as its last argument, and the counts
        // below show it is the one left out.
        ReportInvoices.save(asha, "1", new Date(), false);
        ReportInvoices.save(asha, "2", new Date(), true);
        ReportInvoices.save(ravi, "3", new Date(), false);

        Date from = new Date(0);
        // The end is one day ahead (86400000 ms), so invoices stamped a moment earlier fall inside
        // the range.
        Date to = new Date(System.currentTimeMillis() + 86400000L);
        List<InvoiceEntity> all = JDialogSalesReport.queryInvoices(from, to, null);
        assertEquals(2, all.size());

        // The partial name "Asha" matches only Asha Traders, and of its two invoices the cancelled
        // one is dropped, leaving invoice 1.
        List<InvoiceEntity> asha1 = JDialogSalesReport.queryInvoices(from, to, "Asha");
        assertEquals(1, asha1.size());
        assertEquals("1", asha1.get(0).getNumber());
    }

    @Test
    public void clientStatementListsAReceiptPaidOnTheEndDate() throws Exception {
        CompanyFixture.open("StatementReceipt");
        DebitNote note = new DebitNote();
        note.setNumber("DN1");
        note.setIssueDate(new Date());
        note.setDueDate(new Date());
        note.setInvoiceNumber("INV-1");
        note.setClientType("Client");
        note.setClientName("Kale Stores");
        note.setCompanyDetails(Common.companyDetails);
        note.setFlag(Common.flag);
        note.setLayout(1);
        note.setPrintId(1);
        note.setReason(0);
        note.setTotalNoTax(new BigDecimal("50.00"));
        note.setTotalTax(BigDecimal.ZERO);
        note.setTotalAll(new BigDecimal("50.00"));
        // A payment and its link, each for the full 50.00, are attached to the note before
        // generate is called.
        Payment payment = new Payment();
        payment.setAmount(new BigDecimal("50.00"));
        payment.setType("Cash");
        payment.setNote("");
        payment.setPayDate(new Date());
        DebitNotePayment link = new DebitNotePayment();
        link.setAmount(new BigDecimal("50.00"));
        link.setDebitNote(note);
        note.setPayment(payment);
        note.setDebitNotePayment(link);
        note.generate();

        // a statement up to today includes today's receipt
        List<LedgerReportRow> rows = new LedgerReportDebitNotePaymentsTask(new Date(0), new Date(), "Kale Stores").getLedgerRows();
        assertEquals(1, rows.size());
        // compareTo ignores scale, so 50.00 and an amount such as 50 compare as equal, where
        // equals would not.
        assertEquals(0, new BigDecimal("50.00").compareTo(rows.get(0).getCreditAmount()));
    }

    @Test
    public void clientStatementListsCreditNotesOfANameWithAnApostrophe() throws Exception {
        CompanyFixture.open("StatementApostrophe");
        // The client name holds an apostrophe, and the single row asserted below shows that the
        // quote does not break the lookup by name.
        CompanyFixture.saveCreditNote("CN1", null, "D'Souza Traders", "g");

        // The end is one day ahead so the credit note saved just now lies inside the range.
        Date to = new Date(System.currentTimeMillis() + 86400000L);
        List<LedgerReportRow> rows = new LedgerReportCreditNotesTask(new Date(0), to, "D'Souza Traders").getLedgerRows();
        assertEquals(1, rows.size());
    }
}
