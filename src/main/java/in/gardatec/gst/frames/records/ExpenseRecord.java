/*
 * Builds a nine-cell expense list row of name, invoice number, date, value, tax, total,
 * description, financial year and a blank, and keeps the Expense and the invoice number alongside
 * it.
 */
package in.gardatec.gst.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import brivomex.beans.Expense;
import brivomex.frames.records.Record;

public class ExpenseRecord extends Record {


  private Expense expense = null; 
  private boolean roundedOff;
  private String number;

  public ExpenseRecord(Integer id, String name, String invoiceNumber,
      Date invoiceDate, BigDecimal value, BigDecimal tax, BigDecimal total, String description, String financialYear,
      Expense expense, Integer precision, boolean roundedOff) {
    this.number = invoiceNumber;
    // When roundedOff is true, the total is first rounded to a whole number and then padded back
    // to precision, so 1234.56 at precision 2 shows 1235.00; otherwise it shows 1234.56. precision
    // must be non-null, since it is unboxed.
    this.values = new Object[]{name, invoiceNumber, invoiceDate,
      value, tax, total.setScale(roundedOff ? 0 : precision.intValue(), RoundingMode.HALF_UP)
                .setScale(precision.intValue(), RoundingMode.HALF_UP), description
        ,financialYear, ""};
    this.id = id;
    this.roundedOff = roundedOff;
    this.expense = expense;
  }

  /**
   * @return the isRoundedOff
   */
  public boolean isIsRoundedOff() {
    return roundedOff;
  }

  /**
   * @param isRoundedOff the isRoundedOff to set
   */
  public void setIsRoundedOff(boolean isRoundedOff) {
    // Changing the flag leaves the total cell as it was built.
    this.roundedOff = isRoundedOff;
  }

  /**
   * @return the expense
   */
  public Expense getExpense() {
    return expense;
  }

  /**
   * @param expense the expense to set
   */
  public void setExpense(Expense expense) {
    this.expense = expense;
  }

  /**
   * @return the number
   */
  public String getNumber() {
    return number;
  }

  /**
   * @param number the number to set
   */
  public void setNumber(String number) {
    this.number = number;
  }

}
