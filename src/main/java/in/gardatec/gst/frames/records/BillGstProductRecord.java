/*
 * Models one product line of a GST bill, both as a table row and as the amounts behind that row.
 * The constructor, refreshRow, splitTax and updateAmounts each rebuild the inherited values array
 * of fourteen cells in one fixed order. Money cells are rounded HALF_UP to precision and the
 * quantity to decimalPlaces, while the fields keep the amounts for later recalculation. splitTax
 * works out the CGST, SGST and IGST split from taxValue, whereas updateAmounts stores amounts the
 * caller has already computed. The setters only assign fields, so the row shows a change only
 * after one of the rebuilding methods runs.
 */
package in.gardatec.gst.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.records.Record;

public class BillGstProductRecord extends Record {

  /**
   * Held at the decimalPlaces scale, because the constructor and each rebuilding method round it
   * HALF_UP; 2.3456 with decimalPlaces 2 is kept as 2.35.
   */
  private BigDecimal quantity;
  private BigDecimal price;
  private BigDecimal value;
  private BigDecimal taxValue;
  private BigDecimal valueCGst;
  private BigDecimal valueSGst;
  private BigDecimal valueIGst;
  private BigDecimal discount;
  private Product product;
  private Tax tax;
  private String productName;
  private String description;
  /**
   * Starts null and is replaced only through the constructor, updateAmounts or setCombinedTaxes;
   * this class only stores and returns the list.
   */
  private List<TaxEntity> combinedTaxes = null;
  private String measuringUnit;
  private String type;
  private String sku;
  private BigDecimal purchaseRate;
  private String hsnSac;
  /**
   * False until setUseInlineDiscount sets it, and updateAmounts resets it to false, so
   * inline-discount mode ends once the caller passes recalculated amounts.
   */
  private boolean useInlineDiscount;
  private BigDecimal inlineDiscount;

  private BigDecimal cessPercentage;
  /**
   * Set only through setCessValue; no row cell shows it, because the row shows cessPercentage
   * instead.
   */
  private BigDecimal cessValue;

  /**
   * quantityString must parse as a BigDecimal, otherwise the BigDecimal constructor throws
   * NumberFormatException. purchaseRate, value, discount, the three GST amounts and cess must be
   * non-null because each is rounded or printed below, while price, sku and type are only stored.
   */
  public BillGstProductRecord(Integer id, Product product, String productName, String sacHsnCode, String description,
      String quantityString, int decimalPlaces, BigDecimal price, BigDecimal value, BigDecimal taxValue,
      BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst, Tax tax, BigDecimal discount,
      List<TaxEntity> combinedTaxes, String unitOfMeasurement, int precision, String type, String sku,
      BigDecimal purchaseRate, BigDecimal inlineDiscount, BigDecimal cess) {
    this.id = id;
    // Cell order is blank, name, HSN/SAC code, description, unit, quantity, purchase rate, value,
    // discount percent, CGST, SGST, IGST, cess percent, blank. The rate column shows purchaseRate,
    // not price. Here the quantity cell is the raw string as passed, while the rebuilding methods
    // put the rounded BigDecimal there; a discount of 12.50 is shown as "12.5%".
    this.values = new Object[] {
        "",
        productName,
        sacHsnCode,
        description,
        unitOfMeasurement,
        quantityString,
        purchaseRate.setScale(precision, RoundingMode.HALF_UP),
        value.setScale(precision, RoundingMode.HALF_UP),
        trimTrailingZeros(discount.toString()) + "%",
        valueCGst.setScale(precision, RoundingMode.HALF_UP),
        valueSGst.setScale(precision, RoundingMode.HALF_UP),
        valueIGst.setScale(precision, RoundingMode.HALF_UP),
        trimTrailingZeros(cess.toString()) + "%",
        ""
    };
    this.product = product;
    // Parsed and rounded separately from the row cell, so "3.456" with decimalPlaces 2 becomes
    // 3.46 here while the cell keeps "3.456".
    quantity = new BigDecimal(quantityString).setScale(decimalPlaces, RoundingMode.HALF_UP);
    this.price = price;
    this.value = value;
    this.taxValue = taxValue;
    this.valueCGst = valueCGst;
    this.valueSGst = valueSGst;
    this.valueIGst = valueIGst;
    this.tax = tax;
    this.productName = productName;
    this.description = description;
    this.combinedTaxes = combinedTaxes;
    this.discount = discount;
    this.measuringUnit = unitOfMeasurement;
    this.type = type;
    this.sku = sku;
    this.purchaseRate = purchaseRate;
    this.hsnSac = sacHsnCode;
    this.inlineDiscount = inlineDiscount;
    this.cessPercentage = cess;
  }

