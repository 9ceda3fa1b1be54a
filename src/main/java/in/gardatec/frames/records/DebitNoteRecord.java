/*
 * Builds one debit note list row, including the amount paid and the balance still owed. The
 * tooltip comes from DebitNotePayment.buildTooltip using the shared connection held in Common.
 * When isRoundedOff is set, the amount due is rounded to whole units before the paid sum is
 * subtracted, and a negative balance is shown in parentheses. The stored needsToBePaid is that
 * rounded total, not the argument.
 */
package in.gardatec.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import brivomex.Common;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.frames.records.Record;

public class DebitNoteRecord extends Record {
    private BigDecimal needsToBePaid = BigDecimal.ZERO;
    private BigDecimal paid = BigDecimal.ZERO;
    private DebitNote debitNote = null;
    private String tooltip = "";

    public boolean isIsRoundedOff() {
        return isRoundedOff;
    }

    public void setIsRoundedOff(boolean isRoundedOff) {
        this.isRoundedOff = isRoundedOff;
    }

    private boolean isRoundedOff;

    public DebitNoteRecord(Integer id, String accountName, String number,
                           Date issueDate, Date dueDate, String invoiceNumber, BigDecimal value, BigDecimal tax, BigDecimal total, String status,
                           String notes, BigDecimal needsToBePaid, BigDecimal paid, boolean emailed,
                           DebitNote debitNote, Integer precision, boolean isRoundedOff, String fiscYear) {
        // Each construction makes this call on the shared connection, so building many rows means
        // one call per row.
        this.tooltip = DebitNotePayment.buildTooltip(Common.connection.getConnection(), debitNote, precision);

        // For example, needsToBePaid 105.60 with precision 2 gives 106 when rounded off and 105.60
        // otherwise.
        BigDecimal totalVal = needsToBePaid.setScale(isRoundedOff ? 0 : precision, RoundingMode.HALF_UP);
        // With totalVal 106 and paid 50, the balance is 56.00. It is rescaled to precision so that
        // a rounded-off total still shows decimals.
        BigDecimal balance = totalVal.subtract(paid).setScale(precision, RoundingMode.HALF_UP);
        // This is true when more was paid than is due. For example, paid 110 against 106 gives a
        // balance of -4.00, which the row shows as "(4.00)".
        boolean negBalance = balance.compareTo(BigDecimal.ZERO) == -1;

        // value and tax are shown as passed. total is rounded twice: first to whole units or to
        // precision, then back to precision, so 105.60 rounded off shows as 106.00. A null
        // fiscYear becomes an empty cell.
        this.values = new Object[] { accountName,
                number,
                issueDate,
                dueDate,
                invoiceNumber,
                value, //Currency
                tax, //Currency
                total.setScale(isRoundedOff ? 0 : precision, RoundingMode.HALF_UP).setScale(precision, RoundingMode.HALF_UP), //Currency
                status,
                emailed?"1":"0",
                paid.toPlainString(),
                negBalance?("("+balance.negate().toPlainString()+")"):balance.toPlainString(),
                fiscYear == null?"":fiscYear,
                ""
        };
        this.id=id;
        this.paid=paid;
        // getNeedsToBePaid therefore returns the rounded total used for the balance, which may
        // differ from the constructor argument.
        this.needsToBePaid=totalVal;
        this.isRoundedOff = isRoundedOff;
        this.debitNote = debitNote;
    }

    public BigDecimal getNeedsToBePaid() {
        return needsToBePaid;
    }

    public void setNeedsToBePaid(BigDecimal needsToBePaid) {
        this.needsToBePaid = needsToBePaid;
    }

    public BigDecimal getPaid() {
        return paid;
    }

    public void setPaid(BigDecimal paid) {
        this.paid = paid;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public DebitNote getDebitNote() {
        return debitNote;
    }

    public void setDebitNote(DebitNote debitNote) {
        this.debitNote = debitNote;
    }
}
