package in.gardatec.gst.frames;
import in.gardatec.gst.frames.records.BillGstProductRecord;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.State;
import brivomex.beans.Vendor;
import brivomex.entities.CurrencyEntity;
import brivomex.frames.JDialogDocumentOptions;
import brivomex.frames.JDialogPay;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstBill extends javax.swing.JDialog implements Observer {

    private static final long serialVersionUID = -8452903509033519914L;
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    private ArrayList<Record> records = new ArrayList<Record>();
    /**
     * The suggesters receive an SQL fragment that limits suggestions to rows not marked as
     * deleted.
     */
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    JDialogIssueGstBill parentDialog;
    //the format in which the numbers should be displayed
    int decimalPlaces = 2;
    //the tooltip initial delay to restore
    int counter = 0;
    CompanyDetails companyDetails = null;
    private BigDecimal balanceValue;
    //the received purchase order
    PurchaseOrder purchaseOrder = null;
    //the bill to be edited (if any)
    Bill bill = null;
    /**
     * Id of the bill being edited; it stays 0 for a new bill.
     */
    Integer billId = 0;
    //the type of document
    String documentType = "bill";
    boolean editing = false;
    Integer paymentCount = 0;
    /**
     * Set to 1 while the extra tax columns are hidden and 0 while they are shown.
     */
    private int hiddenColumnCount = 1;
    private ProductsTable productsTable = null;
    private boolean initialized = false;
    private boolean editable = false;
    public JDialog ownerDialog = null;
    private boolean reverseCharge = false;
    private JCheckBox transportCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox inlineDiscountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JComboBox<String> esugamLabelComboBox;
    private JComboBox<String> lrLabelCombo;
    private JComboBox taxModeCombo;
    private JButton addButton;
    private JCheckBox discountAllCheckBox;
    private JCheckBox secondNumberCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox taxSourceCheckBox;
    private JCheckBox roundOffCheckBox;
    private JLabel clientAddressLabel;
    private JLabel discountLabel;
    private JLabel shippingLabel;
    private JLabel advanceLabel;
    private JPanel contentPanel;
    private JTextField descriptionField;
    private JTextField discountField;
    private JTextField purchaseRateField;
    private JTextField quantityField;
    private JTextField secondNumberField;
    private JTextField shippingField;
    private JTextField taxSourcePercentField;
    private JLabel cessPercentLabel;
    private JLabel cessValueLabel;
    private JLabel currencySymbolLabel;
    private JLabel conversionRateLabel;
    private JLabel inclusiveTaxLabel;
    private JLabel cessPlusLabel;
    private JLabel shippingTaxLabel;
    private JLabel gstLabel;
    private JLabel convertedTotalLabel;
    private JPanel currencyPanel2;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField currencyField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField placeOfSupplyField;
    private SBACPanelTextField taxField;
    private JTextField cessField2;
    private JTextField cessPercentField;
    private JTextField cessValueField;
    private JTextField exchangeRateField;
    private JTextField deliveryNoteField;
    private JTextField esugamField;
    private JTextField lrNumberField;
    private JTextField discountField2;
    private JTextField shippingMethodField;
    private JTextField transporterGstinField;
    private JTextField transporterIdField;
    private JTextField transporterNameField;
    private JTextField vehicleNumberField;

    private void updateVendorDetails() {
        AutosuggesterItem aux = vendorField.getSbTextField().getSelectedItem();
        // Returning early when the same vendor is still selected keeps a repeated focus or
        // selection event from rebuilding the address and overwriting a place of supply the user
        // changed by hand.
        if (aux != null && selectedRow == aux.getId()) {
            return;
        }
        if (aux != null) {
            selectedRow = aux.getId();
        } else {
            selectedRow = -1;
        }
        Vendor vendor = aux != null ? (Vendor) aux.getObj() : null;
        String address = "";
        // The label is cleared up front so a vendor with no usable address leaves it empty instead
        // of showing the previous vendor's address.
        clientAddressLabel.setText(address);
        if (aux != null) {
            // The vendor is reloaded by id rather than taken from the suggester item, so
            // addresses, states and currency reflect the stored record.
            vendor = new Vendor(vendor.getId());
            if (vendor.getShippingAddress() != null && !vendor.getShippingAddress().isEmpty()) {
                address = vendor.getShippingAddress();
                address += "<br>";
                address += vendor.getShippingZip() + " ";
                if (vendor.getShippingState() != null) {

                    if (vendor.getShippingState().getCity() != null && !vendor.getShippingState().getCity().isEmpty()) {
                        address += vendor.getShippingState().getCity() + ", ";
                    }
                    if (vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty()) {
                        address += vendor.getShippingState().getState();
                    }
                }

            } else {
                // Without a street address the parts are joined with commas, and a comma is added
                // only once something precedes it. For example, zip "560001", city "Bangalore" and
                // state "Karnataka" give "560001, Bangalore, Karnataka".
                address += vendor.getShippingZip() == null ? "" : vendor.getShippingZip();
                if (vendor.getShippingState() != null) {
                    if (vendor.getShippingState().getCity() != null && !vendor.getShippingState().getCity().isEmpty()) {
                        address += (address.isEmpty() ? "" : ", ") + vendor.getShippingState().getCity();
                    }
                    if (vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty()) {
                        address += (address.isEmpty() ? "" : ", ") + vendor.getShippingState().getState();
                    }
                }
            }

            clientAddressLabel.setForeground(Color.GRAY);
            if (!address.isEmpty()) {
                clientAddressLabel.setText("<html> Ship To: " + address + "</html>");
            } else {

                // The billing address is used only when the shipping data produced no text at all.
                if (vendor.getBillingAddress() != null && !vendor.getBillingAddress().isEmpty()) {
                    address = vendor.getBillingAddress();
                    address += "<br>";
                    address += vendor.getBillingZip() + " ";
                    if (vendor.getBillingState() != null) {

                        if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty()) {
                            address += vendor.getBillingState().getCity() + ", ";
                        }
                        if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty()) {
                            address += vendor.getBillingState().getState();
                        }
                    }

                } else {
                    address += vendor.getBillingZip() == null ? "" : vendor.getBillingZip();
                    if (vendor.getBillingState() != null) {
                        if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty()) {
                            address += (address.isEmpty() ? "" : ", ") + vendor.getBillingState().getCity();
                        }
                        if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty()) {
                            address += (address.isEmpty() ? "" : ", ") + vendor.getBillingState().getState();
                        }
                    }
                }
                if (!address.isEmpty()) {
                    clientAddressLabel.setText("<html> Ship To: " + address + "</html>");
                }
            }

            // Place of supply stays "Outside India" unless an Indian state is found. The shipping
            // state is preferred when it has a non-empty name; otherwise the billing state is
            // used.
            String placeOfSupply = "Outside India";
            if (vendor.getShippingState() != null && vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty()) {
                if (Common.isIndia(vendor.getShippingState().getCountry())) {
                    placeOfSupply = vendor.getShippingState().getState();
                }
            } else if (vendor.getBillingState() != null && Common.isIndia(vendor.getBillingState().getCountry())) {
                placeOfSupply = vendor.getBillingState().getState();
            }
            // Intra-state is decided from the billing state, not the shipping state, against the
            // company's state. It is false when either side is missing.
            if (vendor.getBillingState() != null && companyDetails != null) //state of vendor vs state of company
            {
                intraState = State.sameState(vendor.getBillingState(), companyDetails.getState());
            } else {
                intraState = false;
            }

            // Ship-to-my-address overrides the place of supply worked out above with the company's
            // own state, or "Outside India" when the company is outside India.
            if (vendor.isShipMyAddress() && companyDetails != null && companyDetails.getState() != null) {
                if (Common.isIndia(companyDetails.getState().getCountry())) {
                    placeOfSupply = companyDetails.getState().getState();
                } else {
                    placeOfSupply = "Outside India";
                }
            }

            // The currency panel is hidden only for a vendor billed inside India (or with no
            // billing state) when no foreign main currency is set yet. A foreign vendor has its
            // currency applied instead.
            if (mainCurrency == null) {
                if (vendor.getBillingState() != null && !Common.isIndia(vendor.getBillingState().getCountry())) {
                    applyVendorCurrency(vendor.getCurrency());
                } else {
                    currencyPanel2.setVisible(false);
                }
            } else {
                currencyPanel2.setVisible(true);
                updateCurrencyFields((FocusEvent) null);
            }
            placeOfSupplyField.setSelectedItem(placeOfSupply);
            // Reverse charge follows the vendor's SEZ flag on every vendor change.
            reverseCharge = vendor.isSez();
        }

    }

    /**
     * Sets the vendor's currency as the main currency. Nothing is set when a main currency already
     * exists, when the currency is null, or when its symbol is INR. In each of those cases
     * mainCurrency ends up null.
     */
    private void applyVendorCurrency(CurrencyEntity currency) {
        currencyPanel2.setVisible(true);
        if (mainCurrency != null || currency == null || "INR".equals(currency.getCurrencySymbol())) {
            mainCurrency = null;
            return;
        }
        mainCurrency = currency;
        // The currency field is filled only when the user has not already picked a currency, so a
        // manual choice is kept.
        AutosuggesterItem selectedCurrency = currencyField.getSbTextField().getSelectedItem();
        if (selectedCurrency == null) {
            try {
                Currency indianRupee;
                if (currency != null && mainCurrency == null) {

                    indianRupee = new Currency(currency);
                } else {
                    indianRupee = Currency.findByName(Common.connection.getConnection(), "Indian rupee");
                }
                currencyField.selectItem(new AutosuggesterItem(indianRupee.getId(), indianRupee.getCurrencyName(), indianRupee.getCurrencySymbol(), indianRupee), indianRupee.getCurrencyName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        updateCurrencyFields((FocusEvent) null);
    }

    private void editSelectedVendor(java.awt.event.MouseEvent evt) {
        AutosuggesterItem selectedClient = vendorField.getSbTextField().getSelectedItem();
        if (selectedClient == null) {
            Messages.showMessage(this, "Please select a Vendor for your bill!", "Error");
            return;
        }
        Vendor c = (Vendor) selectedClient.getObj();
        Vendor c1 = new Vendor(c.getId());
        JDialogVendorData vendorData = new JDialogVendorData(c1, true, this, true);
        vendorData.setVisible(true);
        if (vendorData.saved) {
            // Clearing the remembered vendor id first is what makes the refresh go ahead; without
            // it the same id would hit the early return and the edited data would not be shown.
            selectedRow = -1;
            updateVendorDetails();
        }

    }

    private void suspendToolTipDelayOnEnter(java.awt.event.MouseEvent evt) {
        // The current initial delay is saved only while it is positive. A repeated call after it
        // was set to 0 therefore keeps the earlier saved value rather than saving 0.
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnExit(java.awt.event.MouseEvent evt) {
        // The delay is restored only when one was saved; counter is 0 until a suspend call has
        // run.
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    /**
     * Only a new bill asks for confirmation, and only once a product row or a vendor has been
     * entered.
     */
    private void confirmDialogClose(java.awt.event.WindowEvent evt) {
        //if the window is a new bill and we've already entered some information, we require that the user confirms the action
        if (bill == null) {
            if ((records.size() > 0 || vendorField.getSbTextField().getSelectedItem() != null)) {
                if (Messages.askQuestion(this, "You have already entered information on this bill. You will   \nlose all data by closing the form.\nAre you sure you want to close the window?",
                        "Confirmation") != JOptionPane.OK_OPTION) {
                    // DO_NOTHING_ON_CLOSE makes the dialog ignore this close request. Restoring
                    // DISPOSE_ON_CLOSE later on the event queue, after this close event has been
                    // handled, lets the next close work normally.
                    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                        }
                    });

                }
            }

        }

    }

    private void onItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateDueDate();
        }

    }

    private void suspendToolTipDelayOnPress(java.awt.event.MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnRelease(java.awt.event.MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    private void suspendToolTipDelayOnClick(java.awt.event.MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnClick(java.awt.event.MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    private void suspendToolTipDelayOnHover(java.awt.event.MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnHover(java.awt.event.MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    private void recalculateAndRefresh(java.awt.event.ActionEvent evt) {
        updateTotals();
        updateTotals2();
        updateExtraChargesVisibility();
    }

    private void handleSecondaryAction(java.awt.event.ActionEvent evt) {
        updateInlineDiscountVisibility();
    }

    private void suspendToolTipDelayOnDrag(java.awt.event.MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnDrag(java.awt.event.MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    /**
     * Runs only while the add button is disabled, and reports the first invalid input in order:
     * product, quantity, purchase rate, tax.
     */
    private void validateNewProductItem(java.awt.event.MouseEvent evt) {
        if (!addButton.isEnabled()) {
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your bill",
                        "Warning");
                return;
            }
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // A quantity of zero is routed into the same message as text that cannot be
                // parsed. Negative values pass this check.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity",
                        "Error");
                return;
            }
            BigDecimal price = BigDecimal.ZERO;
            try {
                // The purchase rate may be zero or negative; only a parse failure is rejected.
                price = new BigDecimal(purchaseRateField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Purchase Rate",
                        "Error");
                return;
            }

            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if (selectedItem == null) {
                Messages.showWarningMessage(this, "Please select a tax!",
                        "Warning");
                return;
            }
        }
    }

    private void onDiscountCheckToggled(java.awt.event.ActionEvent evt) {
        discountField.setVisible(discountAllCheckBox.isSelected());
        discountLabel.setVisible(discountAllCheckBox.isSelected());
        // The discount text is cleared on every toggle, so turning the option off and on again
        // starts from an empty discount.
        discountField.setText("");
        updateTotals();
        updateTotals2();
        if (discountAllCheckBox.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
    }

    private void suspendToolTipDelayOnRightClick(java.awt.event.MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnRightClick(java.awt.event.MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    /**
     * Focus moves to the add button when it can be used, otherwise on to the discount option.
     */
    private void focusNextAfterProduct(java.awt.event.FocusEvent evt) {
        if (addButton.isEnabled()) {
            addButton.requestFocus();
        } else {
            discountAllCheckBox.requestFocus();
        }
    }

    private void onExtraChargeToggled(java.awt.event.ActionEvent evt) {
        shippingField.setVisible(shippingCheckBox.isSelected());
        shippingLabel.setVisible(shippingCheckBox.isSelected());
        shippingTaxLabel.setVisible(shippingCheckBox.isSelected());

        shippingTaxField.setVisible(shippingCheckBox.isSelected());
        updateTotals();
        updateTotals2();
        if (shippingCheckBox.isSelected()) {
            shippingField.requestFocus();
            shippingField.selectAll();
        }
    }

    private void payBill(java.awt.event.MouseEvent evt) {
        // Fully paid means the bill total equals the paid total rounded to decimalPlaces.
        // compareTo is used so that scale differences such as 100.0 and 100.00 still count as
        // equal. This needs a bill that is already stored, since bill is dereferenced.
        if (bill.getTotalAll().compareTo(BillPayment.getPaidTotal(Common.connection.getConnection(), bill.getId(), decimalPlaces)) == 0) {
            if (Messages.askQuestion(this, "This bill is already paid! Would you like to continue?", "Confirmation") != JOptionPane.OK_OPTION) {
                return;
            }
        }
        JDialogPay jdp = new JDialogPay(this, true, bill);
        jdp.setVisible(true);
        // The balance and totals are refreshed after the payment dialog closes, because it may
        // have recorded a payment.
        updateBalanceLabel();

        updateTotals2();
    }

    private void onShippingToggled(java.awt.event.ActionEvent evt) {
        secondNumberField.setVisible(secondNumberCheckBox.isSelected());

        contentPanel.revalidate();
    }

    private void openDocumentOptions(java.awt.event.ActionEvent evt) {
        // The options dialog is modal and is opened later on the event queue, so the action event
        // that triggered it finishes first.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialogDocumentOptions documentOptions = new JDialogDocumentOptions(JDialogIssueGstBill.this, true, roundOffCheckBox.isSelected(),
                        quantityNoDecimalCheckBox.isSelected(), transportCheckBox.isSelected(), inlineDiscountCheckBox.isSelected(), deliveryNoteField.getText(),
                        esugamLabelComboBox.getSelectedIndex(), esugamField.getText(), lrNumberField.getText(), vehicleNumberField.getText(),
                        shippingMethodField.getText());
                documentOptions.setTransporterName(transporterNameField.getText());
                documentOptions.setTransporterGstin(transporterGstinField.getText());
                documentOptions.setTransporterId(transporterIdField.getText());
                documentOptions.setLrLabel(lrLabelCombo.getSelectedIndex());
                documentOptions.setVisible(true);

                // Fields are copied back only when the options were saved; cancelling leaves every
                // current value as it was.
                if (documentOptions.isSaved()) {
                    roundOffCheckBox.setSelected(documentOptions.isRoundOff());
                    quantityNoDecimalCheckBox.setSelected(documentOptions.isQuantityNotDecimal());
                    transportCheckBox.setSelected(documentOptions.isTransportLabels());
                    inlineDiscountCheckBox.setSelected(documentOptions.isInlineDiscount());
                    deliveryNoteField.setText(documentOptions.getDeliveryNote());
                    esugamLabelComboBox.setSelectedIndex(documentOptions.getEsugamLabel());
                    esugamField.setText(documentOptions.getEsugam());
                    lrNumberField.setText(documentOptions.getLrNumber());
                    shippingMethodField.setText(documentOptions.getShippingMethod());
                    vehicleNumberField.setText(documentOptions.getVehicleNumber());
                    transporterNameField.setText(documentOptions.getTransporterName());
                    transporterIdField.setText(documentOptions.getTransporterId());
                    transporterGstinField.setText(documentOptions.getTransporterGstin());
                    lrLabelCombo.setSelectedIndex(documentOptions.getLrLabel());

                }
            }
        });
    }

    private void onOptionToggled(java.awt.event.ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // editable holds the last seen selection state, so totals are recomputed only on a real
        // change and not on a repeated event with the same state.
        if (selected != editable) {
            updateTotals();
            updateTotals2();
            editable = selected;
        }
    }

    private void onQuantityOptionToggled(java.awt.event.ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // initialized is used the same way here: quantity precision is reapplied only when the
        // selection actually changes.
        if (selected != initialized) {
            applyQuantityPrecision();
            initialized = selected;
        }
    }

    private void onBatchCheckToggled(java.awt.event.ActionEvent evt) {
        updateTotals();
        updateTotals2();
        if (cessCheckBox.isSelected()) {
            cessField2.requestFocus();
            cessField2.selectAll();
        }
    }

    /**
     * The product and description fields are narrowed when the extra inline field is shown, and
     * widened back when it is hidden. The hidden field's text is cleared so no stale value stays
     * in it.
     */
    private void resizeProductFields(java.awt.event.ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        cessPlusLabel.setVisible(selected);
        discountField2.setVisible(selected);
        if (!selected) {
            discountField2.setText("");
            productField.setMinimumSize(new java.awt.Dimension(250, 20));
            productField.setPreferredSize(new java.awt.Dimension(250, 20));
            descriptionField.setMinimumSize(new java.awt.Dimension(200, 20));
            descriptionField.setPreferredSize(new java.awt.Dimension(200, 20));
        } else {
            productField.setMinimumSize(new java.awt.Dimension(230, 20));
            productField.setPreferredSize(new java.awt.Dimension(230, 20));
            descriptionField.setMinimumSize(new java.awt.Dimension(175, 20));
            descriptionField.setPreferredSize(new java.awt.Dimension(175, 20));
        }
    }

    private void onProductFieldFocusLost(java.awt.event.FocusEvent evt) {
        updateRecordValues();
    }

    private void onRecalculateItemChanged(java.awt.event.ItemEvent evt) {
        updateTotals();
        updateTotals2();
    }

    private void onTransporterToggled(java.awt.event.ItemEvent evt) {
        // The state is read from the checkbox itself rather than from the event, so the columns
        // follow the box even if the event came from elsewhere.
        boolean selected = advancePaymentCheckBox.isSelected();

        cessPercentLabel.setVisible(selected);
        cessPercentField.setVisible(selected);
        cessValueLabel.setVisible(selected);
        cessValueField.setVisible(selected);
        // hiddenColumnCount is 0 when the extra columns are shown and 1 when they are hidden. The
        // structure change below makes the table rebuild its columns from this count.
        if (selected) {
            hiddenColumnCount = 0;
        } else {
            hiddenColumnCount = 1;
        }
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        ArrayList<Record> records = ptm.getData();
        ptm.fireTableStructureChanged();
        records = ptm.getData();
        boolean inclusive = taxModeCombo.getSelectedIndex() == 1;
        // Index 1 of the tax mode combo is the inclusive mode, and only then are taxes recomputed
        // before the totals.
        if (inclusive) {
            recalculateTaxes();

        }
        updateTotals();
        updateTotals2();
    }
    /**
     * Index of the tax mode last applied; 1 is inclusive.
     */
    private int inclusiveTaxIndex = 0;

    private void onTaxTypeChanged(java.awt.event.ItemEvent evt) {
        // inclusiveTaxIndex remembers the last applied mode, so reselecting the same mode does not
        // recompute taxes again.
        if (evt.getStateChange() == ItemEvent.SELECTED && taxModeCombo.getSelectedIndex() != inclusiveTaxIndex) {
            inclusiveTaxLabel.setVisible(taxModeCombo.getSelectedIndex() == 1);
            recalculateTaxes();
            inclusiveTaxIndex = taxModeCombo.getSelectedIndex();
            updateTotals2();

        }

    }

    private void onFocusRecalculate(java.awt.event.FocusEvent evt) {
        updateTotals();
        updateTotals2();
    }

    private void suspendToolTipDelayOnMove(java.awt.event.MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnMove(java.awt.event.MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }
    /**
     * Id of the vendor whose details were last shown, or -1 to force the next refresh.
     */
    private int selectedRow = -1;

    /**
     * Conversion fields are shown when the selected currency differs from the reference currency.
     * With no main currency the reference is INR; otherwise it is the main currency's symbol.
     * Nothing changes when no currency is selected.
     */
    private void updateCurrencyFields(java.awt.event.FocusEvent evt) {

        AutosuggesterItem aux = currencyField.getSbTextField().getSelectedItem();
        if (aux != null) {
            Currency curr = new Currency(aux.getId());
            // The && binds tighter than ||, so this reads as (not INR and no main currency) or
            // (main currency set and its symbol differs).
            if (!"INR".equals(curr.getCurrencySymbol()) && mainCurrency == null || (mainCurrency != null && !mainCurrency.getCurrencySymbol().equals(curr.getCurrencySymbol()))) {
                conversionRateLabel.setVisible(true);
                exchangeRateField.setVisible(true);
                if (mainCurrency != null) {
                    currencySymbolLabel.setText(mainCurrency.getCurrencySymbol());
                }
                currencySymbolLabel.setVisible(true);

                gstLabel.setVisible(true);
                convertedTotalLabel.setVisible(true);

                conversionRateLabel.setText("Conversion rate 1 " + curr.getCurrencySymbol() + "=");
                gstLabel.setText("<html><b>Total (" + curr.getCurrencySymbol() + ") </b></html>");

            } else {
                conversionRateLabel.setVisible(false);
                exchangeRateField.setVisible(false);
                currencySymbolLabel.setVisible(false);
                gstLabel.setVisible(false);
                convertedTotalLabel.setVisible(false);
            }
        }
    }

    private void onAdvanceToggled(java.awt.event.ActionEvent evt) {
        taxSourcePercentField.setVisible(taxSourceCheckBox.isSelected());
        advanceLabel.setVisible(taxSourceCheckBox.isSelected());
        updateTotals();
        updateTotals2();
        if (taxSourceCheckBox.isSelected()) {
            taxSourcePercentField.requestFocus();
            taxSourcePercentField.selectAll();
        }
    }

    private void onTotalsChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateTotals2();
        }

    }
    /**
     * Foreign currency taken from the vendor, or null when amounts are in INR.
     */
    private CurrencyEntity mainCurrency = null;
    private boolean intraState = false;

    /**
     * In quantity-without-decimals mode, quantities are shown with 0 places while prices keep
     * decimalPlaces. Each row is refreshed and then a single update covers rows 0 to size-1. The
     * empty check stops that range from becoming 0 to -1.
     */
    private void applyQuantityPrecision() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        if (!ptm.getData().isEmpty()) {
            int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces;
            for (Record r : ptm.getData()) {
                BillGstProductRecord record = (BillGstProductRecord) r;
                record.refreshRow(decimalPlaces, quantityPrecision);
            }
            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
        }
    }

}
