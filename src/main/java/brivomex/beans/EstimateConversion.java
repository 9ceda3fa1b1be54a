/*
 * Links an estimate to the invoice it was converted into and offers lookups in both directions.
 * Instances hold their own ORMLite DAO, built from the shared connection in the Integer
 * constructor, which the other constructors call first. The copy constructor then replaces the
 * fields with those of a loaded entity. The static finders create their own DAOs on a passed
 * connection and return copies built from the rows they find. They check the invoice or estimate
 * tables to skip rows whose other side is deleted.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import brivomex.Common;
import brivomex.entities.EstimateConversionEntity;

public class EstimateConversion extends EstimateConversionEntity {

    private Dao<EstimateConversionEntity, Integer> mainDao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public EstimateConversion(EstimateConversionEntity entity) {
        this(0);
        this.id = entity.getId();
        this.estimate = entity.getEstimate();
        this.invoice = entity.getInvoice();
    }

    public EstimateConversion() {
        this(0);
    }

    public EstimateConversion(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    // The refresh row count is not checked and any exception is only printed, so
                    // an id with no row leaves an object holding only that id.
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), EstimateConversionEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        mainDao.create(this);
    }

    public EstimateConversionEntity find(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }
    
    /**
     * The result is a new EstimateConversion rather than the raw entity, so it carries its own DAO
     * and can be updated or deleted directly; it is null when no row has the id.
     */
    public EstimateConversion findCopy(Integer id) throws Exception {
        EstimateConversionEntity entity = mainDao.queryForId(id);
        return entity == null ? null : new EstimateConversion(entity);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    public static void insert(JdbcConnectionSource connectionSource, EstimateConversion c) throws SQLException {
        Dao<EstimateConversionEntity, Integer> conversionDao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
        conversionDao.create(c);
    }

    // Returns the last conversion of the estimate whose invoice is not deleted, or null.
    public static EstimateConversion findByEstimateId(JdbcConnectionSource connectionSource, int id) throws SQLException {
        EstimateConversion ec = null;
        Dao<EstimateConversionEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
        // No ordering is set, so the row order, and with it which match comes last, is whatever
        // the database returns.
        PreparedQuery<EstimateConversionEntity> pq = dao.queryBuilder().where().eq("estimate_id", id).prepare();
        List<EstimateConversionEntity> list = dao.query(pq);
        if (list.size() > 0) {
            for (EstimateConversionEntity entity : list) {
                // Each row costs one more lookup to load its invoice, and entity.getInvoice() must
                // be non-null here.
                Invoice linkedInvoice = new Invoice(entity.getInvoice().getId());
                // Each match overwrites ec; with rows for invoices A and B, both not deleted, in
                // that order, B's conversion is returned.
                if ("n".equals(linkedInvoice.getDeleted())) {
                    ec = new EstimateConversion(entity);
                }
            }
        }
        return ec;
    }

    public static EstimateConversion findByInvoiceId(JdbcConnectionSource connectionSource, int invoiceId) throws SQLException {
        Dao<EstimateConversionEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
        StringBuilder query = new StringBuilder();
        // Only estimates of type 'c' that are not deleted count; the invoice id is an int, so
        // appending it produces a plain numeric literal.
        query.append("SELECT ec.id FROM estimate_conversions ec INNER JOIN estimate e ON ec.estimate_id=e.id WHERE e.type='c'");
        query.append(" AND e.deleted='n'");
        query.append(" AND ec.invoice_id=").append(invoiceId);
        GenericRawResults<String[]> rawResults = dao.queryRaw(query.toString(), new String[0]);
        // Each row is a String array of the selected columns, so row[0] is the conversion id as
        // text, for example "12", which is parsed to 12.
        List<String[]> results = rawResults.getResults();
        if (results.size() > 0) {
            Iterator iterator = results.iterator();
            // Only the first row is used, even when several conversions point at the same invoice.
            if (iterator.hasNext()) {
                String[] row = (String[]) iterator.next();
                try {
                    // A throwaway instance supplies a DAO from the shared connection, and findCopy
                    // loads and wraps the row; any failure is printed and the method falls through
                    // to null.
                    EstimateConversion ec = new EstimateConversion();
                    return ec.findCopy(Integer.parseInt(row[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Null references add 0; for example, id 2 with both references null gives 41*3+2 = 125,
        // then 125*41 = 5125, then 5125*41 = 210125.
        hash = 41 * hash + this.id;
        hash = 41 * hash + (this.estimate != null ? this.estimate.hashCode() : 0);
        hash = 41 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EstimateConversion other = (EstimateConversion) obj;
        if (this.id != other.id) {
            return false;
        }
        // Two references match if they are the same object, or else if this side is non-null and
        // equals the other.
        if (this.estimate != other.estimate && (this.estimate == null || !this.estimate.equals(other.estimate))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
            return false;
        }
        return true;
    }

    /**
     * @return the mainDao
     */
    public Dao<EstimateConversionEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * @param mainDao the mainDao to set
     */
    public void setMainDao(Dao<EstimateConversionEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EstimateConversion: ");
        sb.append("[");
        sb.append("id");
        sb.append("=");
        sb.append(this.id);
        sb.append("; ");
        sb.append("invoice");
        sb.append("_");
        sb.append("id");
        sb.append("=");
        // Both invoice and estimate must be set, because their ids are read directly.
        sb.append(this.invoice.getId());
        sb.append("; ");
        sb.append("estimate");
        sb.append("_");
        sb.append("id");
        sb.append("=");
        sb.append(this.estimate.getId());
        sb.append("]");
        return sb.toString();
    }
}
