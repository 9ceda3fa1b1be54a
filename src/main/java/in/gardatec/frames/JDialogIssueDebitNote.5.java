package in.gardatec.frames;

import in.gardatec.frames.records.CreditNoteProductRecord;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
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
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * The form for entering a debit note.
 */
public class JDialogIssueDebitNote extends JDialog implements Observer{

    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;
    private ArrayList<Record> records = new ArrayList<Record>();
    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACInvoices invoiceSuggester = new SBACInvoices(Common.connection);
    private SBACBills billsSuggester = new SBACBills(Common.connection);
    private JDialogIssueDebitNote owner;
    private int decimalPlaces = 2;
    private int initialState = 0;
    private CompanyDetails companyDetails = null;
    private BigDecimal subTotal;
    private String currencySymbol;
    Integer count = 0;
    public DebitNote debitNote2 = null; // newly created debit note
    private FlagEntity flag;
    private ProductsTable productsTable = null;
    private boolean dirty = false;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private DebitNote debitNote = null; // debit note to be edited
    private boolean initialized = false;
    private javax.swing.JCheckBox addPaymentCheckBox;
    private javax.swing.JCheckBox advanceCheckBox;
    private javax.swing.JCheckBox discountCheckBox;
    private javax.swing.JCheckBox noDecimalQuantityCheckBox;
    private javax.swing.JComboBox clientTypeComboBox;
    private javax.swing.JButton addButton;
    private javax.swing.JCheckBox payOnlineCheckBox;
    private javax.swing.JCheckBox shippingCheckBox;
    private javax.swing.JCheckBox roundOffCheckBox;
    private javax.swing.JComboBox paymentTypeComboBox;
    private javax.swing.JLabel paymentAmountLabel;
    private javax.swing.JLabel amountPaidLabel;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JLabel discountValueLabel;
    private javax.swing.JLabel payPalHelpLabel;
    private javax.swing.JLabel currencyLabel2;
    private javax.swing.JPanel detailsPanel2;
    private javax.swing.JScrollPane clientsScrollPane;
    private javax.swing.JTextField debitNoteNumberField;
    private javax.swing.JTextField discountField;
    private javax.swing.JTextField payEmailField;
    private javax.swing.JTextField unitPriceField;
    private javax.swing.JTextField adjustmentField;
    private javax.swing.JTextField roundOffField;
    private SBACPanelTextField clientField;
    private SBACPanelTextField documentSelector;
    private SBACPanelTextField productField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField billSearchField;
    private javax.swing.JTextField amountPaidField;
    private javax.swing.JTextField debitNoteNumberField2;
    
