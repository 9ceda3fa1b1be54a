/*
 * Saves invoices built the way the issue-invoice dialog builds them. buildRecord makes one line
 * Record per product. computeTotals sums those lines into an array whose indexes 0, 1 and 3 serve
 * as net, tax and grand total. invoiceFor fills the bean and copies the lines on with addLines,
 * and generate() stores it. Each test reloads with Invoice.loadById and checks totals and line
 * totals. The excise test passes a duty to buildRecord, and the quotation test rebuilds lines from
 * a saved Estimate so that storing the invoice records an EstimateConversion.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.frames.records.Record;

/**
 * The invoice dialog saves from its preview; the dialog needs a display, so these tests build the
 * lines and totals with the dialog's own helpers and fill the bean as its preview does.
 */
public class JDialogIssueInvoiceTest {

    @Test
    public void invoiceWithDialogLinesReadsBackWithTotals() throws Exception {
        CompanyFixture.open("US Invoice");
        Client client = client("Blue Harbor Cafe");
        Tax tax = JDialogTaxes.addTax("Sales Tax", new BigDecimal("10"));
        Product beans = product("Coffee beans", "12.50", tax);

        List<Record> lines = new ArrayList<>();
        // 4 × 12.50 = 50.00 + 5.00 tax; 2 × (20.00 − 10%) = 36.00 + 3.60 tax
        lines.add(JDialogIssueInvoice.buildRecord(beans, "Coffee beans", "1 kg bag", "bag",
                new BigDecimal("4"), 2, new BigDecimal("12.50"), BigDecimal.ZERO, tax, false, 2));
        lines.add(JDialogIssueInvoice.buildRecord(beans, "Coffee beans", "gift box", "box",
                new BigDecimal("2"), 2, new BigDecimal("20.00"), new BigDecimal("10"), tax, false, 2));
        // Index 3 is the grand total: 55.00 + 39.60 = 94.60.
        BigDecimal[] totals = JDialogIssueInvoice.computeTotals(lines, null, BigDecimal.ZERO, 2);
        assertEquals(0, new BigDecimal("94.60").compareTo(totals[3]));

        Invoice invoice = invoiceFor(client, "1", lines, totals);
        invoice.generate();

        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        assertEquals("Blue Harbor Cafe", read.getClientName());
        assertEquals(Invoice.CODE_S, read.getType());
        assertEquals(0, new BigDecimal("94.60").compareTo(read.getTotalAll()));
        // 90.00 is 50.00 + 40.00, the line values before the 10% discount, while the grand total
        // uses the discounted 36.00.
        assertEquals(0, new BigDecimal("90.00").compareTo(read.getTotalNoTax()));
        List<BigDecimal> lineTotals = new ArrayList<>();
        for (InvoiceProductEntity p : read.getInvoiceProducts()) {
            // setScale(2) gives every line total two decimals, so equals matches "39.60"
            // regardless of the stored scale; sorting puts the smaller line first.
            lineTotals.add(p.getTotalAll().setScale(2));
        }
        lineTotals.sort(null);
        assertEquals(2, lineTotals.size());
        assertEquals(new BigDecimal("39.60"), lineTotals.get(0));
        assertEquals(new BigDecimal("55.00"), lineTotals.get(1));
    }

    @Test
    public void exciseInvoiceLinesCarryTheFlagsDuty() throws Exception {
        CompanyFixture.open("US Excise");
        Client client = client("Iron Works");
        Tax tax = JDialogTaxes.addTax("Sales Tax", new BigDecimal("10"));
        Product bolts = product("Bolts", "12.50", tax);
        // The duty comes from the company's flag row as a string, and the fixture company is
        // expected to have 12.5.
        BigDecimal duty = new BigDecimal(Common.flag.getExciseDuty());
        assertEquals(0, new BigDecimal("12.5").compareTo(duty));

        List<Record> lines = new ArrayList<>();
        // 50.00 + 6.25 duty + 5.63 tax; 36.00 + 4.50 duty + 4.05 tax
        lines.add(JDialogIssueInvoice.buildRecord(bolts, "Bolts", "", "box",
                new BigDecimal("4"), 2, new BigDecimal("12.50"), BigDecimal.ZERO, tax, false, 2, duty));
        lines.add(JDialogIssueInvoice.buildRecord(bolts, "Bolts", "", "box",
                new BigDecimal("2"), 2, new BigDecimal("20.00"), new BigDecimal("10"), tax, false, 2, duty));
        // Tax is charged on the value plus duty: 10% of 56.25 is 5.625, rounded to 5.63, giving
        // lines of 61.88 and 44.55.
        Invoice invoice = invoiceFor(client, "E1", lines, JDialogIssueInvoice.computeTotals(lines, null, BigDecimal.ZERO, 2));
        // invoiceFor sets CODE_S, so the type is switched to excise here, before generate().
        invoice.setType(Invoice.CODE_E);
        invoice.generate();

        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        // 61.88 + 44.55 = 106.43.
        assertEquals(0, new BigDecimal("106.43").compareTo(read.getTotalAll()));
        // Reading the stored lines back yields the flag's duty, so the duty is saved with the
        // lines.
        assertEquals(0, duty.compareTo(Invoice.calculateExciseFromEntities(read.getInvoiceProducts())));
        List<BigDecimal> lineTotals = new ArrayList<>();
        for (InvoiceProductEntity p : read.getInvoiceProducts()) {
            lineTotals.add(p.getTotalAll().setScale(2));
        }
        lineTotals.sort(null);
        assertEquals(new BigDecimal("44.55"), lineTotals.get(0));
        assertEquals(new BigDecimal("61.88"), lineTotals.get(1));
    }

