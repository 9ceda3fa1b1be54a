/*
 * Holds one payment document as a table row, giving a client's name, number, date, type, payment
 * mode and amounts. The constructor fills the inherited id and a 9-slot values array, then copies
 * the same data into fields that the getters return. The setters change only the fields, so the
 * row keeps its original values after a setter call.
 */
package in.gardatec.gst.frames.records;

import java.math.BigDecimal;
import java.util.Date;

import brivomex.frames.records.Record;

public class PaymentDocumentRecord extends Record {

    private String clientName;
    private String number;
    private Date payDate;
    private String type;
    private String paymentType;
    private BigDecimal amount;
    private BigDecimal availableCredit;
    private BigDecimal amountUsed;
    /**
     * Not shown in the row and not set by the constructor; it stays null until setNote runs.
     */
    private String note;

    /**
     * Builds the row in the order client, number, date, type, amount, amount used, available
     * credit, payment type and a blank cell. Amount used comes before available credit there, the
     * reverse of the parameter order, so a column change must match this order.
     */
    public PaymentDocumentRecord(Integer id, String clientName, String number, Date payDate, String type, String paymentType, BigDecimal amount, BigDecimal availableCredit, BigDecimal amountUsed) {
        this.id = id;
        this.values = new Object[]{clientName, number, payDate, type, amount, amountUsed, availableCredit, paymentType, ""};
        this.clientName = clientName;
        this.number = number;
        this.payDate = payDate;
        this.type = type;
        this.paymentType = paymentType;
        this.amount = amount;
        this.availableCredit = availableCredit;
        this.amountUsed = amountUsed;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(BigDecimal availableCredit) {
        this.availableCredit = availableCredit;
    }

    public BigDecimal getAmountUsed() {
        return amountUsed;
    }

    public void setAmountUsed(BigDecimal amountUsed) {
        this.amountUsed = amountUsed;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
