/*
 * Maps a row of the products table for ORMLite, holding a product's name, price, tax link, codes,
 * cess amounts and purchase details. Tax and purchase currency are foreign rows, and
 * invoiceProducts lists the InvoiceProductEntity rows whose product field refers here. Beyond the
 * mapping, it offers getters, setters, a shallow copy constructor, and equals and hashCode that
 * cover only part of the fields.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "products")
public class ProductEntity {
    
    /**
     * Column-name constants used by the annotations; the id field has no columnName, so ORMLite
     * names its column after the field, which matches ID.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MEASURING_UNIT = "measuring_unit";
    public static final String PRICE = "price";
    public static final String HAS_TAX_INCLUDED = "has_tax_included";
    public static final String TAX_ID = "tax_id";
    public static final String DELETED = "deleted";
    public static final String TYPE = "type";
    public static final String SKU = "sku";
    public static final String PURCHASE_RATE = "purchase_rate";
    public static final String HSN = "hsn";
    public static final String SAC = "sac";
    public static final String CESS_PERCENTAGE = "cess_percentage";
    public static final String CESS_VALUE = "cess_value";
    public static final String PURCHASE_CURRENCY_ID = "purchase_currency_id";
    
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;

    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    protected String description;

    @DatabaseField(columnName = MEASURING_UNIT, canBeNull = true)
    protected String measuringUnit;

    @DatabaseField(columnName = PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;

    /**
     * A primitive boolean on a NOT NULL column; a new object holds false until it is set.
     */
    @DatabaseField(columnName = HAS_TAX_INCLUDED, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean hasTaxIncluded;

    /**
     * The tax row is loaded with the product and, if its id is unset, inserted first when the
     * product is created.
     */
    @DatabaseField(foreign = true, columnName = TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity tax;

    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    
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
     * Both cess amounts are NOT NULL, so they must be set, for example to zero, before the product
     * is created, unlike purchaseRate, which may be null.
     */
    @DatabaseField(columnName = CESS_PERCENTAGE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal cessPercentage;

    @DatabaseField(columnName = CESS_VALUE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal cessValue;

    /**
     * Unlike tax, this has no foreignAutoCreate, so the currency should already be saved; only its
     * id is written, and the full row is loaded when the product is read.
     */
    @DatabaseField(foreign = true, columnName = PURCHASE_CURRENCY_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES currencies (id)")
    protected CurrencyEntity purchaseCurrency;

    /**
     * Filled by ORMLite with the invoice product rows whose product field points here; that field
     * name must exist in InvoiceProductEntity.
     */
    @ForeignCollectionField(foreignFieldName = "product")
    protected ForeignCollection<InvoiceProductEntity> invoiceProducts;

    /**
     * Shallow copy of every field, sharing the tax, the currency and the invoiceProducts
     * collection with the source; the id is copied, so the copy refers to the same row and
     * compares equal to it.
     */
    public ProductEntity(ProductEntity entity) {
        this.id = entity.id;
        this.name = entity.name;
        this.description = entity.description;
        this.measuringUnit = entity.measuringUnit;
        this.price = entity.price;
        this.hasTaxIncluded = entity.hasTaxIncluded;
        this.tax = entity.tax;
        this.deleted = entity.deleted;
        this.invoiceProducts = entity.invoiceProducts;
        this.type = entity.type;
        this.sku = entity.sku;
        this.purchaseRate = entity.purchaseRate;
        this.hsn = entity.hsn;
        this.sac = entity.sac;
        this.cessPercentage = entity.cessPercentage;
        this.cessValue = entity.cessValue;
        this.purchaseCurrency = entity.purchaseCurrency;
    }

    /**
     * No-argument constructor that ORMLite needs to build objects when reading rows.
     */
    public ProductEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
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

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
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

    public BigDecimal getPurchaseRate() {
        return purchaseRate;
    }

    public void setPurchaseRate(BigDecimal purchaseRate) {
        this.purchaseRate = purchaseRate;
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

    public BigDecimal getCessPercentage() {
        return cessPercentage;
    }

    public void setCessPercentage(BigDecimal cessPercentage) {
        this.cessPercentage = cessPercentage;
    }

    public BigDecimal getCessValue() {
        return cessValue;
    }

    public void setCessValue(BigDecimal cessValue) {
        this.cessValue = cessValue;
    }

    public ForeignCollection<InvoiceProductEntity> getInvoiceProducts() {
        return invoiceProducts;
    }

    public void setInvoiceProducts(ForeignCollection<InvoiceProductEntity> invoiceProducts) {
        this.invoiceProducts = invoiceProducts;
    }

    public CurrencyEntity getPurchaseCurrency() {
        return purchaseCurrency;
    }

    public void setPurchaseCurrency(CurrencyEntity purchaseCurrency) {
        this.purchaseCurrency = purchaseCurrency;
    }

    /**
     * Hashes id, name, description, measuring unit, price, tax, deleted, type, sku and purchase
     * rate with multiplier 37 starting from 7. hasTaxIncluded is left out, which still keeps equal
     * objects hashing alike because every hashed field is also compared in equals. With id 2 the
     * first step gives 37*7+2 = 261.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + this.id;
        hash = 37 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 37 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 37 * hash + (this.measuringUnit != null ? this.measuringUnit.hashCode() : 0);
        hash = 37 * hash + (this.price != null ? this.price.hashCode() : 0);
        hash = 37 * hash + (this.tax != null ? this.tax.hashCode() : 0);
        hash = 37 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 37 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 37 * hash + (this.sku != null ? this.sku.hashCode() : 0);
        hash = 37 * hash + (this.purchaseRate != null ? this.purchaseRate.hashCode() : 0);
        return hash;
    }

    /**
     * Compares id, name, description, measuring unit, price, hasTaxIncluded, tax, type, sku,
     * purchase rate and deleted. hsn, sac, the cess amounts, purchase currency and invoiceProducts
     * are not compared, so products differing only there are equal. Prices use BigDecimal.equals,
     * so 10.0 and 10.00 differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ProductEntity other = (ProductEntity) obj;
        // Because id is compared, two unsaved products with id 0 and the same values are equal,
        // while a saved one and its unsaved twin are not.
        if (this.id != other.id) {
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
        if (this.price != other.price && (this.price == null || !this.price.equals(other.price))) {
            return false;
        }
        
        if (this.hasTaxIncluded != other.hasTaxIncluded) {
            return false;
        }
        // Delegates to TaxEntity.equals when both taxes are set and are different objects.
        if (this.tax != other.tax && (this.tax == null || !this.tax.equals(other.tax))) {
            return false;
        }
       
        if (this.type != other.type && (this.type == null || !this.type.equals(other.type))) {
            return false;
        }
        if (this.sku != other.sku && (this.sku == null || !this.sku.equals(other.sku))) {
            return false;
        }
        if (this.purchaseRate != other.purchaseRate && (this.purchaseRate == null || !this.purchaseRate.equals(other.purchaseRate))) {
            return false;
        }
        // The final mismatch test is negated into the result: true only when deleted is null on
        // both sides or holds equal text.
        return !((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted));
    }

   
    
    
    
}
