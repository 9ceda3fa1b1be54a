/*
 * Holds one credit note product line as a table row. The constructor keeps the raw amounts in
 * fields and also builds the inherited values array, in which each cell is already formatted for
 * display: currency at precision, the discount as a percent string and the remaining cells as
 * text. The setters change only the fields, so the row keeps showing old data until refreshRow
 * rebuilds values from the current fields. refreshRow also rounds the stored quantity to the
 * requested precision.
 */
package in.gardatec.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.records.Record;

public class CreditNoteProductRecord extends Record {
    private String productName;
    private Product product;
    private BigDecimal quantity;
    private BigDecimal price;
    private BigDecimal value;
    private BigDecimal taxValue;
    private BigDecimal discount;
    private String measuringUnit;
    private Tax tax;
    private String description;

    /**
     * Stored and returned as given, and stays null unless it is passed in or set.
     */
    private List<TaxEntity> combinedTaxes = null;
    /**
     * The constructor copies measuringUnit into this field, and refreshRow reads only this one, so
     * after setMeasuringUnit a refreshed row still shows the old unit unless setMeasurementUnit is
     * also called.
     */
    private String measurementUnit;
    private String type;
    private String sku;
    private BigDecimal purchaseRate;

    public CreditNoteProductRecord(Integer id, Product product, String productName, String description,
                                   String quantity, int quantityPrecision, BigDecimal price, BigDecimal value, BigDecimal taxValue,
                                   Tax tax, BigDecimal discount, List<TaxEntity> combinedTaxes,
                                   String measuringUnit, int precision, String type, String sku, BigDecimal purchaseRate) {
        this.id = id;
        // The cells are a blank, name, description, unit, the quantity string exactly as passed
        // (not rounded), price, value, discount, tax and a blank. price, value, taxValue and
        // discount must be non-null or setScale/toString throw. For example, price 12.345 at
        // precision 2 becomes 12.35 (HALF_UP), and discount 10.50 becomes "10.5%".
        values = new Object[] { "",
                productName,
                description,
                measuringUnit,
                quantity,
                price.setScale(precision, RoundingMode.HALF_UP), //Currency
                value.setScale(precision, RoundingMode.HALF_UP), //Currency
                removeTrailingZeros(discount.toString())+"%", //discount%
                taxValue.setScale(precision, RoundingMode.HALF_UP), //Currency
                ""
        };
        this.product=product;
        // quantity must be a numeric string, or the BigDecimal constructor throws. For example,
        // "2.456" with quantityPrecision 2 is stored as 2.46.
        this.quantity = new BigDecimal(quantity).setScale(quantityPrecision, RoundingMode.HALF_UP);
        this.price=price;
        this.value=value;
        this.taxValue=taxValue;
        this.tax = tax;
        this.productName = productName;
        this.description=description;
        this.measuringUnit=measuringUnit;
        this.combinedTaxes = combinedTaxes;
        this.discount=discount;
        this.measurementUnit=measuringUnit;
        this.type=type;
        this.sku=sku;
        this.purchaseRate=purchaseRate;
    }

    /**
     * Rebuilds the row from the current fields using the same cell order as the constructor. Call
     * it after any setter or precision change so the displayed cells match the fields.
     */
    public void refreshRow(int precision, int quantityPrecision){
        values = new Object[] { "",
                productName,
                description,
                measurementUnit,
                this.quantity.setScale(quantityPrecision, RoundingMode.HALF_UP),
                price.setScale(precision, RoundingMode.HALF_UP), //Currency
                value.setScale(precision, RoundingMode.HALF_UP), //Currency
                removeTrailingZeros(discount.toString())+"%", //discount%
                taxValue.setScale(precision, RoundingMode.HALF_UP), //Currency
                ""
        };
        // Rounding the field here loses digits for good: 2.46 refreshed at precision 1 becomes
        // 2.5, and a later refresh at precision 2 shows 2.50, not 2.46.
        this.quantity = this.quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
    }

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

    // Strips trailing zeros after the decimal point, and the point itself if nothing follows it.
    public String removeTrailingZeros(String str) {
        if (str == null) {
            return null;
        }
        // A string with no point returns unchanged, so zeros in a whole number such as "100" are
        // kept.
        if (!str.contains(".")) {
            return str;
        }
        char[] chars = str.toCharArray();
        int len = str.length();
        int i;
        // The loop walks back over trailing '0' characters. Because the string contains a point,
        // it stops at that point at the latest. With "12.500" it stops at '5'; with "12.000" it
        // stops at the point.
        for (i = len - 1; (i >= 0) && ((chars[i] == '0') && (chars[i] != '.')); i--) ;
        // Drops a point that no digits follow, so "12.000" becomes "12" rather than "12.".
        if (chars[i] == '.') {
            i--;
        }
        // When nothing was stripped, the same string is returned; otherwise the kept prefix is
        // returned, for example "12.5".
        return i == len - 1 ? str : str.substring(0, i + 1);
    }


}
