/*
 * Covers GST invoices from save to reload: tax handling for same-state and other-state clients,
 * stock reduction on a sale, and conversion of a quotation into an invoice. Each test opens its
 * own company and creates tax, client and product with the static helpers. It starts an invoice
 * with newInvoice, adds lines with addLine (which returns each line's amounts), sums them into the
 * header with setTotals and calls generate(). The helpers need CompanyFixture.open first, and
 * setTotals must run after the last addLine.
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.Config;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.EstimateProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.TaxEntity;

/**
 * The issuing frame needs a display, so these tests build the Invoice bean the way its save
 * method (saveInvoice) does and generate it as the preview's Finalize does: each line carries the
 * net value, its tax and value plus tax; the document carries the sums; the tax is split into
 * CGST + SGST when the client is in the company's state and into IGST otherwise.
 */
public class JDialogIssueGstInvoiceTest {

    /**
     * Dividing by these constants is always exact, so split() can divide without a rounding mode.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TWO = new BigDecimal(2);

    /**
     * 2 x 100.00 and 1 x 50.00 give 200.00 and 50.00 with 36.00 and 9.00 tax, so 250.00 + 45.00 =
     * 295.00. The first line's 36.00 halves into 18.00 CGST and 18.00 SGST.
     */
    @Test
    public void invoiceSavedWithTotalsAndIntraStateSplit() throws Exception {
        CompanyFixture.open("GstInvoice");
        Tax gst18 = gst18();
        Client client = client("Asha Traders", "Maharashtra");
        Product pen = product("Pen", "100.00", gst18);

        Invoice invoice = newInvoice(client, Invoice.CODE_S, "1");
        BigDecimal[] t1 = addLine(invoice, pen, "2", "100.00", gst18, intraState(client));
        BigDecimal[] t2 = addLine(invoice, pen, "1", "50.00", gst18, intraState(client));
        setTotals(invoice, t1, t2);
        invoice.generate();

        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        assertEquals(Invoice.CODE_S, read.getType());
        assertEquals(0, new BigDecimal("250.00").compareTo(read.getTotalNoTax()));
        assertEquals(0, new BigDecimal("45.00").compareTo(read.getTotalTax()));
        assertEquals(0, new BigDecimal("295.00").compareTo(read.getTotalAll()));
        assertEquals(2, read.getInvoiceProducts().size());
        // intra-state: the line tax is halved into CGST and SGST
        assertTrue(intraState(client));
        assertEquals(0, new BigDecimal("18.00").compareTo(t1[2]));
        assertEquals(0, new BigDecimal("18.00").compareTo(t1[3]));
        assertEquals(0, BigDecimal.ZERO.compareTo(t1[4]));
    }

    /**
     * The same 200.00 at 18% is 18.00 + 18.00 for the same-state client and 36.00 IGST for the
     * Karnataka one. The stored invoice then totals 200.00 + 36.00 = 236.00.
     */
    @Test
    public void interStateClientIsTaxedWithIgstOnTheSameLines() throws Exception {
        CompanyFixture.open("GstInvoiceIgst");
        Tax gst18 = gst18();
        Product pen = product("Pen", "100.00", gst18);
        Client local = client("Local Shop", "Maharashtra");
        Client remote = client("Remote Shop", "Karnataka");

        BigDecimal[] intra = split(new BigDecimal("200.00"), gst18, intraState(local));
        BigDecimal[] inter = split(new BigDecimal("200.00"), gst18, intraState(remote));
        assertFalse(intraState(remote));
        assertEquals(0, new BigDecimal("18.00").compareTo(intra[0]));
        assertEquals(0, new BigDecimal("18.00").compareTo(intra[1]));
        assertEquals(0, BigDecimal.ZERO.compareTo(intra[2]));
        assertEquals(0, BigDecimal.ZERO.compareTo(inter[0]));
        assertEquals(0, new BigDecimal("36.00").compareTo(inter[2]));

        Invoice invoice = newInvoice(remote, Invoice.CODE_T, "7");
        BigDecimal[] t = addLine(invoice, pen, "2", "100.00", gst18, intraState(remote));
        setTotals(invoice, t);
        invoice.generate();
        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        assertEquals(0, new BigDecimal("236.00").compareTo(read.getTotalAll()));
        assertEquals(0, new BigDecimal("36.00").compareTo(read.getTotalTax()));
    }

