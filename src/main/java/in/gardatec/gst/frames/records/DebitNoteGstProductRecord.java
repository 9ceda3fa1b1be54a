package in.gardatec.gst.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.records.Record;

/**
 * Table row for one debit note line. It has fewer columns than the invoice line: no quantity,
 * unit, discount or cess.
 */
public class DebitNoteGstProductRecord extends Record {

  private BigDecimal price;
  private BigDecimal value;
  private BigDecimal taxValue;
  private BigDecimal valueCGst;
  private BigDecimal valueSGst;
  private BigDecimal valueIGst;
  private Tax tax;
  private String productName;
  private List<TaxEntity> combinedTaxes = null;
  /**
   * Shared divisor for splitTax, so a new BigDecimal is not created on each split.
   */
  private static final BigDecimal TWO = new BigDecimal(2);
  


  public DebitNoteGstProductRecord(Integer id, String productName, BigDecimal price, BigDecimal value,
      BigDecimal taxValue, BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst,
      Tax tax, List<TaxEntity> combinedTaxes, int precision) {
    this.id = id;
    // Cell order: blank, name, price, value, CGST, SGST, IGST, blank. Every cell is rounded
    // HALF_UP to precision. updateAmounts and splitTax rebuild the array in
    // this same order.
    this.values = new Object[] {
        "",
        productName,
        price.setScale(precision, RoundingMode.HALF_UP),
        value.setScale(precision, RoundingMode.HALF_UP),
        valueCGst.setScale(precision, RoundingMode.HALF_UP),
        valueSGst.setScale(precision, RoundingMode.HALF_UP),
        valueIGst.setScale(precision, RoundingMode.HALF_UP),
        ""
    };
      this.price = price;
      this.value = value;
      this.taxValue = taxValue;
      this.valueCGst = valueCGst;
      this.valueSGst = valueSGst;
      this.valueIGst = valueIGst;
      this.tax = tax;
      this.productName = productName;
      this.combinedTaxes = combinedTaxes;
  }
  

  /**
   * The row uses the passed value and tax parts, while price and name come from the stored fields.
   * The fields are updated only after the row is built.
   */
  public void updateAmounts(boolean sameState, int precision, BigDecimal value, BigDecimal taxValue,
      BigDecimal valueCGst, BigDecimal valueSGst, BigDecimal valueIGst, Tax tax,
      List<TaxEntity> combinedTaxes) {
    this.values = new Object[] {
        "",
        productName,
        price.setScale(precision, RoundingMode.HALF_UP),
        value.setScale(precision, RoundingMode.HALF_UP),
        valueCGst.setScale(precision, RoundingMode.HALF_UP),
        valueSGst.setScale(precision, RoundingMode.HALF_UP),
        valueIGst.setScale(precision, RoundingMode.HALF_UP),
        ""
    };
    this.value = value;
    this.taxValue = taxValue;
    this.valueCGst = valueCGst;
    this.valueSGst = valueSGst;
    this.valueIGst = valueIGst;
    this.tax = tax;
    this.combinedTaxes = combinedTaxes;

  }


  /**
   * When sameState is true, taxValue is split evenly into CGST and SGST and IGST is zeroed.
   * Otherwise the whole taxValue becomes IGST. Halving by 2 is always exact, so divide cannot
   * throw. Each half is rounded separately; 10.05 at 1 decimal gives 5.0 for each, because 5.025
   * rounds down.
   */
  public void splitTax(boolean sameState, int precision) {
    if (sameState) {
      valueCGst = taxValue.divide(TWO).setScale(precision, RoundingMode.HALF_UP);
      valueSGst = taxValue.divide(TWO).setScale(precision, RoundingMode.HALF_UP);
      valueIGst = BigDecimal.ZERO;
    } else {
      // IGST is stored unrounded; only the cell is scaled.
      valueIGst = taxValue;
      valueCGst = BigDecimal.ZERO;
      valueSGst = BigDecimal.ZERO;
    }
    
    this.values = new Object[] {
        "",
        productName,
        price.setScale(precision, RoundingMode.HALF_UP),
        value.setScale(precision, RoundingMode.HALF_UP),
        valueCGst.setScale(precision, RoundingMode.HALF_UP),
        valueSGst.setScale(precision, RoundingMode.HALF_UP),
        valueIGst.setScale(precision, RoundingMode.HALF_UP),
        ""
    };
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
   * Same trimming as in the invoice record. For example, "7.250" becomes "7.25" and "3.0" becomes
   * "3". Input without a '.' is returned as is.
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
    while (st >= 0 && chars[st] == '0') {
      if (chars[st] == '.') {
        break;
      }
      st--;
    }
    if (chars[st] == '.') {
      st--;
    }
    return st == len-1 ? number : number.substring(0, st + 1);
  }
  
}
