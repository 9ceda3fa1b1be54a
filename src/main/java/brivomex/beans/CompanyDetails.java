/*
 * Wraps a company-details row with its own ORMLite DAO, so that a record can load, insert, update
 * and delete itself. It also offers static lookups, each of which builds a fresh DAO on the
 * connection source passed in. The no-argument and id constructors read the shared connection from
 * Common and create mainDao; for a non-zero id they also fill the object from the database. The
 * copy constructor takes the same path with id 0 and then copies an entity's values across. All
 * instance operations depend on mainDao being set by a constructor, initDao or setMainDao.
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
import brivomex.entities.CompanyDetailsEntity;

public class CompanyDetails extends CompanyDetailsEntity {

    public static final String[] taxIdLabelOptions = new String[]{"Service Tax No", "CST Tin No"};
    public static final String[] taxLabelOptions = new String[]{"TIN", "VAT"};
    public static final String[] taxationTypeOptions = new String[]{"GST", "Composition Scheme", "Traditional"};
    public static final String[] gstSchemeOptions = new String[]{"GST", "Composition Scheme"};
    /**
     * Stays null if no shared connection was available or DAO creation threw, and then insert,
     * update, delete and findById fail with a NullPointerException.
     */
    private Dao<CompanyDetailsEntity, Integer> mainDao;
    /**
     * Read when the object is built; field initializers run after super() and before the
     * constructor body, so the id constructor can already test it.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Goes through this(0), which only creates mainDao and does not touch the database, then
     * copies the entity's fields one by one so the result can be saved through its own DAO.
     */
    public CompanyDetails(CompanyDetailsEntity companyDetails) {
        this(0);
        this.id = companyDetails.getId();
        this.name = companyDetails.getName();
        this.address = companyDetails.getAddress();
        this.zip = companyDetails.getZip();
        this.city = companyDetails.getCity();
        this.email = companyDetails.getEmail();
        this.telephone = companyDetails.getTelephone();
        this.website = companyDetails.getWebsite();
        this.logo = companyDetails.getLogo();
        this.state = companyDetails.getState();
        this.currency = companyDetails.getCurrency();
        this.invoices = companyDetails.getInvoices();
        this.details = companyDetails.getDetails();
        this.tin = companyDetails.getTin();
        this.pan = companyDetails.getPan();
        this.stn = companyDetails.getStn();
        this.taxLabel = companyDetails.getTaxLabel();
        this.taxIdLabel = companyDetails.getTaxIdLabel();
        this.service = companyDetails.getService();
        this.gstin = companyDetails.getGstin();
        this.taxationType = companyDetails.getTaxationType();
        this.signaturePicture = companyDetails.getSignaturePicture();
        this.showCurrencyCode = companyDetails.isShowCurrencyCode();
    }

    public CompanyDetails() {
        this(0);

    }

    /**
     * An id of null or 0 leaves the object empty; any other id is set and refresh() reads that
     * row's columns into this object. Any exception is printed and swallowed, so the caller gets a
     * partly set-up object rather than an error.
     */
    public CompanyDetails(Integer id) {
        super();
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds mainDao from the shared connection, for example when a constructor left it null; on
     * failure the error is printed and mainDao is left as it was.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), CompanyDetailsEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insert, update and delete all write this object through mainDao; update and delete find the
     * row by the id field.
     */
    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a separate plain entity, or null when no row has that id, and leaves this object
     * unchanged.
     */
    public CompanyDetailsEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    /**
     * Builds a DAO on the caller's connection source and inserts the object as a new row; any
     * SQLException reaches the caller.
     */
    public static void createCompanyDetails(JdbcConnectionSource connectionSource, CompanyDetails companyDetails) throws SQLException {
        Dao<CompanyDetailsEntity, Integer> colorDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
        colorDao.create(companyDetails);
    }

    public static CompanyDetails findLatest(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<CompanyDetailsEntity, Integer> colorDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
        // Sorting by id descending with a limit of 1 fetches only the row with the highest id.
        PreparedQuery<CompanyDetailsEntity> preparedQuery = colorDao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<CompanyDetailsEntity> companyDetails = colorDao.query(preparedQuery);
        if (companyDetails.size() > 0) {
            // The wrapper also gets its own mainDao on the shared connection, so it can be updated
            // directly; an empty table gives null.
            return new CompanyDetails(companyDetails.get(0));
        } else {
            return null;
        }
    }

    /**
     * Reads the name column of every row and returns the one in the last row as the database
     * delivers them. The query has no ORDER BY, so which row comes last rests on the database's
     * row order. An empty table gives null.
     */
    public static String findLatestName(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<CompanyDetailsEntity, Integer> colorDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
        GenericRawResults<String[]> rawResults = colorDao.queryRaw("select name from company_details", new String[]{});
        List<String[]> companyDetails = rawResults.getResults();
        if (companyDetails.size() > 0) {
            String[] strings = companyDetails.get(companyDetails.size() - 1);
            return strings[0];
        } else {
            return null;
        }
    }

    /**
     * Joins each company row to its currency by currency_id and returns the last joined row as
     * three strings: address, website and currency symbol. A company whose currency_id matches no
     * currency drops out of the inner join; if nothing matches, the result is null.
     */
    public static String[] findLatestAddressInfo(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<CompanyDetailsEntity, Integer> colorDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
        GenericRawResults<String[]> rawResults = colorDao.queryRaw("select cd.address,cd.website,c.currency_symbol from company_details cd inner join currencies c where cd.currency_id=c.id", new String[]{});
        List<String[]> companyDetails = rawResults.getResults();
        if (companyDetails.size() > 0) {
            return companyDetails.get(companyDetails.size() - 1);
        } else {
            return null;
        }
    }
    
    /**
     * Returns null for a null id, or when refresh() reports that no row was read. The lookup uses
     * the connection source passed in, while the returned object's own mainDao comes from the
     * shared connection.
     */
    public static CompanyDetails loadById(JdbcConnectionSource connectionSource,Integer id) throws Exception {
        Dao<CompanyDetailsEntity, Integer> colorDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
        if(id!=null) {
            CompanyDetails cd = new CompanyDetails();
            cd.setId(id);
            if(colorDao.refresh(cd)!=0)
            return cd;
        }
        return null;        
    }
    /**
     * Multiplies the running value by 79 and adds each field's hash, counting null as 0; for id 5,
     * the first step gives 79 * 3 + 5 = 242. gstin, taxationType, signaturePicture,
     * showCurrencyCode, invoices and the DAO fields are left out, the same set equals ignores, so
     * equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + this.id;
        hash = 79 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 79 * hash + (this.address != null ? this.address.hashCode() : 0);
        hash = 79 * hash + (this.zip != null ? this.zip.hashCode() : 0);
        hash = 79 * hash + (this.city != null ? this.city.hashCode() : 0);
        hash = 79 * hash + (this.email != null ? this.email.hashCode() : 0);
        hash = 79 * hash + (this.telephone != null ? this.telephone.hashCode() : 0);
        hash = 79 * hash + (this.website != null ? this.website.hashCode() : 0);
        hash = 79 * hash + (this.logo != null ? this.logo.hashCode() : 0);
        hash = 79 * hash + (this.details != null ? this.details.hashCode() : 0);
        hash = 79 * hash + (this.tin != null ? this.tin.hashCode() : 0);
        hash = 79 * hash + (this.pan != null ? this.pan.hashCode() : 0);
        hash = 79 * hash + (this.stn != null ? this.stn.hashCode() : 0);
        hash = 79 * hash + (this.state != null ? this.state.hashCode() : 0);
        hash = 79 * hash + (this.currency != null ? this.currency.hashCode() : 0);
        hash = 79 * hash + (this.taxLabel != null ? this.taxLabel.hashCode() : 0);
        hash = 79 * hash + (this.service != null ? this.service.hashCode() : 0);
        hash = 79 * hash + (this.taxIdLabel != null ? this.taxIdLabel.hashCode() : 0);
        return hash;
    }

    /**
     * Because of getClass(), a CompanyDetails never equals a plain CompanyDetailsEntity or another
     * subclass holding the same values; the checks cover the same fields hashCode uses, and two
     * nulls count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CompanyDetails other = (CompanyDetails) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.address == null) ? (other.address != null) : !this.address.equals(other.address)) {
            return false;
        }
        if ((this.zip == null) ? (other.zip != null) : !this.zip.equals(other.zip)) {
            return false;
        }
        if ((this.city == null) ? (other.city != null) : !this.city.equals(other.city)) {
            return false;
        }
        if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email)) {
            return false;
        }
        if ((this.telephone == null) ? (other.telephone != null) : !this.telephone.equals(other.telephone)) {
            return false;
        }
        if ((this.website == null) ? (other.website != null) : !this.website.equals(other.website)) {
            return false;
        }
        if ((this.logo == null) ? (other.logo != null) : !this.logo.equals(other.logo)) {
            return false;
        }
        if ((this.details == null) ? (other.details != null) : !this.details.equals(other.details)) {
            return false;
        }
        if ((this.tin == null) ? (other.tin != null) : !this.tin.equals(other.tin)) {
            return false;
        }
        if ((this.pan == null) ? (other.pan != null) : !this.pan.equals(other.pan)) {
            return false;
        }
        if ((this.stn == null) ? (other.stn != null) : !this.stn.equals(other.stn)) {
            return false;
        }
        // state, service and currency are first compared by reference, which also makes two nulls
        // match, before equals is called.
        if (this.state != other.state && (this.state == null || !this.state.equals(other.state))) {
            return false;
        }
        if ((this.taxLabel == null) ? (other.taxLabel != null) : !this.taxLabel.equals(other.taxLabel)) {
            return false;
        }
        if (this.service != other.service && (this.service == null || !this.service.equals(other.service))) {
            return false;
        }
        if ((this.taxIdLabel == null) ? (other.taxIdLabel != null) : !this.taxIdLabel.equals(other.taxIdLabel)) {
            return false;
        }
        if (this.currency != other.currency && (this.currency == null || !this.currency.equals(other.currency))) {
            return false;
        }
        return true;
    }

    public Dao<CompanyDetailsEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * Replaces the DAO that insert, update, delete and findById use.
     */
    public void setMainDao(Dao<CompanyDetailsEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

}
