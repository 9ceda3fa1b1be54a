package in.gardatec.frames;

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
import javax.swing.ScrollPaneConstants;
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
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Dialog for entering a debit note: party, linked invoice, dates, product lines, discount,
 * shipping and payment. The Observer interface means instances can be registered to receive update
 * calls from an Observable.
 */
public class JDialogIssueDebitNote extends JDialog implements Observer {
    
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;
    /**
     * Product lines for this note. The list starts empty and is never null, so code that reads it
     * needs no null check.
     */
    private ArrayList<Record> records = new ArrayList<Record>();
    /**
     * The party, vendor and product suggesters are built with an extra SQL condition that keeps
     * only rows whose deleted flag is 'n'. Rows marked as deleted therefore never appear in the
     * suggestion lists.
     */
    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    /**
     * The unit and invoice suggesters read Common.connection when the field is initialised. That
     * connection must already be set before this dialog is constructed.
     */
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACInvoices invoiceSuggester = new SBACInvoices(Common.connection);
    /**
     * Passed as the parent to the warning boxes in the discount listeners. It is null unless it is
     * assigned somewhere, and in that case the warnings are shown with a null parent.
     */
    private JDialogIssueDebitNote owner;
    /**
     * Starts as null. Anything that reads it before a value is assigned has to handle the null.
     */
    private BigDecimal taxTotal;
    /**
     * This has package access and is boxed, so code outside the class can change it. It starts at
     * 0.
     */
    Integer count = 0;
    /**
     * This is public and starts as null. It stays null until something assigns a debit note to it.
     */
    public DebitNote debitNote2 = null;
    
