/*
 * Checks the query behind the clients report on a fresh company. Two clients are saved with
 * saveClient, then findClients is called twice: once with all six filters set to "%%", and once
 * with only the first filter narrowed to "%asha%". Each returned Record holds the client's name at
 * column 0 and email at column 3.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.frames.records.Record;

/**
 * The clients report loads its table through findClients with the filters its search fields
 * produce ("%" + text + "%").
 */
public class JDialogClientsReportTest {

    @Test
    public void reportListsOnlyClientsMatchingTheNameFilter() throws Exception {
        CompanyFixture.open("ClientsReport");
        saveClient("Asha Traders", "asha@example.com", "Asha");
        saveClient("Bala Stores", "bala@example.com", "Bala");

        // "%%" in every filter matches any value, so both stored clients are listed.
        ArrayList<Record> all = JDialogClientsReport.findClients("%%", "%%", "%%", "%%", "%%", "%%");
        assertEquals(2, all.size());

        // Only the first filter changes, and the test expects the Asha client alone.
        ArrayList<Record> found = JDialogClientsReport.findClients("%asha%", "%%", "%%", "%%", "%%", "%%");
        assertEquals(1, found.size());
        assertEquals("Asha Traders", found.get(0).getValueAt(0));
        assertEquals("asha@example.com", found.get(0).getValueAt(3));
    }

    /**
     * The invoices report test reuses this helper. It reads Common.companyDetails and
     * Common.connection, so CompanyFixture.open must run first. Billing and shipping state are
     * both set to the open company's state.
     */
    static Client saveClient(String name, String email, String contact) throws Exception {
        // The client dialog stores every text field, empty ones as "".
        Client client = new Client();
        client.setName(name);
        client.setEmail(email);
        client.setContact(contact);
        client.setTelephone("");
        client.setGstin("");
        client.setBillingAddress("");
        client.setBillingCity("");
        client.setDetails("");
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        return Client.createClient(Common.connection.getConnection(), client);
    }
}
