/*
 * Suggests expense products whose names contain the typed text, excluding rows marked deleted.
 * Each row is turned into an ExpenseProduct with its measuring unit, price and tax, and the label
 * shows the bold match. The main query uses the injected connection, while the tax lookup and
 * getCount go through Common.connection.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.ExpenseProduct;
import brivomex.beans.Tax;
import brivomex.db.SBConnection;
import brivomex.entities.ExpenseProductEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACExpenseProducts implements AutosuggesterDataBuilder {

    /**
     * This connection is used only for the suggestion query.
     */
    private final SBConnection connection;

    public SBACExpenseProducts(SBConnection sbConnection) {
        connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {

        ArrayList<AutosuggesterItem> l = new ArrayList<>();

        try {

            Dao<ExpenseProductEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), ExpenseProductEntity.class);

            GenericRawResults<AutosuggesterItem> rawResults;
            // deleted='n' keeps out soft-deleted products. The column order (den, id, name, unit,
            // price, tax_id) is read by index in the mapper.
            rawResults = dao.queryRaw(
                    "SELECT '<html>' || substr(name,0,CHARINDEX(lower(?), lower(name))) || '<b>' || substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>' || substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, id, name, measuring_unit, price, tax_id FROM expense_products WHERE name LIKE ? AND deleted='n' ORDER BY lower(name) ASC " + "LIMIT " + rowNumber,
                    new RawRowMapper<AutosuggesterItem>() {
                public AutosuggesterItem mapExpenseProduct(String[] columnNames, String[] resultColumns) {

                    int id = 0;

                    try {
                        id = Integer.parseInt(resultColumns[1]);
                    } catch (Exception ex) {
                    }

                    ExpenseProduct expenseProduct = new ExpenseProduct();

                    expenseProduct.setId(Integer.parseInt(resultColumns[1]));
                    expenseProduct.setName(resultColumns[2]);
                    expenseProduct.setMeasuringUnit(resultColumns[3]);

                    // The price defaults to zero when the column is null or not a decimal. new
                    // BigDecimal(null) throws, and the broad catch absorbs it.
                    BigDecimal price = BigDecimal.ZERO;
                    try {
                        price = new BigDecimal(resultColumns[4]);
                    } catch (Exception ex) {
                    };
                    expenseProduct.setPrice(price);

                    // This runs one extra tax lookup for each returned row. A null or non-numeric
                    // tax_id, or a failed lookup, leaves the tax unset without stopping the
                    // mapping.
                    try {
                        int taxId = Integer.parseInt(resultColumns[5]);

                        expenseProduct.setTax(Tax.findTaxById(Common.connection.getConnection(), taxId));

                    } catch (Exception ex) {
                    }

                    // The item's value is the plain product name, and its payload is the filled
                    // ExpenseProduct.
                    return new AutosuggesterItem(id, resultColumns[2], resultColumns[0], expenseProduct, false);
                }

                @Override
                public AutosuggesterItem mapRow(String[] strings, String[] strings1) throws SQLException {
                    return mapExpenseProduct(strings, strings1);
                }
            }, new String[]{input, input, input, input, input, "%" + input + "%"});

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

            Dao<ExpenseProductEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ExpenseProductEntity.class);

            // Counts all rows in expense_products, deleted ones included. It returns 0 on failure.
            return dao.countOf();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
