/*
 * Builds product suggestions for an autosuggest field by querying the products table for names
 * that contain the typed text. Each result becomes an item whose label is HTML with the matched
 * part in bold. A SQL fragment given to the constructor is appended to the WHERE clause. When
 * stock tracking was enabled at construction, the query also left-joins the stocks table and adds
 * a coloured quantity to the label. Each row is mapped to a Product carrying its id, name and
 * price.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.Product;
import brivomex.entities.ProductEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACProducts implements AutosuggesterDataBuilder {
    /**
     * Raw SQL text appended right after the LIKE condition, so it must begin with a connective
     * such as AND. In stock mode getSuggestions rewrites it in place.
     */
    String extraWhere = "";
    /**
     * Read once per instance, so a later change to the stock setting does not affect a builder
     * that already exists.
     */
    private boolean showStock = Common.isStockEnabled();

    public SBACProducts() {
        this("");
    }

    public SBACProducts(String extraWhere) {
        this.extraWhere = extraWhere;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {
            Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            String query = "";
            if (!showStock) {
                // The first five placeholders feed the highlight expression. It splits the name at
                // the position of the lowercased input into the text before it, a span of input
                // length wrapped in <b>, and the rest. The result is capped at rowNumber rows.
                query = "SELECT '<html>' || substr(name,0,CHARINDEX(lower(?), lower(name))) || '<b>'"
                    + " || substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>'"
                    + " || substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?)))"
                    + " || '</html>' AS den, id, name, price"
                    + " FROM products"
                    + " WHERE name LIKE ?  " + extraWhere + " "
                    + "ORDER BY lower(name) ASC LIMIT " + rowNumber;
            }
            else {
                // With stocks joined, a bare deleted column is qualified to the products table.
                // The rewritten text is stored back in the field, and the contains check stops a
                // second call from turning products.deleted into products.products.deleted.
                if(!extraWhere.contains("products.deleted")){
                    extraWhere=extraWhere.replace("deleted","products.deleted");
                }
                query = "SELECT '<html>' || substr(products.name,0,CHARINDEX(lower(?), lower(products.name))) || '<b>'"
                    + " || substr(products.name,CHARINDEX(lower(?), lower(products.name)), length(lower(?))) || '</b>'"
                    + " || substr(products.name,CHARINDEX(lower(?), lower(products.name)) + length(lower(?)))"
                    + " || '</html>' AS den, products.id, products.name, products.price, stocks.quantity"
                    + " FROM products"
                    + " LEFT JOIN stocks ON products.id=stocks.product_id"
                    + " WHERE products.name LIKE ?  " + extraWhere + " "
                    + "ORDER BY lower(products.name) ASC LIMIT " + rowNumber;
            }

            // Parameter order must match the placeholders: five copies of input for the highlight,
            // then "%input%" for the LIKE filter.
            GenericRawResults<AutosuggesterItem> rawResults
                = productsDao.queryRaw(query, new RawRowMapper<AutosuggesterItem>() {
                    @Override
                    public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return toItem(columnNames, resultColumns);
                    }

                    public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                        int id = 0;
                        try {
                            // A non-numeric id leaves the item with id 0 instead of failing the
                            // row.
                            id = Integer.parseInt(resultColumns[1]);
                        }
                        catch (NumberFormatException ex) {
                        }
                        Product aux = new Product();
                        aux.setId(id);
                        aux.setName(resultColumns[2]);
                        aux.setPrice(new BigDecimal(resultColumns[3]));
                        String html = resultColumns[0];
                        if (showStock) {
                            String s = resultColumns[4];
                            // A product with no stocks row or an empty quantity gets no suffix.
                            // For example, quantity 3 adds " <span style="color:green">3.00
                            // pcs.</span>" before </html>, while 0 or -1.5 is shown in red as 0.00
                            // or -1.50.
                            if (s != null && !s.isEmpty()) {
                                String color = "green";
                                BigDecimal bd=new BigDecimal(s);
                                if(bd.compareTo(BigDecimal.ZERO)<=0){
                                    color="red";
                                }
                                html=html.replace("</html>", " <span style=\"color:"+color+"\">"+bd.setScale(2,RoundingMode.HALF_UP)+" pcs.</span></html>");
                            }
                        }
                        return new AutosuggesterItem(id, resultColumns[2], html, aux, true);
                    }
                }, new String[]{input, input, input, input, input, "%" + input + "%"});
            l.addAll(rawResults.getResults());
        }
        catch (SQLException e) {
            // The exception stops before addAll, so the list is returned empty.
            e.printStackTrace();
        }
        return l;
    }

    @Override
    public long getCount() {
        try {
            Dao<ProductEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            // Counts every row of the products table, regardless of extraWhere or the deleted
            // column.
            return dao.countOf();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
