/*
 * Checks debit notes end to end against a live company database. Each test opens its own company
 * through CompanyFixture and creates a tax, client, product and base invoice with the static
 * helpers. It turns quantities and prices into line records with record() and passes them to
 * saveLikeDialog, which derives the totals, fills the note and generates it. The note is then
 * reloaded by id, so the assertions see stored values rather than the bean. Every helper reads
 * Common.connection, Common.flag and Common.companyDetails, so CompanyFixture.open must run first.
 * The tax must exist before the product, and the client and product before the invoice.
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
import java.util.Map;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNoteProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.DebitNoteProductEntity;
import in.gardatec.gst.Gstr1ReportRow;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;

/**
 * Saves a GST debit note the way the dialog's Preview/save path builds it (the dialog itself needs
 * a display): product lines as the ADD button computes them, totals as calculateTotals does, the
 * note as createDebitNote fills it, then generate() as the finalized preview does.
 */
public class JDialogIssueGstDebitNoteTest {

    /**
     * Dividing by 100 or by 2 always gives a terminating decimal, so the plain divide calls below
     * never raise the ArithmeticException that BigDecimal throws for a non-terminating quotient.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TWO = new BigDecimal(2);

    /**
     * Same-state client with two lines, the second at a 10% discount. The line values 200.00 and
     * 45.00 carry 36.00 and 8.10 tax, which record() halves into 18.00/18.00 and 4.05/4.05.
     */
    @Test
    public void debitNoteSavedWithTotalsAndCgstSgstSplit() throws Exception {
        CompanyFixture.open("GstDebitNote");
        Tax gst18 = tax("18");
        Client client = client("Asha Traders", "Maharashtra");
        Product product = product("Pen", "100.00", gst18);
        Invoice invoice = invoice(client, product);

        // The assertTrue guards the premise that a Maharashtra client matches the company's state.
        // That selects the CGST/SGST branch in record() before any amount is checked.
        boolean sameState = State.sameState(Common.companyDetails.getState(), client.getBillingState());
        assertTrue(sameState);
        List<InvoiceGstProductRecord> records = new ArrayList<>();
        records.add(record(product, gst18, "2", "100.00", BigDecimal.ZERO, sameState));
        // discountAmount = 10 / 100 x 50.00 = 5.00, so this line's value is 1 x 45.00 = 45.00.
        records.add(record(product, gst18, "1", "50.00", new BigDecimal("10"), sameState));

        DebitNote saved = saveLikeDialog(client, invoice, records, "DN1");

        // Reloading by id checks what generate() persisted rather than the bean that
        // saveLikeDialog filled.
        DebitNote read = DebitNote.loadById(Common.connection.getConnection(), saved.getId());
        assertNotNull(read);
        assertEquals("DN1", read.getNumber());
        // 2 x 100 + 1 x (50 - 10%) = 245.00 taxable (250.00 before the 5.00 discount), 18% = 44.10
        // tax, total 289.10
        assertEquals(0, new BigDecimal("250.00").compareTo(read.getTotalNoTax()));
        assertEquals(0, new BigDecimal("44.10").compareTo(read.getTotalTax()));
        assertEquals(0, new BigDecimal("289.10").compareTo(read.getTotalAll()));
        assertEquals("Asha Traders", read.getClient().getName());
        assertEquals(invoice.getNumber(), read.getInvoiceNumber());
        // The reloaded note must keep the GST type 'g' that saveLikeDialog set, and must report
        // the same-state status that the record() split assumed.
        assertEquals("g", read.getGstType());
        assertTrue(read.isSameState());

        // Each stored line total is its value plus its three GST parts, 236.00 and 53.10. The
        // lines therefore add up to the header total only when the rounded halves sum back to each
        // line's tax.
        BigDecimal lineSum = BigDecimal.ZERO;
        int lines = 0;
        for (DebitNoteProductEntity p : read.getDebitNoteProducts()) {
            lineSum = lineSum.add(p.getTotalAll());
            lines++;
        }
        assertEquals(2, lines);
        assertEquals(0, new BigDecimal("289.10").compareTo(lineSum));

        // CGST and SGST halves as the dialog shows them
        BigDecimal cgst = BigDecimal.ZERO, sgst = BigDecimal.ZERO, igst = BigDecimal.ZERO;
        for (InvoiceGstProductRecord r : records) {
            cgst = cgst.add(r.getValueCGst());
            sgst = sgst.add(r.getValueSGst());
            igst = igst.add(r.getValueIGst());
        }
        // 22.05 = 18.00 + 4.05 on each side. IGST stays zero because both records took the
        // same-state branch.
        assertEquals(0, new BigDecimal("22.05").compareTo(cgst));
        assertEquals(0, new BigDecimal("22.05").compareTo(sgst));
        assertEquals(0, BigDecimal.ZERO.compareTo(igst));

        // Both lines use the one 18% tax, and the test expects them in a single GSTR-1 row
        // carrying the full 44.10.
        Map<BigDecimal, Gstr1ReportRow> rows = read.buildGstr1Rows(false);
        assertEquals(1, rows.size());
        assertEquals(0, new BigDecimal("44.10").compareTo(rows.values().iterator().next().taxValue));
    }

