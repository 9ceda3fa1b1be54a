/*
 * Keeps a product's stock row in step with sales. Each instance creates an ORMLite DAO in its
 * constructor when a connection is available, and its save, load, update and delete methods use
 * that DAO. Histories queued with addHistory are written only when saveNew inserts the row.
 * applySale and revertSale adjust the sold quantity, sold amount, cost of goods sold and gross
 * margin from one invoice line, and recalculateMargins redoes them from the product's purchase
 * rate. recalculatePeriod zeroes and rebuilds every stock's sold figures from a date range, and
 * getLowStockItemsCount counts products below a configured quantity.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StockEntity;

/**
 * This is the bean class for stock table of the database.
 */
public class Stock extends StockEntity {

    /**
     * Set by the constructor or by initDao. saveNew, loadById, updateStock and deleteStock all
     * call through it, so one of those must have succeeded first.
     */
    private Dao<StockEntity, Integer> dao;
    /**
     * Read from the shared connection holder when the object is built, before any constructor body
     * runs, so the constructor can test it; saveNew also passes it to assignHistories.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Histories queued by addHistory and removeHistory; nothing is written until assignHistories
     * copies them into the stockHistories collection.
     */
    private List<StockHistory> pendingHistories = new ArrayList<StockHistory>();

    /**
     * Wraps a loaded entity: this(0) builds the DAO without a database read, then the id,
     * quantity, deleted flag, sold figures, COGS and margins are copied over; the product
     * reference is not copied.
     */
    public Stock(StockEntity entity) {
        this(0);
        this.setId(entity.getId());
        this.setQuantity(entity.getQuantity());
        this.setDeleted(entity.getDeleted());
        this.setSoldQuantity(entity.getSoldQuantity());
        this.setSoldTotalAmount(entity.getSoldTotalAmount());
        this.setCogs(entity.getCogs());
        this.setGrossMargin(entity.getGrossMargin());
        this.setGrossMarginPercent(entity.getGrossMarginPercent());
    }

    public Stock() {
        this(0);
    }

