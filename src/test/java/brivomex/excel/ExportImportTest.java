package brivomex.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.State;

public class ExportImportTest {

    @Test
    public void clientsExportedFromOneCompanyAreImportedIntoAnother() throws Exception {
        CompanyFixture.open("Export Source");

        State karnataka = State.findByStateCountry(Common.connection.getConnection(), "Karnataka", "India");
        Client first = new Client();
        first.setName("Asha Traders");
        first.setContact("Asha");
        first.setEmail("asha@example.com");
        first.setTelephone("98200 00001");
        first.setBillingAddress("12 Market Road");
        first.setBillingZip("400001");
        first.setBillingState(Common.companyDetails.getState());
        first.setShippingState(Common.companyDetails.getState());
        first.setGstin("27ABCDE1234F1Z5");
        first.setPan("ABCDE1234F");
        Client.createClient(Common.connection.getConnection(), first);

        Client second = new Client();
        second.setName("Bengal Stores");
        second.setBillingAddress("4 Lake View");
        second.setBillingState(karnataka);
        second.setShippingState(karnataka);
        Client.createClient(Common.connection.getConnection(), second);

        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(first.getId());
        ids.add(second.getId());
        File file = new File("clients-export.xls");
        Export.exportClients(file, NameType.clientFields, ids);

        CompanyFixture.open("Import Target");
        assertNull(Client.findByName(Common.connection.getConnection(), "Asha Traders"));

        Import.importClients(file);

        Client asha = Client.findByName(Common.connection.getConnection(), "Asha Traders");
        assertNotNull(asha);
        assertEquals("Asha", asha.getContact());
        assertEquals("asha@example.com", asha.getEmail());
        assertEquals("12 Market Road", asha.getBillingAddress());
        assertEquals("27ABCDE1234F1Z5", asha.getGstin());
        assertEquals("ABCDE1234F", asha.getPan());
        assertEquals("Maharashtra", asha.getBillingState().getState());

        Client bengal = Client.findByName(Common.connection.getConnection(), "Bengal Stores");
        assertNotNull(bengal);
        assertEquals("Karnataka", bengal.getBillingState().getState());
        assertEquals("India", bengal.getBillingState().getCountry());
        assertEquals(2, Client.countByName(Common.connection.getConnection(), "Asha Traders")
                + Client.countByName(Common.connection.getConnection(), "Bengal Stores"));
    }
}
