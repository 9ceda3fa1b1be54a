/*
 * Represents one line of a credit note (product, quantity, price, tax and discount figures) as a
 * row that can save itself through its own ORMLite DAO. The constructors either load a row by id
 * or start empty with zero cess and purchase rate, and the copy constructor reuses that empty
 * start before copying an entity's values. The static createCreditNoteProduct saves a line on a
 * given connection source. Before saving, it swaps an unsaved product for a stored one with the
 * same name and description, so the line points at that existing product when one is found.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.ProductEntity;

public class CreditNoteProduct extends CreditNoteProductEntity {

    /**
     * Null until a constructor or initDao creates it; if it stays null, insert, update, delete and
     * findById throw a NullPointerException.
     */
    private Dao<CreditNoteProductEntity, Integer> mainDao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Goes through this(0), which sets cess and purchase rate to zero, but the copied values then
     * overwrite them, so a null in the entity replaces the zero.
     */
    public CreditNoteProduct(CreditNoteProductEntity producteCore) {
        this(0);
        this.id = producteCore.getId();
        this.product = producteCore.getProduct();
        this.creditNote = producteCore.getCreditNote();
        this.name = producteCore.getName();
        this.description = producteCore.getDescription();
        this.measuringUnit = producteCore.getMeasuringUnit();
        this.price = producteCore.getPrice();
        this.quantity = producteCore.getQuantity();
        this.hasTaxIncluded = producteCore.isHasTaxIncluded();
        this.tax = producteCore.getTax();
        this.totalNoTax = producteCore.getTotalNoTax();
        this.totalTax = producteCore.getTotalTax();
        this.totalAll = producteCore.getTotalAll();
        this.isDiscount = producteCore.isDiscount();
        this.discountPercentage = producteCore.getDiscountPercentage();
        this.type = producteCore.getType();
        this.sku = producteCore.getSku();
        this.purchaseRate = producteCore.getPurchaseRate();
        this.hsn = producteCore.getHsn();
        this.sac = producteCore.getSac();
        this.useInlineDiscount = producteCore.isUseInlineDiscount();
        this.cessPercentage = producteCore.getCessPercentage();
    }

    public CreditNoteProduct() {
        this(0);
    }

    /**
     * An id of null or 0 skips the database, so a new line starts with zero, not null, in
     * cessPercentage and purchaseRate; any other id loads the row via refresh(). Only SQLException
     * is caught and printed; other exceptions propagate.
     */
    public CreditNoteProduct(Integer id) {
        super();
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, CreditNoteProductEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    mainDao.refresh(this);
                } else {
                    this.cessPercentage = BigDecimal.ZERO;
                    this.purchaseRate = BigDecimal.ZERO;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds mainDao from the shared connection; on an SQLException it prints the error and
     * leaves mainDao as it was.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteProductEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * insert, update and delete write through mainDao; update and delete find the row by the id
     * field.
     */
    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a separate entity, or null when no row has that id, and leaves this object
     * unchanged.
     */
    public CreditNoteProductEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    /**
     * The product must be non-null, because its id is read straight away. The line is inserted on
     * the given connection source, not through mainDao. Example: a product "Pen" with id 0, and a
     * stored "Pen" with the same description and id 12, makes the saved line reference product 12.
     */
    public static void createCreditNoteProduct(JdbcConnectionSource connectionSource, CreditNoteProductEntity creditNoteProducts) throws SQLException {
        Dao<CreditNoteProductEntity, Integer> colorDao = DaoManager.createDao(connectionSource, CreditNoteProductEntity.class);
        ProductEntity product = creditNoteProducts.getProduct();
        if (product.getId() <= 0) {//if the product is not stored yet
            ProductEntity storedProduct = Product.findByNameAndDescription(connectionSource, product.getName(), product.getDescription());//look for a stored product with the same name and description
            creditNoteProducts.setProduct(storedProduct == null ? creditNoteProducts.getProduct() : storedProduct);//if none is found, keep the given product
        }
        colorDao.create(creditNoteProducts);
    }

    /**
     * Multiplies by 17 and adds each field's hash, with booleans as 1 or 0 and nulls as 0. hsn,
     * sac, useInlineDiscount, cessPercentage and the DAO fields are left out, the same set equals
     * ignores.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 17 * hash + (this.creditNote != null ? this.creditNote.hashCode() : 0);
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

    /**
     * Because of getClass(), this never equals a plain CreditNoteProductEntity. The product and
     * creditNote objects are compared with their own equals, and BigDecimal values such as
     * purchaseRate compare with scale, so 1.0 and 1.00 differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CreditNoteProduct other = (CreditNoteProduct) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.creditNote != other.creditNote && (this.creditNote == null || !this.creditNote.equals(other.creditNote))) {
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

    public Dao<CreditNoteProductEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * Replaces the DAO that insert, update, delete and findById use.
     */
    public void setMainDao(Dao<CreditNoteProductEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
