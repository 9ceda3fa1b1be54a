/*
 * Holds one invoice line of a payment as a table row: invoice number, date, invoice amount, amount
 * due, the amount paid now, and a blank cell. The constructor fills the row and the matching
 * fields. Only updatePaymentAmount changes the row afterwards, keeping slot 4 and paymentAmount
 * equal. The other setters change only the fields.
 */
package in.gardatec.gst.frames.records;

import in.gardatec.IPayment;

import java.math.BigDecimal;
import java.util.Date;

import brivomex.frames.records.Record;

public class PaymentItemRecord extends Record {

    private String invoiceNumber;
    private Date invoiceDate;
    private BigDecimal invoiceAmount;
    private BigDecimal amountDue;
    private BigDecimal paymentAmount;
    private IPayment payment;
    /**
     * The constructor does not set it, so it stays 0 until setInvoiceId runs.
     */
    private int invoiceId;

    public PaymentItemRecord(int id,IPayment payment,String invoiceNumber, Date invoiceDate, BigDecimal invoiceAmount, BigDecimal amountDue, BigDecimal paymentAmount) {
        this.id=id;
        this.values = new Object[]{invoiceNumber, invoiceDate, invoiceAmount, amountDue, paymentAmount,""};
        this.invoiceNumber = invoiceNumber;
        this.invoiceDate = invoiceDate;
        this.invoiceAmount = invoiceAmount;
        this.amountDue = amountDue;
        this.paymentAmount = paymentAmount;
        this.payment = payment;
    }
    /**
     * Keeps the row's payment column and the field in step, and treats null as zero. For example,
     * passing null leaves both holding BigDecimal.ZERO, never null. Slot 4 is the payment column
     * given the order fixed in the constructor.
     */
    public void updatePaymentAmount(BigDecimal paymentAmount){
        if(paymentAmount!=null){
            this.values[4] = paymentAmount;
            this.paymentAmount = paymentAmount;
        }else {
            this.values[4] = BigDecimal.ZERO;
            this.paymentAmount = BigDecimal.ZERO;
        }
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    /**
     * Unlike updatePaymentAmount, this changes only the field, so the row's payment column can
     * drift from it.
     */
    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public IPayment getPayment() {
        return payment;
    }

    public void setPayment(IPayment payment) {
        this.payment = payment;
    }

    public BigDecimal getAmountDue() {
        return amountDue;
    }

    public void setAmountDue(BigDecimal amountDue) {
        this.amountDue = amountDue;
    }

    public int getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }
}
