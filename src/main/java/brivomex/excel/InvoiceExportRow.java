/*
 * Holds the values of one invoice as a mutable bean, filled through setters and read back through
 * getters, with no validation or computation between them. The one derived value is getFullNumber,
 * which builds the displayed invoice number from number, prefix and suffix fields. It assembles
 * the text on every call from the current field values, so setter order does not matter. Tax,
 * discount and total amounts are stored exactly as given; nothing here recomputes or checks them
 * against each other.
 */
package brivomex.excel;

import java.math.BigDecimal;
import java.util.Date;

public class InvoiceExportRow {
	
	/**
	 * Primitive int, so a row whose id was never set reads as 0 rather than null.
	 */
	private int id;
	private String clientName;
	/**
	 * Boxed Integer, unlike id, so it stays null until set and callers must allow for a missing
	 * state id.
	 */
	private Integer supplyStateId;
	private String supplyStateCountry;
	private String supplyState;
	private String supplyStateCode;
	
	/**
	 * The String fields have no default, so any not set stay null.
	 */
	private String clientGstin;
	private String clientPan;
	private String number;		
	private String poNumber;
	private Date poDate;
	private Date issueDate;
	private Date dueDate;
	/**
	 * Every BigDecimal field here starts as null, not zero, so reading a total or percent that was
	 * never set gives null.
	 */
	private BigDecimal shipPrice;	
	private BigDecimal shipTaxPercent;
	private BigDecimal totalNoTax;
	/**
	 * Every boolean flag here defaults to false until its setter is called.
	 */
	private boolean cancelled;
	private String gstType;
	private BigDecimal totalTax;
	/**
	 * Only stored; no getter in this class rounds totalAll or any other amount based on it.
	 */
	private boolean totalWithoutDecimals;
	private BigDecimal totalAll;
	private String type;
	private String internalNotes;
	private boolean inclusiveTax;
	/**
	 * Boxed like supplyStateId, so an unset value reads as null rather than 0.
	 */
	private Integer shipTaxId;
	private BigDecimal discountAll;
	private BigDecimal discount;	
	private String companyStateCountry;
	private String companyState;
	private String billingStateCountry;
	private String billingState;
	private boolean clientSez;	
	private boolean showCess;
	private boolean splitCalcCgst;
	private BigDecimal totalPaid;
	private String currencySymbol;
	/**
	 * Read by getFullNumber: when false, numberPrefix and prefixSeparator are left out of the full
	 * number even if they hold text.
	 */
	private boolean documentPrefix;
	private String numberPrefix;
	private String prefixSeparator;
	/**
	 * Appended after a hyphen by getFullNumber, but only when it is non-null and not empty.
	 */
	private String secondNumber;
	private boolean keralaCessActivated;
	private boolean taxSourceEnabled;
	/**
	 * Primitive int, so it reads as 0 when never set, and 0 cannot be told apart from an explicit
	 * 0.
	 */
	private int taxSourceType;
	private BigDecimal taxSourcePercent;
	private String fiscalYear;
		

	/**
	 * Concatenates the parts in a fixed order: optional prefix, optional separator, number, then
	 * an optional hyphen and second number. For example, documentPrefix true, numberPrefix "INV",
	 * prefixSeparator "/", number "42", secondNumber "A" gives "INV/42-A"; with documentPrefix
	 * false the same row gives "42-A".
	 */
	public String getFullNumber() {
		StringBuilder invoiceNumber = new StringBuilder();
		
		// The whole prefix block is skipped when the flag is false, so neither the prefix nor the
		// separator is added.
		if (documentPrefix) {
			// An empty prefix adds nothing, because length must be above zero.
			if (numberPrefix != null && numberPrefix.length() > 0)
				invoiceNumber.append(numberPrefix);
			
			// Checked apart from the prefix, so a non-null separator is added even when the prefix
			// is null or empty: prefix "", separator "/" and number "42" give "/42".
			if (prefixSeparator != null)
				invoiceNumber.append(prefixSeparator);
		}
		
		// The base number is always appended, with no null or empty check.
		invoiceNumber.append(number);
		
		// Both null and empty are treated as absent, so no trailing hyphen appears; secondNumber
		// "" with number "42" gives "42".
		if (secondNumber != null && secondNumber.length() > 0) {
			invoiceNumber.append("-");
			invoiceNumber.append(secondNumber);
		}
				
		return invoiceNumber.toString();
	}

	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getSupplyState() {
		return supplyState;
	}

	public void setSupplyState(String supplyState) {
		this.supplyState = supplyState;
	}

	public String getClientGstin() {
		return clientGstin;
	}

	public void setClientGstin(String clientGstin) {
		this.clientGstin = clientGstin;
	}
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public Date getPoDate() {
		return poDate;
	}

