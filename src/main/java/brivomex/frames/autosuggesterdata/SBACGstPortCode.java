/*
 * Suggests GST port codes by matching the typed text against port names, leaving out deleted rows.
 * An optional state name, set through setStateName before getSuggestions, narrows the results. The
 * SQL is assembled in a StringBuilder, and its parameter list grows when the state filter is
 * added, so the placeholders and arguments stay in step. Each item shows "[port code] port name"
 * with the match in bold. getCount counts every row in gst_port_codes.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brivomex.beans.GstPortCode;
import brivomex.db.SBConnection;
import brivomex.entities.GstPortCodeEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACGstPortCode implements AutosuggesterDataBuilder {

    private final SBConnection connection;
    /**
     * null means no state filter. The value is read on every getSuggestions call.
     */
    private String stateName;

    public SBACGstPortCode(SBConnection sbConnection) {
        connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {

        ArrayList<AutosuggesterItem> l = new ArrayList<>();

        try {

            Dao<GstPortCodeEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), GstPortCodeEntity.class);

            // These arguments follow the placeholder order: five for the highlight and one LIKE
            // pattern. They are copied into an ArrayList because the list returned by
            // Arrays.asList is fixed-size, so the add call for the state name would throw.
            List<String> args = new ArrayList<>(Arrays.asList(input, input, input, input, input, "%" + input + "%"));

            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            // Unlike the other builders, den has no leading "<html>" here, because the mapper adds
            // it together with the code prefix.
            sb.append("substr(")
                    .append("port_name")
                    .append(",0,CHARINDEX(lower(?), lower(")
                    .append("port_name").append(")))");
            sb.append(" || '<b>' || substr(")
                    .append("port_name")
                    .append(",CHARINDEX(lower(?), lower(")
                    .append("port_name")
                    .append(")), length(lower(?))) || '</b>'");
            sb.append(" || substr(")
                    .append("port_name")
                    .append(",CHARINDEX(lower(?), lower(")
                    .append("port_name")
                    .append(")) + length(lower(?))) || '</html>' AS den, id, ")
                    .append("port_code")
                    .append(", ")
                    .append("port_name")
                    .append(" ");
            sb.append("FROM ")
                    .append("gst_port_codes")
                    .append(" ");
            sb.append("WHERE ")
                    .append("port_name")
                    .append(" LIKE ? AND ")
                    .append("deleted")
                    .append("='n' ");
            if (stateName != null) {
                // bound as a parameter rather than concatenated into the query
                sb.append("AND ").append("state_name").append("=? ");
                // The state argument is added after the LIKE pattern, matching the position of its
                // placeholder.
                args.add(stateName);
            }
            sb.append("ORDER BY ")
                    .append("port_name")
                    .append(" ");
            sb.append(" ");
            // rowNumber caps how many ports are returned.
            sb.append("LIMIT ").append(rowNumber);

            GenericRawResults<AutosuggesterItem> rawResults = dao.queryRaw(
                    sb.toString(),
                    new RawRowMapper<AutosuggesterItem>() {
                public AutosuggesterItem mapGstPortCode(final String[] columnNames, final String[] resultColumns) {

                    int id = 0;

                    try {
                        // If the id column cannot be parsed, id stays 0.
                        id = Integer.parseInt(resultColumns[1]);
                    } catch (NumberFormatException ex) {
                    }

                    GstPortCode aux = new GstPortCode();
                    aux.setId(id);
                    aux.setPortCode(resultColumns[2]);
                    aux.setPort(resultColumns[3]);

                    //[MKASH01] Mumbai Ahmedabad Air
                    return new AutosuggesterItem(id, resultColumns[2], "<html>[" + resultColumns[2] + "] " + resultColumns[0], aux);
                }

                @Override
                public AutosuggesterItem mapRow(final String[] strings, final String[] strings1) throws SQLException {
                    return mapGstPortCode(strings, strings1);
                }
            }, args.toArray(new String[0]));

            l.addAll(rawResults.getResults());

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {

        try {

            Dao<GstPortCodeEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), GstPortCodeEntity.class);

            String query = "SELECT port_code FROM gst_port_codes";

            // Counts by reading every port_code and taking the list size. Deleted rows are
            // included, and the state filter does not apply.
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query, new String[]{});

            List<String[]> results = queryRaw.getResults();

            if (results == null || results.isEmpty()) {
                return 0;
            }

            return results.size();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    public String getStateName() {
        return stateName;
    }

    /**
     * This takes effect on the next getSuggestions call. Passing null removes the filter.
     */
    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
