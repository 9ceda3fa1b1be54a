/*
 * Wraps one FacturiStornateEntity row with a DAO on the shared connection, exposing create, find,
 * update and delete. The id constructor prepares the DAO and loads that row, while the entity
 * constructor only copies fields.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.FacturiStornateEntity;

public class FacturiStornate extends FacturiStornateEntity {

    private Dao<FacturiStornateEntity, Integer> dao;
    private JdbcConnectionSource connection = Common.connection.getConnection();

    /**
     * Does not chain to this(0), so dao stays null here until initDao or setMainDao sets it.
     */
    public FacturiStornate(FacturiStornateEntity entity) {
        id = entity.getId();
        facturaId = entity.getFacturaId();
        dataStornarii = entity.getDataStornarii();
        valoare1 = entity.getValoare1();
        valoare2 = entity.getValoare2();
    }

    public FacturiStornate() {
        this(0);
    }

    /**
     * A null or zero id only prepares the DAO. Errors are printed and leave default fields.
     */
    public FacturiStornate(Integer id) {

        if (connection != null) {
            try {
                dao = DaoManager.createDao(connection, FacturiStornateEntity.class);
                if( id != null && id != 0) {
                    setId(id);
                    dao.refresh(this);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Must run, or setMainDao be used, before the CRUD methods on objects built from an entity.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(),
                    FacturiStornateEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        dao.create(this);
    }

    public FacturiStornateEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    public Dao<FacturiStornateEntity, Integer> getMainDao() {
        return dao;
    }

    /**
     * Replaces the DAO used by create, update, delete and findById.
     */
    public void setMainDao(Dao<FacturiStornateEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

}
