/*
 * Saves two expenses for vendors in different billing cities, each with a single 18% GST line.
 * Both are queried through JDialogExpensesReport.findExpenses over the current calendar month. One
 * query filters by city and one by quick search on the item name. Each query checks which vendor's
 * expense comes back, and the city query also checks the taxable value and total.
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Expense;
import brivomex.beans.ExpenseProduct;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.records.Record;

public class JDialogExpensesReportTest {

    @Test
    public void reportListsTheExpensesMatchingCityAndQuickSearch() throws Exception {
        CompanyFixture.open("Expenses Report");
        // addTax creates the 18% GST rate that both expense lines use.
        Tax gst18 = JDialogTaxes.addTax("GST", new BigDecimal("18"));
        save(vendor("Joshi Services", "Pune"), "1", "Rent", "1000.00", gst18);
        save(vendor("Patil Couriers", "Mumbai"), "2", "Courier", "50.00", gst18);
        // The range runs from the first to the last day of this month at the current time of day,
        // so expenses dated now fall inside it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date from = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date to = cal.getTime();

        // the city filter matches the vendor's billing city: the Mumbai vendor is left out
        List<Record> pune = JDialogExpensesReport.findExpenses("%%", "%%", from, to, false, "%%", "pune", 2);
        assertEquals(1, pune.size());
        assertEquals("Joshi Services", pune.get(0).getValueAt(0));
        assertEquals("1", pune.get(0).getValueAt(1));
        // Column 3 holds the 1000.00 taxable value and column 5 the total, 1000.00 plus 18% =
        // 1180.00.
        assertEquals(0, new BigDecimal("1000.00").compareTo((BigDecimal) pune.get(0).getValueAt(3)));
        assertEquals(0, new BigDecimal("1180.00").compareTo((BigDecimal) pune.get(0).getValueAt(5)));

        // quick search finds the expense by its item name
        List<Record> courier = JDialogExpensesReport.findExpenses("%%", "%%", from, to, false, "%Courier%", "", 2);
        assertEquals(1, courier.size());
        assertEquals("Patil Couriers", courier.get(0).getValueAt(0));
    }

    /**
     * Persists a vendor in the company's state with the given city for billing and shipping, and
     * returns it reloaded by id.
     */
    private static Vendor vendor(String name, String city) throws Exception {
        Vendor vendor = new Vendor();
        vendor.setName(name);
        vendor.setBillingAddress("");
        vendor.setBillingCity(city);
        vendor.setBillingZip("");
        vendor.setShippingAddress("");
        vendor.setShippingCity(city);
        vendor.setShippingZip("");
        vendor.setBillingState(Common.companyDetails.getState());
        vendor.setShippingState(Common.companyDetails.getState());
        Vendor.createVendor(Common.connection.getConnection(), vendor);
        return new Vendor(vendor.getId());
    }

    /**
     * Builds the single expense line and the expense through JDialogIssueGstExpense, with quantity
     * 1 and the company's own state as supply state; generate then persists it.
     */
    private static void save(Vendor vendor, String number, String item, String price, Tax tax) throws Exception {
        ExpenseProduct product = new ExpenseProduct();
        product.setName(item);
        List<Record> lines = new ArrayList<>();
        lines.add(JDialogIssueGstExpense.lineRecord(product, item, BigDecimal.ONE, new BigDecimal(price), tax, "", true, 2));
        Expense expense = JDialogIssueGstExpense.buildExpense(null, vendor, Common.companyDetails, Common.flag,
                number, "", new Date(), new State(Common.companyDetails.getState().getId()), false, "", "", lines);
        expense.generate();
    }
}
