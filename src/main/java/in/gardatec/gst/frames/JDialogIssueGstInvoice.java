package in.gardatec.gst.frames;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogDocumentOptions;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.JDialogEstimatesReport;
import brivomex.frames.JDialogPay;
import brivomex.frames.JDialogProductData;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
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
import in.gardatec.StateItem;
import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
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
import javax.swing.JFrame;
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

/**
 * Window that issues a invoice (and, through setDocumentType, a proforma invoice or a delivery
 * note). Although it is named as a dialog, this is a top-level JFrame; it observes the client text
 * field so that changes in the typed client reach update(). Each constructor prepares the form for
 * a new, converted, edited or copied estimate before binding Escape to close.
 */
public class JDialogIssueGstInvoice extends JFrame implements Observer {

    private static final long serialVersionUID = -6150813528406401270L;

    /**
     * Created in initUi and placed into datePanel, dueDatePanel and poDatePanel, so they stay null
     * until initUi has run and nothing before it may read a date. saveInvoice treats a null issue
     * date as missing only for types other than "c", and a null PO date is stored on the invoice
     * as it is.
     */
    private SBDatePicker issueDatePicker, dueDatePicker, poDatePicker;
    /*
     * Product rows of the invoice
     */
    private ArrayList<Record> records = new ArrayList<>();
    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    /**
     * The unit-of-measure and state suggesters receive Common.connection when the field
     * initialisers run, which happens before any constructor body, so the shared connection has to
     * exist before this window is created.
     */
    private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);
    private SBACStates stateSuggester = new SBACStates(Common.connection, true);
    /**
     * Set to this in initUi and used as the parent window by code inside anonymous listeners and
     * by the save-product question in addProduct; it is null until initUi has run.
     */
    private JDialogIssueGstInvoice dialogInstance;
    /**
     * Scale for every money amount, tax split and numeric input filter. It starts at 2 and each
     * constructor replaces it from a flag before initUi, because initUi passes the value to the
     * numeric filters once; the int is copied at that call, so a later change here does not reach
     * the filters.
     */
    private int decimalPlaces = 2;
    /**
     * Stored tool tip initial delay while a help label is hovered.
     */
    private int savedToolTipDelay = 0;
    /**
     * Loaded by loadCompanyDetails and loaded again at the start of saveInvoice.
     * updateClientAddresses, onCessChanged and loadInvoiceForEdit read its state to decide
     * intra-state taxing and the Kerala cess option, while the taxation-type checks elsewhere read
     * Common.companyDetails instead.
     */
    private CompanyDetails companyDetails = null;
    /**
     * Running totals that calculateTotals and updateTotals each rebuild from zero, so whichever
     * ran last decides what saveInvoice stores. subTotal is the pre-discount base (line values
     * plus their discounts), taxLessDiscount is tax plus cess minus discount, discountTotal sums
     * the line discounts and taxTotal sums tax plus cess. They are null until the first
     * calculateTotals call in initUi.
     */
    private BigDecimal taxLessDiscount, subTotal, discountTotal, taxTotal;
    /**
     * Currency symbol of the latest company details, or an empty string when none are stored;
     * shown next to the shipping field and in front of the grand total.
     */
    private String currencySymbol;
    /**
     * The invoice being edited, or null for a new document.
     */
    private Invoice originalInvoice = null;
    /**
     * Installed as the root pane's glass pane in initUi; it shows the warning when a stored
     * invoice is opened for editing and when the due date falls before the issue date.
     */
    private LabelGlassPane glassPane = new LabelGlassPane();
    /**
     * Id of the edited invoice; 0 for a new document.
     */
    private Integer formerId = 0;
    /**
     * Number of the invoice being edited, set in loadInvoiceForEdit. saveInvoice skips the
     * duplicate-number question while the number field still holds this value, so saving an edit
     * under its own number does not prompt. For a new document the field keeps its initial text,
     * which is compared with the typed number in the same way.
     */
    private String documentNumber = "invoice";
    /**
     * Set in initUi from Invoice.usesPoNumber. When true, leaving the client field moves focus to
     * the PO number field; when false it goes straight to the product field.
     */
    private boolean gstRegistered = false;
    /**
     * Holds the Invoice built by the last preview so a caller can read the result. A close through
     * dispose after finalizing leaves it set, while a close from the window's close button runs
     * formWindowClosing, which sets it back to null.
     */
    public Invoice invoice = null;
    /**
     * Estimate converted into this invoice, or null.
     */
    private Estimate sourceEstimate = null;
    /**
     * Default client note for the current type, read from the config when the field is initialised
     * and replaced by setDocumentType. An empty value hides markDefaultCheckBox, and
     * syncNoteCheckBox ticks that box only while the note text equals this value exactly.
     */
    private String defaultNote = Common.config.getFlag("default_invoice_note");
    /**
     * Settings row that drives decimals, inclusive tax, split CGST rounding, shipping defaults and
     * number prefixes. Constructors pick the latest flag or the document's own flag,
     * loadFlagSettings may replace it, and saveFlag stores a modified copy. Many methods
     * dereference it without a null check, so it has to be set by the time loadFlagSettings has
     * finished.
     */
    private FlagEntity flags;
    /**
     * Invoice type code, Invoice.CODE_S unless setDocumentType sets another one. It selects the
     * numbering sequence, the duplicate and date-order checks in saveInvoice and the saved type;
     * the code "c" skips the issue-date checks and the tax requirement of the ADD button.
     */
    private String defaultType = Invoice.CODE_S;
    /**
     * Last state applied by the round-off and no-decimal-quantity item listeners; each listener
     * acts only when the new state differs from the remembered one, so a repeated event for the
     * same state does not recalculate again.
     */
    private boolean lastNoDecimalQuantityState = false;
    private boolean lastRoundOffState = false;
    /**
     * Number of payments stored for the edited invoice, 0 for a new document. While it is 0,
     * calculateTotals overwrites the amount-paid field with the current total; at 2 or more the
     * payment fields are made read-only and saveInvoice attaches no new payment.
     */
    private Integer paymentCount = 0;
    private boolean allowDecimalQuantity = true;
    /**
     * Index last accepted in gstTypeComboBox, 0 for goods and 1 for services. The combo's item
     * listener compares the new index with it to spot a real change, and puts it back when the
     * user declines to clear the lines.
     */
    private int gstTypeIndex = 0;
    /**
     * How far the action column sits left of column 13 once columns are hidden: 0 with every
     * column shown, 1 with the CESS column hidden, 3 with the three GST columns hidden and 4 with
     * both. The model's isCellEditable and the table's renderer both use 13 minus this value, e.g.
     * column 12 when only CESS is hidden.
     */
    private int productTableMode = 1;
    /*
     * Set from the client's SEZ flag; such clients are always taxed with IGST.
     */
    private boolean interState = false;
    /**
     * Component taxes of a composed/combined shipping tax.
     */
    private List<TaxEntity> extraTaxes = null;
    /**
     * Tax on the shipping price, as worked out by calculateTotals.
     */
    private BigDecimal shippingTax = BigDecimal.ZERO;
    /**
     * TWO halves a line's tax into CGST and SGST, and HUNDRED turns a percentage into a fraction.
     * Dividing by either always gives a terminating decimal, so the plain divide calls that use
     * them cannot throw the non-terminating-expansion ArithmeticException.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    /**
     * Upper bound for the discount percentage check. It is built once instead of on every
     * keystroke.
     */
    private static final BigDecimal ONE_HUNDRED = new BigDecimal(100);
    /**
     * StateItems in the same order as the entries of addressComboBox, so the combo's selected
     * index is also the index into this list; updateClientAddresses clears and rebuilds both
     * together, and saveInvoice reads the ship-to fields through that shared index.
     */
    private final ArrayList<StateItem> addresses = new ArrayList<>();
    /**
     * Id of the client whose addresses are loaded; -1 means none.
     */
    private int selectedClientId = -1;

    /**
     * Copied from the latest flag's end-of-fiscal-year setting in every constructor; the
     * fiscal-year label used when saving is worked out from flags instead.
     */
    private boolean endFiscalYear = false;
    /**
     * True when the company's state matches the client's billing state. Together with interState
     * being false it makes every positive line tax split into equal CGST and SGST halves;
     * otherwise the whole tax goes to IGST. It is set only in updateClientAddresses, so lines
     * built before a client is loaded are taxed as IGST until they are recomputed.
     */
    private boolean intraState = false;

    private JButton moreOptionsButton;
    /**
     * When ticked, saveInvoice attaches a first payment from the amount, type and notes fields,
     * and online payment is turned off for the invoice.
     */
    private JCheckBox addPaymentCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox hideShippingDateCheckBox;
    private JCheckBox activateKeralaCessCheckBox;
    private JCheckBox payPalCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    /**
     * Under reverse charge the grand total leaves out the line taxes and the shipping tax, both on
     * screen and in saveInvoice.
     */
    private JCheckBox reverseChargeCheckBox;
    /**
     * Sits in the hidden invoice-type panel, yet its index still decides the saved GST type: index
     * 1 stores "s" and any other index "g".
     */
    private JComboBox gstTypeComboBox;
    private JComboBox paymentTypeComboBox;
    private JComboBox poDateLabelComboBox;
    private JComboBox poNumberLabelComboBox;
    /**
     * Entries are HTML labels of the form "Address #n: city / state", one per StateItem in
     * addresses; the loaders pick an entry by rebuilding that exact text.
     */
    private JComboBox addressComboBox;
    private Box.Filler clientAddressSpacer;
    private Box.Filler clientEditSpacer;
    private Box.Filler totalsSpacer;
    private Box.Filler paymentSpacer;
    private Box.Filler paymentRowSpacer;
    private Box.Filler optionsSpacer;
    private Box.Filler notesSpacer;
    private JButton addButton;
    private JButton previewButton;
    private JCheckBox markDefaultCheckBox;
    /**
     * While ticked, the discount percentage applies to every line that does not use its own inline
     * discount.
     */
    private JCheckBox discountCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JLabel clientAddressLabel;
    private JLabel clientLabel;
    private JLabel totalLabel;
    private JLabel documentDataLabel;
    private JLabel paymentTypeLabel;
    private JLabel amountPaidLabel;
    private JLabel paymentNotesLabel;
    private JLabel descriptionLabel;
    private JLabel uomLabel;
    private JLabel privateNotesLabel;
    private JLabel placeOfSupplyLabel;
    private JLabel quantityLabel;
    private JLabel dateLabel;
    private JLabel dueDateLabel;
    private JLabel unitPriceLabel;
    private JLabel discountPercentLabel;
    private JLabel numberHelpLabel;
    private JLabel poNumberHelpLabel;
    private JLabel payPalHelpLabel;
    private JLabel numberSeparatorLabel;
    private JLabel shippingUnitLabel;
    private JLabel subtotalLabel;
    private JLabel productHelpLabel;
    private JLabel totalValueLabel;
    private JLabel subtotalValueLabel;
    private JPanel dueDatePanel;
    private JPanel datePanel;
    private JPanel productsPanel;
    private JPanel clientPanel;
    private JPanel documentNumberPanel;
    private JPanel datesPanel;
    private JPanel documentPanel;
    private JPanel contentPanel;
    private JPanel headerPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel payPalPanel;
    private JPanel notesPanel;
    private JPanel productEntryPanel;
    private JPanel totalsPanel;
    private JPanel mainPanel;
    private JPanel documentDataPanel;
    private JScrollPane clientNotesScroll;
    private JScrollPane privateNotesScroll;
    private JScrollPane paymentNotesScroll;
    private JSeparator paymentSeparator;
    private JSeparator productsSeparator;
    private JSeparator totalsSeparator;
    /**
     * A ProductsTable, placed directly in productsPanel without a scroll pane, whose model rows
     * are the records list.
     */
    private JTable productsTable;
    private JTextArea clientNotesArea;
    private JTextArea paymentNotesArea;
    private JTextArea privateNotesArea;
    private JTextField descriptionField;
    private JTextField discountField;
    /**
     * Holds the number part only; when flags enable a document prefix, loadFlagSettings swaps in a
     * document capped at 5 characters and the prefix goes to numberPrefixField.
     */
    private JTextField numberField;
    /**
     * Prefix shown before the separator label; updatePrefix caps it at 13 characters and
     * saveInvoice stores it only when it is non-empty.
     */
    private JTextField numberPrefixField;
    private JTextField poNumberField;
    private JTextField unitPriceField;
    private JTextField quantityField;
    /**
     * Shipping price text; every edit runs calculateTotals then updateTotals, and an invalid value
     * counts as 0 everywhere it is parsed.
     */
    private JTextField shippingField;
    private JLabel addPaymentLinkLabel;
    private JLabel cessLabel;
    private JLabel documentNumberLabel;
    private JLabel editClientLabel;
    private JLabel invoiceTypeLabel;
    private JLabel inclusiveTaxLabel;
    private JLabel clientNoteLabel;
    private JLabel poDateHelpLabel;
    private JLabel productLabel;
    private JLabel projectLabel;
    private JLabel shipToLabel;
    private JLabel shippingTaxLabel;
    private JLabel taxLabel;
    private JPanel numberPanel;
    private JPanel invoiceTypePanel;
    private JPanel poDatePanel;
    private JPanel optionsPanel;
    private JPanel footerPanel;
    /**
     * Autosuggest field whose text component notifies this window through update() and whose focus
     * loss drives selection or creation of the client in onClientFocusLost.
     */
    private SBACPanelTextField clientField;
    private SBACPanelTextField productField;
    /**
     * Shipping tax choice; it shares the tax suggester with the line tax field and is hidden under
     * taxation type 1.
     */
    private SBACPanelTextField shippingTaxField;
    /**
     * Place of supply; saveInvoice requires a selected entry and stores its state by id, and both
     * the client's addresses and the chosen ship-to address suggest its value.
     */
    private SBACPanelTextField supplyStateField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField uomField;
    /**
     * Amount paid; calculateTotals overwrites it with the grand total while no payment is stored,
     * and its listener refreshes the summary on every change.
     */
    private JTextField paymentAmountField;
    private JTextField cessField;
    private JTextField payPalEmailField;
    private JTextField projectField;

    /**
     * Opens an empty form for a new document. The latest flag is read before initUi so that
     * decimalPlaces is right before the numeric filters are installed; when no flag can be read,
     * decimalPlaces stays 2 and flags stays null until loadFlagSettings fetches it again.
     */
    public JDialogIssueGstInvoice() {
        initComponents();
        applyIconImages();
        // May return null when no settings row exists, in which case only the defaults above apply
        // until loadFlagSettings runs.
        flags = getLastFlag(); //get the latest fiscal year settings
        if (flags != null) {
            endFiscalYear = flags.isEndFiscYear();
            decimalPlaces = flags.getDecimals();
        }
        initUi();
        // Runs after initUi, so the tax widgets it hides and the product table already exist;
        // under taxation type 1 the still empty table receives a fresh model.
        configureTaxationMode();
        // loadFlagSettings applies the stored round-off, shipping and prefix settings, then
        // applyFlagSettings adds the quantity-decimal setting and preselects the default shipping
        // tax; only this constructor calls applyFlagSettings.
        loadFlagSettings();
        applyFlagSettings();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Converts a invoice into an invoice: the invoice's client and lines fill the form, and
     * the invoice is linked to the invoice (EstimateConversion) when the invoice is generated.
     * Decimal places come from the invoice, while the new invoice takes the latest fiscal year
     * flag.
     */
    public JDialogIssueGstInvoice(Estimate estimate) {
        // Converts an estimate: its client, lines, notes, discount and shipping tax fill the form,
        // and saveInvoice links the estimate to the new invoice through setEstimate. Decimal
        // places follow the estimate's own flag, so its amounts keep the precision they were
        // entered with.
        initComponents();
        applyIconImages();
        this.sourceEstimate = estimate;
        this.decimalPlaces = estimate.getFlag().getDecimals();
        // The new document takes the latest flag for its settings, and falls back to the
        // estimate's flag only when no flag can be read.
        this.flags = getLastFlag();
        if (this.flags == null) {
            this.flags = estimate.getFlag();
        }
        // Read from the latest flag directly, independent of which flag was chosen above.
        endFiscalYear = isEndFiscYear();
        initUi();
        configureTaxationMode();
        // Runs after initUi, so the suggested number and default tax are already in place;
        // loadEstimate fills the rest and ends with loadFlagSettings.
        loadEstimate(estimate);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * With copy false the invoice is kept in originalInvoice so it is edited in place (the saved copy
     * replaces it through the former id); with copy true it is loaded as a new duplicate.
     */
    public JDialogIssueGstInvoice(Invoice invoice, boolean copy) {
        // Opens a stored invoice either for editing in place or as a new copy, depending on the
        // copy argument.
        initComponents();
        applyIconImages();
        // Only an edit keeps the source in originalInvoice at this point, so suggestNumber and
        // loadGstType, reached through setDocumentType and again through initUi, read the source's
        // type for an edit and defaultType for a copy.
        if (!copy) {
            this.originalInvoice = invoice;
        }
        // Decimal places come from the invoice's own flag, so an edited invoice keeps the
        // precision it was issued with even if the latest settings differ.
        this.flags = invoice.getFlag();
        this.decimalPlaces = invoice.getFlag().getDecimals();
        // Must come after the flags assignment because setDocumentType reads
        // flags.isDocumentPrefix(); it sets the title, default note, suggested number and GST type
        // for the source invoice's type before initUi suggests them a second time.
        setDocumentType(invoice.getType());
        endFiscalYear = isEndFiscYear();
        // A copy is a new document, so it swaps in the latest fiscal year flag.
        if (copy) {
            // Swapped only after setDocumentType, so for a copy the prefix decision above used the
            // source invoice's flag while everything from initUi on uses the latest one.
            this.flags = getLastFlag(); //get the latest fiscal year settings
        }
        initUi();
        configureTaxationMode();
        // loadInvoiceForEdit sets formerId, documentNumber and the number field from the source,
        // while loadDuplicateInvoice keeps the freshly suggested number and dates the copy today.
        if (copy) {
            loadDuplicateInvoice(invoice);
        } else {
            loadInvoiceForEdit(invoice);
        }
        numberField.requestFocus();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Looks up the latest flag on every call instead of using flags, and returns false when none
     * can be read.
     */
    private boolean isEndFiscYear() {
        Flag tmpFlag = getLastFlag();
        return tmpFlag != null ? tmpFlag.isEndFiscYear() : false;
    }

    /**
     * Any failure is printed and turned into null, so every caller has to cope with a null flag.
     */
    private Flag getLastFlag() {
        try {
            return Flag.findLatestFlag(Common.connection.getConnection());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The window closes first, then the shared counters are refreshed.
     */
    @Override
    public void dispose() {

        // The window is disposed before the shared document counts are refreshed; this also runs
        // when saveInvoice closes a finalized document.
        super.dispose();
        Common.refreshDocumentCounts(true, true, true, false);
    }

    /**
     * The icon path is resolved against the working directory of the running program.
     */
    private void applyIconImages() {
        java.util.ArrayList<Image> icons = new java.util.ArrayList();
        icons.add(new ImageIcon("./images/icons/icon.png").getImage());
        this.setIconImages(icons);
    }

    private void configureTaxationMode() {
        //configure the form as per taxation specified GST/VAT etc.
        int taxation = Common.companyDetails.getTaxationType();

        // Taxation type 1 drops per-line and shipping tax entry: the tax and shipping-tax fields
        // and the cess option are hidden, and addProduct uses the exempt tax. Mode 4 puts the
        // action column at index 9.
        if (taxation == 1) {
            taxLabel.setVisible(false);
            taxField.setVisible(false);
            cessCheckBox.setVisible(false);
            shippingTaxLabel.setVisible(false);
            shippingTaxField.setVisible(false);
            this.productTableMode = 4;
            if (productsTable != null && productsTable.getRowCount() == 0) {
                productsTable.setModel(new ProductsTableModel());
            }
        }
    }


	// Builds the dialog layout and wires the component listeners.
	private void initComponents() {//GEN-BEGIN:initComponents

		// Builder-style layout: every component is created first, then each one is configured and
		// placed with its own GridBagConstraints; the listeners only forward to handler methods
		// further down.
		mainPanel = new JPanel();
		notesPanel = new JPanel();
		clientNoteLabel = new JLabel();
		privateNotesLabel = new JLabel();
		previewButton = new JButton();
		clientNotesScroll = new JScrollPane();
		clientNotesArea = new JTextArea();
		// Every edit of the client note, including setText from the loaders and from
		// setDocumentType, re-evaluates whether "Mark as default" is shown and ticked.
		clientNotesArea.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				syncNoteCheckBox();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				syncNoteCheckBox();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				syncNoteCheckBox();
			}
		});

		privateNotesScroll = new JScrollPane();
		privateNotesArea = new JTextArea();
		markDefaultCheckBox = new JCheckBox();
		notesSpacer = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
		noResultsPanel = new JPanelNoResults();
		documentPanel = new JPanel();
		contentPanel = new JPanel();
		headerPanel = new JPanel();
		clientPanel = new JPanel();
		clientLabel = new JLabel();
		clientField = new SBACPanelTextField(clientSuggester, true, true);
		clientAddressLabel = new JLabel();
		editClientLabel = new JLabel();
		clientAddressSpacer = new Box.Filler(new Dimension(0, 50), new Dimension(0, 50), new Dimension(0, 50));
		clientEditSpacer = new Box.Filler(new Dimension(25, 0), new Dimension(25, 0), new Dimension(25, 0));
		placeOfSupplyLabel = new JLabel();
		// Leaving the place-of-supply field recomputes the line taxes through onFieldFocusLost.
		supplyStateField = new SBACPanelTextField(stateSuggester, false, false);
		addressComboBox = new JComboBox<>();
		shipToLabel = new JLabel();
		documentNumberPanel = new JPanel();
		documentNumberLabel = new JLabel();
		poNumberField = new JTextField();
		poNumberHelpLabel = new JLabel();
		numberHelpLabel = new JLabel();
		poNumberLabelComboBox = new JComboBox<>();
		poDatePanel = new JPanel();
		poDateHelpLabel = new JLabel();
		poDateLabelComboBox = new JComboBox<>();
		numberPanel = new JPanel();
		numberField = new JTextField();
		numberPrefixField = new JTextField();
		numberSeparatorLabel = new JLabel();
		projectLabel = new JLabel();
		projectField = new JTextField();
		datesPanel = new JPanel();
		dateLabel = new JLabel();
		dueDateLabel = new JLabel();
		dueDatePanel = new JPanel();
		datePanel = new JPanel();
		hideShippingDateCheckBox = new JCheckBox();
		invoiceTypePanel = new JPanel();
		invoiceTypeLabel = new JLabel();
		gstTypeComboBox = new JComboBox<>();
		productEntryPanel = new JPanel();
		productLabel = new JLabel();
		productField = new SBACPanelTextField(productSuggester, true, true);
		quantityField = new JTextField();
		quantityLabel = new JLabel();
		unitPriceLabel = new JLabel();
		unitPriceField = new JTextField();
		taxLabel = new JLabel();
		// The line tax field and the shipping tax field share one tax suggester instance.
		taxField = new SBACPanelTextField(taxSuggester, true, true, true);
		addButton = new JButton();
		descriptionLabel = new JLabel();
		descriptionField = new JTextField();
		productHelpLabel = new JLabel();
		uomLabel = new JLabel();
		uomField = new SBACPanelTextField(uomAutosuggester, false, false, false);
		cessLabel = new JLabel();
		cessField = new JTextField();
		productsSeparator = new JSeparator();
		cessCheckBox = new JCheckBox();
		productsPanel = new JPanel();
		// The table's model is ProductsTableModel, whose rows are this window's records list;
		// configureTaxationMode and applyFlagSettings replace it while the table is empty.
		productsTable = new ProductsTable();
		productsTable.setModel(new ProductsTableModel());

		// Puts the edit and delete buttons into the last visible column; getData installs them
		// again each time the hidden columns are recomputed, because that column's index moves.
		new EditDeleteButtonCell((SBJTable) productsTable, productsTable.getColumnCount() - 1, 1, true, true);

		footerPanel = new JPanel();
		totalsPanel = new JPanel();
		totalsSeparator = new JSeparator();
		subtotalLabel = new JLabel();
		subtotalValueLabel = new JLabel();
		totalLabel = new JLabel();
		totalValueLabel = new JLabel();
		totalsSpacer = new Box.Filler(new Dimension(300, 0), new Dimension(300, 0), new Dimension(300, 0));
		inclusiveTaxLabel = new JLabel();
		optionsPanel = new JPanel();
		addPaymentCheckBox = new JCheckBox();
		paymentTypeLabel = new JLabel();
		paymentTypeComboBox = new JComboBox<>();
		amountPaidLabel = new JLabel();
		paymentAmountField = new JTextField();
		advancePaymentCheckBox = new JCheckBox();
		paymentNotesLabel = new JLabel();
		paymentNotesScroll = new JScrollPane();
		paymentNotesArea = new JTextArea();
		payPalPanel = new JPanel();
		payPalEmailField = new JTextField();
		payPalCheckBox = new JCheckBox();
		payPalHelpLabel = new JLabel();
		addPaymentLinkLabel = new JLabel();
		moreOptionsButton = new JButton();
		roundOffCheckBox = new JCheckBox();
		noDecimalQuantityCheckBox = new JCheckBox();
		paymentSeparator = new JSeparator();
		shippingUnitLabel = new JLabel();
		shippingCheckBox = new JCheckBox();
		shippingField = new JTextField();
		discountPercentLabel = new JLabel();
		discountField = new JTextField();
		discountCheckBox = new JCheckBox();
		paymentSpacer = new Box.Filler(new Dimension(0, 70), new Dimension(0, 70), new Dimension(0, 70));
		paymentRowSpacer = new Box.Filler(new Dimension(0, 30), new Dimension(0, 30), new Dimension(0, 30));
		optionsSpacer = new Box.Filler(new Dimension(0, 15), new Dimension(0, 15), new Dimension(0, 15));
		reverseChargeCheckBox = new JCheckBox();
		shippingTaxLabel = new JLabel();
		shippingTaxField = new SBACPanelTextField(taxSuggester, true, true, true);
		activateKeralaCessCheckBox = new JCheckBox();
		documentDataPanel = new JPanel();
		documentDataLabel = new JLabel();

		// Plain dispose on close; formWindowClosing switches this to DO_NOTHING_ON_CLOSE for a
		// single event when the user declines to lose entered data.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("New Invoice");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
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

		previewButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
		previewButton.setForeground(new Color(35, 130, 165));
		previewButton.setIcon(new ImageIcon("./images/buttons/ico_right.png")); // NOI18N
		previewButton.setText("Preview Document");
		previewButton.setName("bPreview"); // NOI18N
		// The Preview Document button is the only caller of saveInvoice, which validates the form,
		// builds the invoice and opens the report preview.
		previewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				saveInvoice(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
		gridBagConstraints.weightx = 0.1;
		notesPanel.add(previewButton, gridBagConstraints);

		clientNotesScroll.setBorder(null);
		clientNotesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		clientNotesArea.setColumns(30);
		clientNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
		clientNotesArea.setLineWrap(true);
		clientNotesArea.setRows(5);
		clientNotesArea.setWrapStyleWord(true);
		clientNotesArea.setName("taNotes1"); // NOI18N
		clientNotesScroll.setViewportView(clientNotesArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		notesPanel.add(clientNotesScroll, gridBagConstraints);

		privateNotesScroll.setBorder(null);
		privateNotesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		privateNotesArea.setColumns(30);
		privateNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
		privateNotesArea.setLineWrap(true);
		privateNotesArea.setRows(5);
		privateNotesArea.setWrapStyleWord(true);
		privateNotesArea.setName("taNotes2"); // NOI18N
		privateNotesScroll.setViewportView(privateNotesArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		notesPanel.add(privateNotesScroll, gridBagConstraints);

		markDefaultCheckBox.setText("Mark as default");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		notesPanel.add(markDefaultCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		notesPanel.add(notesSpacer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 16, 15, 16);
		mainPanel.add(notesPanel, gridBagConstraints);

		mainPanel.add(noResultsPanel, new GridBagConstraints());

		documentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
		documentPanel.setLayout(new GridBagLayout());

		contentPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
		contentPanel.setLayout(new GridBagLayout());

		headerPanel.setLayout(new GridBagLayout());

		clientPanel.setLayout(new GridBagLayout());

		clientLabel.setText("Client");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientLabel, gridBagConstraints);

		clientField.setName("tfClient"); // NOI18N
		clientField.setPreferredSize(new Dimension(200, 20));
		// Leaving the client field selects or creates the client, loads its addresses and unlocks
		// product entry.
		clientField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				onClientFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientField, gridBagConstraints);

		clientAddressLabel.setVerticalAlignment(SwingConstants.TOP);
		clientAddressLabel.setMaximumSize(new Dimension(280, 60));
		clientAddressLabel.setMinimumSize(new Dimension(280, 60));
		clientAddressLabel.setPreferredSize(new Dimension(280, 60));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientAddressLabel, gridBagConstraints);

		editClientLabel.setIcon(new ImageIcon("./images/buttons/Pencil.png")); // NOI18N
		editClientLabel.setToolTipText("Edit client");
		editClientLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		editClientLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				openClientDialog(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(editClientLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		clientPanel.add(clientAddressSpacer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		clientPanel.add(clientEditSpacer, gridBagConstraints);

		placeOfSupplyLabel.setText("Place of Supply");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(placeOfSupplyLabel, gridBagConstraints);

		supplyStateField.setMinimumSize(new Dimension(200, 20));
		supplyStateField.setName("tfState"); // NOI18N
		supplyStateField.setPreferredSize(new Dimension(200, 20));

		supplyStateField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent evt) {
				onFieldFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(supplyStateField, gridBagConstraints);

		addressComboBox.setMinimumSize(new Dimension(200, 40));
		addressComboBox.setPreferredSize(new Dimension(200, 40));
		// Choosing a ship-to entry updates the address label and the place of supply.
		addressComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onShipToChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(addressComboBox, gridBagConstraints);

		shipToLabel.setText("Ship to");
		shipToLabel.setToolTipText("");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(shipToLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		headerPanel.add(clientPanel, gridBagConstraints);

		documentNumberPanel.setLayout(new GridBagLayout());

		documentNumberLabel.setText("Document Number");
		documentNumberLabel.setMaximumSize(new Dimension(110, 20));
		documentNumberLabel.setMinimumSize(new Dimension(110, 20));
		documentNumberLabel.setPreferredSize(new Dimension(110, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(documentNumberLabel, gridBagConstraints);

		poNumberField.setName("tfNumber"); // NOI18N
		poNumberField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberField, gridBagConstraints);

		poNumberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		poNumberHelpLabel.setToolTipText("The Purchase Order Number entered here will appear on your invoice");
		poNumberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// The help labels share savedToolTipDelay: entering one drops the shared tooltip delay to
		// 0 and leaving it puts the saved delay back.
		poNumberHelpLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent evt) {
				poNumberHelpLabelMouseExited(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				poNumberHelpLabelMouseEntered(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberHelpLabel, gridBagConstraints);

		numberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		numberHelpLabel.setToolTipText("You may change the suggested invoice number according to your preferences");
		numberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		numberHelpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent evt) {
				numberHelpLabelMouseEntered(evt);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				numberHelpLabelMouseExited(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(numberHelpLabel, gridBagConstraints);

		// The PO label choices come from Estimate's arrays; only loadEstimate restores their
		// indexes from a document.
		poNumberLabelComboBox.setModel(new DefaultComboBoxModel<>(Estimate.poNumberLabels));
		poNumberLabelComboBox.setMaximumSize(new Dimension(110, 20));
		poNumberLabelComboBox.setMinimumSize(new Dimension(110, 20));
		poNumberLabelComboBox.setPreferredSize(new Dimension(110, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberLabelComboBox, gridBagConstraints);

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

		poDateHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		poDateHelpLabel.setToolTipText("The Purchase Order Date entered here will appear on your invoice");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poDateHelpLabel, gridBagConstraints);

		poDateLabelComboBox.setModel(new DefaultComboBoxModel<>(Estimate.poDateLabels));
		poDateLabelComboBox.setMaximumSize(new Dimension(110, 20));
		poDateLabelComboBox.setMinimumSize(new Dimension(110, 20));
		poDateLabelComboBox.setPreferredSize(new Dimension(110, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poDateLabelComboBox, gridBagConstraints);

		numberPanel.setLayout(new GridBagLayout());

		numberField.setName("tfNumber"); // NOI18N
		numberField.setPreferredSize(new Dimension(95, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		numberPanel.add(numberField, gridBagConstraints);

		numberPrefixField.setPreferredSize(new Dimension(95, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		numberPanel.add(numberPrefixField, gridBagConstraints);

		// Shows the prefix separator taken from flags; it takes no focus and is hidden when
		// prefixes are off.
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
		numberPanel.add(numberSeparatorLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(numberPanel, gridBagConstraints);

		projectLabel.setText("Project");
		projectLabel.setMaximumSize(new Dimension(110, 20));
		projectLabel.setMinimumSize(new Dimension(110, 20));
		projectLabel.setPreferredSize(new Dimension(110, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(projectLabel, gridBagConstraints);

		projectField.setName("tfNumber"); // NOI18N
		projectField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(projectField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		headerPanel.add(documentNumberPanel, gridBagConstraints);

		datesPanel.setLayout(new GridBagLayout());

		dateLabel.setText("Date");
		dateLabel.setMaximumSize(new Dimension(100, 14));
		dateLabel.setMinimumSize(new Dimension(100, 14));
		dateLabel.setPreferredSize(new Dimension(100, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(dateLabel, gridBagConstraints);

		dueDateLabel.setText("Due Date");
		dueDateLabel.setMaximumSize(new Dimension(100, 14));
		dueDateLabel.setMinimumSize(new Dimension(100, 14));
		dueDateLabel.setPreferredSize(new Dimension(100, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(dueDateLabel, gridBagConstraints);

		dueDatePanel.setMinimumSize(new Dimension(80, 20));
		dueDatePanel.setName("tfData"); // NOI18N
		dueDatePanel.setPreferredSize(new Dimension(10, 20));
		dueDatePanel.setLayout(new BoxLayout(dueDatePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(dueDatePanel, gridBagConstraints);

		datePanel.setMinimumSize(new Dimension(80, 20));
		datePanel.setName("tfData"); // NOI18N
		datePanel.setPreferredSize(new Dimension(10, 20));
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(datePanel, gridBagConstraints);

		hideShippingDateCheckBox.setText("Hide Shipping Date on Document");
		// Starts hidden; loadEstimate still restores its state from the estimate.
		hideShippingDateCheckBox.setVisible(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 2, 5, 5);
		datesPanel.add(hideShippingDateCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		headerPanel.add(datesPanel, gridBagConstraints);

		invoiceTypePanel.setLayout(new GridBagLayout());
		// The invoice-type panel stays hidden, so the goods/service choice is set by loadGstType
		// and the loaders rather than by the user.
		invoiceTypePanel.setVisible(false);

		invoiceTypeLabel.setText("Invoice type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		invoiceTypePanel.add(invoiceTypeLabel, gridBagConstraints);

		// Index 0 is goods and index 1 services; saveInvoice maps them to "g" and "s".
		gstTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Goods", "Service" }));
		gstTypeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				gstTypeComboBoxItemStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		invoiceTypePanel.add(gstTypeComboBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		headerPanel.add(invoiceTypePanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		contentPanel.add(headerPanel, gridBagConstraints);

		productEntryPanel.setLayout(new GridBagLayout());

		productLabel.setText("Product");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(productLabel, gridBagConstraints);

		productField.setName("tfProductService"); // NOI18N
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
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(quantityField, gridBagConstraints);

		quantityLabel.setText("QTY");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(quantityLabel, gridBagConstraints);

		unitPriceLabel.setText("Unit Price");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(unitPriceLabel, gridBagConstraints);

		unitPriceField.setMinimumSize(new Dimension(80, 20));
		unitPriceField.setName("tfPrice"); // NOI18N
		unitPriceField.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(unitPriceField, gridBagConstraints);

		taxLabel.setText("Tax");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(taxLabel, gridBagConstraints);

		taxField.setMinimumSize(new Dimension(85, 20));
		taxField.setName("tfTax"); // NOI18N
		taxField.setPreferredSize(new Dimension(85, 20));
		// Leaving the tax field jumps to ADD when it is enabled and otherwise past it to the
		// discount checkbox.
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

		addButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
		addButton.setText("ADD");
		addButton.setName("bAdd"); // NOI18N
		// Tabbing past ADD lands on the discount checkbox, the same target focusAddButton uses as
		// its fallback.
		addButton.setNextFocusableComponent(discountCheckBox);
		// validateNewProductItem acts only while the button is disabled and names the input that
		// blocks it, while actionPerformed runs addProduct for an enabled button.
		addButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				validateNewProductItem(evt);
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

		productHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		productHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
		productHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		productHelpLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent evt) {
				productHelpLabelMouseExited(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				productHelpLabelMouseEntered(evt);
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

		cessLabel.setText("CESS (%)");
		// Cess label and field start hidden; onCessChanged shows them while "Show CESS" is ticked.
		cessLabel.setVisible(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(cessLabel, gridBagConstraints);

		cessField.setMinimumSize(new Dimension(65, 20));
		cessField.setPreferredSize(new Dimension(65, 20));
		cessField.setVisible(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(cessField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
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

		// The products panel stacks header, empty-results panel and table vertically; since the
		// table is not inside a scroll pane, initUi adds its header by hand.
		productsPanel.setMaximumSize(new Dimension(0, 500));
		productsPanel.setLayout(new BoxLayout(productsPanel, BoxLayout.Y_AXIS));

		productsTable.setName("tTableProducts"); // NOI18N
		productsPanel.add(productsTable);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		contentPanel.add(productsPanel, gridBagConstraints);

		footerPanel.setLayout(new GridBagLayout());

		totalsPanel.setLayout(new GridBagLayout());

		totalsSeparator.setPreferredSize(new Dimension(300, 5));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		totalsPanel.add(totalsSeparator, gridBagConstraints);

		subtotalLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		totalsPanel.add(subtotalLabel, gridBagConstraints);

		subtotalValueLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		totalsPanel.add(subtotalValueLabel, gridBagConstraints);

		totalLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
		totalLabel.setForeground(new Color(35, 130, 165));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		// The negative top inset pulls the total row up against the separator above it.
		gridBagConstraints.insets = new Insets(-5, 5, 5, 5);
		totalsPanel.add(totalLabel, gridBagConstraints);

		totalValueLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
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

		inclusiveTaxLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		// Shown only when flags use tax-inclusive prices, which loadFlagSettings decides.
		inclusiveTaxLabel.setText("<html><i>* Inclusive of Taxes</i></html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		totalsPanel.add(inclusiveTaxLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		footerPanel.add(totalsPanel, gridBagConstraints);

		// Rows by gridy: 0 discount, 1 shipping, 2 shipping tax, 3 cess, 4 reverse charge, 5
		// Kerala cess, 6 round off, 7 no-decimal quantity, 8 More Options, 9 separator, 10
		// add-payment link, 11 to 13 payment entry and the online payment panel.
		optionsPanel.setLayout(new GridBagLayout());

		addPaymentCheckBox.setText("Add Payment");
		addPaymentCheckBox.setMaximumSize(new Dimension(170, 23));
		addPaymentCheckBox.setMinimumSize(new Dimension(170, 23));
		addPaymentCheckBox.setName("cbIsPaid"); // NOI18N
		addPaymentCheckBox.setPreferredSize(new Dimension(170, 23));
		// Ticking "Add Payment" recalculates the totals and then shows or hides the payment
		// fields.
		addPaymentCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				recalculateActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(addPaymentCheckBox, gridBagConstraints);

		paymentTypeLabel.setText("Payment Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentTypeLabel, gridBagConstraints);

		// The chosen text is stored as the payment type when saveInvoice attaches a payment.
		paymentTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Cash", "Cash memo", "Credit Card", "Check", "Cheque",
				"Bank Transfer", "Pay slip", "Other" }));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentTypeComboBox, gridBagConstraints);

		amountPaidLabel.setText("Amount Paid");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(amountPaidLabel, gridBagConstraints);

		paymentAmountField.setMinimumSize(new Dimension(50, 20));
		paymentAmountField.setPreferredSize(new Dimension(75, 20));
		// Any change of the amount paid refreshes the summary, whose advance and amount-received
		// lines show it.
		paymentAmountField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateTotals();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateTotals();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateTotals();
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentAmountField, gridBagConstraints);

		// Starts ticked, but togglePaymentFields unticks and hides it every time the payment
		// fields are toggled, which initUi already does once.
		advancePaymentCheckBox.setSelected(true);
		advancePaymentCheckBox.setText("Add as Advance Payment");
		advancePaymentCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				advancePaymentCheckBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(advancePaymentCheckBox, gridBagConstraints);

		paymentNotesLabel.setText("Notes");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentNotesLabel, gridBagConstraints);

		paymentNotesScroll.setBorder(null);
		paymentNotesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		paymentNotesScroll.setPreferredSize(new Dimension(150, 50));

		paymentNotesArea.setColumns(30);
		paymentNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
		paymentNotesArea.setLineWrap(true);
		paymentNotesArea.setRows(3);
		paymentNotesArea.setWrapStyleWord(true);
		paymentNotesArea.setName("taNotes1"); // NOI18N
		paymentNotesScroll.setViewportView(paymentNotesArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentNotesScroll, gridBagConstraints);

		payPalPanel.setLayout(new GridBagLayout());

		payPalEmailField.setMinimumSize(new Dimension(215, 20));
		payPalEmailField.setPreferredSize(new Dimension(215, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		payPalPanel.add(payPalEmailField, gridBagConstraints);

		payPalCheckBox.setText("Get Paid Online (PayPal)");
		payPalCheckBox.setMaximumSize(new Dimension(170, 23));
		payPalCheckBox.setMinimumSize(new Dimension(170, 23));
		payPalCheckBox.setName("cbIsPaid"); // NOI18N
		payPalCheckBox.setPreferredSize(new Dimension(170, 23));
		// Only changes the visibility of the email field and help icon; whether the invoice asks
		// for online payment is decided in saveInvoice.
		payPalCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				updatePaymentVisibility();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		payPalPanel.add(payPalCheckBox, gridBagConstraints);

		payPalHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		payPalHelpLabel.setToolTipText("<html> In order to receive faster payment via PayPal, insert your PayPal account email address here.  <br>A direct link to this secure online payment system will be available on your invoice. </html>");
		payPalHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		payPalHelpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent evt) {
				payPalHelpLabelMouseExited(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				payPalHelpLabelMouseEntered(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		payPalPanel.add(payPalHelpLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		optionsPanel.add(payPalPanel, gridBagConstraints);

		// Hidden by initUi and shown by showAddPaymentLink, which needs originalInvoice to work
		// out the balance.
		addPaymentLinkLabel.setText("<html><a href=\"url\">Add Payment</a></html>");
		addPaymentLinkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		addPaymentLinkLabel.setMinimumSize(new Dimension(64, 14));
		addPaymentLinkLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				addPaymentLinkLabelMousePressed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 5);
		optionsPanel.add(addPaymentLinkLabel, gridBagConstraints);

		moreOptionsButton.setText("More Options");
		moreOptionsButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
		// The options dialog returns the round-off and no-decimal-quantity choices; setting the
		// hidden checkboxes fires their item listeners, which recalculate.
		moreOptionsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				moreOptionsButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 13, 5, 5);
		optionsPanel.add(moreOptionsButton, gridBagConstraints);

		roundOffCheckBox.setText("Round off the total (no decimals)");
		// Hidden; it changes only through flags in loadFlagSettings and through the More Options
		// dialog.
		roundOffCheckBox.setVisible(false);
		roundOffCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				roundOffCheckBoxItemStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(roundOffCheckBox, gridBagConstraints);

		noDecimalQuantityCheckBox.setText("Do not use decimal places for Quantity");
		// Hidden as well; set from flags in applyFlagSettings, from a loaded document and from
		// More Options.
		noDecimalQuantityCheckBox.setVisible(false);
		noDecimalQuantityCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				noDecimalQuantityCheckBoxItemStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(noDecimalQuantityCheckBox, gridBagConstraints);

		paymentSeparator.setMaximumSize(new Dimension(291, 2));
		paymentSeparator.setMinimumSize(new Dimension(291, 2));
		paymentSeparator.setPreferredSize(new Dimension(291, 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		optionsPanel.add(paymentSeparator, gridBagConstraints);

		shippingUnitLabel.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
		shippingUnitLabel.setMaximumSize(new Dimension(11, 20));
		shippingUnitLabel.setMinimumSize(new Dimension(11, 20));
		shippingUnitLabel.setPreferredSize(new Dimension(11, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 65, 0, 0);
		optionsPanel.add(shippingUnitLabel, gridBagConstraints);

		shippingCheckBox.setText("Add Shipping and Packaging costs");
		shippingCheckBox.setMaximumSize(null);
		shippingCheckBox.setMinimumSize(null);
		shippingCheckBox.setPreferredSize(null);
		// Shows the shipping fields and, outside taxation type 1, preselects the default shipping
		// tax.
		shippingCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				shippingCheckBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(shippingCheckBox, gridBagConstraints);

		shippingField.setMinimumSize(new Dimension(85, 20));
		shippingField.setPreferredSize(new Dimension(85, 20));
		// calculateTotals has to run before updateTotals here, because updateTotals lists the
		// component shares that calculateTotals leaves in extraTaxes for a composed or combined
		// shipping tax.
		shippingField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				calculateTotals();
				updateTotals();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				calculateTotals();
				updateTotals();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				calculateTotals();
				updateTotals();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(shippingField, gridBagConstraints);

		discountPercentLabel.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
		discountPercentLabel.setText("%");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 65, 0, 0);
		optionsPanel.add(discountPercentLabel, gridBagConstraints);

		discountField.setMinimumSize(new Dimension(50, 20));
		discountField.setPreferredSize(new Dimension(50, 20));
		// Recalculates on every edit and pulls an out-of-range percentage back into 0..100
		discountField.getDocument().addDocumentListener(new DocumentListener() {

			// All three handlers do the same work. The line taxes are refreshed first because the
			// whole-document discount changes each line's value; empty or non-numeric text counts
			// as a 0 discount in calculateRowTaxes.
			@Override
			public void insertUpdate(DocumentEvent e) {
				calculateRowTaxes();
				calculateTotals();
				updateTotals();
				// Text that is not a number throws here and is ignored. An out-of-range value such
				// as 150 shows the warning and is then replaced by 100.00, and -5 by 0.00. The
				// replacement is posted with invokeLater because Swing forbids changing a document
				// from inside its own listener; the new text fires this listener again and
				// recalculates with the clamped value.
				try {
					final BigDecimal percentage = new BigDecimal(discountField.getText());
					if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(ONE_HUNDRED) > 0) {
						Messages.showWarningMessage(dialogInstance,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									discountField.setText("0.00");
									discountField.selectAll();
								}
								if (percentage.compareTo(ONE_HUNDRED) > 0) {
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
				// Deleting characters recalculates in the same way; an emptied field leaves the
				// lines with no whole-document discount.
				calculateRowTaxes();
				calculateTotals();
				updateTotals();
				try {
					final BigDecimal percentage = new BigDecimal(discountField.getText());
					if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(ONE_HUNDRED) > 0) {
						Messages.showWarningMessage(dialogInstance,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									discountField.setText("0.00");
									discountField.selectAll();
								}
								if (percentage.compareTo(ONE_HUNDRED) > 0) {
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
				// Plain text fields report content changes as inserts and removes; this handler
				// repeats the same steps for attribute changes.
				calculateRowTaxes();
				calculateTotals();
				updateTotals();
				try {
					final BigDecimal percentage = new BigDecimal(discountField.getText());
					if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(ONE_HUNDRED) > 0) {
						Messages.showWarningMessage(dialogInstance,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									discountField.setText("0.00");
									discountField.selectAll();
								}
								if (percentage.compareTo(ONE_HUNDRED) > 0) {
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
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(discountField, gridBagConstraints);

		discountCheckBox.setText("Discount on ALL");
		discountCheckBox.setMaximumSize(new Dimension(120, 23));
		discountCheckBox.setMinimumSize(new Dimension(120, 23));
		discountCheckBox.setPreferredSize(new Dimension(120, 23));
		discountCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				discountCheckBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(discountCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridheight = 2;
		optionsPanel.add(paymentSpacer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		optionsPanel.add(paymentRowSpacer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		optionsPanel.add(optionsSpacer, gridBagConstraints);

		reverseChargeCheckBox.setText("Subject to Reverse Charges");
		// Reverse charge keeps tax out of the grand total, so toggling it needs only the totals,
		// not new line taxes.
		reverseChargeCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onItemTotalsChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(reverseChargeCheckBox, gridBagConstraints);

		shippingTaxLabel.setText("Shipping tax");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(shippingTaxLabel, gridBagConstraints);

		shippingTaxField.setMinimumSize(new Dimension(85, 20));
		shippingTaxField.setName("tfTax"); // NOI18N
		shippingTaxField.setPreferredSize(new Dimension(85, 20));
		// Leaving the shipping tax field recomputes the shipping tax and the totals.
		shippingTaxField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent evt) {
				onRecalcFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(shippingTaxField, gridBagConstraints);

		cessCheckBox.setText("Show CESS");
		// Toggling cess changes which columns are hidden and whether cess counts in the totals.
		cessCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onCessChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(cessCheckBox, gridBagConstraints);

		// Shown only while cess is shown and the company's state is Kerala; when ticked,
		// exclusive-tax lines are taxed on their value raised by the cess percentage.
		activateKeralaCessCheckBox.setVisible(false);
		activateKeralaCessCheckBox.setText("Activate Kerala 1% Cess");
		activateKeralaCessCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onKeralaCessToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(activateKeralaCessCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		footerPanel.add(optionsPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		contentPanel.add(footerPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		documentPanel.add(contentPanel, gridBagConstraints);

		// The open bottom edge joins the "Document Data" strip to the bordered content panel below
		// it.
		documentDataPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
		documentDataPanel.setLayout(new GridBagLayout());

		documentDataLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		documentDataLabel.setText("Document Data");
		gridBagConstraints = new GridBagConstraints();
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

		// pack sizes the frame from the preferred sizes set above; initUi later wraps the content
		// in a scroll pane and packs again.
		pack();
	}//GEN-END:initComponents

    /**
     * Builds and wires the window. The order matters: suggestNumber and loadGstType read originalInvoice
     * and defaultType. loadCompanyDetails must run before currencySymbol is put on shippingUnitLabel.
     * The decimal filters use decimalPlaces, so they must be applied before the first totals are
     * computed.
     */
    private void initUi() {
        // The glass pane is installed here, before any loader asks it to show a message.
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);
        // Placeholder hint for the client note; the default note is put in right after, which runs
        // the note listener.
        new Placeholder("ex.: Declaration or Terms & Conditions", clientNotesArea);
        markDefaultCheckBox.setVisible(!defaultNote.isEmpty());
        clientNotesArea.setText(defaultNote);
        // Zero-size fonts leave the visible text size to the inline HTML styles that updateTotals
        // writes into these labels.
        subtotalLabel.setFont(new Font("Segoe UI", 0, 0));
        subtotalValueLabel.setFont(new Font("Segoe UI", 0, 0));
        totalLabel.setFont(new Font("Segoe UI", 1, 0));
        totalValueLabel.setFont(new Font("Segoe UI", 1, 0));
        // From here on, anonymous listeners can use dialogInstance as the parent of their
        // messages.
        dialogInstance = this;
        // The content pane built by initComponents is a JPanel; it is wrapped in a scroll pane
        // that becomes the new content pane, so the whole form scrolls on small screens.
        JPanel pmain = (JPanel) getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
        // The edit-client pencil appears only after the client field reports a selection through
        // update().
        editClientLabel.setVisible(false);
        // Registers this window as observer of the client text component, which is how update()
        // gets called.
        clientField.getSbTextField().addObserver(this);
        // DATE PICKERS
        Calendar calendar = Calendar.getInstance();
        // Issue date defaults to today, the due date to 14 days later (the 1st of a month gives
        // the 15th) and the PO date to empty.
        issueDatePicker = new SBDatePicker(calendar.getTime());
        poDatePicker = new SBDatePicker(null);
        calendar.add(Calendar.DATE, 14);
        dueDatePicker = new SBDatePicker(calendar.getTime());
        
        datePanel.add(issueDatePicker);
        
        
        dueDatePanel.add(dueDatePicker);
        poDatePanel.add(poDatePicker);
        // Tab leaves the note areas instead of inserting a tab character.
        SBSwingUtils.tabToTransferFocus(clientNotesArea);
        SBSwingUtils.tabToTransferFocus(privateNotesArea);
        noResultsPanel.setLabel("You haven't added any product/service to this invoice yet.");
        noResultsPanel.setIcon(null);
        // The header goes first because the table has no scroll pane; adding productsTable again
        // moves it from its earlier place to the end, below the no-results panel.
        productsPanel.add(productsTable.getTableHeader());
        productsPanel.add(noResultsPanel);
        productsPanel.add(productsTable);
        addPaymentLinkLabel.setVisible(false);
        clientField.setAddNewActionListener(new AddNewClientListener());
        clientField.setDeleteActionListener(new DeleteClientListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        productField.setDeleteActionListener(new DeleteProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        taxField.setEditActionListener(new EditTaxActionListener(taxField, null));
        
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Popup height is capped on small screens: exactly 768 pixels high gives 350, any other
        // height under 1024 gives half the screen (900 gives 450), and taller screens keep the
        // suggesters' own size.
        if (dim.height == 768) {
            clientField.setMaximumPopupSize(new Dimension(600, 350));
            productField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            clientField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        uomField.setMinimumPopupSize(new Dimension(200, 140));
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Window width is 1000 on a 1024-wide screen, 1088 on any screen wider than 1280 and
        // otherwise 80% of the width, e.g. 1280 gives 1024; the height is always 95% of the
        // screen, e.g. 800 gives 760.
        if (dim.width == 1024) {
            setPreferredSize(new Dimension(1000, (dim.height * 95) / 100));
        } else if (dim.width > 1280) {
            setPreferredSize(new Dimension(1088, (dim.height * 95) / 100));
        } else {
            setPreferredSize(new Dimension((dim.width * 80) / 100, (dim.height * 95) / 100));
        }
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        
        setFieldsEnabled(false);
        
        // Both read defaultType, or originalInvoice's type when an edit has already set it; for
        // the no-argument window this is Invoice.CODE_S.
        suggestNumber();
        loadGstType();
        
        // Preselects the stored default tax in the line tax field; a failed lookup is printed and
        // leaves the field empty.
        try {
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        loadCompanyDetails();
        shippingUnitLabel.setText(currencySymbol);
        // The discount field follows its checkbox and stays hidden until "Discount on ALL" is
        // ticked.
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());
        
        // Price, quantity, discount, shipping and payment fields are filtered to numbers with
        // decimalPlaces as it stands now; quantity shares the money scale here.
        SBSwingUtils.restrictToNumeric(unitPriceField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(quantityField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(discountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(shippingField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(paymentAmountField, decimalPlaces);
        
        // First totals with an empty table, which also disables the preview button and shows the
        // empty-results panel.
        calculateTotals();
        updateTotals();
        togglePaymentFields();
        SBSwingUtils.gatePaidFeature(payPalCheckBox);
        updatePaymentVisibility();
        // Decides where focus goes after the client field.
        gstRegistered = Invoice.usesPoNumber(Common.connection);
        // Does nothing unless a product is already selected in the product field.
        fillFromProduct();
        // Attached only now, so the values set above did not pass through updateAddButtonState;
        // ADD is already disabled by setFieldsEnabled(false).
        addTextChangeListeners();
        addDateWarningListeners();
        clientField.getSbTextField().requestFocus();
        // In the free edition, more than Common.freeDocsLimit documents this month shows the limit
        // message. It is posted with invokeLater so it appears after construction, option index 1
        // opens registration, and the window is disposed whichever option is chosen.
        if (Common.indiaEdition && Common.config.getFlag("india").equals("free")
                && Invoice.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueGstInvoice.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>",
                            "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium")) {
                        new JDialogRegister(JDialogIssueGstInvoice.this, true, true).setVisible(true);
                    }
                    dispose();
                }
            });
        }
        // Without the india flag, a license status above 15 together with at least
        // MAX_FREE_DOCUMENTS stored documents (the count is greater than the maximum minus one)
        // shows the registration message, again disposing the window either way.
        if (Common.config.getFlag("india").isEmpty() && Common.getLicenseStatus(Common.connection) > 15
                && Invoice.countAllDocuments(Common.connection.getConnection()) > (JDialogTrial.MAX_FREE_DOCUMENTS - 1)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueGstInvoice.this, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>",
                            "Information", new String[]{"Cancel", "Register"}, "Register")) {
                        new JDialogRegister(JDialogIssueGstInvoice.this, true, true).setVisible(true);
                    }
                    dispose();
                }
            });
        }
        // pack lays the form out at its preferred size; the preferred width is then widened by
        // 200, e.g. 1088 becomes 1288, and used both as preferred size and as the current size.
        this.pack();
        try {
            Dimension pref = this.getPreferredSize();
            int newWidth = ((int) pref.getWidth()) + 200;
            Dimension pref2 = new Dimension(newWidth, (int) pref.getHeight());
            this.setPreferredSize(pref2);
            this.setSize(pref2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Copies the stored settings from flags into the form. An edited invoice uses its own flag
     * here, so it reopens with the options it was issued with.
     */
    private void loadFlagSettings() {
        if (flags == null) {
            flags = getLastFlag();
        }
        // originalInvoice is set only for edits, by the constructor and by loadInvoiceForEdit
        // before it calls this method.
        if (originalInvoice != null) {
            flags = originalInvoice.getFlag();
        }
        // setSelected fires the round-off item listener, which recalculates when the state really
        // changes.
        roundOffCheckBox.setSelected(flags.isTotalWithoutDecimals());
        // setSelected does not fire the shipping checkbox's action listener, so the shipping
        // widgets' visibility is set by hand below.
        shippingCheckBox.setSelected(flags.isShowShipping());
        // Default shipping price at the document scale, e.g. 50 becomes "50.00" with 2 decimals;
        // the text change runs the shipping listener, which recalculates the totals.
        shippingField.setText(flags.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        shippingField.setVisible(shippingCheckBox.isSelected());
        shippingUnitLabel.setVisible(shippingCheckBox.isSelected());
        // Under taxation type 1 the shipping-tax widgets stay hidden whatever the shipping box
        // says.
        if (Common.companyDetails.getTaxationType() != 1) {
            shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
            shippingTaxField.setVisible(shippingCheckBox.isSelected());
        }
        // With prefixes on, the number field is limited to 5 characters. Replacing its document
        // empties it, so the current number is read first and put back cut to its first 5
        // characters, e.g. "INV12345" becomes "INV12".
        if (flags.isDocumentPrefix()) {
            documentNumberLabel.setText("Prefix and Doc No");
            String currentInvoiceNumber = numberField.getText();
            numberField.setDocument(new JTextFieldLimit(5));
            if (currentInvoiceNumber != null && currentInvoiceNumber.length() > 0) {
                if (currentInvoiceNumber.length() > 5) {
                    currentInvoiceNumber = currentInvoiceNumber.substring(0, 5);
                }
                numberField.setText(currentInvoiceNumber);
            }
            updatePrefix();
            if (flags.getPrefixSeparator() != null) {
                numberSeparatorLabel.setText(flags.getPrefixSeparator());
            }
        } else {
            // Without prefixes, the number field takes the width of both fields.
            numberPrefixField.setVisible(false);
            numberSeparatorLabel.setVisible(false);
            numberField.setPreferredSize(new Dimension(200, 20));
        }
        // A non-empty custom label replaces "Note for Client".
        if (flags.getClientNoteLabel() != null && !"".equals(flags.getClientNoteLabel())) {
            clientNoteLabel.setText(flags.getClientNoteLabel());
        }
        inclusiveTaxLabel.setVisible(flags.isInclusiveTax());
        if (flags.isHindiKeyboard()) {
            productField.getSbTextField().setFont(new Font("Shivaji02", 0, 11));
            clientNotesArea.setFont(new Font("Shivaji02", 0, 11));
        }
        // Totals are recomputed because shipping and round-off may have changed above.
        calculateTotals();
        updateTotals();
    }
    
    /**
     * Fills the prefix field. A new document gets today's date in the short format when
     * prefixAsDate is set, otherwise the most recent stored prefix, and falls back to the text the
     * field already held; an edit keeps the field's current text, which the loader has set from
     * the invoice.
     */
    private void updatePrefix() {
        String currentPrefix = numberPrefixField.getText();
        // Replacing the document empties the field and caps it at 13 characters, which is why the
        // current text was read first.
        numberPrefixField.setDocument(new JTextFieldLimit(13));
        
        // A copy is not an edit, so a duplicated invoice's prefix is replaced here as well.
        if (flags.isPrefixAsDate() && !isEdit()) {
            numberPrefixField.setText(Common.shortDateFormat2.format(new Date()));
        } else if (!flags.isPrefixAsDate() && !isEdit()) {
            String prefix = null;
            try {
                prefix = Invoice.findLatestNumberPrefix(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (prefix != null) {
                numberPrefixField.setText(prefix);
            } else {
                numberPrefixField.setText(currentPrefix);
            }
        } else if (isEdit()) {
            numberPrefixField.setText(currentPrefix);
        }
    }
    
    /**
     * Writes a copy of flags with id 0 and the current round-off, shipping choice and shipping
     * price, makes it the shared Common.flag and returns the latest flag read back; when saving
     * fails it returns flags unchanged.
     */
    private FlagEntity saveFlag() {
        try {
            BigDecimal shippingPrice = BigDecimal.ZERO;
            // An empty or invalid shipping price is saved as 0.
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception e) {
            }
            Flag flag = new Flag(flags);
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
        return flags;
    }
    
    /**
     * Only SQLException is caught; with no company row, companyDetails stays null and
     * currencySymbol becomes empty.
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
     * Suggests the next number for the current type: the highest numeric part among stored,
     * non-deleted numbers of that type plus 1, behind the letter part of a stored number. The help
     * icon's tooltip then names the last number used.
     */
    private void suggestNumber() {
        String type = defaultType;
        if (originalInvoice != null) {
            type = originalInvoice.getType();
        }
        // Only SQLException from creating the DAO or running the query is caught here; the flag
        // and fiscal-year lookups have their own handlers.
        try {
            int max = 0;
            String letters = "";
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            Flag flag = null;
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int fromId = 0;
            // With per-fiscal-year numbering, only invoices whose id is above the active year's
            // reset id are counted, so numbering starts again at 1 in a new year; without an
            // active year fromId stays 0 and every invoice counts.
            if (flag != null && flag.isResetNumberingFy()) {
                FiscYear fy = null;
                try {
                    fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "invoice_" + type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (fy != null) {
                    fromId = fy.getResetNumberFromId();
                }
            }
            // Highest numeric part of the numbers (letters stripped) and their letter part (digits stripped)
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM invoices WHERE deleted='n' AND type = ? "+"AND id > " + fromId, type);
            // The query returns one row: the largest number left after removing letters, and the
            // text left after removing digits. Stored "INV7" and "INV12" give 12, and a letter
            // part "INV" gives the suggestion "INV13". A value that cannot be parsed leaves max at
            // 0 and the suggestion at 1.
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception e) {
                }
            }
            Integer suggestedNumber = max + 1;
            numberField.setText(letters + suggestedNumber.toString());
            // A suggestion of 1 has no previous number to report, so the generic tooltip is kept.
            if (suggestedNumber == 1) {
                numberHelpLabel.setToolTipText("You may change the suggested invoice number according to your preferences");
            } else {
                numberHelpLabel.setToolTipText("Your last invoice number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Preselects goods or services from the latest invoice of the same type: "s" selects services,
     * and any other value or a failed lookup selects goods.
     */
    private void loadGstType() {
        int result = 0;
        String type = defaultType;
        if (originalInvoice != null) {
            type = originalInvoice.getType();
        }
        try {
            String gstType = Invoice.findLatestGstType(Common.connection.getConnection(), type);
            if ("s".equals(gstType)) {
                result = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // gstTypeIndex is set before the combo, so the combo's listener sees no change and does
        // not offer to clear the lines.
        gstTypeIndex = result;
        gstTypeComboBox.setSelectedIndex(result);
    }
    
    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            // With text already typed, the handler only moves focus on to the PO number or product
            // field.
            if (!clientField.getText().isEmpty()) {
                if (gstRegistered) {
                    poNumberField.requestFocus();
                } else {
                    productField.getSbTextField().requestFocus();
                }
            } else {
                // With an empty field the client dialog opens blank; a saved client is selected,
                // focus moves on and its addresses are loaded.
                JDialogClientData jDialogClientData = new JDialogClientData(JDialogIssueGstInvoice.this, true);
                jDialogClientData.setVisible(true);
                if (jDialogClientData.saved) {
                    Client c = jDialogClientData.getClient();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    clientField.getSbTextField().transferFocus();
                    updateClientAddresses();
                }
            }
        }
    }

    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Client c = (Client) item.getObj();
                // Answer 0 is the first option. If removing the client fails, it is marked deleted
                // instead.
                if (0 == Messages.askQuestion(JDialogIssueGstInvoice.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning")) {
                    try {
                        c.remove();
                    } catch (Exception e1) {
                        c.updateDeletedFlag(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstInvoice.this, e1.getMessage(), "Error");
            }
            // The address label and edit icon are cleared even when the deletion was declined.
            clientAddressLabel.setText("");
            editClientLabel.setVisible(false);
        }
    }
    
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            // Modal tax dialog; resultTax stays null when nothing was saved, otherwise the new tax
            // is selected and its text selected for overtyping.
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueGstInvoice.this, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.resultTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }

    /**
     * Called when the Add product button is clicked. It validates the entered product information and, if correct, adds the product to the table model
     * and triggers a re-calculation of the taxes.
     *
     * @param evt Indicates an add product action
     */
    private void addProduct(ActionEvent evt) {

        // Checks run in the order client, place of supply, product name, quantity, price, tax and
        // cess; the first failure shows a message and returns before the table is touched.
        try {
            AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();

            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Client for your invoice!", "Error");
                return;
            }

            AutosuggesterItem selectedState = supplyStateField.getSbTextField().getSelectedItem();

            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your invoice!", "Error");
                return;
            }

            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your quote", "Warning");
                return;
            }
            BigDecimal quantity = BigDecimal.ZERO;

            try {
                quantity = new BigDecimal(quantityField.getText());
                if (quantity.compareTo(BigDecimal.ZERO) == 0) { //quantity zero check
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }

            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }

            // The product is looked up by name: the selected suggestion's name when there is one,
            // otherwise the typed text; no match means a new product object is built below.
            ProductEntity pe = null;
            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();
            String name = productField.getText();
            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
            }
            pe = Product.findByName(Common.connection.getConnection(), name);
            Product product = (pe == null) ? null : new Product(pe);

            Tax tax;
            // Under taxation type 1 every line uses Common.exemptTax and no tax has to be
            // selected.
            if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
                tax = Common.exemptTax;
            } else {
                AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                    return;
                }
                tax = new Tax((TaxEntity) selectedItem.getObj());
            }

            if (product == null) {
                // A product not found by name exists only in memory, with the typed price and tax,
                // type "p" and deleted 'y', until the save setting below decides otherwise.
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setDeleted("y");
                product.setType("p");

                if (Common.config.getFlag("ask_products").equals("true")) {
                    /*
                     * The question about saving a new product is asked only while "ask_products" is set, otherwise the stored answer is used
                     */
                    JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(dialogInstance, "Would you like to save this product/service to the database?", "ask_products");
                    q.setVisible(true);
                    Common.config.setFlag("save_products", ((q.getAnswer()) ? "true" : "false"));
                }

                /*
                 * Set as deleted = 'n' (not deleted) to insert the product in the database later upon saving
                 */
                product.setDeleted(Common.config.getFlag("save_products").equals("true") ? "n" : "y");
            } else if (product.getType() == null || "".equals(product.getType())) {
                // A stored product without a type is treated as a product rather than a service.
                product.setType("p");
            }

            // fillFromProduct encodes newlines as character 0 so a multi-line description fits the
            // single-line field; they are turned back into CRLF here.
            String empty = Character.toString((char) 0);
            product.setDescription(descriptionField.getText().replace(empty, "\r\n"));
            product.setMeasuringUnit(uomField.getText());
            BigDecimal cessPercent = BigDecimal.ZERO;
            // Cess is read only while "Show CESS" is ticked; an empty field means 0, and a
            // negative or unparsable value keeps focus in the cess field.
            if (cessCheckBox.isSelected() && cessField.getText() != null && !"".equals(cessField.getText())) {
                try {
                    cessPercent = new BigDecimal(cessField.getText());
                    if (cessPercent.compareTo(BigDecimal.ZERO) < 0) {
                        Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                        cessField.requestFocus();
                        cessField.selectAll();
                        return;
                    }
                } catch (Exception ex) {
                    cessField.requestFocus();
                    cessField.selectAll();
                    Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                    return;
                }
            }

            // Line value before tax at the document scale, e.g. 3 × 199.99 = 599.97.
            BigDecimal value = quantity.multiply(price).setScale(this.decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;

            /*
             * Tax value
             */
            if (tax.getType().equals("normal")) {
                // Inclusive prices already contain tax and cess, so both are taken out with the
                // divisor 100 + tax + cess. 118 at 18% without cess gives 100 and a tax of 18; 119
                // at 18% with 1% cess also gives 100 and 18. Ten decimal places keep precision
                // until the rounding further down.
                if (flags.isInclusiveTax()) { //inclusive Tax
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {// exclusive Tax
                    // Kerala cess raises the taxable base by the cess percentage: 100 with 1% cess
                    // at 18% becomes 101 and a tax of 18.18.
                    if (activateKeralaCessCheckBox.isSelected()) {
                        BigDecimal newValue = value.multiply(HUNDRED.add(cessPercent)).divide(HUNDRED);
                        taxValue = newValue.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    } else {
                        // Exclusive tax on the plain value, e.g. 100 at 18% gives 18.
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                }
                /*
                 * Composed tax: component taxes applied one after another
                 */
            } else if (tax.getType().equals("composed")) {
                // Components of 10% then 5% on 100: in explicit order each is taken from what
                // remains (10 leaves 90, 4.5 leaves 85.5, tax 100 − 85.5 = 14.5); with tax on
                // taxable value each is added (10 gives 110, 5.5 gives 115.5, tax 15.5); otherwise
                // each share is worked out on 100 and the total is the composed tax's own rate of
                // 100. Shares are written into each TaxEntity.
                combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                //taxable value to be used for every tax, after apply the tax percent and before substraction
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
                    taxValue = value.subtract(taxValue);//total taxable amount - last tax obtained = total tax for this combined tax
                } else if (tax.isTaxOnTaxableValue()) {
                    taxValue = taxValue.subtract(value);
                } else {
                    taxValue = ((value.multiply(tax.getTaxPercentage())).divide(HUNDRED));
                }
                /*
                 *  Combined tax: each further tax is applied on the accumulated tax
                 */
            } else { //combined
                // The first component applies to the value and each later one to the tax
                // accumulated so far: 10% then 5% on 100 gives 10, then 0.5, a tax of 10.5.
                combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                combined.get(0).setTaxValue(taxValue);
                for (int i = 1; i < combined.size(); i++) {
                    BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                    combined.get(i).setTaxValue(tv);
                    taxValue = taxValue.add(tv);
                }
            }

            // With decimals turned off the quantity is rounded to a whole number, e.g. 2.5 becomes
            // 3 under HALF_UP.
            int quantityPrecision = decimalPlaces;
            if (noDecimalQuantityCheckBox.isSelected()) { //Don't use decimals. Round to the nearest integer value.
                quantityPrecision = 0;
            }

            // With split CGST on exclusive prices the tax keeps full precision so each half is
            // rounded on its own; otherwise it is rounded here. At 18% of 10.25 the raw 1.845
            // gives halves of 0.92 each, while rounding first gives 1.85 and halves of 0.93.
            if (!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {  //no split CGST calculation: round the tax per line
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            /*
             * Split tax into IGST, CGST and SGST
             */
            if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                // Only a positive tax is split; a zero tax leaves all three parts at 0. Within the
                // same state 18.00 becomes 9.00 CGST and 9.00 SGST; another state or an SEZ client
                // puts all of it into IGST.
                if (intraState && !interState) {
                    valueCGst = (taxValue.divide(TWO)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = (taxValue.divide(TWO)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                } else {
                    valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                }
            }

            // Services carry a SAC code and everything else an HSN code, in the same column.
            String hsnSac = product.getHsn();
            if ("s".equals(product.getType())) {
                hsnSac = product.getSac();
            }

            // Appended to records, the list ProductsTableModel returns, so the model needs only
            // the insert event that follows.
            records.add(new InvoiceGstProductRecord(product.getId(), product, product.getName(), hsnSac, product.getDescription(),
                    quantity.toString(), quantityPrecision, price, value, taxValue, valueCGst, valueSGst, valueIGst, tax,
                    BigDecimal.ZERO, combined, product.getMeasuringUnit(), decimalPlaces,
                    product.getType(), product.getSku(), product.getPurchaseRate(), false, BigDecimal.ZERO, cessPercent));

            ProductsTableModel ptm = (ProductsTableModel) this.productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            SBTableUtilities.updateRowHeight(this.productsTable, ptm.getRowCount() - 1, SBJTable.defaultRowHeight);
            // Every line is recomputed so the whole-document discount also reaches the new one.
            calculateRowTaxes();
            calculateTotals();
            updateTotals();
            // clear input fields
            productField.setText("");
            quantityField.setText("");
            unitPriceField.setText("");
            taxField.setText("");
            descriptionField.setText("");
            uomField.setText("");
            cessField.setText("");
            // The tax field goes back to the stored default tax, as in initUi, ready for the next
            // line.
            try {
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    taxField.selectItem(new AutosuggesterItem(taxDefault.getId(), taxDefault.getTaxName() + " %", taxDefault.getTaxPercentage() + "", taxDefault), taxDefault.getTaxPercentage() + "");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            productField.getSbTextField().requestFocus();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the product field loses the focus permanently, fills the rest of the product fields.
     *
     * @param evt Indicates the field to focus lost
     */
    private void onProductFocusLost(FocusEvent evt) {
        // Temporary focus loss, such as another window taking focus, is ignored so the fields are
        // not filled again in the middle of a selection.
        if (evt.isTemporary()) {
            return;
        }

        fillFromProduct();

    }

    /**
     * When the client field loses the focus this method uses the selected client, or offers to create a new client from the typed name.
     *
     * @param evt Indicates the field to focus lost
     */
    private void onClientFocusLost(FocusEvent evt) {

        // The loaders also call this with a null event, to load addresses and recompute the lines
        // for a client they have selected.
        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();

        // Focus moves on first, before any dialog opens.
        if (gstRegistered) {
            poNumberField.requestFocus();
        } else {
            productField.getSbTextField().requestFocus();
        }

        if (selectedClient == null) {
            if (!clientField.getText().isEmpty()) {
                try {
                    // When a client with the typed name already exists, the field is emptied, so
                    // the dialog then opens with an empty name.
                    if (Client.countByName(Common.connection.getConnection(), clientField.getText()) > 0) {
                        clientField.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JDialogClientData cd = new JDialogClientData(this, true);

                cd.setName(clientField.getText());
                cd.setVisible(true);

                // Only a saved dialog selects the new client and unlocks product entry; a
                // cancelled one leaves the client unselected.
                if (cd.saved == true) {
                    Client c = cd.getClient();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    updateClientAddresses();
                    applyClientSelection();
                }
            }
        } else {
            updateClientAddresses();
            applyClientSelection();
        }
    }

    /**
     * Extract the addresses of a client and adds them to the client addresses combo box.
     */
    private void updateClientAddresses() {
        // Rebuilds the ship-to list for the selected client, suggests a place of supply and sets
        // interState and intraState. It returns at once while the same client stays selected, so
        // repeated focus changes do not reset a chosen address.
        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();

        if (selectedClient != null) {
            if (selectedClientId == selectedClient.getId()) { //No need to refresh the values just yet
                return;
            }
            selectedClientId = selectedClient.getId();
            addresses.clear();
            // A fresh empty model goes in before filling. Each label is added to the combo before
            // its StateItem is added to addresses, so the selection event fired by the first
            // addItem finds addresses empty; onShipToChanged returns for that case.
            addressComboBox.setModel(new DefaultComboBoxModel<>());
            // The client is loaded by id so the latest stored addresses are used.
            Client client = new Client(selectedClient.getId());

            //Shipping address
            boolean shipAddress = false;
            // Up to four entries in this order: shipping, billing, second shipping, third
            // shipping. An entry is kept only when at least one of address, zip, city or state is
            // present, and its HTML (address, zip, then city and state, inside html tags) is kept
            // for the label.
            StringBuilder shipping = new StringBuilder();
            shipping.append("<html>");
            StateItem itemShip = new StateItem();
            itemShip.setClientName(client.getShippingName());
            if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
                shipAddress = true;
                shipping.append(client.getShippingAddress()).append("<br />");
                itemShip.setAddress(client.getShippingAddress());
            }
            if (client.getShippingZip() != null && !"".equals(client.getShippingZip())) {
                shipAddress = true;
                shipping.append(client.getShippingZip()).append(" ");
                itemShip.setZip(client.getShippingZip());
            }
            // The shipping state counts only when its country or state name is not blank, so a
            // blank state record does not make this entry.
            if ((client.getShippingState() != null) && ((client.getShippingState().getCountry() != null
                    && !"".equals(client.getShippingState().getCountry().trim()))
                    || (client.getShippingState().getState() != null
                    && !"".equals(client.getShippingState().getState().trim())))) {
                itemShip.setState(client.getShippingState());
                if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingState().getCity()).append(", ");
                    itemShip.setCity(client.getShippingState().getCity());
                }
                if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingState().getState());
                    itemShip.setStateName(client.getShippingState().getState());
                }
            }
            shipping.append("</html>");
            if (shipAddress == true) {
                itemShip.setShipping(shipping.toString());

                StringBuilder cb = new StringBuilder();
                cb.append("<html><b>Address #");
                // Numbering follows the entries actually added, e.g. without a shipping address
                // the billing entry becomes "Address #1".
                cb.append(addresses.size() + 1);
                cb.append("</b>: ");
                if (itemShip.getCity() != null) {
                    cb.append(itemShip.getCity()).append(" / ");
                }
                if (itemShip.getStateName() != null) {
                    cb.append(itemShip.getStateName());
                }
                cb.append("</html>");

                addressComboBox.addItem(cb.toString());
                addresses.add(itemShip);
            }

            //Billing address
            boolean billAddress = false;
            StringBuilder billing = new StringBuilder();
            billing.append("<html>");
            StateItem itemBill = new StateItem();
            itemBill.setClientName(client.getName());
            if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
                billAddress = true;
                billing.append(client.getBillingAddress()).append("<br />");
                itemBill.setAddress(client.getBillingAddress());
            }
            if (client.getBillingZip() != null && !"".equals(client.getBillingZip())) {
                billAddress = true;
                billing.append(client.getBillingZip()).append(" ");
                itemBill.setZip(client.getBillingZip());
            }
            // The billing state is used whenever it exists, without the blank check applied to the
            // shipping state.
            if (client.getBillingState() != null) {
                itemBill.setState(client.getBillingState());
                if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                    billAddress = true;
                    billing.append(client.getBillingState().getCity()).append(", ");
                    itemBill.setCity(client.getBillingState().getCity());
                }
                if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                    billAddress = true;
                    billing.append(client.getBillingState().getState());
                    itemBill.setStateName(client.getBillingState().getState());
                }
            }
            billing.append("</html>");
            if (billAddress == true) {

                itemBill.setShipping(billing.toString());

                StringBuilder cb = new StringBuilder();
                cb.append("<html><b>Address #");
                cb.append(addresses.size() + 1);
                cb.append("</b>: ");
                if (itemBill.getCity() != null) {
                    cb.append(itemBill.getCity()).append(" / ");
                }
                if (itemBill.getStateName() != null) {
                    cb.append(itemBill.getStateName());
                }
                cb.append("</html>");
                addressComboBox.addItem(cb.toString());
                addresses.add(itemBill);
            }

            //Shipping addresses 2-3
            if (client.isShipAddress2() == true) {
                boolean ship2 = false;
                StringBuilder shipping2 = new StringBuilder();
                shipping2.append("<html>");
                StateItem itemShip2 = new StateItem();
                itemShip2.setClientName(client.getShippingName2());
                if (client.getShippingAddress2() != null && !client.getShippingAddress2().isEmpty()) {
                    ship2 = true;
                    shipping2.append(client.getShippingAddress2()).append("<br />");
                    itemShip2.setAddress(client.getShippingAddress2());
                }
                if (client.getShippingZip2() != null && !"".equals(client.getShippingZip2())) {
                    ship2 = true;
                    shipping2.append(client.getShippingZip2()).append(" ");
                    itemShip2.setZip(client.getShippingZip2());
                }
                if (client.getShippingState2() != null) {
                    itemShip2.setState(client.getShippingState2());
                    if (client.getShippingState2().getCity() != null && !client.getShippingState2().getCity().isEmpty()) {
                        ship2 = true;
                        shipping2.append(client.getShippingState2().getCity()).append(", ");
                        itemShip2.setCity(client.getShippingState2().getCity());
                    }
                    if (client.getShippingState2().getState() != null && !client.getShippingState2().getState().isEmpty()) {
                        ship2 = true;
                        shipping2.append(client.getShippingState2().getState());
                        itemShip2.setStateName(client.getShippingState2().getState());
                    }
                }
                shipping2.append("</html>");
                if (ship2 == true) {
                    itemShip2.setShipping(shipping2.toString());
                    StringBuilder cb = new StringBuilder();
                    cb.append("<html><b>Address #");
                    cb.append(addresses.size() + 1);
                    cb.append("</b>: ");
                    if (itemShip2.getCity() != null) {
                        cb.append(itemShip2.getCity()).append(" / ");
                    }
                    if (itemShip2.getStateName() != null) {
                        cb.append(itemShip2.getStateName());
                    }
                    cb.append("</html>");
                    addressComboBox.addItem(cb.toString());
                    addresses.add(itemShip2);
                }
            }

            if (client.isShipAddress3() == true) {
                boolean ship3 = false;
                StringBuilder shipping3 = new StringBuilder();
                shipping3.append("<html>");
                StateItem itemShip3 = new StateItem();
                itemShip3.setClientName(client.getShippingName3());
                if (client.getShippingAddress3() != null && !client.getShippingAddress3().isEmpty()) {
                    ship3 = true;
                    shipping3.append(client.getShippingAddress3()).append("<br />");
                    itemShip3.setAddress(client.getShippingAddress3());
                }
                if (client.getShippingZip3() != null && !"".equals(client.getShippingZip3())) {
                    ship3 = true;
                    shipping3.append(client.getShippingZip3()).append(" ");
                    itemShip3.setZip(client.getShippingZip3());
                }
                if (client.getShippingState3() != null) {
                    itemShip3.setState(client.getShippingState3());
                    if (client.getShippingState3().getCity() != null && !client.getShippingState3().getCity().isEmpty()) {
                        ship3 = true;
                        shipping3.append(client.getShippingState3().getCity()).append(", ");
                        itemShip3.setCity(client.getShippingState3().getCity());
                    }
                    if (client.getShippingState3().getState() != null && !client.getShippingState3().getState().isEmpty()) {
                        ship3 = true;
                        shipping3.append(client.getShippingState3().getState());
                        itemShip3.setStateName(client.getShippingState3().getState());
                    }
                }
                shipping3.append("</html>");
                if (ship3 == true) {
                    itemShip3.setShipping(shipping3.toString());
                    StringBuilder cb = new StringBuilder();
                    cb.append("<html><b>Address #");
                    cb.append(addresses.size() + 1);
                    cb.append("</b>: ");
                    if (itemShip3.getCity() != null) {
                        cb.append(itemShip3.getCity()).append(" / ");
                    }
                    if (itemShip3.getStateName() != null) {
                        cb.append(itemShip3.getStateName());
                    }
                    cb.append("</html>");
                    addressComboBox.addItem(cb.toString());
                    addresses.add(itemShip3);
                }
            }

            //Changes the suggested place of supply per invoice.
            if ((client.getShippingState() != null) && ((client.getShippingState().getCountry() != null
                    && !"".equals(client.getShippingState().getCountry().trim()))
                    || (client.getShippingState().getState() != null
                    && !"".equals(client.getShippingState().getState().trim())))) {
                // Place of supply follows the shipping state when it is usable and the billing
                // state otherwise; a country that Common.isIndia rejects selects "Outside India",
                // and with neither state the field keeps its value.
                if (Common.isIndia(client.getShippingState().getCountry())) {
                    supplyStateField.setSelectedItem(client.getShippingState().getState());
                } else {
                    supplyStateField.setSelectedItem("Outside India");
                }
                supplyStateField.requestFocus();
            } else {
                if (client.getBillingState() != null) {
                    if (Common.isIndia(client.getBillingState().getCountry())) {
                        supplyStateField.setSelectedItem(client.getBillingState().getState());
                    } else {
                        supplyStateField.setSelectedItem("Outside India");
                    }
                    supplyStateField.requestFocus();
                }
            }

            // An SEZ client forces IGST; intraState compares the company's state with the client's
            // billing state, never with a shipping state.
            interState = client.isSez();
            intraState = State.sameState(companyDetails.getState(), client.getBillingState());

            // Shows the first entry in the label, the one selected by the first addItem.
            if (!addresses.isEmpty()) {
                int selectedIdx = addressComboBox.getSelectedIndex();
                if (selectedIdx < addresses.size()) {
                    String selected = addresses.get(selectedIdx).getShipping();
                    clientAddressLabel.setForeground(Color.GRAY);
                    // The stored HTML is unwrapped by dropping the leading "<html>" (6 characters)
                    // and trailing "</html>" (7), e.g. "<html>A<br />B</html>" becomes "A<br />B",
                    // and rewrapped after "Ship To:".
                    clientAddressLabel.setText("<html> Ship To: " + selected.substring(0, selected.length() - 7).substring(6) + "</html>");
                }
            }
        }
    }


    /**
     * Edits the selected client; saveInvoice calls it with a null event when the client has no
     * usable address.
     */
    private void openClientDialog(MouseEvent evt) {
		AutosuggesterItem asi = clientField.getSbTextField().getSelectedItem();
		
		if(asi == null) {
			Messages.showMessage(this, "Please select a Client for your invoice!", "Error");
			return;
		}
		
		Client selectedClient = (Client) asi.getObj();
		
		// Reloaded by id so the dialog edits the stored data rather than the copy held by the
		// suggester.
		Client freshClient = new Client(selectedClient.getId());
		JDialogClientData jdcd = new JDialogClientData(this, true, freshClient, true);
		jdcd.setVisible(true);
		
		// Resetting selectedClientId defeats the same-client shortcut, so the edited addresses are
		// read again.
		if(jdcd.saved) {
			selectedClientId = -1;
			updateClientAddresses();
		}
    }
    
    private void numberHelpLabelMouseEntered(MouseEvent evt) {
		// The ToolTipManager is shared by the whole application. The current initial delay is
		// stored in savedToolTipDelay before it is set to 0. savedToolTipDelay is only overwritten
		// when the delay is above 0, so entering a second label while the delay is already 0 keeps
		// the real value. For example, a delay of 750 stays 750 and does not become 0.
		savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    /**
     * A saved delay of 0 means none was recorded, and the shared delay is then left as it is.
     */
    private void numberHelpLabelMouseExited(MouseEvent evt) {
		if(savedToolTipDelay > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }
    
    /**
     * Closing asks for confirmation only when no estimate is loaded and at least one item or a
     * client has been entered. Any answer other than the first option switches to
     * DO_NOTHING_ON_CLOSE, which cancels this close. The invokeLater restores DISPOSE_ON_CLOSE
     * after the event finishes, so the next close attempt prompts or closes normally.
     * estimate is cleared in every case, including when the close is cancelled.
     */
    private void formWindowClosing(WindowEvent evt) {
        // An unsaved invoice with data asks before closing; the close is cancelled for this event only
        if(originalInvoice == null && (records.size() > 0 || clientField.getSbTextField().getSelectedItem() != null)
                && Messages.askQuestion(this, "You have already entered information on this invoice. You will    \nlose all data by closing the form.\nAre you sure you want to close the window?", "Confirmation") != 0) {
            // An edited invoice never prompts; the question is asked only when the earlier
            // conditions hold, because && stops at the first false one.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JDialogIssueGstInvoice.this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                }
            });
        }
        invoice = null;
    }
    
    private void productHelpLabelMouseEntered(MouseEvent evt) {
		// Same shared tooltip delay handling as the number help label: the positive delay is saved
		// in savedToolTipDelay before forcing 0.
		savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void productHelpLabelMouseExited(MouseEvent evt) {
		if(savedToolTipDelay > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }
    
    /**
     * Same order of checks as updateAddButtonState, so the message names the first condition that
     * keeps ADD disabled; client and place of supply are not part of these checks.
     */
    private void validateNewProductItem(MouseEvent evt) {
        // Explains why the add button is disabled
        if(!addButton.isEnabled()) {
            if(productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your invoice", "Warning");
                return;
            }
            
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                if(quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch(NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }
            
            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(unitPriceField.getText());
            } catch(NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }
            
            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if(selectedItem == null) {
                Messages.showWarningMessage(this, "Please select a tax!", "Warning");
            }
        }
    }
    
    /**
     * Clearing the text fires the discount listener when the field held a value, which recomputes
     * the lines without the old percentage; the totals are rebuilt here in any case.
     */
    private void discountCheckBoxActionPerformed(ActionEvent evt) {
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());
        discountField.setText("");
        calculateTotals();
        updateTotals();
        
        if(discountCheckBox.isSelected()) {
        	discountField.requestFocus();
        	discountField.selectAll();
        }
    }
    
    private void poNumberHelpLabelMouseEntered(MouseEvent evt) {
		// Same shared tooltip delay handling as the number help label.
		savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void poNumberHelpLabelMouseExited(MouseEvent evt) {
		if(savedToolTipDelay > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }
    
    private void focusAddButton(FocusEvent evt) {
        if(addButton.isEnabled()) {
            addButton.requestFocus();
        } else {
            discountCheckBox.requestFocus();
        }
    }
    
    private void shippingCheckBoxActionPerformed(ActionEvent evt) {
        shippingField.setVisible(shippingCheckBox.isSelected());
        shippingUnitLabel.setVisible(shippingCheckBox.isSelected());
        
        if(Common.companyDetails.getTaxationType() != 1) {
			shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
			shippingTaxField.setVisible(shippingCheckBox.isSelected());
	        
			// A shipping tax is preselected only when none is chosen yet, using Common.defaultTax.
			if(shippingCheckBox.isSelected()) {
				AutosuggesterItem selectedShipTax = shippingTaxField.getSbTextField().getSelectedItem();
				
				if(selectedShipTax == null) {
					shippingTaxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(), Common.defaultTax.getTaxName() + " %", Common.defaultTax.getTaxPercentage() + "", Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
				}
			}
        }
        
        calculateTotals();
        updateTotals();
        
        if(shippingCheckBox.isSelected()) {
        	shippingField.requestFocus();
        	shippingField.selectAll();
        }
    }
    
    /**
     * The dialog is modal; only a saved result is copied into the hidden checkboxes, whose item
     * listeners then recalculate.
     */
    private void moreOptionsButtonActionPerformed(ActionEvent evt) {
		JDialogDocumentOptions jdo = new JDialogDocumentOptions(this, true, roundOffCheckBox.isSelected(), noDecimalQuantityCheckBox.isSelected(), allowDecimalQuantity);
		jdo.setVisible(true);
        
		if(jdo.isSaved()) {
			roundOffCheckBox.setSelected(jdo.isRoundOff());
			noDecimalQuantityCheckBox.setSelected(jdo.isQuantityNotDecimal());
		}
    }
    
    private void noDecimalQuantityCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // The guard ignores repeated events for the state already applied. recalculateRecords runs
        // before lastNoDecimalQuantityState is updated, so it still sees the previous value.
        if(selected != lastNoDecimalQuantityState) {
            // Each line's quantity scale is refreshed to 0 or decimalPlaces from the checkbox,
            // which already holds the new state when this event arrives.
            recalculateRecords();
            lastNoDecimalQuantityState = selected;
        }
    }
    
    /**
     * Only totals change: the grand total is rounded to 0 decimals and updateTotals adds a
     * "Rounded off" line.
     */
    private void roundOffCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        if(selected != lastRoundOffState) {
            calculateTotals();
            updateTotals();
            lastRoundOffState = selected;
        }
    }
    
    /**
     * Replaces the payment entry with the add-payment link and the balance; it needs
     * originalInvoice, since updateBalanceText reads it.
     */
    public void showAddPaymentLink() {
        addPaymentCheckBox.setVisible(false);
        paymentTypeLabel.setVisible(false);
        amountPaidLabel.setVisible(false);
        paymentNotesLabel.setVisible(false);
        paymentNotesScroll.setVisible(false);
        paymentAmountField.setVisible(false);
        paymentTypeComboBox.setVisible(false);
        payPalCheckBox.setEnabled(true);
        addPaymentLinkLabel.setVisible(true);
        advancePaymentCheckBox.setVisible(false);
        updateBalanceText();
    }
    
    /**
     * Totals come first, so calculateTotals puts the total into the amount field before
     * togglePaymentFields focuses and selects it.
     */
    private void recalculateActionPerformed(ActionEvent evt) {
        calculateTotals();
        updateTotals();
        togglePaymentFields();
    }
    
    private void payPalHelpLabelMouseExited(MouseEvent evt) {
		if(savedToolTipDelay > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }
    
    private void payPalHelpLabelMouseEntered(MouseEvent evt) {
		// Same shared tooltip delay handling as the number help label.
		savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void addPaymentLinkLabelMousePressed(MouseEvent evt) {
        // compareTo ignores scale, so a total of 10.0 equals 10.00 paid. This requires originalInvoice
        // to be set, meaning the link is only usable for a loaded estimate.
        if(originalInvoice.getTotalAll().compareTo(InvoicePayment.sumPaid(Common.connection.getConnection(), originalInvoice.getId(), decimalPlaces)) == 0
                && Messages.askQuestion(this, "This invoice is already paid! Would you like to continue?", "Confirmation") != 0) {
            return;
        }
        
        // Modal payment dialog for the stored invoice; the balance label is refreshed after it
        // closes.
        JDialogPay jdp = new JDialogPay(this, true, originalInvoice);
		jdp.setVisible(true);
        updateBalanceText();
    }
    
    /**
     * Totals are rebuilt because the advance payment line in the summary depends on this box.
     */
    private void advancePaymentCheckBoxActionPerformed(ActionEvent evt) {
        calculateTotals();
        updateTotals();
                
        if(advancePaymentCheckBox.isSelected()) {
        	paymentAmountField.requestFocus();
        	paymentAmountField.selectAll();
        }
    }
    
    private void gstTypeComboBoxItemStateChanged(ItemEvent evt) {
		// A combo change fires DESELECTED then SELECTED; only SELECTED is handled.
		if(evt.getStateChange() == ItemEvent.SELECTED) {
			int selectedIndex = gstTypeComboBox.getSelectedIndex();
            
			// Switching between goods and services while lines exist asks first and clears every
			// line on yes.
			if(selectedIndex != gstTypeIndex && !records.isEmpty()) {
				int confirm = Messages.askQuestion(this, "You have already added " + (gstTypeIndex == 0 ? "products " : "services ") + "to the invoice if you will change the invoice type they will be deleted. Are you sure you want to change the invoice type?", "Confirmation");
                
				if(confirm == JOptionPane.YES_OPTION) {
					productLabel.setText(selectedIndex == 0 ? "Product" : "Service");
					records.clear();
                    
					ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
					ptm.fireTableDataChanged();
                    
					calculateTotals();
					updateTotals();
                    
					gstTypeIndex = selectedIndex;
				} else {
					// Declining puts the old index back; that fires another SELECTED event whose
					// index equals gstTypeIndex, so nothing further happens.
					gstTypeComboBox.setSelectedIndex(gstTypeIndex);
                }
			} else if(selectedIndex != gstTypeIndex) {
				// Without lines only the entry label changes between Product and Service.
				productLabel.setText(selectedIndex == 0 ? "Product" : "Service");
				gstTypeIndex = selectedIndex;
			}
		}
    }

    /**
     * Validates the form, builds an Invoice with a client snapshot, the ship-to address, totals,
     * lines and an optional first payment, and opens the report preview; a finalized preview
     * closes this window.
     */
    private void saveInvoice(ActionEvent evt) {
        // Every early return below resets the cursor itself, because the final setCursor(null) is
        // not reached after a return.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Company details are read again so the invoice carries the latest stored values; a
            // failure keeps the ones already loaded.
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception e) {
        }
        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem data = clientField.getSbTextField().getSelectedItem();
            if (data == null) {
                Messages.showMessage(this, "Please select a Client for your invoice!", "Error");
                setCursor(null);
                return;
            }
           
            AutosuggesterItem state = supplyStateField.getSbTextField().getSelectedItem();
            if (state == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your invoice!", "Error");
                setCursor(null);
                return;
            }

            // The client is reloaded by id so the snapshot fields below come from stored data.
            Client c = new Client(((Client) data.getObj()).getId());
            // Type "c" documents may be saved without an issue date.
            if (!"c".equals(defaultType)) {
                if (issueDatePicker.getDate() == null) {
                    Messages.showMessage(this, "Please select an Issue Date for your invoice!", "Error");
                    setCursor(null);
                    return;
                }
            }
            if (records.size() <= 0) {
                Messages.showMessage(this, "Please add at least one product/service to your invoice before proceeding!", "Error");
                setCursor(null);
                return;
            }
            if (numberField.getText() == null || "".equals(numberField.getText().trim())) {
                Messages.showMessage(this, "Please supply correct a Invoice Number to your invoice before proceeding!", "Error");
                setCursor(null);
                numberField.requestFocus();
                numberField.selectAll();
                return;
            }

            // An edit keeps its original fiscal year; a new document derives one from the flag
            // settings. Numbers are checked within that fiscal year.
            String fiscalYear;
            if (originalInvoice != null && originalInvoice.getFiscalYear() != null) {
                fiscalYear = originalInvoice.getFiscalYear();
            } else {
                fiscalYear = FiscYear.fiscalYearLabel(flags.isEndFiscYear(), flags.getFiscalYearDate());
            }
            Integer taxationType = Common.companyDetails.getTaxationType();
            AutosuggesterItem shipping = shippingTaxField.getSbTextField().getSelectedItem();
            BigDecimal shipping_price = BigDecimal.ZERO;
            // An empty or invalid shipping price throws before the tax check and leaves the price
            // at 0, so no shipping tax is demanded then.
            try {
                if (shippingCheckBox.isSelected()) {
                    shipping_price = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    if (taxationType != 1 && shipping == null) {
                        Messages.showMessage(this, "Please select a shipping tax for your invoice!", "Error");
                        setCursor(null);
                        return;
                    }
                }
            } catch (Exception e) {

            }
            // Duplicate numbers are checked within the same type and fiscal year; keeping an
            // edited invoice's own number skips the question.
            if (Invoice.numberExists(Common.connection.getConnection(), numberField.getText(), defaultType, fiscalYear)) {
                if (!documentNumber.equals(numberField.getText()) && (Messages.askQuestion(this, "You have already created an invoice with the same number. Would you like to continue?", "Confirmation")) != 0) {
                    setCursor(null);
                    return;
                }
            }
            boolean show = true;

            // When stored invoices with a greater number carry an earlier date the user is asked,
            // and after that question the second check, for smaller numbers with a later date, is
            // skipped.
            if (!"c".equals(defaultType)) {
                if (Invoice.hasHigherNumber(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate(), defaultType, fiscalYear)) {
                    show = false;
                    if (Messages.askQuestion(this, "<html>You have invoices with greater invoice number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
                if (show && Invoice.hasLowerNumber(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate(), defaultType, fiscalYear)) {
                    if (Messages.askQuestion(this, "<html>You have invoices with smaller invoice number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
            }
            // The ship-to fields below are read from addresses at the selected index, so without
            // an entry the save stops; the user may open the client dialog to add a city and
            // state.
            if (addresses.isEmpty() || addressComboBox.getSelectedIndex() < 0) {
                if (0 == Messages.askWarningOptions(this, "<html><center>Client needs City and State added.</center></html>", "Warning", new String[]{"Edit Client", "Cancel"}, "Edit Client")) {
                    openClientDialog((MouseEvent) null);
                }
                setCursor(null);
                return;
            }
            // Asked once outside the free edition: the answer sets total-in-words on flags, a new
            // flag is saved and ask_totals becomes "true".
            if (!Common.config.getFlag("india").equals("free") && Common.config.getFlag("ask_totals").equals("false")) {
                int result = Messages.askQuestion(this, "<html>Do you want to display the amount in words on your documents?<br>You will be able to change the setting from <b>Preferences > Document Preferences</b></html>", "Confirmation");
                flags.setTotalInWords(result == 0);
                saveFlag();
                Common.config.setFlag("ask_totals", "true");
            }

            // A new Invoice in a local that shadows the public invoice field until it is assigned
            // after the preview.
            Invoice invoice = new Invoice();
            // A converted invoice is linked to the invoice when it is generated.
            invoice.setEstimate(sourceEstimate);
            // formerId is 0 for new documents and copies and the edited invoice's id for an edit.
            invoice.setFormerId(formerId);
            invoice.setColor(Common.config.getFlag("last_color"));
            invoice.setEsugamLabel(0);
            invoice.setLrLabel(0);
            invoice.setPoNumber(poNumberField.getText());
            invoice.setNumber(numberField.getText());
            if (numberPrefixField.getText() != null && numberPrefixField.getText().length() > 0) {
                invoice.setNumberPrefix(numberPrefixField.getText());
            }
            if (issueDatePicker.getDate() != null) {
                invoice.setIssueDate(issueDatePicker.getDate());
            }
            if (dueDatePicker.getDate() != null) {
                invoice.setDueDate(dueDatePicker.getDate());
            }
            if (poDatePicker != null) {
                invoice.setPoDate(poDatePicker.getDate());
            }
            invoice.setQuantityNoDecimal(noDecimalQuantityCheckBox.isSelected());
            invoice.setCompanyDetails(companyDetails);
            // Only a new document takes layout and page size from the latest stored invoice; an
            // edited one copies them from originalInvoice below.
            if (originalInvoice == null) {
                // A new document takes its layout from the latest stored invoice. The page size
                // from last_page_size is kept when that layout is 2 or 4 or the page value is 2 or
                // less, otherwise page 1 is used, e.g. layout 1 with page 3 becomes page 1.
                int lastLayout = Invoice.latestLayout(Common.connection.getConnection());

                Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
                if (lastLayout == 2 || lastLayout == 4 || page <= 2) {
                    // fine 
                } else {
                    page = 1;
                }
                invoice.setPageSize(new PageSize(page));
                invoice.setLayout(lastLayout);
            }
            invoice.setType(defaultType);
            // These values from originalInvoice overwrite the color and type set above, so an edit keeps
            // its look and document type.
            if (originalInvoice != null) {
                String logo = originalInvoice.getDocumentLogo();
                if (logo == null || logo.isEmpty()) {
                    logo = "smart_edit_mode";
                }
                invoice.setDocumentLogo(logo);
                invoice.setLayout(originalInvoice.getLayout());
                invoice.setPageSize(originalInvoice.getPageSize());
                invoice.setColor(originalInvoice.getColor());
                invoice.setType(originalInvoice.getType());
            }
            // flags is reused when round-off, shipping choice and shipping price all match it; any
            // difference stores a new flag through saveFlag and the invoice points at that one.
            if (flags.isShowShipping() == shippingCheckBox.isSelected()
                    && flags.isTotalWithoutDecimals() == roundOffCheckBox.isSelected()
                    && (shipping_price.compareTo(flags.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP)) == 0)) {
                invoice.setFlag(flags);
            } else {
                invoice.setFlag(saveFlag());
            }
            // The sent status is carried over only when formerId is non-zero.
            if (originalInvoice != null && formerId != 0) {
                invoice.setSent(originalInvoice.isSent());
            }
            // Online payment is requested only with the online box ticked and "Add Payment"
            // unticked; spaces are removed from the email.
            if (addPaymentCheckBox.isSelected() || !payPalCheckBox.isSelected()) {
                invoice.setPayOnline(false);
            } else {
                invoice.setPayOnline(payPalCheckBox.isSelected());
                invoice.setPayEmail(payPalEmailField.getText().replace(" ", ""));
            }
            // Client details are copied into the invoice's own fields from the client reloaded
            // above.
            invoice.setClient(c);
            invoice.setClientName(c.getName());
            invoice.setClientCode(c.getCode());
            invoice.setClientBillingAddress(c.getBillingAddress());
            invoice.setClientBillingCity(c.getBillingCity());
            invoice.setClientBillingZip(c.getBillingZip());
            // The ship-to fields come from the selected entry; an empty shipping name falls back
            // to the client's name.
            StateItem item = addresses.get(addressComboBox.getSelectedIndex());
            invoice.setClientShippingAddress(item.getAddress());
            invoice.setClientShippingCity(item.getCity());
            invoice.setClientShippingZip(item.getZip());
            invoice.setClientShippingState(item.getState());
            if (item.getClientName() != null && !"".equals(item.getClientName().trim())) {
                invoice.setClientShippingName(item.getClientName());
            } else {
                invoice.setClientShippingName(c.getName());
            }
            invoice.setClientEmail(c.getEmail());
            invoice.setClientTelephone(c.getTelephone());
            invoice.setClientContact(c.getContact());
            invoice.setIsPaid(addPaymentCheckBox.isSelected());
            invoice.setIsDraft(false);
            BigDecimal shippingTaxValue = BigDecimal.ZERO;
            if (shippingCheckBox.isSelected()) {
                // The shipping tax is taken from shippingTax. With inclusive tax it is removed
                // from the entered price, e.g. 118.00 with 18.00 tax stores 100.00 as the shipping
                // price.
                shippingTaxValue = shippingTax;
                if (flags.isInclusiveTax()) {
                    shipping_price = shipping_price.subtract(shippingTaxValue);
                }
            }
            // This is the subtotal plus shipping and is stored as TotalNoTax; sumTax adds the
            // shipping tax to taxTotal.
            BigDecimal sum = subTotal.add(shipping_price).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal sumTax = taxTotal.add(shippingTaxValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal invoiceGrandTotal;
            // Under reverse charge the tax and shipping tax are left out: subTotal 180,
            // discountTotal 20 and shipping 50 give 210.00. Otherwise subTotal 1000,
            // taxLessDiscount 180, shipping 50 and shipping tax 9 give 1239.00.
            if (reverseChargeCheckBox.isSelected()) {
                invoiceGrandTotal = subTotal.subtract(discountTotal).add(shipping_price).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            } else {
                invoiceGrandTotal = taxLessDiscount.add(subTotal).add(shipping_price).add(shippingTaxValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            }
            invoice.setDiscount(null);
            BigDecimal disc = null;
            if (discountCheckBox.isSelected()) {
                try {
                    disc = new BigDecimal(discountField.getText());
                    invoice.setDiscountAll(disc);
                } catch (Exception e) {
                    invoice.setDiscountAll(null);
                }
            }
            invoice.setTotalNoTax(sum);
            invoice.setTotalTax(sumTax);
            invoice.setTotalAll(invoiceGrandTotal);
            invoice.setInvoiceNotes(clientNotesArea.getText());
            invoice.setInternalNotes(privateNotesArea.getText());
            invoice.setClientBillingState(c.getBillingState());
            boolean cess = cessCheckBox.isSelected();
            // Each table line becomes an InvoiceProduct. Cess tax is value × cess / 100 and counts
            // only while "Show CESS" is ticked, e.g. a value of 1000 at 1% adds 10 to the line
            // total.
            for (Record r : records) {
                InvoiceGstProductRecord ir = (InvoiceGstProductRecord) r;
                Product product = ir.getProduct();
                InvoiceProduct ip = new InvoiceProduct();
                ip.setProduct(product);

                ip.setName(ir.getProductName());
                ip.setDescription(ir.getDescription());
                ip.setMeasuringUnit(ir.getMeasuringUnit());
                ip.setPrice(ir.getPrice());
                ip.setQuantity(ir.getQuantity());
                ip.setType(ir.getType());
                ip.setSku(ir.getSku());
                ip.setPurchaseRate(ir.getPurchaseRate());
                BigDecimal cessTax = BigDecimal.ZERO;
                if (cess) {
                    ip.setCessPercentage(ir.getCessPercentage());
                    cessTax = ir.getValue().multiply(ir.getCessPercentage()).divide(HUNDRED);
                } else {
                    ip.setCessPercentage(BigDecimal.ZERO);
                }
                ip.setHasTaxIncluded(false);
                ip.setTax(ir.getTax());
                ip.setTotalNoTax(ir.getValue());
                BigDecimal tax = ir.getTaxValue();
                // With split CGST on exclusive prices, the line tax is the sum of the rounded
                // parts rather than the raw tax, the same sum calculateTotals uses.
                if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                    tax = ir.getValueCGst().add(ir.getValueSGst()).add(ir.getValueIGst());
                }
                ip.setTotalTax(tax);
                ip.setTotalAll(ip.getTotalNoTax().add(tax).add(cessTax));
                ip.setIsDiscount(false);
                ip.setDiscountPercentage(ir.getInlineDiscount());
                if ("s".equals(product.getType())) {
                    ip.setSac(ir.getHsnSac());
                } else {
                    ip.setHsn(ir.getHsnSac());
                }
                // A line keeps its own-discount marker; without one, a line whose discount differs
                // from the whole-document discount at two decimals is marked as using its own,
                // e.g. 5 against 10.
                boolean useInlineDiscount = ir.isUseInlineDiscount();
                if (!useInlineDiscount && disc != null) {
                    if (!Utils.equalsAtScale(disc, ir.getDiscount(), 2)) {
                        useInlineDiscount = true;
                    }
                }
                ip.setUseInlineDiscount(useInlineDiscount);
                invoice.addLazyProduct(ip);

            }
            // An unparsable amount counts as 0, which is rejected below when a payment is being
            // added.
            BigDecimal pay = BigDecimal.ZERO;
            try {
                pay = new BigDecimal(paymentAmountField.getText());
            } catch (Exception e) {
            }
            if (addPaymentCheckBox.isSelected()) {
                // The total is compared at the scale the user sees: with round-off 1239.40 becomes
                // 1239, so 1239.50 paid counts as more than the total. The question appears only
                // for a positive total.
                int scale = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
                if (invoiceGrandTotal.setScale(scale, RoundingMode.HALF_UP).compareTo(pay) == -1
                        && invoiceGrandTotal.setScale(scale, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) {
                    int result = Messages.askQuestion(this, "<html>The payment is greater than the invoiced amount!<br>Would you like to continue?", "Confirmation");
                    if (result != 0) {
                        if (paymentCount <= 1) {
                            paymentAmountField.requestFocus();
                            paymentAmountField.selectAll();
                        }
                        setCursor(null);
                        return;
                    }
                }
                if (pay.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");
                    if (paymentCount <= 1) {
                        paymentAmountField.requestFocus();
                        paymentAmountField.selectAll();
                    }
                    setCursor(null);
                    return;
                }
                // A payment record is attached only for new documents and for edits with at most
                // one stored payment.
                if (paymentCount <= 1) {
                    Payment payment = new Payment();
                    payment.setAmount(pay);
                    payment.setPayDate(issueDatePicker.getDate());
                    payment.setType(paymentTypeComboBox.getSelectedItem().toString());
                    payment.setNote(paymentNotesArea.getText());
                    payment.setAdvance(advancePaymentCheckBox.isSelected());
                    invoice.setPayment(payment);
                    InvoicePayment ip = new InvoicePayment();
                    ip.setAmount(pay);
                    ip.setInvoice(invoice);
                    ip.setPayment(payment);
                    invoice.setInvoicePayment(ip);
                }
            }
            invoice.setDocumentPrintId(1);
            // When editing, the paid status comes from payments already stored for originalInvoice,
            // replacing the checkbox value set above.
            if (isEdit()) {
                // Any stored amount above 0 marks the edited invoice as paid, whatever the
                // checkbox says.
                BigDecimal paid = InvoicePayment.sumPaid(Common.connection.getConnection(), originalInvoice.getId(), decimalPlaces);
                invoice.setIsPaid(paid.compareTo(BigDecimal.ZERO) == 1);
            } else {
                invoice.setIsPaid(addPaymentCheckBox.isSelected());
            }
            // Goods store "g" and services "s".
            String type = "g";
            if (gstTypeComboBox.getSelectedIndex() == 1) {
                type = "s";
            }
            invoice.setGstType(type);
            invoice.setReverseCharges(reverseChargeCheckBox.isSelected());
            // The place of supply is stored by the id of the selected state entity.
            State stateItem = new State(((StateEntity) state.getObj()).getId());
            invoice.setSupplyState(stateItem);
            if (shippingCheckBox.isSelected() && shipping != null) {
                Tax tax = new Tax((TaxEntity) shipping.getObj());
                invoice.setShippingTax(tax);
            }
            invoice.setShowCess(cess);
            invoice.setFiscalYear(fiscalYear);
            invoice.setKeralaCess(activateKeralaCessCheckBox.isSelected());

            // The preview opens here; afterwards the built invoice is kept in the public field,
            // whether or not it was finalized.
            ReportGenerator report = new ReportGenerator(invoice);
            report.showPreview(this, null);
            this.invoice = invoice;
            // The note becomes the default for this type only when the box is both ticked and
            // visible.
            if (markDefaultCheckBox.isSelected() && markDefaultCheckBox.isVisible()) {
                Common.config.setFlag(noteFlag(defaultType), clientNotesArea.getText());
            }
            // A finalized document closes the window; with the next-document option a fresh window
            // of the same type opens, and setDocumentType suggests its number again.
            if (report.isFinalized()) {
                dispose();
                if (report.isNextDoc()) {
                    JDialogIssueGstInvoice dlg = new JDialogIssueGstInvoice();
                    dlg.setDocumentType(defaultType);
                    dlg.setVisible(true);
                }
            }
        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        setCursor(null);
    }

    /**
     * Leaving the place of supply recomputes the line amounts with the current discount and state
     * flags.
     */
    private void onFieldFocusLost(FocusEvent evt) {
        calculateRowTaxes();
    }

    private void onItemTotalsChanged(ItemEvent evt) {
        calculateTotals();
        updateTotals();
    }

    private void onRecalcFocusLost(FocusEvent evt) {
        calculateTotals();
        updateTotals();
    }

    private void onCessChanged(ItemEvent evt) {
        boolean show = cessCheckBox.isSelected();
        cessLabel.setVisible(show);
        cessField.setVisible(show);
        // Base mode is 3 when the three GST columns are hidden and 0 otherwise, and hiding CESS
        // adds 1; e.g. GST without cess gives 1 and the action column at index 12.
        if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
            productTableMode = 3;
        } else {
            productTableMode = 0;
        }
        if (!show) {
            productTableMode++;
        }
        // Kerala cess is offered only while cess is shown and the company is in Kerala.
        activateKeralaCessCheckBox.setVisible(show && State.isKerala(companyDetails.getState().getState()));
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        ArrayList<Record> records = ptm.getData();
        // The structure change makes the table rebuild its columns, which reads getData and so
        // recomputes the hidden columns.
        ptm.fireTableStructureChanged();
        records = ptm.getData();
        if (flags.isInclusiveTax()) {
            calculateRowTaxes();
        }
        calculateTotals();
        updateTotals();

    }

    /**
     * Selection events arrive while updateClientAddresses is still filling the list, so an empty
     * list or an index past its end is ignored.
     */
    private void onShipToChanged(ItemEvent evt) {
        if (addresses.isEmpty()) {
            return;
        }
        int selectedIdx = addressComboBox.getSelectedIndex();
        if (selectedIdx < addresses.size()) {
            StateItem si = addresses.get(selectedIdx);
            String selected = si.getShipping();
            clientAddressLabel.setForeground(Color.GRAY);
            clientAddressLabel.setText("<html> Ship To: " + selected.substring(0, selected.length() - 7).substring(6) + "</html>");
            // The chosen address decides the place of supply: an Indian state selects that state,
            // and anything else selects "Outside India".
            if (si.getState() != null && Common.isIndia(si.getState().getCountry())) {
                supplyStateField.setSelectedItem(si.getState().getState());
            } else {
                supplyStateField.setSelectedItem("Outside India");
            }
            supplyStateField.requestFocus();
        }
    }

    /**
     * Only exclusive-tax lines change, because calculateRowTaxes applies the Kerala base only
     * outside inclusive tax.
     */
    private void onKeralaCessToggled(ActionEvent evt) {
        if (!flags.isInclusiveTax()) {
            calculateRowTaxes();
        }
        calculateTotals();
        updateTotals();
    }


    
    /**
     * Loads another estimate into the form as a starting point. Unlike loadInvoiceForEdit, this
     * leaves formerId, documentNumber, originalInvoice, the title, the number field and the PO number
     * field untouched. The issue date is set to today, and payments are neither read nor shown.
     */
    private void loadEstimate(Estimate estimate) {

        // Fills the form from the estimate; the line amounts are worked out here first and
        // recomputed by calculateRowTaxes once the client's state is known.
        reverseChargeCheckBox.setSelected(estimate.isReverseCharges());
        Client client = new Client(estimate.getClient());
        // Selecting the client does not load its addresses; onClientFocusLost(null) further down
        // does that.
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());

        ForeignCollection<EstimateProductEntity> estimateProducts = estimate.getEstimateProducts();
        InvoiceGstProductRecord record;
        BigDecimal quantity, price, value, valueCGst, valueSGst, valueIGst,
                taxValue,
                cessPercent;

        int quantityPrecision = decimalPlaces;
        if(estimate.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }
        Tax tax;
        BigDecimal discountPercentage = BigDecimal.ZERO;
        for (EstimateProductEntity item : estimateProducts) {
            // The percentage discount becomes a per-unit amount: 10% of 200 is 20, so the line is
            // taxed at 180 a unit and its price is put back to 200 below.
            discountPercentage = item.getDiscountPercentage();

            // discount amount per unit
            discountPercentage = (discountPercentage.divide(HUNDRED)).multiply(item.getPrice());
            quantity = item.getQuantity();
            price = item.getPrice().subtract(discountPercentage);
            tax = new Tax(item.getTax());
            value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            taxValue = BigDecimal.ZERO;
            BigDecimal valueExclusiveTax;
            cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if(tax.getType().equals("normal")) {
                if(flags.isInclusiveTax()) {
                    valueExclusiveTax = value
                            .multiply(HUNDRED)
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value
                            .multiply(tax.getTaxPercentage())
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if(tax.getType().equals("composed")) {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    BigDecimal tTV, rTV;
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        tTV = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if(tax.isExplicitOrder()) {
                            rTV = taxValue.subtract(tTV);
                            taxEntity.setTaxValue(taxValue.subtract(rTV));
                            taxValue = rTV;
                        } else {
                            if(tax.isTaxOnTaxableValue()) {
                                rTV = taxValue.add(tTV);
                                taxEntity.setTaxValue(rTV.subtract(taxValue));
                                taxValue = rTV;
                            } else {
                                rTV = taxValue.subtract(tTV);
                                taxEntity.setTaxValue(taxValue.subtract(rTV));
                            }
                        }

                    }
                    if(tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        if(tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    BigDecimal tV;
                    for(int a = 1; a < combined.size(); a++) {
                        tV = taxValue.multiply(combined.get(a).getTaxPercentage()).divide(HUNDRED);
                        combined.get(a).setTaxValue(tV);
                        taxValue = taxValue.add(tV);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if(!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            // The quantity is scaled to decimalPlaces here, while quantityPrecision goes to the
            // record separately.
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            // The discount amount is added back so the record holds the list price: 180 + 20 =
            // 200.
            price = price.add(discountPercentage).setScale(decimalPlaces, RoundingMode.HALF_UP);
            valueCGst = BigDecimal.ZERO;
            valueSGst = BigDecimal.ZERO;
            valueIGst = BigDecimal.ZERO;

            // intraState is still false at this point, so every line starts as IGST until the
            // recomputation below.
            if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState) {
                valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            Product product = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            if("s".equals(product.getType())) {
                hsnSac = item.getSac();
            }

            record = new InvoiceGstProductRecord(product.getId(), product, item.getName(), hsnSac,
                    item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, valueCGst,
                    valueSGst, valueIGst, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(),
                    decimalPlaces, product.getType(),product.getSku(), product.getPurchaseRate(), false, item.getDiscountPercentage(),
                    item.getCessPercentage());
            record.setUseInlineDiscount(item.isUseInlineDiscount());
            records.add(record);
        }
        // Row heights are set after all lines are added; no insert events are fired because the
        // model reads records directly.
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        clientNotesArea.setText(estimate.getEstimateNotes());
        privateNotesArea.setText(estimate.getInternalNotes());
        poNumberLabelComboBox.setSelectedIndex(estimate.getPoNumberLabel());
        poDateLabelComboBox.setSelectedIndex(estimate.getPoDateLabel());

        // A stored whole-document discount fills the discount field; the single discount value
        // does too and takes precedence, with a notice that the discount now applies before tax.
        // Setting the text runs the discount listener, which recalculates.
        if(estimate.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(estimate.getDiscountAll().toString());
        }

        if(estimate.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(estimate.getDiscount().toString());

            // Posted with invokeLater so the notice appears after the constructor has finished.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstInvoice.this,
                            "<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>"
                            , "Notification");
                }
            });
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());

        if(estimate.getShippingTax() != null) {
            Tax shipTax = new Tax(estimate.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %",
                    shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }

        if(estimate.getNumberPrefix() != null) {
            numberPrefixField.setText(estimate.getNumberPrefix());
        } else {
            numberPrefixField.setText("");
        }

        noDecimalQuantityCheckBox.setSelected(estimate.isQuantityNoDecimal());
        addPaymentCheckBox.setSelected(estimate.isPaid());

        try {
            // A converted estimate is issued today, and its validity date becomes the due date.
            this.issueDatePicker.setDate(new Date());
            dueDatePicker.setDate(estimate.getValidUntil());
            poDatePicker.setDate(estimate.getPoDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        hideShippingDateCheckBox.setSelected(estimate.isHideShippingDate());

        // gstTypeIndex first, so the combo's listener does not offer to clear the lines.
        int i = "s".equals(estimate.getGstType()) ? 1 : 0;
        gstTypeIndex = i;
        gstTypeComboBox.setSelectedIndex(i);

        cessCheckBox.setSelected(estimate.isShowCess());
        // Loads the addresses, sets the state flags, unlocks entry and recomputes the lines with
        // the right split.
        this.onClientFocusLost(null);

        // The stored place of supply replaces the one suggested from the client's address.
        if(estimate.getSupplyState() != null) {
            supplyStateField.setSelectedItem(estimate.getSupplyState().getState());
        }

        this.calculateRowTaxes();

        // The stored ship-to city and state are matched against the loaded addresses to rebuild
        // the exact combo label; setSelectedItem on a non-editable combo selects only an item
        // already in its list, so without a match the first address stays selected.
        String city = null, state = null;
        if(estimate.getClientShippingState() != null) {
            if(estimate.getClientShippingState().getCity() != null) {
                if(!estimate.getClientShippingState().getCity().isEmpty()) {
                    city = estimate.getClientShippingState().getCity();
                }
            }

            if(estimate.getClientShippingState().getState() != null) {
                if(!estimate.getClientShippingState().getState().isEmpty()) {
                    state = estimate.getClientShippingState().getState();
                }
            }
        }

        StringBuilder address = new StringBuilder();
        if(city != null || state != null) {
            address.append("<html><b>Address #");

            StateItem si;
            for(int a = 0; a < addresses.size(); a++) {
                si = addresses.get(a);
                if (Utils.nullSafeEquals(city, si.getCity())
                        && Utils.nullSafeEquals(state, si.getStateName())) {
                    address.append(a+1);
                    address.append("</b>: ");

                    if(city != null) {
                        address.append(city).append(" / ");
                    }
                    if(state != null) {
                        address.append(state);
                    }
                }
            }

            address.append("</html>");
            addressComboBox.setSelectedItem(address.toString());
        }

        if(estimate.getProject() != null) {
            projectField.setText(estimate.getProject());
        }
        // Settings last, which also recomputes the totals; since this is not an edit, updatePrefix
        // may replace the prefix loaded above.
        loadFlagSettings();
    }

    
    /**
     * The email field and help icon show only for online payment without a payment entered now.
     */
    private void updatePaymentVisibility(){
        payPalEmailField.setVisible(payPalCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
        payPalHelpLabel.setVisible(payPalCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
        payPalPanel.revalidate();
    }
    
    private void togglePaymentFields(){
        boolean selected = addPaymentCheckBox.isSelected();
        paymentTypeLabel.setVisible(selected);
        amountPaidLabel.setVisible(selected);
        paymentNotesLabel.setVisible(selected);
        paymentNotesScroll.setVisible(selected);
        paymentAmountField.setVisible(selected);
        // The advance payment option is unticked and hidden on every toggle.
        advancePaymentCheckBox.setSelected(false);
        advancePaymentCheckBox.setVisible(false);
        paymentTypeComboBox.setVisible(selected);
        // Online payment cannot be combined with a payment entered now, and the free edition never
        // offers it.
        payPalCheckBox.setEnabled(!selected && !Common.config.getFlag("india").equals("free"));
        
        // Focus goes to the amount only while a new payment can still be entered.
        if(selected && paymentCount <= 1){
            //Add the focus to the amount paid field
            paymentAmountField.requestFocus();
            paymentAmountField.selectAll();
        }
        updatePaymentVisibility();
    }

    private void updateBalanceText(){
        //Update the label to add payment with the balance of the estimate
        String text = "<html><a href=\"url\">Add Payment</a><br><b>#balance#</b></html>";
        // The total is taken at the scale it was issued with: with round-off 1000.40 counts as
        // 1000, and 1200 already paid gives a balance shown as (200.00).
        boolean isRoundedOff = originalInvoice.getFlag().isTotalWithoutDecimals();
        BigDecimal balance = originalInvoice.getTotalAll()
                .setScale(isRoundedOff ? 0 : decimalPlaces, RoundingMode.HALF_UP)
                .subtract(InvoicePayment.sumPaid(Common.connection.getConnection(), originalInvoice.getId(), decimalPlaces))
                .setScale(decimalPlaces, RoundingMode.HALF_UP);
        boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO) == -1;
        addPaymentLinkLabel.setText(text.replace("#balance#", "Balance: "+ ((isNegativeBalance)?("("+balance.negate().toPlainString()+")"):balance.toPlainString())));
        
    }
    
    /**
     * Asks each line to refresh itself with the current money and quantity scales and repaints
     * every row; an empty table is left alone.
     */
    private void recalculateRecords(){
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        if(!ptm.getData().isEmpty()){
            int quantityPrecision = noDecimalQuantityCheckBox.isSelected()?0:decimalPlaces;
            for(Record row: ptm.getData()){
                InvoiceGstProductRecord record = ((InvoiceGstProductRecord) row);
                record.refreshRowDefault(decimalPlaces, quantityPrecision);
            }
            ptm.fireTableRowsUpdated(0, ptm.getData().size()-1);
        }
    }


    /*
     *  Recomputes the value and tax amounts of every product row.
     */
    private void calculateRowTaxes() {

        // Recomputes each line's value, tax, split and discount from its stored price, quantity,
        // tax and cess, using the same tax rules as addProduct.
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();

        if (!ptm.getData().isEmpty()) {

            int quantityPrecision;
            if (noDecimalQuantityCheckBox.isSelected()) {
                quantityPrecision = 0;
            } else {
                quantityPrecision = decimalPlaces;
            }
            // An empty or invalid discount text counts as 0.
            BigDecimal discount = BigDecimal.ZERO;
            try {
                discount = new BigDecimal(discountField.getText());
            } catch (Exception e) {
            }
            boolean checked = discountCheckBox.isSelected();

            for (Record r : ptm.getData()) {

                try {
                    InvoiceGstProductRecord record = (InvoiceGstProductRecord) r;

                    Tax tax = record.getTax();
                    BigDecimal price = record.getPrice();
                    BigDecimal discountAmount = BigDecimal.ZERO;

                    try {
                        // Lines with their own discount keep it; the others take the
                        // whole-document percentage while its box is ticked. Price 200 at 10%
                        // gives 20 off, and 3 units give a value of 3 × 180 = 540.
                        if (checked && !record.isUseInlineDiscount()) {
                            discountAmount = discount.divide(HUNDRED).multiply(price);
                        } else {
                            discountAmount = record.getInlineDiscount().divide(HUNDRED).multiply(price);
                        }
                    } catch (Exception e) {
                    }
                    BigDecimal quantity = record.getQuantity();
                    BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP);

                    BigDecimal taxValue = BigDecimal.ZERO;
                    BigDecimal cessPercent = (record.getCessPercentage() != null) ? record.getCessPercentage() : BigDecimal.ZERO;

                    List<TaxEntity> combined = null;

                    if (tax.getType().equals("normal")) {
                        if (flags.isInclusiveTax()) {

                            BigDecimal valueExclusiveTax = value.multiply(
                                    HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);

                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                            value = valueExclusiveTax;

                        } else if (activateKeralaCessCheckBox.isSelected()) {
                            BigDecimal newValue = value.multiply(HUNDRED.add(cessPercent)).divide(HUNDRED);
                            taxValue = newValue.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    } else if (tax.getType().equals("composed")) {
                        // The component shares are written into the TaxEntity objects loaded for
                        // this line, which the record keeps for the summary.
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
                    } else {
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    }

                    if (!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                        taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;

                    if (BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState) {
                        valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }

                    // The discount passed to the record is the percentage actually applied: the
                    // whole-document one or the line's own.
                    record.updateAmounts((intraState && !interState), decimalPlaces, quantityPrecision, value, taxValue, valueCGst, valueSGst, valueIGst, tax, ((checked && !record.isUseInlineDiscount()) ? discount : record.getInlineDiscount()), combined);
                } catch (Exception ex) {
                    // A failing line is printed and keeps its previous amounts while the other
                    // lines continue.
                    ex.printStackTrace();
                }
            }
            // One update event covers every row.
            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
        }

    }

    /*
     *  Calculamos los totales de la factura.
     */
    private void calculateTotals() {

        // Rebuilds the running totals from the lines, works out the shipping tax into shippingTax
        // and extraTaxes and, while no payment is stored, puts the grand total into the amount
        // field. updateTotals repeats the line sums for display, so the two have to stay
        // consistent.
        int generalPrecision = decimalPlaces;
        int totalPrecision;
        if (roundOffCheckBox.isSelected()) {
            totalPrecision = 0;
        } else {
            totalPrecision = decimalPlaces;
        }

        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();

        // The preview button follows whether at least one line exists.
        setActionsEnabled(ptm.getRowCount() > 0);

        ArrayList<Record> data = ptm.getData();

        subTotal = BigDecimal.ZERO;
        taxLessDiscount = BigDecimal.ZERO;
        discountTotal = BigDecimal.ZERO;
        taxTotal = BigDecimal.ZERO;
        BigDecimal discountAmount = BigDecimal.ZERO;

        for (Record item : data) {
            InvoiceGstProductRecord invoicesRecord = (InvoiceGstProductRecord) item;
            // The discount amount of a line is percentage × price × quantity and is added back to
            // its value, so subTotal is the pre-discount base: 540 plus 60 gives 600.
            discountAmount = invoicesRecord.getDiscount().divide(HUNDRED).multiply(invoicesRecord.getPrice()).multiply(invoicesRecord.getQuantity());
            subTotal = subTotal.add(invoicesRecord.getValue()).add(discountAmount);
            BigDecimal cessValue = BigDecimal.ZERO;
            if (cessCheckBox.isSelected()) {
                cessValue = invoicesRecord.getValue().multiply(invoicesRecord.getCessPercentage()).divide(HUNDRED);
            }
            // With split CGST on exclusive prices, the rounded CGST, SGST and IGST are summed
            // instead of the raw tax.
            if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                taxLessDiscount = taxLessDiscount.add(invoicesRecord.getValueCGst()).add(invoicesRecord.getValueSGst()).add(invoicesRecord.getValueIGst()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(invoicesRecord.getValueCGst()).add(invoicesRecord.getValueSGst()).add(invoicesRecord.getValueIGst()).add(cessValue);
            } else {
                taxLessDiscount = taxLessDiscount.add(invoicesRecord.getTaxValue()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(invoicesRecord.getTaxValue()).add(cessValue);
            }
            discountTotal = discountTotal.add(discountAmount);
        }

        BigDecimal shippingPrice = BigDecimal.ZERO;

        // An invalid shipping price counts as 0.
        if (shippingCheckBox.isSelected()) {
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).
                        setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception e) {
            }
        }

        AutosuggesterItem selectedShipTax = shippingTaxField.getSbTextField().getSelectedItem();

        // Shipping tax applies only with a tax chosen and a positive price; otherwise it is 0.
        if (selectedShipTax != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {

            try {
                Tax tax = new Tax((TaxEntity) selectedShipTax.getObj());

                if (tax.getType().equals("normal")) {
                    // Inclusive shipping: 118 at 18% gives a price of 100 and a tax of 18.
                    if (flags.isInclusiveTax()) {

                        BigDecimal valueExclusiveTax = shippingPrice.multiply(
                                HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);

                        shippingTax = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                        shippingPrice = (valueExclusiveTax);

                    } else {

                        shippingTax = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                    }
                } else if (tax.getType().equals("composed")) {

                    // Same component rules as the line taxes; the shares stay in extraTaxes for
                    // updateTotals to list.
                    extraTaxes = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());

                    shippingTax = shippingPrice;
                    for (TaxEntity taxEntity : extraTaxes) {
                        BigDecimal currentTaxValue = shippingTax.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = shippingTax.subtract(currentTaxValue);
                            taxEntity.setTaxValue(shippingTax.subtract(auxValue));
                            shippingTax = auxValue;

                        } else {
                            if (tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = shippingTax.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(shippingTax));
                                shippingTax = auxValue;
                            } else {
                                BigDecimal auxValue = shippingTax.subtract(currentTaxValue);
                                taxEntity.setTaxValue(shippingTax.subtract(auxValue));
                            }
                        }
                    }

                    if (tax.isExplicitOrder()) {
                        shippingTax = shippingPrice.subtract(shippingTax);
                    } else {
                        if (tax.isTaxOnTaxableValue()) {
                            shippingTax = shippingTax.subtract(shippingPrice);
                        } else {
                            shippingTax = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }

                } else {
                    // Combined: each later component applies to the tax accumulated so far.
                    extraTaxes = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    shippingTax = shippingPrice.multiply(extraTaxes.get(0).getTaxPercentage()).divide(HUNDRED);
                    extraTaxes.get(0).setTaxValue(shippingTax);
                    for (int i = 1; i < extraTaxes.size(); i++) {
                        BigDecimal tv = shippingTax.multiply(extraTaxes.get(i).getTaxPercentage()).divide(HUNDRED);
                        extraTaxes.get(i).setTaxValue(tv);
                        shippingTax = shippingTax.add(tv);
                    }
                }

                // With split CGST on exclusive prices an intra-state shipping tax is rounded as
                // two halves, e.g. 1.845 becomes 0.92 × 2 = 1.84.
                if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                    if (intraState && !interState) {
                        BigDecimal valueCGst = shippingTax.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingTax = valueCGst.add(valueCGst).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        shippingTax = shippingTax.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            shippingTax = BigDecimal.ZERO;
        }

        // The grand total at the document scale and at the round-off scale, e.g. 1239.40 and 1239.
        BigDecimal totalGeneral = taxLessDiscount.add(subTotal).
                add(shippingPrice).add(shippingTax).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);

        BigDecimal totalRounded = taxLessDiscount.add(subTotal).
                add(shippingPrice).add(shippingTax).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);

        // Only for documents without stored payments; the new text fires the amount field's
        // listener, which runs updateTotals.
        if (paymentCount == 0) {

            paymentAmountField.setText((roundOffCheckBox.isSelected()) ? totalRounded.toString() : totalGeneral.toString());
        }

    }


    /**
     * Rebuilds the summary under the table: subtotal, discount, shipping, one line per tax rate,
     * cess, optional round-off, advance and received amounts, and the grand total. It resets the
     * shared totals and rebuilds them itself, so saveInvoice uses these values whenever this ran
     * last.
     */
    private void updateTotals() {
        // Falls back to the shared Common.flag while flags is not yet set.
        FlagEntity flag = (flags != null) ? flags : Common.flag;

        final int generalPrecision = decimalPlaces;

        // Locale-grouped formats fixed to the document scale and to the grand total's scale.
        final NumberFormat nfGeneral = NumberFormat.getInstance();

        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);

        final int totalPrecision = roundOffCheckBox.isSelected() ? 0  : decimalPlaces;          //number of decimal places in grand total

        final NumberFormat nfTotal = NumberFormat.getInstance();

        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);

        ProductsTableModel ptm = (ProductsTableModel)productsTable.getModel();
        setResultsVisible(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();

        subTotal = BigDecimal.ZERO;
        taxLessDiscount = BigDecimal.ZERO;
        discountTotal = BigDecimal.ZERO;
        taxTotal = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        // Insertion order is display order: the "Discount" placeholder goes first and a later put
        // keeps its place, so a discount always follows the subtotal; it is removed when there is
        // none.
        LinkedHashMap<String, BigDecimal> amounts = new LinkedHashMap<>(); // Map with String as key and BigDecimal as values
        boolean show = false;
        amounts.put("Discount", BigDecimal.ZERO);

        // Calculation with Shipping.
        BigDecimal shippingPrice = BigDecimal.ZERO;
        BigDecimal shipTaxValue = BigDecimal.ZERO;
        // Shipping is listed under the label taken from flags.
        if(shippingCheckBox.isSelected()){
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception ex) {}
            amounts.put(flag.getShippingLabel(), shippingPrice);


            AutosuggesterItem selectedItem = shippingTaxField.getSbTextField().getSelectedItem();
            if (selectedItem != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
                try {
                    Tax tax = new Tax((TaxEntity) selectedItem.getObj());
                    // The default tax counts as no tax: no shipping tax line or amount is added
                    // for it.
                    if(tax.getId() != Common.defaultTax.getId()){
                        if (flags.isInclusiveTax()) {
                            BigDecimal valueExclusiveTax = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shipTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingPrice = valueExclusiveTax;
                            amounts.put(flag.getShippingLabel(), shippingPrice);
                        } else {
                            shipTaxValue = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                        }
                        if (flags.isSplitCalcCgst() && intraState && !interState && !flags.isInclusiveTax()) {
                            BigDecimal valueCGst = shipTaxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                            shipTaxValue = valueCGst.add(valueCGst).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        } else {
                            shipTaxValue = shipTaxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                            shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        }
                        // A normal tax adds to the entry keyed "name (rate%)", shared with lines
                        // on the same tax.
                        if(tax.getType().equals("normal"))
                        {
                            if (amounts.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                                amounts.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)",
                                    amounts.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(shipTaxValue));
                            } else {
                                amounts.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", shipTaxValue);
                            }
                        }else if(this.extraTaxes !=null){
                            // Composed and combined shipping taxes list the component shares that
                            // calculateTotals left in extraTaxes.
                            for(TaxEntity taxEntity : this.extraTaxes){
                                shipTaxValue= taxEntity.getTaxValue();
                                if (amounts.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
                                    amounts.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)",
                                        amounts.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)").add(shipTaxValue));
                                }
                                else {
                                    amounts.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", shipTaxValue);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else {
                shipTaxValue = BigDecimal.ZERO;
            }
            show = records.size() > 0;
        }

        BigDecimal cessTotal = BigDecimal.ZERO;
        final boolean cessSelected = cessCheckBox.isSelected();
        BigDecimal discountAmount =BigDecimal.ZERO;     //discount amount
        for (Record item : data) {
            InvoiceGstProductRecord invoicesRecord = ((InvoiceGstProductRecord) item);
            // Same per-line discount as calculateTotals; here each value is rounded to the
            // document scale before it is summed.
            discountAmount = invoicesRecord.getDiscount().divide(HUNDRED).multiply(invoicesRecord.getPrice())
                .multiply(invoicesRecord.getQuantity());
            // subTotal is the pre-discount base: the line value plus its discount. It is shown as
            // "Subtotal".
            subTotal = subTotal.add(invoicesRecord.getValue().setScale(decimalPlaces, RoundingMode.HALF_UP)).add(discountAmount); //value + discount because we need total before include discount
            BigDecimal cessValue = BigDecimal.ZERO;
            if (cessSelected) {
                // CESS is a percentage of the line value and is added to taxLessDiscount and
                // taxTotal only while the CESS box is ticked.
                cessValue = invoicesRecord.getValue().multiply(invoicesRecord.getCessPercentage()).divide(HUNDRED);
            }
            if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                taxLessDiscount = taxLessDiscount.add(invoicesRecord.getValueCGst())
                    .add(invoicesRecord.getValueSGst())
                    .add(invoicesRecord.getValueIGst())
                    .add(cessValue)
                    .subtract(discountAmount);
                taxTotal = taxTotal.add(invoicesRecord.getValueCGst())
                    .add(invoicesRecord.getValueSGst())
                    .add(invoicesRecord.getValueIGst())
                    .add(cessValue);
            } else {
                // taxLessDiscount collects tax plus CESS minus discount for each line; the final
                // total adds it to the pre-discount base in subTotal.
                taxLessDiscount = taxLessDiscount.add(invoicesRecord.getTaxValue()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(invoicesRecord.getTaxValue()).add(cessValue);
            }
            cessTotal = cessTotal.add(cessValue);
            discountTotal = discountTotal.add(discountAmount);
            Tax tax = invoicesRecord.getTax();
            // Lines on the default tax count in the totals but get no tax line in the summary.
            if(tax.getId() == Common.defaultTax.getId()){continue;}
            show = true;
            if(tax.getType().equals("normal"))
            {
                BigDecimal taxToAdd;
                if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                    taxToAdd = invoicesRecord.getValueCGst()
                        .add(invoicesRecord.getValueSGst())
                        .add(invoicesRecord.getValueIGst());
                } else {
                    taxToAdd = invoicesRecord.getTaxValue();
                }
                // Lines sharing a tax name and rate add into one entry, e.g. two lines of 9.00 at
                // the same rate show 18.00.
                if (amounts.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                    amounts.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", amounts.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
                } else {
                    amounts.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
                }
            }else
            {
                // Composed and combined taxes list each component's share as stored on the line.
                List<TaxEntity> combinedTaxes = invoicesRecord.getCombinedTaxes();
                if ( combinedTaxes !=null){
                    for(TaxEntity taxEntity : combinedTaxes)
                    {
                        BigDecimal calculatedTax = taxEntity.getTaxValue();
                        BigDecimal taxToAdd = calculatedTax.subtract(discount.divide(HUNDRED).multiply(calculatedTax));
                        if (amounts.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
                            amounts.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", amounts.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)").add(taxToAdd));
                        }else {
                            amounts.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                        }
                    }
                }
            }
        }
          //update info labels. If the products list has no data, hide info labels

        if(discountTotal.compareTo(BigDecimal.ZERO)!=0){
            amounts.put("Discount", discountTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
            show = records.size() > 0;
        } else{
            amounts.remove("Discount");
        }

        // Cess gets its own line only while shown and positive.
        if (cessSelected && cessTotal.compareTo(BigDecimal.ZERO) > 0) {
            amounts.put("CESS", cessTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
            show = records.size() > 0;
        }
        Set entrySet = amounts.entrySet();
        Iterator it = entrySet.iterator();

        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        // Values use Indian digit grouping when the flag asks for it.
        String values = "<html><p style=\"font-size:11px;text-align:right\">" + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(subTotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            final String key = (String) entry.getKey();
            final BigDecimal value = (BigDecimal) entry.getValue();

            taxes += key + "<br>";
            // Discount entries are shown with "(-)".
            if (key.equals("Discount") || key.contains("Extra Discount")) {
                values += "(-) " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
            } else {
                values += SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
            }
        }

        final BigDecimal totalGeneral;
        final BigDecimal totalRounded;
        // Reverse charge: the total is the discounted base plus shipping without any tax, e.g. 200
        // − 20 + 50 = 230.
        if (reverseChargeCheckBox.isSelected()) {
            totalGeneral = subTotal.subtract(discountTotal).add(shippingPrice).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            totalRounded = subTotal.subtract(discountTotal).add(shippingPrice).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
        } else {
            // taxLessDiscount already holds tax plus CESS minus discount, so this adds up to base +
            // tax + CESS - discount + shipping + shipping tax.
            totalGeneral = taxLessDiscount.add(subTotal).add(shippingPrice).add(shipTaxValue).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            totalRounded = taxLessDiscount.add(subTotal).add(shippingPrice).add(shipTaxValue).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
        }

        BigDecimal paidNow;

        // If the round off is set
        if (roundOffCheckBox.isSelected()) {
            taxes += "Rounded off<br>";
            // The rounding difference is shown as a positive amount, prefixed "(-)" when the total
            // was rounded down: 1239.40 to 1239 shows "(-) 0.40".
            BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                roundedOffValue = roundedOffValue.negate();
                values += "(-) ";
            }
            values += SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(roundedOffValue)) + "<br>";
            show = records.size() > 0;
        }

        if (addPaymentCheckBox.isSelected() && advancePaymentCheckBox.isSelected()) {
            paidNow = BigDecimal.ZERO;
            try {
                // When editing, advance payment is read from stored payments for originalInvoice; when
                // creating, it is parsed from the field. Any failure leaves zero, which hides the
                // line.
                if (isEdit()) {
                    paidNow = InvoicePayment.sumAdvancePaid(Common.connection.getConnection(), originalInvoice.getId(), generalPrecision);
                } else {
                    paidNow = (new BigDecimal(paymentAmountField.getText())).setScale(generalPrecision, RoundingMode.HALF_UP);
                }
            } catch (Exception ex) {}

            if (paidNow.compareTo(BigDecimal.ZERO) > 0) {
                taxes += "Advance Payment<br>";
                values += "(-) " + paidNow.setScale(generalPrecision, RoundingMode.HALF_UP) + "<br>";
                show = records.size() > 0;
            }
        }

        // With the net-received option, money already received is listed: stored payments for an
        // edit, or the entered amount for a new document with a payment.
        if (flag.isShowNetReceived()) {
            paidNow = BigDecimal.ZERO;
            try {
                if (isEdit()) {
                    paidNow = InvoicePayment.sumPaid(Common.connection.getConnection(), originalInvoice.getId(), decimalPlaces);
                } else if (addPaymentCheckBox.isSelected()) {
                    paidNow = (new BigDecimal(paymentAmountField.getText())).setScale(generalPrecision, RoundingMode.HALF_UP);
                }

            } catch (Exception ex) {}

            if (paidNow.compareTo(BigDecimal.ZERO) > 0) {
                taxes += "Amount Received<br>";
                values += "(-) " + paidNow + "<br>";
                show = records.size() > 0;
            }
        }

        taxes += "</p></html>";
        values += "</p></html>";

        subtotalLabel.setText(taxes);
        subtotalValueLabel.setText(values);
        // The summary labels show only when there is something to list.
        subtotalLabel.setVisible(show);
        subtotalValueLabel.setVisible(show);
        totalsSeparator.setVisible(show);
        totalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">TOTAL</p></html>");
        // The grand total uses the round-off scale and the currency symbol.
        totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfTotal.format(totalRounded)) + "</p></html>");
    }

    /**
     * Auto fill the fields based on product auto suggest
     *
     */
    private void fillFromProduct() {
        // Fills description, unit, price, tax and cess from the selected product and moves to the
        // quantity with 1 preselected; nothing happens without a selection.
        final AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            // Reloaded by id so the current stored values are used.
            Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
            final TaxEntity tax = prod.getTax();

            if (tax != null) {
                // A product whose tax has been deleted falls back to the default tax.
                if (tax.getDeleted().equals("y") && tax.getId() != Common.defaultTax.getId()) {
                    taxField.selectItem(new AutosuggesterItem(
                            Common.defaultTax.getId(), Common.defaultTax.getTaxName() + " %", Common.defaultTax.getTaxPercentage() + "", Common.defaultTax),
                            Common.defaultTax.getTaxPercentage() + ""
                    );
                } else {
                    taxField.selectItem(
                            new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax),
                            tax.getTaxPercentage() + ""
                    );
                }
            }

            // addProduct turns character 0 back into CRLF when the line is added.
            if (prod.getDescription() != null) {
                // Newlines in the description are replaced with character 0.
                String empty = Character.toString((char) 0);
                descriptionField.setText(prod.getDescription().replace("\n", empty));
            }

            uomField.setText(prod.getMeasuringUnit());
            unitPriceField.setText(prod.getPrice().toString());

            // Only type "p" products carry cess here; a positive cess ticks "Show CESS", which
            // shows the cess column and field.
            if ("p".equals(prod.getType()) && prod.getCessPercentage() != null) {
                cessField.setText(prod.getCessPercentage().toString());
                if (BigDecimal.ZERO.compareTo(prod.getCessPercentage()) == -1) {
                    cessCheckBox.setSelected(true);
                }
            }
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }


    // Fills the form with an existing invoice so that it can be edited.
    private void loadInvoiceForEdit(Invoice invoice) {
        // The glass pane warns that a stored document is being changed.
        glassPane.showMessage("Warning! Please be careful when editing existing documents!");
        reverseChargeCheckBox.setSelected(invoice.isReverseCharges());
        this.setTitle("Edit Invoice");
        // Edit markers come first: formerId makes isEdit true, documentNumber exempts the current
        // number from the duplicate question and originalInvoice supplies the flag in
        // loadFlagSettings.
        formerId = invoice.getId();

        documentNumber = invoice.getNumber();
        originalInvoice = invoice;

        Client client = new Client(invoice.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());

        ForeignCollection<InvoiceProductEntity> invoiceProducts = invoice.getInvoiceProducts();
        InvoiceGstProductRecord record;
        BigDecimal quantity, price, value, valueCGst, valueSGst, valueIGst,
                taxValue,
                cessPercent;

        int quantityPrecision = decimalPlaces;
        if(invoice.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }
        Tax tax;
        BigDecimal discountPercentage = BigDecimal.ZERO;
        // Lines are rebuilt the same way as for an estimate: the discount becomes a per-unit
        // amount, taxes are recomputed from the stored tax, and every line is IGST until the
        // client is loaded.
        for (InvoiceProductEntity item : invoiceProducts) {
            discountPercentage = item.getDiscountPercentage();

            // discount amount per unit
            discountPercentage = (discountPercentage.divide(HUNDRED)).multiply(item.getPrice());
            quantity = item.getQuantity();
            price = item.getPrice().subtract(discountPercentage);
            tax = new Tax(item.getTax());
            value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            taxValue = BigDecimal.ZERO;
            BigDecimal valueExclusiveTax;
            cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if(tax.getType().equals("normal")) {
                if(flags.isInclusiveTax()) {
                    valueExclusiveTax = value
                            .multiply(HUNDRED)
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value
                            .multiply(tax.getTaxPercentage())
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if(tax.getType().equals("composed")) {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    BigDecimal tTV, rTV;
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        tTV = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if(tax.isExplicitOrder()) {
                            rTV = taxValue.subtract(tTV);
                            taxEntity.setTaxValue(taxValue.subtract(rTV));
                            taxValue = rTV;
                        } else {
                            if(tax.isTaxOnTaxableValue()) {
                                rTV = taxValue.add(tTV);
                                taxEntity.setTaxValue(rTV.subtract(taxValue));
                                taxValue = rTV;
                            } else {
                                rTV = taxValue.subtract(tTV);
                                taxEntity.setTaxValue(taxValue.subtract(rTV));
                            }
                        }

                    }
                    if(tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        if(tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    BigDecimal tV;
                    for(int a = 1; a < combined.size(); a++) {
                        tV = taxValue.multiply(combined.get(a).getTaxPercentage()).divide(HUNDRED);
                        combined.get(a).setTaxValue(tV);
                        taxValue = taxValue.add(tV);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if(!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.add(discountPercentage).setScale(decimalPlaces, RoundingMode.HALF_UP);
            valueCGst = BigDecimal.ZERO;
            valueSGst = BigDecimal.ZERO;
            valueIGst = BigDecimal.ZERO;

            if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState) {
                valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            Product product = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            if("s".equals(product.getType())) {
                hsnSac = item.getSac();
            }

            record = new InvoiceGstProductRecord(product.getId(), product, item.getName(), hsnSac,
                    item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, valueCGst,
                    valueSGst, valueIGst, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(),
                    decimalPlaces, product.getType(),product.getSku(), product.getPurchaseRate(), false, item.getDiscountPercentage(),
                    item.getCessPercentage());
            record.setUseInlineDiscount(item.isUseInlineDiscount());
            records.add(record);
        }
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        clientNotesArea.setText(invoice.getInvoiceNotes());
        privateNotesArea.setText(invoice.getInternalNotes());
        poNumberField.setText(invoice.getPoNumber());

        // The stored number replaces the one suggested in initUi.
        numberField.setText(invoice.getNumber());
        if(invoice.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(invoice.getDiscountAll().toString());
        }

        if(invoice.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(invoice.getDiscount().toString());

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstInvoice.this,
                            "<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>"
                            , "Notification");
                }
            });
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());

        if(invoice.getShippingTax() != null) {
            Tax shipTax = new Tax(invoice.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %",
                    shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }

        if(invoice.getNumberPrefix() != null) {
            numberPrefixField.setText(invoice.getNumberPrefix());
        } else {
            numberPrefixField.setText("");
        }

        noDecimalQuantityCheckBox.setSelected(invoice.isQuantityNoDecimal());
        addPaymentCheckBox.setSelected(invoice.isPaid());

        try {
            // An edit keeps the stored issue, due and PO dates.
            this.issueDatePicker.setDate(invoice.getIssueDate());
            dueDatePicker.setDate(invoice.getDueDate());
            poDatePicker.setDate(invoice.getPoDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        int i = "s".equals(invoice.getGstType()) ? 1 : 0;
        gstTypeIndex = i;
        gstTypeComboBox.setSelectedIndex(i);

        cessCheckBox.setSelected(invoice.isShowCess());
        // The Kerala option is shown and restored only for a company in Kerala with cess shown.
        if(invoice.isShowCess()) {
            if(State.isKerala(companyDetails.getState().getState())) {
                activateKeralaCessCheckBox.setVisible(true);
                activateKeralaCessCheckBox.setSelected(invoice.isKeralaCess());
            }
        }
        // Loads addresses and the state flags, then recomputes the lines with the right split.
        this.onClientFocusLost(null);

        if(invoice.getSupplyState() != null) {
            supplyStateField.setSelectedItem(invoice.getSupplyState().getState());
        }

        this.calculateRowTaxes();

        // The payment count decides whether calculateTotals may overwrite the amount field, and
        // the field shows the sum paid; with one payment its note and type are restored, with
        // several the payment fields become read-only.
        paymentCount = InvoicePayment.countPayments(Common.connection.getConnection(), invoice.getId());

        paymentAmountField.setText(InvoicePayment.sumPaid(Common.connection.getConnection(),
                invoice.getId(), decimalPlaces).toPlainString());

        Payment payment = null;
        if(paymentCount == 1) {
            try {
                payment = InvoicePayment.findPaymentByInvoiceId(Common.connection.getConnection(), invoice.getId());
                paymentNotesArea.setText(payment.getNote());
                paymentTypeComboBox.setSelectedItem(payment.getType());
            } catch (Exception e){}
        } else if(paymentCount > 1) {
            paymentAmountField.setEditable(false);
            paymentNotesArea.setEditable(false);
            paymentTypeComboBox.setEditable(false);
        }


        String city = null, state = null;
        if(invoice.getClientShippingState() != null) {
            if(invoice.getClientShippingState().getCity() != null) {
                if(!invoice.getClientShippingState().getCity().isEmpty()) {
                    city = invoice.getClientShippingState().getCity();
                }
            }

            if(invoice.getClientShippingState().getState() != null) {
                if(!invoice.getClientShippingState().getState().isEmpty()) {
                    state = invoice.getClientShippingState().getState();
                }
            }
        }

        StringBuilder address = new StringBuilder();
        if(city != null || state != null) {
            address.append("<html><b>Address #");

            StateItem si;
            for(int a = 0; a < addresses.size(); a++) {
                si = addresses.get(a);
                if (Utils.nullSafeEquals(city, si.getCity())
                        && Utils.nullSafeEquals(state, si.getStateName())) {
                    address.append(a+1);
                    address.append("</b>: ");

                    if(city != null) {
                        address.append(city).append(" / ");
                    }
                    if(state != null) {
                        address.append(state);
                    }
                }
            }

            address.append("</html>");
            addressComboBox.setSelectedItem(address.toString());
        }

        // Runs with originalInvoice set, so the invoice's own flag applies and updatePrefix keeps
        // the loaded prefix.
        loadFlagSettings();
    }

    /**
     * Loads another invoice into the form as a starting point. Unlike loadInvoiceForEdit, this
     * leaves formerId, documentNumber, originalInvoice, the title, the number field and the PO number
     * field untouched. The issue date is set to today, and payments are neither read nor shown.
     */
    private void loadDuplicateInvoice(Invoice invoice) {

        // Lines, notes, discount and shipping tax are rebuilt exactly as in loadInvoiceForEdit,
        // while the suggested number stays.
        reverseChargeCheckBox.setSelected(invoice.isReverseCharges());
        Client client = new Client(invoice.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());

        ForeignCollection<InvoiceProductEntity> invoiceProducts = invoice.getInvoiceProducts();
        InvoiceGstProductRecord record;
        BigDecimal quantity, price, value, valueCGst, valueSGst, valueIGst,
                taxValue,
                cessPercent;

        int quantityPrecision = decimalPlaces;
        if(invoice.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }
        Tax tax;
        BigDecimal discountPercentage = BigDecimal.ZERO;
        // Discount per unit, taxes recomputed from the stored tax and IGST until the client is
        // loaded, as in the other loaders.
        for (InvoiceProductEntity item : invoiceProducts) {
            discountPercentage = item.getDiscountPercentage();

            // discount amount per unit
            discountPercentage = (discountPercentage.divide(HUNDRED)).multiply(item.getPrice());
            quantity = item.getQuantity();
            price = item.getPrice().subtract(discountPercentage);
            tax = new Tax(item.getTax());
            value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            taxValue = BigDecimal.ZERO;
            BigDecimal valueExclusiveTax;
            cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if(tax.getType().equals("normal")) {
                if(flags.isInclusiveTax()) {
                    valueExclusiveTax = value
                            .multiply(HUNDRED)
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value
                            .multiply(tax.getTaxPercentage())
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if(tax.getType().equals("composed")) {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    BigDecimal tTV, rTV;
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        tTV = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if(tax.isExplicitOrder()) {
                            rTV = taxValue.subtract(tTV);
                            taxEntity.setTaxValue(taxValue.subtract(rTV));
                            taxValue = rTV;
                        } else {
                            if(tax.isTaxOnTaxableValue()) {
                                rTV = taxValue.add(tTV);
                                taxEntity.setTaxValue(rTV.subtract(taxValue));
                                taxValue = rTV;
                            } else {
                                rTV = taxValue.subtract(tTV);
                                taxEntity.setTaxValue(taxValue.subtract(rTV));
                            }
                        }

                    }
                    if(tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        if(tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    BigDecimal tV;
                    for(int a = 1; a < combined.size(); a++) {
                        tV = taxValue.multiply(combined.get(a).getTaxPercentage()).divide(HUNDRED);
                        combined.get(a).setTaxValue(tV);
                        taxValue = taxValue.add(tV);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if(!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.add(discountPercentage).setScale(decimalPlaces, RoundingMode.HALF_UP);
            valueCGst = BigDecimal.ZERO;
            valueSGst = BigDecimal.ZERO;
            valueIGst = BigDecimal.ZERO;

            if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState) {
                valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            Product product = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            if("s".equals(product.getType())) {
                hsnSac = item.getSac();
            }

            record = new InvoiceGstProductRecord(product.getId(), product, item.getName(), hsnSac,
                    item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, valueCGst,
                    valueSGst, valueIGst, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(),
                    decimalPlaces, product.getType(),product.getSku(), product.getPurchaseRate(), false, item.getDiscountPercentage(),
                    item.getCessPercentage());
            record.setUseInlineDiscount(item.isUseInlineDiscount());
            records.add(record);
        }
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        clientNotesArea.setText(invoice.getInvoiceNotes());
        privateNotesArea.setText(invoice.getInternalNotes());

        if(invoice.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(invoice.getDiscountAll().toString());
        }

        if(invoice.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(invoice.getDiscount().toString());

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstInvoice.this,
                            "<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>"
                            , "Notification");
                }
            });
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());

        if(invoice.getShippingTax() != null) {
            Tax shipTax = new Tax(invoice.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %",
                    shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }

        if(invoice.getNumberPrefix() != null) {
            numberPrefixField.setText(invoice.getNumberPrefix());
        } else {
            numberPrefixField.setText("");
        }

        noDecimalQuantityCheckBox.setSelected(invoice.isQuantityNoDecimal());
        addPaymentCheckBox.setSelected(invoice.isPaid());

        try {
            // A duplicate is always issued with today's date. The validity and PO dates are copied
            // from the source invoice.
            this.issueDatePicker.setDate(new Date());
            dueDatePicker.setDate(invoice.getDueDate());
            poDatePicker.setDate(invoice.getPoDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }


        int i = "s".equals(invoice.getGstType()) ? 1 : 0;
        gstTypeIndex = i;
        gstTypeComboBox.setSelectedIndex(i);

        cessCheckBox.setSelected(invoice.isShowCess());
        // Loads addresses and the state flags and recomputes the lines with the right split.
        this.onClientFocusLost(null);

        if(invoice.getSupplyState() != null) {
            supplyStateField.setSelectedItem(invoice.getSupplyState().getState());
        }

        this.calculateRowTaxes();

        String city = null, state = null;
        if(invoice.getClientShippingState() != null) {
            if(invoice.getClientShippingState().getCity() != null) {
                if(!invoice.getClientShippingState().getCity().isEmpty()) {
                    city = invoice.getClientShippingState().getCity();
                }
            }

            if(invoice.getClientShippingState().getState() != null) {
                if(!invoice.getClientShippingState().getState().isEmpty()) {
                    state = invoice.getClientShippingState().getState();
                }
            }
        }

        StringBuilder address = new StringBuilder();
        if(city != null || state != null) {
            address.append("<html><b>Address #");

            StateItem si;
            for(int a = 0; a < addresses.size(); a++) {
                si = addresses.get(a);
                if (Utils.nullSafeEquals(city, si.getCity())
                        && Utils.nullSafeEquals(state, si.getStateName())) {
                    address.append(a+1);
                    address.append("</b>: ");

                    if(city != null) {
                        address.append(city).append(" / ");
                    }
                    if(state != null) {
                        address.append(state);
                    }
                }
            }

            address.append("</html>");
            addressComboBox.setSelectedItem(address.toString());
        }

        // Not an edit, so updatePrefix may replace the copied prefix with today's date or the
        // latest stored prefix.
        loadFlagSettings();
    }




        /**
         * Both pickers report "date" changes; a due date earlier than the issue date, e.g. 5 days
         * earlier, shows the glass-pane warning, but saving is not blocked.
         */
        private void addDateWarningListeners() {
        issueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if (due != null && issue != null && due.compareTo(issue) < 0) {
                    glassPane.showMessage("Warning! The <b>Due Date</b> is set before the <b>Issue Date</b>");
                }
            }
        });
        dueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if (due != null && issue != null && due.compareTo(issue) < 0) {
                    glassPane.showMessage("Warning! The <b>Due Date</b> is set before the <b>Issue Date</b>");
                }
            }
        });
    }

    /**
     * "Mark as default" appears for any non-empty note and is ticked only when the text equals the
     * stored default note exactly.
     */
    private void syncNoteCheckBox() {
        markDefaultCheckBox.setVisible(!clientNotesArea.getText().isEmpty());
        markDefaultCheckBox.setSelected(defaultNote.equals(clientNotesArea.getText()));
    }

    /**
     * Sets the invoice type of the New menu: "s" standard, "t" tax, "r" retail, "e" excise and
     * "b" bill of supply. The title and the default note follow the type, and the number, GST
     * type and prefix are suggested again for it.
     */
    public void setDocumentType(String type) {
        this.defaultType = type;
        if (Invoice.CODE_T.equals(type)) {
            setTitle("New Tax Invoice");
        } else if (Invoice.CODE_R.equals(type)) {
            setTitle("New Retail Invoice");
        } else if (Invoice.CODE_E.equals(type)) {
            setTitle("New Excise Invoice");
        } else if (Invoice.BILL_TYPE.equals(type)) {
            setTitle("New Bill of Supply");
        } else {
            setTitle("New Invoice");
        }
        this.defaultNote = Common.config.getFlag(noteFlag(type));
        markDefaultCheckBox.setVisible(!this.defaultNote.isEmpty());
        clientNotesArea.setText(this.defaultNote);
        this.suggestNumber();

        loadGstType();
        // flags must be set before this public method is called, since it is read here.
        if (flags.isDocumentPrefix()) {
            updatePrefix();
        }
    }

    /**
     * Config flag holding the default client note of an invoice type.
     */
    private static String noteFlag(String type) {
        if (Invoice.CODE_T.equals(type)) {
            return "default_tax_invoice_note";
        } else if (Invoice.CODE_R.equals(type)) {
            return "default_retail_invoice_note";
        } else if (Invoice.CODE_E.equals(type)) {
            return "default_excise_invoice_note";
        } else if (Invoice.BILL_TYPE.equals(type)) {
            return "default_bill_supply_note";
        }
        return "default_invoice_note";
    }

    /**
     * Table model over this window's records list: 14 named columns, with the GST columns hidden
     * under taxation type 1 and the CESS column hidden while cess is off.
     */
    public class ProductsTableModel extends SBArticoleTableModel {
        public ProductsTableModel() {
            columnNames = new String[]{
                "No.", "Product/Service", "HSN/SAC", "Description", "UoM", "QTY", "Unit Price", "Value", "Discount", "CGST", "SGST", "IGST", "CESS", "Action"
            };
            // One width per column name, in the same order.
            preferredColumnWidths = new int[]{30, 155, 50, 155, 65, 55, 45, 60, 60, 40, 40, 40, 40, 50};
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the action column accepts editing; its index moves with the hidden columns.
            return col == 13 - productTableMode;
        }


        @Override
        public ArrayList<Record> getData() {
            // Hidden columns are recomputed on every call, so a change of the cess box takes
            // effect at the next read, and the edit/delete cell is installed again on the last
            // column.
            this.hiddenColumns.clear();
            if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
                this.hiddenColumns.add(9);
                this.hiddenColumns.add(10);
                this.hiddenColumns.add(11);
            }
            if (!cessCheckBox.isSelected()) {
                this.hiddenColumns.add(12);
            }
            if (productsTable != null && productsTable.getColumnCount() > 0) {
                new EditDeleteButtonCell((SBJTable) productsTable, (productsTable).getColumnCount() - 1, 1, true, true);
            }
            // Returns the live records list, so adds and removes elsewhere show in the table after
            // the matching event.
            return records;
        }

    }

    /**
     * Table without a scroll pane: its header gets fixed sizes here and initUi adds it to the
     * panel.
     */
    private class ProductsTable extends SBJTable {
        int clickedRow;

        public ProductsTable() {
            super();
            // Header height fixed at 35 pixels.
            this.getTableHeader().setMinimumSize(new Dimension(10, 35));
            this.getTableHeader().setPreferredSize(new Dimension(10, 35));
            this.getTableHeader().setMaximumSize(new Dimension(10000, 35));

            // A double click opens the row editor through onEditClicked.
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        onEditClicked();
                    }
                }
            });
        }

        /**
         * Columns 1 and 3, product name and description, wrap over several lines; they come before
         * every hideable column, so their view index never moves.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            switch (column) {
                case 1 :
                case 3 : return new MultiLineCellRenderer(this);
                default:
                    // the action column moves left when the tax columns are hidden
                    if (column == 13 - productTableMode) {
                        return super.getCellRenderer(row, column);
                    }
                    return new CellLabel();
            }
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            switch (column) {
                case 1 :
                case 3 : return new MultiLineCellEditor(this);
                default:
                    return super.getCellEditor(row, column);
            }
        }

        /**
         * Asks first; OK_OPTION and YES_OPTION are both 0, matching askQuestion's first answer.
         * The selected row is removed from the model and the totals are rebuilt.
         */
        @Override
        public void onDeleteClicked() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            // remove item from the records array list
            if ((Messages.askQuestion(productsPanel, "Are you sure you want to delete this product?", "Confirmation") == JOptionPane.OK_OPTION)) {
                ptm.removeRow(getSelectedRow());
                // recalculate totals
                calculateTotals();
                updateTotals();
            }
        }

        /**
         * Opens the line editor and, when the line changed, rebuilds it from the dialog's values
         * with the same tax rules as addProduct before replacing the row.
         */
        @Override
        public void onEditClicked() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            InvoiceGstProductRecord ipr = (InvoiceGstProductRecord) ptm.getData().get(this.getSelectedRow());
            Product product = ipr.getProduct();
            if (product == null) {
                Messages.showMessage(this, "Product not found", "Error");
                return;
            }
            int quantityPrecision = decimalPlaces;
            if (noDecimalQuantityCheckBox.isSelected()) {
                quantityPrecision = 0;
            }
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(JDialogIssueGstInvoice.this, true,  ipr.getProductName(), ipr.getDescription(), ipr.getQuantity(), quantityPrecision, ipr.getPrice(), ipr.getTax(), ipr.getDiscount(), ipr.getMeasuringUnit(), decimalPlaces, "Invoice", ipr.getProduct().getPurchaseRate(), ipr.getType());
            jd.setHsn(ipr.getHsnSac());
            jd.setSac(ipr.getHsnSac());
            jd.setProductType(product.getType());
            jd.setCessPercent(ipr.getCessPercentage());
            jd.setHindiSupport(flags.isHindiKeyboard());
            if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
                jd.hideTaxControls();
            }
            jd.setCessFieldsVisible(cessCheckBox.isSelected());
            jd.setVisible(true);
            if (jd.isModifyed()) {
                // The line uses its own discount when the new discount differs from the old one at
                // two decimals: 10 and 10.00 are equal, 10 and 12 are not.
                boolean sameDiscount = Utils.equalsAtScale(ipr.getDiscount(), jd.getDiscount(), 2);
                BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPrice());
                BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, RoundingMode.HALF_UP);
                BigDecimal price = jd.getPrice().subtract(discountAmount);
                Tax tax = jd.getTax();
                BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
                BigDecimal taxValue = BigDecimal.ZERO;
                BigDecimal cessPercent = jd.getCessPercent();
                List<TaxEntity> taxes = null;
                if (tax.getType().equals("normal")) {
                    if (flags.isInclusiveTax()) {
                        BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                        value = valueExclusiveTax;
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                } else if (tax.getType().equals("composed")) {
                    try {
                        taxes = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        BigDecimal auxValue;
                        taxValue = value;
                        BigDecimal currentTaxValue;
                        for (TaxEntity taxEntity:taxes) {
                            currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                            if (tax.isExplicitOrder()) {
                                auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                            } else {
                                if (tax.isTaxOnTaxableValue()) {
                                    auxValue = taxValue.add(currentTaxValue);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    auxValue = taxValue.subtract(currentTaxValue);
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
                } else {
                    try {
                        taxes = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value.multiply(taxes.get(0).getTaxPercentage()).divide(HUNDRED);
                        taxes.get(0).setTaxValue(taxValue);
                        // each following tax is applied on the accumulated tax
                        for (int i = 1; i < taxes.size(); i++) {
                            BigDecimal tv = taxValue.multiply(taxes.get(i).getTaxPercentage()).divide(HUNDRED);
                            taxes.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                    taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                }
                BigDecimal valueCGst = BigDecimal.ZERO;
                BigDecimal valueSGst = BigDecimal.ZERO;
                BigDecimal valueIGst = BigDecimal.ZERO;

                if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                    if (intraState && !interState) {
                        valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }
                }
                // An HSN or SAC code from the dialog is written back to the product only when the
                // product had none, and the product is then updated in the database.
                boolean hsnSacAdded = false;
                String hsnSac = jd.getHsn();
                if ("s".equals(jd.getProductType())) {
                    if (product.getSac() == null || "".equals(product.getSac().trim())) {
                        hsnSacAdded = true;
                        product.setSac(jd.getSac());
                    }
                    hsnSac = jd.getSac();
                } else {
                    if (hsnSac != null && (product.getHsn() == null || "".equals(product.getHsn().trim()))) {
                        hsnSacAdded = true;
                        product.setHsn(hsnSac);
                    }
                }
                if (hsnSacAdded) {
                    try {
                        product.update();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The price is stored with the discount added back, as in the loaders.
                ipr = new InvoiceGstProductRecord(product.getId(), product,
                        jd.getProductName(), hsnSac, jd.getDescription(), quantity.toString(),
                        quantityPrecision, price.add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP), value,
                        taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP), valueCGst, valueSGst, valueIGst,
                        tax, jd.getDiscount(), taxes, jd.getMeasuringUnit(),
                        decimalPlaces, product.getType(), product.getSku(),
                        product.getPurchaseRate(), false, jd.getDiscount(), cessPercent);
                ipr.setUseInlineDiscount(!sameDiscount);
                ptm.replaceRow(ipr, this.getSelectedRow());
                calculateTotals();
                updateTotals();
            }

        }

        @Override
        public void applyPreferredColumnWidths() {
            // Widths are looked up through getRealCol so a visible column gets the width of the
            // model column it shows, not of the column at the same position.
            if (this.getModel() instanceof SBArticoleTableModel) {
                SBArticoleTableModel tableModel = (SBArticoleTableModel)this.getModel();
                if (tableModel == null) {
                    return;
                }
                if (tableModel.getPreferredColumnWidths() == null) {
                    return;
                }
                try {
                    for (int i = 0; i < this.getColumnCount(); i++) {
                        int j = tableModel.getRealCol(i);
                        this.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[j]);
                    }
                } catch (Exception e) {}
            }
        }

    }

    /**
     * Only the no-argument constructor calls this: it takes the quantity-decimal setting from
     * flags, repeats the taxation type 1 adjustments and preselects the default shipping tax.
     */
    private void applyFlagSettings() {
        // setSelected fires the item listener when the state changes, which refreshes the lines'
        // quantity scale.
        noDecimalQuantityCheckBox.setSelected(flags.isRmvProductQtyDecimals());
        if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
            taxLabel.setVisible(false);
            taxField.setVisible(false);
            this.productTableMode = 4;
            if (productsTable != null) {
                if (productsTable.getRowCount() == 0) {
                    productsTable.setModel(new ProductsTableModel());
                }
            }
        }

        // The shipping tax gets the default tax only when nothing is selected yet.
        AutosuggesterItem selectedShipTax = shippingTaxField.getSbTextField().getSelectedItem();
        if (selectedShipTax == null) {
            shippingTaxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(), Common.defaultTax.getTaxName()+ " %", Common.defaultTax.getTaxPercentage()+"", Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
        }
    }

    /**
     * The document can be previewed (and so saved) only while it has at least one line.
     */
    private void setActionsEnabled(boolean enabled) {
        previewButton.setEnabled(enabled);
    }

    /**
     * Product entry fields are usable only once a client is chosen, because the tax split depends
     * on the client's state.
     */
    private void setFieldsEnabled(boolean enabled) {
        productField.setEnabled(enabled);
        descriptionField.setEnabled(enabled);
        uomField.setEnabled(enabled);
        quantityField.setEnabled(enabled);
        unitPriceField.setEnabled(enabled);
        taxField.setEnabled(enabled);
        cessField.setEnabled(enabled);
        addButton.setEnabled(enabled);
    }

    /**
     * After a client is chosen the entry fields open up and the lines are taxed again, since the
     * client's state decides between CGST+SGST and IGST.
     */
    private void applyClientSelection() {
        setFieldsEnabled(true);
        calculateRowTaxes();
        calculateTotals();
        updateTotals();
    }

    /**
     * Shows the "no products" panel with a grey border while the table is empty and hides it once
     * lines exist; updateTotals calls it on every refresh.
     */
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            productsPanel.revalidate();
            noResultsPanel.setBorder(null);
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            productsPanel.repaint();
            productsPanel.revalidate();

            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));

        }

    }

    /**
     * Any nonzero formerId marks the dialog as editing an existing document.
     */
    public boolean isEdit() {
        return this.formerId != 0;
    }

    /**
     * Any change of product name, tax, price or quantity re-evaluates ADD; the product and tax
     * fields also react to each key event.
     */
    private void addTextChangeListeners() {
        productField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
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
        productField.getSbTextField().addKeyListener(new KeyListener() {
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
        quantityField.getDocument().addDocumentListener(new DocumentListener() {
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
     * Enables ADD only for a non-blank product, a non-zero quantity and a price that parse as
     * numbers, and a selected tax unless the type is "c"; e.g. a quantity of "0.00" or "abc"
     * disables it. Client and place of supply are checked later in addProduct.
     */
    private void updateAddButtonState() {
        if (productField.getText().trim().isEmpty()) {
            addButton.setEnabled(false);
            return;
        }
        BigDecimal quantity = BigDecimal.ZERO;
        try {
            quantity = new BigDecimal(quantityField.getText());
            // a zero quantity is treated like an invalid one
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                throw new NumberFormatException("zero");
            }
        } catch (NumberFormatException e) {
            addButton.setEnabled(false);
            return;
        }
        BigDecimal price = BigDecimal.ZERO;
        try {
            price = new BigDecimal(unitPriceField.getText());
        } catch (NumberFormatException e) {
            addButton.setEnabled(false);
            return;
        }
        AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
        if (selectedItem == null && !defaultType.equals("c")) {
            addButton.setEnabled(false);
            return;
        }
        addButton.setEnabled(true);
    }

    

    // <editor-fold defaultstate="collapsed" desc="AddNewProductListener class">
    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            ProductEntity pe = null;
            try {
                pe = Product.findByName(Common.connection.getConnection(), productField.getText());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The dialog is prefilled with the typed name only when no product of that name
            // exists.
            JDialogProductData jDialogProductData = new JDialogProductData(JDialogIssueGstInvoice.this, true, (pe == null) ? productField.getText() : "");
            jDialogProductData.setVisible(true);
            // A changed dialog selects the product, fills the entry fields and preselects a
            // quantity of 1.
            if(jDialogProductData.isDirty()) {
                Product p = jDialogProductData.getProduct();
                productField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                fillFromProduct();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DeleteProductListener class">
    class DeleteProductListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Product p = (Product) item.getObj();

                // A product used by any line of this invoice cannot be deleted.
                for(Record r : records) {
                    if(p.getId() == r.getId()) {
                        Messages.showMessage(JDialogIssueGstInvoice.this, "Product is in use on this invoice.\nYou can't delete it.", "Error");
                        return;
                    }
                }

                // Answer 0 confirms; a failed hard delete falls back to marking the product
                // deleted.
                if(Messages.askQuestion(JDialogIssueGstInvoice.this, "Are you sure you want to delete product \"" + p.getName() + "\" ?", "Warning") == 0) {
                    try {
                        p.delete();
                    } catch (Exception e1) {
                        p.updateDeletedFlag(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstInvoice.this, e1.getMessage(), "Error");
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="update">
    /**
     * Shows or hides the client message label when the client autosuggester
     * notifies a change (1 shows it, 2 hides it).
     */
    @Override
    public void update(Observable o, Object arg) {
        // Reacts only to the client text component: 1 shows the edit-client icon and 2 hides it;
        // the argument has to be an Integer.
        if(clientField.getSbTextField().isObservedBy(o)) {
            if(((int) arg) == 1) {
                editClientLabel.setVisible(true);
            } else if(((int) arg) == 2) {
                editClientLabel.setVisible(false);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setVisible override">
    @Override
    public void setVisible(boolean visible) {
        // A window that is already visible is not shown again, only brought to the front; hiding
        // always goes through.
        if (!visible || !this.isVisible())
            super.setVisible(visible);
        if (visible)
            toFront();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="toFront override">
    @Override
    public void toFront() {
        // Clears the iconified bit so a minimised window is restored, then sets always-on-top
        // briefly so the window comes in front of others before the flag is dropped again.
        int state = super.getExtendedState();
        state &= ~JFrame.ICONIFIED;
        super.setExtendedState(state);
        super.setAlwaysOnTop(true);
        super.toFront();
        super.requestFocus();
        super.setAlwaysOnTop(false);
    }
    // </editor-fold>


}
