/*
 * Wraps one bill line-item row in an ORMLite DAO so that the instance can create, refresh, update
 * and delete itself, and can copy or load every line field from a BillProductEntity. The static
 * saveWithProduct inserts a line item, first swapping an unsaved product for a stored product with
 * the same name and description when one exists. A line item built without an id starts with a
 * zero cess percentage, while one loaded by id takes its value from the row.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.BillProductEntity;
import brivomex.entities.ProductEntity;

/**
 * Fields are inherited from BillProductEntity, so the DAO persists this object directly.
 */
public class BillProduct extends BillProductEntity {

  private Dao<BillProductEntity, Integer> dao;
  /**
   * Read during field initialisation, before BillProduct(Integer) checks it.
   */
  private JdbcConnectionSource connection = Common.connection.getConnection();

  /**
   * Copies fields from the entity after this(0) initialises the DAO.
   */
  public BillProduct(BillProductEntity entity) {
    this(0);
    this.id = entity.getId();
    this.product = entity.getProduct();
    this.bill = entity.getBill();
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

  public BillProduct() {
    this(0);
  }

  /**
   * A non-null, non-zero id loads the row through refresh; otherwise cessPercentage is set to
   * zero, so a new line item holds a number rather than null. Errors are printed.
   */
  public BillProduct(Integer id) {
    if (this.connection != null) {
      try {
        this.dao = DaoManager.createDao(this.connection, BillProductEntity.class);

        if (id != null && id != 0) {
          this.setId(id);
          this.dao.refresh(this);
        } else {
          this.cessPercentage = BigDecimal.ZERO;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Rebuilds the DAO from the current shared connection for an instance that has none.
   */
  public void initDao() {
    try {
      this.dao = DaoManager.createDao(Common.connection.getConnection(), BillProductEntity.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void create() throws Exception {
    this.dao.create(this);
  }

  /**
   * Returns a separate entity, or null when no row has that id; this object is left unchanged.
   */
  public BillProductEntity findById(Integer id) throws Exception {
    return this.dao.queryForId(id);
  }

  public void update() throws Exception {
    this.dao.update(this);
  }

  public void delete() throws Exception {
    this.dao.delete(this);
  }

  /**
   * Save a bill business item
   *
   * @param connectionSource
   * @param billProducts
   * @throws java.sql.SQLException
   */
  public static void saveWithProduct(JdbcConnectionSource connectionSource, BillProductEntity billProducts) throws SQLException {
    // Uses the connection passed in, not the instance's shared one.
    Dao<BillProductEntity, Integer> dao = DaoManager.createDao(connectionSource, BillProductEntity.class);
    ProductEntity product = billProducts.getProduct();

    // product not saved yet, look up an existing one by name and description
    if (product.getId() <= 0) {
      ProductEntity storedProduct = Product.findByNameAndDescription(connectionSource, product.getName(), product.getDescription());
      // When no stored product matches, the original unsaved product object is kept on the line
      // item.
      billProducts.setProduct((storedProduct == null) ? billProducts.getProduct() : storedProduct);
    }

    // Only the line item row is inserted; the product itself is not created here.
    dao.create(billProducts);
  }

  /**
   * Starts at 3 with multiplier 11. hsn, sac, useInlineDiscount and cessPercentage are not
   * included, so line items that differ only in those fields hash alike.
   */
  @Override
  public int hashCode() {
    int hash = 3;
    hash = 11 * hash + this.id;
    hash = 11 * hash + (this.product != null ? product.hashCode() : 0);
    hash = 11 * hash + (this.bill != null ? bill.hashCode() : 0);
    hash = 11 * hash + (this.name != null ? name.hashCode() : 0);
    hash = 11 * hash + (this.description != null ? description.hashCode() : 0);
    hash = 11 * hash + (this.measuringUnit != null ? measuringUnit.hashCode() : 0);
    hash = 11 * hash + (this.price != null ? price.hashCode() : 0);
    hash = 11 * hash + (this.quantity != null ? quantity.hashCode() : 0);
    hash = 11 * hash + (this.hasTaxIncluded ? 1 : 0);
    hash = 11 * hash + (this.tax != null ? tax.hashCode() : 0);
    hash = 11 * hash + (this.totalNoTax != null ? totalNoTax.hashCode() : 0);
    hash = 11 * hash + (this.totalTax != null ? totalTax.hashCode() : 0);
    hash = 11 * hash + (this.totalAll != null ? totalAll.hashCode() : 0);
    hash = 11 * hash + (this.isDiscount ? 1 : 0);
    hash = 11 * hash + (this.discountPercentage != null ? discountPercentage.hashCode() : 0);
    hash = 11 * hash + (this.type != null ? type.hashCode() : 0);
    hash = 11 * hash + (this.sku != null ? sku.hashCode() : 0);
    hash = 11 * hash + (this.purchaseRate != null ? purchaseRate.hashCode() : 0);
    return hash;
  }

  /**
   * Requires the exact runtime class and compares the same fields that hashCode uses, so equal
   * objects get equal hashes; null fields match only nulls.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final BillProduct other = (BillProduct) obj;
    if (this.id != other.id) {
      return false;
    }
    if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
      return false;
    }
    if (this.bill != other.bill && (this.bill == null || !this.bill.equals(other.bill))) {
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
    return this.discountPercentage == other.discountPercentage || (this.discountPercentage != null && this.discountPercentage.equals(other.discountPercentage));
  }

  /**
   * @return the mainDao
   */
  public Dao<BillProductEntity, Integer> getMainDao() {
    // Returns the same DAO that create, update and delete use.
    return dao;
  }

    /**
     * @param mainDao the mainDao to set
     */
    public void setMainDao(Dao<BillProductEntity, Integer> mainDao) {
        // Replaces the DAO that create, findById, update and delete call through.
        this.dao = mainDao;
    }

}
