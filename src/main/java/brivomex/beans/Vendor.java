/*
 * Wraps a vendor row with its own DAO for loading itself and for insert, update and delete. Static
 * lookups, deletes and reports each build a fresh DAO on the connection they are given. Soft
 * deletion is a "deleted" column holding "y" or "n": findActiveByName keeps only "n", while
 * deleteById removes the row outright. getBalance and getLedgerReport hand work to the shared
 * thread pool and join the results with timeouts. Load errors in the constructor are only printed,
 * never rethrown.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import in.gardatec.multithread.ClientVendorDebitNotesTask;
import in.gardatec.multithread.LedgerReportBillsTask;
import in.gardatec.multithread.LedgerReportDebitNotesTask;
import in.gardatec.multithread.VendorBillsTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.entities.StateEntity;
import brivomex.entities.VendorEntity;
import brivomex.excel.LedgerReportRow;

public class Vendor extends VendorEntity {

    private Dao<VendorEntity, Integer> mainDao;
    /**
     * Read from the shared connection when the object is built. If it is null, the Integer
     * constructor leaves mainDao null.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public Vendor(VendorEntity entity) {
        // this(0) builds the DAO without a refresh. The copy then takes every entity field,
        // including gstin, shipMyAddress, sez and currency, which equals and hashCode do not use.
        this(0);
        this.id = entity.getId();
        this.name = entity.getName();
        this.code = entity.getCode();
        this.email = entity.getEmail();
        this.telephone = entity.getTelephone();
        this.contact = entity.getContact();
        this.billingAddress = entity.getBillingAddress();
        this.billingZip = entity.getBillingZip();
        this.billingCity = entity.getBillingCity();
        this.shippingAddress = entity.getShippingAddress();
        this.shippingZip = entity.getShippingZip();
        this.shippingCity = entity.getShippingCity();
        this.billingState = entity.getBillingState();
        this.shippingState = entity.getShippingState();
        this.details = entity.getDetails();
        this.detailsPublic = entity.getDetailsPublic();
        this.tin = entity.getTin();
        this.deleted = entity.getDeleted();
        this.pan = entity.getPan();
        this.vatNumber = entity.getVatNumber();
        this.vendorCode = entity.getVendorCode();
        this.gstin = entity.getGstin();
        this.shipMyAddress = entity.isShipMyAddress();
        this.sez = entity.isSez();
        this.currency = entity.getCurrency();
        
    }

    public Vendor() {
        this(0);
    }

    public Vendor(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, VendorEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                // Errors are only printed. After a failed refresh the vendor keeps the id set
                // above with its other fields unloaded, and after a failed createDao mainDao stays
                // null.
                e.printStackTrace();
            }
        }
    }

    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), VendorEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert() throws Exception {
        mainDao.create(this);
    }

    public VendorEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    /**
     * Removes the row by this object's id through mainDao, whereas updateDeletedFlag keeps the row
     * and only flags it.
     */
    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    /**
     * Builds its own DAO on connectionSource instead of using mainDao, so it works even when
     * mainDao is null. It writes "y" or "n" for this object's id; the in-memory deleted field is
     * left unchanged.
     */
    public void updateDeletedFlag(boolean deleted) throws SQLException {
        Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
        UpdateBuilder<VendorEntity, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", (deleted?"y":"n"));
        updateBuilder.where().eq("id", id);
        updateBuilder.update();
    }
    
    /**
     * Both states must be non-null, since getId is called on each. A state whose id is zero or
     * negative is replaced by the result of State.findByEntity before the insert. The same vendor
     * object that was passed in is returned after create.
     */
    public static Vendor createVendor(JdbcConnectionSource connectionSource, Vendor vendor) throws SQLException {
        
        Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
        
        // resolve states that have no id yet
        StateEntity bState = vendor.getBillingState();
        StateEntity sState = vendor.getShippingState();
        
        if (bState.getId() <= 0){
            vendor.setBillingState(State.findByEntity(connectionSource, bState));
        }
        
        if (sState.getId() <= 0){
            vendor.setShippingState(State.findByEntity(connectionSource, sState));
        }
        
        dao.create(vendor);
        
        return vendor;
    }
    
    public static Vendor findByName(JdbcConnectionSource connectionSource, String name) throws SQLException {
        // The SelectArg is bound after prepare, so the name is sent as a query argument rather
        // than spliced into the SQL.
        SelectArg selectArg = new SelectArg();
        Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
        QueryBuilder<VendorEntity, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("name", selectArg);
        PreparedQuery<VendorEntity> prepare = queryBuilder.prepare();
        selectArg.setValue(name);
        List<VendorEntity> list = dao.query(prepare);
        // When several vendors share the name, the first row returned wins; no match gives null.
        if (list.size() > 0) {
            // The copy constructor also builds a DAO from the shared connection, not from the
            // connectionSource argument.
            return new Vendor(list.get(0));
        }
        return null;
    }

    
    /**
     * Both tasks start at once on the shared pool. Each get waits at most 10 seconds, and a
     * timeout or task failure propagates to the caller. Example: 100.125 and 0 sum to 100.125,
     * which rounds half-up to 100.13.
     */
    public static BigDecimal getBalance(int vendorId, Date endDate) throws Exception {
        VendorBillsTask t1 = new VendorBillsTask(vendorId, endDate);
        ClientVendorDebitNotesTask t2 = new ClientVendorDebitNotesTask(vendorId, "Vendor", endDate);
        
        Future<BigDecimal> f1 = SBConstants.threadPool.submit(t1);
        Future<BigDecimal> f2 = SBConstants.threadPool.submit(t2);
        
        // Waiting on f2 first does not change the sum; the total wait can reach 20 seconds.
        BigDecimal d2 = f2.get(10, TimeUnit.SECONDS);
        BigDecimal d1 = f1.get(10, TimeUnit.SECONDS);
        
        d2 = d2.add(d1);
        d2 = d2.setScale(2, RoundingMode.HALF_UP);
        
        return d2;
    }

    /**
     * Both tasks run on the pool while the payment rows are queried on the calling thread. The
     * results are merged into one list and sorted.
     */
    public static List<LedgerReportRow> getLedgerReport(Date startDate, Date endDate, String vendorName) throws Exception {
        LedgerReportBillsTask t1 = new LedgerReportBillsTask(startDate, endDate, vendorName);
        LedgerReportDebitNotesTask t2 = new LedgerReportDebitNotesTask(startDate, endDate, vendorName, "Vendor");
        
        Future<List<LedgerReportRow>> f1 = SBConstants.threadPool.submit(t1);
        Future<List<LedgerReportRow>> f2 = SBConstants.threadPool.submit(t2);
        
        List<LedgerReportRow> d1 = PaymentDocument.queryLedgerRows(startDate, endDate, vendorName, "m");
        // addAll needs the list returned by queryLedgerRows to be modifiable. Debit-note rows get
        // up to 10 seconds and bill rows up to 20.
        d1.addAll(f2.get(10, TimeUnit.SECONDS));
        d1.addAll(f1.get(20, TimeUnit.SECONDS));
        // Orders by date, then by precedence. Collections.sort is stable, so rows equal on both
        // keys keep insertion order: payment rows, then debit notes, then bills.
        Collections.sort(d1, new Comparator<LedgerReportRow>() {
            @Override
            public int compare(LedgerReportRow obj1, LedgerReportRow obj2) {
                int result = obj1.getDate().compareTo(obj2.getDate());
                if (result == 0) {
                    return obj1.getPrecedence().compareTo(obj2.getPrecedence());
                } else {
                    return result;
                }
            }
        });
                
        return d1;
    }

    /**
     * Loads every matching row just to count them, so the result equals the size of the list
     * findByName queries.
     */
    public static int countByName(JdbcConnectionSource connectionSource, String name) throws SQLException {
        SelectArg selectArg = new SelectArg();
        Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
        QueryBuilder<VendorEntity, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("name", selectArg);
        PreparedQuery<VendorEntity> prepare = queryBuilder.prepare();
        selectArg.setValue(name);
        List<VendorEntity> list = dao.query(prepare);
        return list.size();
    }
    
    /**
     * Only the name goes to the database; location matching happens in memory on the billing
     * state. country, state and city must be non-null whenever a vendor has the name, because
     * equals is called on them.
     */
    public static Vendor findByNameAndLocation(JdbcConnectionSource connectionSource, String name, String country, String state, String city) throws SQLException {
        SelectArg selectName = new SelectArg();
        
        Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
        QueryBuilder<VendorEntity, Integer> queryBuilder = dao.queryBuilder();
        
        Where<VendorEntity, Integer> whereCond = queryBuilder.where().eq("name", selectName);
        
        PreparedQuery<VendorEntity> prepare = whereCond.prepare();
        selectName.setValue(name);
        List<VendorEntity> list = dao.query(prepare);
        Vendor client = null;
        for (VendorEntity clientEntity : list) {
            // Vendors without a billing state are skipped. The first full match on country, state
            // and city is returned, otherwise null.
            if (clientEntity.getBillingState() != null){
                if (country.equals(clientEntity.getBillingState().getCountry()) && state.equals(clientEntity.getBillingState().getState()) && city.equals(clientEntity.getBillingState().getCity())){
                    client = new Vendor(clientEntity);
                    break;
                }
            }
        }
        return client;
        
    }
    
    public static Vendor findActiveByName(JdbcConnectionSource connectionSource, String name) throws SQLException {
        SelectArg selectArg = new SelectArg();
        Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
        QueryBuilder<VendorEntity, Integer> queryBuilder = dao.queryBuilder();
        // "n" marks an active vendor and matches the value updateDeletedFlag and updateDeletedById
        // write for false.
        queryBuilder.where().eq("name", selectArg).and().eq("deleted", "n");
        PreparedQuery<VendorEntity> prepare = queryBuilder.prepare();
        selectArg.setValue(name);
        List<VendorEntity> list = dao.query(prepare);
        if (list.size() > 0) {
            return new Vendor(list.get(0));
        }
        return null;
    }
    
    /**
     * Removes the row itself, unlike updateDeletedById, which only sets the flag.
     */
    public static void deleteById(JdbcConnectionSource connectionSource, int id) throws SQLException {
        Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
        DeleteBuilder<VendorEntity, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("id", id);
        dao.delete(deleteBuilder.prepare());
    }
    
    /**
     * Static form of updateDeletedFlag for callers that hold only an id and a connection.
     */
    public static void updateDeletedById(JdbcConnectionSource connectionSource, int id, boolean deleted) throws SQLException {
        Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
        UpdateBuilder<VendorEntity, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", (deleted?"y":"n"));
        updateBuilder.where().eq("id", id);
        updateBuilder.update();
    }

    /**
     * Covers the same fields as equals, so keep the two in step when adding a field. Example: id 1
     * with all other fields null gives 80*7+1 = 561; each further null field multiplies by 80, and
     * int overflow wraps around.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 80 * hash + this.id;
        hash = 80 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 80 * hash + (this.code != null ? this.code.hashCode() : 0);
        hash = 80 * hash + (this.email != null ? this.email.hashCode() : 0);
        hash = 80 * hash + (this.telephone != null ? this.telephone.hashCode() : 0);
        hash = 80 * hash + (this.contact != null ? this.contact.hashCode() : 0);
        hash = 80 * hash + (this.billingAddress != null ? this.billingAddress.hashCode() : 0);
        hash = 80 * hash + (this.billingZip != null ? this.billingZip.hashCode() : 0);
        hash = 80 * hash + (this.billingCity != null ? this.billingCity.hashCode() : 0);
        hash = 80 * hash + (this.shippingAddress != null ? this.shippingAddress.hashCode() : 0);
        hash = 80 * hash + (this.shippingZip != null ? this.shippingZip.hashCode() : 0);
        hash = 80 * hash + (this.shippingCity != null ? this.shippingCity.hashCode() : 0);
        hash = 80 * hash + (this.billingState != null ? this.billingState.hashCode() : 0);
        hash = 80 * hash + (this.shippingState != null ? this.shippingState.hashCode() : 0);
        hash = 80 * hash + (this.details != null ? this.details.hashCode() : 0);
        hash = 80 * hash + (this.detailsPublic != null ? this.detailsPublic.hashCode() : 0);
        hash = 80 * hash + (this.tin != null ? this.tin.hashCode() : 0);
        hash = 80 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 80 * hash + (this.pan != null ? this.pan.hashCode() : 0);
        hash = 80 * hash + (this.vatNumber != null ? this.vatNumber.hashCode() : 0);
        hash = 80 * hash + (this.vendorCode != null ? this.vendorCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a VendorEntity never equals a Vendor.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Vendor other = (Vendor) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.code == null) ? (other.code != null) : !this.code.equals(other.code)) {
            return false;
        }
        if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email)) {
            return false;
        }
        if ((this.telephone == null) ? (other.telephone != null) : !this.telephone.equals(other.telephone)) {
            return false;
        }
        if ((this.contact == null) ? (other.contact != null) : !this.contact.equals(other.contact)) {
            return false;
        }
        if ((this.billingAddress == null) ? (other.billingAddress != null) : !this.billingAddress.equals(other.billingAddress)) {
            return false;
        }
        if ((this.billingZip == null) ? (other.billingZip != null) : !this.billingZip.equals(other.billingZip)) {
            return false;
        }
        if ((this.billingCity == null) ? (other.billingCity != null) : !this.billingCity.equals(other.billingCity)) {
            return false;
        }
        if ((this.shippingAddress == null) ? (other.shippingAddress != null) : !this.shippingAddress.equals(other.shippingAddress)) {
            return false;
        }
        if ((this.shippingZip == null) ? (other.shippingZip != null) : !this.shippingZip.equals(other.shippingZip)) {
            return false;
        }
        if ((this.shippingCity == null) ? (other.shippingCity != null) : !this.shippingCity.equals(other.shippingCity)) {
            return false;
        }
        // The states are compared with their own equals, null-safe; two null states match.
        if (this.billingState != other.billingState && (this.billingState == null || !this.billingState.equals(other.billingState))) {
            return false;
        }
        if (this.shippingState != other.shippingState && (this.shippingState == null || !this.shippingState.equals(other.shippingState))) {
            return false;
        }
        if ((this.details == null) ? (other.details != null) : !this.details.equals(other.details)) {
            return false;
        }
        if ((this.detailsPublic == null) ? (other.detailsPublic != null) : !this.detailsPublic.equals(other.detailsPublic)) {
            return false;
        }
        if ((this.tin == null) ? (other.tin != null) : !this.tin.equals(other.tin)) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.pan == null) ? (other.pan != null) : !this.pan.equals(other.pan)) {
            return false;
        }
        if ((this.vendorCode == null) ? (other.vendorCode != null) : !this.vendorCode.equals(other.vendorCode)) {
            return false;
        }
        if ((this.vatNumber == null) ? (other.vatNumber != null) : !this.vatNumber.equals(other.vatNumber)) {
            return false;
        }
        return true;
    }

    public Dao<VendorEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<VendorEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

}
