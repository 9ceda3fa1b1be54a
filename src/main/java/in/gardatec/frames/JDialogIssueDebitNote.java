/*
 * Swing dialog that builds a debit note against a client's invoice or a vendor's bill, either from
 * scratch, as a copy of a stored note, or as an edit of one. Each constructor lays out the
 * widgets, reads the document settings flag (which fixes decimalPlaces), runs initializeDialog for
 * defaults and then either applies the flag through loadFlagSettings or rebuilds the form from a
 * stored note through loadDebitNote or populateDebitNote. Line items live in the records list,
 * which the table model hands back directly. addProduct and the table's edit action compute each
 * row's value and tax, and recalculateTotals and updateSummaryPanel sum the rows into subTotal,
 * taxTotal and extraDiscount. issueDebitNote validates the form, copies party, rows, totals and an
 * optional payment into a new DebitNote, and passes it to ReportGenerator for preview, leaving the
 * result in issuedDebitNote.
 */
package in.gardatec.frames;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.DebitNoteProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogDocumentOptions;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.JDialogPay;
import brivomex.frames.JDialogProductData;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBStringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import in.gardatec.frames.records.CreditNoteProductRecord;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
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
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;

public class JDialogIssueDebitNote extends JDialog implements Observer {

    /**
     * The line items behind the table. ProductsTableModel.getData returns this same list, so
     * appending here is what adds a table row, and issueDebitNote reads each entry as a
     * CreditNoteProductRecord.
     */
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * Party and product suggesters are built with an SQL fragment so only rows with deleted = 'n'
     * are offered.
     */
    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    /**
     * These suggesters share Common.connection; onPartyFocusLost narrows invoiceSuggester by
     * client id and billsSuggester by vendor id.
     */
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACInvoices invoiceSuggester = new SBACInvoices(Common.connection);
    private SBACBills billsSuggester = new SBACBills(Common.connection);
    /**
     * Set to this in initializeDialog and used as the parent for warnings raised from the discount
     * listeners and for dialogs opened by the add-product and tax-edit handlers.
     */
    private JDialogIssueDebitNote owner;

    /**
     * Starts at 2 and is replaced by the flag's decimals in every constructor; it sets the
     * rounding of every price, value, tax and total and the digits allowed in the numeric fields.
     */
    private int decimalPlaces = 2;
    /**
     * Shared by all four help-icon hover handlers: it remembers the tooltip initial delay before
     * it is set to 0 so leaving the icon can restore it.
     */
    private int savedToolTipDelay = 0;
    private CompanyDetails companyDetails = null;

    /**
     * Extra discount on the whole document, held as a negative amount; recalculateTotals resets it
     * to zero, and both total methods set it from the discount percent when that box is ticked and
     * the text parses.
     */
    private BigDecimal extraDiscount;
    private String currencySymbol;
    private LabelGlassPane glassPane = new LabelGlassPane();
    /**
     * 0 for new notes and copies; populateDebitNote sets it to the stored note's id,
     * issueDebitNote copies it into the new note, and isEdit tests it.
     */
    private Integer formerId = 0;
    /**
     * Compared with the typed number in issueDebitNote; a match skips the duplicate-number
     * question. It keeps the text debit_note until populateDebitNote stores the edited note's
     * number.
     */
    private String formerNumber = "debit_note";
    /**
     * When true, choosing a party sends focus to the number field; otherwise focus goes to the
     * description field.
     */
    private boolean autoGenerateNumber = true;
    /**
     * Number of payments already stored for the edited note, 0 otherwise. At 0 recalculateTotals
     * prefills the amount field, at 1 or less the amount field takes focus, and above 1 the
     * payment fields become read-only.
     */
    Integer paymentCount = 0;
    
    /**
     * Public result for the caller: set to the built note just before the preview, and cleared by
     * confirmClose on any close attempt.
     */
    public DebitNote issuedDebitNote = null;
    
    /**
     * Read once when the dialog is created; it prefills the client note and is what
     * updateDefaultNoteCheckBox compares the note text against.
     */
    private String defaultNote = Common.config.getFlag("default_debit_note_note");

    /**
     * Settings snapshot (decimals, shipping, round-off, inclusive tax and more): the latest stored
     * flag for new notes and copies, the note's own flag when editing.
     */
    private FlagEntity flag;

    private ProductsTable productsTable = null;

    /**
     * Last round-off state seen by onRoundOffToggled, so the summary is redrawn only on a real
     * change.
     */
    private boolean roundOffToggled = false;
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * The note being edited; stays null for new notes and for copies, which is what makes
     * issueDebitNote treat a copy as new.
     */
    private DebitNote debitNote = null;

    /**
     * Last no-decimal-quantity state seen by onNoDecimalToggled.
     */
    private boolean noDecimalToggled = false;
    /**
     * Offset subtracted from the Action column index (9) and the column count (10) by the model
     * and the table; 0 here, so all ten columns are in use.
     */
    private int hiddenColumns = 0;
    private JCheckBox noDecimalQuantityCheckBox;
    private JPanelNoResults noResultsPanel;

