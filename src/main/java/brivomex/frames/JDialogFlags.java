/*
 * Edits two stores of company preferences in one tabbed dialog: the document-related values of a
 * Flag row, and string settings kept in Common.config. The constructor loads the newest Flag row,
 * or one built from Common.flag when that fails. initComponents builds three tabs with the
 * addSection, addCheck, addRow and addFiller helpers, and loadValues copies the Flag and the
 * settings into them. onSave validates the form, writes the controls back into the Flag, gathers
 * the settings into an ordered map and passes both to savePreferences. Reset Now acts on the data
 * at once, independently of Save.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.util.SBSwingUtils;

/**
 * Settings > Preferences: the company's general preferences (decimals, dates, numbering, inventory,
 * fiscal year reset), what the printed documents show and their labels. The document settings are
 * a row of the flags table; saving adds a new row that becomes Common.flag, so documents already
 * issued keep the row they were made with. The other preferences are company settings kept by
 * Common.config.
 */
public class JDialogFlags extends JDialog {

    /** Date formats offered, in the stored form of the date_format setting. */
    static final String[] DATE_FORMATS = {" MM - dd - yyyy ", " dd - MM - yyyy ", " yyyy - MM - dd ",
        " MM / dd / yyyy ", " dd / MM / yyyy ", " dd . MM . yyyy "};
    /**
     * Choices for results per page. loadValues selects by text; a value missing from this list
     * leaves the combo on its first entry "10", because a non-editable JComboBox ignores
     * setSelectedItem for unknown items.
     */
    static final String[] PAGE_RESULTS = {"10", "20", "30", "50", "100"};
    /**
     * Decimal places offered. loadValues shows "2" when the Flag holds none, and onSave parses the
     * chosen text with Integer.valueOf.
     */
    static final String[] DECIMALS = {"0", "1", "2", "3", "4"};
    /**
     * Only the index of each entry matters, in loadValues and onSave alike: 0 means ask_products
     * true, 1 means save_products true and 2 means save_products false. Reordering the entries
     * would change what is stored.
     */
    static final String[] PRODUCT_SAVE_OPTIONS = {"Always ask", "Always save", "Never save"};

    /**
     * Tab titles, used both to create the tabs and, through indexOfTab, to find them again.
     * Callers pass them to the constructor, so changing the text changes the key they must use.
     */
    public static final String TAB_GENERAL = "General";
    public static final String TAB_DOCUMENTS = "Documents";
    public static final String TAB_LABELS = "Labels";

    /**
     * Becomes true only once onSave has stored everything; Cancel, Escape, closing the window or a
     * failed save leave it false.
     */
    private boolean saved = false;
    /**
     * The Flag being edited. onSave writes the controls into it, and savePreferences stores it as
     * a new row.
     */
    private Flag flag;

