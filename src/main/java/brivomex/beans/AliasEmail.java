/*
 * Maps one alias_email row and saves, reloads, updates and deletes itself through an ORMLite DAO
 * built on the application's shared Common connection. Every constructor ends in the Integer one,
 * which creates that DAO and, for an id other than null or 0, loads the row's fields into this
 * object. The finder instead queries through the connection it is given and wraps the first match.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.AliasEmailEntity;

@DatabaseTable(tableName="alias_email")
public class AliasEmail extends AliasEmailEntity{
    private Dao<AliasEmailEntity,Integer> aliasDao;
    /**
     * Read when each instance is built, before any constructor body runs. If it is null, aliasDao
     * stays null, and save, update, delete and findById then fail.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public AliasEmail(AliasEmailEntity aliasEmail) {
        // Passing 0 builds the DAO without loading a row, so the fields copied below are not
        // overwritten.
        this(0);
        this.id = aliasEmail.getId();
        this.clientId = new Integer(aliasEmail.getClientId());
        this.alias = new String(aliasEmail.getAlias());
        this.email = new String(aliasEmail.getEmail());
    }

    public AliasEmail(Integer clientId, String alias, String email) {
        this(0);
        
        this.clientId = clientId;
        this.alias = alias;
        this.email = email;
    }
    public AliasEmail() {
        this(0);
    }
    public AliasEmail(Integer id) {
        if(connectionSource != null)
            try {
                this.aliasDao = DaoManager.createDao(connectionSource, AliasEmailEntity.class);
                if(id != null && id != 0) {
                    this.setId(id);
                    // refresh fills this object's fields from the stored row for the id. Any
                    // exception is printed and swallowed, so the caller gets an object even when
                    // loading failed.
                    this.aliasDao.refresh(this);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
    }

    public void save() throws Exception {
        this.aliasDao.create(this);
    }

    public AliasEmailEntity findById(Integer id) throws Exception {
        return this.aliasDao.queryForId(id);
    }

    public void update() throws Exception {
        this.aliasDao.update(this);
    }

    public void delete() throws Exception {
        this.aliasDao.delete(this);
    }

    public static AliasEmail findByClientAndAlias(
                                SBConnection connection,
                                int clientId, String alias) throws Exception {
        Dao<AliasEmailEntity,Integer> aliasDao =
                                DaoManager.createDao(connection.getConnection(),
                                AliasEmailEntity.class);

        // Matches the columns client_id and alias exactly. If several rows match, only the first
        // returned is used; if none match, the method returns null.
        PreparedQuery<AliasEmailEntity> pq = aliasDao.queryBuilder().where()
                                    .eq("client_id", clientId).and()
                                    .eq("alias", alias).prepare();
        List<AliasEmailEntity> list = aliasDao.query(pq);
        if (list != null && list.size() > 0) {
            return new AliasEmail(list.get(0));
        } else return null;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Mixes the same four fields that equals compares. For id 3 with every other field null:
        // 7*53+3 = 374, then 374*53*53*53 = 55679998.
        hash = 53 * hash + this.id;
        hash = 53 * hash + (this.clientId != null ? this.clientId.hashCode() : 0);
        hash = 53 * hash + (this.alias != null ? this.alias.hashCode() : 0);
        hash = 53 * hash + (this.email != null ? this.email.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a plain AliasEmailEntity or a subclass instance never
        // equals an AliasEmail, even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AliasEmail other = (AliasEmail) obj;
        if (this.id != other.id) {
            return false;
        }
        // The reference test lets two null clientIds match; otherwise equals compares the values.
        if (this.clientId != other.clientId && (this.clientId == null || !this.clientId.equals(other.clientId))) {
            return false;
        }
        if ((this.alias == null) ? (other.alias != null) : !this.alias.equals(other.alias)) {
            return false;
        }
        if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email)) {
            return false;
        }


        return true;
    }
}
