/*
 * Maps rows of the service_tax_services table through ORMLite in the same way as the Release bean.
 * Each instance builds its own DAO from Common's shared connection at construction, and create,
 * findById, update and delete then act through it. The static finders take an SBConnection, build
 * a DAO per call and wrap the first matching row in a new ServiceTaxService through the copy
 * constructor. Two constructors fill fields either from an existing entity or from individual
 * values without reading a row. equals and hashCode cover the eight persisted fields.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.ServiceTaxServiceEntity;

/**
 * class for service_tax_services table
 */
@DatabaseTable(tableName = "service_tax_services")
public class ServiceTaxService extends ServiceTaxServiceEntity {
	private Dao<ServiceTaxServiceEntity,Integer> dao=null;	
	/**
	 * Evaluated before each constructor body; when it is null, dao stays null and the instance
	 * methods cannot be used.
	 */
	private JdbcConnectionSource connectionSource = Common.connection.getConnection();
	
	public ServiceTaxService(ServiceTaxServiceEntity serviceTaxService) {
		// this(0) only builds the DAO, because id 0 skips the refresh, so the values copied below
		// are the object's whole state.
		this(0);
		id = serviceTaxService.getId();
		serviceCategory = serviceTaxService.getServiceCategory();
		introductionDate = serviceTaxService.getIntroductionDate();
		taxCollection=serviceTaxService.getTaxCollection();
		otherReceipts=serviceTaxService.getOtherReceipts();
		deductRefunds=serviceTaxService.getDeductRefunds();
		educationCess=serviceTaxService.getEducationCess();
		deleted=serviceTaxService.getDeleted();
	}
	
	/**
	 * No id is assigned here, so the id field keeps whatever the entity class initialises it to;
	 * taxcollection and otherreceipts feed taxCollection and otherReceipts.
	 */
	public ServiceTaxService(String serviceCategory,Date introductionDate,String taxcollection,String otherreceipts,String deductRefunds,String educationCess,String deleted){
		this(0);
		this.serviceCategory=serviceCategory;
		this.introductionDate=introductionDate;
		this.taxCollection=taxcollection;
		this.otherReceipts=otherreceipts;
		this.deductRefunds=deductRefunds;
		this.educationCess=educationCess;
		this.deleted=deleted;
	}
    
    /**
     * default constructor
     */
    public ServiceTaxService() {
        this(0);
    }
    
    /**
     * alternate constructor, loads values from database, for given id
     * @param id
     */
    public ServiceTaxService(Integer id) {
        if(connectionSource != null){
            try{
                this.dao = DaoManager.createDao(connectionSource, ServiceTaxServiceEntity.class);
                // Both null and 0 mean a new, unsaved object, so no row is read for them.
                if(id != null && id != 0){
                    this.setId(id);
                    this.dao.refresh(this);
                }
            }catch(Exception e){
                e.printStackTrace();
                // The stack trace is printed in every case, but only a failed load for a real id
                // is rethrown unchecked, so callers never receive a half-filled object; a DAO
                // failure for a blank object is swallowed.
                if(id != null && id != 0){
                    throw new RuntimeException(e);
                }
            }
        }
    }
    
    /**
     * this method performs insert operation
     * @throws Exception
     */
    public void create() throws Exception{
        this.dao.create(this);
    }
    
    /**
     * this method finds the service tax service, by service tax service id
     * @param id
     * @return ServiceTaxServiceEntity
     * @throws Exception
     */
    public ServiceTaxServiceEntity findById(Integer id) throws Exception{
        return this.dao.queryForId(id);
    }
    
    /**
     * this method updates details
     * @throws Exception
     */
    public void update() throws Exception{
        this.dao.update(this);
    }
    
    /**
     * this method removes details
     * @throws Exception
     */
    public void delete() throws Exception{
        this.dao.delete(this);
    }    
	
