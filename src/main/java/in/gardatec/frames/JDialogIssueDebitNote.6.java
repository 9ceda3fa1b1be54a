package in.gardatec.frames;
import com.j256.ormlite.dao.ForeignCollection;

import in.gardatec.frames.records.CreditNoteProductRecord;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.beans.Bill;
import brivomex.beans.Client;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.Invoice;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.utils.SBStringUtils;

public class JDialogIssueDebitNote extends JDialog implements Observer {
	private SBDatePicker issueDatePicker;
	private SBDatePicker dueDatePicker;
	private SBDatePicker invoiceDatePicker;

	private ArrayList<Record> records = new ArrayList<>();
	private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
	private SBACInvoices invoiceSuggester = new SBACInvoices(Common.connection);
	private SBACBills billsSuggester = new SBACBills(Common.connection);
	private JDialogIssueDebitNote owner;
	private int decimalPlaces = 2;
	private BigDecimal subTotal, taxTotal;
	private BigDecimal discountTotal;
	private BigDecimal extraCharges;
	private String currencySymbol;

	Integer count = 0;

	private FlagEntity flag;

	private ProductsTable productsTable = null;

	private static final BigDecimal HUNDRED = new BigDecimal(100);

	private DebitNote debitNote = null;
	private JCheckBox discountCheckBox;
	private JCheckBox noDecimalQuantityCheckBox;
	private JComboBox clientTypeComboBox;
	private JComboBox reasonComboBox;
	private JCheckBox shippingCheckBox;
	private JCheckBox roundOffCheckBox;
	private JLabel grandTotalLabel;
	private JLabel addPaymentLinkLabel;
	private JLabel discountValueLabel;
	private JLabel captionLabel;
	private JLabel descriptionLabel;
	private JLabel invoiceLabel;
	private JSeparator bottomSeparator;
	private JTextArea notesTextArea;
	private JTextArea internalNotesTextArea;
	private JTextField discountField;
	private JTextField roundOffField;
	private SBACPanelTextField clientField;
	private SBACPanelTextField documentSelector;
	private JTextField amountPaidField;

