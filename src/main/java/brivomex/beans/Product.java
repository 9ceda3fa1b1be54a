/*
 * Wraps a product row as an ORMLite-backed bean. Each constructor builds a DAO for ProductEntity
 * from the shared connection in Common, and the instance methods create, update, delete and
 * fetchById act on the product table through that DAO. The static helpers instead take a
 * connection source and build their own DAO on each call. They look products up by name, or by
 * name and description, among rows whose deleted column is "n", load or remove by id, and insert a
 * product after resolving its tax against stored taxes. Removal comes in two forms: deleteById
 * erases the row, while updateDeletedFlag and updateDeletedById only set deleted to "y" or "n".
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;

/**
 * Implementation of ProductEntity.
 *
 */
public class Product extends ProductEntity {

    public static final String codeP = "p";
    public static final String codeS = "s";
    // Dao used by the Product Bean
    private Dao<ProductEntity, Integer> mainDao;
    // the database connection source
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * this(0) runs first so the DAO exists and the cess fields start at zero, then each listed
     * column, the cess values included, is overwritten with the entity's value; the entity object
     * itself is not kept.
     */
    public Product(ProductEntity entity) {

        this(0);
        this.id = entity.getId();
        this.name = entity.getName();
        this.description = entity.getDescription();
        this.measuringUnit = entity.getMeasuringUnit();
        this.price = entity.getPrice();
        this.hasTaxIncluded = entity.isHasTaxIncluded();
        this.tax = entity.getTax();
        this.deleted = entity.getDeleted();
        this.invoiceProducts = entity.getInvoiceProducts();
        this.type = entity.getType();
        this.sku = entity.getSku();
        this.purchaseRate = entity.getPurchaseRate();
        this.hsn = entity.getHsn();
        this.sac = entity.getSac();
        this.cessPercentage = entity.getCessPercentage();
        this.cessValue = entity.getCessValue();
        this.purchaseCurrency = entity.getPurchaseCurrency();

    }

    public Product() {
        this(0);
    }

