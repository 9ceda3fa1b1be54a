/*
 * Wraps a reusable expense product row, following the same DAO pattern as the other beans here.
 * The id constructor loads a row, and the entity constructor copies fields, including the deleted
 * flag. Instance create, update, delete and findById use the held DAO, which callers can swap. The
 * static save inserts through any given connection source.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.ExpenseProductEntity;

public class ExpenseProduct extends ExpenseProductEntity {

    private Dao<ExpenseProductEntity, Integer> dao;
    private JdbcConnectionSource connection = Common.connection.getConnection();

    /**
     * Copies id, name, unit, price, tax and deleted onto a fresh instance whose DAO is built but
     * no row is loaded.
     */
    public ExpenseProduct(ExpenseProductEntity entity) {
        this(0);
        id = entity.getId();
        name = entity.getName();
        measuringUnit = entity.getMeasuringUnit();
        price = entity.getPrice();
        tax = entity.getTax();
        deleted = entity.getDeleted();
    }

    public ExpenseProduct() {
        this(0);
    }

    /**
     * A null or zero id skips the refresh. DAO creation or load failures are printed, which leaves
     * dao null or fields at their defaults.
     */
    public ExpenseProduct(Integer id) {

        if (connection != null) {
            try {
                dao = DaoManager.createDao(connection, ExpenseProductEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    dao.refresh(this);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Recreates the DAO from the current shared connection; use it when dao is null.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(),
                    ExpenseProductEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        dao.create(this);
    }

    public ExpenseProductEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    /**
     * Inserts through a DAO made for the given source, separate from the instance's own.
     */
    public static void save(JdbcConnectionSource connectionSource, ExpenseProductEntity expenseProducts) throws SQLException {
        Dao<ExpenseProductEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseProductEntity.class);
        dao.create(expenseProducts);
    }

    public Dao<ExpenseProductEntity, Integer> getMainDao() {
        return dao;
    }

    /**
     * Replaces the DAO used by the instance methods.
     */
    public void setMainDao(Dao<ExpenseProductEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

}
