/*
 * A Swing dialog for entering a GST expense and its item lines, either new, opened for editing, or
 * copied from a saved expense. Each constructor builds the widgets, picks the flag that gives the
 * decimals, and then setupDialog wires the table, suggesters and defaults before a number is
 * suggested or a saved expense is loaded. Adding or editing a line goes through lineRecord, which
 * computes the value and tax and splits the tax by the shared sameState field. Choosing a vendor
 * sets that field and re-splits every line, and updateTotals redraws the totals after each change.
 * Save validates the form, asks about number clashes, turns the records list into an Expense with
 * buildExpense and calls its generate(), while isSaved and isEdited report the outcome to the
 * opener.
 */
package in.gardatec.gst.frames;

import in.gardatec.gst.frames.records.ExpenseGstItemRecord;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Expense;
import brivomex.beans.ExpenseItem;
import brivomex.beans.ExpenseProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.ExpenseItemEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACExpenseProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;

/**
 * Issues (or edits) a GST expense: a vendor, a number and issue date, the place of supply, and
 * lines of expense items with their tax. The tax of each line goes to CGST and SGST when the
 * vendor is in the company's state (and not an SEZ), otherwise to IGST, as Expense computes its
 * tax totals. Saving builds a new Expense and calls generate(); an edited expense is replaced by
 * the new row.
 */
public class JDialogIssueGstExpense extends JDialog {

    private static final long serialVersionUID = -2291375512749120563L;
    /**
     * Divisor used by lineRecord to halve a line's tax into CGST and SGST.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    /**
     * Created in setupDialog, not initComponents, so loadExpense and saveExpense may only run
     * after setupDialog.
     */
    private SBDatePicker issueDatePicker;
    /**
     * Item lines shown in the table. Every line added in this class is an ExpenseGstItemRecord
     * built by lineRecord, and the casts in totals, updateTotals and applySameState rely on that.
     * ItemsTableModel.getData returns this same list.
     */
    private ArrayList<Record> records = new ArrayList<>();
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACExpenseProducts productSuggester = new SBACExpenseProducts(Common.connection);
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACStates stateSuggester = new SBACStates(Common.connection, true);
    /**
     * Installed as the root pane's glass pane in setupDialog; openExpense uses it to show the
     * editing warning.
     */
    private LabelGlassPane glassPane = new LabelGlassPane();
    /**
     * Scale for quantities, prices and money. It stays 2 when flagEntity is null, and setupDialog
     * reads it from the flag otherwise.
     */
    private int decimalPlaces = 2;
    /**
     * Loaded in setupDialog and again on each save. It stays null when the first lookup throws,
     * which makes isSameState return false and makes saveExpense refuse to save.
     */
    private CompanyDetails companyDetails = null;
    /**
     * Numbering and rounding settings: the edited expense's own flag, or else the newest flag. It
     * is null when the lookup fails.
     */
    private FlagEntity flagEntity;
    /** The expense being edited, or null for a new expense or a copy. */
    private Expense expense = null;
    /**
     * Number that the duplicate check in saveExpense skips. openExpense sets it to the edited
     * expense's number, so keeping that number raises no question.
     */
    private String originalNumber = "expense";
    /**
     * True when each line's tax goes to CGST and SGST, false for IGST. It is false until a vendor
     * sets it, so lines added before a vendor is chosen start as IGST until applySameState
     * re-splits them.
     */
    private boolean sameState = false;
    /**
     * Id of the vendor whose details were last applied, or -1 for none. updateVendorDetails uses
     * it to skip repeated focus losses on the same vendor.
     */
    private int selectedVendorId = -1;
    /**
     * Set by saveExpense and read by the opener through isEdited and isSaved after the dialog
     * closes. saved also turns off the close confirmation.
     */
    private boolean edited = false;
    private boolean saved = false;
    /**
     * Read once from the config when the dialog is created. setupDialog puts it in the notes area,
     * and refreshDefaultNote compares the notes with it.
     */
    private String defaultNote = Common.config.getFlag("default_expense_note");
    private ItemsTable itemsTable;
    private ItemsTableModel itemsTableModel;
    /**
     * Last results of updateTotals. buildExpense sums the lines again through totals() and does
     * not use these fields.
     */
    private BigDecimal subtotal = BigDecimal.ZERO;
    private BigDecimal totalTax = BigDecimal.ZERO;
    private BigDecimal total = BigDecimal.ZERO;

    private JPanel mainPanel;
    private JPanel documentPanel;
    private JPanel documentDataPanel;
    private JLabel documentDataLabel;
    private JPanel contentPanel;
    private JPanel headerPanel;
    private JPanel vendorPanel;
    private JLabel vendorLabel;
    private SBACPanelTextField vendorField;
    private JLabel vendorAddressLabel;
    private JPanel numberPanel;
    private JLabel numberLabel;
    private JTextField numberPrefixField;
    private JTextField numberField;
    private JLabel numberHelpLabel;
    private JLabel issueDateLabel;
    private JPanel issueDatePanel;
    private JPanel supplyPanel;
    private JLabel placeOfSupplyLabel;
    private SBACPanelTextField placeOfSupplyField;
    private JCheckBox reverseChargeCheckBox;
    private JSeparator headerSeparator;
    private JPanel itemEntryPanel;
    private JLabel productLabel;
    private SBACPanelTextField productField;
    private JLabel uomLabel;
    private SBACPanelTextField uomField;
    private JLabel quantityLabel;
    private JTextField quantityField;
    private JLabel priceLabel;
    private JTextField priceField;
    private JLabel taxLabel;
    private SBACPanelTextField taxField;
    private JButton addButton;
    private JPanel itemsPanel;
    private JPanel tablePanel;
    private JPanelNoResults noResultsPanel;
    private JPanel totalsPanel;
    private JLabel totalsNamesLabel;
    private JLabel totalsValuesLabel;
    private JSeparator totalsSeparator;
    private JLabel totalLabel;
    private JLabel totalValueLabel;
    private JPanel notesPanel;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JLabel notesLabel;
    private JScrollPane notesScrollPane;
    private JTextArea notesArea;
    private JCheckBox defaultNoteCheckBox;
    private JButton saveButton;