  /**
   * Rebuilds the row from the current fields, for instance after setters changed them; precision
   * scales the money cells and decimalPlaces scales the quantity cell.
   */
  public void refreshRow(int precision, int decimalPlaces) {
    this.values = new Object[] {
        "",
        productName,
        hsnSac,
        description,
        measuringUnit,
        quantity.setScale(decimalPlaces, RoundingMode.HALF_UP),
        purchaseRate.setScale(precision, RoundingMode.HALF_UP),
        value.setScale(precision, RoundingMode.HALF_UP),
        trimTrailingZeros(discount.toString()) + "%",
        valueCGst.setScale(precision, RoundingMode.HALF_UP),
        valueSGst.setScale(precision, RoundingMode.HALF_UP),
        valueIGst.setScale(precision, RoundingMode.HALF_UP),
        trimTrailingZeros(cessPercentage.toString()) + "%",
        ""
    };
    // Stores the rounded quantity back so the field matches the cell just built.
    quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
  }

  /**
   * With sameState true, CGST and SGST each get half of taxValue; with false, all of it goes to
   * IGST. The new split is kept in the fields and shown in the rebuilt row.
   */
  public void splitTax(boolean sameState, int precision, int decimalPlaces) {
    if (sameState) {
      // Dividing by two always gives a terminating decimal, so divide without a MathContext cannot
      // throw here. Each half is then rounded; taxValue 10.05 at precision 2 gives 5.025, which
      // rounds to 5.03 for both CGST and SGST.
      valueCGst = taxValue.divide(new BigDecimal("2")).setScale(precision, RoundingMode.HALF_UP);
      valueSGst = taxValue.divide(new BigDecimal("2")).setScale(precision, RoundingMode.HALF_UP);
      valueIGst = BigDecimal.ZERO;
    } else {
      // The IGST field keeps taxValue unrounded; only the row cell is scaled to precision.
      valueIGst = taxValue;
      valueCGst = BigDecimal.ZERO;
      valueSGst = BigDecimal.ZERO;
    }
    this.values = new Object[] {
        "",
        productName,
        hsnSac,
        description,
        measuringUnit,
        quantity.setScale(decimalPlaces, RoundingMode.HALF_UP),
        purchaseRate.setScale(precision, RoundingMode.HALF_UP),
        value.setScale(precision, RoundingMode.HALF_UP),
        trimTrailingZeros(discount.toString()) + "%",
        valueCGst.setScale(precision, RoundingMode.HALF_UP),
        valueSGst.setScale(precision, RoundingMode.HALF_UP),
        valueIGst.setScale(precision, RoundingMode.HALF_UP),
        trimTrailingZeros(cessPercentage.toString()) + "%",
        ""
    };
    quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
  }

  /**
   * The amount parameters shadow the fields of the same names, so the row built first already
   * shows the new value, discount and GST amounts, and the fields are overwritten afterwards.
   * Quantity, purchase rate and cess still come from the fields.
   */
  public void updateAmounts(boolean sameState, int precision, int decimalPlaces, BigDecimal value, BigDecimal taxValue,
      BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst, Tax tax, BigDecimal discount,
      List<TaxEntity> combinedTaxes) {
    this.values = new Object[] {
        "",
        productName,
        hsnSac,
        description,
        measuringUnit,
        quantity.setScale(decimalPlaces, RoundingMode.HALF_UP),
        purchaseRate.setScale(precision, RoundingMode.HALF_UP),
        value.setScale(precision, RoundingMode.HALF_UP),
        trimTrailingZeros(discount.toString()) + "%",
        valueCGst.setScale(precision, RoundingMode.HALF_UP),
        valueSGst.setScale(precision, RoundingMode.HALF_UP),
        valueIGst.setScale(precision, RoundingMode.HALF_UP),
        trimTrailingZeros(cessPercentage.toString()) + "%",
        ""
    };
    this.value = value;
    this.taxValue = taxValue;
    this.valueCGst = valueCGst;
    this.valueSGst = valueSGst;
    this.valueIGst = valueIGst;
    this.tax = tax;
    this.combinedTaxes = combinedTaxes;
    this.discount = discount;
    this.quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
    // Clears the inline-discount flag whenever new amounts arrive.
    useInlineDiscount = false;
  }

  /**
   * @return the quantity
   */
  public BigDecimal getQuantity() {
    return quantity;
  }

  /**
   * @param quantity the quantity to set
   */
  public void setQuantity(BigDecimal quantity) {
    // Like the other setters, this only assigns the field; the row keeps its old cells until
    // refreshRow, splitTax or updateAmounts rebuilds it.
    this.quantity = quantity;
  }

  /**
   * @return the price
   */
  public BigDecimal getPrice() {
    return price;
  }

  /**
   * @param price the price to set
   */
  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  /**
   * @return the value
   */
  public BigDecimal getValue() {
    return value;
  }

  /**
   * @param value the value to set
   */
  public void setValue(BigDecimal value) {
    this.value = value;
  }

  /**
   * @return the taxValue
   */
  public BigDecimal getTaxValue() {
    return taxValue;
  }

  /**
   * @param taxValue the taxValue to set
   */
  public void setTaxValue(BigDecimal taxValue) {
    this.taxValue = taxValue;
  }

  /**
   * @return the product
   */
  public Product getProduct() {
    return product;
  }

  /**
   * @param product the product to set
   */
  public void setProduct(Product product) {
    this.product = product;
  }

  /**
   * @return the tax
   */
  public Tax getTax() {
    return tax;
  }

