/*
 * Wraps an estimate line item with an ORMLite DAO so it can load, create, update and delete
 * itself, and adds a static helper that stores a line while reusing an existing product.
 * Construction binds the DAO to Common's shared connection. Given a non-zero id it refreshes the
 * fields from the database, and otherwise it sets a zero cess percentage. The copy constructor
 * turns a plain entity into this class. getMainDao and setMainDao let callers read or swap the DAO
 * behind the instance methods.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.ProductEntity;

public class EstimateProduct extends EstimateProductEntity {
    
    private Dao<EstimateProductEntity, Integer> dao;
    /**
     * Read by the field initializer before the constructor body runs; a null connection leaves the
     * DAO unset.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    
    /**
     * The id constructor with 0 first sets up the DAO and a zero cessPercentage. Copying every
     * field afterwards, cess included, replaces that default with the entity's value.
     */
    public EstimateProduct(EstimateProductEntity estimateProductEntity) {
        
        this(Integer.valueOf(0));
        this.id = estimateProductEntity.getId(); 
        this.product = estimateProductEntity.getProduct();
        this.estimate = estimateProductEntity.getEstimate();
        this.name = estimateProductEntity.getName();
        this.description = estimateProductEntity.getDescription();
        this.measuringUnit = estimateProductEntity.getMeasuringUnit();
        this.price = estimateProductEntity.getPrice();
        this.quantity = estimateProductEntity.getQuantity();
        this.hasTaxIncluded = estimateProductEntity.isHasTaxIncluded();
        this.tax = estimateProductEntity.getTax();
        this.totalNoTax = estimateProductEntity.getTotalNoTax();
        this.totalTax = estimateProductEntity.getTotalTax();
        this.totalAll = estimateProductEntity.getTotalAll();
        this.isDiscount = estimateProductEntity.isDiscount();
        this.discountPercentage = estimateProductEntity.getDiscountPercentage();
        this.type = estimateProductEntity.getType();
        this.sku = estimateProductEntity.getSku();
        this.purchaseRate = estimateProductEntity.getPurchaseRate();
        this.hsn = estimateProductEntity.getHsn();
        this.sac = estimateProductEntity.getSac();
        this.useInlineDiscount = estimateProductEntity.isUseInlineDiscount();
        this.cessPercentage = estimateProductEntity.getCessPercentage();
    }
    
    public EstimateProduct(){
        
        this(Integer.valueOf(0));
    }
    /**
     * A non-zero id fills the fields from the stored row. A null or zero id leaves them unset
     * except cessPercentage, which starts at zero when the connection exists. Errors are printed
     * and swallowed.
     */
    public EstimateProduct(Integer id){
        
        super();
        
        if(connectionSource != null){
            try{
                dao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
                
                if(null != id && 0 != id){
                    this.setId(id);
                    dao.refresh(this);
                } else{
                    this.cessPercentage = BigDecimal.ZERO;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    
    }
    /**
     * Rebinds the DAO to Common's current connection, for instances whose DAO is null or stale.
     */
    public void initDao(){
        try{
        
            dao = DaoManager.createDao(Common.connection.getConnection(), EstimateProductEntity.class);
        }
        catch(Exception e){
         e.printStackTrace();
        }
    }
    
    public void create() throws Exception{
        
        dao.create(this);
    }
    /**
     * Returns the stored row as a plain entity without changing this instance.
     */
    public EstimateProductEntity findById(Integer id) throws Exception{
        
      return dao.queryForId(id);
    }
    public void update() throws Exception{
        
        dao.update(this);
    }
    public void delete() throws Exception{
        
        dao.delete(this);
    }
    // Static methods
    
    public static void createWithProduct(JdbcConnectionSource connectionSource, EstimateProductEntity estimateProducts) throws SQLException {
        
        // Inserts the line through a DAO on the given connection. When its product has no id yet
        // (zero or less), a stored product with the same name and description is looked up and
        // attached instead. If none is found, the unsaved product is kept. SQL errors propagate to
        // the caller, unlike in the constructors.
        Dao<EstimateProductEntity, Integer> estimateProductsDao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
        ProductEntity product =  estimateProducts.getProduct();
        if (product.getId() <= 0) {            
            ProductEntity storedProduct = Product.findByNameAndDescription(connectionSource, product.getName(), product.getDescription());
            estimateProducts.setProduct(storedProduct == null ? estimateProducts.getProduct() : storedProduct);
        }
        estimateProductsDao.create(estimateProducts);
    }
    
     /**
      * Uses the fields from id through purchaseRate with the 3/17 multiply-add pattern, with 0 for
      * nulls. hsn, sac, useInlineDiscount and cessPercentage are left out, and equals ignores them
      * too, so equal objects still hash alike.
      */
     @Override
    public int hashCode() {
        int hash = 3;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 17 * hash + (this.estimate != null ? this.estimate.hashCode() : 0);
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
     * Requires the exact runtime class. Two lines that differ only in hsn, sac, inline discount or
     * cess compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EstimateProduct other = (EstimateProduct) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.estimate != other.estimate && (this.estimate == null || !this.estimate.equals(other.estimate))) {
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
    /**
     * Exposes the DAO so callers can reuse it; setMainDao replaces the DAO that create, update,
     * delete and findById use.
     */
    public Dao<EstimateProductEntity, Integer> getMainDao() {
        return dao;
    }

    public void setMainDao(Dao<EstimateProductEntity, Integer> mainDao) {
        this.dao = mainDao;
    }
} // End of EstimateProduct class
