/*
 * Wraps a packing slip line, which carries the ordered quantity and unit alongside a separate
 * shipped quantity and unit, and uses a DAO from the shared connection to load and save itself.
 * The static insertRecord writes any such entity through a connection source the caller passes in
 * instead.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.PackingSlipProductEntity;

public class PackingSlipProduct extends PackingSlipProductEntity {
    private Dao<PackingSlipProductEntity, Integer>  mainDao;
    private JdbcConnectionSource                    connectionSource = null;
    
    public PackingSlipProduct(PackingSlipProductEntity entity) {
        // Delegating with id 0 sets up the DAO without reading a row, before the fields are copied
        // from the entity.
        this((Integer)0);
        this.id = entity.getId();
        this.product = entity.getProduct();
        this.packingSlip = entity.getPackingSlip();
        this.name = entity.getName();
        this.description = entity.getDescription();
        this.measuringUnit = entity.getMeasuringUnit();
        this.quantity = entity.getQuantity();
        this.shipMeasuringUnit = entity.getShipMeasuringUnit();
        this.shipQuantity = entity.getShipQuantity();
    }

    public PackingSlipProduct() {
        this((Integer)0);
    }
    
    public PackingSlipProduct(Integer id) {
        this.connectionSource = Common.connection.getConnection();
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, PackingSlipProductEntity.class);
                // Null or zero means a new line; other ids are loaded into this object by refresh.
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void initMainDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), PackingSlipProductEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public void insert() throws Exception {
        mainDao.create(this);
    }

    public PackingSlipProductEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    /**
     * Creates a fresh DAO on each call, independent of any instance DAO; errors propagate to the
     * caller.
     */
    public static void insertRecord(JdbcConnectionSource connectionSource, PackingSlipProductEntity packingSlipProducts) throws SQLException {
        Dao<PackingSlipProductEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipProductEntity.class);
        dao.create(packingSlipProducts);
    }
    
    public Dao<PackingSlipProductEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<PackingSlipProductEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
