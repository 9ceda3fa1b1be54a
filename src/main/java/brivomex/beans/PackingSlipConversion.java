/*
 * Records which invoice a packing slip was converted into, as a row that holds a packing slip
 * reference and an invoice reference, and manages that row through its own DAO. The two static
 * lookups start from either side of the link and skip links whose other side is marked deleted:
 * the lookup by packing slip checks the invoice's deleted flag, and the lookup by invoice checks
 * the packing slip's. Construction errors are printed and swallowed, which leaves the DAO null.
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
import brivomex.entities.PackingSlipConversionEntity;

public class PackingSlipConversion extends PackingSlipConversionEntity {
    private Dao<PackingSlipConversionEntity, Integer>   mainDao;
    private JdbcConnectionSource                        connectionSource = null;
    
    public PackingSlipConversion(PackingSlipConversionEntity entity) {
        // Delegates with id 0 so only the DAO is created; the three columns are then copied from
        // the entity.
        this((Integer)0);
        this.id = entity.getId();
        this.packingSlip = entity.getPackingSlip();
        this.invoice = entity.getInvoice();
    }

    public PackingSlipConversion() {
        this((Integer)0);
    }
    
    public PackingSlipConversion(Integer id) {
        this.connectionSource = Common.connection.getConnection();
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, PackingSlipConversionEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void initMainDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), PackingSlipConversionEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void insert() throws Exception {
        mainDao.create(this);
    }

    public PackingSlipConversionEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    /**
     * Wraps the entity found by id in a new bean, which gets its own DAO from the shared
     * connection; returns null when no row matches.
     */
    public PackingSlipConversion loadById(Integer id) throws Exception {
        PackingSlipConversionEntity entity = mainDao.queryForId(id);
        return entity == null ? null : new PackingSlipConversion(entity);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    public static void insertRecord(JdbcConnectionSource connectionSource, PackingSlipConversion taxes) throws SQLException {
        Dao<PackingSlipConversionEntity, Integer> packingSlipConversionDao = DaoManager.createDao(connectionSource, PackingSlipConversionEntity.class);
        packingSlipConversionDao.create(taxes);
    }
    
    public static PackingSlipConversion findByPackingSlipId(JdbcConnectionSource connectionSource, int id) throws SQLException {
        PackingSlipConversion ec = null;
        Dao<PackingSlipConversionEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipConversionEntity.class);
        PreparedQuery<PackingSlipConversionEntity> pq = dao.queryBuilder().where().eq("packing_slip_id", id).prepare();
        
        List<PackingSlipConversionEntity> list = dao.query(pq);
        if (list.size() > 0) {
            for(PackingSlipConversionEntity e:list) {
                // Builds an Invoice for each link's invoice id to read its deleted flag; a null
                // flag fails the "n" test, so that link is skipped.
                Invoice i = new Invoice(Integer.valueOf(e.getInvoice().getId()));
                if ("n".equals(i.getDeleted()))
                    ec = new PackingSlipConversion(e);
            }
        }
        
        return ec;
    }
    
    public static PackingSlipConversion findByInvoiceId(JdbcConnectionSource connectionSource, int invoiceId) throws SQLException {
        Dao<PackingSlipConversionEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipConversionEntity.class);
        StringBuilder query = new StringBuilder();
        // The invoice id is appended as an int, so only digits reach the SQL; the join keeps only
        // links whose packing slip has deleted set to 'n'.
        query.append("SELECT ec.id FROM packing_slip_conversions ec INNER JOIN packing_slips e ON ec.packing_slip_id=e.id ")
                .append("WHERE e.deleted='n' AND ec.invoice_id=")
                .append(invoiceId);
        GenericRawResults<String[]> rawResults = dao.queryRaw(query.toString(), new String[]{});
        List<String[]> results = rawResults.getResults();
        if (results.size() > 0) {
            // only the first matching row is used
            for(String[] row:results) {
                try {
                    PackingSlipConversion ec = new PackingSlipConversion();
                    // Reads the id from the first column as text. If loading fails, the error is
                    // printed, the loop breaks and the method returns null.
                    return ec.loadById(Integer.parseInt(row[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }
    
    public Dao<PackingSlipConversionEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<PackingSlipConversionEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Dereferences invoice and packingSlip, so both must be set. For example, id 4, invoice 9
        // and slip 2 give "PackingSlipConversion: [id=4; invoice_id=9; packing_slip_id=2]".
        sb.append("PackingSlipConversion: [id=").append(this.id).append("; invoice_id=").append(invoice.getId()).append("; packing_slip_id=").append(packingSlip.getId()).append("]");
        return sb.toString();
    }
}