	/**
	 * Builds the Add Payment link text for the loaded debit note. Requires debitNote to be set,
	 * since it reads its flag, total and id.
	 */
	private void updateBalanceLabel() {
		// #balance# is replaced with the outstanding amount (total minus payments)
		String text = "<html><a href=\"url\">Add Payment</a><br>" + "" + "<b>#balance#</b></html>";
		boolean isRoundedOff = debitNote.getFlag().isTotalWithoutDecimals();
		// The total is first cut to 0 decimals when the note was saved rounded off, then the
		// amount paid is subtracted. Example: total 105.60 rounded to 106, paid 100.00, balance
		// 6.00.
		BigDecimal balance = debitNote.getTotalAll()
				.setScale(isRoundedOff ? 0 : decimalPlaces, RoundingMode.HALF_UP)
				.subtract(DebitNotePayment.computePaid(
						Common.connection.getConnection(),
						debitNote.getId(),
						decimalPlaces
				))
				.setScale(decimalPlaces, RoundingMode.HALF_UP);
		// A negative balance (overpaid) is shown as its absolute value in parentheses, for example
		// -4.40 becomes "(4.40)".
		boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO) == -1;
		addPaymentLinkLabel.setText(text.replace(
				"#balance#",
				"Balance: " + (isNegativeBalance ? "(" + balance.negate().toPlainString() + ")" : balance.toPlainString())
				));
	}

	/**
	 * Recomputes subTotal, taxTotal, extraCharges and discountTotal from the table rows. It only
	 * writes the amount paid field, and only while count is 0. updateSummaryPanel repeats the same
	 * sums and also fills the summary labels.
	 */
	private void recalculateTotals() {
		int generalPrecision = decimalPlaces;
		int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		this.updateNoResultsPanel(ptm.getRowCount() > 0);
		ArrayList<Record> data = ptm.getData();
		subTotal = BigDecimal.ZERO;
		taxTotal = BigDecimal.ZERO;
		extraCharges = BigDecimal.ZERO;
		discountTotal = BigDecimal.ZERO;
		BigDecimal shippingPrice;
		BigDecimal discount = BigDecimal.ZERO;
		BigDecimal totalGeneral, totalRounded;
		BigDecimal discountAmountTotal = BigDecimal.ZERO;
		BigDecimal discountAmount = BigDecimal.ZERO;

		CreditNoteProductRecord invoicesRecord;
		for (Record item : data) {
			invoicesRecord = (CreditNoteProductRecord) item;
			// The per-line discount amount is discount percent / 100 * price * quantity. Example:
			// 10% on 3 x 50.00 gives 15.00. It is added back into subTotal and taken out of
			// taxTotal, so their sum is unchanged by the line discount.
			discountAmount = invoicesRecord.getDiscount().divide(new BigDecimal(100))
					.multiply(invoicesRecord.getPrice())
					.multiply(invoicesRecord.getQuantity())
					;
			subTotal = subTotal.add(invoicesRecord.getValue()).add(discountAmount);
			taxTotal = taxTotal.add(invoicesRecord.getTaxValue()).subtract(discountAmount);
			discountTotal = discountTotal.add(invoicesRecord.getTaxValue());
			discountAmountTotal = discountAmountTotal.add(discountAmount);
		}
		if (discountCheckBox.isSelected()) {
			try {
				// A non-numeric or empty discount field is swallowed by the catch below, leaving
				// extraCharges at zero.
				discount = new BigDecimal(discountField.getText());
				// extra discount is stored as a negative amount
				extraCharges = discount.divide(new BigDecimal(100));
				// The extra discount is a percent of (subTotal + taxTotal), negated. Example: 5%
				// of 200.00 gives -10.00.
				extraCharges = extraCharges.multiply(taxTotal.add(subTotal)).multiply(new BigDecimal(-1));
			} catch (Exception e) {}
		}
		shippingPrice = BigDecimal.ZERO;
		if (shippingCheckBox.isSelected()) {
			try {
				// The shipping amount is read from roundOffField. Bad input is ignored and
				// shipping stays zero.
				shippingPrice = new BigDecimal(
						roundOffField.getText()
				)
						.setScale(decimalPlaces, RoundingMode.HALF_UP);
			} catch (Exception e) {}
		}
		// Scale mode 4 is RoundingMode.HALF_UP. totalRounded differs from totalGeneral only when
		// round-off is on (totalPrecision 0).
		totalGeneral = taxTotal.add(subTotal).add(extraCharges).add(shippingPrice).setScale(generalPrecision, 4);
		totalRounded = taxTotal.add(subTotal).add(extraCharges).add(shippingPrice).setScale(totalPrecision, 4);

		if (count == 0) amountPaidField.setText(roundOffCheckBox.isSelected() ? totalRounded.toString() : totalGeneral.toString());
	}

	/**
	 * Rebuilds the two-column HTML summary (captions and values) and the TOTAL label from the
	 * table rows. It also resets subTotal, taxTotal and discountTotal, but extraCharges keeps its
	 * previous value unless the extra discount parses.
	 */
	private void updateSummaryPanel() {
		String taxes, values;
		// Falls back to the global flag when this dialog has none of its own.
		FlagEntity flag = this.flag != null ? this.flag : Common.flag;
		int generalPrecision = decimalPlaces;

		NumberFormat nfGeneral = NumberFormat.getInstance();
		nfGeneral.setMinimumFractionDigits(generalPrecision);
		nfGeneral.setMaximumFractionDigits(generalPrecision);

		int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
		NumberFormat nfTotal = NumberFormat.getInstance();
		nfTotal.setMinimumFractionDigits(totalPrecision);
		nfTotal.setMaximumFractionDigits(totalPrecision);

		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		this.updateNoResultsPanel(ptm.getRowCount() > 0);
		ArrayList<Record> data = ptm.getData();
		subTotal = BigDecimal.ZERO;
		taxTotal = BigDecimal.ZERO;
		BigDecimal shippingPrice;
		BigDecimal discount = BigDecimal.ZERO;
		discountTotal = BigDecimal.ZERO;
		BigDecimal totalGeneral, totalRounded;
		LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<>();
		boolean show = false;
		// "Discount" is inserted first so that, since a LinkedHashMap keeps insertion order, it is
		// listed right after Subtotal. It is removed again further down if no line has a discount.
		mp.put("Discount", BigDecimal.ZERO);
		BigDecimal discountAmountTotal = BigDecimal.ZERO;
		BigDecimal discountAmount = BigDecimal.ZERO;
		for (Record item : data) {
			CreditNoteProductRecord cnRecord = (CreditNoteProductRecord) item;
			discountAmount = cnRecord.getDiscount().divide(new BigDecimal(100))
					.multiply(cnRecord.getPrice())
					.multiply(cnRecord.getQuantity())
					;
			subTotal = subTotal.add(cnRecord.getValue()).add(discountAmount);
			taxTotal = taxTotal.add(cnRecord.getTaxValue()).subtract(discountAmount);
			discountTotal = discountTotal.add(cnRecord.getTaxValue());
			discountAmountTotal = discountAmountTotal.add(discountAmount);
			Tax tax = cnRecord.getTax();
			// Rows on the default tax add nothing to the tax breakdown and do not by themselves
			// make the summary visible.
			if (tax.getId() == Common.defaultTax.getId()) {
				cnRecord.setValue(cnRecord.getValue());
				continue;
			}
			show = true;
			BigDecimal calculatedTax = Tax.computeTaxValue(
					cnRecord.getValue(), tax.getTaxPercentage());
			// Here discount is still zero (it is only parsed later in this method), so taxToAdd
			// equals calculatedTax.
			BigDecimal taxToAdd = calculatedTax.subtract(discount.divide(new BigDecimal(100))
					.multiply(calculatedTax));
			if (tax.getType().equals("normal")) {
				// Taxes are grouped by name plus percentage. Two rows with the same name and rate
				// are summed into one summary line.
				if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
					mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
				} else {
					mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
				}
			} else {
				// composed taxes are listed per component
				List<TaxEntity> combinedTaxes = cnRecord.getCombinedTaxes();
				// Composed taxes with no loaded component list contribute nothing to the
				// breakdown.
				if(combinedTaxes != null){
					for (TaxEntity taxEntity : combinedTaxes) {
						calculatedTax = taxEntity.getTaxValue();
						taxToAdd = calculatedTax
								.subtract(
										discount.divide(new BigDecimal(100))
												.multiply(calculatedTax)
								);
						if (mp.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
							mp.put(
									taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)",
									mp.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")
											.add(taxToAdd)
							);
						} else {
							mp.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
						}
					}
				}
			}
			cnRecord.setValue(cnRecord.getValue());
		}
		if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
			mp.put("Discount",
					discountAmountTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
			// The summary stays hidden when the records list is empty, even when the table model
			// has rows.
			show = records.size() > 0;
		} else {
			mp.remove("Discount");
		}
		shippingPrice = BigDecimal.ZERO;
		if (shippingCheckBox.isSelected()) {
			try {
				shippingPrice = new BigDecimal(
						roundOffField.getText()
				)
						.setScale(decimalPlaces, RoundingMode.HALF_UP);
			} catch (Exception e) {}
			mp.put(
					flag.getShippingLabel(),
					shippingPrice
					);
			show = records.size() > 0;
		}
		if (discountCheckBox.isSelected()) {
			try {
				discount = new BigDecimal(discountField.getText());
				extraCharges = discount.divide(new BigDecimal(100));
				extraCharges = extraCharges.multiply(taxTotal.add(subTotal)).multiply(new BigDecimal(-1));
				// The map holds the positive amount, and the display loop below prefixes it with
				// "(-)".
				mp.put("Extra Discount (" + discount.toPlainString() + "%)", extraCharges.negate());
				show = records.size() > 0;
			} catch (Exception e) {}
		}
		Set s = mp.entrySet();
		Iterator it = s.iterator();
		taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
		values = "<html><p style=\"font-size:11px;text-align:right\">"
				+ SBStringUtils.formatIndianGrouping(
						flag.isIndianFormat(),
						nfGeneral.format(subTotal.setScale(generalPrecision, 4))
				) 
						+ "<br>";
		while (it.hasNext()) {
			Map.Entry m = (Map.Entry) it.next();
			String key = (String) m.getKey();
			BigDecimal value = (BigDecimal) m.getValue();
			taxes = taxes + key + "<br>";
			// Discount rows are recognised by their key text, so renaming these captions would
			// drop the "(-)" prefix.
			if (key.equals("Discount") || key.contains("Extra Discount")) {
				values = values + "(-) "
						+ SBStringUtils.formatIndianGrouping(
								flag.isIndianFormat(),
								nfGeneral.format(value.setScale(generalPrecision, 4))
						) 
								+ "<br>";
			} else {
				values = values
						+ SBStringUtils.formatIndianGrouping(
								flag.isIndianFormat(),
								nfGeneral.format(value.setScale(generalPrecision, 4))
						) 
								+ "<br>";
			}
		}
		totalGeneral = taxTotal.add(subTotal).add(extraCharges).add(shippingPrice).setScale(generalPrecision, 4);
		totalRounded = taxTotal.add(subTotal).add(extraCharges).add(shippingPrice).setScale(totalPrecision, 4);
		// Focus moves to the amount paid field only during the first two updates.
		if (count <= 1) {
			amountPaidField.requestFocus();
			amountPaidField.selectAll();
		}
		if (roundOffCheckBox.isSelected()) {
			taxes = taxes + "Rounded off<br>";
			// The round-off difference is shown as a positive number, with "(-)" placed in front
			// when rounding went down. Example: 105.40 becomes 105, shown as "(-) 0.40".
			BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, 4);
			if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
				roundedOffValue = roundedOffValue.negate();
				values = values + "(-) ";
			}
			values = values
					+ SBStringUtils.formatIndianGrouping(
							flag.isIndianFormat(),
							nfGeneral.format(roundedOffValue)
					) 
							+ "<br>";
			show = records.size() > 0;
		}
		taxes = taxes + "</p></html>";
		values = values + "</p></html>";
		captionLabel.setText(taxes);
		invoiceLabel.setText(values);
		captionLabel.setVisible(show);
		invoiceLabel.setVisible(show);
		bottomSeparator.setVisible(show);
		grandTotalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">"
                        + "TOTAL"
                        +"</p></html>");
		descriptionLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " "
                                + SBStringUtils.formatIndianGrouping(
                                                flag.isIndianFormat(),
                                                nfTotal.format(totalRounded)
                                ) 
                                        + "</p></html>");
	}

	/**
	 * Fills the dialog from a saved debit note. The client type must be set and the party
	 * suggesters updated before the party is selected. Line records are appended to records, which
	 * is not cleared here.
	 */
	private void loadDebitNote(final DebitNote debitNote) {
		clientTypeComboBox.setSelectedItem(debitNote.getClientType());
		updatePartySuggesters((ItemEvent) null);
		if("Client".equals(clientTypeComboBox.getSelectedItem())){
			Client c = new Client(debitNote.getClient());
			clientField.selectItem(new AutosuggesterItem(
					c.getId(),
					c.getName(),
					c.getName(),
					c
			),c.getName());
		}else{
			Vendor v=new Vendor(debitNote.getVendor());
			clientField.selectItem(new AutosuggesterItem(
					v.getId(),
					v.getName(),
					v.getName(),
					v
			),v.getName());
		}
		setTitle("Edit Debit Note");
		ForeignCollection<DebitNoteProductEntity> debitNoteProducts = debitNote.getDebitNoteProducts();
		BigDecimal price, quantity, value, taxValue;
		BigDecimal discountAmount = BigDecimal.ZERO;
		Product product;
		Tax tax;
		int quantityPrecision;
		quantityPrecision = decimalPlaces;
		if (debitNote.isQuantityNoDecimal()) {
			quantityPrecision = 0;
		}
		for (DebitNoteProductEntity item : debitNoteProducts) {
			// This discount amount is per unit (percent of price), unlike the per-line amount used
			// in the totals. It is added back onto the displayed price below.
			discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
			quantity = item.getQuantity();
			price = item.getPrice();
			tax = new Tax(item.getTax());
			value = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
			taxValue = BigDecimal.ZERO;
			List<TaxEntity> combined = null;
			if(tax.getType().equals("normal")){
				// With inclusive tax the stored price contains the tax, so it is split into net
				// and tax. Example: 118.00 at 18% gives net 100.00 and tax 18.00.
				if (flag.isInclusiveTax()) {
					BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(
							HUNDRED.add(tax.getTaxPercentage()),
							decimalPlaces,
							RoundingMode.HALF_UP
					);
					taxValue = value.multiply(tax.getTaxPercentage()).divide(
							HUNDRED.add(tax.getTaxPercentage()),
							decimalPlaces,
							RoundingMode.HALF_UP
					);
					value = valueExclusiveTax;
				} else {
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				}
			}else if(tax.getType().equals("composed")){
				try {
					combined = Tax.findComponentTaxes(
							Common.connection.getConnection(), 
							tax.getId()
					);
					// For composed taxes, taxValue starts as the line value and is reduced or
					// increased by each component in turn. The tax is then recovered by the
					// difference with value below.
					taxValue = value;
					for(TaxEntity taxEntity : combined){
						BigDecimal currentTaxValue = taxValue
								.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100"));
						// In explicit order each component takes its percentage off the remaining
						// amount. Example: value 100 with 10% then 5% gives 10.00 then 4.50, for a
						// total of 14.50.
						if(tax.isExplicitOrder()){
							BigDecimal auxValue = taxValue.subtract(currentTaxValue);
							taxEntity.setTaxValue(taxValue.subtract(auxValue));
							taxValue = auxValue;
						}else{
							// On a taxable-value compound, each component applies to the value
							// plus the components before it. Example: 100 with 10% then 5% gives
							// 10.00 then 5.50, for a total of 15.50.
							if(tax.isTaxOnTaxableValue()){
								BigDecimal auxValue = taxValue.add(currentTaxValue);
								taxEntity.setTaxValue(auxValue.subtract(taxValue));
								taxValue = auxValue;
							}else{
								// Otherwise each component is computed on the plain value, and the
								// total is the full composed percentage of value.
								BigDecimal auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
							}
						}
					}
					if(tax.isExplicitOrder()){
						taxValue = value.subtract(taxValue);
					}else{
						if (tax.isTaxOnTaxableValue()) {
							taxValue = taxValue.subtract(value);
						} else {
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}else{
				// each following component is applied on the accumulated tax
				BigDecimal tv;
				try {
					combined = Tax.loadComponentTaxes(
							Common.connection.getConnection(),
							tax.getId()
					);
					// The first component is a percent of the value, and each later one is a
					// percent of the tax accumulated so far. Example: 100 at 10% then 5% gives
					// 10.00 and 0.50, for 10.50. An empty component list throws here.
					taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
					combined.get(0).setTaxValue(taxValue);
					for (int i = 1; i < combined.size(); i++) {
						tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
						combined.get(i).setTaxValue(tv);
						taxValue = taxValue.add(tv);
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
			// Quantity is kept at decimalPlaces scale. Display precision is passed separately as
			// quantityPrecision, which is 0 for no-decimal notes.
			quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
			price = price.add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP);
			value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
			product = new Product(item.getProduct());
			records.add(new CreditNoteProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(), decimalPlaces,product.getType(),product.getSku(),product.getPurchaseRate()));
		}
		SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
		notesTextArea.setText(debitNote.getDebitNoteNotes());
		internalNotesTextArea.setText(debitNote.getInternalNotes());
		// A null discount means no extra discount, and the check box state is left as it was.
		if (debitNote.getDiscount() != null) {
			discountCheckBox.setSelected(true);
			discountField.setText(debitNote.getDiscount().toString());
		}
		discountField.setVisible(discountCheckBox.isSelected());
		discountValueLabel.setVisible(discountCheckBox.isSelected());
		noDecimalQuantityCheckBox.setSelected(debitNote.isQuantityNoDecimal());
		// The client type decides whether the linked document is an invoice or a bill, matching
		// the party selection above.
		if("Client".equals(debitNote.getClientType())){
			Invoice invoice=new Invoice(debitNote.getInvoice());
			documentSelector.selectItem(new AutosuggesterItem(
					invoice.getId(),
					invoice.getNumber(),
					invoice.getNumber(),
					invoice
			),invoice.getNumber());
		}else{
			Bill bill=new Bill(debitNote.getBill());
			documentSelector.selectItem(new AutosuggesterItem(
					bill.getId(),
					bill.getNumber(),
					bill.getNumber(),
					bill
			),bill.getNumber());
		}
		reasonComboBox.setSelectedIndex(debitNote.getReason());
		try {
			Date issue = debitNote.getIssueDate();
			this.issueDatePicker.setDate(issue);
			dueDatePicker.setDate(debitNote.getDueDate());
			invoiceDatePicker.setDate(debitNote.getInvoiceIssueDate());
		} catch (PropertyVetoException ex) {
		ex.printStackTrace();
		}
		// Runs the party focus-lost handling as if the user had left the party field, then
		// relayouts the dialog.
		this.onPartyFocusLost((FocusEvent) null);
		this.refreshLayout();
	}
}
