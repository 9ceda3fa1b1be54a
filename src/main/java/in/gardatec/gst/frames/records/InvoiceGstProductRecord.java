/*
 * Holds one product line of a GST invoice or purchase order, keeping its amounts as BigDecimal
 * fields and a 14-slot display row in the inherited values array. The row is, in order: a blank
 * cell, name, HSN/SAC, description, unit, quantity, rate, value, discount percent, CGST, SGST,
 * IGST, cess percent and a blank cell. Each constructor and refresh method rebuilds the whole row
 * from fields or arguments, rounding money to precision and quantity to qPrecision with HALF_UP.
 * The plain setters change only fields, so a refresh or recalculate call must follow before the
 * row shows the change.
 */
package in.gardatec.gst.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.records.Record;

public class InvoiceGstProductRecord extends Record {

    private String productName;
    private Product product;
    private BigDecimal quantity;
    private BigDecimal price;
    /**
     * Line amount shown in the value column; this class stores it and does not compute it from
     * quantity and price.
     */
    private BigDecimal value;
    /**
     * Total tax for the line; recalculateTaxesAndRow splits it into the three GST fields below.
     */
    private BigDecimal taxValue;
    private BigDecimal valueCGst;
    private BigDecimal valueSGst;
    private BigDecimal valueIGst;
    private BigDecimal discount;
    /**
     * Set to the same unit string as measurementUnit by both constructors; the row reads
     * measurementUnit, so changing only this field leaves the row as it was.
     */
    private String measuringUnit;
    private Tax tax;
    private String description;
    /**
     * Null until a constructor or setCombinedTaxes assigns it; a constructor may also pass null.
     */
    private List<TaxEntity> combinedTaxes = null;

