/*
 * Maps one row of bill_products through ORMLite. Besides links to its product, bill and tax, each
 * row stores its own name, price, quantity, discount, cess and totals, so what a bill shows comes
 * from these columns rather than from the product. The class only holds values: totals and cess
 * amounts are stored as the caller sets them, and nothing here derives them from price, quantity
 * or percentages.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * One line of a bill: copied name, price, tax and totals, so later edits to the product do
 * not change issued documents.
 */
@DatabaseTable(tableName = "bill_products")
public class BillProductEntity {

    /**
     * Public so that queries can name columns without repeating the strings; changing one of these
     * also renames the column in the mapping below.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String BILL_ID = "bill_id";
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
    public static final String CESS_VALUE = "cess_value";

    /**
     * Generated on insert and written back by ORMLite; 0 means the line has not been saved yet.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Product, bill and tax are auto-created on save when they have no id, and loaded with
     * this row on read.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID, foreignAutoRefresh = true, foreignAutoCreate = true,
            columnDefinition = "INTEGER REFERENCES products (id)")
    protected ProductEntity product;
    /**
     * With the product and tax links also refreshed, reading a line can issue further queries
     * beyond the one for bill_products.
     */
    @DatabaseField(foreign = true, columnName = BILL_ID, foreignAutoRefresh = true, foreignAutoCreate = true,
            columnDefinition = "INTEGER REFERENCES bills (id)")
    protected BillEntity bill;
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    protected String description;
    @DatabaseField(columnName = MEASURING_UNIT, canBeNull = true)
    protected String measuringUnit;
    /**
     * BIG_DECIMAL columns keep the exact decimal value, not a floating-point approximation.
     */
    @DatabaseField(columnName = PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;
    /**
     * No dataType is given, so ORMLite chooses its default persister for BigDecimal; quantity is
     * required, like price.
     */
    @DatabaseField(columnName = QUANTITY, canBeNull = false)
    protected BigDecimal quantity;
    /**
     * Primitive boolean: the column allows null, but the field cannot hold null, and an unset flag
     * saves as false.
     */
    @DatabaseField(columnName = HAS_TAX_INCLUDED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean hasTaxIncluded;
    @DatabaseField(foreign = true, columnName = TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true,
            columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity tax;
    /**
     * All three totals may be null; nothing here checks that totalAll equals totalNoTax plus
     * totalTax.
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
     * Unlike the totals, this column is declared not nullable, so a line without a discount still
     * needs a value here, for example zero.
     */
    @DatabaseField(columnName = DISCOUNT_PERCENTAGE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discountPercentage;
    /**
     * Free text; this class puts no restriction on its values.
     */
    @DatabaseField(columnName = TYPE, canBeNull = true)
    protected String type;
    @DatabaseField(columnName = SKU, canBeNull = true)
    protected String sku;
    @DatabaseField(columnName = PURCHASE_RATE, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal purchaseRate;
    /**
     * hsn and sac are kept as text, so leading zeros in a code survive.
     */
    @DatabaseField(columnName = HSN, canBeNull = true)
    protected String hsn;
    @DatabaseField(columnName = SAC, canBeNull = true)
    protected String sac;
    /**
     * A primitive like the other flags, so a line saved without setting it reads back as false.
     */
    @DatabaseField(columnName = USE_INLINE_DISCOUNT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean useInlineDiscount;
    /**
     * Required, like discountPercentage, while the matching amount in cessValue may stay null.
     */
    @DatabaseField(columnName = CESS_PERCENTAGE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal cessPercentage;
    @DatabaseField(columnName = CESS_VALUE, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal cessValue;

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

    /**
     * Returns the tax loaded with the line, or null when the tax_id column is null.
     */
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

    /**
     * Returns the bill filled in by foreignAutoRefresh when the line was read, or whatever was
     * last set.
     */
    public BillEntity getBill() {
        return bill;
    }

    public void setBill(BillEntity bill) {
        this.bill = bill;
    }

    public BigDecimal getCessValue() {
        return cessValue;
    }

    /**
     * Stored as given; setting cessPercentage does not update it.
     */
    public void setCessValue(BigDecimal cessValue) {
        this.cessValue = cessValue;
    }

}
