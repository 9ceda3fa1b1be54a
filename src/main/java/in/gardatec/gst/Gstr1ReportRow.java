/*
 * Public-field holder for one row of a GSTR-1 report. cess starts at zero and every other field is
 * null until it is set. toString labels each field, and an unset field prints as "null".
 */
package in.gardatec.gst;

import java.math.BigDecimal;

public class Gstr1ReportRow {
    public BigDecimal total;
    public BigDecimal rate;
    public BigDecimal value;
    public BigDecimal cess = BigDecimal.ZERO;
    public BigDecimal price;
    public BigDecimal taxValue;
    public BigDecimal quantity;

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("price: ").append(price).append("; qty: ").append(quantity).append("; value: ")
                .append(value).append("; rate: ").append(rate).append("; tax value: ").append(taxValue)
                .append("; cess: ").append(cess).append("; total: ").append(total);
        return sb.toString();
    }
}
