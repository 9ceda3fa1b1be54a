/*
 * Builds one invoice table row. The constructor rounds the amount due, derives the balance and its
 * Cr./Dr. side, turns the one-letter type code into a label and joins the parts of the invoice
 * number. It then fills the inherited values array with seventeen cells. The tooltip and first
 * payment date come from InvoicePayment queries over Common.connection, so a connection must be
 * open when a record is built. Setters change only the fields, never the cells already placed in
 * values.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import brivomex.Common;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;

public class InvoiceRecord extends Record{
    private BigDecimal needsToBePaid = BigDecimal.ZERO;
    private BigDecimal paid = BigDecimal.ZERO;
    private Invoice invoice = null;
    /**
     * Built once in the constructor from the invoice's payments at the given precision.
     */
    private String tooltip = "";
    private boolean isRoundedOff;
    
    /**
     * Prefix, separator, number and optional second number joined in the constructor. It is not
     * placed in values, whose number cell holds the bare number.
     */
    private String fullInvoiceNumber;
    
    public InvoiceRecord(Integer id, String name, String number, Date issueDate, Date dueDate, BigDecimal value, BigDecimal tax, BigDecimal total, 
            String status, String notes, BigDecimal needsToBePaid, BigDecimal paid, boolean isSent, String type, Invoice invoice, Integer precision,
            boolean isRoundedOff, String fiscYear, boolean cancelled) {
        tooltip = InvoicePayment.buildTooltip(Common.connection.getConnection(), invoice, precision);
        // Rounds to whole units when rounded off, otherwise to precision. For example 123.456 at
        // precision 2 gives 123, or else 123.46.
        needsToBePaid = needsToBePaid.setScale(isRoundedOff  ? 0 : precision, RoundingMode.HALF_UP);
        // The balance is always shown at precision even when the due amount was rounded to units.
        // For example 123 minus 150.00 gives -27.00.
        BigDecimal balance = needsToBePaid.subtract(paid).setScale(precision, RoundingMode.HALF_UP);
        String firstPaymentDate = InvoicePayment.getFirstPaymentDate(Common.connection.getConnection(), invoice);
        // A negative balance is shown as "(27.00)" with "Cr.". A zero or positive balance is shown
        // plain with "Dr.".
        boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO) == -1;
        
        // A code not matched here passes through unchanged, and a null type throws here.
        if(type.equals("s")) {
            type = "Standard";
        } else if (type.equals("t")) {
            type = "Tax";
        } else if (type.equals("r")) {
            type = "Retail";
        } else if (type.equals("e")) {
            type = "Excise";
        } else if (type.equals("b")) {
            type = "Bill of Supply";
        }
        
        StringBuilder invoiceNumber = new StringBuilder();
        if(invoice.getNumberPrefix() != null && invoice.getNumberPrefix().length() > 0) {
            invoiceNumber.append(invoice.getNumberPrefix());
        }
        // The separator is added even when the prefix is empty, and getFlag() must not be null.
        // For example prefix "INV", separator "/", number "7" and second number "A" give
        // "INV/7-A".
        if(invoice.getFlag().getPrefixSeparator() != null) {
           invoiceNumber.append(invoice.getFlag().getPrefixSeparator());
        }
        invoiceNumber.append(number);
        if(invoice.getSecondNumber() != null && invoice.getSecondNumber().length() > 0) {
            invoiceNumber.append("-");
            invoiceNumber.append(invoice.getSecondNumber());
        }
        this.fullInvoiceNumber = invoiceNumber.toString();
        
        // Total is rounded twice so a rounded-off total keeps precision digits. For example 99.5
        // becomes 100, then 100.00 at precision 2. isSent becomes "1" or "0", and a null fiscYear
        // becomes "".
        values = new Object[]{name, number, issueDate, dueDate, value, tax, total.setScale(isRoundedOff  ? 0 : precision, RoundingMode.HALF_UP).setScale(precision, RoundingMode.HALF_UP), status, 
            notes, isSent ? "1" : "0", paid.toPlainString(), isNegativeBalance ? "(" + balance.negate().toPlainString() + ")" : balance.toPlainString(), isNegativeBalance ? "Cr." : "Dr." , firstPaymentDate,
            type, fiscYear == null ? "" : fiscYear, ""};

        this.id = id;
        this.paid = paid;
        // Stores the rounded amount due, not the argument as passed.
        this.needsToBePaid = needsToBePaid;
        this.isRoundedOff = isRoundedOff;
        this.invoice = invoice;
        this.cancelled = cancelled;
    }
    
    /**
     * @return the isRoundedOff
     */
    public boolean isIsRoundedOff() {
        return isRoundedOff;
    }

    /**
     * @param isRoundedOff the isRoundedOff to set
     */
    public void setIsRoundedOff(boolean isRoundedOff) {
        this.isRoundedOff = isRoundedOff;
    }
    
    /**
     * @return the needsToBePaid
     */
    public BigDecimal getNeedsToBePaid() {
        return needsToBePaid;
    }

    /**
     * @param needsToBePaid the needsToBePaid to set
     */
    public void setNeedsToBePaid(BigDecimal needsToBePaid) {
        this.needsToBePaid = needsToBePaid;
    }

    /**
     * @return the paid
     */
    public BigDecimal getPaid() {
        return paid;
    }

    /**
     * @param paid the paid to set
     */
    public void setPaid(BigDecimal paid) {
        this.paid = paid;
    }
    
    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * @return the tooltip
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * @param tooltip the tooltip to set
     */
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
    
    public String getFullInvoiceNumber() {
        return fullInvoiceNumber;
    }

    public void setFullInvoiceNumber(String fullInvoiceNumber) {
        this.fullInvoiceNumber = fullInvoiceNumber;
    }
}
