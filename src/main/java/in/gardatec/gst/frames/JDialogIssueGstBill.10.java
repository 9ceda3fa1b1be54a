package in.gardatec.gst.frames;

import com.j256.ormlite.dao.ForeignCollection;
import in.gardatec.gst.frames.records.BillGstProductRecord;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.Flag;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.BillProductEntity;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.records.Record;
import brivomex.swingutils.JTextFieldLimit;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;

/**
 * Bill create/edit dialog with GST line items. Line values are rebuilt from stored bill products
 * in fillFromBill, and flag (display) settings come from the last saved flag, a purchase order, or
 * the bill being edited.
 */
public class JDialogIssueGstBill extends JDialog implements Observer {
	private static final long serialVersionUID = -8452903509033519914L;
	private SBDatePicker issueDatePicker;
	private SBDatePicker dueDatePicker;
	private SBDatePicker poDatePicker;

	private ArrayList<Record> records = new ArrayList<>();

	// suggesters
	private SBACTaxes taxesSuggester = new SBACTaxes();
	private SBACUoM uomSuggester = new SBACUoM(Common.connection);
	private SBACCurrency currencySuggester = new SBACCurrency(Common.connection);

	JDialogIssueGstBill dialog;
	int decimalPlaces = 2;
	int currentRow = 0;
	CompanyDetails companyDetails = null;
	private BigDecimal totalAmount;
	PurchaseOrder purchaseOrder = null;
	private LabelGlassPane glassPane = new LabelGlassPane();
	Bill bill = null;
	Integer billId = 0;
	String documentType = "bill";
	boolean saved = false;
	Integer paymentCount = 0;
	private FlagEntity flagEntity;
	private ProductsTable productsTable = null;

	private boolean reverseCharge = false;
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private static final BigDecimal TWO = new BigDecimal(2);
	private int inclusiveTaxIndex = 0;
	private CurrencyEntity mainCurrency = null;

	private boolean intraState = false;

	private JCheckBox paidCheckBox;
	private JCheckBox transportCheckBox;
	private JCheckBox cessCheckBox;
	private JCheckBox inlineDiscountCheckBox;
	private JCheckBox quantityNoDecimalCheckBox;
	private JCheckBox reverseChargeCheckBox;
	private JComboBox<String> esugamLabelComboBox;
	private JComboBox<String> lrLabelCombo;
	private JComboBox taxModeCombo;
	private JButton addButton;
	private JCheckBox discountAllCheckBox;
	private JCheckBox payOnlineCheckBox;
	private JCheckBox secondNumberCheckBox;
	private JCheckBox shippingCheckBox;
	private JCheckBox taxSourceCheckBox;
	private JCheckBox roundOffCheckBox;
	private JComboBox paymentTermsCombo;
	private JComboBox paymentTypeComboBox;
	private JComboBox<String> taxSourceTypeComboBox;
	private JLabel documentNumberLabel;
	private JLabel discountLabel;
	private JLabel lblInlineDiscount;
	private JLabel bankLabel;
	private JLabel accountLabel;
	private JLabel advanceLabel;
	private JTextArea billNotesArea;
	private JTextArea paymentNoteArea;
	private JTextArea internalNotesArea;
	private JTextField discountField;
	private JTextField billNumberField;
	private JTextField numberPrefixField;
	private JTextField poNumberField;
	private JTextField payEmailField;
	private JTextField purchaseRateField;
	private JTextField quantityField;
	private JTextField secondNumberField;
	private JTextField shippingPriceField;
	private JTextField taxSourcePercentField;
	private JLabel inclusiveTaxLabel;
	private JLabel shippingTaxLabel;
	private SBACPanelTextField vendorField;
	private SBACPanelTextField currencyField;
	private SBACPanelTextField productField;
	private SBACPanelTextField shippingTaxField;
	private SBACPanelTextField placeOfSupplyField;
	private SBACPanelTextField taxField;
	private JTextField paidAmountField;
	private JTextField exchangeRateField;
	private JTextField deliveryNoteField;
	private JTextField esugamField;
	private JTextField invoiceNumberField;
	private JTextField lrNumberField;
	private JTextField shippingMethodField;
	private JTextField transporterGstinField;
	private JTextField transporterIdField;
	private JTextField transporterNameField;
	private JTextField vehicleNumberField;

