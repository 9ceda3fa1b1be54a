package in.gardatec.gst.frames;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.Invoice;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Vendor;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogDocumentOptions;
import brivomex.frames.JDialogPay;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstDebitNote extends JDialog implements Observer {

    private static final long serialVersionUID = -2545427401240439342L;

    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;

    private ArrayList<Record> records = new ArrayList<>();

    /**
     * data sources used for the search panels
     */
    private SBACClients clientsData = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productsData = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxesData = new SBACTaxes();
    private SBACInvoices invoicesAutosuggester = new SBACInvoices(Common.connection);
    private SBACVendors vendorsData = new SBACVendors(" AND deleted = 'n' ");
    private SBACBills billsAutosuggester = new SBACBills(Common.connection);

    private JDialogIssueGstDebitNote ownerDialog;
      
    /**
     * rounding
     */
    private int decimalPlaces = 2;
    private int counter = 0;
    
    private CompanyDetails companyDetails = null;
    
    //booleans toggling ui state
    private boolean useShippingFirst = true;
    
    Integer editCounter = 0;
    
    public DebitNote debitNote = null;
    
    private boolean lastCheckState = false;
    
    private boolean forceIgst = false;
    
    private DebitNote originalDebitNote = null;
    
    private StateEntity companyState = null;

    private JCheckBox discountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JComboBox partyTypeComboBox;
    private JComboBox reasonCombo;
    private JButton addButton;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JLabel addressLabel;
    private JLabel currencyLabel;
    private JTextField descriptionField;
    private JTextField priceField;
    private JTextField quantityField;
    private JTextField shippingField;
    private JLabel shippingTaxLabel;
    private SBACPanelTextField clientAutosuggester;
    private SBACPanelTextField invoiceField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField statePanel;
    private SBACPanelTextField productTaxField;
    private SBACPanelTextField unitField;
    
    private int lastSelectedIndex = -1;
    private boolean sameStateFlag = false;
    
    /**
     * Handles focus leaving the party field. With no selected item, a non-empty text is treated as
     * a new party and opens the matching create dialog. With a selected item, its details load and
     * the invoice or bill suggester is limited to that party.
     */
    private void handlePartyFocus(FocusEvent evt) {
        AutosuggesterItem aux = clientAutosuggester.getSbTextField().getSelectedItem();
        
        // Focus moves on before any dialog opens, so the next field is already active when the
        // dialog closes.
        if (useShippingFirst) {
            statePanel.requestFocus();
        } else {
            descriptionField.requestFocus();
        }
        if (aux == null) {
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                if (!clientAutosuggester.getText().isEmpty()) {
                    try {

                        // If the typed name matches an existing active client, the text is cleared
                        // so the create dialog opens blank rather than with a duplicate name. A
                        // lookup failure is only printed, and the dialog opens anyway.
                        if (Client.findActiveByName(Common.connection.getConnection(), clientAutosuggester.getText()) != null) {
                            clientAutosuggester.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    JDialogClientData cdl = new JDialogClientData(JDialogIssueGstDebitNote.this, true);
                    cdl.setName(clientAutosuggester.getText());
                    cdl.setVisible(true);
                    if (cdl.saved) {
                        Client c = cdl.getClient();
                        clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        loadPartyDetails();
                        recalculateAllRecords();
                        invoicesAutosuggester.setClientId(c.getId());
                    }
                } else {
                    // Empty text removes the client filter; 0 stands for no client.
                    invoicesAutosuggester.setClientId(0);
                }
            } else {
                if (!clientAutosuggester.getText().isEmpty()) {
                    try {

                        // Same duplicate-name check as for clients, against active vendors.
                        if (Vendor.findActiveByName(Common.connection.getConnection(), clientAutosuggester.getText()) != null) {
                            clientAutosuggester.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    JDialogVendorData cdl = new JDialogVendorData(JDialogIssueGstDebitNote.this, true);
                    cdl.setName(clientAutosuggester.getText());
                    cdl.setVisible(true);
                    if (cdl.saved) {
                        Vendor c = cdl.getVendor();
                        clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        loadPartyDetails();
                        billsAutosuggester.setVendorId(c.getId());
                    }
                } else {
                    billsAutosuggester.setVendorId(0);
                }

            }
            // The new-party path returns here. Details were already loaded above only when the
            // dialog saved.
            return;
        }
        loadPartyDetails();
        recalculateAllRecords();
        if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
            invoicesAutosuggester.setClientId(aux.getId());
        } else {
            billsAutosuggester.setVendorId(aux.getId());
        }
    }
    
    /**
     * Fills the address label and state from the selected party, preferring the shipping address
     * over the billing address. Also sets forceIgst from the party's SEZ flag.
     */
    private void loadPartyDetails() {
        AutosuggesterItem aux = clientAutosuggester.getSbTextField().getSelectedItem();
        if (aux != null) {
            // Skips reloading when the same party id is still selected. Callers that need a forced
            // reload set lastSelectedIndex to -1 first, as editParty does.
            if (lastSelectedIndex == aux.getId()) {
                return;
            } else {
                lastSelectedIndex = aux.getId();
            }
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                Client client = new Client(aux.getId());
                addressLabel.setForeground(Color.GRAY);
                boolean shipAddress = false;
                StringBuilder shipping = new StringBuilder();
                shipping.append("<html> Ship To: ");
                if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingAddress()).append("<br />");
                }
                if (client.getShippingZip() != null && !"".equals(client.getShippingZip())) {
                    shipAddress = true;
                    shipping.append(client.getShippingZip()).append(" ");
                }
                // City is followed by ", " and zip by a space, so "411001 Pune, Maharashtra" is
                // built from its parts. Any missing part is simply left out.
                if (client.getShippingState() != null) {
                    if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                        shipAddress = true;
                        shipping.append(client.getShippingState().getCity()).append(", ");
                    }
                    if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                        shipAddress = true;
                        shipping.append(client.getShippingState().getState());
                    }
                }
                shipping.append("</html>");

                if (shipAddress) {
                    addressLabel.setText(shipping.toString());
                    if (Common.isIndia(client.getShippingState().getCountry())) {
                        statePanel.setSelectedItem(client.getShippingState().getState());
                    } else {
                        statePanel.setSelectedItem("Outside India");
                    }
                    statePanel.requestFocus();
                    // For clients, this return skips the forceIgst and sameStateFlag updates
                    // below. Those are updated only when the billing address is the one used.
                    return;
                }
                boolean billAddress = false;
                StringBuilder billing = new StringBuilder();
                // The billing block builds the same "Ship To:" label text, so the label wording
                // does not change with the source.
                billing.append("<html> Ship To: ");

                if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
                    billAddress = true;
                    billing.append(client.getBillingAddress()).append("<br />");
                }
                if (client.getBillingZip() != null && !"".equals(client.getBillingZip())) {
                    billAddress = true;
                    billing.append(client.getBillingZip()).append(" ");
                }
                if (client.getBillingState() != null) {
                    if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                        billAddress = true;
                        billing.append(client.getBillingState().getCity()).append(", ");
                    }
                    if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                        billAddress = true;
                        billing.append(client.getBillingState().getState());
                    }
                }
                billing.append("</html>");

                if (billAddress) {
                    addressLabel.setText(billing.toString());
                    if (Common.isIndia(client.getBillingState().getCountry())) {
                        statePanel.setSelectedItem(client.getBillingState().getState());
                    } else {
                        statePanel.setSelectedItem("Outside India");
                    }

                    statePanel.requestFocus();
                }
                // Runs even when neither address has any part, so the SEZ flag and state
                // comparison still follow the selected client.
                forceIgst = client.isSez();
                // compare company state with client billing state
                sameStateFlag = State.sameState(companyDetails.getState(), client.getBillingState());
            } else {
                Vendor vendor = new Vendor(aux.getId());
                addressLabel.setForeground(Color.GRAY);
                boolean shipAddress = false;
                StringBuilder shipping = new StringBuilder();
                shipping.append("<html> Ship To: ");
                if (vendor.getShippingAddress() != null && !vendor.getShippingAddress().isEmpty()) {
                    shipAddress = true;
                    shipping.append(vendor.getShippingAddress()).append("<br />");
                }
                if (vendor.getShippingZip() != null && !"".equals(vendor.getShippingZip())) {
                    shipAddress = true;
                    shipping.append(vendor.getShippingZip()).append(" ");
                }
                if (vendor.getShippingState() != null) {
                    if (vendor.getShippingState().getCity() != null && !vendor.getShippingState().getCity().isEmpty()) {
                        shipAddress = true;
                        shipping.append(vendor.getShippingState().getCity()).append(", ");
                    }
                    if (vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty()) {
                        shipAddress = true;
                        shipping.append(vendor.getShippingState().getState());
                    }
                }
                shipping.append("</html>");

                if (shipAddress) {
                    addressLabel.setText(shipping.toString());
                    // Unlike the client branch, vendors set forceIgst in both address paths before
                    // returning.
                    forceIgst = vendor.isSez();
                    if (Common.isIndia(vendor.getShippingState().getCountry())) {
                        statePanel.setSelectedItem(vendor.getShippingState().getState());
                    } else {
                        statePanel.setSelectedItem("Outside India");
                    }
                    statePanel.requestFocus();
                    // For vendors, companyState takes the vendor's billing state whenever it is
                    // present, whichever address was shown.
                    if (vendor.getBillingState() != null) {
                        companyState = vendor.getBillingState();
                    }
                    return;
                }
                boolean billAddress = false;
                StringBuilder billing = new StringBuilder();
                billing.append("<html> Ship To: ");

                if (vendor.getBillingAddress() != null && !vendor.getBillingAddress().isEmpty()) {
                    billAddress = true;
                    billing.append(vendor.getBillingAddress()).append("<br />");
                }
                if (vendor.getBillingZip() != null && !"".equals(vendor.getBillingZip())) {
                    billAddress = true;
                    billing.append(vendor.getBillingZip()).append(" ");
                }
                if (vendor.getBillingState() != null) {
                    if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty()) {
                        billAddress = true;
                        billing.append(vendor.getBillingState().getCity()).append(", ");
                    }
                    if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty()) {
                        billAddress = true;
                        billing.append(vendor.getBillingState().getState());
                    }
                }
                billing.append("</html>");

                if (billAddress) {
                    addressLabel.setText(billing.toString());
                    forceIgst = vendor.isSez();
                    if (Common.isIndia(vendor.getBillingState().getCountry())) {
                        statePanel.setSelectedItem(vendor.getBillingState().getState());
                    } else {
                        statePanel.setSelectedItem("Outside India");
                    }
                    statePanel.requestFocus();
                }
                
                if (vendor.getBillingState() != null) {
                    companyState = vendor.getBillingState();
                }
            }
        }
    }

    /**
     * Opens the edit dialog for the selected client or vendor. After a save it resets
     * lastSelectedIndex, so loadPartyDetails rereads the edited record instead of returning early
     * on the unchanged id.
     */
    private void editParty(MouseEvent evt) {
        AutosuggesterItem selectedClient = clientAutosuggester.getSbTextField().getSelectedItem();
        if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                return;
            }

            Client c = new Client(selectedClient.getId());
            JDialogClientData clientData = new JDialogClientData(JDialogIssueGstDebitNote.this, true,
                    c, true);
            clientData.setVisible(true);

            if (clientData.saved) {
                lastSelectedIndex = -1;
                loadPartyDetails();
            }
        } else {
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Vendor for your debit note!", "Error");
                return;
            }
            Vendor c = new Vendor(selectedClient.getId());
            JDialogVendorData clientData = new JDialogVendorData(c, true, this, true);
            clientData.setVisible(true);

            if (clientData.saved) {
                lastSelectedIndex = -1;
                loadPartyDetails();
            }
        }
    }

    /**
     * Stores the current tooltip delay in counter before setting it to zero. The delay is stored
     * only when it is positive, so a second call while it is already zero cannot overwrite the
     * saved value with 0.
     */
    private void suspendToolTipDelay(MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void resumeToolTipDelay(MouseEvent evt) {
        // Restores the delay only if one was saved; 0 means nothing was saved.
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    /**
     * For a new debit note that has items or a selected party, asks before closing. On any answer
     * other than the first option, DO_NOTHING_ON_CLOSE cancels this close. The later invokeLater
     * restores DISPOSE_ON_CLOSE, so the next close attempt works again.
     */
    private void confirmClose(WindowEvent evt) {
        if (originalDebitNote == null && ((records.size() > 0
                || clientAutosuggester.getSbTextField().getSelectedItem() != null))) {
            if (Messages.askQuestion(this, "You have already entered information on this debit note. You will   \n"
                    + "lose all data by closing the form.\nAre you sure you want to close the window?",
                    "Confirmation") != 0) {
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                    }
                });
            }

        }
        // Cleared on every close path, including a cancelled one, so callers reading debitNote
        // afterwards see null.
        debitNote = null;
    }

    private void suspendToolTipDelayOnHover(MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void resumeToolTipDelayOnHover(MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    /**
     * Despite the name, this toggles the shipping charge field. The shipping tax inputs are shown
     * only when the taxation type is 0.
     */
    private void onDiscountToggled(ActionEvent evt) {
        shippingField.setVisible(shippingCheckBox.isSelected());
        currencyLabel.setVisible(shippingCheckBox.isSelected());
        if( Common.companyDetails.getTaxationType() == 0 ){
            shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
            shippingTaxField.setVisible(shippingCheckBox.isSelected());
        }
        updateSummary();
        if (shippingCheckBox.isSelected()) {
            shippingField.requestFocus();
            shippingField.selectAll();
        }
    }

    private void openDocumentOptions(ActionEvent evt) {
        // modify document data
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JDialogDocumentOptions documentOptions = new JDialogDocumentOptions(JDialogIssueGstDebitNote.this, true,
                        roundOffCheckBox.isSelected(),
                        quantityNoDecimalCheckBox.isSelected(),
                        true);
                documentOptions.setVisible(true);
                if (documentOptions.isSaved()) {
                    roundOffCheckBox.setSelected(documentOptions.isRoundOff());
                    quantityNoDecimalCheckBox.setSelected(documentOptions.isQuantityNotDecimal());
                }
            }
        });
    }

    private void onCheckStateChanged(ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // Recalculates only on a real change of state, so repeated events with the same state do
        // not trigger extra summary updates.
        if (selected != lastCheckState) {
            updateSummary();
            lastCheckState = selected;
        }
    }

    private void onRateFocusLost(java.awt.event.FocusEvent evt) {
        recalculateAllRecords();
    }

    
    private void onFocusLostRecalculate(java.awt.event.FocusEvent evt) {
        updateSummary();
    }

    /**
     * Copies the party and issue date from the chosen invoice, or from the bill in vendor mode. It
     * then runs the party-focus logic to load details and set the suggester filter. A null event
     * is passed because handlePartyFocus does not read it.
     */
    private void loadInvoiceDetails(FocusEvent evt) {
        try {
            AutosuggesterItem selectedInvoice = invoiceField.getSbTextField().getSelectedItem();
            if (selectedInvoice != null) {
                if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                    Invoice invoice = new Invoice(selectedInvoice.getId());
                    Client c = new Client(invoice.getClient());
                    clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    invoiceDatePicker.setDate(invoice.getIssueDate());
                    // Reason index 0 is used for client invoices and index 3 for vendor bills.
                    reasonCombo.setSelectedIndex(0);
                } else {
                    Bill bill = new Bill(selectedInvoice.getId());
                    Vendor c = new Vendor(bill.getVendor());
                    clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    invoiceDatePicker.setDate(bill.getIssueDate());
                    reasonCombo.setSelectedIndex(3);
                }
                handlePartyFocus((FocusEvent) null);
            } else {
                // Clearing the invoice also clears its date, but the selected party is left
                // unchanged.
                invoiceDatePicker.setDate(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private SBDatePicker issueDatePicker;

    private void onRecordsChanged(ActionEvent evt) {
        calculateTotals();
        updateSummary();
        updateAdvancedVisibility();
    }

    private void onClearAction(ActionEvent evt) {
        updateExtraChargeVisibility();
    }

    private void resumeToolTipDelayOnClick(MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    private void suspendToolTipDelayOnClick(MouseEvent evt) {
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void payDebitNote(MouseEvent evt) {
        // BigDecimal.compareTo ignores scale, so a total of 100.00 equals a paid sum of 100.0.
        // Paid is computed at decimalPlaces, which defaults to 2.
        if (originalDebitNote.getTotalAll().compareTo(
                DebitNotePayment.computePaid(Common.connection.getConnection(), originalDebitNote.getId(), decimalPlaces)) == 0) {
            if (Messages.askQuestion(this, "This debit note is already paid! Would you like to continue?", "Confirmation") != 0) {
                return;
            }
        }
        JDialogPay jdp = new JDialogPay(this, true, originalDebitNote);
        jdp.setVisible(true);

        // The balance and summary are refreshed whether or not a payment was made in the dialog.
        updateBalanceLabel();
        updateSummary();
    }

    private void onProductFocusLost(FocusEvent evt) {
        // Temporary focus loss, such as to a popup or another window, does not reload the product.
        // This keeps edited fields from being overwritten.
        if (evt.isTemporary()) {
            return;
        }
        loadProductDetails();
    }

    private void loadProductDetails() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
            TaxEntity tax = prod.getTax();
            if (tax != null) {
                // A product whose tax is deleted gets the default tax instead, unless that deleted
                // tax is itself the default. The item shows the name with " %" and the percentage
                // as its value.
                if ("y".equals(tax.getDeleted()) && tax.getId() != Common.defaultTax.getId()) {
                    // deleted tax: fall back to the default tax
                    productTaxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(),
                            Common.defaultTax.getTaxName() + " %",
                            Common.defaultTax.getTaxPercentage() + "", Common.defaultTax),
                            Common.defaultTax.getTaxPercentage() + "");
                } else {
                    productTaxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax),
                            tax.getTaxPercentage() + "");
                }
            }
            if (prod.getDescription() != null) {
                // The variable named empty holds one NUL character, so each newline is replaced by
                // that character rather than removed.
                String empty = Character.toString('\0');
                descriptionField.setText(prod.getDescription().replace("\n", empty));
            }
            unitField.setText(prod.getMeasuringUnit());

            // Clients use the sale price. Vendors use the purchase rate, or an empty field when it
            // is null.
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                priceField.setText(prod.getPrice().toString());
            } else {
                String price = prod.getPurchaseRate() != null ? prod.getPurchaseRate().toString() : "";
                priceField.setText(price);
            }
            quantityField.requestFocus();
            // Quantity defaults to 1 and is selected so typing replaces it.
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }

    /**
     * Moves focus to the add button when it is enabled, otherwise to the discount checkbox.
     */
    private void focusAddButton(FocusEvent evt) {
        if (addButton.isEnabled()) {
            addButton.requestFocus();
        } else {
            discountCheckBox.requestFocus();
        }
    }

    /**
     * Validation runs only while the add button is disabled. It checks the product, quantity,
     * price and tax in that order and stops at the first error message.
     */
    private void validateAndAddItem(MouseEvent evt) {
        if (!addButton.isEnabled()) {
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your debit note", "Warning");
                return;
            }
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // compareTo is used, so "0", "0.00" and "-0" are all rejected as zero. Throwing
                // NumberFormatException sends zero to the same message as unparsable text.
                // Negative quantities pass this check.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }

            try {
                // The price is parsed only to check it; the value is discarded. Empty text fails,
                // because new BigDecimal("") throws NumberFormatException.
                new BigDecimal(priceField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }

            // Tax is optional only for taxation type 1. A null taxation type is treated as tax
            // required.
            boolean taxNotMandatory = Common.companyDetails.getTaxationType() != null
                                && Common.companyDetails.getTaxationType() == 1;

            if (!taxNotMandatory) {
                AutosuggesterItem selectedItem = productTaxField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {//Invalid tax chosen
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");

                }
            }
        }

    }

}
