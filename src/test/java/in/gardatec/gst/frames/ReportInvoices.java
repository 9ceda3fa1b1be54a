/*
 * Creates clients and saves GST sales invoices with fixed totals through Common.connection, for
 * report tests to read back. A test calls client once, then calls save once for each invoice it
 * needs.
 */
package in.gardatec.gst.frames;

import java.math.BigDecimal;
import java.util.Date;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;

/**
 * Saves GST invoices for the export report tests, as the GST invoice dialog stores them.
 */
final class ReportInvoices {

    /**
     * Private and empty, so the class is used only through its static helpers.
     */
    private ReportInvoices() {
    }

    static Client client(String name) throws Exception {
        Client client = new Client();
        client.setName(name);
        // Both states are the company's own, so each client sits in the company's state.
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);
        return client;
    }

    /**
     * Adds no product lines, and every invoice carries the same totals: 100 plus 18 of tax gives
     * 118. The cancelled argument lets a test include voided invoices.
     */
    static Invoice save(Client client, String number, Date issueDate, boolean cancelled) throws Exception {
        Invoice invoice = new Invoice();
        invoice.setType(Invoice.CODE_S);
        invoice.setGstType("g");
        invoice.setNumber(number);
        invoice.setIssueDate(issueDate);
        invoice.setDueDate(issueDate);
        invoice.setPoDate(issueDate);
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
        invoice.setCancelled(cancelled);
        // The label comes from Common.flag at call time, so each invoice falls in the fiscal year
        // the open company is set to.
        invoice.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        invoice.setTotalNoTax(new BigDecimal("100.00"));
        invoice.setTotalTax(new BigDecimal("18.00"));
        invoice.setTotalAll(new BigDecimal("118.00"));
        invoice.generate();
        return invoice;
    }
}
