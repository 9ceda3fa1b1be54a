/*
 * Holds one line item of a report table as ready-to-print strings, plus two BigDecimal amounts
 * kept apart from the text columns. JRItemsConfig.getData reads the string getters to fill each
 * row, so every string here is already in display form. Nothing in the class parses or computes a
 * value. A record is built either with only its row number or with most text columns at once, then
 * completed or changed through setters.
 */
package in.gardatec.jasper;

import java.math.BigDecimal;

public class JRItemRecord {
    private String no;
    private String item;
    private String description;
    private String hsn;
    private String qty;
    private String uom;
    private String rate;
    private String discount;
    private String value;
    private String taxPercent;
    private String taxAmount1;
    private String taxAmount2;
    private String cessAmount;
    private String total;
    
    /**
     * Numeric cess and discount amounts. Nothing here keeps them in step with the cessAmount and
     * discount strings, so setting one leaves the other unchanged.
     */
    private BigDecimal cess;
    private BigDecimal disc;

    /**
     * Every other field stays null. getData copies those nulls into the row array as they are, so
     * a record built this way prints empty cells until setters fill them.
     */
    public JRItemRecord(String no) {
        this.no = no;
    }

    
    /**
     * There is no uom parameter, so uom stays null until setUom is called. The argument order also
     * differs from the column order in getData, where uom sits at index 5 between qty and rate.
     */
    public JRItemRecord(String no, String item, String description, String hsn, String qty, String rate, String discount, String value, String taxPercent, String taxAmount1, String taxAmount2, String cessAmount, String total) {
        this.no = no;
        this.item = item;
        this.description = description;
        this.hsn = hsn;
        this.qty = qty;
        this.rate = rate;
        this.discount = discount;
        this.value = value;
        this.taxPercent = taxPercent;
        this.taxAmount1 = taxAmount1;
        this.taxAmount2 = taxAmount2;
        this.cessAmount = cessAmount;
        this.total = total;
    }


    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHsn() {
        return hsn;
    }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(String taxPercent) {
        this.taxPercent = taxPercent;
    }

    public String getTaxAmount1() {
        return taxAmount1;
    }

    public void setTaxAmount1(String taxAmount1) {
        this.taxAmount1 = taxAmount1;
    }

    public String getTaxAmount2() {
        return taxAmount2;
    }

    public void setTaxAmount2(String taxAmount2) {
        this.taxAmount2 = taxAmount2;
    }

    public String getCessAmount() {
        return cessAmount;
    }

    public void setCessAmount(String cessAmount) {
        this.cessAmount = cessAmount;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public BigDecimal getCess() {
        return cess;
    }

    public void setCess(BigDecimal cess) {
        this.cess = cess;
    }

    public BigDecimal getDisc() {
        return disc;
    }

    public void setDisc(BigDecimal disc) {
        this.disc = disc;
    }

    /**
     * getData places this value at row index 5, after quantity and before rate.
     */
    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    
    
}
