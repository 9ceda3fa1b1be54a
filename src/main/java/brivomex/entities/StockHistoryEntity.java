/*
 * Maps one row of the stock_history table through ORMLite annotations. Each row records a quantity
 * change for a stock together with the document that caused it, which may be an invoice, bill,
 * credit note or debit note. The string constants are the column names, so queries can name
 * columns without repeating literals. Each foreign reference sets foreignAutoRefresh, so reading a
 * row also loads the referenced stock and document rows. Equality and hashing look only at id,
 * quantity and deleted.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable(tableName = "stock_history")
public class StockHistoryEntity {

    public static final String STOCK_ID = "stock_id";

    public static final String QUANTITY = "quantity";

    public static final String DELETED = "deleted";

    public static final String DESCRIPTION = "description";

    public static final String ADDED_DATE = "added_date";

    public static final String INVOICE_ID = "invoice_id";

    public static final String BILL_ID = "bill_id";

    public static final String CREDIT_NOTE_ID = "credit_note_id";

    public static final String OLD_QUANTITY = "old_quantity";

    public static final String DEBIT_NOTE_ID = "debit_note_id";

    /**
     * The database assigns this value on insert, and ORMLite writes the generated key back; an
     * unsaved instance holds 0.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * With foreignAutoCreate, creating a history row whose stock has no id yet makes ORMLite
     * insert that stock first, so stock_id gets a real key. The document references below lack
     * this flag, so only their existing id is written.
     */
    @DatabaseField(foreign = true, columnName = STOCK_ID, foreignAutoRefresh = true, foreignAutoCreate=true, columnDefinition = "INTEGER REFERENCES stocks (id)")
    protected StockEntity stock;

    /**
     * Nullable, and persisted by ORMLite's BIG_DECIMAL type as text, so the scale survives a round
     * trip; oldQuantity below uses the same mapping.
     */
    @DatabaseField(columnName = QUANTITY, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal quantity;

    /**
     * Soft-delete flag kept as a string; the column cannot be null and defaults to "n".
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    @DatabaseField(columnName = DESCRIPTION, canBeNull = false)
    protected String description;

    /**
     * Stored as a yyyy-MM-dd string, so any time of day is dropped: a Date at 14:30 reads back as
     * midnight of that day.
     */
    @DatabaseField(columnName = ADDED_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date addedDate;

    @DatabaseField(foreign = true, columnName = INVOICE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;

    @DatabaseField(foreign = true, columnName = BILL_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES bills (id)")
    protected BillEntity bill;

    @DatabaseField(foreign = true, columnName = CREDIT_NOTE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES credit_notes (id)")
    protected CreditNoteEntity creditNote;

    @DatabaseField(columnName = OLD_QUANTITY, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal oldQuantity;

    /**
     * The column definition points at debit_notes, matching the DebitNoteEntity the field holds.
     * Any schema created from this annotation follows that definition as written.
     */
    @DatabaseField(foreign = true, columnName = DEBIT_NOTE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES debit_notes (id)")
    protected DebitNoteEntity debitNote;

    public StockHistoryEntity()
    {

    }

    /**
     * Shallow copy of every field, id included. The copy refers to the same stock, document and
     * Date objects as the source, so changing the shared Date through one is seen by the other.
     */
    public StockHistoryEntity(StockHistoryEntity entity)
    {
        this.id = entity.id;
        this.stock = entity.stock;
        this.quantity = entity.quantity;
        this.deleted = entity.deleted;
        this.description = entity.description;
        this.addedDate = entity.addedDate;
        this.invoice = entity.invoice;
        this.bill = entity.bill;
        this.creditNote = entity.creditNote;
        this.oldQuantity = entity.oldQuantity;
        this.debitNote = entity.debitNote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public StockEntity getStock() {
        return stock;
    }

    public void setStock(StockEntity stock) {
        this.stock = stock;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }

    public BillEntity getBill() {
        return bill;
    }

    public void setBill(BillEntity bill) {
        this.bill = bill;
    }

    public CreditNoteEntity getCreditNote() {
        return creditNote;
    }

    public void setCreditNote(CreditNoteEntity creditNote) {
        this.creditNote = creditNote;
    }

    public BigDecimal getOldQuantity() {
        return oldQuantity;
    }

    public void setOldQuantity(BigDecimal oldQuantity) {
        this.oldQuantity = oldQuantity;
    }

    public DebitNoteEntity getDebitNote() {
        return debitNote;
    }

    public void setDebitNote(DebitNoteEntity debitNote) {
        this.debitNote = debitNote;
    }

    @Override
    public int hashCode() {
        // Folds id, quantity and deleted with multiplier 79, adding 0 for a null. For id 3 with
        // both others null: 79*7+3 = 556, then 79*556 = 43924, then 79*43924 = 3469996.
        int hash = 7;
        hash = 79 * hash + this.id;
        hash = 79 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        hash = 79 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same three fields as hashCode, so rows that differ only in description or
        // references are equal. BigDecimal.equals also compares scale, so quantities 5.0 and 5.00
        // make entities unequal. The getClass check rejects subclasses.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StockHistoryEntity other = (StockHistoryEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.quantity != other.quantity && (this.quantity == null || !this.quantity.equals(other.quantity))) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }

}
