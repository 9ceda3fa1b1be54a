/*
 * Maps one row of credit_note_products. The row is tied to a credit note, a product and a tax by
 * foreign keys, and holds its own name, description, unit, price, quantity and codes along with
 * tax, total, discount and cess amounts. ORMLite fills and persists the annotated fields, loading
 * and auto-creating the linked rows. The copy constructor duplicates every mapped field, while
 * equals and hashCode compare a shared subset of them.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "credit_note_products")
public class CreditNoteProductEntity {

    /**
     * Column names used by the annotations below and available to query code, keeping both on the
     * same spelling.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String CREDIT_NOTE_ID = "credit_note_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MEASURING_UNIT = "measuring_unit";
    public static final String PRICE = "price";
    public static final String QUANTITY = "quantity";
    public static final String HAS_TAX_INCLUDED = "has_tax_included";
    public static final String TAX_ID = "tax_id";
    public static final String TOTAL_NO_TAX = "total_no_tax";
    public static final String TOTAL_TAX = "total_tax";
    public static final String TOTAL_ALL = "total_all";
    public static final String IS_DISCOUNT = "is_discount";
    public static final String DISCOUNT_PERCENTAGE = "discount_percentage";
    public static final String TYPE = "type";
    public static final String SKU = "sku";
    public static final String PURCHASE_RATE = "purchase_rate";
    public static final String HSN = "hsn";
    public static final String SAC = "sac";
    public static final String USE_INLINE_DISCOUNT = "use_inline_discount";
    public static final String CESS_PERCENTAGE = "cess_percentage";

    /**
     * Generated by SQLite on insert; it stays 0 on a new instance until ORMLite writes the row and
     * stores the assigned key back.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Each foreign field here uses foreignAutoRefresh and foreignAutoCreate: reading this row
     * loads the full product, credit note and tax, and inserting it first inserts any of them
     * whose id is still unset.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID, foreignAutoRefresh = true, foreignAutoCreate = true,
            columnDefinition = "INTEGER REFERENCES products (id)")
    protected ProductEntity product;
    @DatabaseField(foreign = true, columnName = CREDIT_NOTE_ID, foreignAutoRefresh = true, foreignAutoCreate = true,
            columnDefinition = "INTEGER REFERENCES credit_notes (id)")
    protected CreditNoteEntity creditNote;
    /**
     * Declared with canBeNull = false, so a table generated by ORMLite rejects a row without a
     * name.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    protected String description;
    @DatabaseField(columnName = MEASURING_UNIT, canBeNull = true)
    protected String measuringUnit;
    /**
     * Uses ORMLite's BIG_DECIMAL type, which persists the value as text and keeps its full
     * precision and scale.
     */
    @DatabaseField(columnName = PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;
    /**
     * No explicit dataType here, unlike price, so ORMLite picks its default persister for
     * BigDecimal.
     */
    @DatabaseField(columnName = QUANTITY, canBeNull = false)
    protected BigDecimal quantity;
    /**
     * Primitive boolean, so a new instance starts as false until it is set.
     */
    @DatabaseField(columnName = HAS_TAX_INCLUDED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean hasTaxIncluded;
    @DatabaseField(foreign = true, columnName = TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true,
            columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity tax;
    /**
     * The three totals may be null, and nothing in this class computes them from price, quantity
     * or tax, so callers set them.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;
    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;
    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;
    @DatabaseField(columnName = IS_DISCOUNT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isDiscount;
    /**
     * discountPercentage and cessPercentage are declared not null, yet a freshly constructed
     * instance has both null, so both need a value (zero included) before the row is created.
     */
    @DatabaseField(columnName = DISCOUNT_PERCENTAGE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discountPercentage;
    @DatabaseField(columnName = TYPE, canBeNull = true)
    protected String type;
    @DatabaseField(columnName = SKU, canBeNull = true)
    protected String sku;
    @DatabaseField(columnName = PURCHASE_RATE, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal purchaseRate;
    @DatabaseField(columnName = HSN, canBeNull = true)
    protected String hsn;
    @DatabaseField(columnName = SAC, canBeNull = true)
    protected String sac;
    /**
     * This flag, like hsn, sac and cessPercentage, is persisted and copied but plays no part in
     * equals or hashCode, so two lines that differ only in these fields compare equal.
     */
    @DatabaseField(columnName = USE_INLINE_DISCOUNT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean useInlineDiscount;
    @DatabaseField(columnName = CESS_PERCENTAGE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal cessPercentage;

    /**
     * Field-by-field copy of every mapped column. Object references such as product, tax and the
     * BigDecimal amounts are shared with the source rather than cloned, and a null source throws
     * NullPointerException.
     */
    public CreditNoteProductEntity(CreditNoteProductEntity entity) {
        this.id = entity.id;
        this.product = entity.product;
        this.creditNote = entity.creditNote;
        this.name = entity.name;
        this.description = entity.description;
        this.measuringUnit = entity.measuringUnit;
        this.price = entity.price;
        this.quantity = entity.quantity;
        this.hasTaxIncluded = entity.hasTaxIncluded;
        this.tax = entity.tax;
        this.totalNoTax = entity.totalNoTax;
        this.totalTax = entity.totalTax;
        this.totalAll = entity.totalAll;
        this.isDiscount = entity.isDiscount;
        this.discountPercentage = entity.discountPercentage;
        this.type = entity.type;
        this.sku = entity.sku;
        this.purchaseRate = entity.purchaseRate;
        this.hsn = entity.hsn;
        this.sac = entity.sac;
        this.useInlineDiscount = entity.useInlineDiscount;
        this.cessPercentage = entity.cessPercentage;
    }

    /**
     * No-argument constructor that ORMLite uses to build instances before filling their fields
     * from a row.
     */
    public CreditNoteProductEntity() {
    }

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

    public void setMeasuringUnit(String magnitude) {
        this.measuringUnit = magnitude;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public boolean isHasTaxIncluded() {
        return hasTaxIncluded;
    }

    public void setHasTaxIncluded(boolean hasTaxIncluded) {
        this.hasTaxIncluded = hasTaxIncluded;
    }

    public TaxEntity getTax() {
        return tax;
    }

    public void setTax(TaxEntity tax) {
        this.tax = tax;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    public void setTotalNoTax(BigDecimal totalNoTax) {
        this.totalNoTax = totalNoTax;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(boolean isdiscount) {
        this.isDiscount = isdiscount;
    }

    public BigDecimal getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(BigDecimal discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public BigDecimal getPurchaseRate() {
        return purchaseRate;
    }

    public void setPurchaseRate(BigDecimal purchaseRate) {
        this.purchaseRate = purchaseRate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getHsn() {
        return hsn;
    }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }

    public String getSac() {
        return sac;
    }

    public void setSac(String sac) {
        this.sac = sac;
    }

    public boolean isUseInlineDiscount() {
        return useInlineDiscount;
    }

    public void setUseInlineDiscount(boolean useInlineDiscount) {
        this.useInlineDiscount = useInlineDiscount;
    }

    public BigDecimal getCessPercentage() {
        return cessPercentage;
    }

    public void setCessPercentage(BigDecimal cessPercentage) {
        this.cessPercentage = cessPercentage;
    }

    public CreditNoteEntity getCreditNote() {
        return creditNote;
    }

    public void setCreditNote(CreditNoteEntity creditNote) {
        this.creditNote = creditNote;
    }

    @Override
    public int hashCode() {
        // Mixes id through purchaseRate in declaration order, which are the same fields equals
        // compares, so equal lines always share a hash. With id 2 and every other field null or
        // false, the first step gives 17*3+2 = 53, and each later step multiplies by 17 and adds
        // that field's hash, wrapping on int overflow.
        int hash = 3;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 17 * hash + (this.creditNote != null ? this.creditNote.hashCode() : 0);
        hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 17 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 17 * hash + (this.measuringUnit != null ? this.measuringUnit.hashCode() : 0);
        hash = 17 * hash + (this.price != null ? this.price.hashCode() : 0);
        hash = 17 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        // Booleans contribute 1 for true and 0 for false.
        hash = 17 * hash + (this.hasTaxIncluded ? 1 : 0);
        hash = 17 * hash + (this.tax != null ? this.tax.hashCode() : 0);
        hash = 17 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 17 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 17 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 17 * hash + (this.isDiscount ? 1 : 0);
        hash = 17 * hash + (this.discountPercentage != null ? this.discountPercentage.hashCode() : 0);
        hash = 17 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 17 * hash + (this.sku != null ? this.sku.hashCode() : 0);
        hash = 17 * hash + (this.purchaseRate != null ? this.purchaseRate.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Rejects null and any other runtime class, including subclasses, before casting.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CreditNoteProductEntity other = (CreditNoteProductEntity) obj;
        // Fields are checked in turn and the first mismatch returns false. Object fields count as
        // equal when they are the same reference, both null, or equal by equals.
        if (this.id != other.id) {
            return false;
        }
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.creditNote != other.creditNote && (this.creditNote == null || !this.creditNote.equals(other.creditNote))) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.description == null) ? (other.description != null) : !this.description.equals(other.description)) {
            return false;
        }
        if ((this.measuringUnit == null) ? (other.measuringUnit != null) : !this.measuringUnit.equals(other.measuringUnit)) {
            return false;
        }
        // BigDecimal.equals also compares scale, so a price of 1.0 does not equal 1.00 here even
        // though the values match.
        if (this.price != other.price && (this.price == null || !this.price.equals(other.price))) {
            return false;
        }
        if (this.quantity != other.quantity && (this.quantity == null || !this.quantity.equals(other.quantity))) {
            return false;
        }
        if (this.hasTaxIncluded != other.hasTaxIncluded) {
            return false;
        }
        if (this.tax != other.tax && (this.tax == null || !this.tax.equals(other.tax))) {
            return false;
        }
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if (this.isDiscount != other.isDiscount) {
            return false;
        }
        // The same null-safe test as the other object fields, with the reference check first;
        // strings with equal text still match through equals.
        if (this.type != other.type && (this.type == null || !this.type.equals(other.type))) {
            return false;
        }
        if (this.sku != other.sku && (this.sku == null || !this.sku.equals(other.sku))) {
            return false;
        }
        if (this.purchaseRate != other.purchaseRate && (this.purchaseRate == null || !this.purchaseRate.equals(other.purchaseRate))) {
            return false;
        }
        // discountPercentage is compared last and its result returned directly: true when both are
        // the same reference or both null, or when both are non-null and equal, scale included.
        return this.discountPercentage == other.discountPercentage || (this.discountPercentage != null && this.discountPercentage.equals(other.discountPercentage));
    }

}