    /**
     * Builds and lays out every component and wires each listener to its handler. Every component
     * is created before any layout code runs, so all the fields are non-null by the time the
     * listeners and constraints refer to them.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        contentPanel2 = new JPanel();
        clientNoteLabel = new JLabel();
        privateNotesLabel = new JLabel();
        previewButton = new JButton();
        clientNotesScrollPane = new JScrollPane();
        notesTextArea = new JTextArea();
        // Every edit to the client note, whether an insert, a removal or an attribute change,
        // calls onNotesChanged. The handler therefore runs once for each keystroke or paste.
        notesTextArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onNotesChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onNotesChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onNotesChanged();
            }
        });
        notesScrollPane = new JScrollPane();
        internalNotesTextArea = new JTextArea();
        defaultNoteCheckBox = new JCheckBox();
        clientSpacer = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
        noResultsPanel = new JPanelNoResults();
        headerPanel = new JPanel();
        detailsPanel = new JPanel();
        contentPanel = new JPanel();
        clientPanel2 = new JPanel();
        clientField = new SBACPanelTextField(clientSuggester, true, true);
        editClientLabel = new JLabel();
        middleSpacer = new Box.Filler(new Dimension(25, 0), new Dimension(25, 0), new Dimension(25, 0));
        addressLabel = new JLabel();
        clientTypeComboBox = new JComboBox<>();
        documentNumberPanel = new JPanel();
        documentNumberLabel = new JLabel();
        invoiceNoLabel = new JLabel();
        numberHelpLabel = new JLabel();
        invoiceHelpLabel = new JLabel();
        debitNoteNumberField = new JTextField();
        reasonLabel = new JLabel();
        reasonHelpLabel = new JLabel();
        reasonComboBox = new JComboBox<>();
        documentSelector = new SBACPanelTextField(invoiceSuggester, false, false);
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        issueDatePanel = new JPanel();
        invoiceDateLabel = new JLabel();
        invoiceDatePanel = new JPanel();
        dueDateLabel = new JLabel();
        dueDatePanel = new JPanel();
        detailsSeparator = new JSeparator();
        bottomPanel = new JPanel();
        rightPanel = new JPanel();
        bottomSeparator = new JSeparator();
        totalCaptionLabel = new JLabel();
        totalValueLabel = new JLabel();
        grandTotalLabel = new JLabel();
        grandTotalValueLabel = new JLabel();
        totalsSpacer = new Box.Filler(new Dimension(300, 0), new Dimension(300, 0), new Dimension(300, 0));
        inclusiveTaxLabel = new JLabel();
        searchPanel = new JPanel();
        footerSpacer = new Box.Filler(new Dimension(0, 30), new Dimension(0, 30), new Dimension(0, 30));
        roundOffCheckBox = new JCheckBox();
        rightSpacer = new Box.Filler(new Dimension(0, 15), new Dimension(0, 15), new Dimension(0, 15));
        shippingPanel = new JPanel();
        shippingCheckBox = new JCheckBox();
        shippingField = new JTextField();
        shippingCurrencyLabel = new JLabel();
        moreOptionsButton = new JButton();
        paymentSeparator = new JSeparator();
        addPaymentLinkLabel = new JLabel();
        addPaymentCheckBox = new JCheckBox();
        payPalPanel = new JPanel();
        payEmailField = new JTextField();
        payOnlineCheckBox = new JCheckBox();
        payPalHelpLabel = new JLabel();
        bottomSpacer = new Box.Filler(new Dimension(0, 70), new Dimension(0, 70), new Dimension(0, 70));
        amountPaidField = new JTextField();
        paymentTypeComboBox = new JComboBox<>();
        noteLabel = new JLabel();
        paymentNotesScrollPane = new JScrollPane();
        paymentNoteTextArea = new JTextArea();
        paymentTypeLabel = new JLabel();
        amountPaidLabel = new JLabel();
        advanceCheckBox = new JCheckBox();
        discountPanel = new JPanel();
        discountCheckBox = new JCheckBox();
        discountValueLabel = new JLabel();
        discountField = new JTextField();
        noDecimalQuantityCheckBox = new JCheckBox();
        detailsPanel2 = new JPanel();
        productPanel = new JPanel();
        productLabel = new JLabel();
        productField = new SBACPanelTextField(productSuggester, true, true);
        quantityField = new JTextField();
        quantityLabel = new JLabel();
        unitPriceLabel = new JLabel();
        unitPriceField = new JTextField();
        taxLabel = new JLabel();
        taxField = new SBACPanelTextField(taxSuggester, true, true, true);
        addButton = new JButton();
        productDescriptionLabel = new JLabel();
        descriptionField = new JTextField();
        productHelpLabel = new JLabel();
        uomLabel = new JLabel();
        uomField = new SBACPanelTextField(uomSuggester, false, false, false);
        dialogPanel = new JPanel();
        documentDataLabel = new JLabel();

        // Closing disposes the dialog. The windowClosing listener below runs first, so
        // confirmClose is called before the dialog is disposed.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Debit Note");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                confirmClose(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        contentPanel2.setBackground(new Color(229, 235, 242));
        contentPanel2.setLayout(new GridBagLayout());

        clientNoteLabel.setText("Note for Client");
        // One GridBagConstraints object is created for each add call. GridBagLayout copies the
        // constraints when a component is added, but a fresh object keeps settings from leaking
        // between components, such as a previous anchor or weight.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(clientNoteLabel, gridBagConstraints);

        privateNotesLabel.setText("Private Notes (not shown to client)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(privateNotesLabel, gridBagConstraints);

        previewButton.setFont(new Font("Tahoma", 1, 11));
        previewButton.setForeground(new Color(35, 130, 165));
        // Image paths are relative to the working directory. If the program is started from
        // another directory, the icon fails to load and the button shows only its text.
        previewButton.setIcon(new ImageIcon("./images/buttons/ico_right.png"));
        previewButton.setText("Preview Document");
        previewButton.setName("bPreview");
        // The button labelled Preview Document is wired to issueDebitNote, so pressing it goes
        // through the issue path.
        previewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                issueDebitNote(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(previewButton, gridBagConstraints);

        clientNotesScrollPane.setBorder(null);
        clientNotesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        notesTextArea.setColumns(30);
        notesTextArea.setFont(new Font("Tahoma", 0, 11));
        notesTextArea.setLineWrap(true);
        notesTextArea.setRows(5);
        notesTextArea.setWrapStyleWord(true);
        notesTextArea.setName("taNotes1");
        clientNotesScrollPane.setViewportView(notesTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(clientNotesScrollPane, gridBagConstraints);

        notesScrollPane.setBorder(null);
        notesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        internalNotesTextArea.setColumns(30);
        internalNotesTextArea.setFont(new Font("Tahoma", 0, 11));
        internalNotesTextArea.setLineWrap(true);
        internalNotesTextArea.setRows(5);
        internalNotesTextArea.setWrapStyleWord(true);
        internalNotesTextArea.setName("taNotes2");
        notesScrollPane.setViewportView(internalNotesTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(notesScrollPane, gridBagConstraints);

        defaultNoteCheckBox.setText("Mark as default");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(defaultNoteCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        contentPanel2.add(clientSpacer, gridBagConstraints);


        // The notes panel goes in row 1 of mainPanel. The header panel is added later without a
        // gridx or gridy, so it takes the next free cell.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 16, 15, 16);
        mainPanel.add(contentPanel2, gridBagConstraints);
        // Added with default constraints, so the layout assigns it the next free position.
        mainPanel.add(noResultsPanel, new GridBagConstraints());

        headerPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        headerPanel.setLayout(new GridBagLayout());

        detailsPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
        detailsPanel.setLayout(new GridBagLayout());

        contentPanel.setLayout(new GridBagLayout());

        clientPanel2.setLayout(new GridBagLayout());

        // This name is also given to documentSelector. Any lookup by component name will find both
        // of them.
        clientField.setName("tfClient"); 
        clientField.setPreferredSize(new Dimension(200, 20));
        // Leaving the party field triggers onPartyFocusLost. This covers tabbing and clicking
        // away, not only picking a suggestion.
        clientField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onPartyFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel2.add(clientField, gridBagConstraints);

        editClientLabel.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        editClientLabel.setToolTipText("Edit client");
        editClientLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        editClientLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                openPartyData(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel2.add(editClientLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        clientPanel2.add(middleSpacer, gridBagConstraints);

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
        clientPanel2.add(addressLabel, gridBagConstraints);

        // The list offers exactly two party types, Client and Vendor. Switching between them calls
        // updatePartySuggesters.
        clientTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Client", "Vendor" }));
        // An ItemListener on a combo box fires twice on each change, once for the item deselected
        // and once for the item selected. updatePartySuggesters therefore receives both events.
        clientTypeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                updatePartySuggesters(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel2.add(clientTypeComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        contentPanel.add(clientPanel2, gridBagConstraints);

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

        numberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        numberHelpLabel.setToolTipText("You may change the suggested debit note number according to your preferences");
        numberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        numberHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendTooltipDelay(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                resumeTooltipDelay(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(numberHelpLabel, gridBagConstraints);

        invoiceHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        invoiceHelpLabel.setToolTipText("Choose an invoice for your debit note");
        invoiceHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        invoiceHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendTooltipDelayOnHover(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                resumeTooltipDelayOnHover(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(invoiceHelpLabel, gridBagConstraints);

        debitNoteNumberField.setMinimumSize(new Dimension(200, 20));
        debitNoteNumberField.setName("tfNumber");
        debitNoteNumberField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        documentNumberPanel.add(debitNoteNumberField, gridBagConstraints);

        reasonLabel.setText("Reason");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(reasonLabel, gridBagConstraints);

        reasonHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        reasonHelpLabel.setToolTipText("Choose the reason of your debit note");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(reasonHelpLabel, gridBagConstraints);

        // The reason choices come from DebitNote.REASONS, so the list shown here changes whenever
        // that array changes.
        reasonComboBox.setModel(new DefaultComboBoxModel<>(DebitNote.REASONS));
        reasonComboBox.setMinimumSize(new Dimension(200, 20));
        reasonComboBox.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        documentNumberPanel.add(reasonComboBox, gridBagConstraints);

        // Shares the name "tfClient" with clientField.
        documentSelector.setName("tfClient");
        documentSelector.setPreferredSize(new Dimension(200, 20));
        // The linked invoice is read when focus leaves this field, through fillFromInvoice, not
        // when a suggestion is chosen.
        documentSelector.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                fillFromInvoice(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentNumberPanel.add(documentSelector, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(documentNumberPanel, gridBagConstraints);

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
        issueDatePanel.setName("tfData");
        // The preferred width is 10, but ipadx of 120 and horizontal fill set the real width. Each
        // date cell works out to about 10 + 120 = 130 pixels before any stretching.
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
        // All three date panels share the name "tfData".
        invoiceDatePanel.setName("tfData");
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
        dueDatePanel.setName("tfData");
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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        contentPanel.add(datesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        detailsPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        detailsPanel.add(detailsSeparator, gridBagConstraints);

        bottomPanel.setLayout(new GridBagLayout());

        rightPanel.setLayout(new GridBagLayout());

        bottomSeparator.setPreferredSize(new Dimension(300, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightPanel.add(bottomSeparator, gridBagConstraints);

        totalCaptionLabel.setFont(new Font("Tahoma", 0, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        rightPanel.add(totalCaptionLabel, gridBagConstraints);

        totalValueLabel.setFont(new Font("Tahoma", 0, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        rightPanel.add(totalValueLabel, gridBagConstraints);

        grandTotalLabel.setFont(new Font("Tahoma", 1, 12));
        grandTotalLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The top inset of -5 pulls the grand total row up by 5 pixels, toward the separator.
        gridBagConstraints.insets = new Insets(-5, 5, 5, 5);
        rightPanel.add(grandTotalLabel, gridBagConstraints);

        grandTotalValueLabel.setFont(new Font("Tahoma", 1, 12));
        grandTotalValueLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(-5, 5, 5, 10);
        rightPanel.add(grandTotalValueLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        rightPanel.add(totalsSpacer, gridBagConstraints);

        inclusiveTaxLabel.setFont(new Font("Tahoma", 0, 12));
        inclusiveTaxLabel.setText("<html><i>* Inclusive of Taxes</i></html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        rightPanel.add(inclusiveTaxLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        bottomPanel.add(rightPanel, gridBagConstraints);

        searchPanel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        searchPanel.add(footerSpacer, gridBagConstraints);

        // Created hidden. It only appears if other code makes it visible, and onFirstOptionChanged
        // runs on every change to its state.
        roundOffCheckBox.setText("Round off the total (no decimals)");
        roundOffCheckBox.setVisible(false);
        // The ItemListener fires even when the selection is changed from code. Calling setSelected
        // will also run onFirstOptionChanged.
        roundOffCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onFirstOptionChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(roundOffCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(rightSpacer, gridBagConstraints);

        shippingPanel.setLayout(new GridBagLayout());

        shippingCheckBox.setText("Add Shipping and Packaging costs");
        shippingCheckBox.setMaximumSize(new Dimension(220, 23));
        shippingCheckBox.setMinimumSize(new Dimension(220, 23));
        shippingCheckBox.setPreferredSize(new Dimension(220, 23));
        // The shipping checkbox calls toggleReferenceField, and the advance checkbox further down
        // calls toggleShippingField. The handler names do not match the controls they serve.
        shippingCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                toggleReferenceField(evt);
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
        // Each edit to the shipping amount recalculates the summary. The field may hold partial or
        // non-numeric text while the user types, so updateSummaryPanel must cope with that.
        shippingField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSummaryPanel();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSummaryPanel();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSummaryPanel();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingField, gridBagConstraints);

        shippingCurrencyLabel.setFont(new Font("Segoe UI", 0, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        shippingPanel.add(shippingCurrencyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        searchPanel.add(shippingPanel, gridBagConstraints);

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
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 8, 5, 5);
        searchPanel.add(moreOptionsButton, gridBagConstraints);

        paymentSeparator.setMaximumSize(new Dimension(291, 2));
        paymentSeparator.setMinimumSize(new Dimension(291, 2));
        paymentSeparator.setPreferredSize(new Dimension(291, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        searchPanel.add(paymentSeparator, gridBagConstraints);

        // Pressing the link calls payDebitNote on mouse press, not on click. It fires before the
        // mouse button is released.
        addPaymentLinkLabel.setText("<html><a href=\"url\">Add Payment</a></html>");
        addPaymentLinkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        addPaymentLinkLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                payDebitNote(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        searchPanel.add(addPaymentLinkLabel, gridBagConstraints);

        addPaymentCheckBox.setText("Add Payment");
        addPaymentCheckBox.setMaximumSize(new Dimension(170, 23));
        addPaymentCheckBox.setMinimumSize(new Dimension(170, 23));
        addPaymentCheckBox.setName("cbIsPaid");
        addPaymentCheckBox.setPreferredSize(new Dimension(170, 23));
        addPaymentCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                refreshPaymentSection(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(addPaymentCheckBox, gridBagConstraints);

        payPalPanel.setLayout(new GridBagLayout());

        payEmailField.setMinimumSize(new Dimension(215, 20));
        payEmailField.setPreferredSize(new Dimension(215, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        payPalPanel.add(payEmailField, gridBagConstraints);

        payOnlineCheckBox.setText("Get Paid Online (PayPal)");
        payOnlineCheckBox.setMaximumSize(new Dimension(170, 23));
        payOnlineCheckBox.setMinimumSize(new Dimension(170, 23));
        // This shares the name "cbIsPaid" with addPaymentCheckBox.
        payOnlineCheckBox.setName("cbIsPaid");
        payOnlineCheckBox.setPreferredSize(new Dimension(170, 23));
        payOnlineCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                refreshPaymentLink(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        payPalPanel.add(payOnlineCheckBox, gridBagConstraints);

        payPalHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        payPalHelpLabel.setToolTipText("<html> In order to receive faster payment via PayPal, insert your PayPal account email address here.  <br>A direct link to this secure online payment system will be available on your invoice. </html>");
        payPalHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        payPalHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent evt) {
                resumeTooltipDelayOnRow(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendTooltipDelayOnRow(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        payPalPanel.add(payPalHelpLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        searchPanel.add(payPalPanel, gridBagConstraints);

        // The spacer occupies rows 7 to 8 in column 0, next to the payment type, amount and notes
        // controls.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridheight = 2;
        searchPanel.add(bottomSpacer, gridBagConstraints);

        amountPaidField.setMinimumSize(new Dimension(50, 20));
        amountPaidField.setPreferredSize(new Dimension(75, 20));
        // Each edit to the amount paid recalculates the summary.
        amountPaidField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSummaryPanel();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSummaryPanel();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSummaryPanel();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(amountPaidField, gridBagConstraints);

        // "Check" and "Cheque" are listed as two separate payment types.
        paymentTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Cash", "Cash memo", "Credit Card", "Check", "Cheque", "Bank Transfer", "Pay slip", "Other" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(paymentTypeComboBox, gridBagConstraints);

        noteLabel.setText("Notes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(noteLabel, gridBagConstraints);

        paymentNotesScrollPane.setBorder(null);
        paymentNotesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        paymentNotesScrollPane.setPreferredSize(new Dimension(150, 50));

        paymentNoteTextArea.setColumns(30);
        paymentNoteTextArea.setFont(new Font("Tahoma", 0, 11));
        paymentNoteTextArea.setLineWrap(true);
        paymentNoteTextArea.setRows(3);
        paymentNoteTextArea.setWrapStyleWord(true);
        paymentNoteTextArea.setName("taNotes1");
        paymentNotesScrollPane.setViewportView(paymentNoteTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(paymentNotesScrollPane, gridBagConstraints);

        paymentTypeLabel.setText("Payment Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(paymentTypeLabel, gridBagConstraints);

        amountPaidLabel.setText("Amount Paid");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(amountPaidLabel, gridBagConstraints);

        // Starts ticked, so a payment is added as an advance unless the user clears it.
        advanceCheckBox.setSelected(true);
        advanceCheckBox.setText("Add as Advance Payment");
        advanceCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                toggleShippingField(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(advanceCheckBox, gridBagConstraints);

        discountPanel.setLayout(new GridBagLayout());

        discountCheckBox.setText("Total Discount");
        discountCheckBox.setMaximumSize(new Dimension(220, 23));
        discountCheckBox.setMinimumSize(new Dimension(220, 23));
        discountCheckBox.setPreferredSize(new Dimension(220, 23));
        discountCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                toggleDiscountField(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        discountPanel.add(discountCheckBox, gridBagConstraints);

        discountValueLabel.setFont(new Font("Segoe UI", 0, 14));
        discountValueLabel.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        discountPanel.add(discountValueLabel, gridBagConstraints);

        discountField.setMinimumSize(new Dimension(50, 20));
        discountField.setPreferredSize(new Dimension(50, 20));
        // Each listener below first updates the summary and then checks the range. The summary
        // therefore reflects the out-of-range value until the deferred correction fires, at which
        // point the summary is updated again.
        discountField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {                                       
                updateSummaryPanel();
                try {  
                    // When the text is empty or not a number, the BigDecimal constructor throws
                    // NumberFormatException. The empty catch swallows it, so partial input like ""
                    // or "1." raises no warning.
                    final BigDecimal percentage = new BigDecimal(discountField.getText()); 
                    // The valid range is 0 to 100 inclusive. For example, -1 gets the warning and
                    // is reset to 0.00, 150 gets the warning and is set to 100.00, and 0 and 100
                    // are both accepted.
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarningMessage(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");  
                        // The text cannot be changed from inside a DocumentListener, because the
                        // document is locked while it notifies listeners and setText would throw.
                        // The correction is therefore deferred to a later turn of the event queue.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    // setText fires removeUpdate and then insertUpdate again. The
                                    // new value is within range, so this does not loop. The
                                    // warning for the original value has already been shown once.
                                    discountField.setText("0.00");
                                    // Selecting the corrected text lets the next keystroke replace
                                    // it.
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(new BigDecimal(100)) > 0) {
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
                updateSummaryPanel();
                try {    
                    // The same range check as in insertUpdate. Deleting characters can also
                    // produce an out-of-range value, for example removing the point from "10.5"
                    // gives 105.
                    final BigDecimal percentage = new BigDecimal(discountField.getText()); 
                    
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarningMessage(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");  

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    discountField.setText("0.00");
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(new BigDecimal(100)) > 0) {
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
                updateSummaryPanel();
                try {     
                    // The same range check again. For plain text fields, changedUpdate fires only
                    // on attribute changes, so it rarely reaches this point.
                    final BigDecimal percentage = new BigDecimal(discountField.getText()); 
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarningMessage(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");  
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    discountField.setText("0.00");
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(new BigDecimal(100)) > 0) {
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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        searchPanel.add(discountPanel, gridBagConstraints);

        noDecimalQuantityCheckBox.setText("Do not use decimal places for Quantity");
        // Created hidden, like roundOffCheckBox. onSecondOptionChanged runs on every change to its
        // state, including changes made from code.
        noDecimalQuantityCheckBox.setVisible(false);
        noDecimalQuantityCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onSecondOptionChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(noDecimalQuantityCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        bottomPanel.add(searchPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        detailsPanel.add(bottomPanel, gridBagConstraints);

        // A maximum width of 0 with a height of 500 limits only how far the layout grows this line
        // container. GridBagLayout ignores maximum sizes, so only a parent that honours them, such
        // as BoxLayout, enforces this.
        detailsPanel2.setMaximumSize(new Dimension(0, 500));
        detailsPanel2.setLayout(new BoxLayout(detailsPanel2, BoxLayout.Y_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(detailsPanel2, gridBagConstraints);

        productPanel.setLayout(new GridBagLayout());

        productLabel.setText("Product");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(productLabel, gridBagConstraints);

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
        productPanel.add(productField, gridBagConstraints);

        quantityField.setMinimumSize(new Dimension(80, 20));
        quantityField.setName("tfQTY");
        quantityField.setPreferredSize(new Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(quantityField, gridBagConstraints);

        quantityLabel.setText("QTY");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(quantityLabel, gridBagConstraints);

        unitPriceLabel.setText("Unit Price");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(unitPriceLabel, gridBagConstraints);

        unitPriceField.setMinimumSize(new Dimension(80, 20));
        unitPriceField.setName("tfPrice");
        unitPriceField.setPreferredSize(new Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(unitPriceField, gridBagConstraints);

        taxLabel.setText("Tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(taxLabel, gridBagConstraints);

        taxField.setMinimumSize(new Dimension(85, 20));
        taxField.setName("tfTax");
        taxField.setPreferredSize(new Dimension(85, 20));
        // Leaving the tax field calls focusAddButton, so that tabbing out of the last input moves
        // on to ADD.
        taxField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                focusAddButton(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(taxField, gridBagConstraints);

        addButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png"));
        addButton.setText("ADD");
        addButton.setName("bAdd");
        // validateProductEntry runs on mouse press, before the click completes, and addProduct
        // runs on the action that follows. Triggering the button from the keyboard fires only the
        // action, so the mouse-press check is skipped on that path.
        addButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                validateProductEntry(evt);
            }
        });
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addProduct(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(addButton, gridBagConstraints);

        productDescriptionLabel.setText("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(productDescriptionLabel, gridBagConstraints);

        descriptionField.setMinimumSize(new Dimension(200, 20));
        descriptionField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(descriptionField, gridBagConstraints);

        productHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        productHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        productHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        productHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent evt) {
                resumeTooltipDelayOnTable(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendTooltipDelayOnTable(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(productHelpLabel, gridBagConstraints);

        uomLabel.setText("UoM");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(uomLabel, gridBagConstraints);

        uomField.setMinimumSize(new Dimension(95, 20));
        // This shares the name "tfTax" with taxField. Any lookup by component name cannot tell the
        // two fields apart.
        uomField.setName("tfTax");
        uomField.setPreferredSize(new Dimension(95, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productPanel.add(uomField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        detailsPanel.add(productPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        headerPanel.add(detailsPanel, gridBagConstraints);

        dialogPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        dialogPanel.setLayout(new GridBagLayout());

        documentDataLabel.setFont(new Font("Tahoma", 0, 12));
        documentDataLabel.setText("Document Data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        dialogPanel.add(documentDataLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        headerPanel.add(dialogPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 0, 15);
        mainPanel.add(headerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // mainPanel takes all of the weight, so resizing the dialog stretches it in both
        // directions.
        getContentPane().add(mainPanel, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes set above. Changing any fixed Dimension
        // changes the starting size of the window.
        pack();
    }

    private JButton moreOptionsButton;
    private JCheckBox addPaymentCheckBox;
    private JCheckBox advanceCheckBox;
    private JCheckBox discountCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    private JComboBox clientTypeComboBox;
    private JComboBox reasonComboBox;
    private Box.Filler middleSpacer;
    private Box.Filler totalsSpacer;
    private Box.Filler footerSpacer;
    private Box.Filler clientSpacer;
    private Box.Filler rightSpacer;
    private Box.Filler bottomSpacer;
    private JPanel invoiceDatePanel;
    private JButton addButton;     
    private JButton previewButton;    
    private JCheckBox defaultNoteCheckBox; 
    private JCheckBox payOnlineCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JComboBox paymentTypeComboBox;
    private JLabel editClientLabel;
    private JLabel addressLabel;    
    private JLabel privateNotesLabel;    
    private JLabel grandTotalLabel;
    private JLabel documentDataLabel;
    private JLabel paymentTypeLabel; 
    private JLabel amountPaidLabel;
    private JLabel noteLabel;
    private JLabel productDescriptionLabel;
    private JLabel documentNumberLabel;
    private JLabel uomLabel;
    private JLabel quantityLabel;
    private JLabel issueDateLabel;     
    private JLabel invoiceDateLabel;
    private JLabel unitPriceLabel;
    private JLabel addPaymentLinkLabel; 
    private JLabel discountValueLabel;
    private JLabel numberHelpLabel;
    private JLabel invoiceHelpLabel;
    private JLabel payPalHelpLabel;
    private JLabel shippingCurrencyLabel;
    private JLabel totalCaptionLabel;
    private JLabel productHelpLabel;    
    private JLabel grandTotalValueLabel;    
    private JLabel totalValueLabel;
    private JPanel issueDatePanel;  
    private JPanel detailsPanel2;
    private JPanel clientPanel2;
    private JPanel documentNumberPanel;
    private JPanel datesPanel;
    private JPanel headerPanel;
    private JPanel discountPanel;
    private JPanel detailsPanel;
    private JPanel contentPanel;     
    private JPanelNoResults noResultsPanel;
    private JPanel searchPanel;
    private JPanel payPalPanel;
    private JPanel contentPanel2;
    private JPanel productPanel;
    private JPanel shippingPanel;
    private JPanel rightPanel;
    private JPanel mainPanel;
    private JPanel dialogPanel;
    private JPanel bottomPanel;
    private JScrollPane clientNotesScrollPane;
    private JScrollPane notesScrollPane;    
    private JScrollPane paymentNotesScrollPane;
    private JSeparator paymentSeparator;    
    private JSeparator detailsSeparator;
    private JSeparator bottomSeparator;    
    private JTextArea notesTextArea;
    private JTextArea paymentNoteTextArea;
    private JTextArea internalNotesTextArea;
    private JTextField descriptionField;
    private JTextField discountField;
    private JTextField payEmailField;
    private JTextField unitPriceField;
    private JTextField quantityField;    
    private JTextField shippingField;
    private JLabel dueDateLabel;
    private JLabel inclusiveTaxLabel;
    private JLabel invoiceNoLabel;
    private JLabel clientNoteLabel;
    private JLabel productLabel;
    private JLabel reasonLabel;
    private JLabel reasonHelpLabel;
    private JLabel taxLabel;
    private JPanel dueDatePanel;
    private SBACPanelTextField clientField;
    private SBACPanelTextField documentSelector;
    private SBACPanelTextField productField;  
    private SBACPanelTextField taxField;
    private SBACPanelTextField uomField;
    private JTextField amountPaidField;
    private JTextField debitNoteNumberField;
}
