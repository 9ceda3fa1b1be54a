/*
 * Builds, edits or copies a GST purchase bill from a vendor in one Swing dialog and saves it as a
 * Bill. Each constructor picks a source (an empty form, an existing Bill, or a PurchaseOrder),
 * then runs initComponents, setupDialog and a loader that fills the shared records list, which is
 * also the data of productsTable's model. Row amounts are worked out when a row is added, edited
 * or loaded, and again by recalculateTaxes and updateRecordValues. updateTotals and then
 * updateTotals2 sum the rows into the subtotal, tax and shipping fields that saveBill reads when
 * it builds the new Bill.
 */
package in.gardatec.gst.frames;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.BillProduct;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.BillEntity;
import brivomex.entities.BillProductEntity;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogDocumentOptions;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.JDialogPay;
import brivomex.frames.JDialogProductData;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.JTextFieldLimit;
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
import in.gardatec.ComboBoxKeyLabel;
import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.BillGstProductRecord;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import javax.swing.JOptionPane;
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
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JDialogIssueGstBill extends JDialog implements Observer {

    private static final long serialVersionUID = -8452903509033519914L;
    // selection dialogs for dates
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    // products list
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * The extra SQL condition, deleted = 'n', matches the soft delete that DeleteVendorListener
     * falls back to when a hard delete fails. productSuggester below gets the same condition for
     * products, and DeleteProductListener has the same fallback.
     */
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACCurrency currencySuggester = new SBACCurrency(Common.connection);
    private SBACStates stateAutosuggester = new SBACStates(Common.connection, true);
    /**
     * Set to this by setupDialog. It serves as the owner for warning messages and for sub-dialogs
     * such as the product editor. Code that runs before setupDialog sees it as null.
     */
    JDialogIssueGstBill parentDialog;
    /**
     * Starts at 2 and is replaced by the flag's decimals in every constructor before setupDialog
     * runs. The order matters because setupDialog restricts the numeric fields to this many
     * decimals, and every rounding in the row and total arithmetic uses it.
     */
    int decimalPlaces = 2;
    /**
     * Holds the shared ToolTipManager initial delay while a help icon is hovered. The suspend
     * handlers set the delay to 0 and the restore handlers put this value back. It stays 0 until
     * the first hover, and no restore happens while it is 0.
     */
    int savedToolTipDelay = 0;
    CompanyDetails companyDetails = null;
    /**
     * These four running sums are reset and rebuilt by updateTotals and again by updateTotals2.
     * saveBill reads them as they were left by the last recalculation rather than recomputing
     * them. A change that skips the totals methods therefore leaves saveBill with stale amounts.
     */
    private BigDecimal subtotal;
    private BigDecimal taxLessDiscount;
    private BigDecimal discountTotal;
    private BigDecimal taxTotal;
    /**
     * Set only by loadPurchaseOrder. When it is non-null, saveBill links the new bill to it and
     * copies its logo, layout, page size and text colour. applyFlagSettings also compares its flag
     * options against the current settings.
     */
    PurchaseOrder purchaseOrder = null;
    private String currencySymbol;
    private LabelGlassPane glassPane = new LabelGlassPane();
    /**
     * Holds the bill being edited. It stays null for a new bill and for a copy, because the copy
     * constructors skip the assignment. A null bill makes confirmDialogClose ask before discarding
     * input and makes saveBill take the new-bill page size and layout path.
     */
    Bill bill = null;
    /**
     * Is 0 unless fillFromBill loaded an existing bill. isEdit tests it against 0, and saveBill
     * stores it as the former id of the bill it generates.
     */
    Integer billId = 0;
    /**
     * Starts as the word "bill" and is replaced by the edited bill's own number in fillFromBill.
     * saveBill compares it with the typed number so that an edit which keeps its number skips the
     * duplicate-number question.
     */
    String documentType = "bill";
    /**
     * Read only by onVendorFocusLost, to choose whether focus moves on to the PO number or to the
     * product field.
     */
    boolean editing = false;
    boolean usesPoNumbers = false;
    /**
     * Counts the payments already stored for the edited bill, and is 0 for new bills and copies.
     * At 0, updateTotals keeps the paid amount equal to the total. Above 1, the payment inputs
     * become read-only and saveBill creates no new payment.
     */
    Integer paymentCount = 0;
    /**
     * Read once from the configuration when the dialog is built. refreshDefaultNote compares the
     * vendor note text against this copy, so a default saved by another dialog later is not seen
     * here.
     */
    private String defaultNote = Common.config.getFlag("default_bill_note");
    /**
     * Holds the settings row behind rounding, shipping, number prefix and payment-link options.
     * applyFlagSettings reloads it from the latest flag, or takes the edited bill's flag.
     * loadLastSettings and saveBill dereference it, so applyFlagSettings must run before them.
     */
    private FlagEntity flagEntity;
    /**
     * Model columns hidden before the action column; the action column index shifts left by it.
     */
    private int hiddenColumnCount = 1;
    /**
     * Created in setupDialog. Many listeners wired in initComponents cast its model in
     * updateTotals, so none of those fields may change before setupDialog has run.
     */
    private ProductsTable productsTable = null;
    /**
     * These two hold the last selection state seen by the round-off and no-decimal quantity
     * handlers. A repeated item event with the same state is then ignored.
     */
    private boolean lastQuantityNoDecimalState = false;
    private boolean lastRoundOffState = false;
    public JDialog confirmDialog = null;
    private boolean edited = false;
    private boolean saved = false;
    /**
     * Copied from the vendor's SEZ setting in updateVendorDetails. Together with intraState it
     * decides whether row tax is split into CGST and SGST or kept as IGST. The reverse-charge
     * check box is separate and changes only the totals.
     */
    private boolean reverseCharge = false;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TWO = new BigDecimal(2);
    /**
     * Holds the tax-mode index last applied to the rows. onTaxTypeChanged recalculates only when
     * the combo's new index differs from it. The loaders set this field first and then the combo,
     * so their programmatic selection triggers no recalculation.
     */
    private int inclusiveTaxIndex = 0;
    /**
     * Filled by updateTotals with the component taxes of a composed or compound shipping tax, each
     * carrying its computed value. updateTotals2 reads the list to add one totals row per
     * component. That shipping breakdown therefore depends on updateTotals running first.
     */
    private List<TaxEntity> additionalTaxes = null;
    /**
     * Holds the tax on the shipping price. updateTotals and updateTotals2 write it, and saveBill
     * adds it to the stored total tax and to the grand total. In inclusive mode saveBill also
     * subtracts it from the typed shipping price.
     */
    private BigDecimal shippingTax = BigDecimal.ZERO;
    /**
     * Set while a vendor dialog opened from the vendor field is showing, so leaving the field does
     * not open a second one.
     */
    private boolean skipVendorCheck = false;
    /**
     * Holds the id of the vendor whose details are on screen, or -1 when none is shown.
     * updateVendorDetails returns early when the selection still has this id. editSelectedVendor
     * sets it to -1 to force a reload after the vendor is edited.
     */
    private int selectedVendorId = -1;
    /**
     * Stays null while the bill is in the base currency. applyVendorCurrency sets it to a foreign
     * vendor currency, and the loaders copy it from a stored bill. updateCurrencyFields and
     * updateTotals2 use it for the base currency label and the total's currency sign.
     */
    private CurrencyEntity mainCurrency = null;
    private boolean endFiscalYear = false;
    /**
     * True when the vendor's billing state matches the company state, as computed in
     * updateVendorDetails. When it is true and reverseCharge is false, row tax is halved into CGST
     * and SGST. It does not look at the place of supply field.
     */
    private boolean intraState = false;
    private JButton moreOptionsButton;
    private JCheckBox paidCheckBox;
    private JCheckBox transportCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox cessCheckBox;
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
    private JTextField vehicleNoField;
    private JTextField transporterIdField;

    /**
     * Creates new form JDialogIssueGstBill
     */
    public JDialogIssueGstBill(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        Flag flag = getLastFlag();
        if (flag != null) {
            decimalPlaces = flag.getDecimals();
            endFiscalYear = flag.isEndFiscYear();
        }

        setupDialog(parent);
        applyFlagSettings();
        loadLastSettings();

        // Selecting the box fires onQuantityOptionToggled through its ItemListener. The table is
        // still empty here, so applyQuantityPrecision has no row to refresh.
        this.quantityNoDecimalCheckBox.setSelected(this.flagEntity.isRmvProductQtyDecimals());

        // Exposes the dialog itself through the public confirmDialog field for callers.
        this.confirmDialog = this;
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Same steps as the Frame constructor, for a dialog owner.
     */
    public JDialogIssueGstBill(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();

        Flag flag = getLastFlag();
        if (flag != null) {
            decimalPlaces = flag.getDecimals();
            endFiscalYear = flag.isEndFiscYear();
        }

        setupDialog(parent);
        applyFlagSettings();
        loadLastSettings();

        this.quantityNoDecimalCheckBox.setSelected(this.flagEntity.isRmvProductQtyDecimals());

        this.confirmDialog = this;
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Opens an existing bill for editing when copy is false, or as the base of a new bill when
     * copy is true. The bill's own flag sets the decimals, so stored amounts keep the precision
     * they were saved with. Unlike the Frame overload, this one does not call initFlag.
     */
    public JDialogIssueGstBill(java.awt.Dialog parent, boolean modal, Bill bill, boolean copy) {
        super(parent, modal);
        initComponents();

        // For a copy the bill field stays null. saveBill then treats the result as a new bill, and
        // closing the dialog asks before discarding input.
        if (!copy) {
            this.bill = bill;
        }
        this.flagEntity = bill.getFlag();
        decimalPlaces = bill.getFlag().getDecimals();
        // The fiscal year setting comes from the latest flag, not from the bill's own flag.
        endFiscalYear = isEndFiscYear();

        // For a copy the bill's flag is dropped. loadBill ends with applyFlagSettings, which
        // reloads flagEntity from the latest flag because this.bill is null.
        if (copy) {
            flagEntity = null;
        }

        setupDialog(parent);

        // loadBill keeps the suggested number and sets the issue date to today. fillFromBill
        // restores the stored number, dates, tax-at-source settings and payments.
        if (copy) {
            loadBill(bill);
        } else {
            fillFromBill(bill);
        }
        // The loaders tick paidCheckBox with setSelected, which does not fire its ActionListener,
        // so the payment inputs are shown or hidden here instead.
        togglePaymentFields();
        loadLastSettings();

        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Frame-owned counterpart of the bill constructor. The extra initFlag call loads a flag only
     * if none is set, then suggests a bill number. fillFromBill later overwrites that number for
     * edits.
     */
    public JDialogIssueGstBill(java.awt.Frame parent, boolean modal, Bill bill, boolean copy) {
        super(parent, modal);
        initComponents();

        if (!copy) {
            this.bill = bill;
        }
        this.flagEntity = bill.getFlag();
        decimalPlaces = bill.getFlag().getDecimals();
        endFiscalYear = isEndFiscYear();

        // Runs while flagEntity still holds the bill's flag, so initFlag does not reload it and
        // only re-suggests the number.
        initFlag(bill.getType());

        if (copy) {
            flagEntity = null;
        }

        setupDialog(parent);

        if (copy) {
            loadBill(bill);
        } else {
            fillFromBill(bill);
        }

        togglePaymentFields();

        loadLastSettings();

        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Turns a purchase order into a new bill. loadPurchaseOrder applies the flag settings and the
     * last-used settings itself, so this constructor does not call them again.
     */
    public JDialogIssueGstBill(java.awt.Frame parent, boolean modal, PurchaseOrder purchaseOrder) {
        super(parent, modal);
        initComponents();

        Flag flag = getLastFlag();
        if (flag != null) {
            decimalPlaces = flag.getDecimals();
            endFiscalYear = flag.isEndFiscYear();
        }

        setupDialog(parent);
        // Must follow setupDialog, because loadPurchaseOrder relies on the table, the pickers and
        // the suggesters that setupDialog creates.
        loadPurchaseOrder(purchaseOrder);

        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Same steps as the Frame constructor above, for a dialog owner.
     */
    public JDialogIssueGstBill(java.awt.Dialog parent, boolean modal, PurchaseOrder purchaseOrder) {
        super(parent, modal);
        initComponents();

        Flag flag = getLastFlag();
        if (flag != null) {
            decimalPlaces = flag.getDecimals();
            endFiscalYear = flag.isEndFiscYear();
        }

        setupDialog(parent);
        loadPurchaseOrder(purchaseOrder);

        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Returns the latest flag's end-of-fiscal-year setting. It is false when no flag could be
     * read.
     */
    private boolean isEndFiscYear() {
        Flag flag = getLastFlag();
        if (flag != null) {
            return flag.isEndFiscYear();
        }

        return false;
    }

    /**
     * Returns the newest settings row. Any exception is printed and turns into null, so callers
     * that dereference the result need a flag to exist.
     */
    private Flag getLastFlag() {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());

            return flag;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Creates and lays out every widget and attaches the listeners. Several listeners call
     * updateTotals, which uses productsTable, and productsTable is created later in setupDialog.
     * Text must therefore not be set on those fields between this method and setupDialog.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        notesPanel = new JPanel();
        vendorNoteLabel = new JLabel();
        privateNotesLabel = new JLabel();
        saveButton = new JButton();
        vendorNoteScrollPane = new JScrollPane();
        vendorNoteArea = new JTextArea();
        // Every edit of the vendor note calls refreshDefaultNote. This keeps the "Mark as default"
        // box visible only for non-empty text and ticked only while the text equals the stored
        // default.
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
        vendorField = new SBACPanelTextField(vendorSuggester, true, true);
        vendorAddressLabel = new JLabel();
        editVendorLabel = new JLabel();
        headerFiller = new Box.Filler(new Dimension(0, 65), new Dimension(0, 65), new Dimension(0, 65));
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
        shippingTaxField = new SBACPanelTextField(taxSuggester, true, true, true);
        paymentSeparator = new JSeparator();
        addPaymentLinkLabel = new JLabel();
        moreOptionsButton = new JButton();
        quantityNoDecimalCheckBox = new JCheckBox();
        advancePaymentCheckBox = new JCheckBox();
        inlineDiscountCheckBox = new JCheckBox();
        reverseChargeCheckBox = new JCheckBox();
        cessCheckBox = new JCheckBox();
        taxSourcePanel = new JPanel();
        taxSourceCheckBox = new JCheckBox();
        taxSourcePercentField = new JTextField();
        taxSourcePercentLabel = new JLabel();
        taxSourceTypeComboBox = new JComboBox<>();
        itemsPanel = new JPanel();
        documentDataHeaderPanel = new JPanel();
        documentDataLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Bill");
        // JDialog runs window listeners before it applies the default close operation.
        // confirmDialogClose can therefore switch to DO_NOTHING_ON_CLOSE and stop this close.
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
        // Hidden here. Its state changes only through openDocumentOptions or the loaders, and
        // saveBill reads it to store whether transport details are used.
        transportCheckBox.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesPanel.add(transportCheckBox, gridBagConstraints);

        // The transport inputs are never shown in this form. Their values are edited in
        // JDialogDocumentOptions and copied back by openDocumentOptions.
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

        // This combo and lrLabelCombo below are placed in grid cell (0,0), the same cell as the
        // e-Sugam label. saveBill and openDocumentOptions read their selected indexes.
        esugamLabelComboBox.setModel(new DefaultComboBoxModel<>(Invoice.ESUGAM_LABELS));
        esugamLabelComboBox.setSelectedIndex(0);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        transportPanel.add(esugamLabelComboBox, gridBagConstraints);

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

        // Added here with default constraints. setupDialog adds the same panel to itemsPanel, and
        // a Swing component has one parent, so that call moves it out of mainPanel.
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
        // Leaving the vendor field either opens the new-vendor dialog for an unknown name, or
        // refreshes the address, place of supply and tax split.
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
        // Clicking the pencil opens the selected vendor for editing. The pencil is shown and
        // hidden through the update method, from the vendor field's observer events.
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
        // Leaving the place of supply re-splits every row through updateRecordValues. The split
        // itself depends on intraState and reverseCharge, not on the text in this field.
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
        // Entering the help icon zeroes the shared tooltip delay so the tip appears at once, and
        // leaving restores the saved delay. The other help icons below repeat this pair with their
        // own handlers.
        billNumberHelpLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnBillNumberHelp(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelayOnBillNumberHelp(evt);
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
                suspendToolTipDelayOnPoNumberHelp(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelayOnPoNumberHelp(evt);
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
                restoreToolTipDelayOnInvoiceNumberHelp(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnInvoiceNumberHelp(evt);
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

        paymentTermsLabel.setText("Payment Terms");
        paymentTermsLabel.setToolTipText("Selecting a Payment Term will recalculate the Due Date");
        paymentTermsLabel.setPreferredSize(new Dimension(90, 14));
        paymentTermsLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelayOnPaymentTermsLabel(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnPaymentTermsLabel(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(paymentTermsLabel, gridBagConstraints);

        // updateDueDate reads the text of each "Net N" item. For example "Net 30" moves the due
        // date to 30 days after the issue date. The last two items are matched by their exact
        // wording.
        paymentTermsCombo.setMaximumRowCount(9);
        paymentTermsCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Net 7", "Net 10", "Net 15", "Net 30", "Net 45", "Net 60",
                "Net 90", "Due On Receipt", "Due On The Specified Date"}));
        paymentTermsCombo.setToolTipText("Selecting a Payment Term will recalculate the Due Date");
        paymentTermsCombo.setPreferredSize(new Dimension(174, 20));
        // A JComboBox fires DESELECTED for the old item and SELECTED for the new one.
        // onPaymentTermsChanged acts only on SELECTED, so one change updates the due date once.
        paymentTermsCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onPaymentTermsChanged(evt);
            }
        });
        paymentTermsCombo.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelayOnPaymentTermsCombo(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnPaymentTermsCombo(evt);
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
        // Index 0 means prices exclude tax and index 1 means they include it. Code throughout
        // tests getSelectedIndex() == 1, so reordering these items would change the tax mode.
        taxModeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Exclusive of taxes", "Inclusive of taxes"}));
        taxModeCombo.setToolTipText("");
        taxModeCombo.setPreferredSize(new Dimension(174, 20));
        taxModeCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onTaxTypeChanged(evt);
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
        // Hidden until a vendor with a foreign billing country, or a loaded bill with a main
        // currency, shows it through applyVendorCurrency or updateVendorDetails.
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
                updateCurrencyFields(evt);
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
        // Each keystroke in the rate recomputes both totals, so the converted total follows the
        // typed rate. Text that does not parse shows a converted total of 0.
        exchangeRateField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTotals();
                updateTotals2();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotals();
                updateTotals2();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotals();
                updateTotals2();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        currencyPanel.add(exchangeRateField, gridBagConstraints);

        // The #curr# marker is replaced by updateCurrencyFields with the import currency symbol,
        // for example "Conversion rate 1 USD=".
        conversionRateLabel.setText("Conversion rate 1 #curr#");
        conversionRateLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        currencyPanel.add(conversionRateLabel, gridBagConstraints);

        // The default base symbol. updateCurrencyFields replaces it with mainCurrency's symbol
        // when a vendor currency is set.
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
        headerPanel.add(currencyPanel, gridBagConstraints);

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
        // onProductFocusLost copies the chosen product's tax, description, unit, rate and cess
        // into the entry fields.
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
        // Leaving the tax field moves focus to ADD when it is enabled, or to the discount box when
        // it is not.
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
        productEntryPanel.add(taxField, gridBagConstraints);

        addButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png"));
        addButton.setText("ADD");
        addButton.setName("bAdd");
        // Tab order after ADD skips the rest of the entry row and goes to the bill-wide discount
        // box.
        addButton.setNextFocusableComponent(discountAllCheckBox);
        // A mouse press reaches this handler before the button fires its action, which happens on
        // release. So validateNewProductItem runs before addProductToBill for a click, but keyboard
        // activation fires only the action.
        addButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                validateNewProductItem(evt);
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
                restoreToolTipDelayOnProductHelp(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnProductHelp(evt);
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

        // The inline discount label and field stay hidden until inlineDiscountCheckBox is
        // selected, which calls resizeProductFields.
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

        // The cess inputs stay hidden until the Show CESS box is ticked, which calls
        // onCessToggled.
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
        // The negative top inset pulls the TOTAL row up toward the separator row above it.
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
        // Changes to the paid amount redraw only the totals panel, where the Advance Payment and
        // Amount Received rows read this field. updateTotals sets this field's text, so it
        // triggers this listener as well.
        paidAmountField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTotals2();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotals2();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotals2();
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
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paymentNotesScrollPane, gridBagConstraints);

        paidCheckBox.setText("Add Payment");
        paidCheckBox.setMaximumSize(new Dimension(170, 23));
        paidCheckBox.setMinimumSize(new Dimension(170, 23));
        paidCheckBox.setName("cbIsPaid");
        paidCheckBox.setPreferredSize(new Dimension(170, 23));
        // Ticking Add Payment recomputes the totals, then shows or hides the payment inputs and
        // enables or disables online payment.
        paidCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                recalculateAndRefresh(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(paidCheckBox, gridBagConstraints);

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
                restoreToolTipDelayOnPayOnlineHelp(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnPayOnlineHelp(evt);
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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        optionsPanel.add(paymentSpacer, gridBagConstraints);

        discountPanel.setLayout(new GridBagLayout());

        discountAllCheckBox.setText("Discount on ALL");
        discountAllCheckBox.setMaximumSize(new Dimension(220, 23));
        discountAllCheckBox.setMinimumSize(new Dimension(220, 23));
        discountAllCheckBox.setPreferredSize(new Dimension(220, 23));
        // Toggling the bill-wide discount clears the percent field. That clearing fires the
        // discount listener, so the rows are recalculated without a bill-wide discount.
        discountAllCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onDiscountCheckToggled(evt);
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
                // Row values are recalculated first, because the two totals methods only sum the
                // values already stored in the rows.
                recalculateTaxes();
                updateTotals();
                updateTotals2();
                try {
                    // Text that is not a number, including the empty text between keystrokes,
                    // throws here. The empty catch below swallows it, so only complete
                    // out-of-range numbers warn.
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(parentDialog, "The discount percentage should be greater than 0 and smaller than"
                            + " or equal to 100", "Warning");
                        // The reset is deferred because a Swing document throws
                        // IllegalStateException when it is changed inside its own listener
                        // notification. For example, typing 150 warns and then sets 100.00, and
                        // that setText fires this listener again with a value in range.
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
            public void removeUpdate(DocumentEvent e) {
                // Same recalculation, warning and deferred reset as insertUpdate, for deletions.
                recalculateTaxes();
                updateTotals();
                updateTotals2();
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
                // Same recalculation, warning and deferred reset as insertUpdate, for attribute
                // changes.
                recalculateTaxes();
                updateTotals();
                updateTotals2();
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
        // state through setSelected triggers onRoundOffToggled. Check boxes that use
        // ActionListener instead react only to user clicks or doClick.
        roundOffCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onRoundOffToggled(evt);
            }
        });
        // Hidden in the form. Its state comes from the flag in applyFlagSettings or from the
        // document options dialog, and its ItemListener recomputes the totals.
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
        // Every edit of the shipping price recomputes both totals, including the shipping tax.
        shippingPriceField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTotals();
                updateTotals2();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTotals();
                updateTotals2();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTotals();
                updateTotals2();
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
        // Choosing another shipping tax takes effect when the field loses focus, which recomputes
        // both totals.
        shippingTaxField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                onFocusRecalculate(evt);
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

        // Shown only after hideOptionalFields. It opens the payment dialog for an existing bill,
        // so it needs the bill field to be set.
        addPaymentLinkLabel.setText("<html><a href=\"url\">Add Payment</a></html>");
        addPaymentLinkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        addPaymentLinkLabel.addMouseListener(new MouseAdapter() {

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
        // Hidden in the form and set from the flag, the bill, the purchase order or the document
        // options. Its ItemListener reapplies the quantity precision to every row.
        quantityNoDecimalCheckBox.setVisible(false);
        quantityNoDecimalCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onQuantityOptionToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(quantityNoDecimalCheckBox, gridBagConstraints);

        // Starts ticked, and togglePaymentFields hides it unconditionally. While it stays ticked,
        // a ticked Add Payment shows an Advance Payment row in the totals and saveBill marks the
        // payment as an advance.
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
        // runs resizeProductFields.
        inlineDiscountCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                resizeProductFields(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(inlineDiscountCheckBox, gridBagConstraints);

        reverseChargeCheckBox.setText("Subject to Reverse Charges");
        // This box changes only the totals. With reverse charge, the grand total leaves out row
        // and shipping tax, while each row's split still follows the vendor's reverseCharge field.
        reverseChargeCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onRecalculateItemChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(reverseChargeCheckBox, gridBagConstraints);

        cessCheckBox.setText("Show CESS");
        // onCessToggled shows the cess inputs, shows or hides the CESS column, and recalculates
        // the totals.
        cessCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onCessToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(cessCheckBox, gridBagConstraints);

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

        // The keys 0, 1 and 2 match the item positions, and the code reads the selected index.
        // Index 0 (TDS) is subtracted from the total, index 1 is added, and index 2 is added with
        // a base that includes tax.
        taxSourceTypeComboBox.setModel(new DefaultComboBoxModel<>(new Object[]{new ComboBoxKeyLabel(0, "Apply TDS"),
                new ComboBoxKeyLabel(1, "Apply TCS"), new ComboBoxKeyLabel(2, "Apply TCS 206C(1H)")}));
        taxSourceTypeComboBox.setMaximumSize(new Dimension(200, 26));
        taxSourceTypeComboBox.setMinimumSize(new Dimension(200, 26));
        taxSourceTypeComboBox.setPreferredSize(new Dimension(200, 26));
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
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(bottomPanel, gridBagConstraints);

        // BoxLayout stacks the table header, the empty-table message and the table vertically.
        // setupDialog adds those three components.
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
        mainPanel.add(documentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainPanel, gridBagConstraints);

        pack();
    }
    
    
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Inner Classes">

    class AddNewVendorListener implements AddNewActionListener {
        
        /**
         * Opens the new-vendor dialog. skipVendorCheck is raised for the whole modal call, because
         * the focus loss it causes would otherwise make onVendorFocusLost open a second vendor
         * dialog. setVisible blocks until the modal dialog closes, so the flag is lowered only
         * afterwards.
         */
        @Override
        public void onAddNew(ActionEvent e) {
            skipVendorCheck=true;
            JDialogVendorData vendorData = new JDialogVendorData(JDialogIssueGstBill.this, true);
            vendorData.setVisible(true);
            if(vendorData.saved) {
                Vendor c = vendorData.getVendor();
                vendorField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                vendorField.getSbTextField().transferFocus();
                updateVendorDetails();
            }
            skipVendorCheck=false;
        }
    }
    
    /**
     * Deletes the vendor picked in the suggestion popup after a yes answer, where askQuestion
     * returns 0. The vendor field's selection is not changed here.
     */
    class DeleteVendorListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Vendor c = (Vendor)item.getObj();
                int response = Messages.askQuestion(JDialogIssueGstBill.this, "Are you sure you want to delete vendor \"" + c.getName() + "\" ?", "Warning");
                if(response == 0) {
                    try {
                        c.delete();
                    } catch (Exception ex) {
                        //Delete failed, mark the vendor as deleted instead
                        c.updateDeletedFlag(true);
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                Messages.showMessage(JDialogIssueGstBill.this, ex.getMessage(), "Error");
            }
            // The address and the edit pencil are cleared even when the user declined or the
            // delete failed.
            vendorAddressLabel.setText("");
            editVendorLabel.setVisible(false);
        }
    }
    /**
     * Looks up a product with the typed name. When one already exists, the product dialog opens
     * with an empty name; otherwise it is prefilled with the typed text. A saved product is
     * selected, its details are filled in, and the quantity is set to 1 and selected.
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

            JDialogProductData pd = new JDialogProductData(JDialogIssueGstBill.this, true, pe == null ? productField.getText() : "");
            pd.setVisible(true);
            if(pd.isDirty()) {
                Product p = pd.getProduct();
                productField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                fillProductDetails();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }
    }
    /**
     * JDialogTaxes leaves resultTax null when the dialog is cancelled. Only a created tax is
     * selected in the row's tax field.
     */
    class AddNewTaxListener implements AddNewActionListener {
        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes dlg = new JDialogTaxes(JDialogIssueGstBill.this, true);
            dlg.setVisible(true);
            Tax tax = dlg.resultTax;
            if(tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }
    //</editor-fold>
    //<editor-fold defaultstate="" desc="Setup">
    

 
    private void setupDialog(Component parent) {
        // Shared second stage of every constructor. It creates the table before anything that
        // recomputes totals, wraps the content pane in a scroll pane, creates the date pickers
        // before their listeners, applies numeric limits using decimalPlaces, and checks the
        // document limits last.
        productsTable = new ProductsTable();
        
        
        productsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // The model's getData returns the dialog's records list, so adding to records and firing a
        // model event is enough to show a row.
        productsTable.setModel(new ProductsTableModel());
        productsTable.setName("tTableProducts");
        // The table is added again below, after the header and the empty-table message. Re-adding
        // a component removes it first, so the final order is header, message, table.
        itemsPanel.add(productsTable);
 
        Flag flag = getLastFlag();
        
        if(flag != null) {
            // The PO number label text comes from the settings, so the field can carry another
            // label.
            poNumberLabel.setText(flag.getPoNumberLabel());
        }
        addPaymentLinkLabel.setVisible(false);
        secondNumberField.setVisible(false);
        // Replacing the document drops any text already in the field, which is fine here because
        // nothing has been typed yet.
        secondNumberField.setDocument(new JTextFieldLimit(4));
        JRootPane pane = SwingUtilities.getRootPane(this);
        // The glass pane shows warnings over the form, such as a due date before the issue date or
        // the notice on editing an existing bill.
        pane.setGlassPane(glassPane);

        new Placeholder("ex.: Declaration or Terms & Conditions", vendorNoteArea);
        
        defaultNoteCheckBox.setVisible(!defaultNote.isEmpty());
        
        // Setting the text fires refreshDefaultNote. With a stored default note, the "Mark as
        // default" box starts visible and ticked, because the text equals the default.
        vendorNoteArea.setText(defaultNote);
        
        // The labels get size 0 fonts because their text is HTML with its own inline font-size,
        // and that style sets the size the user sees.
        subtotalLabel.setFont(new Font("Segoe UI", Font.PLAIN, 0));
        subtotalValueLabel.setFont(new Font("Segoe UI", Font.PLAIN, 0));
        totalLabel.setFont(new Font("Segoe UI", Font.BOLD, 0));
        totalValueLabel.setFont(new Font("Segoe UI", Font.BOLD, 0));
        parentDialog = this;
        // JRootPane's default content pane is a JPanel, so the cast holds. The built form is moved
        // into a scroll pane, which becomes the new content pane, so a tall form can scroll.
        JPanel pmain = (JPanel)getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
        setContentPane(mainJsp);     
        
        editVendorLabel.setVisible(false);
        
        // The vendor text field notifies this dialog through update with codes that show or hide
        // the edit pencil.
        vendorField.getSbTextField().addObserver(this);
        
        // The issue date starts today and the due date 14 days later. The PO date starts empty.
        // updateDueDate below recomputes the due date from the payment terms.
        Calendar c = Calendar.getInstance();
        issueDatePicker = new SBDatePicker(c.getTime());
        poDatePicker = new SBDatePicker(null);
        c.add(Calendar.DAY_OF_MONTH, 14);
        dueDatePicker = new SBDatePicker(c.getTime());

        issueDatePanel.add(issueDatePicker);
        dueDatePanel.add(dueDatePicker);
        poDatePanel.add(poDatePicker);

        // Tab leaves these text areas instead of inserting a tab character.
        SBSwingUtils.tabToTransferFocus(vendorNoteArea);
        SBSwingUtils.tabToTransferFocus(privateNotesArea);
        SBSwingUtils.tabToTransferFocus(paymentNoteArea);
        
        noResultsPanel.setLabel("You haven't added any product/service to this bill yet.");
        noResultsPanel.setIcon(null);
        
        itemsPanel.add(productsTable.getTableHeader());
        itemsPanel.add(noResultsPanel);
        itemsPanel.add(productsTable);
        
        vendorField.setAddNewActionListener(new AddNewVendorListener());
        vendorField.setDeleteActionListener(new DeleteVendorListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        productField.setDeleteActionListener(new DeleteProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        taxField.setEditActionListener(new EditTaxActionListener(this.taxField, this));

        // Screens exactly 768 high get 350 pixel popups. Other screens under 1024 high get half
        // their height, for example 450 on a 900 high screen. Taller screens keep the suggesters'
        // own default.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.height == 768) {
            vendorField.setMaximumPopupSize(new Dimension(600, 350));
            productField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            vendorField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }

        uomField.setMinimumPopupSize(new Dimension(200, 140));
        
        // A 1024 wide screen gives a 1000 wide dialog, and screens over 1280 wide give 1088.
        // Others get 80 percent, for example 1024 on a 1280 wide screen. The height is 95 percent
        // of the screen in every case.
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        if(dim.width == 1024) {
            setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if(dim.width > 1280) {
            setPreferredSize(new Dimension(1024 + 64, dim.height * 95 / 100));
        } else {
            setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
        // Shows the empty-table message until a row exists.
        toggleNoResults(false);
        // Suggests the next number. fillFromBill overwrites it for edits.
        suggestBillNumber();


        try {
            // Preselects the default tax so a row can be added without choosing one.
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if(tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // Must run before the shipping suffix label is set, because it sets currencySymbol, which
        // is empty when no company details exist.
        loadCompanyDetails();
        shippingSuffixLabel.setText(currencySymbol);
        discountField.setVisible(discountAllCheckBox.isSelected());
        discountPercentLabel.setVisible(discountAllCheckBox.isSelected());
        taxSourcePercentField.setVisible(taxSourceCheckBox.isSelected());
        taxSourcePercentLabel.setVisible(taxSourceCheckBox.isSelected());
        SBSwingUtils.restrictToNumeric(purchaseRateField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(quantityField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(paidAmountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(discountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(inlineDiscountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(shippingPriceField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(exchangeRateField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(cessPercentField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(cessAmountField, decimalPlaces);
        // The tax-at-source percent gets at least 3 decimals, so with 2 general decimals a rate
        // such as 0.075 can be typed.
        SBSwingUtils.restrictToNumeric(taxSourcePercentField, Math.max(decimalPlaces, 3));
        updateTotals();
        updateTotals2();
        
        // Selecting the stored default term fires onPaymentTermsChanged only when the selection
        // changes. The explicit updateDueDate call covers the case where the item was already
        // selected.
        paymentTermsCombo.setSelectedItem(Bill.getDueTermsLabel(Common.connection));
        updateDueDate();
        togglePaymentFields();
        SBSwingUtils.gatePaidFeature(payOnlineCheckBox);
        
        updatePaymentVisibility();
        
        usesPoNumbers = Bill.usesPoNumbers(Common.connection);

        // Date listeners are added after the initial due date is set, so that setup shows no
        // warning. Dates set later by the loaders do fire them.
        addDateListeners();
        
        // Starts with ADD disabled, because the product field is empty.
        updateSaveButton();
        
        addInputListeners();
        
        vendorField.getSbTextField().requestFocus();
        
        // On a free licence with more than freeDocsLimit bills this month, a prompt appears after
        // construction finishes, through invokeLater. The dialog is disposed whichever option is
        // chosen. Option index 1 opens registration first.
        if(Common.indiaEdition && Common.config.getFlag("india").equals("free") && Bill.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if(1 == Messages.askWarningOptions(JDialogIssueGstBill.this, "<html>The limit of free documents was reached.<br>" +
                            "To issue more documents, please purchase a <b>Premium License</b>.</html>",
                            "Information", new String[]{"Cancel","Go Premium"}, "Go Premium")) {
                                    new JDialogRegister(JDialogIssueGstBill.this, true, true).setVisible(true);
                    }
                    dispose();
                }
            });
        }

        // Without an edition flag and with a licence status above 15, the dialog closes once the
        // active bills reach MAX_FREE_DOCUMENTS. For example, with a maximum of 50, the 50th
        // active bill blocks a new one.
        if(Common.config.getFlag("india").isEmpty() && Common.getLicenseStatus(Common.connection) > 15) {   
            if(   Bill.countActive(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS -1  ) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if(1 == Messages.askWarningOptions(JDialogIssueGstBill.this, "<html>The limit of allowed documents was reached.<br>" +
                                "To issue more documents, please register the program.</html>",
                                "Information", new String[]{"Cancel","Register"}, "Register")) {
                                        new JDialogRegister(JDialogIssueGstBill.this, true, true).setVisible(true);
                        }
                        dispose();
                    }
                });
            }
        }
        
        // pack applies the preferred size set above, and the width is then widened by 200. For
        // example 1088 becomes 1288 while the height is kept.
        pack();

        try {
            Dimension pref = getPreferredSize();
            int newWidth = (int)pref.getWidth()+200;
            Dimension pref2 = new Dimension(newWidth, (int)pref.getHeight());
            setPreferredSize(pref2);
            setSize(pref2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setLocationRelativeTo(parent);
    }
    
    /**
     * Restores the last payment email or payment link, defaults the shipping tax when none is
     * chosen, and copies the inline-discount setting from the newest bill. It is true when no bill
     * exists. The bill constructors call this after their loader, so these values replace the ones
     * the loader set.
     */
    private void loadLastSettings() {
        String mail = Common.config.getFlag("last_mail");
        String url = Common.config.getFlag("last_url");
        // The flag decides whether the field holds an email address (last_mail) or a payment link
        // (last_url). saveBill stores each under the same key.
        if(!mail.isEmpty() && !flagEntity.isReplacePaypal()) {
            payEmailField.setText(mail);
        }
        if(!url.isEmpty() && flagEntity.isReplacePaypal()) {
            payOnlineCheckBox.setText("Get Paid Online");
            payEmailField.setText(url);
        }
        
        AutosuggesterItem selectedShippingTax = shippingTaxField.getSbTextField().getSelectedItem();
        if(selectedShippingTax == null) {
            shippingTaxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(), Common.defaultTax.getTaxName() + " %", Common.defaultTax.getTaxPercentage() + "", Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
        }
        
        try {
            Bill lastBill = Bill.findLatest(Common.connection.getConnection());
            if(lastBill != null) {
                // setSelected fires resizeProductFields through the box's ItemListener whenever
                // the state changes.
                inlineDiscountCheckBox.setSelected(lastBill.isInlineDiscount());
            } else {
                inlineDiscountCheckBox.setSelected(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Both dates warn on the glass pane when the due date falls before the issue date. A due date
     * cleared by "Due On The Specified Date" is null, so it gives no warning.
     */
    private void addDateListeners() {
        issueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A new issue date first moves the due date by the chosen term, so the warning
                // checks the recomputed due date.
                updateDueDate();
                
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if(due != null && issue != null) {
                    if(due.compareTo(issue) < 0) {
                         glassPane.showMessage("Warning! The <b>Due Date</b> is set before the <b>Issue Date</b>");
                    }
                }
            }
        });
        
        dueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if(due != null && issue != null) {
                    if(due.compareTo(issue) < 0) { 
                         glassPane.showMessage("Warning! The <b>Due Date</b> is set before the <b>Issue Date</b>");
                    }
                }
            }
        });
    }
    
    /**
     * currencySymbol becomes the company currency's symbol, or the empty string when no company
     * details could be read.
     */
    private void loadCompanyDetails() {
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if(companyDetails != null) {
            currencySymbol = companyDetails.getCurrency().getSymbol();
        } else {
            currencySymbol = "";
        }
    }
    
    /**
     * Suggests the next bill number as the letter part plus the highest numeric part plus one.
     * With per-fiscal-year numbering, only bills with an id above the active year's reset id
     * count. Any SQLException leaves the field unchanged.
     */
    private void suggestBillNumber() {
        try {
            long max = 0;
            String letters = "";
            Dao<BillEntity, Integer> billDao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
            Flag flag = null;
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch(Exception ex) {ex.printStackTrace();}
            int fromId = 0;
            if(flag != null && flag.isResetNumberingFy()) {
                FiscYear fy = null;
                try {
                    fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.BILL.toString());
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                if(fy != null) {
                    fromId = fy.getResetNumberFromId();
                }
            }
            // The first column lowercases each number, strips the letters a to z, casts the rest
            // to an integer and takes the maximum, or 0 when no row matches. The second column
            // strips the digits to keep the letter part. For bills B7 and B12 this gives 12 and B,
            // so B13 is suggested.
            GenericRawResults<String[]> qr = 
                    billDao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM bills WHERE deleted='n' AND id > " + fromId,
                    new String[]{});

            // The loop keeps the last row. A value that does not parse leaves max at 0, so the
            // suggestion falls back to 1.
            for(String[] rowData: qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                     letters = rowData[1];
                }catch(Exception ex2) {}
            }
            Long suggestedNumber = max + 1;
            billNumberField.setText(letters + suggestedNumber.toString());
            
            // The first bill keeps the generic tooltip. Later bills show the previous number, for
            // example "Your last bill number is B12".
            if(suggestedNumber == 1) {
                billNumberHelpLabel.setToolTipText("You may change the suggested bill number according to your preferences");
            } else{
                billNumberHelpLabel.setToolTipText("Your last bill number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the entry row to the table. It checks, in order, the vendor, the place of supply, the
     * product text, a non-zero quantity, a numeric rate, the inline discount, cess and tax. It
     * then finds or creates the product, computes the row with lineRecord, appends it,
     * recalculates and resets the inputs. The first failed check shows a message and returns.
     */
    private void addProductToBill(ActionEvent evt) { 
        try {
            AutosuggesterItem selectedVendor = vendorField.getSbTextField().getSelectedItem();
            
            if (selectedVendor == null) {
                Messages.showMessage(this, "Please select a Vendor for your bill!", "Error");
                return;
            }

            AutosuggesterItem selectedState = placeOfSupplyField.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your bill!", "Error");
                return;
            }

            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your bill", "Warning");
                return;
            }

            // Zero is turned into a NumberFormatException so it shares the invalid quantity
            // message. Negative quantities pass.
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException nfe) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }

            // Any number passes, including zero or a negative rate.
            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(
                        purchaseRateField.getText());
            } catch (NumberFormatException nfe) {
                Messages.showMessage(this, "Please supply a valid Purchase Rate", "Error");
                return;
            }

            BigDecimal discount = BigDecimal.ZERO;

            // With the box ticked, an empty field means no discount. Any value at or below 0, or
            // above 100, is rejected. For example, 0 and 101 fail, while 100 passes.
            if (this.inlineDiscountCheckBox.isSelected()) {                
                if (inlineDiscountField.getText() != null && !"".equals(inlineDiscountField.getText())) {
                    try {
                        discount = new BigDecimal(inlineDiscountField.getText());
                        if (discount.compareTo(BigDecimal.ZERO) <= 0 || discount.compareTo(HUNDRED) > 0) {
                            Messages.showWarningMessage(this, "The Product Discount must be between 1 and 100!", "Warning");
                            inlineDiscountField.requestFocus();
                            inlineDiscountField.selectAll();
                            return;
                        }
                    } catch (Exception ex) {
                        inlineDiscountField.requestFocus();
                        inlineDiscountField.selectAll();
                        Messages.showWarningMessage(this, "The Product Discount must be between 1 and 100!", "Warning");
                        return;
                    }
                }
            }

            BigDecimal discountAmount = BigDecimal.ZERO;
            try {
                // This runs whether or not the inline-discount box is ticked, so any number left
                // in inlineDiscountField is applied. It is a percentage of the unit price: 10 on a
                // price of 250 gives a discount amount of 25.
                discountAmount = new BigDecimal(this.inlineDiscountField.getText()).divide(HUNDRED).multiply(price);
            } catch (Exception e) {
                // An empty or invalid discount leaves the discount amount at zero
            }
            
            BigDecimal cessPercent = BigDecimal.ZERO;
            BigDecimal cessValue = BigDecimal.ZERO;
            
            // A negative percent is rejected and zero passes. The check runs only while Show CESS
            // is ticked.
            if (cessCheckBox.isSelected()) {
                if (cessPercentField.getText() != null && !"".equals(cessPercentField.getText())) {
                    try {
                        cessPercent = new BigDecimal(cessPercentField.getText());
                        if (cessPercent.compareTo(BigDecimal.ZERO) < 0) {
                            Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                            cessPercentField.requestFocus();
                            cessPercentField.selectAll();
                            return;
                        }
                    } catch (Exception ex) {
                        cessPercentField.requestFocus();
                        cessPercentField.selectAll();
                        Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                        return;
                    }
                }
            }

            // The flat cess amount is checked even when the cess inputs are hidden.
            // fillProductDetails may have filled it from the product.
            if (cessAmountField.getText() != null && !"".equals(cessAmountField.getText())) {
                try {
                    cessValue = new BigDecimal(cessAmountField.getText());
                    if (cessValue.compareTo(BigDecimal.ZERO) < 0) {
                        Messages.showWarningMessage(this, "The Product Cess must be greater than 0.", "Warning");
                        cessAmountField.requestFocus();
                        cessAmountField.selectAll();
                        return;
                    }
                } catch (Exception ex) {
                    cessAmountField.requestFocus();
                    cessAmountField.selectAll();
                    Messages.showWarningMessage(this, "The Product Cess must be greater than 0.", "Warning");
                    return;
                }
            }

            ProductEntity pe = null;

            // A chosen suggestion supplies the stored name and the product's selling price as
            // unitPrice. The typed rate stays in price, which becomes the purchase rate.
            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();
            String name = productField.getText();
            BigDecimal unitPrice = price;
            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
                unitPrice = obj.getPrice();
            }

            // The product is read again by name, so a typed name that matches a stored product
            // reuses that product. Null means it is new.
            pe = Product.findByName(Common.connection.getConnection(), name);

            Product product = (pe == null ? null : (new Product(pe)));

            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();

            if (selectedItem == null) {
                Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                return;
            }

            Tax tax = new Tax((TaxEntity) selectedItem.getObj());

            // An unknown name becomes an in-memory product with the typed rate as both its price
            // and purchase rate, the chosen tax, and type "p".
            if (product == null) {
                product = new Product();
                product.setName(this.productField.getText());
                product.setPrice(price);
                product.setPurchaseRate(price);
                product.setTax(tax);
                product.setType("p");

                // When the ask_products option is set, the user's answer is stored as
                // save_products and is used for later products too.
                if (Common.config.getFlag("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(
                            this.parentDialog,
                            "Would you like to save this product/service to the database?",
                            "ask_products");
                    q.setVisible(true);
                    Common.config.setFlag("save_products", q.getAnswer() ? "true" : "false");
                }

                // A product the user chose not to keep is marked deleted "y", so the deleted = 'n'
                // suggester condition leaves it out.
                product.setDeleted(
                        Common.config.getFlag("save_products").equals("true")
                        ? "n"
                        : "y"
                );

            } else {
                if (product.getType() == null || "".equals(product.getType())) {
                    product.setType("p");
                }
            }

            // NUL characters in the description stand for line breaks
            String empty = Character.toString((char) 0x00);

            // fillProductDetails turns line breaks into NUL characters, and this turns them back,
            // so "A\0B" is stored as "A", CRLF, "B".
            product.setDescription(descriptionField.getText().replace(empty, "\r\n"));
            
            product.setMeasuringUnit(uomField.getText());

            if (product.getPurchaseRate() == null) {
                product.setPurchaseRate(price);
            }
            // A product bought in a foreign currency switches the form into currency mode unless
            // the currency panel is already shown.
            if (product.getPurchaseCurrency() != null && 
                    !"INR".equals(product.getPurchaseCurrency().getCurrencySymbol())) {                
                if (!currencyPanel.isVisible()) {
                    applyVendorCurrency(product.getPurchaseCurrency());
                }                
            }
            // A bill-wide discount replaces the per-line percentage stored on the record. It does
            // not change the line value, which uses the per-unit discount amount.
            if (this.discountAllCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(this.discountField.getText());
                } catch (Exception exc) {
                    // Ignore
                }
            }

            // GST is split into CGST and SGST only for an intra-state vendor that is not under
            // reverse charge. Otherwise the whole tax is IGST.
            BillGstProductRecord record = lineRecord(product, quantity, price, discountAmount, unitPrice, discount, cessPercent,
                    cessValue, tax, taxModeCombo.getSelectedIndex() == 1, quantityNoDecimalCheckBox.isSelected(),
                    this.intraState && !this.reverseCharge, decimalPlaces);

            
            // records is the table model's data, so adding here and firing the insert for the last
            // index shows the row.
            this.records.add(record);

            
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            

            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            
            SBTableUtilities.updateRowHeight(productsTable, ptm.getRowCount() - 1,
                    SBJTable.defaultRowHeight);
            
            // updateTotals runs first because updateTotals2 reads the shipping component taxes
            // that it computes. Setting the paid amount inside updateTotals also triggers
            // updateTotals2 once.
            updateTotals();
            updateTotals2();

            // Clearing the inputs fires the input listeners, which disable ADD until the next
            // complete entry.
            productField.setText("");
            this.quantityField.setText("");
            this.purchaseRateField.setText("");
            this.inlineDiscountField.setText("");
            this.taxField.setText("");
            this.descriptionField.setText("");
            this.uomField.setText("");
            
            

            // Clearing the tax field drops its selection, so the default tax is selected again for
            // the next row.
            try {
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    taxField.selectItem(
                            new AutosuggesterItem(taxDefault.getId(),
                                    taxDefault.getTaxName() + " %",
                                    taxDefault.getTaxPercentage() + "",
                                    taxDefault),
                            taxDefault.getTaxPercentage() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            
            productField.getSbTextField().requestFocus();

        } catch (SQLException ex) {
            // Only the SQLException from the product lookup reaches here. It is printed, and any
            // row already appended stays in the table.
            ex.printStackTrace();
        }
    }

   
    /**
     * Validates the form, builds a new Bill from the inputs, the rows and the totals fields, then
     * calls generate. Every early return resets the wait cursor. Any exception, including a
     * shipping price that does not parse, lands in the final catch, shows its message and keeps
     * the dialog open with saved left false.
     */
    private void saveBill(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Remembers the payment address for loadLastSettings. Spaces are removed, and the flag's
        // payment-link option decides which key stores it.
        if (flagEntity.isReplacePaypal()) {
            Common.config.setFlag("last_url", payEmailField.getText().replaceAll(" ", ""));
        } else {
            Common.config.setFlag("last_mail", payEmailField.getText().replaceAll(" ", ""));
        }

        // Company details are read again here. A failed read keeps the previous value, and a null
        // value stops the save.
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception e) {

        }

        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem selectedVendor = vendorField.getSbTextField().getSelectedItem();
            if (selectedVendor == null) {
                Messages.showMessage(this, "Please select a Vendor for your bill!", "Error");
                setCursor(null);
                return;
            }

            AutosuggesterItem selectedState = placeOfSupplyField.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your bill!", "Error");
                setCursor(null);
                return;
            }

            // A fresh Vendor is loaded by id, so the name and addresses copied onto the bill are
            // the stored ones and not those held by the suggestion.
            Vendor vendor = new Vendor(((Vendor) (selectedVendor.getObj())).getId());

            if (issueDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Issue Date for your bill!", "Error");
                setCursor(null);
                return;
            }

            if (this.records.size() <= 0) {
                Messages.showMessage(this, "Please add at least one product/service to your bill before proceeding!", "Error");
                setCursor(null);
                return;
            }

            // A blank or whitespace-only number is rejected, and focus goes back to the number
            // field.
            if (billNumberField.getText() == null || "".equals(billNumberField.getText().trim())) {
                Messages.showMessage(this, "Please supply correct a Bill Number to your bill before proceeding!", "Error");
                setCursor(null);
                billNumberField.requestFocus();
                billNumberField.selectAll();
                return;
            }

            AutosuggesterItem selectedShippingTax = shippingTaxField.getSbTextField().getSelectedItem();
            
            BigDecimal shippingPrice = BigDecimal.ZERO;
            // An empty or non-numeric shipping price throws NumberFormatException here. The outer
            // catch shows it and aborts the save.
            if (shippingCheckBox.isSelected()) {
                shippingPrice = new BigDecimal(shippingPriceField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                if (selectedShippingTax == null) {
                    Messages.showMessage(this, "Please select a shipping tax for your bill!", "Error");
                    setCursor(null);
                    return;
                }
            }
            // documentType holds the edited bill's original number, so editing B12 without
            // renaming it skips the question. For new bills it holds the word "bill", so the
            // question appears for any taken number.
            if (Bill.numberExists(Common.connection.getConnection(), billNumberField.getText(), "bill")) {
                if (!documentType.equals(billNumberField.getText())) {
                    if (Messages.askQuestion(this, "You have already created a bill with the same number. Would you like to continue?", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
            }
            // When bills with a higher number already exist on earlier dates, the user is asked
            // once. The check for lower numbers on later dates is then skipped.
            boolean showSecond = true;
            if (Bill.existsNumberAfter(Common.connection.getConnection(), billNumberField.getText(), issueDatePicker.getDate(), "bill")) {
               showSecond = false;
                if (Messages.askQuestion(this, "<html>You have bills with greater bill number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }
            if (showSecond) {
                if (Bill.existsNumberBefore(Common.connection.getConnection(), billNumberField.getText(), issueDatePicker.getDate(), "bill")) {
                    if (Messages.askQuestion(this, "<html>You have bills with smaller bill number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
            }
            // Currency mode is read from the panel's visibility. Without it, no import currency or
            // rate is stored.
            boolean multicurrency = this.currencyPanel.isVisible();

            AutosuggesterItem selectedCurrency = null;
            Currency currency = null;
            BigDecimal exchangeRate = null;
            if (multicurrency) {
                selectedCurrency = currencyField.getSbTextField().getSelectedItem();
                if (selectedCurrency == null) {
                    Messages.showMessage(this, "Please select an exchange currency for your bill!", "Error");
                    setCursor(null);
                    return;
                } else {
                    currency = new Currency(selectedCurrency.getId());
                    try {
                        exchangeRate = new BigDecimal(exchangeRateField.getText());
                    } catch (Exception e) {
                        exchangeRate = null;
                    }
                    // An INR import currency needs no exchange rate. Any other currency needs a
                    // numeric one.
                    if (exchangeRate == null && !"INR".equals(currency.getCurrencySymbol())) {
                        Messages.showMessage(this, "Please supply a valid exchange rate for your bill!", "Error");
                        setCursor(null);
                        return;
                    }
                }
            }
            String color = Common.config.getFlag("last_color");
            Bill newBill = new Bill();
            // billId is 0 for new bills and copies, and the edited bill's id otherwise.
            newBill.setFormerId(billId);

            newBill.setPurchaseOrder(purchaseOrder);

            newBill.setColor(color);

            newBill.setPoNumber(poNumberField.getText());
            newBill.setNumber(billNumberField.getText());
            if (numberPrefixField.getText() != null && numberPrefixField.getText().length() > 0) {
                newBill.setNumberPrefix(numberPrefixField.getText());
            }
            if (secondNumberCheckBox.isSelected() && secondNumberField.getText() != null && secondNumberField.getText().length() > 0) {
                newBill.setSecondNumber(secondNumberField.getText());
            }
            newBill.setIssueDate(issueDatePicker.getDate());
            newBill.setDueDate(dueDatePicker.getDate());
            newBill.setPoDate(poDatePicker.getDate());

            newBill.setCompanyDetails(companyDetails);

            int lastLayout = Bill.getLatestLayout(Common.connection.getConnection());

            // For new bills the last used page size is reused, but sizes above 2 fall back to 1
            // unless the last layout was 2. For example, size 3 after layout 1 becomes 1, and
            // after layout 2 stays 3. An empty page size setting makes parseInt throw.
            if (bill == null) {
                Integer newPageSize = Integer.parseInt(Common.config.getFlag("last_page_size"));
                
                newPageSize = (lastLayout != 2 && newPageSize > 2) ? 1 : newPageSize;
                
                newBill.setPageSize(new PageSize(newPageSize));
                newBill.setLayout(lastLayout);
            }
            // Edits take the original bill's type in the branch below.
            newBill.setType("bill");

            // A bill made from a purchase order, or an edited bill, keeps that document's look. A
            // missing logo becomes "smart_edit_mode".
            if (purchaseOrder != null) {
                String logo = purchaseOrder.getDocumentLogo();
                
                if(logo != null && !logo.isEmpty()) {
                    newBill.setDocumentLogo(logo);
                } else {
                    newBill.setDocumentLogo("smart_edit_mode");
                }
                newBill.setLayout(purchaseOrder.getLayout());
                newBill.setPageSize(purchaseOrder.getPageSize());
                newBill.setColorText(purchaseOrder.getColorText());
                
                
            } else if (bill != null) {
                String logo = bill.getDocumentLogo();
                if(logo != null && !logo.isEmpty()) {
                    newBill.setDocumentLogo(logo);
                } else {
                    newBill.setDocumentLogo("smart_edit_mode");
                }
                newBill.setLayout(bill.getLayout());
                newBill.setPageSize(bill.getPageSize());
                newBill.setColorText(bill.getColorText());
                newBill.setType(bill.getType());
            }

            // Transport labels with last layout 3 force layout 1 and page size 1.
            if (transportCheckBox.isSelected() && lastLayout == 3) {
                newBill.setLayout(1);
                newBill.setPageSize(new PageSize(1));
            }

            // A new settings row is saved only when shipping visibility, round off or the shipping
            // price differ from the current flag. For example, a flag price of 50 and a typed 75
            // call saveFlag. Because shippingPrice is 0 while shipping is unticked, a flag price
            // of 50 also calls saveFlag in that case.
            if (flagEntity.isShowShipping() != shippingCheckBox.isSelected()
                    || flagEntity.isTotalWithoutDecimals() != roundOffCheckBox.isSelected()
                    || shippingPrice.compareTo(flagEntity.getShippingPrice()) != 0) {
                newBill.setFlag(saveFlag());
            } else {
                newBill.setFlag(flagEntity);
            }

            // An edited bill keeps its sent state.
            if (bill != null) {
                if (billId != 0) {
                    newBill.setSent(bill.isSent());
                }
            }
            // Online payment is stored only for an unpaid bill, and with spaces removed from the
            // address.
            if (!paidCheckBox.isSelected()) {
                if (payOnlineCheckBox.isSelected()) {
                    newBill.setPayOnline(payOnlineCheckBox.isSelected());

                    newBill.setPayEmail(payEmailField.getText().replace(" ", ""));
                } else {
                    newBill.setPayOnline(false);
                }
            } else {
                newBill.setPayOnline(false);
            }

            newBill.setVendor(vendor);
            newBill.setVendorName(vendor.getName());
            newBill.setVendorCode(vendor.getCode());
            newBill.setVendorBillingAddress(vendor.getBillingAddress());
            newBill.setVendorBillingCity(vendor.getBillingCity());
            newBill.setVendorBillingZip(vendor.getBillingZip());
            newBill.setVendorShippingAddress(vendor.getShippingAddress());
            newBill.setVendorShippingCity(vendor.getShippingCity());
            newBill.setVendorShippingZip(vendor.getShippingZip());

            // When the vendor has no shipping address, city or zip, the billing values are copied
            // into the shipping slots.
            if (newBill.getVendorShippingAddress().isEmpty() && newBill.getVendorShippingCity().isEmpty() && newBill.getVendorShippingZip().isEmpty()) {
                newBill.setVendorShippingAddress(vendor.getBillingAddress());
                newBill.setVendorShippingCity(vendor.getBillingCity());
                newBill.setVendorShippingZip(vendor.getBillingZip());
            }

            newBill.setVendorEmail(vendor.getEmail());
            newBill.setVendorTelephone(vendor.getTelephone());
            newBill.setVendorContact(vendor.getContact());
            newBill.setIsPaid(this.paidCheckBox.isSelected());
            newBill.setIsDraft(false);
            newBill.setTransportUsed(transportCheckBox.isSelected());
            newBill.setDeliveryNote(deliveryNoteField.getText());
            newBill.setVehicleNumber(vehicleNoField.getText());
            newBill.setEsugamLabel(esugamLabelComboBox.getSelectedIndex());
            newBill.setEsugam(esugamField.getText());
            newBill.setLrNumber(lrNoField.getText());
            newBill.setShippingMethod(shippingMethodField.getText());
            newBill.setTransporterName(transporterNameField.getText());
            newBill.setTransporterId(transporterIdField.getText());
            newBill.setTransporterGstin(transporterGstinField.getText());
            newBill.setQuantityNoDecimal(quantityNoDecimalCheckBox.isSelected());
            newBill.setInlineDiscount(inlineDiscountCheckBox.isSelected());

            if (multicurrency) {
                newBill.setImportCurrency(currency);
                newBill.setExchangeRate(exchangeRate);
                newBill.setMainCurrency(mainCurrency);
            }

            // In inclusive mode the typed shipping price still holds its tax, so shippingTax from
            // the last totals pass is taken off. For example, 118 at 18 percent stores 100.
            if (shippingCheckBox.isSelected()) {
                boolean inclusive = taxModeCombo.getSelectedIndex() == 1;
                if (inclusive) {
                    shippingPrice = shippingPrice.subtract(shippingTax);
                }
            }

            boolean taxSourceActivated = taxSourceCheckBox.isSelected();

            // A tax-at-source percent that does not parse is printed and counts as 0.
            BigDecimal taxSourcePercent = BigDecimal.ZERO;
            try {
                if (taxSourceActivated) {
                    taxSourcePercent = new BigDecimal(taxSourcePercentField.getText());
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            BigDecimal taxSourceTotalValue = BigDecimal.ZERO;

            // type 2 computes tax at source on the total with tax, the others on the taxable value
            if (taxSourceActivated && taxSourceTypeComboBox.getSelectedIndex() != 2) {
                // Types other than 2 apply the percent to subtotal minus discountTotal, e.g. (1000
                // - 100) * 1 / 100 = 9.00 at 2 decimals.
                taxSourceTotalValue = subtotal.subtract(discountTotal).multiply(taxSourcePercent).divide(HUNDRED, decimalPlaces, RoundingMode.HALF_UP);
            } else if (taxSourceActivated && taxSourceTypeComboBox.getSelectedIndex() == 2) {
                // Type 2 uses the taxed amount after line discounts, which is taxLessDiscount plus
                // the gross subtotal, without shipping.
                BigDecimal totalWithTax = taxLessDiscount.add(subtotal);

                taxSourceTotalValue = totalWithTax.multiply(taxSourcePercent).divide(HUNDRED, decimalPlaces, RoundingMode.HALF_UP);
            }

            // subtotal is the gross line value before line discounts, so the stored pre-tax total
            // also includes those discounts and the shipping price.
            BigDecimal totalNoTax = subtotal.add(shippingPrice).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            // This local totalTax, taxTotal plus shippingTax, is what the bill stores; the
            // totals below use the field this.taxLessDiscount instead.
            BigDecimal totalTax = this.taxTotal.add(this.shippingTax).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalAll;
            // Under reverse charge the total leaves out tax. For example, subtotal 1000, line
            // discount 100, no shipping and TDS at 1 percent (9) give 891.
            if (reverseChargeCheckBox.isSelected()) {

                totalAll = subtotal.subtract(discountTotal).add(shippingPrice).add(this.taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            } else {
                // For example, subtotal 1000, line discount 100 and row tax 162 give a
                // taxLessDiscount of 62, so the total is 1062, which equals 900 plus 162, before
                // shipping and source tax.
                totalAll = this.taxLessDiscount.add(subtotal).add(shippingPrice).add(shippingTax).add(this.taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            }

            newBill.setDiscount(null);
            // This stays null unless the bill-wide discount is on with a number. toBillProduct
            // compares it with each row's discount to set the inline flag.
            BigDecimal discount = null;
            if (this.discountAllCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                    newBill.setDiscountAll(discount);
                } catch (Exception ex) {
                    newBill.setDiscountAll(null);
                }
            }

            newBill.setTotalNoTax(totalNoTax);
            newBill.setTotalTax(totalTax);
            newBill.setTotalAll(totalAll);

            newBill.setBillNotes(this.vendorNoteArea.getText());
            newBill.setInternalNotes(this.privateNotesArea.getText());

            newBill.setVendorBillingState(vendor.getBillingState());
            newBill.setVendorShippingState(vendor.getShippingState() == null ? vendor.getBillingState() : vendor.getShippingState());
            newBill.setGstType("g");

            boolean cessSelected = cessCheckBox.isSelected();

            // Rows are stored in table order, each converted by toBillProduct.
            for (Record record : this.records) {
                newBill.addProduct(toBillProduct((BillGstProductRecord) record, cessSelected, discount));
            }
            BigDecimal paidNow = BigDecimal.ZERO;

            // An empty or invalid paid amount counts as 0.
            try {
                paidNow = new BigDecimal(this.paidAmountField.getText());
            } catch (Exception e) {

            }

            // With round off, the total is compared at 0 decimals. For example, a total of 999.60
            // rounds to 1000, so paying 1000 asks nothing. Overpaying a positive total asks for
            // confirmation. A zero payment always stops the save.
            if (paidCheckBox.isSelected()) {
                int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
                if (totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(paidNow) == -1 && totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) {
                    if (Messages.askQuestion(this, "<html>The payment is greater than the billed amount!<br>Would you like to continue?", "Confirmation") != 0) {
                        // Focus goes back to the paid amount field only when that field is still
                        // editable, meaning at most one stored payment.
                        if (paymentCount <= 1) {
                            paidAmountField.requestFocus();
                            paidAmountField.selectAll();

                        }
                        setCursor(null);
                        return;
                    }
                } else if (paidNow.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");
                    if (paymentCount <= 1) {
                        paidAmountField.requestFocus();
                        paidAmountField.selectAll();
                        
                    }
                    setCursor(null);
                    return;
                }
                // A payment dated on the issue date is attached only when at most one payment
                // exists. With more than one, the stored payments are left as they are.
                if (paymentCount <= 1) {
                    Payment p = new Payment();
                    p.setAmount(paidNow);

                    p.setPayDate(issueDatePicker.getDate());
                    p.setType(paymentTypeComboBox.getSelectedItem().toString());
                    p.setNote(paymentNoteArea.getText());
                    p.setAdvance(advancePaymentCheckBox.isSelected());

                    newBill.setPayment(p);

                    BillPayment ip = new BillPayment();
                    ip.setAmount(paidNow);
                    ip.setBill(newBill);
                    ip.setPayment(p);
                    newBill.setBillPayment(ip);
                }
            }
            

            newBill.setDocumentPrintId(1);

            edited = isEdit();

            // For an edit, the paid field holds the stored paid total set by fillFromBill. Any
            // positive amount therefore keeps the bill marked paid, even with the box unticked.
            if (paidNow.compareTo(BigDecimal.ZERO) == 1 && isEdit()) {
                newBill.setIsPaid(true);
            } else {
                newBill.setIsPaid(this.paidCheckBox.isSelected());
            }
            newBill.setReverseCharges(this.reverseChargeCheckBox.isSelected());
            State state = new State(((StateEntity) selectedState.getObj()).getId());
            newBill.setSupplyState(state);

            if (shippingCheckBox.isSelected()) {
                if (selectedShippingTax != null) {
                    Tax shippingTaxItem = new Tax((TaxEntity) selectedShippingTax.getObj());
                    newBill.setShippingTax(shippingTaxItem);
                }
            }
            newBill.setShowCess(cessSelected);
            newBill.setInclusiveTax(taxModeCombo.getSelectedIndex() == 1);
            newBill.setLrLabel(lrLabelCombo.getSelectedIndex());

            if (invoiceNumberField.getText() != null) {
                newBill.setInvoiceNumber(invoiceNumberField.getText());
            }
            
            // An edited bill keeps its fiscal year. Other bills take the label computed from the
            // flag's fiscal year settings.
            if(bill != null && bill.getFiscalYear() != null) {
                newBill.setFiscalYear(bill.getFiscalYear());
            } else {
                newBill.setFiscalYear(FiscYear.fiscalYearLabel(newBill.getFlag().isEndFiscYear(), newBill.getFlag().getFiscalYearDate()));
            }

            newBill.setTaxSourceEnabled(taxSourceCheckBox.isSelected());
            newBill.setTaxSourceType(taxSourceTypeComboBox.getSelectedIndex());
            newBill.setTaxSource(taxSourcePercent);

            // generate is the last step before saved is set. An exception from it leaves saved
            // false and shows the message.
            newBill.generate();
            saved = true;
            // The note is stored as the new default only when the box is both shown and ticked.
            if (defaultNoteCheckBox.isSelected() && defaultNoteCheckBox.isVisible()) {
                Common.config.setFlag("default_bill_note", this.vendorNoteArea.getText());
            }
            if (!edited) {
                Messages.showTickMessage(this, "You have successfully saved new Bill!", "Bill is saved!");
            }
            dispose();

        } catch (Exception e) {
            // Any failure, including a setting or number that does not parse, is shown to the
            // user, and the dialog stays open for correction.
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        // The cursor is reset after the catch, whether or not the save succeeded.
        setCursor(null);
    }

    /**
     * Works out one line as the ADD button does: the value after the per-unit discount, the tax
     * by tax type (backed out of the value in inclusive mode), the rounding, and the CGST/SGST
     * split when splitGst is true or IGST otherwise.
     */
    static BillGstProductRecord lineRecord(Product product, BigDecimal quantity, BigDecimal price, BigDecimal discountAmount,
            BigDecimal unitPrice, BigDecimal discount, BigDecimal cessPercent, BigDecimal cessValue, Tax tax,
            boolean inclusiveTax, boolean quantityNoDecimal, boolean splitGst, int decimalPlaces) throws SQLException {
        // The line value is quantity times the rate less the discount per unit. For example, 3
        // times (250 - 25) gives 675.00.
        BigDecimal value
                = quantity.multiply(price.subtract(discountAmount)).
                setScale(decimalPlaces, RoundingMode.HALF_UP);

        BigDecimal taxValue = BigDecimal.ZERO;

        List<TaxEntity> combined = null;

        if (tax.getType().equals("normal")) {                
            if (inclusiveTax) {

                // In inclusive mode the tax and cess share is backed out of the value. For
                // example, 1180 at 18 percent with no cess gives 1000 net and 180 tax. The 10
                // decimals keep precision until the row is rounded later.
                BigDecimal valueExclusiveTax = value.multiply(HUNDRED)
                        .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10,
                                RoundingMode.HALF_UP);

                taxValue = value.multiply(tax.getTaxPercentage())
                        .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
                                10, RoundingMode.HALF_UP);

                value = valueExclusiveTax;

            } else {
                // Dividing by 100 always gives an exact BigDecimal, so this divide needs no scale.
                // For example, 1000 at 18 percent gives 180.
                taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
            }
        } else if (tax.getType().equals("composed")) {
            // For a composed tax each component stores its own amount. With explicit order and
            // components of 10 and 5 percent on 1000, 100 and then 45 are taken off, so the tax is
            // 145. With tax on the taxable value, the base grows to 1100 and the tax is 155.
            // Otherwise each component takes its share of 1000, and the row uses the tax's own
            // percentage.
            combined = Tax.findComponentTaxes(Common.connection.getConnection(),
                    Integer.valueOf(tax.getId()));
            taxValue = value;
            for (TaxEntity taxEntity : combined) {
                BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                BigDecimal auxValue;
                if (tax.isExplicitOrder()) {
                    auxValue = taxValue.subtract(currentTaxValue);
                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                    taxValue = auxValue;
                } else if (tax.isTaxOnTaxableValue()) {
                    auxValue = taxValue.add(currentTaxValue);
                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                    taxValue = auxValue;
                } else {
                    auxValue = taxValue.subtract(currentTaxValue);
                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                }
            }
            if (tax.isExplicitOrder()) {
                taxValue = value.subtract(taxValue);
            } else if (tax.isTaxOnTaxableValue()) {
                taxValue = taxValue.subtract(value);
            } else {
                taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
            }
        } else {
            // Other tax types load their components. The first applies to the value and each later
            // one to the tax so far. For example, 10 percent then 5 percent on 1000 gives 100 plus
            // 5. An empty component list makes get(0) throw.
            combined = Tax.loadComponentTaxes(Common.connection.getConnection(),
                    Integer.valueOf(tax.getId()));

            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
            combined.get(0).setTaxValue(taxValue);

            for (int i = 1; i < combined.size(); i++) {
                BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                combined.get(i).setTaxValue(tv);
                taxValue = taxValue.add(tv);
            }
        }

        int quantityPrecision = decimalPlaces;

        // Rounding the quantity affects only the stored quantity and its precision, because the
        // value above was already computed from the typed quantity.
        if (quantityNoDecimal) {
            quantity = quantity.setScale(0, RoundingMode.HALF_UP);
            quantityPrecision = 0;
        } else {
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
        }
        
        // A missing, zero or negative selling price is replaced by the purchase rate.
        if (unitPrice == null || BigDecimal.ZERO.compareTo(unitPrice) > -1) {
            unitPrice = price;
        }

        taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
        unitPrice = unitPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);

        BigDecimal valueCGst = BigDecimal.ZERO;
        BigDecimal valueSGst = BigDecimal.ZERO;
        BigDecimal valueIGst = BigDecimal.ZERO;

        // Intra-state supplies split the tax into CGST and SGST, otherwise it is all IGST
        if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
            if (splitGst) {
                // Each half is rounded on its own. For example, 180.05 gives 90.03 twice.
                valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue;
            }
        }

        // Goods carry an HSN code and services, type "s", carry a SAC code.
        String hsnSac = product.getHsn(); 
        if ("s".equals(product.getType())) {
            hsnSac = product.getSac();
        }

        // The arguments follow the same order as the loaders: the selling price goes in the price
        // slot, the purchase rate near the end, and the discount percent appears twice.
        BillGstProductRecord record = new BillGstProductRecord(product.getId(), 
                product, 
                product.getName(), 
                hsnSac,
                product.getDescription(),
                quantity.toString(),
                quantityPrecision, 
                unitPrice, 
                value, 
                taxValue, 
                valueCGst, 
                valueSGst, 
                valueIGst,
                tax, 
                discount, 
                combined,
                product.getMeasuringUnit(),
                decimalPlaces,
                product.getType(),
                product.getSku(),
                price,
                discount,
                cessPercent);

        // The flat cess amount is not a constructor argument, so it is set afterwards.
        record.setCessValue(cessValue);
        return record;
    }

    /**
     * Builds the stored bill line for one table row, as the Save button does for every row.
     */
    static BillProduct toBillProduct(BillGstProductRecord billRecord, boolean cessSelected, BigDecimal discount) {
        // Copies one row onto a BillProduct. The stored totals are tax-exclusive, because
        // lineRecord already backed the tax out of inclusive prices.
        Product product = billRecord.getProduct();

        BillProduct billProduct = new BillProduct();
        billProduct.setProduct(product);
        billProduct.setName(billRecord.getProductName());
        billProduct.setDescription(billRecord.getDescription());
        billProduct.setMeasuringUnit(billRecord.getMeasuringUnit());
        billProduct.setPrice(billRecord.getPrice());
        billProduct.setQuantity(billRecord.getQuantity());
        billProduct.setType(billRecord.getType());
        billProduct.setSku(billRecord.getSku());
        billProduct.setPurchaseRate(billRecord.getPurchaseRate());
        billProduct.setHasTaxIncluded(false);
        billProduct.setTax(billRecord.getTax());
        BigDecimal cessValue= BigDecimal.ZERO;
        // The percentage cess, value times percent over 100, is added into the row total. The flat
        // cess amount is stored as the row's cess value. For example, 1000 at 12 percent adds 120
        // to the total.
        if (cessSelected) {
            billProduct.setCessPercentage(billRecord.getCessPercentage());
            cessValue = billRecord.getValue().multiply(billRecord.getCessPercentage()).divide(HUNDRED);
            billProduct.setCessValue(billRecord.getCessValue());
        } else {
            billProduct.setCessPercentage(BigDecimal.ZERO);
            billProduct.setCessValue(BigDecimal.ZERO);
        }
        billProduct.setTotalNoTax(billRecord.getValue());
        billProduct.setTotalTax(billRecord.getTaxValue());
        billProduct.setTotalAll(billProduct.getTotalTax().add(billProduct.getTotalNoTax()).add(cessValue));
        billProduct.setIsDiscount(false);
        // The row's inline discount percent is stored as its discount.
        billProduct.setDiscountPercentage(billRecord.getInlineDiscount());
        if ("s".equals(product.getType())) {
            billProduct.setSac(billRecord.getHsnSac());
        } else {
            billProduct.setHsn(billRecord.getHsnSac());
        }
        // A row is flagged as using its own discount when it already was, or when a bill-wide
        // discount differs from the row's at 2 decimals. For example, 10 against a row's 5 sets
        // the flag, while 10 against 10.00 does not.
        boolean inlineDiscount = billRecord.isUseInlineDiscount();
        if (!inlineDiscount && discount != null) {
            if (!Utils.equalsAtScale(discount, billRecord.getDiscount(), 2)) {
                inlineDiscount = true;
            }
        }
        billProduct.setUseInlineDiscount(inlineDiscount);
        return billProduct;
    }

    /**
     * Set by saveBill to the edit state at save time. Callers read it after the dialog closes.
     */
    public boolean isEdited() {
        return this.edited;
    }

    /**
     * True only after generate returned without an exception.
     */
    public boolean isSaved() {
        return this.saved;
    }
    
    /**
     * A temporary focus loss, such as to a popup or another window, leaves the entry fields as
     * they are.
     */
    private void onProductFocusLost(FocusEvent evt) {
        if (evt.isTemporary()) {
            return;

        }
        fillProductDetails();

    }

    /**
     * Also called by the loaders with a null event, which this method never reads. Focus moves on
     * first. An unselected non-empty name opens the vendor dialog, which starts empty when the
     * name already belongs to an active vendor. A selected vendor refreshes the details and the
     * tax split.
     */
    private void onVendorFocusLost(FocusEvent evt) {
        AutosuggesterItem selectedVendor = this.vendorField.getSbTextField().getSelectedItem();
        if (editing) {
            poNumberField.requestFocus();
        } else {
            productField.getSbTextField().requestFocus();
        }
        if (selectedVendor == null && !skipVendorCheck) {
            if (!this.vendorField.getText().isEmpty()) {
                try {
                    if (Vendor.findActiveByName(Common.connection.getConnection(), this.vendorField.getText()) != null) {
                        this.vendorField.setText("");

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JDialogVendorData vendorData = new JDialogVendorData(this, true);
                vendorData.setVendorName(this.vendorField.getText());
                vendorData.setVisible(true);
                if (vendorData.saved) {
                    Vendor vendor = vendorData.getVendor();

                    vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), vendor.getName(), vendor), vendor.getName());
                    updateVendorDetails();
                    updateRecordValues();
                }

            }
        } else {
            // A selection of the same vendor returns early inside updateVendorDetails, so repeated
            // focus loss does not reload it.
            updateVendorDetails();
            updateRecordValues();
        }
    }

    /**
     * Builds the Ship To label and works out the place of supply, intraState, currency mode and
     * reverseCharge for the selected vendor. The shipping address is preferred, and the billing
     * address is used when the shipping parts give nothing.
     */
    private void updateVendorDetails() {
        AutosuggesterItem selectedVendor = vendorField.getSbTextField().getSelectedItem();
        // Nothing is recomputed when the same vendor is still selected.
        if (selectedVendor != null && selectedVendorId == selectedVendor.getId()) {
            return;
        }
        if (selectedVendor != null) {
            selectedVendorId = selectedVendor.getId();
        } else {
            selectedVendorId = -1;
        }
        Vendor vendor = selectedVendor != null ? (Vendor) selectedVendor.getObj() : null;
        String address = "";
        vendorAddressLabel.setText(address);
        if (selectedVendor != null) {
            // The vendor is re-read by id, so edits saved in another dialog appear.
            vendor = new Vendor(vendor.getId());
            if (vendor.getShippingAddress() != null && !vendor.getShippingAddress().isEmpty()) {
                address = vendor.getShippingAddress();
                address += "<br>";
                address += vendor.getShippingZip() + " ";
                if (vendor.getShippingState() != null) {

                    if (vendor.getShippingState().getCity() != null && !vendor.getShippingState().getCity().isEmpty()) {
                        address += vendor.getShippingState().getCity() + ", ";
                    }
                    if (vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty()) {
                        address += vendor.getShippingState().getState();
                    }
                }

            } else {
                // Without a street, the zip, city and state are joined with commas, for example
                // "560001, Bengaluru, Karnataka".
                address += vendor.getShippingZip() == null ? "" : vendor.getShippingZip();
                if (vendor.getShippingState() != null) {
                    if (vendor.getShippingState().getCity() != null && !vendor.getShippingState().getCity().isEmpty()) {
                        address += (address.isEmpty() ? "" : ", ") + vendor.getShippingState().getCity();
                    }
                    if (vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty()) {
                        address += (address.isEmpty() ? "" : ", ") + vendor.getShippingState().getState();
                    }
                }
            }

            vendorAddressLabel.setForeground(Color.GRAY);
            if (!address.isEmpty()) {
                vendorAddressLabel.setText("<html> Ship To: " + address + "</html>");
            } else {

                // The billing address is tried only when the shipping parts produced no text.
                if (vendor.getBillingAddress() != null && !vendor.getBillingAddress().isEmpty()) {
                    address = vendor.getBillingAddress();
                    address += "<br>";
                    address += vendor.getBillingZip() + " ";
                    if (vendor.getBillingState() != null) {

                        if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty()) {
                            address += vendor.getBillingState().getCity() + ", ";
                        }
                        if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty()) {
                            address += vendor.getBillingState().getState();
                        }
                    }

                } else {
                    address += vendor.getBillingZip() == null ? "" : vendor.getBillingZip();
                    if (vendor.getBillingState() != null) {
                        if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty()) {
                            address += (address.isEmpty() ? "" : ", ") + vendor.getBillingState().getCity();
                        }
                        if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty()) {
                            address += (address.isEmpty() ? "" : ", ") + vendor.getBillingState().getState();
                        }
                    }
                }
                if (!address.isEmpty()) {
                    vendorAddressLabel.setText("<html> Ship To: " + address + "</html>");
                }
            }

            // The place of supply starts as "Outside India". A named shipping state in India
            // replaces it. Only when the shipping state has no name is an Indian billing state
            // used instead.
            String placeOfSupply = "Outside India";
            if (vendor.getShippingState() != null && vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty()) {
                if (Common.isIndia(vendor.getShippingState().getCountry())) {
                    placeOfSupply = vendor.getShippingState().getState();
                }
            } else if (vendor.getBillingState() != null && Common.isIndia(vendor.getBillingState().getCountry())) {
                placeOfSupply = vendor.getBillingState().getState();
            }
            // The CGST/SGST split compares the vendor's billing state with the company state.
            if (vendor.getBillingState() != null && companyDetails != null) //state of vendor vs state of company
            {
                intraState = State.sameState(vendor.getBillingState(), companyDetails.getState());
            } else {
                intraState = false;
            }

            // Vendors marked to ship to the company's own address take the company state as the
            // place of supply.
            if (vendor.isShipMyAddress() && companyDetails != null && companyDetails.getState() != null) {
                if (Common.isIndia(companyDetails.getState().getCountry())) {
                    placeOfSupply = companyDetails.getState().getState();
                } else {
                    placeOfSupply = "Outside India";
                }
            }

            // A foreign billing country switches on currency mode when no main currency is set.
            // With a main currency already set, for example from a loaded bill, the panel stays
            // shown and its labels are refreshed.
            if (mainCurrency == null) {
                if (vendor.getBillingState() != null && !Common.isIndia(vendor.getBillingState().getCountry())) {
                    applyVendorCurrency(vendor.getCurrency());
                } else {
                    currencyPanel.setVisible(false);
                }
            } else {
                currencyPanel.setVisible(true);
                updateCurrencyFields((FocusEvent) null);
            }
            placeOfSupplyField.setSelectedItem(placeOfSupply);
            // A vendor's SEZ setting puts its rows under reverse charge, so their tax becomes
            // IGST.
            reverseCharge = vendor.isSez();
        }

    }

    /**
     * Shows the currency panel and records a foreign vendor currency as the main currency. It
     * returns with mainCurrency cleared when one was already set, or when the currency is null or
     * INR, so a second call with the same currency clears it. When no import currency is chosen
     * yet, a default is selected before the rate fields are refreshed.
     */
    private void applyVendorCurrency(CurrencyEntity currency) {
        currencyPanel.setVisible(true);
        if (mainCurrency != null || currency == null || "INR".equals(currency.getCurrencySymbol())) {
            mainCurrency = null;
            return;
        }
        mainCurrency = currency;
        AutosuggesterItem selectedCurrency = currencyField.getSbTextField().getSelectedItem();
        if (selectedCurrency == null) {
            try {
                Currency indianRupee;
                if (currency != null && mainCurrency == null) {

                    indianRupee = new Currency(currency);
                } else {
                    indianRupee = Currency.findByName(Common.connection.getConnection(), "Indian rupee");
                }
                currencyField.selectItem(new AutosuggesterItem(indianRupee.getId(), indianRupee.getCurrencyName(), indianRupee.getCurrencySymbol(), indianRupee), indianRupee.getCurrencyName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        updateCurrencyFields((FocusEvent) null);
    }

    /**
     * Edits a fresh copy of the selected vendor. After a save, the id is reset so
     * updateVendorDetails reloads it.
     */
    private void editSelectedVendor(java.awt.event.MouseEvent evt) {
        AutosuggesterItem selectedVendor = vendorField.getSbTextField().getSelectedItem();
        if (selectedVendor == null) {
            Messages.showMessage(this, "Please select a Vendor for your bill!", "Error");
            return;
        }
        Vendor c = (Vendor) selectedVendor.getObj();
        Vendor freshVendor = new Vendor(c.getId());
        JDialogVendorData vendorData = new JDialogVendorData(freshVendor, true, this, true);
        vendorData.setVisible(true);
        if (vendorData.saved) {
            selectedVendorId = -1;
            updateVendorDetails();
        }

    }

    /**
     * The current delay is saved only when above 0, so a second hover while it is already 0 does
     * not overwrite the stored value. For example, a 750 ms delay stays saved.
     */
    private void suspendToolTipDelayOnBillNumberHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnBillNumberHelp(java.awt.event.MouseEvent evt) {
        // The delay is restored only when one was saved; savedToolTipDelay is 0 until a suspend
        // call has run.
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * For a new bill with rows or a vendor, a negative answer switches to DO_NOTHING_ON_CLOSE,
     * which JDialog applies to this close. invokeLater restores DISPOSE_ON_CLOSE so that the next
     * close works. Edited bills close without asking.
     */
    private void confirmDialogClose(java.awt.event.WindowEvent evt) {
        //if the window is a new bill and we've already entered some information, we require that the user confirms the action
        if (bill == null) {
            if ((records.size() > 0 || vendorField.getSbTextField().getSelectedItem() != null)) {
                if (Messages.askQuestion(this, "You have already entered information on this bill. You will   \nlose all data by closing the form.\nAre you sure you want to close the window?",
                        "Confirmation") != JOptionPane.OK_OPTION) {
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

    }

    /**
     * Acts only on the SELECTED half of a selection change.
     */
    private void onPaymentTermsChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateDueDate();
        }

    }

    /**
     * Same save-and-zero step as the bill number help icon, for the PO number help icon.
     */
    private void suspendToolTipDelayOnPoNumberHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnPoNumberHelp(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Same save-and-zero step, for the invoice number help icon.
     */
    private void suspendToolTipDelayOnInvoiceNumberHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnInvoiceNumberHelp(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Same save-and-zero step, for the payment terms label.
     */
    private void suspendToolTipDelayOnPaymentTermsLabel(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnPaymentTermsLabel(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Recomputes both totals, then shows or hides the payment inputs to match the Add Payment box.
     */
    private void recalculateAndRefresh(java.awt.event.ActionEvent evt) {
        updateTotals();
        updateTotals2();
        togglePaymentFields();
    }

    private void onPayOnlineToggled(java.awt.event.ActionEvent evt) {
        updatePaymentVisibility();
    }

    /**
     * Same save-and-zero step, for the payment terms combo.
     */
    private void suspendToolTipDelayOnPaymentTermsCombo(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnPaymentTermsCombo(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Acts only while ADD is disabled. It explains which entry input is missing, in the same order
     * as updateSaveButton. When ADD is enabled it does nothing, and addProductToBill performs its
     * own checks.
     */
    private void validateNewProductItem(java.awt.event.MouseEvent evt) {
        if (!addButton.isEnabled()) {
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your bill",
                        "Warning");
                return;
            }
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity",
                        "Error");
                return;
            }
            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(purchaseRateField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Purchase Rate",
                        "Error");
                return;
            }

            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if (selectedItem == null) {
                Messages.showWarningMessage(this, "Please select a tax!",
                        "Warning");
                return;
            }
        }
    }

    /**
     * The empty text set here fires the discount listener, which recalculates the rows without a
     * bill-wide discount.
     */
    private void onDiscountCheckToggled(java.awt.event.ActionEvent evt) {
        discountField.setVisible(discountAllCheckBox.isSelected());
        discountPercentLabel.setVisible(discountAllCheckBox.isSelected());
        discountField.setText("");
        updateTotals();
        updateTotals2();
        if (discountAllCheckBox.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
    }

    private void suspendToolTipDelayOnProductHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnProductHelp(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Keeps keyboard flow moving past a disabled ADD button.
     */
    private void focusAddButton(java.awt.event.FocusEvent evt) {
        if (addButton.isEnabled()) {
            addButton.requestFocus();
        } else {
            discountAllCheckBox.requestFocus();
        }
    }

    /**
     * Shows or hides all shipping inputs together, then recomputes the totals so that shipping and
     * its tax are added or dropped.
     */
    private void onShippingToggled(java.awt.event.ActionEvent evt) {
        shippingPriceField.setVisible(shippingCheckBox.isSelected());
        shippingSuffixLabel.setVisible(shippingCheckBox.isSelected());
        shippingTaxLabel.setVisible(shippingCheckBox.isSelected());

        shippingTaxField.setVisible(shippingCheckBox.isSelected());
        updateTotals();
        updateTotals2();
        if (shippingCheckBox.isSelected()) {
            shippingPriceField.requestFocus();
            shippingPriceField.selectAll();
        }
    }

    /**
     * Reachable only through the Add Payment link, which hideOptionalFields shows for an existing
     * bill. A bill whose paid total equals its total asks first. After the payment dialog, the
     * balance label and totals are refreshed.
     */
    private void payBill(java.awt.event.MouseEvent evt) {
        if (bill.getTotalAll().compareTo(BillPayment.getPaidTotal(Common.connection.getConnection(), bill.getId(), decimalPlaces)) == 0) {
            if (Messages.askQuestion(this, "This bill is already paid! Would you like to continue?", "Confirmation") != JOptionPane.OK_OPTION) {
                return;
            }
        }
        JDialogPay jdp = new JDialogPay(this, true, bill);
        jdp.setVisible(true);
        updateBalanceLabel();

        updateTotals2();
    }

    /**
     * Revalidation lays the header out again when the second number field appears or disappears.
     */
    private void onSecondNumberToggled(java.awt.event.ActionEvent evt) {
        secondNumberField.setVisible(secondNumberCheckBox.isSelected());

        contentPanel.revalidate();
    }

    /**
     * The options dialog opens after the current click is handled. Only a saved dialog copies its
     * values back. The setSelected calls on the round-off, quantity and inline-discount boxes fire
     * their ItemListeners, while the transport box's ActionListener does not fire.
     */
    private void openDocumentOptions(java.awt.event.ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialogDocumentOptions documentOptions = new JDialogDocumentOptions(JDialogIssueGstBill.this, true, roundOffCheckBox.isSelected(),
                        quantityNoDecimalCheckBox.isSelected(), transportCheckBox.isSelected(), inlineDiscountCheckBox.isSelected(), deliveryNoteField.getText(),
                        esugamLabelComboBox.getSelectedIndex(), esugamField.getText(), lrNoField.getText(), vehicleNoField.getText(),
                        shippingMethodField.getText());
                documentOptions.setTransporterName(transporterNameField.getText());
                documentOptions.setTransporterGstin(transporterGstinField.getText());
                documentOptions.setTransporterId(transporterIdField.getText());
                documentOptions.setLrLabel(lrLabelCombo.getSelectedIndex());
                documentOptions.setVisible(true);

                if (documentOptions.isSaved()) {
                    roundOffCheckBox.setSelected(documentOptions.isRoundOff());
                    quantityNoDecimalCheckBox.setSelected(documentOptions.isQuantityNotDecimal());
                    transportCheckBox.setSelected(documentOptions.isTransportLabels());
                    inlineDiscountCheckBox.setSelected(documentOptions.isInlineDiscount());
                    deliveryNoteField.setText(documentOptions.getDeliveryNote());
                    esugamLabelComboBox.setSelectedIndex(documentOptions.getEsugamLabel());
                    esugamField.setText(documentOptions.getEsugam());
                    lrNoField.setText(documentOptions.getLrNumber());
                    shippingMethodField.setText(documentOptions.getShippingMethod());
                    vehicleNoField.setText(documentOptions.getVehicleNumber());
                    transporterNameField.setText(documentOptions.getTransporterName());
                    transporterIdField.setText(documentOptions.getTransporterId());
                    transporterGstinField.setText(documentOptions.getTransporterGstin());
                    lrLabelCombo.setSelectedIndex(documentOptions.getLrLabel());

                }
            }
        });
    }

    private void onRoundOffToggled(java.awt.event.ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // lastRoundOffState holds the last seen selection state, so totals are recomputed only on a real
        // change and not on a repeated event with the same state.
        if (selected != lastRoundOffState) {
            updateTotals();
            updateTotals2();
            lastRoundOffState = selected;
        }
    }

    private void onQuantityOptionToggled(java.awt.event.ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // lastQuantityNoDecimalState is used the same way here: quantity precision is reapplied only when the
        // selection actually changes.
        if (selected != lastQuantityNoDecimalState) {
            applyQuantityPrecision();
            lastQuantityNoDecimalState = selected;
        }
    }

    /**
     * Recomputes the totals, where the advance payment row depends on this box.
     */
    private void onAdvancePaymentToggled(java.awt.event.ActionEvent evt) {
        updateTotals();
        updateTotals2();
        if (advancePaymentCheckBox.isSelected()) {
            paidAmountField.requestFocus();
            paidAmountField.selectAll();
        }
    }

    /**
     * Called by the box's ItemListener, also for programmatic changes. Hiding the column clears
     * its text, so addProductToBill applies no inline discount. The product and description fields
     * shrink to make room when the column shows.
     */
    private void resizeProductFields(java.awt.event.ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        inlineDiscountLabel.setVisible(selected);
        inlineDiscountField.setVisible(selected);
        if (!selected) {
            inlineDiscountField.setText("");
            productField.setMinimumSize(new java.awt.Dimension(250, 20));
            productField.setPreferredSize(new java.awt.Dimension(250, 20));
            descriptionField.setMinimumSize(new java.awt.Dimension(200, 20));
            descriptionField.setPreferredSize(new java.awt.Dimension(200, 20));
        } else {
            productField.setMinimumSize(new java.awt.Dimension(230, 20));
            productField.setPreferredSize(new java.awt.Dimension(230, 20));
            descriptionField.setMinimumSize(new java.awt.Dimension(175, 20));
            descriptionField.setPreferredSize(new java.awt.Dimension(175, 20));
        }
    }

    /**
     * Re-splits row tax without recomputing it.
     */
    private void onPlaceOfSupplyFocusLost(java.awt.event.FocusEvent evt) {
        updateRecordValues();
    }

    /**
     * Reverse charge changes only the totals, so the rows are not recalculated.
     */
    private void onRecalculateItemChanged(java.awt.event.ItemEvent evt) {
        updateTotals();
        updateTotals2();
    }

    /**
     * hiddenColumnCount is 0 with cess shown and 1 without, which moves the action column between
     * 13 and 12. The structure change rebuilds the columns, and getData re-hides column 12 and
     * reinstalls the buttons. In inclusive mode the cess percent is part of the divisor, so the
     * rows are recalculated.
     */
    private void onCessToggled(java.awt.event.ItemEvent evt) {
        boolean selected = cessCheckBox.isSelected();

        cessLabel.setVisible(selected);
        cessPercentField.setVisible(selected);
        cessPlusLabel.setVisible(selected);
        cessAmountField.setVisible(selected);
        if (selected) {
            hiddenColumnCount = 0;
        } else {
            hiddenColumnCount = 1;
        }
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        ArrayList<Record> records = ptm.getData();
        ptm.fireTableStructureChanged();
        records = ptm.getData();
        boolean inclusive = taxModeCombo.getSelectedIndex() == 1;
        if (inclusive) {
            recalculateTaxes();

        }
        updateTotals();
        updateTotals2();
    }

    /**
     * The rows are recalculated only for a real switch, which is a SELECTED event with an index
     * different from the last applied one. Loader selections set inclusiveTaxIndex first, so they
     * do nothing here.
     */
    private void onTaxTypeChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED && taxModeCombo.getSelectedIndex() != inclusiveTaxIndex) {
            inclusiveTaxLabel.setVisible(taxModeCombo.getSelectedIndex() == 1);
            recalculateTaxes();
            inclusiveTaxIndex = taxModeCombo.getSelectedIndex();
            updateTotals2();

        }

    }

    private void onFocusRecalculate(java.awt.event.FocusEvent evt) {
        updateTotals();
        updateTotals2();
    }

    private void suspendToolTipDelayOnPayOnlineHelp(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreToolTipDelayOnPayOnlineHelp(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * The rate inputs and converted total are shown when the chosen currency differs from the
     * base. That base is INR without a main currency, or the main currency otherwise. For example,
     * a USD vendor with an INR import currency shows "1 INR =" with USD as the base label. The
     * event may be null.
     */
    private void updateCurrencyFields(java.awt.event.FocusEvent evt) {

        AutosuggesterItem selectedCurrency = currencyField.getSbTextField().getSelectedItem();
        if (selectedCurrency != null) {
            Currency curr = new Currency(selectedCurrency.getId());
            if (!"INR".equals(curr.getCurrencySymbol()) && mainCurrency == null || (mainCurrency != null && !mainCurrency.getCurrencySymbol().equals(curr.getCurrencySymbol()))) {
                conversionRateLabel.setVisible(true);
                exchangeRateField.setVisible(true);
                if (mainCurrency != null) {
                    baseCurrencyLabel.setText(mainCurrency.getCurrencySymbol());
                }
                baseCurrencyLabel.setVisible(true);

                convertedTotalLabel.setVisible(true);
                convertedTotalValueLabel.setVisible(true);

                conversionRateLabel.setText("Conversion rate 1 " + curr.getCurrencySymbol() + "=");
                convertedTotalLabel.setText("<html><b>Total (" + curr.getCurrencySymbol() + ") </b></html>");

            } else {
                conversionRateLabel.setVisible(false);
                exchangeRateField.setVisible(false);
                baseCurrencyLabel.setVisible(false);
                convertedTotalLabel.setVisible(false);
                convertedTotalValueLabel.setVisible(false);
            }
        }
    }

    /**
     * Shows the percent inputs with the box, recomputes the totals, and focuses the percent field
     * when ticked.
     */
    private void onTaxSourceToggled(java.awt.event.ActionEvent evt) {
        taxSourcePercentField.setVisible(taxSourceCheckBox.isSelected());
        taxSourcePercentLabel.setVisible(taxSourceCheckBox.isSelected());
        updateTotals();
        updateTotals2();
        if (taxSourceCheckBox.isSelected()) {
            taxSourcePercentField.requestFocus();
            taxSourcePercentField.selectAll();
        }
    }

    /**
     * The type changes only the base and sign of the source tax, so only the totals panel is
     * redrawn.
     */
    private void onTaxSourceTypeChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateTotals2();
        }

    }

    /**
     * Reapplies the quantity precision to every row: 0 decimals with the no-decimal option,
     * otherwise the general decimals.
     */
    private void applyQuantityPrecision() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        if (!ptm.getData().isEmpty()) {
            int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces;
            for (Record r : ptm.getData()) {
                BillGstProductRecord record = (BillGstProductRecord) r;
                record.refreshRow(decimalPlaces, quantityPrecision);
            }
            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
        }
    }

	/**
	 * Recomputes every row's value, tax and split from its purchase rate, discount and the current
	 * tax mode. A row that is not marked inline takes the bill-wide discount when it is on. For
	 * example, 10 percent on a rate of 200 with quantity 2 gives 360, and 18 percent exclusive tax
	 * gives 64.80, or 32.40 each for CGST and SGST. A failing row is printed and skipped.
	 */
	private void recalculateTaxes(){
		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		if(!ptm.getData().isEmpty()){
			
			int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces; 
			
			// An empty or invalid bill-wide percent counts as 0.
			BigDecimal discount = BigDecimal.ZERO, aux;
			try{
				discount = new BigDecimal(discountField.getText());
			}catch(Exception ex){}

			boolean useGlobalDiscount = discountAllCheckBox.isSelected();
			
			for(Record r: ptm.getData()){
				try{
					BillGstProductRecord record = (BillGstProductRecord) r;
					Tax tax = record.getTax();

					BigDecimal purchaseRate = record.getPurchaseRate();
					BigDecimal discountAmount = BigDecimal.ZERO;
					
					try {
						if(useGlobalDiscount && !record.isUseInlineDiscount()) {
							discountAmount = discount.divide(HUNDRED).multiply(purchaseRate);
						}
						else {
							discountAmount = record.getInlineDiscount().divide(HUNDRED).multiply(purchaseRate);
						}
					}
					catch(Exception ex) {
					}
					
					BigDecimal quantity = record.getQuantity();
					// The value is rounded here, while the tax stays unrounded until
					// updateAmounts.
					BigDecimal value = quantity.multiply(purchaseRate.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP) ;
					BigDecimal taxValue = BigDecimal.ZERO;
					
					// A row without a cess percent counts as 0 in the inclusive divisor.
					BigDecimal cessPercent = record.getCessPercentage() != null ? record.getCessPercentage() : BigDecimal.ZERO;

					final boolean inclusTax = taxModeCombo.getSelectedIndex() == 1;  
					final BigDecimal valueExclusiveTax;
					
					List<TaxEntity> combined = null;
					
					if(tax.getType().equals("normal")){		
						
						if(inclusTax) {
							valueExclusiveTax = value.multiply(HUNDRED).divide(
									HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
									10,	RoundingMode.HALF_UP);
							
							taxValue = value.multiply(tax.getTaxPercentage()).divide(
									HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
									10,	RoundingMode.HALF_UP);
							
							value = valueExclusiveTax;
						}
						else {
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						}
					
						//taxValue not rounded
					}else if(tax.getType().equals("composed")){
						try{
							combined = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(
									tax.getId()));
							
							//recalculate taxValue per component
							taxValue = value;
							for(TaxEntity te: combined){
								BigDecimal auxTaxValue = taxValue.multiply(te.getTaxPercentage()).divide(HUNDRED);
								if(tax.isExplicitOrder()) {
									aux = taxValue.subtract(auxTaxValue);
									te.setTaxValue(taxValue.subtract(aux));
									taxValue = aux;
								}
								else if(tax.isTaxOnTaxableValue()) {
									aux = taxValue.add(auxTaxValue);
									te.setTaxValue(aux.subtract(taxValue));
									taxValue = aux;
								}
								else {
									aux = taxValue.subtract(auxTaxValue);
									te.setTaxValue(taxValue.subtract(aux));
								}
								
							}
							
							// See lineRecord for a worked example of the three composed-tax modes.
							if(tax.isExplicitOrder()) {
								taxValue = value.subtract(taxValue);
							}
							else if(tax.isTaxOnTaxableValue()) {
								taxValue = taxValue.subtract(value);
							}
							else {
								taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}else{
						try{
							combined = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(
									tax.getId()));

							taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
							
							combined.get(0).setTaxValue(taxValue);
							
							// each further component is applied on top of the tax accumulated so far
							for(int i = 1; i < combined.size(); i++){
								BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);

								combined.get(i).setTaxValue(tv);
								
								taxValue = taxValue.add(tv);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					
					BigDecimal valueCGst = BigDecimal.ZERO;
					BigDecimal valueSGst = BigDecimal.ZERO;
					BigDecimal valueIGst = BigDecimal.ZERO;
					
					// A zero tax takes the IGST branch, so all three amounts stay 0.
					if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !reverseCharge) {
						valueCGst = taxValue.divide(TWO,decimalPlaces, RoundingMode.HALF_UP);
						valueSGst = taxValue.divide(TWO,decimalPlaces, RoundingMode.HALF_UP);
					}else{
						valueIGst = taxValue;
					}
					
					// The discount passed on is the one applied above: bill-wide for non-inline
					// rows when it is on, otherwise the row's own.
					record.updateAmounts(intraState && !reverseCharge, decimalPlaces, quantityPrecision, value, taxValue, valueCGst, valueSGst, valueIGst,
							tax, (useGlobalDiscount && !record.isUseInlineDiscount()) ? discount : record.getInlineDiscount(), combined);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
		}
	}
	
	/**
	 * Re-splits each row's existing tax between CGST/SGST and IGST after a vendor or place of
	 * supply change, without recomputing the tax itself.
	 */
	private void updateRecordValues() {
		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		if(!ptm.getData().isEmpty()){
			int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces; 
			for(Record r: ptm.getData()){
				BillGstProductRecord record = (BillGstProductRecord) r;
				record.splitTax(intraState && !reverseCharge, decimalPlaces, quantityPrecision);
			}
			ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
		}
	}
	
	/**
	 * The payment address field shows only for online payment on an unpaid bill.
	 */
	private void updatePaymentVisibility() {
		payEmailField.setVisible(payOnlineCheckBox.isSelected() && !paidCheckBox.isSelected());
		payOnlineHelpLabel.setVisible(payOnlineCheckBox.isSelected() && !paidCheckBox.isSelected());

		payOnlinePanel.revalidate();
	}
	
	/**
	 * Shows the payment inputs when Add Payment is ticked. Online payment is disabled while it is
	 * ticked, and always on the free edition. Focus goes to the amount only while it is still
	 * editable.
	 */
	private void togglePaymentFields() {
		boolean selected = paidCheckBox.isSelected();

		paymentTypeLabel.setVisible(selected);
		amountPaidLabel.setVisible(selected);
		paymentNotesLabel.setVisible(selected);
		paymentNotesScrollPane.setVisible(selected);
		paidAmountField.setVisible(selected);
		advancePaymentCheckBox.setVisible(false);
		paymentTypeComboBox.setVisible(selected);
		payOnlineCheckBox.setEnabled(!selected && !Common.config.getFlag("india").equals("free"));
		
		if(selected && paymentCount <= 1) {
			paidAmountField.requestFocus();
			paidAmountField.selectAll();
		}
		
		updatePaymentVisibility();
	}
	
	/**
	 * First totals pass. It sums the gross subtotal, tax less discount and tax from the rows,
	 * computes shipping tax and its components, and keeps the paid amount equal to the total while
	 * no payment is stored. Callers run updateTotals2 afterwards, which recomputes most of these
	 * and renders the panel.
	 */
	private void updateTotals(){
		int generalPrecision = decimalPlaces, totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		toggleNoResults(ptm.getRowCount() > 0);

		ArrayList<Record> data = ptm.getData();
		subtotal = BigDecimal.ZERO;
		taxLessDiscount = BigDecimal.ZERO;
		discountTotal = BigDecimal.ZERO;
		taxTotal = BigDecimal.ZERO;

		BigDecimal discountAmount = BigDecimal.ZERO;
		
		for(Record item : data){
			BillGstProductRecord billRecord = (BillGstProductRecord)item;
			
			// For example, 10 percent of a 200 rate times quantity 2 gives 40.
			discountAmount = billRecord.getDiscount().divide(HUNDRED).multiply(billRecord.getPurchaseRate()).multiply(billRecord.getQuantity());
			
			// The subtotal adds the discount back, so it is gross. For example, a value of 360
			// gives a subtotal of 400.
			subtotal = subtotal.add(billRecord.getValue()).add(discountAmount);
			
			BigDecimal cessValue = BigDecimal.ZERO;
			
			if(cessCheckBox.isSelected()) {
				// Cess is the percentage of the value plus the flat amount, counted only with Show
				// CESS ticked.
				cessValue = billRecord.getValue().multiply(billRecord.getCessPercentage()).divide(HUNDRED);
				cessValue = cessValue.add(billRecord.getCessValue());
			}

			// For example, tax 64.80 less discount 40 adds 24.80.
			taxLessDiscount = taxLessDiscount.add(billRecord.getTaxValue()).add(cessValue).subtract(discountAmount);
			taxTotal = taxTotal.add(cessValue).add(billRecord.getTaxValue());
			
		}
		
		//SHIPING PRICE
		BigDecimal shippingPrice = BigDecimal.ZERO;
		if(shippingCheckBox.isSelected()) {
			try{
				shippingPrice = new BigDecimal(shippingPriceField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
			}catch(Exception ex){
			}
		}
		
		final boolean inclusTax = taxModeCombo.getSelectedIndex() == 1;
		BigDecimal shippingExclusiveTax;
		
		//COMPUTE SHIPPING TAX
		AutosuggesterItem selectedShipTax = shippingTaxField.getSbTextField().getSelectedItem();
		// Shipping tax applies only when shipping is on, a tax is chosen and the price is
		// positive. Inclusive mode backs it out, so 118 at 18 percent becomes 100 plus 18.
		if(shippingCheckBox.isSelected() && selectedShipTax != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
			try{
				Tax tax = new Tax((TaxEntity)selectedShipTax.getObj());
				if(tax.getType().equals("normal")){
					
					if(inclusTax) {
						shippingExclusiveTax = shippingPrice.multiply(HUNDRED).divide(
								HUNDRED.add(tax.getTaxPercentage()),
								10,	RoundingMode.HALF_UP);
						
						shippingTax = shippingPrice.multiply(tax.getTaxPercentage()).divide(
								HUNDRED.add(tax.getTaxPercentage()),
								10,	RoundingMode.HALF_UP);
						shippingPrice = shippingExclusiveTax;
					}
					else {
						shippingTax = Tax.computeTaxValue(shippingPrice,tax.getTaxPercentage());
					}
					
				}else  if(tax.getType().equals("composed")){
					// The composed-tax steps match lineRecord. The components stay in
					// additionalTaxes for updateTotals2.
					additionalTaxes = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(
							tax.getId()));
					
					//recalculate taxValue per component
					shippingTax = shippingPrice;
					for(TaxEntity te: additionalTaxes){
						BigDecimal auxTaxValue = shippingTax.multiply(te.getTaxPercentage()).divide(HUNDRED);
						
						if(tax.isExplicitOrder()) {
							shippingExclusiveTax = shippingTax.subtract(auxTaxValue);
							te.setTaxValue(shippingTax.subtract(shippingExclusiveTax));
							shippingTax = shippingExclusiveTax;
						}
						else if(tax.isTaxOnTaxableValue()) {
							shippingExclusiveTax = shippingTax.add(auxTaxValue);
							te.setTaxValue(shippingExclusiveTax.subtract(shippingTax));
							shippingTax = shippingExclusiveTax;
						}
						else {
							shippingExclusiveTax = shippingTax.subtract(auxTaxValue);
							te.setTaxValue(shippingTax.subtract(shippingExclusiveTax));
						}
						
					}
					
					if(tax.isExplicitOrder()) {
						shippingTax = shippingPrice.subtract(shippingTax);
					}
					else if(tax.isTaxOnTaxableValue()) {
						shippingTax = shippingTax.subtract(shippingPrice);
					}
					else {
						shippingTax = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED);
					}
				}else{
					//populate additionalTaxes;
					additionalTaxes = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(
							tax.getId()));

					shippingTax = shippingPrice.multiply(additionalTaxes.get(0).getTaxPercentage()).divide(HUNDRED);
					
					additionalTaxes.get(0).setTaxValue(shippingTax);
					
					for(int i = 1; i < additionalTaxes.size(); i++){
						BigDecimal tv = shippingTax.multiply(additionalTaxes.get(i).getTaxPercentage()).divide(HUNDRED);

						additionalTaxes.get(i).setTaxValue(tv);
						shippingTax = shippingTax.add(tv);

					}
				}
				
				shippingTax = shippingTax.setScale(decimalPlaces, RoundingMode.HALF_UP);
				shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			shippingTax = BigDecimal.ZERO;
		}

		
		//calculate due
		final BigDecimal totalGeneral = taxLessDiscount.add(subtotal).add(discountTotal).add(shippingPrice).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
		// For example, 400 plus 24.80 plus 100 of shipping gives 524.80, or 525 with round off.
		// discountTotal is still 0 in this method, and shipping tax is not included.
		final BigDecimal totalRounded = taxLessDiscount.add(subtotal).add(discountTotal).add(shippingPrice).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
		
		// Until a payment is stored, the paid amount follows this total. Setting the text fires
		// the paid field's listener, which runs updateTotals2.
		if(paymentCount == 0) {
			paidAmountField.setText(roundOffCheckBox.isSelected() ? totalRounded.toString() : totalGeneral.toString());
		}
	}

    /*
        Updates totals and taxes.
    */
    private void updateTotals2() {
        
        // Before applyFlagSettings has run, or after a copy cleared the flag, the global flag
        // supplies the shipping label and number format.
        FlagEntity flag = flagEntity != null ? flagEntity : Common.flag;
        
        int generalPrecision = decimalPlaces;
        // Both formats use the default locale with a fixed digit count. The total uses 0 digits
        // when round off is ticked.
        NumberFormat nfGeneral = NumberFormat.getInstance();
		nfGeneral.setMinimumFractionDigits(generalPrecision);
		nfGeneral.setMaximumFractionDigits(generalPrecision);

        int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
        NumberFormat nfTotal = NumberFormat.getInstance();
		nfTotal.setMinimumFractionDigits(totalPrecision);
		nfTotal.setMaximumFractionDigits(totalPrecision);
		
        ProductsTableModel ptm = (ProductsTableModel)productsTable.getModel();
        toggleNoResults(ptm.getRowCount() > 0);
        
        ArrayList<Record> data = ptm.getData();
        
        
        subtotal = BigDecimal.ZERO;
        taxLessDiscount = BigDecimal.ZERO;
        
        discountTotal = BigDecimal.ZERO;
        
        BigDecimal discount = BigDecimal.ZERO;
    //calculate totals
        taxTotal = BigDecimal.ZERO;
        
        // Insertion order sets the row order. The Discount placeholder goes first so that, when it
        // is later replaced with a real amount, it keeps the top slot. When the discount is 0 the
        // placeholder is removed.
        LinkedHashMap<String, BigDecimal> taxMap = new LinkedHashMap<>();
        boolean show = false;
        
        taxMap.put("Discount", BigDecimal.ZERO);
        
        boolean inclusive = taxModeCombo.getSelectedIndex() == 1;
        
        BigDecimal shippingPrice = BigDecimal.ZERO;
        
        if(shippingCheckBox.isSelected()) {
            try {
                shippingPrice = new BigDecimal(shippingPriceField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch(Exception ex) {
                
            }
            // The shipping row shows the typed price, or in inclusive mode the net price.
            taxMap.put(flag.getShippingLabel(), shippingPrice);
            AutosuggesterItem selectedItem = shippingTaxField.getSbTextField().getSelectedItem();
            if(selectedItem != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
                try {
                    Tax tax = new Tax((TaxEntity)selectedItem.getObj());
                    // A shipping tax equal to the default tax gets no row and no recomputation
                    // here, so shippingTax keeps the value from updateTotals.
                    if(tax.getId() != Common.defaultTax.getId()) {
                        if(inclusive) {
                            BigDecimal valueExclusiveTax = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingTax = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingPrice = valueExclusiveTax;
                            taxMap.put(flag.getShippingLabel(), shippingPrice); //replace the total with the tax-exclusive value
                        } else {
                            shippingTax = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                        }
                        shippingTax = shippingTax.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        
                        // Rows are keyed by name and percent, so two amounts under the same key,
                        // for example "GST (18%)", are summed.
                        if(tax.getType().equals("normal")) {
                            if(taxMap.containsKey(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)")) {
                                taxMap.put(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)",
                                        taxMap.get(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)").add(shippingTax));
                            } else {
                                taxMap.put(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)", shippingTax);
                            }
                        } else {
                            if(additionalTaxes != null) {
                                for(TaxEntity taxEntity : additionalTaxes) {
                                    shippingTax = taxEntity.getTaxValue();
                                    if(taxMap.containsKey(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)")) {
                                        taxMap.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)",
                                                taxMap.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)").add(shippingTax));
                                    } else {
                                        taxMap.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)",
                                                shippingTax);
                                    }
                                }
                            }
                        }
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            // With shipping on, the breakdown shows once any row exists.
            show = records.size() > 0;
        } else {
            shippingTax = BigDecimal.ZERO;
        }
        
        BigDecimal cessTotal = BigDecimal.ZERO;
        boolean cessSelected = cessCheckBox.isSelected();
        BigDecimal discountAmount = BigDecimal.ZERO;
        for(Record item : data) {
            BillGstProductRecord record = (BillGstProductRecord)item;
            
            discountAmount = record.getDiscount()
                                .divide(HUNDRED)
                                .multiply(record.getPurchaseRate())
                                .multiply(record.getQuantity());
            // Each value is rounded before it is added to the gross subtotal.
            subtotal = subtotal.add(record.getValue().setScale(decimalPlaces, RoundingMode.HALF_UP)).add(discountAmount);
            
            BigDecimal cessValue = BigDecimal.ZERO;
            if(cessSelected) {
                cessValue = record.getValue().multiply(record.getCessPercentage()).divide(HUNDRED);
                cessValue = cessValue.add(record.getCessValue());
            }
            // The line discount is subtracted from taxLessDiscount so the grand total, which adds
            // taxLessDiscount and the gross subtotal, ends up net of discount.
            taxLessDiscount = taxLessDiscount.add(record.getTaxValue()).add(cessValue).subtract(discountAmount);
            
            taxTotal = taxTotal.add(record.getTaxValue()).add(cessValue);
            
            cessTotal = cessTotal.add(cessValue);
            
            
            // discountTotal collects only the summed line discounts; it becomes the Discount row
            // and the amount subtracted in reverse-charge and source-tax bases.
            discountTotal = discountTotal.add(discountAmount);
            Tax tax = record.getTax();
            // Rows with the default tax count in the totals but get no tax row of their own.
            if(tax.getId() == Common.defaultTax.getId()) {
                continue;
            }
            
            show = true;
            
            // The amount shown per tax is recomputed from the row value and the tax percentage,
            // instead of being read from the row's stored tax.
            BigDecimal calculatedTax = Tax.computeTaxValue(record.getValue(), tax.getTaxPercentage());
            BigDecimal taxToAdd =  
                    calculatedTax.subtract(
                      discount.divide(HUNDRED).multiply(calculatedTax));
            
            if(tax.getType().equals("normal")) {
                if(taxMap.containsKey(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)")) {
                    taxMap.put(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)", taxMap.get(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)").add(taxToAdd));
                } else {
                    taxMap.put(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)", taxToAdd);
                }
            } else {
                // Composed and compound taxes list their components, using the amounts stored on
                // the row by lineRecord or recalculateTaxes.
                List<TaxEntity> combinedTaxes = record.getCombinedTaxes();
                if(combinedTaxes != null) {
                    for(TaxEntity taxEntity : combinedTaxes) {
                        calculatedTax = taxEntity.getTaxValue();
                        taxToAdd =  
                            calculatedTax.subtract(
                              discount.divide(HUNDRED).multiply(calculatedTax));
                        
                        if(taxMap.containsKey(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)")) {
                            taxMap.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxMap.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)").add(taxToAdd));
                        } else {
                            taxMap.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxToAdd);
                        }
                    }
                }
            }
        }
         
        // The discount row shows only a non-zero discount. The "Discount" label is what gets the
        // (-) prefix below.
        if(discountTotal.compareTo(BigDecimal.ZERO) != 0) {
            taxMap.put("Discount", discountTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
            show = records.size()>0;
        } else {
            taxMap.remove("Discount");
        }
        if(cessSelected) {
            if(cessTotal.compareTo(BigDecimal.ZERO) > 0) {
                taxMap.put("CESS", cessTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
                show = records.size()>0;
            }
        }
        Set entrySet=taxMap.entrySet();
        Iterator iterator=entrySet.iterator();
        
        // The labels and amounts are built as two parallel HTML columns, one line per entry,
        // starting with Subtotal.
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">"+SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(subtotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)))+"<br>";
        while(iterator.hasNext()){
            Map.Entry entry=(Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            BigDecimal value = (BigDecimal)entry.getValue();
            taxes = taxes + key + "<br>";
            if(key.equals("Discount") || key.contains("Extra Discount")) {
                values = values + "(-) " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)))+"<br>";
            } else { 
                values = values + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)))+"<br>";
            }
        }
        
        boolean taxSourceActivated = taxSourceCheckBox.isSelected();
        BigDecimal taxSourcePercent = BigDecimal.ZERO;
        try {
            if(taxSourceActivated) {
                taxSourcePercent = new BigDecimal(taxSourcePercentField.getText());
            }
        } catch(Exception ex) {
            System.err.println(ex.getMessage());
        }
        
        BigDecimal taxSourceTotalValue = BigDecimal.ZERO;
        
        // The source-tax base matches saveBill. Types 0 and 1 use the subtotal after line
        // discounts, and type 2 uses the taxed amount.
        if(taxSourceActivated && taxSourceTypeComboBox.getSelectedIndex() != 2) {
            taxSourceTotalValue = ((subtotal.subtract(discountTotal)).multiply(taxSourcePercent)).divide(HUNDRED, decimalPlaces, RoundingMode.HALF_UP);            
        } else if(taxSourceActivated && taxSourceTypeComboBox.getSelectedIndex() == 2) {
            BigDecimal totalWithTax = taxLessDiscount.add(subtotal);
            taxSourceTotalValue = ((totalWithTax).multiply(taxSourcePercent)).divide(HUNDRED, decimalPlaces, RoundingMode.HALF_UP);
        }
        
        BigDecimal totalGeneral;
        BigDecimal totalRounded;
        
        // These formulas match saveBill's totalAll, once at the general precision and once at the
        // total precision.
        if(reverseChargeCheckBox.isSelected()) {
            totalGeneral = 
                (
                    (subtotal.subtract(discountTotal).add(shippingPrice)
                    .add(taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue))
                    .setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)
                );
                totalRounded = (
                        (subtotal.subtract(discountTotal).add(shippingPrice)
                        .add(taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue))
                        .setScale(totalPrecision, BigDecimal.ROUND_HALF_UP)
                ); 
        } else {
            totalGeneral = ((taxLessDiscount.add(subtotal).add(shippingPrice).add(shippingTax)
                        .add(taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue))
                            .setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)
                    );
                totalRounded = ((taxLessDiscount.add(subtotal).add(shippingPrice).add(shippingTax)
                                .add(taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue))
                                .setScale(totalPrecision, BigDecimal.ROUND_HALF_UP)
                        ); 
        }
        
        // This focus request runs on every call while at most one payment is stored.
        if(paymentCount <= 1) {
            paidAmountField.requestFocus();
            paidAmountField.selectAll();
        }
        // TDS is shown with (-) because it reduces the total. The percent loses trailing zeros, so
        // 1.000 shows as 1.
        if(taxSourceActivated && taxSourceTotalValue.compareTo(BigDecimal.ZERO)>0) {
            boolean tds = taxSourceTypeComboBox.getSelectedIndex() == 0;
            taxes = taxes + getTaxSourceLabel(taxSourceTypeComboBox.getSelectedIndex()) + " ("+taxSourcePercent.stripTrailingZeros().toPlainString()+"%) <br>";
            values = values + (tds ? "(-) " : "") + taxSourceTotalValue + "<br>";
        }
        
        // The rounding difference gets its own row. For example, 524.80 rounded to 525 shows 0.20,
        // and 524.40 rounded to 524 shows (-) 0.40.
        if(roundOffCheckBox.isSelected()) {
            taxes = taxes + "Rounded off<br>";
            BigDecimal roundedOffValue = (totalRounded.subtract(totalGeneral)).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            if(BigDecimal.ZERO.compareTo(roundedOffValue)>0) {
                roundedOffValue = roundedOffValue.negate();
                values = values + "(-) ";
            }
            values = values + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(roundedOffValue)) + "<br>";
            show = records.size()>0;
        }
        
        BigDecimal paidNow = BigDecimal.ZERO;
        // The advance row shows stored advance payments for edits and the paid field for new
        // bills. It is display only, and the total stays the same.
        if(paidCheckBox.isSelected() && advancePaymentCheckBox.isSelected()) {
            try {
                if(isEdit()) {
                    paidNow = BillPayment.getAdvancePaidTotal(Common.connection.getConnection(),
                            bill.getId(), generalPrecision);
                } else {
                    paidNow = new BigDecimal(paidAmountField.getText()).setScale(generalPrecision, RoundingMode.HALF_UP);
                }
                
            } catch(Exception ex) {}
            if(paidNow.compareTo(BigDecimal.ZERO) > 0) {
                taxes = taxes + "Advance Payment<br>";
                values = values + "(-) " + paidNow + "<br>";
                show = records.size()>0;
            }
        }
        
        // With the net-received option, the amount already received is listed too: the stored paid
        // total for edits, or the paid field when Add Payment is ticked.
        if(flag.isShowNetReceived()) {
            paidNow = BigDecimal.ZERO;
            try {
                if(isEdit()) {
                    paidNow = BillPayment.getPaidTotal(Common.connection.getConnection(),
                            bill.getId(), decimalPlaces);
                } else {
                    if(paidCheckBox.isSelected()) {
                        paidNow = new BigDecimal(paidAmountField.getText()).setScale(generalPrecision, RoundingMode.HALF_UP);
                    }
                }
                
            } catch(Exception ex) {}
            if(paidNow.compareTo(BigDecimal.ZERO) > 0) {
                taxes = taxes + "Amount Received<br>";
                values = values + "(-) " + paidNow + "<br>";
                show = records.size()>0;
            }
        }
        
        taxes = taxes + "</p></html>";
        values =  values + "</p></html>";

        
        subtotalLabel.setText(taxes);
        subtotalValueLabel.setText(values);
        
        // The breakdown and separator show only when a row was flagged above.
        subtotalLabel.setVisible(show);
        subtotalValueLabel.setVisible(show);
        totalsSeparator.setVisible(show);
        
        
        String mainCurrencySign = currencySymbol;
        if(mainCurrency != null) {
            mainCurrencySign = mainCurrency.getSymbol();
        }
        
        totalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">TOTAL"+
                        "</p></html>"
        );
        // The grand total uses the rounded figure and the main currency sign when one is set.
        totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">"+mainCurrencySign+" "+SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfTotal.format(totalRounded))+"</p></html>");
        
        // The converted total divides the general total by the rate. For example, 8300 at a rate
        // of 83 gives 100.00. A missing or invalid rate shows 0.
        if(currencyPanel.isVisible()) {
            AutosuggesterItem selectedCurrency = currencyField.getSbTextField().getSelectedItem();

            if(selectedCurrency != null) {
                Currency curr = new Currency(selectedCurrency.getId());
                if((!"INR".equals(curr.getCurrencySymbol()) && mainCurrency == null) || (mainCurrency != null && !mainCurrency.getCurrencySymbol().equals(curr.getCurrencySymbol()))) {
                    BigDecimal totalRoundedCurrency = BigDecimal.ZERO;
                    try {
                        BigDecimal exchangeRate = new BigDecimal(exchangeRateField.getText());
                        totalRoundedCurrency = ((totalGeneral).divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP));
                    } catch(Exception ex) { }
                    convertedTotalValueLabel.setText(curr.getSymbol()+" "+ SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfTotal.format(totalRoundedCurrency)));
                }
            }
        }
    }


    /**
     * Copies the chosen product's data into the entry fields. A deleted tax is replaced by the
     * default tax. Any positive cess percent or amount ticks Show CESS, which fires onCessToggled.
     * Finally, quantity 1 is set and selected.
     */
    private void fillProductDetails() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if(selectedItem != null) {
            Product prod = new Product(((ProductEntity)selectedItem.getObj()).getId());
            TaxEntity tax = prod.getTax();
            if(tax != null) {
                if(!tax.getDeleted().equals("y") || tax.getId() == Common.defaultTax.getId()) {
                    taxField.selectItem(new AutosuggesterItem(tax.getId(),
                            tax.getTaxName()+" %",
                            tax.getTaxPercentage()+"",
                            tax),
                            tax.getTaxPercentage()+"");
                } else {
                    //Apply default tax if selected product's assigned tax is deleted
                    taxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(),
                            Common.defaultTax.getTaxName()+" %",
                            Common.defaultTax.getTaxPercentage()+"",
                            Common.defaultTax),
                            Common.defaultTax.getTaxPercentage()+"");
                }
            }
            if(prod.getDescription() != null) {
                String empty = Character.toString('\0');
                // A JTextField's document turns newlines into spaces, so they are kept as NUL
                // characters, and addProductToBill turns those back into line breaks.
                descriptionField.setText(prod.getDescription().replace("\n", empty));
            }

            uomField.setText(prod.getMeasuringUnit());
            if(prod.getPurchaseRate() != null) {
                purchaseRateField.setText(prod.getPurchaseRate().toString());
            } else {
                purchaseRateField.setText("");
            }
            
            inlineDiscountField.setText("");

            // Only goods, type "p", take a cess percent. A flat cess amount is taken for any type.
            if("p".equals(prod.getType()) && prod.getCessPercentage() != null) {
                cessPercentField.setText(prod.getCessPercentage().toString());

                if(BigDecimal.ZERO.compareTo(prod.getCessPercentage())==-1) {
                    cessCheckBox.setSelected(true);
                }
            }
            if(prod.getCessValue() != null) {
                cessAmountField.setText(prod.getCessValue().toString());

                if(BigDecimal.ZERO.compareTo(prod.getCessValue())==-1) {
                    cessCheckBox.setSelected(true);
                }
            }
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }
    
    /**
     * "Net 15" puts the due date 15 days after the issue date. Due on receipt copies the issue
     * date. The specified-date term clears the due date and moves focus past it. A null issue date
     * throws, and the exception is printed.
     */
    private void updateDueDate() {
        Calendar calendar = Calendar.getInstance();
        String payTerm = paymentTermsCombo.getSelectedItem().toString();
        
        try{
            calendar.setTime(issueDatePicker.getDate());
            if(payTerm.contains("Net ")) {
                Integer days = Integer.parseInt(payTerm.replace("Net ", ""));
                calendar.add(Calendar.DATE, days);
                dueDatePicker.setDate(calendar.getTime());
            } else if(payTerm.contains("Due On Receipt")) {
                dueDatePicker.setDate(issueDatePicker.getDate());
            } else if(payTerm.contains("Due On The Specified Date")) {
                dueDatePicker.setDate(null);
                dueDatePicker.requestFocus();
                dueDatePicker.transferFocus();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
	
	    /**
	     * Fills the form from a bill being copied. Rows are rebuilt from the stored purchase rates
	     * and discounts, and the issue date becomes today. The suggested number and PO number are
	     * kept. The vendor refresh, supply state, re-split and flag settings run last.
	     */
	    private void loadBill(Bill bill) {

        // Restoring the state fires onRecalculateItemChanged, which recomputes the still-empty
        // totals.
        reverseChargeCheckBox.setSelected(bill.isReverseCharges());
        Vendor vendor = new Vendor(bill.getVendor());
        vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), 
                       vendor.getName(), vendor), vendor.getName());
        ForeignCollection<BillProductEntity> billProducts  = bill.getBillProducts();

        BigDecimal discountAmount = BigDecimal.ZERO;
        int quantityPrecision = decimalPlaces;
        if(bill.isQuantityNoDecimal()){
        	quantityPrecision = 0;
        }
        // The index is set before the combo so that onTaxTypeChanged sees no change.
        inclusiveTaxIndex = bill.isInclusiveTax()?1:0;
        taxModeCombo.setSelectedIndex(inclusiveTaxIndex);
        inclusiveTaxLabel.setVisible(bill.isInclusiveTax());
        for (BillProductEntity item : billProducts) {

            // The discount per unit is the stored percent of the stored purchase rate.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPurchaseRate());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPurchaseRate().subtract(discountAmount);

            Tax tax = new Tax(item.getTax());
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1;
            // Cess from the stored row counts only when the bill showed cess.
            BigDecimal cessPercent = bill.isShowCess() && item.getCessPercentage()!=null?item.getCessPercentage():BigDecimal.ZERO;
            BigDecimal cessValue = bill.isShowCess() && item.getCessValue()!=null?item.getCessValue():BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (inclusiveTax) {
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if (tax.getType().equals("composed")) {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            taxValue = auxValue;
                        } else if (tax.isTaxOnTaxableValue()) {
                            BigDecimal auxValue = taxValue.add(currentTaxValue);
                            taxEntity.setTaxValue(auxValue.subtract(taxValue));
                            taxValue = auxValue;
                        } else {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        }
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
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            // intraState and reverseCharge are only refreshed by the onVendorFocusLost call near
            // the end. The final updateRecordValues re-splits every row with the new vendor state.
            if (BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !reverseCharge) {
                // Halving a BigDecimal always terminates, so this divide needs no scale.
                valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue;
            }

            Product product = new Product(item.getProduct());
            
            String hsnSac = item.getHsn();
            if("s".equals(product.getType())) {
            	hsnSac = item.getSac();
            }
            
            BillGstProductRecord record = new BillGstProductRecord(product.getId(),					
                    product, item.getName(), hsnSac, item.getDescription(),
                    quantity.toString(), quantityPrecision, item.getPrice(), value, taxValue, valueCGst, valueSGst, valueIGst,
                    tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(),
                    decimalPlaces, product.getType(), product.getSku(),
                    item.getPurchaseRate(), item.getDiscountPercentage(),item.getCessPercentage());
            
            record.setUseInlineDiscount(item.isUseInlineDiscount());
            record.setCessValue(cessValue);
            records.add(record);
        }
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        vendorNoteArea.setText(bill.getBillNotes());
        privateNotesArea.setText(bill.getInternalNotes());
        // setSelected does not fire the box's ActionListener. The constructor calls
        // togglePaymentFields after the loader.
        paidCheckBox.setSelected(bill.isPaid());
        payOnlineCheckBox.setSelected(bill.isPayOnline() && !Common.config.getFlag("india").equals("free"));
        
        if (bill.getDiscountAll()!=null) {
            discountAllCheckBox.setSelected(true);
            discountField.setText(bill.getDiscountAll().toString());
        }

        if(bill.getShippingTax()!=null){
        	Tax shipTax = new Tax(bill.getShippingTax());
        	shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %", 
                    shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }
        
        // A bill-wide discount stored in the older discount field is loaded as a bill-wide
        // percent. The notice about the change appears after construction.
        if (bill.getDiscount()!=null) {
            discountAllCheckBox.setSelected(true);
            discountField.setText(bill.getDiscount().toString());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstBill.this, 
                    		"<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>", 
                            "Notification");                            
                }
            });
        }
        discountField.setVisible(discountAllCheckBox.isSelected());
        discountPercentLabel.setVisible(discountAllCheckBox.isSelected());        
        
        if (bill.getNumberPrefix() != null) {
            numberPrefixField.setText(bill.getNumberPrefix());
        } else {
            numberPrefixField.setText("");
        }
        if (bill.isPayOnline()) {
            payEmailField.setText(bill.getPayEmail());
        }
        transportCheckBox.setSelected(bill.isTransportUsed());
        deliveryNoteField.setText(bill.getDeliveryNote());
        vehicleNoField.setText(bill.getVehicleNumber());
        esugamField.setText(bill.getEsugam());
        lrNoField.setText(bill.getLrNumber());
        shippingMethodField.setText(bill.getShippingMethod());
        esugamLabelComboBox.setSelectedIndex(bill.getEsugamLabel());  
        transporterNameField.setText(bill.getTransporterName());
        transporterIdField.setText(bill.getTransporterId());
        transporterGstinField.setText(bill.getTransporterGstin());
        lrLabelCombo.setSelectedIndex(bill.getLrLabel());  
        quantityNoDecimalCheckBox.setSelected(bill.isQuantityNoDecimal());
        inlineDiscountCheckBox.setSelected(bill.isInlineDiscount());
        
        try {
            Date due = bill.getDueDate();
            Date issue = bill.getIssueDate();
            // The issue date becomes today. The stored gap in whole days, for example 30, picks
            // the payment term, and -1 is passed when a date is missing. Both setDate and the term
            // selection recompute the due date from today.
            issueDatePicker.setDate(new Date());
            if(due!=null && issue!=null){
            	// payment term in whole days between issue and due date
            	paymentTermsCombo.setSelectedItem(Bill.dueTermsLabel((due.getTime() - issue.getTime()) / 1000L / 60L / 60L / 24L));
            }else{
            	paymentTermsCombo.setSelectedItem(Bill.dueTermsLabel(-1L));
            }
			poDatePicker.setDate(bill.getPoDate());
            
            
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        // The main currency is restored before onVendorFocusLost, so updateVendorDetails keeps the
        // currency panel shown.
        this.mainCurrency=bill.getMainCurrency();
		if(bill.getImportCurrency()!=null){
			Currency curr = new Currency(bill.getImportCurrency());
		    currencyField.selectItem(new AutosuggesterItem(curr.getId(), 
		           curr.getCurrencyName(), curr.getCurrencySymbol(), curr), 
		           curr.getCurrencyName());
		}
		if(bill.getExchangeRate()!=null){
			exchangeRateField.setText(bill.getExchangeRate().toString());	
		}
        // Restoring Show CESS fires onCessToggled, which sets the columns and recomputes the
        // totals.
        cessCheckBox.setSelected(bill.isShowCess());
        invoiceNumberField.setText(bill.getInvoiceNumber());
        
        // No vendor is on screen yet, so this loads the vendor's details, intraState and
        // reverseCharge.
        onVendorFocusLost((FocusEvent) null);
        // The stored supply state replaces the one derived from the vendor.
        if(bill.getSupplyState()!=null){
        	placeOfSupplyField.setSelectedItem(bill.getSupplyState().getState());
        }
        // Re-splits the rows using the vendor state that has just been loaded.
        updateRecordValues();
        // With this.bill null, the copy takes the latest settings.
        applyFlagSettings();
    }

	/**
	 * Fills the form for editing an existing bill. It sets the bill, its id and its original
	 * number, rebuilds the rows as loadBill does, and restores the stored number, dates, tax at
	 * source and payments. It ends with the vendor refresh, the re-split and the bill's own flag
	 * settings.
	 */
	private void fillFromBill(Bill bill) {
		glassPane.showMessage("Warning! Please be careful when editing existing documents!");
		reverseChargeCheckBox.setSelected(bill.isReverseCharges());
		setTitle("Edit Bill");
		ForeignCollection<BillProductEntity> billProducts = bill.getBillProducts();
		// Setting billId makes isEdit true from here on.
		billId = bill.getId();
		// saveBill compares this value with the typed number to skip the duplicate-number
		// question.
		documentType = bill.getNumber();

		this.bill = bill;

		Vendor vendor = new Vendor(bill.getVendor());

		vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), vendor.getName(), vendor), vendor.getName());
		int quantityPrecision = decimalPlaces;
		if (bill.isQuantityNoDecimal()) {
			quantityPrecision = 0;
		}

		inclusiveTaxIndex = bill.isInclusiveTax() ? 1 : 0;
		taxModeCombo.setSelectedIndex(inclusiveTaxIndex);
		inclusiveTaxLabel.setVisible(bill.isInclusiveTax());

		BigDecimal discountAmount = BigDecimal.ZERO;
		boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1 ? true : false;

		for (BillProductEntity item :
				billProducts) {

			discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPurchaseRate());

			BigDecimal quantity = item.getQuantity();
			BigDecimal price = item.getPurchaseRate().subtract(discountAmount);
			Tax tax = new Tax(item.getTax());
			BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
			BigDecimal taxValue = BigDecimal.ZERO;

			BigDecimal cessPercent = bill.isShowCess() && item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
			BigDecimal cessValue = bill.isShowCess() && item.getCessValue() != null ? item.getCessValue() : BigDecimal.ZERO;
			List<TaxEntity> combined = null;
			if (tax.getType().equals("normal")) {

				if (inclusiveTax) {
					BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
					value = valueExclusiveTax;
				} else {
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				}


			} else {
				if (tax.getType().equals("composed")) {
					try {
						combined  = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
						BigDecimal currentTaxValue;
						BigDecimal auxValue;
						taxValue = value;
						for (TaxEntity taxEntity : combined) {
							currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
							if (tax.isExplicitOrder()) {
								auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
								taxValue = auxValue;
							} else if (tax.isTaxOnTaxableValue()) {
								auxValue = taxValue.add(currentTaxValue);
								taxEntity.setTaxValue(auxValue.subtract(taxValue));
								taxValue = auxValue;
							} else {
								auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
							}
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
						combined  = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
						//intial value
						taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
						//intial calculate
						combined.get(0).setTaxValue(taxValue);
						//iterate other taxes
						BigDecimal tv;
						for (int i = 1; i < combined.size(); i++) {
							tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
							combined.get(i).setTaxValue(tv);
							taxValue = taxValue.add(tv);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}



			}

			taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

			// Quantities are rounded to the saved precision, 0 decimals when the bill used whole
			// quantities.
			quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
			BigDecimal valueCGst = BigDecimal.ZERO,
					valueSGst = BigDecimal.ZERO,
					valueIGst = BigDecimal.ZERO;
			if ( BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !reverseCharge) {

				valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
				valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
			} else {
				valueIGst = taxValue;
			}

			Product product = new Product(item.getProduct());
			String hsnSac = item.getHsn();
			if ("s".equals(product.getType())) {
				hsnSac = item.getSac();
			}
			BillGstProductRecord record = new BillGstProductRecord(product.getId(),
					product,
					item.getName(),
					hsnSac,
					item.getDescription(),
					quantity.toString(),
					quantityPrecision,
					item.getPrice(),
					value,
					taxValue,
					valueCGst,
					valueSGst,
					valueIGst,
					tax,
					item.getDiscountPercentage(),
					combined,
					item.getMeasuringUnit(),
					this.decimalPlaces,
					product.getType(),
					product.getSku(),
					item.getPurchaseRate(),
					item.getDiscountPercentage(),
					item.getCessPercentage()
			);
			record.setUseInlineDiscount(item.isUseInlineDiscount());
			record.setCessValue(cessValue);
			records.add(record);
		}
		SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
		vendorNoteArea.setText(bill.getBillNotes());
		privateNotesArea.setText(bill.getInternalNotes());
		poNumberField.setText(bill.getPoNumber());
		billNumberField.setText(bill.getNumber());
		paidCheckBox.setSelected(bill.isPaid());

		payOnlineCheckBox.setSelected(bill.isPayOnline() && !Common.config.getFlag("india").equals("free"));

		if (bill.getDiscountAll() != null) {
			discountAllCheckBox.setSelected(true);
			discountField.setText(bill.getDiscountAll().toString());
		}

		if (bill.getShippingTax() != null) {
			Tax shipTax = new Tax(bill.getShippingTax());
			shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %",
							shipTax.getTaxPercentage() + "", shipTax),
					shipTax.getTaxPercentage() + "");
		}

		if (bill.getDiscount() != null) {
			discountAllCheckBox.setSelected(true);
			discountField.setText(bill.getDiscount().toString());
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Messages.showWarningMessage(JDialogIssueGstBill.this,
							"<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>",
							"Notification");
				}
			});
		}


		discountField.setVisible(discountAllCheckBox.isSelected());
		discountPercentLabel.setVisible(discountAllCheckBox.isSelected());

		if (bill.getNumberPrefix() != null) {
			numberPrefixField.setText(bill.getNumberPrefix());
		} else {
			numberPrefixField.setText("");
		}
		// A stored second number ticks its box and shows the field.
		if (bill.getSecondNumber() == null) {
			secondNumberField.setVisible(false);
		} else {
			secondNumberCheckBox.setSelected(true);
			secondNumberField.setVisible(true);
			secondNumberField.setText(bill.getSecondNumber());
		}
		if (bill.isPayOnline()) {
			payEmailField.setText(bill.getPayEmail());
		}

		transportCheckBox.setSelected(bill.isTransportUsed());

		deliveryNoteField.setText(bill.getDeliveryNote());
		vehicleNoField.setText(bill.getVehicleNumber());
		esugamField.setText(bill.getEsugam());
		lrNoField.setText(bill.getLrNumber());

		shippingMethodField.setText(bill.getShippingMethod());
		esugamLabelComboBox.setSelectedIndex(bill.getEsugamLabel());

		transporterNameField.setText(bill.getTransporterName());
		transporterIdField.setText(bill.getTransporterId());
		transporterGstinField.setText(bill.getTransporterGstin());
		lrLabelCombo.setSelectedIndex(bill.getLrLabel());
		quantityNoDecimalCheckBox.setSelected(bill.isQuantityNoDecimal());
		inlineDiscountCheckBox.setSelected(bill.isInlineDiscount());

		// The payment term is chosen from the stored gap. The issue date set next recomputes the
		// due date, and the due date set after it restores the stored value, so this order
		// matters.
		try {
			Date due = bill.getDueDate(),
					issue = bill.getIssueDate();
			if (due == null || issue == null) {
				paymentTermsCombo.setSelectedItem(Bill.dueTermsLabel(-1L));
			} else {
				paymentTermsCombo.setSelectedItem(Bill.dueTermsLabel((due.getTime() - issue.getTime()) / 1000L / 60L / 60L / 24L ));
			}
			issueDatePicker.setDate(issue);
			dueDatePicker.setDate(due);
			poDatePicker.setDate(bill.getPoDate());
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}

		mainCurrency = bill.getMainCurrency();

		if (bill.getImportCurrency() != null) {
			Currency curr = new Currency(bill.getImportCurrency());
			currencyField.selectItem(new AutosuggesterItem(curr.getId(), curr.getCurrencyName(), curr.getCurrencySymbol(), curr),
					curr.getCurrencyName());
		}

		// A stored rate also refreshes the labels of the currency fields.
		if (bill.getExchangeRate() != null) {
			exchangeRateField.setText(bill.getExchangeRate().toString());
			updateCurrencyFields((FocusEvent)null);
		}

		cessCheckBox.setSelected(bill.isShowCess());
		invoiceNumberField.setText(bill.getInvoiceNumber());

		// The percent field shows 0 when tax at source was off.
		BigDecimal taxSourcePercent = bill.getTaxSource() != null && bill.isTaxSourceEnabled() ? bill.getTaxSource() : BigDecimal.ZERO;
		// setSelected does not fire the ActionListener, so the percent field and label are shown
		// or hidden directly.
		taxSourceCheckBox.setSelected(bill.isTaxSourceEnabled());
		taxSourcePercentField.setVisible(bill.isTaxSourceEnabled());
		taxSourcePercentLabel.setVisible(bill.isTaxSourceEnabled());
		taxSourcePercentField.setText(taxSourcePercent.toString());
		// Selecting the type fires onTaxSourceTypeChanged, which redraws the totals.
		taxSourceTypeComboBox.setSelectedIndex(bill.getTaxSourceType());

		onVendorFocusLost((FocusEvent)null);
		if (bill.getSupplyState() != null) {
			placeOfSupplyField.setSelectedItem(bill.getSupplyState().getState());
		}

		updateRecordValues();

		// Once payments exist, updateTotals stops overwriting the paid field. The field shows the
		// stored paid total.
		paymentCount = BillPayment.countPayments(Common.connection.getConnection(), Integer.valueOf(bill.getId()));
		paidAmountField.setText(BillPayment.getPaidTotal(Common.connection.getConnection(), Integer.valueOf(bill.getId()), Integer.valueOf(decimalPlaces)).toPlainString());

		Payment payment = null;
		// With one payment, its note and type are loaded, and saveBill attaches a new payment
		// built from them. With several, the inputs become read-only and saveBill adds none.
		if (paymentCount.intValue() == 1) {
			try {
				payment = BillPayment.getFirstPayment(Common.connection.getConnection(), Integer.valueOf(bill.getId()));

				paymentNoteArea.setText(payment.getNote());
				paymentTypeComboBox.setSelectedItem(payment.getType());
			} catch (Exception e) {}
		} else if (paymentCount.intValue() > 1) {
			paidAmountField.setEditable(false);
			paymentNoteArea.setEditable(false);
			paymentTypeComboBox.setEditable(false);
		}
		// Reads the bill's own flag, because this.bill is set.
		applyFlagSettings();
	}

	/**
	 * Applies the settings to the form: round off, shipping, number prefix, payment-link wording,
	 * tax mode for fresh bills and the input font. Then it recomputes the totals. It also settles
	 * which flag the bill uses: the latest one, adjusted by purchase-order answers, or the edited
	 * bill's own.
	 */
	private void applyFlagSettings() {
		flagEntity = getLastFlag();

		// When the current settings differ from the purchase order's for total in words or the
		// signatory text, the user decides. Answer 0 means yes, and the choice is kept on
		// flagEntity in memory.
		if (purchaseOrder != null) {
			if (flagEntity.isTotalInWords() != purchaseOrder.getFlag().isTotalInWords()) {
				flagEntity.setTotalInWords(0 == Messages.askQuestion(JDialogIssueGstBill.this, "<html>You have modified the <b>Show Total in words</b> option.<br>" +
						"Do you want this bill to show the Total amount in words?</html>", "Confirmation"));
			}
			if (flagEntity.isShowSignature() != purchaseOrder.getFlag().isShowSignature()) {
				flagEntity.setShowSignature(0 == Messages.askQuestion(JDialogIssueGstBill.this, "<html>You have modified the <b>Show Authorized Signatory on documents</b> option.<br>" +
						"Do you want this bill to show the <b>Authorized Signatory</b> text?</html>", "Confirmation"));
			}
		}

		if (bill != null) {
			flagEntity = bill.getFlag();
		}

		// setSelected fires onRoundOffToggled, which recomputes the totals on a change.
		roundOffCheckBox.setSelected(flagEntity.isTotalWithoutDecimals());

		// A purchase order that showed shipping passes its price on. Otherwise the flag's shipping
		// setting applies. Prices are shown at the bill's decimals, for example 50 becomes
		// "50.00".
		if (purchaseOrder != null && purchaseOrder.getFlag().isShowShipping()) {
			shippingCheckBox.setSelected(purchaseOrder.getFlag().isShowShipping());
			shippingPriceField.setText(purchaseOrder.getFlag().getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
		} else {
			shippingCheckBox.setSelected(flagEntity.isShowShipping());
			shippingPriceField.setText(flagEntity.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
		}
		shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
		shippingTaxField.setVisible(shippingCheckBox.isSelected());
		shippingPriceField.setVisible(shippingCheckBox.isSelected());
		shippingSuffixLabel.setVisible(shippingCheckBox.isSelected());

		// In prefix mode the number field accepts 5 characters, so a longer current number keeps
		// its first 5, for example B12345 becomes B1234. New bills get a date prefix or the latest
		// stored prefix. Edits keep theirs.
		if (flagEntity.isDocumentPrefix()) {
			documentNumberLabel.setText("Prefix and Doc No");
			// The text is saved before the document is replaced, because a new document starts
			// empty.
			String currentBillNumber = billNumberField.getText();
			billNumberField.setDocument(new JTextFieldLimit(5));
			if (currentBillNumber != null && currentBillNumber.length() > 0) {
				if (currentBillNumber.length() > 5) {
					currentBillNumber = currentBillNumber.substring(0, 5);
				}
				billNumberField.setText(currentBillNumber);
			}

			String currentPrefix = numberPrefixField.getText();
			numberPrefixField.setDocument(new JTextFieldLimit(13));


			if (flagEntity.isPrefixAsDate() && !isEdit()) {
				numberPrefixField.setText(Common.shortDateFormat2.format(new Date()));
			} else {
				if (!flagEntity.isPrefixAsDate() && !isEdit()) {
					String prefix = null;
					try {
						prefix = Bill.findLatestNumberPrefix(Common.connection.getConnection());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (prefix != null) {
						numberPrefixField.setText(prefix);
					} else {
						numberPrefixField.setText(currentPrefix);
					}
				} else {
					if (isEdit()) {
						numberPrefixField.setText(currentPrefix);
					}
				}
			}

			if (flagEntity.getPrefixSeparator() != null) {
				numberSeparatorLabel.setText(flagEntity.getPrefixSeparator());
			}
		} else {
			// Without prefixes, the prefix field and separator are hidden and the number field
			// widens.
			numberPrefixField.setVisible(false);
			numberSeparatorLabel.setVisible(false);
			billNumberField.setPreferredSize(new Dimension(200,20));
		}

		// Payment-link mode changes the placeholder, check box text and tooltip. Email mode keeps
		// the email placeholder.
		if (flagEntity.isReplacePaypal() ) {
			new Placeholder("Your payment link", payEmailField);
			payOnlineCheckBox.setText("Get Paid Online");
			payOnlineHelpLabel.setToolTipText("<html>Get paid faster by inserting a custom payment link to your online gateway or shop.<br>" +
					"The link will be available on the bill with the title <b>Pay Online Now</b>.<br>" +
					"Please enter your link using one of these formats: <b>www.example.com</b> or <b>http://example.com</b>.</html>");
		} else {
			new Placeholder("Your PayPal email", payEmailField);
		}

		// Only a bill without a stored bill or purchase order takes its tax mode from the
		// settings. The index is set first, so no recalculation runs.
		if (bill == null && purchaseOrder == null) {
			inclusiveTaxIndex = flagEntity.isInclusiveTax() ? 1 : 0;
			taxModeCombo.setSelectedIndex(inclusiveTaxIndex);
			inclusiveTaxLabel.setVisible(flagEntity.isInclusiveTax());
		}

		// The Hindi keyboard option switches the product field and vendor notes to the font named
		// here.
		if (flagEntity.isHindiKeyboard()) {
			productField.getSbTextField().setFont(new Font("Shivaji02", Font.PLAIN, 11));
			vendorNoteArea.setFont(new Font("Shivaji02", Font.PLAIN, 11));
		}
		updateTotals();
		updateTotals2();
	}

	/**
	 * Saves a copy of the current flag with the form's round-off, shipping and shipping price. The
	 * id is set to 0 before Flag.saveFlag, the copy becomes the global flag, and the newest flag
	 * is read back. On failure the current flagEntity is returned. A shipping price that does not
	 * parse counts as 0.
	 */
	private FlagEntity saveFlag() {
		try {
			BigDecimal shippingPrice = BigDecimal.ZERO;
			try {
				shippingPrice = new BigDecimal(shippingPriceField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
			} catch (Exception e) {}
			Flag flag = new Flag(flagEntity);
			flag.setId(0);
			flag.setTotalWithoutDecimals(roundOffCheckBox.isSelected());
			flag.setShowShipping(shippingCheckBox.isSelected());
			flag.setShippingPrice(shippingPrice);
			Flag.saveFlag(Common.connection.getConnection(), flag);

			Common.flag = flag;
			return getLastFlag();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flagEntity;
	}

	/**
	 * Any change to the product, tax, rate or quantity re-evaluates whether ADD can be used. Key
	 * events on the product and tax fields also trigger the check, so selection changes made while
	 * typing are seen.
	 */
	private void addInputListeners() {
		productField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});

		taxField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});

		productField.getSbTextField().addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateSaveButton();
			}
		});

		taxField.getSbTextField().addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateSaveButton();
			}
		});

		purchaseRateField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});

		quantityField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});

	}

	/**
	 * Enables ADD only for a non-blank product, a non-zero numeric quantity, a numeric rate and a
	 * selected tax. For example, a quantity of "0" or "abc" disables it, while "-1" does not. The
	 * name refers to ADD, not to the Save button.
	 */
	private void updateSaveButton() {
		if (productField.getText().trim().isEmpty()) {
			addButton.setEnabled(false);
			return ;
		}
		BigDecimal quantity = BigDecimal.ZERO;
		try {
			quantity = new BigDecimal(quantityField.getText());
			if (quantity.compareTo(BigDecimal.ZERO) == 0) {
				throw new NumberFormatException("zero");
			}
		} catch (NumberFormatException e) {
			addButton.setEnabled(false);
			return ;
		}
		BigDecimal price = BigDecimal.ZERO;
		try {
			price = new BigDecimal(purchaseRateField.getText());
		} catch (NumberFormatException e) {
			addButton.setEnabled(false);
			return ;
		}

		AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
		if (selectedItem == null) {
			addButton.setEnabled(false);
			return ;
		}

		addButton.setEnabled(true);
	}

    /**
     * Turns a purchase order into new bill rows and inputs, in the same way as loadBill. It then
     * refreshes the vendor and supply state, applies the flag settings, recalculates the rows with
     * any bill-wide discount, redraws the totals and restores the last-used settings.
     */
    private void loadPurchaseOrder(PurchaseOrder purchaseOrder) {
        // Set first, because applyFlagSettings and saveBill read it.
        this.purchaseOrder = purchaseOrder;
        Vendor vendor = new Vendor(purchaseOrder.getVendor());
        vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), vendor.getName(), vendor), vendor.getName());

        ForeignCollection<PurchaseOrderProductEntity> purchaseOrderProducts = purchaseOrder.getPurchaseOrderProducts();
        int quantityPrecision = decimalPlaces;
        // The box fires onQuantityOptionToggled before any row exists, so only the saved state
        // changes.
        this.quantityNoDecimalCheckBox.setSelected(purchaseOrder.isQuantityNoDecimal());
        if (purchaseOrder.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }

        // The index is set before the combo so that the selection triggers no recalculation.
        inclusiveTaxIndex = purchaseOrder.isInclusiveTax() ? 1 : 0;
        taxModeCombo.setSelectedIndex(inclusiveTaxIndex);
        inclusiveTaxLabel.setVisible(purchaseOrder.isInclusiveTax());

        BigDecimal discountAmount = BigDecimal.ZERO;
        boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1;
        for (PurchaseOrderProductEntity item : purchaseOrderProducts) {
            // The discount per unit is the stored percent of the purchase order's rate.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPurchaseRate());

            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPurchaseRate().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            // Cess from the purchase order counts only when the order showed cess.
            BigDecimal cessPercent = ((purchaseOrder.isShowCess() && item.getCessPercentage() != null) ? item.getCessPercentage() : BigDecimal.ZERO);
            BigDecimal cessValue = ((purchaseOrder.isShowCess() && item.getCessValue() != null) ? item.getCessValue() : BigDecimal.ZERO);

            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (inclusiveTax) {
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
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
                        } else if (tax.isTaxOnTaxableValue()) {
                            BigDecimal auxValue = taxValue.add(currentTaxValue);
                            taxEntity.setTaxValue(auxValue.subtract(taxValue));
                            taxValue = auxValue;
                        } else {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else if (tax.isTaxOnTaxableValue()) {
                        taxValue = taxValue.subtract(value);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    for (int index = 1; index < combined.size(); index++) {
                        BigDecimal tv = taxValue.multiply(combined.get(index).getTaxPercentage()).divide(HUNDRED);
                        combined.get(index).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            if (BigDecimal.ZERO.compareTo(taxValue) < 0
                    && intraState
                    && !reverseCharge) {
                valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue;
            }
            quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            if ("s".equals(product.getType())) {
                hsnSac = item.getSac();
            }
            BillGstProductRecord record = new BillGstProductRecord(
                    product.getId(),
                    product,
                    item.getName(),
                    hsnSac,
                    item.getDescription(),
                    quantity.toString(),
                    quantityPrecision,
                    item.getPrice(),
                    value,
                    taxValue,
                    valueCGst,
                    valueSGst,
                    valueIGst,
                    tax,
                    item.getDiscountPercentage(),
                    combined,
                    item.getMeasuringUnit(),
                    decimalPlaces,
                    product.getType(),
                    product.getSku(),
                    item.getPurchaseRate(),
                    item.getDiscountPercentage(),
                    item.getCessPercentage());
            record.setCessValue(cessValue);
            records.add(record);
        }

        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        // A bill-wide discount on the order carries over, and an amount in the older discount
        // field replaces it.
        if (purchaseOrder.getDiscountAll() != null) {
            this.discountAllCheckBox.setSelected(true);
            this.discountField.setText(purchaseOrder.getDiscountAll().toString());
        }
        if (purchaseOrder.getDiscount() != null) {
            discountAllCheckBox.setSelected(true);
            discountField.setText(purchaseOrder.getDiscount().toString());

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstBill.this, "<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>", "Notification");
                }
            });
        }
        if (purchaseOrder.getShippingTax() != null) {
            Tax shipTax = new Tax(purchaseOrder.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %", shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }
        discountField.setVisible(discountAllCheckBox.isSelected());
        discountPercentLabel.setVisible(discountAllCheckBox.isSelected());
        // The purchase order's notes replace the default note that setupDialog put in the notes
        // field.
        if (defaultNote != null && !"".equals(defaultNote.trim())) {
            vendorNoteArea.setText(purchaseOrder.getPurchaseOrderNotes());
        } else {
            vendorNoteArea.setText(purchaseOrder.getPurchaseOrderNotes());
        }
        privateNotesArea.setText(purchaseOrder.getInternalNotes());
        poNumberField.setText(purchaseOrder.getPoNumber());
        try {
            poDatePicker.setDate(purchaseOrder.getPoDate());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.cessCheckBox.setSelected(purchaseOrder.isShowCess());
        // Loads the vendor's details, intraState and reverseCharge from the order's vendor.
        onVendorFocusLost((FocusEvent) null);

        if (purchaseOrder.getSupplyState() != null) {
            placeOfSupplyField.setSelectedItem(purchaseOrder.getSupplyState().getState());
        }

        updateRecordValues();
        applyFlagSettings();
        // Rows from a purchase order are not marked inline, so a bill-wide discount now applies to
        // all of them.
        recalculateTaxes();

        updateTotals2();

        // Restores the last payment address, the default shipping tax and the newest bill's
        // inline-discount setting.
        loadLastSettings();
    }

    /**
     * Hides the payment inputs and shows the Add Payment link with the balance. It reads
     * this.bill, so it suits only a dialog opened on an existing bill.
     */
    public void hideOptionalFields() {
        this.paidCheckBox.setVisible(false);
        this.paymentTypeLabel.setVisible(false);
        this.amountPaidLabel.setVisible(false);
        this.paymentNotesLabel.setVisible(false);
        this.paymentNotesScrollPane.setVisible(false);
        this.paidAmountField.setVisible(false);
        this.paymentTypeComboBox.setVisible(false);
        this.payOnlineCheckBox.setEnabled(true);
        this.addPaymentLinkLabel.setVisible(true);
        this.advancePaymentCheckBox.setVisible(false);
        updateBalanceLabel();
    }
    
    /**
     * For example, with a stored default of "Thanks", typing exactly "Thanks" ticks the box and
     * any other text unticks it. Empty text hides the box.
     */
    private void refreshDefaultNote() {
        defaultNoteCheckBox.setVisible(!vendorNoteArea.getText().isEmpty());
        defaultNoteCheckBox.setSelected(defaultNote.equals(vendorNoteArea.getText()));
    }  
    

    /**
     * Loads the latest flag only when none is set, then suggests a new number.
     */
    public void initFlag(String type) {
        if (flagEntity == null) {
            flagEntity = getLastFlag();
        }
        suggestBillNumber();
    }

    /**
     * The balance is the stored total, rounded to 0 decimals when the bill's flag rounds, minus
     * the paid total. A negative balance shows in parentheses, for example a total of 1000 with
     * 1200 paid gives "(200.00)".
     */
    private void updateBalanceLabel(){
        String text = "<html><a href=\"url\">Add Payment</a><br><b>#balance#</b></html>";
        boolean isRoundedOff =bill.getFlag().isTotalWithoutDecimals(); 
        BigDecimal balance = bill.getTotalAll()
                .setScale((isRoundedOff ?0 : decimalPlaces), BigDecimal.ROUND_HALF_UP)
                .subtract(BillPayment.getPaidTotal(Common.connection.getConnection(), bill.getId(), decimalPlaces))
                .setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO)==-1;
        addPaymentLinkLabel.setText(text.replace("#balance#", "Balance: "+(isNegativeBalance ? "("+(balance.negate().toPlainString())+")" : balance.toPlainString())));
    }
    /**
     * Fourteen column names, each with a width at the same index. The CESS column at index 12 is
     * hidden while cess is off.
     */
    public class ProductsTableModel extends SBArticoleTableModel{
        public ProductsTableModel(){
            columnNames = new String[]{"No.", "Product/Service", "HSN/SAC", "Description","UoM", "QTY","Purchase Rate", "Value", "Discount", "CGST", "SGST", "IGST","CESS", "Action"};
            preferredColumnWidths = new int[]{40, 150, 50, 150, 60, 50, 60, 65, 50, 40, 40, 40,40, 50};
        }
        /**
         * hiddenColumnCount is 0 with cess shown and 1 without, so the editable action column is
         * 13 or 12.
         */
        @Override
        public boolean isCellEditable(int row, int col){
            return col==13 - hiddenColumnCount;//only the action column is editable
        }

        /**
         * getData runs on every totals and row pass. Each call rebuilds the hidden-column list,
         * reinstalls the edit and delete buttons on the last column and reapplies the widths. It
         * then returns the dialog's own records list.
         */
        @Override
        public ArrayList<Record> getData() {
            hiddenColumns.clear();
            if(!cessCheckBox.isSelected())
                hiddenColumns.add(12);
            if(productsTable!=null && productsTable.getColumnCount()>0)
            new EditDeleteButtonCell(productsTable, productsTable.getColumnCount()-1,1,true, true);
            if(productsTable!=null)
                productsTable.applyPreferredColumnWidths();
            return records;
        }
    }

    /**
     * Fixes the header at 35 pixels high and opens the row editor on a double click.
     */
    private class ProductsTable extends SBJTable{
        public ProductsTable(){
            getTableHeader().setMinimumSize(new Dimension(10, 35));
            getTableHeader().setPreferredSize(new Dimension(10, 35));
            getTableHeader().setMaximumSize(new Dimension(10000, 35));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if(e.getClickCount()==2)
                        onEditClicked();
                }
            });
        }
        /**
         * Product and description cells wrap over several lines. The action column keeps the
         * renderer the button cell installs, and other cells use CellLabel.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column){
            if(column==1 || column==3) return new MultiLineCellRenderer(this);
            if(column==13 - hiddenColumnCount) return super.getCellRenderer(row, column);
            return new CellLabel();
        }
        /**
         * Columns 1 and 2 get a multi-line editor, and the rest use the table's default.
         */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 1 || column == 2) {
                return new MultiLineCellEditor(this);
            }
            return super.getCellEditor(row, column);
        }
        
        /**
         * A yes answer, where askQuestion returns 0, removes the selected row and recomputes the
         * totals.
         */
        @Override
        public void onDeleteClicked() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            if(Messages.askQuestion(itemsPanel, "Are you sure you want to delete this product?", "Confirmation")==0){
                ptm.removeRow(this.getSelectedRow());
                JDialogIssueGstBill.this.updateTotals();
                JDialogIssueGstBill.this.updateTotals2();
            }
        }
        /**
         * Edits the selected row in the product dialog and rebuilds it with the same arithmetic as
         * lineRecord. A product missing from the row stops with a message. Nothing changes unless
         * the dialog reports a modification.
         */
        @Override
        public void onEditClicked() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            BillGstProductRecord ipr = (BillGstProductRecord)ptm.getData().get(this.getSelectedRow());
            Product product = ipr.getProduct();
            if(product == null){
                Messages.showMessage(this, "Product not found", "Error");
                return;
            }
            int quantityPrecision = decimalPlaces;
            if(JDialogIssueGstBill.this.quantityNoDecimalCheckBox.isSelected())
                quantityPrecision = 0;
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(parentDialog, true,
                ipr.getProductName(), ipr.getDescription(), ipr.getQuantity(), quantityPrecision, ipr.getPrice(), 
                ipr.getTax(), ipr.getDiscount(), ipr.getMeasuringUnit(), decimalPlaces, "Bill", ipr.getPurchaseRate(), ipr.getType());
            jd.setHsn(ipr.getHsnSac());
            jd.setSac(ipr.getHsnSac());
            jd.setProductType(product.getType());
            jd.setCessPercent(ipr.getCessPercentage());
            jd.setCessValue(ipr.getCessValue());
            jd.setHindiSupport(flagEntity.isHindiKeyboard());
            jd.setCessFieldsVisible(cessCheckBox.isSelected());
            jd.setVisible(true);

            if(jd.isModifyed()){
                // A row is marked as using its own discount when its discount changes at 2
                // decimals. For example, 10 to 10.00 keeps the old marking, while 10 to 12 marks
                // it.
                boolean sameDiscount = Utils.equalsAtScale(ipr.getDiscount(), jd.getDiscount(), 2);
                BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPurchaseRate());
                // The quantity is rounded to the row precision before the value is computed.
                BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, BigDecimal.ROUND_HALF_UP);
                BigDecimal purchaseRate = jd.getPurchaseRate().subtract(discountAmount);
                Tax tax = jd.getTax();
                BigDecimal value = quantity.multiply(purchaseRate).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);                
                BigDecimal taxValue = BigDecimal.ZERO;
                BigDecimal cessPercent = jd.getCessPercent();
                BigDecimal cessValue = jd.getCessValue();
                boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1;
                List<TaxEntity> combined = null;
                if( tax.getType().equals("normal") ){
                    //value = (value * 100)/(tax + 100 +  cess percent)
                    if(inclusiveTax){
                        BigDecimal valueExclusiveTax = (value.multiply(HUNDRED)).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                        //tax value =  ( value *  tax percentage )/(HUNDRED + tax.getTaxPercentage()+cess )
                        taxValue = (value.multiply(tax.getTaxPercentage())).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                        value = valueExclusiveTax;
                    } else {
                        taxValue = ( value.multiply(tax.getTaxPercentage()) ).divide(HUNDRED);
                    }
                }else if( tax.getType().equals("composed") ){
                    try {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = (taxValue.multiply(taxEntity.getTaxPercentage())).divide(HUNDRED);
                            if(tax.isExplicitOrder()){
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                            } else if(tax.isTaxOnTaxableValue()){
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;
                            } else {
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            }
                        }
                        if(tax.isExplicitOrder()){
                            taxValue = value.subtract(taxValue);
                        } else if(tax.isTaxOnTaxableValue()){
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = (value.multiply(tax.getTaxPercentage())).divide(HUNDRED);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }                
                else {
                    try {
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = (value.multiply(combined.get(0).getTaxPercentage())).divide(HUNDRED);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = (taxValue.multiply(combined.get(i).getTaxPercentage())).divide(HUNDRED);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                BigDecimal valueCGst = BigDecimal.ZERO;
                BigDecimal valueSGst = BigDecimal.ZERO;
                BigDecimal valueIGst = BigDecimal.ZERO;
                // A zero tax leaves all three split amounts at 0.
                if(BigDecimal.ZERO.compareTo(taxValue)<0){
                    if(intraState && !reverseCharge) {
                        valueCGst = taxValue.divide(TWO, decimalPlaces, BigDecimal.ROUND_HALF_UP);
                        valueSGst = taxValue.divide(TWO, decimalPlaces, BigDecimal.ROUND_HALF_UP);
                    } else {
                        valueIGst = taxValue;
                    }
                }
                // An HSN or SAC code typed for a product that had none is saved back to the
                // product. The update call writes only in that case.
                boolean hsnSacAdded = false;
                String hsnSac = jd.getHsn();
                if("s".equals(jd.getProductType())){//service
                    if(product.getSac()==null || "".equals(product.getSac().trim())){
                        hsnSacAdded = true;
                        product.setSac(jd.getSac());
                    }
                    hsnSac = jd.getSac(); 
                } else {
                    if(hsnSac!=null && (product.getHsn() == null || "".equals(product.getHsn().trim()))){
                        hsnSacAdded = true;
                        product.setHsn(hsnSac);
                    }
                }
                if(hsnSacAdded){
                    try {
                        product.update();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The purchase-rate slot gets the rate before discount, so later recalculations
                // apply the discount once.
                ipr = new BillGstProductRecord(product.getId(),product, jd.getProductName(), hsnSac, jd.getDescription(),
                        quantity.toString(),quantityPrecision,
                        jd.getPrice(), value.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP), taxValue.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP), valueCGst, valueSGst, valueIGst,
                        tax,jd.getDiscount(), combined, jd.getMeasuringUnit(),
                        decimalPlaces, product.getType(), product.getSku(), purchaseRate.add(discountAmount), jd.getDiscount(), cessPercent);

                ipr.setUseInlineDiscount(!sameDiscount);
                ipr.setCessValue(cessValue);
                // The edited row replaces the old one at the same index, and the totals are
                // recomputed.
                ptm.replaceRow(ipr, this.getSelectedRow());
                updateTotals();
                updateTotals2();
            }
        }     
        /**
         * Maps each shown column to its model column, so hiding CESS does not shift the widths.
         * For example, with cess hidden, shown column 12 takes the action column's width of 50.
         */
        @Override
        public void applyPreferredColumnWidths() {
            if(this.getModel() instanceof SBArticoleTableModel){
                SBArticoleTableModel tableModel = (SBArticoleTableModel) this.getModel();
                if(tableModel==null) return;
                if(tableModel.getPreferredColumnWidths()==null) return;
                try {
                    for(int i=0; i< this.getColumnCount(); i++){
                        int j = tableModel.getRealCol(i); // column index inside table model
                        this.getColumnModel().getColumn(i).setPreferredWidth( tableModel.getPreferredColumnWidths()[j] );
                    }
                } catch (Exception e) {}
            }
        }
    }
    /**
     * With no rows, the message panel shows with a light border. Otherwise it is hidden and its
     * border removed.
     */
    public void toggleNoResults(boolean areResults){
        if(areResults){
            noResultsPanel.setVisible(false);
            itemsPanel.revalidate();
            noResultsPanel.setBorder(null);
        }else{
            noResultsPanel.setPreferredSize(new java.awt.Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            itemsPanel.repaint();
            itemsPanel.revalidate();
            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
    }
    /**
     * True only after fillFromBill has set a non-zero id.
     */
    public boolean isEdit() {
        return this.billId!=0;
    }
    /**
     * Refuses to delete a product that any row uses, matched by id. Otherwise it asks, deletes,
     * and falls back to marking the product deleted when the delete fails.
     */
    class DeleteProductListener implements DeleteActionListener{
        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try{
                Product p = (Product)item.getObj();
                for(Record product : records){
                    if(p.getId() == product.getId()){
                        Messages.showMessage(JDialogIssueGstBill.this, "Product is in use on this invoice.\nYou can't delete it.", "Error");
                        return;
                    }
                }
                if(Messages.askQuestion(JDialogIssueGstBill.this, "Are you sure you want to delete product \""+ p.getName() +"\" ?", "Warning")==0){
                    try{
                        p.delete();
                    }catch(Exception e1){
                        p.updateDeletedFlag(true);
                    }
                }
            }catch(Exception e1){
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstBill.this, e1.getMessage(), "Error");
            }
        }
    }

    /**
     * Only events from the vendor text field are handled, and their argument is cast to Integer.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(vendorField.getSbTextField().isObservedBy(o)){
            // arg 1 shows the vendor edit pencil, 2 hides it, and any other value leaves it
            // unchanged.
            if( (Integer)arg == 1){
                editVendorLabel.setVisible(true);
            } else if( (Integer)arg == 2){
                editVendorLabel.setVisible(false);
            }
        }
    }
    /**
     * Short labels for the source-tax row in the totals panel.
     */
    private String getTaxSourceLabel(int taxSourceType){
        switch(taxSourceType){
            case 0: return "TDS";
            case 1: return "TCS";
            case 2: return "TCS 206C(1H)";
            default: return "";
        }        
    }
    /**
     * Full names used in the percent warning.
     */
    private String getTaxSourceLabelForError(int taxSourceType){
        switch(taxSourceType){
            case 0: return "Tax Deducted at Source";
            case 1: return "Tax Collected at Source";
            case 2: return "TCS 206C(1H)";

            default: return "";
        }        
    }
    /**
     * Applies the same 0 to 100 check and deferred reset as the discount field, then recomputes
     * the totals whatever the outcome.
     */
    class TaxSourceDocumentListener implements DocumentListener{
        @Override
        public void insertUpdate(DocumentEvent e) {
            validatePercentage();
        }
        @Override
        public void removeUpdate(DocumentEvent e) {
            validatePercentage();
        }
        @Override
        public void changedUpdate(DocumentEvent e) {
            validatePercentage();
        }

        /**
         * Text that does not parse, such as the empty field, is printed. The totals are still
         * recomputed, and they treat the percent as 0.
         */
        private void validatePercentage() {
            try{
                final BigDecimal percentage = new BigDecimal(taxSourcePercentField.getText());
                if(percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED)>0){
                    Messages.showWarningMessage(JDialogIssueGstBill.this, "The " + getTaxSourceLabelForError(taxSourceTypeComboBox.getSelectedIndex()) + " percentage should be greater than 0 and smaller than or equal to 100", "Warning");
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if(percentage.compareTo(BigDecimal.ZERO) < 0) {
                                taxSourcePercentField.setText("0.00");
                                taxSourcePercentField.selectAll();
                            }
                            if (percentage.compareTo(HUNDRED) > 0) {
                                taxSourcePercentField.setText("100.00");
                                taxSourcePercentField.selectAll();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            updateTotals();
            updateTotals2();
        }
    }
}