    private String measurementUnit;
    private String type;
    private String sku;
    private BigDecimal purchaseRate;
    private String hsnSac;
    /**
     * False by default; no constructor sets it, and updateAmountsForOrder clears it.
     */
    private boolean useInlineDiscount;
    private BigDecimal inlineDiscount;
    private BigDecimal cessPercentage;
    /**
     * cessValue, discountType and discountValue are set by no constructor, so they stay null or 0
     * until their setters run.
     */
    private BigDecimal cessValue;
    private int discountType;
    private BigDecimal discountValue;

/**
 * Variant for a row that may belong to a purchase order: when purchaseOrder is true, the rate
 * column shows purchaseRate, otherwise price. quantity arrives as text and is parsed, so a
 * non-numeric string throws NumberFormatException. For example, "2.456" with qPrecision 2 becomes
 * 2.46. discount and cessPercentage appear as trimmed percent text, so 18.00 shows as "18%". Every
 * BigDecimal used in the row must be non-null, including purchaseRate when that flag is set.
 */
public InvoiceGstProductRecord(Integer id,Product product, String item, String hsnSac,String description, String quantity, int qPrecision, BigDecimal price, BigDecimal value, BigDecimal taxValue, BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst, Tax tax,BigDecimal discount,List<TaxEntity> combined,String um,int precision,String type,String sku,BigDecimal purchaseRate,boolean purchaseOrder,BigDecimal inlineDiscount,BigDecimal cessPercentage) {
        this.id = id;
        this.quantity = new BigDecimal(quantity).setScale(qPrecision, RoundingMode.HALF_UP);
        // Built from the arguments before the fields are assigned, so the row does not depend on
        // the fields' order. quantity is set first because the row reads this.quantity.
        this.values = new Object[]{"", item,hsnSac, description,um, this.quantity,purchaseOrder?purchaseRate.setScale(precision, RoundingMode.HALF_UP): price.setScale(precision, RoundingMode.HALF_UP), value.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(discount.toString())+"%",  valueCGst.setScale(precision, RoundingMode.HALF_UP), valueSGst.setScale(precision, RoundingMode.HALF_UP), valueIGst.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(cessPercentage.toString())+"%",""};
        this.product = product;
        this.quantity = new BigDecimal(quantity).setScale(qPrecision, RoundingMode.HALF_UP);
        this.price = price;
        this.value = value;
        this.taxValue = taxValue;
        this.valueCGst = valueCGst;
        this.valueSGst = valueSGst;
        this.valueIGst = valueIGst;
        this.tax = tax;
        this.productName = item;
        this.description = description;
        this.measuringUnit = um;
        this.combinedTaxes = combined;
        this.discount = discount;
        this.measurementUnit = um;
        this.type = type;
        this.sku = sku;
        this.purchaseRate = purchaseRate;
        this.hsnSac = hsnSac;
        this.inlineDiscount = inlineDiscount;
        this.cessPercentage = cessPercentage;
    }
/**
 * Same as the constructor above but with no purchase-order flag: the rate column always shows
 * price, and purchaseRate is only stored.
 */
public InvoiceGstProductRecord(Integer id,Product product, String item, String hsnSac,String description, String quantity, int qPrecision, BigDecimal price, BigDecimal value, BigDecimal taxValue, BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst, Tax tax,BigDecimal discount,List<TaxEntity> combined,String um,int precision,String type,String sku,BigDecimal purchaseRate,BigDecimal inlineDiscount,BigDecimal cessPercentage) {
        this.id = id;
        this.quantity = new BigDecimal(quantity).setScale(qPrecision, RoundingMode.HALF_UP);
        this.values = new Object[]{"", item,hsnSac, description,um, this.quantity,price.setScale(precision, RoundingMode.HALF_UP), value.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(discount.toString())+"%",  valueCGst.setScale(precision, RoundingMode.HALF_UP), valueSGst.setScale(precision, RoundingMode.HALF_UP), valueIGst.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(cessPercentage.toString())+"%",""};
        this.product = product;
        this.price = price;
        this.value = value;
        this.taxValue = taxValue;
        this.valueCGst = valueCGst;
        this.valueSGst = valueSGst;
        this.valueIGst = valueIGst;
        this.tax = tax;
        this.productName = item;
        this.description = description;
        this.measuringUnit = um;
        this.combinedTaxes = combined;
        this.discount = discount;
        this.measurementUnit = um;
        this.type = type;
        this.sku = sku;
        this.purchaseRate = purchaseRate;
        this.hsnSac = hsnSac;
        this.inlineDiscount = inlineDiscount;
        this.cessPercentage = cessPercentage;
    }
/**
 * The rate column always shows price here. The quantity is rescaled after the row is built, so the
 * stored field matches the scale the row shows.
 */
public void refreshRow(int precision,int qPrecision){
    this.values = new Object[]{"", productName,hsnSac, description,measurementUnit, quantity.setScale(qPrecision, RoundingMode.HALF_UP),price.setScale(precision, RoundingMode.HALF_UP), value.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(discount.toString())+"%",  valueCGst.setScale(precision, RoundingMode.HALF_UP), valueSGst.setScale(precision, RoundingMode.HALF_UP), valueIGst.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(cessPercentage.toString())+"%",""};
    this.quantity = new BigDecimal(quantity.toPlainString()).setScale(qPrecision, RoundingMode.HALF_UP);
}
/**
 * Always takes the selling price for the rate column, by passing false for purchaseOrder.
 */
public void recalculateTaxes(boolean sameState,int precision,int qPrecision){
    recalculateTaxesAndRow(sameState,precision,qPrecision,false);
}
    /**
     * Derives the GST split from taxValue, then rebuilds the row. When sameState is true, CGST and
     * SGST each get half of taxValue, rounded to precision, and IGST is zero. For example, 18.50
     * at precision 2 gives 9.25 each. Otherwise IGST holds the whole taxValue unrounded, and only
     * the row rounds it. taxValue must be non-null. Dividing by 2 always ends, so divide without a
     * MathContext does not throw.
     */
    public void recalculateTaxesAndRow(boolean sameState,int precision,int qPrecision,boolean purchaseOrder){
        if(sameState){
            valueCGst = taxValue.divide(new BigDecimal("2")).setScale(precision, RoundingMode.HALF_UP);
            valueSGst = taxValue.divide(new BigDecimal("2")).setScale(precision, RoundingMode.HALF_UP);
            valueIGst = BigDecimal.ZERO;
        }else{
            valueIGst = taxValue;
            valueCGst = BigDecimal.ZERO;
            valueSGst = BigDecimal.ZERO;
        }
        // Unlike updateAmountsForOrder, this row reads the freshly split tax fields, so the tax
        // columns match the fields.
        this.values = new Object[]{"", productName,hsnSac, description,measurementUnit, quantity.setScale(qPrecision, RoundingMode.HALF_UP),purchaseOrder?purchaseRate.setScale(precision, RoundingMode.HALF_UP): price.setScale(precision, RoundingMode.HALF_UP),value.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(discount.toString())+"%",  valueCGst.setScale(precision, RoundingMode.HALF_UP), valueSGst.setScale(precision, RoundingMode.HALF_UP), valueIGst.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(cessPercentage.toString())+"%",""};
        // Keeps the stored quantity at qPrecision, so getQuantity matches the quantity column.
        this.quantity = new BigDecimal(quantity.toPlainString()).setScale(qPrecision, RoundingMode.HALF_UP);
    }

