/*
 * Stores key/value settings grouped by a numeric config id. An instance carries its own ORMLite
 * DAO to load, insert, update and delete itself, while the static helpers build a DAO on a given
 * connection source for each call. saveValue ties the helpers together: it takes the highest
 * config id from findConfigId and then updates or inserts the key under that id. The lookups bind
 * the key through a SelectArg, so the key reaches the database as a query parameter and not as
 * text inside the SQL.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.ConfigEntity;

public class Config extends ConfigEntity {

    private Dao<ConfigEntity, Integer> mainDao;
    /**
     * Read when the object is built, after super() and before any constructor body runs.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Unlike the other constructors, this one does not chain to this(0), so mainDao stays null;
     * call initDao or setMainDao before insert, update, delete or findById.
     */
    public Config(ConfigEntity config) {
        this.id = config.getId();
        this.configId = config.getConfigId();
        this.key = config.getKey();
        this.value = config.getValue();
    }

    public Config() {
        this(0);

    }

    /**
     * An id of null or 0 leaves an empty setting; any other id loads that row through refresh().
     * Exceptions are printed and swallowed, which can leave mainDao null.
     */
    public Config(Integer id) {
        super();
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), ConfigEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insert, update and delete write through mainDao; update and delete find the row by the id
     * field.
     */
    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a separate entity, or null when no row has that id, and leaves this object
     * unchanged.
     */
    public ConfigEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    public Dao<ConfigEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<ConfigEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    public static int findConfigId(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
        // Ordering by config_id descending and taking the first row gives the largest config id
        // present; rows with config ids 1, 1 and 3 give 3.
        PreparedQuery<ConfigEntity> preparedQuery = configDao.queryBuilder().orderBy("config_id", false).limit(1L).prepare();
        ConfigEntity config = configDao.queryForFirst(preparedQuery);
        if (config != null) {
            return config.getConfigId();
        } else {
            // An empty table yields 1, so the first saved setting is filed under config id 1.
            return 1;
        }
    }

    public static String findValueByConfigIdAndKey(JdbcConnectionSource connectionSource, int configId, String key) throws SQLException {
        SelectArg conditionKey = new SelectArg();
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
        // The key is bound after prepare(); a SelectArg's value is read when the query runs, so
        // setting it afterwards still applies.
        PreparedQuery<ConfigEntity> preparedQuery = configDao.queryBuilder().where().eq("config_id", configId).and().eq("key", conditionKey).prepare();
        conditionKey.setValue(key);
        // If several rows match, the first one returned wins; none gives null.
        ConfigEntity config = configDao.queryForFirst(preparedQuery);
        if (config != null) {
            return config.getValue();
        } else {
            return null;
        }
    }

    /**
     * Ignores the config id, so a key stored under several config ids returns whichever matching
     * row the database hands back first.
     */
    public static String findValueByKey(JdbcConnectionSource connectionSource, String key) throws SQLException {
        SelectArg conditionKey = new SelectArg();
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
        PreparedQuery<ConfigEntity> preparedQuery = configDao.queryBuilder().where().eq("key", conditionKey).prepare();
        conditionKey.setValue(key);
        ConfigEntity config = configDao.queryForFirst(preparedQuery);
        if (config != null) {
            return config.getValue();
        } else {
            return null;
        }
    }

    /**
     * With config ids 1 and 2 present and no row for key "k" under 2, saveValue(cs, "k", "v")
     * inserts a new row (2, "k", "v"), even if "k" exists under 1. A later call with "w" then
     * updates that row's value instead of adding another.
     */
    public static void saveValue(JdbcConnectionSource connectionSource, String key, String value) throws SQLException {
        SelectArg conditionKey = new SelectArg();
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
        int configId = findConfigId(connectionSource);
        PreparedQuery<ConfigEntity> preparedQuery = configDao.queryBuilder().where().eq("config_id", configId).and().eq("key", conditionKey).prepare();
        conditionKey.setValue(key);
        ConfigEntity config = configDao.queryForFirst(preparedQuery);
        if (config != null) {
            config.setValue(value);
            configDao.update(config);
        } else {
            config = new ConfigEntity(configId, key, value);
            configDao.create(config);
        }
    }

    /**
     * Multiplies by 41 and adds the hash of id, configId, key and value, counting null as 0; the
     * DAO fields are left out, as in equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + this.id;
        hash = 41 * hash + (this.configId != null ? this.configId.hashCode() : 0);
        hash = 41 * hash + (this.key != null ? this.key.hashCode() : 0);
        hash = 41 * hash + (this.value != null ? this.value.hashCode() : 0);
        return hash;
    }

    /**
     * Because of getClass(), a Config never equals a plain ConfigEntity; configId is checked by
     * reference first, so two nulls match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Config other = (Config) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.configId != other.configId && (this.configId == null || !this.configId.equals(other.configId))) {
            return false;
        }
        if ((this.key == null) ? (other.key != null) : !this.key.equals(other.key)) {
            return false;
        }
        if ((this.value == null) ? (other.value != null) : !this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

}
