/*
 * Maps one expense_products row through ORMLite. Column names are given as literals in the
 * annotations, and the tax is held as a foreign id that is loaded into a full TaxEntity on each
 * read.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * A reusable expense item; each expense line copies its name, unit, price and tax.
 */
@DatabaseTable(tableName = "expense_products")
public class ExpenseProductEntity {

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = "name", canBeNull = false)
    protected String name;
    @DatabaseField(columnName = "measuring_unit")
    protected String measuringUnit;
    /**
     * Nullable, unlike an estimate line's price, and persisted as a string by
     * DataType.BIG_DECIMAL.
     */
    @DatabaseField(columnName = "price", dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;
    /**
     * Created NOT NULL with default 'n' and kept as a String; the setter stores any text given.
     */
    @DatabaseField(columnName = "deleted", canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * Without foreignAutoCreate, saving does not insert a tax that has no id; only the tax's id is
     * written, so the tax row has to exist already.
     */
    @DatabaseField(foreign = true, columnName = "tax_id", foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity tax;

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

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public TaxEntity getTax() {
        return tax;
    }

    public void setTax(TaxEntity tax) {
        this.tax = tax;
    }

}
