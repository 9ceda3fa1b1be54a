/*
 * Public-field holder for one row of a GSTR-4 report, with the tax split into cgst, sgst and igst.
 * Those three start at zero, while cess and the other fields are null until set. toString lists
 * every field with a label, and an unset field prints as "null".
 */
package in.gardatec.gst;

import java.math.BigDecimal;

public class Gstr4ReportRow {

    public BigDecimal total;
    public BigDecimal rate;
    public BigDecimal value;
    public BigDecimal cess;
    public BigDecimal price;
    public BigDecimal taxValue;
    public BigDecimal cgst = BigDecimal.ZERO;
    public BigDecimal sgst = BigDecimal.ZERO;
    public BigDecimal igst = BigDecimal.ZERO;
    public BigDecimal quantity;


    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("price: ").append(price).append("; qty: ").append(quantity).append("; value: ")
                .append(value).append("; rate: ").append(rate).append("; tax value: ").append(taxValue)
                .append("; cgst: ").append(cgst).append("; sgst: ").append(sgst)
                .append("; igst: ").append(igst).append("; cess: ")
                .append(cess).append("; total: ").append(total);
        return sb.toString();
    }
}