    /**
     * The assertFalse shows the client's state differs from the company's, so record() puts the
     * whole tax in IGST: 3 x 40.00 = 120.00 at 18% = 21.60, for a note total of 141.60.
     */
    @Test
    public void debitNoteForClientInAnotherStateIsIgst() throws Exception {
        CompanyFixture.open("GstDebitNoteIgst");
        Tax gst18 = tax("18");
        Client client = client("Kaveri Stores", "Karnataka");
        Product product = product("Ink", "40.00", gst18);
        Invoice invoice = invoice(client, product);

        boolean sameState = State.sameState(Common.companyDetails.getState(), client.getBillingState());
        assertFalse(sameState);
        List<InvoiceGstProductRecord> records = new ArrayList<>();
        records.add(record(product, gst18, "3", "40.00", BigDecimal.ZERO, sameState));
        assertEquals(0, new BigDecimal("21.60").compareTo(records.get(0).getValueIGst()));
        assertEquals(0, BigDecimal.ZERO.compareTo(records.get(0).getValueCGst()));

        DebitNote saved = saveLikeDialog(client, invoice, records, "7");
        DebitNote read = DebitNote.loadById(Common.connection.getConnection(), saved.getId());
        assertEquals(0, new BigDecimal("141.60").compareTo(read.getTotalAll()));
        assertEquals(0, new BigDecimal("21.60").compareTo(read.getTotalTax()));
        assertFalse(read.isSameState());
    }

    /**
     * Only the pay link is checked. The pay flags are set on the reloaded note before
     * getJasperParams builds the report parameters, so the stored note itself keeps payOnline
     * false.
     */
    @Test
    public void debitNoteToPayOnlineKeepsItsPayLink() throws Exception {
        CompanyFixture.open("GstDebitNotePay");
        Tax gst18 = tax("18");
        Client client = client("Asha Traders", "Maharashtra");
        Product product = product("Pen", "100.00", gst18);
        Invoice invoice = invoice(client, product);
        List<InvoiceGstProductRecord> records = new ArrayList<>();
        records.add(record(product, gst18, "1", "100.00", BigDecimal.ZERO, true));
        DebitNote saved = saveLikeDialog(client, invoice, records, "DN2");

        DebitNote read = DebitNote.loadById(Common.connection.getConnection(), saved.getId());
        // as createDebitNote stores it when "Pay online" is ticked
        read.setPayOnline(true);
        read.setPayEmail("pay@asha.in");
        String link = (String) read.getJasperParams().get("pay_link");
        // The '@' of the address appears percent-encoded as %40 in the link, so the raw address
        // would not match. The link itself is the assertion's failure message.
        assertTrue(link, link.contains("pay%40asha.in"));
    }