    /**
     * keepStocks is switched on before generate(), so selling 3 from a stock of 10 leaves 7.
     */
    @Test
    public void saleTakesTrackedStockDown() throws Exception {
        CompanyFixture.open("GstInvoiceStock");
        Common.config.setFlag(Config.keepStocks, "true");
        Tax gst18 = gst18();
        Client client = client("Stock Client", "Maharashtra");
        Product pen = product("Pen", "10.00", gst18);
        Stock stock = new Stock();
        stock.setProduct(pen);
        stock.setQuantity(new BigDecimal("10"));
        stock.saveNew();

        Invoice invoice = newInvoice(client, Invoice.CODE_S, "1");
        BigDecimal[] t = addLine(invoice, pen, "3", "10.00", gst18, intraState(client));
        setTotals(invoice, t);
        invoice.generate();

        Stock after = Stock.findByProductId(Common.connection.getConnection(), pen.getId());
        assertEquals(0, new BigDecimal("7").compareTo(after.getQuantity()));
    }

    /**
     * A quotation of 1 x 100.00 pen and 5 x 20.00 ink (200.00 + 36.00 tax) is reloaded and its
     * lines copied into a new invoice. generate() must then record a conversion linking the two.
     */
    @Test
    public void quotationConvertedIntoInvoice() throws Exception {
        CompanyFixture.open("GstInvoiceConvert");
        Tax gst18 = gst18();
        Client client = client("Quote Client", "Maharashtra");
        Product pen = product("Pen", "100.00", gst18);
        Product ink = product("Ink", "20.00", gst18);

        Estimate quote = JDialogIssueGstEstimateTest.newEstimate(client, "1");
        JDialogIssueGstEstimateTest.addLine(quote, pen, "1", "100.00", gst18);
        JDialogIssueGstEstimateTest.addLine(quote, ink, "5", "20.00", gst18);
        quote.setTotalNoTax(new BigDecimal("200.00"));
        quote.setTotalTax(new BigDecimal("36.00"));
        quote.setTotalAll(new BigDecimal("236.00"));
        quote.generate();

        // JDialogIssueGstInvoice(Estimate) loads the quotation lines (loadDuplicateEstimate) and
        // links the quotation to the invoice it saves.
        Estimate source = Estimate.loadById(Common.connection.getConnection(), quote.getId());
        Invoice invoice = newInvoice(client, Invoice.CODE_S, "1");
        invoice.setEstimate(source);
        List<BigDecimal[]> lines = new ArrayList<>();
        // Each quotation line becomes an invoice line with the same product, quantity, price and
        // tax. toPlainString keeps the decimal text exact when addLine parses it back.
        for (EstimateProductEntity item : source.getEstimateProducts()) {
            lines.add(addLine(invoice, new Product(item.getProduct()), item.getQuantity().toPlainString(),
                    item.getPrice().toPlainString(), new Tax(item.getTax()), intraState(client)));
        }
        // toArray with a zero-length array spreads the collected lines into the varargs of
        // setTotals.
        setTotals(invoice, lines.toArray(new BigDecimal[0][]));
        invoice.generate();

        // The conversion is looked up by the quotation id and must point at the invoice that was
        // just generated.
        EstimateConversion conversion = EstimateConversion.findByEstimateId(Common.connection.getConnection(), quote.getId());
        assertNotNull(conversion);
        assertEquals(invoice.getId(), conversion.getInvoice().getId());
        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        List<String> names = new ArrayList<>();
        for (InvoiceProductEntity p : read.getInvoiceProducts()) {
            // stripTrailingZeros turns a stored scale such as 1.00 into 1. toPlainString then
            // prints 10 rather than 1E+1, so the names compare as plain text.
            names.add(p.getName() + " x " + p.getQuantity().stripTrailingZeros().toPlainString());
        }
        assertTrue(names.contains("Pen x 1"));
        assertTrue(names.contains("Ink x 5"));
        assertEquals(0, new BigDecimal("236.00").compareTo(read.getTotalAll()));
    }

    // ---- the values the dialog computes ----

    static Tax gst18() throws Exception {
        // Reuses a stored GST tax at 18.00 when one is found and only otherwise saves a new one,
        // so repeated calls within one company share a single tax.
        TaxEntity te = Tax.findByNameAndPercentage(Common.connection.getConnection(), "GST", new BigDecimal("18.00"));
        if (te != null) {
            return new Tax(te);
        }
        Tax tax = new Tax();
        tax.setTaxName("GST");
        tax.setTaxPercentage(new BigDecimal("18.00"));
        tax.setType("normal");
        tax.setDeleted("n");
        Tax.saveTax(Common.connection.getConnection(), tax);
        return tax;
    }

