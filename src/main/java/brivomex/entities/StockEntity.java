package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "stocks")
public class StockEntity
{
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    public static final String PRODUCT_ID = "product_id";
    /**
     * foreignAutoRefresh loads the full product whenever a stock is read, and foreignAutoCreate
     * inserts a product that has no id yet before the stock row, so saving a stock with a new
     * ProductEntity also creates that product.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID, foreignAutoRefresh = true, foreignAutoCreate = true,columnDefinition = "INTEGER REFERENCES products (id)")
    protected ProductEntity product;

    public static final String QUANTITY = "quantity";
    /**
     * Nullable in the schema, as are the other BigDecimal figures below, so any of them may be
     * null and callers must check before doing arithmetic.
     */
    @DatabaseField(columnName = QUANTITY, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal quantity;

    public static final String DELETED = "deleted";
    /**
     * A text flag with column default "n"; a new Java object holds null until it is set or loaded.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    public static final String SOLD_QUANTITY = "sold_quantity";
    @DatabaseField(columnName = SOLD_QUANTITY, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal soldQuantity;

    public static final String SOLD_TOTAL_AMOUNT = "sold_total_amount";
    @DatabaseField(columnName = SOLD_TOTAL_AMOUNT, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal soldTotalAmount;

    public static final String COGS = "cogs";
    @DatabaseField(columnName = COGS, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal cogs;

    public static final String GROSS_MARGIN = "gross_margin";
    @DatabaseField(columnName = GROSS_MARGIN, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal grossMargin;

    public static final String GROSS_MARGIN_PERCENT = "gross_margin_percent";
    @DatabaseField(columnName = GROSS_MARGIN_PERCENT, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal grossMarginPercent;

    /**
     * Lazy by ORMLite's default because eager is not set: iterating it queries the
     * StockHistoryEntity rows whose stock field refers to this row.
     */
    @ForeignCollectionField(foreignFieldName = "stock")
    protected ForeignCollection<StockHistoryEntity> stockHistories;

    /**
     * Needed by ORMLite, which creates the object empty and fills it from a row.
     */
    public StockEntity()
    {
    }

    /**
     * Shallow copy: the BigDecimal values are immutable, but the product and the history
     * collection are the same objects as in the source.
     */
    public StockEntity(StockEntity object)
    {
        this.id           = object.id;
        this.product      = object.product;
        this.quantity     = object.quantity;
        this.deleted      = object.deleted;
        this.soldQuantity = object.soldQuantity;
        this.soldTotalAmount = object.soldTotalAmount;
        this.cogs = object.cogs;
        this.grossMargin = object.grossMargin;
        this.grossMarginPercent = object.grossMarginPercent;
        this.stockHistories = object.stockHistories;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public ProductEntity getProduct()
    {
        return product;
    }

    public void setProduct(ProductEntity product)
    {
        this.product = product;
    }

    public BigDecimal getQuantity()
    {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity)
    {
        this.quantity = quantity;
    }

    public String getDeleted()
    {
        return deleted;
    }

    public void setDeleted(String deleted)
    {
        this.deleted = deleted;
    }

    public BigDecimal getSoldQuantity()
    {
        return soldQuantity;
    }

    public void setSoldQuantity(BigDecimal soldQuantity)
    {
        this.soldQuantity = soldQuantity;
    }

    public BigDecimal getSoldTotalAmount()
    {
        return soldTotalAmount;
    }

    public void setSoldTotalAmount(BigDecimal soldTotalAmount)
    {
        this.soldTotalAmount = soldTotalAmount;
    }

    public BigDecimal getCogs()
    {
        return cogs;
    }

    public void setCogs(BigDecimal cogs)
    {
        this.cogs = cogs;
    }

    public BigDecimal getGrossMargin()
    {
        return grossMargin;
    }

    public void setGrossMargin(BigDecimal grossMargin)
    {
        this.grossMargin = grossMargin;
    }

    public BigDecimal getGrossMarginPercent()
    {
        return grossMarginPercent;
    }

    public void setGrossMarginPercent(BigDecimal grossMarginPercent)
    {
        this.grossMarginPercent = grossMarginPercent;
    }

    public ForeignCollection<StockHistoryEntity> getStockHistories()
    {
        return stockHistories;
    }

    public void setStockHistories(ForeignCollection<StockHistoryEntity> stockHistories)
    {
        this.stockHistories = stockHistories;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Example: id 4 with every other field null gives 7, then 557, and the eight null terms
        // only multiply by 79, so the int wraps after a few steps.
        hash = 79 * hash + this.id;
        hash = 79 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 79 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        hash = 79 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 79 * hash + (this.soldQuantity != null ? this.soldQuantity.hashCode() : 0);
        hash = 79 * hash + (this.soldTotalAmount != null ? this.soldTotalAmount.hashCode() : 0);
        hash = 79 * hash + (this.cogs != null ? this.cogs.hashCode() : 0);
        hash = 79 * hash + (this.grossMargin != null ? this.grossMargin.hashCode() : 0);
        hash = 79 * hash + (this.grossMarginPercent != null ? this.grossMarginPercent.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        // Exact class check, so subclass instances never compare equal to a plain StockEntity.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StockEntity other = (StockEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        // The product is compared through ProductEntity.equals after a reference and null check;
        // two null products count as equal.
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        // BigDecimal.equals also compares scale, so a quantity of 2.0 against 2.00 makes the
        // entities unequal even though the amounts match; hashCode uses the same scale-aware hash,
        // so the two stay consistent.
        if (this.quantity != other.quantity && (this.quantity == null || !this.quantity.equals(other.quantity))) {
            return false;
        }
        if (this.soldQuantity != other.soldQuantity && (this.soldQuantity == null || !this.soldQuantity.equals(other.soldQuantity))) {
            return false;
        }
        if (this.soldTotalAmount != other.soldTotalAmount && (this.soldTotalAmount == null || !this.soldTotalAmount.equals(other.soldTotalAmount))) {
            return false;
        }
        if (this.cogs != other.cogs && (this.cogs == null || !this.cogs.equals(other.cogs))) {
            return false;
        }
        if (this.grossMargin != other.grossMargin && (this.grossMargin == null || !this.grossMargin.equals(other.grossMargin))) {
            return false;
        }
        if (this.grossMarginPercent != other.grossMarginPercent && (this.grossMarginPercent == null || !this.grossMarginPercent.equals(other.grossMarginPercent))) {
            return false;
        }
        // deleted is checked last; the order of checks does not change the result, only how early
        // a mismatch returns.
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }
}
