/*
 * Wraps a currency record so it can load, insert, update and delete itself through an ORMLite DAO,
 * and adds static lookups by currency name or symbol. Each constructor funnels into the Integer
 * constructor, which builds the DAO from the shared connection held by Common and, for a non-zero
 * id, fills the fields from the database. The instance methods use that DAO, so the object must
 * have one before they are called. The static helpers build their own DAO from the connection
 * source they are given. equals and hashCode compare every copied column.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.CurrencyEntity;

public class Currency extends CurrencyEntity
{
    /**
     * Built by the constructor, initDao or setMainDao; insert, loadById, saveChanges and remove
     * all go through it.
     */
    private Dao<CurrencyEntity, Integer> mainDao;

    /**
     * Field initializers run before any constructor body, so this is already set when the Integer
     * constructor tests it; if it is null, no DAO is made.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Goes through this(0), which creates the DAO but loads nothing, then copies the five columns
     * from the given entity so the result can be saved or compared.
     */
    public Currency(CurrencyEntity currenciesEntity)
    {
        this(0);
        this.id = currenciesEntity.getId();
        this.currencySymbol = currenciesEntity.getCurrencySymbol();
        this.currencyName = currenciesEntity.getCurrencyName();
        this.isUsed = currenciesEntity.isUsed();
        this.symbol = currenciesEntity.getSymbol();
    }

    public Currency()
    {
        this(0);
    }

    /**
     * A null or zero id gives an object with a DAO and default fields; any other id is set and
     * then loaded in place by refresh.
     */
    public Currency(Integer id)
    {

        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
                if ( (id != null) && (id != 0))
                {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e)
            {
                // Failures are rethrown unchecked, so a caller never receives an object whose DAO
                // is unset or whose fields were never loaded.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Unlike the constructor, a failure here is only printed, leaving mainDao as it was.
     */
    public void initDao()
    {
        try
        {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), CurrencyEntity.class);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void insert() throws Exception
    {
        mainDao.create(this);
    }

    /**
     * Returns a separate entity read by primary key and does not change this object's fields.
     */
    public CurrencyEntity loadById(Integer id) throws Exception
    {
        return mainDao.queryForId(id);
    }

    public void saveChanges() throws Exception
    {
        mainDao.update(this);
    }

    public void remove() throws Exception
    {
        mainDao.delete(this);
    }


    /**
     * Builds a DAO on the connection it is given rather than the shared one, then inserts the
     * currency as a new row.
     */
    public static void addCurrency(JdbcConnectionSource connectionSource, Currency currency) throws SQLException
    {
        Dao<CurrencyEntity, Integer> currenciesDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
        currenciesDao.create(currency);
    }

    /**
     * Looks up by the currency_name column and returns a Currency copied from the first matching
     * row, or null when none match.
     */
    public static Currency findByName(JdbcConnectionSource connectionSource, String name) throws SQLException
    {
        SelectArg selectArg = new SelectArg();
        Dao<CurrencyEntity, Integer> currencyDao =
                   DaoManager.createDao(connectionSource, CurrencyEntity.class);
        PreparedQuery<CurrencyEntity> prepare =
            currencyDao.queryBuilder().where().eq("currency_name", selectArg)
                                     .prepare();
        // The value is bound after prepare; the argument placeholder is filled when the query
        // runs, so this order works.
        selectArg.setValue(name);
        List<CurrencyEntity> query = currencyDao.query(prepare);
        // With several rows of the same name, only the first one returned by the database is used.
        if (query.size() > 0)
        {
            return new Currency(query.get(0));
        } else
        {
            return null;
        }
    }

    /**
     * Same pattern as findByName but matches the currency_symbol column and accepts any
     * ConnectionSource.
     */
    public static Currency findBySymbol(ConnectionSource connectionSource, String code) throws SQLException
    {
        SelectArg selectArg = new SelectArg();
        Dao<CurrencyEntity, Integer> dao =
                   DaoManager.createDao(connectionSource, CurrencyEntity.class);
        PreparedQuery<CurrencyEntity> prepare =
            dao.queryBuilder().where().eq("currency_symbol", selectArg)
                                     .prepare();
        selectArg.setValue(code);
        List<CurrencyEntity> query = dao.query(prepare);
        if (query.size() > 0)
        {
            return new Currency(query.get(0));
        } else
        {
            return null;
        }
    }

    /**
     * Mixes the same five columns that equals compares, so equal objects hash alike. For id 3 with
     * null strings and isUsed false: 5 becomes 158, then 4898, 151838, 4706978 and finally
     * 145916318.
     */
    @Override
    public int hashCode()
    {
        int hash = 5;
        hash = 31 * hash + this.id;
        hash = 31 * hash + (this.currencySymbol != null ? this.currencySymbol.hashCode() : 0);
        hash = 31 * hash + (this.currencyName != null ? this.currencyName.hashCode() : 0);
        hash = 31 * hash + (this.isUsed ? 1 : 0);
        hash = 31 * hash + (this.symbol != null ? this.symbol.hashCode() : 0);
        return hash;
    }

    /**
     * Because getClass is compared, a Currency is never equal to a plain CurrencyEntity or a
     * subclass, even with identical columns.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Currency other = (Currency) obj;
        if (this.id != other.id)
        {
            return false;
        }
        if ((this.currencySymbol == null) ? (other.currencySymbol != null) : !this.currencySymbol.equals(other.currencySymbol))
        {
            return false;
        }
        if ((this.currencyName == null) ? (other.currencyName != null) : !this.currencyName.equals(other.currencyName))
        {
            return false;
        }
        if (this.isUsed != other.isUsed)
        {
            return false;
        }
        if ((this.symbol == null) ? (other.symbol != null) : !this.symbol.equals(other.symbol))
        {
            return false;
        }
        return true;
    }

    public Dao<CurrencyEntity, Integer> getMainDao()
    {
        return mainDao;
    }

    public void setMainDao(Dao<CurrencyEntity, Integer> mainDao)
    {
        this.mainDao = mainDao;
    }
}
