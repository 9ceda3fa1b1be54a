/*
 * Checks the GST purchase bill. First it checks lineRecord's amounts and its CGST/SGST versus IGST
 * split. Then it builds a bill the way the Save button does and reads it back with Bill.loadBill
 * to check totals, the line, the tax totals and the stock rise. The vendor, product and line
 * helpers are package-private statics.
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.Config;
import brivomex.beans.Bill;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.BillProductEntity;
import brivomex.entities.StateEntity;
import brivomex.frames.JDialogTaxes;
import in.gardatec.gst.frames.records.BillGstProductRecord;

public class JDialogIssueGstBillTest {

    /**
     * Persists a vendor with empty address fields and the given state for billing and shipping,
     * returning what createVendor returns.
     */
    static Vendor vendor(String name, StateEntity state) throws Exception {
        Vendor v = new Vendor();
        v.setName(name);
        v.setBillingAddress("");
        v.setBillingCity("");
        v.setBillingZip("");
        v.setShippingAddress("");
        v.setShippingCity("");
        v.setShippingZip("");
        v.setBillingState(state);
        v.setShippingState(state);
        return Vendor.createVendor(Common.connection.getConnection(), v);
    }

    /**
     * Price and purchase rate are the same value; tax is excluded from it and cess is zero.
     */
    static Product product(String name, String rate) throws Exception {
        Product p = new Product();
        p.setName(name);
        p.setType("p");
        p.setPrice(new BigDecimal(rate));
        p.setPurchaseRate(new BigDecimal(rate));
        p.setHasTaxIncluded(false);
        p.setCessPercentage(BigDecimal.ZERO);
        p.setCessValue(BigDecimal.ZERO);
        p.create();
        return p;
    }

    /** The line as the ADD button works it out (no discount, no cess, exclusive tax). */
    static BillGstProductRecord line(Product p, String qty, Tax tax, boolean sameState) throws Exception {
        return JDialogIssueGstBill.lineRecord(p, new BigDecimal(qty), p.getPurchaseRate(), BigDecimal.ZERO, p.getPrice(),
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, tax, false, false, sameState, 2);
    }

    @Test
    public void savedBillKeepsTotalsAndGstSplitAndRaisesStock() throws Exception {
        CompanyFixture.open("GstBill");
        // Stock keeping must be on for the saved bill to raise the product's stock.
        Common.config.setFlag(Config.keepStocks, "true");
        Tax gst18 = JDialogTaxes.addTax("GST", new BigDecimal("18"));
        Vendor vendor = vendor("Patil Suppliers", Common.companyDetails.getState());
        Product pen = product("Pen", "100.00");
        // Stock starts at 10 units.
        Stock stock = new Stock();
        stock.setProduct(pen);
        stock.setQuantity(new BigDecimal("10"));
        stock.saveNew();

        // Three units at 100.00 give 300.00. 18% of that is 54.00, split into 27.00 CGST and 27.00
        // SGST because sameState is true.
        BillGstProductRecord record = line(pen, "3", gst18, true);
        assertEquals(0, new BigDecimal("300.00").compareTo(record.getValue()));
        assertEquals(0, new BigDecimal("54.00").compareTo(record.getTaxValue()));
        assertEquals(0, new BigDecimal("27.00").compareTo(record.getValueCGst()));
        assertEquals(0, new BigDecimal("27.00").compareTo(record.getValueSGst()));
        // With sameState false the same 54.00 goes entirely to IGST.
        BillGstProductRecord other = line(pen, "3", gst18, false);
        assertEquals(0, new BigDecimal("54.00").compareTo(other.getValueIGst()));

        // the bean-level save of the Save button, with the totals the dialog computes
        Bill bill = new Bill();
        bill.setNumber("B1");
        bill.setIssueDate(new Date());
        bill.setPoDate(null);
        bill.setCompanyDetails(Common.companyDetails);
        bill.setFlag(Common.flag);
        bill.setLayout(Bill.getLatestLayout(Common.connection.getConnection()));
        bill.setPageSize(new PageSize(1));
        bill.setType("bill");
        bill.setColor("");
        bill.setVendor(vendor);
        bill.setVendorName(vendor.getName());
        bill.setVendorBillingState(vendor.getBillingState());
        bill.setVendorShippingState(vendor.getShippingState());
        bill.setSupplyState(new State(Common.companyDetails.getState().getId()));
        bill.setEsugamLabel(0);
        bill.setLrLabel(0);
        bill.setGstType("g");
        bill.setDocumentPrintId(1);
        // toBillProduct turns the dialog's line record into the bill line that is saved.
        bill.addProduct(JDialogIssueGstBill.toBillProduct(record, false, null));
        // The totals match the single line: 300.00 + 54.00 = 354.00.
        bill.setTotalNoTax(new BigDecimal("300.00"));
        bill.setTotalTax(new BigDecimal("54.00"));
        bill.setTotalAll(new BigDecimal("354.00"));
        bill.generate();

        // Reloads from the database so the checks read what generate stored.
        Bill read = Bill.loadBill(Common.connection.getConnection(), bill.getId());
        assertNotNull(read);
        assertEquals("Patil Suppliers", read.getVendor().getName());
        assertEquals(0, new BigDecimal("354.00").compareTo(read.getTotalAll()));
        int lines = 0;
        for (BillProductEntity p : read.getBillProducts()) {
            lines++;
            // With one line, the line total equals the bill total.
            assertEquals(0, new BigDecimal("354.00").compareTo(p.getTotalAll()));
            assertEquals(0, new BigDecimal("3").compareTo(p.getQuantity()));
        }
        assertEquals(1, lines);
        // The tax totals array holds 27.00, 27.00 and zero: the two halves of the intra-state
        // split and no IGST.
        BigDecimal[] taxes = read.getTaxesTotals();
        assertEquals(0, new BigDecimal("27.00").compareTo(taxes[0]));
        assertEquals(0, new BigDecimal("27.00").compareTo(taxes[1]));
        assertEquals(0, BigDecimal.ZERO.compareTo(taxes[2]));

        Stock after = Stock.findByProductId(Common.connection.getConnection(), pen.getId());
        // 10 units on hand plus the 3 bought gives 13.
        assertEquals(0, new BigDecimal("13").compareTo(after.getQuantity()));
    }
}
