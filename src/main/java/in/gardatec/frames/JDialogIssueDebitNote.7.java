package in.gardatec.frames;
import com.j256.ormlite.dao.ForeignCollection;

import in.gardatec.frames.records.CreditNoteProductRecord;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.beans.Bill;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.records.Record;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueDebitNote extends javax.swing.JDialog implements java.util.Observer {

    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * Product suggestions leave out rows marked as deleted.
     */
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACInvoices invoiceSuggester = new SBACInvoices(Common.connection);
    private JDialogIssueDebitNote owner;
    private int decimalPlaces = 2;
    private int initialState = 0;
    private CompanyDetails companyDetails = null;
    private BigDecimal subTotal;
    private BigDecimal taxTotal;
    private String currencySymbol;
    private LabelGlassPane glassPane = new LabelGlassPane();
    private Integer editMode = 0;
    private String documentType = "debit_note";
    Integer count = 0;

    public DebitNote debitNote2 = null;
    private String defaultNote = Common.config.getFlag("default_debit_note_note");
    private FlagEntity flag;
    private ProductsTable productsTable = null;

    /**
     * Fills the form with an existing debit note for editing.
     */
    private void loadDebitNote(DebitNote debitNote) {
        glassPane.showMessage("Warning! Please be careful when editing existing documents!");
        setTitle("Edit Debit Note");
        ForeignCollection<DebitNoteProductEntity> debitNoteProducts = debitNote.getDebitNoteProducts();
        // The stored id becomes editMode, and documentType holds the note's number from here on.
        editMode = debitNote.getId();
        documentType = debitNote.getNumber();
        this.debitNote = debitNote;
        //load client
        clientTypeComboBox.setSelectedItem(debitNote.getClientType());
        // The party suggesters are rebuilt for the selected client type before a party is
        // selected, so that the item matches the list.
        updatePartySuggesters(null);
        // Only "Client" selects a client. Any other type is loaded as a vendor.
        if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
            Client c = new Client(debitNote.getClient());
            clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
        } else {
            Vendor v = new Vendor(debitNote.getVendor());
            clientField.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
        }

        // This runs the same follow-up as when the user leaves the party field.
        onPartyFocusLost(null);
        BigDecimal discountAmount = BigDecimal.ZERO;
        // Quantity precision only sets how the row treats quantity. The quantity text is still
        // rounded to decimalPlaces below.
        int quantityPrecision = decimalPlaces;
        if (debitNote.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }
        for (DebitNoteProductEntity item : debitNoteProducts) {
            // The discount amount is the discount percentage of the stored price. Example: price
            // 90.00 with 10 percent gives 9.00. It is added back to the price further down.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());
            // The tax base is the stored price rounded to the document's decimal places, not
            // quantity times price.
            BigDecimal value = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (flag.isInclusiveTax()) {
                    // With inclusive tax the price already holds the tax, so it is split into a
                    // net part and a tax part. Example: 118.00 at 18 percent gives a net of 11800
                    // / 118 = 100.00 and a tax of 118 * 18 / 118 = 18.00.
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    // Dividing by 100 always ends, so this divide needs no scale or rounding mode.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if (tax.getType().equals("composed")) {
                //set the tax on parts
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    // For a composed tax, taxValue starts as the running base and is changed
                    // component by component. Only after the loop does it become the tax amount.
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100"));
                        // In explicit order each component is taken off what is left. Example: 100
                        // at 10 percent then 5 percent gives 10 and 4.5, leaving 85.5, so the
                        // total tax is 14.5.
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            taxValue = auxValue;

                        } else {
                            // With tax on taxable value the components compound upwards. Example:
                            // 100 becomes 110 and then 115.5, so the tax is 15.5.
                            if (tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;

                            } else {
                                // In this branch the base is not changed, so every component is
                                // figured on the original value.
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            }
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        if (tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            // Here the total comes from the composed tax's own percentage, not
                            // from the sum of the components.
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //end set the tax on parts
            } else {
                try {
                    // The first component is figured on the value. Each later one is figured on
                    // the running tax total, which makes it a tax on tax. Example: 100 at 10
                    // percent gives 10, then 2 percent of 10 gives 0.2, for a total of 10.2. This
                    // needs at least one component, because index 0 is read directly.
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    for (int i = 1; i < combined.size(); i++) {
                        BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                        combined.get(i).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            // The discount is added back onto the stored price before the price goes into the row.
            // Example: stored 90.00 with a 9.00 discount shows as 99.00.
            price = price.add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());
            records.add(new CreditNoteProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), quantityPrecision,
                    price, value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(), decimalPlaces, product.getType(), product.getSku(), product.getPurchaseRate()));
        }
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        notesTextArea.setText(debitNote.getDebitNoteNotes());
        internalNotesTextArea.setText(debitNote.getInternalNotes());

        // A null discount leaves the checkbox as it is. The field visibility then follows the
        // checkbox either way.
        if (debitNote.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscount().toString());
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountValueLabel.setVisible(discountCheckBox.isSelected());
        noDecimalQuantityCheckBox.setSelected(debitNote.isQuantityNoDecimal());
        // The linked document follows the stored client type: an invoice for clients, a bill for
        // others.
        if ("Client".equals(debitNote.getClientType())) {
            Invoice invoice = new Invoice(debitNote.getInvoice());
            documentSelector.selectItem(new AutosuggesterItem(invoice.getId(), invoice.getNumber(), invoice.getNumber(), invoice), invoice.getNumber());
        } else {
            Bill bill = new Bill(debitNote.getBill());
            documentSelector.selectItem(new AutosuggesterItem(bill.getId(), bill.getNumber(), bill.getNumber(), bill), bill.getNumber());
        }
        reasonComboBox.setSelectedIndex(debitNote.getReason());
        try {
            Date issue = debitNote.getIssueDate();
            issueDatePicker.setDate(issue);
            dueDatePicker.setDate(debitNote.getDueDate());
            invoiceDatePicker.setDate(debitNote.getInvoiceIssueDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        //<editor-fold defaultstate="collapsed" desc="Payment">
        count = DebitNotePayment.countPayments(Common.connection.getConnection(), debitNote.getId());
        amountPaidField.setText(DebitNotePayment.computePaid(Common.connection.getConnection(), debitNote.getId(), decimalPlaces).toPlainString());
        Payment payment = null;
        if (count == 1) {
            try {
                payment = DebitNotePayment.findPaymentByDebitNote(Common.connection.getConnection(), debitNote.getId());
                paymentNoteTextArea.setText(payment.getNote());
                paymentTypeComboBox.setSelectedItem(payment.getType());

            } catch (Exception e) {
            }
        } else if (count > 1) {

            //readonly view
            amountPaidField.setEditable(false);
            paymentNoteTextArea.setEditable(false);
            paymentTypeComboBox.setEditable(false);

        }
        //</editor-fold>

        loadFlagSettings();
    }

    public void setReadOnlyView() {
        addPaymentCheckBox.setVisible(false);
        paymentAmountLabel.setVisible(false);
        amountPaidLabel.setVisible(false);
        amountLabel.setVisible(false);
        clientsScrollPane.setVisible(false);
        amountPaidField.setVisible(false);
        paymentTypeComboBox.setVisible(false);

        payOnlineCheckBox.setEnabled(true);
        addPaymentLinkLabel.setVisible(true);
        advanceCheckBox.setVisible(false);
        updateBalanceLabel();
    }

    private void loadFlagSettings() {
        //<editor-fold defaultstate="collapsed" desc="Flag Settings">
        if (flag == null) {
            // The latest stored flag is loaded only when none is set yet.
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // When editing, the note's own flag replaces the latest one, so the old settings are
        // shown.
        if (debitNote != null) {
            flag = debitNote.getFlag();
        }
        // The flag must not be null here. A failed lookup with no debit note would stop at this
        // line.
        roundOffCheckBox.setSelected(flag.isTotalWithoutDecimals());
        shippingCheckBox.setSelected(flag.isShowShipping());
        // roundOffField shows the shipping price, rounded to the document's decimal places.
        roundOffField.setText(flag.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        roundOffField.setVisible(shippingCheckBox.isSelected());
        currencyLabel2.setVisible(shippingCheckBox.isSelected());
        // The client note label is replaced only by a non-empty custom label.
        if (flag.getClientNoteLabel() != null && !"".equals(flag.getClientNoteLabel())) {
            clientNoteLabel.setText(flag.getClientNoteLabel());
        }
        inclusiveTaxLabel.setVisible(flag.isInclusiveTax());
        updateSummaryPanel();
        //</editor-fold>
    }

    private FlagEntity saveFlagSettings() {
        //<editor-fold defaultstate="collapsed" desc="Save Flag Settings">
        try {
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                // Text that cannot be parsed saves a shipping price of zero.
                shippingPrice = new BigDecimal(roundOffField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception e) {

            }

            // The flag is copied with id 0 so that the save stores a new flag row and leaves the
            // one the note refers to unchanged.
            Flag cflag = new Flag(flag);
            cflag.setId(0);
            cflag.setTotalWithoutDecimals(roundOffCheckBox.isSelected());
            cflag.setShowShipping(shippingCheckBox.isSelected());
            cflag.setShippingPrice(shippingPrice);
            Flag.saveFlag(Common.connection.getConnection(), cflag);
            Common.flag = cflag;

            // The latest flag is read back so the caller gets the stored row with its id. On any
            // failure the current flag is returned unchanged.
            return Flag.findLatestFlag(Common.connection.getConnection());
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
        //</editor-fold>
    }

    private void addRecalculationListeners() {
        // Every change to the tax text, including key events, rechecks whether a row can be added.
        taxField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButtonState();
            }
        });
        taxField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                updateAddButtonState();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                updateAddButtonState();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updateAddButtonState();
            }
        });
        unitPriceField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButtonState();
            }
        });
    }

    /**
     * Add is enabled only when the unit price parses as a number and, unless tax is optional, a
     * tax item has been selected from the suggestions.
     */
    private void updateAddButtonState() {
        try {
            BigDecimal u = new BigDecimal(unitPriceField.getText());
        } catch (NumberFormatException e) {
            addButton.setEnabled(false);
            return;
        }
        // Taxation type 1 makes the tax optional. A null type keeps it required.
        boolean taxNotMandatory = Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1;
        if (!taxNotMandatory) {
            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if (selectedItem == null) {
                addButton.setEnabled(false);
                return;
            }
        }
        addButton.setEnabled(true);
    }

    private void updateDefaultNoteCheckBox() {
        // The checkbox is hidden for empty notes. It is ticked only when the notes match the
        // configured default exactly.
        defaultNoteCheckBox.setVisible(!notesTextArea.getText().isEmpty());
        defaultNoteCheckBox.setSelected(defaultNote.equals(notesTextArea.getText()));
    }

    public class ProductsTableModel extends SBArticoleTableModel {

        public ProductsTableModel() {

            columnNames = new String[]{"No.", "Product/Service", "Description", "UoM", "QTY", "Unit Price", "Value", "Discount", "Tax", "Action"};
            // There is one width for each column name, in the same order.
            preferredColumnWidths = new int[]{30, 170, 170, 65, 55, 55, 60, 60, 40, 50};
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the column at index 9 minus editingRow is editable. With editingRow at 0 this
            // is the Action column.
            return col == 9 - editingRow;
        }

        @Override
        public ArrayList<Record> getData() {
            // Each call to getData puts the edit/delete button cell back on the last column and
            // reapplies the widths, so they hold after the table model changes.
            if (productsTable != null && productsTable.getColumnCount() > 0) {
                new EditDeleteButtonCell(productsTable, productsTable.getColumnCount() - 1, 1, true, true);
            }
            if (productsTable != null) {
                productsTable.applyPreferredColumnWidths();
            }
            return records;
        }
    }

    /**
     * This is used as the divisor for every percentage.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private DebitNote debitNote = null;
    private int editingRow = 0;
    private JCheckBox addPaymentCheckBox;
    private JCheckBox advanceCheckBox;
    private JLabel clientNoteLabel;
    private JCheckBox discountCheckBox;
    private JLabel discountValueLabel;
    private JTextField discountField;
    private JScrollPane clientsScrollPane;
    private SBACPanelTextField clientField;
    private SBACPanelTextField documentSelector;
    private JCheckBox noDecimalQuantityCheckBox;
    private JComboBox clientTypeComboBox;
    private JComboBox reasonComboBox;
    private JTextField unitPriceField;
    private JButton addButton;
    private SBACPanelTextField taxField;
    private JTextArea internalNotesTextArea;
    private JTextArea notesTextArea;
    private JCheckBox defaultNoteCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JTextField roundOffField;
    private JLabel currencyLabel2;
    private JLabel inclusiveTaxLabel;
    private JComboBox paymentTypeComboBox;
    private JLabel paymentAmountLabel;
    private JTextArea paymentNoteTextArea;
    private JLabel amountPaidLabel;
    private JLabel amountLabel;
    private JTextField amountPaidField;
    private JLabel addPaymentLinkLabel;

}
