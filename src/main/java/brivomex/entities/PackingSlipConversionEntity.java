/*
 * Maps a row of packing_slip_conversions that links one packing slip to one invoice. Neither link
 * auto-refreshes or auto-creates, so a loaded row holds objects with only their ids set, and both
 * objects must be saved before this row is created.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "packing_slip_conversions")
public class PackingSlipConversionEntity {

    public static final String PACKING_SLIP_ID = "packing_slip_id";
    public static final String INVOICE_ID = "invoice_id";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    @DatabaseField(foreign = true, columnName = PACKING_SLIP_ID, columnDefinition = "INTEGER REFERENCES packing_slips (id)")
    protected PackingSlipEntity packingSlip;

    @DatabaseField(foreign = true, columnName = INVOICE_ID, columnDefinition = "INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;

    public PackingSlipConversionEntity() {
    }
    
    /**
     * Copies the id and shares the same packing slip and invoice objects, so the copy still refers
     * to the same row.
     */
    public PackingSlipConversionEntity(PackingSlipConversionEntity entity){
        this.id = entity.id;
        this.packingSlip = entity.packingSlip;
        this.invoice = entity.invoice;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PackingSlipEntity getPackingSlip() {
        return packingSlip;
    }

    public void setPackingSlip(PackingSlipEntity packingSlip) {
        this.packingSlip = packingSlip;
    }

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }
}
