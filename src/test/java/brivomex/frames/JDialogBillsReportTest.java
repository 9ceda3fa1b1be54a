/*
 * Saves two bills for two vendors in a fresh company, one with a full payment and one without, and
 * queries them through JDialogBillsReport.findBills with different status and vendor patterns. The
 * helpers fill vendors and bills from the company details, flag and layout that the fixture leaves
 * in Common.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.FiscYear;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Vendor;
import brivomex.frames.records.Record;

/**
 * The bills report loads its table through findBills; the "Unpaid/Partial" status keeps only the
 * bills not paid in full, and the vendor field narrows the list by name.
 */
public class JDialogBillsReportTest {

    @Test
    public void statusAndVendorFiltersNarrowTheBills() throws Exception {
        CompanyFixture.open("BillsReport");
        Vendor paper = vendor("Paper Mills");
        Vendor ink = vendor("Ink House");
        saveBill(paper, "B1", new BigDecimal("80.00"));
        saveBill(ink, "B2", BigDecimal.ZERO);

        Date from = new Date(0);
        // The range runs from the epoch to one day (86400000 ms) past now, so bills issued now
        // fall inside it.
        Date to = new Date(System.currentTimeMillis() + 86400000L);
        // The "%%" patterns match any value, so with every status both bills come back.
        assertEquals(2, JDialogBillsReport.findBills(false, null, from, to, "%%", "%%",
                JDialogBillsReport.STATUS_ALL, "%%", 2).size());

        ArrayList<Record> open = JDialogBillsReport.findBills(false, null, from, to, "%%", "%%",
                JDialogBillsReport.STATUS_UNPAID_PARTIAL, "%%", 2);
        assertEquals(1, open.size());
        // Only B2, saved without a payment, is unpaid; column 1 holds the bill number and column 0
        // the vendor name.
        assertEquals("B2", open.get(0).getValueAt(1));
        assertEquals("Ink House", open.get(0).getValueAt(0));

        // The vendor pattern keeps only the bill whose vendor name contains Paper, B1, whose 80.00
        // payment covers its 80.00 total and shows Paid in column 7.
        ArrayList<Record> byVendor = JDialogBillsReport.findBills(false, null, from, to, "%Paper%", "%%",
                JDialogBillsReport.STATUS_ALL, "%%", 2);
        assertEquals(1, byVendor.size());
        assertEquals("Paid", byVendor.get(0).getValueAt(7));
    }

    private static Vendor vendor(String name) throws Exception {
        Vendor v = new Vendor();
        v.setName(name);
        // Address, city and zip fields are given as empty strings rather than left unset.
        v.setBillingAddress("");
        v.setBillingCity("");
        v.setBillingZip("");
        v.setShippingAddress("");
        v.setShippingCity("");
        v.setShippingZip("");
        v.setBillingState(Common.companyDetails.getState());
        v.setShippingState(Common.companyDetails.getState());
        return Vendor.createVendor(Common.connection.getConnection(), v);
    }

    private static Bill saveBill(Vendor vendor, String number, BigDecimal paidAmount) throws Exception {
        Bill bill = new Bill();
        bill.setNumber(number);
        bill.setType("bill");
        bill.setIssueDate(new Date());
        bill.setDueDate(new Date());
        bill.setPoDate(new Date());
        bill.setCompanyDetails(Common.companyDetails);
        bill.setFlag(Common.flag);
        bill.setLayout(Bill.getLatestLayout(Common.connection.getConnection()));
        bill.setPageSize(new PageSize(1));
        bill.setEsugamLabel(0);
        bill.setLrLabel(0);
        bill.setPayOnline(false);
        bill.setVendor(vendor);
        bill.setVendorName(vendor.getName());
        // Both bills are saved with isPaid false; the payment attached below is the only
        // difference in their paid state.
        bill.setIsPaid(false);
        bill.setIsDraft(false);
        bill.setTotalNoTax(new BigDecimal("80.00"));
        bill.setTotalTax(BigDecimal.ZERO);
        bill.setTotalAll(new BigDecimal("80.00"));
        bill.setDocumentPrintId(1);
        bill.setInclusiveTax(false);
        bill.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        // Zero or negative amounts add no payment, so B2 is saved with none.
        if (paidAmount.signum() > 0) {
            // A payment given with the bill is stored by generate().
            Payment payment = new Payment();
            payment.setAmount(paidAmount);
            payment.setNote("");
            payment.setPayDate(new Date());
            payment.setType("Cash");
            BillPayment billPayment = new BillPayment();
            billPayment.setBill(bill);
            billPayment.setAmount(paidAmount);
            bill.setPayment(payment);
            bill.setBillPayment(billPayment);
        }
        bill.generate();
        return bill;
    }
}
