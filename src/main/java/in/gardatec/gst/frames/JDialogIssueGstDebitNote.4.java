package in.gardatec.gst.frames;

import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Observer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.DebitNoteProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Issue Debit Note Window
 */
public class JDialogIssueGstDebitNote extends javax.swing.JDialog
        implements Observer {

    private static final long serialVersionUID = -2545427401240439342L;

    private SBDatePicker issueDatePicker, dueDatePicker, invoiceDatePicker;

    private ArrayList<Record> records = new ArrayList<>();

    private SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACVendors vendorsAutosuggester = new SBACVendors(" AND deleted = 'n' ");

    private JDialogIssueGstDebitNote ownerDialog;

    private int decimalPlaces = 2;

    private CompanyDetails companyDetails = null;

    private BigDecimal itemsSubtotal;
    private BigDecimal grandTotal;
    private BigDecimal taxTotal;

    private String currencySymbol;

    //for edit debitNote
    private Integer debitNoteId = 0;
    private String debitNoteNumber = "debit_note";
    Integer editCounter = 0;
    public DebitNote debitNote = null;
    private FlagEntity flag;

    //shipping
    private BigDecimal shippingTax = BigDecimal.ZERO;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    //reference
    private DebitNote originalDebitNote = null;
    private StateEntity companyState = null;

    /**
     * Create debit note
     *
     * @param evt Action Event
     */
    private void createDebitNote(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A failed lookup leaves companyDetails null, and the check below then stops creation with
        // an error message.
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception ex) {
        }

        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }

            Client c = null;
            Vendor v = null;

            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                AutosuggesterItem selectedClient = clientAutosuggester.getSbTextField().getSelectedItem();
                if (selectedClient == null) {
                    Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                    setCursor(null);
                    return;
                }

                // Reason index 3 is "Purchase Return", which a Client-type note may not use.
                if (reasonCombo.getSelectedIndex() == 3) {
                    Messages.showMessage(this, "You can not select \"Purchase Return\" reason for Debit Note with Client type", "Error");
                    setCursor(null);
                    reasonCombo.requestFocus();
                    return;
                }

                c = new Client(Integer.valueOf(selectedClient.getId()));
            } else {
                // Vendors are picked from the same clientAutosuggester field as clients;
                // partyTypeComboBox decides how the selection is read.
                AutosuggesterItem selectedVendor = clientAutosuggester.getSbTextField().getSelectedItem();
                if (selectedVendor == null) {
                    Messages.showMessage(this, "Please select a Vendor for your debit note!", "Error");
                    setCursor(null);
                    return;
                }

                v = new Vendor(Integer.valueOf(selectedVendor.getId()));

            }

            AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your debit note!", "Error");
                setCursor(null);
                return;
            }

            if (issueDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Issue Date for your debit note!", "Error");
                setCursor(null);
                return;
            }

            if (records.size() <= 0) {
                Messages.showMessage(this,
                        "Please add at least one product/service to your debit note before proceeding!",
                        "Error");
                setCursor(null);
                return;
            }

            if (this.numberField.getText() == null || "".equals(this.numberField.getText().trim())) {
                Messages.showMessage(this,
                        "Please supply correct an Debit Note Number to your debit note before proceeding!",
                        "Error");
                setCursor(null);
                numberField.requestFocus();
                numberField.selectAll();
                return;
            }

            Invoice invoice = null;
            Bill bill = null;

            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                AutosuggesterItem selectedInvoice = invoiceField.getSbTextField().getSelectedItem();

                if (selectedInvoice == null) {
                    Messages.showMessage(this, "Please select an Invoice to your debit before proceeding!", "Error");
                    setCursor(null);
                    invoiceField.requestFocus();
                    return;
                }

                invoice = new Invoice(Integer.valueOf(selectedInvoice.getId()));

            } else {
                AutosuggesterItem selectedBill = invoiceField.getSbTextField().getSelectedItem();

                if (selectedBill == null) {
                    Messages.showMessage(this, "Please select a Bill to your debit before proceeding!", "Error");
                    setCursor(null);
                    invoiceField.requestFocus();
                    return;
                }

                bill = new Bill(Integer.valueOf(selectedBill.getId()));

            }

            if (invoiceDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Invoice Date for your debit note!", "Error");
                setCursor(null);
                return;
            }

            //get taxation type
            Integer taxationType = Common.companyDetails.getTaxationType();

            //validate the shipping tax field
            AutosuggesterItem selectedShippingTax = shippingTaxField.getSbTextField().getSelectedItem();
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                if (shippingCheckBox.isSelected()) {
                    shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    // Shipping tax is required unless taxation type is 1. An unparsable shipping
                    // price throws before this check, so the price stays zero and the missing tax
                    // is not reported.
                    if (taxationType.intValue() != 1 && selectedShippingTax == null) {
                        Messages.showMessage(this, "Please select a shipping tax for your debit note!", "Error");
                        setCursor(null);
                        return;
                    }
                }
            } catch (Exception e) {

            }

            // A duplicate number is allowed after confirmation. Keeping the note's own number
            // while editing does not count as a duplicate.
            if (DebitNote.numberExists(Common.connection.getConnection(), numberField.getText())
                    && !debitNoteNumber.equals(numberField.getText())) {
                if (Messages.askQuestion(this, "You have already created a debit note with the same number. Would you like to continue?", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }

            // At most one numbering-order warning is shown. When the greater-number-on-prior-date
            // case asks, the smaller-number-on-later-date check is skipped.
            boolean showSecond = true;
            if (DebitNote.hasGreaterNumberOnPriorDate(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate())) {
                showSecond = false;

                if (Messages.askQuestion(this, "<html>You have debit notes with greater debit note number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }

            if (showSecond) {
                if (DebitNote.hasSmallerNumberOnLaterDate(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate())) {
                    if (Messages.askQuestion(this, "<html>You have debit notes with smaller debit note number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
            }

            // The amount-in-words question is asked once, on non-free editions. Setting
            // "ask_totals" to "true" stops it from being asked again.
            if (!Common.config.getFlag("india").equals("free") && Common.config.getFlag("ask_totals").equals("false")) {
                int result = Messages.askQuestion(this, "<html>Do you want to display the amount in words on your documents?<br>You will be able to change the setting from <b>Preferences > Document Preferences</b></html>", "Confirmation");

                flag.setTotalInWords(result == 0);
                saveFlag();
                Common.config.setFlag("ask_totals", "true");

            }

            String color = Common.config.getFlag("last_color_invoice");
            if (color == null || color.length() == 0) {
                color = Common.config.getFlag("last_color");
            }

            DebitNote cn = new DebitNote();

            cn.setFormerId(debitNoteId);

            //if client
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                cn.setInvoice(invoice);
                cn.setInvoiceNumber(invoice.getNumber());

                cn.setClient(c);
                cn.setClientName(c.getName());
                cn.setClientBillingAddress(c.getBillingAddress());
                cn.setClientBillingCity(c.getBillingCity());
                cn.setClientBillingZip(c.getBillingZip());
                // Shipping address
                cn.setClientShippingAddress(c.getShippingAddress());
                cn.setClientShippingCity(c.getShippingCity());
                cn.setClientShippingZip(c.getShippingZip());

                // Shipping falls back to the billing address only when all three shipping parts
                // are empty. These getters must not return null here.
                if (cn.getClientShippingAddress().isEmpty() && cn.getClientShippingCity().isEmpty() && cn.getClientShippingZip().isEmpty()) {
                    cn.setClientShippingAddress(c.getBillingAddress());
                    cn.setClientShippingCity(c.getBillingCity());
                    cn.setClientShippingZip(c.getBillingZip());
                }

                if (c.getShippingName() == null || ("".equals(c.getShippingName().trim()))) {
                    cn.setClientShippingName(c.getName());
                } else {
                    cn.setClientShippingName(c.getShippingName());
                }

                cn.setClientEmail(c.getEmail());

                cn.setClientPhone(c.getTelephone());
                cn.setClientContact(c.getContact());
                cn.setClientBillingState(c.getBillingState());
            } else {
                cn.setBill(bill);
                cn.setInvoiceNumber(bill.getNumber());

                cn.setVendor(v);
                cn.setClientName(v.getName());
                cn.setClientBillingAddress(v.getBillingAddress());
                cn.setClientBillingCity(v.getBillingCity());
                cn.setClientBillingZip(v.getBillingZip());
                // Shipping address
                cn.setClientShippingAddress(v.getShippingAddress());
                cn.setClientShippingCity(v.getShippingCity());
                cn.setClientShippingZip(v.getShippingZip());

                if (cn.getClientShippingAddress().isEmpty() && cn.getClientShippingCity().isEmpty() && cn.getClientShippingZip().isEmpty()) {
                    cn.setClientShippingAddress(v.getBillingAddress());
                    cn.setClientShippingCity(v.getBillingCity());
                    cn.setClientShippingZip(v.getBillingZip());
                }

                cn.setClientShippingName(v.getName());

                cn.setClientEmail(v.getEmail());

                cn.setClientPhone(v.getTelephone());
                cn.setClientContact(v.getContact());
                cn.setClientBillingState(v.getBillingState());

            }

            cn.setColor(color);
            cn.setNumber(numberField.getText());
            cn.setIssueDate(issueDatePicker.getDate());

            if (this.dueDatePicker != null) {
                if (dueDatePicker.getDate() != null) {
                    cn.setDueDate(dueDatePicker.getDate());
                }
            }

            cn.setInvoiceIssueDate(invoiceDatePicker.getDate());
            // Company
            cn.setCompanyDetails(companyDetails);

            //quantity no decimal places setting
            cn.setQuantityNoDecimal(quantityNoDecimalCheckBox.isSelected());

            int lastLayout = DebitNote.latestLayout(Common.connection.getConnection());

            if (originalDebitNote == null) {
                Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
                // Only layouts 2 and 4 keep a stored page size above 2. Every other layout falls
                // back to page size 1.
                if (lastLayout != 2 && lastLayout != 4) {
                    page = page > 2 ? 1 : page;
                }
                cn.setPageSize(new PageSize(page));
                cn.setLayout(lastLayout);
            } else {
                String logo = originalDebitNote.getDocumentLogo();
                // An edited note without its own logo gets "smart_edit_mode" so it still has a
                // logo value.
                cn.setDocumentLogo(logo == null || logo.isEmpty() ? "smart_edit_mode" : logo);
                cn.setLayout(originalDebitNote.getLayout());

                cn.setPageSize(originalDebitNote.getPageSize());
                cn.setColorText(originalDebitNote.getColorText());
            }

            // The flag is saved again only when shipping visibility, round-off or the shipping
            // price differs from the stored flag. Otherwise the loaded flag is reused as it is.
            if (flag.isShowShipping() != shippingCheckBox.isSelected() || flag.isTotalWithoutDecimals() != roundOffCheckBox.isSelected() || shippingPrice.compareTo(flag.getShippingPrice()) != 0) {
                cn.setFlag(saveFlag());
            } else {
                cn.setFlag(flag);
            }

            // The sent state is carried over only when an existing note with a nonzero id is being
            // edited.
            if (originalDebitNote != null && debitNoteId != 0) {
                cn.setSent(originalDebitNote.isSent());
            }

            //pay online
            if (!addPaymentCheckBox.isSelected() && payOnlineCheckBox.isSelected()) {
                cn.setPayOnline(payOnlineCheckBox.isSelected());
                cn.setPayEmail(extraChargeField.getText().replace(" ", ""));
            } else {
                cn.setPayOnline(false);
            }

            cn.setIsPaid(addPaymentCheckBox.isSelected());

            // Calculate and set the totals

            //shipping
            BigDecimal shipTaxValue = BigDecimal.ZERO;

            //if shipping
            if (shippingCheckBox.isSelected()) {

                // With inclusive tax the typed shipping price already holds its tax. Subtracting
                // gives the net price, e.g. 118.00 typed with 18.00 tax leaves 100.00.
                shipTaxValue = shippingTax;

                if (flag.isInclusiveTax()) {
                    shippingPrice = shippingPrice.subtract(shipTaxValue);
                }

            }

            // Item values and shipping are summed here; if tax is inclusive, shipping has already
            // had its tax taken out above, so the shipping tax is not counted twice.
            BigDecimal totalNoTax = itemsSubtotal.add(shippingPrice).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalTax = taxTotal.add(shipTaxValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalAll = grandTotal.add(itemsSubtotal).add(shippingPrice).add(shipTaxValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);

            cn.setDiscount(null);
            BigDecimal discount = null;
            //discount
            if (discountCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                    cn.setDiscountAll(discount);
                } catch (Exception e) {
                    cn.setDiscountAll(null);
                }
            }

            cn.setTotalNoTax(totalNoTax);
            cn.setTotalTax(totalTax);
            cn.setTotalAll(totalAll);

            cn.setDebitNoteNotes(debitNoteNotesArea.getText());
            cn.setInternalNotes(internalNotesArea.getText());

            boolean cessSelected = cessCheckBox.isSelected();

            // Set the products
            for (Record record : records) {
                InvoiceGstProductRecord invoiceRecord = (InvoiceGstProductRecord) record;

                Product product = invoiceRecord.getProduct();
                DebitNoteProduct cproduct = new DebitNoteProduct();

                cproduct.setProduct(product);

                cproduct.setName(invoiceRecord.getProductName());
                cproduct.setDescription(invoiceRecord.getDescription());
                cproduct.setMeasuringUnit(invoiceRecord.getMeasuringUnit());
                cproduct.setPrice(invoiceRecord.getPrice());
                cproduct.setQuantity(invoiceRecord.getQuantity());
                cproduct.setType(invoiceRecord.getType());
                cproduct.setSku(invoiceRecord.getSku());
                cproduct.setPurchaseRate(invoiceRecord.getPurchaseRate());

                // Tax and Total
                cproduct.setHasTaxIncluded(false);
                cproduct.setTax(invoiceRecord.getTax());

                BigDecimal cessValue = BigDecimal.ZERO;
                if (cessSelected) {
                    cproduct.setCessPercentage(invoiceRecord.getCessPercentage());
                    // Cess is the line value times its percentage over 100, e.g. 1000 at 1% gives
                    // 10. It is left unscaled and is added only to the line total.
                    cessValue = invoiceRecord.getValue().multiply(invoiceRecord.getCessPercentage()).divide(HUNDRED);
                } else {
                    cproduct.setCessPercentage(BigDecimal.ZERO);
                }

                cproduct.setTotalNoTax(invoiceRecord.getValue());

                BigDecimal taxValue = invoiceRecord.getTaxValue();
                // With split CGST calculation and exclusive tax, the line total uses the sum of
                // the CGST, SGST and IGST parts instead of the single tax value. The stored
                // TotalTax below still takes getTaxValue.
                if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                    taxValue = invoiceRecord.getValueCGst().add(invoiceRecord.getValueSGst()).add(invoiceRecord.getValueIGst());
                }

                cproduct.setTotalTax(invoiceRecord.getTaxValue());
                cproduct.setTotalAll(cproduct.getTotalNoTax().add(taxValue).add(cessValue));

                //inline discount
                cproduct.setIsDiscount(false);
                cproduct.setDiscountPercentage(invoiceRecord.getInlineDiscount());

                //hsn
                if ("s".equals(cproduct.getType())) {
                    cproduct.setSac(invoiceRecord.getHsnSac());
                } else {
                    cproduct.setHsn(invoiceRecord.getHsnSac());
                }
                boolean inlineDiscount = invoiceRecord.isUseInlineDiscount();
                if (!inlineDiscount) {
                    if (discount != null) {
                        // A line counts as inline-discounted when its own discount differs from
                        // the document discount at two decimals, even if the record did not ask
                        // for one.
                        inlineDiscount = !Utils.equalsAtScale(discount, invoiceRecord.getDiscount(), 2);
                    }
                }
                cproduct.setUseInlineDiscount(inlineDiscount);
                //set Product
                cn.addProduct(cproduct);

            }

            // Create the payment if needed
            BigDecimal paidNow = BigDecimal.ZERO;

            try {
                paidNow = new BigDecimal(amountPaidField.getText());
            } catch (Exception ex) {
            }

            if (addPaymentCheckBox.isSelected()) {
                // If payment exceeds total amount
                int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
                // The overpayment check compares at the precision the note will show. With
                // round-off on, a 100.40 total is checked as 100, so paying 100.40 asks for
                // confirmation. Totals of zero or less skip the check.
                if (totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(paidNow) == -1
                        && totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) {
                    if (Messages.askQuestion(this, "<html>The payment is greater than the debit note amount!<br>Would you like to continue?", "Confirmation") != 0) {
                        if (editCounter <= 1) {
                            amountPaidField.requestFocus();
                            amountPaidField.selectAll();
                        }
                        setCursor(null);
                        return;
                    }
                } else if (paidNow.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");

                    if (editCounter <= 1) {
                        amountPaidField.requestFocus();
                        amountPaidField.selectAll();
                    }
                    setCursor(null);
                    return;
                }

                // A Payment is built only while editCounter is at most 1. Past that, the note is
                // saved with the paid flag but carries no payment object.
                if (editCounter <= 1) {

                    // Create a Payment object
                    Payment p = new Payment();

                    p.setAmount(paidNow);

                    p.setPayDate(issueDatePicker.getDate());
                    p.setType(paymentTypeCombo.getSelectedItem().toString());

                    p.setNote(paymentNoteArea.getText());
                    p.setAdvance(false);

                    cn.setPayment(p);

                    // Inlined payments
                    DebitNotePayment ip = new DebitNotePayment();
                    ip.setAmount(paidNow);

                    ip.setDebitNote(cn);
                    ip.setPayment(p);

                    cn.setDebitNotePayment(ip);
                }

            }

            cn.setDocumentPrintId(1);

            cn.setGstType("g");

            //gst fields
            State state = new State(Integer.valueOf(selectedState.getId()));
            cn.setSupplyState(state);

            //set shipping tax
            if (shippingCheckBox.isSelected() && selectedShippingTax != null) {
                Tax shippingTax = new Tax((TaxEntity) selectedShippingTax.getObj());
                cn.setShippingTax(shippingTax);
            }

            cn.setReason(reasonCombo.getSelectedIndex());

            cn.setClientType((String) partyTypeComboBox.getSelectedItem());

            //set fiscal year
            if (originalDebitNote != null && originalDebitNote.getFiscalYear() != null) {
                cn.setFiscalYear(originalDebitNote.getFiscalYear());
            } else {
                cn.setFiscalYear(FiscYear.fiscalYearLabel(cn.getFlag().isEndFiscYear(), cn.getFlag().getFiscalYearDate()));
            }

            // The field is set before the preview so that debitNote holds this note whatever the
            // preview outcome.
            debitNote = cn;

            ReportGenerator r = new ReportGenerator(cn);
            r.showPreview(null, this);

            if (this.defaultNoteCheckBox.isSelected() && defaultNoteCheckBox.isVisible()) {
                Common.config.setFlag("default_debit_note_note", debitNoteNotesArea.getText());
            }

            // The dialog closes only if the preview was finalized. A new empty dialog opens only
            // when the next-document option was chosen there.
            if (r.isFinalized()) {
                this.dispose();

                if (r.isNextDoc()) {
                    JDialogIssueGstDebitNote dlg = new JDialogIssueGstDebitNote(Common.mainFrame, true);
                    dlg.setVisible(true);
                }
            }

        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }

        setCursor(null);

    }

    /**
     * Hide the payment controls and show the add payment link
     */
    public void hidePaymentControls() {
        addPaymentCheckBox.setVisible(false);
        advancedLabel1.setVisible(false);
        advancedLabel2.setVisible(false);
        advancedLabel3.setVisible(false);
        advancedScrollPane.setVisible(false);
        amountPaidField.setVisible(false);
        paymentTypeCombo.setVisible(false);

        payOnlineCheckBox.setEnabled(true);
        addPaymentLinkLabel.setVisible(true);

        updateBalanceLabel();

    }

    // UI Components
    private javax.swing.JCheckBox addPaymentCheckBox;
    private javax.swing.JCheckBox cessCheckBox;
    private javax.swing.JCheckBox discountCheckBox;
    private javax.swing.JCheckBox quantityNoDecimalCheckBox;
    private javax.swing.JComboBox partyTypeComboBox;
    private javax.swing.JComboBox reasonCombo;
    private javax.swing.Box.Filler spacerFiller2;
    private javax.swing.JCheckBox defaultNoteCheckBox;
    private javax.swing.JCheckBox payOnlineCheckBox;
    private javax.swing.JCheckBox shippingCheckBox;
    private javax.swing.JCheckBox roundOffCheckBox;
    private javax.swing.JComboBox paymentTypeCombo;
    private javax.swing.JLabel advancedLabel1;
    private javax.swing.JLabel advancedLabel2;
    private javax.swing.JLabel advancedLabel3;
    private javax.swing.JLabel addPaymentLinkLabel;
    private javax.swing.JScrollPane advancedScrollPane;
    private javax.swing.JTextArea debitNoteNotesArea;
    private javax.swing.JTextArea paymentNoteArea;
    private javax.swing.JTextArea internalNotesArea;
    private javax.swing.JTextField discountField;
    private javax.swing.JTextField extraChargeField;
    private javax.swing.JTextField shippingField;
    private SBACPanelTextField clientAutosuggester;
    private SBACPanelTextField invoiceField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField statePanel;
    private javax.swing.JTextField amountPaidField;
    private javax.swing.JTextField numberField;

}
