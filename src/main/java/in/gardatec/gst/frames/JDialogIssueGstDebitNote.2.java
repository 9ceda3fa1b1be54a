package in.gardatec.gst.frames;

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
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.DebitNote;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Dialog for entering a GST debit note: party, place of supply, linked invoice, dates, line items,
 * discount, shipping, payment and notes. It implements Observer so it can receive updates from
 * observables it is registered with.
 */
public class JDialogIssueGstDebitNote extends JDialog implements Observer {

    private static final long serialVersionUID = -2545427401240439342L;
    // Date pickers
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;
    // A collection of all the records
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * The filter is passed as an SQL fragment starting with AND, so client suggestions are limited
     * to rows whose deleted flag is 'n'.
     */
    private SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");

    /**
     * The same deleted = 'n' fragment limits product suggestions to rows not marked deleted.
     */
    private SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxesAutosuggester = new SBACTaxes();
    private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);

    private SBACInvoices invoicesAutosuggester = new SBACInvoices(Common.connection);
    private JDialogIssueGstDebitNote ownerDialog;

    /**
     * Number of decimal places used for amounts. It starts at 2 unless changed elsewhere.
     */
    private int decimalPlaces = 2; // 2 decimal points by default
    private int counter = 0;
    private String currencySymbol;
    Integer editCounter = 0;

    public brivomex.beans.DebitNote debitNotes = null;
    private SBACStates statesAutosuggester = new SBACStates(Common.connection, true);
    /**
     * Upper bound for the discount percentage check in the discountField listener.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    // Variables declaration - do not modify
    private JButton moreOptionsButton;
    private JCheckBox addPaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox discountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JComboBox partyTypeComboBox;
    private JComboBox reasonCombo;
    private Box.Filler clientFiller;
    private Box.Filler tallFiller;
    private Box.Filler wideFiller;
    private Box.Filler spacerFiller2;
    private Box.Filler spacerFiller;
    private Box.Filler smallFiller;
    private JPanel invoiceDatePanel;
    private JButton addButton;
    private JButton previewButton;
    private JCheckBox defaultNoteCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JComboBox paymentTypeCombo;
    private JLabel editClientIcon;
    private JLabel addressLabel;
    private JLabel privateNotesLabel;
    private JLabel leftTotalLabel;
    private JLabel documentDataLabel;
    private JLabel advancedLabel3;
    private JLabel advancedLabel2;
    private JLabel advancedLabel1;
    private JLabel descriptionLabel;
    private JLabel documentNumberLabel;
    private JLabel uomLabel;
    private JLabel qtyLabel;
    private JLabel issueDateLabel;
    private JLabel invoiceDateLabel;
    private JLabel unitPriceLabel;
    private JLabel addPaymentLinkLabel;
    private JLabel discountLabel;
    private JLabel documentNumberHelpIcon;
    private JLabel invoiceHelpIcon;
    private JLabel extraChargeLabel;
    private JLabel currencyLabel;
    private JLabel leftSummaryLabel;
    private JLabel productLabelsHelpIcon;
    private JLabel boldLabel;
    private JLabel rightSummaryLabel;
    private JPanel issueDatePanel;
    private JPanel extraFieldsPanel;
    private JPanel clientPanel;
    private JPanel documentNumberPanel;
    private JPanel datesPanel;
    private JPanel documentPanel;
    private JPanel discountPanel;
    private JPanel contentPanel;
    private JPanel headerPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel paymentPanel;
    private JPanel contentPanel2;
    private JPanel notesPanel;
    private JPanel productPanel;
    private JPanel shippingPanel;
    private JPanel summaryPanel;
    private JPanel mainPanel;
    private JPanel documentDataHeaderPanel;
    private JPanel bottomPanel;
    private JScrollPane notesScrollPane1;
    private JScrollPane notesScrollPane2;
    private JScrollPane advancedScrollPane;
    private JSeparator separator1;
    private JSeparator separator;
    private JSeparator separator2;
    private JSeparator separator3;
    private JTextArea debitNoteNotesArea;
    private JTextArea paymentNoteArea;
    private JTextArea internalNotesArea;
    private JTextField descriptionField;
    private JTextField discountField;
    private JTextField extraChargeField;
    private JTextField priceField;
    private JTextField quantityField;
    private JTextField shippingField;
    private JLabel cessLabel;
    private JLabel dueDateLabel;
    private JLabel inclusiveTaxLabel;
    private JLabel invoiceNoLabel;
    private JLabel clientNoteLabel;
    private JLabel placeOfSupplyTitleLabel;
    private JLabel productLabel;
    private JLabel reasonLabel;
    private JLabel reasonHelpIcon;
    private JLabel shippingTaxLabel;
    private JLabel taxLabel;
    private JPanel dueDatePanel;

    private SBACPanelTextField clientAutosuggester;
    private SBACPanelTextField invoiceField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField statePanel;
    private SBACPanelTextField productTaxField;
    private SBACPanelTextField unitField;
    private JTextField amountPaidField;
    private JTextField cessField;
    private JTextField numberField;

    // End of variables declaration

    /**
     * Instantiate GUI components and create the layout
     */
    private void initComponents() {
        mainPanel = new JPanel();
        notesPanel = new JPanel();
        clientNoteLabel = new JLabel();
        privateNotesLabel = new JLabel();
        previewButton = new JButton();
        notesScrollPane1 = new JScrollPane();
        debitNoteNotesArea = new JTextArea();

        // Every edit of the client note, including each single keystroke and deletion, calls
        // updateNoteCheckBox so the default-note checkbox follows the text.
        debitNoteNotesArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateNoteCheckBox();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateNoteCheckBox();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateNoteCheckBox();
            }
        });
        notesScrollPane2 = new JScrollPane();
        internalNotesArea = new JTextArea();
        defaultNoteCheckBox = new JCheckBox();
        spacerFiller = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
        noResultsPanel = new JPanelNoResults();
        documentPanel = new JPanel();
        contentPanel = new JPanel();
        headerPanel = new JPanel();
        clientPanel = new JPanel();
        clientAutosuggester = new SBACPanelTextField(clientsAutosuggester, true, true);
        editClientIcon = new JLabel();
        clientFiller = new Box.Filler(new Dimension(25, 0), new Dimension(25, 0), new Dimension(25, 0));
        statePanel = new SBACPanelTextField(statesAutosuggester, false, false);
        placeOfSupplyTitleLabel = new JLabel();
        addressLabel = new JLabel();
        partyTypeComboBox = new JComboBox<>();
        documentNumberPanel = new JPanel();
        documentNumberLabel = new JLabel();
        invoiceNoLabel = new JLabel();
        documentNumberHelpIcon = new JLabel();
        invoiceHelpIcon = new JLabel();
        numberField = new JTextField();
        reasonLabel = new JLabel();
        reasonCombo = new JComboBox<>();
        reasonHelpIcon = new JLabel();
        invoiceField = new SBACPanelTextField(invoicesAutosuggester, false, false);
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        issueDatePanel = new JPanel();
        dueDateLabel = new JLabel();
        dueDatePanel = new JPanel();
        invoiceDateLabel = new JLabel();
        invoiceDatePanel = new JPanel();
        separator2 = new JSeparator();
        bottomPanel = new JPanel();
        summaryPanel = new JPanel();
        separator3 = new JSeparator();
        leftSummaryLabel = new JLabel();
        rightSummaryLabel = new JLabel();
        leftTotalLabel = new JLabel();
        boldLabel = new JLabel();
        wideFiller = new Box.Filler(new Dimension(300, 0), new Dimension(300, 0), new Dimension(300, 0));
        inclusiveTaxLabel = new JLabel();
        paymentPanel = new JPanel();
        tallFiller = new Box.Filler(new Dimension(0, 70), new Dimension(0, 70), new Dimension(0, 70));
        spacerFiller2 = new Box.Filler(new Dimension(0, 30), new Dimension(0, 30), new Dimension(0, 30));
        roundOffCheckBox = new JCheckBox();
        smallFiller = new Box.Filler(new Dimension(0, 15), new Dimension(0, 15), new Dimension(0, 15));
        shippingPanel = new JPanel();
        shippingCheckBox = new JCheckBox();
        shippingField = new JTextField();
        currencyLabel = new JLabel();
        shippingTaxField = new SBACPanelTextField(taxesAutosuggester, true, true, true);
        shippingTaxLabel = new JLabel();
        separator1 = new JSeparator();
        moreOptionsButton = new JButton();
        paymentTypeCombo = new JComboBox<>();
        advancedLabel1 = new JLabel();
        advancedLabel2 = new JLabel();
        addPaymentCheckBox = new JCheckBox();
        amountPaidField = new JTextField();
        advancedScrollPane = new JScrollPane();
        paymentNoteArea = new JTextArea();
        contentPanel2 = new JPanel();
        extraChargeField = new JTextField();
        payOnlineCheckBox = new JCheckBox();
        extraChargeLabel = new JLabel();
        advancedLabel3 = new JLabel();
        separator = new JSeparator();
        addPaymentLinkLabel = new JLabel();
        discountPanel = new JPanel();
        discountCheckBox = new JCheckBox();
        discountField = new JTextField();
        discountLabel = new JLabel();
        quantityNoDecimalCheckBox = new JCheckBox();
        cessCheckBox = new JCheckBox();
        extraFieldsPanel = new JPanel();
        productPanel = new JPanel();
        productLabel = new JLabel();
        productField = new SBACPanelTextField(productsAutosuggester, true, true);
        quantityField = new JTextField();
        qtyLabel = new JLabel();
        unitPriceLabel = new JLabel();
        priceField = new JTextField();
        taxLabel = new JLabel();

        productTaxField = new SBACPanelTextField(taxesAutosuggester, true, true, true);

        addButton = new JButton();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        productLabelsHelpIcon = new JLabel();
        uomLabel = new JLabel();
        unitField = new SBACPanelTextField(uomAutosuggester, false, false, false);
        cessField = new JTextField();
        cessLabel = new JLabel();
        documentDataHeaderPanel = new JPanel();
        documentDataLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Debit Note");
        // Window listeners run before JDialog applies DISPOSE_ON_CLOSE, so confirmClose sees the
        // windowClosing event while the dialog still exists.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                confirmClose(evt);
            }
        });

        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        notesPanel.setBackground(new Color(229, 235, 242));
        notesPanel.setLayout(new GridBagLayout());

        clientNoteLabel.setText("Note for Client");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(clientNoteLabel, gridBagConstraints);

        privateNotesLabel.setText("Private Notes (not shown to client)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(privateNotesLabel, gridBagConstraints);

        // The Font style argument 1 is Font.BOLD and 0 is Font.PLAIN.
        previewButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        previewButton.setForeground(new Color(35, 130, 165));
        previewButton.setIcon(new ImageIcon("./images/buttons/ico_right.png")); // NOI18N
        previewButton.setText("Preview Document");
        previewButton.setName("bPreview"); // NOI18N
        previewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createDebitNote(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(previewButton, gridBagConstraints);

        notesScrollPane1.setBorder(null);
        notesScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        debitNoteNotesArea.setColumns(30);
        debitNoteNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        debitNoteNotesArea.setLineWrap(true);
        debitNoteNotesArea.setRows(5);
        debitNoteNotesArea.setWrapStyleWord(true);
        debitNoteNotesArea.setName("taNotes1");
        notesScrollPane1.setViewportView(debitNoteNotesArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(notesScrollPane1, gridBagConstraints);

        notesScrollPane2.setBorder(null);
        notesScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        internalNotesArea.setColumns(30);
        internalNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        internalNotesArea.setLineWrap(true);
        internalNotesArea.setRows(5);
        internalNotesArea.setWrapStyleWord(true);
        internalNotesArea.setName("taNotes2");
        notesScrollPane2.setViewportView(internalNotesArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(notesScrollPane2, gridBagConstraints);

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
        notesPanel.add(spacerFiller, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 16, 15, 16);
        mainPanel.add(notesPanel, gridBagConstraints);

        // Added with default constraints, so it lands in the next free cell after notesPanel.
        mainPanel.add(noResultsPanel, new GridBagConstraints());

        documentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        documentPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
        contentPanel.setLayout(new GridBagLayout());

        headerPanel.setLayout(new GridBagLayout());

        clientPanel.setLayout(new GridBagLayout());

        clientAutosuggester.setName("tfClient"); // NOI18N
        clientAutosuggester.setPreferredSize(new Dimension(200, 20));
        clientAutosuggester.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                handlePartyFocus(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(clientAutosuggester, gridBagConstraints);

        editClientIcon.setIcon(new ImageIcon("./images/buttons/Pencil.png")); // NOI18N
        editClientIcon.setToolTipText("Edit client"); // NOI18N
        editClientIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        editClientIcon.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                editParty(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(editClientIcon, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        clientPanel.add(clientFiller, gridBagConstraints);

        statePanel.setMinimumSize(new Dimension(200, 20));
        statePanel.setName("tfState"); // NOI18N
        statePanel.setPreferredSize(new Dimension(200, 20));
        statePanel.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onRateFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(statePanel, gridBagConstraints);

        placeOfSupplyTitleLabel.setText("Place of Supply");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(placeOfSupplyTitleLabel, gridBagConstraints);

        addressLabel.setVerticalAlignment(SwingConstants.TOP);
        addressLabel.setMaximumSize(new Dimension(280, 60));
        addressLabel.setMinimumSize(new Dimension(280, 60));
        addressLabel.setPreferredSize(new Dimension(280, 60));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(addressLabel, gridBagConstraints);

        partyTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Client", "Vendor"}));
        // An ItemListener on a combo box fires twice per user change, once for the deselected item
        // and once for the selected one. It also fires on programmatic selection, so
        // onPartyTypeChanged must tolerate both.
        partyTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onPartyTypeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(partyTypeComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        headerPanel.add(clientPanel, gridBagConstraints);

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

        invoiceNoLabel.setText("Invoice No.");
        invoiceNoLabel.setMaximumSize(new Dimension(120, 14));
        invoiceNoLabel.setMinimumSize(new Dimension(120, 14));
        invoiceNoLabel.setPreferredSize(new Dimension(120, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(invoiceNoLabel, gridBagConstraints);

        documentNumberHelpIcon.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        documentNumberHelpIcon.setToolTipText("You may change the suggested debit note number according to your preferences");
        documentNumberHelpIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        documentNumberHelpIcon.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelay(evt);
            }

            public void mouseExited(MouseEvent evt) {
                resumeToolTipDelay(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(documentNumberHelpIcon, gridBagConstraints);

        invoiceHelpIcon.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        invoiceHelpIcon.setToolTipText("Choose an invoice for your debit note");
        invoiceHelpIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        invoiceHelpIcon.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnHover(evt);
            }

            public void mouseExited(MouseEvent evt) {
                resumeToolTipDelayOnHover(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(invoiceHelpIcon, gridBagConstraints);

        numberField.setMinimumSize(new Dimension(200, 20));
        numberField.setName("tfNumber"); // NOI18N
        numberField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        documentNumberPanel.add(numberField, gridBagConstraints);

        reasonLabel.setText("Reason");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(reasonLabel, gridBagConstraints);

        reasonCombo.setModel(new DefaultComboBoxModel<>(DebitNote.REASONS));
        reasonCombo.setMinimumSize(new Dimension(200, 20));
        reasonCombo.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        documentNumberPanel.add(reasonCombo, gridBagConstraints);

        reasonHelpIcon.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        reasonHelpIcon.setToolTipText("Choose the reason of your debit note");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(reasonHelpIcon, gridBagConstraints);

        // This shares the component name "tfClient" with the client field, so a lookup by name
        // does not tell the two apart.
        invoiceField.setName("tfClient"); // NOI18N
        invoiceField.setPreferredSize(new Dimension(200, 20));
        invoiceField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                loadInvoiceDetails(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(invoiceField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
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
        // The preferred width of 10 combines with ipadx 120 below, giving a cell about 130 pixels
        // wide. The minimum of 80 is the floor when space is short. The date picker is expected to
        // be added into this BoxLayout panel.
        issueDatePanel.setPreferredSize(new Dimension(10, 20));

        issueDatePanel.setLayout(new BoxLayout(issueDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(issueDatePanel, gridBagConstraints);

        dueDateLabel.setText("Due Date");
        dueDateLabel.setPreferredSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(dueDateLabel, gridBagConstraints);

        dueDatePanel.setMinimumSize(new Dimension(80, 20));
        // All three date panels use the name "tfData", so the names cannot tell them apart.
        dueDatePanel.setName("tfData"); // NOI18N
        dueDatePanel.setPreferredSize(new Dimension(10, 20));

        dueDatePanel.setLayout(new BoxLayout(dueDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(dueDatePanel, gridBagConstraints);

        invoiceDateLabel.setText("Invoice Date");
        invoiceDateLabel.setPreferredSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(invoiceDateLabel, gridBagConstraints);

        invoiceDatePanel.setMinimumSize(new Dimension(80, 20));
        invoiceDatePanel.setName("tfData"); // NOI18N
        invoiceDatePanel.setPreferredSize(new Dimension(10, 20));

        invoiceDatePanel.setLayout(new BoxLayout(invoiceDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(invoiceDatePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        headerPanel.add(datesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(headerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        contentPanel.add(separator2, gridBagConstraints);

        bottomPanel.setLayout(new GridBagLayout());

        summaryPanel.setLayout(new GridBagLayout());
        separator3.setPreferredSize(new Dimension(300, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        summaryPanel.add(separator3, gridBagConstraints);

        leftSummaryLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        summaryPanel.add(leftSummaryLabel, gridBagConstraints);

        rightSummaryLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        summaryPanel.add(rightSummaryLabel, gridBagConstraints);

        leftTotalLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        leftTotalLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The negative top inset pulls the total row 5 pixels up toward the separator and filler
        // above it.
        gridBagConstraints.insets = new Insets(-5, 5, 5, 5);
        summaryPanel.add(leftTotalLabel, gridBagConstraints);

        boldLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        boldLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        // Uses the same -5 top inset as leftTotalLabel so both halves of the total row stay
        // aligned.
        gridBagConstraints.insets = new Insets(-5, 5, 5, 10);
        summaryPanel.add(boldLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        summaryPanel.add(wideFiller, gridBagConstraints);

        inclusiveTaxLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        inclusiveTaxLabel.setText("<html><i>* Inclusive of Taxes</i></html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        summaryPanel.add(inclusiveTaxLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        bottomPanel.add(summaryPanel, gridBagConstraints);

        paymentPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 2;
        paymentPanel.add(tallFiller, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        paymentPanel.add(spacerFiller2, gridBagConstraints);

        roundOffCheckBox.setText("Round off the total (no decimals)");
        // Starts hidden. Because it uses an ItemListener, onCheckStateChanged also runs when the
        // box is selected in code, not only on a user click.
        roundOffCheckBox.setVisible(false);
        roundOffCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onCheckStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(roundOffCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        paymentPanel.add(smallFiller, gridBagConstraints);

        shippingPanel.setLayout(new GridBagLayout());

        shippingCheckBox.setText("Add Shipping and Packaging costs");
        shippingCheckBox.setMaximumSize(new Dimension(220, 23));
        shippingCheckBox.setMinimumSize(new Dimension(220, 23));
        shippingCheckBox.setPreferredSize(new Dimension(220, 23));
        shippingCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDiscountToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCheckBox, gridBagConstraints);

        shippingField.setMinimumSize(new Dimension(85, 20));
        shippingField.setPreferredSize(new Dimension(85, 20));
        // The summary is rebuilt on every change to the shipping text, including incomplete values
        // such as an empty field or a lone decimal point. updateSummary has to handle text that is
        // not a number.
        shippingField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSummary();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSummary();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSummary();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingField, gridBagConstraints);

        currencyLabel.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        shippingPanel.add(currencyLabel, gridBagConstraints);

        shippingTaxField.setMinimumSize(new Dimension(85, 20));
        shippingTaxField.setName("tfTax"); // NOI18N
        shippingTaxField.setPreferredSize(new Dimension(85, 20));
        shippingTaxField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onFocusLostRecalculate(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingTaxField, gridBagConstraints);

        shippingTaxLabel.setText("Shipping tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingTaxLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        paymentPanel.add(shippingPanel, gridBagConstraints);

        separator1.setMaximumSize(new Dimension(291, 2));
        separator1.setMinimumSize(new Dimension(291, 2));
        separator1.setPreferredSize(new Dimension(291, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        paymentPanel.add(separator1, gridBagConstraints);

        moreOptionsButton.setText("More Options");
        moreOptionsButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
        moreOptionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openDocumentOptions(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 8, 5, 5);
        paymentPanel.add(moreOptionsButton, gridBagConstraints);

        // "Check" and "Cheque" are separate entries, so a stored payment type has to match one of
        // them exactly to be reselected.
        paymentTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Cash", "Cash memo", "Credit Card", "Check", "Cheque", "Bank Transfer", "Pay slip", "Other"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(paymentTypeCombo, gridBagConstraints);

        advancedLabel1.setText("Notes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(advancedLabel1, gridBagConstraints);

        advancedLabel2.setText("Amount Paid");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(advancedLabel2, gridBagConstraints);

        addPaymentCheckBox.setText("Add Payment");
        addPaymentCheckBox.setMaximumSize(new Dimension(170, 23));
        addPaymentCheckBox.setMinimumSize(new Dimension(170, 23));
        addPaymentCheckBox.setName("cbIsPaid"); // NOI18N
        addPaymentCheckBox.setPreferredSize(new Dimension(170, 23));
        addPaymentCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRecordsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(addPaymentCheckBox, gridBagConstraints);

        amountPaidField.setMinimumSize(new Dimension(50, 20));
        amountPaidField.setPreferredSize(new Dimension(75, 20));
        // Like shippingField, the summary is refreshed on every keystroke, so partial or empty
        // amounts reach updateSummary.
        amountPaidField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSummary();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSummary();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSummary();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(amountPaidField, gridBagConstraints);

        advancedScrollPane.setBorder(null);
        advancedScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        advancedScrollPane.setPreferredSize(new Dimension(150, 50));

        paymentNoteArea.setColumns(30);
        paymentNoteArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        paymentNoteArea.setLineWrap(true);
        paymentNoteArea.setRows(3);
        paymentNoteArea.setWrapStyleWord(true);
        paymentNoteArea.setName("taNotes1");
        advancedScrollPane.setViewportView(paymentNoteArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(advancedScrollPane, gridBagConstraints);

        contentPanel2.setLayout(new GridBagLayout());

        extraChargeField.setMinimumSize(new Dimension(215, 20));
        extraChargeField.setPreferredSize(new Dimension(215, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(extraChargeField, gridBagConstraints);

        payOnlineCheckBox.setText("Get Paid Online (PayPal)");
        payOnlineCheckBox.setMaximumSize(new Dimension(170, 23));
        payOnlineCheckBox.setMinimumSize(new Dimension(170, 23));
        // This shares the name "cbIsPaid" with addPaymentCheckBox.
        payOnlineCheckBox.setName("cbIsPaid"); // NOI18N
        payOnlineCheckBox.setPreferredSize(new Dimension(170, 23));
        payOnlineCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onClearAction(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(payOnlineCheckBox, gridBagConstraints);

        extraChargeLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        extraChargeLabel.setToolTipText("<html> In order to receive faster payment via PayPal, insert your PayPal account email address here.  <br>A direct link to this secure online payment system will be available on your invoice. </html>");
        extraChargeLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        extraChargeLabel.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                resumeToolTipDelayOnClick(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnClick(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(extraChargeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        paymentPanel.add(contentPanel2, gridBagConstraints);

        advancedLabel3.setText("Payment Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(advancedLabel3, gridBagConstraints);

        separator.setMaximumSize(new Dimension(291, 2));
        separator.setMinimumSize(new Dimension(291, 2));
        separator.setPreferredSize(new Dimension(291, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        paymentPanel.add(separator, gridBagConstraints);

        addPaymentLinkLabel.setText("<html><a href=\"url\">Add Payment</a></html>");
        addPaymentLinkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        addPaymentLinkLabel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                payDebitNote(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        paymentPanel.add(addPaymentLinkLabel, gridBagConstraints);

        discountPanel.setLayout(new GridBagLayout());

        discountCheckBox.setText("Discount on ALL");
        discountCheckBox.setMaximumSize(new Dimension(220, 23));
        discountCheckBox.setMinimumSize(new Dimension(220, 23));
        discountCheckBox.setPreferredSize(new Dimension(220, 23));
        discountCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDiscountToggled2(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        discountPanel.add(discountCheckBox, gridBagConstraints);

        discountField.setMinimumSize(new Dimension(50, 20));
        discountField.setPreferredSize(new Dimension(50, 20));
        // Recalculate on every edit and clamp the percentage to 0..100
        discountField.getDocument().addDocumentListener(new DocumentListener() {
            // The order is: recalculate records, then totals, then the summary, and only then
            // validate. An out-of-range value is therefore already applied to the totals until the
            // deferred correction below replaces the text.
            @Override
            public void insertUpdate(DocumentEvent e) {
                recalculateAllRecords();
                calculateTotals();
                updateSummary();

                // Empty or non-numeric text makes the BigDecimal constructor throw. The empty
                // catch turns that into "no warning, no correction", while the recalculation above
                // has already run.
                try {
                    BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(ownerDialog, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");
                        // The text cannot be changed directly here, because Swing forbids mutating
                        // a document from inside its own DocumentListener notification and throws
                        // IllegalStateException. The correction is queued on the event thread
                        // instead.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Clamping: for example, -5 becomes "0.00" and 150 becomes
                                // "100.00". setText fires remove and insert events, so this
                                // listener runs again with the in-range value and recalculates the
                                // totals. selectAll lets the next keystroke replace the corrected
                                // value.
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
                } catch (Exception ex) {

                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // Same sequence as insertUpdate. Deleting characters can also produce out-of-range
                // text, such as "-" followed by a digit, and that text is handled the same way.
                recalculateAllRecords();
                calculateTotals();
                updateSummary();

                try {
                    BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(ownerDialog, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");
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
                } catch (Exception ex) {

                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Plain-text fields normally do not fire changedUpdate for typing. This path
                // repeats the insert and remove handling for attribute changes.
                recalculateAllRecords();
                calculateTotals();
                updateSummary();

                try {
                    BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(ownerDialog, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");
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
                } catch (Exception ex) {

                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        discountPanel.add(discountField, gridBagConstraints);

        discountLabel.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        discountLabel.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        discountPanel.add(discountLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        paymentPanel.add(discountPanel, gridBagConstraints);

        quantityNoDecimalCheckBox.setText("Do not use decimal places for Quantity");
        // Starts hidden. Its ItemListener also fires on programmatic selection.
        quantityNoDecimalCheckBox.setVisible(false);
        quantityNoDecimalCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onQuantityPrecisionChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(quantityNoDecimalCheckBox, gridBagConstraints);

        cessCheckBox.setText("Show CESS");
        // cessField and cessLabel start hidden. onCessToggled is the only wiring here that reacts
        // to this box.
        cessCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onCessToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(cessCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        bottomPanel.add(paymentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(bottomPanel, gridBagConstraints);

        extraFieldsPanel.setMaximumSize(new Dimension(0, 500));
        extraFieldsPanel.setLayout(new BoxLayout(extraFieldsPanel, BoxLayout.Y_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel.add(extraFieldsPanel, gridBagConstraints);

        productPanel.setLayout(new GridBagLayout());

        productLabel.setText("Product");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(productLabel, gridBagConstraints);

        productField.setMinimumSize(new Dimension(250, 20));
        productField.setName("tfProductService"); // NOI18N
        productField.setPreferredSize(new Dimension(250, 20));
        productField.addFocusListener(new FocusAdapter() {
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
        productPanel.add(productField, gridBagConstraints);

        quantityField.setMinimumSize(new Dimension(80, 20));
        quantityField.setName("tfQTY"); // NOI18N
        quantityField.setPreferredSize(new Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(quantityField, gridBagConstraints);

        qtyLabel.setText("QTY");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(qtyLabel, gridBagConstraints);

        unitPriceLabel.setText("Unit Price");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(unitPriceLabel, gridBagConstraints);

        priceField.setMinimumSize(new Dimension(80, 20));
        priceField.setName("tfPrice"); // NOI18N
        priceField.setPreferredSize(new Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(priceField, gridBagConstraints);

        taxLabel.setText("Tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(taxLabel, gridBagConstraints);

        productTaxField.setMinimumSize(new Dimension(85, 20));
        productTaxField.setName("tfTax"); // NOI18N
        productTaxField.setPreferredSize(new Dimension(85, 20));
        productTaxField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                focusAddButton(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(productTaxField, gridBagConstraints);

        addButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
        addButton.setText("ADD");
        addButton.setName("bAdd"); // NOI18N
        // mousePressed fires before actionPerformed, which arrives on release, so a mouse click
        // runs validateAndAddItem before addProduct. Keyboard activation of the button fires only
        // actionPerformed and skips validateAndAddItem.
        addButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                validateAndAddItem(evt);
            }
        });
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addProduct(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(addButton, gridBagConstraints);

        descriptionLabel.setText("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(descriptionLabel, gridBagConstraints);

        descriptionField.setMinimumSize(new Dimension(200, 20));
        descriptionField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(descriptionField, gridBagConstraints);

        productLabelsHelpIcon.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        productLabelsHelpIcon.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        productLabelsHelpIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        productLabelsHelpIcon.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                restoreTooltipDelay(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                disableTooltipDelay(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(productLabelsHelpIcon, gridBagConstraints);

        uomLabel.setText("UoM");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(uomLabel, gridBagConstraints);

        unitField.setMinimumSize(new Dimension(95, 20));
        // The unit field reuses the name "tfTax", which is also used by both tax fields.
        unitField.setName("tfTax"); // NOI18N
        unitField.setPreferredSize(new Dimension(95, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(unitField, gridBagConstraints);

        cessField.setMinimumSize(new Dimension(65, 20));
        cessField.setPreferredSize(new Dimension(65, 20));
        // Starts hidden together with cessLabel. Both sit in grid column 8 between the tax field
        // and the ADD button.
        cessField.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(cessField, gridBagConstraints);

        cessLabel.setText("CESS (%)");
        cessLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(cessLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(productPanel, gridBagConstraints);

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

        documentDataLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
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
        mainPanel.add(documentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainPanel, gridBagConstraints);

        // Sizes the dialog to the preferred sizes set above. Components added later need another
        // pack or revalidate to be laid out.
        pack();
    }
}
