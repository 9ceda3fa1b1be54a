/*
 * Wraps an invoice line entity with its own ORMLite DAO, so a line can be loaded, created, updated
 * or deleted through itself. It also adds static helpers that run against a connection source the
 * caller passes in. Every constructor gets its DAO from the shared Common.connection; if that
 * yields null, the DAO stays unset until initMainDao or setMainDao is called, and the instance
 * methods need it. The static helpers build a fresh DAO on each call and never touch an instance's
 * DAO. Equality and hashing cover the id and a fixed subset of the line's columns.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import brivomex.Common;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;

public class InvoiceProduct extends InvoiceProductEntity {
    /**
     * Used by insert, findById, update and delete; it stays null when the shared connection was
     * missing at construction.
     */
    private Dao<InvoiceProductEntity, Integer> mainDao;
    private JdbcConnectionSource    connectionSource = null;

    public InvoiceProduct(InvoiceProductEntity entity) {
        // The cast picks the Integer overload. With id 0 no row is read, so this only sets up the
        // DAO and the zero cess percentage, and the copy below then overwrites cess with the
        // entity's value.
        this((Integer)0);
        this.id = entity.getId();
        this.product = entity.getProduct();
        this.invoice = entity.getInvoice();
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
        this.cessValue = entity.getCessValue();
        this.discountType = entity.getDiscountType();
        this.discountValue = entity.getDiscountValue();
    }

    public InvoiceProduct() {
        this((Integer)0);
    }
    
    public InvoiceProduct(Integer id) {
        this.connectionSource = Common.connection.getConnection();
        // Without a connection no DAO is made and no error is raised.
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
                // A null or zero id means a new, unsaved line; any other id triggers refresh,
                // which fills this object's columns from the row with that id.
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                } else {
                    // A new line starts with zero cess rather than null.
                    this.cessPercentage = BigDecimal.ZERO;
                }
            } catch (SQLException e) {
                // Failures are rethrown so no object is built without a DAO or loaded fields.
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Replaces the DAO using the connection current at call time; on failure the stack trace is
     * printed and the previous DAO, possibly null, is kept.
     */
    public void initMainDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceProductEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a plain entity from the database, not an InvoiceProduct, or null when no row has
     * that id.
     */
    public InvoiceProductEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    public static void insertWithProduct(JdbcConnectionSource connectionSource, InvoiceProductEntity invoiceProducts) throws SQLException {
        Dao<InvoiceProductEntity, Integer> invoiceProductsDao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
        
        ProductEntity product = invoiceProducts.getProduct();
        // An id of zero or below marks a product not yet stored. For example, a new product named
        // "Bolt" whose name and description match a stored product of id 12 makes the line point
        // at id 12; with no match the unsaved product is kept as is.
        if (product.getId() <= 0) {
            ProductEntity storedProduct = Product.findByNameAndDescription(connectionSource, product.getName(), product.getDescription());
            invoiceProducts.setProduct((storedProduct == null) ? invoiceProducts.getProduct() : storedProduct);
        }
        
        // Only the line row is created here; the product row is not inserted.
        invoiceProductsDao.create(invoiceProducts);
    }
    
    public static List<InvoiceProductEntity> listByInvoiceId(JdbcConnectionSource connectionSource, int invoiceId) throws SQLException {
        List<InvoiceProductEntity> list = new ArrayList<>();
        Dao<InvoiceProductEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
        // Filters on the invoice_id column directly.
        PreparedQuery<InvoiceProductEntity> pq = dao.queryBuilder().where().eq("invoice_id", invoiceId).prepare();
        
        list = dao.query(pq);
        // The same list is returned whether or not it is empty, so callers get an empty list, not
        // null, when the invoice has no lines.
        if (list.size() > 0)
            return list;
        
        return list;
    }

    @Override
    public int hashCode() {
        // Folds the fields in with multiplier 17 in int arithmetic, wrapping on overflow. For id 5
        // with every other field null or false, the first step gives 3*17+5=56 and each later step
        // only multiplies by 17. The hsn, sac, inline-discount, cess and discount type and value
        // fields are left out here, as they are in equals.
        int hash = 3;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 17 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
        hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 17 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 17 * hash + (this.measuringUnit != null ? this.measuringUnit.hashCode() : 0);
        hash = 17 * hash + (this.price != null ? this.price.hashCode() : 0);
        hash = 17 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        hash = 17 * hash + (this.hasTaxIncluded ? 1 : 0);
        hash = 17 * hash + (this.tax != null ? this.tax.hashCode() : 0);
        hash = 17 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 17 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 17 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 17 * hash + (this.isDiscount ? 1 : 0);
        hash = 17 * hash + (this.discountPercentage != null ? this.discountPercentage.hashCode() : 0);
        hash = 17 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 17 * hash + (this.sku != null ? this.sku.hashCode() : 0);
        hash = 17 * hash + (this.purchaseRate != null ? this.purchaseRate.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class check: a plain InvoiceProductEntity with identical values never equals an
        // InvoiceProduct.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final InvoiceProduct other = (InvoiceProduct) obj;
        if (this.id != other.id) {
            return false;
        }
        // The reference comparison comes first, so two nulls or the same object pass before equals
        // is called.
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.description == null) ? (other.description != null) : !this.description.equals(other.description)) {
            return false;
        }
        if ((this.measuringUnit == null) ? (other.measuringUnit != null) : !this.measuringUnit.equals(other.measuringUnit)) {
            return false;
        }
        if (this.price != other.price && (this.price == null || !this.price.equals(other.price))) {
            return false;
        }
        if (this.quantity != other.quantity && (this.quantity == null || !this.quantity.equals(other.quantity))) {
            return false;
        }
        if (this.hasTaxIncluded != other.hasTaxIncluded) {
            return false;
        }
        if (this.tax != other.tax && (this.tax == null || !this.tax.equals(other.tax))) {
            return false;
        }
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if (this.isDiscount != other.isDiscount) {
            return false;
        }
        if (this.type != other.type && (this.type == null || !this.type.equals(other.type))) {
            return false;
        }
        if (this.sku != other.sku && (this.sku == null || !this.sku.equals(other.sku))) {
            return false;
        }
        if (this.purchaseRate != other.purchaseRate && (this.purchaseRate == null || !this.purchaseRate.equals(other.purchaseRate))) {
            return false;
        }
        if (this.discountPercentage != other.discountPercentage && (this.discountPercentage == null || !this.discountPercentage.equals(other.discountPercentage))) {
            return false;
        }
        return true;
    }

    public Dao<InvoiceProductEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * Lets a caller supply a DAO when construction found no connection.
     */
    public void setMainDao(Dao<InvoiceProductEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
