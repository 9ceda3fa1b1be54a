/*
 * Models one expense item as a ten-cell table row plus the amounts behind it. The constructor and
 * splitTax both build the inherited values array in the order blank, name, unit, quantity, price,
 * value, CGST, SGST, IGST, blank, with money rounded HALF_UP to decimalPlaces. In this class
 * decimals sets the quantity scale and decimalPlaces the money scale. Setters only assign fields,
 * so the row changes only when splitTax rebuilds it.
 */
package in.gardatec.gst.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import brivomex.beans.ExpenseProduct;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.records.Record;

public class ExpenseGstItemRecord extends Record {

  /**
   * Kept at the decimals scale with HALF_UP, so 1.005 with decimals 2 is stored as 1.01.
   */
  private BigDecimal quantity;
  private BigDecimal price;
  private BigDecimal value;
  private BigDecimal taxValue;
  private BigDecimal valueCGst;
  private BigDecimal valueSGst;
  private BigDecimal valueIGst;

  private Tax tax;
  private String productName;
  private List<TaxEntity> combinedTaxes;
  private String measuringUnit;
  private ExpenseProduct product;
  


  /**
   * quantity, price, value and the three GST amounts must be non-null, since each is rounded here.
   * The quantity cell shows the value as passed, while the field holds it rounded.
   */
  public ExpenseGstItemRecord(Integer id, ExpenseProduct product, String productName, BigDecimal quantity, int decimals, BigDecimal price, BigDecimal value,
       BigDecimal taxValue, BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst,
      Tax tax, List<TaxEntity> combinedTaxes, String unitOfMeasurement, int decimalPlaces) {
      { 
        this.id = id;
        this.product = product;
        this.values = new Object[] {
            "",
            productName,
            unitOfMeasurement,
            quantity,
            price.setScale(decimalPlaces, RoundingMode.HALF_UP),
            value.setScale(decimalPlaces, RoundingMode.HALF_UP),
            valueCGst.setScale(decimalPlaces, RoundingMode.HALF_UP),
            valueSGst.setScale(decimalPlaces, RoundingMode.HALF_UP),
            valueIGst.setScale(decimalPlaces, RoundingMode.HALF_UP),
            ""
        };
        this.quantity = quantity.setScale(decimals, RoundingMode.HALF_UP);
        this.price = price;
        this.value = value;
        this.taxValue = taxValue;
        this.valueCGst = valueCGst;
        this.valueSGst = valueSGst;
        this.valueIGst = valueIGst;
        this.tax = tax;
        this.productName = productName;
        this.combinedTaxes = combinedTaxes;
        this.measuringUnit = unitOfMeasurement;

      }
  }
  

  /**
   * With sameState true, taxValue is halved into CGST and SGST; with false, all of it moves to
   * IGST. The row is then rebuilt from the fields; the money scale comes first in the parameters
   * and the quantity scale second.
   */
  public void splitTax(boolean sameState, int decimalPlaces, int decimals) {
    if (sameState) {
      // Dividing with a scale rounds in one step, so taxValue 7.25 at decimalPlaces 2 gives 3.625,
      // which rounds to 3.63 for each half.
      valueCGst = taxValue.divide(new BigDecimal("2"), decimalPlaces, RoundingMode.HALF_UP);
      valueSGst = taxValue.divide(new BigDecimal("2"), decimalPlaces, RoundingMode.HALF_UP);
      valueIGst = BigDecimal.ZERO;
    } else {
      // IGST takes taxValue at its own scale; only the cell is rounded.
      valueIGst = taxValue;
      valueCGst = BigDecimal.ZERO;
      valueSGst = BigDecimal.ZERO;
    }
    
    this.values = new Object[] {
        "",
        productName,
        measuringUnit,
        quantity.setScale(decimals, RoundingMode.HALF_UP),
        price.setScale(decimalPlaces, RoundingMode.HALF_UP),
        value.setScale(decimalPlaces, RoundingMode.HALF_UP),
        valueCGst.setScale(decimalPlaces, RoundingMode.HALF_UP),
        valueSGst.setScale(decimalPlaces, RoundingMode.HALF_UP),
        valueIGst.setScale(decimalPlaces, RoundingMode.HALF_UP),
        ""
    };
    // Re-rounds the quantity field to decimals so it matches the cell just built.
    this.quantity = quantity.setScale(decimals, RoundingMode.HALF_UP);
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
    // Assigns only the field; the quantity cell keeps its old content until splitTax rebuilds the
    // row.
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
   * @return the product
   */
  public ExpenseProduct getProduct() {
    // Returns the product given to the constructor; there is no setter, so it stays fixed for the
    // record's life.
    return product;
  }
  
}
