/*
 * Checks the autosuggest text field against fixture data. A one-time setup saves three clients and
 * three products into a fresh company. Each test then builds a field over a client or product data
 * source and compares the fetchItems results by item name. Matching is by substring and ignores
 * case, and results come back in name order. The product field puts the add-new row ahead of its
 * matches and can select an item from typed text.
 */
package brivomex.swingutils.autosuggesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.Product;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;

public class AutosuggesterTest {

    @BeforeClass
    public static void company() throws Exception {
        CompanyFixture.open("Suggest");
        for (String name : new String[]{"Asha Traders", "Bharat Stores", "Ashok Mills"}) {
            Client client = new Client();
            client.setName(name);
            client.setBillingCity("Pune");
            client.setBillingState(Common.companyDetails.getState());
            client.setShippingState(Common.companyDetails.getState());
            Client.createClient(Common.connection.getConnection(), client);
        }
        for (String name : new String[]{"Pen", "Pencil", "Notebook"}) {
            Product product = new Product();
            product.setName(name);
            product.setPrice(new BigDecimal("10.00"));
            product.setHasTaxIncluded(false);
            product.setCessPercentage(BigDecimal.ZERO);
            product.setCessValue(BigDecimal.ZERO);
            product.create();
        }
    }

    @Test
    public void clientSuggestionsNarrowAsTextIsTyped() {
        SBAutoSuggesterJTextField field = new SBAutoSuggesterJTextField(new SBACClients());

        // The empty query and the single letter a both return all three clients, because Bharat
        // Stores also contains an a; ash keeps two and xyz keeps none.
        assertEquals(3, field.getItemCount());
        assertEquals(List.of("Asha Traders", "Ashok Mills", "Bharat Stores"), names(field.fetchItems("")));
        assertEquals(List.of("Asha Traders", "Ashok Mills", "Bharat Stores"), names(field.fetchItems("a")));
        assertEquals(List.of("Asha Traders", "Ashok Mills"), names(field.fetchItems("ash")));
        assertEquals(List.of("Ashok Mills"), names(field.fetchItems("asho")));
        assertEquals(List.of(), names(field.fetchItems("xyz")));

        // The list label bolds the typed text and names the billing city.
        String label = field.fetchItems("trad")[0].toString();
        // The bold tag keeps the stored capitals, Trad, although the query was typed in lower
        // case.
        assertTrue(label, label.contains("<b>Trad</b>") && label.contains("Pune"));
    }

    @Test
    public void productSuggestionsNarrowAndSelectByName() {
        SBAutoSuggesterJTextField field = new SBAutoSuggesterJTextField(new SBACProducts(" AND deleted = 'n' "), false, true);

        // The add-new row comes first, ahead of the matches.
        Object[] items = field.fetchItems("pen");
        assertEquals(SBAutoSuggesterJTextField.ADD_NEW_LABEL, ((AutosuggesterItem) items[0]).getItemName());
        // subList(1, 3) skips the add-new row at index 0, so only Pen and Pencil are compared;
        // Notebook does not contain pen, and upper-case BOOK below still finds it.
        assertEquals(List.of("Pen", "Pencil"), names(items).subList(1, 3));
        assertEquals(List.of(SBAutoSuggesterJTextField.ADD_NEW_LABEL, "Pencil"), names(field.fetchItems("cil")));
        assertEquals(List.of(SBAutoSuggesterJTextField.ADD_NEW_LABEL, "Notebook"), names(field.fetchItems("BOOK")));

        // Lower-case text selects the Pencil item, sets the field text to the stored name, and
        // exposes the product bean and its id.
        field.setSelectedItem("pencil");
        assertEquals("Pencil", field.getText());
        Product chosen = (Product) field.getSelectedItem().getObj();
        assertEquals("Pencil", chosen.getName());
        // compareTo is used because BigDecimal.equals also compares scale.
        assertEquals(0, new BigDecimal("10.00").compareTo(chosen.getPrice()));
        assertEquals(chosen.getId(), field.getIdOfSelectedItem());
    }

    /**
     * Casts every element, so it expects fetchItems to return only AutosuggesterItem objects.
     */
    private static List<String> names(Object[] items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(((AutosuggesterItem) item).getItemName());
        }
        return names;
    }
}
