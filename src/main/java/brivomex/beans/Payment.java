/*
 * Represents a payment row with an amount, type, note, pay date, a deleted flag and an advance
 * flag, plus a DAO from the shared connection used to load, create, update and delete it.
 * Constructing with a nonzero id fills the fields from the database. Failures there are printed
 * and leave the DAO null or the fields unloaded. Equality and hashing take in the id and all six
 * of the other fields.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.PaymentEntity;

public class Payment extends PaymentEntity {
    private Dao<PaymentEntity, Integer> mainDao;
    private JdbcConnectionSource        connectionSource = null;

    /**
     * Copy constructor; copies every field that hashCode and equals use.
     */
    public Payment(PaymentEntity paymentEntity) {
        // With id 0 the delegated constructor reads no row, so the values copied below are the
        // only data.
        this((Integer)0);
        this.id = paymentEntity.getId();
        this.amount = paymentEntity.getAmount();
        this.type = paymentEntity.getType();
        this.note = paymentEntity.getNote();
        this.payDate = paymentEntity.getPayDate();
        this.deleted = paymentEntity.getDeleted();
        this.advance = paymentEntity.isAdvance();
    }

    public Payment() {
        this((Integer)0);
    }
    
    public Payment(Integer id) {
        this.connectionSource = Common.connection.getConnection();
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, PaymentEntity.class);
                // Null or zero marks a new payment; any other id is loaded into this object by
                // refresh.
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Rebuilds the DAO from the connection current at call time; this is needed before insert,
     * update or delete if construction found no connection.
     */
    public void initMainDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), PaymentEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a bare entity, or null when no row has that id; this object's fields are left
     * untouched.
     */
    public PaymentEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Uses multiplier 43 with int wraparound. For id 2 with every other field null or false,
        // the first step gives 3*43+2=131, and each later step only multiplies by 43.
        hash = 43 * hash + this.id;
        hash = 43 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 43 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 43 * hash + (this.note != null ? this.note.hashCode() : 0);
        hash = 43 * hash + (this.payDate != null ? this.payDate.hashCode() : 0);
        hash = 43 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 43 * hash + (this.advance ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class check, so a bare PaymentEntity with the same values never equals a Payment.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Payment other = (Payment) obj;
        if (this.id != other.id) {
            return false;
        }
        // The reference test comes first, so two null amounts compare equal without calling
        // equals.
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        if ((this.note == null) ? (other.note != null) : !this.note.equals(other.note)) {
            return false;
        }
        if (this.payDate != other.payDate && (this.payDate == null || !this.payDate.equals(other.payDate))) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if (this.advance != other.advance) {
            return false;
        }
        return true;
    }
}
