/*
 * Wraps one expense line item with its own DAO on the shared connection. The id constructor loads
 * a row, and the entity constructor copies selected fields onto a fresh instance. Instance CRUD
 * goes through the held DAO, which callers may replace, while the static save inserts on any given
 * connection source.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.ExpenseItemEntity;

public class ExpenseItem extends ExpenseItemEntity {

    private Dao<ExpenseItemEntity, Integer> dao;
    private JdbcConnectionSource connection = Common.connection.getConnection();

    /**
     * Copies only id, name, unit, price and tax; other inherited fields keep their defaults.
     */
    public ExpenseItem(ExpenseItemEntity entity) {
        this(0);
        id = entity.getId();
        name = entity.getName();
        measuringUnit = entity.getMeasuringUnit();
        price = entity.getPrice();
        tax = entity.getTax();
    }

    public ExpenseItem() {
        this(0);
    }

    /**
     * A null or zero id only prepares the DAO. Failures are printed, and dao may stay null.
     */
    public ExpenseItem(Integer id) {

        if (connection != null) {
            try {
                dao = DaoManager.createDao(connection, ExpenseItemEntity.class);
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
     * Rebuilds the DAO when construction left it null; create, update, delete and findById all
     * need it.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(),
                    ExpenseItemEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        dao.create(this);
    }

    public ExpenseItemEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    /**
     * Builds its own DAO on the given source and does not touch any instance DAO.
     */
    public static void save(JdbcConnectionSource connectionSource, ExpenseItemEntity expenseItemEntity) throws SQLException {
        Dao<ExpenseItemEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseItemEntity.class);
        dao.create(expenseItemEntity);
    }

    public Dao<ExpenseItemEntity, Integer> getMainDao() {
        return dao;
    }

    /**
     * Replaces the DAO that the instance CRUD methods use.
     */
    public void setMainDao(Dao<ExpenseItemEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

}
