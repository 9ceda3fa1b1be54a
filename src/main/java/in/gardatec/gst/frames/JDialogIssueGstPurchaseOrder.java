/*
 * Builds a Swing dialog in which the user picks a vendor, enters product lines, and saves them as
 * a GST purchase order. Each line is priced by JDialogIssueGstBill.lineRecord and kept in the
 * shared records list, which also backs the products table. Vendor choice sets intraState and
 * reverseCharge, and these decide whether tax is split between CGST and SGST. Changing the vendor,
 * place of supply or tax mode works out every row again and refreshes the totals. Save checks the
 * form, builds the order with the static newOrder helper, calls generate, and only then sets the
 * public purchaseOrder field and closes.
 */
package in.gardatec.gst.frames;

import in.gardatec.gst.frames.records.BillGstProductRecord;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.CompanyDetails;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.PurchaseOrderProduct;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.ProductEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogProductData;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Dialog for issuing, editing or copying a GST purchase order. Lines are worked out the same way
 * as on a GST bill (CGST/SGST within the company's state, IGST across states), and the order is
 * saved through the PurchaseOrder bean. A saved order is turned into a bill by the bill dialog.
 */
public class JDialogIssueGstPurchaseOrder extends JDialog {

    private static final long serialVersionUID = 4512093351185526210L;
    /**
     * Turns percentages into fractions; dividing by 100 always ends, so no MathContext is needed.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    /**
     * Created in setupDialog rather than initComponents, so it is only usable after both have run.
     */
    private SBDatePicker issueDatePicker;
    /**
     * Rows of the products table. Every element is a BillGstProductRecord, and the code casts it
     * without checking. ProductsTableModel.getData returns this same list, so the table shows what
     * is added here once the matching table event is fired.
     */
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * The filter strings are appended to the suggesters' queries, so only vendors and products not
     * marked deleted are offered.
     */
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACStates stateAutosuggester = new SBACStates(Common.connection, true);
    /**
     * Falls back to 2 when no flag row exists or the lookup fails. It drives rounding of every
     * total and the numeric limits on the entry fields.
     */
    int decimalPlaces = 2;
    /**
     * Stays null if the lookup in setupDialog failed. In that case intraState is always false and
     * Save refuses with an error.
     */
    CompanyDetails companyDetails = null;
    /**
     * The saved order; stays null until Save succeeds, so callers can tell whether anything was
     * saved.
     */
    public PurchaseOrder purchaseOrder = null;
    /**
     * The order being edited; null for a new order or a copy.
     */
    private PurchaseOrder editedOrder = null;
    /**
     * Zero for a new order or a copy; otherwise the id of the order being replaced, which Save
     * passes to the new order.
     */
    private Integer formerId = 0;
    /**
     * Set from the vendor's billing state in updateVendorDetails. The GST split passed to
     * lineRecord is intraState && !reverseCharge, so an SEZ vendor in the company's own state
     * still gets IGST.
     */
    private boolean intraState = false;
    private boolean reverseCharge = false;
    private ProductsTable productsTable = null;

    private JPanel mainPanel;
    private JPanel headerPanel;
    private JPanel productEntryPanel;
    private JPanel itemsPanel;
    private JPanel bottomPanel;
    private JPanelNoResults noResultsPanel;
    private JLabel vendorLabel;
    private JLabel vendorAddressLabel;
    private JLabel placeOfSupplyLabel;
    private JLabel numberLabel;
    private JLabel issueDateLabel;
    private JLabel pricesAreLabel;
    private JLabel productLabel;
    private JLabel descriptionLabel;
    private JLabel uomLabel;
    private JLabel quantityLabel;
    private JLabel purchaseRateLabel;
    private JLabel inlineDiscountLabel;
    private JLabel taxLabel;
    private JLabel notesLabel;
    private JLabel privateNotesLabel;
    private JLabel totalsLabel;
    private JLabel totalsValueLabel;
    private JPanel issueDatePanel;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField placeOfSupplyField;
    private SBACPanelTextField productField;
    private SBACPanelTextField uomField;
    private SBACPanelTextField taxField;
    private JTextField numberField;
    private JTextField descriptionField;
    private JTextField quantityField;
    private JTextField purchaseRateField;
    private JTextField inlineDiscountField;
    private JComboBox<String> taxModeCombo;
    private JButton addButton;
    private JButton saveButton;
    private JTextArea notesArea;
    private JTextArea privateNotesArea;

    /**
     * Order matters: initComponents creates the widgets that setupDialog fills, and suggestNumber
     * writes into numberField.
     */
    public JDialogIssueGstPurchaseOrder(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        suggestNumber();
    }

    /**
     * Same sequence as the Frame constructor, for a dialog owner.
     */
    public JDialogIssueGstPurchaseOrder(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        suggestNumber();
    }

    /**
     * Opens an order for editing, or as a copy when copy is true. Editing saves a new row that
     * replaces the old one; a copy is saved as a new order with a new number.
     */
    public JDialogIssueGstPurchaseOrder(java.awt.Frame parent, boolean modal, PurchaseOrder purchaseOrder, boolean copy) {
        // Here loadOrder takes the place of suggestNumber; it keeps the stored number when editing
        // and suggests a new one when copying.
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        loadOrder(purchaseOrder, copy);
    }

    /**
     * Dialog-owner variant of the edit/copy constructor, with the same call order.
     */
    public JDialogIssueGstPurchaseOrder(java.awt.Dialog parent, boolean modal, PurchaseOrder purchaseOrder, boolean copy) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        loadOrder(purchaseOrder, copy);
    }

    /**
     * Only builds and lays out the widgets; no database work happens here. That is left to
     * setupDialog so the layout stays independent of data loading.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        headerPanel = new JPanel();
        productEntryPanel = new JPanel();
        itemsPanel = new JPanel();
        bottomPanel = new JPanel();
        noResultsPanel = new JPanelNoResults();
        vendorLabel = new JLabel();
        vendorField = new SBACPanelTextField(vendorSuggester, false, true);
        vendorAddressLabel = new JLabel();
        placeOfSupplyLabel = new JLabel();
        placeOfSupplyField = new SBACPanelTextField(stateAutosuggester, false, false);
        numberLabel = new JLabel();
        numberField = new JTextField();
        issueDateLabel = new JLabel();
        issueDatePanel = new JPanel();
        pricesAreLabel = new JLabel();
        taxModeCombo = new JComboBox<>();
        productLabel = new JLabel();
        productField = new SBACPanelTextField(productSuggester, false, true);
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        uomLabel = new JLabel();
        uomField = new SBACPanelTextField(uomSuggester, false, false, false);
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        purchaseRateLabel = new JLabel();
        purchaseRateField = new JTextField();
        inlineDiscountLabel = new JLabel();
        inlineDiscountField = new JTextField();
        taxLabel = new JLabel();
        taxField = new SBACPanelTextField(taxSuggester, false, true, false);
        addButton = new JButton();
        notesLabel = new JLabel();
        notesArea = new JTextArea();
        privateNotesLabel = new JLabel();
        privateNotesArea = new JTextArea();
        totalsLabel = new JLabel();
        totalsValueLabel = new JLabel();
        saveButton = new JButton();

        // The window listener below may switch this to DO_NOTHING_ON_CLOSE for a single closing
        // event when the user cancels.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Purchase Order");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                confirmDialogClose(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());
        headerPanel.setLayout(new GridBagLayout());

        vendorLabel.setText("Vendor");
        headerPanel.add(vendorLabel, cell(0, 0));
        // Component names are left as set here; other code may look fields up by them, so renaming
        // them can break such lookups.
        vendorField.setName("tfClient");
        vendorField.setPreferredSize(new Dimension(200, 20));
        vendorField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onVendorFocusLost(evt);
            }
        });
        headerPanel.add(vendorField, cell(1, 0));

        vendorAddressLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        vendorAddressLabel.setPreferredSize(new Dimension(280, 45));
        // The address label spans two grid rows under the vendor field, so its 45-pixel height
        // does not push the place-of-supply row out of line.
        GridBagConstraints gridBagConstraints = cell(1, 1);
        gridBagConstraints.gridheight = 2;
        headerPanel.add(vendorAddressLabel, gridBagConstraints);

        placeOfSupplyLabel.setText("Place of Supply");
        headerPanel.add(placeOfSupplyLabel, cell(0, 3));
        placeOfSupplyField.setName("tfState");
        placeOfSupplyField.setPreferredSize(new Dimension(200, 20));
        placeOfSupplyField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onPlaceOfSupplyFocusLost(evt);
            }
        });
        headerPanel.add(placeOfSupplyField, cell(1, 3));

        numberLabel.setText("Document Number");
        headerPanel.add(numberLabel, cell(2, 0));
        numberField.setName("tfNumber");
        numberField.setPreferredSize(new Dimension(150, 20));
        headerPanel.add(numberField, cell(3, 0));

        issueDateLabel.setText("Issue Date");
        headerPanel.add(issueDateLabel, cell(2, 1));
        issueDatePanel.setName("tfData");
        issueDatePanel.setPreferredSize(new Dimension(150, 20));
        issueDatePanel.setLayout(new BoxLayout(issueDatePanel, BoxLayout.LINE_AXIS));
        headerPanel.add(issueDatePanel, cell(3, 1));

        pricesAreLabel.setText("Prices are");
        headerPanel.add(pricesAreLabel, cell(2, 2));
        // Index 0 means exclusive and index 1 inclusive. Every caller tests getSelectedIndex() ==
        // 1 to derive the inclusive flag, so the order of these two strings must not change.
        taxModeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Exclusive of taxes", "Inclusive of taxes"}));
        taxModeCombo.setPreferredSize(new Dimension(150, 20));
        taxModeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onTaxModeChanged(evt);
            }
        });
        headerPanel.add(taxModeCombo, cell(3, 2));

        // Only the header gets horizontal weight at this level; the items panel below takes the
        // vertical weight so the table grows with the window.
        gridBagConstraints = cell(0, 0);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(headerPanel, gridBagConstraints);

        productEntryPanel.setLayout(new GridBagLayout());
        productLabel.setText("Product/Service");
        productEntryPanel.add(productLabel, cell(0, 0));
        productField.setName("tfProductService");
        productField.setPreferredSize(new Dimension(220, 20));
        productField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onProductFocusLost(evt);
            }
        });
        productEntryPanel.add(productField, cell(0, 1));
        descriptionLabel.setText("Description");
        productEntryPanel.add(descriptionLabel, cell(1, 0));
        descriptionField.setPreferredSize(new Dimension(180, 20));
        productEntryPanel.add(descriptionField, cell(1, 1));
        uomLabel.setText("UoM");
        productEntryPanel.add(uomLabel, cell(2, 0));
        uomField.setPreferredSize(new Dimension(80, 20));
        productEntryPanel.add(uomField, cell(2, 1));
        quantityLabel.setText("QTY");
        productEntryPanel.add(quantityLabel, cell(3, 0));
        quantityField.setName("tfQTY");
        quantityField.setPreferredSize(new Dimension(70, 20));
        productEntryPanel.add(quantityField, cell(3, 1));
        purchaseRateLabel.setText("Purchase Rate");
        productEntryPanel.add(purchaseRateLabel, cell(4, 0));
        purchaseRateField.setName("tfPrice");
        purchaseRateField.setPreferredSize(new Dimension(80, 20));
        productEntryPanel.add(purchaseRateField, cell(4, 1));
        inlineDiscountLabel.setText("Discount (%)");
        productEntryPanel.add(inlineDiscountLabel, cell(5, 0));
        inlineDiscountField.setPreferredSize(new Dimension(70, 20));
        productEntryPanel.add(inlineDiscountField, cell(5, 1));
        taxLabel.setText("Tax");
        productEntryPanel.add(taxLabel, cell(6, 0));
        taxField.setName("tfTax");
        taxField.setPreferredSize(new Dimension(85, 20));
        productEntryPanel.add(taxField, cell(6, 1));
        addButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png"));
        addButton.setText("ADD");
        addButton.setName("bAdd");
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addProductToOrder(evt);
            }
        });
        productEntryPanel.add(addButton, cell(7, 1));

        gridBagConstraints = cell(0, 1);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(productEntryPanel, gridBagConstraints);

        // The items panel stacks the table header, the no-results panel and the table, in the
        // order setupDialog adds them.
        itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
        gridBagConstraints = cell(0, 2);
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.1;
        mainPanel.add(itemsPanel, gridBagConstraints);

        bottomPanel.setLayout(new GridBagLayout());
        notesLabel.setText("Purchase Order Notes");
        bottomPanel.add(notesLabel, cell(0, 0));
        privateNotesLabel.setText("Private Notes (not shown to vendor)");
        bottomPanel.add(privateNotesLabel, cell(1, 0));
        notesArea.setColumns(30);
        notesArea.setRows(5);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.setFont(new Font("Tahoma", 0, 11));
        bottomPanel.add(new JScrollPane(notesArea), cell(0, 1));
        privateNotesArea.setColumns(30);
        privateNotesArea.setRows(5);
        privateNotesArea.setLineWrap(true);
        privateNotesArea.setWrapStyleWord(true);
        privateNotesArea.setFont(new Font("Tahoma", 0, 11));
        bottomPanel.add(new JScrollPane(privateNotesArea), cell(1, 1));
        totalsLabel.setFont(new Font("Tahoma", 0, 12));
        // The totals captions and values sit in two columns, both anchored north-east, so their
        // <br>-separated lines stay side by side.
        gridBagConstraints = cell(2, 1);
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        bottomPanel.add(totalsLabel, gridBagConstraints);
        totalsValueLabel.setFont(new Font("Tahoma", 1, 12));
        totalsValueLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = cell(3, 1);
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        bottomPanel.add(totalsValueLabel, gridBagConstraints);
        saveButton.setFont(new Font("Tahoma", 1, 11));
        saveButton.setForeground(new Color(35, 130, 165));
        saveButton.setIcon(new ImageIcon("./images/buttons/save.png"));
        saveButton.setText("Save & Close");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                savePurchaseOrder(evt);
            }
        });
        // Save sits in column 3 below the totals values, aligned to the right edge.
        gridBagConstraints = cell(3, 2);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        bottomPanel.add(saveButton, gridBagConstraints);

        gridBagConstraints = cell(0, 3);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(bottomPanel, gridBagConstraints);

        // The main panel fills the whole content pane with full weight in both directions, so
        // resizing the dialog resizes it.
        gridBagConstraints = cell(0, 0);
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainPanel, gridBagConstraints);

        // This first pack sizes the empty layout; setupDialog packs again after adding the table
        // and date picker.
        pack();
    }

    /**
     * Every cell is anchored WEST with 5-pixel insets. Callers change fill, weight, span or anchor
     * on the returned object before using it.
     */
    private static GridBagConstraints cell(int x, int y) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        return gridBagConstraints;
    }

    private void setupDialog(Component parent) {
        // Decimals are read before the restrictToNumeric calls further down, so the entry fields
        // accept the company's number of decimal places.
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (flag != null) {
                decimalPlaces = flag.getDecimals();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // The table is created here, not in initComponents, because its model and the
        // EditDeleteButtonCell set up in getData refer back to productsTable.
        productsTable = new ProductsTable();
        productsTable.setModel(new ProductsTableModel());
        productsTable.setName("tTableProducts");
        noResultsPanel.setLabel("You haven't added any product/service to this purchase order yet.");
        noResultsPanel.setIcon(null);
        // The header is added to the panel by hand. A JTable shows its header on its own only
        // inside a JScrollPane, and this table is not in one.
        itemsPanel.add(productsTable.getTableHeader());
        // The no-results panel sits between header and table; updateTotals shows it only while
        // records is empty.
        itemsPanel.add(noResultsPanel);
        itemsPanel.add(productsTable);

        issueDatePicker = new SBDatePicker(new Date());
        issueDatePanel.add(issueDatePicker);
        vendorField.setAddNewActionListener(new AddNewVendorListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());

        try {
            // Preselects the default tax, so a line can be added without choosing a tax when the
            // product has none.
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.tabToTransferFocus(notesArea);
        SBSwingUtils.tabToTransferFocus(privateNotesArea);
        SBSwingUtils.restrictToNumeric(quantityField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(purchaseRateField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(inlineDiscountField, decimalPlaces);
        SBSwingUtils.closeOnEscape(this);
        // Sets the default note for a new order; loadOrder later overwrites it with the stored
        // notes.
        notesArea.setText(Common.config.getFlag("default_purch_order_note"));
        // Runs on the empty list so the caption and zero totals appear before any line is added.
        updateTotals();
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Proposes the latest order's number plus one, keeping its non-digit characters. For example
     * "PO12" becomes "PO13", "PO-007" becomes "PO-8" (leading zeros are lost), and "A1B2" becomes
     * "AB13" because all letters are moved in front of all digits.
     */
    private void suggestNumber() {
        long next = 1;
        try {
            PurchaseOrder latest = PurchaseOrder.getLatest(Common.connection.getConnection());
            if (latest != null && latest.getNumber() != null) {
                // A number with no digits, or digits too long for a long (parseLong throws, and
                // the catch handles it), falls through to "1".
                String digits = latest.getNumber().replaceAll("[^0-9]", "");
                String letters = latest.getNumber().replaceAll("[0-9]", "");
                if (!digits.isEmpty()) {
                    numberField.setText(letters + (Long.parseLong(digits) + 1));
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        numberField.setText(Long.toString(next));
    }

    /**
     * Fills the form from an existing order. When copy is false the saved result replaces the
     * loaded order (formerId); a copy starts as a new order with a new number.
     */
    private void loadOrder(PurchaseOrder order, boolean copy) {
        // The vendor is reloaded by id and selected first. updateVendorDetails sets intraState and
        // reverseCharge, which the recordsOf call below needs for the GST split.
        Vendor vendor = new Vendor(order.getVendor());
        vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), vendor.getName(), vendor), vendor.getName());
        updateVendorDetails();
        // updateVendorDetails has just filled the place of supply from the vendor; the stored
        // state replaces it when the order has one.
        if (order.getSupplyState() != null) {
            placeOfSupplyField.setSelectedItem(order.getSupplyState().getState());
        }
        // This may fire onTaxModeChanged, but records is still empty at that point, so
        // refreshRecords returns at once and the rows below are built only once.
        taxModeCombo.setSelectedIndex(order.isInclusiveTax() ? 1 : 0);
        try {
            // If loading the lines fails, the trace is printed and the form opens with no lines.
            records.addAll(recordsOf(order, intraState && !reverseCharge, decimalPlaces));
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        notesArea.setText(order.getPurchaseOrderNotes());
        privateNotesArea.setText(order.getInternalNotes());
        // A copy leaves editedOrder null and formerId at 0, so it saves as a new order, asks
        // before closing when data was entered, and keeps today's date.
        if (copy) {
            suggestNumber();
        } else {
            editedOrder = order;
            formerId = order.getId();
            numberField.setText(order.getNumber());
            setTitle("Edit Purchase Order");
            try {
                issueDatePicker.setDate(order.getIssueDate());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        ((ProductsTableModel) productsTable.getModel()).fireTableDataChanged();
        updateTotals();
    }

    /**
     * The table rows for a stored order, worked out again from each line's purchase rate,
     * discount, quantity and tax as when they were added.
     */
    static List<Record> recordsOf(PurchaseOrder order, boolean splitGst, int decimalPlaces) throws SQLException {
        List<Record> lines = new ArrayList<>();
        for (PurchaseOrderProductEntity item : order.getPurchaseOrderProducts()) {
            // The stored discount is a percentage. The amount passed on is the per-unit value, for
            // example 10 percent of a rate of 250 gives 0.1 × 250 = 25.0.
            BigDecimal discount = item.getDiscountPercentage() == null ? BigDecimal.ZERO : item.getDiscountPercentage();
            BigDecimal discountAmount = discount.divide(HUNDRED).multiply(item.getPurchaseRate());
            // Cess values count only when the order shows cess; otherwise both are zero even if
            // the line has them stored.
            BigDecimal cessPercent = order.isShowCess() && item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            BigDecimal cessValue = order.isShowCess() && item.getCessValue() != null ? item.getCessValue() : BigDecimal.ZERO;
            // The product is reloaded, then given the line's own description and unit, so later
            // edits to the catalogue product do not change this order's text.
            Product product = new Product(item.getProduct());
            product.setDescription(item.getDescription());
            product.setMeasuringUnit(item.getMeasuringUnit());
            BillGstProductRecord record = JDialogIssueGstBill.lineRecord(product, item.getQuantity(), item.getPurchaseRate(), discountAmount,
                    item.getPrice(), discount, cessPercent, cessValue, new Tax(item.getTax()), order.isInclusiveTax(),
                    order.isQuantityNoDecimal(), splitGst, decimalPlaces);
            // The stored line name replaces the product's current name on the row.
            record.setProductName(item.getName());
            record.setInlineDiscount(discount);
            record.setUseInlineDiscount(item.isUseInlineDiscount());
            lines.add(record);
        }
        return lines;
    }

    /**
     * The stored line for one table row.
     */
    static PurchaseOrderProduct toPurchaseOrderProduct(BillGstProductRecord record) {
        // Per-line fields are copied from the record. Tax-included and discount-line flags are
        // always false; the inclusive choice lives on the order instead.
        PurchaseOrderProduct line = new PurchaseOrderProduct();
        line.setProduct(record.getProduct());
        line.setName(record.getProductName());
        line.setDescription(record.getDescription());
        line.setMeasuringUnit(record.getMeasuringUnit());
        line.setPrice(record.getPrice());
        line.setQuantity(record.getQuantity());
        line.setType(record.getType());
        line.setSku(record.getSku());
        line.setPurchaseRate(record.getPurchaseRate());
        line.setHasTaxIncluded(false);
        line.setTax(record.getTax());
        // Missing cess values are saved as zero, never as null.
        line.setCessPercentage(record.getCessPercentage() == null ? BigDecimal.ZERO : record.getCessPercentage());
        line.setCessValue(record.getCessValue() == null ? BigDecimal.ZERO : record.getCessValue());
        line.setTotalNoTax(record.getValue());
        line.setTotalTax(record.getTaxValue());
        // The line total is the record's value plus its tax, for example 200.00 + 36.00 = 236.00.
        line.setTotalAll(record.getValue().add(record.getTaxValue()));
        line.setIsDiscount(false);
        line.setDiscountPercentage(record.getInlineDiscount() == null ? BigDecimal.ZERO : record.getInlineDiscount());
        line.setUseInlineDiscount(record.isUseInlineDiscount());
        // Type "s" stores the code as SAC; any other type, including the "p" used for new
        // products, stores it as HSN.
        if ("s".equals(record.getType())) {
            line.setSac(record.getHsnSac());
        } else {
            line.setHsn(record.getHsnSac());
        }
        return line;
    }

    /**
     * Subtotal (after line discounts), tax and total of the rows, at the company's decimals.
     */
    static BigDecimal[] totalsOf(List<Record> lines, int decimalPlaces) {
        // Sums are kept unrounded and rounded once at the end. The total adds the two rounded
        // parts: values 100.005 and 50 with taxes 18.0009 and 9 give a subtotal of 150.01, tax of
        // 27.00 and a total of 177.01 at 2 decimals.
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (Record r : lines) {
            BillGstProductRecord record = (BillGstProductRecord) r;
            subtotal = subtotal.add(record.getValue());
            tax = tax.add(record.getTaxValue());
        }
        subtotal = subtotal.setScale(decimalPlaces, RoundingMode.HALF_UP);
        tax = tax.setScale(decimalPlaces, RoundingMode.HALF_UP);
        // Index 0 is the subtotal, 1 the tax and 2 the total; updateTotals and newOrder both rely
        // on this order.
        return new BigDecimal[]{subtotal, tax, subtotal.add(tax)};
    }

    private void updateVendorDetails() {
        // The label is cleared first, so a cleared vendor field leaves no stale address.
        AutosuggesterItem selectedVendor = vendorField.getSbTextField().getSelectedItem();
        vendorAddressLabel.setText("");
        if (selectedVendor == null) {
            return;
        }
        // The vendor is reloaded by id, so the address and state reflect the stored record rather
        // than the suggester's copy.
        Vendor vendor = new Vendor(((Vendor) selectedVendor.getObj()).getId());
        String address = vendor.getBillingAddress() == null ? "" : vendor.getBillingAddress();
        if (vendor.getBillingState() != null && vendor.getBillingState().getState() != null) {
            address += (address.isEmpty() ? "" : ", ") + vendor.getBillingState().getState();
        }
        vendorAddressLabel.setForeground(Color.GRAY);
        // The address is wrapped in <html> so a long text wraps inside the fixed-size label.
        vendorAddressLabel.setText("<html>" + address + "</html>");
        // Intra-state follows the vendor's billing state against the company's state; an SEZ
        // vendor is treated as reverse charge, which books the tax as IGST.
        intraState = vendor.getBillingState() != null && companyDetails != null
                && State.sameState(vendor.getBillingState(), companyDetails.getState());
        reverseCharge = vendor.isSez();
        // Any vendor without a billing state, or whose state is outside India, gets "Outside
        // India" as place of supply.
        String placeOfSupply = "Outside India";
        if (vendor.getBillingState() != null && Common.isIndia(vendor.getBillingState().getCountry())) {
            placeOfSupply = vendor.getBillingState().getState();
        }
        placeOfSupplyField.setSelectedItem(placeOfSupply);
    }

    /**
     * The vendor is resolved before the rows are redone, because refreshRecords reads the
     * intraState and reverseCharge values it sets.
     */
    private void onVendorFocusLost(FocusEvent evt) {
        updateVendorDetails();
        refreshRecords();
    }

    /**
     * The rows are worked out again, but the GST split still comes from the vendor flags, not from
     * the field's value.
     */
    private void onPlaceOfSupplyFocusLost(FocusEvent evt) {
        refreshRecords();
    }

    private void onTaxModeChanged(ItemEvent evt) {
        // A combo box fires a DESELECTED and a SELECTED event for one change; filtering to
        // SELECTED makes the rows refresh once.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            refreshRecords();
        }
    }

    /**
     * Works the rows out again after the vendor or the tax mode changed.
     */
    private void refreshRecords() {
        // With no rows there is nothing to redo, and updateTotals is skipped as well.
        if (records.isEmpty()) {
            return;
        }
        try {
            List<Record> refreshed = new ArrayList<>();
            for (Record r : records) {
                BillGstProductRecord old = (BillGstProductRecord) r;
                BigDecimal discount = old.getInlineDiscount() == null ? BigDecimal.ZERO : old.getInlineDiscount();
                // Each row is rebuilt from its own rate, quantity, discount percentage, cess and
                // tax, using the current tax mode and GST split. The quantity-without-decimals
                // flag is passed as false here.
                BillGstProductRecord record = JDialogIssueGstBill.lineRecord(old.getProduct(), old.getQuantity(), old.getPurchaseRate(),
                        discount.divide(HUNDRED).multiply(old.getPurchaseRate()), old.getPrice(), discount, old.getCessPercentage(),
                        old.getCessValue(), old.getTax(), taxModeCombo.getSelectedIndex() == 1, false, intraState && !reverseCharge, decimalPlaces);
                // lineRecord only receives the product, so the row's own name, description and
                // unit are copied back onto the new record.
                record.setProductName(old.getProductName());
                record.setDescription(old.getDescription());
                record.setMeasuringUnit(old.getMeasuringUnit());
                record.setInlineDiscount(discount);
                record.setUseInlineDiscount(old.isUseInlineDiscount());
                refreshed.add(record);
            }
            // The list is cleared and refilled in place, not replaced, so the table model, which
            // hands out this same list, sees the new rows.
            records.clear();
            records.addAll(refreshed);
            ((ProductsTableModel) productsTable.getModel()).fireTableDataChanged();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        updateTotals();
    }

    private void onProductFocusLost(FocusEvent evt) {
        // A temporary focus loss, such as the window losing focus, does not overwrite the entry
        // fields.
        if (!evt.isTemporary()) {
            fillProductDetails();
        }
    }

    private void fillProductDetails() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        // The product is reloaded by id, so the rate, unit and tax come from the stored product.
        Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
        TaxEntity tax = prod.getTax();
        // The product's tax replaces whatever tax was selected; a product without a tax keeps the
        // current selection.
        if (tax != null) {
            taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
        }
        descriptionField.setText(prod.getDescription() == null ? "" : prod.getDescription());
        uomField.setText(prod.getMeasuringUnit());
        purchaseRateField.setText(prod.getPurchaseRate() == null ? "" : prod.getPurchaseRate().toString());
        // Quantity is reset to 1 and selected, so typing replaces it straight away.
        quantityField.setText("1");
        quantityField.requestFocus();
        quantityField.selectAll();
    }

    /**
     * Checks the entry row, works out the line and appends it. Each failed check shows a message
     * and adds nothing.
     */
    private void addProductToOrder(ActionEvent evt) {
        try {
            // Checks run in order and stop at the first failure, leaving every entry field as
            // typed.
            if (vendorField.getSbTextField().getSelectedItem() == null) {
                Messages.showMessage(this, "Please select a Vendor for your purchase order!", "Error");
                return;
            }
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your purchase order", "Warning");
                return;
            }
            BigDecimal quantity;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // Empty or non-numeric text and an exact zero all end in this catch and the same
                // message.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException nfe) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }
            BigDecimal price;
            try {
                price = new BigDecimal(purchaseRateField.getText());
            } catch (NumberFormatException nfe) {
                Messages.showMessage(this, "Please supply a valid Purchase Rate", "Error");
                return;
            }
            BigDecimal discount = BigDecimal.ZERO;
            if (!inlineDiscountField.getText().trim().isEmpty()) {
                try {
                    // Text that will not parse becomes -1, so it gets the same range warning as an
                    // out-of-range number. For example "abc" and "100.5" are both rejected, while
                    // "0" and "100" pass.
                    discount = new BigDecimal(inlineDiscountField.getText());
                } catch (NumberFormatException nfe) {
                    discount = BigDecimal.valueOf(-1);
                }
                if (discount.compareTo(BigDecimal.ZERO) < 0 || discount.compareTo(HUNDRED) > 0) {
                    Messages.showWarningMessage(this, "The Product Discount must be between 0 and 100!", "Warning");
                    inlineDiscountField.requestFocus();
                    inlineDiscountField.selectAll();
                    return;
                }
            }
            AutosuggesterItem selectedTax = taxField.getSbTextField().getSelectedItem();
            if (selectedTax == null) {
                Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                return;
            }
            Tax tax = new Tax((TaxEntity) selectedTax.getObj());
            String name = productField.getText();
            // A product picked from the suggester supplies its stored name; otherwise the typed
            // text is used as the name.
            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();
            if (si != null) {
                name = ((Product) si.getObj()).getName();
            }
            ProductEntity pe = Product.findByName(Common.connection.getConnection(), name);
            Product product;
            // An unknown name gets a new, unsaved product with type "p", using the entered rate as
            // both price and purchase rate. It is marked not deleted only when the save_products
            // config flag is exactly "true".
            if (pe == null) {
                product = new Product();
                product.setName(name);
                product.setPrice(price);
                product.setPurchaseRate(price);
                product.setTax(tax);
                product.setType("p");
                product.setDeleted(Common.config.getFlag("save_products").equals("true") ? "n" : "y");
            } else {
                product = new Product(pe);
            }
            product.setDescription(descriptionField.getText());
            product.setMeasuringUnit(uomField.getText());
            // The discount goes to lineRecord both as a percentage and as a per-unit amount. Cess
            // is always zero for lines added here.
            BillGstProductRecord record = JDialogIssueGstBill.lineRecord(product, quantity, price, discount.divide(HUNDRED).multiply(price),
                    product.getPrice(), discount, BigDecimal.ZERO, BigDecimal.ZERO, tax, taxModeCombo.getSelectedIndex() == 1, false,
                    intraState && !reverseCharge, decimalPlaces);
            record.setProductName(name);
            record.setInlineDiscount(discount);
            // The inline-discount flag is on only for a non-zero discount.
            record.setUseInlineDiscount(discount.compareTo(BigDecimal.ZERO) != 0);
            records.add(record);
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            // The record has already been appended, so its index is the model's last row.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            updateTotals();
            // Entry fields are cleared only after a successful add; the tax selection is kept for
            // the next line.
            productField.setText("");
            descriptionField.setText("");
            uomField.setText("");
            quantityField.setText("");
            purchaseRateField.setText("");
            inlineDiscountField.setText("");
            productField.getSbTextField().requestFocus();
        } catch (SQLException ex) {
            ex.printStackTrace();
            Messages.showMessage(this, ex.getMessage(), "Error");
        }
    }

    private void updateTotals() {
        // Called after every change to records; it is the single place that keeps the no-results
        // panel and the totals in step with the list.
        noResultsPanel.setVisible(records.isEmpty());
        BigDecimal[] totals = totalsOf(records, decimalPlaces);
        BigDecimal cgst = BigDecimal.ZERO;
        BigDecimal sgst = BigDecimal.ZERO;
        BigDecimal igst = BigDecimal.ZERO;
        // CGST, SGST and IGST are summed separately and each rounded on its own. The shown TOTAL
        // is the subtotal plus the rounded tax from totalsOf, so the three shown parts may differ
        // from it by rounding.
        for (Record r : records) {
            BillGstProductRecord record = (BillGstProductRecord) r;
            cgst = cgst.add(record.getValueCGst());
            sgst = sgst.add(record.getValueSGst());
            igst = igst.add(record.getValueIGst());
        }
        totalsLabel.setText("<html>Subtotal<br>CGST<br>SGST<br>IGST<br><b>TOTAL</b></html>");
        totalsValueLabel.setText("<html>" + totals[0] + "<br>" + cgst.setScale(decimalPlaces, RoundingMode.HALF_UP) + "<br>"
                + sgst.setScale(decimalPlaces, RoundingMode.HALF_UP) + "<br>" + igst.setScale(decimalPlaces, RoundingMode.HALF_UP)
                + "<br><b>" + totals[2] + "</b></html>");
    }

    /**
     * Checks the form in the same order as the bill dialog (vendor, place of supply, date, lines,
     * number) and saves the order through the PurchaseOrder bean.
     */
    private void savePurchaseOrder(ActionEvent evt) {
        // Every early return below resets the cursor itself, because it leaves before the reset at
        // the end of the method.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem selectedVendor = vendorField.getSbTextField().getSelectedItem();
            if (selectedVendor == null) {
                Messages.showMessage(this, "Please select a Vendor for your purchase order!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem selectedState = placeOfSupplyField.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your purchase order!", "Error");
                setCursor(null);
                return;
            }
            if (issueDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Issue Date for your purchase order!", "Error");
                setCursor(null);
                return;
            }
            if (records.isEmpty()) {
                Messages.showMessage(this, "Please add at least one product/service to your purchase order before proceeding!", "Error");
                setCursor(null);
                return;
            }
            if (numberField.getText() == null || numberField.getText().trim().isEmpty()) {
                Messages.showMessage(this, "Please supply correct a Purchase Order Number to your purchase order before proceeding!", "Error");
                setCursor(null);
                numberField.requestFocus();
                return;
            }
            // An edited order that keeps its own number skips the duplicate-number lookup. Any
            // other number that already exists needs confirmation, and any answer other than 0
            // stops the save.
            boolean sameNumber = editedOrder != null && numberField.getText().equals(editedOrder.getNumber());
            if (!sameNumber && PurchaseOrder.hasNumber(Common.connection.getConnection(), numberField.getText())) {
                if (Messages.askQuestion(this, "You have already created an purchase order with the same number. Would you like to continue?", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }
            // The vendor and state are reloaded by id, so the saved copy of vendor data is current
            // at save time.
            Vendor vendor = new Vendor(((Vendor) selectedVendor.getObj()).getId());
            PurchaseOrder order = newOrder(vendor, new State(((StateEntity) selectedState.getObj()).getId()), numberField.getText(),
                    issueDatePicker.getDate(), taxModeCombo.getSelectedIndex() == 1, records, decimalPlaces);
            order.setFormerId(formerId);
            order.setPurchaseOrderNotes(notesArea.getText());
            order.setInternalNotes(privateNotesArea.getText());
            // When editing, layout, page size, colour, sent status and fiscal year are carried
            // over, replacing the defaults newOrder chose. The fiscal year is kept only if the old
            // order had one.
            if (editedOrder != null) {
                order.setLayout(editedOrder.getLayout());
                order.setPageSize(editedOrder.getPageSize());
                order.setColor(editedOrder.getColor());
                order.setSent(editedOrder.isSent());
                if (editedOrder.getFiscalYear() != null) {
                    order.setFiscalYear(editedOrder.getFiscalYear());
                }
            }
            // purchaseOrder is set and the dialog closed only after generate returns. An exception
            // shows its message and leaves the form open for another try.
            order.generate();
            purchaseOrder = order;
            Messages.showTickMessage(this, "You have successfully saved the Purchase Order!", "Purchase Order is saved!");
            dispose();
        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        setCursor(null);
    }

    /**
     * The unsaved order the Save button stores: vendor data, place of supply, company, flag,
     * layout, fiscal year, the lines and their totals.
     */
    static PurchaseOrder newOrder(Vendor vendor, State supplyState, String number, Date issueDate, boolean inclusiveTax,
            List<Record> lines, int decimalPlaces) throws Exception {
        // Company details and the flag are read again from the database here, not taken from the
        // dialog's cached copies.
        PurchaseOrder order = new PurchaseOrder();
        order.setNumber(number);
        order.setIssueDate(issueDate);
        order.setPoDate(issueDate);
        // The PO reference number is left empty and both label settings are set to 0.
        order.setPoNumber("");
        order.setPoNumberLabel(0);
        order.setPoDateLabel(0);
        order.setColor(Common.config.getFlag("last_color"));
        order.setCompanyDetails(CompanyDetails.findLatest(Common.connection.getConnection()));
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        order.setFlag(flag);
        int lastLayout = PurchaseOrder.getLatestLayout(Common.connection.getConnection());
        order.setLayout(lastLayout);
        // A missing or non-numeric last_page_size config value falls back to 1.
        int pageSize = 1;
        try {
            pageSize = Integer.parseInt(Common.config.getFlag("last_page_size"));
        } catch (Exception ex) {
            pageSize = 1;
        }
        // A page size above 2 is kept only with layout 2 and is otherwise reset to 1. For example,
        // layout 1 with size 3 gives 1, while layout 2 with size 3 keeps 3.
        order.setPageSize(new PageSize((lastLayout != 2 && pageSize > 2) ? 1 : pageSize));
        order.setType("purchaseOrder");
        order.setGstType("g");
        order.setVendor(vendor);
        order.setVendorName(vendor.getName());
        order.setVendorCode(vendor.getCode());
        order.setVendorBillingAddress(vendor.getBillingAddress());
        order.setVendorBillingCity(vendor.getBillingCity());
        order.setVendorBillingZip(vendor.getBillingZip());
        order.setVendorShippingAddress(vendor.getShippingAddress());
        order.setVendorShippingCity(vendor.getShippingCity());
        order.setVendorShippingZip(vendor.getShippingZip());
        order.setVendorEmail(vendor.getEmail());
        order.setVendorPhone(vendor.getTelephone());
        order.setVendorContact(vendor.getContact());
        order.setVendorBillingState(vendor.getBillingState());
        // A vendor without a shipping state gets its billing state as the shipping state.
        order.setVendorShippingState(vendor.getShippingState() == null ? vendor.getBillingState() : vendor.getShippingState());
        order.setSupplyState(supplyState);
        order.setInclusiveTax(inclusiveTax);
        order.setShowCess(false);
        order.setIsPaid(false);
        order.setIsDraft(false);
        order.setPayOnline(false);
        // Lines are converted with toPurchaseOrderProduct and added in table order.
        for (Record r : lines) {
            order.addLazyProduct(toPurchaseOrderProduct((BillGstProductRecord) r));
        }
        // Totals come from the same helper the dialog uses to display them, so the saved figures
        // match what the user saw.
        BigDecimal[] totals = totalsOf(lines, decimalPlaces);
        order.setTotalNoTax(totals[0]);
        order.setTotalTax(totals[1]);
        order.setTotalAll(totals[2]);
        order.setDocumentPrintId(1);
        // Without a flag row, no fiscal year is set.
        if (flag != null) {
            order.setFiscalYear(FiscYear.fiscalYearLabel(flag.isEndFiscYear(), flag.getFiscalYearDate()));
        }
        return order;
    }

    private void confirmDialogClose(WindowEvent evt) {
        // Only new orders and copies ask before closing, and only when a line or a vendor was
        // entered; an edited order closes without asking.
        if (editedOrder == null && (records.size() > 0 || vendorField.getSbTextField().getSelectedItem() != null)) {
            if (Messages.askQuestion(this, "You have already entered information on this purchase order. You will   \nlose all data by closing the form.\nAre you sure you want to close the window?",
                    "Confirmation") != JOptionPane.OK_OPTION) {
                // JDialog applies its default close operation after the listeners run. Switching
                // to DO_NOTHING_ON_CLOSE for this one event keeps the window open, and the later
                // task restores DISPOSE_ON_CLOSE for the next close.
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

    class AddNewVendorListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            // The vendor dialog is modal, so setVisible blocks until it closes, and saved can be
            // read right after.
            JDialogVendorData vendorData = new JDialogVendorData(JDialogIssueGstPurchaseOrder.this, true);
            vendorData.setVisible(true);
            if (vendorData.saved) {
                Vendor c = vendorData.getVendor();
                // The new vendor is selected and the address and GST flags are updated. Focus
                // moves on to the next field.
                vendorField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                vendorField.getSbTextField().transferFocus();
                updateVendorDetails();
            }
        }
    }

    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            ProductEntity pe = null;
            try {
                // If the lookup fails, pe stays null and the typed text is offered as the new
                // product's name.
                pe = Product.findByName(Common.connection.getConnection(), productField.getText());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The typed text is passed on only when no product has that name; otherwise the
            // new-product dialog opens empty.
            JDialogProductData pd = new JDialogProductData(JDialogIssueGstPurchaseOrder.this, true, pe == null ? productField.getText() : "");
            pd.setVisible(true);
            // The product is taken only when the dialog reports a change, and then fills the entry
            // row as if it had been picked.
            if (pd.isDirty()) {
                Product p = pd.getProduct();
                productField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                fillProductDetails();
            }
        }
    }

    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes dlg = new JDialogTaxes(JDialogIssueGstPurchaseOrder.this, true);
            dlg.setVisible(true);
            // resultTax is read after the modal dialog closes; it is null when no tax was chosen.
            Tax tax = dlg.resultTax;
            if (tax != null) {
                // The text is selected after picking, so typing replaces it.
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }

    public class ProductsTableModel extends SBArticoleTableModel {

        public ProductsTableModel() {
            // Column indexes are fixed here. Index 12 is CESS, which getData hides, and the last
            // index, 13, is the Action column.
            columnNames = new String[]{"No.", "Product/Service", "HSN/SAC", "Description", "UoM", "QTY", "Purchase Rate", "Value", "Discount", "CGST", "SGST", "IGST", "CESS", "Action"};
            preferredColumnWidths = new int[]{40, 150, 50, 150, 60, 50, 60, 65, 50, 40, 40, 40, 40, 50};
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the Action column is editable, so clicks reach the edit/delete button cell
            // while all other cells stay read-only.
            return col == getColumnCount() - 1;
        }

        @Override
        public ArrayList<Record> getData() {
            // The hidden column list is rebuilt on each call, so column 12 (CESS) stays hidden
            // however often the data is read.
            hiddenColumns.clear();
            hiddenColumns.add(12);
            // The button cell is attached only once the table exists and has columns. During
            // setupDialog the model is created before productsTable is assigned, so that first
            // call skips it.
            if (productsTable != null && productsTable.getColumnCount() > 0) {
                new EditDeleteButtonCell(productsTable, productsTable.getColumnCount() - 1, 1, true, true);
            }
            return records;
        }
    }

    private class ProductsTable extends SBJTable {

        public ProductsTable() {
            getTableHeader().setPreferredSize(new Dimension(10, 35));
            setBorder(BorderFactory.createEmptyBorder());
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Columns 1 and 3, product name and description, use a multi-line renderer so long
            // text wraps within the row.
            if (column == 1 || column == 3) {
                return new MultiLineCellRenderer(this);
            }
            // The Action column keeps the table's own renderer so the edit/delete buttons draw
            // there.
            if (column == getColumnCount() - 1) {
                return super.getCellRenderer(row, column);
            }
            return new CellLabel();
        }

        @Override
        public void onDeleteClicked() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            // Answer 0 confirms. The selected row is removed through the model, then the totals
            // and the no-results panel are refreshed.
            if (Messages.askQuestion(itemsPanel, "Are you sure you want to delete this product?", "Confirmation") == 0) {
                ptm.removeRow(this.getSelectedRow());
                updateTotals();
            }
        }
    }
}
