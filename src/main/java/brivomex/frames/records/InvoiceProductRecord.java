/*
 * Holds one product line of an invoice or purchase order: typed amounts plus the inherited values
 * array that the table displays. The first constructor gives ten cells without excise, and its
 * isPO flag puts purchaseRate in the rate column instead of price. The second constructor adds an
 * excise cell for eleven and always shows price. refreshCells rebuilds eleven cells and needs a
 * non-null exciseValue, while refreshCellsNoExcise and updateAmounts rebuild ten. The discount
 * cell text comes from SBStringUtils.trimTrailingZeros.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.utils.SBStringUtils;

public class InvoiceProductRecord extends Record {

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
    private List<TaxEntity> combinedTaxes;
    private String measurementUnit;
    private String type;
    private String sku;
    private BigDecimal purchaseRate;

    /*
     * Constructors
     */
    public InvoiceProductRecord(Integer rowId, Product product, String name,
            String description, String quantity, int quantityPrecision,
            BigDecimal price, BigDecimal value, BigDecimal tax, Tax taxBean,
            BigDecimal discount, List<TaxEntity> combinedTaxes, String measuringUnit,
            int psPrecision, String type, String sku, BigDecimal purchaseRate, boolean isPO) {
        super.id = rowId;

        // Cell order: blank, name, description, unit, quantity as the raw string, rate, value,
        // discount percent and tax, with amounts rounded HALF_UP to psPrecision. Only the rate
        // chosen by isPO has to be non-null for the array to build.
        super.values = new Object[]{
            "",
            name,
            description,
            measuringUnit,
            quantity,
            !isPO ? price.setScale(psPrecision, RoundingMode.HALF_UP) : purchaseRate.setScale(psPrecision, RoundingMode.HALF_UP),
            value.setScale(psPrecision, RoundingMode.HALF_UP),
            SBStringUtils.trimTrailingZeros(discount.toString()) + "%",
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
     * Same layout with an excise cell before the trailing blank; the rate column always shows
     * price here, and exciseValue must be non-null.
     */
    public InvoiceProductRecord(Integer rowId, Product product, String name,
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
            price.setScale(psPrecision, RoundingMode.HALF_UP),
            value.setScale(psPrecision, RoundingMode.HALF_UP),
            SBStringUtils.trimTrailingZeros(discount.toString()) + "%",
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
     * Rebuilds eleven cells from stored fields with price as the rate. The quantity cell and the
     * stored quantity are both rounded to qtyPrecision, so later reads match what is shown.
     */
    public void refreshCells(int psPrecision, int qtyPrecision) {
        super.values = new Object[]{
            "",
            this.productName,
            this.description,
            this.measurementUnit,
            this.quantity.setScale(qtyPrecision, RoundingMode.HALF_UP),
            this.price.setScale(psPrecision, RoundingMode.HALF_UP),
            this.value.setScale(psPrecision, RoundingMode.HALF_UP),
            SBStringUtils.trimTrailingZeros(this.discount.toString()) + "%",
            this.taxValue.setScale(psPrecision, RoundingMode.HALF_UP),
            this.exciseValue.setScale(psPrecision, RoundingMode.HALF_UP),
            ""};
        this.quantity = this.quantity.setScale(qtyPrecision, RoundingMode.HALF_UP);
    }
    
    /**
     * Same as refreshCells but with ten cells, so a record without excise can be redrawn without
     * reading a null exciseValue.
     */
    public void refreshCellsNoExcise(int psPrecision, int qtyPrecision) {
        super.values = new Object[]{
            "",
            this.productName,
            this.description,
            this.measurementUnit,
            this.quantity.setScale(qtyPrecision, RoundingMode.HALF_UP),
            this.price.setScale(psPrecision, RoundingMode.HALF_UP),
            this.value.setScale(psPrecision, RoundingMode.HALF_UP),
            SBStringUtils.trimTrailingZeros(this.discount.toString()) + "%",
            this.taxValue.setScale(psPrecision, RoundingMode.HALF_UP),
            ""};
        this.quantity = this.quantity.setScale(qtyPrecision, RoundingMode.HALF_UP);
    }

    /**
     * Replaces value, taxValue, discount and combinedTaxes and rebuilds ten cells without excise,
     * with isPO choosing purchaseRate or price for the rate column.
     */
    public void updateAmounts(int psPrecision, int qtyPrecision,
            BigDecimal value, BigDecimal taxValue, Tax tax,
            BigDecimal discount, List<TaxEntity> combinedTaxes, boolean isPO) {
        super.values = new Object[]{
            "",
            this.productName,
            this.description,
            this.measurementUnit,
            this.quantity,
            isPO ? this.purchaseRate.setScale(psPrecision, RoundingMode.HALF_UP) : this.price.setScale(psPrecision, RoundingMode.HALF_UP),
            value.setScale(psPrecision, RoundingMode.HALF_UP),
            SBStringUtils.trimTrailingZeros(discount.toString()) + "%",
            taxValue.setScale(psPrecision, RoundingMode.HALF_UP),
            ""};
        this.value = value;
        this.taxValue = taxValue;
        this.combinedTaxes = combinedTaxes;
        this.discount = discount;
        // The quantity cell above holds the quantity before this rounding, so it keeps its old
        // scale until the next refresh. Example: stored 1.256 shows as 1.256 here, while the field
        // becomes 1.26 at precision 2.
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

}