    @Test
    public void quotationConvertsIntoInvoice() throws Exception {
        CompanyFixture.open("US Quote");
        Client client = client("Northwind Books");
        Tax tax = JDialogTaxes.addTax("State Tax", new BigDecimal("5"));
        Product lamp = product("Desk lamp", "40.00", tax);

        List<Record> quoteLines = new ArrayList<>();
        // 3 × 40.00 = 120.00, plus 5% tax gives 126.00, which the converted invoice must keep.
        quoteLines.add(JDialogIssueInvoice.buildRecord(lamp, "Desk lamp", "", "pcs",
                new BigDecimal("3"), 2, new BigDecimal("40.00"), BigDecimal.ZERO, tax, false, 2));
        BigDecimal[] quoteTotals = JDialogIssueInvoice.computeTotals(quoteLines, null, BigDecimal.ZERO, 2);
        Estimate quote = new Estimate();
        quote.setNumber("Q1");
        quote.setType(Estimate.TYPE_QUOTATION);
        quote.setPoNumberLabel(2);
        quote.setPoDateLabel(1);
        quote.setIssueDate(new Date());
        quote.setValidUntil(new Date());
        quote.setCompanyDetails(Common.companyDetails);
        quote.setFlag(Common.flag);
        quote.setLayout(Estimate.getLatestLayout(Common.connection.getConnection()));
        quote.setPageSize(new PageSize(1));
        quote.setClient(client);
        quote.setClientName(client.getName());
        quote.setTotalNoTax(quoteTotals[0]);
        quote.setTotalTax(quoteTotals[1]);
        quote.setTotalAll(quoteTotals[3]);
        // The quote lines are copied onto the estimate before generate(), so they are stored with
        // it and can be reloaded below.
        JDialogIssueEstimate.addLines(quote, quoteLines);
        quote.setDocumentPrintId(1);
        quote.generate();

        Estimate saved = Estimate.loadById(Common.connection.getConnection(), quote.getId());
        List<Record> lines = new ArrayList<>();
        for (EstimateProductEntity item : saved.getEstimateProducts()) {
            // Each stored estimate item becomes an invoice line again. Its product and tax values
            // are wrapped in new Product and Tax objects, and its quantity, price and discount are
            // passed on unchanged.
            lines.add(JDialogIssueInvoice.buildRecord(new Product(item.getProduct()), item.getName(),
                    item.getDescription(), item.getMeasuringUnit(), item.getQuantity(), 2, item.getPrice(),
                    item.getDiscountPercentage(), new Tax(item.getTax()), false, 2));
        }
        Invoice invoice = invoiceFor(client, "7", lines, JDialogIssueInvoice.computeTotals(lines, null, BigDecimal.ZERO, 2));
        // With the saved estimate set on the invoice, the test expects generate() to leave an
        // EstimateConversion pointing at this invoice.
        invoice.setEstimate(saved);
        invoice.generate();

        EstimateConversion conversion = EstimateConversion.findByEstimateId(Common.connection.getConnection(), saved.getId());
        assertNotNull(conversion);
        assertEquals(invoice.getId(), conversion.getInvoice().getId());
        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        assertEquals(0, new BigDecimal("126.00").compareTo(read.getTotalAll()));
        InvoiceProductEntity line = read.getInvoiceProducts().iterator().next();
        assertEquals("Desk lamp", line.getName());
        assertEquals(0, new BigDecimal("3").compareTo(line.getQuantity()));
    }

    /** Fills the invoice the way the dialog's preview does before it is saved. */
    private static Invoice invoiceFor(Client client, String number, List<Record> lines, BigDecimal[] totals)
            throws Exception {
        Invoice invoice = new Invoice();
        invoice.setNumber(number);
        invoice.setType(Invoice.CODE_S);
        invoice.setIssueDate(new Date());
        invoice.setDueDate(new Date());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setLayout(Invoice.latestLayout(Common.connection.getConnection()));
        invoice.setPageSize(new PageSize(1));
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setPayOnline(false);
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setClientBillingState(client.getBillingState());
        // Both client states are taken from the billing state; client() sets both to the company's
        // state, so they are equal.
        invoice.setClientShippingState(client.getBillingState());
        invoice.setIsPaid(false);
        invoice.setIsDraft(false);
        invoice.setTotalNoTax(totals[0]);
        invoice.setTotalTax(totals[1]);
        invoice.setTotalAll(totals[3]);
        JDialogIssueInvoice.addLines(invoice, lines);
        invoice.setDocumentPrintId(1);
        invoice.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        return invoice;
    }

    /**
     * Creates and stores a client in the open company's state through Common.connection, and
     * returns the same object passed to createClient. The purchase-order test uses it as well.
     */
    static Client client(String name) throws Exception {
        Client client = new Client();
        client.setName(name);
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);
        return client;
    }

    /**
     * Creates a product of type "p" with tax not included in the price and zero cess, saved
     * through create().
     */
    static Product product(String name, String price, Tax tax) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setPrice(new BigDecimal(price));
        product.setTax(tax);
        product.setType("p");
        product.setHasTaxIncluded(false);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();
        return product;
    }
}
