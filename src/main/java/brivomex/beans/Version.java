/*
 * Wraps a row of the version table, holding a version and a year, with its own DAO for loading
 * itself and for insert, update and delete. The static helpers treat the row whose id is defaultId
 * as the current version: loadCurrent reads it and updateCurrent writes over it. insertVersion and
 * findByVersionAndYear work on whatever connection they are given. Load errors in the constructor
 * are only printed.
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
import brivomex.entities.VersionEntity;

public class Version extends VersionEntity {

    /**
     * id of the default version
     */
    public static int defaultId = 1;
    private Dao<VersionEntity, Integer> mainDao;
    /**
     * Taken from the shared connection at construction. When it is null, no DAO is made, and the
     * instance CRUD methods need initDao or setMainDao first.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public Version(VersionEntity versionEntity) {
        // Id 0 skips the refresh, so the copied version and year stay as given.
        this(0);
        this.id = versionEntity.getId();
        this.version = versionEntity.getVersion();
        this.year = versionEntity.getYear();
    }

    public Version() {
        this(0);
    }

    public Version(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, VersionEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                // Because the error is only printed, a failed refresh leaves the id set with
                // version and year unloaded.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the connection anew, so a DAO can be supplied after construction found none.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), VersionEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert() throws Exception {
        mainDao.create(this);
    }

    public VersionEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    /**
     * Creates a fresh DAO each call and inserts the given object. ORMLite sets the id on it if the
     * column is generated.
     */
    public static void insertVersion(JdbcConnectionSource connectionSource, Version version) throws SQLException{
        Dao<VersionEntity, Integer> versionDao = DaoManager.createDao(connectionSource, VersionEntity.class);
        versionDao.create(version);
    }

    public static VersionEntity findByVersionAndYear(JdbcConnectionSource connectionSource, String version, String year) throws SQLException{
        
        Dao<VersionEntity, Integer> versionDao = DaoManager.createDao(connectionSource, VersionEntity.class);
        // Both version and year must match. When several rows match, the first one returned wins;
        // no match gives null.
        PreparedQuery<VersionEntity> pq = versionDao.queryBuilder().where().eq("version",version).and().eq("year", year).prepare();
        
        List<VersionEntity> list = versionDao.query(pq);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * The row with id defaultId must exist. ORMLite's queryForId returns null for a missing id,
     * and the copy constructor calls getId on the entity.
     */
    public static Version loadCurrent(SBConnection connection) throws SQLException {
        Dao<VersionEntity, Integer> versionDao = DaoManager.createDao(connection.getConnection(), VersionEntity.class);
        VersionEntity entity = versionDao.queryForId(defaultId);
        
        return new Version(entity);
    }

    public static void updateCurrent(SBConnection connection, Version version) throws SQLException {
        Dao<VersionEntity, Integer> versionDao = DaoManager.createDao(connection.getConnection(), VersionEntity.class);
        // Overwrites the caller's id with defaultId, so whatever row the object came from, the
        // update always targets the current-version row.
        version.setId(defaultId);
        versionDao.update(version);
    }

    @Override
    public int hashCode() {
        // Worked example: id 1 with version and year null gives 29*5+1 = 146, then 4234, then
        // 122786.
        int hash = 5;
        hash = 29 * hash + this.id;
        hash = 29 * hash + (this.version != null ? this.version.hashCode() : 0);
        hash = 29 * hash + (this.year != null ? this.year.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a VersionEntity never equals a Version with the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Version other = (Version) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.version == null) ? (other.version != null) : !this.version.equals(other.version)) {
            return false;
        }
        if ((this.year == null) ? (other.year != null) : !this.year.equals(other.year)) {
            return false;
        }
        return true;
    }

    public Dao<VersionEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<VersionEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

}
