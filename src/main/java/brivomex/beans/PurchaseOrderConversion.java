/*
 * Links a purchase order to a bill through a conversion row, held as an ORMLite-backed bean. The
 * constructors build a DAO from Common's shared connection for the instance methods. The static
 * helpers take a connection source and create a DAO on each call, to insert a conversion or to
 * find one by purchase order id or by bill id. Lookup results come back wrapped as new beans, so
 * each one carries its own DAO.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.PurchaseOrderConversionEntity;

/**
 * Implementation of PurchaseOrderConversionEntity
 *
 */
public class PurchaseOrderConversion extends PurchaseOrderConversionEntity {

    // the dao object used by this entity
    private Dao<PurchaseOrderConversionEntity, Integer> mainDao;
    // the database connection
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * this(0) builds the DAO first; the three column values are then copied over the blank bean.
     */
    public PurchaseOrderConversion(PurchaseOrderConversionEntity entity) {
        this(0);
        this.id = entity.getId();
        this.purchaseOrder = entity.getPurchaseOrder();
        this.bill = entity.getBill();
    }

    public PurchaseOrderConversion() {
        this(0);
    }

    public PurchaseOrderConversion(Integer id) {
        if (connectionSource != null) {
            try {
                this.mainDao = DaoManager.createDao(connectionSource,
                        PurchaseOrderConversionEntity.class);
                if (id == null || id == 0) {
                    // do nothing, this is just a blank entity
                } else {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                // For a blank entity failures are only printed, so mainDao can stay null after
                // construction. Call initDao() before using instance methods.
                e.printStackTrace();
                // When loading an existing id fails, the error is rethrown unchecked, so a
                // non-blank bean that failed to load never reaches the caller.
                if (id != null && id != 0) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Errors are only printed, so mainDao may still be null after this returns.
     */
    public void initDao() {
        try {
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(),
                    PurchaseOrderConversionEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        this.mainDao.create(this);
    }

    public PurchaseOrderConversionEntity fetchById(Integer id) throws Exception {
        return this.mainDao.queryForId(id);
    }

    /**
     * Wraps the loaded row in a bean. Returns null when the id matches no row.
     */
    public PurchaseOrderConversion fetchAsBean(Integer id) throws Exception {
        PurchaseOrderConversionEntity entity = this.mainDao.queryForId(id);
        return entity == null ? null : new PurchaseOrderConversion(entity);
    }

    public void update() throws Exception {
        this.mainDao.update(this);
    }

    public void delete() throws Exception {
        this.mainDao.delete(this);
    }

    public static void insertConversion(JdbcConnectionSource connectionSource,
            PurchaseOrderConversion conversion) throws SQLException {
        Dao<PurchaseOrderConversionEntity, Integer> dao;

        dao = DaoManager.createDao(connectionSource, PurchaseOrderConversionEntity.class);
        dao.create(conversion);
    }

    public static PurchaseOrderConversion findByPurchaseOrderId(
            JdbcConnectionSource connectionSource, int id) throws SQLException {
        Dao<PurchaseOrderConversionEntity, Integer> dao;
        PreparedQuery<PurchaseOrderConversionEntity> pq;
        List<PurchaseOrderConversionEntity> list;


        dao = DaoManager.createDao(connectionSource, PurchaseOrderConversionEntity.class);
        // Matches on the foreign-key column directly; with several rows the first one returned is
        // used, and no rows gives null.
        pq = dao.queryBuilder().where().eq("purchase_order_id", id).prepare();

        list = dao.query(pq);


        if (list.size() > 0) {
            return new PurchaseOrderConversion(list.get(0));
        } else {
            return null;
        }
    }

    public static PurchaseOrderConversion findByBillId(JdbcConnectionSource connectionSource,
            int billId) throws SQLException {
        Dao<PurchaseOrderConversionEntity, Integer> dao;
        GenericRawResults<String[]> rawResults;
        List<String[]> results;
        StringBuilder query;

        dao = DaoManager.createDao(connectionSource, PurchaseOrderConversionEntity.class);
        query = new StringBuilder();

        // The inner join keeps only conversions whose purchase order row exists, so a conversion
        // pointing at a missing purchase order is not found. billId is an int, so appending it
        // puts only digits into the SQL.
        query.append("SELECT ec.id ");
        query.append("FROM purchase_order_conversions ec INNER JOIN purchase_order e ");
        query.append("ON ec.purchase_order_id=e.id ");
        query.append("WHERE ec.bill_id=");
        query.append(billId);

        rawResults = dao.queryRaw(query.toString(), new String[]{});
        results = rawResults.getResults();

        if (results.size() > 0) {
            // Returns on the first row. A blank bean supplies a DAO, fetchAsBean loads the full
            // conversion by the selected id, and any failure there is printed and turned into
            // null.
            for (String[] row : results) {
                try {
                    PurchaseOrderConversion ec = new PurchaseOrderConversion();
                    return ec.fetchAsBean(Integer.parseInt(row[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Uses multiplier 42, with null references counting as 0; for id 1 and both references
        // null this gives 3 * 42 + 1 = 127, then 127 * 42 = 5334, then 5334 * 42 = 224028.
        int hash = 3;
        hash = 42 * hash + this.id;
        hash = 42 * hash + (this.purchaseOrder != null ? this.purchaseOrder.hashCode() : 0);
        hash = 42 * hash + (this.bill != null ? this.bill.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a plain PurchaseOrderConversionEntity never equals a
        // bean.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PurchaseOrderConversion other = (PurchaseOrderConversion) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.purchaseOrder != other.purchaseOrder && (this.purchaseOrder == null
                || !this.purchaseOrder.equals(other.purchaseOrder))) {
            return false;
        }
        return this.bill == other.bill || (this.bill != null
                && this.bill.equals(other.bill));
    }

    public Dao<PurchaseOrderConversionEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * Replaces the DAO that create, update, delete, fetchById and fetchAsBean use.
     */
    public void setMainDao(Dao<PurchaseOrderConversionEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
    
}
