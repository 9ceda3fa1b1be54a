/*
 * Wraps a tax-combo row with its own ORMLite DAO so the object can load, insert, update and delete
 * itself. The no-argument and copy constructors both go through the Integer one. That constructor
 * builds the DAO from the shared connection and, for a non-zero id, refreshes the fields from the
 * database. The copy constructor then overwrites the fields from the given entity. insert, update,
 * delete and findById all go through mainDao, so they need a DAO from construction, initDao or
 * setMainDao.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.TaxComboEntity;

public class TaxCombo extends TaxComboEntity {

    private Dao<TaxComboEntity, Integer> mainDao;
    /**
     * Read from the shared connection when the object is built, before any constructor body runs.
     * If it is null, the constructors leave mainDao null.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public TaxCombo(TaxComboEntity taxComboEntity) {
        // Passing 0 builds the DAO without a database read, so the fields copied below are not
        // overwritten by a refresh.
        this(0);
        this.id = taxComboEntity.getId();
        this.mainTax = taxComboEntity.getMainTax();
        this.componentTax = taxComboEntity.getComponentTax();
    }
    

    public TaxCombo() {
        this(0);
    }

    public TaxCombo(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, TaxComboEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                // Errors are printed. When a stored id was asked for they are also rethrown, so the
                // caller never gets a partly loaded object; otherwise the object may have no DAO.
                e.printStackTrace();
                if (id != null && id != 0) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Fetches the connection again rather than using connectionSource, so it can supply a DAO when
     * none was made at construction.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), TaxComboEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Uses only the DAO and not this object's fields; it returns a plain entity, or whatever
     * ORMLite gives for an id with no row.
     */
    public TaxComboEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    public Dao<TaxComboEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<TaxComboEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
    
    @Override
    public int hashCode() {
        // Worked example: id 1 with both taxes null gives 97*7+1 = 680, then 65960, then 6398120.
        int hash = 7;
        hash = 97 * hash + this.id;
        hash = 97 * hash + (this.mainTax != null ? this.mainTax.hashCode() : 0);
        hash = 97 * hash + (this.componentTax != null ? this.componentTax.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a plain TaxComboEntity never equals a TaxCombo, even when
        // all fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TaxCombo other = (TaxCombo) obj;
        if (this.id != other.id) {
            return false;
        }
        // Null-safe comparison: two nulls match, and a null against a non-null does not.
        if (this.mainTax != other.mainTax && (this.mainTax == null || !this.mainTax.equals(other.mainTax))) {
            return false;
        }
        if (this.componentTax != other.componentTax && (this.componentTax == null || !this.componentTax.equals(other.componentTax))) {
            return false;
        }
        return true;
    }


}
