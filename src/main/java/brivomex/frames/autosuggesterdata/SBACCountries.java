/*
 * Offers country names for an autosuggest field. The candidates are a fixed list of twenty
 * countries in the SQL, merged with the distinct countries found in the states table, and only
 * those whose lowercased name matches "%input%" are kept. Highlighting happens in Java rather than
 * in SQL. The connection comes from the constructor, and getCount counts rows in the states table.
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

public class SBACCountries implements AutosuggesterDataBuilder {

    /**
     * This connection is used by both getSuggestions and getCount.
     */
    SBConnection connection;

    public SBACCountries(SBConnection sbConnection) {
        this.connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {

        ArrayList<AutosuggesterItem> l = new ArrayList<AutosuggesterItem>();

        try {

            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(this.connection.getConnection(), StateEntity.class);
            // UNION removes duplicates, so a country that is both in the fixed list and in states
            // appears only once. The ORDER BY sits inside the subquery, and the outer WHERE
            // applies the single LIKE parameter.
            GenericRawResults<AutosuggesterItem> rawResults = stateDao.queryRaw(
                    "select country from ( "
                    + "select 'India' as country "
                    + "UNION "
                    + "select 'United Kingdom' as country "
                    + "UNION "
                    + "select 'United States of America' as country "
                    + "UNION "
                    + "select 'Canada' as country "
                    + "UNION "
                    + "select 'Australia' as country "
                    + "UNION "
                    + "select 'Bangladesh' as country "
                    + "UNION "
                    + "select 'Malaysia' as country "
                    + "UNION "
                    + "select 'United Arab Emirates' as country "
                    + "UNION "
                    + "select 'South Africa' as country "
                    + "UNION "
                    + "select 'Nigeria' as country "
                    + "UNION "
                    + "select 'Saudi Arabia' as country "
                    + "UNION "
                    + "select 'Sri Lanka' as country "
                    + "UNION "
                    + "select 'Pakistan' as country "
                    + "UNION "
                    + "select 'Uganda' as country "
                    + "UNION "
                    + "select 'Turkey' as country "
                    + "UNION "
                    + "select 'Ireland' as country "
                    + "UNION "
                    + "select 'New Zealand' as country "
                    + "UNION "
                    + "select 'Madagascar' as country "
                    + "UNION "
                    + "select 'Qatar' as country "
                    + "UNION "
                    + "select 'Singapore' as country "
                    + "UNION "
                    + "select distinct country from states "
                    + "ORDER by country ASC "
                    + ") "
                    + "where lower(country) like ?",
                    new RawRowMapper<AutosuggesterItem>() {
                public AutosuggesterItem mapCountry(String[] columnNames, String[] resultColumns) {

                    String found = resultColumns[0];
                    // This finds the first case-insensitive occurrence of the input in the country
                    // name.
                    int i = found.toLowerCase().indexOf(input.toLowerCase());
                    // Empty input is skipped because indexOf("") is 0, which would add empty bold
                    // tags. Names with no match are also left as plain text.
                    if (i >= 0 && !input.equals("")) {
                        // For example, "Canada" with input "NAD" gives i = 2, which produces
                        // "<html>Ca<b>nad</b>a</html>". The original casing of the country is
                        // kept.
                        found = "<html>" + found.substring(0, i) + "<b>" + found.substring(i, i + input.length()) + "</b>" + found.substring(i + input.length()) + "</html>";
                    }

                    // Every item gets id 0. The plain country name serves as both the value and
                    // the payload, and the HTML form is used only as the label.
                    return new AutosuggesterItem(0, resultColumns[0], found, resultColumns[0], true);
                }

                @Override
                public AutosuggesterItem mapRow(String[] strings, String[] strings1) throws SQLException {
                    return mapCountry(strings, strings1);
                }
            }, new String[]{"%" + input + "%"});

            l.addAll(rawResults.getResults());

        } catch (SQLException ex) {
            // On failure, an empty list is returned.
            ex.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {

        try {

            Dao<StateEntity, Integer> dao = DaoManager.createDao(this.connection.getConnection(), StateEntity.class);

            // This counts rows in states, not distinct countries and not the fixed list.
            return dao.countOf();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
