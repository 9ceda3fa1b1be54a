package brivomex;

import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.State;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;

/**
 * Creates a company the way the company dialog does (folder, database, upgrade, details) and
 * opens it as the current company. Tests run in Maven's target/test-run folder.
 */
public final class CompanyFixture {

    private CompanyFixture() {
    }

    public static Company open(String name) throws Exception {
        // The nanoTime suffix keeps names unique, since tests share the test-run folder.
        String unique = name + " " + System.nanoTime();
        Company company = Common.createCompany(unique);
        SBConnection conn = new SBConnection(DBConnection.openConnection(Common.serverName, company.getName()));
        Updates.upgrade(conn, company);
        CompanyDetails details = new CompanyDetails();
        details.setName(unique);
        details.setState(State.findByStateCountry(conn.getConnection(), "Maharashtra", "India"));
        details.setCurrency(Currency.findByName(conn.getConnection(), "Indian rupee"));
        CompanyDetails.createCompanyDetails(conn.getConnection(), details);
        // Only the setup connection is closed. openCompany opens its own.
        conn.getConnection().close();
        // The list is reloaded so it holds the new company before it is opened.
        Common.companies = Company.getCompaniesList();
        Common.openCompany(company, false, false);
        // Set explicitly after openCompany, so callers always see this company as current.
        Common.currentCompany = company;
        return company;
    }
}