    /**
     * Creates new form JDialogIssueDebitNote
     */
    public JDialogIssueDebitNote(Frame parent, boolean modal) {
        // Order matters: initComponents must build the widgets first, and decimalPlaces must come
        // from the flag before initializeDialog, which passes it to restrictToNumeric for every
        // numeric field. If the lookup throws, flag stays null and loadFlagSettings tries again.
        super(parent, modal);
        initComponents();
        try {
            // For a new note the latest stored flag supplies the settings; decimalPlaces keeps its
            // default of 2 if this throws.
            this.flag = Flag.findLatestFlag(Common.connection.getConnection());
            decimalPlaces = this.flag.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initializeDialog(parent);
        // loadFlagSettings ticks the round-off and shipping boxes, fills the shipping price and
        // redraws the summary, so it must follow initializeDialog, which creates the products
        // table that the summary reads.
        loadFlagSettings();
        // setSelected fires the item listener; onNoDecimalToggled reformats rows only when the
        // state differs from noDecimalToggled, and with an empty table recalcProductRecords
        // returns at once.
        noDecimalQuantityCheckBox.setSelected(flag.isRmvProductQtyDecimals());
       
        // Fills the online-payment field from the last used e-mail or URL, picked by
        // flag.isReplacePaypal, and leaves focus on the client field.
        restoreLastMailAndUrl();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Same set-up as the Frame constructor, for a dialog parent.
     */
    public JDialogIssueDebitNote(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        try {
            this.flag = Flag.findLatestFlag(Common.connection.getConnection());
            decimalPlaces = this.flag.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initializeDialog(parent);
        loadFlagSettings();
        noDecimalQuantityCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        
        restoreLastMailAndUrl();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * copy true starts a new note from a stored one: the latest flag is used (the source note's
     * flag if that lookup fails), and the debitNote field and formerId stay unset, so issuing
     * creates a separate note. copy false edits the given note under the flag it was saved with.
     */
    public JDialogIssueDebitNote(Dialog parent, boolean modal, DebitNote debitNote, boolean copy) {
        super(parent, modal);
        this.initComponents();
        
        if (copy) {
            try {
                this.flag = Flag.findLatestFlag(Common.connection.getConnection());
                decimalPlaces = this.flag.getDecimals();
            } catch (Exception ex) {
                ex.printStackTrace();
                this.flag = debitNote.getFlag();
                decimalPlaces = debitNote.getFlag().getDecimals();
            }
        } else {
            // Storing the note marks the dialog as editing; populateDebitNote sets it again
            // together with formerId and formerNumber.
            this.debitNote = debitNote;
            this.flag = debitNote.getFlag();
            decimalPlaces = debitNote.getFlag().getDecimals();
        }
        initializeDialog(parent);
        // Unlike the no-note constructors, these never call loadFlagSettings directly or set
        // noDecimalQuantityCheckBox. loadDebitNote and populateDebitNote are what fill the fields.
        if (copy) {
            // loadDebitNote copies party, rows, notes, discount, linked document, reason and dates
            // but leaves formerId and formerNumber as they are.
            loadDebitNote(debitNote);
        } else {
            // populateDebitNote also loads the stored payments and shows the editing warning on
            // the glass pane.
            this.populateDebitNote(debitNote);
        }
        
        restoreLastMailAndUrl();

        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Frame-parent twin of the constructor above, with the same copy and edit paths in the same
     * order.
     */
    public JDialogIssueDebitNote(Frame parent, boolean modal, DebitNote debitNote, boolean copy) {
        super(parent, modal);
        this.initComponents();
        if (copy) {
            try {
                this.flag = Flag.findLatestFlag(Common.connection.getConnection());
                decimalPlaces = this.flag.getDecimals();
            } catch (Exception ex) {
                ex.printStackTrace();
                this.flag = debitNote.getFlag();
                decimalPlaces = debitNote.getFlag().getDecimals();
            }
        } else {
            this.debitNote = debitNote;
            this.flag = debitNote.getFlag();
            decimalPlaces = debitNote.getFlag().getDecimals();
        }
        
        initializeDialog(parent);

        if (copy) {
            loadDebitNote(debitNote);
        } else {
            this.populateDebitNote(debitNote);
        }
        restoreLastMailAndUrl();
        SBSwingUtils.closeOnEscape(this);
    }
    
    /**
     * Created in initializeDialog and placed into the matching placeholder panels; null until
     * then.
     */
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;
    /**
     * Sum of the rows' tax values minus each row's discount amount, as left by the last run of
     * recalculateTotals or updateSummaryPanel; issueDebitNote reads it without recomputing.
     */
    private BigDecimal taxTotal;
    
    /**
     * Builds every widget and nests them: mainPanel holds headerPanel (title strip, party, number
     * and dates, product entry, table area, options and totals) and contentPanel2 (notes and the
     * preview button). The listeners only forward to handler methods. The products table does not
     * exist yet, so no text may be set here in the shipping, amount paid or discount fields, whose
     * listeners call updateSummaryPanel and read the table.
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
        // calls updateDefaultNoteCheckBox. The handler therefore runs once for each keystroke or paste.
        notesTextArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateDefaultNoteCheckBox();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateDefaultNoteCheckBox();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateDefaultNoteCheckBox();
            }
        });
        notesScrollPane = new JScrollPane();
        internalNotesTextArea = new JTextArea();
        defaultNoteCheckBox = new JCheckBox();
        // Filler whose minimum, preferred and maximum sizes are all 0 by 25 pixels; it only
        // reserves height in the cell beside the default-note checkbox.
        clientSpacer = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
        noResultsPanel = new JPanelNoResults();
        headerPanel = new JPanel();
        detailsPanel = new JPanel();
        contentPanel = new JPanel();
        clientPanel2 = new JPanel();
        // One field serves both clients and vendors; updatePartySuggesters swaps its data source
        // when the type combo changes, and initializeDialog registers the dialog as an observer of
        // its text field.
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
        // Starts on invoices; for the Vendor type updatePartySuggesters switches it to bills, and
        // the chosen item's id becomes the linked Invoice or Bill in issueDebitNote.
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
        optionsPanel = new JPanel();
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
        discountPercentLabel = new JLabel();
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

        // Closing disposes the dialog by default; confirmClose can switch this to
        // DO_NOTHING_ON_CLOSE for a single close attempt.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Debit Note");
        // JDialog runs window listeners before it applies the default close operation, which is
        // what lets confirmClose cancel a close by changing that operation inside the listener.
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
        previewButton.setIcon(new ImageIcon("./images/buttons/ico_right.png"));
        previewButton.setText("Preview Document");
        previewButton.setName("bPreview");
        // The preview button is the only path to issuing: issueDebitNote validates, builds the
        // note and opens the report preview.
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


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 16, 15, 16);
        mainPanel.add(contentPanel2, gridBagConstraints);
        mainPanel.add(noResultsPanel, new GridBagConstraints());

        headerPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        headerPanel.setLayout(new GridBagLayout());

        detailsPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
        detailsPanel.setLayout(new GridBagLayout());

        contentPanel.setLayout(new GridBagLayout());

        clientPanel2.setLayout(new GridBagLayout());

        clientField.setName("tfClient"); 
        clientField.setPreferredSize(new Dimension(200, 20));
        // Leaving the party field resolves it: a chosen item updates the address and narrows the
        // document suggester, while unmatched typed text opens the new client or vendor dialog.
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

        // The pencil icon stays hidden until the observed text field reports 1 to update, and
        // hides again on 2.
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

        // Fixed 280 by 60 pixel box for the HTML Ship To text built by updateAddressLabel.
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

        // The literal strings Client and Vendor are compared throughout the dialog and saved
        // through setClientType, so renaming an entry changes every branch that tests it and how
        // stored notes load.
        clientTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Client", "Vendor" }));
        // Item listeners fire for both the deselected and the newly selected entry;
        // updatePartySuggesters acts only on the SELECTED event.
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
        // Hovering the help icon sets the shared tooltip initial delay to 0 so the tip appears at
        // once; leaving restores the saved delay. The invoice, PayPal and product help icons use
        // the same pair of handlers.
        numberHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendTooltipDelayOnNumberHelp(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                resumeTooltipDelayOnNumberHelp(evt);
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
                suspendTooltipDelayOnInvoiceHelp(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                resumeTooltipDelayOnInvoiceHelp(evt);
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

        // The note stores the selected index, not the text (setReason(getSelectedIndex()) when
        // issuing, setSelectedIndex when loading), so the order of DebitNote.REASONS defines what
        // stored values mean.
        reasonComboBox.setModel(new DefaultComboBoxModel<>(DebitNote.REASONS));
        reasonComboBox.setMinimumSize(new Dimension(200, 20));
        reasonComboBox.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        documentNumberPanel.add(reasonComboBox, gridBagConstraints);

        documentSelector.setName("tfClient");
        documentSelector.setPreferredSize(new Dimension(200, 20));
        // Leaving the document field takes the party and the document's issue date from the chosen
        // invoice or bill, or clears the invoice date when nothing is chosen.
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

        // Placeholder panel with a horizontal BoxLayout; initializeDialog adds the issue date
        // picker into it.
        issueDatePanel.setMinimumSize(new Dimension(80, 20));
        issueDatePanel.setName("tfData");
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

        // Holds the invoice date picker, which fillFromInvoice fills from the chosen invoice or
        // bill and which issueDebitNote requires.
        invoiceDatePanel.setMinimumSize(new Dimension(80, 20));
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

        // Holds the due date picker; the due date is the only date issueDebitNote lets stay empty.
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

        // The summary labels get their content in updateSummaryPanel, which writes two parallel
        // HTML columns of captions and amounts.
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
        // Shown only when flag.isInclusiveTax, set in loadFlagSettings; in that mode addProduct
        // splits each entered value into net value and tax instead of adding tax on top.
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

        optionsPanel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        optionsPanel.add(footerSpacer, gridBagConstraints);

        // Created hidden. It only appears if other code makes it visible, and onRoundOffToggled
        // runs on every change to its state.
        roundOffCheckBox.setText("Round off the total (no decimals)");
        roundOffCheckBox.setVisible(false);
        // The ItemListener fires even when the selection is changed from code. Calling setSelected
        // will also run onRoundOffToggled.
        roundOffCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onRoundOffToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(roundOffCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        optionsPanel.add(rightSpacer, gridBagConstraints);

        shippingPanel.setLayout(new GridBagLayout());

        // Shipping field visibility follows this box only through toggleShippingField on user
        // clicks; an ActionListener does not fire on setSelected, so loadFlagSettings sets the
        // visibility itself.
        shippingCheckBox.setText("Add Shipping and Packaging costs");
        shippingCheckBox.setMaximumSize(new Dimension(220, 23));
        shippingCheckBox.setMinimumSize(new Dimension(220, 23));
        shippingCheckBox.setPreferredSize(new Dimension(220, 23));
        shippingCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                toggleShippingField(evt);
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
        // Every edit to the shipping amount redraws the summary; text that does not parse counts
        // as zero there.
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
        optionsPanel.add(shippingPanel, gridBagConstraints);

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
        optionsPanel.add(moreOptionsButton, gridBagConstraints);

        paymentSeparator.setMaximumSize(new Dimension(291, 2));
        paymentSeparator.setMinimumSize(new Dimension(291, 2));
        paymentSeparator.setPreferredSize(new Dimension(291, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        optionsPanel.add(paymentSeparator, gridBagConstraints);

        // Hidden by initializeDialog and shown only by setReadOnlyView; its handler pays the
        // stored debitNote, so the link is usable only while a stored note is open.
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
        optionsPanel.add(addPaymentLinkLabel, gridBagConstraints);

        // Ticking it shows the payment fields and, through recalculateTotals, prefills the amount
        // with the total when no payments exist; issueDebitNote then requires a non-zero amount
        // and attaches a Payment.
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
        optionsPanel.add(addPaymentCheckBox, gridBagConstraints);

        payPalPanel.setLayout(new GridBagLayout());

        payEmailField.setMinimumSize(new Dimension(215, 20));
        payEmailField.setPreferredSize(new Dimension(215, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        payPalPanel.add(payEmailField, gridBagConstraints);

        // Online payment is saved only when no payment is being added now; togglePaymentFields
        // disables this box while Add Payment is ticked and always in the free India edition.
        payOnlineCheckBox.setText("Get Paid Online (PayPal)");
        payOnlineCheckBox.setMaximumSize(new Dimension(170, 23));
        payOnlineCheckBox.setMinimumSize(new Dimension(170, 23));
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
                resumeTooltipDelayOnPayPalHelp(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendTooltipDelayOnPayPalHelp(evt);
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
        optionsPanel.add(payPalPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridheight = 2;
        optionsPanel.add(bottomSpacer, gridBagConstraints);

        amountPaidField.setMinimumSize(new Dimension(50, 20));
        amountPaidField.setPreferredSize(new Dimension(75, 20));
        // Typing an amount redraws the summary. recalculateTotals writes this field, but
        // updateSummaryPanel never calls recalculateTotals, so the listener does not loop.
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
        optionsPanel.add(amountPaidField, gridBagConstraints);

        // The chosen text itself is stored on the Payment, and populateDebitNote reselects the
        // entry by that same text.
        paymentTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Cash", "Cash memo", "Credit Card", "Check", "Cheque", "Bank Transfer", "Pay slip", "Other" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paymentTypeComboBox, gridBagConstraints);

        noteLabel.setText("Notes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(noteLabel, gridBagConstraints);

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
        optionsPanel.add(paymentNotesScrollPane, gridBagConstraints);

        paymentTypeLabel.setText("Payment Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paymentTypeLabel, gridBagConstraints);

        amountPaidLabel.setText("Amount Paid");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(amountPaidLabel, gridBagConstraints);

        // Ticked by default; its state is copied to Payment.setAdvance when issuing.
        advanceCheckBox.setSelected(true);
        advanceCheckBox.setText("Add as Advance Payment");
        advanceCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAdvancePaymentToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(advanceCheckBox, gridBagConstraints);

        discountPanel.setLayout(new GridBagLayout());

        // Total Discount percent, shown next to the % label; while ticked, its value is read by
        // addProduct for new rows and by both total methods for the extra discount.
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

        discountPercentLabel.setFont(new Font("Segoe UI", 0, 14));
        discountPercentLabel.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        discountPanel.add(discountPercentLabel, gridBagConstraints);

        discountField.setMinimumSize(new Dimension(50, 20));
        discountField.setPreferredSize(new Dimension(50, 20));
        // Each handler redraws the summary first and then range-checks the percent. The clamp is
        // posted with invokeLater because a Swing document may not be changed from inside its own
        // listener. Example: typing 150 shows the warning and the field later becomes 100.00; that
        // setText fires removeUpdate and insertUpdate again with 100, which passes. Text that does
        // not parse, such as an empty field, falls into the empty catch.
        discountField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {                                       
                updateSummaryPanel();
                try {  
                    // Parsed fresh from the field on every change; the value is final so the
                    // posted Runnable can still compare it after this handler returns.
                    final BigDecimal percentage = new BigDecimal(discountField.getText()); 
                    // The accepted range is 0 to 100 inclusive: 0 and 100 pass, while -1 becomes
                    // 0.00 and 100.5 becomes 100.00.
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");  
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

            // Deletions run the same check, so removing the last digit of 1000 leaves 100, which
            // passes without a warning.
            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSummaryPanel();
                try {    
                    final BigDecimal percentage = new BigDecimal(discountField.getText()); 
                    
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");  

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

            // Attribute changes do not alter the text but trigger the same redraw and check.
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSummaryPanel();
                try {     
                    final BigDecimal percentage = new BigDecimal(discountField.getText()); 
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");  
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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionsPanel.add(discountPanel, gridBagConstraints);

        // The state of this hidden box is set by the constructors, the loaders and the options
        // dialog opened from More Options, and it decides the quantity precision of every row.
        noDecimalQuantityCheckBox.setText("Do not use decimal places for Quantity");
        // Created hidden, like roundOffCheckBox. onNoDecimalToggled runs on every change to its
        // state, including changes made from code.
        noDecimalQuantityCheckBox.setVisible(false);
        noDecimalQuantityCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onNoDecimalToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(noDecimalQuantityCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        bottomPanel.add(optionsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        detailsPanel.add(bottomPanel, gridBagConstraints);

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
        // Permanent focus loss from the product field fills description, unit, price and tax from
        // the chosen product; onProductFocusLost ignores temporary losses.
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

        // Quantity accepts decimals up to decimalPlaces (restrictToNumeric in initializeDialog);
        // addProduct rejects zero and rounds to 0 places when the no-decimal option is on.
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

        // A parseable unit price is one of the two conditions updateAddButtonState checks before
        // enabling Add.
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
        // After the tax, focus jumps to Add when it is enabled, otherwise to the discount
        // checkbox.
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
        // Both listeners are needed: mousePressed is delivered even to a disabled button, so
        // validateProductEntry can explain why Add is disabled, while actionPerformed fires only
        // when the button is enabled and actually adds the row.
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

        // Single-line field; fillProductDetails turns line breaks into NUL characters so they
        // survive here, and addProduct turns them back into CR LF.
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
                resumeTooltipDelayOnProductHelp(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendTooltipDelayOnProductHelp(evt);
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
        getContentPane().add(mainPanel, gridBagConstraints);

        // pack sizes the dialog to its widgets; initializeDialog later sets a screen-based
        // preferred size and packs again.
        pack();
    }

    private JButton moreOptionsButton;
    private JCheckBox addPaymentCheckBox;
    private JCheckBox advanceCheckBox;
    private JCheckBox discountCheckBox;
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
    private JLabel discountPercentLabel;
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
    private JPanel optionsPanel;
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
    private BigDecimal subTotal;

    /**
     * Opens the tax dialog modally; after it closes, a non-null resultTax is selected into the tax
     * field with the same label and text format as the default-tax preset, and the text is
     * selected so typing replaces it.
     */
    class AddNewTaxListener implements brivomex.swingutils.autosuggesters.AddNewActionListener {

        @Override
        public void onAddNew(java.awt.event.ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueDebitNote.this, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.resultTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }

    /**
     * Second stage of set-up, run by every constructor after the flag is read: creates the
     * products table, wraps the content pane in a scroll pane, places the date pickers, wires the
     * suggester handlers, sizes the dialog to the screen, suggests a number, preselects the
     * default tax, loads the currency and runs a first recalculation. It ends with the licence
     * checks, which may post a prompt that closes the dialog.
     */
    private void initializeDialog(Component parent) {
        // Created here rather than in initComponents, so its model exists before any summary
        // method calls productsTable.getModel().
        productsTable = new ProductsTable();
        // 0 is JTable.AUTO_RESIZE_OFF: columns keep their preferred widths and the table may grow
        // wider than its panel.
        productsTable.setAutoResizeMode(0);
        // The model's getData returns the dialog's records list, so the table and the rest of the
        // dialog share one list of rows.
        productsTable.setModel(new ProductsTableModel());
        productsTable.setName("tTableProducts");
        // Added here and again below; adding a component to a container it already belongs to
        // moves it, so the final order in detailsPanel2 is header, empty-state panel, table.
        detailsPanel2.add(productsTable);
        addPaymentLinkLabel.setVisible(false);
        JRootPane pane = SwingUtilities.getRootPane(this);
        // The glass pane is where populateDebitNote shows its editing warning.
        pane.setGlassPane(glassPane);
        // Shows the hint text while the client note area is empty.
        new Placeholder("ex.: Declaration or Terms & Conditions", notesTextArea);
        // The checkbox appears only when a default note is stored. When one exists, the setText
        // below fires the note's document listener, and updateDefaultNoteCheckBox recomputes
        // visibility from the text and ticks the box because the text equals defaultNote.
        defaultNoteCheckBox.setVisible(!defaultNote.isEmpty());
        notesTextArea.setText(defaultNote);
        // Zero-size fonts: the text these labels show is HTML whose paragraphs carry their own
        // font-size, written by updateSummaryPanel.
        totalCaptionLabel.setFont(new Font("Segoe UI", Font.PLAIN, 0));
        totalValueLabel.setFont(new Font("Segoe UI", Font.PLAIN, 0));
        grandTotalLabel.setFont(new Font("Segoe UI", Font.BOLD, 0));
        grandTotalValueLabel.setFont(new Font("Segoe UI", Font.BOLD, 0));
        // Later dialogs and warnings opened from inner listener classes use owner as their parent.
        owner = this;
        // The default content pane is a JPanel; it becomes the view of a scroll pane that replaces
        // it, so the whole form scrolls when the screen is too small.
        JPanel pmain = (JPanel) this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
        editClientLabel.setVisible(false);
        // update() receives this field's notifications and shows or hides the pencil icon.
        clientField.getSbTextField().addObserver(this);
        Calendar calendar = Calendar.getInstance();
        // Issue date defaults to now; due and invoice dates start empty.
        issueDatePicker = new SBDatePicker(calendar.getTime());
        dueDatePicker = new SBDatePicker(null);
        invoiceDatePicker = new SBDatePicker(null);
        issueDatePanel.add(issueDatePicker);
        dueDatePanel.add(dueDatePicker);
        invoiceDatePanel.add(invoiceDatePicker);
        // Tab leaves the note areas instead of inserting a tab character.
        SBSwingUtils.tabToTransferFocus(notesTextArea);
        SBSwingUtils.tabToTransferFocus(internalNotesTextArea);
        // Text of the empty-state panel shown while the table has no rows.
        noResultsPanel.setLabel("You haven't added any product/service to this debit note yet.");
        noResultsPanel.setIcon(null);
        detailsPanel2.add(productsTable.getTableHeader());
        detailsPanel2.add(noResultsPanel);
        detailsPanel2.add(productsTable);
        // Add-new on the party field opens the client or vendor dialog and delete removes the
        // chosen party; product and tax get their own add-new handlers, and the tax field also
        // gets an edit handler.
        clientField.setAddNewActionListener(new AddNewClientListener());
        clientField.setDeleteActionListener(new DeleteClientListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        taxField.setEditActionListener(new brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener(taxField, owner));
        // Caps the suggester popups on short screens. Example: a 768-pixel-high screen gives 600
        // by 350; a 900-pixel one gives 600 by 450; 1024 pixels or more leaves the popup size
        // unchanged.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.height == 768) {
            clientField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            clientField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Width follows the screen width, height is always 95 percent of the screen. Example: on
        // 1280 by 800 the last branch applies and gives 1024 by 760; on 1920 by 1080 the dialog is
        // 1088 by 1026.
        if (dim.width == 1024) {
            this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
        } else {
            this.setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
        this.pack();
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
        // Starts with the empty-state panel shown; the total methods call this again with whether
        // rows exist.
        updateNoResultsPanel(false);
        this.setLocationRelativeTo(parent);
        // Fills the number field with the next number derived from the stored debit notes.
        suggestNumber();
        clientNotesScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        clientNotesScrollPane.getVerticalScrollBar().setUnitIncrement(30);

        // Auto-load default tax
        try {
            // The default tax is preselected so rows can be added without choosing one; addProduct
            // selects it again after each row.
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Must come before the shipping label text, because currencySymbol is only set here.
        loadCompanyDetails();
        shippingCurrencyLabel.setText(currencySymbol);
        // Discount controls start hidden; the loaders tick the box and show them when the stored
        // note has a discount.
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());
        // The numeric restrictions use decimalPlaces, which is why every constructor reads the
        // flag before calling this method.
        SBSwingUtils.restrictToNumeric(unitPriceField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(shippingField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(amountPaidField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(quantityField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(discountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(shippingField, decimalPlaces);

        // With no rows both methods give zero totals; recalculateTotals writes 0.00 into the
        // amount paid field at two decimal places, and updateSummaryPanel falls back to
        // Common.flag if flag is null.
        recalculateTotals();
        updateSummaryPanel();
        // Hides the payment fields, since Add Payment starts unticked.
        togglePaymentFields();
        SBSwingUtils.gatePaidFeature(this.payOnlineCheckBox);
        // Hides the online-payment address field and its help icon until online payment is ticked.
        updatePaymentLinkFields();
        // From here on the Add button tracks the tax and unit price fields; the call below sets
        // its initial state.
        addRecalculationListeners();
        updateAddButtonState();
        clientField.getSbTextField().requestFocus();

        // Free India edition: once this month's count from Invoice.countThisMonth passes
        // Common.freeDocsLimit, a prompt is posted to run after construction, and the dialog
        // disposes itself afterwards whichever button is chosen.
        if (Common.indiaEdition && Common.config.getFlag("india").equals("free")) {
            long total = Invoice.countThisMonth(Common.connection.getConnection());
            if (total > Common.freeDocsLimit) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        int answer = Messages.askWarningOptions(JDialogIssueDebitNote.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium");
                        if (answer == 1) {
                            JDialogRegister jDialogRegister = new JDialogRegister(JDialogIssueDebitNote.this, true, true);
                            jDialogRegister.setVisible(true);
                        }
                        dispose();
                    }
                });

            }
        }

        // Without an India flag, the same kind of prompt appears when the licence status is above
        // 15 and the document count has reached JDialogTrial.MAX_FREE_DOCUMENTS; the minus one
        // turns greater-than into at-least.
        if (Common.config.getFlag("india").isEmpty()) {
            if (Common.getLicenseStatus(Common.connection) > 15 && Invoice.countAllDocuments(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS - 1) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        int answer = Messages.askWarningOptions(JDialogIssueDebitNote.this, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>", "Information", new String[]{"Cancel", "Register"}, "Register");
                        if (answer == 1) {
                            JDialogRegister jDialogRegister = new JDialogRegister(JDialogIssueDebitNote.this, true, true);
                            jDialogRegister.setVisible(true);
                        }
                        dispose();
                    }
                });
            }
        }
    }

    /**
     * Reads the latest company details; the currency symbol falls back to an empty string when
     * none are found or the query fails.
     */
    private void loadCompanyDetails() {
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (companyDetails != null) {
            currencySymbol = companyDetails.getCurrency().getSymbol();
        } else {
            currencySymbol = "";
        }
    }

    /**
     * Suggests the next number by taking the highest numeric part among live debit notes, adding
     * one and keeping the non-digit characters in front. When numbering restarts each fiscal year,
     * only notes with an id above the active fiscal year's reset id count.
     */
    private void suggestNumber() {
        try {
            int max = 0;
            String letters = "";
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);

            // A fresh flag lookup, separate from the flag field, decides whether numbering resets
            // per fiscal year.
            Flag flag = null;
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            int fromId = 0;
            // With no flag or no reset, fromId stays 0 and every live note counts.
            if (flag != null && flag.isResetNumberingFy()) {
                FiscYear fy = null;
                try {
                    fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.DEBIT_NOTE.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (fy != null) {
                    fromId = fy.getResetNumberFromId();
                }
            }

            // The first column lower-cases each number, strips the letters a to z, casts what is
            // left to an integer and takes the maximum, or 0 when there is none. The second strips
            // the digits 0 to 9 and keeps the rest. Example: numbers DN7 and DN12 give 12 and the
            // letters DN, so the suggestion becomes DN13. Only deleted = 'n' rows above fromId
            // take part.
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number"
                    + ", ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM debit_notes WHERE deleted='n' AND id > " + fromId);

            // One aggregate row is expected; if parsing fails, max stays 0 and letters stays
            // empty, so the suggestion becomes 1.
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception e) {}
            }
            // Example: no notes give max 0, suggestion 1 and the general help text; max 12 with
            // letters DN gives DN13 and the tooltip Your last debit note number is DN12.
            Integer suggestedNumber = max + 1;
            debitNoteNumberField.setText(letters + suggestedNumber.toString());
            if (suggestedNumber == 1) {
                numberHelpLabel.setToolTipText("You may change the suggested debit note number according to your preferences");
            } else {
                numberHelpLabel.setToolTipText("Your last debit note number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Validates the form, builds a new DebitNote from it and opens the report preview. Checks run
     * in order: company details, party, issue date, at least one row, number, linked invoice or
     * bill, invoice date. Each failure shows a message, resets the cursor and returns, because an
     * early return skips the cursor reset at the end.
     */
    private void issueDebitNote(ActionEvent evt) {//GEN-FIRST:event_issueDebitNote
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Company details are read again on each issue; a failed lookup is ignored and the
            // earlier value, possibly null, is checked below.
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception e) {
        }

        try {

            if (companyDetails == null) {

                Messages.showMessage(this, "Company details error!", "Error");
                this.setCursor(null);
                return;

            }
            Client c = null;
            Vendor v = null;
            // Only the party's id comes from the suggester; the Client or Vendor object is rebuilt
            // from that id.
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
                if (selectedClient == null) {

                    Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                    this.setCursor(null);
                    return;
                }
                c = new Client(selectedClient.getId());
            } else {
                AutosuggesterItem selectedVendor = clientField.getSbTextField().getSelectedItem();
                if (selectedVendor == null) {
                    Messages.showMessage(this, "Please select a Vendro for your debit note!", "Error");
                    this.setCursor(null);
                    return;
                }
                v = new Vendor(selectedVendor.getId());
            }

            if (this.issueDatePicker.getDate() == null) {

                Messages.showMessage(this, "Please select an Issue Date for your debit note!", "Error");
                this.setCursor(null);
                return;
            }
            if (records.size() <= 0) {
                Messages.showMessage(this, "Please add at least one product/service to your debit note before proceeding!", "Error");
                this.setCursor(null);
                return;
            }

            // Blank numbers are rejected after trimming, while the number itself is later stored
            // exactly as typed.
            if (debitNoteNumberField.getText() == null || "".equals(debitNoteNumberField.getText().trim())) {
                Messages.showMessage(this, "Please supply correct an Debit Note Number to your debit note before proceeding!", "Error");
                this.setCursor(null);
                debitNoteNumberField.requestFocus();
                debitNoteNumberField.selectAll();
                return;

            }
            final Invoice invoice;
            final Bill bill;
            // Exactly one of invoice and bill is set, following the party type; the other stays
            // null and is not read in that branch below.
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                AutosuggesterItem selectedInvoice = documentSelector.getSbTextField().getSelectedItem();
                if (selectedInvoice == null) {
                    Messages.showMessage(this, "Please select an Invoice to your debit before proceeding!", "Error");
                    this.setCursor(null);
                    documentSelector.requestFocus();
                    return;
                }
                invoice = new Invoice(selectedInvoice.getId());
                bill = null;
            } else {
                AutosuggesterItem selectedBill = documentSelector.getSbTextField().getSelectedItem();
                if (selectedBill == null) {
                    Messages.showMessage(this, "Please select a Bill to your debit before proceeding!", "Error");
                    this.setCursor(null);
                    documentSelector.requestFocus();
                    return;
                }
                invoice = null;
                bill = new Bill(selectedBill.getId());
            }
            if (this.invoiceDatePicker.getDate() == null) {

                Messages.showMessage(this, "Please select an Invoice Date for your debit note!", "Error");
                this.setCursor(null);
                return;
            }
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                // Shipping counts only while its box is ticked; text that does not parse leaves it
                // at zero. Example: 12.345 at two places becomes 12.35.
                if (shippingCheckBox.isSelected()) {
                    shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                }
            } catch (Exception e) {

            }
            // A matching number only triggers the question when the entered text differs from
            // formerNumber; confirming lets a duplicate number through.
            if (DebitNote.numberExists(Common.connection.getConnection(), debitNoteNumberField.getText())) {
                // formerNumber is the note's own number when editing, so reissuing an edited note
                // under its own number asks nothing; for new notes it holds debit_note.
                if (!formerNumber.equals(debitNoteNumberField.getText())) {
                    // askQuestion returning 0 means the user agreed; any other answer stops
                    // issuing.
                    if (Messages.askQuestion(this, "You have already created a debit note with the same number. Would you like to continue?", "Confirmation") != 0) {
                        this.setCursor(null);
                        return;
                    }
                }
            }
            // At most one of the two ordering questions is asked: once the higher-number question
            // has appeared, the lower-number check is skipped.
            boolean showSecond = true;
            if (DebitNote.hasHigherNumber(Common.connection.getConnection(), debitNoteNumberField.getText(), this.issueDatePicker.getDate())) {
                showSecond = false;
                if (Messages.askQuestion(this, "<html>You have debit notes with greater debit note number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    this.setCursor(null);
                    return;
                }
            }
            if (showSecond && DebitNote.hasLowerNumber(Common.connection.getConnection(), debitNoteNumberField.getText(), this.issueDatePicker.getDate())) {

                if (Messages.askQuestion(this, "<html>You have debit notes with smaller debit note number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    this.setCursor(null);
                    return;
                }
            }
            /**
             * Ask once whether the amount in words should be shown on documents
             */
            if (!Common.config.getFlag("india").equals("free")) {
                // Asked only while the ask_totals setting is false: the answer is written onto
                // flag, saveFlagSettings stores a new flag row built from it, and ask_totals
                // becomes true so the question does not return.
                if (Common.config.getFlag("ask_totals").equals("false")) {
                    int result = Messages.askQuestion(this, "<html>Do you want to display the amount in words on your documents?<br>You will be able to change the setting from <b>Preferences > Document Preferences</b></html>", "Confirmation");
                    flag.setTotalInWords(result == 0);
                    saveFlagSettings();
                    Common.config.setFlag("ask_totals", "true");
                }

            }
            // The invoice-specific last colour wins; the general last colour is used when it is
            // missing or empty.
            String color = Common.config.getFlag("last_color_invoice");
            if (color == null || color.length() == 0) {
                color = Common.config.getFlag("last_color");
            }
            DebitNote newDebitNote = new DebitNote();
            // formerId is 0 for new notes and copies and the stored id when editing.
            newDebitNote.setFormerId(this.formerId);
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                // Party details are copied into the note as a snapshot. Shipping address, city and
                // zip fall back to the billing ones only when all three are empty, and the
                // shipping name falls back to the client name when blank.
                newDebitNote.setInvoice(invoice);
                newDebitNote.setInvoiceNumber(invoice.getNumber());
                newDebitNote.setClient(c);
                newDebitNote.setClientName(c.getName());
                newDebitNote.setClientBillingAddress(c.getBillingAddress());
                newDebitNote.setClientBillingCity(c.getBillingCity());
                newDebitNote.setClientBillingZip(c.getBillingZip());
                newDebitNote.setClientShippingAddress(c.getShippingAddress());
                newDebitNote.setClientShippingCity(c.getShippingCity());
                newDebitNote.setClientShippingZip(c.getShippingZip());
                if (newDebitNote.getClientShippingAddress().isEmpty() && newDebitNote.getClientShippingCity().isEmpty() && newDebitNote.getClientShippingZip().isEmpty()) {
                    newDebitNote.setClientShippingAddress(c.getBillingAddress());
                    newDebitNote.setClientShippingCity(c.getBillingCity());
                    newDebitNote.setClientShippingZip(c.getBillingZip());
                }
                if (null == c.getShippingName() || "".equals(c.getShippingName().trim())) {
                    newDebitNote.setClientShippingName(c.getName());
                } else {
                    newDebitNote.setClientShippingName(c.getShippingName());
                }
                newDebitNote.setClientEmail(c.getEmail());
                newDebitNote.setClientPhone(c.getTelephone());
                newDebitNote.setClientContact(c.getContact());
                newDebitNote.setClientBillingState(c.getBillingState());
            } else {
                newDebitNote.setBill(bill);
                // For vendors the bill number goes into the invoice number field, and the shipping
                // name is always the vendor name.
                newDebitNote.setInvoiceNumber(bill.getNumber());
                newDebitNote.setVendor(v);
                newDebitNote.setClientName(v.getName());
                newDebitNote.setClientBillingAddress(v.getBillingAddress());
                newDebitNote.setClientBillingCity(v.getBillingCity());
                newDebitNote.setClientBillingZip(v.getBillingZip());
                newDebitNote.setClientShippingAddress(v.getShippingAddress());
                newDebitNote.setClientShippingCity(v.getShippingCity());
                newDebitNote.setClientShippingZip(v.getShippingZip());
                if (newDebitNote.getClientShippingAddress().isEmpty() && newDebitNote.getClientShippingCity().isEmpty() && newDebitNote.getClientShippingZip().isEmpty()) {
                    newDebitNote.setClientShippingAddress(v.getBillingAddress());
                    newDebitNote.setClientShippingCity(v.getBillingCity());
                    newDebitNote.setClientShippingZip(v.getBillingZip());
                }
                newDebitNote.setClientShippingName(v.getName());
                newDebitNote.setClientEmail(v.getEmail());
                newDebitNote.setClientPhone(v.getTelephone());
                newDebitNote.setClientContact(v.getContact());
                newDebitNote.setClientBillingState(v.getBillingState());
            }

            newDebitNote.setColor(color);

            newDebitNote.setNumber(debitNoteNumberField.getText());
            newDebitNote.setIssueDate(this.issueDatePicker.getDate());
            // The due date is optional and left unset when the picker is empty.
            if (dueDatePicker != null && dueDatePicker.getDate() != null) {
                newDebitNote.setDueDate(dueDatePicker.getDate());
            }
            newDebitNote.setInvoiceIssueDate(this.invoiceDatePicker.getDate());
            newDebitNote.setCompanyDetails(companyDetails);
            // Whether quantities print without decimals follows the hidden option checkbox.
            newDebitNote.setQuantityNoDecimal(noDecimalQuantityCheckBox.isSelected());
            // Layout of the most recently saved debit note, used by new notes and copies.
            int lastLayout = DebitNote.latestLayout(Common.connection.getConnection());
            // debitNote is null for new notes and copies, so they take the last page size and
            // layout; only edits reuse the stored note's logo, layout, page size and text colour.
            if (debitNote == null) {
                /**
                 * Without a prior debit note the last used page size is applied
                 */
                Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
                /**
                 * Layouts other than 2 fall back to page size 1 when a size above 2 was used
                 */
                page = (lastLayout != 2 && page > 2) ? 1 : page;
                // Example: last layout 1 with last page size 3 gives page size 1; last layout 2
                // keeps page size 3. A non-numeric last_page_size makes parseInt throw, and the
                // outer catch reports it.
                newDebitNote.setPageSize(new PageSize(page));
                newDebitNote.setLayout(lastLayout);
            } else {
                /**
                 * Reuse the prior debit note's logo, layout, page size and text color
                 */
                String logo = debitNote.getDocumentLogo();
                // A missing or empty logo becomes smart_edit_mode.
                newDebitNote.setDocumentLogo(logo != null && !logo.isEmpty() ? logo : "smart_edit_mode");
                newDebitNote.setLayout(debitNote.getLayout());
                newDebitNote.setPageSize(debitNote.getPageSize());
                newDebitNote.setColorText(debitNote.getColorText());
            }

            // A new flag row is saved only when round-off, shipping or the shipping price differ
            // from flag; otherwise the current flag is reused. compareTo ignores scale, so 5.0
            // against 5.00 counts as unchanged.
            if (flag.isShowShipping() != shippingCheckBox.isSelected() || flag.isTotalWithoutDecimals() != roundOffCheckBox.isSelected() || shippingPrice.compareTo(flag.getShippingPrice()) != 0) {
                newDebitNote.setFlag(saveFlagSettings());
            } else {
                newDebitNote.setFlag(flag);
            }
            // The sent status is carried over only when editing a stored note.
            if (null != debitNote && formerId != 0) {
                newDebitNote.setSent(debitNote.isSent());
            }
            // Online payment is kept only when no payment is added now; spaces are removed from
            // the e-mail or URL.
            if (!addPaymentCheckBox.isSelected() && payOnlineCheckBox.isSelected()) {
                newDebitNote.setPayOnline(payOnlineCheckBox.isSelected());
                newDebitNote.setPayEmail(payEmailField.getText().replace(" ", ""));
            } else {
                newDebitNote.setPayOnline(false);
            }
            newDebitNote.setIsPaid(addPaymentCheckBox.isSelected());
            // Rounded half up. Example: subtotal 100.125 plus shipping 0 at two places gives
            // 100.13.
            BigDecimal totalNoTax = this.subTotal.add(shippingPrice).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            // taxTotal is the sum of row taxes minus each row's discount amount, which the total
            // methods add into subTotal instead. Example: one row with value 90, tax 9 and
            // discount amount 10 gives subTotal 100 and taxTotal -1, which still add to 99.
            BigDecimal totalTax = this.taxTotal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);

            // The grand total is extra discount plus subtotal plus tax total plus shipping,
            // rounded half up to decimalPlaces, as in the summary. Example: -5 +
            // 100 + 10 + 2.345 at two places gives 107.35.
            BigDecimal totalAll = this.extraDiscount.add(this.subTotal).add(this.taxTotal).add(shippingPrice).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            // The stored discount is the typed percent; an unticked box or unparseable text stores
            // null, and the loaders read null as no discount.
            if (discountCheckBox.isSelected()) {
                try {
                    BigDecimal discount = new BigDecimal(JDialogIssueDebitNote.this.discountField.getText());
                    newDebitNote.setDiscount(discount);
                } catch (Exception e) {
                    newDebitNote.setDiscount(null);
                }
            } else {
                newDebitNote.setDiscount(null);
            }
            newDebitNote.setTotalNoTax(totalNoTax);
            newDebitNote.setTotalTax(totalTax);
            newDebitNote.setTotalAll(totalAll);
            newDebitNote.setDebitNoteNotes(notesTextArea.getText());
            newDebitNote.setInternalNotes(internalNotesTextArea.getText());

            // Each row is copied into a DebitNoteProduct; rows are created as
            // CreditNoteProductRecord by addProduct, the loaders and the table's edit action.
            for (Record record : records) {
                CreditNoteProductRecord cnrecord = (CreditNoteProductRecord) record;
                final Product product = cnrecord.getProduct();
                DebitNoteProduct cproduct = new DebitNoteProduct();
                cproduct.setProduct(product);
                cproduct.setName(cnrecord.getProductName());
                cproduct.setDescription(cnrecord.getDescription());
                cproduct.setMeasuringUnit(cnrecord.getMeasuringUnit());
                cproduct.setPrice(cnrecord.getPrice());
                cproduct.setQuantity(cnrecord.getQuantity());
                cproduct.setType(cnrecord.getType());
                cproduct.setSku(cnrecord.getSku());
                cproduct.setPurchaseRate(cnrecord.getPurchaseRate());
                // Debit note lines are saved with tax not included and a cess of zero.
                cproduct.setHasTaxIncluded(false);
                cproduct.setTax(cnrecord.getTax());
                cproduct.setCessPercentage(BigDecimal.ZERO);
                cproduct.setTotalNoTax(cnrecord.getValue());
                cproduct.setTotalTax(cnrecord.getTaxValue());
                // Line total is tax plus value. Example: 9 + 90 = 99.
                cproduct.setTotalAll(cproduct.getTotalTax().add(cproduct.getTotalNoTax()));
                cproduct.setIsDiscount(false);
                cproduct.setDiscountPercentage(cnrecord.getDiscount());
                newDebitNote.addLazyProduct(cproduct);

            }

            // A blank or unparseable amount counts as zero, which the check below rejects when a
            // payment is being added.
            BigDecimal paidNow = BigDecimal.ZERO;
            try {
                paidNow = new BigDecimal(amountPaidField.getText());
            } catch (Exception e) {

            }
            if (addPaymentCheckBox.isSelected()) {
                // The overpayment check compares against the total at the precision actually
                // shown: 0 places with round-off, otherwise decimalPlaces.
                int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
                // Asked only when the rounded total is positive and below the amount paid.
                // Example: a total of 99.50 with round-off is 100, so paying 100 passes and paying
                // 101 asks.
                if (totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(paidNow) == -1 && totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) {
                    if (Messages.askQuestion(this, "<html>The payment is greater than the debit note amount!<br>Would you like to continue?", "Confirmation") != 0) {
                        // Focus returns to the amount only while there is at most one payment,
                        // matching the other focus rules for this field.
                        if (paymentCount <= 1) {
                            amountPaidField.requestFocus();
                            amountPaidField.selectAll();
                        }
                        this.setCursor(null);
                        return;
                    }
                }
                // A zero amount is refused outright; compareTo treats 0 and 0.00 as equal.
                if (paidNow.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");
                    if (paymentCount <= 1) {
                        amountPaidField.requestFocus();
                        amountPaidField.selectAll();
                    }
                    this.setCursor(null);
                    return;
                }
                // The payment record is only attached while paymentCount is at most 1.
                if (paymentCount <= 1) {
                    // The payment is dated on the issue date and linked to the note through a
                    // DebitNotePayment carrying the same amount.
                    Payment p = new Payment();
                    p.setAmount(paidNow);
                    p.setPayDate(this.issueDatePicker.getDate());
                    p.setType(this.paymentTypeComboBox.getSelectedItem().toString());
                    p.setNote(paymentNoteTextArea.getText());
                    p.setAdvance(advanceCheckBox.isSelected());
                    newDebitNote.setPayment(p);
                    DebitNotePayment ip = new DebitNotePayment();
                    ip.setAmount(paidNow);
                    ip.setDebitNote(newDebitNote);
                    ip.setPayment(p);
                    newDebitNote.setDebitNotePayment(ip);
                }
            }

            newDebitNote.setDocumentPrintId(1);
            // The reason is saved as its index in the combo.
            newDebitNote.setReason(reasonComboBox.getSelectedIndex());
            // Client type is saved as the literal combo text, Client or Vendor, which the loaders
            // select again by the same text.
            newDebitNote.setClientType((String) clientTypeComboBox.getSelectedItem());
            // Edits keep the stored fiscal year; otherwise the label is derived from the note's
            // flag settings.
            if (debitNote != null && debitNote.getFiscalYear() != null) {
                newDebitNote.setFiscalYear((debitNote.getFiscalYear()));
            } else {
                newDebitNote.setFiscalYear(FiscYear.fiscalYearLabel(newDebitNote.getFlag().isEndFiscYear(), newDebitNote.getFlag().getFiscalYearDate()));
            }
            // Set before the preview so the caller can read the built note; confirmClose clears it
            // again on any close attempt.
            issuedDebitNote = newDebitNote;

            // What happens after the preview is decided by the generator: isFinalized closes this
            // dialog, and isNextDoc then opens a fresh one on the main frame.
            ReportGenerator r = new ReportGenerator(newDebitNote);
            r.showPreview(null, this);

            // The note becomes the new default only when the checkbox is both visible and ticked,
            // whatever the preview outcome.
            if (defaultNoteCheckBox.isSelected() && defaultNoteCheckBox.isVisible()) {
                Common.config.setFlag("default_debit_note_note", notesTextArea.getText());
            }
            if (r.isFinalized()) {
                this.dispose();
                if (r.isNextDoc()) {

                    JDialogIssueDebitNote dlg = new JDialogIssueDebitNote(Common.mainFrame, true);
                    dlg.setVisible(true);
                }
            }

        } catch (Exception e) {
            // Any exception from the steps above, including a bad page size setting, is shown as
            // an error and ends issuing.
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        this.setCursor(null);
    }//GEN-LAST:event_issueDebitNote

    /**
     * Runs when the party field loses focus and also with a null event from fillFromInvoice and
     * both loaders. Focus moves first; then a chosen item updates the address and narrows the
     * invoice or bill suggester to that party, typed text without a selection opens the new client
     * or vendor dialog, and an empty field passes 0 to the suggester.
     */
    private void onPartyFocusLost(FocusEvent evt) {//GEN-FIRST:event_onPartyFocusLost
        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
        if (autoGenerateNumber) {
            debitNoteNumberField.requestFocus();
        } else {
            descriptionField.requestFocus();
        }
        if (selectedClient == null) {
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                if (!clientField.getText().isEmpty()) {

                    try {
                        // If a client with exactly this name already exists, the text is cleared,
                        // so the new-client dialog opens with an empty name.
                        if (Client.findByName(Common.connection.getConnection(), clientField.getText()) != null) {
                            clientField.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The client dialog is modal; only a saved client is selected and used to
                    // narrow the invoices.
                    JDialogClientData cdl = new JDialogClientData(this, true);

                    cdl.setName(clientField.getText());
                    cdl.setVisible(true);

                    if (cdl.saved) {
                        Client c = cdl.getClient();
                        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        updateAddressLabel();
                        invoiceSuggester.setClientId(c.getId());
                    }
                } else {
                    // Empty party text passes 0 to the invoice suggester.
                    invoiceSuggester.setClientId(0);
                }
            } else {
                if (!clientField.getText().isEmpty()) {

                    try {
                        // Same name check and dialog as for clients, using vendors and the bills
                        // suggester.
                        if (Vendor.findByName(Common.connection.getConnection(), clientField.getText()) != null) {
                            clientField.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    JDialogVendorData cdl = new JDialogVendorData(this, true);

                    cdl.setName(clientField.getText());
                    cdl.setVisible(true);

                    if (cdl.saved) {
                        Vendor c = cdl.getVendor();
                        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        updateAddressLabel();
                        billsSuggester.setVendorId(c.getId());
                    }
                } else {
                    billsSuggester.setVendorId(0);
                }
            }
            return;
        }

        updateAddressLabel();
        if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
            invoiceSuggester.setClientId(selectedClient.getId());
        } else {
            billsSuggester.setVendorId(selectedClient.getId());

        }

    }//GEN-LAST:event_onPartyFocusLost

    /**
     * Writes the party's shipping address into addressLabel as HTML, falling back to the billing
     * parts when no shipping part is set; both versions use the Ship To caption. If neither has
     * any part, the label keeps its previous text. Example: address 12 Main St, zip 62701, city
     * Springfield and state IL give Ship To: 12 Main St, a line break, then 62701 Springfield, IL.
     */
    private void updateAddressLabel() {

        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
        if (selectedClient != null) {
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                Client client = new Client(selectedClient.getId());
                addressLabel.setForeground(Color.GRAY);

                // shipAddress turns true as soon as any shipping part is present; only then is the
                // shipping text used and the method returns.
                boolean shipAddress = false;
                StringBuilder shipping = new StringBuilder();
                shipping.append("<html>").append(" ").append("Ship To: ");
                if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingAddress()).append("<br />");

                }
                if (client.getShippingZip() != null && !"".equals(client.getShippingZip())) {
                    shipAddress = true;
                    shipping.append(client.getShippingZip()).append(" ");
                }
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
                    return;
                }
                // Billing fallback, built the same way from the billing parts.
                boolean billAddress = false;
                StringBuilder billing = new StringBuilder();
                billing.append("<html>").append(" ").append("Ship To: ");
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
                }

            } else {
                // Vendor branch, the same two-step build but reading a Vendor.
                Vendor client = new Vendor(selectedClient.getId());
                addressLabel.setForeground(Color.GRAY);

                boolean shipAddress = false;
                StringBuilder shipping = new StringBuilder();
                shipping.append("<html>").append(" ").append("Ship To: ");
                if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingAddress()).append("<br />");

                }
                if (client.getShippingZip() != null && !"".equals(client.getShippingZip())) {
                    shipAddress = true;
                    shipping.append(client.getShippingZip()).append(" ");
                }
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
                    return;
                }
                boolean billAddress = false;
                StringBuilder billing = new StringBuilder();
                billing.append("<html>").append(" ").append("Ship To: ");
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
                }
            }

        }

    }
    /**
     * Sum of the rows' tax values without the discount adjustment that taxTotal carries; both
     * total methods rebuild it from the rows.
     */
    private BigDecimal totalTaxValue;
    
    /**
     * Opens the client or vendor edit dialog for the chosen party, or shows an error when nothing
     * is chosen.
     */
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

    /**
     * The current delay is saved only when it is above zero, so entering again while it is already
     * 0 keeps the earlier saved value. Example: the default 750 ms is saved, the delay becomes 0,
     * and leaving restores 750.
     */
    private void suspendTooltipDelayOnNumberHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * A saved delay of 0 means nothing was captured yet, so nothing is restored.
     */
    private void resumeTooltipDelayOnNumberHelp(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Asks before closing only for new notes that already have rows or a party. On refusal the
     * close operation becomes DO_NOTHING_ON_CLOSE for this event and is set back to
     * DISPOSE_ON_CLOSE on the next event-queue turn, so a later close works again.
     */
    private void confirmClose(java.awt.event.WindowEvent evt) {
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
        issuedDebitNote = null; // we made sure we don't return a new record
    }
    
    /**
     * Same delay handling as the number help icon.
     */
    private void suspendTooltipDelayOnInvoiceHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Same restore rule as the number help icon.
     */
    private void resumeTooltipDelayOnInvoiceHelp(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Runs only on user clicks; also moves focus into the shipping field when shipping is turned
     * on.
     */
    private void toggleShippingField(java.awt.event.ActionEvent evt) {
        shippingField.setVisible(shippingCheckBox.isSelected());
        shippingCurrencyLabel.setVisible(shippingCheckBox.isSelected());
        updateSummaryPanel();
        
        if (shippingCheckBox.isSelected()) {
            shippingField.requestFocus();
            shippingField.selectAll();
        }
    }

    /**
     * The options dialog opens on a later event turn. Its results are written back with
     * setSelected, which fires the item listeners, so onRoundOffToggled and onNoDecimalToggled
     * react to any change.
     */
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

    private void onRoundOffToggled(java.awt.event.ItemEvent evt) {
        // roundOffToggled starts false, so loadFlagSettings ticking the box from a round-off flag
        // counts as a change and redraws the summary.
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // The roundOffToggled field tracks the last checkbox state, so the summary is recalculated
        // only on a real change.
        if (selected != roundOffToggled) // update the summary panel to make sure the view is up to date with the selected options
        {
            updateSummaryPanel();
            roundOffToggled = selected;
        }

    }

    /**
     * Takes the party and the document date from the chosen invoice (client type) or bill (vendor
     * type), then runs onPartyFocusLost to refresh the address and the suggester filter. With no
     * selection the invoice date is cleared. Errors, including a vetoed date change, are only
     * printed.
     */
    private void fillFromInvoice(java.awt.event.FocusEvent evt) {
        try {
            AutosuggesterItem selectedInvoice = documentSelector.getSbTextField().getSelectedItem();
            if (selectedInvoice != null) {
                if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                    Invoice invoice = new Invoice(selectedInvoice.getId());
                    Client c = new Client(invoice.getClient());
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
                invoiceDatePicker.setDate(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Reached only through the payment link that setReadOnlyView shows, and reads the stored
     * debitNote. A note whose total equals its paid sum asks before another payment; after
     * JDialogPay closes, the balance link and the summary are refreshed.
     */
    private void payDebitNote(java.awt.event.MouseEvent evt) {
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

    /**
     * Refresh order: recalculateTotals first so the amount field holds the current total, then the
     * summary, then the visibility of the payment fields.
     */
    private void refreshPaymentSection(java.awt.event.ActionEvent evt) {
        recalculateTotals();
        updateSummaryPanel();
        togglePaymentFields();
    }

    private void refreshPaymentLink(java.awt.event.ActionEvent evt) {
        updatePaymentLinkFields();
    }

    private void resumeTooltipDelayOnPayPalHelp(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    private void suspendTooltipDelayOnPayPalHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Recomputes totals, which refills the amount while no payments exist, and focuses the amount
     * when advance is turned on.
     */
    private void onAdvancePaymentToggled(java.awt.event.ActionEvent evt) {
        recalculateTotals();
        updateSummaryPanel();
        
        // set the focus on the text field
        if (advanceCheckBox.isSelected()) {
            amountPaidField.requestFocus();
            amountPaidField.selectAll();
        }
    }

    /**
     * Temporary focus loss, such as to another window, leaves the entry fields alone.
     */
    private void onProductFocusLost(java.awt.event.FocusEvent evt) {
        if (evt.isTemporary()) {
            return;
        }

        fillProductDetails();

    }

    /**
     * Add is disabled until a parseable price and, where required, a tax are present.
     */
    private void focusAddButton(java.awt.event.FocusEvent evt) {
        if (addButton.isEnabled()) {
            addButton.requestFocus();
        } else {
            //focus the discount check box
            discountCheckBox.requestFocus();
        }
    }

    /**
     * Fills the entry fields from the product chosen in the suggester; typed text without a
     * selection changes nothing. The product is reloaded by the id of the suggestion's
     * ProductEntity.
     */
    private void fillProductDetails() {
        // first try to get the value from the product suggester
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        
        Product prod = null;
        if (selectedItem != null) {
            prod = new Product(((ProductEntity) (selectedItem.getObj())).getId());
            
            // fill in the rest of fields
            TaxEntity tax = prod.getTax();
            
            // A deleted tax other than the exempt one is replaced by Common.exemptTax; a product
            // without a tax leaves the tax field as it was.
            if (tax != null) {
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
                // Example: a description with one line break is shown as its two parts joined by a
                // NUL character, and addProduct turns that NUL into CR LF again.
                descriptionField.setText(prod.getDescription().replace("\n", empty));
            }

            uomField.setText(prod.getMeasuringUnit());
            // Clients get the sale price, vendors the purchase rate or an empty price when none is
            // set, which keeps Add disabled.
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                unitPriceField.setText(prod.getPrice().toString());
            } else {
                String price = prod.getPurchaseRate() != null ? prod.getPurchaseRate().toString() : "";
                unitPriceField.setText(price);
            }
            
            // send the cursor to the quantity field
            quantityField.requestFocus();
            // Quantity defaults to 1 and is selected so typing replaces it.
            quantityField.setText("1");
            quantityField.selectAll();

        }
    }
    
    /**
     * Runs on mouse press, before any action event, and acts only when Add is disabled: it reports
     * the first problem found, in order no product, zero or bad quantity, bad price, or a missing
     * tax when the taxation type is not 1.
     */
    private void validateProductEntry(MouseEvent mevt){
        if (!addButton.isEnabled()) {

            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your debit note", "Warning");
                return;
            }
            
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // Zero is rejected by turning it into the same NumberFormatException as bad text;
                // negative quantities pass.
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

            // Taxation type 1 makes the tax optional, as in updateAddButtonState and addProduct.
            if (!taxNotMandatory) {
                AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {
                    // tax is missing, warn user
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                }
            }
                
        }
    }
    
    /**
     * Validates the entry fields, resolves product and tax, computes the row value and tax,
     * appends a CreditNoteProductRecord to records and resets the fields. Party, product text,
     * non-zero quantity, price and, unless the taxation type is 1, a tax are required in that
     * order.
     */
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
                quantity = new BigDecimal(quantityField.getText());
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
                    // Per-unit discount from the Total Discount percent. Example: 10 percent of 50
                    // is 5. Dividing by 100 always has an exact result, so divide without a scale
                    // cannot throw here; unparseable text leaves 0.
                    discountAmount = new BigDecimal(discountField.getText()).divide(HUNDRED).multiply(price);
                }
            } catch (Exception e) {
            }

            // first try to search the product in the database
            ProductEntity pe = null;
            // first try get the selected value from product suggester
            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();

            // The typed name is used unless a suggestion is chosen, whose product name then wins.
            String name = productField.getText();

            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
            }

            // in any case try load the product by name
            pe = Product.findByName(Common.connection.getConnection(), name);

            // A product found by name becomes the row's product; otherwise a new Product is built
            // from the form below.
            Product product = pe == null ? null : new Product(pe);// db element

            // find the tax
            Tax tax = null;
            // Taxation type 1 forces the exempt tax and skips the tax field entirely. A null type
            // keeps the tax field required, as in validateProductEntry.
            if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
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
                // Only the form's name, price and tax are set on the new product, with type p.
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setType("p"); // default product

                // When ask_products is true the user is asked, and the answer is stored in
                // Common.settings as save_products.
                if (Common.config.getFlag("ask_products").equals("true")) {
                    // ask the user if they want to save the product
                    JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(owner, "Would you like to save this product/service to the database?", "ask_products");
                    q.setVisible(true);

                    Common.settings.setProperty("save_products", q.getAnswer() ? "true" : "false");
                }

                // The new product is marked deleted 'y' unless the save_products setting is
                // 'true'.
                product.setDeleted(Common.config.getFlag("save_products").equals("true") ? "n" : "y");
            } else {
                // A stored product without a type is treated as type p.
                if (product.getType() == null || "".equals(product.getType())) {
                    product.setType("p");
                }
            }

            // set the description (in any case)
            // replace NUL characters back with line breaks
            String empty = Character.toString('\0');
            // Description and unit always come from the form, even for a stored product.
            product.setDescription(descriptionField.getText().replace(empty, "\r\n"));
            product.setMeasuringUnit(uomField.getText());

            // compute the taxes and format the quantity
            BigDecimal discount = BigDecimal.ZERO;


            // The value uses the discounted unit price. Example: quantity 2 at 50 with a 10
            // percent discount gives 2 times 45 = 90.00.
            BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP);

            BigDecimal taxValue = BigDecimal.ZERO;

            List<TaxEntity> combined = null;

            // Three tax kinds: normal (one percent), composed (components from findComponentTaxes)
            // and any other type (components from loadComponentTaxes, stacked on the accumulated
            // tax).
            if (tax.getType().equals("normal")) {
                // compute tax
                if (flag.isInclusiveTax()) {
                    // reverse the computation
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP); // should be exclusive tax value
                    // Inclusive mode splits the value into net value and tax. Example: 90 at 18
                    // percent gives net 90 times 100 / 118 = 76.27 and tax 90 times 18 / 118 =
                    // 13.73, which add back to 90.00.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    // Exclusive mode adds tax on top. Example: 90 at 18 percent gives 16.2.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if (tax.getType().equals("composed")) {
                // get components
                combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                // taxValue serves as a running base across the components; its meaning is settled
                // after the loop.
                taxValue = value;
                for (TaxEntity taxEntity : combined) {
                    BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                    // Explicit order peels each component off the running base. Example: value 100
                    // with 10 and 5 percent takes 10, leaving 90, then 4.5, leaving 85.5, and the
                    // final tax is 100 - 85.5 = 14.5.
                    if(tax.isExplicitOrder()){
                        // rollback the recently added tax
                        BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));// we record the real value
                        taxValue = auxValue;
                    } else if(tax.isTaxOnTaxableValue()){
                        // add the taxable component to the taxable value
                        BigDecimal auxValue = taxValue.add(currentTaxValue);
                        // Tax on taxable value compounds. Example: value 100 with 10 and 5 percent
                        // gives 10, then 110 times 5 percent = 5.5, a running base of 115.5 and a
                        // final tax of 15.5.
                        taxEntity.setTaxValue(auxValue.subtract(taxValue));// we record the real value
                        taxValue = auxValue;
                    } else{
                        // compute the value always on the basic taxable value
                        taxEntity.setTaxValue(currentTaxValue);
                    }
                }
                    
                // After the loop the running base becomes the tax amount; in the plain case the
                // composed tax's own percent is applied to the value, and the components only
                // carry display amounts each computed on the value.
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
                // Example: value 100 with components of 10 and 2 percent gives 10, then 10 times 2
                // percent = 0.2, for a total of 10.2; a third component would apply to 10.2.
                taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                combined.get(0).setTaxValue(taxValue);

                for (int i = 1; i < combined.size(); i++) {
                    BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                    combined.get(i).setTaxValue(tv);
                    taxValue = taxValue.add(tv);
                }
            }

            // The stored quantity is rounded to 0 places with the no-decimal option, otherwise to
            // decimalPlaces; quantityPrecision tells the record how to display it.
            int quantityPrecision = decimalPlaces;
            // reformat
            if (noDecimalQuantityCheckBox.isSelected()) {
                quantity = quantity.setScale(0, RoundingMode.HALF_UP);
                quantityPrecision = 0;
            } else {
                quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            // The record keeps the undiscounted unit price; the total methods derive each row's
            // discount amount from it and its quantity.
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

            // The row's discount is the Total Discount percent while that box is ticked, otherwise
            // 0.
            if (discountCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                } catch (Exception e) {
                }
            }

            // The record gets quantity as text plus its display precision, price, net value, tax
            // value, tax, discount percent and the component list carrying their computed amounts.
            records.add(new CreditNoteProductRecord(product.getId(), product, product.getName(), product.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, tax, discount, combined, product.getMeasuringUnit(), decimalPlaces, product.getType(), product.getSku(), product.getPurchaseRate()));
            
            // update table
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            // records is the model's list, so the new row is already in it; the insert event
            // covers just the last index.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            SBTableUtilities.updateRowHeight(productsTable, (ptm.getRowCount() - 1), SBJTable.defaultRowHeight);
            
            // updateSummaryPanel rebuilds the totals from all rows, the new one included.
            updateSummaryPanel();
            
            // clear the entry fields
            productField.setText("");
            quantityField.setText("");
            unitPriceField.setText("");
            taxField.setText("");
            descriptionField.setText("");
            uomField.setText("");

            // set the default tax again
            try {
                // The default tax is selected again for the next row.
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
            // Database errors from the product or tax lookups end the method before the row is
            // appended.
            ex.printStackTrace();
        }
        
    }

    /**
     * Same restore rule as the number help icon.
     */
    private void resumeTooltipDelayOnProductHelp(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Same delay handling as the number help icon.
     */
    private void suspendTooltipDelayOnProductHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Shows or hides the percent field, recomputes totals (refilling the amount while no payments
     * exist) and focuses the field when the discount is turned on.
     */
    private void toggleDiscountField(java.awt.event.ActionEvent evt) {
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());
        recalculateTotals();
        updateSummaryPanel();

        // set the focus on the text field
        if (discountCheckBox.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
    }

private void onNoDecimalToggled(java.awt.event.ItemEvent evt) {

    // Fires for changes made by code too (constructors, loaders and the options dialog), not only
    // for clicks.
    boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
    // The noDecimalToggled field tracks the option state, so rows are refreshed only when it
    // actually changes.
    if(selected != noDecimalToggled){
        recalcProductRecords();
        noDecimalToggled = selected;
    }
}

/**
 * Accepts a null event, as the loaders pass; otherwise only the SELECTED event acts, so each type
 * change swaps the data sources once, for both the party field and the document field.
 */
private void updatePartySuggesters(java.awt.event.ItemEvent evt) {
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

/**
 * Reformats the quantity display of every row to the current precision: 0 with the no-decimal
 * option, otherwise decimalPlaces. An empty table returns early, which also avoids an update event
 * for rows 0 to -1.
 */
private void recalcProductRecords() {
    ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
    if (ptm.getData().isEmpty()) {
        return;
    }

    int quantityPrecision = noDecimalQuantityCheckBox.isSelected() ? 0 : decimalPlaces;
    // we need to update every product record (change the number of decimals when displaying the quantity)
    for (Record r : ptm.getData()) {
        CreditNoteProductRecord record = (CreditNoteProductRecord) r;
        record.refreshRow(decimalPlaces, quantityPrecision);
    }
    ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
}

// restores the last used payment e-mail or URL and focuses the client field
private void restoreLastMailAndUrl() {
    // Only one of the two is used: flag.isReplacePaypal picks the URL and relabels the checkbox,
    // otherwise the e-mail is used; an empty saved value leaves the field as it is.
    String mail = Common.config.getFlag("last_mail");
    String url = Common.config.getFlag("last_url");

    if (!mail.isEmpty() && !flag.isReplacePaypal()) {
        payEmailField.setText(mail);
    }
    if (!url.isEmpty() && flag.isReplacePaypal()) {
        payOnlineCheckBox.setText("Get Paid Online");
        payEmailField.setText(url);
    }

    // The client field is asked for focus last, so it is the one left focused.
    debitNoteNumberField.requestFocus();
    clientField.getSbTextField().requestFocus();
}

/**
 * The address field and its help icon appear only while online payment is on and no payment is
 * being added now.
 */
private void updatePaymentLinkFields() {
    payEmailField.setVisible(payOnlineCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
    payPalHelpLabel.setVisible(payOnlineCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
    payPalPanel.revalidate();
}

/**
 * Payment fields follow Add Payment. Online payment is disabled while a payment is being added and
 * always in the free India edition.
 */
private void togglePaymentFields() {
    boolean selected = addPaymentCheckBox.isSelected();
    paymentTypeLabel.setVisible(selected);
    amountPaidLabel.setVisible(selected);
    noteLabel.setVisible(selected);
    paymentNotesScrollPane.setVisible(selected);
    amountPaidField.setVisible(selected);
    advanceCheckBox.setVisible(selected);
    paymentTypeComboBox.setVisible(selected);
    payOnlineCheckBox.setEnabled(!selected && !Common.config.getFlag("india").equals("free"));

    // set the focus on the text field
    if(selected && paymentCount <= 1){
        // With more than one stored payment the amount field is read-only, so focus is left where
        // it is.
        amountPaidField.requestFocus();
        amountPaidField.selectAll();
    }
    
    updatePaymentLinkFields();
}

	/**
	 * Writes the outstanding balance under the Add Payment link. The total is rounded to 0 places
	 * when the note's flag rounds totals off, otherwise to decimalPlaces, before the paid sum is
	 * subtracted. Example: a total of 100.40 rounded off is 100; with 120 paid the balance is
	 * -20.00, shown as (20.00).
	 */
	private void updateBalanceLabel() {
		// #balance# is replaced with the outstanding amount (total minus payments)
		String text = "<html><a href=\"url\">Add Payment</a><br>" + "" + "<b>#balance#</b></html>";
		boolean isRoundedOff = debitNote.getFlag().isTotalWithoutDecimals();
		BigDecimal balance = debitNote.getTotalAll()
				.setScale(isRoundedOff ? 0 : decimalPlaces, RoundingMode.HALF_UP)
				.subtract(DebitNotePayment.computePaid(
						Common.connection.getConnection(),
						debitNote.getId(),
						decimalPlaces
				))
				.setScale(decimalPlaces, RoundingMode.HALF_UP);
		boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO) == -1;
		addPaymentLinkLabel.setText(text.replace(
				"#balance#",
				"Balance: " + (isNegativeBalance ? "(" + balance.negate().toPlainString() + ")" : balance.toPlainString())
				));
	}

	/**
	 * Recomputes subTotal, taxTotal, extraDiscount and totalTaxValue from the table rows. It only
	 * writes the amount paid field, and only while paymentCount is 0. updateSummaryPanel repeats
	 * the same sums and also fills the summary labels.
	 */
	private void recalculateTotals() {
		// Per row the discount amount is percent / 100 times price times quantity; it is added to
		// subTotal and subtracted from taxTotal. Example: price 50, quantity 2 and 10 percent give
		// 10, so a row with value 90 and tax 9 adds 100 and -1.
		int generalPrecision = decimalPlaces;
		int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		this.updateNoResultsPanel(ptm.getRowCount() > 0);
		// getData also reinstalls the edit and delete buttons and the column widths every time it
		// is called.
		ArrayList<Record> data = ptm.getData();
		subTotal = BigDecimal.ZERO;
		taxTotal = BigDecimal.ZERO;
		extraDiscount = BigDecimal.ZERO;
		totalTaxValue = BigDecimal.ZERO;
		BigDecimal shippingPrice;
		BigDecimal discount = BigDecimal.ZERO;
		BigDecimal totalGeneral, totalRounded;
		BigDecimal discountAmountTotal = BigDecimal.ZERO;
		BigDecimal discountAmount = BigDecimal.ZERO;

		CreditNoteProductRecord invoicesRecord;
		for (Record item : data) {
			invoicesRecord = (CreditNoteProductRecord) item;
			discountAmount = invoicesRecord.getDiscount().divide(HUNDRED)
					.multiply(invoicesRecord.getPrice())
					.multiply(invoicesRecord.getQuantity())
					;
			subTotal = subTotal.add(invoicesRecord.getValue()).add(discountAmount);
			taxTotal = taxTotal.add(invoicesRecord.getTaxValue()).subtract(discountAmount);
			totalTaxValue = totalTaxValue.add(invoicesRecord.getTaxValue());
			discountAmountTotal = discountAmountTotal.add(discountAmount);
		}
		if (discountCheckBox.isSelected()) {
			try {
				// A non-numeric or empty discount field is swallowed by the catch below, leaving
				// extraDiscount at zero.
				discount = new BigDecimal(discountField.getText());
				// extra discount is stored as a negative amount
				extraDiscount = discount.divide(HUNDRED);
				// The extra discount applies to subtotal plus tax. Example: 10 percent of 99 gives
				// -9.9.
				extraDiscount = extraDiscount.multiply(taxTotal.add(subTotal)).multiply(new BigDecimal(-1));
			} catch (Exception e) {}
		}
		shippingPrice = BigDecimal.ZERO;
		if (shippingCheckBox.isSelected()) {
			try {
				// The shipping amount is read from shippingField. Bad input is ignored and
				// shipping stays zero.
				shippingPrice = new BigDecimal(
						shippingField.getText()
				)
						.setScale(decimalPlaces, RoundingMode.HALF_UP);
			} catch (Exception e) {}
		}
		// totalRounded differs from totalGeneral only when round-off is on (totalPrecision 0).
		totalGeneral = taxTotal.add(subTotal).add(extraDiscount).add(shippingPrice).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
		// Example: a sum of 99.45 gives totalGeneral 99.45 and, with round-off, totalRounded 99; a
		// sum of 99.50 rounds to 100.
		totalRounded = taxTotal.add(subTotal).add(extraDiscount).add(shippingPrice).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);

		// The amount field is prefilled only while no payment exists; the write fires its document
		// listener, which redraws the summary.
		if (paymentCount == 0) amountPaidField.setText(roundOffCheckBox.isSelected() ? totalRounded.toString() : totalGeneral.toString());
	}

	/**
	 * Rebuilds the two-column HTML summary (captions and values) and the TOTAL label from the
	 * table rows. It also resets subTotal, taxTotal and totalTaxValue, but extraDiscount keeps its
	 * previous value unless the extra discount parses.
	 */
	private void updateSummaryPanel() {
		String taxes, values;
		// Falls back to Common.flag when the dialog's flag is null, for instance after a failed
		// lookup.
		FlagEntity flag = this.flag != null ? this.flag : Common.flag;
		int generalPrecision = decimalPlaces;

		// Locale number formats with a fixed number of decimals: nfGeneral for every line, nfTotal
		// for the grand total (0 places with round-off); formatIndianGrouping then regroups the
		// digits when the flag asks for the Indian format.
		NumberFormat nfGeneral = NumberFormat.getInstance();
		nfGeneral.setMinimumFractionDigits(generalPrecision);
		nfGeneral.setMaximumFractionDigits(generalPrecision);

		int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
		NumberFormat nfTotal = NumberFormat.getInstance();
		nfTotal.setMinimumFractionDigits(totalPrecision);
		nfTotal.setMaximumFractionDigits(totalPrecision);

		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		this.updateNoResultsPanel(ptm.getRowCount() > 0);
		ArrayList<Record> data = ptm.getData();
		subTotal = BigDecimal.ZERO;
		taxTotal = BigDecimal.ZERO;
		BigDecimal shippingPrice;
		BigDecimal discount = BigDecimal.ZERO;
		totalTaxValue = BigDecimal.ZERO;
		BigDecimal totalGeneral, totalRounded;
		// Caption-to-amount map in insertion order. Discount is put first as a placeholder so it
		// keeps the top slot, and it is removed later if no row carries a discount.
		LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<>();
		boolean show = false;
		mp.put("Discount", BigDecimal.ZERO);
		BigDecimal discountAmountTotal = BigDecimal.ZERO;
		BigDecimal discountAmount = BigDecimal.ZERO;
		for (Record item : data) {
			CreditNoteProductRecord cnRecord = (CreditNoteProductRecord) item;
			discountAmount = cnRecord.getDiscount().divide(HUNDRED)
					.multiply(cnRecord.getPrice())
					.multiply(cnRecord.getQuantity())
					;
			subTotal = subTotal.add(cnRecord.getValue()).add(discountAmount);
			taxTotal = taxTotal.add(cnRecord.getTaxValue()).subtract(discountAmount);
			totalTaxValue = totalTaxValue.add(cnRecord.getTaxValue());
			discountAmountTotal = discountAmountTotal.add(discountAmount);
			Tax tax = cnRecord.getTax();
			// Rows with the default tax count in the sums but add no tax line and do not make the
			// summary visible.
			if (tax.getId() == Common.defaultTax.getId()) {
				cnRecord.setValue(cnRecord.getValue());
				continue;
			}
			show = true;
			BigDecimal calculatedTax = Tax.computeTaxValue(
					cnRecord.getValue(), tax.getTaxPercentage());
			BigDecimal taxToAdd = calculatedTax.subtract(discount.divide(HUNDRED)
					.multiply(calculatedTax));
			if (tax.getType().equals("normal")) {
				// Tax lines are keyed by name and percent, so rows with the same tax add up.
				// Example: two rows with VAT at 18 percent and taxes 16.2 and 9 give one line VAT
				// (18%) of 25.2.
				if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
					mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
				} else {
					mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
				}
			} else {
				// composed taxes are listed per component
				List<TaxEntity> combinedTaxes = cnRecord.getCombinedTaxes();
				// Component amounts come from the values stored on the TaxEntity list when the row
				// was built; a row without components adds nothing here.
				if(combinedTaxes != null){
					for (TaxEntity taxEntity : combinedTaxes) {
						calculatedTax = taxEntity.getTaxValue();
						taxToAdd = calculatedTax
								.subtract(
										discount.divide(HUNDRED)
												.multiply(calculatedTax)
								);
						if (mp.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
							mp.put(
									taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)",
									mp.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")
											.add(taxToAdd)
							);
						} else {
							mp.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
						}
					}
				}
			}
			cnRecord.setValue(cnRecord.getValue());
		}
		// The Discount line shows the summed row discount amounts, rounded; with none the
		// placeholder is dropped from the map.
		if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
			mp.put("Discount",
					discountAmountTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
			show = records.size() > 0;
		} else {
			mp.remove("Discount");
		}
		shippingPrice = BigDecimal.ZERO;
		if (shippingCheckBox.isSelected()) {
			try {
				shippingPrice = new BigDecimal(
						shippingField.getText()
				)
						.setScale(decimalPlaces, RoundingMode.HALF_UP);
			} catch (Exception e) {}
			// With shipping ticked the line appears under the flag's shipping label even when the
			// amount is zero or unparseable.
			mp.put(
					flag.getShippingLabel(),
					shippingPrice
					);
			show = records.size() > 0;
		}
		if (discountCheckBox.isSelected()) {
			try {
				discount = new BigDecimal(discountField.getText());
				extraDiscount = discount.divide(HUNDRED);
				extraDiscount = extraDiscount.multiply(taxTotal.add(subTotal)).multiply(new BigDecimal(-1));
				// Shown as a positive amount, and the loop below prefixes it with (-) like the row
				// discounts.
				mp.put("Extra Discount (" + discount.toPlainString() + "%)", extraDiscount.negate());
				show = records.size() > 0;
			} catch (Exception e) {}
		}
		Set s = mp.entrySet();
		Iterator it = s.iterator();
		// Two parallel HTML columns: each map entry appends one caption line and one amount line,
		// so the columns stay aligned line by line after the Subtotal line.
		taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
		values = "<html><p style=\"font-size:11px;text-align:right\">"
				+ SBStringUtils.formatIndianGrouping(
						flag.isIndianFormat(),
						nfGeneral.format(subTotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))
				) 
						+ "<br>";
		while (it.hasNext()) {
			Map.Entry m = (Map.Entry) it.next();
			String key = (String) m.getKey();
			BigDecimal value = (BigDecimal) m.getValue();
			taxes = taxes + key + "<br>";
			// Discount keys get a (-) prefix; every other entry is shown as it is.
			if (key.equals("Discount") || key.contains("Extra Discount")) {
				values = values + "(-) "
						+ SBStringUtils.formatIndianGrouping(
								flag.isIndianFormat(),
								nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))
						) 
								+ "<br>";
			} else {
				values = values
						+ SBStringUtils.formatIndianGrouping(
								flag.isIndianFormat(),
								nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))
						) 
								+ "<br>";
			}
		}
		// Same totals as recalculateTotals: subtotal plus tax total plus extra discount plus
		// shipping, once at decimalPlaces and once at the display precision.
		totalGeneral = taxTotal.add(subTotal).add(extraDiscount).add(shippingPrice).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
		totalRounded = taxTotal.add(subTotal).add(extraDiscount).add(shippingPrice).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
		// Focus moves to the amount paid field only while at most one payment exists and the
		// shipping or discount field is not being edited.
		if (paymentCount <= 1 && !shippingField.isFocusOwner() && !discountField.isFocusOwner()) {
			amountPaidField.requestFocus();
			amountPaidField.selectAll();
		}
		// The rounding difference gets its own line, with (-) when rounding went down. Example:
		// 99.45 to 99 shows (-) 0.45; 99.50 to 100 shows 0.50.
		if (roundOffCheckBox.isSelected()) {
			taxes = taxes + "Rounded off<br>";
			BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
			if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
				roundedOffValue = roundedOffValue.negate();
				values = values + "(-) ";
			}
			values = values
					+ SBStringUtils.formatIndianGrouping(
							flag.isIndianFormat(),
							nfGeneral.format(roundedOffValue)
					) 
							+ "<br>";
			show = records.size() > 0;
		}
		taxes = taxes + "</p></html>";
		values = values + "</p></html>";
		totalCaptionLabel.setText(taxes);
		totalValueLabel.setText(values);
		// Captions, amounts and separator show only when rows exist and some line calls for them
		// (a real tax, a discount, shipping, an extra discount or rounding); the TOTAL line is
		// always shown.
		totalCaptionLabel.setVisible(show);
		totalValueLabel.setVisible(show);
		bottomSeparator.setVisible(show);
		grandTotalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">"
                        + "TOTAL"
                        +"</p></html>");
		// The grand total carries the currency symbol and uses the display precision.
		grandTotalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " "
                                + SBStringUtils.formatIndianGrouping(
                                                flag.isIndianFormat(),
                                                nfTotal.format(totalRounded)
                                ) 
                                        + "</p></html>");
	}

	/**
	 * Fills the form from a stored note for copying: party, rows, notes, discount, quantity
	 * option, linked document, reason and dates. formerId, formerNumber and the debitNote field
	 * are left alone, so issuing afterwards creates a separate note under the number suggested in
	 * initializeDialog.
	 */
	private void loadDebitNote(final DebitNote debitNote) {
		clientTypeComboBox.setSelectedItem(debitNote.getClientType());
		// Passing null forces the suggesters to match the type just set, even if the combo's
		// listener saw no change.
		updatePartySuggesters((ItemEvent) null);
		if("Client".equals(clientTypeComboBox.getSelectedItem())){
			Client c = new Client(debitNote.getClient());
			clientField.selectItem(new AutosuggesterItem(
					c.getId(),
					c.getName(),
					c.getName(),
					c
			),c.getName());
		}else{
			Vendor v=new Vendor(debitNote.getVendor());
			clientField.selectItem(new AutosuggesterItem(
					v.getId(),
					v.getName(),
					v.getName(),
					v
			),v.getName());
		}
		// The title reads Edit Debit Note on this path as well.
		setTitle("Edit Debit Note");
		ForeignCollection<DebitNoteProductEntity> debitNoteProducts = debitNote.getDebitNoteProducts();
		BigDecimal price, quantity, value, taxValue;
		BigDecimal discountAmount = BigDecimal.ZERO;
		Product product;
		Tax tax;
		int quantityPrecision;
		quantityPrecision = decimalPlaces;
		if (debitNote.isQuantityNoDecimal()) {
			quantityPrecision = 0;
		}
		for (DebitNoteProductEntity item : debitNoteProducts) {
			// Per-unit discount amount from the stored percent and price; it is added onto the
			// row's price after the tax step.
			discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
			quantity = item.getQuantity();
			price = item.getPrice();
			tax = new Tax(item.getTax());
			// Row value is quantity times the stored price, rounded; the tax is then computed with
			// the same three tax kinds as in addProduct.
			value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
			taxValue = BigDecimal.ZERO;
			List<TaxEntity> combined = null;
			if(tax.getType().equals("normal")){
				if (flag.isInclusiveTax()) {
					BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(
							HUNDRED.add(tax.getTaxPercentage()),
							decimalPlaces,
							RoundingMode.HALF_UP
					);
					taxValue = value.multiply(tax.getTaxPercentage()).divide(
							HUNDRED.add(tax.getTaxPercentage()),
							decimalPlaces,
							RoundingMode.HALF_UP
					);
					value = valueExclusiveTax;
				} else {
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				}
			}else if(tax.getType().equals("composed")){
				try {
					combined = Tax.findComponentTaxes(
							Common.connection.getConnection(), 
							tax.getId()
					);
					taxValue = value;
					for(TaxEntity taxEntity : combined){
						BigDecimal currentTaxValue = taxValue
								.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
						// Same component rules as in addProduct; in the plain case each component
						// records its percent of the running base without changing that base.
						if(tax.isExplicitOrder()){
							BigDecimal auxValue = taxValue.subtract(currentTaxValue);
							taxEntity.setTaxValue(taxValue.subtract(auxValue));
							taxValue = auxValue;
						}else{
							if(tax.isTaxOnTaxableValue()){
								BigDecimal auxValue = taxValue.add(currentTaxValue);
								taxEntity.setTaxValue(auxValue.subtract(taxValue));
								taxValue = auxValue;
							}else{
								BigDecimal auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
							}
						}
					}
					if(tax.isExplicitOrder()){
						taxValue = value.subtract(taxValue);
					}else{
						if (tax.isTaxOnTaxableValue()) {
							taxValue = taxValue.subtract(value);
						} else {
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}else{
				// each following component is applied on the accumulated tax
				BigDecimal tv;
				try {
					combined = Tax.loadComponentTaxes(
							Common.connection.getConnection(),
							tax.getId()
					);
					taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
					combined.get(0).setTaxValue(taxValue);
					for (int i = 1; i < combined.size(); i++) {
						tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
						combined.get(i).setTaxValue(tv);
						taxValue = taxValue.add(tv);
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
			// Quantity is stored at decimalPlaces; quantityPrecision only changes how the record
			// displays it.
			quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
			price = price.add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP);
			value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
			product = new Product(item.getProduct());
			// Rows take name, description and unit from the stored line, but type, SKU and
			// purchase rate from the current product.
			records.add(new CreditNoteProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(), decimalPlaces,product.getType(),product.getSku(),product.getPurchaseRate()));
		}
		// Rows were appended straight to records, so only the row heights are refreshed here.
		SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
		notesTextArea.setText(debitNote.getDebitNoteNotes());
		internalNotesTextArea.setText(debitNote.getInternalNotes());
		if (debitNote.getDiscount() != null) {
			discountCheckBox.setSelected(true);
			discountField.setText(debitNote.getDiscount().toString());
		}
		discountField.setVisible(discountCheckBox.isSelected());
		discountPercentLabel.setVisible(discountCheckBox.isSelected());
		// Fires onNoDecimalToggled when the stored option differs from the current state.
		noDecimalQuantityCheckBox.setSelected(debitNote.isQuantityNoDecimal());
		// The linked invoice or bill is selected into the document field without running
		// fillFromInvoice, so the invoice date comes from the stored note below.
		if("Client".equals(debitNote.getClientType())){
			Invoice invoice=new Invoice(debitNote.getInvoice());
			documentSelector.selectItem(new AutosuggesterItem(
					invoice.getId(),
					invoice.getNumber(),
					invoice.getNumber(),
					invoice
			),invoice.getNumber());
		}else{
			Bill bill=new Bill(debitNote.getBill());
			documentSelector.selectItem(new AutosuggesterItem(
					bill.getId(),
					bill.getNumber(),
					bill.getNumber(),
					bill
			),bill.getNumber());
		}
		reasonComboBox.setSelectedIndex(debitNote.getReason());
		try {
			Date issue = debitNote.getIssueDate();
			this.issueDatePicker.setDate(issue);
			dueDatePicker.setDate(debitNote.getDueDate());
			invoiceDatePicker.setDate(debitNote.getInvoiceIssueDate());
		} catch (PropertyVetoException ex) {
		ex.printStackTrace();
		}
		// Refreshes the address and the document filter for the selected party.
		this.onPartyFocusLost((FocusEvent) null);
		// debitNote is null on this path, so loadFlagSettings keeps the flag chosen by the
		// constructor.
		this.loadFlagSettings();
	}

    /**
     * Fills the form with an existing debit note for editing.
     */
    private void populateDebitNote(DebitNote debitNote) {
        // Editing path: the same row rebuild as loadDebitNote plus the stored payments. The note's
        // id and number are remembered so issuing carries formerId and skips the duplicate-number
        // question for the note's own number.
        glassPane.showMessage("Warning! Please be careful when editing existing documents!");
        setTitle("Edit Debit Note");
        ForeignCollection<DebitNoteProductEntity> debitNoteProducts = debitNote.getDebitNoteProducts();
        // The stored id becomes formerId, and formerNumber holds the note's number from here on.
        formerId = debitNote.getId();
        formerNumber = debitNote.getNumber();
        this.debitNote = debitNote;
        //load client
        clientTypeComboBox.setSelectedItem(debitNote.getClientType());
        updatePartySuggesters(null);
        if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
            Client c = new Client(debitNote.getClient());
            clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
        } else {
            Vendor v = new Vendor(debitNote.getVendor());
            clientField.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
        }

        // Runs before the rows so the address and the document filter match the loaded party.
        onPartyFocusLost(null);
        BigDecimal discountAmount = BigDecimal.ZERO;
        int quantityPrecision = decimalPlaces;
        if (debitNote.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }
        for (DebitNoteProductEntity item : debitNoteProducts) {
            // Per-unit discount, added onto the row's price after the tax is computed.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());
            // The tax base is quantity times the stored price, rounded to the document's decimal
            // places.
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (flag.isInclusiveTax()) {
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if (tax.getType().equals("composed")) {
                //set the tax on parts
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            taxValue = auxValue;

                        } else {
                            if (tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;

                            } else {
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
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //end set the tax on parts
            } else {
                try {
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
            price = price.add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());
            records.add(new CreditNoteProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), quantityPrecision,
                    price, value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(), decimalPlaces, product.getType(), product.getSku(), product.getPurchaseRate()));
        }
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        notesTextArea.setText(debitNote.getDebitNoteNotes());
        internalNotesTextArea.setText(debitNote.getInternalNotes());

        if (debitNote.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscount().toString());
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());
        noDecimalQuantityCheckBox.setSelected(debitNote.isQuantityNoDecimal());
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
        paymentCount = DebitNotePayment.countPayments(Common.connection.getConnection(), debitNote.getId());
        amountPaidField.setText(DebitNotePayment.computePaid(Common.connection.getConnection(), debitNote.getId(), decimalPlaces).toPlainString());
        Payment payment = null;
        // With exactly one payment its note and type are loaded for editing; a failed lookup
        // leaves the defaults.
        if (paymentCount == 1) {
            try {
                payment = DebitNotePayment.findPaymentByDebitNote(Common.connection.getConnection(), debitNote.getId());
                paymentNoteTextArea.setText(payment.getNote());
                paymentTypeComboBox.setSelectedItem(payment.getType());

            } catch (Exception e) {
            }
        } else if (paymentCount > 1) {

            //readonly view
            amountPaidField.setEditable(false);
            // More than one payment makes the payment fields read-only.
            paymentNoteTextArea.setEditable(false);
            paymentTypeComboBox.setEditable(false);

        }
        //</editor-fold>

        loadFlagSettings();
    }

    /**
     * Called from outside this class: hides the add-payment controls, enables online payment and
     * shows the payment link with the balance. updateBalanceLabel reads debitNote, so this fits
     * dialogs that edit a stored note.
     */
    public void setReadOnlyView() {
        addPaymentCheckBox.setVisible(false);
        paymentTypeLabel.setVisible(false);
        amountPaidLabel.setVisible(false);
        noteLabel.setVisible(false);
        paymentNotesScrollPane.setVisible(false);
        amountPaidField.setVisible(false);
        paymentTypeComboBox.setVisible(false);

        payOnlineCheckBox.setEnabled(true);
        addPaymentLinkLabel.setVisible(true);
        advanceCheckBox.setVisible(false);
        updateBalanceLabel();
    }

    /**
     * Resolves flag (the note's own flag when editing, otherwise the one already loaded or looked
     * up again) and pushes its round-off, shipping and note-label settings into the form, then
     * redraws the summary.
     */
    private void loadFlagSettings() {
        //<editor-fold defaultstate="collapsed" desc="Flag Settings">
        if (flag == null) {
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (debitNote != null) {
            flag = debitNote.getFlag();
        }
        // Fires onRoundOffToggled, which redraws only when the state actually changed.
        roundOffCheckBox.setSelected(flag.isTotalWithoutDecimals());
        // setSelected fires no action event, so the shipping field's visibility is set by hand a
        // few lines down.
        shippingCheckBox.setSelected(flag.isShowShipping());
        // shippingField shows the shipping price, rounded to the document's decimal places.
        shippingField.setText(flag.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        shippingField.setVisible(shippingCheckBox.isSelected());
        shippingCurrencyLabel.setVisible(shippingCheckBox.isSelected());
        // A missing or empty client note label keeps the default caption.
        if (flag.getClientNoteLabel() != null && !"".equals(flag.getClientNoteLabel())) {
            clientNoteLabel.setText(flag.getClientNoteLabel());
        }
        inclusiveTaxLabel.setVisible(flag.isInclusiveTax());
        updateSummaryPanel();
        //</editor-fold>
    }

    /**
     * Saves the current round-off and shipping choices as a new flag row copied from flag, makes
     * it Common.flag and returns the latest stored flag. On any failure the current flag is
     * returned unchanged.
     */
    private FlagEntity saveFlagSettings() {
        //<editor-fold defaultstate="collapsed" desc="Save Flag Settings">
        try {
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                // Unparseable shipping text is saved as zero.
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception e) {

            }

            Flag cflag = new Flag(flag);
            cflag.setId(0);
            cflag.setTotalWithoutDecimals(roundOffCheckBox.isSelected());
            cflag.setShowShipping(shippingCheckBox.isSelected());
            cflag.setShippingPrice(shippingPrice);
            Flag.saveFlag(Common.connection.getConnection(), cflag);
            Common.flag = cflag;

            return Flag.findLatestFlag(Common.connection.getConnection());
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
        //</editor-fold>
    }

    /**
     * Keeps the Add button current: every change to the tax field's text, every key event in it
     * and every change to the unit price run updateAddButtonState.
     */
    private void addRecalculationListeners() {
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
        // The key listener checks again on press, type and release, so the state is also refreshed
        // for key strokes that leave the text unchanged.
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
     * Enables Add only when the unit price parses and, unless the taxation type is 1, a tax is
     * chosen. Example: an empty price, or a typed but unchosen tax, disables it. Quantity is not
     * checked here; addProduct does that.
     */
    private void updateAddButtonState() {
        try {
            BigDecimal u = new BigDecimal(unitPriceField.getText());
        } catch (NumberFormatException e) {
            addButton.setEnabled(false);
            return;
        }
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

    /**
     * Example: clearing the note hides the checkbox, typing back the stored default text ticks it,
     * and any other text unticks it.
     */
    private void updateDefaultNoteCheckBox() {
        defaultNoteCheckBox.setVisible(!notesTextArea.getText().isEmpty());
        defaultNoteCheckBox.setSelected(defaultNote.equals(notesTextArea.getText()));
    }

    /**
     * Table model over the dialog's records list, with ten columns whose preferred widths are
     * listed in the same order.
     */
    public class ProductsTableModel extends SBArticoleTableModel {

        public ProductsTableModel() {

            columnNames = new String[]{"No.", "Product/Service", "Description", "UoM", "QTY", "Unit Price", "Value", "Discount", "Tax", "Action"};
            preferredColumnWidths = new int[]{30, 170, 170, 65, 55, 55, 60, 60, 40, 50};
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the column at index 9 minus hiddenColumns is editable. With hiddenColumns at 0
            // this is the Action column.
            return col == 9 - JDialogIssueDebitNote.this.hiddenColumns;
        }

        /**
         * Every call installs a new edit and delete button cell on the last column and reapplies
         * column widths before returning records; the total methods call it on each redraw.
         */
        @Override
        public ArrayList<Record> getData() {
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
     * Table with a fixed 35-pixel header; a double click on a row opens the edit dialog for the
     * selected row.
     */
    private class ProductsTable extends SBJTable {

        public ProductsTable() {
            getTableHeader().setMinimumSize(new Dimension(10, 35));
            getTableHeader().setPreferredSize(new Dimension(10, 35));
            getTableHeader().setMaximumSize(new Dimension(10000, 35));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        onEditClicked();
                    }
                }
            });
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Columns 1 and 3 hold multi-line text and get a matching renderer and editor. Only
            // column 9 − hiddenColumns keeps the table's default renderer, and every other column
            // is drawn as a CellLabel.
            if (column == 1 || column == 3) {
                return new MultiLineCellRenderer(this);
            } else if (column == 9 - hiddenColumns) {
                return super.getCellRenderer(row, column);
            } else {
                return new CellLabel();
            }
        }

        /**
         * Columns 1 and 3 get a multi-line editor; every other column uses the default editor.
         */
        @Override
        public javax.swing.table.TableCellEditor getCellEditor(int row, int col) {
            if (col == 1 || col == 3) {
                return new MultiLineCellEditor(this);
            } else {
                return super.getCellEditor(row, col);
            }
        }

        /**
         * Removes the selected row after confirmation and redraws the summary.
         */
        @Override
        public void onDeleteClicked() {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            if (Messages.askQuestion(detailsPanel2, "Are you sure you want to delete this product?", "Confirmation") == 0) {
                ptm.removeRow(getSelectedRow());
                updateSummaryPanel();
            }
        }

        /**
         * Reopens the selected row in JDialogEditInvoiceProduct and, if modified, rebuilds it with
         * the same value and tax rules as addProduct, rounding the quantity to its display
         * precision before the value is computed. Example: quantity 2 at 50 with 10 percent gives
         * price 45 and value 90, and the record keeps 50 as its price.
         */
        @Override
        public void onEditClicked() {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            CreditNoteProductRecord cnrecord = (CreditNoteProductRecord) ptm.getData().get(getSelectedRow());
            Product product = cnrecord.getProduct();
            // Rows whose product is null cannot be edited.
            if (product == null) {
                Messages.showMessage(this, "Product not found", "Error");
                return;
            }
            int quantityPrecision = decimalPlaces;
            if (noDecimalQuantityCheckBox.isSelected()) {
                quantityPrecision = 0;
            }
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(owner, true,
                    cnrecord.getProductName(), cnrecord.getDescription(), cnrecord.getQuantity(), quantityPrecision,
                    cnrecord.getPrice(), cnrecord.getTax(), cnrecord.getDiscount(), cnrecord.getMeasuringUnit(),
                    decimalPlaces, "Debit Note");
            jd.setVisible(true);
            if (jd.isModifyed()) {
                BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPrice());
                BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, RoundingMode.HALF_UP);
                BigDecimal price = jd.getPrice().subtract(discountAmount);
                Tax tax = jd.getTax();
                BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
                BigDecimal taxValue = BigDecimal.ZERO;
                List<TaxEntity> combined = null;
                if (tax.getType().equals("normal")) {
                    if (flag.isInclusiveTax()) {
                        // the price already contains the tax: split it into net value and tax
                        BigDecimal valueExclusiveTax = value.multiply(HUNDRED)
                                .divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                        taxValue = value.multiply(tax.getTaxPercentage())
                                .divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                        value = valueExclusiveTax;
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                } else if (tax.getType().equals("composed")) {
                    try {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                            if (tax.isExplicitOrder()) {
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                                continue;
                            }
                            if (tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;
                                continue;
                            }
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        }
                        if (tax.isExplicitOrder()) {
                            taxValue = value.subtract(taxValue);
                        } else if (tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // each following tax is applied on the tax accumulated so far
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The new record keeps the product's id, type, SKU and purchase rate, and takes
                // name, description, unit and discount from the edit dialog.
                cnrecord = new CreditNoteProductRecord(product.getId(), product, jd.getProductName(),
                        jd.getDescription(), quantity.toString(), quantityPrecision, price.add(discountAmount),
                        value.setScale(decimalPlaces, RoundingMode.HALF_UP),
                        taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP), tax,
                        jd.getDiscount().setScale(decimalPlaces, RoundingMode.HALF_UP), combined,
                        jd.getMeasuringUnit(), decimalPlaces, product.getType(), product.getSku(),
                        product.getPurchaseRate());
                // Replaces the row at the same index, then redraws the summary.
                ptm.replaceRow(cnrecord, getSelectedRow());
                updateSummaryPanel();
            }
        }

        @Override
        public void applyPreferredColumnWidths() {
            if (getModel() instanceof SBArticoleTableModel) {
                SBArticoleTableModel tableModel = (SBArticoleTableModel) getModel();
                if (tableModel == null) {
                    return;
                }
                if (tableModel.getPreferredColumnWidths() == null) {
                    return;
                }
                // Widths are applied only when the table has more than 10 − hiddenColumns columns.
                // Each view column is mapped through getRealCol to its model column's preferred
                // width.
                if (getColumnCount() <= 10 - hiddenColumns) {
                    return;
                }
                for (int i = 0; i < 10 - hiddenColumns; i++) {
                    int j = tableModel.getRealCol(i);
                    getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[j]);
                }
            }
        }
    }

    /**
     * Shows the empty-state panel with a light grey border when there are no rows and hides it
     * otherwise, revalidating detailsPanel2 so the layout follows.
     */
    public void updateNoResultsPanel(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            detailsPanel2.revalidate();
            noResultsPanel.setBorder(null);
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            detailsPanel2.repaint();
            detailsPanel2.revalidate();
            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
    }

    public boolean isEdit() {
        // Any non-zero formerId counts as editing.
        return formerId != 0;
    }

    /**
     * Add-new on the party field: with text already typed it only moves focus, since
     * onPartyFocusLost handles new names; with an empty field it opens the client or vendor dialog
     * for the current type and selects the saved record.
     */
    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            if (!clientField.getText().isEmpty()) {
                if (autoGenerateNumber) {
                    debitNoteNumberField.requestFocus();
                } else {
                    descriptionField.requestFocus();
                }
                return;
            }
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                JDialogClientData dlgClient = new JDialogClientData(JDialogIssueDebitNote.this, true);
                dlgClient.setVisible(true);
                if (dlgClient.saved) {
                    Client c = dlgClient.getClient();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    clientField.getSbTextField().transferFocus();
                }
            } else {
                JDialogVendorData dlgVendor = new JDialogVendorData(JDialogIssueDebitNote.this, true);
                dlgVendor.setVisible(true);
                if (dlgVendor.saved) {
                    Vendor c = dlgVendor.getVendor();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    clientField.getSbTextField().transferFocus();
                }
            }
        }
    }

    /**
     * Deletes the chosen client or vendor after confirmation; if the delete throws, the record is
     * flagged as deleted instead. Other errors are shown, and the pencil icon is hidden afterwards
     * in every case.
     */
    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                    Client c = (Client) item.getObj();
                    if (Messages.askQuestion(JDialogIssueDebitNote.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning") == 0) {
                        try {
                            c.remove();
                        } catch (Exception ex) {
                            c.updateDeletedFlag(true);
                        }
                    }
                } else {
                    Vendor c = (Vendor) item.getObj();
                    if (Messages.askQuestion(JDialogIssueDebitNote.this, "Are you sure you want to delete vendor \"" + c.getName() + "\" ?", "Warning") == 0) {
                        try {
                            c.delete();
                        } catch (Exception ex) {
                            c.updateDeletedFlag(true);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showMessage(JDialogIssueDebitNote.this, ex.getMessage(), "Error");
            }
            editClientLabel.setVisible(false);
        }
    }

    /**
     * Opens the product dialog, prefilled with the typed name only when no product has that name;
     * a saved product is selected and fills the entry fields.
     */
    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            ProductEntity pe = null;
            try {
                pe = Product.findByName(Common.connection.getConnection(), productField.getText());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            JDialogProductData dlg = new JDialogProductData(JDialogIssueDebitNote.this, true, (pe == null ? productField.getText() : ""));
            dlg.setVisible(true);
            if (dlg.isDirty()) {
                Product p = dlg.getProduct();
                productField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                fillProductDetails();
            }
        }
    }

    /**
     * Observer callback from the party text field: 1 shows the pencil icon, 2 hides it, and other
     * values change nothing. Notifications from other observables are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (clientField.getSbTextField().isObservedBy(o)) {
            if ((Integer) arg == 1) {
                editClientLabel.setVisible(true);
            } else if ((Integer) arg == 2) {
                editClientLabel.setVisible(false);
            }
        }
    }

    /**
     * Pairs an invoice number with its entity for display in a combo box.
     */
    private class InvoiceComboBoxItem {

        private String invoiceNumber;
        private InvoiceEntity invoiceEntity;

        public InvoiceComboBoxItem(String invoiceNumber, InvoiceEntity invoice) {
            this.invoiceNumber = invoiceNumber;
            this.invoiceEntity = invoice;
        }

        public InvoiceEntity getInvoice() {
            return invoiceEntity;
        }

        public void setInvoice(InvoiceEntity invoice) {
            this.invoiceEntity = invoice;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        /**
         * The entity's full number wins; otherwise the trimmed number text, or an empty string
         * when there is none.
         */
        @Override
        public String toString() {
            if (invoiceEntity != null) {
                Invoice i = new Invoice(invoiceEntity);
                return i.getFullNumber();
            }
            return invoiceNumber != null ? invoiceNumber.trim() : "";
        }

        /**
         * Equal when the numbers match (both null counts as a match) and the entities are both
         * null or share an id.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final InvoiceComboBoxItem other = (InvoiceComboBoxItem) obj;
            if ((this.invoiceNumber == null) ? (other.invoiceNumber != null) : !this.invoiceNumber.equals(other.invoiceNumber)) {
                return false;
            }
            if (this.invoiceEntity == null) {
                return other.invoiceEntity == null;
            } else {
                return this.invoiceEntity.getId() == other.invoiceEntity.getId();
            }
        }

        /**
         * Built from the same fields as equals, the number's hash and the entity id, so equal
         * items hash alike.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 97 * hash + (this.invoiceNumber != null ? this.invoiceNumber.hashCode() : 0);
            if (invoiceEntity != null) {
                hash = 97 * hash + invoiceEntity.getId();
            }
            return hash;
        }
    }}
