/*
 * Describes one company found on disk and builds those descriptions by scanning company folders.
 * listCompanies walks each subfolder, opens its SQLite database through ORMLite, and reads the
 * newest logo and name from company_details and the highest invoice rowid. It then builds a
 * Company whose ECR label is set from an id at construction. getTestCompany does the same under a
 * fixed test folder. The nested OnlineStatus holds licence state, and listCompanies attaches one
 * only to companies whose database file the Common check reports as marked.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import brivomex.entities.CompanyDetailsEntity;
import brivomex.util.Modules;

/**
 * Serializable, so for a write to succeed, every non-null field it reaches, Modules and
 * OnlineStatus included, must be serializable too.
 */
public class Company implements Serializable{
    
	private static final long serialVersionUID = 171254690215533065L;
	
	/**
	 * When built by the listing methods, name is the folder name; dbName is the name read from
	 * company_details, or the folder name for the test company.
	 */
	String name, dbName, path, logoPath;
    boolean active;
    /**
     * Highest invoice rowid found in the database, or 0 when there are no invoices.
     */
    int lastFacturaId;
    /**
     * Stays 0 unless setMaxClients is called; the listing methods never set it.
     */
    int maxClients = 0;
    Modules modules;
    /**
     * Null unless set; listCompanies sets it only for marked databases.
     */
    OnlineStatus onlineStatus;
    /**
     * Display label derived from the ECR id; the constructor replaces this initial value through
     * setECRType.
     */
    String ecrType = "";
    
    /**
     * The ECR id itself is not stored; only its label survives, so getECRType cannot give the id
     * back.
     */
    public Company(String name, String path, String logoPath, boolean active, int lastFacturaId , Modules modules, int ecr_id, String dbName) {
        this.name = name;
        this.path = path;
        this.logoPath = logoPath;
        this.active = active;
        this.lastFacturaId = lastFacturaId;
        this.modules = modules;
        this.dbName = dbName;
        this.setECRType(ecr_id);
    }
    
    /**
     * Ids 1 to 5 each map to a fixed label; 0 and any other value, negatives included, give
     * "None". For example, id 9 falls to default.
     */
    public void setECRType(int ecr_id) {    	
    	switch (ecr_id) {
	        case 0: {
	        	ecrType = "None";
	        	break;
	        }       	
	        case 1: {
	        	ecrType = "Datecs";
	        	break;
	        }	        
	        case 2: {            	
	        	ecrType = "Eltrade";
	        	break;
	        }
	        case 3: {           	
	        	ecrType = "Sapel";
	        	break;
	        }
	        case 4: {            	
	        	ecrType = "Activa";
	        	break;
	        }
	        case 5: {
	        	ecrType = "Partner 500 EJ";
	        	break;
	        }
	        default: {
	        	ecrType = "None";
	        	break;
	        }
    	}
    }
    
    public String getECRType() {
    	return ecrType;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getLastFacturaId() {
        return lastFacturaId;
    }

    public void setLastFacturaId(int lastFacturaId) {
        this.lastFacturaId = lastFacturaId;
    }

    public OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(OnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public Modules getModules() {
        return modules;
    }

    public void setModules(Modules modules) {
        this.modules = modules;
    }

    public int getMaxClients() {
        return maxClients;
    }

    public void setMaxClients(int maxClients) {
        this.maxClients = maxClients;
    }

    /**
     * Returns just the name, so anything that renders a Company through toString shows the
     * company's name.
     */
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Delegates with an empty key; fkey must not be null, because listCompanies calls equals on
     * it.
     */
    public static Vector<Company> getCompaniesList() {
        return listCompanies("");
    }
    
    /**
     * Scans each direct subfolder of the companies path that holds dbfile/brivomex.db. Only the
     * folder whose name equals fkey is marked active. Folders without a database are skipped
     * silently.
     */
    public static Vector<Company> listCompanies(String fkey) {
        // Folder names come from SBConstants.companiesPath, but the database checks below resolve
        // them under Common.companiesPath2.
        final File dir = new File(SBConstants.companiesPath);
        File[] files; 
        String dbName;
        
        
        // Keeps only subdirectories; plain files at the top level are ignored.
        files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() && pathname.getParentFile().equals(dir);
            }
        });
        
        Vector<Company> companies = new Vector<Company>();
        
