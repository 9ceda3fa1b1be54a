/*
 * Maps one row of the purchase_order_conversions table through ORMLite, linking a
 * PurchaseOrderEntity to a BillEntity by storing each side's id in a foreign-key column. The
 * database assigns id when the row is created, while purchaseOrder and bill are filled through the
 * setters, the copy constructor or by ORMLite on load. equals and hashCode compare the id together
 * with both linked entities.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="purchase_order_conversions")
public class PurchaseOrderConversionEntity
{
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * Same text as the column name spelled out in the annotation below; the annotation does not
     * reference this constant, so a rename must change both, and the same holds for BILL.
     */
    public static final String PURCHASE_ORDER = "purchase_order_id";
    @DatabaseField(foreign = true, columnName = "purchase_order_id", columnDefinition = "INTEGER REFERENCES purchase_order (id)")
    protected PurchaseOrderEntity purchaseOrder;

    public static final String BILL = "bill_id";
    @DatabaseField(foreign = true, columnName = "bill_id", columnDefinition = "INTEGER REFERENCES bills (id)")
    protected BillEntity bill;

    public PurchaseOrderConversionEntity()
    {
    }

    /**
     * Copies field by field without cloning, so the copy shares the same PurchaseOrderEntity and
     * BillEntity objects with the source; a null source throws NullPointerException.
     */
    public PurchaseOrderConversionEntity(PurchaseOrderConversionEntity object)
    {
        this.id = object.id;
        this.purchaseOrder = object.purchaseOrder;
        this.bill = object.bill;
    }

    /**
     * Returns the database id of this entity
     * @return the entity id
     */
    public int getId()
    {
        return id;
    }

    /**
     * Sets the database id of the entity
     * @param id the id in the database table
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @return the purchaseOrder
     */
    public PurchaseOrderEntity getPurchaseOrder()
    {
        return purchaseOrder;
    }

    /**
     * @param purchaseOrder the purchaseOrder to set
     */
    public void setPurchaseOrder(PurchaseOrderEntity purchaseOrder)
    {
        this.purchaseOrder = purchaseOrder;
    }

    /**
     * @return the bill
     */
    public BillEntity getBill()
    {
        return bill;
    }

    /**
     * @param bill the bill to set
     */
    public void setBill(BillEntity bill)
    {
        this.bill = bill;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // Example: id 5 with both links null gives 3, then 131, then 5502 and finally 231084.
        hash = 42 * hash + this.id;
        hash = 42 * hash + (this.purchaseOrder != null ? this.purchaseOrder.hashCode() : 0);
        hash = 42 * hash + (this.bill != null ? this.bill.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PurchaseOrderConversionEntity other = (PurchaseOrderConversionEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        // Null-aware: two nulls or the same reference pass, otherwise the result is left to
        // PurchaseOrderEntity.equals; the bill check below works the same way.
        if (this.purchaseOrder != other.purchaseOrder && (this.purchaseOrder == null || !this.purchaseOrder.equals(other.purchaseOrder))) {
            return false;
        }
        if (this.bill != other.bill && (this.bill == null || !this.bill.equals(other.bill))) {
            return false;
        }
        return true;
    }
}
