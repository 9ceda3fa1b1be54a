/*
 * Represents a page format row, with public static ids and format names for A4, A5 and letter, and
 * a DAO for loading and saving a single row. Static helpers look a format up by name, list every
 * row, or insert one through a connection source the caller passes in. Equality and hashing use
 * the id and the format string.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.PageSizeEntity;

public class PageSize extends PageSizeEntity {
    /**
     * Each id matches the format constant of the same prefix, such as a4Id with a4Format.
     */
    public static int       a4Id = 1;
    public static int       a5Id = 2;
    public static int       letterId = 3;
    public static String    a4Format = "A4";
    public static String    a5Format = "A5";
    public static String    letterFormat = "LETTER";
    
    private Dao<PageSizeEntity, Integer>    mainDao;
    private JdbcConnectionSource            connectionSource = null;
    
    public PageSize(PageSizeEntity pageSizeEntity) {
        this((Integer)0);
        this.id = pageSizeEntity.getId();
        this.format = pageSizeEntity.getFormat();
    }

    public PageSize() {
        this((Integer)0);
    }
    
    public PageSize(Integer id) {
        this.connectionSource = Common.connection.getConnection();
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void initMainDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), PageSizeEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void insert() throws Exception {
        mainDao.create(this);
    }

    public PageSizeEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    public static PageSize findByFormat(JdbcConnectionSource connectionSource, String format) throws SQLException {
        Dao<PageSizeEntity, Integer> psDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
        // Matches with SQL LIKE, so % and _ in the format act as wildcards. For example, "A%"
        // could match both A4 and A5, and then the first row the database returns wins. Returns
        // null when nothing matches.
        PreparedQuery<PageSizeEntity> pq = psDao.queryBuilder().where().like("format", format).prepare();
        List<PageSizeEntity> list = psDao.query(pq);
        if (list.size() > 0) {
            return new PageSize(list.get(0));
        }
        
        return null;
    }
    
    public static List<PageSizeEntity> listAll(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PageSizeEntity, Integer> psDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
        // Returns every stored format through a DAO built for this call.
        return psDao.queryForAll();
    }
    
    /**
     * Accepts the general ConnectionSource type, and a failed insert is only printed, so callers
     * cannot tell that it failed.
     */
    public static void insertRecord(ConnectionSource connectionSource, PageSizeEntity pse) {
        try {
            Dao<PageSizeEntity, Integer> psDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
            psDao.create(pse);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    public Dao<PageSizeEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<PageSizeEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    @Override
    public int hashCode() {
        // For id 1 and format "A4": 5*71+1=356, then 356*71+"A4".hashCode() = 25276+2067 = 27343.
        int hash = 5;
        hash = 71 * hash + this.id;
        hash = 71 * hash + (this.format != null ? this.format.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class check, so a bare PageSizeEntity never equals a PageSize.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PageSize other = (PageSize) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.format == null) ? (other.format != null) : !this.format.equals(other.format)) {
            return false;
        }
        return true;
    }
}