    private void openPartyData(java.awt.event.MouseEvent evt) {
        // first check if there is a selected client/vendor
        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();

        if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                return;
            }
            // open client data
            Client c = new Client(selectedClient.getId());
            JDialogClientData jdcd = new JDialogClientData(this, true, c, true);
            jdcd.setVisible(true);
        } else {
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Vendor for your debit note!", "Error");
                return;
            }
            // open vendor data
            Vendor v = new Vendor(selectedClient.getId());
            JDialogVendorData jdcd = new JDialogVendorData(v, true, this, true);
            jdcd.setVisible(true);
        }
    }

    private void suspendTooltipDelay(java.awt.event.MouseEvent evt) {
        // The original tooltip delay is remembered only when it is positive, so repeated hovers do
        // not overwrite it with the 0 set below.
        initialState = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : initialState;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void resumeTooltipDelay(java.awt.event.MouseEvent evt) {
        // The delay is restored only if one was captured, which leaves an initial delay of 0
        // untouched.
        if (initialState > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(initialState);
        }
    }

    private void confirmClose(java.awt.event.WindowEvent evt) {
        // Only new notes with entered lines or a chosen party ask for confirmation. Edits of
        // existing notes close straight away.
        if (debitNote == null && (records.size() > 0 || clientField.getSbTextField().getSelectedItem() != null)) {
            if (Messages.askQuestion(this, "You have already entered information on this debit note. You will   \nlose all data by closing the form.\nAre you sure you want to close the window?", "Confirmation") != 0) {
                // keep the window open this time
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                    }
                });
            }
        }
        // Any close path clears the new note, so callers do not receive a record from a closed
        // form.
        debitNote2 = null; // we made sure we don't return a new record
    }
    
    private void suspendTooltipDelayOnHover(java.awt.event.MouseEvent evt) {
        initialState = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : initialState;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void resumeTooltipDelayOnHover(java.awt.event.MouseEvent evt) {
        if (initialState > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(initialState);
        }
    }

    private void toggleReferenceField(java.awt.event.ActionEvent evt) {
        roundOffField.setVisible(shippingCheckBox.isSelected());
        currencyLabel2.setVisible(shippingCheckBox.isSelected());
        updateSummaryPanel();
        
        if (shippingCheckBox.isSelected()) {
            roundOffField.requestFocus();
            roundOffField.selectAll();
        }
    }

    private void openDocumentOptions(java.awt.event.ActionEvent evt) {
        // open a dialog to edit the options
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialogDocumentOptions jdo = new JDialogDocumentOptions(JDialogIssueDebitNote.this, true, roundOffCheckBox.isSelected(), noDecimalQuantityCheckBox.isSelected(), true);
                jdo.setVisible(true);

                if (jdo.isSaved()) {
                    roundOffCheckBox.setSelected(jdo.isRoundOff());
                    noDecimalQuantityCheckBox.setSelected(jdo.isQuantityNotDecimal());
                }
            }
        });
    }

    private void onFirstOptionChanged(java.awt.event.ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // The dirty field tracks the last checkbox state, so the summary is recalculated only on a
        // real change.
        if (selected != dirty) // update the summary panel to make sure the view is up to date with the selected options
        {
            updateSummaryPanel();
            dirty = selected;
        }

    }

    private void fillFromInvoice(java.awt.event.FocusEvent evt) {
        try {
            AutosuggesterItem selectedInvoice = documentSelector.getSbTextField().getSelectedItem();
            if (selectedInvoice != null) {
                if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                    Invoice invoice = new Invoice(selectedInvoice.getId());
                    Client c = new Client(invoice.getClient());
                    // Choosing an invoice or bill selects its party and copies its issue date. The
                    // party focus handler is called by hand because no focus event occurs.
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    invoiceDatePicker.setDate(invoice.getIssueDate());
                } else {
                    Bill bill = new Bill(selectedInvoice.getId());
                    Vendor c = new Vendor(bill.getVendor());
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    invoiceDatePicker.setDate(bill.getIssueDate());
                }
                // onFocusLost for client needs to be explicitly invoked
                onPartyFocusLost(null);
            } else {
                // Clearing the document also clears its date.
                invoiceDatePicker.setDate(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private void payDebitNote(java.awt.event.MouseEvent evt) {
        // A note is treated as paid when the recorded payments equal its total exactly. An
        // overpaid note does not trigger the question.
        if (debitNote.getTotalAll().compareTo(DebitNotePayment.computePaid(Common.connection.getConnection(), debitNote.getId(), decimalPlaces)) == 0) {
            if (Messages.askQuestion(this, "This debit note is already paid! Would you like to continue?", "Confirmation") != 0) {
                return;
            }
        }

        JDialogPay jdp = new JDialogPay(this, true, debitNote);
        jdp.setVisible(true);

        updateBalanceLabel();
        updateSummaryPanel();
    }

    private void refreshPaymentSection(java.awt.event.ActionEvent evt) {
        recalculateTotals();
        updateSummaryPanel();
        togglePaymentFields();
    }

    private void refreshPaymentLink(java.awt.event.ActionEvent evt) {
        updatePaymentLinkFields();
    }

    private void resumeTooltipDelayOnRow(java.awt.event.MouseEvent evt) {
        if (initialState > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(initialState);
        }
    }

    private void suspendTooltipDelayOnRow(java.awt.event.MouseEvent evt) {
        initialState = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : initialState;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void toggleShippingField(java.awt.event.ActionEvent evt) {
        recalculateTotals();
        updateSummaryPanel();
        
        // set the focus on the text field
        if (advanceCheckBox.isSelected()) {
            amountPaidField.requestFocus();
            amountPaidField.selectAll();
        }
    }

    private void onProductFocusLost(java.awt.event.FocusEvent evt) {
        // Temporary focus loss, such as opening the suggester popup, must not fill the fields with
        // a half-chosen product.
        if (evt.isTemporary()) {
            return;
        }

        fillProductDetails();

    }

    private void focusAddButton(java.awt.event.FocusEvent evt) {
        if (addButton.isEnabled()) {
            addButton.requestFocus();
        } else {
            //focus the discount check box
            discountCheckBox.requestFocus();
        }
    }

    private void fillProductDetails() {
        // first try to get the value from the product suggester
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        
        Product prod = null;
        if (selectedItem != null) {
            prod = new Product(((ProductEntity) (selectedItem.getObj())).getId());
            
            // fill in the rest of fields
            TaxEntity tax = prod.getTax();
            
            if (tax != null) {
                // A product whose tax was deleted shows the exempt tax instead, unless its tax is
                // the exempt one itself.
                if ("y".equals(tax.getDeleted()) && tax.getId() != Common.exemptTax.getId()) {
                    // deleted tax but not all-exempt
                    // show all-exempt to avoid loops in minimal & default configurations
                    taxField.selectItem(new AutosuggesterItem(Common.exemptTax.getId(), Common.exemptTax.getTaxName() + " %", Common.exemptTax.getTaxPercentage() + "", Common.exemptTax), Common.exemptTax.getTaxPercentage() + "");
                } else {
                    // normal case - do what you have to do
                    taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                }
            }

            if (prod.getDescription() != null) {
                // replace line breaks with NUL characters for the single-line field
                String empty = Character.toString('\0');
                debitNoteNumberField.setText(prod.getDescription().replace("\n", empty));
            }

            billSearchField.setText(prod.getMeasuringUnit());
            // Clients are priced at the sale price and vendors at the purchase rate. A missing
            // purchase rate leaves the price empty.
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                unitPriceField.setText(prod.getPrice().toString());
            } else {
                String price = prod.getPurchaseRate() != null ? prod.getPurchaseRate().toString() : "";
                unitPriceField.setText(price);
            }
            
            // send the cursor to the quantity field
            adjustmentField.requestFocus();
            // A fresh product defaults to quantity 1, selected so that typing replaces it.
            adjustmentField.setText("1");
            adjustmentField.selectAll();

        }
    }
    
    private void validateProductEntry(MouseEvent mevt){
        // This runs only while the add button is disabled, to explain why it is. It validates in
        // the same order as addProduct but adds nothing.
        if (!addButton.isEnabled()) {

            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your debit note", "Warning");
                return;
            }
            
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(adjustmentField.getText());
                // A zero quantity is rejected the same way as unparsable text.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException ne) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }

            try {
                new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException ne) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }


            // find the tax
            boolean taxNotMandatory = (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1);

            if (!taxNotMandatory) {
                AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {
                    // tax is missing, warn user
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                }
            }
                
        }
    }
    
    private void addProduct(java.awt.event.ActionEvent evt) {
        // first check if there is a selected client/vendor
        try {
            AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
            if (selectedClient == null) {
                if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                    Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                } else {
                    Messages.showMessage(this, "Please select a Vendor for your debit note!", "Error");
                }
                return;
            }

            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your debit note", "Warning");
                return;
            }

            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(adjustmentField.getText());
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException ne) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }

            BigDecimal price = BigDecimal.ZERO;// no default price!
            try {
                price = new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException ne) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }

            BigDecimal discountAmount = BigDecimal.ZERO;
            try {
                if (discountCheckBox.isSelected()) {
                    // The discount field holds a percentage of the unit price, so 10 on a price of
                    // 25.00 gives 2.50 off each unit. Unparsable text leaves the discount at zero
                    // silently.
                    discountAmount = new BigDecimal(discountField.getText()).divide(HUNDRED).multiply(price);
                }
            } catch (Exception e) {
            }

            // first try to search the product in the database
            ProductEntity pe = null;
            // first try get the selected value from product suggester
            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();

            String name = productField.getText();

            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
            }

            // in any case try load the product by name
            pe = Product.findByName(Common.connection.getConnection(), name);

            Product product = pe == null ? null : new Product(pe);// db element

            // find the tax
            Tax tax = null;
            // Taxation type 1 forces the exempt tax and skips the tax field entirely. This reads
            // the type without the null check that validateProductEntry uses.
            if (Common.companyDetails.getTaxationType() == 1) {
                tax = Common.exemptTax;
            } else {
                AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
                if (selectedItem != null) {
                    // tax is selected
                    tax = new Tax((TaxEntity) (selectedItem.getObj()));
                } else {
                    // tax is missing, warn user
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                    return;
                }
            }

            // if product was not found will add it to the list
            if (product == null) {
                // save only the items that we have in the form
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setType("p"); // default product

                // The save choice is asked for only while "ask_products" is on. The last answer is
                // kept in "save_products" and decides later runs.
                if (Common.settings.get("ask_products").equals("true")) {
                    // ask the user if they want to save the product
                    JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(owner, "Would you like to save this product/service to the database?", "ask_products");
                    q.setVisible(true);

                    Common.settings.setProperty("save_products", q.getAnswer() ? "true" : "false");
                }

                // An unsaved ad-hoc product is marked as deleted so it does not appear among
                // active products.
                product.setDeleted(Common.settings.get("save_products").equals("true") ? "n" : "y");
            } else {
                // Products stored without a type are treated as products ("p").
                if (product.getType() == null || "".equals(product.getType())) {
                    product.setType("p");
                }
            }

            // set the description (in any case)
            // replace NUL characters back with line breaks
            String empty = Character.toString('\0');
            // Single-line fields carry description line breaks as NUL characters. They are turned
            // back into CRLF here, the reverse of fillProductDetails.
            product.setDescription(debitNoteNumberField.getText().replace(empty, "\r\n"));
            product.setMeasuringUnit(billSearchField.getText());

            // compute the taxes and format the quantity
            BigDecimal discount = BigDecimal.ZERO;


            // Line value is quantity times the discounted unit price, rounded to the document
            // precision. Example: 3 x (10.00 - 1.00) = 27.00. A negative quantity passes
            // validation and yields a negative value.
            BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP);

            BigDecimal taxValue = BigDecimal.ZERO;

            List<TaxEntity> combined = null;

            // Three tax shapes are handled here. "normal" is a single percentage, "composed" has
            // components combined by the tax's ordering flags, and any other type applies
            // components one after another on the accumulated tax.
            if (tax.getType().equals("normal")) {
                // compute tax
                if (flag.isInclusiveTax()) {
                    // reverse the computation
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP); // should be exclusive tax value
                    // With inclusive tax the entered value already contains the tax, so both parts
                    // are taken back out of it. Example: 118.00 at 18% gives 100.00 net and 18.00
                    // tax. Both results are rounded on their own and can differ from the input by
                    // one unit in the last place.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    // With exclusive tax the percentage is applied to the net value. Example:
                    // 100.00 at 18% gives 18.00. The value is rounded later, together with the
                    // others.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if (tax.getType().equals("composed")) {
                // get components
                combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                // taxValue starts as the base value and serves as a running auxiliary amount while
                // the components are walked. It only becomes the actual tax after the loop below.
                taxValue = value;
                for (TaxEntity taxEntity : combined) {
                    BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100"));
                    // With explicit order each component is taken off the running amount. The
                    // amount taken is stored on the component, and the next component is computed
                    // on what remains.
                    if(tax.isExplicitOrder()){
                        // rollback the recently added tax
                        BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));// we record the real value
                        taxValue = auxValue;
                    } else if(tax.isTaxOnTaxableValue()){
                        // add the taxable component to the taxable value
                        BigDecimal auxValue = taxValue.add(currentTaxValue);
                        taxEntity.setTaxValue(auxValue.subtract(taxValue));// we record the real value
                        taxValue = auxValue;
                    } else{
                        // compute the value always on the basic taxable value
                        taxEntity.setTaxValue(currentTaxValue);
                    }
                }
                    
                // The composed total is the gap between the base value and the running amount. Its
                // sign depends on whether components were subtracted or added.
                if(tax.isExplicitOrder()){
                    // now taxValue is equal to auxValue
                    // compute the final tax value as value = basic taxable value and taxValue is the auxiliary value generated by explicitly computed taxes from value
                    // so the difference is the composed tax value, flat added
                    taxValue = value.subtract(taxValue);
                } else if(tax.isTaxOnTaxableValue()){
                    // now taxValue is equal to auxValue
                    // compute the final tax value as value = basic taxable value and taxValue is the auxiliary value generated by components
                    // so the difference is the composed tax value, tax on tax
                    taxValue = taxValue.subtract(value);
                } else {
                    // in all other cases compute simple tax on the basic taxable value
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }               
            } else {
                // each further component is computed on the accumulated tax
                combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                // The first component is applied to the value and each later one to the tax
                // accumulated so far. Example: 100 at 10% gives 10, then 50% of 10 adds 5, for 15
                // in total. An empty component list throws here.
                taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                combined.get(0).setTaxValue(taxValue);

                for (int i = 1; i < combined.size(); i++) {
                    BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                    combined.get(i).setTaxValue(tv);
                    taxValue = taxValue.add(tv);
                }
            }

            // Quantities are rounded to whole numbers when the no-decimal option is on, and to the
            // document precision otherwise. The record keeps the precision that was used.
            int quantityPrecision = decimalPlaces;
            // reformat
            if (noDecimalQuantityCheckBox.isSelected()) {
                quantity = quantity.setScale(0, RoundingMode.HALF_UP);
                quantityPrecision = 0;
            } else {
                quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            // Everything is rounded to the same scale so that the stored record and the summary
            // agree.
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

            if (discountCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                } catch (Exception e) {
                }
            }

            // The record goes into the shared list that the products table reads. That is why the
            // inserted row is the last index of the model.
            records.add(new CreditNoteProductRecord(product.getId(), product, product.getName(), product.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, tax, discount, combined, product.getMeasuringUnit(), decimalPlaces, product.getType(), product.getSku(), product.getPurchaseRate()));
            
            // update table
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            // The table is told about the new last row only, and then its height is adjusted to
            // fit the row.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            SBTableUtilities.updateRowHeight(productsTable, (ptm.getRowCount() - 1), SBJTable.defaultRowHeight);
            
            updateSummaryPanel();
            
            // clear the entry fields
            productField.setText("");
            adjustmentField.setText("");
            unitPriceField.setText("");
            taxField.setText("");
            debitNoteNumberField.setText("");
            billSearchField.setText("");

            // set the default tax again
            try {
                // After each added line the tax field goes back to the default tax. A failure here
                // is only logged and does not undo the added line.
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    taxField.selectItem(new AutosuggesterItem(taxDefault.getId(), taxDefault.getTaxName() + " %", taxDefault.getTaxPercentage() + "", taxDefault), taxDefault.getTaxPercentage() + "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            // send focus to the first field
            productField.getSbTextField().requestFocus();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        
    }

    private void resumeTooltipDelayOnTable(java.awt.event.MouseEvent evt) {
        if (initialState > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(initialState);
        }
    }

    private void suspendTooltipDelayOnTable(java.awt.event.MouseEvent evt) {
        initialState = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : initialState;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void toggleDiscountField(java.awt.event.ActionEvent evt) {
        discountField.setVisible(discountCheckBox.isSelected());
        discountValueLabel.setVisible(discountCheckBox.isSelected());
        recalculateTotals();
        updateSummaryPanel();

        // set the focus on the text field
        if (discountCheckBox.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
    }

private void onSecondOptionChanged(java.awt.event.ItemEvent evt) {

    boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
    // The initialized field tracks the option state, so rows are refreshed only when it actually
    // changes.
    if(selected != initialized){
        recalcProductRecords();
        initialized = selected;
    }
}

private void updatePartySuggesters(java.awt.event.ItemEvent evt) {
    // A null event forces the suggesters to be set, which is used for initial setup. Vendors pair
    // with bills and clients with invoices.
    if (evt == null || evt.getStateChange() == ItemEvent.SELECTED) {
        if ("Vendor".equals(clientTypeComboBox.getSelectedItem())) {
            clientField.setDataBuilder(vendorSuggester);
            documentSelector.setDataBuilder(billsSuggester);
        } else {
            clientField.setDataBuilder(clientSuggester);
            documentSelector.setDataBuilder(invoiceSuggester);
        }
    }
}

private void recalcProductRecords() {
    ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
    // An empty table is skipped because firing updates for the range 0..-1 would be invalid.
    if (ptm.getData().isEmpty()) {
        return;
    }

    int quantityPrecision = noDecimalQuantityCheckBox.isSelected() ? 0 : decimalPlaces;
    // we need to update every product record (change the number of decimals when displaying the quantity)
    for (Record r : ptm.getData()) {
        CreditNoteProductRecord record = (CreditNoteProductRecord) r;
        // Existing rows are reformatted with the current quantity precision, so the option change
        // applies to lines already added.
        record.refreshRow(decimalPlaces, quantityPrecision);
    }
    ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
}

// restores the last used payment e-mail or URL and focuses the client field
private void restoreLastMailAndUrl() {
    String mail = Common.settings.get("last_mail");
    String url = Common.settings.get("last_url");

    // The payment e-mail is restored when the online link is not a URL replacement, and the URL is
    // restored only when it is. The two are never mixed.
    if (!mail.isEmpty() && !flag.isReplacePaypal()) {
        payEmailField.setText(mail);
    }
    if (!url.isEmpty() && flag.isReplacePaypal()) {
        payOnlineCheckBox.setText("Get Paid Online");
        payEmailField.setText(url);
    }

    // The focus moves through the number field to land on the client field.
    debitNoteNumberField2.requestFocus();
    clientField.getSbTextField().requestFocus();
}

private void updatePaymentLinkFields() {
    // The online link fields are shown only when paying online without recording a payment now.
    payEmailField.setVisible(payOnlineCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
    payPalHelpLabel.setVisible(payOnlineCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
    detailsPanel2.revalidate();
}

private void togglePaymentFields() {
    boolean selected = addPaymentCheckBox.isSelected();
    paymentAmountLabel.setVisible(selected);
    amountPaidLabel.setVisible(selected);
    amountLabel.setVisible(selected);
    clientsScrollPane.setVisible(selected);
    amountPaidField.setVisible(selected);
    advanceCheckBox.setVisible(selected);
    paymentTypeComboBox.setVisible(selected);
    // Online payment stays disabled while a payment is being added, and always on the "free" India
    // setting.
    payOnlineCheckBox.setEnabled(!selected && !Common.settings.get("india").equals("free"));

    // set the focus on the text field
    if(selected && count <= 1){
        amountPaidField.requestFocus();
        amountPaidField.selectAll();
    }
    
    updatePaymentLinkFields();
}
}
