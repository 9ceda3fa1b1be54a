/*
 * Wraps a row of the tips table with its own DAO for loading itself and for insert, update and
 * delete. A static rotation hands out tip texts evenly. The constructors chain as in the other
 * beans: the Integer one builds the DAO and, for a non-zero id, refreshes from the database,
 * rethrowing load errors as IllegalStateException. takeNextTipText works on whatever connection it
 * is given and needs no instance.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

import brivomex.Common;
import brivomex.entities.TipEntity;

public class Tip extends TipEntity {

    private Dao<TipEntity, Integer> mainDao;
    /**
     * Taken from the shared connection at construction. When it is null, no DAO is made, and
     * insert, update, delete and findById cannot work until initDao or setMainDao supplies one.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public Tip(TipEntity tipEntity) {
        // With id 0 no refresh runs, so the fields copied next are the final values.
        this(0);
        this.id = tipEntity.getId();
        this.text = tipEntity.getText();
        this.priority = tipEntity.getPriority();
        this.version = tipEntity.getVersion();
        this.count = tipEntity.getCount();
    }

    public Tip() {
        this(0);
    }

    public Tip(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, TipEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                // The error is always printed. It is rethrown only when a stored tip was asked
                // for, so a failed load never yields a half-filled tip.
                e.printStackTrace();
                if (id != null && id != 0) {
                    throw new IllegalStateException("Could not load tip " + id, e);
                }
            }
        }
    }

    /**
     * Fetches the connection anew, so it can provide a DAO when the connection was null at
     * construction.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), TipEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert() throws Exception {
        mainDao.create(this);
    }

    public TipEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    public static String takeNextTipText(JdbcConnectionSource connection){
        String ret = "";
        try {
            Dao<TipEntity, Integer> tipsDao = DaoManager.createDao(connection, TipEntity.class);
            // Selects the tips with the smallest count, highest priority first, so row 0 is the
            // next tip. Example: with counts 2, 2 and 5, and priorities 1 and 3 on the two count-2
            // tips, the priority-3 tip is chosen.
            GenericRawResults<String[]> queryRaw = tipsDao.queryRaw("select * from tips where count=(select min(count) from tips) order by priority desc");
            List<String[]> results = queryRaw.getResults();
            String[] row = results.get(0);
            
            UpdateBuilder<TipEntity, Integer> ub = tipsDao.updateBuilder();
            // Reading the raw String[] by position relies on the table's column order: id at 0,
            // text at 1 and count at 4. Raising the count moves the chosen tip out of the minimum
            // group, so repeated calls cycle through every tip.
            ub.updateColumnValue("count", Integer.parseInt(row[4])+1);
            ub.where().eq("id", row[0]);
            ub.update();
            
            return row[1];

        } catch (Exception ex) {
            ex.printStackTrace();
            return ret;
        }
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Worked example: id 1 with all other fields null gives 11*3+1 = 34, then 374, 4114, 45254
        // and 497794.
        hash = 11 * hash + this.id;
        hash = 11 * hash + (this.text != null ? this.text.hashCode() : 0);
        hash = 11 * hash + (this.priority != null ? this.priority.hashCode() : 0);
        hash = 11 * hash + (this.version != null ? this.version.hashCode() : 0);
        hash = 11 * hash + (this.count != null ? this.count.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Tip other = (Tip) obj;
        if (this.id != other.id) {
            return false;
        }
        // Null-safe text comparison: two null texts count as equal.
        if ((this.text == null) ? (other.text != null) : !this.text.equals(other.text)) {
            return false;
        }
        if (this.priority != other.priority && (this.priority == null || !this.priority.equals(other.priority))) {
            return false;
        }
        if (this.version != other.version && (this.version == null || !this.version.equals(other.version))) {
            return false;
        }
        if (this.count != other.count && (this.count == null || !this.count.equals(other.count))) {
            return false;
        }
        return true;
    }
}
