/*
 * Wraps a release row through ORMLite. Each instance builds its own DAO from the shared connection
 * in Common when it is constructed, and its create, findById, update and delete methods act
 * through that DAO. The static helpers take a connection source explicitly and build a throwaway
 * DAO per call; loadCurrent and updateCurrent address the row whose id is defaultId. The copy
 * constructor turns a ReleaseEntity returned by a query into a Release, and equals and hashCode
 * compare the five persisted fields.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.ReleaseEntity;

public class Release extends ReleaseEntity {    
    // id of the row holding the current release
    public static int defaultId = 1;  
    
    private Dao<ReleaseEntity,Integer> mainDao ;
    /**
     * Evaluated before any constructor body runs; when it is null, mainDao stays null, so initDao
     * or setMainDao must run before create, findById, update or delete.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    
    public Release(ReleaseEntity releaseEntity) {
        // Delegating with 0 builds the DAO and refreshes row 0 first; the copies below then
        // overwrite what that refresh loaded.
        this(0);
        this.id=releaseEntity.getId();
        this.version=releaseEntity.getVersion();
        this.year=releaseEntity.getYear();
        this.releaseNotes=releaseEntity.getReleaseNotes();
        this.showNotes=releaseEntity.isShowNotes();
    }
      
    public Release() {
        this(0);
    }
    public Release(Integer id) {
        if(connectionSource != null){
            try{
                this.mainDao = DaoManager.createDao(connectionSource, ReleaseEntity.class);
                // Any non-null id, 0 included, is loaded from the database; failures are only
                // printed.
                if(id != null){
                    this.setId(id);
                    this.mainDao.refresh(this);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    public void initDao(){
        try{
             this.mainDao = DaoManager.createDao(Common.connection.getConnection(), ReleaseEntity.class);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public void create() throws Exception{
        this.mainDao.create(this);
    }
    
    public ReleaseEntity findById(Integer id) throws Exception{
        return this.mainDao.queryForId(id);
    }
    
    public void update() throws Exception{
        this.mainDao.update(this);
    }
    
    public void delete() throws Exception{
        this.mainDao.delete(this);
    }  
    
    public static void insert(JdbcConnectionSource connectionSource,Release version) throws SQLException{
        Dao<ReleaseEntity,Integer> versionDao = DaoManager.createDao(connectionSource, ReleaseEntity.class);
        versionDao.create(version);
    }
    
    public static ReleaseEntity findByVersion(JdbcConnectionSource connectionSource,String version) throws SQLException{
        Dao<ReleaseEntity, Integer> versionDao = DaoManager.createDao(connectionSource, ReleaseEntity.class);
        PreparedQuery<ReleaseEntity> pq = versionDao.queryBuilder().where().eq("version",version).prepare(); 
        List<ReleaseEntity> list =versionDao.query(pq);
        // Only the first matching row is returned; if several share the version, the database's
        // result order decides which.
        if(list.size() > 0)
            return list.get(0);
        else
            return null;
    }
    
    public static Release loadCurrent(SBConnection connection) throws SQLException{
        Dao<ReleaseEntity, Integer> versionDao = DaoManager.createDao(connection.getConnection(), ReleaseEntity.class);
        ReleaseEntity entity = versionDao.queryForId(defaultId);
        return new Release(entity);
    }
    
    public static void updateCurrent(JdbcConnectionSource connectionSource,Release release) throws SQLException{
        Dao<ReleaseEntity, Integer> versionDao = DaoManager.createDao(connectionSource, ReleaseEntity.class);
        // The caller's object is changed in place, so the update always targets row defaultId
        // whatever id it carried before.
        release.setId(defaultId);
        versionDao.update(release);
    }  

    @Override
    public int hashCode() {
        // Uses the same fields equals compares, so equal objects hash alike; e.g. id 1, other
        // fields null and showNotes false gives 5 -> 146 -> 4234 -> 122786 -> 3560794 ->
        // 110384614, and larger values wrap on int overflow.
        int hash = 5;
        hash = 29 * hash + this.id;
        hash = 29 * hash + (this.version != null ? this.version.hashCode() : 0);
        hash = 29 * hash + (this.year != null ? this.year.hashCode() : 0);
        hash = 29 * hash + (this.releaseNotes != null ? this.releaseNotes.hashCode() : 0);
        hash = 31 * hash + (this.showNotes ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact runtime class is required, so a Release never equals a plain ReleaseEntity with
        // identical fields; mainDao and connectionSource are not compared.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Release other = (Release) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.version == null) ? (other.version != null) : !this.version.equals(other.version)) {
            return false;
        }
        if ((this.releaseNotes == null) ? (other.releaseNotes != null) : !this.releaseNotes.equals(other.releaseNotes)) {
            return false;
        }
        if (this.showNotes != other.showNotes) {
            return false;
        }
        if ((this.year == null) ? (other.year != null) : !this.year.equals(other.year)) {
            return false;
        }
        return true;
    }

    public Dao<ReleaseEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<ReleaseEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
    
}
