/*
 * Maps one row of the bill_payments table, which links a payment to a bill with the amount
 * applied, a deleted flag and a payment document reference. ORMLite reads and writes rows through
 * the annotated fields, and the column-name constants let query code use the same names. The copy
 * constructor and the equals/hashCode pair let callers duplicate or compare rows by value instead
 * of by reference.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "bill_payments")
public class BillPaymentEntity {

    /**
     * Column names shared by the field annotations below and by query code, so a rename here
     * changes both together.
     */
    public static final String PAYMENT_ID = "payment_id";
    public static final String BILL_ID = "bill_id";
    public static final String AMOUNT = "amount";
    public static final String DELETED = "deleted";
    public static final String PAYMENT_DOCUMENT_ID = "payment_document_id";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * With foreignAutoRefresh, ORMLite loads the full payment when this row is read; with
     * foreignAutoCreate, a payment whose id is still unset is inserted before this row.
     */
    @DatabaseField(foreign = true, columnName = PAYMENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true,
            columnDefinition = "INTEGER REFERENCES payments (id)")
    protected PaymentEntity payment;
    @DatabaseField(foreign = true, columnName = BILL_ID, foreignAutoRefresh = true, foreignAutoCreate = true,
            columnDefinition = "INTEGER REFERENCES bills (id)")
    protected BillEntity bill;
    @DatabaseField(columnName = AMOUNT, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;
    /**
     * Text flag declared with default "n" in the table definition.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * Unlike payment and bill, this reference has no foreignAutoCreate, so a referenced document
     * must already be saved for its id to be stored.
     */
    @DatabaseField(foreign = true, columnName = PAYMENT_DOCUMENT_ID, foreignAutoRefresh = true,
            columnDefinition = "INTEGER REFERENCES payment_documents (id)")
    protected PaymentDocumentEntity paymentDocument;

    public BillPaymentEntity() {
    }

    /**
     * Shallow copy: the new object shares the same payment, bill, amount and document references
     * as the source, and a null source throws NullPointerException.
     */
    public BillPaymentEntity(BillPaymentEntity entity) {
        this.id = entity.id;
        this.payment = entity.payment;
        this.bill = entity.bill;
        this.amount = entity.amount;
        this.deleted = entity.deleted;
        this.paymentDocument = entity.paymentDocument;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PaymentEntity getPayment() {
        return payment;
    }

    public void setPayment(PaymentEntity payment) {
        this.payment = payment;
    }

    public BillEntity getBill() {
        return bill;
    }

    public void setBill(BillEntity bill) {
        this.bill = bill;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public PaymentDocumentEntity getPaymentDocument() {
        return paymentDocument;
    }

    public void setPaymentDocument(PaymentDocumentEntity paymentDocument) {
        this.paymentDocument = paymentDocument;
    }

    @Override
    public int hashCode() {
        // Combines id, payment, bill, amount and deleted, the same fields equals checks, so equal
        // objects hash alike. For example, id 5 with the rest null gives 77*7+5 = 544 after the
        // first step, and each later step multiplies by 77 and wraps on int overflow.
        int hash = 7;
        hash = 77 * hash + this.id;
        hash = 77 * hash + (this.payment != null ? this.payment.hashCode() : 0);
        hash = 77 * hash + (this.bill != null ? this.bill.hashCode() : 0);
        hash = 77 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 77 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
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
        final BillPaymentEntity other = (BillPaymentEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.payment != other.payment && (this.payment == null || !this.payment.equals(other.payment))) {
            return false;
        }
        if (this.bill != other.bill && (this.bill == null || !this.bill.equals(other.bill))) {
            return false;
        }
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }
}