        for (File file: files) {
            String firma = file.getName();            
            // Reset for each folder so that, when a query returns no rows, values read for one
            // company never carry over to the next.
            dbName = null;
            String logo = null;
            int lastId = 0;
            int ecrId= 0;
            String modules = "0";
            
            
            // Any exception inside this block drops only the current folder: the stack trace is
            // printed and the loop moves on.
            try {
            	//check if database must be marked
            	boolean blacklisted = Common.isMarkedFile(Common.companiesPath2+"/"+firma+"/dbfile/" + "brivomex.db");
            	// When the check reports the file as marked, markFile is called with the database
            	// path and that path plus an "x" suffix; the flag is kept so a status can be
            	// attached further down.
            	if(blacklisted == true){
                	Common.markFile(Common.companiesPath2+"/"+firma+"/dbfile/" + "brivomex.db", Common.companiesPath2+"/"+firma+"/dbfile/"+"brivomex.db"+"x", false);
            	}
            	
            	File dbfile = new File(Common.companiesPath2+"/"+firma+"/dbfile/"+"brivomex.db");
                if(dbfile.exists()){                
                    if(!dbfile.canWrite()){
                    	// The result of setWritable is not checked; a file that stays read-only is
                    	// still opened below.
                    	dbfile.setWritable(true);
                    }               
                    // The URL is built from Common.getDbPath(firma), not from dbfile, so the
                    // existence check above guards this open only when both resolve to the same
                    // file.
                    String url = "jdbc:sqlite:" + Common.getDbPath(firma);                
                    JdbcConnectionSource connectionSource = new JdbcConnectionSource(url);       
                    Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);                
                    // The newest row by id wins; an empty table leaves logo null, which later
                    // gives an empty logo path.
                    GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT logo FROM company_details ORDER BY id DESC LIMIT 1");
                    for (String[] resultArray : rawResults) {
                        logo = resultArray[0];                    
                    }
                    rawResults.close();
                    
                    
                    // check if DB name exists
                    try{
                    	rawResults = dao.queryRaw("SELECT name FROM company_details ORDER BY id DESC LIMIT 1");        
                        for (String[] resultArray : rawResults) {
                            dbName = resultArray[0];                    
                        }        
                        rawResults.close();
                    }catch(Exception ec1){
                    	
                    }

                                                                   

                    // SQLite's implicit rowid of the last invoice serves as the last factura id;
                    // with no invoices, lastId stays 0.
                    rawResults = dao.queryRaw("SELECT rowid FROM invoices ORDER BY rowid DESC LIMIT 1");
                    for (String[] resultArray : rawResults) {
                        lastId = Integer.parseInt(resultArray[0]);                    
                    }
                    rawResults.close();
                    
                    boolean active = false;
                    if (fkey.equals(firma)) {
                        active = true;
                    }
                    
                    // Example: logo "stamp.png" in folder companies/Acme gives
                    // companies/Acme/logos/stamp.png; a null or empty logo gives an empty path.
                    String logoPath = logo!=null && !"".equals(logo)?file.getPath()+"/logos/"+logo:"";
                    Company f = new Company(firma, file.getPath(), logoPath, active, lastId, new Modules(modules), ecrId, dbName);
                    //file may be marked above as blacklisted
                    if(blacklisted == true){
                    	// Marked companies get a status from the four-argument constructor, so
                    	// free and code are empty strings and both licence flags are false; the
                    	// message is HTML with a mailto link built from SBConstants.supportEmail.
                    	OnlineStatus os = new OnlineStatus("66842", "Your Sleek Bill license key is not valid for the 2016 version.<br>For details please contact us at <a href='mailto:"+SBConstants.supportEmail+"'>"+SBConstants.supportEmail+"</a>.", "", "");
                    	f.setOnlineStatus(os);
                    }
                    companies.add(f);    
                    if(connectionSource.isOpen()){
                        connectionSource.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        // May be empty when no folder has a database or every folder failed.
        return companies;
    }
    
    
    /**
     * Unlike listCompanies, this reads no name from company_details and never marks the company
     * active. Each folder with a database overwrites f, so the result is the last one processed in
     * listFiles order, or null if none succeeded.
     */
    public static Company getTestCompany() {
    	Company f = null;
        // Relative path, resolved against the process's working directory.
        final File dir = new File("./test_company/");
        File[] files;         
        boolean active;
        String logo;
        int lastId;
        int ecrId;
        String modules;
        
        files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() && pathname.getParentFile().equals(dir);
            }
        });
        