    public Product(Integer id) {
        // Field initializers run before this body, so connectionSource already holds Common's
        // connection here; when it is null no DAO is created and the instance methods need initDao
        // or setMainDao first.
        if (connectionSource != null) {
            try {
                this.mainDao = DaoManager.createDao(connectionSource,
                        ProductEntity.class);
                // Both null and 0 mean a new product, so nothing is read from the database.
                if (id == null || id == 0) {
                    // default cessPercentage to zero
                    this.cessPercentage = BigDecimal.ZERO;
                    this.cessValue = BigDecimal.ZERO;
                } else {
                    this.setId(id);
                    // refresh fills this object's fields from the row with the given id.
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                // Failures are only printed, so the caller gets a bean that may lack its DAO or
                // its loaded values without being told.
                e.printStackTrace();
            }
        }
    }

    public void create() throws Exception {
        this.mainDao.create(this);
    }

    public ProductEntity fetchById(Integer id) throws Exception {
        return this.mainDao.queryForId(id);
    }

    public void update() throws Exception {
        this.mainDao.update(this);
    }

    public void delete() throws Exception {
        this.mainDao.delete(this);
    }

    /**
     * Writes only the database row and leaves the in-memory deleted field unchanged. It builds a
     * fresh DAO from Common instead of using mainDao, so it works even when construction left
     * mainDao null. For example, true stores "y" in the row whose id equals this.id; if no row has
     * that id, nothing changes.
     */
    public void updateDeletedFlag(boolean value) throws SQLException {
        Dao<ProductEntity, Integer> productsDao;
        productsDao = DaoManager.createDao(Common.connection.getConnection(),
                ProductEntity.class);
        final UpdateBuilder<ProductEntity, Integer> updateBuilder =
                productsDao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", value ? "y" : "n");

        updateBuilder.where().eq("id", this.id);
        updateBuilder.update();
    }

    public static void createWithTax(JdbcConnectionSource connectionSource,
            Product product) throws SQLException {
        Dao<ProductEntity, Integer> productsDao;

        productsDao = DaoManager.createDao(connectionSource, ProductEntity.class);

        // see if the product's tax exist and fetch it
        TaxEntity tax = product.getTax();
        TaxEntity storedTax;

        // An id of 0 or less marks a tax that was never saved. A stored tax with the same name,
        // percentage and default flag replaces it; otherwise the unsaved tax stays on the product.
        if (tax.getId() <= 0) {
            // the tax doesn't have an id, attempt to find in the archive
            storedTax = Tax.findByNamePercentageDefault(connectionSource, tax.getTaxName(),
                    tax.getTaxPercentage(), tax.isDefaultTax());

            product.setTax(storedTax == null ? product.getTax() : storedTax);
        }
        productsDao.create(product);
    }

    public static ProductEntity findByNameAndDescription(JdbcConnectionSource connectionSource,
            String name, String description) throws SQLException {
        PreparedQuery<ProductEntity> pq;
        List<ProductEntity> list;
        SelectArg selectName, selectDescription;
        Dao<ProductEntity, Integer> productDao;

        selectName = new SelectArg();
        selectDescription = new SelectArg();

        productDao = DaoManager.createDao(connectionSource, ProductEntity.class);

        // The SelectArg placeholders let the query be prepared before the values are bound. like
        // adds no wildcards, so the description must match exactly unless it carries % or _
        // itself.
        pq = productDao.queryBuilder().where().eq("name", selectName).
                and().like("description", selectDescription).
                and().eq("deleted", "n").prepare();

        selectName.setValue(name);
        selectDescription.setValue(description);
        list = productDao.query(pq);

        // No ordering is set, so with several matches the database decides which row comes first;
        // an empty result gives null.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static ProductEntity findByName(JdbcConnectionSource connectionSource,
            String name) throws SQLException {
        PreparedQuery<ProductEntity> pq;
        List<ProductEntity> list;
        SelectArg selectArg;
        Dao<ProductEntity, Integer> productDao;

        selectArg = new SelectArg();

        productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        pq = productDao.queryBuilder().where().eq("name", selectArg).
                and().eq("deleted", "n").prepare();

        selectArg.setValue(name);
        list = productDao.query(pq);

        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static Product loadById(JdbcConnectionSource connectionSource,
            int id) throws SQLException {
        Dao<ProductEntity, Integer> productDao;

        productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        // queryForId returns null when no row has this id, and null is then returned as the
        // not-found result.
        ProductEntity entity = productDao.queryForId(id);
        return entity == null ? null : new Product(entity);

    }

    /**
     * Removes the row for good, unlike updateDeletedById, which keeps the row and only flags it.
     */
    public static void deleteById(JdbcConnectionSource connectionSource,
            int id) throws SQLException {
        Dao<ProductEntity, Integer> productDao;
        DeleteBuilder<ProductEntity, Integer> deleteBuilder;

        productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        deleteBuilder = productDao.deleteBuilder();
        deleteBuilder.where().eq("id", id);

        productDao.delete(deleteBuilder.prepare());
    }

    public static void updateDeletedById(JdbcConnectionSource connectionSource,
            int id, boolean flag) throws SQLException {
        Dao<ProductEntity, Integer> productDao;
        UpdateBuilder<ProductEntity, Integer> updateBuilder;

        productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        updateBuilder = productDao.updateBuilder();
        // true stores "y" and false stores "n", the same values the name lookups filter on.
        updateBuilder.updateColumnValue("deleted", flag ? "y" : "n");
        updateBuilder.where().eq("id", id);

        updateBuilder.update();
    }

    /**
     * Recreates the DAO from Common's connection for instances whose construction could not create
     * it; errors are only printed.
     */
    public void initDao() {
        try {
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(),
                    ProductEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 37 and adds the next field, with null counting as 0; for id 5
        // the first step gives 37 * 7 + 5 = 264, and int overflow wraps silently. hasTaxIncluded
        // is compared in equals but left out of the hash, which still keeps equal objects' hashes
        // equal.
        int hash = 7;
        hash = 37 * hash + this.id;
        hash = 37 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 37 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 37 * hash + (this.measuringUnit != null ? this.measuringUnit.hashCode() : 0);
        hash = 37 * hash + (this.price != null ? this.price.hashCode() : 0);
        hash = 37 * hash + (this.tax != null ? this.tax.hashCode() : 0);
        hash = 37 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 37 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 37 * hash + (this.sku != null ? this.sku.hashCode() : 0);
        hash = 37 * hash + (this.purchaseRate != null ? this.purchaseRate.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a Product never equals a plain ProductEntity holding
        // the same values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Product other = (Product) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.description == null)
                ? (other.description != null) : !this.description.equals(other.description)) {
            return false;
        }
        if ((this.measuringUnit == null)
                ? (other.measuringUnit != null) : !this.measuringUnit.equals(other.measuringUnit)) {
            return false;
        }
        if (this.price != other.price && (this.price == null
                || !this.price.equals(other.price))) {
            return false;
        }
        if (this.hasTaxIncluded != other.hasTaxIncluded) {
            return false;
        }
        if (this.tax != other.tax && (this.tax == null
                || !this.tax.equals(other.tax))) {
            return false;
        }
        if (this.type != other.type && (this.type == null
                || !this.type.equals(other.type))) {
            return false;
        }
        if (this.sku != other.sku && (this.sku == null
                || !this.sku.equals(other.sku))) {
            return false;
        }
        if (this.purchaseRate != other.purchaseRate && (this.purchaseRate == null
                || !this.purchaseRate.equals(other.purchaseRate))) {
            return false;
        }
       // hsn, sac, the cess fields and purchaseCurrency take no part in equality.
       return (deleted == null) ? other.deleted == null : deleted.equals(other.deleted);
    }

    public Dao<ProductEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * Replaces the DAO used by create, update, delete and fetchById.
     */
    public void setMainDao(Dao<ProductEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
