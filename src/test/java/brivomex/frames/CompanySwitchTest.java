/*
 * Exercises creating, opening and switching companies through the same static calls the dialogs
 * use. The first test creates a second company from details looked up in the program's default
 * database, switches to it and back, and checks the connection, details, flags and company list.
 * The others check that the fiscal-year setup updates both the stored flag row and Common.flag,
 * and that the test company is created once and then found again.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;

import brivomex.Common;
import brivomex.Company;
import brivomex.CompanyFixture;
import brivomex.Updates;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.Flag;
import brivomex.beans.State;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import in.gardatec.frames.JDialogFiscalYearSetup;

public class CompanySwitchTest {

    @Test
    public void createdSecondCompanyBecomesTheOpenOne() throws Exception {
        Company first = CompanyFixture.open("First");

        // The dialog reads cities and currencies from the program's own database, as MainFrame
        // opens it for "Add New Company"; a city added there is not in the new company's database.
        SBConnection userDataConn = new SBConnection(DBConnection.openConnection(Common.serverName, "__default__"));
        // The default database is upgraded like a company database before the new city is inserted
        // into it.
        Updates.upgrade(userDataConn, new Company("__default__", "", "", false, 0, null, 0, ""));
        State city = new State();
        city.setCity("Lonavala Hills");
        city.setState("Maharashtra");
        city.setCountry("India");
        State.insertState(userDataConn.getConnection(), city);

        CompanyDetails details = new CompanyDetails();
        String name = "Second " + System.nanoTime();
        details.setName(name);
        details.setTaxationType(0);
        // Looked up by state, city and country so the details point at the city just inserted.
        details.setState(State.findByStateCityCountry(userDataConn.getConnection(), "Maharashtra", "Lonavala Hills", "India"));
        details.setCity("Lonavala Hills");
        details.setCurrency(Currency.findByName(userDataConn.getConnection(), "Indian rupee"));
        Company created = JDialogCreateCompany.createCompanyDatabase(name, details, "India", true);
        userDataConn.getConnection().close();

        // What MainFrame does with the created company.
        for (Company company : Common.companies) {
            company.setActive(false);
        }
        // Every listed company was marked inactive above, so the created one is the only active
        // one.
        created.setActive(true);
        Common.companies.add(created);
        assertTrue(Common.switchCompany(created));

        assertEquals(name, Common.currentCompany.getName());
        // The open connection's URL must end with the new company's database path, showing Common
        // moved to it.
        assertTrue(Common.connection.getConnection().getUrl().endsWith(Common.getDbPath(name)));
        assertEquals(name, CompanyDetails.findLatest(Common.connection.getConnection()).getName());
        assertEquals(name, Common.companyDetails.getName());
        assertEquals("Lonavala Hills", Common.companyDetails.getState().getCity());
        assertEquals("Indian rupee", Common.companyDetails.getCurrency().getCurrencyName());
        assertEquals("true", Common.config.getFlag("gst_activated"));

        Vector<Company> listed = Company.getCompaniesList();
        assertTrue(listed.stream().anyMatch(c -> c.getName().equals(first.getName())));
        assertTrue(listed.stream().anyMatch(c -> c.getName().equals(name)));

        // And back to the first one.
        assertTrue(Common.switchCompany(first));
        assertEquals(first.getName(), Common.companyDetails.getName());
        // Switching back clears the active flag on the created Company object, the same one added
        // to Common.companies.
        assertFalse(created.isActive());
    }

    @Test
    public void fiscalYearSetupIsStoredOnTheCompanyFlags() throws Exception {
        CompanyFixture.open("Fiscal");
        // A fresh company starts without fiscal-year setup.
        assertEquals("false", Common.config.getFlag("fiscal_year_setup"));

        Calendar end = Calendar.getInstance();
        // Month is set to March and day to 31 in the current year; only month and day are checked
        // below.
        end.set(Calendar.MONTH, Calendar.MARCH);
        end.set(Calendar.DAY_OF_MONTH, 31);
        JDialogFiscalYearSetup.saveFiscalYearSetup(end.getTime(), true);

        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        assertTrue(flag.isEndFiscYear());
        assertTrue(flag.isResetNumberingFy());
        Calendar stored = Calendar.getInstance();
        stored.setTime(flag.getFiscalYearDate());
        assertEquals(Calendar.MARCH, stored.get(Calendar.MONTH));
        assertEquals(31, stored.get(Calendar.DAY_OF_MONTH));
        // Equal ids show Common.flag now holds the latest flag row, not the one loaded when the
        // company opened.
        assertEquals(flag.getId(), Common.flag.getId());
        assertEquals("true", Common.config.getFlag("fiscal_year_setup"));
    }

    @Test
    public void testCompanyIsCreatedWhenNoneShipsAndOpens() throws Exception {
        Company test = JDialogInitial.prepareTestCompany();
        assertNotNull(test);
        assertEquals(JDialogInitial.TEST_COMPANY_NAME, test.getName());
        assertTrue(Common.openCompany(test, true, false));
        assertTrue(Common.isTestCompany());
        assertEquals(JDialogInitial.TEST_COMPANY_NAME, Common.companyDetails.getName());
        // A second call finds the same company instead of creating another.
        assertEquals(test.getName(), JDialogInitial.prepareTestCompany().getName());
        // The test company's database must exist as a file at the test database path.
        assertTrue(new File(Common.getTestDbPath(test.getName())).isFile());
    }
}
