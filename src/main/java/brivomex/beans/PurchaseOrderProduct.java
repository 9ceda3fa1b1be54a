/*
 * Holds one product line of a purchase order as an ORMLite-backed bean: copied name, price,
 * quantity, tax and totals, plus links to the product and the order. The constructors build a DAO
 * from Common's shared connection for the instance methods create, update, delete and fetchById.
 * The static insertWithProduct takes its own connection source. Before inserting a line, it tries
 * to swap an unsaved product for a stored, non-deleted one with the same name and description,
 * using Product's lookup. equals and hashCode compare field values rather than identity.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.ProductEntity;
import brivomex.entities.PurchaseOrderProductEntity;

/**
 * Implementation of PurchaseOrderProductEntity.
 *
 */
public class PurchaseOrderProduct extends PurchaseOrderProductEntity {

    // the dao object
    private Dao<PurchaseOrderProductEntity, Integer> mainDao;
    // the database connection source
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * this(0) creates the DAO and zeros cessPercentage, which the copy then overwrites with the
     * entity's value; the entity object itself is not kept.
     */
    public PurchaseOrderProduct(PurchaseOrderProductEntity entity) {
        this(0);
        this.id = entity.getId();
        this.product = entity.getProduct();
        this.purchaseOrder = entity.getPurchaseOrder();
        this.name = entity.getName();
        this.description = entity.getDescription();
        this.measuringUnit = entity.getMeasuringUnit();
        this.price = entity.getPrice();
        this.quantity = entity.getQuantity();
        this.hasTaxIncluded = entity.isHasTaxIncluded();
        this.tax = entity.getTax();
        this.totalNoTax = entity.getTotalNoTax();
        this.totalTax = entity.getTotalTax();
        this.totalAll = entity.getTotalAll();
        this.isDiscount = entity.isDiscount();
        this.discountPercentage = entity.getDiscountPercentage();
        this.type = entity.getType();
        this.sku = entity.getSku();
        this.purchaseRate = entity.getPurchaseRate();
        this.hsn = entity.getHsn();
        this.sac = entity.getSac();
        this.useInlineDiscount = entity.isUseInlineDiscount();
        this.cessPercentage = entity.getCessPercentage();
    }

    public PurchaseOrderProduct() {
        this(0);
    }

    public PurchaseOrderProduct(Integer id) {
        // connectionSource is assigned by its initializer before this body runs; when it is null
        // no DAO is created and the instance methods need initDao or setMainDao first.
        if (connectionSource != null) {
            try {
                this.mainDao = DaoManager.createDao(connectionSource,
                        PurchaseOrderProductEntity.class);
                // null or 0 means a new line, so no row is read.
                if (id == null || id == 0) {
                    // default cessPercentage to zero
                    this.cessPercentage = BigDecimal.ZERO;
                } else {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void initDao() {
        try {
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(),
                    PurchaseOrderProductEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        this.mainDao.create(this);
    }

    public PurchaseOrderProductEntity fetchById(Integer id) throws Exception {
        return this.mainDao.queryForId(id);
    }

    public void update() throws Exception {
        this.mainDao.update(this);
    }

    public void delete() throws Exception {
        this.mainDao.delete(this);
    }

    public static void insertWithProduct(JdbcConnectionSource connectionSource,
            PurchaseOrderProductEntity purchaseOrderProducts) throws SQLException {
        Dao<PurchaseOrderProductEntity, Integer> dao;
        ProductEntity product;

        dao = DaoManager.createDao(connectionSource, PurchaseOrderProductEntity.class);

        // get the product
        product = purchaseOrderProducts.getProduct();

        // An id of 0 or less marks a product that was never saved. When
        // Product.findByNameAndDescription finds a non-deleted stored product, the line links to
        // it instead; otherwise the unsaved product stays and the line is inserted with it.
        if (product.getId() <= 0) {
            // the product is not fully formed, try to lookup product
            // by its name and description
            ProductEntity storedProduct;

            storedProduct = Product.findByNameAndDescription(connectionSource,
                    product.getName(), product.getDescription());

            purchaseOrderProducts.setProduct(storedProduct == null
                    ? purchaseOrderProducts.getProduct() : storedProduct);
        }

        dao.create(purchaseOrderProducts);
    }

    @Override
    public int hashCode() {
        // Each of the 18 steps doubles the running value and adds the next field, with null or
        // false counting as 0 and true as 1. By the end the starting 3 is multiplied by 2^18 and
        // the id by 2^17, and int arithmetic drops the bits pushed past 32. For id 4 the first
        // step gives 3 * 2 + 4 = 10.
        int hash = 3;
        hash = 2 * hash + this.id;
        hash = 2 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 2 * hash + (this.purchaseOrder != null ? this.purchaseOrder.hashCode() : 0);
        hash = 2 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 2 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 2 * hash + (this.measuringUnit != null ? this.measuringUnit.hashCode() : 0);
        hash = 2 * hash + (this.price != null ? this.price.hashCode() : 0);
        hash = 2 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        hash = 2 * hash + (this.hasTaxIncluded ? 1 : 0);
        hash = 2 * hash + (this.tax != null ? this.tax.hashCode() : 0);
        hash = 2 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 2 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 2 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 2 * hash + (this.isDiscount ? 1 : 0);
        hash = 2 * hash + (this.discountPercentage != null
                ? this.discountPercentage.hashCode() : 0);
        hash = 2 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 2 * hash + (this.sku != null ? this.sku.hashCode() : 0);
        hash = 2 * hash + (this.purchaseRate != null ? this.purchaseRate.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            // Requires an exact class match, so a bean never equals a plain
            // PurchaseOrderProductEntity.
            return false;
        }
        final PurchaseOrderProduct other = (PurchaseOrderProduct) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.product != other.product && (this.product == null
                || !this.product.equals(other.product))) {
            return false;
        }
        if (this.purchaseOrder != other.purchaseOrder && (this.purchaseOrder == null
                || !this.purchaseOrder.equals(other.purchaseOrder))) {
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
        if (this.quantity != other.quantity && (this.quantity == null
                || !this.quantity.equals(other.quantity))) {
            return false;
        }
        if (this.hasTaxIncluded != other.hasTaxIncluded) {
            return false;
        }
        if (this.tax != other.tax && (this.tax == null
                || !this.tax.equals(other.tax))) {
            return false;
        }
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null
                || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null
                || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null
                || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if (this.isDiscount != other.isDiscount) {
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
        // useInlineDiscount, hsn, sac and cessPercentage take no part in equality, so lines that
        // differ only in those fields compare equal.
        return this.discountPercentage == other.discountPercentage || (this.discountPercentage != null
                && this.discountPercentage.equals(other.discountPercentage));
    }

    public Dao<PurchaseOrderProductEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * Replaces the DAO that create, update, delete and fetchById use.
     */
    public void setMainDao(Dao<PurchaseOrderProductEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
