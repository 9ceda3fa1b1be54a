/*
 * Maps one row of expense_items: a line of an expense with a product reference, name, measuring
 * unit, price, quantity, tax reference and three totals. Its expense field is the one named by
 * ExpenseEntity's foreign collection, and that field is how an expense finds its items. No
 * constructor is declared, so ORMLite builds instances with Java's implicit no-argument
 * constructor.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "expense_items")
public class ExpenseItemEntity {

    private static final String EXPENSE_ID = "expense_id";
    private static final String EXPENSE_PRODUCT_ID = "expense_product_id";
    private static final String QUANTITY = "quantity";
    private static final String TOTAL_NO_TAX = "total_no_tax";
    private static final String TOTAL_TAX = "total_tax";
    private static final String TOTAL_ALL = "total_all";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * Optional reference to expense_products. The name and measuring unit are separate columns, so
     * they keep the values written with the item.
     */
    @DatabaseField(foreign = true, columnName = EXPENSE_PRODUCT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES expense_products (id)")
    protected ExpenseProductEntity product;

    /**
     * Links the item to its expense. ExpenseEntity's collection looks this field up by the name
     * expense, so it must keep that name. With foreignAutoCreate, an unsaved expense is inserted
     * first when the item is created.
     */
    @DatabaseField(foreign = true, columnName = EXPENSE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES expenses (id)")
    protected ExpenseEntity expense;

    /**
     * Required, as are price and quantity; the measuring unit may be null.
     */
    @DatabaseField(columnName = "name", canBeNull = false)
    protected String name;

    @DatabaseField(columnName = "measuring_unit")
    protected String measuringUnit;

    @DatabaseField(columnName = "price", canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;

    /**
     * No explicit dataType is given here, unlike price, so ORMLite uses its default mapping for
     * BigDecimal.
     */
    @DatabaseField(columnName = QUANTITY, canBeNull = false)
    protected BigDecimal quantity;

    /**
     * Reference to the taxes table, loaded with the item and inserted first if it is unsaved.
     */
    @DatabaseField(foreign = true, columnName = "tax_id", foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity tax;

    /**
     * The line totals are nullable and stored as given. Nothing here computes them from price,
     * quantity and tax.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;

    @DatabaseField(columnName = TOTAL_TAX, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;

    @DatabaseField(columnName = TOTAL_ALL, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;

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

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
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

    public ExpenseEntity getExpense() {
        return expense;
    }

    public void setExpense(ExpenseEntity expense) {
        this.expense = expense;
    }

    public ExpenseProductEntity getProduct() {
        return product;
    }

    public void setProduct(ExpenseProductEntity product) {
        this.product = product;
    }
    
}
