/*
 * Suggests units of measure by combining a fixed list of unit names with every distinct
 * measuring_unit stored on products, keeping those that contain the typed text regardless of case.
 * The state DAO only runs the raw SQL; the query reads the products table, not states. An optional
 * "[UoM]" placeholder is put first, and each match gets its found text bolded in Java. getCount
 * reuses getSuggestions with an empty input.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACUoM implements AutosuggesterDataBuilder {
    /**
     * When true, the "[UoM]" entry is added and the single-space unit is left out of the query.
     */
    private boolean addPlaceholder = false;
    private final SBConnection connection;

    public SBACUoM(SBConnection sbConnection) {
        this(sbConnection,false);
    }

    public SBACUoM(SBConnection sbConnection, boolean addFirstPlaceholderElement) {
        connection = sbConnection;
        addPlaceholder = addFirstPlaceholderElement;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        if (addPlaceholder) {
            // This entry has id 0 and a null payload. It is added before the query runs, so it is
            // returned even if the query fails.
            l.add(new AutosuggesterItem(0, "[UoM]", "[UoM]", null, false));
        }
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            StringBuilder query = new StringBuilder();
            query.append("select distinct measuring_unit from ( ");
            // Without the placeholder, a single-space unit is offered as a blank choice. It passes
            // the filter only when the input is empty or a single space.
            if (!addPlaceholder) {
                query.append("select ");
                query.append("' ' as measuring_unit ");
                query.append("UNION ");
            }
            query.append("select ");
            query.append("'Piece' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Pieces' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Gram' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Kilogram' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Pound' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Litres' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Centimetres' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Meter' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Inches' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Square Meters' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Hours' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Cubic Meters' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Boxes' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Set' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Sets' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'Ton' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            query.append("select ");
            query.append("'CFT' ");
            query.append("as measuring_unit ");
            query.append("UNION ");
            // UNION drops duplicate rows, so a product unit spelled exactly like a fixed one
            // appears once.
            query.append("select distinct ");
            query.append("measuring_unit ");
            query.append("from products ");
            // The pattern is lowercased as well, so matching ignores the case of the input.
            query.append("ORDER by measuring_unit ASC ) where lower(measuring_unit) like lower(?)");
            // rowNumber is never read here, so every matching unit is returned.
            GenericRawResults<AutosuggesterItem> rawResults
                = stateDao.queryRaw(query.toString(), new RawRowMapper<AutosuggesterItem>() {
                    @Override
                    public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return toItem(columnNames, resultColumns);
                    }

                    public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                        String found = resultColumns[0];
                        // Example: unit "Square Meters" with input "met" gives "<html>Square
                        // <b>Met</b>ers</html>". With no match or an empty input, the unit is
                        // shown as is.
                        int i = found.toLowerCase().indexOf(input.toLowerCase());
                        if (i >= 0 && !input.equals("")) {
                            found = found.substring(0, i) + "<b>" + found.substring(i, i + input.length()) + "</b>" + found.substring(i + input.length());
                            found = "<html>" + found + "</html>";
                        }
                        // The unit string serves as both value and payload, and every item has id
                        // 0.
                        return new AutosuggesterItem(0, resultColumns[0], found, resultColumns[0], true);
                    }
                }, new String[]{"%" + input + "%"});
            l.addAll(rawResults.getResults());
        }
        catch (SQLException e) {
            // On failure, only the placeholder is returned, if one was added.
            e.printStackTrace();
        }
        return l;
    }

    /**
     * With the placeholder enabled, the count includes the "[UoM]" entry. Passing a null rowNumber
     * is harmless because getSuggestions never reads it.
     */
    @Override
    public long getCount() {
        // Counts the units offered for an empty input: the fixed list and the product units.
        return getSuggestions("", null).size();
    }

}