        for (File file: files) {
            String firma = file.getName();            
            logo = null;
            lastId = 0;
            ecrId= 0;
            modules = "0";
            
            
            try {
            	File dbfile = new File("./test_company/"+"/"+firma+"/dbfile/"+"brivomex.db");
                if(dbfile.exists()){                
                    if(!dbfile.canWrite()){
                    	dbfile.setWritable(true);
                    }               
                    // The URL comes from Common.getTestDbPath, in the same way listCompanies uses
                    // Common.getDbPath.
                    String url = "jdbc:sqlite:" + Common.getTestDbPath(firma);                
                    JdbcConnectionSource connectionSource = new JdbcConnectionSource(url);       
                    Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);                
                    GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT logo FROM company_details ORDER BY id DESC LIMIT 1");
                    for (String[] resultArray : rawResults) {
                        logo = resultArray[0];                    
                    }
                    rawResults.close();                
                    rawResults = dao.queryRaw("SELECT rowid FROM invoices ORDER BY rowid DESC LIMIT 1");
                    for (String[] resultArray : rawResults) {
                        lastId = Integer.valueOf(resultArray[0]);                    
                    }
                    rawResults.close();
                    
                    active = false;
                    
                    String logoPath = logo!=null && !"".equals(logo)?file.getPath()+"/logos/"+logo:"";
                    // The folder name doubles as dbName here.
                    f = new Company(firma, file.getPath(), logoPath, active, lastId, new Modules(modules), ecrId, firma);                    
                    if(connectionSource.isOpen()){
                        connectionSource.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return f;
    }
    
    /**
     * Licence state for a company. The nine-argument constructor fills key, expiry, modules and
     * limits and leaves free and code null. The other two constructors set free, code and the
     * flags, and leave those fields null, maxClients 0 and specialRegCasa at its initial "0".
     */
    public static class OnlineStatus implements Serializable{
    	
    	private static final long serialVersionUID = -6017902548300554316L;

    	public final static int STATUS_CODE_0 = 0;
        public final static int STATUS_CODE_1 = 1;
        public final static int STATUS_CODE_2 = 2;
        public final static int STATUS_CODE_3 = 3;

        private String respId, cif, message, key, free, code;
        private Date dataExp;
        private Modules modules;
        private int maxClients;
        private String imageThief;
        /**
         * Only the nine-argument constructor overwrites this, and there is no setter.
         */
        private String specialRegCasa = "0";
        private boolean license = false;;
        private boolean premiumInventory = false;

        public OnlineStatus(String respId, String cif, String message, String key, Date dataExp, Modules modules, int maxClients, String imageThief, String specialRegCasa) {
            this.respId = respId;
            this.cif = cif;
            this.message = message;
            this.key = key;
            this.dataExp = dataExp;
            this.modules = modules;
            this.maxClients = maxClients;
            this.imageThief = imageThief;
            this.specialRegCasa = specialRegCasa;
        }

        public OnlineStatus(String respId, String message, String free, String code){
            // Both flags default to false, so getLicenseSuffix then depends only on free.
            this(respId, message, free, code, false, false);
        }

        public OnlineStatus(String respId, String message, String free, String code, boolean license, boolean premiumInventory){
            this.respId = respId;
            this.message = message;
            this.free = free;
            this.code = code;
            this.license = license;
            this.premiumInventory = premiumInventory;
        }

        /**
         * The checks are ordered: free wins over premiumInventory, which wins over license.
         * Example: free "true" with premiumInventory true returns "free", and free null with
         * license true returns "paid". free must equal "true" exactly, so "TRUE" does not count.
         */
        public String getLicenseSuffix(){
            String suffix;

            /*
            se poate distinge intre 4 tipuri de licente:
            - free
            - premium
            - paid
            - fara sufix
             */

            if("true".equals(free)){
                suffix = "free";
            }else if(premiumInventory){
                suffix = "premium";
            }else if(license){
                suffix = "paid";
            }else{
                suffix = "";
            }

            return suffix;
        }

        public String getCif() {
            return cif;
        }

        public void setCif(String cif) {
            this.cif = cif;
        }

        public Date getDataExp() {
            return dataExp;
        }

        public void setDataExp(Date dataExp) {
            this.dataExp = dataExp;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getRespId() {
            return respId;
        }

        public void setRespId(String respId) {
            this.respId = respId;
        }

        public Modules getModules() {
            return modules;
        }

        public void setModules(Modules modules) {
            this.modules = modules;
        }

        public int getMaxClients() {
            return maxClients;
        }

        public void setMaxClients(int maxClients) {
            this.maxClients = maxClients;
        }

        public String getImageThief() {
            return imageThief;
        }

        public void setImageThief(String imageThief) {
            this.imageThief = imageThief;
        }

        public String getSpecialRegCasa() {
            return specialRegCasa;
        }

        public String getFree() {
            return free;
        }

        public void setFree(String free) {
            this.free = free;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean isLicense() {
            return license;
        }

        public void setLicense(boolean license) {
            this.license = license;
        }

        public boolean isPremiumInventory() {
            return premiumInventory;
        }

        public void setPremiumInventory(boolean premiumInventory) {
            this.premiumInventory = premiumInventory;
        }
    }
}
