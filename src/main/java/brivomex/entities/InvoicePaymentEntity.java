/*
 * Maps one row of invoice_payments through ORMLite, tying an amount to a payment, an invoice and,
 * optionally, a credit note and a payment document. When a row is read, ORMLite also loads all
 * four linked objects. When a row is created, it first inserts any unsaved payment, invoice or
 * payment document, but never an unsaved credit note. Equality compares only id, payment, invoice,
 * amount and deleted.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "invoice_payments")
public class InvoicePaymentEntity {

    /**
     * Column names are reused by the annotations below, so each name is written once and queries
     * can refer to the same constants.
     */
    public static final String PAYMENT_ID = "payment_id";
    public static final String INVOICE_ID = "invoice_id";
    public static final String AMOUNT = "amount";
    public static final String DELETED = "deleted";
    public static final String CREDIT_NOTE_ID = "credit_note_id";
    public static final String PAYMENT_DOCUMENT_ID = "payment_document_id";

    /**
     * ORMLite assigns the id on create, so it is 0 on a new object; the column definition spells
     * out the SQLite-style auto-increment key.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    
    @DatabaseField(foreign = true, columnName = PAYMENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES payments (id)")
    protected PaymentEntity payment;
    
    @DatabaseField(foreign = true, columnName = INVOICE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;
    
    /**
     * BIG_DECIMAL keeps the exact value and scale, so 10.50 reads back as 10.50 and not 10.5,
     * which matters for equals below.
     */
    @DatabaseField(columnName = AMOUNT, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;
    
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    
    /**
     * This link has no foreignAutoCreate, so the credit note must already be saved before this row
     * is created; otherwise only its unset id is written.
     */
    @DatabaseField(foreign = true, columnName = CREDIT_NOTE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES credit_notes (id)")
    protected CreditNoteEntity creditNote;
    
    @DatabaseField(foreign = true, columnName = PAYMENT_DOCUMENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES payment_documents (id)")
    protected PaymentDocumentEntity payDocument;

    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows.
     */
    public InvoicePaymentEntity(){}
    
    //Copy
    public InvoicePaymentEntity(InvoicePaymentEntity entity){
        // The id is copied too, so the copy maps to the same row and compares equal; the foreign
        // objects and the amount are shared references, not new instances.
        this.id = entity.id;
        this.payment = entity.payment;
        this.invoice = entity.invoice;
        this.amount = entity.amount;
        this.deleted = entity.deleted;
        this.creditNote = entity.creditNote;
        this.payDocument = entity.payDocument;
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

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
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

    public CreditNoteEntity getCreditNote() {
        return creditNote;
    }

    public void setCreditNote(CreditNoteEntity creditNote) {
        this.creditNote = creditNote;
    }
    
    public PaymentDocumentEntity getPayDocument() {
        return payDocument;
    }

    public void setPayDocument(PaymentDocumentEntity payDocument) {
        this.payDocument = payDocument;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals checks, using factor 89, and a null adds 0; with id 5
        // the first step gives 7*89+5 = 628. Because id changes when ORMLite creates the row, an
        // entity put into a hash set before create may no longer be found there.
        int hash = 7;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.payment != null ? this.payment.hashCode() : 0);
        hash = 89 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
        hash = 89 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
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
        final InvoicePaymentEntity other = (InvoicePaymentEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        // Passes when both sides hold the same object or both are null; otherwise a null on this
        // side fails, and else PaymentEntity.equals decides. The invoice and amount checks follow
        // the same pattern.
        if (this.payment != other.payment && (this.payment == null || !this.payment.equals(other.payment))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
            return false;
        }
        // BigDecimal.equals also compares scale, so amounts of 1.0 and 1.00 make two payments
        // unequal.
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }
}