    /**
     * Creates the DAO and loads the stock from the database when a non-zero id is given
     */
    public Stock(Integer id) {
        // Without a connection the object is left with no DAO and no data.
        if (connectionSource != null) {
            try {
                dao = DaoManager.createDao(connectionSource, StockEntity.class);
                // Zero or null means a new, unsaved stock; otherwise refresh fills this object's
                // fields from the row with that id.
                if (id != null && id != 0) {
                    this.setId(id);
                    dao.refresh(this);
                }
            } catch (Exception ex) {
                // Failures are only printed, so a caller gets a partly built object rather than an
                // exception.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Recreates the DAO from the current shared connection, for an instance whose constructor ran
     * without one.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(),
                    StockEntity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Persists this object in the database
     */
    public void saveNew() throws Exception {
        // create inserts the row first, so this stock has its id before assignHistories adds the
        // pending histories that refer to it.
        dao.create(this);
        assignHistories(connectionSource);
    }

    /**
     * Loads a StockEntity from database
     *
     * @param id The ID for which the data needs to be loaded
     */
    public StockEntity loadById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    /**
     * Updates the StockEntity to database
     */
    public void updateStock() throws Exception {
        dao.update(this);
    }

    /**
     * Delete the StockEntity from database
     */
    public void deleteStock() throws Exception {
        dao.delete(this);
    }

    public void addHistory(StockHistory history) {
        this.pendingHistories.add(history);
    }

    public void removeHistory(StockHistory history) {
        this.pendingHistories.remove(history);
    }

    /**
     * Uses its own DAO from the given source to give stockHistories an empty ORMLite foreign
     * collection. In ORMLite each add on that collection inserts the history with this stock as
     * its parent, which is why this stock must already be saved.
     */
    public void assignHistories(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<StockEntity, Integer> dao = DaoManager.createDao(connectionSource,
                StockEntity.class);
        dao.assignEmptyForeignCollection(this, "stockHistories");
        for (StockHistory item : pendingHistories) {
            this.stockHistories.add(item);
        }
    }

    /**
     * Find the Stock by its ID
     */
    public static Stock findStock(JdbcConnectionSource connectionSource, Integer Id) throws Exception {

        // refresh returns the number of rows it read; zero means no stock has that id. A null id
        // skips the lookup. Both cases return null.
        Dao<StockEntity, Integer> dao = DaoManager.createDao(connectionSource,
                StockEntity.class);
        if (Id != null) {
            Stock obj = new Stock();
            obj.setId(Id);
            if (dao.refresh(obj) != 0) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns the first stock whose product_id matches, wrapped by the copy constructor, or null
     * when none does; if several match, only the first the query returns is used.
     */
    public static Stock findByProductId(ConnectionSource connectionSource, Integer productId)
            throws SQLException {
        Dao<StockEntity, Integer> stockDao = DaoManager.createDao(connectionSource, StockEntity.class);
        PreparedQuery<StockEntity> prepare = stockDao.queryBuilder().where().eq("product_id", productId).prepare();
        List<StockEntity> query = stockDao.query(prepare);
        if (query.size() > 0) {
            return new Stock(query.get(0));
        }
        return null;
    }

    /**
     * Adds one invoice line to the running sale totals. With isPending, the line's quantity is
     * taken off the sold quantity instead, and a null sold quantity becomes zero; without it, a
     * null sold quantity becomes the line's quantity. Every value set here is rounded half-up to
     * roundPrecision.
     */
    public void applySale(InvoiceProductEntity invProd, int roundPrecision, boolean isPending) {

        if (isPending) {
            if (this.getSoldQuantity() != null) {
                this.setSoldQuantity(this.getSoldQuantity().subtract(invProd.getQuantity()).
                        setScale(roundPrecision, RoundingMode.HALF_UP));
            } else {
                this.setSoldQuantity(BigDecimal.ZERO);
            }
        } else {
            if (this.getSoldQuantity() != null) {
                this.setSoldQuantity(this.getSoldQuantity().add(invProd.getQuantity()).
                        setScale(roundPrecision, RoundingMode.HALF_UP));
            } else {
                this.setSoldQuantity(invProd.getQuantity().setScale(roundPrecision, RoundingMode.HALF_UP));
            }
        }

        // Sold Total Amount
        if (this.getSoldQuantity() != null) {
            // The line's untaxed total is added in both modes.
            if (this.getSoldTotalAmount() != null) {
                this.setSoldTotalAmount(this.getSoldTotalAmount().add(invProd.getTotalNoTax()).
                        setScale(roundPrecision, RoundingMode.HALF_UP));
            } else {
                this.setSoldTotalAmount(invProd.getTotalNoTax().setScale(roundPrecision, RoundingMode.HALF_UP));
            }

            // COGS is the whole sold quantity times this line's purchase rate, not a sum over
            // lines: sold quantity 10 at rate 4.00 gives COGS 40.00.
            if (invProd.getPurchaseRate() != null) {
                // Recalculate COGS (Cost of good sold)
                this.setCogs(this.getSoldQuantity().multiply(invProd.getPurchaseRate()).
                        setScale(roundPrecision, RoundingMode.HALF_UP));
            }
        }

        // Start Calculating Gross Margin and GM %
        // Zero division check first
        if (this.getSoldTotalAmount() == null || this.getSoldTotalAmount().compareTo(BigDecimal.ZERO) == 0
                || "s".equals(invProd.getType())) {
            // Reached when there is no sold amount to divide by, or when the line's type is "s";
            // both margin figures are then reset to zero.
            this.setGrossMargin(BigDecimal.ZERO);
            this.setGrossMarginPercent(BigDecimal.ZERO);
        } else {
            // Calculate and update Gross Margin
            if (isPositive(this.getSoldTotalAmount()) && this.getCogs() != null
                    && invProd.getPurchaseRate() != null) {
                // Margin is sold total less COGS. It is set only when the total is positive and
                // both COGS and a purchase rate exist, so a negative total leaves both margin
                // figures at their old values.
                this.setGrossMargin(this.getSoldTotalAmount().subtract(this.getCogs()).
                        setScale(roundPrecision, RoundingMode.HALF_UP));
            }

            // Calculate and update GM %
            if (isPositive(this.getSoldTotalAmount()) && this.getGrossMargin() != null) {
                // Percent is margin times 100 over sold total at roundPrecision: total 50.00 and
                // COGS 40.00 give margin 10.00 and percent 20.00.
                BigDecimal gmPercent = this.getGrossMargin().multiply(new BigDecimal("100"))
                        .divide(this.getSoldTotalAmount(), roundPrecision,
                        RoundingMode.HALF_UP);
                this.setGrossMarginPercent(gmPercent);
            }
        }
    }

    /**
     * Takes one invoice line back out of the totals: its quantity and untaxed amount are
     * subtracted, and a null sold quantity becomes zero. Unlike applySale, a null amount stays
     * null, the line type is not checked, and margin needs only COGS, not a purchase rate.
     */
    public void revertSale(InvoiceProductEntity invProd, int roundPrecision) {

        // Quantity Sold
        if (this.getSoldQuantity() != null) {
            this.setSoldQuantity(this.getSoldQuantity().subtract(invProd.getQuantity()).
                    setScale(roundPrecision, RoundingMode.HALF_UP));
        } else {
            this.setSoldQuantity(BigDecimal.ZERO);
        }

        // Sold Total Amount
        if (this.getSoldQuantity() != null) {
            if (this.getSoldTotalAmount() != null) {
                this.setSoldTotalAmount(this.getSoldTotalAmount().
                        subtract(invProd.getTotalNoTax()).setScale(roundPrecision, RoundingMode.HALF_UP));
            }
            // COGS again comes from the remaining sold quantity times this line's rate: 10 sold
            // less 4 at rate 4.00 leaves COGS 24.00.
            if (invProd.getPurchaseRate() != null) {
                // Recalculate COGS (Cost of good sold)
                this.setCogs(this.getSoldQuantity().multiply(invProd.getPurchaseRate()).
                        setScale(roundPrecision, RoundingMode.HALF_UP));
            }
        }

        // Start Calculating Gross Margin and GM %
        // Zero division check first
        if (this.getSoldTotalAmount() == null || this.getSoldTotalAmount().compareTo(BigDecimal.ZERO) == 0) {
            this.setGrossMargin(BigDecimal.ZERO);
            this.setGrossMarginPercent(BigDecimal.ZERO);
        } else {
            // Calculate and update Gross Margin
            if (isPositive(this.getSoldTotalAmount()) && this.getCogs() != null) {
                this.setGrossMargin(this.getSoldTotalAmount().subtract(this.getCogs()).
                        setScale(roundPrecision, RoundingMode.HALF_UP));
            }
            // Calculate and update GM %
            if (isPositive(this.getSoldTotalAmount()) && this.getGrossMargin() != null) {
                BigDecimal gmPercent = this.getGrossMargin().multiply(new BigDecimal("100"))
                        .divide(this.getSoldTotalAmount(), roundPrecision,
                        RoundingMode.HALF_UP);
                this.setGrossMarginPercent(gmPercent);
            }
        }
    }

    /**
     * Recomputes from the product field set on this stock, which must not be null. Unlike the sale
     * methods, margin changes only when both total and COGS are positive, and the percent uses
     * whatever margin is then stored, even an older one.
     */
    public void recalculateMargins(int roundPrecision) {
        // Recalculate COGS (Cost of good sold)
        if (this.getSoldQuantity() != null && product.getPurchaseRate() != null) {
            this.setCogs(this.getSoldQuantity().multiply(product.getPurchaseRate()).
                    setScale(roundPrecision, RoundingMode.HALF_UP));
        }

        // Calculate and update Gross Margin
        if (isPositive(this.getSoldTotalAmount()) && isPositive(this.getCogs())) {
            this.setGrossMargin(this.getSoldTotalAmount().subtract(this.getCogs()).
                    setScale(roundPrecision, RoundingMode.HALF_UP));
        }

        // Calculate and update GM %
        if (isPositive(this.getSoldTotalAmount()) && this.getGrossMargin() != null) {
            BigDecimal gmPercent = this.getGrossMargin().multiply(new BigDecimal("100"))
                    .divide(this.getSoldTotalAmount(), roundPrecision,
                    RoundingMode.HALF_UP);
            this.setGrossMarginPercent(gmPercent);
        }
    }

    /**
     * Works in two stages over the shared connection. A raw update zeroes the five sold figures of
     * every non-deleted stock, then each product's sales in the range are written back, so
     * products with no qualifying lines keep the zeros.
     */
    public static void recalculatePeriod(Date fromDate, Date toDate) throws Exception {
        String updateQuery = "update stocks set sold_quantity='0.00', sold_total_amount='0.00', cogs='0.00', "
                + "gross_margin='0.00', gross_margin_percent='0.00' where deleted='n'";

        Dao<StockEntity, Integer> stockDao = DaoManager.createDao(Common.connection.getConnection(), StockEntity.class);
        stockDao.executeRaw(updateQuery);

        // Each row holds a product id, its summed line quantity, its summed untaxed total and its
        // purchase rate. Only invoices that are neither deleted nor cancelled and were issued in
        // the range, both ends included by BETWEEN, count. The inner join with taxes drops
        // products whose tax_id has no match.
        String selectQuery = "SELECT DISTINCT p.id, sum(ip.quantity), sum(ip.total_no_tax), p.purchase_rate "
                + "FROM `products` p INNER JOIN taxes t ON p.tax_id=t.id INNER JOIN invoice_products ip ON "
                + "ip.product_id=p.id INNER JOIN invoices i on i.id=ip.invoice_id WHERE "
                + "(p.`deleted` = 'n' and i.deleted='n' and i.cancelled=0) AND i.issue_date between ? and ? GROUP BY p.id "
                + "ORDER BY lower(p.name) ASC";

        Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(),
                ProductEntity.class);
        List<String> params = new ArrayList<String>();
        // Both dates are formatted with the short date format and bound as query parameters, in
        // from-then-to order.
        params.add(SBConstants.shortDateFormat.format(fromDate));
        params.add(SBConstants.shortDateFormat.format(toDate));

        String[] ps = new String[params.size()];
        params.toArray(ps);

        GenericRawResults<String[]> gr = productsDao.queryRaw(selectQuery, ps);

        for (String[] resultArray : gr) {
            BigDecimal quantitySold = BigDecimal.ZERO;
            BigDecimal cogs = BigDecimal.ZERO;
            BigDecimal grossMargin = BigDecimal.ZERO;
            BigDecimal grossMarginPercent = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal purchaseRate = BigDecimal.ZERO;

            // Each row's product needs a stock: a missing one is created with zero on-hand
            // quantity and saved, so updateStock below has a row to change.
            Stock stock = findByProductId(Common.connection.getConnection(), Integer.parseInt(resultArray[0]));
            Product product = new Product(Integer.parseInt(resultArray[0]));

            if (stock == null) {
                stock = new Stock();
                stock.setQuantity(BigDecimal.ZERO);
                stock.setProduct(product);
                stock.saveNew();
            }

            // Null sums are read as zero; every figure here uses a fixed scale of 2, not a
            // caller's precision.
            quantitySold = new BigDecimal(resultArray[1] != null ? resultArray[1] : "0").setScale(2, RoundingMode.HALF_UP);
            amount = new BigDecimal(resultArray[2] != null ? resultArray[2] : "0").setScale(2, RoundingMode.HALF_UP);
            purchaseRate = new BigDecimal(resultArray[3] != null ? resultArray[3] : "0").setScale(2,
                    RoundingMode.HALF_UP);

            // Margins are computed only when quantity, amount and rate are all positive; otherwise
            // COGS and both margin figures stay zero. For example, 10 units for 150.00 at rate
            // 12.00 give COGS 120.00, margin 30.00 and percent 20.00.
            if (quantitySold.compareTo(BigDecimal.ZERO) > 0 && amount.compareTo(BigDecimal.ZERO) > 0
                    && purchaseRate != null && purchaseRate.compareTo(BigDecimal.ZERO) > 0) {
                cogs = quantitySold.multiply(purchaseRate).setScale(2, RoundingMode.HALF_UP);
                grossMargin = amount.subtract(cogs).setScale(2, RoundingMode.HALF_UP);
                grossMarginPercent = grossMargin.multiply(new BigDecimal("100")).divide(amount, 2, RoundingMode.HALF_UP);
            }

            stock.setCogs(cogs);
            stock.setGrossMargin(grossMargin);
            stock.setGrossMarginPercent(grossMarginPercent);
            stock.setSoldQuantity(quantitySold);
            stock.setSoldTotalAmount(amount);
            stock.setProduct(product);
            stock.updateStock();
        }

    }

    /**
     * Null counts as not positive, and so does zero.
     */
    private boolean isPositive(BigDecimal num) {
        if (num == null) {
            return false;
        }

        return (num.compareTo(BigDecimal.ZERO) > 0);
    }

    /**
     * Counts products of type 'p' that are not deleted and whose stock quantity is strictly below
     * the low_stock_value flag. The flag defaults to 5 when unset or empty; with threshold 5, a
     * quantity of 5 is not counted.
     */
    public static int getLowStockItemsCount() {
        int result = 0;
        String orgInfoJson = Common.config.getFlag("low_stock_value");
        if (orgInfoJson == null || orgInfoJson.isEmpty()) {
            orgInfoJson = "5";
        }
        // This parse runs outside the try, so a flag that is not a number throws
        // NumberFormatException to the caller.
        BigDecimal lowStock = new BigDecimal(orgInfoJson);
        try {
            Dao<ProductEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            // The left join keeps products without a stock row; their null quantity counts as zero
            // and so as low.
            GenericRawResults<String[]> queryRaw = dao.queryRaw(
                    "SELECT DISTINCT p.id, p.name, s.quantity FROM products p LEFT JOIN stocks s on s.product_id=p.id "
                    + "WHERE p.type='p' AND p.deleted='n'");

            if (queryRaw != null) {
                for (String[] productRow : queryRaw) {
                    BigDecimal qty = BigDecimal.ZERO;

                    if (productRow[2] != null) {
                        try {
                            qty = new BigDecimal(productRow[2]);
                        } catch (Exception e) {
                            // An unparseable quantity prints the product id and name and is
                            // treated as zero.
                            System.out.println(productRow[0] + " - " + productRow[1]);
                        }
                    }

                    if (qty.compareTo(lowStock) < 0) {
                        result++;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the count reached so far is returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Mixes the id, product and every quantity, amount and margin field, the same ones equals
     * compares, so a stock changed while used as a hash set member or map key will not be found
     * again.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + this.id;
        hash = 79 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 79 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        hash = 79 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 79 * hash + (this.soldQuantity != null ? this.soldQuantity.hashCode() : 0);
        hash = 79 * hash + (this.soldTotalAmount != null ? this.soldTotalAmount.hashCode() : 0);
        hash = 79 * hash + (this.cogs != null ? this.cogs.hashCode() : 0);
        hash = 79 * hash + (this.grossMargin != null ? this.grossMargin.hashCode() : 0);
        hash = 79 * hash + (this.grossMarginPercent != null ? this.grossMarginPercent.hashCode() : 0);
        return hash;
    }

    /**
     * BigDecimal.equals also compares scale, so 1.0 against 1.00 in any figure makes two stocks
     * unequal; hashCode differs the same way.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Stock other = (Stock) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.quantity != other.quantity && (this.quantity == null || !this.quantity.equals(other.quantity))) {
            return false;
        }
        if (this.soldQuantity != other.soldQuantity && (this.soldQuantity == null
                || !this.soldQuantity.equals(other.soldQuantity))) {
            return false;
        }
        if (this.soldTotalAmount != other.soldTotalAmount && (this.soldTotalAmount == null
                || !this.soldTotalAmount.equals(other.soldTotalAmount))) {
            return false;
        }
        if (this.cogs != other.cogs && (this.cogs == null || !this.cogs.equals(other.cogs))) {
            return false;
        }
        if (this.grossMargin != other.grossMargin && (this.grossMargin == null
                || !this.grossMargin.equals(other.grossMargin))) {
            return false;
        }
        if (this.grossMarginPercent != other.grossMarginPercent && (this.grossMarginPercent == null
                || !this.grossMarginPercent.equals(other.grossMarginPercent))) {
            return false;
        }
        if (this.deleted == null ? other.deleted != null : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }

}