    /**
     * Same as updateAmountsForOrder with purchaseOrder false, so the rate column shows price.
     */
    public void updateAmounts(boolean sameState,int precision,int qPrecision,BigDecimal value, BigDecimal taxValue, BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst, Tax tax,BigDecimal discount,List<TaxEntity> taxEntityList){
        updateAmountsForOrder(sameState,precision,qPrecision,value,taxValue,valueCGst,valueSGst,valueIGst,tax,discount,taxEntityList,false);
    }
/**
 * Replaces the line's money amounts with the arguments and rebuilds the row. The value, discount
 * and GST columns come from the arguments, while name, HSN/SAC, description, unit, quantity, rate
 * and cess come from the current fields. taxValue, tax and the tax list are stored but not shown.
 * This method does not check whether the GST arguments add up to taxValue.
 */
public void updateAmountsForOrder(boolean sameState,int precision,int qPrecision,BigDecimal value, BigDecimal taxValue, BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst, Tax tax,BigDecimal discount,List<TaxEntity> taxEntityList,boolean purchaseOrder){
    this.values = new Object[]{"", productName,hsnSac, description,measurementUnit, quantity.setScale(qPrecision, RoundingMode.HALF_UP),purchaseOrder?purchaseRate.setScale(precision, RoundingMode.HALF_UP): price.setScale(precision, RoundingMode.HALF_UP) ,value.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(discount.toString())+"%",  valueCGst.setScale(precision, RoundingMode.HALF_UP), valueSGst.setScale(precision, RoundingMode.HALF_UP), valueIGst.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(cessPercentage.toString())+"%",""};
    this.value =value;
    this.taxValue = taxValue;
    this.valueCGst =valueCGst;
    this.valueSGst = valueSGst;
    this.valueIGst =valueIGst;
    this.tax = tax;
    this.combinedTaxes = taxEntityList;
    this.discount = discount;
    this.quantity = new BigDecimal(quantity.toPlainString()).setScale(qPrecision, RoundingMode.HALF_UP);
    // Any inline discount stops applying once new amounts are set from outside.
    useInlineDiscount=false;
}

public void refreshRowDefault(int precision, int qPrecision){
    refreshRowForOrder(precision,qPrecision,false);
}
/**
 * Rebuilds the row from the current fields only, with no tax recalculation. The purchaseOrder flag
 * picks purchaseRate or price for the rate column, as the first constructor does.
 */
public void refreshRowForOrder(int precision, int qPrecision,boolean purchaseOrder){
    this.values = new Object[]{"", productName,hsnSac, description,measurementUnit, quantity.setScale(qPrecision, RoundingMode.HALF_UP),purchaseOrder?purchaseRate.setScale(precision, RoundingMode.HALF_UP): price.setScale(precision, RoundingMode.HALF_UP), value.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(discount.toString())+"%",  valueCGst.setScale(precision, RoundingMode.HALF_UP), valueSGst.setScale(precision, RoundingMode.HALF_UP), valueIGst.setScale(precision, RoundingMode.HALF_UP),trimTrailingZeros(cessPercentage.toString())+"%",""};
    this.quantity = new BigDecimal(quantity.toPlainString()).setScale(qPrecision, RoundingMode.HALF_UP);
}



    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Setters such as this one do not touch the row; call a refresh or recalculate method
     * afterwards.
     */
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

    public BigDecimal getValueCGst() {
        return valueCGst;
    }

    public void setValueCGst(BigDecimal valueCGst) {
        this.valueCGst = valueCGst;
    }

    public BigDecimal getValueSGst() {
        return valueSGst;
    }

    public void setValueSGst(BigDecimal valueSGst) {
        this.valueSGst = valueSGst;
    }

    public BigDecimal getValueIGst() {
        return valueIGst;
    }

    public void setValueIGst(BigDecimal valueIGst) {
        this.valueIGst = valueIGst;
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

    public String getHsnSac() {
        return hsnSac;
    }

    public void setHsnSac(String hsnSac) {
        this.hsnSac = hsnSac;
    }

    public BigDecimal getInlineDiscount() {
        return inlineDiscount;
    }

    public void setInlineDiscount(BigDecimal inlineDiscount) {
        this.inlineDiscount = inlineDiscount;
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

    public BigDecimal getCessValue() {
        return cessValue;
    }

    public void setCessValue(BigDecimal cessValue) {
        this.cessValue = cessValue;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(BigDecimal discountValue) {
        this.discountValue = discountValue;
    }

    /**
     * Turns a number's text into its shortest form for the percent columns. "12.500" returns
     * "12.5", "18.00" returns "18" because the point is dropped too, and "5" returns unchanged
     * since it has no point. Text without a point, such as BigDecimal's exponent form "1E+1", is
     * returned as is, and null returns null.
     */
    public String trimTrailingZeros(String str){
        if(str==null){
            return null;
        }
        if(!str.contains(".")){
            return str;
        }
        char[] chars = str.toCharArray();
        int l=str.length();
        int i=l-1; //last index
        // The loop stops at the first non-zero character; since a string containing a point cannot
        // be all zeros, i never goes below 0 before the point check below.
        while (i>=0 && chars[i]=='0' && chars[i]!='.'){
            i=i-1;
        }
        // Reached when every digit after the point was zero; stepping past the point drops it, so
        // no trailing "." is left.
        if(chars[i]=='.'){
            --i;
        }
        return i==l-1?str:str.substring(0,i+1);
    }
}