	/**
	 * Loads an existing bill into the form for editing. Each stored product becomes a
	 * BillGstProductRecord whose value and tax are recomputed here instead of read back, so a
	 * change in the tax rules below changes how old bills show.
	 */
	private void fillFromBill(Bill bill) {
		glassPane.showMessage("Warning! Please be careful when editing existing documents!");
		reverseChargeCheckBox.setSelected(bill.isReverseCharges());
		setTitle("Edit Bill");
		ForeignCollection<BillProductEntity> billProducts = bill.getBillProducts();
		billId = bill.getId();
		documentType = bill.getNumber();

		this.bill = bill;

		Vendor vendor = new Vendor(bill.getVendor());

		vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), vendor.getName(), vendor), vendor.getName());
		int quantityPrecision = decimalPlaces;
		if (bill.isQuantityNoDecimal()) {
			quantityPrecision = 0;
		}

		// Index 1 of taxModeCombo means tax-inclusive prices and index 0 means exclusive. The
		// bill's own setting wins over the flag default, which applyFlagSettings applies only when
		// there is neither a bill nor a purchase order.
		inclusiveTaxIndex = bill.isInclusiveTax() ? 1 : 0;
		taxModeCombo.setSelectedIndex(inclusiveTaxIndex);
		inclusiveTaxLabel.setVisible(bill.isInclusiveTax());

		BigDecimal discountAmount = BigDecimal.ZERO;
		boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1 ? true : false;

		for (BillProductEntity item :
				billProducts) {

			// Per-unit discount is taken from the purchase rate. For example, 10% of 250.00 gives
			// 25.00, so the net price is 225.00. divide(HUNDRED) has no scale or rounding mode, so
			// it throws ArithmeticException on a non-terminating quotient. Dividing by 100 always
			// terminates, so it is fine here.
			discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPurchaseRate());

			BigDecimal quantity = item.getQuantity();
			BigDecimal price = item.getPurchaseRate().subtract(discountAmount);
			Tax tax = new Tax(item.getTax());
			BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
			BigDecimal taxValue = BigDecimal.ZERO;

			// Cess only counts when the bill shows cess. A null stored percentage or value is
			// treated as zero.
			BigDecimal cessPercent = bill.isShowCess() && item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
			BigDecimal cessValue = bill.isShowCess() && item.getCessValue() != null ? item.getCessValue() : BigDecimal.ZERO;
			List<TaxEntity> combined = null;
			if (tax.getType().equals("normal")) {

				if (inclusiveTax) {
					// Backs tax out of an inclusive amount, with cess in the divisor. For example,
					// a value of 118 at 18% with no cess gives an exclusive value of 100 and tax
					// of 18. Scale 10 avoids a non-terminating division. The result is rounded
					// later, at the taxValue setScale.
					BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
					value = valueExclusiveTax;
				} else {
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				}


			} else {
				// "composed" taxes are split over their component taxes, and each component's
				// share is written into its TaxEntity. These entities go into the record as
				// `combined`.
				if (tax.getType().equals("composed")) {
					try {
						combined  = Tax.getComposedTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
						BigDecimal currentTaxValue;
						BigDecimal auxValue;
						taxValue = value;
						for (TaxEntity taxEntity : combined) {
							currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
							// The three branches give different results. With explicit order, each
							// component is taken from the amount left after the previous one. With
							// tax on taxable value, each component is added onto a growing base.
							// Otherwise every component is computed on the same value, and the
							// total below is simply the composed tax's own percentage.
							if (tax.isExplicitOrder()) {
								auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
								taxValue = auxValue;
							} else if (tax.isTaxOnTaxableValue()) {
								auxValue = taxValue.add(currentTaxValue);
								taxEntity.setTaxValue(auxValue.subtract(taxValue));
								taxValue = auxValue;
							} else {
								auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
							}
						}
						if (tax.isExplicitOrder()) {
							taxValue = value.subtract(taxValue);
						} else if (tax.isTaxOnTaxableValue()) {
							taxValue = taxValue.subtract(value);
						} else {
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// Any type other than "normal" or "composed" is treated as compound. The first
					// component applies to the value. Each later component applies to the running
					// tax total, not to the value. For example, 100 at 10% then 5% gives 10 + 0.5
					// = 10.5. An empty component list throws on get(0), which the catch below
					// absorbs.
					try {
						combined  = Tax.getCompoundTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
						//intial value
						taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
						//intial calculate
						combined.get(0).setTaxValue(taxValue);
						//iterate other taxes
						BigDecimal tv;
						for (int i = 1; i < combined.size(); i++) {
							tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
							combined.get(i).setTaxValue(tv);
							taxValue = taxValue.add(tv);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}



			}

			// All tax results are rounded to the document's decimal places only here, once, after
			// every branch.
			taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

			quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
			BigDecimal valueCGst = BigDecimal.ZERO,
					valueSGst = BigDecimal.ZERO,
					valueIGst = BigDecimal.ZERO;
			// Only positive tax on an intra-state bill without reverse charge is split into CGST
			// and SGST. Each half is rounded on its own, so 0.05 gives 0.03 + 0.03, and the sum
			// can exceed taxValue by one unit in the last place. Zero tax, inter-state bills and
			// reverse-charge bills put everything into IGST.
			if ( BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !reverseCharge) {

				valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
				valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
			} else {
				valueIGst = taxValue;
			}

			Product product = new Product(item.getProduct());
			String hsnSac = item.getHsn();
			// Services ("s") carry a SAC code, and everything else carries an HSN code.
			if ("s".equals(product.getType())) {
				hsnSac = item.getSac();
			}
			BillGstProductRecord record = new BillGstProductRecord(product.getId(),
					product,
					item.getName(),
					hsnSac,
					item.getDescription(),
					quantity.toString(),
					quantityPrecision,
					item.getPrice(),
					value,
					taxValue,
					valueCGst,
					valueSGst,
					valueIGst,
					tax,
					item.getDiscountPercentage(),
					combined,
					item.getMeasuringUnit(),
					this.decimalPlaces,
					product.getType(),
					product.getSku(),
					item.getPurchaseRate(),
					item.getDiscountPercentage(),
					item.getCessPercentage()
			);
			record.setUseInlineDiscount(item.isUseInlineDiscount());
			record.setCessValue(cessValue);
			records.add(record);
		}
		SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
		billNotesArea.setText(bill.getBillNotes());
		internalNotesArea.setText(bill.getInternalNotes());
		poNumberField.setText(bill.getPoNumber());
		billNumberField.setText(bill.getNumber());
		paidCheckBox.setSelected(bill.isPaid());

		// Pay-online stays off on the "free" config tier, even when the stored bill has it on.
		payOnlineCheckBox.setSelected(bill.isPayOnline() && !Common.config.getFlag("india").equals("free"));

		if (bill.getDiscountAll() != null) {
			discountAllCheckBox.setSelected(true);
			discountField.setText(bill.getDiscountAll().toString());
		}

		if (bill.getShippingTax() != null) {
			Tax shipTax = new Tax(bill.getShippingTax());
			shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %",
							shipTax.getTaxPercentage() + "", shipTax),
					shipTax.getTaxPercentage() + "");
		}

		// A bill with the older total discount field reuses the same checkbox and text field as
		// discountAll. If both are set, this value overwrites discountAll's. The notice is queued
		// with invokeLater so it shows after loading instead of blocking it.
		if (bill.getDiscount() != null) {
			discountAllCheckBox.setSelected(true);
			discountField.setText(bill.getDiscount().toString());
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Messages.showWarningMessage(JDialogIssueGstBill.this,
							"<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>",
							"Notification");
				}
			});
		}


		discountField.setVisible(discountAllCheckBox.isSelected());
		discountLabel.setVisible(discountAllCheckBox.isSelected());

		if (bill.getNumberPrefix() != null) {
			numberPrefixField.setText(bill.getNumberPrefix());
		} else {
			numberPrefixField.setText("");
		}
		if (bill.getSecondNumber() == null) {
			secondNumberField.setVisible(false);
		} else {
			secondNumberCheckBox.setSelected(true);
			secondNumberField.setVisible(true);
			secondNumberField.setText(bill.getSecondNumber());
		}
		if (bill.isPayOnline()) {
			payEmailField.setText(bill.getPayEmail());
		}

		transportCheckBox.setSelected(bill.isTransportUsed());

		deliveryNoteField.setText(bill.getDeliveryNote());
		vehicleNumberField.setText(bill.getVehicleNumber());
		esugamField.setText(bill.getEsugam());
		lrNumberField.setText(bill.getLrNumber());

		shippingMethodField.setText(bill.getShippingMethod());
		esugamLabelComboBox.setSelectedIndex(bill.getEsugamLabel());

		transporterNameField.setText(bill.getTransporterName());
		transporterIdField.setText(bill.getTransporterId());
		transporterGstinField.setText(bill.getTransporterGstin());
		lrLabelCombo.setSelectedIndex(bill.getLrLabel());
		quantityNoDecimalCheckBox.setSelected(bill.isQuantityNoDecimal());
		inlineDiscountCheckBox.setSelected(bill.isInlineDiscount());

		try {
			Date due = bill.getDueDate(),
					issue = bill.getIssueDate();
			// If either date is missing, the terms are set to the label for -1. Otherwise the
			// terms come from the whole days between the dates, truncated. For example, 36 hours
			// gives 1. A DST shift can make a day 23 hours long, which truncates to one day less.
			if (due == null || issue == null) {
				paymentTermsCombo.setSelectedItem(Bill.dueTermsLabel(-1L));
			} else {
				paymentTermsCombo.setSelectedItem(Bill.dueTermsLabel((due.getTime() - issue.getTime()) / 1000L / 60L / 60L / 24L ));
			}
			issueDatePicker.setDate(issue);
			dueDatePicker.setDate(due);
			poDatePicker.setDate(bill.getPoDate());
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}

		mainCurrency = bill.getMainCurrency();

		if (bill.getImportCurrency() != null) {
			Currency curr = new Currency(bill.getImportCurrency());
			currencyField.selectItem(new AutosuggesterItem(curr.getId(), curr.getCurrencyName(), curr.getCurrencySymbol(), curr),
					curr.getCurrencyName());
		}

		if (bill.getExchangeRate() != null) {
			exchangeRateField.setText(bill.getExchangeRate().toString());
			// This runs only after the exchange rate is set, so the currency fields are recomputed
			// from it. The null event marks the call as coming from code.
			updateCurrencyFields((FocusEvent)null);
		}

		cessCheckBox.setSelected(bill.isShowCess());
		invoiceNumberField.setText(bill.getInvoiceNumber());

		BigDecimal taxSourcePercent = bill.getTaxSource() != null && bill.isTaxSourceEnabled() ? bill.getTaxSource() : BigDecimal.ZERO;
		taxSourceCheckBox.setSelected(bill.isTaxSourceEnabled());
		taxSourcePercentField.setVisible(bill.isTaxSourceEnabled());
		advanceLabel.setVisible(bill.isTaxSourceEnabled());
		taxSourcePercentField.setText(taxSourcePercent.toString());
		taxSourceTypeComboBox.setSelectedIndex(bill.getTaxSourceType());

		// This runs before place of supply is selected, so the vendor-driven defaults can't
		// overwrite the bill's stored supply state.
		onVendorFocusLost((FocusEvent)null);
		if (bill.getSupplyState() != null) {
			placeOfSupplyField.setSelectedItem(bill.getSupplyState().getState());
		}

		updateRecordValues();

		paymentCount = BillPayment.countPayments(Common.connection.getConnection(), Integer.valueOf(bill.getId()));
		paidAmountField.setText(BillPayment.getPaidTotal(Common.connection.getConnection(), Integer.valueOf(bill.getId()), Integer.valueOf(decimalPlaces)).toPlainString());

		Payment payment = null;
		// A single payment can still be edited through the payment fields. With several payments
		// the fields are locked, because they can't stand for all of them.
		if (paymentCount.intValue() == 1) {
			try {
				payment = BillPayment.getFirstPayment(Common.connection.getConnection(), Integer.valueOf(bill.getId()));

				paymentNoteArea.setText(payment.getNote());
				paymentTypeComboBox.setSelectedItem(payment.getType());
			} catch (Exception e) {}
		} else if (paymentCount.intValue() > 1) {
			paidAmountField.setEditable(false);
			paymentNoteArea.setEditable(false);
			paymentTypeComboBox.setEditable(false);
		}
		// This must run last. It reads bill and purchaseOrder and recomputes totals after the
		// records exist.
		applyFlagSettings();
	}

	/**
	 * Resolves the flag that controls display options. It starts from the last saved flag and asks
	 * about differences from the purchase order's flag. When editing, it then replaces everything
	 * with the bill's own flag, which drops any answers just given.
	 */
	private void applyFlagSettings() {
		flagEntity = getLastFlag();

		if (purchaseOrder != null) {
			if (flagEntity.isTotalInWords() != purchaseOrder.getFlag().isTotalInWords()) {
				flagEntity.setTotalInWords(0 == Messages.askQuestion(JDialogIssueGstBill.this, "<html>You have modified the <b>Show Total in words</b> option.<br>" +
						"Do you want this bill to show the Total amount in words?</html>", "Confirmation"));
			}
			if (flagEntity.isShowSignature() != purchaseOrder.getFlag().isShowSignature()) {
				flagEntity.setShowSignature(0 == Messages.askQuestion(JDialogIssueGstBill.this, "<html>You have modified the <b>Show Authorized Signatory on documents</b> option.<br>" +
						"Do you want this bill to show the <b>Authorized Signatory</b> text?</html>", "Confirmation"));
			}
		}

		if (bill != null) {
			flagEntity = bill.getFlag();
		}

		roundOffCheckBox.setSelected(flagEntity.isTotalWithoutDecimals());

		if (purchaseOrder != null && purchaseOrder.getFlag().isShowShipping()) {
			shippingCheckBox.setSelected(purchaseOrder.getFlag().isShowShipping());
			shippingPriceField.setText(purchaseOrder.getFlag().getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
		} else {
			shippingCheckBox.setSelected(flagEntity.isShowShipping());
			shippingPriceField.setText(flagEntity.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
		}
		shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
		shippingTaxField.setVisible(shippingCheckBox.isSelected());
		shippingPriceField.setVisible(shippingCheckBox.isSelected());
		accountLabel.setVisible(shippingCheckBox.isSelected());

		if (flagEntity.isDocumentPrefix()) {
			documentNumberLabel.setText("Prefix and Doc No");
			String currentInvoiceNumber = billNumberField.getText();
			// With document prefixes on, the number is capped at 5 characters and the prefix at
			// 13. Replacing the Document clears the text, so the old values are captured first and
			// then put back, with the number cut to 5.
			billNumberField.setDocument(new JTextFieldLimit(5));
			if (currentInvoiceNumber != null && currentInvoiceNumber.length() > 0) {
				if (currentInvoiceNumber.length() > 5) {
					currentInvoiceNumber = currentInvoiceNumber.substring(0, 5);
				}
				billNumberField.setText(currentInvoiceNumber);
			}

			String currentPrefix = numberPrefixField.getText();
			numberPrefixField.setDocument(new JTextFieldLimit(13));


			// New documents get a prefix from today's date or a stored default. Edits keep their
			// existing prefix.
			if (flagEntity.isPrefixAsDate() && !isEdit()) {
				numberPrefixField.setText(Common.shortDateFormat2.format(new Date()));
			} else {
				if (!flagEntity.isPrefixAsDate() && !isEdit()) {
					String prefix = null;
					try {
						prefix = Bill.getDueTermsLabel(Common.connection.getConnection());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (prefix != null) {
						numberPrefixField.setText(prefix);
					} else {
						numberPrefixField.setText(currentPrefix);
					}
				} else {
					if (isEdit()) {
						numberPrefixField.setText(currentPrefix);
					}
				}
			}

			if (flagEntity.getPrefixSeparator() != null) {
				bankLabel.setText(flagEntity.getPrefixSeparator());
			}
		} else {
			numberPrefixField.setVisible(false);
			bankLabel.setVisible(false);
			billNumberField.setPreferredSize(new Dimension(200,20));
		}

		if (flagEntity.isReplacePaypal() ) {
			new Placeholder("Your payment link", payEmailField);
			payOnlineCheckBox.setText("Get Paid Online");
			lblInlineDiscount.setToolTipText("<html>Get paid faster by inserting a custom payment link to your online gateway or shop.<br>" +
					"The link will be available on the bill with the title <b>Pay Online Now</b>.<br>" +
					"Please enter your link using one of these formats: <b>www.example.com</b> or <b>http://example.com</b>.</html>");
		} else {
			new Placeholder("Your PayPal email", payEmailField);
		}

		if (bill == null && purchaseOrder == null) {
			inclusiveTaxIndex = flagEntity.isInclusiveTax() ? 1 : 0;
			taxModeCombo.setSelectedIndex(inclusiveTaxIndex);
			inclusiveTaxLabel.setVisible(flagEntity.isInclusiveTax());
		}

		if (flagEntity.isHindiKeyboard()) {
			productField.getSbTextField().setFont(new Font("Shivaji02", Font.PLAIN, 11));
			billNotesArea.setFont(new Font("Shivaji02", Font.PLAIN, 11));
		}
		updateTotals();
		refreshSummary();
	}

	/**
	 * Saves the current round-off and shipping choices as a new flag row. setId(0) is intended to
	 * make it a new record instead of overwriting flagEntity. On any failure the old flagEntity is
	 * returned unchanged.
	 */
	private FlagEntity saveFlag() {
		try {
			BigDecimal shippingPrice = BigDecimal.ZERO;
			try {
				// Unparseable shipping text is saved as zero instead of blocking the save.
				shippingPrice = new BigDecimal(shippingPriceField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
			} catch (Exception e) {}
			Flag flag = new Flag(flagEntity);
			flag.setId(0);
			flag.setTotalWithoutDecimals(roundOffCheckBox.isSelected());
			flag.setShowShipping(shippingCheckBox.isSelected());
			flag.setShippingPrice(shippingPrice);
			Flag.saveFlag(Common.connection.getConnection(), flag);

			Common.flag = flag;
			return getLastFlag();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flagEntity;
	}

	private void addInputListeners() {
		productField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});

		taxField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});

		// Key listeners repeat the document listeners' check. They also cover edits in the
		// autosuggester that don't change the document text, such as selecting an item.
		productField.getSbTextField().addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateSaveButton();
			}
		});

		taxField.getSbTextField().addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateSaveButton();
			}
		});

		purchaseRateField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});

		quantityField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});

	}

	/**
	 * Enables Add only when the product text is non-blank, quantity parses as a non-zero number,
	 * rate parses, and a tax is selected from the suggester. Typed tax text with no selection is
	 * rejected. Negative quantities and negative or zero rates pass.
	 */
	private void updateSaveButton() {
		if (productField.getText().trim().isEmpty()) {
			addButton.setEnabled(false);
			return ;
		}
		BigDecimal quantity = BigDecimal.ZERO;
		try {
			quantity = new BigDecimal(quantityField.getText());
			if (quantity.compareTo(BigDecimal.ZERO) == 0) {
				// Zero is sent through the same rejection path as unparseable input.
				throw new NumberFormatException("zero");
			}
		} catch (NumberFormatException e) {
			addButton.setEnabled(false);
			return ;
		}
		BigDecimal price = BigDecimal.ZERO;
		try {
			price = new BigDecimal(purchaseRateField.getText());
		} catch (NumberFormatException e) {
			addButton.setEnabled(false);
			return ;
		}

		AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
		if (selectedItem == null) {
			addButton.setEnabled(false);
			return ;
		}

		addButton.setEnabled(true);
	}

}
