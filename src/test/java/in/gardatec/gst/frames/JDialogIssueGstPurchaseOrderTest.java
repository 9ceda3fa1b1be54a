/*
 * Saves a GST purchase order with one inter-state line and reads it back by id to check its
 * number, vendor, totals and split per tax. It then rebuilds the dialog rows from the stored order
 * and turns those rows into a bill tied to the order. Last, it checks that a conversion record
 * exists and that the bill keeps the same totals. Each step reads what the one before it saved, so
 * the steps must run in this order. Every step goes through Common.connection, which is used only
 * after CompanyFixture.open has run.
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Bill;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.PurchaseOrderConversion;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.StateEntity;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.records.Record;
import in.gardatec.gst.frames.records.BillGstProductRecord;

public class JDialogIssueGstPurchaseOrderTest {

    @Test
    public void savedOrderKeepsTotalsAndConvertsIntoABill() throws Exception {
        CompanyFixture.open("GstPo");
        Tax gst12 = JDialogTaxes.addTax("GST", new BigDecimal("12"));
        // A state other than the company's, found by name, so that the vendor and the supply state
        // below both make the sale inter-state for the tax split.
        StateEntity otherState = State.findByStateCountry(Common.connection.getConnection(), "Karnataka", "India");
        Vendor vendor = JDialogIssueGstBillTest.vendor("Rao Mills", otherState);
        Product cloth = JDialogIssueGstBillTest.product("Cloth", "250.00");

        // inter-state vendor: the whole tax is IGST; 10% line discount on 250 gives 225 a unit
        BillGstProductRecord line = JDialogIssueGstBill.lineRecord(cloth, new BigDecimal("4"), new BigDecimal("250.00"),
                new BigDecimal("25.00"), cloth.getPrice(), BigDecimal.TEN, BigDecimal.ZERO, BigDecimal.ZERO, gst12,
                false, false, false, 2);
        line.setInlineDiscount(BigDecimal.TEN);
        List<Record> lines = new ArrayList<>();
        lines.add(line);

        PurchaseOrder order = JDialogIssueGstPurchaseOrder.newOrder(vendor, new State(otherState.getId()), "PO-7", new Date(),
                false, lines, 2);
        order.generate();

        // Built from the id alone, so the checks below read what generate stored rather than the
        // fields set on order.
        PurchaseOrder read = new PurchaseOrder(order.getId());
        assertEquals("PO-7", read.getNumber());
        assertEquals("Rao Mills", read.getVendorName());
        // compareTo ignores scale, unlike BigDecimal.equals, so 900.00 and 900.0 both pass.
        // Worked: 4 units at 225 give 900 without tax, 12% of 900 is 108, and 900 + 108 = 1008.
        assertEquals(0, new BigDecimal("900.00").compareTo(read.getTotalNoTax()));
        assertEquals(0, new BigDecimal("108.00").compareTo(read.getTotalTax()));
        assertEquals(0, new BigDecimal("1008.00").compareTo(read.getTotalAll()));
        BigDecimal[] taxes = read.getTaxesTotals();
        // Index 0 stays zero and index 2 takes the whole 108, the same amount the reopened row
        // reports as IGST.
        assertEquals(0, BigDecimal.ZERO.compareTo(taxes[0]));
        assertEquals(0, new BigDecimal("108.00").compareTo(taxes[2]));

        // reopening the order gives the same rows back
        List<Record> reopened = JDialogIssueGstPurchaseOrder.recordsOf(read, false, 2);
        // The one saved line comes back as one row, so its value and its IGST equal the order
        // totals checked above.
        assertEquals(1, reopened.size());
        BillGstProductRecord row = (BillGstProductRecord) reopened.get(0);
        assertEquals(0, new BigDecimal("900.00").compareTo(row.getValue()));
        assertEquals(0, new BigDecimal("108.00").compareTo(row.getValueIGst()));

        // converting it into a bill, as the bill dialog saves an order it was opened with
        Bill bill = new Bill();
        bill.setPurchaseOrder(read);
        bill.setNumber("B-PO-7");
        bill.setIssueDate(new Date());
        bill.setCompanyDetails(Common.companyDetails);
        bill.setFlag(Common.flag);
        bill.setLayout(read.getLayout());
        bill.setPageSize(new PageSize(1));
        bill.setType("bill");
        bill.setColor("");
        bill.setVendor(vendor);
        bill.setVendorName(vendor.getName());
        bill.setVendorBillingState(vendor.getBillingState());
        bill.setSupplyState(read.getSupplyState());
        bill.setEsugamLabel(0);
        bill.setLrLabel(0);
        bill.setGstType("g");
        bill.setDocumentPrintId(1);
        for (Record r : reopened) {
            bill.addProduct(JDialogIssueGstBill.toBillProduct((BillGstProductRecord) r, false, null));
        }
        // The totals are taken from the stored order, and the check on the loaded bill below
        // expects the same 1008 back.
        bill.setTotalNoTax(read.getTotalNoTax());
        bill.setTotalTax(read.getTotalTax());
        bill.setTotalAll(read.getTotalAll());
        bill.generate();

        // The lookup by order id expects that saving a bill that was given an order through
        // setPurchaseOrder leaves a conversion record.
        PurchaseOrderConversion conversion = PurchaseOrderConversion.findByPurchaseOrderId(Common.connection.getConnection(), read.getId());
        assertNotNull(conversion);
        Bill billed = Bill.loadBill(Common.connection.getConnection(), bill.getId());
        assertEquals(0, new BigDecimal("1008.00").compareTo(billed.getTotalAll()));
        assertEquals(0, new BigDecimal("108.00").compareTo(billed.getTaxesTotals()[2]));
    }
}
