/*
 * Builds the table row for one bill. It reads a payment tooltip and the first payment date through
 * BillPayment on the shared connection, computes the outstanding balance with optional rounding to
 * whole units, and joins the bill's second number onto its number. The values array has 17 cells:
 * name, raw number, dates, value, tax, total, status, notes, a sent flag as "1" or "0", paid,
 * balance, a Cr./Dr. mark, payment date and three blanks. bill must be non-null because its second
 * number is read.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import brivomex.Common;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;

public class BillRecord extends Record {

    private BigDecimal needsToBePaid = BigDecimal.ZERO;
    private BigDecimal paid = BigDecimal.ZERO;
    private Bill bill = null;
    private String tooltip = "";
    private boolean isRoundedOff;
    private String number;

    public BillRecord(Integer billId, String name, String number,
            Date issueDate, Date dueDate, BigDecimal value, BigDecimal tax,
            BigDecimal total, String status, String notes, BigDecimal needsToBePaid,
            BigDecimal paid, boolean isSent, String type, Bill bill, Integer decims,
            boolean isRoundedOff, String fiscalYear, boolean isCancelled) {

        this.tooltip = BillPayment.buildTooltip(Common.connection.getConnection(), bill, decims);

        // rounded-off bills are settled to whole units
        int decimals;
        if (isRoundedOff) {
            decimals = 0;
        } else {
            decimals = decims;
        }
        // Rounded-off bills round the amount due to 0 decimals before subtracting; the balance is
        // then rescaled to decims for display. Example: 100.60 due, 50.00 paid, decims 2 gives 101
        // - 50.00 = 51.00.
        needsToBePaid = needsToBePaid.setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal result = needsToBePaid.subtract(paid);
        // Uses decims rather than decimals, so a rounded-off balance still shows decims places.
        result = result.setScale(decims, RoundingMode.HALF_UP);
        String paymentDate = BillPayment.getFirstPaymentDate(Common.connection.getConnection(), bill);

        // A negative balance means overpayment. It is shown without its sign in parentheses and
        // marked "Cr.", so -5.00 becomes "(5.00)"; zero or positive is marked "Dr.".
        boolean isLessThanZero = result.compareTo(BigDecimal.ZERO) == -1;
        StringBuilder billNumber = new StringBuilder();
        billNumber.append(number);
        // Example: number "B12" with second number "A" gives "B12-A". Only the field gets the
        // joined form; the table cell keeps the raw number.
        if (bill.getSecondNumber() != null && bill.getSecondNumber().length() > 0) {
            billNumber.append("-");
            billNumber.append(bill.getSecondNumber());
        }

        this.number = billNumber.toString();

        super.values = new Object[]{name, number,
            issueDate,
            dueDate, value, tax,
            total.setScale(decimals, RoundingMode.HALF_UP).setScale(decims, RoundingMode.HALF_UP),
            status, notes, isSent ? "1" : "0",
            paid.toPlainString(), isLessThanZero ? "(" + result.negate().toPlainString() + ")" : result.toPlainString(),
            isLessThanZero ? "Cr." : "Dr.", paymentDate, "", "", ""};
        super.id = billId;

        // paid is stored as passed, while needsToBePaid is stored after the rounding above.
        this.paid = paid;
        this.needsToBePaid = needsToBePaid;
        this.isRoundedOff = isRoundedOff;
        this.bill = bill;
        super.cancelled = isCancelled;
    }

    public boolean isIsRoundedOff() {
        return isRoundedOff;
    }

    public void setIsRoundedOff(boolean isRoundedOff) {
        this.isRoundedOff = isRoundedOff;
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

    public Bill getBill() {
        return bill;
    }

    public void setBill(Bill bill) {
        this.bill = bill;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
