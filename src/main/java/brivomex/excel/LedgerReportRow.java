/*
 * Holds one ledger line: date, type, number, account, debit and credit amounts, balance, notes, an
 * ordering value and a flag about the credit amount. Its three amount fields start at zero, so a
 * row where only one amount is set still reads as zero for the others. Nothing in the class
 * computes the balance from the amounts; it is stored as given.
 */
package brivomex.excel;

import java.math.BigDecimal;
import java.util.Date;

public class LedgerReportRow {

	private Date date;
	private String type;
	private String number;
	private String account;
	/**
	 * Initialised to BigDecimal.ZERO, so these amounts are never null unless a setter is given
	 * null.
	 */
	private BigDecimal debitAmount = BigDecimal.ZERO;
	private BigDecimal creditAmount = BigDecimal.ZERO;
	private BigDecimal balance = BigDecimal.ZERO;
	private String notes;
	
	/**
	 * Primitive int, so it defaults to 0 when never set.
	 */
	private int precedence;
	/**
	 * Starts as true, unlike a plain boolean field, which would default to false.
	 */
	private boolean includeCreditAmount=true;
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public BigDecimal getDebitAmount() {
		return debitAmount;
	}
	public void setDebitAmount(BigDecimal debitAmount) {
		this.debitAmount = debitAmount;
	}
	public BigDecimal getCreditAmount() {
		return creditAmount;
	}
	
	public void setCreditAmount(BigDecimal creditAmount) {
		this.creditAmount = creditAmount;
	}
	
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public BigDecimal getBalance() {
		return balance;
	}
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
	/**
	 * Returns the int field autoboxed as an Integer, so the result is never null.
	 */
	public Integer getPrecedence() {
		return precedence;
	}
	public void setPrecedence(int precedence) {
		this.precedence = precedence;
	}
	public boolean isIncludeCreditAmount() {
		return includeCreditAmount;
	}
	public void setIncludeCreditAmount(boolean includeCreditAmount) {
		this.includeCreditAmount = includeCreditAmount;
	}
	
}
