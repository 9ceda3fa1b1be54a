package in.gardatec.gst.frames;
import java.awt.Dialog;
import java.awt.Frame;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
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
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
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
 * Dialog for issuing debit notes.
 */
public class JDialogIssueGstDebitNote extends javax.swing.JDialog implements     Observer
{
    private static final long serialVersionUID = -2545427401240439342L;
    
    /**
     * Issue date picker.
     */
    private SBDatePicker issueDatePicker;
    
    /**
     * Due date picker.
     */
    private SBDatePicker dueDatePicker;
    
    /**
     * Invoice date picker.
     */
    private SBDatePicker invoiceDatePicker;
    
    /**
     * The records corresponding to each product.
     */
    private ArrayList<Record> records = new ArrayList<>();
    
    /**
     * The autosuggester for the client.
     */
    private SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");
    
    /**
     * The autosuggester for the products.
     */
    private SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
    
    
    /**
     * The autosuggester for the taxes.
     */
    private SBACTaxes taxesAutosuggester = new SBACTaxes();
    
    
    /**
     * The autosuggester for the UoM.
     */
    private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);
    
    /**
     * The autosuggester for the invoices.
     */
    private SBACInvoices invoicesAutosuggester = new SBACInvoices(Common.connection);
    
    private SBACVendors vendorsAutosuggester = new SBACVendors(" AND deleted = 'n' ");
    
    private SBACBills billsAutosuggester = new SBACBills(Common.connection);
    
    private JDialogIssueGstDebitNote ownerDialog;
    
    /**
     * The number of decimal places to use when displaying monetary values.
     */
     private int decimalPlaces = 2;
     private int counter = 0;
     private CompanyDetails companyDetails = null;
     
     /**
      * The sub-total value of all the rows in the table.
      */
    private BigDecimal itemsSubtotal;
     
     /**
      * The grand total.
      */
    private BigDecimal grandTotal;
    
     /**
      * The amount of taxes.
      */
    private BigDecimal taxTotal;
     
     /**
      * The currency symbol.
      */
    private String currencySymbol;
       
    private LabelGlassPane glassPane = new LabelGlassPane();
    
    /**
     * Database id of this debit note.
     */
    private Integer debitNoteId = 0;
   
    private String debitNoteNumber = "debit_note";
    
    private boolean useShippingFirst = true;
    
    Integer editCounter = 0;
    
    public DebitNote debitNote = null;
    
    /**
     * Stores the default debit note notes.
     */
    private String defaultNote = Common.config.getFlag("default_debit_note_note");
    
    private FlagEntity flag;
    
    // column offset in the products table; larger under composition taxation
    private int columnOffset = 1;
    
    private ProductsTable productsTable = null;
    
    private boolean lastCheckState = false;
    
    
    private SBACStates statesAutosuggester = new SBACStates(Common.connection, true);

    private boolean forceIgst = false;
    
    private List<TaxEntity> shippingTaxes = null;
    /**
     * Shipping tax starts at zero, so totals can be computed before any shipping tax is chosen.
     */
    private BigDecimal shippingTax = BigDecimal.ZERO;

    /**
     * Shared constants for BigDecimal arithmetic, to avoid creating new instances on each
     * calculation.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private DebitNote originalDebitNote=null;
    
    private boolean lastCheckState2 = false;
    private StateEntity companyState = null;
    private BigDecimal discountTotal;
    
    
    private int lastSelectedIndex = -1;
    private boolean endFiscYear = false;
    private boolean pendingFlag = false;
    private JButton saveButton;
    private JCheckBox igstCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox reverseChargeCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JComboBox typeComboBox;
    private JComboBox reasonComboBox;
    private Box.Filler topFiller;
    private Box.Filler bottomFiller;
    private Box.Filler leftFiller;
    private Box.Filler rightFiller;
    private Box.Filler middleFiller;
    private Box.Filler footerFiller;
    private JPanel contentPanel;
    private JButton cancelButton;
    private JButton addProductButton;
    private JCheckBox discountCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox signatureCheckBox;
    private JCheckBox roundOffCheckBox;
    private JComboBox discountTypeComboBox;
    private JLabel issueDateLabel;
    private JLabel dueDateLabel;
    private JLabel invoiceDateLabel;
    private JLabel clientLabel;
    private JLabel vendorLabel;
    private JLabel billLabel;
    private JLabel invoiceLabel;
    private JLabel numberLabel;
    private JLabel notesLabel;
    private JLabel termsLabel;
    private JLabel subtotalLabel;
    private JLabel subtotalValueLabel;
    private JLabel taxTotalLabel;
    private JLabel taxTotalValueLabel;
    private JLabel grandTotalLabel;
    private JLabel grandTotalValueLabel;
    private JLabel discountLabel;
    private JLabel discountValueLabel;
    private JLabel shippingLabel;
    private JLabel shippingValueLabel;
    private JLabel currencyLabel;
    private JLabel stateLabel;
    private JLabel placeOfSupplyLabel;
    private JLabel titleLabel;
    private JLabel warningLabel;
    private JPanel headerPanel;
    private JPanel clientPanel;
    private JPanel datesPanel;
    private JPanel productsPanel;
    private JPanel totalsPanel;
    private JPanel notesPanel;
    private JPanel buttonsPanel;
    private JPanel addProductPanel;
    private JPanel shippingPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel vendorPanel;
    private JPanel billPanel;
    private JPanel invoicePanel;
    private JPanel discountPanel;
    private JPanel taxPanel;
    private JPanel optionsPanel;
    private JPanel footerPanel;
    private JPanel statePanel;
    private JPanel mainPanel;
    private JScrollPane productsScrollPane;
    private JScrollPane notesScrollPane;
    private JScrollPane termsScrollPane;
    private JSeparator headerSeparator;
    private JSeparator productsSeparator;
    private JSeparator totalsSeparator;
    private JSeparator footerSeparator;
    private JTextArea notesTextArea;
    private JTextArea termsTextArea;
    private JTextArea descriptionTextArea;
    private JTextField numberField;
    private JTextField quantityField;
    private JTextField priceField;
    private JTextField discountField;
    private JTextField shippingAmountField;
    private JTextField hsnField;
    private JLabel productLabel;
    private JLabel quantityLabel;
    private JLabel uomLabel;
    private JLabel priceLabel;
    private JLabel discountRateLabel;
    private JLabel productCodeLabel;
    private JLabel descriptionLabel;
    private JLabel hsnLabel;
    private JLabel shippingAmountLabel;
    private JLabel shippingTaxLabel;
    private JLabel taxLabel;
    private JPanel productInputPanel;
    private SBACPanelTextField clientField;
    private SBACPanelTextField productField;
    private SBACPanelTextField uomField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField invoiceField;
    private SBACPanelTextField productTaxField;
    private SBACPanelTextField stateField;
    private JTextField referenceField;
    private JTextField gstinField;
    private JTextField productCodeField;
    
    public JDialogIssueGstDebitNote(java.awt.Frame parent, boolean modal) {     
        
        super(parent, modal);
        
        //init components
        initComponents();
        
        
        // When no flag can be read, decimalPlaces stays at its default of 2 and endFiscYear stays
        // false.
        flag = this.getLastFlag();
        if(flag!=null){
            decimalPlaces = flag.getDecimals();
            endFiscYear = flag.isEndFiscYear();
        }
                
        setupDialog(parent);    
        // Flag settings are applied after setupDialog, so the components they change already
        // exist.
        applyFlagSettings();
       
        this.prefillFields();
        
        quantityNoDecimalCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        
        // This runs last, after prefill, so the composition layout hides the tax fields whatever
        // the earlier steps set.
        applyCompositionLayout();
        
        // close this dialog on escape
        brivomex.util.SBSwingUtils.closeOnEscape(this);
       
        
    }
    
    public JDialogIssueGstDebitNote(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        
        //init components
        initComponents();
        // When no flag can be read, decimalPlaces stays at its default of 2 and endFiscYear stays
        // false.
        flag = this.getLastFlag();
        
        if(flag!=null){
            decimalPlaces = flag.getDecimals();
            endFiscYear = flag.isEndFiscYear();
        }
        
        setupDialog(parent);  
        applyFlagSettings();
        
        
        this.prefillFields();
        
        quantityNoDecimalCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        // This runs after prefill, so the tax fields stay hidden under composition taxation.
        applyCompositionLayout();
        
        brivomex.util.SBSwingUtils.closeOnEscape(this);
        
        
        
    }
    
    public JDialogIssueGstDebitNote(Dialog parent, boolean modal, DebitNote debitNote,
             boolean copy){
        super(parent, modal);
        
        //init components
        initComponents();
        // The fiscal-year flag always comes from the latest stored flag, even when the note being
        // edited carries its own flag.
        endFiscYear = isEndFiscYear();
        
        // A copy is a new note, so it takes the latest flag and its decimal places. It falls back
        // to the source note's flag only when no latest flag can be read.
        if(copy){
            flag = getLastFlag();
            if(flag!=null){
                decimalPlaces = flag.getDecimals();
            }else{
                flag = debitNote.getFlag();
                decimalPlaces = debitNote.getFlag().getDecimals();
            }
            
        } else {
            // Only an edit keeps a reference to the source note. A copy leaves originalDebitNote
            // null, so code can tell an edit from a new note by this field.
            originalDebitNote = debitNote;
            // An edited note keeps the flag it was issued under, so its amounts are shown with the
            // same number of decimal places as when it was saved.
            flag = debitNote.getFlag();
            decimalPlaces = debitNote.getFlag().getDecimals();
        }
        
        setupDialog(parent); 
        // The composition layout is applied before the note is loaded. This way the table model
        // and columnOffset already match the taxation type when rows are added.
        applyCompositionLayout();
        
        if(copy){
            populateForm(debitNote);
        } else {
            // An existing note is loaded through the warning variant; a copy is loaded directly.
            populateFormWithWarning(debitNote);
            
        }
        
        // Prefill runs after the note is loaded here, whereas the new-note constructors prefill
        // straight after applying the flag settings.
        prefillFields();
        brivomex.util.SBSwingUtils.closeOnEscape(this);
        
    }
    
    
    
    public JDialogIssueGstDebitNote(Frame parent, boolean modal, DebitNote debitNote, 
            boolean copy){
        super(parent, modal);
        
        //init components
        initComponents();
        // The fiscal-year flag always comes from the latest stored flag, even when the note being
        // edited carries its own flag.
        endFiscYear = isEndFiscYear();
        
        // A copy takes the latest flag and falls back to the source note's flag only when none can
        // be read. An edit keeps the note's own flag.
        if(copy){
            flag = getLastFlag();
            if(flag!=null){
                decimalPlaces = flag.getDecimals();
            }else{
                flag = debitNote.getFlag();
                decimalPlaces = debitNote.getFlag().getDecimals();
            }
            
        } else {
            originalDebitNote = debitNote;
            flag = debitNote.getFlag();
            decimalPlaces = debitNote.getFlag().getDecimals();
        }
        
        setupDialog(parent);    
        // The composition layout must be in place before populating, so that rows go into a table
        // with the composition column layout.
        applyCompositionLayout();
        if(copy){
            populateForm(debitNote);
        } else {
            populateFormWithWarning(debitNote);
            
        }
        
        // Prefill runs after the note is loaded, matching the Dialog-owner constructor.
        prefillFields();
        
        // close this dialog on escape
        brivomex.util.SBSwingUtils.closeOnEscape(this);
        
    }
    
    
    /**
     * A missing latest flag is treated as not being at the end of the fiscal year.
     */
    private boolean isEndFiscYear(){
        Flag f = this.getLastFlag();
        return f!=null?f.isEndFiscYear(): false;
    }
    
    /**
     * Any failure while reading the latest flag is printed and turned into null, so callers must
     * handle a null flag.
     */
    private Flag getLastFlag(){
        try{
            return Flag.findLatestFlag(Common.connection.getConnection());
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Under composition taxation, tax entry is hidden for products, cess and shipping. Other
     * taxation types leave the layout untouched.
     */
    private void applyCompositionLayout(){
        if(Common.companyDetails.getTaxationType()==1){//COMPOSITION
            taxLabel.setVisible(false);
            productTaxField.setVisible(false);
            cessCheckBox.setVisible(false);
            shippingTaxLabel.setVisible(false);
            shippingTaxField.setVisible(false);
            // Composition layouts use a column offset of 4 instead of the default 1 when mapping
            // product table columns.
            columnOffset = 4;
            // The model is replaced only while the table is empty, so rows that are already loaded
            // are never discarded by this call.
            if(productsTable!=null && productsTable.getRowCount()==0){
                productsTable.setModel(new ProductsTableModel());
            }
        } 
    }
    
    

}