    /**
     * Creates a dialog for a new expense.
     */
    public JDialogIssueGstExpense(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // initComponents must come first because setupDialog and suggestNumber fill its widgets.
        // The flag is read before setupDialog, which takes the decimal places from it.
        flagEntity = getLastFlag();
        setupDialog(parent);
        suggestNumber();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Same steps as the Frame constructor, for a dialog owner.
     */
    public JDialogIssueGstExpense(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        flagEntity = getLastFlag();
        setupDialog(parent);
        suggestNumber();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Opens a saved expense: for editing when copy is false, or as the data of a new expense when
     * copy is true (then it gets a fresh number and the source stays as it is).
     */
    public JDialogIssueGstExpense(java.awt.Dialog parent, boolean modal, Expense expense, boolean copy) {
        super(parent, modal);
        initComponents();
        openExpense(parent, expense, copy);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Frame-owned counterpart of the Dialog constructor that opens a saved expense.
     */
    public JDialogIssueGstExpense(java.awt.Frame parent, boolean modal, Expense expense, boolean copy) {
        super(parent, modal);
        initComponents();
        openExpense(parent, expense, copy);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * For an edit, the expense field and its own flag are kept, so isEdit, buildExpense and the
     * close check treat it as an existing expense. A copy leaves expense null and takes the newest
     * flag, so it is built as a new expense with a fresh fiscal year. setupDialog runs before
     * loadExpense because the date picker and table model that loading fills are created there.
     */
    private void openExpense(Component parent, Expense source, boolean copy) {
        if (!copy) {
            this.expense = source;
            flagEntity = source.getFlag();
        } else {
            flagEntity = getLastFlag();
        }
        setupDialog(parent);
        loadExpense(source);
        // Suggesting after loadExpense replaces the copied number and prefix with fresh ones.
        if (copy) {
            suggestNumber();
        } else {
            setTitle("Edit Expense");
            originalNumber = source.getNumber();
            glassPane.showMessage("Warning! Please be careful when editing existing documents!");
        }
    }

    /**
     * Returns null if the lookup throws.
     */
    private Flag getLastFlag() {
        try {
            return Flag.findLatestFlag(Common.connection.getConnection());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Creates and lays out all widgets. The data, the items table and the date picker are added
     * later by setupDialog.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        documentPanel = new JPanel();
        documentDataPanel = new JPanel();
        documentDataLabel = new JLabel();
        contentPanel = new JPanel();
        headerPanel = new JPanel();
        vendorPanel = new JPanel();
        vendorLabel = new JLabel();
        vendorField = new SBACPanelTextField(vendorSuggester, false, true);
        vendorAddressLabel = new JLabel();
        numberPanel = new JPanel();
        numberLabel = new JLabel();
        numberPrefixField = new JTextField();
        numberField = new JTextField();
        numberHelpLabel = new JLabel();
        issueDateLabel = new JLabel();
        issueDatePanel = new JPanel();
        supplyPanel = new JPanel();
        placeOfSupplyLabel = new JLabel();
        placeOfSupplyField = new SBACPanelTextField(stateSuggester, false, false);
        reverseChargeCheckBox = new JCheckBox();
        headerSeparator = new JSeparator();
        itemEntryPanel = new JPanel();
        productLabel = new JLabel();
        productField = new SBACPanelTextField(productSuggester, false, false);
        uomLabel = new JLabel();
        uomField = new SBACPanelTextField(uomSuggester, false, false, false);
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        priceLabel = new JLabel();
        priceField = new JTextField();
        taxLabel = new JLabel();
        taxField = new SBACPanelTextField(taxSuggester, false, true);
        addButton = new JButton();
        itemsPanel = new JPanel();
        tablePanel = new JPanel();
        noResultsPanel = new JPanelNoResults();
        totalsPanel = new JPanel();
        totalsNamesLabel = new JLabel();
        totalsValuesLabel = new JLabel();
        totalsSeparator = new JSeparator();
        totalLabel = new JLabel();
        totalValueLabel = new JLabel();
        notesPanel = new JPanel();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        notesLabel = new JLabel();
        notesScrollPane = new JScrollPane();
        notesArea = new JTextArea();
        defaultNoteCheckBox = new JCheckBox();
        saveButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Expense");
        // Window listeners run before the dialog applies its default close operation, so
        // onWindowClosing can cancel a close by switching that operation.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        documentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        documentPanel.setLayout(new GridBagLayout());

        documentDataPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        documentDataPanel.setLayout(new GridBagLayout());

        documentDataLabel.setFont(new Font("Tahoma", 0, 12));
        documentDataLabel.setText("Expense Data");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentDataPanel.add(documentDataLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        documentPanel.add(documentDataPanel, gridBagConstraints);

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
        contentPanel.setLayout(new GridBagLayout());

        headerPanel.setLayout(new GridBagLayout());

        // vendor
        vendorPanel.setLayout(new GridBagLayout());

        vendorLabel.setText("Vendor");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(vendorLabel, gridBagConstraints);

        vendorField.setName("tfVendor");
        vendorField.setPreferredSize(new Dimension(200, 20));
        // Vendor details are applied when the vendor field loses focus. Code that selects a vendor
        // itself must call updateVendorDetails directly.
        vendorField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                updateVendorDetails();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(vendorField, gridBagConstraints);

        // The fixed 280 by 60 size keeps the header from resizing when a long address is shown.
        vendorAddressLabel.setVerticalAlignment(SwingConstants.TOP);
        vendorAddressLabel.setMaximumSize(new Dimension(280, 60));
        vendorAddressLabel.setMinimumSize(new Dimension(280, 60));
        vendorAddressLabel.setPreferredSize(new Dimension(280, 60));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        vendorPanel.add(vendorAddressLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        headerPanel.add(vendorPanel, gridBagConstraints);

        // number and date
        numberPanel.setLayout(new GridBagLayout());

        numberLabel.setText("Expense #");
        numberLabel.setPreferredSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        numberPanel.add(numberLabel, gridBagConstraints);

        numberPrefixField.setMinimumSize(new Dimension(50, 20));
        numberPrefixField.setPreferredSize(new Dimension(50, 20));
        numberPrefixField.setName("tfNumberPrefix");
        numberPrefixField.setToolTipText("Number prefix (optional)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        numberPanel.add(numberPrefixField, gridBagConstraints);

        numberField.setMinimumSize(new Dimension(100, 20));
        numberField.setPreferredSize(new Dimension(100, 20));
        numberField.setName("tfNumber");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        numberPanel.add(numberField, gridBagConstraints);

        numberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        numberHelpLabel.setToolTipText("You may change the suggested expense number according to your preferences");
        numberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        numberPanel.add(numberHelpLabel, gridBagConstraints);

        issueDateLabel.setText("Issue Date");
        issueDateLabel.setPreferredSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        numberPanel.add(issueDateLabel, gridBagConstraints);

        issueDatePanel.setMinimumSize(new Dimension(80, 20));
        issueDatePanel.setName("tfData");
        issueDatePanel.setPreferredSize(new Dimension(10, 20));
        issueDatePanel.setLayout(new BoxLayout(issueDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        numberPanel.add(issueDatePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        headerPanel.add(numberPanel, gridBagConstraints);

        // place of supply
        supplyPanel.setLayout(new GridBagLayout());

        placeOfSupplyLabel.setText("Place of Supply");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        supplyPanel.add(placeOfSupplyLabel, gridBagConstraints);

        placeOfSupplyField.setName("tfPlaceOfSupply");
        placeOfSupplyField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        supplyPanel.add(placeOfSupplyField, gridBagConstraints);

        reverseChargeCheckBox.setText("Reverse Charge");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        supplyPanel.add(reverseChargeCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        headerPanel.add(supplyPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(headerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        contentPanel.add(headerSeparator, gridBagConstraints);

        // item entry
        itemEntryPanel.setLayout(new GridBagLayout());

        // Row 0 of the entry panel holds the labels and row 1 the fields. Each label and its field
        // share a column, from 0 to 5, through addEntryLabel and addEntryField.
        productLabel.setText("Expense Item");
        addEntryLabel(productLabel, 0);
        uomLabel.setText("UoM");
        addEntryLabel(uomLabel, 1);
        quantityLabel.setText("Quantity");
        addEntryLabel(quantityLabel, 2);
        priceLabel.setText("Unit Price");
        addEntryLabel(priceLabel, 3);
        taxLabel.setText("Tax");
        addEntryLabel(taxLabel, 4);

        productField.setName("tfProductService");
        productField.setPreferredSize(new Dimension(250, 20));
        // Leaving the product field fills the unit, price and tax from a listed item.
        productField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                fillProductDetails();
            }
        });
        addEntryField(productField, 0);

        uomField.setName("tfUoM");
        uomField.setPreferredSize(new Dimension(90, 20));
        addEntryField(uomField, 1);

        quantityField.setName("tfQuantity");
        quantityField.setPreferredSize(new Dimension(80, 20));
        quantityField.setMinimumSize(new Dimension(80, 20));
        addEntryField(quantityField, 2);

        priceField.setName("tfUnitPrice");
        priceField.setPreferredSize(new Dimension(100, 20));
        priceField.setMinimumSize(new Dimension(100, 20));
        addEntryField(priceField, 3);

        taxField.setName("tfTax");
        taxField.setPreferredSize(new Dimension(100, 20));
        addEntryField(taxField, 4);

        addButton.setIcon(new ImageIcon("./images/buttons/ico_add.png"));
        addButton.setText("ADD");
        addButton.setName("bAdd");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addItem(evt);
            }
        });
        addEntryField(addButton, 5);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(itemEntryPanel, gridBagConstraints);

        // items table
        itemsPanel.setLayout(new GridBagLayout());

        // setupDialog adds the table's scroll pane to this panel. updateTotals shows either it or
        // the no-results panel below it.
        tablePanel.setName("tableItems");
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        itemsPanel.add(tablePanel, gridBagConstraints);

        noResultsPanel.setLabel("You haven't added any expense item yet.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        itemsPanel.add(noResultsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel.add(itemsPanel, gridBagConstraints);

        // totals
        totalsPanel.setLayout(new GridBagLayout());

        totalsNamesLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        totalsPanel.add(totalsNamesLabel, gridBagConstraints);

        totalsValuesLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        totalsPanel.add(totalsValuesLabel, gridBagConstraints);

        totalsSeparator.setPreferredSize(new Dimension(300, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        totalsPanel.add(totalsSeparator, gridBagConstraints);

        totalLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        totalLabel.setForeground(new Color(35, 130, 165));
        totalLabel.setText("Total");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        totalsPanel.add(totalLabel, gridBagConstraints);

        totalValueLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        totalValueLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        totalsPanel.add(totalValueLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        // An empty panel that takes all the horizontal weight in column 0 pushes the totals to the
        // right edge.
        totalsPanel.add(new JPanel(), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(totalsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        documentPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 0, 15);
        mainPanel.add(documentPanel, gridBagConstraints);

        // notes and save
        notesPanel.setBackground(new Color(229, 235, 242));
        notesPanel.setLayout(new GridBagLayout());

        descriptionLabel.setText("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(descriptionLabel, gridBagConstraints);

        descriptionField.setName("tfDescription");
        descriptionField.setPreferredSize(new Dimension(330, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(descriptionField, gridBagConstraints);

        notesLabel.setText("Note");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(notesLabel, gridBagConstraints);

        notesScrollPane.setBorder(null);
        notesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Every change to the notes, including setText calls, re-syncs the default-note box
        // through refreshDefaultNote.
        notesArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                refreshDefaultNote();
            }

            public void removeUpdate(DocumentEvent e) {
                refreshDefaultNote();
            }

            public void changedUpdate(DocumentEvent e) {
                refreshDefaultNote();
            }
        });
        notesArea.setColumns(30);
        notesArea.setFont(new Font("Tahoma", 0, 11));
        notesArea.setLineWrap(true);
        notesArea.setRows(4);
        notesArea.setWrapStyleWord(true);
        notesArea.setName("taNotes");
        notesScrollPane.setViewportView(notesArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(notesScrollPane, gridBagConstraints);

        defaultNoteCheckBox.setText("Mark as default");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(defaultNoteCheckBox, gridBagConstraints);

        saveButton.setFont(new Font("Tahoma", 1, 11));
        saveButton.setForeground(new Color(35, 130, 165));
        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save Expense");
        saveButton.setName("bSave");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveExpense(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(saveButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 16, 15, 16);
        mainPanel.add(notesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainPanel, gridBagConstraints);

        pack();
    }

    /**
     * Places a label on row 0 of the entry panel in the given column; addEntryField uses row 1 of
     * the same column.
     */
    private void addEntryLabel(JLabel label, int column) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = column;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        itemEntryPanel.add(label, gridBagConstraints);
    }

    private void addEntryField(Component field, int column) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = column;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        itemEntryPanel.add(field, gridBagConstraints);
    }

    /**
     * Second stage of construction. It reads the decimals from the flag, loads the company
     * details, creates the date picker (set to today) and the items table with its model, and
     * applies the defaults for tax, quantity and notes. The numeric restrictions use
     * decimalPlaces, so the flag must be set before this runs. The updateTotals call at the end
     * hides the empty table and totals.
     */
    private void setupDialog(Component parent) {
        if (flagEntity != null) {
            decimalPlaces = flagEntity.getDecimals();
        }
        loadCompanyDetails();

        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);

        issueDatePicker = new SBDatePicker(Calendar.getInstance().getTime());
        issueDatePanel.add(issueDatePicker);

        itemsTableModel = new ItemsTableModel();
        itemsTable = new ItemsTable();
        itemsTable.setModel(itemsTableModel);
        itemsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JScrollPane tableScrollPane = new JScrollPane(itemsTable);
        tableScrollPane.setPreferredSize(new Dimension(800, 200));
        tablePanel.add(tableScrollPane);
        itemsTableModel.refresh();

        vendorField.setAddNewActionListener(new AddNewVendorListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        // The default tax is preselected, shown as its percentage.
        if (Common.defaultTax != null) {
            taxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(), Common.defaultTax.getTaxName() + " %",
                    Common.defaultTax.getTaxPercentage() + "", Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
        }
        // Quantity starts at 1 at the flag's scale, for example 1.00 with 2 decimals; addItem
        // resets it to the same value.
        quantityField.setText(BigDecimal.ONE.setScale(decimalPlaces).toPlainString());

        new Placeholder("ex.: Declaration or Terms & Conditions", notesArea);
        // The box is hidden when there is no default note. Setting the text below fires the notes
        // listener, which ticks the box because the text equals the default.
        defaultNoteCheckBox.setVisible(!defaultNote.isEmpty());
        notesArea.setText(defaultNote);

        SBSwingUtils.tabToTransferFocus(notesArea);
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.restrictToNumeric(quantityField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(priceField, decimalPlaces);
        updateTotals();

        // On a free edition past the monthly limit, the dialog closes on the next event-loop turn
        // after the question, whatever the answer.
        if (Common.indiaEdition && "free".equals(Common.config.getFlag("india"))
                && Expense.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (Messages.askWarningOptions(JDialogIssueGstExpense.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium") == 1) {
                        new JDialogRegister(JDialogIssueGstExpense.this, true, true).setVisible(true);
                    }
                    dispose();
                }
            });
        }

        // A 1024-wide screen gives a width of 1000, anything wider than 1280 gives 1088, and
        // anything else gives 80% of the screen (1280 gives 1024). The height is 95% with integer
        // division, so 768 gives 729.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 1024) {
            this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
        } else {
            this.setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
        // Packing again applies the preferred size before the dialog is centred on its parent.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Leaves the previous companyDetails in place when the lookup throws. saveExpense calls this
     * again and refuses to save while the value is null.
     */
    private void loadCompanyDetails() {
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Suggests the number after the one of the newest expense when that is numeric, with the
     * newest prefix; "1" otherwise.
     */
    private void suggestNumber() {
        // Stays 1 when there is no expense, its number is null or not numeric, or the lookup
        // throws before the value is replaced.
        String next = "1";
        try {
            Expense last = Expense.findLast(Common.connection.getConnection());
            if (last != null && last.getNumber() != null && !Common.isNotNumeric(last.getNumber())) {
                // Decimal numbers are truncated before one is added, so 41 gives 42 and 41.7 also
                // gives 42.
                next = new BigDecimal(last.getNumber()).toBigInteger().add(java.math.BigInteger.ONE).toString();
                numberHelpLabel.setToolTipText("Your last expense number is " + last.getNumber());
            }
            // The prefix is looked up even when the number is not numeric. An exception here keeps
            // the number already computed.
            String prefix = Expense.latestNumberPrefix(Common.connection.getConnection());
            numberPrefixField.setText(prefix != null ? prefix : "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so the field is filled even after a failed lookup.
        numberField.setText(next);
    }

    /**
     * Shows the box only while there is note text and ticks it exactly when the text equals the
     * stored default, so typing a different note unticks it. saveExpense stores the note as the
     * default only when the box is ticked and visible.
     */
    private void refreshDefaultNote() {
        defaultNoteCheckBox.setVisible(!notesArea.getText().isEmpty());
        defaultNoteCheckBox.setSelected(defaultNote.equals(notesArea.getText()));
    }

    /**
     * Shows the chosen vendor's address, sets the place of supply and reverse charge from it, and
     * re-splits the lines' tax when the vendor changes.
     */
    private void updateVendorDetails() {
        AutosuggesterItem selectedVendor = vendorField.getSbTextField().getSelectedItem();
        // Focus is lost many times on the same vendor. Returning here keeps a place of supply or
        // reverse charge that the user changed by hand.
        if (selectedVendor != null && selectedVendorId == selectedVendor.getId()) {
            return;
        }
        selectedVendorId = selectedVendor != null ? selectedVendor.getId() : -1;
        vendorAddressLabel.setText("");
        // Clearing the vendor empties the address but keeps the place of supply, the reverse
        // charge and the current tax split.
        if (selectedVendor == null) {
            return;
        }
        Vendor vendor = new Vendor(selectedVendor.getId());
        // The address is joined as HTML: the street line and a line break, then zip, city and
        // state. Each part is skipped when empty.
        StringBuilder address = new StringBuilder();
        if (vendor.getBillingAddress() != null && !vendor.getBillingAddress().isEmpty()) {
            address.append(vendor.getBillingAddress()).append("<br>");
        }
        if (vendor.getBillingZip() != null && !vendor.getBillingZip().isEmpty()) {
            address.append(vendor.getBillingZip()).append(" ");
        }
        if (vendor.getBillingState() != null) {
            if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty()) {
                address.append(vendor.getBillingState().getCity()).append(", ");
            }
            if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty()) {
                address.append(vendor.getBillingState().getState());
            }
        }
        vendorAddressLabel.setForeground(Color.GRAY);
        if (address.length() > 0) {
            vendorAddressLabel.setText("<html> Bill From: " + address + "</html>");
        }
        // The place of supply is the vendor's billing state only when Common.isIndia accepts that
        // state's country and the state has a name. Otherwise the text Outside India is selected.
        String placeOfSupply = "Outside India";
        if (vendor.getBillingState() != null && Common.isIndia(vendor.getBillingState().getCountry())
                && vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty()) {
            placeOfSupply = vendor.getBillingState().getState();
        }
        placeOfSupplyField.setSelectedItem(placeOfSupply);
        // Reverse charge follows the vendor's SEZ flag, and the user may change it afterwards.
        reverseChargeCheckBox.setSelected(vendor.isSez());
        // Changing the vendor can move every line between CGST/SGST and IGST.
        applySameState(isSameState(vendor, companyDetails));
    }

    /**
     * The rule of Expense.isSameState: an SEZ vendor is always interstate, otherwise the vendor's
     * billing state is compared with the company's state.
     */
    static boolean isSameState(Vendor vendor, CompanyDetails companyDetails) {
        // Missing vendor or company details count as interstate, so the tax goes to IGST.
        if (vendor == null || companyDetails == null || vendor.isSez()) {
            return false;
        }
        return State.sameState(vendor.getBillingState(), companyDetails.getState());
    }

    /**
     * Stores the new rule, then re-splits the tax of every line with splitTax, passing
     * decimalPlaces for both of its scale arguments. It then redraws the table and the totals.
     */
    private void applySameState(boolean same) {
        sameState = same;
        for (Record record : records) {
            ((ExpenseGstItemRecord) record).splitTax(sameState, decimalPlaces, decimalPlaces);
        }
        itemsTableModel.refresh();
        updateTotals();
    }

    /**
     * When an expense item is picked from the list, its stored unit, price and tax fill the entry
     * fields.
     */
    private void fillProductDetails() {
        AutosuggesterItem item = productField.getSbTextField().getSelectedItem();
        // Typed text with no listed item, or an item of another kind, leaves the fields as they
        // are.
        if (item == null || !(item.getObj() instanceof ExpenseProduct)) {
            return;
        }
        ExpenseProduct product = (ExpenseProduct) item.getObj();
        if (product.getMeasuringUnit() != null) {
            uomField.setText(product.getMeasuringUnit());
        }
        // A missing or zero stored price keeps whatever price is already typed. A stored 12.345
        // shows as 12.35 with 2 decimals.
        if (product.getPrice() != null && product.getPrice().compareTo(BigDecimal.ZERO) > 0) {
            priceField.setText(product.getPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        }
        if (product.getTax() != null) {
            // The product's tax is wrapped in a Tax and selected under its percentage, the same
            // way setupDialog selects the default tax.
            Tax tax = new Tax(product.getTax());
            taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
        }
    }

    /**
     * Works out one line: the value is quantity times price, the tax follows the tax type, and
     * the tax goes to CGST/SGST (halved) for same-state supply or to IGST otherwise.
     */
    static ExpenseGstItemRecord lineRecord(ExpenseProduct product, String name, BigDecimal quantity, BigDecimal price,
            Tax tax, String measuringUnit, boolean sameState, int decimalPlaces) {
        // The value is rounded before any tax is taken. With a quantity of 3.00 and a price of
        // 10.55 at 2 decimals, the value is 31.65.
        BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
        // Element 1 of applyTax's result is used as the line's tax and rounded to the same scale
        // as the value.
        BigDecimal taxValue = Tax.applyTax(value, BigDecimal.ZERO, tax, false)[1].setScale(decimalPlaces, RoundingMode.HALF_UP);
        BigDecimal valueCGst = BigDecimal.ZERO;
        BigDecimal valueSGst = BigDecimal.ZERO;
        BigDecimal valueIGst = BigDecimal.ZERO;
        // Only a positive tax is split; a zero tax leaves all three parts zero.
        if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
            if (sameState) {
                // Each half is rounded on its own. A tax of 5.67 gives 2.84 for both CGST and
                // SGST, which add up to 5.68, while totals() sums the unsplit 5.67.
                valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue;
            }
        }
        // A line without a product gets the id 0, and a null unit is stored as an empty string.
        return new ExpenseGstItemRecord(product != null ? product.getId() : 0, product, name, quantity, decimalPlaces,
                price, value, taxValue, valueCGst, valueSGst, valueIGst, tax, null,
                measuringUnit != null ? measuringUnit : "", decimalPlaces);
    }

    /**
     * Builds the stored line for one table row, as the Save button does for every row. A product
     * typed by hand (id 0) is stored in the expense items list with the line.
     */
    static ExpenseItem toExpenseItem(ExpenseGstItemRecord record) {
        ExpenseItem item = new ExpenseItem();
        ExpenseProduct product = record.getProduct();
        // A line without a product gets a new ExpenseProduct, so the item has one.
        if (product == null) {
            product = new ExpenseProduct();
        }
        // A product with a non-zero id is passed on unchanged. Only a product with id 0 is filled
        // from the line and marked with deleted "n".
        if (product.getId() == 0) {
            product.setName(record.getProductName());
            product.setMeasuringUnit(record.getMeasuringUnit());
            product.setPrice(record.getPrice());
            product.setTax(record.getTax());
            product.setDeleted("n");
        }
        item.setProduct(product);
        item.setName(record.getProductName());
        item.setMeasuringUnit(record.getMeasuringUnit());
        item.setPrice(record.getPrice());
        item.setQuantity(record.getQuantity());
        item.setTax(record.getTax());
        item.setTotalNoTax(record.getValue());
        item.setTotalTax(record.getTaxValue());
        // The item total is the value plus the tax, for example 31.65 + 5.70 = 37.35. Only the
        // value and the tax are set on the item, not the CGST/SGST/IGST split.
        item.setTotalAll(record.getValue().add(record.getTaxValue()));
        return item;
    }

    /**
     * {subtotal, tax, total} of the given lines.
     */
    static BigDecimal[] totals(List<Record> lines) {
        // An empty list gives {0, 0, 0}. Lines of 100.00/18.00 and 50.00/2.50 give {150.00, 20.50,
        // 170.50}.
        BigDecimal sub = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (Record record : lines) {
            ExpenseGstItemRecord line = (ExpenseGstItemRecord) record;
            sub = sub.add(line.getValue());
            tax = tax.add(line.getTaxValue());
        }
        return new BigDecimal[]{sub, tax, sub.add(tax)};
    }

    /**
     * Checks the entry row in order (name, quantity, price, tax) and stops at the first problem
     * with a message. It then appends a line built by lineRecord with the current split.
     * Afterwards the product, unit and price are cleared and the quantity is reset to 1, while the
     * tax stays selected for the next line.
     */
    private void addItem(ActionEvent evt) {
        AutosuggesterItem selectedProduct = productField.getSbTextField().getSelectedItem();
        // The name comes from the typed text, so a line can be added without picking from the
        // list.
        String name = productField.getText() != null ? productField.getText().trim() : "";
        if (name.isEmpty()) {
            Messages.showMessage(this, "Please select an expense item", "Error");
            productField.getSbTextField().requestFocus();
            return;
        }
        ExpenseProduct product;
        // A picked item is used only while the text still matches its name, ignoring case. Editing
        // the text after picking makes it a new product.
        if (selectedProduct != null && selectedProduct.getObj() instanceof ExpenseProduct
                && name.equalsIgnoreCase(((ExpenseProduct) selectedProduct.getObj()).getName())) {
            product = (ExpenseProduct) selectedProduct.getObj();
        } else {
            // A name typed by hand becomes a new expense item when the expense is saved.
            product = new ExpenseProduct();
            product.setName(name);
        }
        BigDecimal quantity;
        try {
            // The input is rounded to the scale, so 2.345 becomes 2.35 with 2 decimals. Text that
            // BigDecimal cannot parse, such as an empty field, shows the error.
            quantity = new BigDecimal(quantityField.getText().trim()).setScale(decimalPlaces, RoundingMode.HALF_UP);
        } catch (Exception e) {
            Messages.showMessage(this, "Please supply a valid Quantity", "Error");
            quantityField.requestFocus();
            return;
        }
        // Zero and negative quantities are refused after parsing.
        if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
            Messages.showMessage(this, "Please supply a valid Quantity", "Error");
            quantityField.requestFocus();
            return;
        }
        BigDecimal price;
        try {
            price = new BigDecimal(priceField.getText().trim()).setScale(decimalPlaces, RoundingMode.HALF_UP);
        } catch (Exception e) {
            Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
            priceField.requestFocus();
            return;
        }
        AutosuggesterItem selectedTax = taxField.getSbTextField().getSelectedItem();
        // A tax typed without picking it from the list has no object and is refused. Unlike the
        // other checks, this one does not move the focus.
        if (selectedTax == null || selectedTax.getObj() == null) {
            Messages.showMessage(this, "Please select a tax", "Error");
            return;
        }
        Tax tax = new Tax((TaxEntity) selectedTax.getObj());
        records.add(lineRecord(product, name, quantity, price, tax, uomField.getText(), sameState, decimalPlaces));
        itemsTableModel.refresh();
        updateTotals();

        productField.setText("");
        uomField.setText("");
        priceField.setText("");
        quantityField.setText(BigDecimal.ONE.setScale(decimalPlaces).toPlainString());
        productField.getSbTextField().requestFocus();
    }

    /**
     * Recomputes the subtotal, tax and total from the records and sums the three tax parts. It
     * then fills two HTML labels side by side, names on the left and values on the right, so each
     * <br> row in one lines up with the same row in the other. CGST and SGST are listed for
     * same-state supply and IGST otherwise, following the current sameState. It also switches
     * between the table with totals and the no-results panel.
     */
    private void updateTotals() {
        BigDecimal[] sums = totals(records);
        subtotal = sums[0];
        totalTax = sums[1];
        total = sums[2];
        BigDecimal cgst = BigDecimal.ZERO;
        BigDecimal sgst = BigDecimal.ZERO;
        BigDecimal igst = BigDecimal.ZERO;
        for (Record record : records) {
            ExpenseGstItemRecord line = (ExpenseGstItemRecord) record;
            cgst = cgst.add(line.getValueCGst());
            sgst = sgst.add(line.getValueSGst());
            igst = igst.add(line.getValueIGst());
        }
        // Numbers use the default locale with exactly decimalPlaces fraction digits. In an English
        // locale, 1234.5 shows as 1,234.50.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(decimalPlaces);
        nf.setMaximumFractionDigits(decimalPlaces);
        StringBuilder names = new StringBuilder("<html><p style=\"text-align:left\">Subtotal<br>");
        StringBuilder values = new StringBuilder("<html><p style=\"text-align:right\">");
        values.append(nf.format(subtotal)).append("<br>");
        if (sameState) {
            names.append("CGST<br>SGST<br>");
            values.append(nf.format(cgst)).append("<br>").append(nf.format(sgst)).append("<br>");
        } else {
            names.append("IGST<br>");
            values.append(nf.format(igst)).append("<br>");
        }
        names.append("</p></html>");
        values.append("</p></html>");
        totalsNamesLabel.setText(names.toString());
        totalsValuesLabel.setText(values.toString());
        // With "total without decimals" the total is shown rounded to whole units.
        boolean roundedOff = flagEntity != null && flagEntity.isTotalWithoutDecimals();
        // With rounding on, 1234.50 first becomes 1235, and the minimum fraction digits then show
        // it as 1,235.00. Only the shown total is rounded; buildExpense stores the unrounded sum.
        totalValueLabel.setText(nf.format(total.setScale(roundedOff ? 0 : decimalPlaces, RoundingMode.HALF_UP)));
        boolean show = !records.isEmpty();
        tablePanel.setVisible(show);
        noResultsPanel.setVisible(!show);
        totalsPanel.setVisible(show);
    }

    /**
     * Fills the form with a saved expense: vendor, number, dates, place of supply, notes and lines.
     */
    private void loadExpense(Expense source) {
        // The vendor is handled first so that updateVendorDetails sets sameState before the lines
        // below are split. It also sets the place of supply and reverse charge from the vendor,
        // and the saved values then overwrite them.
        if (source.getVendor() != null) {
            // The vendor is built again from its id, and that object is what the field and address
            // show.
            Vendor vendor = new Vendor(source.getVendor().getId());
            vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), vendor.getName(), vendor), vendor.getName());
            updateVendorDetails();
        }
        numberPrefixField.setText(source.getNumberPrefix() != null ? source.getNumberPrefix() : "");
        numberField.setText(source.getNumber());
        try {
            if (source.getIssueDate() != null) {
                // When the change is vetoed, the picker keeps the date that setupDialog gave it.
                issueDatePicker.setDate(source.getIssueDate());
            }
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        StateEntity supplyState = source.getSupplyState();
        if (supplyState != null) {
            placeOfSupplyField.selectItem(new AutosuggesterItem(supplyState.getId(), supplyState.getState(), supplyState.getState(), supplyState), supplyState.getState());
        }
        reverseChargeCheckBox.setSelected(source.isReverseCharges());
        descriptionField.setText(source.getInternalNotes() != null ? source.getInternalNotes() : "");
        // Setting the notes fires the notes listener, which updates the default-note box.
        notesArea.setText(source.getExpenseNotes() != null ? source.getExpenseNotes() : "");

        // Lines are rebuilt through lineRecord from the quantity, price and tax, so their value
        // and tax are recomputed at the current decimals rather than copied.
        records.clear();
        if (source.getExpenseItems() != null) {
            for (ExpenseItemEntity item : source.getExpenseItems()) {
                ExpenseProduct product = item.getProduct() != null ? new ExpenseProduct(item.getProduct()) : new ExpenseProduct();
                // A line saved without a tax is loaded with Common.exemptTax.
                Tax tax = item.getTax() != null ? new Tax(item.getTax()) : new Tax(Common.exemptTax);
                records.add(lineRecord(product, item.getName(), item.getQuantity(), item.getPrice(), tax,
                        item.getMeasuringUnit(), sameState, decimalPlaces));
            }
        }
        itemsTableModel.refresh();
        updateTotals();
    }

    /**
     * A non-null expense means an existing one was opened for editing.
     */
    private boolean isEdit() {
        return expense != null && expense.getId() != 0;
    }

    /**
     * Checks, in this order, the company details, vendor, place of supply, issue date, at least
     * one line and a non-blank number. Each failure shows a message, resets the cursor and returns
     * with the dialog open. It then asks about a duplicate number and about numbers out of date
     * order, builds the Expense and calls generate(). Any exception shows its message and keeps
     * the dialog open for another try.
     */
    private void saveExpense(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The company details are read again so the saved expense carries the latest ones.
        loadCompanyDetails();
        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem selectedVendor = vendorField.getSbTextField().getSelectedItem();
            if (selectedVendor == null) {
                Messages.showMessage(this, "Please select a Vendor for your expense!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem selectedState = placeOfSupplyField.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your expense!", "Error");
                setCursor(null);
                return;
            }
            if (issueDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Issue Date for your expense!", "Error");
                setCursor(null);
                return;
            }
            if (records.isEmpty()) {
                Messages.showMessage(this, "Please add at least one expense item to your expense before proceeding!", "Error");
                setCursor(null);
                return;
            }
            if (numberField.getText() == null || numberField.getText().trim().isEmpty()) {
                Messages.showMessage(this, "Please supply correct an Expense Number to your expense before proceeding!", "Error");
                setCursor(null);
                numberField.requestFocus();
                numberField.selectAll();
                return;
            }
            String number = numberField.getText().trim();
            // The check is skipped when the number equals originalNumber. Any answer other than
            // the first option cancels the save.
            if (!originalNumber.equals(number) && Expense.existsNumber(Common.connection.getConnection(), number)) {
                if (Messages.askQuestion(this, "You have already created an expense with the same number. Would you like to continue?", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }
            // At most one of the two order questions is asked; the second is checked only when the
            // first finds nothing.
            if (Expense.hasLaterNumberBefore(Common.connection.getConnection(), number, issueDatePicker.getDate())) {
                if (Messages.askQuestion(this, "<html>You have expenses with greater expense number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            } else if (Expense.hasEarlierNumberAfter(Common.connection.getConnection(), number, issueDatePicker.getDate())) {
                if (Messages.askQuestion(this, "<html>You have expenses with smaller expense number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }

            Vendor vendor = new Vendor(selectedVendor.getId());
            // The place of supply is rebuilt as a State from the id of the selected entity.
            State supplyState = new State(((StateEntity) selectedState.getObj()).getId());

            Expense newExpense = buildExpense(expense, vendor, companyDetails, flagEntity, number,
                    numberPrefixField.getText(), issueDatePicker.getDate(), supplyState,
                    reverseChargeCheckBox.isSelected(), descriptionField.getText(), notesArea.getText(), records);

            // edited is set before generate(), but saved only after it returns, so a generate()
            // that throws leaves isSaved false.
            edited = isEdit();
            newExpense.generate();
            saved = true;
            // The note is stored as the default only when the box is ticked and visible;
            // refreshDefaultNote shows the box only while the notes are not empty.
            if (defaultNoteCheckBox.isSelected() && defaultNoteCheckBox.isVisible()) {
                Common.config.setFlag("default_expense_note", notesArea.getText());
            }
            // Only new expenses get the success message; the opener can recognise an edit through
            // isEdited.
            if (!edited) {
                Messages.showTickMessage(this, "You have successfully saved new Expense!", "Expense is saved!");
            }
            dispose();
        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        // Also runs after dispose and after a caught exception.
        setCursor(null);
    }

    /**
     * Builds the expense the Save button stores: vendor data copied onto the expense, the lines,
     * the totals, the flag and fiscal year. An edited expense (source non-null) is replaced by the
     * new row and keeps its fiscal year.
     */
    static Expense buildExpense(Expense source, Vendor vendor, CompanyDetails companyDetails, FlagEntity flag,
            String number, String numberPrefix, java.util.Date issueDate, State supplyState, boolean reverseCharges,
            String description, String notes, List<Record> lines) {
        // The vendor's fields are copied onto the expense, so it holds the vendor data as it was
        // when saved.
        Expense newExpense = new Expense();
        // formerId holds the id of the edited expense, or 0 for a new expense or a copy.
        newExpense.setFormerId(source != null ? source.getId() : 0);
        newExpense.setNumber(number);
        newExpense.setNumberPrefix(numberPrefix != null ? numberPrefix : "");
        newExpense.setIssueDate(issueDate);
        newExpense.setCompanyDetails(companyDetails);
        newExpense.setVendor(vendor);
        newExpense.setVendorName(vendor.getName());
        newExpense.setVendorCode(vendor.getCode());
        newExpense.setVendorEmail(vendor.getEmail());
        newExpense.setVendorPhone(vendor.getTelephone());
        newExpense.setVendorContact(vendor.getContact());
        newExpense.setVendorBillingAddress(vendor.getBillingAddress());
        newExpense.setVendorBillingZip(vendor.getBillingZip());
        newExpense.setVendorBillingCity(vendor.getBillingCity());
        newExpense.setVendorBillingState(vendor.getBillingState());
        newExpense.setVendorShippingAddress(vendor.getShippingAddress());
        newExpense.setVendorShippingZip(vendor.getShippingZip());
        newExpense.setVendorShippingCity(vendor.getShippingCity());
        newExpense.setVendorShippingState(vendor.getShippingState());
        newExpense.setSupplyState(supplyState);
        newExpense.setReverseCharges(reverseCharges);
        newExpense.setGstType("g");
        newExpense.setInternalNotes(description);
        newExpense.setExpenseNotes(notes);
        newExpense.setDeleted("n");
        newExpense.setFlag(flag);
        // The items come from the lines through toExpenseItem, and the totals are summed from the
        // same lines, so the header totals match the items' values and taxes.
        for (Record record : lines) {
            newExpense.addProduct(toExpenseItem((ExpenseGstItemRecord) record));
        }
        BigDecimal[] sums = totals(lines);
        newExpense.setTotalNoTax(sums[0]);
        newExpense.setTotalTax(sums[1]);
        newExpense.setTotalAll(sums[2]);
        // A copy has no source here because openExpense leaves expense null, so it takes its
        // fiscal year label from the flag. With neither a source fiscal year nor a flag, no fiscal
        // year is set.
        if (source != null && source.getFiscalYear() != null) {
            newExpense.setFiscalYear(source.getFiscalYear());
        } else if (flag != null) {
            newExpense.setFiscalYear(FiscYear.fiscalYearLabel(flag.isEndFiscYear(), flag.getFiscalYearDate()));
        }
        return newExpense;
    }

    /**
     * Copies also have a null expense, so closing one with data asks as well.
     */
    private void onWindowClosing(WindowEvent evt) {
        // Asks for confirmation only for new expenses that already have lines or a vendor.
        if (expense == null && !saved && (records.size() > 0 || vendorField.getSbTextField().getSelectedItem() != null)) {
            if (0 != Messages.askQuestion(this, "You have already entered information on this expense. You will   \n"
                    + "lose all data by closing the form.\nAre you sure you want to close the window?",
                    "Confirmation")) {
                // Switching to DO_NOTHING cancels the dispose that would follow this event. The
                // queued task restores DISPOSE_ON_CLOSE so that the next close attempt works.
                this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JDialogIssueGstExpense.this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    }
                });
            }
        }
    }

    /**
     * True after saving an expense that was opened for editing.
     */
    public boolean isEdited() {
        return this.edited;
    }

    public boolean isSaved() {
        return this.saved;
    }

    /**
     * Add-new action of the vendor field. It opens the modal vendor editor and, once that closes
     * with a saved vendor, selects the vendor and calls updateVendorDetails, which this class
     * otherwise runs only on focus loss and when loading.
     */
    class AddNewVendorListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogVendorData vendorData = new JDialogVendorData(JDialogIssueGstExpense.this, true);
            vendorData.setVisible(true);
            if (vendorData.saved) {
                Vendor v = vendorData.getVendor();
                vendorField.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
                updateVendorDetails();
            }
        }
    }

    /**
     * Add-new action of the tax field. After the modal tax dialog closes, its resultTax is
     * selected under its percentage; nothing changes when it is null.
     */
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes dlg = new JDialogTaxes(JDialogIssueGstExpense.this, true);
            dlg.setVisible(true);
            Tax tax = dlg.resultTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        }
    }

    /**
     * Table model over the dialog's records list. The constructor sets ten column names and ten
     * matching widths.
     */
    public class ItemsTableModel extends SBArticoleTableModel {

        private static final long serialVersionUID = 6230818311473866524L;

        public ItemsTableModel() {
            columnNames = new String[]{"No.", "Expense Item", "UoM", "QTY", "Unit Price", "Value", "CGST", "SGST", "IGST", "Action"};
            preferredColumnWidths = new int[]{40, 200, 60, 60, 80, 80, 60, 60, 60, 60};
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // only the action column is editable, so its buttons receive clicks
            return col == getColumnCount() - 1;
        }

        /**
         * Each call re-installs the edit/delete cell on the last column and reapplies the column
         * widths, then returns the records list itself rather than a copy. The null checks cover
         * calls made while itemsTable is not yet assigned.
         */
        @Override
        public ArrayList<Record> getData() {
            if (itemsTable != null && itemsTable.getColumnCount() > 0) {
                new EditDeleteButtonCell(itemsTable, itemsTable.getColumnCount() - 1, 1, true);
            }
            if (itemsTable != null) {
                itemsTable.applyPreferredColumnWidths();
            }
            return records;
        }
    }

    /**
     * Items table with a taller header; double-clicking a row edits it as the Edit button does.
     */
    private class ItemsTable extends SBJTable {

        private static final long serialVersionUID = -4720330829318734552L;

        public ItemsTable() {
            getTableHeader().setPreferredSize(new Dimension(10, 35));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        onEditClicked();
                    }
                }
            });
        }

        /**
         * The last column keeps the base renderer for its buttons, and every other cell gets a new
         * CellLabel on each call.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == getColumnCount() - 1) {
                return super.getCellRenderer(row, column);
            }
            return new CellLabel();
        }

        /** Delete button of a row. */
        @Override
        public void onDeleteClicked() {
            // The row check guards against no selection (-1) and against a selection beyond the
            // list.
            int row = getSelectedRow();
            if (row < 0 || row >= records.size()) {
                return;
            }
            if (Messages.askQuestion(this, "Are you sure you want to delete this expense item?", "Confirmation") == 0) {
                // The row is removed through the model, and the totals are then redrawn from the
                // remaining records.
                itemsTableModel.removeRow(row);
                updateTotals();
            }
        }

        /** Edit button of a row: opens the line editor and rebuilds the line from its values. */
        @Override
        public void onEditClicked() {
            int row = getSelectedRow();
            if (row < 0 || row >= records.size()) {
                return;
            }
            ExpenseGstItemRecord record = (ExpenseGstItemRecord) records.get(row);
            // A line without a product, or whose product has no name, gets the line's name so the
            // editor has one to show.
            ExpenseProduct product = record.getProduct() != null ? record.getProduct() : new ExpenseProduct();
            if (product.getName() == null) {
                product.setName(record.getProductName());
            }
            JDialogEditExpenseItem jd = new JDialogEditExpenseItem(JDialogIssueGstExpense.this, true, product,
                    record.getProductName(), record.getQuantity(), decimalPlaces, record.getPrice(), record.getTax(),
                    record.getMeasuringUnit(), decimalPlaces);
            jd.setVisible(true);
            if (jd.isModified()) {
                // The line is rebuilt by lineRecord with the current split, so its value and tax
                // are recomputed from the edited quantity, price and tax.
                ExpenseGstItemRecord changed = lineRecord(jd.getProduct(), jd.getProductName(), jd.getQuantity(),
                        jd.getPrice(), jd.getTax(), jd.getMeasuringUnit(), sameState, decimalPlaces);
                itemsTableModel.replaceRow(changed, row);
                updateTotals();
            }
        }
    }
}
