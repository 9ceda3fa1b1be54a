package in.gardatec.gst.frames;

import in.gardatec.ComboBoxKeyLabel;

import java.awt.Color;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Invoice;
import brivomex.beans.PurchaseOrder;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstBill extends JDialog implements Observer {

    private static final long serialVersionUID = -8452903509033519914L;
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * The filter string is appended to the suggester's query so that deleted vendors are not
     * offered. It starts with AND, so it must follow an existing condition.
     */
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    /**
     * The same deleted-row filter applies to products.
     */
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACCurrency currencySuggester = new SBACCurrency(Common.connection);
    JDialogIssueGstBill parentDialog;
    /**
     * This is the default number of decimal places.
     */
    int decimals = 2;
    int counter = 0;
    CompanyDetails companyDetails = null;
    private BigDecimal totalTax;
    PurchaseOrder purchaseOrder = null;
    Bill bill = null;
    Integer billId = 0;
    String documentType = "bill";
    boolean editMode = false;
    Integer paymentCount = 0;
    public JDialog callerDialog = null;
    private SBACStates stateAutosuggester = new SBACStates(Common.connection, true);
    /**
     * This is the upper bound for discount percentages. The comparisons use compareTo, so scale
     * does not matter.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private JButton moreOptionsButton;
    private JCheckBox paidCheckBox;
    private JCheckBox transportCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox showCessCheckBox;
    private JCheckBox inlineDiscountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JCheckBox reverseChargeCheckBox;
    private JComboBox<String> esugamLabelComboBox;
    private JComboBox<String> lrLabelCombo;
    private JComboBox taxModeCombo;
    private Box.Filler headerFiller;
    private Box.Filler leftFiller;
    private Box.Filler paymentTypeSpacer;
    private Box.Filler totalsSpacer;
    private Box.Filler paymentSpacer;
    private Box.Filler middleSpacer;
    private Box.Filler bottomSpacer;
    private JButton addButton;
    private JButton saveButton;
    private JCheckBox defaultNoteCheckBox;
    private JCheckBox discountAllCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JCheckBox secondNumberCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox taxSourceCheckBox;
    private JCheckBox roundOffCheckBox;
    private JComboBox paymentTermsCombo;
    private JComboBox paymentTypeComboBox;
    private JComboBox taxSourceTypeComboBox;
    private JLabel editVendorLabel;
    private JLabel vendorAddressLabel;
    private JLabel vendorLabel;
    private JLabel vendorNoteLabel;
    private JLabel paymentTermsLabel;
    private JLabel privateNotesLabel;
    private JLabel totalLabel;
    private JLabel documentDataLabel;
    private JLabel paymentTypeLabel;
    private JLabel amountPaidLabel;
    private JLabel paymentNotesLabel;
    private JLabel descriptionLabel;
    private JLabel documentNumberLabel;
    private JLabel uomLabel;
    private JLabel placeOfSupplyLabel;
    private JLabel productLabel;
    private JLabel quantityLabel;
    private JLabel issueDateLabel;
    private JLabel dueDateLabel;
    private JLabel purchaseRateLabel;
    private JLabel addPaymentLinkLabel;
    private JLabel discountPercentLabel;
    private JLabel billNumberHelpLabel;
    private JLabel poNumberHelpLabel;
    private JLabel payOnlineHelpLabel;
    private JLabel secondNumberHelpLabel;
    private JLabel numberSeparatorLabel;
    private JLabel poNumberLabel;
    private JLabel shippingSuffixLabel;
    private JLabel subtotalLabel;
    private JLabel taxSourcePercentLabel;
    private JLabel productHelpLabel;
    private JLabel totalValueLabel;
    private JLabel subtotalValueLabel;
    private JPanel dueDatePanel;
    private JPanel issueDatePanel;
    private JPanel itemsPanel;
    private JPanel vendorPanel;
    private JPanel documentNumberPanel;
    private JPanel datesPanel;
    private JPanel billNumberPanel;
    private JPanel documentPanel;
    private JPanel discountPanel;
    private JPanel contentPanel;
    private JPanel headerPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel optionsPanel;
    private JPanel payOnlinePanel;
    private JPanel notesPanel;
    private JPanel productEntryPanel;
    private JPanel shippingPanel;
    private JPanel totalsPanel;
    private JPanel mainPanel;
    private JPanel taxSourcePanel;
    private JPanel documentDataHeaderPanel;
    private JPanel bottomPanel;
    private JScrollPane vendorNoteScrollPane;
    private JScrollPane privateNotesScrollPane;
    private JScrollPane paymentNotesScrollPane;
    private JSeparator paymentSeparator;
    private JSeparator productsSeparator;
    private JSeparator totalsSeparator;
    private JTextArea vendorNoteArea;
    private JTextArea paymentNoteArea;
    private JTextArea privateNotesArea;
    private JTextField descriptionField;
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
    private JLabel cessLabel;
    private JLabel cessPlusLabel;
    private JLabel baseCurrencyLabel;
    private JLabel conversionRateLabel;
    private JLabel importCurrencyLabel;
    private JLabel deliveryNoteLabel;
    private JLabel esugamLabel;
    private JLabel invoiceNumberHelpLabel;
    private JLabel inclusiveTaxLabel;
    private JLabel invoiceNumberLabel;
    private JLabel lrNoLabel;
    private JLabel poDateLabel;
    private JLabel poDateHelpLabel;
    private JLabel pricesAreLabel;
    private JLabel inlineDiscountLabel;
    private JLabel shippingMethodLabel;
    private JLabel shippingTaxLabel;
    private JLabel taxLabel;
    private JLabel convertedTotalLabel;
    private JLabel convertedTotalValueLabel;
    private JLabel vehicleNoLabel;
    private JPanel currencyPanel;
    private JPanel poDatePanel;
    private JPanel transportPanel;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField currencyField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField placeOfSupplyField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField uomField;
    private JSeparator currencySeparator;
    private JTextField paidAmountField;
    private JTextField cessPercentField;
    private JTextField cessAmountField;
    private JTextField exchangeRateField;
    private JTextField deliveryNoteField;
    private JTextField esugamField;
    private JTextField invoiceNumberField;
    private JTextField lrNoField;
    private JTextField inlineDiscountField;
    private JTextField shippingMethodField;
    private JTextField transporterGstinField;
    private JTextField transporterNameField;

    private void initComponents() {
        mainPanel = new JPanel();
        notesPanel = new JPanel();
        vendorNoteLabel = new JLabel();
        privateNotesLabel = new JLabel();
        saveButton = new JButton();
        vendorNoteScrollPane = new JScrollPane();
        vendorNoteArea = new JTextArea();
        // Every edit to the vendor note, including each single keystroke and any programmatic
        // setText, calls refreshDefaultNote.
        vendorNoteArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                refreshDefaultNote();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                refreshDefaultNote();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                refreshDefaultNote();
            }
        });
        privateNotesScrollPane = new JScrollPane();
        privateNotesArea = new JTextArea();
        defaultNoteCheckBox = new JCheckBox();
        // A Box.Filler whose minimum, preferred and maximum sizes are equal acts as a rigid
        // spacer: here exactly 25 pixels high, 0 wide.
        middleSpacer = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
        transportCheckBox = new JCheckBox();
        transportPanel = new JPanel();
        deliveryNoteLabel = new JLabel();
        deliveryNoteField = new JTextField();
        esugamLabel = new JLabel();
        esugamField = new JTextField();
        vehicleNoLabel = new JLabel();
        vehicleNoField = new JTextField();
        shippingMethodLabel = new JLabel();
        shippingMethodField = new JTextField();
        lrNoLabel = new JLabel();
        lrNoField = new JTextField();
        transporterIdField = new JTextField();
        transporterNameField = new JTextField();
        transporterGstinField = new JTextField();
        esugamLabelComboBox = new JComboBox<>();
        lrLabelCombo = new JComboBox<>();
        noResultsPanel = new JPanelNoResults();
        documentPanel = new JPanel();
        contentPanel = new JPanel();
        headerPanel = new JPanel();
        vendorPanel = new JPanel();
        vendorLabel = new JLabel();
        // The two true flags are passed to the suggester field as given. The product and tax
        // fields pass the same flags.
        vendorField = new SBACPanelTextField(vendorSuggester, true, true);
        vendorAddressLabel = new JLabel();
        editVendorLabel = new JLabel();
        // Fixed 65-pixel height placed in column 0, row 1. It reserves room for the vendor address
        // block, which is 60 high plus its insets.
        headerFiller = new Box.Filler(new Dimension(0, 65), new Dimension(0, 65), new Dimension(0, 65));
        // Fixed 25-pixel width in column 2, row 1, which keeps space under the edit icon.
        leftFiller = new Box.Filler(new Dimension(25, 0), new Dimension(25, 0), new Dimension(25, 0));
        placeOfSupplyLabel = new JLabel();
        placeOfSupplyField = new SBACPanelTextField(stateAutosuggester, false, false);
        documentNumberPanel = new JPanel();
        documentNumberLabel = new JLabel();
        poNumberLabel = new JLabel();
        poNumberField = new JTextField();
        billNumberHelpLabel = new JLabel();
        poNumberHelpLabel = new JLabel();
        billNumberPanel = new JPanel();
        billNumberField = new JTextField();
        numberPrefixField = new JTextField();
        numberSeparatorLabel = new JLabel();
        secondNumberCheckBox = new JCheckBox();
        secondNumberField = new JTextField();
        secondNumberHelpLabel = new JLabel();
        poDateLabel = new JLabel();
        poDatePanel = new JPanel();
        poDateHelpLabel = new JLabel();
        invoiceNumberLabel = new JLabel();
        invoiceNumberField = new JTextField();
        invoiceNumberHelpLabel = new JLabel();
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        issueDatePanel = new JPanel();
        paymentTermsLabel = new JLabel();
        paymentTermsCombo = new JComboBox<>();
        dueDateLabel = new JLabel();
        dueDatePanel = new JPanel();
        pricesAreLabel = new JLabel();
        taxModeCombo = new JComboBox<>();
        currencyPanel = new JPanel();
        currencySeparator = new JSeparator();
        importCurrencyLabel = new JLabel();
        currencyField = new SBACPanelTextField(currencySuggester, false, false);
        exchangeRateField = new JTextField();
        conversionRateLabel = new JLabel();
        baseCurrencyLabel = new JLabel();
        productEntryPanel = new JPanel();
        productLabel = new JLabel();
        productField = new SBACPanelTextField(productSuggester, true, true);
        quantityField = new JTextField();
        quantityLabel = new JLabel();
        purchaseRateLabel = new JLabel();
        purchaseRateField = new JTextField();
        taxLabel = new JLabel();
        // The tax field and the shipping tax field share the same taxSuggester instance.
        taxField = new SBACPanelTextField(taxSuggester, true, true, true);
        addButton = new JButton();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        productHelpLabel = new JLabel();
        uomLabel = new JLabel();
        uomField = new SBACPanelTextField(uomSuggester, false, false, false);
        inlineDiscountLabel = new JLabel();
        inlineDiscountField = new JTextField();
        cessLabel = new JLabel();
        cessPercentField = new JTextField();
        cessPlusLabel = new JLabel();
        cessAmountField = new JTextField();
        productsSeparator = new JSeparator();
        bottomPanel = new JPanel();
        totalsPanel = new JPanel();
        totalsSeparator = new JSeparator();
        subtotalLabel = new JLabel();
        subtotalValueLabel = new JLabel();
        totalLabel = new JLabel();
        totalValueLabel = new JLabel();
        // Fixed 300-pixel width across both totals columns. It sets the minimum width of the
        // totals block so the value labels line up at the right edge.
        totalsSpacer = new Box.Filler(new Dimension(300, 0), new Dimension(300, 0), new Dimension(300, 0));
        inclusiveTaxLabel = new JLabel();
        convertedTotalLabel = new JLabel();
        convertedTotalValueLabel = new JLabel();
        optionsPanel = new JPanel();
        paymentTypeLabel = new JLabel();
        amountPaidLabel = new JLabel();
        paymentTypeComboBox = new JComboBox<>();
        paidAmountField = new JTextField();
        paymentNotesLabel = new JLabel();
        paymentNotesScrollPane = new JScrollPane();
        paymentNoteArea = new JTextArea();
        paidCheckBox = new JCheckBox();
        paymentTypeSpacer = new Box.Filler(new Dimension(0, 70), new Dimension(0, 70), new Dimension(0, 70));
        payOnlinePanel = new JPanel();
        payEmailField = new JTextField();
        payOnlineCheckBox = new JCheckBox();
        payOnlineHelpLabel = new JLabel();
        paymentSpacer = new Box.Filler(new Dimension(0, 30), new Dimension(0, 30), new Dimension(0, 30));
        discountPanel = new JPanel();
        discountAllCheckBox = new JCheckBox();
        discountField = new JTextField();
        discountPercentLabel = new JLabel();
        roundOffCheckBox = new JCheckBox();
        bottomSpacer = new Box.Filler(new Dimension(0, 15), new Dimension(0, 15), new Dimension(0, 15));
        shippingPanel = new JPanel();
        shippingCheckBox = new JCheckBox();
        shippingPriceField = new JTextField();
        shippingSuffixLabel = new JLabel();
        shippingTaxLabel = new JLabel();
        // This field uses the same suggester object as taxField.
        shippingTaxField = new SBACPanelTextField(taxSuggester, true, true, true);
        paymentSeparator = new JSeparator();
        addPaymentLinkLabel = new JLabel();
        moreOptionsButton = new JButton();
        quantityNoDecimalCheckBox = new JCheckBox();
        advancePaymentCheckBox = new JCheckBox();
        inlineDiscountCheckBox = new JCheckBox();
        reverseChargeCheckBox = new JCheckBox();
        showCessCheckBox = new JCheckBox();
        taxSourcePanel = new JPanel();
        taxSourceCheckBox = new JCheckBox();
        taxSourcePercentField = new JTextField();
        taxSourcePercentLabel = new JLabel();
        taxSourceTypeComboBox = new JComboBox<>();
        itemsPanel = new JPanel();
        documentDataHeaderPanel = new JPanel();
        documentDataLabel = new JLabel();

        // DISPOSE_ON_CLOSE releases the dialog's native resources when it is closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Bill");
        // Window listeners run before the dialog's own DISPOSE_ON_CLOSE handling, so
        // confirmDialogClose sees the window while it still exists.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                confirmDialogClose(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        notesPanel.setBackground(new Color(229, 235, 242));
        notesPanel.setLayout(new GridBagLayout());

        vendorNoteLabel.setText("Note From Vendor");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(vendorNoteLabel, gridBagConstraints);

        privateNotesLabel.setText("Private Notes (not shown to vendor)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(privateNotesLabel, gridBagConstraints);

        saveButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        saveButton.setForeground(new Color(35, 130, 165));
        saveButton.setIcon(new ImageIcon("./images/buttons/save.png"));
        saveButton.setText("Save & Close");
        saveButton.setName("bPreview");
        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                saveBill(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(saveButton, gridBagConstraints);

        vendorNoteScrollPane.setBorder(null);
        vendorNoteScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        vendorNoteArea.setColumns(30);
        vendorNoteArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        vendorNoteArea.setLineWrap(true);
        vendorNoteArea.setRows(5);
        vendorNoteArea.setWrapStyleWord(true);
        vendorNoteArea.setName("taNotes1"); // NOI18N
        vendorNoteScrollPane.setViewportView(vendorNoteArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(vendorNoteScrollPane, gridBagConstraints);

        privateNotesScrollPane.setBorder(null);
        privateNotesScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        privateNotesArea.setColumns(30);
        privateNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        privateNotesArea.setLineWrap(true);
        privateNotesArea.setRows(5);
        privateNotesArea.setWrapStyleWord(true);
        privateNotesArea.setName("taNotes2"); // NOI18N
        privateNotesScrollPane.setViewportView(privateNotesArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(privateNotesScrollPane, gridBagConstraints);

        defaultNoteCheckBox.setText("Mark as default");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(defaultNoteCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        notesPanel.add(middleSpacer, gridBagConstraints);

        transportCheckBox.setText("Add Transport Labels");
        transportCheckBox.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(transportCheckBox, gridBagConstraints);

        transportPanel.setPreferredSize(new Dimension(270, 180));
        transportPanel.setLayout(new GridBagLayout());
        transportPanel.setVisible(false);

        deliveryNoteLabel.setText("Delivery note");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        transportPanel.add(deliveryNoteLabel, gridBagConstraints);

        deliveryNoteField.setMinimumSize(new Dimension(120, 20));
        deliveryNoteField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        transportPanel.add(deliveryNoteField, gridBagConstraints);

        esugamLabel.setText("e-Sugam No.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        transportPanel.add(esugamLabel, gridBagConstraints);

        esugamField.setMinimumSize(new Dimension(120, 20));
        esugamField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        transportPanel.add(esugamField, gridBagConstraints);

        vehicleNoLabel.setText("Vehicle No.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        transportPanel.add(vehicleNoLabel, gridBagConstraints);

        vehicleNoField.setMinimumSize(new Dimension(120, 20));
        vehicleNoField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        transportPanel.add(vehicleNoField, gridBagConstraints);

        shippingMethodLabel.setText("Shipping method");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        transportPanel.add(shippingMethodLabel, gridBagConstraints);

        shippingMethodField.setMinimumSize(new Dimension(120, 20));
        shippingMethodField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        transportPanel.add(shippingMethodField, gridBagConstraints);

        lrNoLabel.setText("LR No.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        transportPanel.add(lrNoLabel, gridBagConstraints);

        lrNoField.setMinimumSize(new Dimension(120, 20));
        lrNoField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        transportPanel.add(lrNoField, gridBagConstraints);

        // These fields share the LR No. cell
        transporterIdField.setMinimumSize(new Dimension(120, 20));
        transporterIdField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        transportPanel.add(transporterIdField, gridBagConstraints);

        transporterNameField.setMinimumSize(new Dimension(120, 20));
        transporterNameField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        transportPanel.add(transporterNameField, gridBagConstraints);

        transporterGstinField.setMinimumSize(new Dimension(120, 20));
        transporterGstinField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        transportPanel.add(transporterGstinField, gridBagConstraints);

        // setSelectedIndex(0) throws IllegalArgumentException if Invoice.ESUGAM_LABELS is empty,
        // so that array must have at least one entry.
        esugamLabelComboBox.setModel(new DefaultComboBoxModel<>(Invoice.ESUGAM_LABELS));
        esugamLabelComboBox.setSelectedIndex(0);
        gridBagConstraints = new GridBagConstraints();
        // This combo, lrLabelCombo and esugamLabel all occupy cell 0,0 of transportPanel, so they
        // overlap whenever more than one of them is visible.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        transportPanel.add(esugamLabelComboBox, gridBagConstraints);

        // As with the e-Sugam combo, Invoice.LR_LABELS must not be empty or selecting index 0
        // throws.
        lrLabelCombo.setModel(new DefaultComboBoxModel<>(Invoice.LR_LABELS));
        lrLabelCombo.setSelectedIndex(0);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        transportPanel.add(lrLabelCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(transportPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 16, 15, 16);
        mainPanel.add(notesPanel, gridBagConstraints);

        // Added with default constraints, so it is placed RELATIVE next to notesPanel.
        // documentPanel is placed the same way, which means add order decides where these panels
        // appear.
        mainPanel.add(noResultsPanel, new GridBagConstraints());

        documentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        documentPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
        contentPanel.setLayout(new GridBagLayout());

        headerPanel.setLayout(new GridBagLayout());

        vendorPanel.setLayout(new GridBagLayout());

        vendorLabel.setText("Vendor");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(vendorLabel, gridBagConstraints);

        vendorField.setName("tfClient");
        vendorField.setPreferredSize(new Dimension(200, 20));
        vendorField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                onVendorFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(vendorField, gridBagConstraints);

        vendorAddressLabel.setVerticalAlignment(SwingConstants.TOP);
        vendorAddressLabel.setMaximumSize(new Dimension(280, 60));
        vendorAddressLabel.setMinimumSize(new Dimension(280, 60));
        vendorAddressLabel.setPreferredSize(new Dimension(280, 60));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(vendorAddressLabel, gridBagConstraints);

        editVendorLabel.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        editVendorLabel.setToolTipText("Edit client");
        editVendorLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        editVendorLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                editSelectedVendor(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(editVendorLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        vendorPanel.add(headerFiller, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        vendorPanel.add(leftFiller, gridBagConstraints);

        placeOfSupplyLabel.setText("Place of Supply");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(placeOfSupplyLabel, gridBagConstraints);

        placeOfSupplyField.setMinimumSize(new Dimension(200, 20));
        placeOfSupplyField.setName("tfState");
        placeOfSupplyField.setPreferredSize(new Dimension(200, 20));
        placeOfSupplyField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                onPlaceOfSupplyFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(placeOfSupplyField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The vendor block spans three header rows so the document-number and date panels sit to
        // its right.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        headerPanel.add(vendorPanel, gridBagConstraints);

        documentNumberPanel.setLayout(new GridBagLayout());

        documentNumberLabel.setText("Document Number");
        documentNumberLabel.setMaximumSize(new Dimension(120, 14));
        documentNumberLabel.setMinimumSize(new Dimension(120, 14));
        documentNumberLabel.setPreferredSize(new Dimension(120, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(documentNumberLabel, gridBagConstraints);

        poNumberLabel.setText("P.O. Number");
        poNumberLabel.setMaximumSize(new Dimension(120, 14));
        poNumberLabel.setMinimumSize(new Dimension(120, 14));
        poNumberLabel.setPreferredSize(new Dimension(120, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(poNumberLabel, gridBagConstraints);

        poNumberField.setMinimumSize(new Dimension(200, 20));
        poNumberField.setName("tfNumber"); // NOI18N
        poNumberField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(poNumberField, gridBagConstraints);

        billNumberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        billNumberHelpLabel.setToolTipText("You may change the suggested bill number according to your preferences");
        billNumberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        billNumberHelpLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent evt) {
                onBillNumberHelpEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                onBillNumberHelpExited(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(billNumberHelpLabel, gridBagConstraints);

        poNumberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        poNumberHelpLabel.setToolTipText("The Purchase Order Number entered here will appear on your bill");
        poNumberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        poNumberHelpLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent evt) {
                onPoNumberHelpEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                onPoNumberHelpExited(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(poNumberHelpLabel, gridBagConstraints);

        billNumberPanel.setLayout(new GridBagLayout());

        billNumberField.setName("tfNumber");
        billNumberField.setPreferredSize(new Dimension(95, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        billNumberPanel.add(billNumberField, gridBagConstraints);

        numberPrefixField.setPreferredSize(new Dimension(95, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        billNumberPanel.add(numberPrefixField, gridBagConstraints);

        numberSeparatorLabel.setMaximumSize(new Dimension(8, 20));
        numberSeparatorLabel.setMinimumSize(new Dimension(8, 20));
        numberSeparatorLabel.setPreferredSize(new Dimension(8, 20));
        numberSeparatorLabel.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The 8-pixel separator between the prefix and the number fills horizontally so it keeps
        // its slot in the cell.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        billNumberPanel.add(numberSeparatorLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(billNumberPanel, gridBagConstraints);

        secondNumberCheckBox.setText("Second Number");
        secondNumberCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onSecondNumberToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(secondNumberCheckBox, gridBagConstraints);

        secondNumberField.setMinimumSize(new Dimension(200, 20));
        secondNumberField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(secondNumberField, gridBagConstraints);

        secondNumberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        secondNumberHelpLabel.setToolTipText("<html>"
            + "The Second Number of the Bill, eg. <b>Bill 11-22</b></html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        documentNumberPanel.add(secondNumberHelpLabel, gridBagConstraints);

        poDateLabel.setText("P.O. Date");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(poDateLabel, gridBagConstraints);

        poDatePanel.setMinimumSize(new Dimension(80, 20));
        poDatePanel.setName("tfData"); // NOI18N
        poDatePanel.setPreferredSize(new Dimension(80, 20));
        poDatePanel.setLayout(new BoxLayout(poDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        // ipadx adds 120 pixels to the panel's preferred width of 80, giving the P.O. date picker
        // about 200 pixels, the same as the number fields above it.
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(poDatePanel, gridBagConstraints);

        poDateHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        poDateHelpLabel.setToolTipText("The Purchase Order Date entered here will appear on your invoice");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(poDateHelpLabel, gridBagConstraints);

        invoiceNumberLabel.setText("Invoice Number");
        invoiceNumberLabel.setMaximumSize(new Dimension(120, 14));
        invoiceNumberLabel.setMinimumSize(new Dimension(120, 14));
        invoiceNumberLabel.setPreferredSize(new Dimension(120, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(invoiceNumberLabel, gridBagConstraints);

        invoiceNumberField.setMinimumSize(new Dimension(200, 20));
        invoiceNumberField.setName("tfNumber"); // NOI18N
        invoiceNumberField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(invoiceNumberField, gridBagConstraints);

        invoiceNumberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        invoiceNumberHelpLabel.setToolTipText("Original Invoice number");
        invoiceNumberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        invoiceNumberHelpLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent evt) {
                onInvoiceNumberHelpExited(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                onInvoiceNumberHelpEntered(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(invoiceNumberHelpLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        headerPanel.add(documentNumberPanel, gridBagConstraints);

        datesPanel.setLayout(new GridBagLayout());

        issueDateLabel.setText("Issue Date");
        issueDateLabel.setPreferredSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(issueDateLabel, gridBagConstraints);

        issueDatePanel.setMinimumSize(new Dimension(80, 20));
        issueDatePanel.setName("tfData"); // NOI18N
        // Same sizing as the issue date panel: a width of 10 padded by ipadx 120.
        issueDatePanel.setPreferredSize(new Dimension(10, 20));
        issueDatePanel.setLayout(new BoxLayout(issueDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The preferred width is only 10, so the visible width comes mainly from ipadx 120 plus
        // the horizontal fill.
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(issueDatePanel, gridBagConstraints);

        paymentTermsLabel.setText("Payment Terms");
        paymentTermsLabel.setToolTipText("Selecting a Payment Term will recalculate the Due Date");
        paymentTermsLabel.setPreferredSize(new Dimension(90, 14));
        paymentTermsLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent evt) {
                onPaymentTermsLabelExited(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                onPaymentTermsLabelEntered(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(paymentTermsLabel, gridBagConstraints);

        paymentTermsCombo.setMaximumRowCount(9);
        // The order of these entries is the index order of the model. Any code that selects a term
        // by index depends on it.
        paymentTermsCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Net 7", "Net 10", "Net 15", "Net 30", "Net 45", "Net 60",
                "Net 90", "Due On Receipt", "Due On The Specified Date"}));
        paymentTermsCombo.setToolTipText("Selecting a Payment Term will recalculate the Due Date");
        paymentTermsCombo.setPreferredSize(new Dimension(174, 20));
        // Each change of payment term fires DESELECTED and then SELECTED. A programmatic
        // setSelectedItem also fires these events, unlike the action listeners on the check boxes.
        paymentTermsCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onPaymentTermsChanged(evt);
            }
        });
        paymentTermsCombo.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent evt) {
                onPaymentTermsComboExited(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                onPaymentTermsComboEntered(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(paymentTermsCombo, gridBagConstraints);

        dueDateLabel.setText("Due Date");
        dueDateLabel.setPreferredSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(dueDateLabel, gridBagConstraints);

        dueDatePanel.setMinimumSize(new Dimension(80, 20));
        dueDatePanel.setName("tfData"); // NOI18N
        dueDatePanel.setPreferredSize(new Dimension(10, 20));
        dueDatePanel.setLayout(new BoxLayout(dueDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(dueDatePanel, gridBagConstraints);

        pricesAreLabel.setText("Prices are");
        pricesAreLabel.setToolTipText("");
        pricesAreLabel.setPreferredSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(pricesAreLabel, gridBagConstraints);

        taxModeCombo.setMaximumRowCount(9);
        taxModeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Exclusive of taxes", "Inclusive of taxes"}));
        taxModeCombo.setToolTipText("");
        taxModeCombo.setPreferredSize(new Dimension(174, 20));
        // Fires for both the deselected and the newly selected entry. The two entries are at
        // indexes 0 (exclusive) and 1 (inclusive).
        taxModeCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onPriceTypeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(taxModeCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        headerPanel.add(datesPanel, gridBagConstraints);

        currencyPanel.setLayout(new GridBagLayout());
        // Hidden until code elsewhere makes it visible. Its children have their own visibility
        // flags as well.
        currencyPanel.setVisible(false);

        currencySeparator.setMaximumSize(new Dimension(500, 2));
        currencySeparator.setMinimumSize(new Dimension(500, 2));
        currencySeparator.setPreferredSize(new Dimension(500, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        currencyPanel.add(currencySeparator, gridBagConstraints);

        importCurrencyLabel.setText("Import currency");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        currencyPanel.add(importCurrencyLabel, gridBagConstraints);

        currencyField.setMinimumSize(new Dimension(200, 20));
        currencyField.setName("tfCurrency"); // NOI18N
        currencyField.setPreferredSize(new Dimension(200, 20));
        currencyField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                onCurrencyFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        currencyPanel.add(currencyField, gridBagConstraints);

        exchangeRateField.setMinimumSize(new Dimension(150, 20));
        exchangeRateField.setVisible(false);
        exchangeRateField.setName("tfNumber"); // NOI18N
        exchangeRateField.setPreferredSize(new Dimension(150, 20));
        // The exchange rate feeds the converted total, so each keystroke recalculates totals and
        // balance even while the field is hidden.
        exchangeRateField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Totals are updated before the balance because the balance is derived from the
                // total. Swapping the two calls would leave the balance one change behind.
                updateTotals();
                updateBalance();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotals();
                updateBalance();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotals();
                updateBalance();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        currencyPanel.add(exchangeRateField, gridBagConstraints);

        // "#curr#" is a placeholder token inside the label text. It appears again in
        // convertedTotalLabel, so any code that fills it in must search for this exact token.
        conversionRateLabel.setText("Conversion rate 1 #curr#");
        conversionRateLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        currencyPanel.add(conversionRateLabel, gridBagConstraints);

        baseCurrencyLabel.setText("INR");
        baseCurrencyLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        currencyPanel.add(baseCurrencyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The currency panel starts hidden and spans the number and date columns under them.
        // Showing it adds a third header row.
        headerPanel.add(currencyPanel, gridBagConstraints);

        // No gridx or gridy is set, so the header is placed with the RELATIVE defaults. That puts
        // it in row 0, above the separator at row 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(headerPanel, gridBagConstraints);

        productEntryPanel.setLayout(new GridBagLayout());

        productLabel.setText("Product/Service");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(productLabel, gridBagConstraints);

        productField.setMinimumSize(new Dimension(250, 20));
        productField.setName("tfProductService");
        productField.setPreferredSize(new Dimension(250, 20));
        productField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                onProductFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(productField, gridBagConstraints);

        quantityField.setMinimumSize(new Dimension(80, 20));
        quantityField.setName("tfQTY"); // NOI18N
        quantityField.setPreferredSize(new Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(quantityField, gridBagConstraints);

        quantityLabel.setText("QTY");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(quantityLabel, gridBagConstraints);

        purchaseRateLabel.setText("Purchase Rate");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(purchaseRateLabel, gridBagConstraints);

        purchaseRateField.setMinimumSize(new Dimension(80, 20));
        purchaseRateField.setName("tfPrice"); // NOI18N
        purchaseRateField.setPreferredSize(new Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(purchaseRateField, gridBagConstraints);

        taxLabel.setText("Tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(taxLabel, gridBagConstraints);

        taxField.setMinimumSize(new Dimension(85, 20));
        taxField.setName("tfTax");
        taxField.setPreferredSize(new Dimension(85, 20));
        taxField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                onTaxFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(taxField, gridBagConstraints);

        addButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png"));
        addButton.setText("ADD");
        addButton.setName("bAdd");
        // Tab from ADD jumps straight to the "Discount on ALL" box and skips the components laid
        // out in between.
        addButton.setNextFocusableComponent(discountAllCheckBox);
        // A mouse press reaches this handler before the button fires its action, which happens on
        // release. So onAddButtonPressed runs before addProductToBill for a click, but keyboard
        // activation fires only the action.
        addButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                onAddButtonPressed(evt);
            }
        });
        addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                addProductToBill(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 11;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(addButton, gridBagConstraints);

        descriptionLabel.setText("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionLabel, gridBagConstraints);

        descriptionField.setMinimumSize(new Dimension(200, 20));
        descriptionField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionField, gridBagConstraints);

        productHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        productHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>."
            + "<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        productHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        productHelpLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent evt) {
                onProductHelpExited(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                onProductHelpEntered(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(productHelpLabel, gridBagConstraints);

        uomLabel.setText("UoM");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(uomLabel, gridBagConstraints);

        uomField.setMinimumSize(new Dimension(95, 20));
        uomField.setName("tfTax"); // NOI18N
        uomField.setPreferredSize(new Dimension(95, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(uomField, gridBagConstraints);

        inlineDiscountLabel.setText("Discount (%)");
        inlineDiscountLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(inlineDiscountLabel, gridBagConstraints);

        inlineDiscountField.setVisible(false);
        inlineDiscountField.setMinimumSize(new Dimension(85, 20));
        inlineDiscountField.setPreferredSize(new Dimension(85, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(inlineDiscountField, gridBagConstraints);

        cessLabel.setText("CESS (%)");
        cessLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(cessLabel, gridBagConstraints);

        cessPercentField.setMinimumSize(new Dimension(65, 20));
        cessPercentField.setPreferredSize(new Dimension(65, 20));
        cessPercentField.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(cessPercentField, gridBagConstraints);

        cessPlusLabel.setText("+");
        cessPlusLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        productEntryPanel.add(cessPlusLabel, gridBagConstraints);

        cessAmountField.setMinimumSize(new Dimension(65, 20));
        cessAmountField.setPreferredSize(new Dimension(65, 20));
        cessAmountField.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(cessAmountField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        // The rows of contentPanel are: 0 header, 1 separator, 2 product entry, 3 item list, 4
        // bottom options and totals. Moving one row needs the others renumbered.
        contentPanel.add(productEntryPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        contentPanel.add(productsSeparator, gridBagConstraints);

        bottomPanel.setLayout(new GridBagLayout());

        totalsPanel.setLayout(new GridBagLayout());

        totalsSeparator.setPreferredSize(new Dimension(300, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        totalsPanel.add(totalsSeparator, gridBagConstraints);

        subtotalLabel.setFont(new Font("Tahoma", 0, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        totalsPanel.add(subtotalLabel, gridBagConstraints);

        subtotalValueLabel.setFont(new Font("Tahoma", 0, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        totalsPanel.add(subtotalValueLabel, gridBagConstraints);

        totalLabel.setFont(new Font("Tahoma", 1, 12));
        totalLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The negative top inset pulls the total row up against the separator and the spacer above
        // it.
        gridBagConstraints.insets = new Insets(-5, 5, 5, 5);
        totalsPanel.add(totalLabel, gridBagConstraints);

        totalValueLabel.setFont(new Font("Tahoma", 1, 12));
        totalValueLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(-5, 5, 5, 10);
        totalsPanel.add(totalValueLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        totalsPanel.add(totalsSpacer, gridBagConstraints);

        inclusiveTaxLabel.setFont(new Font("Tahoma", 0, 12));
        inclusiveTaxLabel.setText("<html><i>* Inclusive of Taxes</i></html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        totalsPanel.add(inclusiveTaxLabel, gridBagConstraints);

        convertedTotalLabel.setFont(new Font("Tahoma", 0, 12));
        // Uses the same "#curr#" token as conversionRateLabel.
        convertedTotalLabel.setText("<html><b>Total (#curr#)</b></html>");
        convertedTotalLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        totalsPanel.add(convertedTotalLabel, gridBagConstraints);

        convertedTotalValueLabel.setFont(new Font("Tahoma", 0, 12));
        convertedTotalValueLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        totalsPanel.add(convertedTotalValueLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        bottomPanel.add(totalsPanel, gridBagConstraints);

        optionsPanel.setLayout(new GridBagLayout());

        paymentTypeLabel.setText("Payment Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paymentTypeLabel, gridBagConstraints);

        // The amount-paid row sits directly under the payment type at row 12. The notes area to
        // its right spans both rows.
        amountPaidLabel.setText("Amount Paid");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(amountPaidLabel, gridBagConstraints);

        paymentTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Cash", "Cash memo", "Credit Card", "Check", "Cheque",
                "Bank Transfer", "Pay slip", "Other"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paymentTypeComboBox, gridBagConstraints);

        paidAmountField.setMinimumSize(new Dimension(50, 20));
        paidAmountField.setPreferredSize(new Dimension(75, 20));
        paidAmountField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // The paid amount does not affect the total, so only the balance is recomputed
                // here.
                updateBalance();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateBalance();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateBalance();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paidAmountField, gridBagConstraints);

        paymentNotesLabel.setText("Notes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paymentNotesLabel, gridBagConstraints);

        paymentNotesScrollPane.setBorder(null);
        paymentNotesScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        paymentNotesScrollPane.setPreferredSize(new Dimension(150, 50));

        paymentNoteArea.setColumns(30);
        paymentNoteArea.setFont(new Font("Tahoma", 0, 11));
        paymentNoteArea.setLineWrap(true);
        paymentNoteArea.setRows(3);
        paymentNoteArea.setWrapStyleWord(true);
        paymentNoteArea.setName("taNotes1");
        paymentNotesScrollPane.setViewportView(paymentNoteArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 11;
        // The notes area spans rows 11 and 12, matching the height of the payment type and amount
        // rows.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paymentNotesScrollPane, gridBagConstraints);

        paidCheckBox.setText("Add Payment");
        paidCheckBox.setMaximumSize(new Dimension(170, 23));
        paidCheckBox.setMinimumSize(new Dimension(170, 23));
        paidCheckBox.setName("cbIsPaid");
        paidCheckBox.setPreferredSize(new Dimension(170, 23));
        paidCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onPaidToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paidCheckBox, gridBagConstraints);

        // This filler shares cell 0,11 with paidCheckBox and spans rows 11 and 12. Its fixed
        // height of 70 keeps the payment rows from collapsing when their contents are hidden.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridheight = 2;
        optionsPanel.add(paymentTypeSpacer, gridBagConstraints);

        payOnlinePanel.setLayout(new GridBagLayout());

        payEmailField.setMinimumSize(new Dimension(215, 20));
        payEmailField.setPreferredSize(new Dimension(215, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        payOnlinePanel.add(payEmailField, gridBagConstraints);

        payOnlineCheckBox.setText("Get Paid Online (PayPal)");
        payOnlineCheckBox.setMaximumSize(new Dimension(170, 23));
        payOnlineCheckBox.setMinimumSize(new Dimension(170, 23));
        payOnlineCheckBox.setName("cbIsPaid");
        payOnlineCheckBox.setPreferredSize(new Dimension(170, 23));
        payOnlineCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onPayOnlineToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        payOnlinePanel.add(payOnlineCheckBox, gridBagConstraints);

        payOnlineHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        payOnlineHelpLabel.setToolTipText("<html> "
            + "In order to receive faster payment via PayPal, insert your PayPal account email address here. "
            + " <br>A direct link to this secure online payment system will be available on your invoice. </html>");
        payOnlineHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        payOnlineHelpLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent evt) {
                onPayOnlineHelpExited(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                onPayOnlineHelpEntered(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        payOnlinePanel.add(payOnlineHelpLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionsPanel.add(payOnlinePanel, gridBagConstraints);

        // paymentSpacer is a third component in cell 0,11, which gives that row a fixed minimum
        // height of 30.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        optionsPanel.add(paymentSpacer, gridBagConstraints);

        discountPanel.setLayout(new GridBagLayout());

        discountAllCheckBox.setText("Discount on ALL");
        discountAllCheckBox.setMaximumSize(new Dimension(220, 23));
        discountAllCheckBox.setMinimumSize(new Dimension(220, 23));
        discountAllCheckBox.setPreferredSize(new Dimension(220, 23));
        discountAllCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onDiscountAllToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        discountPanel.add(discountAllCheckBox, gridBagConstraints);

        discountField.setMinimumSize(new Dimension(50, 20));
        discountField.setPreferredSize(new Dimension(50, 20));
        // After a warning, an out-of-range discount is reset to the nearest bound
        discountField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Totals and balance are recomputed before the range check, so an out-of-range
                // value is briefly applied. When the deferred setText later replaces it, the
                // listener runs again with the clamped value.
                applyGlobalDiscount();
                updateTotals();
                updateBalance();
                try {
                    // An empty, partial or non-numeric entry (for example "" or "-") makes the
                    // BigDecimal constructor throw. The catch below ignores it, so nothing is
                    // clamped or warned about while the user is still typing.
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    // compareTo ignores scale, so "100", "100.0" and "100.00" all count as equal
                    // to HUNDRED and pass the check. Only values strictly below 0 or strictly
                    // above 100 trigger the warning.
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(parentDialog, "The discount percentage should be greater than 0 and smaller than"
                            + " or equal to 100", "Warning");
                        // Changing a document's text from inside its own DocumentListener throws
                        // IllegalStateException in Swing, so the clamp is deferred with
                        // invokeLater until this notification has finished.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                // The clamped values 0.00 and 100.00 are themselves in range.
                                // Re-entering this listener after setText therefore shows no
                                // second warning and does not loop.
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    // setText fires a removeUpdate and then an insertUpdate on
                                    // this same listener, so discount, totals and balance are
                                    // recomputed again with the clamped value.
                                    discountField.setText("0.00");
                                    // The text is selected after clamping so the user's next
                                    // keystroke replaces it.
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(HUNDRED) > 0) {
                                    discountField.setText("100.00");
                                    discountField.selectAll();
                                }
                            }
                        });
                    }
                } catch (Exception e1) {
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // Same sequence as insertUpdate: apply the discount, recompute totals, then the
                // balance, and only then check the range. Deleting characters can also leave an
                // unparseable string, which is ignored.
                applyGlobalDiscount();
                updateTotals();
                updateBalance();
                try {
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(parentDialog, "The discount percentage should be greater than 0 and smaller than"
                            + " or equal to 100", "Warning");
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    discountField.setText("0.00");
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(HUNDRED) > 0) {
                                    discountField.setText("100.00");
                                    discountField.selectAll();
                                }
                            }
                        });
                    }
                } catch (Exception e1) {
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Plain-text documents do not normally fire attribute changes, but the same
                // handling is kept so every document event leads to one recomputation.
                applyGlobalDiscount();
                updateTotals();
                updateBalance();
                try {
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(parentDialog, "The discount percentage should be greater than 0 and smaller than"
                            + " or equal to 100", "Warning");
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    discountField.setText("0.00");
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(HUNDRED) > 0) {
                                    discountField.setText("100.00");
                                    discountField.selectAll();
                                }
                            }
                        });
                    }
                } catch (Exception e1) {
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        discountPanel.add(discountField, gridBagConstraints);

        discountPercentLabel.setFont(new Font("Segoe UI", 0, 14));
        discountPercentLabel.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        discountPanel.add(discountPercentLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionsPanel.add(discountPanel, gridBagConstraints);

        roundOffCheckBox.setText("Round off the total (no decimals)");
        // An ItemListener also fires when setSelected is called from code, so restoring a saved
        // state through setSelected triggers onRoundOffChanged. Check boxes that use
        // ActionListener instead react only to user clicks or doClick.
        roundOffCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onRoundOffChanged(evt);
            }
        });
        roundOffCheckBox.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(roundOffCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        optionsPanel.add(bottomSpacer, gridBagConstraints);

        shippingPanel.setLayout(new GridBagLayout());

        shippingCheckBox.setText("Add Shipping and Packaging costs");
        shippingCheckBox.setMaximumSize(new Dimension(220, 23));
        shippingCheckBox.setMinimumSize(new Dimension(220, 23));
        shippingCheckBox.setPreferredSize(new Dimension(220, 23));
        shippingCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onShippingToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCheckBox, gridBagConstraints);

        shippingPriceField.setMinimumSize(new Dimension(85, 20));
        shippingPriceField.setPreferredSize(new Dimension(85, 20));
        shippingPriceField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Shipping cost changes the total, so the same order applies here: totals first,
                // then balance.
                updateTotals();
                updateBalance();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotals();
                updateBalance();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotals();
                updateBalance();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingPriceField, gridBagConstraints);

        shippingSuffixLabel.setFont(new Font("Segoe UI", 0, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        shippingPanel.add(shippingSuffixLabel, gridBagConstraints);

        shippingTaxLabel.setText("Shipping tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingTaxLabel, gridBagConstraints);

        shippingTaxField.setMinimumSize(new Dimension(85, 20));
        shippingTaxField.setName("tfTax");
        shippingTaxField.setPreferredSize(new Dimension(85, 20));
        shippingTaxField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                onShippingTaxFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingTaxField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionsPanel.add(shippingPanel, gridBagConstraints);

        paymentSeparator.setMaximumSize(new Dimension(291, 2));
        paymentSeparator.setMinimumSize(new Dimension(291, 2));
        paymentSeparator.setPreferredSize(new Dimension(291, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        optionsPanel.add(paymentSeparator, gridBagConstraints);

        // The label is styled as a link, but clicking it calls payBill directly. The href value is
        // never opened.
        addPaymentLinkLabel.setText("<html><a href=\"url\">Add Payment</a></html>");
        addPaymentLinkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        addPaymentLinkLabel.addMouseListener(new MouseAdapter() {

            // This reacts on mouse press, not on a full click, so pressing and then dragging off
            // the label still triggers payBill.
            @Override
            public void mousePressed(MouseEvent evt) {
                payBill(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        optionsPanel.add(addPaymentLinkLabel, gridBagConstraints);

        moreOptionsButton.setText("More Options");
        moreOptionsButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png"));
        moreOptionsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                openDocumentOptions(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 8, 5, 5);
        optionsPanel.add(moreOptionsButton, gridBagConstraints);

        quantityNoDecimalCheckBox.setText("Do not use decimal places for Quantity");
        quantityNoDecimalCheckBox.setVisible(false);
        // As an ItemListener, this reacts to programmatic setSelected as well as to user clicks.
        quantityNoDecimalCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onQuantityDecimalsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(quantityNoDecimalCheckBox, gridBagConstraints);

        // The box starts selected. setSelected raises no action event, so onAdvancePaymentToggled
        // does not run for this initial state.
        advancePaymentCheckBox.setSelected(true);
        advancePaymentCheckBox.setText("Add as Advance Payment");
        advancePaymentCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onAdvancePaymentToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(advancePaymentCheckBox, gridBagConstraints);

        inlineDiscountCheckBox.setText("Show Inline Discount");
        inlineDiscountCheckBox.setVisible(false);
        // Fires on programmatic selection changes too, so initialising this box from saved data
        // runs onInlineDiscountChanged.
        inlineDiscountCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onInlineDiscountChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(inlineDiscountCheckBox, gridBagConstraints);

        reverseChargeCheckBox.setText("Subject to Reverse Charges");
        // Reacts to every selection change, whether it comes from the user or from code.
        reverseChargeCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onReverseChargeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(reverseChargeCheckBox, gridBagConstraints);

        showCessCheckBox.setText("Show CESS");
        // Fires on programmatic changes as well as clicks.
        showCessCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onShowCessChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(showCessCheckBox, gridBagConstraints);

        taxSourcePanel.setLayout(new GridBagLayout());

        taxSourceCheckBox.setMaximumSize(new Dimension(20, 23));
        taxSourceCheckBox.setMinimumSize(new Dimension(20, 23));
        taxSourceCheckBox.setPreferredSize(new Dimension(20, 23));
        taxSourceCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onTaxSourceToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        taxSourcePanel.add(taxSourceCheckBox, gridBagConstraints);

        taxSourcePercentField.setMinimumSize(new Dimension(50, 20));
        taxSourcePercentField.setPreferredSize(new Dimension(50, 20));
        // Percentage edits go through TaxSourceDocumentListener, not an inline listener.
        taxSourcePercentField.getDocument().addDocumentListener(new TaxSourceDocumentListener());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        taxSourcePanel.add(taxSourcePercentField, gridBagConstraints);

        taxSourcePercentLabel.setFont(new Font("Segoe UI", 0, 14));
        taxSourcePercentLabel.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        taxSourcePanel.add(taxSourcePercentLabel, gridBagConstraints);

        // The integer keys 0, 1 and 2 are the values kept in each ComboBoxKeyLabel. If items are
        // reordered, the keys must move with their labels or a stored selection would map to the
        // wrong tax type.
        taxSourceTypeComboBox.setModel(new DefaultComboBoxModel<>(new Object[]{new ComboBoxKeyLabel(0, "Apply TDS"),
                new ComboBoxKeyLabel(1, "Apply TCS"), new ComboBoxKeyLabel(2, "Apply TCS 206C(1H)")}));
        taxSourceTypeComboBox.setMaximumSize(new Dimension(200, 26));
        taxSourceTypeComboBox.setMinimumSize(new Dimension(200, 26));
        taxSourceTypeComboBox.setPreferredSize(new Dimension(200, 26));
        // An ItemListener on a JComboBox fires twice per change, once with DESELECTED for the old
        // item and once with SELECTED for the new one. The handler has to tell these apart to
        // avoid acting twice.
        taxSourceTypeComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onTaxSourceTypeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        taxSourcePanel.add(taxSourceTypeComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionsPanel.add(taxSourcePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        bottomPanel.add(optionsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // The bottom area fills its cell both ways, so the options on the left and the totals on
        // the right share the full width.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(bottomPanel, gridBagConstraints);

        // BoxLayout stacks the item rows vertically in the order they are added. The maximum
        // height of 500 is a hint that the GridBagLayout parent does not enforce.
        itemsPanel.setMaximumSize(new Dimension(0, 500));
        itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel.add(itemsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        documentPanel.add(contentPanel, gridBagConstraints);

        documentDataHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        documentDataHeaderPanel.setLayout(new GridBagLayout());

        documentDataLabel.setFont(new Font("Tahoma", 0, 12));
        documentDataLabel.setText("Document Data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentDataHeaderPanel.add(documentDataLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        documentPanel.add(documentDataHeaderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 0, 15);
        // This is also relative placement. Its cell follows from add order, not from explicit
        // coordinates.
        mainPanel.add(documentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainPanel, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes set above, so it must come after every
        // component has been added.
        pack();
    }

}
