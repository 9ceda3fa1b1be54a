/*
 * Holds one goods line for Gson to write as an element of a bill's itemList array; callers fill it
 * through the setters and Gson reads the private fields, using each field name as its JSON key.
 * Quantities, amounts and rates are BigDecimal and the numbers are boxed, so unset fields stay
 * null and, with Gson's default settings, are left out.
 */
package in.gardatec.gst.excel.json;

import java.math.BigDecimal;

/**
 * One goods line of an e-way bill: rates are percentages, amounts are in the invoice currency.
 */
public class Item {

    private Integer itemNo;
    private String productName;
    private String productDesc;
    /**
     * hsnCode is an Integer, so it is written as a JSON number and cannot keep leading zeros.
     */
    private Integer hsnCode;
    private BigDecimal quantity;
    private String qtyUnit;
    private BigDecimal taxableAmount;
    private BigDecimal sgstRate;
    private BigDecimal cgstRate;
    private BigDecimal igstRate;
    private BigDecimal cessRate;
    private BigDecimal cessNonAdvol;

    public void setItemNo(Integer itemNo) {
        this.itemNo = itemNo;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setHsnCode(Integer hsnCode) {
        this.hsnCode = hsnCode;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setQtyUnit(String qtyUnit) {
        this.qtyUnit = qtyUnit;
    }

    public void setTaxableAmount(BigDecimal taxableAmount) {
        this.taxableAmount = taxableAmount;
    }

    public void setSgstRate(BigDecimal sgstRate) {
        this.sgstRate = sgstRate;
    }

    public void setCgstRate(BigDecimal cgstRate) {
        this.cgstRate = cgstRate;
    }

    public void setIgstRate(BigDecimal igstRate) {
        this.igstRate = igstRate;
    }

    public void setCessRate(BigDecimal cessRate) {
        this.cessRate = cessRate;
    }

    public void setCessNonAdvol(BigDecimal cessNonAdvol) {
        this.cessNonAdvol = cessNonAdvol;
    }
}
