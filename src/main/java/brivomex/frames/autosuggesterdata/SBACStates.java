/*
 * Offers state suggestions from the states table for a country, one per state name, with the
 * matched part in bold and the state code appended. If no country was set, the first call takes it
 * from Common.country. With onlySystem, the list is narrowed to states that have both a state code
 * and a tin, and one 'Outside India' row is appended after them. Labels pass through
 * markUnionTerritory, which tags five named territories with "(UT)". getCount counts distinct
 * states for India only.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACStates implements AutosuggesterDataBuilder {
    private final SBConnection connection;
    /**
     * Null or empty until set. getSuggestions then fills it from Common.country and keeps that
     * value for later calls.
     */
    private String country;
    private boolean onlySystem=false;

    public SBACStates(SBConnection sbConnection) {
        this(sbConnection,false);
    }

    public SBACStates(SBConnection sbConnection, boolean onlySystem) {
        connection = sbConnection;
        this.onlySystem=onlySystem;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {
            if (country == null || "".equals(country)) {
                country = Common.country;
            }
            // A null or empty state or state_code is shown as "n/a". The state is split at the
            // first case-insensitive occurrence of the input, using five placeholders as the
            // products query does. Example: state "Kerala", code "KL" and input "ker" yield
            // "<html><b>Ker</b>ala, KL</html>".
            String query = "SELECT '<html>' || substr(ifnull(nullif(state, ''), 'n/a'),0,CHARINDEX(lower(?),"
				+ " lower(ifnull(nullif(state, ''), 'n/a')))) || '<b>'"
                + " || substr(ifnull(nullif(state, ''), 'n/a'),CHARINDEX(lower(?),"
				+ " lower(ifnull(nullif(state, ''), 'n/a'))), length(lower(?))) || '</b>'"
                + " || substr(ifnull(nullif(state, ''), 'n/a'),CHARINDEX(lower(?),"
				+ " lower(ifnull(nullif(state, ''), 'n/a'))) + length(lower(?)))"
                + " || ', ' || ifnull(nullif(state_code, ''), 'n/a') ";
            // Quotes in the country are doubled before it is inlined, and an empty country becomes
            // '%' so that every country matches. GROUP BY state keeps one row per state name, and
            // the fixed LIMIT 2000 means rowNumber is not used.
            query += "||'</html>' AS den,"
                + " id, city, state, county, country, state_code, tin"
                + " FROM states"
                + " WHERE state LIKE ?"
                + " AND country LIKE '" + ((country != null && !"".equals(country)) ? country.replace("'", "''") : "%") + "'"
				+ (onlySystem?" AND state_code IS NOT NULL AND state_code != '' AND tin IS NOT NULL AND tin != '' ":" AND state != 'Outside India' ")
                + " GROUP BY state "
                + " ORDER BY lower(state) ASC LIMIT 2000";
            Dao<StateEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            GenericRawResults<AutosuggesterItem> rawResults
                = dao.queryRaw(query, new RawRowMapper<AutosuggesterItem>() {
                    @Override
                    public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return toItem(columnNames, resultColumns);
                    }

                    public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                        int id = 0;
                        try {
                            // A non-numeric id leaves the item with id 0.
                            id = Integer.parseInt(resultColumns[1]);
                        }
                        catch (NumberFormatException ex) {
                        }
                        StateEntity aux = new StateEntity();
                        aux.setId(id);
                        aux.setCity(resultColumns[2]);
                        aux.setState(resultColumns[3]);
                        aux.setCounty(resultColumns[4]);
                        aux.setCountry(resultColumns[5]);
                        aux.setStateCode(resultColumns[6]);
                        aux.setTin(resultColumns[7]);
                        // Removing ", n/a" drops the placeholder code, so a state with no code
                        // shows only its name.
                        return new AutosuggesterItem(id, resultColumns[3], markUnionTerritory(resultColumns[0].replace(", " + "n/a", ""), resultColumns[3]), aux, true);
                    }
                }, new String[]{input, input, input, input, input, "%" + input + "%"});
            l.addAll(rawResults.getResults());
            // This second query has no GROUP BY and no LIMIT. Only the first returned row is kept,
            // and it is placed after all the states from the first query.
            if(onlySystem){
				query = "SELECT '<html>' || substr(ifnull(nullif(state, ''), 'n/a'),0,CHARINDEX(lower(?),"
					+ " lower(ifnull(nullif(state, ''), 'n/a')))) || '<b>'"
					+ " || substr(ifnull(nullif(state, ''), 'n/a'),CHARINDEX(lower(?),"
					+ " lower(ifnull(nullif(state, ''), 'n/a'))), length(lower(?))) || '</b>'"
					+ " || substr(ifnull(nullif(state, ''), 'n/a'),CHARINDEX(lower(?),"
					+ " lower(ifnull(nullif(state, ''), 'n/a'))) + length(lower(?)))"
					+ " || ', ' || ifnull(nullif(state_code, ''), 'n/a') ";
				query += "||'</html>' AS den,"
					+ " id, city, state, county, country, state_code, tin"
					+ " FROM states"
					+ " WHERE state LIKE ?"
					+ " AND country LIKE '" + ((country != null && !"".equals(country)) ? country.replace("'", "''") : "%") + "'"
					+ " AND state = 'Outside India'";
                rawResults = dao.queryRaw(query, new RawRowMapper<AutosuggesterItem>() {
                    @Override
                    public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return toItem(columnNames, resultColumns);
                    }

                    public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                        int id = 0;
                        try {
                            id = Integer.parseInt(resultColumns[1]);
                        }
                        catch (NumberFormatException ex) {
                        }
                        StateEntity aux = new StateEntity();
                        aux.setId(id);
                        aux.setCity(resultColumns[2]);
                        aux.setState(resultColumns[3]);
                        aux.setCounty(resultColumns[4]);
                        aux.setCountry(resultColumns[5]);
                        aux.setStateCode(resultColumns[6]);
                        aux.setTin(resultColumns[7]);
                        return new AutosuggesterItem(id, resultColumns[3], markUnionTerritory(resultColumns[0].replace(", " + "n/a", ""), resultColumns[3]), aux, true);
                    }
                }, new String[]{input, input, input, input, input, "%" + input + "%"});
                List<AutosuggesterItem> tempList = rawResults.getResults();
                if (tempList != null && !tempList.isEmpty()) {
                    l.add(tempList.get(0));
                }
            }
        }
        catch (SQLException e) {
            // If the second query fails, the items already added by the first query are still
            // returned.
            e.printStackTrace();
        }
        return l;
    }

    @Override
    public long getCount() {
        try {
            Dao<StateEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            // Counts only states where country is 'India', whatever country or onlySystem this
            // builder holds. It counts distinct state names rather than rows.
            String query = "SELECT state"
                + " FROM states"
                + " where country='India'"
                + " GROUP BY state";
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query);
            List<String[]> results = queryRaw.getResults();
            if (results == null || results.isEmpty()) {
                return 0;
            }
            return results.size();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Example: "...Chandigarh, CH</html>" becomes "...Chandigarh (UT), CH</html>". Only the exact
     * state names listed match, and a label that lacks the expected code is left unchanged.
     */
    private String markUnionTerritory(String item, String state) {
        if ("Andaman and Nicobar Islands".equals(state)) {
            item = item.replace(", AN", " (UT), AN");
        }
        else if ("Chandigarh".equals(state)) {
            item = item.replace(", CH", " (UT), CH");
        }
        else if ("Dadra and Nagar Haveli".equals(state)) {
            item = item.replace(", DN", " (UT), DN");
        }
        else if ("Daman and Diu".equals(state)) {
            item = item.replace(", DD", " (UT), DD");
        }
        else if ("Lakshadweep".equals(state)) {
            item = item.replace(", LD", " (UT), LD");
        }
        return item;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country the country to set
     */
    public void setCountry(String country) {
        this.country = country;
    }
}