    static Client client(String name, String state) throws Exception {
        Client client = new Client();
        client.setName(name);
        // The state is looked up by name within India and wrapped in a new State. Billing and
        // shipping share it, and no address fields are set.
        State st = new State(State.findByStateCountry(Common.connection.getConnection(), state, "India"));
        client.setBillingState(st);
        client.setShippingState(st);
        Client.createClient(Common.connection.getConnection(), client);
        return client;
    }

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

    /** Same rule as the dialog's updateClientAddresses: the client's billing state against the company's. */
    static boolean intraState(Client client) {
        // An SEZ client counts as not intra-state even inside the company's state, so split()
        // sends its tax to IGST.
        return State.sameState(Common.companyDetails.getState(), client.getBillingState()) && !client.isSez();
    }

    /** calculateRowTaxes: [CGST, SGST, IGST] of a line value. */
    static BigDecimal[] split(BigDecimal value, Tax tax, boolean intra) {
        // The tax is rounded to two places before splitting: 200.00 x 18 / 100 = 36.00, halved to
        // 18.00 each.
        BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED).setScale(2, RoundingMode.HALF_UP);
        // Only a positive tax is halved, so a zero tax on a same-state line returns [0, 0, 0]
        // through the IGST branch. Each half is rounded separately, so an odd last cent such as
        // 0.05 yields 0.03 twice.
        if (BigDecimal.ZERO.compareTo(taxValue) < 0 && intra) {
            BigDecimal half = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
            return new BigDecimal[]{half, half, BigDecimal.ZERO};
        }
        return new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, taxValue};
    }

    /**
     * Header only, with no lines or totals. Supply state follows the billing state, and type and
     * number come from the caller.
     */
    static Invoice newInvoice(Client client, String type, String number) throws Exception {
        Invoice invoice = new Invoice();
        invoice.setType(type);
        invoice.setNumber(number);
        invoice.setIssueDate(new Date());
        invoice.setDueDate(new Date());
        invoice.setPoDate(new Date());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setClientBillingState(client.getBillingState());
        invoice.setClientShippingState(client.getShippingState());
        invoice.setSupplyState(client.getBillingState());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setGstType("g");
        invoice.setPageSize(new PageSize(1));
        invoice.setLayout(Invoice.latestLayout(Common.connection.getConnection()));
        invoice.setDocumentPrintId(1);
        invoice.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        return invoice;
    }

    /** One line as saveInvoice builds it; returns [value, tax, CGST, SGST, IGST]. */
    static BigDecimal[] addLine(Invoice invoice, Product product, String qty, String price, Tax tax, boolean intra) {
        BigDecimal quantity = new BigDecimal(qty);
        // The value is rounded to two places and then taxed through split(). The line tax is the
        // sum of the three parts, so for a same-state line it is twice the rounded half.
        BigDecimal value = quantity.multiply(new BigDecimal(price)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal[] gst = split(value, tax, intra);
        BigDecimal taxValue = gst[0].add(gst[1]).add(gst[2]);
        InvoiceProduct ip = new InvoiceProduct();
        ip.setProduct(product);
        ip.setName(product.getName());
        ip.setQuantity(quantity);
        ip.setPrice(new BigDecimal(price));
        ip.setType(product.getType());
        ip.setTax(tax);
        ip.setCessPercentage(BigDecimal.ZERO);
        ip.setHasTaxIncluded(false);
        ip.setDiscountPercentage(BigDecimal.ZERO);
        ip.setIsDiscount(false);
        ip.setTotalNoTax(value);
        ip.setTotalTax(taxValue);
        ip.setTotalAll(value.add(taxValue));
        // setTotals and the assertions index into this order: [value, tax, CGST, SGST, IGST].
        invoice.addLazyProduct(ip);
        return new BigDecimal[]{value, taxValue, gst[0], gst[1], gst[2]};
    }

    /**
     * Sums index 0 and 1 of each addLine array into TotalNoTax and TotalTax, with TotalAll as
     * their sum. With no arrays, all three are zero.
     */
    static void setTotals(Invoice invoice, BigDecimal[]... lines) {
        BigDecimal noTax = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (BigDecimal[] l : lines) {
            noTax = noTax.add(l[0]);
            tax = tax.add(l[1]);
        }
        invoice.setTotalNoTax(noTax);
        invoice.setTotalTax(tax);
        invoice.setTotalAll(noTax.add(tax));
    }
}