    /**
     * @param selectedTab title of the tab to show first (TAB_GENERAL, TAB_DOCUMENTS, TAB_LABELS);
     *                    null shows the first one
     */
    public JDialogFlags(Frame parent, boolean modal, String selectedTab) {
        super(parent, modal);
        initComponents();
        try {
            // A SQLException is only printed. flag then stays null and the fallback below applies,
            // as it does when the query finds no row.
            flag = Flag.findLatestFlag(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (flag == null) {
            flag = new Flag(Common.flag);
        }
        // Must run after flag is set, because loadValues reads every Flag value from it.
        loadValues();
        // An unknown title makes indexOfTab return -1, so the first tab stays selected.
        if (selectedTab != null) {
            int index = tabbedPane.indexOfTab(selectedTab);
            if (index >= 0) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        // Packed after the values are loaded, so the size fits the filled controls before the
        // dialog is centred on the parent.
        pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Saves the preferences: the document settings as a new row of the flags table, which becomes
     * the company's current settings (Common.flag), then each company setting by its Config key.
     * The date formats are rebuilt from the date_format setting.
     */
    public static Flag savePreferences(Flag flag, Map<String, String> settings) throws SQLException {
        // Id 0 inserts a new row; findLatestFlag picks the highest id, so this row is current.
        flag.setId(0);
        // The Flag row is stored before anything else changes; if saveFlag throws, Common.flag and
        // the settings keep their old values.
        Flag.saveFlag(Common.connection.getConnection(), flag);
        Common.flag = flag;
        // Settings are written in the map's iteration order; onSave passes a LinkedHashMap, so
        // they are written in the order they were put.
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            Common.config.setFlag(setting.getKey(), setting.getValue());
        }
        // Reads the date format back from the configuration, so it applies the stored value even
        // when this call did not change it.
        Common.applyDateFormat(Common.config.getFlag(Config.dateFormat));
        // Returns the same object that was passed in, now with id 0 and installed as Common.flag.
        return flag;
    }

    public boolean isSaved() {
        return saved;
    }

    private void initComponents() {
        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        tabbedPane = new JTabbedPane();
        generalPanel = new JPanel();
        documentsPanel = new JPanel();
        labelsPanel = new JPanel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        // The three list combos take their entries from the arrays at construction, so each starts
        // with its first entry selected. The date combo is filled in the General section below.
        decimalsCombo = new JComboBox<>(new DefaultComboBoxModel<>(DECIMALS));
        totalWithoutDecimalsCheckBox = new JCheckBox();
        quantityWithoutDecimalsCheckBox = new JCheckBox();
        indianFormatCheckBox = new JCheckBox();
        dateFormatCombo = new JComboBox<>();
        docsDateFormatCheckBox = new JCheckBox();
        pageResultsCombo = new JComboBox<>(new DefaultComboBoxModel<>(PAGE_RESULTS));
        autosaveCheckBox = new JCheckBox();
        tipsCheckBox = new JCheckBox();
        saveProductsCombo = new JComboBox<>(new DefaultComboBoxModel<>(PRODUCT_SAVE_OPTIONS));
        prefixInReportsCheckBox = new JCheckBox();
        fitPageCheckBox = new JCheckBox();
        documentPrefixCheckBox = new JCheckBox();
        prefixSeparatorField = new JTextField();
        prefixAsDateCheckBox = new JCheckBox();
        pinCodeCheckBox = new JCheckBox();
        hindiKeyboardCheckBox = new JCheckBox();
        keepStocksCheckBox = new JCheckBox();
        basicInventoryCheckBox = new JCheckBox();
        inventoryDocsCheckBox = new JCheckBox();
        lowStockCheckBox = new JCheckBox();
        lowStockField = new JTextField();
        fiscalYearLabel = new JLabel();
        resetNumberingCheckBox = new JCheckBox();
        resetNowButton = new JButton();

        showAddressCheckBox = new JCheckBox();
        showContactNameCheckBox = new JCheckBox();
        showSignatureCheckBox = new JCheckBox();
        totalInWordsCheckBox = new JCheckBox();
        showUmColumnCheckBox = new JCheckBox();
        showUPColumnCheckBox = new JCheckBox();
        showTaxColumnCheckBox = new JCheckBox();
        showTaxPercentageCheckBox = new JCheckBox();
        showDiscountColumnCheckBox = new JCheckBox();
        replaceQuantityCheckBox = new JCheckBox();
        showTotalTaxCheckBox = new JCheckBox();
        showTotalBeforeTaxCheckBox = new JCheckBox();
        showGstTaxRatesCheckBox = new JCheckBox();
        grandTotalCheckBox = new JCheckBox();
        showNetReceivedCheckBox = new JCheckBox();
        hideAmountCheckBox = new JCheckBox();
        replacePaypalCheckBox = new JCheckBox();
        headerOnAllPagesCheckBox = new JCheckBox();
        showDeliveryNoteAmountCheckBox = new JCheckBox();
        showDnPriceCheckBox = new JCheckBox();
        showDnTaxCheckBox = new JCheckBox();
        showShippingCheckBox = new JCheckBox();
        shippingPriceField = new JTextField();
        odtActivatedCheckBox = new JCheckBox();
        copyTypeOriginalField = new JTextField();
        copyTypeDuplField = new JTextField();
        copyTypeTriplField = new JTextField();
        copyTypeQuadrField = new JTextField();

        invoiceLabelField = new JTextField();
        taxInvoiceLabelField = new JTextField();
        retailInvoiceLabelField = new JTextField();
        exciseInvoiceLabelField = new JTextField();
        proformaLabelField = new JTextField();
        challanLabelField = new JTextField();
        estimateLabelField = new JTextField();
        purchaseOrderLabelField = new JTextField();
        poNumberLabelField = new JTextField();
        productLabelField = new JTextField();
        quantityLabelField = new JTextField();
        priceLabelField = new JTextField();
        umLabelField = new JTextField();
        taxLabelField = new JTextField();
        discountLabelField = new JTextField();
        clientNoteLabelField = new JTextField();
        shippingLabelField = new JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Preferences");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Preferences");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(titlePanel, gridBagConstraints);

        // ---------------------------------------------------------------- General
        generalPanel.setLayout(new GridBagLayout());
        // row counts grid rows within the current tab. Each helper call takes one row, and the
        // post-increment passes the current row before moving on.
        int row = 0;
        addSection(generalPanel, row++, "Numbers and dates");
        decimalsCombo.setName("cbDecimals");
        addRow(generalPanel, row++, new JLabel("Decimals for prices and amounts"), decimalsCombo);
        addCheck(generalPanel, row++, totalWithoutDecimalsCheckBox, "Round off the document totals (no decimals)", "chkTotalWithoutDecimals");
        addCheck(generalPanel, row++, quantityWithoutDecimalsCheckBox, "Quantities without decimals", "chkQuantityWithoutDecimals");
        addCheck(generalPanel, row++, indianFormatCheckBox, "Indian digit grouping (1,00,000.00)", "chkIndianFormat");
        // The combo shows each format without spaces; for example, " dd - MM - yyyy " appears as
        // "dd-MM-yyyy". The combo index equals the DATE_FORMATS index, and onSave uses it to store
        // the spaced form.
        for (String format : DATE_FORMATS) {
            dateFormatCombo.addItem(format.replace(" ", ""));
        }
        dateFormatCombo.setName("cbDateFormat");
        addRow(generalPanel, row++, new JLabel("Date format"), dateFormatCombo);
        addCheck(generalPanel, row++, docsDateFormatCheckBox, "Print dates on documents in this format", "chkDocsDateFormat");
        pageResultsCombo.setName("cbPageResults");
        addRow(generalPanel, row++, new JLabel("Results per page in reports"), pageResultsCombo);

        addSection(generalPanel, row++, "Documents");
        addCheck(generalPanel, row++, autosaveCheckBox, "Save documents automatically", "chkAutosave");
        saveProductsCombo.setName("cbSaveProducts");
        addRow(generalPanel, row++, new JLabel("New products/services on documents"), saveProductsCombo);
        addCheck(generalPanel, row++, documentPrefixCheckBox, "Use a prefix in document numbers", "chkDocumentPrefix");
        prefixSeparatorField.setName("tfPrefixSeparator");
        prefixSeparatorField.setColumns(3);
        addRow(generalPanel, row++, new JLabel("Prefix separator"), prefixSeparatorField);
        addCheck(generalPanel, row++, prefixAsDateCheckBox, "Use the issue date as prefix", "chkPrefixAsDate");
        addCheck(generalPanel, row++, prefixInReportsCheckBox, "Show full document numbers (with prefix) in reports", "chkPrefixInReports");
        addCheck(generalPanel, row++, fitPageCheckBox, "Fit the page when printing", "chkFitPage");
        addCheck(generalPanel, row++, tipsCheckBox, "Show tips at startup", "chkTips");
        addCheck(generalPanel, row++, pinCodeCheckBox, "Use PIN code instead of ZIP code", "chkPinCode");
        addCheck(generalPanel, row++, hindiKeyboardCheckBox, "Hindi keyboard for product names", "chkHindiKeyboard");
        // These options are hidden outside the India edition, but they are still loaded and saved,
        // so their stored values carry over unchanged.
        pinCodeCheckBox.setVisible(Common.indiaEdition);
        hindiKeyboardCheckBox.setVisible(Common.indiaEdition);
        indianFormatCheckBox.setVisible(Common.indiaEdition);

        addSection(generalPanel, row++, "Inventory");
        addCheck(generalPanel, row++, keepStocksCheckBox, "Keep track of stock", "chkKeepStocks");
        addCheck(generalPanel, row++, basicInventoryCheckBox, "Purchase prices and stock in products", "chkBasicInventory");
        addCheck(generalPanel, row++, inventoryDocsCheckBox, "Purchase orders and bills", "chkInventoryDocs");
        lowStockCheckBox.setName("chkLowStock");
        lowStockCheckBox.setText("Low stock alert under");
        lowStockField.setName("tfLowStock");
        lowStockField.setColumns(5);
        SBSwingUtils.restrictToNumeric(lowStockField, 0);
        addRow(generalPanel, row++, lowStockCheckBox, lowStockField);
        // Each of the three boxes re-runs updateInventoryFields when toggled, so the enabled state
        // of the low-stock controls follows the boxes.
        lowStockCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                updateInventoryFields();
            }
        });
        keepStocksCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                updateInventoryFields();
            }
        });
        basicInventoryCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                updateInventoryFields();
            }
        });
        // These calls run before loadValues, which restores these boxes only while they are
        // enabled; a disabled box keeps its unselected default and onSave stores it that way.
        SBSwingUtils.gatePremiumInventoryFeature(basicInventoryCheckBox);
        SBSwingUtils.gatePremiumInventoryFeature(inventoryDocsCheckBox);

        addSection(generalPanel, row++, "Fiscal year");
        // With a null field, the fiscal year text spans both columns.
        addRow(generalPanel, row++, fiscalYearLabel, null);
        addCheck(generalPanel, row++, resetNumberingCheckBox, "Reset document numbers when the fiscal year ends", "chkResetNumbering");
        resetNowButton.setText("Reset Now");
        resetNowButton.setName("bResetNow");
        resetNowButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onResetNow(evt);
            }
        });
        addRow(generalPanel, row++, new JLabel("Reset document numbers now"), resetNowButton);
        // The filler takes the last row with all the vertical weight, so the rows above stay at
        // the top when the tab is taller than its content.
        addFiller(generalPanel, row);

        // ---------------------------------------------------------------- Documents
        documentsPanel.setLayout(new GridBagLayout());
        row = 0;
        addSection(documentsPanel, row++, "Show on documents");
        addCheck(documentsPanel, row++, showAddressCheckBox, "Shipping address (Ship To)", "chkShowAddress");
        addCheck(documentsPanel, row++, showContactNameCheckBox, "Client contact name", "chkShowContactName");
        addCheck(documentsPanel, row++, showSignatureCheckBox, "Authorized signatory", "chkShowSignature");
        addCheck(documentsPanel, row++, totalInWordsCheckBox, "Total amount in words", "chkTotalInWords");
        // Like the two inventory boxes, loadValues restores this box only while it is enabled.
        SBSwingUtils.gatePaidFeature(totalInWordsCheckBox);
        addCheck(documentsPanel, row++, showNetReceivedCheckBox, "Amount received and balance due", "chkShowNetReceived");
        addCheck(documentsPanel, row++, grandTotalCheckBox, "Grand total with the client's previous balance", "chkGrandTotal");
        addCheck(documentsPanel, row++, showTotalBeforeTaxCheckBox, "Total before tax", "chkShowTotalBeforeTax");
        addCheck(documentsPanel, row++, showTotalTaxCheckBox, "Total tax amount", "chkShowTotalTax");
        addCheck(documentsPanel, row++, showGstTaxRatesCheckBox, "GST tax rates summary", "chkShowGstTaxRates");
        // Hidden outside the India edition; its value is still loaded and saved.
        showGstTaxRatesCheckBox.setVisible(Common.indiaEdition);
        addCheck(documentsPanel, row++, hideAmountCheckBox, "Hide the amount due", "chkHideAmount");
        addCheck(documentsPanel, row++, replacePaypalCheckBox, "Use my own online payment link instead of PayPal", "chkReplacePaypal");
        addCheck(documentsPanel, row++, headerOnAllPagesCheckBox, "Header on all pages", "chkHeaderOnAllPages");

        addSection(documentsPanel, row++, "Columns");
        addCheck(documentsPanel, row++, showUmColumnCheckBox, "Unit of measure", "chkShowUmColumn");
        addCheck(documentsPanel, row++, showUPColumnCheckBox, "Unit price", "chkShowUPColumn");
        addCheck(documentsPanel, row++, showTaxColumnCheckBox, "Tax", "chkShowTaxColumn");
        addCheck(documentsPanel, row++, showTaxPercentageCheckBox, "Tax percentage", "chkShowTaxPercentage");
        addCheck(documentsPanel, row++, showDiscountColumnCheckBox, "Discount", "chkShowDiscountColumn");
        addCheck(documentsPanel, row++, replaceQuantityCheckBox, "Hide the quantity column", "chkReplaceQuantity");

        addSection(documentsPanel, row++, "Delivery notes");
        addCheck(documentsPanel, row++, showDeliveryNoteAmountCheckBox, "Amount column", "chkShowDeliveryNoteAmount");
        addCheck(documentsPanel, row++, showDnPriceCheckBox, "Price column", "chkShowDnPrice");
        addCheck(documentsPanel, row++, showDnTaxCheckBox, "Tax column", "chkShowDnTax");

        addSection(documentsPanel, row++, "Shipping");
        addCheck(documentsPanel, row++, showShippingCheckBox, "Add a shipping row to documents", "chkShowShipping");
        shippingPriceField.setName("tfShippingPrice");
        shippingPriceField.setColumns(8);
        SBSwingUtils.restrictToNumeric(shippingPriceField, 2);
        addRow(documentsPanel, row++, new JLabel("Default shipping price"), shippingPriceField);

        addSection(documentsPanel, row++, "Copies");
        addCheck(documentsPanel, row++, odtActivatedCheckBox, "Print the copy type on documents", "chkOdtActivated");
        addRow(documentsPanel, row++, new JLabel("Original"), copyTypeOriginalField);
        addRow(documentsPanel, row++, new JLabel("Duplicate"), copyTypeDuplField);
        addRow(documentsPanel, row++, new JLabel("Triplicate"), copyTypeTriplField);
        addRow(documentsPanel, row++, new JLabel("Quadruplicate"), copyTypeQuadrField);
        addFiller(documentsPanel, row);

        // ---------------------------------------------------------------- Labels
        labelsPanel.setLayout(new GridBagLayout());
        row = 0;
        addSection(labelsPanel, row++, "Labels printed on documents");
        addRow(labelsPanel, row++, new JLabel("Invoice"), invoiceLabelField);
        addRow(labelsPanel, row++, new JLabel("Tax Invoice"), taxInvoiceLabelField);
        addRow(labelsPanel, row++, new JLabel("Retail Invoice"), retailInvoiceLabelField);
        addRow(labelsPanel, row++, new JLabel("Excise Invoice"), exciseInvoiceLabelField);
        addRow(labelsPanel, row++, new JLabel("Proforma Invoice"), proformaLabelField);
        addRow(labelsPanel, row++, new JLabel("Delivery Note / Challan"), challanLabelField);
        addRow(labelsPanel, row++, new JLabel("Quotation / Estimate"), estimateLabelField);
        addRow(labelsPanel, row++, new JLabel("Purchase Order"), purchaseOrderLabelField);
        addRow(labelsPanel, row++, new JLabel("P.O. Number"), poNumberLabelField);
        addRow(labelsPanel, row++, new JLabel("Product/Service"), productLabelField);
        addRow(labelsPanel, row++, new JLabel("Quantity"), quantityLabelField);
        addRow(labelsPanel, row++, new JLabel("Unit Price"), priceLabelField);
        addRow(labelsPanel, row++, new JLabel("Unit of Measure"), umLabelField);
        addRow(labelsPanel, row++, new JLabel("Tax"), taxLabelField);
        addRow(labelsPanel, row++, new JLabel("Discount"), discountLabelField);
        addRow(labelsPanel, row++, new JLabel("Client Note"), clientNoteLabelField);
        addRow(labelsPanel, row++, new JLabel("Shipping"), shippingLabelField);
        taxInvoiceLabelField.setName("tfTaxInvoiceLabel");
        invoiceLabelField.setName("tfInvoiceLabel");
        addFiller(labelsPanel, row);

        // Each tab's panel sits in a scroll pane, so content taller than the 520x480 tab area
        // scrolls instead of being cut off.
        tabbedPane.addTab(TAB_GENERAL, scrolled(generalPanel));
        tabbedPane.addTab(TAB_DOCUMENTS, scrolled(documentsPanel));
        tabbedPane.addTab(TAB_LABELS, scrolled(labelsPanel));
        tabbedPane.setPreferredSize(new Dimension(520, 480));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel.add(tabbedPane, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        // The icon files are resolved relative to the working directory, not the classpath.
        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("bSave");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        cancelButton.setIcon(new ImageIcon("./images/buttons/Cross.png")); // NOI18N
        cancelButton.setText("Cancel");
        cancelButton.setName("bCancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    private JScrollPane scrolled(JPanel panel) {
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // A plain JPanel is not Scrollable, so without this the wheel and arrow buttons would move
        // one pixel per step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        return scrollPane;
    }

    private void addSection(JPanel panel, int row, String title) {
        JLabel label = new JLabel(title);
        label.setFont(new Font("Tahoma", Font.BOLD, 11));
        // The one-pixel bottom border draws a rule under the heading across both columns.
        label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(203, 209, 213)));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        // The first heading of a tab gets a 5-pixel top gap; later ones get 10 pixels to set them
        // apart from the rows above.
        gridBagConstraints.insets = new Insets(row == 0 ? 5 : 10, 5, 5, 5);
        panel.add(label, gridBagConstraints);
    }

    /**
     * Sets the box's text and component name, then places it across both columns, indented 10
     * pixels.
     */
    private void addCheck(JPanel panel, int row, JCheckBox checkBox, String text, String name) {
        checkBox.setText(text);
        checkBox.setName(name);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        panel.add(checkBox, gridBagConstraints);
    }

    /**
     * Places a label in column 0 and a field in column 1 of one grid row.
     */
    private void addRow(JPanel panel, int row, JComponent label, JComponent field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 5);
        // With no field, the label takes both columns and the method returns right after adding
        // it.
        if (field == null) {
            gridBagConstraints.gridwidth = 2;
        }
        panel.add(label, gridBagConstraints);
        if (field == null) {
            return;
        }
        // Text fields without a column count get a 200x20 preferred size. Fields given columns,
        // such as the prefix separator (3), low stock (5) and shipping price (8), keep their
        // narrower width.
        if (field instanceof JTextField && ((JTextField) field).getColumns() == 0) {
            field.setPreferredSize(new Dimension(200, 20));
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Column 1 carries the horizontal weight, so extra width goes to the fields.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 5, 2, 5);
        panel.add(field, gridBagConstraints);
    }

    /**
     * Adds an empty, transparent panel with vertical weight to absorb the leftover height of the
     * tab.
     */
    private void addFiller(JPanel panel, int row) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.weighty = 0.1;
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        panel.add(filler, gridBagConstraints);
    }

    /**
     * Fills every control from flag and from Common.config. Order matters only in the inventory
     * block, where updateInventoryFields must run after its boxes are set.
     */
    private void loadValues() {
        Integer decimals = flag.getDecimals();
        // A null value shows as "2". A value outside 0 to 4 is not in the list, so the combo stays
        // on its first entry.
        decimalsCombo.setSelectedItem(String.valueOf(decimals == null ? 2 : decimals));
        totalWithoutDecimalsCheckBox.setSelected(flag.isTotalWithoutDecimals());
        quantityWithoutDecimalsCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        indianFormatCheckBox.setSelected(flag.isIndianFormat());
        String dateFormat = Common.config.getFlag(Config.dateFormat);
        dateFormatCombo.setSelectedIndex(0);
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            // Both sides are compared with spaces removed, so a stored "dd-MM-yyyy" matches " dd -
            // MM - yyyy ". A value that matches no entry leaves index 0 selected.
            if (DATE_FORMATS[i].replace(" ", "").equals(dateFormat.replace(" ", ""))) {
                dateFormatCombo.setSelectedIndex(i);
            }
        }
        docsDateFormatCheckBox.setSelected(flag.isDocsDateFromat());
        String pageResults = String.valueOf(Common.getRezPerPagina());
        pageResultsCombo.setSelectedItem(pageResults);
        autosaveCheckBox.setSelected("true".equals(Common.config.getFlag(Config.autosaveDocuments)));
        tipsCheckBox.setSelected("true".equals(Common.config.getFlag(Config.tips)));
        // Two stored values map to one combo. ask_products "true" takes priority and selects
        // "Always ask"; otherwise save_products "true" selects "Always save", and anything else
        // selects "Never save".
        if ("true".equals(Common.config.getFlag(Config.askProducts))) {
            saveProductsCombo.setSelectedIndex(0);
        } else {
            saveProductsCombo.setSelectedIndex("true".equals(Common.config.getFlag(Config.saveProducts)) ? 1 : 2);
        }
        prefixInReportsCheckBox.setSelected("true".equals(Common.config.getFlag(Config.invoicePrefixInReports)));
        fitPageCheckBox.setSelected("true".equals(Common.config.getFlag(Config.jasperPrintFitpage)));
        documentPrefixCheckBox.setSelected(flag.isDocumentPrefix());
        prefixSeparatorField.setText(flag.getPrefixSeparator() == null ? "" : flag.getPrefixSeparator());
        prefixAsDateCheckBox.setSelected(flag.isPrefixAsDate());
        pinCodeCheckBox.setSelected(flag.isPinCode());
        hindiKeyboardCheckBox.setSelected(flag.isHindiKeyboard());

        keepStocksCheckBox.setSelected("true".equals(Common.config.getFlag(Config.keepStocks)));
        // Restored only when the box is enabled, so a disabled box stays unselected.
        if (basicInventoryCheckBox.isEnabled()) {
            basicInventoryCheckBox.setSelected(flag.isBasicInventory());
        }
        if (inventoryDocsCheckBox.isEnabled()) {
            inventoryDocsCheckBox.setSelected(flag.isInventoryDocs());
        }
        String lowStock = Common.config.getFlag(Config.lowStockValue);
        // A missing or blank low-stock value means the alert is off, and the field then shows 5 as
        // a suggestion. Example: a stored " 12 " checks the box and shows "12".
        lowStockCheckBox.setSelected(lowStock != null && !lowStock.trim().isEmpty());
        lowStockField.setText(lowStock == null || lowStock.trim().isEmpty() ? "5" : lowStock.trim());
        // Runs after all three boxes are set, because their states decide what is enabled.
        updateInventoryFields();

        // The fiscal year counts as set only when the end flag is on and a date exists. Otherwise
        // the text points to Company Details, and the reset box is disabled but keeps its stored
        // selection, which onSave writes back.
        boolean fiscalYearSet = flag.isEndFiscYear() && flag.getFiscalYearDate() != null;
        // "MMMMM d" gives the full month name and an unpadded day, e.g. "March 31".
        fiscalYearLabel.setText(fiscalYearSet
                ? "The fiscal year ends on " + new SimpleDateFormat("MMMMM d").format(flag.getFiscalYearDate()) + " (Settings > Company Details)."
                : "Set the end of the fiscal year in Settings > Company Details.");
        resetNumberingCheckBox.setSelected(flag.isResetNumberingFy());
        resetNumberingCheckBox.setEnabled(fiscalYearSet);

        showAddressCheckBox.setSelected(flag.isShowAddress());
        showContactNameCheckBox.setSelected(flag.isShowContactName());
        showSignatureCheckBox.setSelected(flag.isShowSignature());
        if (totalInWordsCheckBox.isEnabled()) {
            totalInWordsCheckBox.setSelected(flag.isTotalInWords());
        }
        showNetReceivedCheckBox.setSelected(flag.isShowNetReceived());
        grandTotalCheckBox.setSelected(flag.isGrandTotal());
        showTotalBeforeTaxCheckBox.setSelected(flag.isShowTotalBeforeTax());
        showTotalTaxCheckBox.setSelected(flag.isShowTotalTax());
        showGstTaxRatesCheckBox.setSelected(flag.isShowGstTaxRates());
        hideAmountCheckBox.setSelected(flag.isHideAmount());
        replacePaypalCheckBox.setSelected(flag.isReplacePaypal());
        headerOnAllPagesCheckBox.setSelected(flag.isHeaderOnAllPages());
        showUmColumnCheckBox.setSelected(flag.isShowUmColumn());
        showUPColumnCheckBox.setSelected(flag.isShowUPColumn());
        showTaxColumnCheckBox.setSelected(flag.isShowTaxColumn());
        showTaxPercentageCheckBox.setSelected(flag.isShowTaxPercentage());
        showDiscountColumnCheckBox.setSelected(flag.isShowDiscountColumn());
        replaceQuantityCheckBox.setSelected(flag.isReplaceQuantity());
        showDeliveryNoteAmountCheckBox.setSelected(flag.isShowDeliveryNoteAmount());
        showDnPriceCheckBox.setSelected(flag.isShowDnPrice());
        showDnTaxCheckBox.setSelected(flag.isShowDnTax());
        showShippingCheckBox.setSelected(flag.isShowShipping());
        // toPlainString avoids exponent notation, so a stored 1E+2 shows as "100"; a null price
        // shows "0".
        shippingPriceField.setText(flag.getShippingPrice() == null ? "0" : flag.getShippingPrice().toPlainString());
        odtActivatedCheckBox.setSelected(flag.isOdtActivated());
        copyTypeOriginalField.setText(text(flag.getCopyTypeOriginal()));
        copyTypeDuplField.setText(text(flag.getCopyTypeDupl()));
        copyTypeTriplField.setText(text(flag.getCopyTypeTripl()));
        copyTypeQuadrField.setText(text(flag.getCopyTypeQuadr()));

        invoiceLabelField.setText(text(flag.getInvoiceLabel()));
        taxInvoiceLabelField.setText(text(flag.getTaxInvoiceLabel()));
        retailInvoiceLabelField.setText(text(flag.getRetailInvoiceLabel()));
        exciseInvoiceLabelField.setText(text(flag.getExciseInvoiceLabel()));
        proformaLabelField.setText(text(flag.getProformaLabel()));
        challanLabelField.setText(text(flag.getChallanLabel()));
        estimateLabelField.setText(text(flag.getEstimateLabel()));
        purchaseOrderLabelField.setText(text(flag.getPurchaseOrderLabel()));
        poNumberLabelField.setText(text(flag.getPoNumberLabel()));
        productLabelField.setText(text(flag.getProductLabel()));
        quantityLabelField.setText(text(flag.getQuantityLabel()));
        priceLabelField.setText(text(flag.getPriceLabel()));
        umLabelField.setText(text(flag.getUmLabel()));
        taxLabelField.setText(text(flag.getTaxLabel()));
        discountLabelField.setText(text(flag.getDiscountLabel()));
        clientNoteLabelField.setText(text(flag.getClientNoteLabel()));
        shippingLabelField.setText(text(flag.getShippingLabel()));
    }

    /**
     * Lets setText receive "" in place of a null value from the Flag.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * The stock options are offered only while stock is kept; the low-stock value only while the
     * alert is on.
     */
    private void updateInventoryFields() {
        // The alert is offered when either stock option is on. Example: with both off, the box and
        // the field are disabled; with stock kept and the alert off, the box is enabled and the
        // field stays disabled.
        boolean stock = keepStocksCheckBox.isSelected() || basicInventoryCheckBox.isSelected();
        lowStockCheckBox.setEnabled(stock);
        lowStockField.setEnabled(stock && lowStockCheckBox.isSelected());
    }

    /**
     * Resets at once, independently of Save; cancelling the dialog afterwards does not undo it.
     */
    private void onResetNow(ActionEvent evt) {
        // Any answer other than Yes, including closing the question, cancels the reset.
        if (Messages.askQuestion(this, "<html>Document numbers will start again from 1.<br>"
                + "A backup of the data is made first. Continue?</html>", "Confirmation") != javax.swing.JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // The backup runs first; if it throws, the numbers are left as they were and the error
            // is shown.
            FiscYear.backupBeforeFiscYearEnd();
            FiscYear.resetDocumentNumbers();
            // A message left in the fiscalYearNumberingReset setting is shown once and then
            // cleared; when that message is empty, a default text is shown instead.
            String message = Common.config.getFlag(Config.fiscalYearNumberingReset);
            Common.config.setFlag(Config.fiscalYearNumberingReset, "");
            Messages.showInfoMessage(this, message.isEmpty() ? "All document numbers have been reset." : message, "Information");
            // Reached only after both the backup and the reset succeeded.
            Common.refreshDocumentCounts(true, true, true, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showMessage(this, "The document numbers could not be reset: " + ex.getMessage(), "Error");
        }
    }

    /**
     * Validates the form first, then writes the controls into flag, collects the settings and
     * saves. Each failed check switches to the tab holding the bad field, shows an error, focuses
     * the field and returns without changing anything.
     */
    private void onSave(ActionEvent evt) {
        // Every document label must be non-empty after trimming; the first empty one, in this
        // order, gets the focus.
        JTextField[] labels = {invoiceLabelField, taxInvoiceLabelField, retailInvoiceLabelField, exciseInvoiceLabelField,
            proformaLabelField, challanLabelField, estimateLabelField, purchaseOrderLabelField, poNumberLabelField,
            productLabelField, quantityLabelField, priceLabelField, umLabelField, taxLabelField, discountLabelField,
            clientNoteLabelField, shippingLabelField};
        for (JTextField label : labels) {
            if (label.getText().trim().isEmpty()) {
                tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(TAB_LABELS));
                Messages.showMessage(this, "Please fill in all the labels.", "Error");
                label.requestFocus();
                return;
            }
        }
        // The value is required only when the alert box is both checked and enabled. A checked box
        // disabled because no stock option is on skips the test and stores an empty value, which
        // turns the alert off.
        if (lowStockCheckBox.isSelected() && lowStockCheckBox.isEnabled() && lowStockField.getText().trim().isEmpty()) {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(TAB_GENERAL));
            Messages.showMessage(this, "Please enter the low stock value.", "Error");
            lowStockField.requestFocus();
            return;
        }
        BigDecimal shippingPrice;
        try {
            // An empty field means zero. Text that BigDecimal cannot parse, such as "12,50", shows
            // an error on the Documents tab, while "12.50" is accepted.
            shippingPrice = shippingPriceField.getText().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(shippingPriceField.getText().trim());
        } catch (NumberFormatException ex) {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(TAB_DOCUMENTS));
            Messages.showMessage(this, "Please enter a valid shipping price.", "Error");
            shippingPriceField.requestFocus();
            return;
        }

        // All checks have passed by this point, so the Flag is changed only when the whole form is
        // valid.
        flag.setDecimals(Integer.valueOf((String) decimalsCombo.getSelectedItem()));
        flag.setTotalWithoutDecimals(totalWithoutDecimalsCheckBox.isSelected());
        flag.setRmvProductQtyDecimals(quantityWithoutDecimalsCheckBox.isSelected());
        flag.setIndianFormat(indianFormatCheckBox.isSelected());
        flag.setDocsDateFromat(docsDateFormatCheckBox.isSelected());
        flag.setDocumentPrefix(documentPrefixCheckBox.isSelected());
        // The separator is stored untrimmed, so a space or " - " stays exactly as typed; the other
        // text fields are trimmed.
        flag.setPrefixSeparator(prefixSeparatorField.getText());
        flag.setPrefixAsDate(prefixAsDateCheckBox.isSelected());
        flag.setPinCode(pinCodeCheckBox.isSelected());
        flag.setHindiKeyboard(hindiKeyboardCheckBox.isSelected());
        flag.setBasicInventory(basicInventoryCheckBox.isSelected());
        flag.setInventoryDocs(inventoryDocsCheckBox.isSelected());
        flag.setResetNumberingFy(resetNumberingCheckBox.isSelected());

        flag.setShowAddress(showAddressCheckBox.isSelected());
        flag.setShowContactName(showContactNameCheckBox.isSelected());
        flag.setShowSignature(showSignatureCheckBox.isSelected());
        flag.setTotalInWords(totalInWordsCheckBox.isSelected());
        flag.setShowNetReceived(showNetReceivedCheckBox.isSelected());
        flag.setGrandTotal(grandTotalCheckBox.isSelected());
        flag.setShowTotalBeforeTax(showTotalBeforeTaxCheckBox.isSelected());
        flag.setShowTotalTax(showTotalTaxCheckBox.isSelected());
        flag.setShowGstTaxRates(showGstTaxRatesCheckBox.isSelected());
        flag.setHideAmount(hideAmountCheckBox.isSelected());
        flag.setReplacePaypal(replacePaypalCheckBox.isSelected());
        flag.setHeaderOnAllPages(headerOnAllPagesCheckBox.isSelected());
        flag.setShowUmColumn(showUmColumnCheckBox.isSelected());
        flag.setShowUPColumn(showUPColumnCheckBox.isSelected());
        flag.setShowTaxColumn(showTaxColumnCheckBox.isSelected());
        flag.setShowTaxPercentage(showTaxPercentageCheckBox.isSelected());
        flag.setShowDiscountColumn(showDiscountColumnCheckBox.isSelected());
        flag.setReplaceQuantity(replaceQuantityCheckBox.isSelected());
        flag.setShowDeliveryNoteAmount(showDeliveryNoteAmountCheckBox.isSelected());
        flag.setShowDnPrice(showDnPriceCheckBox.isSelected());
        flag.setShowDnTax(showDnTaxCheckBox.isSelected());
        flag.setShowShipping(showShippingCheckBox.isSelected());
        flag.setShippingPrice(shippingPrice);
        flag.setOdtActivated(odtActivatedCheckBox.isSelected());
        flag.setCopyTypeOriginal(copyTypeOriginalField.getText().trim());
        flag.setCopyTypeDupl(copyTypeDuplField.getText().trim());
        flag.setCopyTypeTripl(copyTypeTriplField.getText().trim());
        flag.setCopyTypeQuadr(copyTypeQuadrField.getText().trim());

        flag.setInvoiceLabel(invoiceLabelField.getText().trim());
        flag.setTaxInvoiceLabel(taxInvoiceLabelField.getText().trim());
        flag.setRetailInvoiceLabel(retailInvoiceLabelField.getText().trim());
        flag.setExciseInvoiceLabel(exciseInvoiceLabelField.getText().trim());
        flag.setProformaLabel(proformaLabelField.getText().trim());
        flag.setChallanLabel(challanLabelField.getText().trim());
        flag.setEstimateLabel(estimateLabelField.getText().trim());
        flag.setPurchaseOrderLabel(purchaseOrderLabelField.getText().trim());
        flag.setPoNumberLabel(poNumberLabelField.getText().trim());
        flag.setProductLabel(productLabelField.getText().trim());
        flag.setQuantityLabel(quantityLabelField.getText().trim());
        flag.setPriceLabel(priceLabelField.getText().trim());
        flag.setUmLabel(umLabelField.getText().trim());
        flag.setTaxLabel(taxLabelField.getText().trim());
        flag.setDiscountLabel(discountLabelField.getText().trim());
        flag.setClientNoteLabel(clientNoteLabelField.getText().trim());
        flag.setShippingLabel(shippingLabelField.getText().trim());

        Map<String, String> settings = new LinkedHashMap<>();
        // The date format is stored in its spaced form, taken from DATE_FORMATS at the combo's
        // index.
        settings.put(Config.dateFormat, DATE_FORMATS[dateFormatCombo.getSelectedIndex()]);
        // Results per page is stored as the chosen text, e.g. "30".
        settings.put(Config.pageResults, (String) pageResultsCombo.getSelectedItem());
        settings.put(Config.autosaveDocuments, Boolean.toString(autosaveCheckBox.isSelected()));
        settings.put(Config.tips, Boolean.toString(tipsCheckBox.isSelected()));
        // ask_products is always written. save_products is written only for "Always save" or
        // "Never save", so choosing "Always ask" leaves the previous save_products value in place.
        settings.put(Config.askProducts, Boolean.toString(saveProductsCombo.getSelectedIndex() == 0));
        if (saveProductsCombo.getSelectedIndex() != 0) {
            settings.put(Config.saveProducts, Boolean.toString(saveProductsCombo.getSelectedIndex() == 1));
        }
        settings.put(Config.invoicePrefixInReports, Boolean.toString(prefixInReportsCheckBox.isSelected()));
        settings.put(Config.jasperPrintFitpage, Boolean.toString(fitPageCheckBox.isSelected()));
        // Keeping stock is a company setting, while the two other inventory boxes are stored in
        // the Flag.
        settings.put(Config.keepStocks, Boolean.toString(keepStocksCheckBox.isSelected()));
        // An empty low-stock value turns the alert off (see Common.isLowStockEnabled).
        settings.put(Config.lowStockValue, lowStockCheckBox.isSelected() ? lowStockField.getText().trim() : "");

        try {
            savePreferences(flag, settings);
        } catch (SQLException ex) {
            ex.printStackTrace();
            Messages.showMessage(this, "The preferences could not be saved: " + ex.getMessage(), "Error");
            return;
        }
        // Set only after savePreferences returned without an exception.
        saved = true;
        dispose();
    }

    private JPanel outerPanel;
    private JPanel borderPanel;
    private JPanel contentPanel;
    private JPanel titlePanel;
    private JLabel titleLabel;
    private JTabbedPane tabbedPane;
    private JPanel generalPanel;
    private JPanel documentsPanel;
    private JPanel labelsPanel;
    private JPanel buttonPanel;
    private JButton saveButton;
    private JButton cancelButton;

    /**
     * General tab controls. The inputs are filled by loadValues and read back by onSave into the
     * Flag or the settings map.
     */
    private JComboBox<String> decimalsCombo;
    private JCheckBox totalWithoutDecimalsCheckBox;
    private JCheckBox quantityWithoutDecimalsCheckBox;
    private JCheckBox indianFormatCheckBox;
    private JComboBox<String> dateFormatCombo;
    private JCheckBox docsDateFormatCheckBox;
    private JComboBox<String> pageResultsCombo;
    private JCheckBox autosaveCheckBox;
    private JCheckBox tipsCheckBox;
    private JComboBox<String> saveProductsCombo;
    private JCheckBox prefixInReportsCheckBox;
    private JCheckBox fitPageCheckBox;
    private JCheckBox documentPrefixCheckBox;
    private JTextField prefixSeparatorField;
    private JCheckBox prefixAsDateCheckBox;
    private JCheckBox pinCodeCheckBox;
    private JCheckBox hindiKeyboardCheckBox;
    private JCheckBox keepStocksCheckBox;
    private JCheckBox basicInventoryCheckBox;
    private JCheckBox inventoryDocsCheckBox;
    private JCheckBox lowStockCheckBox;
    private JTextField lowStockField;
    private JLabel fiscalYearLabel;
    private JCheckBox resetNumberingCheckBox;
    private JButton resetNowButton;

    /**
     * Documents tab controls; onSave stores all of them in the Flag row.
     */
    private JCheckBox showAddressCheckBox;
    private JCheckBox showContactNameCheckBox;
    private JCheckBox showSignatureCheckBox;
    private JCheckBox totalInWordsCheckBox;
    private JCheckBox showUmColumnCheckBox;
    private JCheckBox showUPColumnCheckBox;
    private JCheckBox showTaxColumnCheckBox;
    private JCheckBox showTaxPercentageCheckBox;
    private JCheckBox showDiscountColumnCheckBox;
    private JCheckBox replaceQuantityCheckBox;
    private JCheckBox showTotalTaxCheckBox;
    private JCheckBox showTotalBeforeTaxCheckBox;
    private JCheckBox showGstTaxRatesCheckBox;
    private JCheckBox grandTotalCheckBox;
    private JCheckBox showNetReceivedCheckBox;
    private JCheckBox hideAmountCheckBox;
    private JCheckBox replacePaypalCheckBox;
    private JCheckBox headerOnAllPagesCheckBox;
    private JCheckBox showDeliveryNoteAmountCheckBox;
    private JCheckBox showDnPriceCheckBox;
    private JCheckBox showDnTaxCheckBox;
    private JCheckBox showShippingCheckBox;
    private JTextField shippingPriceField;
    private JCheckBox odtActivatedCheckBox;
    private JTextField copyTypeOriginalField;
    private JTextField copyTypeDuplField;
    private JTextField copyTypeTriplField;
    private JTextField copyTypeQuadrField;

    /**
     * Labels tab fields; each must be non-empty for onSave to proceed, and each is stored trimmed
     * in the Flag.
     */
    private JTextField invoiceLabelField;
    private JTextField taxInvoiceLabelField;
    private JTextField retailInvoiceLabelField;
    private JTextField exciseInvoiceLabelField;
    private JTextField proformaLabelField;
    private JTextField challanLabelField;
    private JTextField estimateLabelField;
    private JTextField purchaseOrderLabelField;
    private JTextField poNumberLabelField;
    private JTextField productLabelField;
    private JTextField quantityLabelField;
    private JTextField priceLabelField;
    private JTextField umLabelField;
    private JTextField taxLabelField;
    private JTextField discountLabelField;
    private JTextField clientNoteLabelField;
    private JTextField shippingLabelField;
}
