/*
 * Maps one row of the estimate_conversions table through ORMLite, linking an estimate to an
 * invoice. The two foreign fields hold entity objects, and their ids are stored in the columns
 * named by the constants. Hashing and equality both use the id and both references, so the two
 * agree.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="estimate_conversions")

public class EstimateConversionEntity {

    
    /**
     * Column names are kept as constants so that the annotations below and any query code use the
     * same strings.
     */
    public static final String ESTIMATE = "estimate_id";
    public static final String INVOICE = "invoice_id";

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public EstimateConversionEntity(){}
    
    @DatabaseField(generatedId=true, columnDefinition="INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    
    /**
     * Without foreignAutoRefresh, a loaded estimate has only its id set until it is refreshed.
     */
    @DatabaseField(foreign=true,columnName=ESTIMATE, columnDefinition="INTEGER REFERENCES estimate (id)")
    protected EstimateEntity estimate;

    @DatabaseField(foreign=true, columnName=INVOICE, columnDefinition="INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;

    /**
     * Shallow copy: the new object shares the same estimate and invoice instances as the source.
     */
    public EstimateConversionEntity(EstimateConversionEntity estimateConversionEntity) {
        this.id = estimateConversionEntity.id;
        this.estimate = estimateConversionEntity.estimate;
        this.invoice = estimateConversionEntity.invoice;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EstimateEntity getEstimate() {
        return estimate;
    }

    public void setEstimate(EstimateEntity estimate) {
        this.estimate = estimate;
    }

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 41 * hash + this.id;
        // A null reference adds 0, so an unset estimate or invoice still hashes consistently.
        hash = 41 * hash + (this.estimate != null ? this.estimate.hashCode() : 0);
        hash = 41 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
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
        final EstimateConversionEntity other = (EstimateConversionEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        // Checking identity first makes two null references count as equal; otherwise the
        // estimate's own equals decides.
        if (this.estimate != other.estimate && (this.estimate == null || !this.estimate.equals(other.estimate))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
            return false;
        }
        return true;
    }

    
    
    

}
