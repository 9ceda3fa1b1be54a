/*
 * Maps one row of the taxes table: a named percentage with flags for default use, explicit order
 * and taxing the taxable value, plus a type string drawn from the TYPE_ constants. Three foreign
 * collections hold the products and invoice products that point at the tax, and the tax_combo rows
 * where it is the main tax; ORMLite assigns them when the entity is loaded. The taxValue field is
 * not mapped, so it only carries a computed amount in memory and starts at zero on each new
 * instance. Equality and hashing use the mapped scalar fields and leave out the collections and
 * taxValue.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "taxes")
public class TaxEntity {

    public static final String TAX_NAME = "tax_name";

    public static final String TAX_PERCENTAGE = "tax_percentage";

    public static final String IS_DEFAULT_TAX = "is_default_tax";

    public static final String TYPE = "type";

    public static final String EXPLICIT_ORDER = "explicit_order";

    public static final String DELETED = "deleted";

    public static final String TAX_ON_TAXABLE_VALUE = "tax_on_taxable_value";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    @DatabaseField(columnName = TAX_NAME, canBeNull = false)
    protected String taxName;

    @DatabaseField(columnName = TAX_PERCENTAGE, canBeNull = true)
    protected BigDecimal taxPercentage;

    /**
     * The column default is 0, read as false; the explicitOrder and taxOnTaxableValue columns
     * below follow the same pattern.
     */
    @DatabaseField(columnName = IS_DEFAULT_TAX, canBeNull = true, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean isDefaultTax;

    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    /**
     * The schema default is TYPE_NORMAL. The name-and-percentage constructors leave this Java
     * field null, so getType() returns null on such an object until it is set or loaded.
     */
    @DatabaseField(columnName = TYPE, canBeNull = false, defaultValue = TYPE_NORMAL)
    protected String type;

    @DatabaseField(columnName = EXPLICIT_ORDER, canBeNull = false, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean explicitOrder;

    @DatabaseField(columnName = TAX_ON_TAXABLE_VALUE, canBeNull = true, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean taxOnTaxableValue;

    /**
     * Each collection is filled from the child table's field named in foreignFieldName. Products
     * and invoice products come through their tax field, and combinedTaxes through
     * TaxComboEntity.mainTax, so combos where this tax is only the component do not appear here.
     */
    @ForeignCollectionField(foreignFieldName = "tax")
    protected ForeignCollection<ProductEntity> products;

    @ForeignCollectionField(foreignFieldName = "tax")
    protected ForeignCollection<InvoiceProductEntity> invoiceProducts;

    @ForeignCollectionField(foreignFieldName = "mainTax")
    protected ForeignCollection<TaxComboEntity> combinedTaxes;

    public static final String TYPE_NORMAL = "normal";

    public static final String TYPE_COMBINED = "composed";

    public static final String TYPE_MULTI = "multi";

    public static final String TYPE_SURCHARGE = "surcharge";

    /**
     * Has no DatabaseField annotation, so ORMLite never writes or reads it, and it begins as
     * BigDecimal.ZERO.
     */
    protected BigDecimal taxValue = BigDecimal.ZERO;

    /**
     * Shallow copy of the mapped fields that shares the source's collections. taxValue is not
     * copied, so the copy holds ZERO even when the source holds a computed amount.
     */
    public TaxEntity(TaxEntity entity)
    {
        this.id = entity.id;
        this.taxName = entity.taxName;
        this.taxPercentage = entity.taxPercentage;
        this.deleted = entity.deleted;
        this.isDefaultTax = entity.isDefaultTax;
        this.products = entity.products;
        this.invoiceProducts = entity.invoiceProducts;
        this.combinedTaxes = entity.combinedTaxes;
        this.type = entity.type;
        this.explicitOrder = entity.explicitOrder;
        this.taxOnTaxableValue = entity.taxOnTaxableValue;
    }

    public TaxEntity()
    {

    }

    /**
     * Leaves the flags false and type null. The id stays 0 until ORMLite assigns one on insert.
     */
    public TaxEntity(String tax_name, BigDecimal taxPercentage) {

        this.taxName = tax_name;
        this.taxPercentage = taxPercentage;
    }

    public TaxEntity(String taxName, BigDecimal taxPercentage, boolean isDefaultTax) {
        
       this.taxName = taxName;
       this.taxPercentage = taxPercentage;
       this.isDefaultTax = isDefaultTax;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public BigDecimal getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(BigDecimal taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public boolean isDefaultTax() {
        return isDefaultTax;
    }

    public void setIsDefaultTax(boolean isDefaultTax) {
        this.isDefaultTax = isDefaultTax;
    }

    public ForeignCollection<ProductEntity> getProducts() {
        return products;
    }

    public void setProducts(ForeignCollection<ProductEntity> products) {
        this.products = products;
    }

    public ForeignCollection<InvoiceProductEntity> getInvoiceProducts() {
        return invoiceProducts;
    }

    public void setInvoiceProducts(ForeignCollection<InvoiceProductEntity> invoiceProducts) {
        this.invoiceProducts = invoiceProducts;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public ForeignCollection<TaxComboEntity> getCombinedTaxes() {
        return combinedTaxes;
    }

    public void setCombinedTaxes(ForeignCollection<TaxComboEntity> combinedTaxes) {
        this.combinedTaxes = combinedTaxes;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }    

    public boolean isExplicitOrder() {
        return explicitOrder;
    }

    public void setExplicitOrder(boolean explicitOrder) {
        this.explicitOrder = explicitOrder;
    }

    public BigDecimal getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(BigDecimal taxValue) {
        this.taxValue = taxValue;
    }

    public boolean isTaxOnTaxableValue() {
        return taxOnTaxableValue;
    }

    public void setTaxOnTaxableValue(boolean taxOnTaxableValue) {
        this.taxOnTaxableValue = taxOnTaxableValue;
    }

    @Override
    public int hashCode() {
        // Folds id, name, percentage, the three flags, deleted and type with multiplier 89. Each
        // boolean adds 1 or 0, and each null adds 0.
        int hash = 5;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.taxName != null ? this.taxName.hashCode() : 0);
        hash = 89 * hash + (this.taxPercentage != null ? this.taxPercentage.hashCode() : 0);
        hash = 89 * hash + (this.isDefaultTax ? 1 : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 89 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 89 * hash + (this.explicitOrder ? 1 : 0);
        hash = 89 * hash + (this.taxOnTaxableValue ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same fields hashCode uses, so objects equal here also hash alike.
        // BigDecimal.equals includes scale, so percentages 18.0 and 18.00 make otherwise identical
        // taxes unequal.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TaxEntity other = (TaxEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.taxName == null) ? (other.taxName != null) : !this.taxName.equals(other.taxName)) {
            return false;
        }
        if (this.taxPercentage != other.taxPercentage && (this.taxPercentage == null || !this.taxPercentage.equals(other.taxPercentage))) {
            return false;
        }
        if (this.isDefaultTax != other.isDefaultTax) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        if (this.taxOnTaxableValue != other.taxOnTaxableValue) {
            return false;
        }
        if (this.explicitOrder != other.explicitOrder) {
            return false;
        }
        return true;
    }

}
