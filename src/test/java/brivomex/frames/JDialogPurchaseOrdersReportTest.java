/*
 * Checks the purchase order report's lookup on a fresh company. One vendor and two orders are
 * stored: one issued today and one three months back. findPurchaseOrders is then queried with
 * different date windows and name patterns. saveOrder fills every bean field that generate reads,
 * so each order differs only in number and issue date. CompanyFixture.open is called before
 * anything reads Common.companyDetails, Common.flag or Common.connection.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.FiscYear;
import brivomex.beans.PageSize;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.Vendor;
import brivomex.entities.PurchaseOrderEntity;

/**
 * The purchase orders report loads its table through findPurchaseOrders with the issue-date range
 * of its pickers and the patterns of its fields.
 */
public class JDialogPurchaseOrdersReportTest {

    @Test
    public void reportListsOnlyOrdersIssuedInTheRange() throws Exception {
        CompanyFixture.open("OrdersReport");
        Vendor vendor = new Vendor();
        vendor.setName("Paper Mill Co");
        vendor.setBillingState(Common.companyDetails.getState());
        vendor.setShippingState(Common.companyDetails.getState());
        Vendor.createVendor(Common.connection.getConnection(), vendor);

        // today is read before the calendar moves back three months, so the two dates differ by
        // about 90 days.
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        cal.add(Calendar.MONTH, -3);
        Date earlier = cal.getTime();
        saveOrder(vendor, "PO1", today);
        saveOrder(vendor, "PO2", earlier);

        // A fresh calendar starts from now, so from is now minus 7 days and to is now plus 7 days
        // (-7, then +14). That window holds PO1 but not PO2.
        cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -7);
        Date from = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 14);
        Date to = cal.getTime();

        // The three "%%" patterns match any text, so only the dates filter this call.
        List<PurchaseOrderEntity> found = JDialogPurchaseOrdersReport.findPurchaseOrders(from, to, "%%", "%%", "%%");
        assertEquals(1, found.size());
        assertEquals("PO1", found.get(0).getNumber());
        assertEquals("Paper Mill Co", found.get(0).getVendorName());

        // new Date(0) widens the window to include PO2, and "%Paper%" in the first pattern matches
        // the vendor name, so both orders return. A name holding an apostrophe returns no row and
        // throws nothing.
        assertEquals(2, JDialogPurchaseOrdersReport.findPurchaseOrders(new Date(0), to, "%Paper%", "%%", "%%").size());
        assertEquals(0, JDialogPurchaseOrdersReport.findPurchaseOrders(new Date(0), to, "%O'Brien%", "%%", "%%").size());
    }

    /**
     * Stores an order with fixed totals of 60.00 and no tax, valid until its own issue date. It is
     * saved through generate, since the report finds it afterwards.
     */
    private static PurchaseOrder saveOrder(Vendor vendor, String number, Date issueDate) throws Exception {
        PurchaseOrder order = new PurchaseOrder();
        order.setNumber(number);
        order.setType("purchaseOrder");
        order.setPoNumberLabel(2);
        order.setPoDateLabel(1);
        order.setIssueDate(issueDate);
        order.setValidUntil(issueDate);
        order.setCompanyDetails(Common.companyDetails);
        order.setFlag(Common.flag);
        order.setPageSize(new PageSize(1));
        order.setLayout(2);
        order.setInclusiveTax(false);
        order.setVendor(vendor);
        order.setVendorName(vendor.getName());
        order.setIsPaid(false);
        order.setIsDraft(false);
        order.setTotalNoTax(new BigDecimal("60.00"));
        order.setTotalTax(BigDecimal.ZERO);
        order.setTotalAll(new BigDecimal("60.00"));
        order.setDocumentPrintId(1);
        // The fiscal year label comes from the company flag's end-of-year setting and its fiscal
        // year date.
        order.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        order.generate();
        return order;
    }
}