  /**
   * @param tax the tax to set
   */
  public void setTax(Tax tax) {
    this.tax = tax;
  }

  /**
   * @return the productName
   */
  public String getProductName() {
    return productName;
  }

  /**
   * @param productName the productName to set
   */
  public void setProductName(String productName) {
    this.productName = productName;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description the description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return the combinedTaxes
   */
  public List<TaxEntity> getCombinedTaxes() {
    return combinedTaxes;
  }

  /**
   * @param combinedTaxes the combinedTaxes to set
   */
  public void setCombinedTaxes(List<TaxEntity> combinedTaxes) {
    this.combinedTaxes = combinedTaxes;
  }

  /**
   * @return the discount
   */
  public BigDecimal getDiscount() {
    return discount;
  }

  /**
   * @param discount the discount to set
   */
  public void setDiscount(BigDecimal discount) {
    this.discount = discount;
  }

  /**
   * @return the measuringUnit
   */
  public String getMeasuringUnit() {
    return measuringUnit;
  }

  /**
   * @param measuringUnit the measuringUnit to set
   */
  public void setMeasuringUnit(String measuringUnit) {
    this.measuringUnit = measuringUnit;
  }

  /**
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * @param type the type to set
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * @return the sku
   */
  public String getSku() {
    return sku;
  }

  /**
   * @param sku the sku to set
   */
  public void setSku(String sku) {
    this.sku = sku;
  }

  /**
   * @return the purchaseRate
   */
  public BigDecimal getPurchaseRate() {
    return purchaseRate;
  }

  /**
   * @param purchaseRate the purchaseRate to set
   */
  public void setPurchaseRate(BigDecimal purchaseRate) {
    this.purchaseRate = purchaseRate;
  }

  /**
   * @return the valueCGst
   */
  public BigDecimal getValueCGst() {
    return valueCGst;
  }

  /**
   * @param valueCGst the valueCGst to set
   */
  public void setValueCGst(BigDecimal valueCGst) {
    this.valueCGst = valueCGst;
  }

  /**
   * @return the valueSGst
   */
  public BigDecimal getValueSGst() {
    return valueSGst;
  }

  /**
   * @param valueSGst the valueSGst to set
   */
  public void setValueSGst(BigDecimal valueSGst) {
    this.valueSGst = valueSGst;
  }

  /**
   * @return the valueIGst
   */
  public BigDecimal getValueIGst() {
    return valueIGst;
  }

  /**
   * @param valueIGst the valueIGst to set
   */
  public void setValueIGst(BigDecimal valueIGst) {
    this.valueIGst = valueIGst;
  }

  /**
   * @return the hsnSac
   */
  public String getHsnSac() {
    return hsnSac;
  }

  /**
   * @param hsnSac the hsnSac to set
   */
  public void setHsnSac(String hsnSac) {
    this.hsnSac = hsnSac;
  }

  /**
   * @return the inlineDiscount
   */
  public BigDecimal getInlineDiscount() {
    return inlineDiscount;
  }

  /**
   * @param inlineDiscount the inlineDiscount to set
   */
  public void setInlineDiscount(BigDecimal inlineDiscount) {
    this.inlineDiscount = inlineDiscount;
  }

  /**
   * @return the useInlineDiscount
   */
  public boolean isUseInlineDiscount() {
    return useInlineDiscount;
  }

  /**
   * @param useInlineDiscount the useInlineDiscount to set
   */
  public void setUseInlineDiscount(boolean useInlineDiscount) {
    this.useInlineDiscount = useInlineDiscount;
  }

  /**
   * @return the cessPercentage
   */
  public BigDecimal getCessPercentage() {
    return cessPercentage;
  }

  /**
   * @param cessPercentage the cessPercentage to set
   */
  public void setCessPercentage(BigDecimal cessPercentage) {
    this.cessPercentage = cessPercentage;
  }

  /**
   * @return the cessValue
   */
  public BigDecimal getCessValue() {
    return cessValue;
  }

  /**
   * @param cessValue the cessValue to set
   */
  public void setCessValue(BigDecimal cessValue) {
    this.cessValue = cessValue;
  }

  /**
   * Formats a number string for the percent cells by dropping zeros after the decimal point, then
   * any dot left at the end. "12.50" becomes "12.5" and "18.00" becomes "18", while "5" and null
   * come back unchanged.
   */
  public String trimTrailingZeros(String number) {
    if (number == null) {
      return null;
    }
    if (!number.contains(".")) {
      return number;
    }
    char[] chars = number.toCharArray();
    int len = number.length();
    int st = len - 1;
    // The string contains a dot, so this backward walk stops at that dot at the latest and st
    // never drops below zero.
    while (st >= 0 && chars[st] == '0') {
      if (chars[st] == '.') {
        break;
      }
      st--;
    }
    // If every digit after the dot was zero, the dot is dropped too, so "0.00" gives "0".
    if (chars[st] == '.') {
      st--;
    }
    // Returns the original string when nothing was trimmed.
    return st == len - 1 ? number : number.substring(0, st + 1);
  }

}
