/*
 * Supplies service-category suggestions from the service_tax_services table for rows whose
 * category contains the typed text. Matching is done by SQL LIKE, while the bold highlighting is
 * applied in Java to each returned row. The category string serves as the value, the display text
 * and the payload.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.db.SBConnection;
import brivomex.entities.ServiceTaxServiceEntity;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACServiceTaxServices implements AutosuggesterDataBuilder {
    /*
     * Used to establish connection with DB
     * */
    SBConnection connection;

    public SBACServiceTaxServices(SBConnection sbConnection) {
        connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {

            Dao<ServiceTaxServiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), ServiceTaxServiceEntity.class);
            // Unlike the other builders here, this query has no LIMIT and no ORDER BY, so
            // rowNumber is ignored and every match comes back in database order.
            GenericRawResults<AutosuggesterItem> rawResults = dao.queryRaw("SELECT id, service_category"
                + " FROM service_tax_services"
                + " WHERE service_category like ?", new RawRowMapper<AutosuggesterItem>() {
                    @Override
                    public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return toItem(columnNames, resultColumns);

                    }

                    public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                        int id = 0;
                        try {
                            // A non-numeric id yields 0.
                            id = Integer.parseInt(resultColumns[0]);
                        }
                        catch (NumberFormatException e) {
                        }
                        String found = resultColumns[1];
                        // Example: category "Banking Services" with input "bank" gives i = 0 and
                        // "<html><b>Bank</b>ing Services</html>", keeping the stored case. An
                        // empty input, or no case-insensitive match, leaves the plain category
                        // with no HTML tags.
                        int i = found.toLowerCase().indexOf(input.toLowerCase());
                        if (i >= 0 && !input.equals("")) {
                            found = found.substring(0, i) + "<b>" + found.substring(i, i + input.length()) + "</b>" + found.substring(i + input.length());
                            found = "<html>" + found + "</html>";
                        }
                        return new AutosuggesterItem(id, resultColumns[1], found, resultColumns[1], false);
                    }
                }, new String[]{"%" + input + "%"});
            l.addAll(rawResults.getResults());
        }
        catch (SQLException e) {
            // On a SQL failure the list is returned empty.
            e.printStackTrace();
        }
        return l;
    }

    @Override
    public long getCount() {
        try{
            // This counts the service_tax_services table.
            Dao<ServiceTaxServiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), ServiceTaxServiceEntity.class);
            return dao.countOf();
        }
        catch(SQLException ex){
            ex.printStackTrace();
        }
        return 0;
    }
}