    /** The line as the dialog's ADD button builds it (normal tax, exclusive prices). */
    static InvoiceGstProductRecord record(Product product, Tax tax, String qty, String unitPrice,
            BigDecimal discountPercent, boolean sameState) {
        // Rounding follows the company's configured decimals rather than a fixed two places, and
        // the expected amounts in the tests are written with two places.
        int decimals = Common.flag.getDecimals();
        BigDecimal quantity = new BigDecimal(qty);
        BigDecimal price = new BigDecimal(unitPrice);
        // Per-unit discount from a percentage: 10% of 50.00 is 5.00. A zero percent gives zero and
        // leaves the price unchanged.
        BigDecimal discountAmount = discountPercent.divide(HUNDRED).multiply(price);
        // value = quantity x discounted price, rounded once here, e.g. 1 x (50.00 - 5.00) = 45.00.
        // It is the taxable base for the line.
        BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
        // With split calculation on and exclusive prices, the tax keeps full precision so that
        // each half is rounded from the exact amount. In every other mode the tax is rounded first
        // and halved afterwards.
        if (!Common.flag.isSplitCalcCgst() || Common.flag.isInclusiveTax()) {
            taxValue = taxValue.setScale(decimals, RoundingMode.HALF_UP);
        }
        BigDecimal cgst = BigDecimal.ZERO, sgst = BigDecimal.ZERO, igst = BigDecimal.ZERO;
        // Same state halves the tax into CGST and SGST, each rounded on its own, so an odd last
        // digit rounds both halves up, e.g. 0.05 gives 0.03 + 0.03. Otherwise the whole tax goes
        // to IGST.
        if (sameState) {
            cgst = taxValue.divide(TWO).setScale(decimals, RoundingMode.HALF_UP);
            sgst = taxValue.divide(TWO).setScale(decimals, RoundingMode.HALF_UP);
        } else {
            igst = taxValue.setScale(decimals, RoundingMode.HALF_UP);
        }
        // discountPercent fills both discount arguments of the constructor, and the unit price is
        // passed rounded to the configured decimals.
        InvoiceGstProductRecord r = new InvoiceGstProductRecord(product.getId(), product, product.getName(), product.getHsn(),
                product.getDescription(), quantity.toString(), decimals, price.setScale(decimals, RoundingMode.HALF_UP), value, taxValue,
                cgst, sgst, igst, tax, discountPercent, null, product.getMeasuringUnit(), decimals, "p", product.getSku(),
                product.getPurchaseRate(), discountPercent, BigDecimal.ZERO);
        // Cess is zeroed through its setter, matching the zero cess the products are created with.
        r.setCessValue(BigDecimal.ZERO);
        return r;
    }

    /**
     * Replays calculateTotals and createDebitNote on the given records and finishes with
     * generate(), which gives the note the id the tests reload it by. The invoice supplies the
     * referenced invoice number and issue date.
     */
    private static DebitNote saveLikeDialog(Client c, Invoice invoice, List<InvoiceGstProductRecord> records, String number)
            throws Exception {
        int decimals = Common.flag.getDecimals();
        // calculateTotals
        BigDecimal itemsSubtotal = BigDecimal.ZERO, grandTotal = BigDecimal.ZERO, taxTotal = BigDecimal.ZERO;
        // Each record's discount is added back into the subtotal and subtracted from the running
        // grand total. For the 45.00 line, 45.00 + 5.00 = 50.00 goes into the subtotal, and 8.10 -
        // 5.00 = 3.10 goes into grandTotal.
        for (InvoiceGstProductRecord r : records) {
            BigDecimal discountAmount = r.getDiscount().divide(HUNDRED).multiply(r.getPrice()).multiply(r.getQuantity());
            itemsSubtotal = itemsSubtotal.add(r.getValue()).add(discountAmount);
            // Uses the same mode test as record(): the summed split parts when split calculation
            // is on with exclusive prices, otherwise the already rounded line tax.
            BigDecimal tax = Common.flag.isSplitCalcCgst() && !Common.flag.isInclusiveTax()
                    ? r.getValueCGst().add(r.getValueSGst()).add(r.getValueIGst()) : r.getTaxValue();
            grandTotal = grandTotal.add(tax).subtract(discountAmount);
            taxTotal = taxTotal.add(tax);
        }
        // createDebitNote
        DebitNote cn = new DebitNote();
        cn.setFormerId(0);
        cn.setInvoice(invoice);
        cn.setInvoiceNumber(invoice.getNumber());
        cn.setClient(c);
        cn.setClientName(c.getName());
        cn.setClientBillingAddress(c.getBillingAddress());
        cn.setClientBillingCity(c.getBillingCity());
        cn.setClientBillingZip(c.getBillingZip());
        // Shipping fields are copied from the client's billing fields, not from its shipping
        // fields, which the client() helper leaves empty.
        cn.setClientShippingAddress(c.getBillingAddress());
        cn.setClientShippingCity(c.getBillingCity());
        cn.setClientShippingZip(c.getBillingZip());
        cn.setClientShippingName(c.getName());
        cn.setClientBillingState(c.getBillingState());
        cn.setNumber(number);
        cn.setIssueDate(new Date());
        cn.setInvoiceIssueDate(invoice.getIssueDate());
        cn.setCompanyDetails(Common.companyDetails);
        cn.setQuantityNoDecimal(false);
        cn.setLayout(DebitNote.latestLayout(Common.connection.getConnection()));
        cn.setFlag(Common.flag);
        cn.setIsPaid(false);
        cn.setPayOnline(false);
        // TotalNoTax holds the pre-discount subtotal. TotalAll = grandTotal + subtotal, which nets
        // the discount out again: 39.10 + 250.00 = 289.10.
        cn.setTotalNoTax(itemsSubtotal.setScale(decimals, RoundingMode.HALF_UP));
        cn.setTotalTax(taxTotal.setScale(decimals, RoundingMode.HALF_UP));
        cn.setTotalAll(grandTotal.add(itemsSubtotal).setScale(decimals, RoundingMode.HALF_UP));
        cn.setDebitNoteNotes("");
        cn.setInternalNotes("");
        // A line's stored total is its value plus the three GST parts rather than plus
        // getTaxValue, so line totals follow the rounded halves.
        for (InvoiceGstProductRecord r : records) {
            DebitNoteProduct p = new DebitNoteProduct();
            p.setProduct(r.getProduct());
            p.setName(r.getProductName());
            p.setDescription(r.getDescription());
            p.setMeasuringUnit(r.getMeasuringUnit());
            p.setPrice(r.getPrice());
            p.setQuantity(r.getQuantity());
            p.setType(r.getType());
            p.setSku(r.getSku());
            p.setPurchaseRate(r.getPurchaseRate());
            // Lines are stored as tax-exclusive with no cess, consistent with how record()
            // computed them.
            p.setHasTaxIncluded(false);
            p.setTax(r.getTax());
            p.setCessPercentage(BigDecimal.ZERO);
            p.setTotalNoTax(r.getValue());
            p.setTotalTax(r.getTaxValue());
            p.setTotalAll(r.getValue().add(r.getValueCGst()).add(r.getValueSGst()).add(r.getValueIGst()));
            p.setIsDiscount(false);
            p.setDiscountPercentage(r.getInlineDiscount());
            p.setHsn(r.getHsnSac());
            p.setUseInlineDiscount(r.isUseInlineDiscount());
            // Lines are attached in record order, and the first test expects exactly these two
            // back after the reload.
            cn.addLazyProduct(p);
        }
        cn.setDocumentPrintId(1);
        cn.setGstType("g");
        cn.setSupplyState(new State(c.getBillingState()));
        cn.setReason(0);
        cn.setClientType("Client");
        // The fiscal year label reads the flag set on the note above, so setFlag must come before
        // this call.
        cn.setFiscalYear(FiscYear.fiscalYearLabel(cn.getFlag().isEndFiscYear(), cn.getFlag().getFiscalYearDate()));
        cn.generate();
        return cn;
    }

