/*
 * Supplies vendor suggestions for an autosuggest field. getSuggestions first adds optional "[ALL]"
 * and "[NONE]" entries. It then runs a raw SQL query over the vendors table that matches names
 * containing the typed text and wraps the first case-insensitive match in <b> tags. Each row
 * becomes an AutosuggesterItem that carries a filled Vendor bean and an HTML label of the form
 * "highlighted name | billing city". getCount returns the size of the whole table. Both methods
 * create a Dao from Common.connection on every call, and on SQLException they print the trace and
 * return what they have.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.State;
import brivomex.beans.Vendor;
import brivomex.entities.VendorEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACVendors implements AutosuggesterDataBuilder {

    /**
     * Appended right after the "name LIKE ?" condition, so any text here must start with its own
     * connector such as AND; the empty default adds nothing to the query.
     */
    String extraWhere = ""; // appended to the WHERE clause of the query
    private boolean addAllFirst = false;
    private boolean addNoneSecond = false;

    public void setAddAllFirstElement(boolean addAllFirstElement) {
        addAllFirst = addAllFirstElement;
    }

    public void setAddNoneSecondElement(boolean addNoneSecondElement) {
        addNoneSecond = addNoneSecondElement;
    }

    public SBACVendors() {
        this("");
    }

    public SBACVendors(String extraWhere) {
        this.extraWhere = extraWhere;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, final Integer rowNumber) {
        ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();
        // Worked ids: with both flags set, [ALL] gets -1 and id becomes 0, so [NONE] gets 0; with
        // only [NONE] enabled, it gets -1.
        int id = -1;
        if (addAllFirst) {
            items.add(new AutosuggesterItem(id++, "[ALL]", "[ALL]", null, false));
        }
        if (addNoneSecond) {
            items.add(new AutosuggesterItem(id, "[NONE]", "[NONE]", null, false));
        }
        Dao<VendorEntity, Integer> dao;
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), VendorEntity.class);
            // The den column rebuilds the name as the text before the match, the match inside
            // <b></b>, and the text after it, all wrapped in <html></html>. The five input binds
            // fill the CHARINDEX and length expressions, and the last bind "%input%" drives the
            // LIKE filter. rowNumber is concatenated into the LIMIT clause.
            GenericRawResults<AutosuggesterItem> res = dao.queryRaw(
                    "SELECT '<html>' || substr(name,0,CHARINDEX(lower(?), lower(name))) || "
                    + "'<b>' || substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>' || "
                    + "substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, "
                    + "id, name, code, email, telephone, contact, billing_address, "
                    + "billing_zip, billing_city, shipping_address, shipping_zip, shipping_city, billing_state_id, shipping_state_id, details "
                    + "FROM vendors "
                    + "WHERE name LIKE ?  " + this.extraWhere + " "
                    + "ORDER BY lower(name) ASC "
                    + "LIMIT " + rowNumber,
                    new RawRowMapper<AutosuggesterItem>() {
                public AutosuggesterItem toItem(String[] columnNames,
                        String[] resultColumns) {
                    // If column 1 does not parse, the exception is swallowed and the vendor keeps
                    // id 0.
                    int id = 0;
                    try {
                        id = Integer.parseInt(resultColumns[1]);
                        State billing = new State();
                        State shipping = new State();
                        billing.setId(Integer.parseInt(resultColumns[13]));
                        shipping.setId(Integer.parseInt(resultColumns[14]));
                    } catch (NumberFormatException ex) {
                    }
                    Vendor aux = new Vendor();
                    aux.setId(id);
                    aux.setName(resultColumns[2]);
                    aux.setCode(resultColumns[3]);
                    aux.setEmail(resultColumns[4]);
                    aux.setTelephone(resultColumns[5]);
                    aux.setContact(resultColumns[6]);
                    aux.setBillingAddress(resultColumns[7]);
                    aux.setBillingZip(resultColumns[8]);
                    aux.setBillingCity(resultColumns[9]);
                    aux.setShippingAddress(resultColumns[10]);
                    aux.setShippingZip(resultColumns[11]);
                    aux.setShippingCity(resultColumns[12]);
                    aux.setDetails(resultColumns[15]);

                    StringBuilder vendorData = new StringBuilder();

                    // The markup "<html>", "<b>", "</b>" and "</html>" adds 20 characters, so a
                    // den of 41 or fewer characters holds a name of at most 21 characters.
                    // Dropping the last 7 characters removes "</html>" so the city can be appended
                    // before the tag is closed again. Example: "<html>A<b>cm</b>e</html>" (24
                    // characters) becomes "<html>A<b>cm</b>e | " followed by the city.
                    if (resultColumns[0] != null && resultColumns[0].length() <= 41) {
                        vendorData.append(resultColumns[0].substring(0, resultColumns[0].length() - 7));
                        vendorData.append(" | ");
                    } else if (resultColumns[0] != null && resultColumns[0].length() > 41) {
                        // long names are cut after the highlighted part so they fit in the dropdown
                        String contactName = resultColumns[0].substring(resultColumns[0].indexOf("</b>") + 4, resultColumns[0].indexOf("</html>"));
                        // Only the part after the bold match is cut, to 22 characters plus "...".
                        // The part before the match and the match itself are kept whole. A null
                        // den adds no name at all, so only the city follows.
                        if (contactName.length() > 22) {
                            vendorData.append(resultColumns[0].substring(0, resultColumns[0].indexOf("</b>") + 4));
                            vendorData.append(contactName.substring(0, 22));
                            vendorData.append("... | ");
                        } else {
                            vendorData.append(resultColumns[0].substring(0, resultColumns[0].length() - 7));
                            vendorData.append(" | ");
                        }
                    }
                    // Column 9 is billing_city; a null city is appended as the text "null".
                    vendorData.append(resultColumns[9]);
                    vendorData.append("</html>");

                    // The plain name in column 2 is the item's text, the HTML string is its
                    // display label, and the Vendor is its payload.
                    return new AutosuggesterItem(id, resultColumns[2], vendorData.toString(), aux, true);
                }

                public AutosuggesterItem mapRow(String[] columnNames,
                        String[] resultColumns) throws SQLException {
                    // ORMLite calls mapRow once per result row; all mapping happens in toItem.
                    return toItem(columnNames, resultColumns);
                }
            }, input, input, input, input, input, "%" + input + "%");
            // On SQLException the list keeps only the sentinel entries already added.
            items.addAll(res.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    @Override
    public long getCount() {
        Dao<VendorEntity, Integer> dao;
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), VendorEntity.class);
            return dao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
