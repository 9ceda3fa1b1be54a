/*
 * Supplies client suggestions for an autosuggest field. One raw query over the clients table keeps
 * names containing the typed text, and each row is turned into a Client bean plus an HTML label
 * with the matched text in bold, followed by the billing city. Optional "[ALL]" and "[NONE]"
 * placeholder items are put ahead of the database rows, as set by the two setters before
 * getSuggestions runs. Both queries go through the shared Common.connection, and getCount reports
 * the size of the whole clients table.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.State;
import brivomex.entities.ClientEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACClients implements AutosuggesterDataBuilder {

    /**
     * Appended as raw SQL directly after the "name LIKE ?" condition and before ORDER BY. A
     * non-empty value must therefore begin with a connective such as AND to form valid SQL. It is
     * empty by default.
     */
    String extraWhere = "";

    /**
     * When true, getSuggestions puts an "[ALL]" item at the head of the list, before any database
     * rows.
     */
    private boolean addAllFirstElement = false;
    /**
     * When true, a "[NONE]" item follows the optional "[ALL]" item, still ahead of the database
     * rows.
     */
    private boolean addNoneSecondElement = false;

    public void setAddAllFirstElement(boolean addAllFirstElement) {
        this.addAllFirstElement = addAllFirstElement;
    }

    public void setAddNoneSecondElement(boolean addNoneSecondElement) {
        this.addNoneSecondElement = addNoneSecondElement;
    }

    public SBACClients() {
        this(""); 
    }

    public SBACClients(String extraWhere) {
        this.extraWhere = extraWhere; 
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {

        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        // The post-increment gives "[ALL]" the id -1 and leaves id at 0. With both flags set,
        // "[NONE]" therefore gets 0; with only the second flag set, "[NONE]" gets -1.
        int id = -1;
        if (addAllFirstElement) {
            l.add(new AutosuggesterItem(id++, "[ALL]", "[ALL]", null, false));
        }
        if (addNoneSecondElement) {
            l.add(new AutosuggesterItem(id, "[NONE]", "[NONE]", null, false));
        }

        try {

            Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
            // The five plain "?" placeholders are bound to the raw input and split name around the
            // position CHARINDEX reports, which wraps the match in <b> tags. The sixth placeholder
            // gets "%input%" for the LIKE filter. The mapper reads columns by index, so the order
            // of the select list must not change.
            GenericRawResults<AutosuggesterItem> rawResults = clientsDao.queryRaw(
                    "SELECT '<html>' || substr(name,0,CHARINDEX(lower(?), lower(name))) || '<b>' || substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>' || substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, id, name, code, email, telephone, contact, billing_address, billing_zip, billing_city, shipping_address, shipping_zip, shipping_city, billing_state_id, shipping_state_id, details FROM clients WHERE name LIKE ?  " + extraWhere + " ORDER BY lower(name) ASC "+"LIMIT "+rowNumber,
                    new RawRowMapper<AutosuggesterItem>() {
                public AutosuggesterItem mapClient(String[] columnNames, String[] resultColumns) {

                    // If the id column cannot be parsed, id stays 0. The same catch also absorbs
                    // unparsable state ids.
                    int id = 0;
                    try {
                        id = Integer.parseInt(resultColumns[1]);

                        State billing = new State();
                        State shipping = new State();
                        billing.setId(Integer.parseInt(resultColumns[13]));
                        shipping.setId(Integer.parseInt(resultColumns[14]));
                    } catch (NumberFormatException ex) {
                    }

                    Client aux = new Client();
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

                    StringBuilder clientData = new StringBuilder();
                    // A label of at most 49 characters is kept whole. Only its trailing "</html>"
                    // (7 characters) is cut so the city can follow after " | ". For example, name
                    // "Acme" with input "cm" gives "<html>A<b>cm</b>e</html>" (24 characters),
                    // which becomes "<html>A<b>cm</b>e | ".
                    if (resultColumns[0] != null && resultColumns[0].length() <= 49) {
                        clientData.append(resultColumns[0].substring(0, resultColumns[0].length() - 7));
                        clientData.append(" | ");
                    } else if (resultColumns[0] != null && resultColumns[0].length() > 49) {
                        // For longer labels, this takes the part of the name after the bold match.
                        String clientName = resultColumns[0].substring(resultColumns[0].indexOf("</b>") + 4, resultColumns[0].indexOf("</html>"));
                        // A tail of more than 30 characters is cut to 30 and followed by "...".
                        // The prefix through "</b>" is always kept whole.
                        if (clientName.length() > 30) {

                            clientData.append(resultColumns[0].substring(0, resultColumns[0].indexOf("</b>") + 4));
                            clientData.append(clientName.substring(0, 30));
                            clientData.append("... | ");
                        } else {
                            clientData.append(resultColumns[0].substring(0, resultColumns[0].length() - 7));
                            clientData.append(" | ");
                        }
                    }
                    // The billing city always ends the label, and the html tag is closed again
                    // here because it was cut off above.
                    clientData.append(resultColumns[9]);
                    clientData.append("</html>");

                    // The item's value is the plain client name, and its payload is the Client
                    // bean built above.
                    return new AutosuggesterItem(id, resultColumns[2], clientData.toString(), aux, true);
                }

                @Override
                public AutosuggesterItem mapRow(String[] strings, String[] strings1) throws SQLException {
                    return mapClient(strings, strings1);
                }
            }, new String[]{input, input, input, input, input, "%" + input + "%"});

            // getResults runs the mapper over every returned row, so at most rowNumber items are
            // added after the placeholders.
            l.addAll(rawResults.getResults());

        } catch (SQLException ex) {
            // After a failure, the list is still returned, holding only whatever placeholders were
            // added.
            ex.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {
        try {

            Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);

            // Counts every row in clients, ignoring extraWhere. On failure the method falls
            // through and returns 0.
            return clientsDao.countOf();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