	public void setPoDate(Date poDate) {
		this.poDate = poDate;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public BigDecimal getShipPrice() {
		return shipPrice;
	}

	public void setShipPrice(BigDecimal shipPrice) {
		this.shipPrice = shipPrice;
	}

	public BigDecimal getTotalNoTax() {
		return totalNoTax;
	}

	public void setTotalNoTax(BigDecimal totalNoTax) {
		this.totalNoTax = totalNoTax;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getGstType() {
		return gstType;
	}

	public void setGstType(String gstType) {
		this.gstType = gstType;
	}

	public BigDecimal getTotalTax() {
		return totalTax;
	}

	public void setTotalTax(BigDecimal totalTax) {
		this.totalTax = totalTax;
	}

	public boolean isTotalWithoutDecimals() {
		return totalWithoutDecimals;
	}

	public void setTotalWithoutDecimals(boolean totalWithoutDecimals) {
		this.totalWithoutDecimals = totalWithoutDecimals;
	}

	public BigDecimal getTotalAll() {
		return totalAll;
	}

	public void setTotalAll(BigDecimal totalAll) {
		this.totalAll = totalAll;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInternalNotes() {
		return internalNotes;
	}

	public void setInternalNotes(String internalNotes) {
		this.internalNotes = internalNotes;
	}

	public String getSupplyStateCode() {
		return supplyStateCode;
	}

	public void setSupplyStateCode(String supplyStateCode) {
		this.supplyStateCode = supplyStateCode;
	}

	public BigDecimal getShipTaxPercent() {
		return shipTaxPercent;
	}

	public void setShipTaxPercent(BigDecimal shipTaxPercent) {
		this.shipTaxPercent = shipTaxPercent;
	}

	public boolean isInclusiveTax() {
		return inclusiveTax;
	}

	public void setInclusiveTax(boolean inclusiveTax) {
		this.inclusiveTax = inclusiveTax;
	}

	/**
	 * Returns null when no ship tax id was set, since the field is boxed.
	 */
	public Integer getShipTaxId() {
		return shipTaxId;
	}

	public void setShipTaxId(Integer shipTaxId) {
		this.shipTaxId = shipTaxId;
	}

	public BigDecimal getDiscountAll() {
		return discountAll;
	}

	public void setDiscountAll(BigDecimal discountAll) {
		this.discountAll = discountAll;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public String getSupplyStateCountry() {
		return supplyStateCountry;
	}

	public void setSupplyStateCountry(String supplyStateCountry) {
		this.supplyStateCountry = supplyStateCountry;
	}

	public String getCompanyStateCountry() {
		return companyStateCountry;
	}

	public void setCompanyStateCountry(String companyStateCountry) {
		this.companyStateCountry = companyStateCountry;
	}

	public String getCompanyState() {
		return companyState;
	}

	public void setCompanyState(String companyState) {
		this.companyState = companyState;
	}

	public String getBillingStateCountry() {
		return billingStateCountry;
	}

	public void setBillingStateCountry(String billingStateCountry) {
		this.billingStateCountry = billingStateCountry;
	}

	public String getBillingState() {
		return billingState;
	}

	public void setBillingState(String billingState) {
		this.billingState = billingState;
	}

	/**
	 * May return null, since the backing field is a boxed Integer with no default.
	 */
	public Integer getSupplyStateId() {
		return supplyStateId;
	}

	public void setSupplyStateId(Integer supplyStateId) {
		this.supplyStateId = supplyStateId;
	}

	public boolean isClientSez() {
		return clientSez;
	}

	public void setClientSez(boolean clientSez) {
		this.clientSez = clientSez;
	}

	public boolean isShowCess() {
		return showCess;
	}

	public void setShowCess(boolean showCess) {
		this.showCess = showCess;
	}

	public boolean isSplitCalcCgst() {
		return splitCalcCgst;
	}

	public void setSplitCalcCgst(boolean splitCalcCgst) {
		this.splitCalcCgst = splitCalcCgst;
	}


	public BigDecimal getTotalPaid() {
		return totalPaid;
	}


	public void setTotalPaid(BigDecimal totalPaid) {
		this.totalPaid = totalPaid;
	}


	public String getCurrencySymbol() {
		return currencySymbol;
	}


	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}


	public boolean isDocumentPrefix() {
		return documentPrefix;
	}


	public void setDocumentPrefix(boolean documentPrefix) {
		this.documentPrefix = documentPrefix;
	}


	public String getNumberPrefix() {
		return numberPrefix;
	}


	public void setNumberPrefix(String numberPrefix) {
		this.numberPrefix = numberPrefix;
	}


	public String getPrefixSeparator() {
		return prefixSeparator;
	}


	public void setPrefixSeparator(String prefixSeparator) {
		this.prefixSeparator = prefixSeparator;
	}


	public String getSecondNumber() {
		return secondNumber;
	}


	public void setSecondNumber(String secondNumber) {
		this.secondNumber = secondNumber;
	}


	public boolean isKeralaCessActivated() {
		return keralaCessActivated;
	}


	public void setKeralaCessActivated(boolean keralaCessActivated) {
		this.keralaCessActivated = keralaCessActivated;
	}


	public boolean isTaxSourceEnabled() {
		return taxSourceEnabled;
	}


	public void setTaxSourceEnabled(boolean taxSourceEnabled) {
		this.taxSourceEnabled = taxSourceEnabled;
	}



	public int getTaxSourceType() {
		return taxSourceType;
	}


	public void setTaxSourceType(int taxSourceType) {
		this.taxSourceType = taxSourceType;
	}


	public BigDecimal getTaxSourcePercent() {
		return taxSourcePercent;
	}


	public void setTaxSourcePercent(BigDecimal taxSourcePercent) {
		this.taxSourcePercent = taxSourcePercent;
	}


	public String getClientPan() {
		return clientPan;
	}


	public void setClientPan(String clientPan) {
		this.clientPan = clientPan;
	}


	public String getFiscalYear() {
		return fiscalYear;
	}


	public void setFiscalYear(String fiscalYear) {
		this.fiscalYear = fiscalYear;
	}
	
	
}
