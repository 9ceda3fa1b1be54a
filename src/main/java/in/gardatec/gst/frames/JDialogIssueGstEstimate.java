package in.gardatec.gst.frames;

import in.gardatec.StateItem;
import java.awt.Image;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.PurchaseOrder;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogEstimatesReport;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Estimate-issuing window; registers as an Observer, and each constructor prepares the form for a
 * new, converted, edited or copied estimate before binding Escape to close.
 */
public class JDialogIssueGstEstimate extends JFrame implements Observer {

    private static final long SERIAL_VERSION_UID = -6150813528406401270L;
    private SBDatePicker issueDatePicker, dueDatePicker, poDatePicker;
    private ArrayList<Record> records = new ArrayList<Record>();
    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);
    private JDialogIssueGstEstimate dialogInstance;
    private int decimalPlaces = 2;
    private int mode = 0;
    private CompanyDetails companyDetails = null;
    private BigDecimal subTotal, taxTotal, discountTotal, grandTotal;
    private String currencySymbol;
    private Estimate estimate2 = null;
    private LabelGlassPane glassPane = new LabelGlassPane();
    private Integer counter = 0;
    private String documentNumber = "estimate";
    private boolean gstRegistered = false;
    public Estimate estimate = null;
    private String defaultNote = Common.config.getFlag("default_estimate_note");
    private FlagEntity flags;
    private String defaultType = "q";
    private Invoice sourceInvoice = null;
    private boolean copied = false;
    private boolean discountModeSelected = false;
    private Integer paymentCount = 0;
    private boolean allowDecimalQuantity = true;
    private int gstTypeIndex = 0;
    private int productTableMode = 1;
    private SBACStates stateSuggester = new SBACStates(Common.connection, true);
    private boolean interState = false;
    private List<TaxEntity> extraTaxes = null;
    private BigDecimal roundOffAmount = BigDecimal.ZERO;
    /**
     * Constant used in the BigDecimal arithmetic.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    /**
     * Constant used in the BigDecimal arithmetic.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private final ArrayList<StateItem> addresses = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    private int selectedRow = -1;
    private static final int MAX_ITEMS = 10;

    private JDialogEstimatesReport reportsDialog = null;
    private boolean endFiscalYear = false;
    private boolean intraState = false;

    private JButton jButton1;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JCheckBox cessCheckBox;
    private JCheckBox jCheckBox3;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBox5;
    private JCheckBox jCheckBox6;
    private JCheckBox jCheckBox7;
    private JComboBox jComboBox1;
    private JComboBox jComboBox2;
    private JComboBox jComboBox3;
    private JComboBox jComboBox4;
    private JComboBox jComboBox5;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private Box.Filler filler3;
    private Box.Filler filler4;
    private Box.Filler filler5;
    private Box.Filler filler6;
    private Box.Filler filler7;
    private JButton jButton2;
    private JButton jButton3;
    private JCheckBox jCheckBox8;
    private JCheckBox jCheckBox9;
    private JCheckBox jCheckBox10;
    private JCheckBox jCheckBox11;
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
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanelNoResults noResultsPanel;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JTable productsTable;
    private JTextArea jTextArea1;
    private JTextArea jTextArea2;
    private JTextArea jTextArea3;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField numberField;
    private JTextField jTextField3;
    private JTextField jTextField4;
    private JTextField jTextField5;
    private JTextField jTextField6;
    private JTextField jTextField7;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel36;
    private JLabel shippingTaxLabel;
    private JLabel taxLabel;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel20;
    private SBACPanelTextField autoSuggestField1;
    private SBACPanelTextField autoSuggestField2;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField autoSuggestField3;
    private SBACPanelTextField taxField;
    private SBACPanelTextField autoSuggestField4;
    private JTextField jTextField8;
    private JTextField jTextField9;
    private JTextField jTextField10;
    private JTextField jTextField11;

    /**
     * Flag settings are read before initUi so the UI is built with the current decimal places; if
     * no flag is found, the defaults of 2 decimals and no fiscal-year end stay in place.
     */
    public JDialogIssueGstEstimate() {
        initComponents();
        applyIconImages();
        flags = getLastFlag(); //get the latest fiscal year settings
        if (flags != null) {
            endFiscalYear = flags.isEndFiscYear();
            decimalPlaces = flags.getDecimals();
        }
        initUi();

        //configure the form as per taxation specified GST/VAT etc.
        configureTaxationMode();

        // loadFlagSettings and prepareNewEstimate run only for a fresh estimate; the other
        // constructors fill the form from their source document instead.
        loadFlagSettings();
        prepareNewEstimate();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Here only the fiscal-year-end state is read from the latest flag, so decimalPlaces stays at
     * its default of 2 unless loadInvoice changes it.
     */
    public JDialogIssueGstEstimate(Invoice invoice) {
        initComponents();
        applyIconImages();
        endFiscalYear = isEndFiscYear();
        initUi();
        configureTaxationMode();
        loadInvoice(invoice);
        SBSwingUtils.closeOnEscape(this);
    }

    public JDialogIssueGstEstimate(PurchaseOrder po) {
        initComponents();
        applyIconImages();
        endFiscalYear = isEndFiscYear();
        initUi();
        configureTaxationMode();
        loadPurchaseOrder(po);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * With copy false the estimate is kept in estimate2 so it is edited in place; with copy true
     * estimate2 stays null and the data is loaded as a duplicate.
     */
    public JDialogIssueGstEstimate(Estimate estimate, boolean copy) {
        initComponents();
        applyIconImages();
        if (!copy) {
            this.estimate2 = estimate;
        }
        // Decimal places come from the estimate's own flag, so an edited estimate keeps the
        // precision it was issued with even if the latest settings differ.
        this.flags = estimate.getFlag();
        // Throws NullPointerException if the estimate has no flag, because getFlag() is
        // dereferenced without a check.
        this.decimalPlaces = estimate.getFlag().getDecimals();
        setEstimateType(estimate.getType());
        endFiscalYear = isEndFiscYear();
        // A copy is a new document, so it swaps in the latest fiscal year flag after decimalPlaces
        // has already been taken from the source estimate's flag.
        if (copy) {
            this.flags = getLastFlag(); //get the latest fiscal year settings
        }
        initUi();
        configureTaxationMode();
        // Runs after initUi and configureTaxationMode so the loaded rows land in the table model
        // the taxation mode chose.
        if (copy) {
            loadDuplicateEstimate(estimate);
        } else {
            loadEstimate(estimate);
        }
        numberField.requestFocus();
        SBSwingUtils.closeOnEscape(this);
    }

    public void setReportsDialog(JDialogEstimatesReport reportsDialog) {
        this.reportsDialog = reportsDialog;
    }

    /**
     * Returns false when no flag could be loaded, so a failed lookup counts as not being at fiscal
     * year end.
     */
    private boolean isEndFiscYear() {
        Flag tmpFlag = getLastFlag();
        return tmpFlag != null ? tmpFlag.isEndFiscYear() : false;
    }

    /**
     * Any lookup error is printed and turned into null, so every caller must handle a missing
     * flag.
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
     * The window closes first, then the reports dialog (if one was attached) is reinitialised so
     * it shows changes, and the shared counters are refreshed.
     */
    @Override
    public void dispose() {

        super.dispose();
        if (reportsDialog != null) {
            reportsDialog.initWindow();
        }
        Common.refreshDocumentCounts(true, true, true, false);
    }

    private void applyIconImages() {
        java.util.ArrayList<Image> icons = new java.util.ArrayList();
        icons.add(new ImageIcon("./images/icons/icon.png").getImage());
        this.setIconImages(icons);
    }

    /**
     * Taxation type 1 hides every tax, cess and shipping-tax control and switches the product
     * table to mode 4.
     */
    private void configureTaxationMode() {
        //configure the form as per taxation specified GST/VAT etc.
        int taxation = Common.companyDetails.getTaxationType();

        if (taxation == 1) {
            taxLabel.setVisible(false);
            taxField.setVisible(false);
            cessCheckBox.setVisible(false);
            shippingTaxLabel.setVisible(false);
            shippingTaxField.setVisible(false);
            this.productTableMode = 4;
            // The model is only replaced while the table is empty, so rows that are already loaded
            // are never dropped; a table that has rows keeps its old model even though
            // productTableMode is now 4.
            if (productsTable != null && productsTable.getRowCount() == 0) {
                productsTable.setModel(new ProductsTableModel());
            }
        }
    }

}
