/*
 * Maps one product line of a packing slip to packing_slip_products. Each line points to its
 * product and its slip, and holds its own text copies of name, description and unit. It also holds
 * two required quantities: quantity in measuringUnit and shipQuantity in shipMeasuringUnit.
 * PackingSlipEntity's product collection finds these rows through the packingSlip field.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "packing_slip_products")
public class PackingSlipProductEntity {

    public static final String PRODUCT_ID = "product_id";
    public static final String PACKING_SLIP_ID = "packing_slip_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MEASURING_UNIT = "measuring_unit";
    public static final String QUANTITY = "quantity";
    public static final String SHIP_MEASURING_UNIT = "ship_measuring_unit";
    public static final String SHIP_QUANTITY = "ship_quantity";
    
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * The product is loaded with each line that is read; an unsaved ProductEntity is inserted
     * first when the line is created.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES products (id)")
    protected ProductEntity product;
    
    /**
     * PackingSlipEntity's collection names this field, packingSlip, so renaming it breaks that
     * collection; auto-refresh also loads the whole slip for each line read.
     */
    @DatabaseField(foreign = true, columnName = PACKING_SLIP_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES packing_slips (id)")
    protected PackingSlipEntity packingSlip;
    
    /**
     * Required text stored with the line, so it stays as written even if the linked ProductEntity
     * changes.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    
    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    protected String description;
    
    @DatabaseField(columnName = MEASURING_UNIT, canBeNull = true)
    protected String measuringUnit;
    
    /**
     * No dataType is given, so ORMLite picks its default persister for BigDecimal; the column is
     * required with no default, so it must be set before create.
     */
    @DatabaseField(columnName = QUANTITY,canBeNull = false)
    protected BigDecimal quantity;
    
    @DatabaseField(columnName = SHIP_MEASURING_UNIT, canBeNull = true)
    protected String shipMeasuringUnit;
    
    /**
     * Also required with no default: it must be set even when it matches quantity, for example
     * quantity 5 and shipQuantity 5.
     */
    @DatabaseField(columnName = SHIP_QUANTITY,canBeNull = false)
    protected BigDecimal shipQuantity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public PackingSlipEntity getPackingSlip() {
        return packingSlip;
    }

    public void setPackingSlip(PackingSlipEntity packingSlip) {
        this.packingSlip = packingSlip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getShipMeasuringUnit() {
        return shipMeasuringUnit;
    }

    public void setShipMeasuringUnit(String shipMeasuringUnit) {
        this.shipMeasuringUnit = shipMeasuringUnit;
    }

    public BigDecimal getShipQuantity() {
        return shipQuantity;
    }

    public void setShipQuantity(BigDecimal shipQuantity) {
        this.shipQuantity = shipQuantity;
    }
    
    
 }