	/**
	 * this method finds the service tax service with id 1
	 * @param connection
	 * @return the service, or null if not found or on error
	 */
	public static ServiceTaxService findFirst(SBConnection connection){
        try {
        	Dao<ServiceTaxServiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), ServiceTaxServiceEntity.class);
        	// Looks up the fixed id 1 rather than the lowest id, so it returns null when row 1 is
        	// absent even if other rows exist.
        	PreparedQuery<ServiceTaxServiceEntity> pq = dao.queryBuilder().where().eq("id", 1).prepare();
        	List<ServiceTaxServiceEntity> list=dao.query(pq);
        	if(list != null && list.size() > 0){
        	    return new ServiceTaxService(list.get(0));
        	}
        } catch (SQLException ex) {
          ex.printStackTrace();
        }
        return null;
	}

	/**
	 * this method finds the service tax service, by service category
	 * @param connection
	 * @param serviceCategory
	 * @return the service, or null if not found
	 */
	public static ServiceTaxService findByServiceCategory(SBConnection connection, String serviceCategory) throws Exception{
	    if (serviceCategory != null && serviceCategory.contains("'")) {
	      /*
	       * escape single quotes for the query
	       */
	      serviceCategory = serviceCategory.replaceAll("'", "''");
	    }
		Dao<ServiceTaxServiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), ServiceTaxServiceEntity.class);
    	PreparedQuery<ServiceTaxServiceEntity> pq = dao.queryBuilder().where().eq("service_category", serviceCategory).prepare();
    	// Only the first matching row is wrapped; any other rows sharing the category are ignored.
    	List<ServiceTaxServiceEntity> list=dao.query(pq);
	    if(list != null && list.size() > 0){
	      return new ServiceTaxService(list.get(0));
	    }
    	return null;
	}

    @Override
    public int hashCode() {
        // Applies multiplier 54 at every step over the same fields equals checks; e.g. id 2 gives
        // 7*54+2 = 380, and with every later field null each step just multiplies by 54 (20520,
        // 1108080, 59836320), so the value overflows and wraps within a few more steps.
        int hash = 7;
        hash = 54 * hash + this.id;
        hash = 54 * hash + (this.serviceCategory != null ? this.serviceCategory.hashCode() : 0);
        hash = 54 * hash + (this.introductionDate != null ? this.introductionDate.hashCode() : 0);
        hash = 54 * hash + (this.taxCollection != null ? this.taxCollection.hashCode() : 0);
        hash = 54 * hash + (this.otherReceipts != null ? this.otherReceipts.hashCode() : 0);
        hash = 54 * hash + (this.deductRefunds != null ? this.deductRefunds.hashCode() : 0);
        hash = 54 * hash + (this.educationCess != null ? this.educationCess.hashCode() : 0);
        hash = 54 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so a ServiceTaxServiceEntity or another subclass never compares
        // equal.
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        final ServiceTaxService other = (ServiceTaxService) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.serviceCategory == null) ? (other.serviceCategory != null) : !this.serviceCategory.equals(other.serviceCategory)) {
            return false;
        }
        // The same reference, including both being null, counts as equal; otherwise Date.equals
        // decides, and a null on this side alone fails.
        if (this.introductionDate != other.introductionDate && (this.introductionDate == null || !this.introductionDate.equals(other.introductionDate))) {
            return false;
        }
        if ((this.taxCollection == null) ? (other.taxCollection != null) : !this.taxCollection.equals(other.taxCollection)) {
            return false;
        }
        if ((this.otherReceipts == null) ? (other.otherReceipts != null) : !this.otherReceipts.equals(other.otherReceipts)) {
            return false;
        }
        if ((this.deductRefunds == null) ? (other.deductRefunds != null) : !this.deductRefunds.equals(other.deductRefunds)) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.educationCess == null) ? (other.educationCess != null) : !this.educationCess.equals(other.educationCess)) {
            return false;
        }
        return true;
    }
    
}
