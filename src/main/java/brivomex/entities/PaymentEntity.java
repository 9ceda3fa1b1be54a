/*
 * Maps a row of the payments table for ORMLite: an amount, type, note, pay date, a text deletion
 * flag and an advance flag. Besides getters, setters and a copy constructor, it defines equals and
 * hashCode over every persisted field, so two instances match only when their id and all values
 * agree.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable(tableName = "payments") 
public class PaymentEntity {

    public static final String AMOUNT = "amount";
    public static final String TYPE = "type";
    public static final String NOTE = "note";
    public static final String PAY_DATE = "pay_date";
    public static final String DELETED = "deleted";
    public static final String ADVANCE = "advance";
    

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * Stored as text through BIG_DECIMAL; equals uses BigDecimal.equals, so 5.0 and 5.00 do not
     * match.
     */
    @DatabaseField(columnName = AMOUNT, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;

    @DatabaseField(columnName = TYPE, canBeNull = false)
    protected String type;

    @DatabaseField(columnName = NOTE, canBeNull = false)
    protected String note;

    /**
     * Written as yyyy-MM-dd text, so a Date carrying a time of day will not equal the value read
     * back from the row.
     */
    @DatabaseField(columnName = PAY_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date payDate;

    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    
    //for determining if amount received on advance
    @DatabaseField(columnName = ADVANCE, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean advance;
   
    

    public PaymentEntity() {
       
    }

    /**
     * Copies every field; payDate is the same Date object, so mutating it through either instance
     * affects both. The copy keeps the id and is equal to the source.
     */
    public PaymentEntity(PaymentEntity paymentEntity) {
        this.id = paymentEntity.id;
        this.amount = paymentEntity.amount;
        this.type = paymentEntity.type;
        this.note = paymentEntity.note;
        this.payDate = paymentEntity.payDate;
        this.deleted = paymentEntity.deleted;
        this.advance = paymentEntity.advance;
        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public boolean isAdvance() {
        return advance;
    }

    public void setAdvance(boolean advance) {
        this.advance = advance;
    }


    /**
     * Folds each field in with multiplier 43 starting from 3, using 0 for nulls and 1 or 0 for
     * advance, and letting int overflow wrap. For example id 1 gives 43*3+1 = 130 before amount is
     * added. The fields are the same ones equals checks, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 43 * hash + this.id;
        hash = 43 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 43 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 43 * hash + (this.note != null ? this.note.hashCode() : 0);
        hash = 43 * hash + (this.payDate != null ? this.payDate.hashCode() : 0);
        hash = 43 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 43 * hash + (this.advance ? 1 : 0);
        return hash;
    }

    /**
     * Comparing getClass means null, other classes and subclasses never match. For object fields,
     * a reference check covers the both-null case; otherwise the left value must be non-null and
     * equal to the right.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PaymentEntity other = (PaymentEntity) obj;
        if (this.id != other.id) {
            return false;
        }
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
