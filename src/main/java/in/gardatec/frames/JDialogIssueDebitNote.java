package in.gardatec.frames;
import java.awt.Dialog;
import java.awt.Frame;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observer;
import javax.swing.Box;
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

import brivomex.Common;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.Flag;
import brivomex.entities.FlagEntity;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Dialog for issuing a debit note, either new, as a copy of an existing note, or for an existing
 * note. The four constructors differ only in owner type (Frame or Dialog) and in whether a note is
 * passed in.
 */
public class JDialogIssueDebitNote extends JDialog implements Observer {

    private SBDatePicker issueDatePicker, noteDatePicker, poDatePicker;
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * The suggesters that take this filter only offer rows not marked deleted.
     */
    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACInvoices invoiceSuggester = new SBACInvoices(Common.connection);
    private SBACBills billsSuggester = new SBACBills(Common.connection);
    private JDialogIssueDebitNote owner;

    /**
     * Default precision, used when no flag supplies its decimals.
     */
    private int decimalPlaces = 2;
    private int initialState = 0;
    private CompanyDetails companyDetails = null;

    private BigDecimal subTotal, taxTotal, discountTotal, extraCharges;
    private String currencySymbol;
    private LabelGlassPane glassPane = new LabelGlassPane();
    private Integer editMode = 0;
    private String documentType = "debit_note";
    private boolean autoGenerateNumber = true;
    /**
     * Package-private; other classes in this package can reach it directly.
     */
    Integer count = 0;
    
    /**
     * Public and separate from the private debitNote field, which the constructors set only for a
     * non-copy note.
     */
    public DebitNote debitNote2 = null;
    
    /**
     * Read from configuration once, when the dialog is created.
     */
    private String defaultNote = Common.config.getFlag("default_debit_note_note");

    private FlagEntity flag;

    private ProductsTable productsTable = null;

    private boolean dirty = false;
    /**
     * Constant 100, kept as a BigDecimal so percentage arithmetic on the BigDecimal totals stays
     * in BigDecimal.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private DebitNote debitNote = null;

    private boolean initialized = false;
    private int editingRow = 0;

    private JButton jButton1;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JCheckBox jCheckBox3;
    private JCheckBox noDecimalQuantityCheckBox;
    private JComboBox jComboBox1;
    private JComboBox jComboBox2;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private Box.Filler filler3;
    private Box.Filler filler4;
    private Box.Filler filler5;
    private Box.Filler filler6;
    private JPanel jPanel1;
    private JButton jButton2;
    private JButton jButton3;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBox5;
    private JCheckBox jCheckBox6;
    private JCheckBox jCheckBox7;
    private JComboBox jComboBox3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jPanel10;
    private JPanelNoResults noResultsPanel;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JTextArea jTextArea1;
    private JTextArea jTextArea2;
    private JTextArea jTextArea3;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JTextField jTextField4;
    private JTextField jTextField5;
    private JTextField jTextField6;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JPanel jPanel20;
    private SBACPanelTextField sbacTextField1;
    private SBACPanelTextField sbacTextField2;
    private SBACPanelTextField sbacTextField3;
    private SBACPanelTextField sbacTextField4;
    private SBACPanelTextField sbacTextField5;
    private JTextField jTextField7;
    private JTextField jTextField8;

    /**
     * Creates new form JDialogIssueDebitNote
     */
    public JDialogIssueDebitNote(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        try {
            // The latest flag supplies the decimal places. If the lookup throws, the exception is
            // only printed, flag stays null and decimalPlaces keeps its default of 2.
            this.flag = Flag.findLatestFlag(Common.connection.getConnection());
            decimalPlaces = this.flag.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initializeDialog(parent);
        initializeFields();
        // This dereferences flag, so a failed lookup above ends in a NullPointerException here
        // rather than a half-built dialog.
        noDecimalQuantityCheckBox.setSelected(flag.isRmvProductQtyDecimals());
       
        restoreLastMailAndUrl();
        SBSwingUtils.closeOnEscape(this);
    }

    public JDialogIssueDebitNote(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        try {
            // Same flag lookup and fallback rules as the Frame constructor.
            this.flag = Flag.findLatestFlag(Common.connection.getConnection());
            decimalPlaces = this.flag.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initializeDialog(parent);
        initializeFields();
        // As in the Frame constructor, flag must be non-null by this point.
        noDecimalQuantityCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        
        restoreLastMailAndUrl();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * When copy is true the note's contents are loaded into a new document using the current flag.
     * Otherwise the note itself is kept in this.debitNote and shown with its own stored flag.
     * This.debitNote is set only on the non-copy path, so a copy is not tied to the source note.
     */
    public JDialogIssueDebitNote(Dialog parent, boolean modal, DebitNote debitNote, boolean copy) {
        super(parent, modal);
        this.initComponents();
        
        // A copy takes the latest flag so its decimals follow current settings. If that lookup
        // fails, it falls back to the flag stored with the source note.
        if (copy) {
            try {
                this.flag = Flag.findLatestFlag(Common.connection.getConnection());
                decimalPlaces = this.flag.getDecimals();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Fallback path. debitNote must be non-null with a non-null flag, or this throws.
                this.flag = debitNote.getFlag();
                decimalPlaces = debitNote.getFlag().getDecimals();
            }
        } else {
            // The non-copy path never reads the latest flag. The note keeps the decimals it was
            // saved with.
            this.debitNote = debitNote;
            this.flag = debitNote.getFlag();
            decimalPlaces = debitNote.getFlag().getDecimals();
        }
        // The flag and decimalPlaces are set before initializeDialog and the load calls, so
        // anything those calls format already sees the chosen precision.
        initializeDialog(parent);
        // Unlike the no-note constructors, these never call initializeFields or set
        // noDecimalQuantityCheckBox. loadDebitNote and populateDebitNote are what fill the fields.
        if (copy) {
            loadDebitNote(debitNote);
        } else {
            this.populateDebitNote(debitNote);
        }
        
        restoreLastMailAndUrl();

        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Frame-owned counterpart of the Dialog constructor above, with the same copy and flag rules.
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


}
