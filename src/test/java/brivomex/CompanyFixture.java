/*
 * Builds a fresh, uniquely named company and makes it the open one, so tests can use the shared
 * state in Common. The database is prepared over a private connection that is closed before
 * Common.openCompany opens the company itself. saveCreditNote reads Common.companyDetails and
 * Common.flag, so open must have run first.
 */
package brivomex;

import java.math.BigDecimal;
import java.util.Date;

import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.CreditNote;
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
        // The nanoTime suffix keeps names distinct when several tests create companies in the same
        // folder.
        String unique = name + " " + System.nanoTime();
        Company company = Common.createCompany(unique);
        SBConnection conn = new SBConnection(DBConnection.openConnection(Common.serverName, company.getName()));
        Updates.upgrade(conn, company);
        CompanyDetails details = new CompanyDetails();
        details.setName(unique);
        details.setState(State.findByStateCountry(conn.getConnection(), "Maharashtra", "India"));
        details.setCurrency(Currency.findByName(conn.getConnection(), "Indian rupee"));
        CompanyDetails.createCompanyDetails(conn.getConnection(), details);
        // Closed here because the company is opened again below through Common.
        conn.getConnection().close();
        // Reloaded so Common.companies includes the new company before it is opened.
        Common.companies = Company.getCompaniesList();
        Common.openCompany(company, false, false);
        Common.currentCompany = company;
        return company;
    }

    /** Saves a credit note of 100.00 + 18.00 tax for INV-1 in the current company. */
    public static CreditNote saveCreditNote(String number, Client client, String clientName, String gstType) throws Exception {
        CreditNote note = new CreditNote();
        note.setNumber(number);
        note.setIssueDate(new Date());
        note.setClient(client);
        note.setClientName(clientName);
        note.setInvoiceNumber("INV-1");
        note.setInvoiceIssueDate(new Date());
        note.setGstType(gstType);
        note.setCompanyDetails(Common.companyDetails);
        note.setFlag(Common.flag);
        note.setLayout(1);
        note.setPrintId(1);
        note.setReason(0);
        note.setStatus(0);
        // The note is given no product lines here; these three stored totals are its only amounts.
        note.setTotalNoTax(new BigDecimal("100.00"));
        note.setTotalTax(new BigDecimal("18.00"));
        note.setTotalAll(new BigDecimal("118.00"));
        note.generate();
        return note;
    }
}
