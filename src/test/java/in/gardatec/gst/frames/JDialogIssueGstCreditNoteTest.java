/*
 * Builds a GST credit note against an invoice through saveLikeDialog, which repeats the dialog's
 * total arithmetic. It then saves again with an extra discounted line and formerId pointing at the
 * first note. The reads check the totals, the same-state flag, the status and the invoice link.
 * They also check that the first row is marked deleted, the second is not, and the line values sum
 * correctly.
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
import brivomex.beans.Client;
import brivomex.beans.CreditNote;
import brivomex.beans.CreditNoteProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.CreditNoteProductEntity;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;

/**
 * Saves a GST credit note the way JDialogIssueGstCreditNote builds it in previewCreditNote (the
 * dialog itself needs a display), with generate() as the finalized preview runs it, then edits it
 * the way the dialog saves an opened note (formerId) and reads both back.
 */
public class JDialogIssueGstCreditNoteTest {

    /**
     * Divisor that turns a discount percentage into a fraction.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    @Test
    public void creditNoteSavedWithTotalsAndTaxSplitThenEdited() throws Exception {
        CompanyFixture.open("GstCreditNote");
        // Tax, client, product and invoice come from the debit note test's helpers.
        Tax gst12 = JDialogIssueGstDebitNoteTest.tax("12");
        Client client = JDialogIssueGstDebitNoteTest.client("Meera Foods", "Maharashtra");
        Product product = JDialogIssueGstDebitNoteTest.product("Rice", "60.00", gst12);
        Invoice invoice = JDialogIssueGstDebitNoteTest.invoice(client, product);

        // True when the client bills from the company's state, which selects the CGST/SGST split
        // in the records.
        boolean sameState = State.sameState(Common.companyDetails.getState(), client.getBillingState());
        List<InvoiceGstProductRecord> records = new ArrayList<>();
        // Five units at 60.00 give 300.00; 12% is 36.00, halved into 18.00 CGST and 18.00 SGST.
        records.add(JDialogIssueGstDebitNoteTest.record(product, gst12, "5", "60.00", BigDecimal.ZERO, sameState));
        assertEquals(0, new BigDecimal("18.00").compareTo(records.get(0).getValueCGst()));
        assertEquals(0, new BigDecimal("18.00").compareTo(records.get(0).getValueSGst()));

        // A null original gives formerId 0, so this saves a new note.
        CreditNote first = saveLikeDialog(client, invoice, records, "CN1", null);
        CreditNote read = CreditNote.fetchById(Common.connection.getConnection(), first.getId());
        assertNotNull(read);
        // Header totals: 300.00 taxable, 36.00 tax, 336.00 in all.
        assertEquals(0, new BigDecimal("300.00").compareTo(read.getTotalNoTax()));
        assertEquals(0, new BigDecimal("36.00").compareTo(read.getTotalTax()));
        assertEquals(0, new BigDecimal("336.00").compareTo(read.getTotalAll()));
        assertTrue(read.isSameState());
        assertEquals(Integer.valueOf(0), read.getStatus());
        // The note keeps the number of the invoice it credits.
        assertEquals(invoice.getNumber(), read.getInvoiceNumber());

        // reopened and saved again with one more line: the old row is marked deleted
        records.add(JDialogIssueGstDebitNoteTest.record(product, gst12, "1", "60.00", new BigDecimal("50"), sameState));
        CreditNote second = saveLikeDialog(client, invoice, records, "CN1", read);
        // Saving with formerId set marks the first row deleted and leaves the new one live.
        CreditNote old = CreditNote.fetchById(Common.connection.getConnection(), first.getId());
        assertEquals("y", old.getDeleted());
        CreditNote edited = CreditNote.fetchById(Common.connection.getConnection(), second.getId());
        assertEquals("n", edited.getDeleted());
        // 300 + 30 taxable (330 + 30 discount before it), 12% = 39.60 tax, total 369.60
        assertEquals(0, new BigDecimal("369.60").compareTo(edited.getTotalAll()));
        assertEquals(0, new BigDecimal("39.60").compareTo(edited.getTotalTax()));
        int lines = 0;
        BigDecimal taxable = BigDecimal.ZERO;
        // Sums the taxable value of each saved line.
        for (CreditNoteProductEntity p : edited.getCreditNoteProducts()) {
            lines++;
            taxable = taxable.add(p.getTotalNoTax());
        }
        assertEquals(2, lines);
        // 330.00 is the 300.00 of the first line plus the 30.00 of the discounted one.
        assertEquals(0, new BigDecimal("330.00").compareTo(taxable));
        // Both saves used CN1, so only that number exists.
        assertFalse(CreditNote.numberExists(Common.connection.getConnection(), "CN2"));
        assertTrue(CreditNote.numberExists(Common.connection.getConnection(), "CN1"));
    }

    private static CreditNote saveLikeDialog(Client c, Invoice invoice, List<InvoiceGstProductRecord> records,
            String number, CreditNote original) throws Exception {
        // The flag's decimal count sets the scale that all three header totals are rounded to.
        int decimals = Common.flag.getDecimals();
        BigDecimal itemsSubtotal = BigDecimal.ZERO, grandTotal = BigDecimal.ZERO, taxTotal = BigDecimal.ZERO;
        for (InvoiceGstProductRecord r : records) {
            // The discount amount is percent ÷ 100 × price × quantity: a 50 discount on one unit
            // at 60.00 gives 0.50 × 60.00 × 1 = 30.00.
            BigDecimal discountAmount = r.getDiscount().divide(HUNDRED).multiply(r.getPrice()).multiply(r.getQuantity());
            // The discount amount is added here and subtracted from grandTotal below, so it
            // cancels out in totalAll and only raises totalNoTax above the lines' taxable sum.
            itemsSubtotal = itemsSubtotal.add(r.getValue()).add(discountAmount);
            // With split calculation on and exclusive tax, the tax is the sum of the three rounded
            // parts, such as 18.00 + 18.00 + 0 = 36.00. Otherwise the record's single tax value is
            // used.
            BigDecimal tax = Common.flag.isSplitCalcCgst() && !Common.flag.isInclusiveTax()
                    ? r.getValueCGst().add(r.getValueSGst()).add(r.getValueIGst()) : r.getTaxValue();
            grandTotal = grandTotal.add(tax).subtract(discountAmount);
            taxTotal = taxTotal.add(tax);
        }
        CreditNote cn = new CreditNote();
        // Zero marks a new note; the original's id makes this save an edit of it.
        cn.setFormerId(original != null ? original.getId() : 0);
        cn.setInvoice(invoice);
        cn.setInvoiceNumber(invoice.getNumber());
        cn.setClient(c);
        cn.setClientName(c.getName());
        cn.setClientBillingAddress(c.getBillingAddress());
        cn.setClientBillingCity(c.getBillingCity());
        cn.setClientBillingZip(c.getBillingZip());
        // The shipping address fields copy the client's billing address.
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
        cn.setLayout(CreditNote.findLatestLayout(Common.connection.getConnection()));
        cn.setFlag(Common.flag);
        // An edit carries over the original's sent, stock returned, status and payment link. A
        // null status falls back to 0, the same status a new note gets.
        if (original != null) {
            cn.setSent(original.isSent());
            cn.setStockReturned(original.isStockReturned());
            cn.setStatus(original.getStatus() != null ? original.getStatus() : 0);
            cn.setInvoicePayment(original.getInvoicePayment());
        } else {
            cn.setStatus(0);
        }
        cn.setTotalNoTax(itemsSubtotal.setScale(decimals, RoundingMode.HALF_UP));
        cn.setTotalTax(taxTotal.setScale(decimals, RoundingMode.HALF_UP));
        // totalAll is grandTotal plus itemsSubtotal. With a 30.00 discount on the edited note,
        // itemsSubtotal is 330.00 + 30.00 = 360.00 and grandTotal is 39.60 − 30.00 = 9.60, summing
        // to 369.60.
        cn.setTotalAll(grandTotal.add(itemsSubtotal).setScale(decimals, RoundingMode.HALF_UP));
        cn.setCreditNoteNotes("");
        cn.setInternalNotes("");
        cn.setShowCess(false);
        for (InvoiceGstProductRecord r : records) {
            CreditNoteProduct p = new CreditNoteProduct();
            p.setProduct(r.getProduct());
            p.setName(r.getProductName());
            p.setDescription(r.getDescription());
            p.setMeasuringUnit(r.getMeasuringUnit());
            p.setPrice(r.getPrice());
            p.setQuantity(r.getQuantity());
            p.setType(r.getType());
            p.setSku(r.getSku());
            p.setPurchaseRate(r.getPurchaseRate());
            p.setHasTaxIncluded(false);
            p.setTax(r.getTax());
            p.setCessPercentage(BigDecimal.ZERO);
            p.setTotalNoTax(r.getValue());
            p.setTotalTax(r.getTaxValue());
            // The line total is the taxable value plus the three tax parts, for example 300.00 +
            // 18.00 + 18.00 + 0 = 336.00.
            p.setTotalAll(r.getValue().add(r.getValueCGst()).add(r.getValueSGst()).add(r.getValueIGst()));
            p.setIsDiscount(false);
            // The record's inline discount becomes the line's discount percentage.
            p.setDiscountPercentage(r.getInlineDiscount());
            p.setHsn(r.getHsnSac());
            p.setUseInlineDiscount(r.isUseInlineDiscount());
            cn.addProduct(p);
        }
        cn.setDocumentPrintId(1);
        cn.setGstType("g");
        // The supply state is taken from the client's billing state.
        cn.setSupplyState(new State(c.getBillingState()));
        cn.setReason(0);
        // Needs the flag set above, because the fiscal year label comes from its year-end setting
        // and date.
        cn.setFiscalYear(FiscYear.fiscalYearLabel(cn.getFlag().isEndFiscYear(), cn.getFlag().getFiscalYearDate()));
        // generate persists the note and gives it the id that the test reads back.
        cn.generate();
        return cn;
    }
}
