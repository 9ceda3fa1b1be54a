/*
 * Swing dialog that collects a GST debit note against either a client invoice or a vendor bill,
 * keeps its product lines in the records list that the table model also returns, and turns the
 * form into a DebitNote bean handed to ReportGenerator for preview. Each line's taxable value, tax
 * and CGST/SGST or IGST split is computed when a line is added, edited or loaded, and
 * recalculateAllRecords computes it again when the party, place of supply, discount or CESS
 * setting changes. calculateTotals and updateSummary both reset and rebuild the running totals
 * (itemsSubtotal, taxLessDiscount, taxTotal, shippingTaxValue), and createDebitNote later reads
 * them, so whichever ran last decides what is saved. Every constructor runs initComponents before
 * setupDialog, and the editing constructors then fill the form through populateForm or
 * populateFormWithWarning. Party state set in loadPartyDetails (sameStateFlag, forceIgst,
 * companyState) steers every later same-state test.
 */
package in.gardatec.gst.frames;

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
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogDocumentOptions;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.JDialogPay;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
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
import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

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
    
    /**
     * Data source for the party field in Vendor mode; onPartyTypeChanged swaps it in, and its
     * filter text leaves out rows whose deleted column is not 'n'.
     */
    private SBACVendors vendorsAutosuggester = new SBACVendors(" AND deleted = 'n' ");
    
    /**
     * Data source for the invoice field in Vendor mode; handlePartyFocus narrows it to the chosen
     * vendor through setVendorId, and passes 0 when the party field is empty.
     */
    private SBACBills billsAutosuggester = new SBACBills(Common.connection);
    
    /**
     * Set to this dialog in setupDialog and used as the parent of warnings and child dialogs, so
     * it is null until setupDialog has run.
     */
    private JDialogIssueGstDebitNote ownerDialog;
    
    /**
     * The number of decimal places to use when displaying monetary values.
     */
     private int decimalPlaces = 2;
     /**
      * Tooltip initial delay saved when the mouse enters any of the help icons; 0 means nothing
      * has been saved yet, and the restore handlers then leave the current delay alone.
      */
     private int savedToolTipDelay = 0;
     /**
      * Loaded by loadCompanyDetails and read again at the start of createDebitNote;
      * loadPartyDetails and populateForm compare the client's billing state with the company state
      * held here.
      */
     private CompanyDetails companyDetails = null;
     
     /**
      * The sub-total value of all the rows in the table.
      */
    private BigDecimal itemsSubtotal;
     
     /**
      * The taxes and CESS less the line discounts.
      */
    private BigDecimal taxLessDiscount;
    
     /**
      * The amount of taxes.
      */
    private BigDecimal taxTotal;
     
     /**
      * The currency symbol.
      */
    private String currencySymbol;
       
    /**
     * Installed as the root pane's glass pane in setupDialog; populateFormWithWarning uses it to
     * show the warning about editing an existing document.
     */
    private LabelGlassPane glassPane = new LabelGlassPane();
    
    /**
     * Database id of this debit note.
     */
    private Integer debitNoteId = 0;
   
    /**
     * Number of the debit note being edited, set by populateFormWithWarning; createDebitNote skips
     * the duplicate-number question while the number field still holds this number. For new notes
     * and copies it keeps its initial text.
     */
    private String debitNoteNumber = "debit_note";
    
    /**
     * Never reassigned in this class, so after a party is handled focus goes to the
     * place-of-supply field rather than the description field.
     */
    private boolean useShippingFirst = true;
    
    /**
     * Number of payments already stored for the note: 0 for new notes and copies, loaded by
     * populateFormWithWarning for edits. At 0 calculateTotals keeps the amount paid field equal to
     * the total; above 1 no new Payment is built and the payment fields are made read-only.
     */
    Integer paymentCount = 0;
    
    /**
     * Note built by the last preview, readable by the caller after the dialog closes; confirmClose
     * sets it back to null whenever the window is being closed.
     */
    public DebitNote debitNote = null;
    
    /**
     * Stores the default debit note notes.
     */
    private String defaultNote = Common.config.getFlag("default_debit_note_note");
    
    /**
     * Settings for rounding, inclusive tax, split CGST calculation, shipping, labels and fonts. It
     * comes from the latest stored flag or from the edited note's own flag, and saveFlag may
     * replace the flag the new note is saved with.
     */
    private FlagEntity flag;
    
    // column offset in the products table; larger under composition taxation
    private int columnOffset = 1;
    
    /**
     * Built in setupDialog; applyCompositionLayout checks for null because it can run before the
     * table exists.
     */
    private ProductsTable productsTable = null;
    
    /**
     * Last round-off state seen by onRoundOffToggled, so the summary is redrawn only when the
     * state really changes and not for repeated events reporting the same state.
     */
    private boolean lastRoundOffState = false;
    
    
    /**
     * Data source for the place-of-supply field; loadPartyDetails and the populate methods select
     * a state in it by its name, or "Outside India" for other countries.
     */
    private SBACStates statesAutosuggester = new SBACStates(Common.connection, true);

    /**
     * Set from the party's SEZ flag in loadPartyDetails. While true, every positive line tax and
     * the shipping tax go wholly to IGST even when company and party share a state.
     */
    private boolean forceIgst = false;

    /**
     * Divisor that splits a positive tax into equal CGST and SGST halves.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    /**
     * Percentages are divided by this constant; dividing a BigDecimal by 100 always ends in an
     * exact result, so the divide calls that use it alone need no scale or rounding mode.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    /**
     * Set by the editing (non-copy) constructors and by populateFormWithWarning. While non-null
     * the saved note keeps its flag, layout, page size, logo, text colour, sent state and fiscal
     * year, and closing the window skips the lost-data question.
     */
    private DebitNote originalDebitNote=null;
    
    /**
     * Last quantity-decimals state seen, so rows are reformatted only when the setting actually
     * changes.
     */
    private boolean lastQuantityNoDecimalState = false;
    /**
     * In Vendor mode loadPartyDetails stores the vendor's billing state here, and the same-state
     * tests then compare it with the chosen place of supply instead of using sameStateFlag.
     * Nothing in this class clears it when the party changes.
     */
    private StateEntity companyState = null;
    /**
     * Sum of the line discount amounts, built by updateSummary for the Discount row;
     * calculateTotals only resets it to zero.
     */
    private BigDecimal discountTotal;
    
    
    /**
     * Id of the party whose details were last loaded, -1 when none; loadPartyDetails returns at
     * once when the same id is still selected, so callers needing a reload set -1 first.
     */
    private int lastPartyId = -1;
    /**
     * Taken from the latest stored flag by every constructor, even when the note's own flag is
     * used for everything else.
     */
    private boolean endFiscYear = false;
    /**
     * Shows the CESS input and column; onCessToggled changes columnOffset and rebuilds the table
     * columns, and the totals add CESS only while it is selected.
     */
    private JCheckBox cessCheckBox;
    /**
     * Hidden checkbox, set from the flag, the loaded note or the document options dialog; while
     * selected, quantities are rounded to whole units when lines are added and shown.
     */
    private JCheckBox quantityNoDecimalCheckBox;
    private JPanel contentPanel;
    private JCheckBox discountCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JLabel issueDateLabel;
    private JLabel dueDateLabel;
    private JLabel invoiceDateLabel;
    private JLabel discountLabel;
    private JLabel currencyLabel;
    private JPanel headerPanel;
    private JPanel clientPanel;
    private JPanel datesPanel;
    private JPanel notesPanel;
    private JPanel shippingPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel discountPanel;
    private SBACPanelTextField statePanel;
    private JPanel mainPanel;
    private JTextField numberField;
    private JTextField quantityField;
    private JTextField priceField;
    private JTextField discountField;
    private JLabel productLabel;
    private JLabel uomLabel;
    private JLabel descriptionLabel;
    private JLabel shippingTaxLabel;
    private JLabel taxLabel;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField invoiceField;
    private SBACPanelTextField productTaxField;
    
    /**
     * Opens the dialog for a new debit note. initComponents must run first because setupDialog
     * adds the table, date pickers and listeners to the panels it creates, and decimalPlaces must
     * be read from the flag before setupDialog installs the numeric filters that use it.
     */
    public JDialogIssueGstDebitNote(java.awt.Frame parent, boolean modal) {     
        
        super(parent, modal);
        
        //init components
        initComponents();
        
        
        flag = this.getLastFlag();
        // With no stored flag decimalPlaces keeps its default of 2 and endFiscYear stays false.
        if(flag!=null){
            decimalPlaces = flag.getDecimals();
            endFiscYear = flag.isEndFiscYear();
        }
                
        setupDialog(parent);    
        // Applies round-off, shipping, label and font settings from the flag; the checkbox changes
        // fire their item listeners, which refresh the summary.
        applyFlagSettings();
       
        // Fills the pay-online address and a default shipping tax, then leaves focus on the party
        // field.
        this.prefillFields();
        
        // Selecting the hidden checkbox fires onQuantityPrecisionChanged, which reformats rows
        // only when there are some, so for a new note it just records the state.
        quantityNoDecimalCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        
        // Runs after setupDialog so that under composition taxation the empty table can receive a
        // fresh model with the tax columns hidden.
        applyCompositionLayout();
        
        // close this dialog on escape
        brivomex.util.SBSwingUtils.closeOnEscape(this);
       
        
    }
    
    /**
     * Same steps in the same order as the Frame constructor, for a dialog parent.
     */
    public JDialogIssueGstDebitNote(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        
        //init components
        initComponents();
        flag = this.getLastFlag();
        
        if(flag!=null){
            decimalPlaces = flag.getDecimals();
            endFiscYear = flag.isEndFiscYear();
        }
        
        setupDialog(parent);  
        applyFlagSettings();
        
        
        this.prefillFields();
        
        quantityNoDecimalCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        applyCompositionLayout();
        
        brivomex.util.SBSwingUtils.closeOnEscape(this);
        
        
        
    }
    
    /**
     * Opens an existing note. With copy true the form is filled by populateForm and the latest
     * flag is used, falling back to the note's flag, and nothing marks the result as an edit, so
     * the preview creates a separate note. With copy false the note becomes originalDebitNote and
     * keeps its own flag and decimal places.
     */
    public JDialogIssueGstDebitNote(Dialog parent, boolean modal, DebitNote debitNote,
             boolean copy){
        super(parent, modal);
        
        //init components
        initComponents();
        // endFiscYear comes from the latest flag even when the note's own flag is used.
        endFiscYear = isEndFiscYear();
        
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
        
        // setupDialog must run before the populate methods, which fill the table, date pickers and
        // fields it creates.
        setupDialog(parent); 
        applyCompositionLayout();
        
        if(copy){
            // Copy path: loads party, lines, notes, discount and dates but not the note's id,
            // number or payments, so the suggested next number stays in the number field.
            populateForm(debitNote);
        } else {
            // Edit path: also loads the id, number and payments and shows the editing warning.
            populateFormWithWarning(debitNote);
            
        }
        
        // Runs after populating, so the default shipping tax is selected only when the loaded note
        // had no shipping tax.
        prefillFields();
        brivomex.util.SBSwingUtils.closeOnEscape(this);
        
    }
    
    
    
    /**
     * Frame-parent version of the edit/copy constructor, with the same steps in the same order.
     */
    public JDialogIssueGstDebitNote(Frame parent, boolean modal, DebitNote debitNote, 
            boolean copy){
        super(parent, modal);
        
        //init components
        initComponents();
        endFiscYear = isEndFiscYear();
        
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
        applyCompositionLayout();
        if(copy){
            populateForm(debitNote);
        } else {
            populateFormWithWarning(debitNote);
            
        }
        
        prefillFields();
        
        // close this dialog on escape
        brivomex.util.SBSwingUtils.closeOnEscape(this);
        
    }
    
    
    /**
     * Returns false when no flag can be read.
     */
    private boolean isEndFiscYear(){
        Flag f = this.getLastFlag();
        return f!=null?f.isEndFiscYear(): false;
    }
    
    /**
     * Returns the most recently stored flag, or null after printing the error when it cannot be
     * read.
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
     * Under taxation type 1 (composition) the tax inputs and the CESS checkbox are hidden and
     * columnOffset becomes 4, which makes column 9 the editable action column. The model is
     * replaced only while the table is empty.
     */
    private void applyCompositionLayout(){
        if(Common.companyDetails.getTaxationType()==1){//COMPOSITION
            taxLabel.setVisible(false);
            productTaxField.setVisible(false);
            cessCheckBox.setVisible(false);
            shippingTaxLabel.setVisible(false);
            shippingTaxField.setVisible(false);
            columnOffset = 4;
            if(productsTable!=null && productsTable.getRowCount()==0){
                productsTable.setModel(new ProductsTableModel());
            }
        } 
    }

    // Variables declaration - do not modify
    private JButton moreOptionsButton;
    private JCheckBox addPaymentCheckBox;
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
    private JComboBox paymentTypeCombo;
    private JLabel editClientIcon;
    private JLabel addressLabel;
    private JLabel privateNotesLabel;
    private JLabel leftTotalLabel;
    private JLabel documentDataLabel;
    private JLabel paymentTypeLabel;
    private JLabel amountPaidLabel;
    private JLabel paymentNotesLabel;
    private JLabel documentNumberLabel;
    private JLabel qtyLabel;
    private JLabel unitPriceLabel;
    private JLabel addPaymentLinkLabel;
    private JLabel documentNumberHelpIcon;
    private JLabel invoiceHelpIcon;
    private JLabel payOnlineHelpLabel;
    private JLabel leftSummaryLabel;
    private JLabel productLabelsHelpIcon;
    private JLabel boldLabel;
    private JLabel rightSummaryLabel;
    private JPanel issueDatePanel;
    private JPanel extraFieldsPanel;
    private JPanel documentNumberPanel;
    private JPanel documentPanel;
    private JPanel paymentPanel;
    private JPanel contentPanel2;
    private JPanel productPanel;
    private JPanel summaryPanel;
    private JPanel documentDataHeaderPanel;
    private JPanel bottomPanel;
    private JScrollPane notesScrollPane1;
    private JScrollPane notesScrollPane2;
    private JScrollPane paymentNotesScrollPane;
    private JSeparator separator1;
    private JSeparator separator;
    private JSeparator separator2;
    private JSeparator separator3;
    private JTextArea debitNoteNotesArea;
    private JTextArea paymentNoteArea;
    private JTextArea internalNotesArea;
    private JTextField descriptionField;
    private JTextField payEmailField;
    private JTextField shippingField;
    private JLabel cessLabel;
    private JLabel inclusiveTaxLabel;
    private JLabel invoiceNoLabel;
    private JLabel clientNoteLabel;
    private JLabel placeOfSupplyTitleLabel;
    private JLabel reasonLabel;
    private JLabel reasonHelpIcon;
    private JPanel dueDatePanel;

    private SBACPanelTextField clientAutosuggester;
    private SBACPanelTextField unitField;
    private JTextField amountPaidField;
    private JTextField cessField;

    // End of variables declaration

    /**
     * Instantiate GUI components and create the layout
     */
    private void initComponents() {
        // Builds every widget and lays it out with GridBagLayout; the listeners only forward to
        // the dialog's handler methods, and most handlers assume setupDialog has already run.
        mainPanel = new JPanel();
        notesPanel = new JPanel();
        clientNoteLabel = new JLabel();
        privateNotesLabel = new JLabel();
        previewButton = new JButton();
        notesScrollPane1 = new JScrollPane();
        debitNoteNotesArea = new JTextArea();

        // Keeps the "Mark as default" checkbox in step with the client note on every insert,
        // removal or attribute change.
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
        // Starts with the client data source; onPartyTypeChanged swaps the data builder when the
        // party type changes.
        clientAutosuggester = new SBACPanelTextField(clientsAutosuggester, true, true);
        editClientIcon = new JLabel();
        clientFiller = new Box.Filler(new Dimension(25, 0), new Dimension(25, 0), new Dimension(25, 0));
        // A place-of-supply state must be chosen before lines can be added or the note previewed,
        // and it decides the same-state test for vendors.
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
        paymentNotesLabel = new JLabel();
        amountPaidLabel = new JLabel();
        addPaymentCheckBox = new JCheckBox();
        amountPaidField = new JTextField();
        paymentNotesScrollPane = new JScrollPane();
        paymentNoteArea = new JTextArea();
        contentPanel2 = new JPanel();
        payEmailField = new JTextField();
        payOnlineCheckBox = new JCheckBox();
        payOnlineHelpLabel = new JLabel();
        paymentTypeLabel = new JLabel();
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

        // Closing disposes the dialog unless confirmClose switches this to DO_NOTHING_ON_CLOSE for
        // the close in progress.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Debit Note");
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
        // A fresh GridBagConstraints is created for every component, so no setting carries over
        // from the previous component.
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
        // The preview button validates the form and builds the note in createDebitNote.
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

        mainPanel.add(noResultsPanel, new GridBagConstraints());

        documentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        documentPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
        contentPanel.setLayout(new GridBagLayout());

        headerPanel.setLayout(new GridBagLayout());

        clientPanel.setLayout(new GridBagLayout());

        clientAutosuggester.setName("tfClient"); // NOI18N
        clientAutosuggester.setPreferredSize(new Dimension(200, 20));
        // Leaving the party field loads the chosen party, or offers to create one from the typed
        // name.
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
        // Starts hidden after setupDialog; update shows or hides it when the party field's
        // observable reports 1 or 2.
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
                onPlaceOfSupplyFocusLost(evt);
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

        // The texts "Client" and "Vendor" are compared literally throughout the dialog and stored
        // as the note's client type.
        partyTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Client", "Vendor"}));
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
        // Entering the icon sets the tooltip delay to 0 so the help appears at once; leaving
        // restores the saved delay.
        documentNumberHelpIcon.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnNumberHelp(evt);
            }

            public void mouseExited(MouseEvent evt) {
                resumeToolTipDelayOnNumberHelp(evt);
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
                suspendToolTipDelayOnInvoiceHelp(evt);
            }

            public void mouseExited(MouseEvent evt) {
                resumeToolTipDelayOnInvoiceHelp(evt);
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

        // Reasons come from DebitNote.REASONS; createDebitNote rejects index 3 for clients,
        // loadInvoiceDetails selects it when a bill is chosen, and an invoice selects index 0.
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

        invoiceField.setName("tfClient"); // NOI18N
        invoiceField.setPreferredSize(new Dimension(200, 20));
        // Leaving the invoice field selects the invoice's client or the bill's vendor and copies
        // its issue date.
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
        issueDatePanel.setPreferredSize(new Dimension(10, 20));

        // BoxLayout lets the date picker that setupDialog adds fill the panel's width.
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
        gridBagConstraints.insets = new Insets(-5, 5, 5, 5);
        summaryPanel.add(leftTotalLabel, gridBagConstraints);

        boldLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        boldLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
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
        // Starts hidden. Because it uses an ItemListener, onRoundOffToggled also runs when the
        // box is selected in code, not only on a user click.
        roundOffCheckBox.setVisible(false);
        // A round-off change only redraws the summary; createDebitNote reads the checkbox again
        // when it checks the paid amount.
        roundOffCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onRoundOffToggled(evt);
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
        // Shows or hides the shipping amount and, under regular taxation, the shipping tax input.
        shippingCheckBox.addActionListener(new ActionListener() {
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

        shippingField.setMinimumSize(new Dimension(85, 20));
        shippingField.setPreferredSize(new Dimension(85, 20));
        // Typing a shipping amount redraws the summary, which computes the shipping tax;
        // calculateTotals does not run here, so the amount paid field is not refilled.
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
        // Leaving the shipping tax field redraws the summary with the chosen tax.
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

        // The chosen text is stored as the payment type of the new Payment.
        paymentTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Cash", "Cash memo", "Credit Card", "Check", "Cheque", "Bank Transfer", "Pay slip", "Other"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(paymentTypeCombo, gridBagConstraints);

        paymentNotesLabel.setText("Notes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(paymentNotesLabel, gridBagConstraints);

        amountPaidLabel.setText("Amount Paid");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(amountPaidLabel, gridBagConstraints);

        addPaymentCheckBox.setText("Add Payment");
        addPaymentCheckBox.setMaximumSize(new Dimension(170, 23));
        addPaymentCheckBox.setMinimumSize(new Dimension(170, 23));
        addPaymentCheckBox.setName("cbIsPaid"); // NOI18N
        addPaymentCheckBox.setPreferredSize(new Dimension(170, 23));
        // Shows or hides the payment inputs and refills the amount paid while no payments exist.
        addPaymentCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddPaymentToggled(evt);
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
        // Each change to the amount paid redraws the summary.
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

        paymentNotesScrollPane.setBorder(null);
        paymentNotesScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        paymentNotesScrollPane.setPreferredSize(new Dimension(150, 50));

        paymentNoteArea.setColumns(30);
        paymentNoteArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        paymentNoteArea.setLineWrap(true);
        paymentNoteArea.setRows(3);
        paymentNoteArea.setWrapStyleWord(true);
        paymentNoteArea.setName("taNotes1");
        paymentNotesScrollPane.setViewportView(paymentNoteArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(paymentNotesScrollPane, gridBagConstraints);

        contentPanel2.setLayout(new GridBagLayout());

        payEmailField.setMinimumSize(new Dimension(215, 20));
        payEmailField.setPreferredSize(new Dimension(215, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(payEmailField, gridBagConstraints);

        payOnlineCheckBox.setText("Get Paid Online (PayPal)");
        payOnlineCheckBox.setMaximumSize(new Dimension(170, 23));
        payOnlineCheckBox.setMinimumSize(new Dimension(170, 23));
        payOnlineCheckBox.setName("cbIsPaid"); // NOI18N
        payOnlineCheckBox.setPreferredSize(new Dimension(170, 23));
        // Online payment is offered only while no payment is being added now.
        payOnlineCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPayOnlineToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(payOnlineCheckBox, gridBagConstraints);

        payOnlineHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        payOnlineHelpLabel.setToolTipText("<html> In order to receive faster payment via PayPal, insert your PayPal account email address here.  <br>A direct link to this secure online payment system will be available on your invoice. </html>");
        payOnlineHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        payOnlineHelpLabel.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                resumeToolTipDelayOnPayOnlineHelp(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelayOnPayOnlineHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel2.add(payOnlineHelpLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        paymentPanel.add(contentPanel2, gridBagConstraints);

        paymentTypeLabel.setText("Payment Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(paymentTypeLabel, gridBagConstraints);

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
        // The link records a further payment on a saved note; it is hidden by setupDialog and
        // shown by hidePaymentControls.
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
        // Shows or hides the discount percentage and recomputes the totals.
        discountCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDiscountToggled(evt);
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
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Rows are recomputed first so their values carry the new percentage, then the
                // totals, then the summary reads the updated rows.
                recalculateAllRecords();
                calculateTotals();
                updateSummary();

                try {
                    // Text that is not a number, such as an empty field or a lone minus sign,
                    // throws here and is ignored, so only out-of-range numbers reach the warning.
                    BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED) > 0) {
                        Messages.showWarningMessage(ownerDialog, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");
                        // The correction is deferred because a Swing document cannot be changed
                        // from inside one of its own listener calls; the later setText fires this
                        // listener again with an in-range value.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    // A negative percentage is clamped to 0.00 and one above 100
                                    // to 100.00, then selected for retyping; for example 120
                                    // becomes 100.00.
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
                // Same steps as insertUpdate, run after characters are removed, so deleting digits
                // also recomputes every row and total.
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
                // Same steps for attribute changes, which plain text documents do not normally
                // fire.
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
        quantityNoDecimalCheckBox.setVisible(false);
        // Reformats existing rows when the quantity-decimals setting changes.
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
        // Toggling CESS rebuilds the table columns and the totals.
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
        // Leaving the product field copies the chosen product's tax, description, unit and price
        // into the entry row.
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
        // Moves focus on to ADD when it is enabled, otherwise to the discount checkbox.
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
        // runs validateNewProductItem before addProduct. Keyboard activation of the button fires
        // only actionPerformed and skips validateNewProductItem.
        addButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                validateNewProductItem(evt);
            }
        });
        // Adds the line; addProduct repeats its own checks, so keyboard activation still validates
        // the entry row.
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
                restoreTooltipDelayOnProductLabelsHelp(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                disableTooltipDelayOnProductLabelsHelp(evt);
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
        // Hidden until the CESS checkbox is selected.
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

        // Sizes the dialog once here; setupDialog packs again after wrapping the content in a
        // scroll pane.
        pack();
    }

    /**
     * Lets the user create a tax from the product tax field and selects it on return; the item
     * shows the tax name plus " %" and puts the percentage in the field.
     */
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueGstDebitNote.this, true);
            // The tax dialog is modal, so setVisible returns only after it closes, and resultTax
            // is null when nothing was saved.
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.resultTax;
            if (tax != null) {
                productTaxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");

                productTaxField.getSbTextField().selectAll();
            }
        }
    }


    /**
     * Finishes the construction shared by all constructors: attaches the products table, date
     * pickers, placeholder and party listeners, sizes the window, suggests the next number,
     * selects the default tax, computes empty totals and checks the document limits. Constructors
     * call it once decimalPlaces is known, because the numeric filters use it.
     */
    private void setupDialog(Component parent) {
        // attach table
        productsTable = new ProductsTable();
        productsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);


        // The model's getData returns the dialog's records list, so rows appended to records
        // appear as soon as the model fires an event.
        productsTable.setModel(new ProductsTableModel());
        productsTable.setName("tTableProducts");

        // Adding the table again further down moves it after the header and the empty-state panel,
        // since a Swing component has one parent at a time.
        extraFieldsPanel.add(productsTable);


        addPaymentLinkLabel.setVisible(false);

        JRootPane pane = SwingUtilities.getRootPane(this);
        // The glass pane is used only by populateFormWithWarning.
        pane.setGlassPane(glassPane);
        new Placeholder("ex.: Declaration or Terms & Conditions", debitNoteNotesArea);
        // The "Mark as default" box is offered only when a default note is stored.
        defaultNoteCheckBox.setVisible(!defaultNote.isEmpty());

        // Setting the text fires the notes listener, which also ticks the box because the text
        // equals the default.
        debitNoteNotesArea.setText(defaultNote);

        // The summary labels get size-0 fonts; the HTML text set later in updateSummary carries
        // its own font-size styles.
        leftSummaryLabel.setFont(new Font("Segoe UI", 0, 0));
        rightSummaryLabel.setFont(new Font("Segoe UI", 0, 0));
        leftTotalLabel.setFont(new Font("Segoe UI", 1, 0));
        boldLabel.setFont(new Font("Segoe UI", 1, 0));



        ownerDialog = this;
        // The content pane is wrapped in a scroll pane so the form can scroll on small screens;
        // the cast relies on the default content pane being a JPanel.
        JPanel pmain = (JPanel) this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        //adjust scroll speed
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        this.setContentPane(mainJsp);
        editClientIcon.setVisible(false);
        // update receives the party field's notifications and shows or hides the edit icon.
        clientAutosuggester.getSbTextField().addObserver(this);

        // add date fields
        Calendar calendar = Calendar.getInstance();

        // The issue date defaults to today; due and invoice dates start empty, and an empty
        // invoice date blocks the preview.
        this.issueDatePicker = new SBDatePicker(calendar.getTime());

        this.dueDatePicker = new SBDatePicker(null);

        this.invoiceDatePicker = new SBDatePicker(null);

        this.issueDatePanel.add(issueDatePicker);
        this.dueDatePanel.add(dueDatePicker);
        this.invoiceDatePanel.add(invoiceDatePicker);

        // Tab moves focus out of the note areas instead of inserting a tab character.
        SBSwingUtils.tabToTransferFocus(debitNoteNotesArea);
        SBSwingUtils.tabToTransferFocus(internalNotesArea);


        noResultsPanel.setLabel("You haven't added any product/service to this debit note yet.");
        noResultsPanel.setIcon(null);

        // Final order in the panel: column header, empty-state message, then the table rows.
        extraFieldsPanel.add(productsTable.getTableHeader());
        extraFieldsPanel.add(noResultsPanel);
        extraFieldsPanel.add(productsTable);


        clientAutosuggester.setAddNewActionListener(new AddNewClientListener());
        clientAutosuggester.setDeleteActionListener(new DeleteClientListener());

        productTaxField.setAddNewActionListener(new AddNewTaxListener());

        // Lets the user edit the tax chosen in the product tax field.
        productTaxField.setEditActionListener(new EditTaxActionListener(productTaxField, ownerDialog));

        // limit the popup sizes on smaller screens
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 768-pixel-high screen popups are capped at 350 pixels high; below 1024 they get
        // half the screen height, for example 450 on a 900-pixel screen.
        if (dim.height == 768) {
            clientAutosuggester.setMaximumPopupSize(new Dimension(600, 350));
            productTaxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            //height = 1/2 height of the screen
            clientAutosuggester.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productTaxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Width 1000 on 1024-wide screens, 1088 above 1280, otherwise 80% of the width, for
        // example 1024 on a 1280 screen; the height is 95% of the screen in every case.
        if (dim.width == 1024) {
            this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
        } else {
            this.setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }

        SBSwingUtils.setupTextComponents((Container) this);

        SBSwingUtils.applyFocusBorders(this);

        setResultsVisible(false);

        // Fills the number field with the next number derived from the stored notes.
        suggestNumber();

        // adjust scroll speed
        notesScrollPane1.getVerticalScrollBar().setUnitIncrement(30);
        notesScrollPane1.getVerticalScrollBar().setUnitIncrement(30);

        // attach default tax
        try {
            // The default tax is preselected so a line can be added without choosing a tax;
            // failures are printed and leave the field empty.
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (null != tax) {
                productTaxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // load company details
        loadCompanyDetails();

        // attach currency symbol
        currencyLabel.setText(currencySymbol);


        // The discount input stays hidden until its checkbox is ticked.
        discountField.setVisible(discountCheckBox.isSelected());

        discountLabel.setVisible(discountCheckBox.isSelected());


        // apply decimal validator to amount fields
        SBSwingUtils.restrictToNumeric(priceField, decimalPlaces);
        // Amount fields accept numbers with at most decimalPlaces decimals; quantities and the
        // discount percentage use the same precision.
        SBSwingUtils.restrictToNumeric(shippingField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(amountPaidField, decimalPlaces);

        SBSwingUtils.restrictToNumeric(quantityField, decimalPlaces);

        SBSwingUtils.restrictToNumeric(discountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(shippingField, decimalPlaces);

        // With no rows this sets every running total to zero and the amount paid field to a zero
        // total.
        calculateTotals();

        updateSummary();


        // Hides the payment inputs until Add Payment is ticked.
        togglePaymentFields();

        // Whether online payment may be chosen is decided by SBSwingUtils.gatePaidFeature.
        SBSwingUtils.gatePaidFeature(payOnlineCheckBox);


        updatePaymentVisibility();
        addInputListeners();
        // Disables ADD until a product, quantity, price and, outside composition, a tax are
        // present.
        updateSaveButton();

        clientAutosuggester.getSbTextField().requestFocus();

        // In the free India edition, once this month's invoice count passes the free limit, the
        // dialog offers the license dialog and then closes whatever the answer; invokeLater lets
        // construction finish first.
        if (Common.indiaEdition && Common.config.getFlag("india").equals("free") && Invoice.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueGstDebitNote.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium")) {
                        JDialogRegister dialogRegister = new JDialogRegister(JDialogIssueGstDebitNote.this, true, true);
                        dialogRegister.setVisible(true);
                    }
                    JDialogIssueGstDebitNote.this.dispose();
                }
            });
        }

        // Without the India flag, a license status above 15 together with at least
        // JDialogTrial.MAX_FREE_DOCUMENTS documents offers registration and then closes the
        // dialog.
        if (Common.config.getFlag("india").isEmpty()
                && Common.getLicenseStatus(Common.connection) > 15
                && Invoice.countAllDocuments(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS - 1) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueGstDebitNote.this, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>", "Information", new String[]{"Cancel", "Register"}, "Register")) {
                        JDialogRegister dialogRegister = new JDialogRegister(JDialogIssueGstDebitNote.this, true, true);
                        dialogRegister.setVisible(true);
                    }
                    JDialogIssueGstDebitNote.this.dispose();
                }
            });
        }

        // After packing, 200 pixels are added to the preferred width, for example 1088 becomes
        // 1288; the height is kept.
        this.pack();
        try {
            Dimension pref = getPreferredSize();
            int newWidth = (int) pref.getWidth() + 200;
            Dimension pref2 = new Dimension(newWidth, (int) pref.getHeight());
            this.setPreferredSize(pref2);
            this.setSize(pref2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Centres the dialog over its parent.
        this.setLocationRelativeTo(parent);
    }

    /**
     * Fills the pay-online field from the remembered values: the mail address unless the flag
     * replaces PayPal, otherwise the remembered URL with a relabelled checkbox. Empty remembered
     * values leave the field as it is.
     */
    private void prefillFields() {
        String mail = Common.config.getFlag("last_mail");
        String url = Common.config.getFlag("last_url");
        if (!mail.isEmpty() && !flag.isReplacePaypal()) {
            payEmailField.setText(mail);
        }
        if (!url.isEmpty() && flag.isReplacePaypal()) {
            payOnlineCheckBox.setText("Get Paid Online");
            payEmailField.setText(url);

        }

        // default the shipping tax when none is selected
        AutosuggesterItem selectedShippingTax = shippingTaxField.getSbTextField().getSelectedItem();
        // The default tax is selected only when no shipping tax is chosen yet, as for new notes or
        // loaded notes saved without one.
        if (null == selectedShippingTax) {
            shippingTaxField.selectItem(new AutosuggesterItem(
                    Common.defaultTax.getId(),
                    Common.defaultTax.getTaxName() + " %",
                    Common.defaultTax.getTaxPercentage() + "",
                    Common.defaultTax
            ), Common.defaultTax.getTaxPercentage() + "");
        }
        numberField.requestFocus();
        // Focus ends on the party field; the number field only holds it briefly.
        clientAutosuggester.getSbTextField().requestFocus();
    }

    /**
     * Reads the latest company record and its currency symbol; on failure the record stays as it
     * was, and without a record the symbol is an empty string.
     */
    private void loadCompanyDetails() {
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // attach currency symbol
        if (companyDetails != null) {
            currencySymbol = companyDetails.getCurrency().getSymbol();
        } else {
            currencySymbol = "";
        }
    }

    /**
     * Suggests the next number as the prefix letters plus the highest numeric part plus one,
     * counted over notes not flagged deleted.
     */
    private void suggestNumber() {
        //suggest number
        try {
            int max = 0;
            String letters = "";
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);
            Flag flag = null;
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int fromId = 0;
            // When the flag resets numbering per fiscal year, only notes with an id above the
            // active fiscal year's reset id are counted, so the sequence starts again from 1.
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
            // The first column lowercases each number, removes the letters a to z and casts the
            // rest to an integer, taking the maximum or 0 with no rows; the second column removes
            // the digits, leaving the prefix. For example "DN12" gives 12 and "DN".
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM debit_notes WHERE deleted='n' AND id > " + fromId, new String[0]);

            // The aggregate query yields one row; a value that fails to parse leaves max at 0 and
            // the prefix empty.
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception e) {
                }
            }
            // Example: a last number of DN12 suggests DN13; with no notes the suggestion is 1.
            Integer suggestedNumber = max + 1;
            numberField.setText(letters + suggestedNumber.toString());

            // The tooltip reports the last number only when one exists.
            if (suggestedNumber == 1) {
                documentNumberHelpIcon.setToolTipText("You may change the suggested debit note number according to your preferences");
            } else {
                documentNumberHelpIcon.setToolTipText("Your last debit note number is " + letters + max);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Create debit note
     *
     * @param evt Action Event
     */
    private void createDebitNote(ActionEvent evt) {

        // Validates the form in a fixed order, stopping at the first problem, then builds the
        // DebitNote with its lines and any payment and opens the preview. Every early return
        // resets the wait cursor first.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // Company details are read fresh; a failure keeps the previous value and the null
            // check below decides.
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception ex) {
        }

        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }

            Client c = null;
            Vendor v = null;

            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                AutosuggesterItem selectedClient = clientAutosuggester.getSbTextField().getSelectedItem();
                if (selectedClient == null) {
                    Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                    setCursor(null);
                    return;
                }

                // The reason at index 3 is accepted only for vendors.
                if (reasonCombo.getSelectedIndex() == 3) {
                    Messages.showMessage(this, "You can not select \"Purchase Return\" reason for Debit Note with Client type", "Error");
                    setCursor(null);
                    reasonCombo.requestFocus();
                    return;
                }

                // Loads the client by its id; its name, addresses and contacts are copied onto the
                // note below.
                c = new Client(Integer.valueOf(selectedClient.getId()));
            } else {
                AutosuggesterItem selectedVendor = clientAutosuggester.getSbTextField().getSelectedItem();
                if (selectedVendor == null) {
                    Messages.showMessage(this, "Please select a Vendor for your debit note!", "Error");
                    setCursor(null);
                    return;
                }

                v = new Vendor(Integer.valueOf(selectedVendor.getId()));

            }

            AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your debit note!", "Error");
                setCursor(null);
                return;
            }

            if (issueDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Issue Date for your debit note!", "Error");
                setCursor(null);
                return;
            }

            // At least one line is required.
            if (records.size() <= 0) {
                Messages.showMessage(this,
                        "Please add at least one product/service to your debit note before proceeding!",
                        "Error");
                setCursor(null);
                return;
            }

            // A blank or whitespace-only number is rejected and selected for retyping.
            if (this.numberField.getText() == null || "".equals(this.numberField.getText().trim())) {
                Messages.showMessage(this,
                        "Please supply correct an Debit Note Number to your debit note before proceeding!",
                        "Error");
                setCursor(null);
                numberField.requestFocus();
                numberField.selectAll();
                return;
            }

            Invoice invoice = null;
            Bill bill = null;

            // A client note needs an invoice and a vendor note a bill, both chosen through the
            // same field.
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                AutosuggesterItem selectedInvoice = invoiceField.getSbTextField().getSelectedItem();

                if (selectedInvoice == null) {
                    Messages.showMessage(this, "Please select an Invoice to your debit before proceeding!", "Error");
                    setCursor(null);
                    invoiceField.requestFocus();
                    return;
                }

                invoice = new Invoice(Integer.valueOf(selectedInvoice.getId()));

            } else {
                AutosuggesterItem selectedBill = invoiceField.getSbTextField().getSelectedItem();

                if (selectedBill == null) {
                    Messages.showMessage(this, "Please select a Bill to your debit before proceeding!", "Error");
                    setCursor(null);
                    invoiceField.requestFocus();
                    return;
                }

                bill = new Bill(Integer.valueOf(selectedBill.getId()));

            }

            // The invoice date is required; loadInvoiceDetails fills it when an invoice or bill is
            // chosen.
            if (invoiceDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Invoice Date for your debit note!", "Error");
                setCursor(null);
                return;
            }

            //get taxation type
            Integer taxationType = Common.companyDetails.getTaxationType();

            //validate the shipping tax field
            AutosuggesterItem selectedShippingTax = shippingTaxField.getSbTextField().getSelectedItem();
            // Shipping is parsed only while ticked; an unparsable amount throws before the tax
            // check and leaves shipping at zero. Outside composition a parsed amount also requires
            // a shipping tax.
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                if (shippingCheckBox.isSelected()) {
                    shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    if (taxationType.intValue() != 1 && selectedShippingTax == null) {
                        Messages.showMessage(this, "Please select a shipping tax for your debit note!", "Error");
                        setCursor(null);
                        return;
                    }
                }
            } catch (Exception e) {

            }

            // A number already used by another note asks for confirmation; while editing, the
            // note's own number is not counted. Any answer other than 0 cancels.
            if (DebitNote.numberExists(Common.connection.getConnection(), numberField.getText())
                    && !debitNoteNumber.equals(numberField.getText())) {
                if (Messages.askQuestion(this, "You have already created a debit note with the same number. Would you like to continue?", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }

            // At most one ordering question is asked: when a higher number exists on an earlier
            // date, the lower-number check is skipped.
            boolean showSecond = true;
            if (DebitNote.hasHigherNumber(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate())) {
                showSecond = false;

                if (Messages.askQuestion(this, "<html>You have debit notes with greater debit note number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }

            if (showSecond) {
                if (DebitNote.hasLowerNumber(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate())) {
                    if (Messages.askQuestion(this, "<html>You have debit notes with smaller debit note number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
            }

            // Asked once: while ask_totals is "false" outside the free edition, the answer sets
            // amount-in-words on the flag, saves a new flag row and marks the question as
            // answered.
            if (!Common.config.getFlag("india").equals("free") && Common.config.getFlag("ask_totals").equals("false")) {
                int result = Messages.askQuestion(this, "<html>Do you want to display the amount in words on your documents?<br>You will be able to change the setting from <b>Preferences > Document Preferences</b></html>", "Confirmation");

                flag.setTotalInWords(result == 0);
                saveFlag();
                Common.config.setFlag("ask_totals", "true");

            }

            // Uses the last invoice colour, or the general last colour when that is empty.
            String color = Common.config.getFlag("last_color_invoice");
            if (color == null || color.length() == 0) {
                color = Common.config.getFlag("last_color");
            }

            DebitNote newDebitNote = new DebitNote();

            // Links the new note to the one it replaces; 0 for new notes and copies.
            newDebitNote.setFormerId(debitNoteId);

            //if client
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                newDebitNote.setInvoice(invoice);
                newDebitNote.setInvoiceNumber(invoice.getNumber());

                newDebitNote.setClient(c);
                newDebitNote.setClientName(c.getName());
                newDebitNote.setClientBillingAddress(c.getBillingAddress());
                newDebitNote.setClientBillingCity(c.getBillingCity());
                newDebitNote.setClientBillingZip(c.getBillingZip());
                // Shipping address
                newDebitNote.setClientShippingAddress(c.getShippingAddress());
                newDebitNote.setClientShippingCity(c.getShippingCity());
                newDebitNote.setClientShippingZip(c.getShippingZip());

                // When the party has no shipping address, city or zip, the billing ones are copied
                // as shipping.
                if (newDebitNote.getClientShippingAddress().isEmpty() && newDebitNote.getClientShippingCity().isEmpty() && newDebitNote.getClientShippingZip().isEmpty()) {
                    newDebitNote.setClientShippingAddress(c.getBillingAddress());
                    newDebitNote.setClientShippingCity(c.getBillingCity());
                    newDebitNote.setClientShippingZip(c.getBillingZip());
                }

                // The shipping name falls back to the client's name when blank; vendors always use
                // their own name.
                if (c.getShippingName() == null || ("".equals(c.getShippingName().trim()))) {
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
                newDebitNote.setInvoiceNumber(bill.getNumber());

                newDebitNote.setVendor(v);
                newDebitNote.setClientName(v.getName());
                newDebitNote.setClientBillingAddress(v.getBillingAddress());
                newDebitNote.setClientBillingCity(v.getBillingCity());
                newDebitNote.setClientBillingZip(v.getBillingZip());
                // Shipping address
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
            newDebitNote.setNumber(numberField.getText());
            newDebitNote.setIssueDate(issueDatePicker.getDate());

            if (this.dueDatePicker != null) {
                if (dueDatePicker.getDate() != null) {
                    newDebitNote.setDueDate(dueDatePicker.getDate());
                }
            }

            newDebitNote.setInvoiceIssueDate(invoiceDatePicker.getDate());
            // Company
            newDebitNote.setCompanyDetails(companyDetails);

            //quantity no decimal places setting
            newDebitNote.setQuantityNoDecimal(quantityNoDecimalCheckBox.isSelected());

            int lastLayout = DebitNote.latestLayout(Common.connection.getConnection());

            if (originalDebitNote == null) {
                // New notes take the last page size, but layouts other than 2 and 4 accept only
                // sizes 1 and 2, so for example size 3 becomes 1.
                Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
                if (lastLayout != 2 && lastLayout != 4) {
                    page = page > 2 ? 1 : page;
                }
                newDebitNote.setPageSize(new PageSize(page));
                newDebitNote.setLayout(lastLayout);
            } else {
                // Edits keep the original layout, page size and text colour; an empty or missing
                // logo becomes "smart_edit_mode".
                String logo = originalDebitNote.getDocumentLogo();
                newDebitNote.setDocumentLogo(logo == null || logo.isEmpty() ? "smart_edit_mode" : logo);
                newDebitNote.setLayout(originalDebitNote.getLayout());

                newDebitNote.setPageSize(originalDebitNote.getPageSize());
                newDebitNote.setColorText(originalDebitNote.getColorText());
            }

            // A new flag row is saved only when shipping, round-off or the shipping price differ
            // from the current flag; otherwise the note shares the current flag.
            if (flag.isShowShipping() != shippingCheckBox.isSelected() || flag.isTotalWithoutDecimals() != roundOffCheckBox.isSelected() || shippingPrice.compareTo(flag.getShippingPrice()) != 0) {
                newDebitNote.setFlag(saveFlag());
            } else {
                newDebitNote.setFlag(flag);
            }

            // Only an edit carries over the sent state of the note it replaces.
            if (originalDebitNote != null && debitNoteId != 0) {
                newDebitNote.setSent(originalDebitNote.isSent());
            }

            //pay online
            if (!addPaymentCheckBox.isSelected() && payOnlineCheckBox.isSelected()) {
                newDebitNote.setPayOnline(payOnlineCheckBox.isSelected());
                newDebitNote.setPayEmail(payEmailField.getText().replace(" ", ""));
            } else {
                newDebitNote.setPayOnline(false);
            }

            newDebitNote.setIsPaid(addPaymentCheckBox.isSelected());

            // Calculate and set the totals

            //shipping
            BigDecimal shipTaxValue = BigDecimal.ZERO;

            //if shipping
            if (shippingCheckBox.isSelected()) {

                // shippingTaxValue holds the shipping tax from the last calculateTotals or
                // updateSummary run.
                shipTaxValue = shippingTaxValue;

                // With inclusive tax the entered shipping amount contains its tax, which is taken
                // out here: 118 with a tax of 18 leaves 100.
                if (flag.isInclusiveTax()) {
                    shippingPrice = shippingPrice.subtract(shipTaxValue);
                }

            }

            // itemsSubtotal holds line values before line discounts and taxLessDiscount holds tax
            // minus those discounts, so their sum is the discounted total. Example: a line of 100
            // with a 10% discount and 9 tax gives a subtotal of 100, taxLessDiscount of -1 and
            // totalAll of 99.
            BigDecimal totalNoTax = itemsSubtotal.add(shippingPrice).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalTax = taxTotal.add(shipTaxValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalAll = taxLessDiscount.add(itemsSubtotal).add(shippingPrice).add(shipTaxValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);

            // The global percentage is stored only through discountAll; an unparsable field stores
            // null.
            newDebitNote.setDiscount(null);
            BigDecimal discount = null;
            //discount
            if (discountCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                    newDebitNote.setDiscountAll(discount);
                } catch (Exception e) {
                    newDebitNote.setDiscountAll(null);
                }
            }

            newDebitNote.setTotalNoTax(totalNoTax);
            newDebitNote.setTotalTax(totalTax);
            newDebitNote.setTotalAll(totalAll);

            newDebitNote.setDebitNoteNotes(debitNoteNotesArea.getText());
            newDebitNote.setInternalNotes(internalNotesArea.getText());

            // CESS is stored only while its checkbox is on; otherwise each line's percentage is
            // saved as 0.
            boolean cessSelected = cessCheckBox.isSelected();

            // Set the products
            for (Record record : records) {
                // Every record this dialog creates is an InvoiceGstProductRecord.
                InvoiceGstProductRecord invoiceRecord = (InvoiceGstProductRecord) record;

                Product product = invoiceRecord.getProduct();
                DebitNoteProduct cproduct = new DebitNoteProduct();

                cproduct.setProduct(product);

                cproduct.setName(invoiceRecord.getProductName());
                cproduct.setDescription(invoiceRecord.getDescription());
                cproduct.setMeasuringUnit(invoiceRecord.getMeasuringUnit());
                cproduct.setPrice(invoiceRecord.getPrice());
                cproduct.setQuantity(invoiceRecord.getQuantity());
                cproduct.setType(invoiceRecord.getType());
                cproduct.setSku(invoiceRecord.getSku());
                cproduct.setPurchaseRate(invoiceRecord.getPurchaseRate());

                // Tax and Total
                cproduct.setHasTaxIncluded(false);
                cproduct.setTax(invoiceRecord.getTax());

                BigDecimal cessValue = BigDecimal.ZERO;
                if (cessSelected) {
                    cproduct.setCessPercentage(invoiceRecord.getCessPercentage());
                    // CESS is a percentage of the line value: 200 at 5% gives 10.
                    cessValue = invoiceRecord.getValue().multiply(invoiceRecord.getCessPercentage()).divide(HUNDRED);
                } else {
                    cproduct.setCessPercentage(BigDecimal.ZERO);
                }

                cproduct.setTotalNoTax(invoiceRecord.getValue());

                BigDecimal taxValue = invoiceRecord.getTaxValue();
                // In split mode without inclusive tax the line total uses the sum of the
                // separately rounded CGST, SGST and IGST amounts.
                if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                    taxValue = invoiceRecord.getValueCGst().add(invoiceRecord.getValueSGst()).add(invoiceRecord.getValueIGst());
                }

                cproduct.setTotalTax(invoiceRecord.getTaxValue());
                cproduct.setTotalAll(cproduct.getTotalNoTax().add(taxValue).add(cessValue));

                //inline discount
                cproduct.setIsDiscount(false);
                // Each line keeps its own discount percentage.
                cproduct.setDiscountPercentage(invoiceRecord.getInlineDiscount());

                //hsn
                if ("s".equals(cproduct.getType())) {
                    cproduct.setSac(invoiceRecord.getHsnSac());
                } else {
                    cproduct.setHsn(invoiceRecord.getHsnSac());
                }
                boolean inlineDiscount = invoiceRecord.isUseInlineDiscount();
                if (!inlineDiscount) {
                    if (discount != null) {
                        inlineDiscount = !Utils.equalsAtScale(discount, invoiceRecord.getDiscount(), 2);
                    }
                }
                cproduct.setUseInlineDiscount(inlineDiscount);
                //set Product
                newDebitNote.addLazyProduct(cproduct);

            }

            // Create the payment if needed
            BigDecimal paidNow = BigDecimal.ZERO;

            try {
                // A missing or unparsable amount counts as 0.
                paidNow = new BigDecimal(amountPaidField.getText());
            } catch (Exception ex) {
            }

            if (addPaymentCheckBox.isSelected()) {
                // If payment exceeds total amount
                int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
                // Paying more than a positive total only asks for confirmation, comparing at the
                // displayed precision: with round-off a total of 99.60 counts as 100, so a payment
                // of 100 passes without a question.
                if (totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(paidNow) == -1
                        && totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) {
                    if (Messages.askQuestion(this, "<html>The payment is greater than the debit note amount!<br>Would you like to continue?", "Confirmation") != 0) {
                        if (paymentCount <= 1) {
                            amountPaidField.requestFocus();
                            amountPaidField.selectAll();
                        }
                        setCursor(null);
                        return;
                    }
                } else if (paidNow.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");

                    if (paymentCount <= 1) {
                        amountPaidField.requestFocus();
                        amountPaidField.selectAll();
                    }
                    setCursor(null);
                    return;
                }

                // A Payment is built only while paymentCount is at most 1. Past that, the note is
                // saved with the paid flag but carries no payment object.
                if (paymentCount <= 1) {

                    // Create a Payment object
                    Payment p = new Payment();

                    p.setAmount(paidNow);

                    // The payment is dated on the issue date and typed from the combo box.
                    p.setPayDate(issueDatePicker.getDate());
                    p.setType(paymentTypeCombo.getSelectedItem().toString());

                    p.setNote(paymentNoteArea.getText());
                    p.setAdvance(false);

                    // The same payment is also linked through a DebitNotePayment with the same
                    // amount.
                    newDebitNote.setPayment(p);

                    // Inlined payments
                    DebitNotePayment ip = new DebitNotePayment();
                    ip.setAmount(paidNow);

                    ip.setDebitNote(newDebitNote);
                    ip.setPayment(p);

                    newDebitNote.setDebitNotePayment(ip);
                }

            }

            // Print id 1 and GST type "g" are set the same way for every note built here.
            newDebitNote.setDocumentPrintId(1);

            newDebitNote.setGstType("g");

            //gst fields
            State state = new State(Integer.valueOf(selectedState.getId()));
            newDebitNote.setSupplyState(state);

            //set shipping tax
            if (shippingCheckBox.isSelected() && selectedShippingTax != null) {
                Tax shippingTax = new Tax((TaxEntity) selectedShippingTax.getObj());
                newDebitNote.setShippingTax(shippingTax);
            }

            // The reason is stored as its index in DebitNote.REASONS.
            newDebitNote.setReason(reasonCombo.getSelectedIndex());

            // Stores "Client" or "Vendor", which the populate methods select again on load.
            newDebitNote.setClientType((String) partyTypeComboBox.getSelectedItem());

            //set fiscal year
            if (originalDebitNote != null && originalDebitNote.getFiscalYear() != null) {
                // Edits keep their fiscal year; other notes derive it from the flag's fiscal year
                // settings.
                newDebitNote.setFiscalYear(originalDebitNote.getFiscalYear());
            } else {
                newDebitNote.setFiscalYear(FiscYear.fiscalYearLabel(newDebitNote.getFlag().isEndFiscYear(), newDebitNote.getFlag().getFiscalYearDate()));
            }

            // Exposed to the caller before the preview opens.
            debitNote = newDebitNote;

            ReportGenerator r = new ReportGenerator(newDebitNote);
            // The preview decides whether the note is finalized; its result is read right after.
            r.showPreview(null, this);

            // The note text becomes the new default only when the box is both visible and ticked.
            if (this.defaultNoteCheckBox.isSelected() && defaultNoteCheckBox.isVisible()) {
                Common.config.setFlag("default_debit_note_note", debitNoteNotesArea.getText());
            }

            if (r.isFinalized()) {
                this.dispose();

                // "Next document" opens a fresh new-note dialog on the main frame after this one
                // is disposed.
                if (r.isNextDoc()) {
                    JDialogIssueGstDebitNote dlg = new JDialogIssueGstDebitNote(Common.mainFrame, true);
                    dlg.setVisible(true);
                }
            }

        } catch (Exception e) {
            // Any failure while building the note is shown with its message and printed.
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }

        setCursor(null);

    }

    /**
     * Hide the payment controls and show the add payment link
     */
    public void hidePaymentControls() {
        // Switches from inline payment entry to the Add Payment link with its balance;
        // updateBalanceLabel reads the debitNote field, so it must already be set.
        addPaymentCheckBox.setVisible(false);
        paymentNotesLabel.setVisible(false);
        amountPaidLabel.setVisible(false);
        paymentTypeLabel.setVisible(false);
        paymentNotesScrollPane.setVisible(false);
        amountPaidField.setVisible(false);
        paymentTypeCombo.setVisible(false);

        payOnlineCheckBox.setEnabled(true);
        addPaymentLinkLabel.setVisible(true);

        updateBalanceLabel();

    }
    /**
     * Same-state result for clients, set by loadPartyDetails; the recalculations use it unless a
     * vendor's companyState is compared instead.
     */
    private boolean sameStateFlag = false;
    
    /**
     * Runs when focus leaves the party field, and with a null event from loadInvoiceDetails and
     * the populate methods. Focus moves on first; then either typed text opens a create form, or
     * the selected party is loaded and its invoices or bills become the invoice field's choices.
     */
    private void handlePartyFocus(FocusEvent evt) {
        AutosuggesterItem selectedClient = clientAutosuggester.getSbTextField().getSelectedItem();
        
        if (useShippingFirst) {
            statePanel.requestFocus();
        } else {
            descriptionField.requestFocus();
        }
        // Without a selection, typed text opens the create form named after it; when an active
        // party already has that exact name the text is cleared first, so the form opens with an
        // empty name.
        if (selectedClient == null) {
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                if (!clientAutosuggester.getText().isEmpty()) {
                    try {

                        if (Client.findActiveByName(Common.connection.getConnection(), clientAutosuggester.getText()) != null) {
                            clientAutosuggester.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    JDialogClientData cdl = new JDialogClientData(JDialogIssueGstDebitNote.this, true);
                    cdl.setName(clientAutosuggester.getText());
                    cdl.setVisible(true);
                    // The form is modal, so saved is read after it closes.
                    if (cdl.saved) {
                        Client c = cdl.getClient();
                        // Selecting the new client loads its address and place of supply and
                        // recomputes the rows.
                        clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        loadPartyDetails();
                        recalculateAllRecords();
                        invoicesAutosuggester.setClientId(c.getId());
                    }
                } else {
                    // An empty party field clears the invoice filter with id 0.
                    invoicesAutosuggester.setClientId(0);
                }
            } else {
                if (!clientAutosuggester.getText().isEmpty()) {
                    try {

                        if (Vendor.findActiveByName(Common.connection.getConnection(), clientAutosuggester.getText()) != null) {
                            clientAutosuggester.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    JDialogVendorData cdl = new JDialogVendorData(JDialogIssueGstDebitNote.this, true);
                    cdl.setName(clientAutosuggester.getText());
                    cdl.setVisible(true);
                    if (cdl.saved) {
                        Vendor c = cdl.getVendor();
                        clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        loadPartyDetails();
                        billsAutosuggester.setVendorId(c.getId());
                    }
                } else {
                    billsAutosuggester.setVendorId(0);
                }

            }
            // With no party chosen the rows are left as they are.
            return;
        }
        // loadPartyDetails returns early when the same id is still selected, while the rows are
        // recomputed on every call.
        loadPartyDetails();
        recalculateAllRecords();
        if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
            invoicesAutosuggester.setClientId(selectedClient.getId());
        } else {
            billsAutosuggester.setVendorId(selectedClient.getId());
        }
    }
    
    /**
     * Shows the party's address and picks the place of supply from it, preferring the shipping
     * address and falling back to billing; it also records the SEZ and state values the tax split
     * depends on.
     */
    private void loadPartyDetails() {
        AutosuggesterItem selectedClient = clientAutosuggester.getSbTextField().getSelectedItem();
        if (selectedClient != null) {
            // Skips reloading when the same party id is still selected. Callers that need a forced
            // reload set lastPartyId to -1 first, as editParty does.
            if (lastPartyId == selectedClient.getId()) {
                return;
            } else {
                lastPartyId = selectedClient.getId();
            }
            // Any non-empty shipping address, zip, city or state counts as a shipping address.
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                Client client = new Client(selectedClient.getId());
                addressLabel.setForeground(Color.GRAY);
                boolean shipAddress = false;
                StringBuilder shipping = new StringBuilder();
                shipping.append("<html> Ship To: ");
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
                    // Indian states are selected by name; any other country selects "Outside
                    // India".
                    if (Common.isIndia(client.getShippingState().getCountry())) {
                        statePanel.setSelectedItem(client.getShippingState().getState());
                    } else {
                        statePanel.setSelectedItem("Outside India");
                    }
                    statePanel.requestFocus();
                    // The SEZ flag and the state comparison follow the selected client whichever
                    // address is shown.
                    forceIgst = client.isSez();
                    sameStateFlag = State.sameState(companyDetails.getState(), client.getBillingState());
                    return;
                }
                // The billing address is shown under the same "Ship To:" heading.
                boolean billAddress = false;
                StringBuilder billing = new StringBuilder();
                billing.append("<html> Ship To: ");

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
                    if (Common.isIndia(client.getBillingState().getCountry())) {
                        statePanel.setSelectedItem(client.getBillingState().getState());
                    } else {
                        statePanel.setSelectedItem("Outside India");
                    }

                    statePanel.requestFocus();
                }
                // For clients both values are recorded even when no address was found.
                forceIgst = client.isSez();
                // compare company state with client billing state
                sameStateFlag = State.sameState(companyDetails.getState(), client.getBillingState());
            } else {
                // Vendors set companyState instead of sameStateFlag; later same-state tests
                // compare it with the chosen place of supply.
                Vendor vendor = new Vendor(selectedClient.getId());
                addressLabel.setForeground(Color.GRAY);
                boolean shipAddress = false;
                StringBuilder shipping = new StringBuilder();
                shipping.append("<html> Ship To: ");
                if (vendor.getShippingAddress() != null && !vendor.getShippingAddress().isEmpty()) {
                    shipAddress = true;
                    shipping.append(vendor.getShippingAddress()).append("<br />");
                }
                if (vendor.getShippingZip() != null && !"".equals(vendor.getShippingZip())) {
                    shipAddress = true;
                    shipping.append(vendor.getShippingZip()).append(" ");
                }
                if (vendor.getShippingState() != null) {
                    if (vendor.getShippingState().getCity() != null && !vendor.getShippingState().getCity().isEmpty()) {
                        shipAddress = true;
                        shipping.append(vendor.getShippingState().getCity()).append(", ");
                    }
                    if (vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty()) {
                        shipAddress = true;
                        shipping.append(vendor.getShippingState().getState());
                    }
                }
                shipping.append("</html>");

                if (shipAddress) {
                    addressLabel.setText(shipping.toString());
                    forceIgst = vendor.isSez();
                    if (Common.isIndia(vendor.getShippingState().getCountry())) {
                        statePanel.setSelectedItem(vendor.getShippingState().getState());
                    } else {
                        statePanel.setSelectedItem("Outside India");
                    }
                    statePanel.requestFocus();
                    // Recorded before the early return, so the vendor's state is known whichever
                    // address is shown.
                    if (vendor.getBillingState() != null) {
                        companyState = vendor.getBillingState();
                    }
                    return;
                }
                boolean billAddress = false;
                StringBuilder billing = new StringBuilder();
                billing.append("<html> Ship To: ");

                if (vendor.getBillingAddress() != null && !vendor.getBillingAddress().isEmpty()) {
                    billAddress = true;
                    billing.append(vendor.getBillingAddress()).append("<br />");
                }
                if (vendor.getBillingZip() != null && !"".equals(vendor.getBillingZip())) {
                    billAddress = true;
                    billing.append(vendor.getBillingZip()).append(" ");
                }
                if (vendor.getBillingState() != null) {
                    if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty()) {
                        billAddress = true;
                        billing.append(vendor.getBillingState().getCity()).append(", ");
                    }
                    if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty()) {
                        billAddress = true;
                        billing.append(vendor.getBillingState().getState());
                    }
                }
                billing.append("</html>");

                if (billAddress) {
                    addressLabel.setText(billing.toString());
                    forceIgst = vendor.isSez();
                    if (Common.isIndia(vendor.getBillingState().getCountry())) {
                        statePanel.setSelectedItem(vendor.getBillingState().getState());
                    } else {
                        statePanel.setSelectedItem("Outside India");
                    }
                    statePanel.requestFocus();
                }
                
                if (vendor.getBillingState() != null) {
                    companyState = vendor.getBillingState();
                }
            }
        }
    }

    /**
     * Opens the edit dialog for the selected client or vendor. After a save it resets
     * lastPartyId, so loadPartyDetails rereads the edited record instead of returning early
     * on the unchanged id.
     */
    private void editParty(MouseEvent evt) {
        AutosuggesterItem selectedClient = clientAutosuggester.getSbTextField().getSelectedItem();
        if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                return;
            }

            Client c = new Client(selectedClient.getId());
            JDialogClientData clientData = new JDialogClientData(JDialogIssueGstDebitNote.this, true,
                    c, true);
            clientData.setVisible(true);

            if (clientData.saved) {
                lastPartyId = -1;
                loadPartyDetails();
            }
        } else {
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Vendor for your debit note!", "Error");
                return;
            }
            Vendor c = new Vendor(selectedClient.getId());
            JDialogVendorData vendorData = new JDialogVendorData(c, true, this, true);
            vendorData.setVisible(true);

            if (vendorData.saved) {
                lastPartyId = -1;
                loadPartyDetails();
            }
        }
    }

    /**
     * Stores the current tooltip delay in savedToolTipDelay before setting it to zero. The delay
     * is stored only when it is positive, so a second call while it is already zero cannot
     * overwrite the saved value with 0.
     */
    private void suspendToolTipDelayOnNumberHelp(MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Restores the delay saved on entry; the saved value is shared with the other help icons.
     */
    private void resumeToolTipDelayOnNumberHelp(MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Asks before closing a new note that has lines or a party; edits close without asking.
     */
    private void confirmClose(WindowEvent evt) {
        if (originalDebitNote == null && ((records.size() > 0
                || clientAutosuggester.getSbTextField().getSelectedItem() != null))) {
            if (Messages.askQuestion(this, "You have already entered information on this debit note. You will   \n"
                    + "lose all data by closing the form.\nAre you sure you want to close the window?",
                    "Confirmation") != 0) {
                // On any answer but 0 the close is blocked for this event, and DISPOSE_ON_CLOSE is
                // restored afterwards on the event queue so a later close still works.
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                    }
                });
            }

        }
        // Runs on every close attempt, including one the user cancelled.
        debitNote = null;
    }

    /**
     * Same tooltip handling as the number help icon.
     */
    private void suspendToolTipDelayOnInvoiceHelp(MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void resumeToolTipDelayOnInvoiceHelp(MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Toggles the shipping charge field. The shipping tax inputs are shown
     * only when the taxation type is 0.
     */
    private void onShippingToggled(ActionEvent evt) {
        shippingField.setVisible(shippingCheckBox.isSelected());
        currencyLabel.setVisible(shippingCheckBox.isSelected());
        if( Common.companyDetails.getTaxationType() == 0 ){
            shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
            shippingTaxField.setVisible(shippingCheckBox.isSelected());
        }
        updateSummary();
        if (shippingCheckBox.isSelected()) {
            shippingField.requestFocus();
            shippingField.selectAll();
        }
    }

    /**
     * Opens the options dialog later on the event queue; after a save, setting the checkboxes
     * fires their item listeners, which refresh the summary and the row precision.
     */
    private void openDocumentOptions(ActionEvent evt) {
        // modify document data
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JDialogDocumentOptions documentOptions = new JDialogDocumentOptions(JDialogIssueGstDebitNote.this, true,
                        roundOffCheckBox.isSelected(),
                        quantityNoDecimalCheckBox.isSelected(),
                        true);
                documentOptions.setVisible(true);
                if (documentOptions.isSaved()) {
                    roundOffCheckBox.setSelected(documentOptions.isRoundOff());
                    quantityNoDecimalCheckBox.setSelected(documentOptions.isQuantityNotDecimal());
                }
            }
        });
    }

    private void onRoundOffToggled(ItemEvent evt) {
        // ItemEvent reports the new state; an event with the state already seen is ignored.
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        if (selected != lastRoundOffState) {
            updateSummary();
            lastRoundOffState = selected;
        }
    }

    private void onPlaceOfSupplyFocusLost(java.awt.event.FocusEvent evt) {
        // A new place of supply can change the CGST/SGST versus IGST split of every row.
        recalculateAllRecords();
    }

    
    private void onFocusLostRecalculate(java.awt.event.FocusEvent evt) {
        updateSummary();
    }

    /**
     * Choosing an invoice selects its client, its issue date and reason 0; choosing a bill selects
     * its vendor, its date and reason 3. The party is then handled as if its field had lost focus.
     */
    private void loadInvoiceDetails(FocusEvent evt) {
        try {
            AutosuggesterItem selectedInvoice = invoiceField.getSbTextField().getSelectedItem();
            if (selectedInvoice != null) {
                if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                    Invoice invoice = new Invoice(selectedInvoice.getId());
                    Client c = new Client(invoice.getClient());
                    clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    invoiceDatePicker.setDate(invoice.getIssueDate());
                    reasonCombo.setSelectedIndex(0);
                } else {
                    Bill bill = new Bill(selectedInvoice.getId());
                    Vendor c = new Vendor(bill.getVendor());
                    clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    invoiceDatePicker.setDate(bill.getIssueDate());
                    reasonCombo.setSelectedIndex(3);
                }
                handlePartyFocus((FocusEvent) null);
            } else {
                // Clearing the invoice clears its date, which blocks the preview until another is
                // chosen.
                invoiceDatePicker.setDate(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onAddPaymentToggled(ActionEvent evt) {
        // calculateTotals refills the amount paid only while no payments exist.
        calculateTotals();
        updateSummary();
        togglePaymentFields();
    }

    private void onPayOnlineToggled(ActionEvent evt) {
        updatePaymentVisibility();
    }

    private void resumeToolTipDelayOnPayOnlineHelp(MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    private void suspendToolTipDelayOnPayOnlineHelp(MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Adds a payment to the saved note through JDialogPay, asking first when the stored payments
     * already equal the total; it reads originalDebitNote, which only an edit sets.
     */
    private void payDebitNote(MouseEvent evt) {
        if (originalDebitNote.getTotalAll().compareTo(
                DebitNotePayment.computePaid(Common.connection.getConnection(), originalDebitNote.getId(), decimalPlaces)) == 0) {
            if (Messages.askQuestion(this, "This debit note is already paid! Would you like to continue?", "Confirmation") != 0) {
                return;
            }
        }
        JDialogPay jdp = new JDialogPay(this, true, originalDebitNote);
        jdp.setVisible(true);

        updateBalanceLabel();
        updateSummary();
    }

    private void onProductFocusLost(FocusEvent evt) {
        // Temporary focus loss, such as to the suggestion popup, is ignored so details load only
        // when the user really leaves the field.
        if (evt.isTemporary()) {
            return;
        }
        loadProductDetails();
    }

    /**
     * Copies the selected product's tax, description, unit and price into the entry row, then puts
     * a quantity of 1 selected for overwriting.
     */
    private void loadProductDetails() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
            TaxEntity tax = prod.getTax();
            if (tax != null) {
                // A deleted tax other than the default is replaced by the default tax.
                if ("y".equals(tax.getDeleted()) && tax.getId() != Common.defaultTax.getId()) {
                    // deleted tax: fall back to the default tax
                    productTaxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(),
                            Common.defaultTax.getTaxName() + " %",
                            Common.defaultTax.getTaxPercentage() + "", Common.defaultTax),
                            Common.defaultTax.getTaxPercentage() + "");
                } else {
                    productTaxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax),
                            tax.getTaxPercentage() + "");
                }
            }
            if (prod.getDescription() != null) {
                // Newlines become NUL characters so a multi-line description fits the single-line
                // field; addProduct turns them back into CRLF.
                String empty = Character.toString('\0');
                descriptionField.setText(prod.getDescription().replace("\n", empty));
            }
            unitField.setText(prod.getMeasuringUnit());

            // Clients are charged the sale price; vendors use the purchase rate, or a blank price
            // when none is stored.
            if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                priceField.setText(prod.getPrice().toString());
            } else {
                String price = prod.getPurchaseRate() != null ? prod.getPurchaseRate().toString() : "";
                priceField.setText(price);
            }
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }

    private void focusAddButton(FocusEvent evt) {
        if (addButton.isEnabled()) {
            addButton.requestFocus();
        } else {
            discountCheckBox.requestFocus();
        }
    }

    /**
     * Tells the user why ADD is disabled when the mouse presses it, repeating the checks of
     * updateSaveButton and reporting the first that fails; while ADD is enabled it does nothing.
     */
    private void validateNewProductItem(MouseEvent evt) {
        if (!addButton.isEnabled()) {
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
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }

            try {
                new BigDecimal(priceField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }

            boolean taxNotMandatory = Common.companyDetails.getTaxationType() != null
                                && Common.companyDetails.getTaxationType() == 1;

            if (!taxNotMandatory) {
                AutosuggesterItem selectedItem = productTaxField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {//Invalid tax chosen
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");

                }
            }
        }

    }

    /**
     * Validates the entry row, finds or creates the product, computes the line value, tax and
     * split, and appends a record that the table shows at once.
     */
    private void addProduct(ActionEvent evt) {
        try {
            AutosuggesterItem selectedClient = clientAutosuggester.getSbTextField().getSelectedItem();
            if (selectedClient == null) {
                if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                    Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                } else {
                    Messages.showMessage(this, "Please select a Vendor for your debit note!", "Error");
                }
                return;
            }
            AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your debit note!", "Error");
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
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }
            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(priceField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }
            BigDecimal discountAmount = BigDecimal.ZERO;
            try {
                if (discountCheckBox.isSelected()) {
                    // Per-unit discount: 10% on a price of 50 gives 5.
                    discountAmount = new BigDecimal(discountField.getText()).divide(HUNDRED).multiply(price);
                }
            } catch (Exception e) {
            }
            ProductEntity pe = null;
            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();
            String name = productField.getText();
            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
            }
            // The product is looked up by the selected item's name, or by the typed text when
            // nothing is selected.
            pe = Product.findByName(Common.connection.getConnection(), name);
            Product product = pe == null ? null : new Product(pe);
            Tax tax = null;
            // Composition companies always use the default tax.
            if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
                tax = Common.defaultTax;
            } else {
                AutosuggesterItem selectedItem = productTaxField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                    return;
                }
                tax = new Tax((TaxEntity) selectedItem.getObj());
            }
            // An unknown name becomes a new product; it is saved as live ("n") only while
            // save_products is "true", otherwise it is marked deleted. With ask_products "true"
            // the user is asked and the answer stored.
            if (product == null) {
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setType("p");
                if (Common.config.getFlag("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck questionDialog = new JDialogQuestionMessageWithCheck(ownerDialog, "Would you like to save this product/service to the database?", "ask_products");
                    questionDialog.setVisible(true);
                    Common.config.setFlag("save_products", (questionDialog.getAnswer() ? "true" : "false"));
                }
                product.setDeleted((Common.config.getFlag("save_products").equals("true") ? "n" : "y"));
            } else if (product.getType() == null || "".equals(product.getType())) {
                product.setType("p");
            }
            // Turns the NUL characters from loadProductDetails back into line breaks.
            String empty = Character.toString((char) 0);
            product.setDescription(descriptionField.getText().replace(empty, "\r\n"));
            product.setMeasuringUnit(unitField.getText());
            BigDecimal discount = BigDecimal.ZERO;
            BigDecimal cessPercent = BigDecimal.ZERO;
            // CESS is read only while shown and filled; negative or unparsable input is rejected
            // and selected.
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
            // Line value: 2 × (50 − 5) gives 90.00 at 2 decimal places.
            BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            //compute taxes for the new record
            if (tax.getType().equals("normal")) {
                // Inclusive tax takes tax and CESS out of the entered value: 118 at 18% with no
                // CESS gives 100 taxable and 18 tax, kept at 10 decimals.
                if (flag.isInclusiveTax()) {
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    // Exclusive tax: 90 at 18% gives 16.2.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else {
                // Composed taxes: with explicit order each component takes its percentage of what
                // remains, with tax on taxable value each adds its percentage of the running
                // amount, otherwise each gets its percentage of the value. With 10% and 5% on 100
                // the first two give 14.5 and 15.5.
                if (tax.getType().equals("composed")) {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue((taxValue.subtract(auxValue)));
                            taxValue = auxValue;

                        } else if (tax.isTaxOnTaxableValue()) {
                            BigDecimal auxValue = taxValue.add(currentTaxValue);
                            taxEntity.setTaxValue(auxValue.subtract(taxValue));
                            taxValue = auxValue;

                        } else {
                            taxEntity.setTaxValue(currentTaxValue);
                        }
                    }
                    // Turns the running amount back into the tax itself; the plain case uses the
                    // tax's own percentage of the value.
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else if (tax.isTaxOnTaxableValue()) {
                        taxValue = taxValue.subtract(value);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }

                } else {
                    // Cascading components: the first applies to the value and each following one
                    // to the tax accumulated so far; 10% then 5% on 100 gives 10 plus 0.5.
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    for (int i = 1; i < combined.size(); i++) {
                        BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                        combined.get(i).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }
                }
            }
            // Quantities are rounded to whole units while decimals are off, else to decimalPlaces.
            int quantityPrecision = decimalPlaces;
            if (quantityNoDecimalCheckBox.isSelected()) {
                quantity = quantity.setScale(0, RoundingMode.HALF_UP);
                quantityPrecision = 0;
            } else {
                quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            // The tax is rounded now unless split calculation applies without inclusive tax; there
            // the halves are rounded separately, so 0.05 becomes 0.03 plus 0.03.
            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }
            // Only a positive tax is split; in Vendor mode companyState compared with the place of
            // supply replaces sameStateFlag.
            if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                boolean sameState = sameStateFlag;
                if (!"Client".equals(partyTypeComboBox.getSelectedItem()) && companyState != null && selectedState.getObj() != null) {
                    sameState = State.sameState(companyState, new State(selectedState.getId()));
                }
                // Example: a tax of 16.20 in the same state gives CGST 8.10 and SGST 8.10;
                // otherwise IGST 16.20.
                if (sameState && !forceIgst) {
                    valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                } else {
                    valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                }
            }
            //create record and notify the table model
            String hsnSac = product.getHsn();
            // Services carry a SAC code, other types an HSN code.
            if ("s".equals(product.getType())) {
                hsnSac = product.getSac();
            }
            // The global percentage is stored on the record; 0 when unticked or unparsable.
            if (discountCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                } catch (Exception ex) {
                }
            }
            InvoiceGstProductRecord record = new InvoiceGstProductRecord(product.getId(), product, product.getName(), hsnSac, product.getDescription(), quantity.toString(), quantityPrecision,
                    price, value, taxValue, valueCGst, valueSGst, valueIGst,
                    tax, discount, combined, product.getMeasuringUnit(), decimalPlaces, product.getType(), product.getSku(), product.getPurchaseRate(), discount, cessPercent);
            // New lines start with no additional CESS amount.
            record.setCessValue(BigDecimal.ZERO);
            records.add(record);
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            // records is the model's data, so only the insert event is needed to show the new row.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            SBTableUtilities.updateRowHeight(productsTable, ptm.getRowCount() - 1, SBJTable.defaultRowHeight);
            calculateTotals();
            updateSummary();
            productField.setText("");
            quantityField.setText("");
            priceField.setText("");
            // The tax field is cleared and then refilled with the default tax.
            productTaxField.setText("");
            descriptionField.setText("");
            unitField.setText("");
            cessField.setText("");

            //restore default tax
            try {
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    productTaxField.selectItem(new AutosuggesterItem(taxDefault.getId(), taxDefault.getTaxName() + " %", taxDefault.getTaxPercentage() + "", taxDefault), taxDefault.getTaxPercentage() + "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            productField.getSbTextField().requestFocus();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void restoreTooltipDelayOnProductLabelsHelp(MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    private void disableTooltipDelayOnProductLabelsHelp(MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Shows or hides the percentage, recomputes the totals and, when ticked, selects the field for
     * typing.
     */
    private void onDiscountToggled(ActionEvent evt) {
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        calculateTotals();
        updateSummary();
        if (discountCheckBox.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
    }

    private void onQuantityPrecisionChanged(ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // Reformats rows only on a real change of state.
        if (selected != lastQuantityNoDecimalState) {
            reapplyRecordPrecision();
            lastQuantityNoDecimalState = selected;
        }
    }

    /**
     * Redraws each row with quantities at 0 decimals or decimalPlaces; an empty table is skipped
     * because the update event needs a last row index.
     */
    private void reapplyRecordPrecision() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        if (!ptm.getData().isEmpty()) {
            int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces;
            for (Record r : ptm.getData()) {
                InvoiceGstProductRecord record = (InvoiceGstProductRecord) r;
                record.refreshRow(decimalPlaces, quantityPrecision);
            }
            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
        }
    }

    /**
     * Accepts a null event from the populate methods, since setSelectedItem fires no event when
     * the item is already selected. Swaps the party and invoice data sources and forces the next
     * party load.
     */
    private void onPartyTypeChanged(ItemEvent evt) {
        if (evt == null || evt.getStateChange() == ItemEvent.SELECTED) {
            if ("Vendor".equals(partyTypeComboBox.getSelectedItem())) {
                clientAutosuggester.setDataBuilder(vendorsAutosuggester);
                invoiceField.setDataBuilder(billsAutosuggester);
            } else {
                clientAutosuggester.setDataBuilder(clientsAutosuggester);
                invoiceField.setDataBuilder(invoicesAutosuggester);
            }
            lastPartyId = -1;
        }
    }

    /**
     * Sets columnOffset so the editable action column is the last visible one: 0 with CESS shown,
     * 1 without, and 3 or 4 under composition. Example: regular taxation without CESS puts the
     * action column at 12.
     */
    private void onCessToggled(ItemEvent evt) {
        boolean selected = cessCheckBox.isSelected();

        cessLabel.setVisible(selected);
        cessField.setVisible(selected);
        if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
            columnOffset = 3;
        } else {
            columnOffset = 0;
        }
        if (!selected) {
            columnOffset++;
        }
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        ArrayList<Record> records = ptm.getData();

        // Rebuilding the structure makes the table ask getData again, which recomputes the hidden
        // columns.
        ptm.fireTableStructureChanged();
        records = ptm.getData();
        // With inclusive tax the rows are recomputed as well, since CESS enters the inclusive
        // calculation.
        if (flag.isInclusiveTax()) {
            recalculateAllRecords();
        }
        calculateTotals();
        updateSummary();

    }

    /**
     * Recomputes value, tax and split for every row from its stored price, quantity, tax and
     * discount, using the current place of supply, discount field and settings, then refreshes the
     * table.
     */
    private void recalculateAllRecords() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        if (!ptm.getData().isEmpty()) {
            AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
            boolean sameState = sameStateFlag;
            // In Vendor mode the vendor state is compared with the chosen place of supply; clients
            // use sameStateFlag.
            if (!"Client".equals(partyTypeComboBox.getSelectedItem()) && selectedState != null && selectedState.getObj() != null) {
                State state = new State(selectedState.getId());
                sameState = State.sameState(companyState, state);
            }
            int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces;
            BigDecimal discount = BigDecimal.ZERO;
            boolean checked = discountCheckBox.isSelected();
            if (checked) {
                try {
                    discount = new BigDecimal(discountField.getText());
                } catch (Exception ex) {
                }
            }
            for (Record r : ptm.getData()) {
                try {
                    InvoiceGstProductRecord record = (InvoiceGstProductRecord) r;
                    Tax tax = record.getTax();
                    BigDecimal price = record.getPrice();
                    BigDecimal discountAmount = BigDecimal.ZERO;
                    try {
                        // The global discount applies unless the row uses its own; a failure
                        // leaves the discount at 0.
                        if (checked && !record.isUseInlineDiscount()) {
                            discountAmount = discount.divide(HUNDRED).multiply(price);
                        } else {
                            discountAmount = record.getInlineDiscount().divide(HUNDRED).multiply(price);
                        }
                    } catch (Exception ex) {
                    }
                    BigDecimal quantity = record.getQuantity();
                    BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    BigDecimal taxValue = BigDecimal.ZERO;
                    BigDecimal cessPercent = record.getCessPercentage() != null ? record.getCessPercentage() : BigDecimal.ZERO;
                    BigDecimal cessValue = record.getCessValue() != null ? record.getCessValue() : BigDecimal.ZERO;
                    List<TaxEntity> combined = null;
                    //compute taxes for each record
                    if (tax.getType().equals("normal")) {
                        if (flag.isInclusiveTax()) {
                            // Inclusive tax adds the row's extra CESS amount back before
                            // extracting the tax.
                            value = value.add(cessValue).setScale(decimalPlaces, RoundingMode.HALF_UP);
                            BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                            value = valueExclusiveTax;
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    } else {
                        if (tax.getType().equals("composed")) {
                            combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                if (tax.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                    taxEntity.setTaxValue((taxValue.subtract(auxValue)));
                                    taxValue = auxValue;
                                } else if (tax.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = taxValue.add(currentTaxValue);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    // Plain composed tax: each component records its percentage of
                                    // the value.
                                    BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                    taxEntity.setTaxValue((taxValue.subtract(auxValue)));
                                }
                            }
                            if (tax.isExplicitOrder()) {
                                taxValue = value.subtract(taxValue); //already updated taxValue
                            } else if (tax.isTaxOnTaxableValue()) {
                                taxValue = taxValue.subtract(value); //already updated taxValue
                            } else {
                                taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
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

                    }
                    // Rounded as in addProduct.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;

                    // A zero tax lands in IGST as zero.
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0 && sameState && !forceIgst) {
                        valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }
                    // The discount passed is the global one unless the row uses its own.
                    record.updateAmounts(sameState && !forceIgst, decimalPlaces, quantityPrecision, value, taxValue, valueCGst, valueSGst, valueIGst,
                            tax, checked && !record.isUseInlineDiscount() ? discount : record.getInlineDiscount(), combined);
                } catch (Exception ex) {
                    // A failing row is printed and left as it was.
                    ex.printStackTrace();
                }
            }

            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);

        }
    }

    private void updatePaymentVisibility() {
        // The pay e-mail is shown only for online payment when no payment is being recorded
        // right away.
        payEmailField.setVisible(payOnlineCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
        payOnlineHelpLabel.setVisible(payOnlineCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
        // Re-lays the panel after the visibility change.
        contentPanel2.revalidate();

    }

    private void togglePaymentFields() {
        boolean selected = addPaymentCheckBox.isSelected();
        paymentNotesLabel.setVisible(selected);
        amountPaidLabel.setVisible(selected);
        paymentTypeLabel.setVisible(selected);
        paymentNotesScrollPane.setVisible(selected);
        amountPaidField.setVisible(selected);
        paymentTypeCombo.setVisible(selected);
        // Online payment cannot be chosen while a payment is being added, nor in the free India
        // edition.
        payOnlineCheckBox.setEnabled(!selected && !(Common.config.getFlag("india").equals("free")));
        // Focus moves to the amount paid field only while paymentCount is at most 1.
        if (selected && paymentCount <= 1) {
            amountPaidField.requestFocus();
            amountPaidField.selectAll();
        }

        updatePaymentVisibility();
    }
    /**
     * Components of a composed or cascading shipping tax with their values, refilled by
     * calculateTotals and updateSummary.
     */
    private List<TaxEntity> shippingTaxComponents = null;
    /**
     * Shipping tax from the latest calculateTotals or updateSummary run; createDebitNote adds it
     * to the total.
     */
    private BigDecimal shippingTaxValue = BigDecimal.ZERO;

    /**
     * Shows the remaining balance of the debit note (total minus the payments made);
     * a negative balance is shown in parentheses.
     */
    private void updateBalanceLabel() {
        String text = "<html><a href=\"url\">Add Payment</a><br><b>#balance#</b></html>";
        // Example: a total of 99.60 rounded off to 100 with 120 paid gives −20.00, shown as
        // (20.00).
        boolean isRoundedOff = debitNote.getFlag().isTotalWithoutDecimals();
        BigDecimal balance = debitNote.getTotalAll().setScale(isRoundedOff ? 0 : decimalPlaces, RoundingMode.HALF_UP)
                .subtract(DebitNotePayment.computePaid(Common.connection.getConnection(), Integer.valueOf(debitNote.getId()), Integer.valueOf(decimalPlaces)))
                .setScale(decimalPlaces, RoundingMode.HALF_UP);
        boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO) == -1;
        addPaymentLinkLabel.setText(text.replace("#balance#",
                "Balance: "
                + (isNegativeBalance ? "(" + balance.negate().toPlainString() + ")" : balance.toPlainString())));
    }

    /**
     * Recomputes the totals and, while paymentCount is 0, fills the amount paid field with the
     * total. The same running fields are reset here and in updateSummary, so whichever runs last
     * decides what they hold.
     */
    private void calculateTotals() {
        int generalPrecision = decimalPlaces;
        // The total uses 0 decimals while rounding off.
        int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;

        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        setResultsVisible(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();
        itemsSubtotal = BigDecimal.ZERO;
        taxLessDiscount = BigDecimal.ZERO;
        discountTotal = BigDecimal.ZERO;
        taxTotal = BigDecimal.ZERO;
        
        BigDecimal discountAmount = BigDecimal.ZERO;
        for (Record item : data) {
            InvoiceGstProductRecord invoicesRecord = (InvoiceGstProductRecord) item;
            // Line discount amount: 10% of 50 on 2 units gives 10.
            discountAmount = invoicesRecord.getDiscount().divide(HUNDRED).multiply(invoicesRecord.getPrice()).multiply(invoicesRecord.getQuantity());
            // The discount is added back so the subtotal shows the amount before discount;
            // taxLessDiscount subtracts it again below.
            itemsSubtotal = itemsSubtotal.add(invoicesRecord.getValue()).add(discountAmount);
                // CESS is the percentage of the line value plus any extra CESS amount.
                BigDecimal cessValue = BigDecimal.ZERO;
                if (cessCheckBox.isSelected()) {
                    cessValue = invoicesRecord.getValue().multiply(invoicesRecord.getCessPercentage()).divide(HUNDRED);
                    //Used in GST to calculate the CESS on amount value
                    cessValue = cessValue.add(invoicesRecord.getCessValue());
                }
            // Split mode adds the separately rounded halves; otherwise the record's tax value is
            // used.
            if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                //GST enabled, calculate tax split in its own fields
                taxLessDiscount = taxLessDiscount.add(invoicesRecord.getValueCGst()).add(invoicesRecord.getValueSGst()).add(invoicesRecord.getValueIGst()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(invoicesRecord.getValueCGst()).add(invoicesRecord.getValueSGst()).add(invoicesRecord.getValueIGst()).add(cessValue);
            } else {
                taxLessDiscount = taxLessDiscount.add(invoicesRecord.getTaxValue()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(invoicesRecord.getTaxValue()).add(cessValue);
            }
        }

        BigDecimal shippingPrice = BigDecimal.ZERO;
        if (shippingCheckBox.isSelected()) {
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception ex) {
                //shipping price field is empty or invalid
            }
        }
        AutosuggesterItem selectedShipTax = shippingTaxField.getSbTextField().getSelectedItem();
        // Shipping tax is computed only with a tax chosen and a positive amount; otherwise it
        // becomes 0.
        if (selectedShipTax != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
            try {
                Tax tax = new Tax((TaxEntity) selectedShipTax.getObj());
                if (tax.getType().equals("normal")) {

                    // Inclusive shipping: 118 at 18% gives 100 plus 18.
                    if(flag.isInclusiveTax())
                    {
                        BigDecimal valueExclusiveTax = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                        shippingTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                        shippingPrice = valueExclusiveTax;
                    }
                    else
                    {
                        shippingTaxValue = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                    }
                } else if (tax.getType().equals("composed")) {
                    // composed tax: each component is applied according to the tax's order settings
                    shippingTaxComponents = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                    shippingTaxValue = shippingPrice;
                    for (TaxEntity taxEntity : shippingTaxComponents) {
                        BigDecimal currentTaxValue = shippingTaxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = shippingTaxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(shippingTaxValue.subtract(auxValue));
                            shippingTaxValue = auxValue;
                            continue;
                        }
                        if (tax.isTaxOnTaxableValue()) {
                            BigDecimal auxValue = shippingTaxValue.add(currentTaxValue);
                            taxEntity.setTaxValue(auxValue.subtract(shippingTaxValue));
                            shippingTaxValue = auxValue;
                            continue;
                        }
                        BigDecimal auxValue = shippingTaxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(shippingTaxValue.subtract(auxValue));
                    }
                    if (tax.isExplicitOrder()) {
                        shippingTaxValue = shippingPrice.subtract(shippingTaxValue);
                    } else if (tax.isTaxOnTaxableValue()) {
                        shippingTaxValue = shippingTaxValue.subtract(shippingPrice);
                    } else {
                        shippingTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                } else {
                    // each following component is applied on the tax accumulated so far
                    shippingTaxComponents = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                    shippingTaxValue = shippingPrice.multiply(shippingTaxComponents.get(0).getTaxPercentage()).divide(HUNDRED);
                    shippingTaxComponents.get(0).setTaxValue(shippingTaxValue);
                    for (int i = 1; i < shippingTaxComponents.size(); i++) {
                        BigDecimal tv = shippingTaxValue.multiply(shippingTaxComponents.get(i).getTaxPercentage()).divide(HUNDRED);
                        shippingTaxComponents.get(i).setTaxValue(tv);
                        shippingTaxValue = shippingTaxValue.add(tv);
                    }
                }
                // Same-state shipping tax is halved and doubled so it equals two separately
                // rounded halves: 0.05 becomes 0.06.
                if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                    AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
                    boolean sameState = sameStateFlag;
                    // The state of the party is compared only when the party type is not "Client",
                    // a company state is set and a state is selected; otherwise sameStateFlag
                    // stands. selectedState must not be null here.
                    if (!"Client".equals(partyTypeComboBox.getSelectedItem()) && companyState != null && selectedState.getObj()!=null) {
                        sameState = State.sameState(companyState, new State(Integer.valueOf(selectedState.getId())));
                    }

                    if (sameState && !forceIgst) {
                        BigDecimal valueCGst = shippingTaxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingTaxValue = valueCGst.add(valueCGst).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        //IGST
                        shippingTaxValue = shippingTaxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }

                } else {
                    shippingTaxValue = shippingTaxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            shippingTaxValue = BigDecimal.ZERO;
        }
        // discountTotal is reset above and not changed in this method, so it adds nothing; as in
        // createDebitNote, a subtotal of 100 with taxLessDiscount of -1 gives 99.
        BigDecimal totalGeneral = taxLessDiscount.add(itemsSubtotal).add(discountTotal).add(shippingPrice).add(shippingTaxValue)
                .setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
        BigDecimal totalRounded = taxLessDiscount.add(itemsSubtotal).add(discountTotal).add(shippingPrice).add(shippingTaxValue)
                .setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
        if (paymentCount.intValue() == 0) {
            // The amount paid is filled in only while paymentCount is 0, so a value the user typed
            // is not overwritten.
            amountPaidField.setText(roundOffCheckBox.isSelected()?totalRounded.toString():totalGeneral.toString());
        }
        
    }

    /**
     * Rebuilds the running totals and the two HTML columns of the summary: subtotal, discount,
     * shipping, a row per tax, CESS and rounding, plus the bold total. It may also move focus to
     * the amount paid field.
     */
    private void updateSummary() {

        // Falls back to the global flag while the dialog has none.
        FlagEntity activeFlag = flag != null ? flag : Common.flag;
        int generalPrecision = decimalPlaces;
        // NumberFormat uses the default locale; formatIndianGrouping regroups the digits when the
        // flag asks for Indian format.
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);
        int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);

        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        setResultsVisible(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();
        this.itemsSubtotal = BigDecimal.ZERO;
        taxLessDiscount = BigDecimal.ZERO;
        discountTotal = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        taxTotal = BigDecimal.ZERO;

        // LinkedHashMap keeps insertion order: Discount first, shipping next, then taxes in the
        // order they first appear.
        LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<>();
        boolean show = false;
        // Reserves the first place for Discount; it is removed below when there is no discount.
        mp.put("Discount", BigDecimal.ZERO);


        //update shipping form
        BigDecimal shippingPrice = BigDecimal.ZERO;
        if (shippingCheckBox.isSelected()) {
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception ex) {
                //shipping price field is empty or invalid
            }
            // The shipping row uses the flag's label.
            mp.put(activeFlag.getShippingLabel(), shippingPrice);
            AutosuggesterItem selectedItem = shippingTaxField.getSbTextField().getSelectedItem();

            if (selectedItem != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
                try {
                    Tax tax = new Tax((TaxEntity) selectedItem.getObj());

                    // The default tax adds no shipping tax row.
                    if (tax.getId() != Common.defaultTax.getId()) {
                        
                        if(flag.isInclusiveTax())
                        {
                            BigDecimal valueExclusiveTax = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingPrice = valueExclusiveTax;
                            mp.put(activeFlag.getShippingLabel(), shippingPrice);
                        }
                        else
                        {
                            shippingTaxValue = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                        }
                        
                        AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
                        boolean sameState = sameStateFlag;
                        // Vendors compare their state with the place of supply.
                        if (!"Client".equals(partyTypeComboBox.getSelectedItem()) && companyState != null && selectedState.getObj()!=null) {
                            sameState = State.sameState(companyState, new State(Integer.valueOf(selectedState.getId())));
                        }
                        
                        // Halve-and-double applies only in split mode, for same-state non-SEZ
                        // parties, without inclusive tax.
                        if (flag.isSplitCalcCgst() && sameState && !forceIgst && !flag.isInclusiveTax()) {
                            //Must be the same state tax
                            BigDecimal valueCGst = shippingTaxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                            shippingTaxValue = valueCGst.add(valueCGst).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        } else {
                            //IGST
                            shippingTaxValue = shippingTaxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                            shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        }
                        if (tax.getType().equals("normal")) {
                            // Rows are keyed "name (pct%)", so shipping tax merges with lines
                            // using the same tax.
                            if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                                mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(shippingTaxValue));
                            } else {
                                mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", shippingTaxValue);
                            }

                        } else if (tax.getType().equals("composed")) {
                            // composed tax: each component is applied according to the tax's order settings
                            shippingTaxComponents = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                            shippingTaxValue = shippingPrice;
                            for (TaxEntity taxEntity : shippingTaxComponents) {
                                BigDecimal currentTaxValue = shippingTaxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                if (tax.isExplicitOrder()) {
                                    BigDecimal auxValue = shippingTaxValue.subtract(currentTaxValue);
                                    taxEntity.setTaxValue(shippingTaxValue.subtract(auxValue));
                                    shippingTaxValue = auxValue;
                                    continue;
                                }
                                if (tax.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = shippingTaxValue.add(currentTaxValue);
                                    taxEntity.setTaxValue(auxValue.subtract(shippingTaxValue));
                                    shippingTaxValue = auxValue;
                                    continue;
                                }
                                BigDecimal auxValue = shippingTaxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(shippingTaxValue.subtract(auxValue));
                            }
                            if (tax.isExplicitOrder()) {
                                shippingTaxValue = shippingPrice.subtract(shippingTaxValue);
                            } else if (tax.isTaxOnTaxableValue()) {
                                shippingTaxValue = shippingTaxValue.subtract(shippingPrice);
                            } else {
                                shippingTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                            }
                        } else {
                            // each following component is applied on the tax accumulated so far
                            shippingTaxComponents = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                            shippingTaxValue = shippingPrice.multiply(shippingTaxComponents.get(0).getTaxPercentage()).divide(HUNDRED);
                            shippingTaxComponents.get(0).setTaxValue(shippingTaxValue);
                            for (int i = 1; i < shippingTaxComponents.size(); i++) {
                                BigDecimal tv = shippingTaxValue.multiply(shippingTaxComponents.get(i).getTaxPercentage()).divide(HUNDRED);
                                shippingTaxComponents.get(i).setTaxValue(tv);
                                shippingTaxValue = shippingTaxValue.add(tv);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                shippingTaxValue = BigDecimal.ZERO;
            }
            // Shipping rows are shown only when there are lines.
            show = records.size() > 0;
        }
        //update shipping form end



        BigDecimal cessTotal = BigDecimal.ZERO;
        BigDecimal cessValue;
        boolean cessSelected = cessCheckBox.isSelected();

        BigDecimal discountAmount = BigDecimal.ZERO;
        for (Record item : data) {
            InvoiceGstProductRecord record = (InvoiceGstProductRecord) item;

            // Same per-line discount as in calculateTotals.
            discountAmount = record.getDiscount().divide(HUNDRED).multiply(record.getPrice()).multiply(record.getQuantity());

            // Each value is rounded before adding, with its discount added back.
            this.itemsSubtotal = this.itemsSubtotal.add(record.getValue().setScale(decimalPlaces, RoundingMode.HALF_UP)).add(discountAmount);

            cessValue = BigDecimal.ZERO;
            if (cessSelected) {
                cessValue = record.getValue()
                        .multiply(record.getCessPercentage()).divide(HUNDRED);
                //Used in GST to calculate the CESS on amount value as well as additional value.
                cessValue = cessValue.add(record.getCessValue());
            }
            if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                //GST enabled, calculate tax split in its own fields
                taxLessDiscount = taxLessDiscount.add(record.getValueCGst()).add(record.getValueSGst()).add(record.getValueIGst()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(record.getValueCGst()).add(record.getValueSGst()).add(record.getValueIGst()).add(cessValue);
            } else {
                taxLessDiscount = taxLessDiscount.add(record.getTaxValue()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(record.getTaxValue()).add(cessValue);
            }
            cessTotal = cessTotal.add(cessValue);
            discountTotal = discountTotal.add(discountAmount);

            Tax tax = record.getTax();
            // Lines with the default tax count in the totals but get no tax row.
            if (tax.getId() == Common.defaultTax.getId()) {
                continue;
            }
            show = true;
            if (tax.getType().equals("normal")) {
                BigDecimal taxToAdd;

                // Split mode shows the sum of the rounded halves.
                if (flag.isSplitCalcCgst() && !flag.isInclusiveTax() ) {
                    taxToAdd = record.getValueCGst().add(record.getValueSGst()).add(record.getValueIGst());
                } else {
                    taxToAdd = record.getTaxValue();
                }
                if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {

                    mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
                } else {
                    mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
                }

            } else {
                //Composite tax
                List<TaxEntity> combinedTaxes = record.getCombinedTaxes();
                // Each component's stored value goes under its own key; discount is zero in this
                // method, so nothing is subtracted.
                if (combinedTaxes != null) {
                    for (TaxEntity combinedTax : combinedTaxes) {
                        BigDecimal calculatedTax = combinedTax.getTaxValue();
                        BigDecimal taxToAdd = calculatedTax.subtract(discount.divide(HUNDRED).multiply(calculatedTax));
                        if (mp.containsKey(combinedTax.getTaxName() + " (" + combinedTax.getTaxPercentage() + "%)")) {

                            mp.put(combinedTax.getTaxName() + " (" + combinedTax.getTaxPercentage() + "%)", mp.get(combinedTax.getTaxName() + " (" + combinedTax.getTaxPercentage() + "%)").add(taxToAdd));

                        } else {
                            mp.put(combinedTax.getTaxName() + " (" + combinedTax.getTaxPercentage() + "%)", taxToAdd);
                        }
                    }
                }
            }
        }



        // show/ hide discount row
        if (discountTotal.compareTo(BigDecimal.ZERO) != 0) {
            mp.put("Discount", (discountTotal.setScale(decimalPlaces, RoundingMode.HALF_UP)));
            show = records.size() > 0;
        } else {
            mp.remove("Discount");
        }

        //show/hide cess row
        if (cessSelected && cessTotal.compareTo(BigDecimal.ZERO) > 0) {
            mp.put("CESS", cessTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
            show = records.size() > 0;
        }


        // list every summary row with its value
        Set entries = mp.entrySet();
        Iterator it = entries.iterator();
        // Left and right columns are built in step, one line per entry, starting with Subtotal.
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">" + SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfGeneral.format(this.itemsSubtotal.setScale(generalPrecision,BigDecimal.ROUND_HALF_UP))) + "<br>";

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            String key = (String) entry.getKey();
            BigDecimal value = (BigDecimal) entry.getValue();

            taxes += key + "<br>";
            // Discount rows show "(-)" before the amount.
            if (key.equals("Discount") || key.contains("Extra Discount")) {
                values += "(-) " + SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision,BigDecimal.ROUND_HALF_UP))) + "<br>";

            } else {
                values += SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision,BigDecimal.ROUND_HALF_UP))) + "<br>";

            }

        }
        
        // The total does not add discountTotal, because taxLessDiscount already subtracts each
        // line discount that itemsSubtotal added back.
        BigDecimal totalGeneral = taxLessDiscount.add(this.itemsSubtotal).add(shippingPrice).add(shippingTaxValue)
                .setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
        BigDecimal totalRounded = taxLessDiscount.add(this.itemsSubtotal).add(shippingPrice).add(shippingTaxValue)
                .setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
		
        // Focus moves to the amount paid field only for the first edits, and not while the
        // shipping or discount field is being edited, so recalculations do not take focus from
        // the user.
        if (paymentCount.intValue() <= 1 && !shippingField.isFocusOwner() && !discountField.isFocusOwner()) {
			amountPaidField.requestFocus();
			amountPaidField.selectAll();
		}
        
        // The rounding row shows the rounded total minus the exact one: 99.60 rounds to 100 and
        // shows 0.40, while 100.40 shows (-) 0.40.
        if (roundOffCheckBox.isSelected()) {
            taxes += "Rounded off<br>";
            BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                roundedOffValue = roundedOffValue.negate();
                values += "(-) ";
            }
            values += SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfGeneral.format(roundedOffValue)) + "<br>";
            show = records.size() > 0;
        }
        

        taxes += "</p></html>";
        values += "</p></html>";

        leftSummaryLabel.setText(taxes);
        rightSummaryLabel.setText(values);
        // The breakdown shows only when some row set show; the total always shows.
        leftSummaryLabel.setVisible(show);
        rightSummaryLabel.setVisible(show);
        separator3.setVisible(show);
        leftTotalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + "TOTAL" + "</p></html>");
        // The total carries the currency symbol and uses 0 decimals while rounding off.
        boldLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " " + SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfTotal.format(totalRounded)) + "</p></html>");

    }
    /**
     * Set by the populate methods from the loaded note's party and used only while loading its
     * lines.
     */
    private boolean intraState = false;



    /**
     * Fills the form from a note for the copy path: party, lines with recomputed amounts, notes,
     * shipping tax, discount, invoice or bill, reason and dates. It loads no id, number or
     * payments, so the preview builds a separate note.
     */
    private void populateForm(DebitNote debitNote) {
        partyTypeComboBox.setSelectedItem(debitNote.getClientType());
        // Selecting the stored type fires no event when it is already selected, so the handler is
        // called directly.
        onPartyTypeChanged((ItemEvent) null);
        if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
            //retrieve client
            Client c = new Client(debitNote.getClient());
            clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
            // intraState is true only when a non-SEZ client is billed in the company's own state.
            // That value decides the CGST/SGST split versus IGST for every line below.
            intraState = !c.isSez() && State.sameState(companyDetails.getState(), c.getBillingState());
        } else {
            //retrieve Vendor
            Vendor v = new Vendor(debitNote.getVendor());

            clientAutosuggester.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
            // The supply state falls back to the vendor's billing state.
            StateEntity st = debitNote.getSupplyState() != null ? debitNote.getSupplyState() : v.getBillingState();
            intraState = !v.isSez() && State.sameState(v.getBillingState(), st);
        }

        setTitle("Edit Debit Note");

        BigDecimal discountAmount = BigDecimal.ZERO;
        int quantityPrecision = decimalPlaces;

    // Each stored line is recomputed from price, discount, quantity and tax with the current flag.
    ForeignCollection<DebitNoteProductEntity> debitNoteProducts = debitNote.getDebitNoteProducts();

        for (DebitNoteProductEntity item : debitNoteProducts) {
            // Per-unit discount, subtracted from the price below.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());

            // Value at decimalPlaces; 2 × 45 gives 90.00.
            BigDecimal value = (quantity.multiply(price)).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            BigDecimal cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            // Inclusive and composed taxes follow the same steps as addProduct.
            if (tax.getType().equals("normal")) {
                if (flag.isInclusiveTax()) {
                    value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else
            if (tax.getType().equals("composed")) {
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
            } else {
                try {
                    // Cascading components as in addProduct.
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

            // The tax is rounded now unless split-calculated without inclusive tax.
            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            // When intraState is true and IGST is not forced, a positive tax is split into equal
            // CGST and SGST halves. Zero or negative tax always goes entirely to IGST. Each half
            // is rounded on its own. For example, a tax of 0.05 at 2 places gives 0.03 plus 0.03.
            if(BigDecimal.ZERO.compareTo(taxValue)<0&&intraState&&!forceIgst) {
                    valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
            }else {
                    valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            // Type, SKU and purchase rate come from the product; name, description, unit and codes
            // from the stored line.
            Product p = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            if("s".equals(p.getType())){
                hsnSac = item.getSac();
            }

            InvoiceGstProductRecord pr = new InvoiceGstProductRecord(p.getId(), p, item.getName(),
                    hsnSac, item.getDescription(), quantity.toString(),
                    quantityPrecision, price, value, taxValue, valueCGst, valueSGst, valueIGst,
                    tax, item.getDiscountPercentage(), combined,
                    item.getMeasuringUnit(), decimalPlaces, p.getType(), p.getSku(),
                    p.getPurchaseRate(), item.getDiscountPercentage(), cessPercent);

            // Keeps the line's inline-discount choice.
            pr.setUseInlineDiscount(item.isUseInlineDiscount());
            pr.setCessValue(BigDecimal.ZERO);
            records.add(pr);

        }

        // All rows are in records, so every row height is set.
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        debitNoteNotesArea.setText(debitNote.getDebitNoteNotes());
        internalNotesArea.setText(debitNote.getInternalNotes());

        if (debitNote.getShippingTax() != null) {
            Tax st = new Tax(debitNote.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(
                            st.getId(), st.getTaxName()+" %", st.getTaxPercentage()+"", st),
                    st.getTaxPercentage()+"");
        }

        // A stored global discount ticks the box and fills the field, whose listener recomputes
        // the rows.
        if (debitNote.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscountAll().toString());
        }
        // The older discount value is loaded as well, and the user is told the discount now
        // applies before tax.
        if (debitNote.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscount().toString());
            //Alert user about discount change
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstDebitNote.this, "" +
                            "<html>"+ "Total Discount logic has been updated to be applied before tax, to be in line with GST changes."+"</html>", "Notification");
                }
            });
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        // May fire the precision listener, which reformats the loaded rows.
        quantityNoDecimalCheckBox.setSelected(debitNote.isQuantityNoDecimal());
        // The invoice or bill matching the party type is shown in the invoice field.
        if("Client".equals(debitNote.getClientType())){
            Invoice i =new Invoice(debitNote.getInvoice());
            invoiceField.selectItem(new AutosuggesterItem(i.getId(), i.getNumber(), i.getNumber(), i),i.getNumber());
        }else{
            Bill b = new Bill(debitNote.getBill());
            invoiceField.selectItem(new AutosuggesterItem(b.getId(), b.getNumber(), b.getNumber(), b),b.getNumber());
        }

        reasonCombo.setSelectedIndex(debitNote.getReason());
        // The pickers may veto a date; the error is printed.
        try {
            Date issue = debitNote.getIssueDate();
            issueDatePicker.setDate(issue);
            invoiceDatePicker.setDate(debitNote.getInvoiceIssueDate());
            dueDatePicker.setDate(debitNote.getDueDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        // Loads the party's address and place of supply as if the field had lost focus.
        handlePartyFocus((FocusEvent) null);
        // The stored place of supply overrides the one taken from the party address.
        if(debitNote.getSupplyState() != null){
            statePanel.setSelectedItem(debitNote.getSupplyState().getState());
        }

        // Recomputes every line with sameStateFlag, companyState and forceIgst from the party
        // load, replacing the split chosen above.
        recalculateAllRecords();

        // Reapplies round-off, shipping, labels and fonts from the flag.
        applyFlagSettings();
    }

    /**
     * Edit path: like populateForm, but it also keeps the note's id, number and object, so the
     * preview saves a replacement, and it loads the stored payments.
     */
    private void populateFormWithWarning(DebitNote debitNote) {
        glassPane.showMessage("Warning! Please be careful when editing existing documents!");
        partyTypeComboBox.setSelectedItem(debitNote.getClientType());
        onPartyTypeChanged((ItemEvent) null);
        if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
            //retrieve client
            Client c = new Client(debitNote.getClient());
            clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
            intraState = !c.isSez() && State.sameState(companyDetails.getState(), c.getBillingState());
        } else {
            //retrieve Vendor
            Vendor v = new Vendor(debitNote.getVendor());

            clientAutosuggester.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
            StateEntity st = debitNote.getSupplyState() != null ? debitNote.getSupplyState() : v.getBillingState();
            intraState = !v.isSez() && State.sameState(v.getBillingState(), st);
        }

        setTitle("Edit Debit Note");

        BigDecimal discountAmount = BigDecimal.ZERO;
        int quantityPrecision = decimalPlaces;

    ForeignCollection<DebitNoteProductEntity> debitNoteProducts = debitNote.getDebitNoteProducts();
        // A non-zero id makes isEdit true and becomes the new note's formerId.
        this.debitNoteId = debitNote.getId();
        // Lets the duplicate-number check ignore this note's own number.
        this.debitNoteNumber = debitNote.getNumber();
        this.originalDebitNote = debitNote;
        // The global discount is loaded before the lines.
        if (debitNote.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscountAll().toString());
        }

        for (DebitNoteProductEntity item : debitNoteProducts) {
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());

            // Same line computation as in populateForm.
            BigDecimal value = (quantity.multiply(price)).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            BigDecimal cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (flag.isInclusiveTax()) {
                    value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else
            if (tax.getType().equals("composed")) {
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            if(BigDecimal.ZERO.compareTo(taxValue)<0&&intraState&&!forceIgst) {
                    // As above, a positive tax is split in half only for intraState without forced
                    // IGST. Dividing by two always gives an exact result, so divide needs no scale
                    // here.
                    valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            }else {
                    valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            Product p = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            if("s".equals(p.getType())){
                hsnSac = item.getSac();
            }

            InvoiceGstProductRecord pr = new InvoiceGstProductRecord(p.getId(), p, item.getName(),
                    hsnSac, item.getDescription(), quantity.toString(),
                    quantityPrecision, price, value, taxValue, valueCGst, valueSGst, valueIGst,
                    tax, item.getDiscountPercentage(), combined,
                    item.getMeasuringUnit(), decimalPlaces, p.getType(), p.getSku(),
                    p.getPurchaseRate(), item.getDiscountPercentage(), cessPercent);
            pr.setUseInlineDiscount(item.isUseInlineDiscount());
            pr.setCessValue(BigDecimal.ZERO);
            records.add(pr);

        }

        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        debitNoteNotesArea.setText(debitNote.getDebitNoteNotes());
        internalNotesArea.setText(debitNote.getInternalNotes());
        // Keeps the stored number instead of the suggested one.
        numberField.setText(debitNote.getNumber());
        if (debitNote.getShippingTax() != null) {
            Tax st = new Tax(debitNote.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(
                            st.getId(), st.getTaxName()+" %", st.getTaxPercentage()+"", st),
                    st.getTaxPercentage()+"");
        }
        if (debitNote.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscount().toString());
            //Alert user about discount change
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstDebitNote.this, "" +
                            "<html>"+ "Total Discount logic has been updated to be applied before tax, to be in line with GST changes."+"</html>", "Notification");
                }
            });
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        quantityNoDecimalCheckBox.setSelected(debitNote.isQuantityNoDecimal());
        if("Client".equals(debitNote.getClientType())){
            Invoice i =new Invoice(debitNote.getInvoice());
            invoiceField.selectItem(new AutosuggesterItem(i.getId(), i.getNumber(), i.getNumber(), i),i.getNumber());
        }else{
            Bill b = new Bill(debitNote.getBill());
            invoiceField.selectItem(new AutosuggesterItem(b.getId(), b.getNumber(), b.getNumber(), b),b.getNumber());
        }

        reasonCombo.setSelectedIndex(debitNote.getReason());
        try {
            Date issue = debitNote.getIssueDate();
            issueDatePicker.setDate(issue);
            invoiceDatePicker.setDate(debitNote.getInvoiceIssueDate());
            dueDatePicker.setDate(debitNote.getDueDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        handlePartyFocus((FocusEvent) null);
        if(debitNote.getSupplyState() != null){
            statePanel.setSelectedItem(debitNote.getSupplyState().getState());
        }

        recalculateAllRecords();

        // Payment count and paid sum come from the stored payments; the amount field shows the
        // sum.
        paymentCount = DebitNotePayment.countPayments(Common.connection.getConnection(), debitNote.getId());
        amountPaidField.setText(DebitNotePayment.computePaid(Common.connection.getConnection(), debitNote.getId(), decimalPlaces).toPlainString());
        Payment p = null;
        // With one payment its note and type can still be edited; with more the payment fields
        // become read-only.
        if(paymentCount == 1) {
            try{
                p = DebitNotePayment.findPaymentByDebitNote(Common.connection.getConnection(), debitNote.getId());
                paymentNoteArea.setText(p.getNote());
                paymentTypeCombo.setSelectedItem(p.getType());
            }catch(Exception ex){

            }
        } else if(paymentCount > 1) {
            amountPaidField.setEditable(false);
            paymentNoteArea.setEditable(false);
            paymentTypeCombo.setEditable(false);
        }

        // Applies the note's own flag, now that originalDebitNote is set.
        applyFlagSettings();
    }

    private void applyFlagSettings() {
        // The flag stored with the edited debit note takes precedence over the last flag

        if(flag == null){
            // Loads the latest flag when none was set.
            flag = getLastFlag();
        }
        // The edited note's flag wins over any other.
        if(originalDebitNote!=null) {
            flag = originalDebitNote.getFlag();
        }

        // setSelected fires onRoundOffToggled, which refreshes the summary on a change.
        roundOffCheckBox.setSelected(flag.isTotalWithoutDecimals());
        shippingCheckBox.setSelected(flag.isShowShipping());
        // The flag's shipping price fills the field, for example 50 shown as 50.00.
        shippingField.setText(flag.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        shippingField.setVisible(shippingCheckBox.isSelected());
        currencyLabel.setVisible(shippingCheckBox.isSelected());

        // Shipping tax inputs stay hidden under composition.
        if(Common.companyDetails.getTaxationType().intValue() != 1) {
            shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
            shippingTaxField.setVisible(shippingCheckBox.isSelected());
        }

        // A custom client note label replaces the default text.
        if(flag.getClientNoteLabel() != null && !"".equals(flag.getClientNoteLabel())){
            clientNoteLabel.setText(flag.getClientNoteLabel());
        }
        inclusiveTaxLabel.setVisible(flag.isInclusiveTax());
        // The Hindi keyboard setting switches description and note to the Shivaji02 font.
        if(flag.isHindiKeyboard()){
            descriptionField.setFont(new Font("Shivaji02", Font.PLAIN, 11));
            debitNoteNotesArea.setFont(new Font("Shivaji02", Font.PLAIN, 11));
        }

        // Final summary refresh with the applied settings.
        updateSummary();

    }

	/**
	 * Copies the current flag with the present round-off, shipping and shipping price, saves it as
	 * a new row (id 0) and makes it global; returns the reloaded latest flag, or the old flag on
	 * failure.
	 */
	private FlagEntity saveFlag(){
		try {
			BigDecimal shippingPrice = BigDecimal.ZERO;
			
			try {
				// An unparsable shipping amount is saved as 0.
				shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
			} catch (Exception e) {}
			
			Flag newFlag = new Flag(flag);
			newFlag.setId(0);
			newFlag.setTotalWithoutDecimals(roundOffCheckBox.isSelected());			
			newFlag.setShowShipping(shippingCheckBox.isSelected());
			newFlag.setShippingPrice(shippingPrice);
			Flag.saveFlag(Common.connection.getConnection(), newFlag);
			// Other screens reading Common.flag see the new settings.
			Common.flag = newFlag;
			
			return getLastFlag();
		} catch (Exception ex) {
			ex.printStackTrace();
			return flag;
		}
	}

	/**
	 * Rechecks ADD on every change to the product, tax, price and quantity fields.
	 */
	private void addInputListeners(){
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
		
		productTaxField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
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
		
		// Key events recheck as well, on press, type and release in the autosuggester fields.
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
		
		productTaxField.getSbTextField().addKeyListener(new KeyListener() {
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
		
		priceField.getDocument().addDocumentListener(new DocumentListener() {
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
	 * Enables ADD only when a product name is typed, the quantity parses and is not zero, the
	 * price parses, and a tax is chosen outside composition.
	 */
	private void updateSaveButton(){
		if(productField.getText().trim().isEmpty()){
			addButton.setEnabled(false);
			return;
		}else{
			BigDecimal quantity = BigDecimal.ZERO;
			
			try {
				quantity = new BigDecimal(quantityField.getText());
				
				// compareTo ignores scale, so "0.00" counts as zero; negative quantities pass.
				if(quantity.compareTo(BigDecimal.ZERO) == 0) throw new NumberFormatException("zero");
			} catch (NumberFormatException e) {
				addButton.setEnabled(false);
				return;
			}				
			
			BigDecimal price = BigDecimal.ZERO;
			
			try {
				price = new BigDecimal(priceField.getText());
			} catch (NumberFormatException e) {
				addButton.setEnabled(false);
				return;
			}
			
			boolean taxNotMandatory = Common.companyDetails.getTaxationType() != null
				&& Common.companyDetails.getTaxationType() == 1;
			
			if(!taxNotMandatory ){
				AutosuggesterItem selectedItem = productTaxField.getSbTextField().getSelectedItem();
				
				if(selectedItem == null){
					addButton.setEnabled(false);
					return;
				}
			}
			addButton.setEnabled(true);
		}
	}
	
	/**
	 * Visible whenever there is note text; ticked when the text equals the stored default.
	 */
	private void updateNoteCheckBox(){
		defaultNoteCheckBox.setVisible(!debitNoteNotesArea.getText().isEmpty());
		defaultNoteCheckBox.setSelected(defaultNote.equals(debitNoteNotesArea.getText()));
	}

	/**
	 * Fourteen columns, some hidden by getData; preferredColumnWidths matches columnNames by
	 * index.
	 */
	public class ProductsTableModel extends SBArticoleTableModel {

		public ProductsTableModel() {
			columnNames = new String[]{"No.", "Product/Service", "HSN/SAC", "Description", "UoM", "QTY", "Unit Price", "Value", "Discount", "CGST", "SGST", "IGST", "CESS", "Action"};
			preferredColumnWidths = new int[]{30  , 155       , 50       , 155         , 65   , 55   , 45          , 60    , 60        , 40    , 40    , 40    ,40,50};
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the action column, the last visible one, is editable.
			return col == (13 - columnOffset);
		}

		/**
		 * Each call recomputes the hidden columns, reinstalls the edit/delete cell on the last
		 * column and reapplies widths, then returns the dialog's records list.
		 */
		@Override
		public ArrayList<Record> getData() {
			hiddenColumns.clear();

			//check no-tax
			if(Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1){
				// Composition hides the CGST, SGST and IGST columns.
				hiddenColumns.add(9);
				hiddenColumns.add(10);
				hiddenColumns.add(11);
			}
			
			if(!cessCheckBox.isSelected()){
				// The CESS column stays hidden unless CESS is shown.
				hiddenColumns.add(12);
			}
			
			if(productsTable != null && productsTable.getColumnCount() > 0){
				new EditDeleteButtonCell(
					productsTable, 
					productsTable.getColumnCount() - 1,
					1, 
					true, 
					true
				);
			}			
			
			if(productsTable != null){
				productsTable.applyPreferredColumnWidths();
			}
			
			return records;
		}
	}
	
	/**
	 * Table with a 35-pixel header; double-click or the edit button edits a row, and delete
	 * removes it after confirmation.
	 */
	private class ProductsTable extends SBJTable{
		public ProductsTable(){
			getTableHeader().setMinimumSize(new Dimension(10, 35));
			getTableHeader().setPreferredSize(new Dimension(10, 35));
			getTableHeader().setMaximumSize(new Dimension(10000, 35));
			
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(e.getClickCount() == 2){
						onEditClicked();
					}
				}
			});
		}
		
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// Product and description columns wrap over several lines; the action column keeps its
			// button renderer.
			if (column == 1 || column == 3) {
				return new MultiLineCellRenderer(this);
			} else if (column == 13 - columnOffset) {
				return super.getCellRenderer(row, column);
			} else {
				return new CellLabel();
			}
		}
		
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			if (column == 1 || column == 3) {
				return new MultiLineCellEditor(this);
			}

			return super.getCellEditor(row, column);
		}
		
		@Override
		public void onDeleteClicked(){
			ProductsTableModel ptm = (ProductsTableModel)getModel();
			
			// Answer 0 removes the selected row and recomputes the totals.
			if( Messages.askQuestion(extraFieldsPanel,"Are you sure you want to delete this product?", "Confirmation") == 0){
				ptm.removeRow(getSelectedRow());
				calculateTotals();
				updateSummary();
			}
		}
		
		/**
		 * Edits the selected row in JDialogEditInvoiceProduct, then recomputes it the same way as
		 * addProduct and replaces it.
		 */
		@Override
		public void onEditClicked(){
			ProductsTableModel ptm = (ProductsTableModel)getModel();
			InvoiceGstProductRecord ipr = (InvoiceGstProductRecord)ptm.getData().get(getSelectedRow());
			Product product = ipr.getProduct();
			
			// Rows without a product cannot be edited.
			if(product == null){
				Messages.showMessage(this,"Product not found", "Error");
				return;
			}
			
			int quantityPrecision = decimalPlaces;
			
			if(quantityNoDecimalCheckBox.isSelected()) quantityPrecision = 0;
			
			JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(
				ownerDialog,
				true,
				ipr.getProductName(),			
				ipr.getDescription(),
				ipr.getQuantity(),
				quantityPrecision, 
				ipr.getPrice(),
				ipr.getTax(),
				ipr.getDiscount(),
				ipr.getMeasuringUnit(),
				decimalPlaces,
				"Debit Note",
				ipr.getProduct().getPurchaseRate(),
				ipr.getType()
			);
			
			jd.setHsn(ipr.getHsnSac());
			jd.setSac(ipr.getHsnSac());
			jd.setProductType(product.getType());
			jd.setCessPercent(ipr.getCessPercentage());
			jd.setCessValue(ipr.getCessValue());
			jd.setHindiSupport(flag.isHindiKeyboard());
			
			if(Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1){
				jd.hideTaxControls();
			}
			
			jd.setCessFieldsVisible(cessCheckBox.isSelected());
			jd.setVisible(true);
			
			if(jd.isModifyed()){
				// A discount that differs at two decimals makes the row use its own discount; 10
				// and 10.00 count as equal.
				boolean sameDiscount = Utils.equalsAtScale(ipr.getDiscount(), jd.getDiscount(), 2);
				BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPrice());
				BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, RoundingMode.HALF_UP);
				BigDecimal price = jd.getPrice().subtract(discountAmount);
				Tax tax = jd.getTax();
				BigDecimal value = quantity.multiply(price).setScale(decimalPlaces,  RoundingMode.HALF_UP);
				BigDecimal taxValue = BigDecimal.ZERO;
				BigDecimal cessPercent  = jd.getCessPercent();
				BigDecimal cessValue = jd.getCessValue();
				List<TaxEntity> combined = null;
				
				if(tax.getType().equals("normal")){
					if(flag.isInclusiveTax()){
						// Inclusive tax adds the extra CESS amount before extracting the tax.
						value = value.add(cessValue).setScale(decimalPlaces,  RoundingMode.HALF_UP);
						BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(
							HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
							10, 
							RoundingMode.HALF_UP
						);
						taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
							10, 
							RoundingMode.HALF_UP
						);
						value = valueExclusiveTax;
					}else{
						taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);	
					}					
				}else if(tax.getType().equals("composed")){
					try {
						combined = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
						taxValue = value;

						for(TaxEntity taxEntity:combined){
							BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
							
							if(tax.isExplicitOrder()){								
								BigDecimal auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
								taxValue = auxValue;
							}else if(tax.isTaxOnTaxableValue()){
								BigDecimal auxValue = taxValue.add(currentTaxValue);
								taxEntity.setTaxValue(auxValue.subtract(taxValue));
								taxValue = auxValue;
							}else{
								BigDecimal auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
							}
						}

						if(tax.isExplicitOrder()){
							taxValue = value.subtract(taxValue);
						}else if(tax.isTaxOnTaxableValue()){
							taxValue = taxValue.subtract(value);
						}else{
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						}						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}else{
					try {
						combined = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));						
						taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
						combined.get(0).setTaxValue(taxValue);

						for(int i = 1; i < combined.size(); i++){
							BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
							combined.get(i).setTaxValue(tv);
							taxValue = taxValue.add(tv);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if(flag.isSplitCalcCgst() && !flag.isInclusiveTax()){
					//do not scale
				}else{
					taxValue = taxValue.setScale(decimalPlaces,  RoundingMode.HALF_UP);
				}

				BigDecimal valueCGst = BigDecimal.ZERO;
				BigDecimal valueSGst = BigDecimal.ZERO;
				BigDecimal valueIGst = BigDecimal.ZERO;

				// Only a positive tax is split.
				if(BigDecimal.ZERO.compareTo(taxValue) < 0){
					AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
					boolean sameState = sameStateFlag;
					
					if(!"Client".equals(partyTypeComboBox.getSelectedItem())
						&& companyState != null
						&& selectedState.getObj() != null){

						sameState = State.sameState(companyState, new State(Integer.valueOf(selectedState.getId())));
					}

					if(sameState && !forceIgst){
						valueCGst = taxValue.divide(TWO).setScale(decimalPlaces,  RoundingMode.HALF_UP);
						valueSGst = taxValue.divide(TWO).setScale(decimalPlaces,  RoundingMode.HALF_UP);
					}else{
						valueIGst = taxValue.setScale(decimalPlaces,  RoundingMode.HALF_UP);
					}
				}

				// An empty HSN or SAC on the product is filled from the dialog, and the product is
				// saved.
				boolean hsnSacAdded = false;
				String hsnSac = jd.getHsn();
				
				if("s".equals(jd.getProductType())){
					if(product.getSac() == null || "".equals(product.getSac().trim())){
						hsnSacAdded = true;
						product.setSac(jd.getSac());
					}
					
					hsnSac = jd.getSac();
				}else if(hsnSac != null){
					if(product.getHsn() == null || "".equals(product.getHsn().trim())){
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
				
				// The record stores the gross price again by adding back the per-unit discount.
				ipr = new InvoiceGstProductRecord(
					product.getId(),
					product,
					jd.getProductName(),
					hsnSac,
					jd.getDescription(),
					quantity.toString(),
					quantityPrecision,
					price.add(discountAmount),					
					value,
					taxValue.setScale(decimalPlaces,  RoundingMode.HALF_UP),
					valueCGst,
					valueSGst,
					valueIGst,
					tax,
					jd.getDiscount(),
					combined,
					jd.getMeasuringUnit(),
					decimalPlaces,
					product.getType(),
					product.getSku(),
                                        product.getPurchaseRate(),
					jd.getDiscount(),
					cessPercent
				);
				
				// Marks the row as using its own discount when it was changed.
				ipr.setUseInlineDiscount(!sameDiscount);
				ipr.setCessValue(cessValue);
				ptm.replaceRow(ipr, getSelectedRow());
				calculateTotals();
				updateSummary();
			}
		}

		/**
		 * Maps each visible column to its real column with getRealCol, so hidden columns are
		 * skipped; any failure leaves widths as they are.
		 */
		@Override
		public void applyPreferredColumnWidths(){
			if(getModel() instanceof SBArticoleTableModel){
				SBArticoleTableModel tableModel = (SBArticoleTableModel)getModel();

				if(tableModel == null) return;

				if(tableModel.getPreferredColumnWidths() == null) return;

				try {
					for(int i = 0; i < getColumnCount(); i++){
						int j = tableModel.getRealCol(i);
						getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[j]);
					}
				} catch (Exception ex) {}
			}
		}
	}

	/**
	 * Shows the empty-state message while there are no rows.
	 */
	public void setResultsVisible(
		boolean areResults
	){		
		if(areResults){
			noResultsPanel.setVisible(false);
			extraFieldsPanel.revalidate();
			noResultsPanel.setBorder(null);
		}else{
			noResultsPanel.setPreferredSize(new Dimension(10, 23));
			noResultsPanel.setVisible(true);
			noResultsPanel.setOpaque(false);
			extraFieldsPanel.repaint();
			extraFieldsPanel.revalidate();
			noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		}
	}
	
	/**
	 * True only for notes opened through populateFormWithWarning, which sets a non-zero id.
	 */
	public boolean isEdit(){
		return debitNoteId != 0;
	}
	// End of variables declaration

    
    class AddNewClientListener implements AddNewActionListener
    {
        @Override
        public void onAddNew(ActionEvent e)
        {
            // With text already typed, focus moves on instead of opening a form; with an empty
            // field a client or vendor form opens.
            if(!clientAutosuggester.getText().isEmpty())
            {
                //a name is already typed: move on instead of opening the add dialog
                if(useShippingFirst)
                    statePanel.requestFocus();
                else descriptionField.requestFocus();
            }
            else 
            {
                if("Client".equals(partyTypeComboBox.getSelectedItem()))
                {
                    JDialogClientData dlgClient = new JDialogClientData(JDialogIssueGstDebitNote.this, true);
                    dlgClient.setVisible(true);
                    if(dlgClient.saved)
                    {
                        Client c = dlgClient.getClient();
                        clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c),c.getName());
                        // After selecting the new party, focus moves to the next component.
                        clientAutosuggester.getSbTextField().transferFocus();
                    }
                }
                else 
                {
                    JDialogVendorData dlgVendor = new JDialogVendorData(JDialogIssueGstDebitNote.this, true);
                    dlgVendor.setVisible(true);
                    if(dlgVendor.saved)
                    {
                        Vendor c = dlgVendor.getVendor();
                        clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c),c.getName());
                        clientAutosuggester.getSbTextField().transferFocus();
                    }
                }
            }
        }
    }
    class DeleteClientListener implements DeleteActionListener
    {
        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item)
        {
            // Deletes the party chosen in the suggestion list after the user confirms.
            try
            {
                if("Client".equals(partyTypeComboBox.getSelectedItem()))
                {
                    Client c = (Client)item.getObj();
                    if (Messages.askQuestion(JDialogIssueGstDebitNote.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning") == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            // When removal fails the client is only flagged deleted.
                            c.remove();
                        }
                        catch (Exception e1)
                        {c.updateDeletedFlag(true);}
                    }
                }
                else
                {
                    Vendor c = (Vendor)item.getObj();
                    if (Messages.askQuestion(JDialogIssueGstDebitNote.this, "Are you sure you want to delete vendor \"" + c.getName() + "\" ?", "Warning") == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            c.delete();
                        }
                        catch (Exception e1)
                        {c.updateDeletedFlag(true);}
                    }
                }
                
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstDebitNote.this, e1.getMessage(), "Error");
            }
            // Hides the edit icon whether or not anything was deleted.
            editClientIcon.setVisible(false);
        }
    }
    @Override
    public void update(Observable o, Object arg)
    {
        // Only the party field's notifications count: 1 shows the edit icon, 2 hides it.
        if(clientAutosuggester.getSbTextField().isObservedBy(o))
        {
            if((Integer)arg == 1)
                editClientIcon.setVisible(true);
            else if((Integer)arg == 2)
                editClientIcon.setVisible(false);
        }
    }

    
    /**
     * Pairs an invoice number with an optional invoice entity for list display.
     */
    private class InvoiceComboBoxItem
    {
        private String invoiceNumber;
        private InvoiceEntity invoice;
        public InvoiceComboBoxItem(String invoiceNumber, InvoiceEntity invoice)
        {
            this.invoiceNumber = invoiceNumber;
            this.invoice = invoice;
        }

        public InvoiceEntity getInvoice()
        {
            return invoice;
        }

        public void setInvoice(InvoiceEntity invoice)
        {
            this.invoice = invoice;
        }

        public String getInvoiceNumber()
        {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber)
        {
            this.invoiceNumber = invoiceNumber;
        }

        @Override
        public String toString()
        {
            // Shows the invoice's full number, otherwise the trimmed number or an empty string.
            if(invoice != null)
            {
                Invoice i = new Invoice(invoice);
                return i.getFullNumber();
            }
            else return invoiceNumber != null ? invoiceNumber.trim():"";
        }
        @Override
        public boolean equals(Object obj)
        {
            if(obj == null)
                return false;
            if(getClass() != obj.getClass())
                return false;
            InvoiceComboBoxItem other = (InvoiceComboBoxItem)obj;
            if((this.invoiceNumber == null)?(other.invoiceNumber != null):!this.invoiceNumber.equals(other.invoiceNumber))
                return false;
            // Two items are equal when their numbers match and their entities are both null or
            // share an id.
            if((this.invoice == null) ?(other.invoice != null):(other.invoice == null || this.invoice.getId() != other.invoice.getId()))
                return false;
            return true;
        }
        @Override
        public int hashCode()
        {
            // Uses the same number and id as equals, so equal items hash alike.
            int hash = 7;
            hash = 97*hash +(this.invoiceNumber != null?this.invoiceNumber.hashCode():0);
            if(this.invoice != null)
                hash = 97*hash + this.invoice.getId();
            return hash;
        }
    }}
