/*
 * Holds one product line of a bill: the typed amounts plus the inherited values array that the
 * table displays. The constructors fill the line and build the cells. The first gives ten cells
 * without excise; the second adds an excise cell for eleven. refreshCells and updateAmounts
 * rebuild eleven cells from stored fields and read exciseValue, so they need a record built with
 * excise or a prior setExciseValue call. The rate column shows purchaseRate, not price, and
 * stripTrailingZeros formats the discount cell.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;

public class BillProductRecord extends Record {

    private String productName;
    private Product product;
    private BigDecimal quantity;
    private BigDecimal price;
    private BigDecimal value;
    private BigDecimal taxValue;
    private BigDecimal discount;
    private BigDecimal exciseValue;
    private String measuringUnit;
    private Tax tax;
    private String description;
    /**
     * Stays null unless a list is passed to a constructor, updateAmounts or the setter.
     */
    private List<TaxEntity> combinedTaxes = null;
    private String measurementUnit;
    private String type;
    private String sku;
    private BigDecimal purchaseRate;

    /*
     * Constructors
     */
    public BillProductRecord(Integer rowId, Product product, String name,
            String description, String quantity, int quantityPrecision,
            BigDecimal price, BigDecimal value, BigDecimal tax, Tax taxBean,
            BigDecimal discount, List<TaxEntity> combinedTaxes, String measuringUnit,
            int psPrecision, String type, String sku, BigDecimal purchaseRate) {
        // Cell order: blank, name, description, unit, quantity as the raw string, purchase rate,
        // value, discount percent and tax. Amounts are rounded HALF_UP to psPrecision.
        // purchaseRate, value, discount and tax must be non-null, or building the array throws.
        super.id = rowId;

        super.values = new Object[]{
            "",
            name,
            description,
            measuringUnit,
            quantity,
            purchaseRate.setScale(psPrecision, RoundingMode.HALF_UP),
            value.setScale(psPrecision, RoundingMode.HALF_UP),
            stripTrailingZeros(discount.toString()) + "%",
            tax.setScale(psPrecision, RoundingMode.HALF_UP),
            ""};
        this.product = product;
        // The quantity string must parse as a BigDecimal, or NumberFormatException is thrown.
        // Example: "2.345" with precision 2 gives 2.35.
        this.quantity = new BigDecimal(quantity).setScale(quantityPrecision, RoundingMode.HALF_UP);
        this.price = price;
        this.value = value;
        this.taxValue = tax;
        this.tax = taxBean;
        this.productName = name;
        this.description = description;
        this.measuringUnit = measuringUnit;
        this.combinedTaxes = combinedTaxes;
        this.discount = discount;
        // measuringUnit and measurementUnit both take the same argument; only measurementUnit
        // feeds the rebuilt cells.
        this.measurementUnit = measuringUnit;
        this.type = type;
        this.sku = sku;
        this.purchaseRate = purchaseRate;
    }

    /**
     * Same as the first constructor, with an excise cell inserted before the trailing blank;
     * exciseValue must be non-null.
     */
    public BillProductRecord(Integer rowId, Product product, String name,
            String description, String quantity, int quantityPrecision,
            BigDecimal price, BigDecimal value, BigDecimal tax, Tax taxBean,
            BigDecimal discount, List<TaxEntity> combinedTaxes, String measuringUnit,
            int psPrecision, BigDecimal exciseValue, String type, String sku, BigDecimal purchaseRate) {
        super.id = rowId;
        super.values = new Object[]{
            "",
            name,
            description,
            measuringUnit,
            quantity,
            purchaseRate.setScale(psPrecision, RoundingMode.HALF_UP),
            value.setScale(psPrecision, RoundingMode.HALF_UP),
            stripTrailingZeros(discount.toString()) + "%",
            tax.setScale(psPrecision, RoundingMode.HALF_UP),
            exciseValue.setScale(psPrecision, RoundingMode.HALF_UP),
            ""};
        this.product = product;
        this.quantity = new BigDecimal(quantity).setScale(quantityPrecision, RoundingMode.HALF_UP);
        this.price = price;
        this.value = value;
        this.taxValue = tax;
        this.tax = taxBean;
        this.productName = name;
        this.description = description;
        this.measuringUnit = measuringUnit;
        this.combinedTaxes = combinedTaxes;
        this.discount = discount;
        this.exciseValue = exciseValue;
        this.measurementUnit = measuringUnit;
        this.type = type;
        this.sku = sku;
        this.purchaseRate = purchaseRate;
    }

    /**
     * The quantity cell and the stored quantity are both rounded to qtyPrecision, so the value
     * shown and the value read later agree. Rounding the field loses digits for good: 1.256 at
     * precision 1 stays 1.3 even if precision is raised later.
     */
    public void refreshCells(int psPrecision, int qtyPrecision) {
        super.values = new Object[]{
            "",
            this.productName,
            this.description,
            this.measurementUnit,
            this.quantity.setScale(qtyPrecision, RoundingMode.HALF_UP),
            this.purchaseRate.setScale(psPrecision, RoundingMode.HALF_UP), // PURCHASE RATE
            this.value.setScale(psPrecision, RoundingMode.HALF_UP),
            stripTrailingZeros(this.discount.toString()) + "%",
            this.taxValue.setScale(psPrecision, RoundingMode.HALF_UP),
            this.exciseValue.setScale(psPrecision, RoundingMode.HALF_UP),
            ""};
        this.quantity = this.quantity.setScale(qtyPrecision, RoundingMode.HALF_UP);
    }

    /**
     * Replaces value, taxValue, discount and combinedTaxes, then rebuilds all eleven cells,
     * reusing the stored name, unit, quantity, purchase rate and excise.
     */
    public void updateAmounts(int psPrecision, int qtyPrecision,
            BigDecimal value, BigDecimal taxValue, Tax tax,
            BigDecimal discount, List<TaxEntity> combinedTaxes) {
        super.values = new Object[]{
            "",
            this.productName,
            this.description,
            this.measurementUnit,
            this.quantity.setScale(qtyPrecision, RoundingMode.HALF_UP),
            this.purchaseRate.setScale(psPrecision, RoundingMode.HALF_UP), // PURCHASE RATE
            value.setScale(psPrecision, RoundingMode.HALF_UP),
            stripTrailingZeros(discount.toString()) + "%",
            taxValue.setScale(psPrecision, RoundingMode.HALF_UP),
            this.exciseValue.setScale(psPrecision, RoundingMode.HALF_UP),
            ""};
        this.value = value;
        this.taxValue = taxValue;
        this.combinedTaxes = combinedTaxes;
        this.discount = discount;
        // Runs after the array is built, but the quantity cell is already rounded, so both agree.
        this.quantity = this.quantity.setScale(qtyPrecision, RoundingMode.HALF_UP);
    }

    /*
     * Getters n stuff
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(BigDecimal taxValue) {
        this.taxValue = taxValue;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<TaxEntity> getCombinedTaxes() {
        return combinedTaxes;
    }

    public void setCombinedTaxes(List<TaxEntity> combinedTaxes) {
        this.combinedTaxes = combinedTaxes;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    public BigDecimal getExciseValue() {
        return exciseValue;
    }

    public void setExciseValue(BigDecimal exciseValue) {
        this.exciseValue = exciseValue;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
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

    // removes trailing zeros after the decimal point, and the point itself if nothing remains after it
    public String stripTrailingZeros(String str) {
        if (str == null) {
            return null;
        }
        if (!str.contains(".")) {
            return str;
        }
        char[] chars = str.toCharArray();
        int len = str.length();
        int pos = len - 1;
        // Walks back from the end over zeros. If it stops on the point, the point goes too.
        // Examples: "12.500" gives "12.5", "10.00" gives "10" and "0.0" gives "0".
        while (pos >= 0 && chars[pos] == '0' && chars[pos] != '.') {
            pos--;
        }
        if (chars[pos] == '.') {
            pos--;
        }
        // When nothing was stripped, the same string instance is returned.
        if (pos == len - 1) {
            return str;
        }
        return str.substring(0, pos + 1);
    }
}
