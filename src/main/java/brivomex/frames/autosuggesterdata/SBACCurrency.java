/*
 * Turns typed text into currency suggestions by running one raw SQL query through an ORMLite DAO
 * and mapping each row to an AutosuggesterItem that carries a Currency bean. The query builds the
 * HTML label, filters and sorts the rows, and caps how many come back. getCount reports the size
 * of the whole currencies table. Both methods build a fresh DAO from the shared connection on
 * every call and log SQL errors instead of throwing them.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.beans.Currency;
import brivomex.db.SBConnection;
import brivomex.entities.CurrencyEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Currency suggestions matched on name or symbol. The label is "name (symbol)" with the first
 * match in bold, and the value is the currency name.
 */
public class SBACCurrency implements AutosuggesterDataBuilder {

    /**
     * Shared with other code; each call asks it for a connection source and builds a new DAO from
     * it.
     */
    SBConnection connection;

    public SBACCurrency(SBConnection connection) {
        this.connection = connection;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {

        ArrayList<AutosuggesterItem> l = new ArrayList<AutosuggesterItem>();

        try {

            // Created per call rather than cached, so it always uses whatever connection the
            // SBConnection holds at that moment.
            Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connection.getConnection(), CurrencyEntity.class);

            // rowNumber is appended as the LIMIT, so it caps the number of suggestions; rows are
            // ordered by name, ignoring case.
            GenericRawResults<AutosuggesterItem> rawResults = currencyDao.queryRaw(
                    "SELECT DISTINCT '<html>' || substr(currency_name || ' (' || currency_symbol ||')',0,CHARINDEX(lower(?), lower(currency_name || ' (' || currency_symbol ||')'))) || '<b>' || substr(currency_name || ' (' || currency_symbol ||')',CHARINDEX(lower(?), lower(currency_name || ' (' || currency_symbol ||')')), length(lower(?))) || '</b>' || substr(currency_name || ' (' || currency_symbol ||')',CHARINDEX(lower(?), lower(currency_name || ' (' || currency_symbol ||')')) + length(lower(?))) || '</html>' AS den, id, currency_name, currency_symbol, is_used FROM currencies WHERE currency_name LIKE ? OR currency_symbol LIKE ? ORDER BY lower(currency_name) ASC "+"LIMIT "+rowNumber,
                    new RawRowMapper<AutosuggesterItem>() {
                // Columns arrive in SELECT order: 0 is the HTML label, 1 the id, 2 the name, 3 the
                // symbol and 4 is_used.
                public AutosuggesterItem mapCurrency(String[] columnNames, String[] resultColumns) {

                    int id = 0;

                    try {
                        // If the id text does not parse, the id stays 0 and the row is still
                        // returned.
                        id = Integer.parseInt(resultColumns[1]);
                    } catch (NumberFormatException ex) {
                    }

                    Currency aux = new Currency();
                    aux.setId(id);
                    aux.setCurrencyName(resultColumns[2]);
                    aux.setCurrencySymbol(resultColumns[3]);
                    // Only the exact text "1" counts as used; null or any other value gives false.
                    aux.setIsUsed(resultColumns[4] != null && resultColumns[4].equalsIgnoreCase("1"));

                    return new AutosuggesterItem(id, resultColumns[2], resultColumns[0], aux, true);
                }

                @Override
                public AutosuggesterItem mapRow(String[] strings, String[] strings1) throws SQLException {
                    return mapCurrency(strings, strings1);
                }
            }, new String[]{input, input, input, input, input, "%" + input + "%", "%" + input + "%"});

            // If the query fails, the list stays empty, so the caller gets no suggestions rather
            // than an exception.
            l.addAll(rawResults.getResults());

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {

        try {

            Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connection.getConnection(), CurrencyEntity.class);

            // Counts every row in the table, whatever the input, and gives 0 if the count fails.
            return currencyDao.countOf();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
