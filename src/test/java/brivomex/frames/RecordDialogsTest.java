package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;


import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.ClientVendorConversion;
import brivomex.beans.Currency;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Stock;
import brivomex.beans.StockHistory;
import brivomex.beans.Vendor;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * The client, vendor and product dialogs cannot be built headless (JDialog), so this runs the
 * steps their Save buttons perform (JDialogClientData/JDialogVendorData/JDialogProductData.onSave)
 * on the beans, in the same order, and then looks the records up the way the suggesters offer them.
 */
public class RecordDialogsTest {

    @Test
    public void savedClientVendorAndProductAreSuggested() throws Exception {
        CompanyFixture.open("Records");

        // client: a new billing city is looked up by state, city and country and inserted when
        // missing, the currency falls back to the rupee, then the client is inserted
        assertNull(Client.findByName(Common.connection.getConnection(), "Kaveri Stores"));
        Client client = new Client();
        client.setName("Kaveri Stores");
        client.setGstin("27AAPFU0939F1ZV");
        client.setCurrency(Currency.findByName(Common.connection.getConnection(), "Indian rupee"));
        // The first lookup inserts the Nashik row; the vendor's lookup below must get back the
        // same id.
        State billing = billingState("Maharashtra", "Nashik", "India");
        client.setBillingState(billing);
        client.setBillingCity("Nashik");
        client.insert();

        // vendor: same city lookup (now found), inserted, and with "use as client" a client plus
        // the conversion row linking both
        assertNull(Vendor.findByName(Common.connection.getConnection(), "Godavari Paper Mills"));
        Vendor vendor = new Vendor();
        vendor.setName("Godavari Paper Mills");
        vendor.setCurrency(Currency.findByName(Common.connection.getConnection(), "Indian rupee"));
        State vendorState = billingState("Maharashtra", "Nashik", "India");
        assertEquals(billing.getId(), vendorState.getId());
        vendor.setBillingState(vendorState);
        vendor.setBillingCity("Nashik");
        vendor.insert();
        // The client made from the vendor takes the vendor's name; none may exist yet, or the
        // "godavari" client search below would find two.
        assertNull(Client.findByName(Common.connection.getConnection(), vendor.getName()));
        Client asClient = new Client();
        asClient.setName(vendor.getName());
        asClient.setBillingState(vendor.getBillingState());
        asClient.setDeleted("n");
        asClient.insert();
        ClientVendorConversion cvc = new ClientVendorConversion();
        cvc.setClient(asClient);
        cvc.setVendor(vendor);
        // Inserted after both client and vendor have ids; it is read back below by the client id.
        cvc.insert();

        // product: unique name, default tax, created, then its stock row with an entry history
        assertNull(Product.findByName(Common.connection.getConnection(), "Notebook A5"));
        Product product = new Product();
        product.setName("Notebook A5");
        product.setPrice(new BigDecimal("45.00"));
        product.setType("p");
        product.setTax(Common.defaultTax);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();
        Stock stock = new Stock();
        stock.setProduct(product);
        stock.setSoldQuantity(BigDecimal.ZERO);
        stock.setSoldTotalAmount(BigDecimal.ZERO);
        stock.setCogs(BigDecimal.ZERO);
        stock.setGrossMargin(BigDecimal.ZERO);
        stock.setGrossMarginPercent(BigDecimal.ZERO);
        // Stock quantity and the entry history both hold 12; the saved stock is later read back as
        // 12.
        stock.setQuantity(new BigDecimal("12"));
        StockHistory history = new StockHistory();
        history.setAddedDate(new Date());
        history.setDescription("Entry");
        history.setQuantity(new BigDecimal("12"));
        // The history is attached before saveNew so it is stored with the new stock row.
        stock.addHistory(history);
        stock.saveNew();

        // A lower-case "kaveri" finds "Kaveri Stores", so the client suggester's search ignores
        // case.
        AutosuggesterItem c = only(new SBACClients().getSuggestions("kaveri", 10));
        assertEquals(client.getId(), c.getId());
        assertEquals("Kaveri Stores", c.getItemName());

        AutosuggesterItem v = only(new SBACVendors().getSuggestions("godavari", 10));
        assertEquals(vendor.getId(), v.getId());
        // The vendor suggestion's text includes the billing city.
        assertTrue(v.toString().contains("Nashik"));
        assertEquals(vendor.getId(),
                ClientVendorConversion.findByClientId(Common.connection.getConnection(), asClient.getId())
                        .getVendor().getId());
        assertEquals(1, new SBACClients().getSuggestions("godavari", 10).size());

        AutosuggesterItem p = only(new SBACProducts().getSuggestions("notebook", 10));
        assertEquals(product.getId(), p.getId());
        Stock saved = Stock.findByProductId(Common.connection.getConnection(), product.getId());
        assertNotNull(saved);
        // compareTo ignores scale, so a stored 12.00 still equals 12.
        assertEquals(0, new BigDecimal("12").compareTo(saved.getQuantity()));

        SBACCities cities = new SBACCities(Common.connection);
        // City suggestions are limited to one country; the Nashik row inserted for the client must
        // be among them.
        cities.setCountry("India");
        assertTrue(cities.getSuggestions("nashik", 10).stream()
                .anyMatch(i -> i.getId() == billing.getId()));
    }

    /** The billing-state step of the save methods: find by state, city, country or insert. */
    private static State billingState(String state, String city, String country) throws Exception {
        // Looking up before inserting makes a second call with the same state, city and country
        // reuse the row instead of adding a duplicate.
        State found = State.findByStateCityCountry(Common.connection.getConnection(), state, city, country);
        if (found == null) {
            found = new State();
            found.setCity(city);
            found.setCountry(country);
            found.setState(state);
            found.setStateCode(State.codeForState(state));
            found.setTin(State.tinForState(state));
            State.insertState(Common.connection.getConnection(), found);
        }
        return found;
    }

    /**
     * Fails unless exactly one suggestion comes back, then returns it.
     */
    private static AutosuggesterItem only(List<AutosuggesterItem> items) {
        assertEquals(1, items.size());
        return items.get(0);
    }
}