    /**
     * Saves a new tax on every call without looking for an existing one, unlike the invoice tests'
     * gst18(). Each test here calls it once.
     */
    static Tax tax(String percent) throws Exception {
        Tax t = new Tax();
        t.setTaxName("GST " + percent);
        t.setTaxPercentage(new BigDecimal(percent));
        t.setType("normal");
        t.setDeleted("n");
        Tax.saveTax(Common.connection.getConnection(), t);
        return t;
    }

    /**
     * Billing and shipping share the state looked up by name within India. The shipping address
     * fields stay empty.
     */
    static Client client(String name, String state) throws Exception {
        Client client = new Client();
        client.setName(name);
        client.setBillingAddress("1 Main Road");
        client.setBillingCity("City");
        client.setBillingZip("400001");
        client.setShippingAddress("");
        client.setShippingCity("");
        client.setShippingZip("");
        State st = State.findByStateCountry(Common.connection.getConnection(), state, "India");
        client.setBillingState(st);
        client.setShippingState(st);
        Client.createClient(Common.connection.getConnection(), client);
        return client;
    }

    /**
     * Persists a product with a fixed HSN, tax-exclusive pricing and zero cess, linked to the
     * given tax.
     */
    static Product product(String name, String price, Tax tax) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setPrice(new BigDecimal(price));
        product.setTax(tax);
        product.setType("p");
        product.setHsn("9608");
        product.setHasTaxIncluded(false);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();
        return product;
    }

    /**
     * A minimal invoice numbered INV1, with no lines and zero totals. It is generated so the debit
     * note can carry its number and issue date.
     */
    static Invoice invoice(Client client, Product product) throws Exception {
        Invoice invoice = new Invoice();
        invoice.setNumber("INV1");
        invoice.setIssueDate(new Date());
        invoice.setPoDate(new Date());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setLayout(Invoice.latestLayout(Common.connection.getConnection()));
        invoice.setDocumentPrintId(1);
        invoice.setTotalNoTax(BigDecimal.ZERO);
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(BigDecimal.ZERO);
        invoice.generate();
        return invoice;
    }
}
