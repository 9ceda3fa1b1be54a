/*
 * Exercises the expense save path without its dialog. JDialogIssueGstExpense.lineRecord computes
 * each line, buildExpense assembles the Expense from vendor, company, flag and lines, and
 * generate() stores it. The test then reloads the expense and checks its totals, items and tax
 * split. Finally it passes the reloaded expense back to buildExpense to check that an edit stores
 * a replacement row and flags the original as deleted.
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Expense;
import brivomex.beans.ExpenseProduct;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.ExpenseItemEntity;
import brivomex.entities.ExpenseProductEntity;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.records.Record;

public class JDialogIssueGstExpenseTest {

    /**
     * Same-state vendor with two lines: 1 x 1000.00 + 3 x 50.00 = 1150.00, 18% = 207.00, total
     * 1357.00, split 103.50 into each of the first two tax slots.
     */
    @Test
    public void expenseWithTwoItemsIsSavedAndReadBackWithTotals() throws Exception {
        CompanyFixture.open("Expense");
        Tax gst18 = JDialogTaxes.addTax("GST", new BigDecimal("18"));
        Vendor vendor = new Vendor();
        vendor.setName("Joshi Services");
        vendor.setBillingAddress("");
        vendor.setBillingCity("");
        vendor.setBillingZip("");
        vendor.setShippingAddress("");
        vendor.setShippingCity("");
        vendor.setShippingZip("");
        // The vendor takes the company's own state, so the isSameState check below comes out true.
        vendor.setBillingState(Common.companyDetails.getState());
        vendor.setShippingState(Common.companyDetails.getState());
        Vendor.createVendor(Common.connection.getConnection(), vendor);
        boolean sameState = JDialogIssueGstExpense.isSameState(new Vendor(vendor.getId()), Common.companyDetails);
        assertEquals(true, sameState);

        Dao<ExpenseProductEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ExpenseProductEntity.class);
        // Rent comes from the expense items the fixture company already holds, and get(0) throws
        // if there is none. Courier is a new item that has not been saved.
        ExpenseProduct rent = new ExpenseProduct(dao.queryForEq("name", "Rent").get(0));
        ExpenseProduct typed = new ExpenseProduct();
        typed.setName("Courier");

        // the lines as the ADD button works them out
        List<Record> lines = new ArrayList<>();
        lines.add(JDialogIssueGstExpense.lineRecord(rent, "Rent", new BigDecimal("1"), new BigDecimal("1000.00"), gst18, "month", sameState, 2));
        lines.add(JDialogIssueGstExpense.lineRecord(typed, "Courier", new BigDecimal("3"), new BigDecimal("50.00"), gst18, "pcs", sameState, 2));

        // A null first argument builds a new expense. The edit below passes the reloaded expense
        // in its place.
        Expense expense = JDialogIssueGstExpense.buildExpense(null, new Vendor(vendor.getId()), Common.companyDetails, Common.flag,
                "1", "", new Date(), new State(Common.companyDetails.getState().getId()), false, "Office", "", lines);
        expense.generate();

        Expense read = new Expense(expense.getId());
        assertEquals("Joshi Services", read.getVendorName());
        assertEquals(0, new BigDecimal("1150.00").compareTo(read.getTotalNoTax()));
        assertEquals(0, new BigDecimal("207.00").compareTo(read.getTotalTax()));
        assertEquals(0, new BigDecimal("1357.00").compareTo(read.getTotalAll()));
        int items = 0;
        for (ExpenseItemEntity item : read.getExpenseItems()) {
            items++;
            assertNotNull(item.getProduct());
        }
        assertEquals(2, items);
        // Same-state vendor: the first two slots each hold half of 207.00 and the third stays
        // zero.
        BigDecimal[] taxes = read.getTaxesTotals();
        assertEquals(0, new BigDecimal("103.50").compareTo(taxes[0]));
        assertEquals(0, new BigDecimal("103.50").compareTo(taxes[1]));
        assertEquals(0, BigDecimal.ZERO.compareTo(taxes[2]));
        // the item typed by hand joined the expense items list
        assertEquals(1, dao.queryForEq("name", "Courier").size());

        // editing replaces the expense with a new row and retires the old one
        List<Record> edited = new ArrayList<>(lines.subList(0, 1));
        Expense replacement = JDialogIssueGstExpense.buildExpense(read, new Vendor(vendor.getId()), Common.companyDetails, read.getFlag(),
                "1", "", new Date(), new State(Common.companyDetails.getState().getId()), false, "Office", "", edited);
        replacement.generate();
        // The original row remains, flagged 'y'. The replacement is the newest expense and carries
        // the original's fiscal year.
        assertEquals("y", new Expense(read.getId()).getDeleted());
        Expense last = Expense.findLast(Common.connection.getConnection());
        assertEquals(replacement.getId(), last.getId());
        assertEquals(0, new BigDecimal("1180.00").compareTo(last.getTotalAll()));
        assertEquals(read.getFiscalYear(), last.getFiscalYear());
    }
}
