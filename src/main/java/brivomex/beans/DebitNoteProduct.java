/*
 * Wraps a debit-note line item entity with an ORMLite DAO so the object can load itself by id and
 * create, update or delete its own row. Every constructor runs through the Integer constructor,
 * which builds the DAO from the shared connection and, for a non-zero id, fills the fields from
 * the database. The copy constructor then overwrites those fields from another entity. The
 * persistence methods all use that DAO, so it must have been built by a constructor, initDao or
 * setMainDao before they are called. Equality and hashing depend only on the id.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.DebitNoteProductEntity;

public class DebitNoteProduct extends DebitNoteProductEntity {

    private Dao<DebitNoteProductEntity, Integer> mainDao;
    /**
     * This runs before any constructor body, so the Integer constructor sees it; when it is null
     * no DAO is built and mainDao stays null.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public DebitNoteProduct(DebitNoteProductEntity dnPro) {
        // Passing 0 builds the DAO without a database read, so a refresh does not overwrite the
        // fields copied below.
        this(0);
        this.id = dnPro.getId();
        this.product = dnPro.getProduct();
        this.debitNote = dnPro.getDebitNote();
        this.name = dnPro.getName();
        this.description = dnPro.getDescription();
        this.measuringUnit = dnPro.getMeasuringUnit();
        this.price = dnPro.getPrice();
        this.quantity = dnPro.getQuantity();
        this.hasTaxIncluded = dnPro.isHasTaxIncluded();
        this.tax = dnPro.getTax();
        this.totalNoTax = dnPro.getTotalNoTax();
        this.totalTax = dnPro.getTotalTax();
        this.totalAll = dnPro.getTotalAll();
        this.isDiscount = dnPro.isDiscount();
        this.discountPercentage = dnPro.getDiscountPercentage();
        this.type = dnPro.getType();
        this.sku = dnPro.getSku();
        this.purchaseRate = dnPro.getPurchaseRate();
        this.hsn = dnPro.getHsn();
        this.sac = dnPro.getSac();
        this.useInlineDiscount = dnPro.isUseInlineDiscount();
        this.cessPercentage = dnPro.getCessPercentage();
    }

    public DebitNoteProduct() {
        this(0);
    }

    public DebitNoteProduct(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, DebitNoteProductEntity.class);
                // A null or zero id skips loading and leaves an empty object ready for create.
                if (id != null && id != 0) {
                    this.setId(id);
                    // refresh returns the number of rows read, and 0 means no row has this id;
                    // that case raises an exception instead of leaving the fields empty.
                    if (mainDao.refresh(this) == 0) {
                        throw new IllegalStateException("No row found for id " + id);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // A failed DAO setup for a new object is only printed, but a failed load of an
                // existing id is rethrown, so callers never get a half-loaded object.
                if (id != null && id != 0) {
                    throw new IllegalStateException("Could not load row for id " + id, e);
                }
            }
        }
    }

    public void initDao() {
        try {
            // The connection is read from Common again here rather than taken from the field
            // captured at construction.
            mainDao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteProductEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        mainDao.create(this);
    }

    public DebitNoteProductEntity find(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    /**
     * A separate DAO is built on the given connection, independent of any instance's mainDao.
     */
    public static void insert(JdbcConnectionSource connectionSource, DebitNoteProductEntity debitNoteProduct) throws SQLException {
        Dao<DebitNoteProductEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteProductEntity.class);
        dao.create(debitNoteProduct);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // With id 7 this gives 17*3+7 = 58.
        hash = 17 * hash + this.id;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The exact class is checked, so a plain DebitNoteProductEntity with the same id is never
        // equal to this subclass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DebitNoteProduct other = (DebitNoteProduct) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }

    /**
     * @return the mainDao
     */
    public Dao<DebitNoteProductEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * @param mainDao the mainDao to set
     */
    public void setMainDao(Dao<DebitNoteProductEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

}
