/*
 * Holds one debit note product line as a table row of name, price, value and tax. The constructor
 * keeps the unrounded amounts in fields and builds the inherited values array with the currency
 * cells rounded to precision. The setters update only the fields and never rebuild values, so the
 * displayed row keeps its values from construction. removeTrailingZeros is a standalone string
 * helper that the shown code here does not call.
 */
package in.gardatec.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.records.Record;

public class DebitNoteProductRecord extends Record {
    private String productName;
    private BigDecimal price;
    private BigDecimal value;
    private BigDecimal taxValue;

    private Tax tax;
    private List<TaxEntity> combinedTaxes = null;

    public DebitNoteProductRecord(Integer id,
                                  String productName,
                                  BigDecimal price, BigDecimal value, BigDecimal taxValue,
                                  Tax tax,
                                  List<TaxEntity> combinedTaxes, int precision) {
        this.id = id;
        // The cells are a blank, name, price, value, tax and a blank. price, value and taxValue
        // must be non-null. For example, value 99.995 at precision 2 shows as 100.00 (HALF_UP).
        values = new Object[] { "",
                productName,
                price.setScale(precision, RoundingMode.HALF_UP), //Currency
                value.setScale(precision, RoundingMode.HALF_UP), //Currency
                taxValue.setScale(precision, RoundingMode.HALF_UP), //Currency
                ""
        };
        // The fields keep full precision, so the getters may return more decimals than the row
        // shows.
        this.price=price;
        this.value=value;
        this.taxValue=taxValue;
        this.tax = tax;
        this.productName = productName;
        this.combinedTaxes = combinedTaxes;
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

    public List<TaxEntity> getCombinedTaxes() {
        return combinedTaxes;
    }

    public void setCombinedTaxes(List<TaxEntity> combinedTaxes) {
        this.combinedTaxes = combinedTaxes;
    }


    // Strips trailing zeros after the decimal point, and the point itself if nothing follows it.
    public String removeTrailingZeros(String str) {
        if (str == null) {
            return null;
        }
        if (!str.contains(".")) {
            return str;
        }
        char[] chars = str.toCharArray();
        int len = str.length();
        int i;
        // The loop walks back over trailing zeros and stops at the point at the latest, because a
        // point is known to be present. For example, "5.20" gives "5.2" and "5.00" gives "5".
        for (i = len - 1; (i >= 0) && ((chars[i] == '0') && (chars[i] != '.')); i--) ;
        if (chars[i] == '.') {
            i--;
        }
        return i == len - 1 ? str : str.substring(0, i + 1);
    }


}
