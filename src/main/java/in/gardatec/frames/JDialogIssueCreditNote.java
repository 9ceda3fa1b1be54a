/*
 * Dialog for issuing, copying or editing a credit note against an invoice. The user picks a client
 * and an invoice in autosuggest fields, then enters product lines by hand or loads them from an
 * invoice or an existing credit note. Each line's taxable value and tax value are computed by tax
 * type and kept as a CreditNoteProductRecord in the shared records list, which the table model
 * returns as its data. updateTotals rebuilds the summary labels from those records whenever a
 * line, the discount, shipping or round-off changes. previewDocument checks the inputs, builds a
 * CreditNote bean, shows it through ReportGenerator and exposes it in the public creditNote field.
 * Each constructor must run initComponents, then setupView, then its loader, because setupView
 * creates the table and date pickers that the loaders fill.
 */
package in.gardatec.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;

import in.gardatec.frames.records.CreditNoteProductRecord;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.CreditNote;
import brivomex.beans.CreditNoteProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogDocumentOptions;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.JDialogProductData;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBStringUtils;

/**
 * Implements Observer only so that update can show or hide the edit-client pencil when the client
 * text field reports a selection change.
 */
public class JDialogIssueCreditNote extends javax.swing.JDialog implements Observer{
    private static final long serialVersionUID = 1121138848027205163L;
    /**
     * Both date pickers are created in setupView, not in initComponents, so they are null until
     * setupView has run; the loaders call setDate on them and depend on that order.
     */
    private brivomex.swingutils.SBDatePicker issueDatePicker;
    private brivomex.swingutils.SBDatePicker invoiceDatePicker;    
    /**
     * Single source of rows for the products table: ProductsTableModel.getData returns this list,
     * so adding to it and then firing a table event is how a row appears. Every element is cast to
     * CreditNoteProductRecord elsewhere, so only that record type may be stored here.
     */
    private ArrayList<Record> records = new ArrayList<Record>();
    /**
     * The SQL fragment passed to both suggesters limits the suggestions to rows whose deleted
     * column is 'n', so soft-deleted clients and products are not offered.
     */
    private brivomex.frames.autosuggesterdata.SBACClients clientSuggester = new brivomex.frames.autosuggesterdata.SBACClients(" AND deleted = 'n' ");
    private brivomex.frames.autosuggesterdata.SBACProducts productSuggester = new brivomex.frames.autosuggesterdata.SBACProducts(" AND deleted = 'n' ");
    private brivomex.frames.autosuggesterdata.SBACTaxes taxSuggester = new brivomex.frames.autosuggesterdata.SBACTaxes();
    private brivomex.frames.autosuggesterdata.SBACUoM uomSuggester = new brivomex.frames.autosuggesterdata.SBACUoM(Common.connection);
    /**
     * onClientFocusLost passes the chosen client's id to this suggester, or 0 when the client
     * field is empty, so the invoice list depends on the client selection.
     */
    private brivomex.frames.autosuggesterdata.SBACInvoices invoiceSuggester = new brivomex.frames.autosuggesterdata.SBACInvoices(Common.connection);
    /**
     * Assigned in setupView; anonymous listeners use it as the dialog reference because inside
     * them "this" refers to the listener object.
     */
    private JDialogIssueCreditNote thisDialog;
    /**
     * Number of fraction digits used for every setScale, numeric-field restriction and formatted
     * total; the default of 2 is replaced by the flag's value in each constructor.
     */
    private int decimals = 2;
    /**
     * Holds the global ToolTipManager initial delay while the pointer is over a help icon, so the
     * exit handlers can restore it after the enter handlers set it to zero.
     */
    private int savedToolTipDelay = 0;
    private CompanyDetails companyDetails = null;
    /**
     * subtotal, taxesTotal, extraDiscountAmount and totalTaxValue are written by updateTotals and
     * read by previewDocument; setupView calls updateTotals, so they are non-null by the time a
     * preview can run.
     */
    private BigDecimal subtotal;
    private BigDecimal taxesTotal;
    private BigDecimal extraDiscountAmount;
    private BigDecimal totalTaxValue;
    private String currencySymbol;
    private brivomex.swingutils.LabelGlassPane glassPane = new brivomex.swingutils.LabelGlassPane();
    /**
     * formerId and formerNumber hold the identity of the note being edited; they stay 0 and the
     * placeholder text for new and copied notes. previewDocument compares formerNumber with the
     * typed number to skip the duplicate-number question when the number was not changed, and
     * isEdit tests formerId.
     */
    private Integer formerId = 0;
    private String formerNumber = "credit_note";
    /**
     * Decides where focus goes after the client field loses focus or the add-new-client action
     * runs: the number field when true, the product field otherwise.
     */
    private boolean focusOnNumber = true;
    /**
     * Result of the dialog for callers: set to the assembled note just before the report preview
     * opens, and reset to null in onWindowClosing.
     */
    public CreditNote creditNote = null;
    /**
     * Read once at construction; updateClientNoteDefault compares the note text with it to tick or
     * untick the "Mark as default" box, and previewDocument overwrites the stored value when that
     * box is ticked.
     */
    private String defaultNote = Common.config.getFlag("default_credit_note_note");
    /**
     * Document settings in force for this dialog: inclusive tax, shipping, round-off, number
     * format and decimals. Editing uses the edited note's own flag so values recompute under the
     * settings it was saved with.
     */
    private FlagEntity flag;
    /**
     * Count of columns removed from the table; the action column index is computed as 9 minus this
     * value in editability, rendering and width code, so all three must agree.
     */
    private int hiddenColumns = 0;
    private ProductsTable productsTable = null;
    /**
     * noDecimalToggled and roundOffToggled remember the last checkbox state that was handled, so
     * the item listeners react once per real change.
     */
    private boolean noDecimalToggled = false;
    private boolean roundOffToggled = false;
    private static final BigDecimal hundred = new BigDecimal(100);
    /**
     * Non-null only when an existing note is being edited; previewDocument then reuses its logo,
     * layout, page size, text colour, sent and stock-returned state and fiscal year.
     */
    private CreditNote editedCreditNote = null;

    /**
     * Creates a dialog for issuing a new credit note
     */
    public JDialogIssueCreditNote(java.awt.Frame parent, boolean modal) {
        // Blank new-note dialog: initComponents must come first because setupView configures the
        // components it creates, and loadFlagSettings needs the shipping and round-off controls
        // that setupView has prepared.
        super(parent, modal);
        initComponents();

        try {
            flag = brivomex.beans.Flag.findLatestFlag(Common.connection.getConnection());
            decimals = flag.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setupView(parent);
        loadFlagSettings();
        focusInputs();
        // Setting this box fires its item listener, which reformats any rows; at this point there
        // are none, so only the box state changes.
        noDecimalQtyCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Creates a dialog for issuing a new credit note
     */
    public JDialogIssueCreditNote(java.awt.Dialog parent, boolean modal) {
        // Same sequence as the Frame-parent constructor, for a dialog owner.
        super(parent, modal);
        initComponents();
        try {
            flag = brivomex.beans.Flag.findLatestFlag(Common.connection.getConnection());
            decimals = flag.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setupView(parent);
        loadFlagSettings();
        focusInputs();
        noDecimalQtyCheckBox.setSelected(flag.isRmvProductQtyDecimals());
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Creates new form for editing or duplicating an existing credit note
     */
    public JDialogIssueCreditNote(java.awt.Dialog parent, boolean modal, CreditNote creditNote, boolean copy) {
        // When copy is true the note is duplicated as a new document: the latest settings are
        // used, falling back to the source note's settings if they cannot be read, and formerId
        // stays 0 so the preview creates a separate note.
        super(parent, modal);
        initComponents();

        if (copy) {
            try {
                flag = brivomex.beans.Flag.findLatestFlag(Common.connection.getConnection());
                decimals = flag.getDecimals();
            } catch (Exception ex) {
                ex.printStackTrace();
                flag = creditNote.getFlag();
                decimals = creditNote.getFlag().getDecimals();
            }
        } else {
            // Editing keeps a reference to the original and its saved settings, so decimals and
            // tax handling match how the note was first issued.
            editedCreditNote = creditNote;
            flag = creditNote.getFlag();
            decimals = creditNote.getFlag().getDecimals();
        }

        setupView(parent);
        if (copy) {
            // The loader runs after setupView because it fills the table, date pickers and suggest
            // fields that setupView finished preparing.
            loadFromCreditNote(creditNote);
        } else {
            loadForEdit(creditNote);
        }

        focusInputs();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Creates new form for editing or duplicating an existing credit note
     */
    public JDialogIssueCreditNote(java.awt.Frame parent, boolean modal, CreditNote creditNote, boolean copy) {
        // Frame-parent twin of the edit/duplicate constructor above, with the same copy/edit
        // branching.
        super(parent, modal);
        initComponents();

        if (copy) {
            try {
                flag = brivomex.beans.Flag.findLatestFlag(Common.connection.getConnection());
                decimals = flag.getDecimals();
            } catch (Exception ex) {
                ex.printStackTrace();
                flag = creditNote.getFlag();
                decimals = creditNote.getFlag().getDecimals();
            }
        } else {
            editedCreditNote = creditNote;
            flag = creditNote.getFlag();
            decimals = creditNote.getFlag().getDecimals();
        }

        setupView(parent);
        if (copy) {
            loadFromCreditNote(creditNote);
        } else {
            loadForEdit(creditNote);
        }

        focusInputs();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Creates new form for issuing a credit note from an existing invoice
     */
    public JDialogIssueCreditNote(java.awt.Dialog parent, boolean modal, Invoice invoice) {
        // Starts a new credit note prefilled from an invoice: setupView prepares the form and
        // loadFromInvoice then copies the invoice's client, lines, notes, discount and date.
        super(parent, modal);
        initComponents();

        try {
            flag = brivomex.beans.Flag.findLatestFlag(Common.connection.getConnection());
            decimals = flag.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = editedCreditNote.getFlag();
            decimals = editedCreditNote.getFlag().getDecimals();
        }

        setupView(parent);
        loadFromInvoice(invoice);
        SBSwingUtils.closeOnEscape(this);
    }
    
    /**
     * Creates new form for issuing a credit note from an existing invoice
     */
    public JDialogIssueCreditNote(java.awt.Frame parent, boolean modal, Invoice invoice) {
        // Frame-parent twin of the invoice constructor.
        super(parent, modal);
        initComponents();

        try {
            flag = brivomex.beans.Flag.findLatestFlag(Common.connection.getConnection());
            decimals = flag.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = editedCreditNote.getFlag();
            decimals = editedCreditNote.getFlag().getDecimals();
        }

        setupView(parent);
        
        loadFromInvoice(invoice);
        SBSwingUtils.closeOnEscape(this);
    }
    
    /**
     * Copies an invoice into the form. Each invoice line is recomputed with the same discount and
     * tax rules addProduct uses and appended to records; afterwards notes, discount, quantity
     * mode, the invoice selection and its date are set, and onClientFocusLost refreshes the
     * address and invoice filter.
     */
    private void loadFromInvoice(Invoice invoice) {
        Client c = new Client(invoice.getClient());
        clientSuggestField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());

        ForeignCollection<InvoiceProductEntity> invoiceProducts = invoice.getInvoiceProducts();
        BigDecimal discountAmount = BigDecimal.ZERO;
        // Quantity display precision for the imported rows: 0 when the invoice was issued without
        // quantity decimals, otherwise the dialog's decimals.
        int quantityPrecision = decimals;
        if (invoice.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }

        for (InvoiceProductEntity item : invoiceProducts) {
            // Per-unit discount amount from the line's percentage: for a 10% discount on a price
            // of 50 this is 0.10 × 50 = 5.
            discountAmount = item.getDiscountPercentage().divide(hundred).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());
            // Line value is quantity times the discounted price, rounded half-up to decimals; for
            // 3 units at 45 it is 135.00.
            BigDecimal value = quantity.multiply(price).setScale(decimals, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;

            // Calculate tax value and value
            if (tax.getType().equals("normal")) {
                // With inclusive tax the value already contains the tax and is split in two; for
                // 118.00 at 18% the taxable part is 118 × 100 / 118 = 100.00 and the tax 118 × 18
                // / 118 = 18.00. Without it, tax is added on top: 100 × 18 / 100 = 18.
                if (flag.isInclusiveTax()) {
                    BigDecimal valueExclusiveTax = value.multiply(hundred).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                }
            } else {
                // Composed taxes walk their component taxes with a running amount that starts at
                // the line value, storing each component's share on its TaxEntity for the
                // breakdown in updateTotals.
                if (tax.getType().equals("composed")) {
                    try {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(hundred);
                            // Explicit order removes each component from the running amount and
                            // the tax is value minus what remains; for 100 with 10% then 5%: 100 →
                            // 90 → 85.5, so the tax is 14.5.
                            if (tax.isExplicitOrder()) {
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                            } else {
                                // Tax on the taxable value grows the running amount and the tax is
                                // the final amount minus value; for 100 with 10% then 5%: 100 →
                                // 110 → 115.5, so the tax is 15.5.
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
                                // In the remaining composed case the running amount is not
                                // changed, so each component records its share of the plain value
                                // and the line tax comes from the composed tax's own percentage.
                                taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //component
                    try {
                        // Component taxes: the first component applies to the value, and each
                        // later one applies to the tax accumulated so far; for 100 with 10% then
                        // 50%: 10, then 5, giving a tax of 15.
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(hundred);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            quantity = quantity.setScale(decimals, RoundingMode.HALF_UP);
            // The discount is added back so the record keeps the undiscounted unit price, while
            // value stays based on the discounted price; for the 50 / 10% example price returns to
            // 50.00.
            price = price.add(discountAmount).setScale(decimals, RoundingMode.HALF_UP);
            value = value.setScale(decimals, RoundingMode.HALF_UP);

            Product product = new Product(item.getProduct());
            // The record takes quantity as text and keeps the discount percentage and component
            // list, so updateTotals can rebuild the discount row and the tax breakdown later.
            records.add(new CreditNoteProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(), decimals, product.getType(), product.getSku(), product.getPurchaseRate()));
        }
        // Row heights are applied once after all imported rows are in records, because the table
        // reads them straight from that list.
        brivomex.swingutils.SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        clientNoteArea.setText(invoice.getInvoiceNotes());
        internalNoteArea.setText(invoice.getInternalNotes());
        if (invoice.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            // Setting the text fires the discount field's document listener, which reruns
            // updateTotals with the copied percentage.
            discountField.setText(invoice.getDiscount().toString());
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());

        // Changing this box fires onNoDecimalToggled, which reformats the rows just added when the
        // state actually differs.
        noDecimalQtyCheckBox.setSelected(invoice.isQuantityNoDecimal());

        invoiceSuggestField.selectItem(new AutosuggesterItem(invoice.getId(), invoice.getNumber(), invoice.getNumber(), invoice), invoice.getNumber());

        try {
            invoiceDatePicker.setDate(invoice.getIssueDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        // onClientFocusLost never reads its event, so a null event is accepted; it is called here
        // to fill the address label and restrict the invoice suggester to this client.
        onClientFocusLost((FocusEvent) null);
        // loadFlagSettings ends with updateTotals, which makes the table and totals reflect the
        // imported rows.
        loadFlagSettings();
        focusInputs();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // Generated layout code: it creates and places every control and wires their listeners to the
    // handler methods further down. It must run before setupView, loaders or any listener that
    // reads these fields.
    mainPanel = new javax.swing.JPanel();
    notesPanel = new javax.swing.JPanel();
    clientNoteLabel = new javax.swing.JLabel();
    privateNotesLabel = new javax.swing.JLabel();
    previewButton = new javax.swing.JButton();
    clientNoteScroll = new javax.swing.JScrollPane();
    clientNoteArea = new javax.swing.JTextArea();
    // Any edit of the client note re-evaluates whether "Mark as default" is shown and ticked,
    // through updateClientNoteDefault.
    clientNoteArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      public void insertUpdate(javax.swing.event.DocumentEvent ev) {
        updateClientNoteDefault();
      }
      public void removeUpdate(javax.swing.event.DocumentEvent ev) {
        updateClientNoteDefault();
      }
      public void changedUpdate(javax.swing.event.DocumentEvent ev) {
        updateClientNoteDefault();
      }
    });
    internalNoteScroll = new javax.swing.JScrollPane();
    internalNoteArea = new javax.swing.JTextArea();
    markDefaultCheckBox = new javax.swing.JCheckBox();
    notesSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 25), new java.awt.Dimension(0, 25), new java.awt.Dimension(0, 25));
    noResultsPanel = new brivomex.swingutils.JPanelNoResults();
    documentPanel = new javax.swing.JPanel();
    contentPanel = new javax.swing.JPanel();
    clientBlockPanel = new javax.swing.JPanel();
    clientPanel = new javax.swing.JPanel();
    clientLabel = new javax.swing.JLabel();
    clientSuggestField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(clientSuggester, true, true);
    editClientIcon = new javax.swing.JLabel();
    clientSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(25, 0), new java.awt.Dimension(25, 0), new java.awt.Dimension(25, 0));
    clientAddressLabel = new javax.swing.JLabel();
    numberPanel = new javax.swing.JPanel();
    documentNumberLabel = new javax.swing.JLabel();
    invoiceNumberLabel = new javax.swing.JLabel();
    numberHelpIcon = new javax.swing.JLabel();
    invoiceHelpIcon = new javax.swing.JLabel();
    numberField = new javax.swing.JTextField();
    reasonLabel = new javax.swing.JLabel();
    reasonHelpIcon = new javax.swing.JLabel();
    reasonComboBox = new javax.swing.JComboBox<>();
    invoiceSuggestField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(invoiceSuggester, false, false);
    datesPanel = new javax.swing.JPanel();
    issueDateLabel = new javax.swing.JLabel();
    issueDatePanel = new javax.swing.JPanel();
    invoiceDateLabel = new javax.swing.JLabel();
    invoiceDatePanel = new javax.swing.JPanel();
    productInputPanel = new javax.swing.JPanel();
    productLabel = new javax.swing.JLabel();
    productSuggestField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(productSuggester, true, true);
    quantityField = new javax.swing.JTextField();
    qtyLabel = new javax.swing.JLabel();
    unitPriceLabel = new javax.swing.JLabel();
    unitPriceField = new javax.swing.JTextField();
    taxLabel = new javax.swing.JLabel();
    taxSuggestField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(taxSuggester, true, true, true);
    addProductButton = new javax.swing.JButton();
    descriptionLabel = new javax.swing.JLabel();
    productDescriptionField = new javax.swing.JTextField();
    labelsHelpIcon = new javax.swing.JLabel();
    uomLabel = new javax.swing.JLabel();
    uomSuggestField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(uomSuggester, false, false, false);
    productsSeparator = new javax.swing.JSeparator();
    totalsOuterPanel = new javax.swing.JPanel();
    totalsInnerPanel = new javax.swing.JPanel();
    totalsSeparator = new javax.swing.JSeparator();
    subtotalNamesLabel = new javax.swing.JLabel();
    subtotalValuesLabel = new javax.swing.JLabel();
    totalLabel = new javax.swing.JLabel();
    totalValueLabel = new javax.swing.JLabel();
    wideSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(300, 0), new java.awt.Dimension(300, 0), new java.awt.Dimension(300, 0));
    inclusiveTaxLabel = new javax.swing.JLabel();
    totalsPanel = new javax.swing.JPanel();
    optionsSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 70), new java.awt.Dimension(0, 70), new java.awt.Dimension(0, 70));
    smallSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 30), new java.awt.Dimension(0, 30), new java.awt.Dimension(0, 30));
    discountPanel = new javax.swing.JPanel();
    discountCheckBox = new javax.swing.JCheckBox();
    discountPercentLabel = new javax.swing.JLabel();
    discountField = new javax.swing.JTextField();
    roundOffCheckBox = new javax.swing.JCheckBox();
    discountSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 15), new java.awt.Dimension(0, 15), new java.awt.Dimension(0, 15));
    shippingPanel = new javax.swing.JPanel();
    shippingCheckBox = new javax.swing.JCheckBox();
    shippingField = new javax.swing.JTextField();
    shippingAmountLabel = new javax.swing.JLabel();
    topSeparator = new javax.swing.JSeparator();
    moreOptionsButton = new javax.swing.JButton();
    noDecimalQtyCheckBox = new javax.swing.JCheckBox();
    productsPanel = new javax.swing.JPanel();
    documentDataPanel = new javax.swing.JPanel();
    documentDataLabel = new javax.swing.JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("New Credit Note");
    // Closing goes through onWindowClosing, which can ask for confirmation and cancel the dispose
    // for this one close attempt.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        onWindowClosing(evt);
      }
    });
    getContentPane().setLayout(new java.awt.GridBagLayout());

    mainPanel.setBackground(new java.awt.Color(229, 235, 242));
    mainPanel.setLayout(new java.awt.GridBagLayout());

    notesPanel.setBackground(new java.awt.Color(229, 235, 242));
    notesPanel.setLayout(new java.awt.GridBagLayout());

    clientNoteLabel.setText("Note for Client");
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    notesPanel.add(clientNoteLabel, gridBagConstraints);

    privateNotesLabel.setText("Private Notes (not shown to client)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    notesPanel.add(privateNotesLabel, gridBagConstraints);

    previewButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
    previewButton.setForeground(new java.awt.Color(35, 130, 165));
    previewButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_right.png")); // NOI18N
    previewButton.setText("Preview Document");
    previewButton.setName("bPreview"); // NOI18N
    previewButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        previewDocument(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    notesPanel.add(previewButton, gridBagConstraints);

    clientNoteScroll.setBorder(null);
    clientNoteScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    clientNoteArea.setColumns(30);
    clientNoteArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
    clientNoteArea.setLineWrap(true);
    clientNoteArea.setRows(5);
    clientNoteArea.setWrapStyleWord(true);
    clientNoteArea.setName("taNotes1"); // NOI18N
    clientNoteScroll.setViewportView(clientNoteArea);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    notesPanel.add(clientNoteScroll, gridBagConstraints);

    internalNoteScroll.setBorder(null);
    internalNoteScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    internalNoteArea.setColumns(30);
    internalNoteArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
    internalNoteArea.setLineWrap(true);
    internalNoteArea.setRows(5);
    internalNoteArea.setWrapStyleWord(true);
    internalNoteArea.setName("taNotes2"); // NOI18N
    internalNoteScroll.setViewportView(internalNoteArea);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    notesPanel.add(internalNoteScroll, gridBagConstraints);

    markDefaultCheckBox.setText("Mark as default");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    notesPanel.add(markDefaultCheckBox, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    notesPanel.add(notesSpacer, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 16, 15, 16);
    mainPanel.add(notesPanel, gridBagConstraints);

    mainPanel.add(noResultsPanel, new java.awt.GridBagConstraints());

    documentPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
    documentPanel.setLayout(new java.awt.GridBagLayout());

    contentPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(195, 210, 219)));
    contentPanel.setLayout(new java.awt.GridBagLayout());

    clientBlockPanel.setLayout(new java.awt.GridBagLayout());

    clientPanel.setLayout(new java.awt.GridBagLayout());

    clientLabel.setText("Client");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    clientPanel.add(clientLabel, gridBagConstraints);

    clientSuggestField.setName("tfClient"); // NOI18N
    clientSuggestField.setPreferredSize(new java.awt.Dimension(200, 20));
    // Leaving the client field resolves the typed text into a client, creating one through the
    // client dialog if needed, and updates the address and invoice filter.
    clientSuggestField.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        onClientFocusLost(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    clientPanel.add(clientSuggestField, gridBagConstraints);

    editClientIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/Pencil.png")); // NOI18N
    editClientIcon.setToolTipText("Edit client");
    editClientIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    editClientIcon.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        editClient(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    clientPanel.add(editClientIcon, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    clientPanel.add(clientSpacer, gridBagConstraints);

    clientAddressLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    clientAddressLabel.setMaximumSize(new java.awt.Dimension(280, 60));
    clientAddressLabel.setMinimumSize(new java.awt.Dimension(280, 60));
    clientAddressLabel.setPreferredSize(new java.awt.Dimension(280, 60));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    clientPanel.add(clientAddressLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    clientBlockPanel.add(clientPanel, gridBagConstraints);

    numberPanel.setLayout(new java.awt.GridBagLayout());

    documentNumberLabel.setText("Document Number");
    documentNumberLabel.setMaximumSize(new java.awt.Dimension(120, 14));
    documentNumberLabel.setMinimumSize(new java.awt.Dimension(120, 14));
    documentNumberLabel.setPreferredSize(new java.awt.Dimension(120, 14));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    numberPanel.add(documentNumberLabel, gridBagConstraints);

    invoiceNumberLabel.setText("Invoice No.");
    invoiceNumberLabel.setMaximumSize(new java.awt.Dimension(120, 14));
    invoiceNumberLabel.setMinimumSize(new java.awt.Dimension(120, 14));
    invoiceNumberLabel.setPreferredSize(new java.awt.Dimension(120, 14));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    numberPanel.add(invoiceNumberLabel, gridBagConstraints);

    numberHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
    numberHelpIcon.setToolTipText("You may change the suggested credit note number according to your preferences");
    numberHelpIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    numberHelpIcon.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        onNumberHelpEnter(evt);
      }
      public void mouseExited(java.awt.event.MouseEvent evt) {
        onNumberHelpExit(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    numberPanel.add(numberHelpIcon, gridBagConstraints);

    invoiceHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
    invoiceHelpIcon.setToolTipText("Choose an invoice for your credit note");
    invoiceHelpIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    invoiceHelpIcon.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        onInvoiceHelpEnter(evt);
      }
      public void mouseExited(java.awt.event.MouseEvent evt) {
        onInvoiceHelpExit(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    numberPanel.add(invoiceHelpIcon, gridBagConstraints);

    numberField.setMinimumSize(new java.awt.Dimension(200, 20));
    numberField.setName("tfNumber"); // NOI18N
    numberField.setPreferredSize(new java.awt.Dimension(200, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    numberPanel.add(numberField, gridBagConstraints);

    reasonLabel.setText("Reason");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    numberPanel.add(reasonLabel, gridBagConstraints);

    reasonHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
    reasonHelpIcon.setToolTipText("Choose the reason of your credit note");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    numberPanel.add(reasonHelpIcon, gridBagConstraints);

    // The combo's items come from CreditNote.REASONS; previewDocument stores the selected index as
    // the note's reason and the loaders restore it by index, so that array's order matters.
    reasonComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(CreditNote.REASONS));
    reasonComboBox.setMinimumSize(new java.awt.Dimension(200, 20));
    reasonComboBox.setPreferredSize(new java.awt.Dimension(200, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 2;
    numberPanel.add(reasonComboBox, gridBagConstraints);

    invoiceSuggestField.setName("tfClient"); // NOI18N
    invoiceSuggestField.setPreferredSize(new java.awt.Dimension(200, 20));
    // Leaving the invoice field copies the chosen invoice's client and issue date into the form,
    // or clears the invoice date when nothing is selected.
    invoiceSuggestField.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        onInvoiceFocusLost(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    numberPanel.add(invoiceSuggestField, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    clientBlockPanel.add(numberPanel, gridBagConstraints);

    datesPanel.setLayout(new java.awt.GridBagLayout());

    issueDateLabel.setText("Issue Date");
    issueDateLabel.setPreferredSize(new java.awt.Dimension(90, 14));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    datesPanel.add(issueDateLabel, gridBagConstraints);

    issueDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
    issueDatePanel.setName("tfData"); // NOI18N
    issueDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
    issueDatePanel.setLayout(new javax.swing.BoxLayout(issueDatePanel, javax.swing.BoxLayout.LINE_AXIS));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 120;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    datesPanel.add(issueDatePanel, gridBagConstraints);

    invoiceDateLabel.setText("Invoice Date");
    invoiceDateLabel.setPreferredSize(new java.awt.Dimension(90, 14));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    datesPanel.add(invoiceDateLabel, gridBagConstraints);

    invoiceDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
    invoiceDatePanel.setName("tfData"); // NOI18N
    invoiceDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
    invoiceDatePanel.setLayout(new javax.swing.BoxLayout(invoiceDatePanel, javax.swing.BoxLayout.LINE_AXIS));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 120;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    datesPanel.add(invoiceDatePanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    clientBlockPanel.add(datesPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    contentPanel.add(clientBlockPanel, gridBagConstraints);

    productInputPanel.setLayout(new java.awt.GridBagLayout());

    productLabel.setText("Product");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(productLabel, gridBagConstraints);

    productSuggestField.setMinimumSize(new java.awt.Dimension(250, 20));
    productSuggestField.setName("tfProductService"); // NOI18N
    productSuggestField.setPreferredSize(new java.awt.Dimension(250, 20));
    productSuggestField.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        onProductFocusLost(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(productSuggestField, gridBagConstraints);

    quantityField.setMinimumSize(new java.awt.Dimension(80, 20));
    quantityField.setName("tfQTY"); // NOI18N
    quantityField.setPreferredSize(new java.awt.Dimension(80, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(quantityField, gridBagConstraints);

    qtyLabel.setText("QTY");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(qtyLabel, gridBagConstraints);

    unitPriceLabel.setText("Unit Price");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(unitPriceLabel, gridBagConstraints);

    unitPriceField.setMinimumSize(new java.awt.Dimension(80, 20));
    unitPriceField.setName("tfPrice"); // NOI18N
    unitPriceField.setPreferredSize(new java.awt.Dimension(80, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(unitPriceField, gridBagConstraints);

    taxLabel.setText("Tax");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(taxLabel, gridBagConstraints);

    taxSuggestField.setMinimumSize(new java.awt.Dimension(85, 20));
    taxSuggestField.setName("tfTax"); // NOI18N
    taxSuggestField.setPreferredSize(new java.awt.Dimension(85, 20));
    taxSuggestField.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        onTaxFocusLost(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(taxSuggestField, gridBagConstraints);

    addProductButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
    addProductButton.setText("ADD");
    addProductButton.setName("bAdd"); // NOI18N
    // After the ADD button, focus moves to the discount checkbox rather than back into the product
    // row.
    addProductButton.setNextFocusableComponent(discountCheckBox);
    // The mouse-press listener runs even when the button is disabled, so onAddPressed can tell the
    // user which input blocks adding; the action listener only fires when the button is enabled.
    addProductButton.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(java.awt.event.MouseEvent evt) {
        onAddPressed(evt);
      }
    });
    addProductButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        addProduct(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 9;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(addProductButton, gridBagConstraints);

    descriptionLabel.setText("Description");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(descriptionLabel, gridBagConstraints);

    productDescriptionField.setMinimumSize(new java.awt.Dimension(200, 20));
    productDescriptionField.setPreferredSize(new java.awt.Dimension(200, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(productDescriptionField, gridBagConstraints);

    labelsHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
    labelsHelpIcon.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
    labelsHelpIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    labelsHelpIcon.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseExited(java.awt.event.MouseEvent evt) {
        onLabelsHelpExit(evt);
      }
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        onLabelsHelpEnter(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(labelsHelpIcon, gridBagConstraints);

    uomLabel.setText("UoM");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(uomLabel, gridBagConstraints);

    uomSuggestField.setMinimumSize(new java.awt.Dimension(95, 20));
    uomSuggestField.setName("tfTax"); // NOI18N
    uomSuggestField.setPreferredSize(new java.awt.Dimension(95, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    productInputPanel.add(uomSuggestField, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 1;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    contentPanel.add(productInputPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
    contentPanel.add(productsSeparator, gridBagConstraints);

    totalsOuterPanel.setLayout(new java.awt.GridBagLayout());

    totalsInnerPanel.setLayout(new java.awt.GridBagLayout());

    totalsSeparator.setPreferredSize(new java.awt.Dimension(300, 5));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    totalsInnerPanel.add(totalsSeparator, gridBagConstraints);

    subtotalNamesLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    totalsInnerPanel.add(subtotalNamesLabel, gridBagConstraints);

    subtotalValuesLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 10);
    totalsInnerPanel.add(subtotalValuesLabel, gridBagConstraints);

    totalLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
    totalLabel.setForeground(new java.awt.Color(35, 130, 165));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 5);
    totalsInnerPanel.add(totalLabel, gridBagConstraints);

    totalValueLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
    totalValueLabel.setForeground(new java.awt.Color(35, 130, 165));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 10);
    totalsInnerPanel.add(totalValueLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    totalsInnerPanel.add(wideSpacer, gridBagConstraints);

    inclusiveTaxLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    inclusiveTaxLabel.setText("<html><i>* Inclusive of Taxes</i></html>");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    totalsInnerPanel.add(inclusiveTaxLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
    totalsOuterPanel.add(totalsInnerPanel, gridBagConstraints);

    totalsPanel.setLayout(new java.awt.GridBagLayout());

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.gridheight = 2;
    totalsPanel.add(optionsSpacer, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    totalsPanel.add(smallSpacer, gridBagConstraints);

    discountPanel.setLayout(new java.awt.GridBagLayout());

    discountCheckBox.setText("Total Discount");
    discountCheckBox.setMaximumSize(new java.awt.Dimension(220, 23));
    discountCheckBox.setMinimumSize(new java.awt.Dimension(220, 23));
    discountCheckBox.setPreferredSize(new java.awt.Dimension(220, 23));
    // The checkbox shows or hides the discount field and clears it, which triggers a totals update
    // through the field's document listener.
    discountCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onDiscountToggled(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    discountPanel.add(discountCheckBox, gridBagConstraints);

    discountPercentLabel.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
    discountPercentLabel.setText("%");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    discountPanel.add(discountPercentLabel, gridBagConstraints);

    discountField.setMinimumSize(new java.awt.Dimension(50, 20));
    discountField.setPreferredSize(new java.awt.Dimension(50, 20));
    // Each edit of the discount field recomputes totals first, then range-checks the value. Text
    // that is not a number, such as an empty field or a lone minus sign, makes the BigDecimal
    // constructor throw and the check is silently skipped.
    discountField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      public void insertUpdate(javax.swing.event.DocumentEvent ev) {
        // Totals are recomputed before validation, so the out-of-range value is briefly reflected
        // in the summary until the deferred correction replaces the text.
        updateTotals();
        try {
                BigDecimal percentage = new BigDecimal(discountField.getText());
                if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(hundred)>0) {
                    Messages.showWarningMessage(thisDialog, "The discount percentage should be greater than 0 and smaller than or equal to 100","Warning");
                   
                    // The correction is deferred because a Swing document cannot be modified from
                    // inside its own change notification; it sets the field to 0.00 below zero or
                    // 100.00 above one hundred, which fires this listener again with a valid
                    // value.
                    SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                    if(percentage.compareTo(BigDecimal.ZERO)<0) {
                    discountField.setText("0.00");
                    discountField.selectAll();
                    }
                    if(percentage.compareTo(hundred)>0) {
                    discountField.setText("100.00");
                    discountField.selectAll();
                    }
                    }
                    });
                }
            } catch (Exception e) {
            }
      }
      // Removal handler: same recompute, range check and deferred clamp as the insert handler
      // above.
      public void removeUpdate(javax.swing.event.DocumentEvent ev) {
        updateTotals();
        try {
                BigDecimal percentage = new BigDecimal(discountField.getText());
                if (percentage.compareTo(BigDecimal.ZERO) < 0|| percentage.compareTo(hundred)>0) {
                    Messages.showWarningMessage(thisDialog, "The discount percentage should be greater than 0 and smaller than or equal to 100","Warning");
                    
                    SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                    if(percentage.compareTo(BigDecimal.ZERO)<0) {
                    discountField.setText("0.00");
                    discountField.selectAll();
                    }
                    if(percentage.compareTo(hundred)>0) {
                    discountField.setText("100.00");
                    discountField.selectAll();
                    }
                    }
                    });
                }
            } catch (Exception e) {
            }
      }
      // Attribute-change handler: same recompute, range check and deferred clamp as the other two
      // handlers.
      public void changedUpdate(javax.swing.event.DocumentEvent ev) {
        updateTotals();
        try {
                BigDecimal percentage = new BigDecimal(discountField.getText());
                if (percentage.compareTo(BigDecimal.ZERO) < 0|| percentage.compareTo(hundred)>0) {
                    Messages.showWarningMessage(thisDialog, "The discount percentage should be greater than 0 and smaller than or equal to 100","Warning");
                   
                    SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                    if(percentage.compareTo(BigDecimal.ZERO)<0) {
                    discountField.setText("0.00");
                    discountField.selectAll();
                    }
                    if(percentage.compareTo(hundred)>0) {
                    discountField.setText("100.00");
                    discountField.selectAll();
                    }
                    }
                    });
                }
            } catch (Exception e) {
            }
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    discountPanel.add(discountField, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    totalsPanel.add(discountPanel, gridBagConstraints);

    roundOffCheckBox.setText("Round off the total (no decimals)");
    // Round-off changes arrive through this item listener; the box itself is hidden and is set
    // from loadFlagSettings or the More Options dialog.
    roundOffCheckBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        onRoundOffToggled(evt);
      }
    });
    // Hidden in the form; its state still drives the total's precision in updateTotals and is
    // saved to the flag in saveFlagSettings.
    roundOffCheckBox.setVisible(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    totalsPanel.add(roundOffCheckBox, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    totalsPanel.add(discountSpacer, gridBagConstraints);

    shippingPanel.setLayout(new java.awt.GridBagLayout());

    shippingCheckBox.setText("Add Shipping and Packaging costs");
    shippingCheckBox.setMaximumSize(new java.awt.Dimension(220, 23));
    shippingCheckBox.setMinimumSize(new java.awt.Dimension(220, 23));
    shippingCheckBox.setPreferredSize(new java.awt.Dimension(220, 23));
    shippingCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onShippingToggled(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    shippingPanel.add(shippingCheckBox, gridBagConstraints);

    shippingField.setMinimumSize(new java.awt.Dimension(85, 20));
    shippingField.setPreferredSize(new java.awt.Dimension(85, 20));
    // Every shipping edit reruns updateTotals; text that does not parse is treated as zero
    // shipping there.
    shippingField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      public void insertUpdate(javax.swing.event.DocumentEvent ev) {
        updateTotals();
      }
      public void removeUpdate(javax.swing.event.DocumentEvent ev) {
        updateTotals();
      }
      public void changedUpdate(javax.swing.event.DocumentEvent ev) {
        updateTotals();
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    shippingPanel.add(shippingField, gridBagConstraints);

    shippingAmountLabel.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    shippingPanel.add(shippingAmountLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    totalsPanel.add(shippingPanel, gridBagConstraints);

    topSeparator.setMaximumSize(new java.awt.Dimension(291, 2));
    topSeparator.setMinimumSize(new java.awt.Dimension(291, 2));
    topSeparator.setPreferredSize(new java.awt.Dimension(291, 2));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    totalsPanel.add(topSeparator, gridBagConstraints);

    moreOptionsButton.setText("More Options");
    moreOptionsButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
    moreOptionsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        openDocumentOptions(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 8, 5, 5);
    totalsPanel.add(moreOptionsButton, gridBagConstraints);

    noDecimalQtyCheckBox.setText("Do not use decimal places for Quantity");
    // Hidden like the round-off box; it is changed by the constructors, loaders and the More
    // Options dialog.
    noDecimalQtyCheckBox.setVisible(false);
    noDecimalQtyCheckBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        onNoDecimalToggled(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    totalsPanel.add(noDecimalQtyCheckBox, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    totalsOuterPanel.add(totalsPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    contentPanel.add(totalsOuterPanel, gridBagConstraints);

    // Vertical box that setupView fills with the table header, the empty-list panel and the table,
    // in that order.
    productsPanel.setMaximumSize(new java.awt.Dimension(0, 500));
    productsPanel.setLayout(new javax.swing.BoxLayout(productsPanel, javax.swing.BoxLayout.Y_AXIS));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    contentPanel.add(productsPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    documentPanel.add(contentPanel, gridBagConstraints);

    documentDataPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
    documentDataPanel.setLayout(new java.awt.GridBagLayout());

    documentDataLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    documentDataLabel.setText("Document Data");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    documentDataPanel.add(documentDataLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    documentPanel.add(documentDataPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 15);
    mainPanel.add(documentPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(mainPanel, gridBagConstraints);

    pack();
  }// </editor-fold>//GEN-END:initComponents

    /**
     * Finishes building the dialog after initComponents: creates the products table and date
     * pickers, wraps the content in a scroll pane, wires the suggest-field actions, sizes the
     * window for the screen, suggests a number, preselects the default tax, and applies
     * document-count limits. Loaders must run after it.
     */
    private void setupView(Component parent) {
        
        // The table is created here rather than in initComponents, so any code that reads
        // productsTable must run after setupView.
        productsTable = new ProductsTable();
        productsTable.setAutoResizeMode (javax.swing.JTable.AUTO_RESIZE_OFF);
        productsTable.setModel(new ProductsTableModel());
        productsTable.setName("tTableProducts"); // NOI18N
        // Adding the table here and again below moves it, since a Swing container removes a child
        // it already holds before re-adding it; the final order in the panel is header, empty-list
        // panel, table.
        productsPanel.add(productsTable);
        
        // The glass pane is what loadForEdit uses to show its warning over the form.
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);

        new Placeholder("ex.: Declaration or Terms & Conditions", clientNoteArea);
        // "Mark as default" is offered only when a default note is already stored; the note area
        // starts with that stored text.
        markDefaultCheckBox.setVisible(!defaultNote.isEmpty());
        clientNoteArea.setText(defaultNote);
        // The labels get a font size of 0 here; the text they display carries its own size in the
        // inline HTML style that updateTotals writes.
        subtotalNamesLabel.setFont(new java.awt.Font("Segoe UI", 0, 0));
        subtotalValuesLabel.setFont(new java.awt.Font("Segoe UI", 0, 0));
        totalLabel.setFont(new java.awt.Font("Segoe UI", 1, 0));
        totalValueLabel.setFont(new java.awt.Font("Segoe UI", 1, 0));
        thisDialog = this;

        // The whole content pane is placed inside a scroll pane so the form can scroll on short
        // screens; the scroll increment of 30 makes wheel scrolling move in larger steps.
        JPanel pmain = (JPanel) this.getContentPane();
        javax.swing.JScrollPane mainJsp = new javax.swing.JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(30);
        setContentPane(mainJsp);
        editClientIcon.setVisible(false);
        // Registers this dialog as an observer of the client text field, so update can toggle the
        // edit-client pencil.
        clientSuggestField.getSbTextField().addObserver(this);
        Calendar calendar;

        calendar = Calendar.getInstance();
        // The issue date defaults to today; the invoice date starts empty and is filled when an
        // invoice is chosen.
        issueDatePicker = new brivomex.swingutils.SBDatePicker(calendar.getTime());
        invoiceDatePicker = new brivomex.swingutils.SBDatePicker(null);
        issueDatePanel.add(issueDatePicker);
        invoiceDatePanel.add(invoiceDatePicker);

        SBSwingUtils.tabToTransferFocus(clientNoteArea);
        SBSwingUtils.tabToTransferFocus(internalNoteArea);
        noResultsPanel.setLabel("You haven't added any product/service to this credit note yet.");
        noResultsPanel.setIcon(null);
        productsPanel.add(productsTable.getTableHeader());
        productsPanel.add(noResultsPanel);
        productsPanel.add(productsTable);

        // The suggest fields' add/delete/edit actions are routed to the inner listener classes
        // defined near the end of this class.
        clientSuggestField.setAddNewActionListener(new AddNewClientListener());
        clientSuggestField.setDeleteActionListener(new DeleteClientListener());

        productSuggestField.setAddNewActionListener(new AddNewProductListener());
        
        productSuggestField.setDeleteActionListener(new DeleteProductListener());

        taxSuggestField.setAddNewActionListener(new AddNewTaxListener());
        taxSuggestField.setEditActionListener(new EditTaxActionListener(taxSuggestField, thisDialog));

        
        // Popup height rules: exactly 768 pixels of screen height gives a fixed 350, anything else
        // below 1024 gives half the height (e.g. 900 → 450), and taller screens keep the field's
        // own default.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.height == 768) {
            clientSuggestField.setMaximumPopupSize(new Dimension(600, 350));
            productSuggestField.setMaximumPopupSize(new Dimension(600, 350));
            taxSuggestField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            clientSuggestField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productSuggestField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxSuggestField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        uomSuggestField.setMinimumPopupSize(new Dimension(200, 140));

        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Window width is 1000 at a width of exactly 1024, 1088 above 1280, and 80% of the width
        // otherwise (e.g. 1280 → 1024); height is always 95% of the screen.
        if (dim.width == 1024) {
            this.setPreferredSize(new Dimension(1000, (dim.height * 95) / 100));
        } else if (dim.width>1280) {
            this.setPreferredSize(new Dimension(1088, (dim.height * 95) / 100));
        } else {
            this.setPreferredSize(new Dimension((dim.width * 80) / 100, (dim.height * 95) / 100));
        }
        
        pack();

        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        setResultsVisible(false);
        setLocationRelativeTo(parent);
        
        // Runs after layout so the number field already exists and receives the suggested number.
        suggestNumber();
        clientNoteScroll.getVerticalScrollBar().setUnitIncrement(30);
        clientNoteScroll.getVerticalScrollBar().setUnitIncrement(30);
        
        // The default tax, if one exists, is preselected so a line can be added without choosing a
        // tax each time.
        try {
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxSuggestField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Must run before the shipping label is set and before updateTotals, which prints
        // currencySymbol in the total.
        loadCompanyDetails();
        shippingAmountLabel.setText(currencySymbol);

        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());

        // All four numeric inputs are restricted using the decimals value read from the flag in
        // the constructor.
        SBSwingUtils.restrictToNumeric(unitPriceField, decimals);
        SBSwingUtils.restrictToNumeric(quantityField, decimals);
        SBSwingUtils.restrictToNumeric(discountField, decimals);
        SBSwingUtils.restrictToNumeric(shippingField, decimals);

        // Totals are drawn for the empty list, the input listeners are attached, and ADD starts
        // disabled because the product fields are empty.
        updateTotals();
        addInputListeners();
        validateAddButton();

        clientSuggestField.getSbTextField().requestFocus();

        // Document-limit check for the free edition: the prompt is posted to the event queue so it
        // appears after the dialog is shown, and the dialog is disposed afterwards whichever
        // option the user picks.
        if (Common.indiaEdition && Common.config.getFlag("india").equals("free") && Invoice.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueCreditNote.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium")) {
                        new JDialogRegister(JDialogIssueCreditNote.this, true, true).setVisible(true);
                    }
                    JDialogIssueCreditNote.this.dispose();
                }
            });
        }
        
        // Same deferred prompt-and-close for an unregistered copy that has reached its allowed
        // number of documents.
        if (Common.config.getFlag("india").isEmpty() && Common.getLicenseStatus(Common.connection) > 15 && Invoice.countAllDocuments(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS - 1) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == Messages.askWarningOptions(JDialogIssueCreditNote.this, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>", "Information", new String[] {"Cancel", "Register"}, "Register")) {
                            new JDialogRegister(JDialogIssueCreditNote.this, true, true).setVisible(true);
                        }

                        JDialogIssueCreditNote.this.dispose();
                    }
                });
            }
    }

    /**
     * Reads the latest company details to get the currency symbol; if they cannot be loaded the
     * symbol is empty and the totals show the amount only.
     */
    private void loadCompanyDetails() {
        try {
            companyDetails = brivomex.beans.CompanyDetails.findLatest(Common.connection.getConnection());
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
     * Suggests the next credit note number: the query returns the highest numeric part of active
     * numbers and the letters found alongside it, and the suggestion is those letters followed by
     * max + 1.
     */
    private void suggestNumber() {
        try {                    
            int max = 0;
            String letters = "";

            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
            Flag flag = null;
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int fromId = 0;
            // With per-fiscal-year numbering only notes whose id is above the active fiscal year's
            // reset id are counted, so numbering restarts at 1 for a new year.
            if (flag != null && flag.isResetNumberingFy()) {
                FiscYear fy = null;
                try {
                    fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.CREDIT_NOTE.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (fy != null) {
                    fromId = fy.getResetNumberFromId();
                }
            }

            // Highest numeric part of existing numbers, plus the letters used as prefix
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM credit_notes WHERE deleted='n' AND id > " + fromId, new String[0]);
            // Each row overwrites max and letters; a value that does not parse leaves max at 0, so
            // the suggestion becomes letters plus 1. For a last number CN12 the field shows CN13
            // and the tooltip reports CN12.
            for (String[] rowData : qr) {
                try{                
                max = Integer.parseInt(rowData[0]);
                letters = rowData[1];
                }catch(Exception e){
                    
                }
                
            }
            
            Integer next = max + 1;
            
            numberField.setText(letters + next.toString());
            // When no earlier number exists the tooltip keeps its generic hint instead of
            // reporting a last number.
            if (next == 1) {
                numberHelpIcon.setToolTipText("You may change the suggested credit note number according to your preferences");
            } else {
                numberHelpIcon.setToolTipText("Your last credit note number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Validates the product row, resolves the product by name, chooses the tax, computes the
     * line's value and tax, appends a record and refreshes the table and totals, then clears the
     * inputs and restores the default tax. Any failed check shows a message and returns without
     * changing records.
     */
    private void addProduct(java.awt.event.ActionEvent evt) {
        try {
            AutosuggesterItem selectedClient = clientSuggestField.getSbTextField().getSelectedItem();
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Client for your credit note!", "Error");
                return;
            }

            if (productSuggestField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your credit note", "Warning");
                return;
            }

            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // A quantity of zero is rejected through the same catch as unparseable text.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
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
            // The line discount here comes from the Total Discount field when its box is ticked;
            // for 10% on a price of 50 the per-unit discount is 5. Unparseable text leaves it at
            // zero.
            BigDecimal discountAmount = BigDecimal.ZERO;
            try {
                if (discountCheckBox.isSelected()) {
                discountAmount = new BigDecimal(discountField.getText()).divide(hundred).multiply(price);
                }
            } catch (Exception e) {
            }

            ProductEntity pe = null;
            AutosuggesterItem si = productSuggestField.getSbTextField().getSelectedItem();
            // The product name comes from the selected suggestion when there is one, otherwise
            // from the typed text, and the product is then looked up by that name.
            String name = productSuggestField.getText();
            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
            }
            pe = brivomex.beans.Product.findByName(Common.connection.getConnection(), name);
            Product product = pe == null ? null : new brivomex.beans.Product(pe);
            Tax tax = null;
            // Taxation type 1 uses the application's default tax without asking; any other type
            // requires a tax selected in the tax field.
            if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
                tax = Common.defaultTax;
            } else {
                AutosuggesterItem selectedItem = taxSuggestField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                    return;
                }
                tax = new Tax((TaxEntity) selectedItem.getObj());
            }

            // An unknown name becomes a new product of type "p". Its deleted flag follows the
            // save_products setting, which the optional ask_products question updates from the
            // user's answer.
            if (product == null) {
                product = new Product();
                product.setName(productSuggestField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setType("p");
                if (Common.config.getFlag("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(thisDialog, "Would you like to save this product/service to the database?", "ask_products");
                    q.setVisible(true);
                    Common.config.setFlag("save_products", q.getAnswer() ? "true" : "false");
                }
                product.setDeleted(Common.config.getFlag("save_products").equals("true") ? "n" : "y");

            } else {
                if (product.getType() == null || "".equals(product.getType())) {
                    product.setType("p");
                }
            }
            // Character 0 stands for a line break in the single-line description field
            // (fillProductFromSuggestion writes it for each newline) and is turned back into CRLF
            // here.
            String empty = Character.toString((char) 0);
            product.setDescription(productDescriptionField.getText().replace(empty, "\r\n"));
            product.setMeasuringUnit(uomSuggestField.getText());
            BigDecimal discount = BigDecimal.ZERO;

            // Same value and tax rules as the loaders: value is quantity × (price − discount)
            // rounded to decimals, then split or taxed according to the tax type and the
            // inclusive-tax setting.
            BigDecimal value = quantity.multiply((price.subtract(discountAmount))).setScale(decimals, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (flag.isInclusiveTax()) {
                    BigDecimal valueExclusiveTax = value.multiply(hundred).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                }
            } else {
                // In this method the composed case without explicit order or tax on taxable value
                // stores each component's share of the plain value directly; the line tax then
                // comes from the composed tax's own percentage.
                if (tax.getType().equals("composed")) {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(hundred);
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
                                taxEntity.setTaxValue(currentTaxValue);
                            }
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        if (tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                        }
                    }
                } else {
                    //component
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    // Component taxes: the first applies to the value and each later one to the
                    // tax accumulated so far, e.g. 100 with 10% then 50% gives 10 + 5 = 15.
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
                    combined.get(0).setTaxValue(taxValue);
                    for (int i = 1; i < combined.size(); i++) {
                        BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(hundred);
                        combined.get(i).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }
                }
            }

            // With "no decimals for quantity" the quantity is rounded half-up to a whole number,
            // e.g. 2.5 → 3; otherwise it is scaled to decimals. The value above was computed from
            // the quantity as typed.
            int quantityPrecision = decimals;
            if (noDecimalQtyCheckBox.isSelected()) {
                quantity = quantity.setScale(0, RoundingMode.HALF_UP);
                quantityPrecision = 0;
            } else {
                quantity = quantity.setScale(decimals, RoundingMode.HALF_UP);
            }
            price = price.setScale(decimals, RoundingMode.HALF_UP);
            value = value.setScale(decimals, RoundingMode.HALF_UP);
            taxValue = taxValue.setScale(decimals, RoundingMode.HALF_UP);

            // The percentage stored on the record is the Total Discount field value, so
            // updateTotals can rebuild this line's discount amount.
            if (discountCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                } catch (Exception e) {
                }
            }

            records.add(new CreditNoteProductRecord(product.getId(), product, product.getName(), product.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, tax, discount, combined, product.getMeasuringUnit(), decimals, product.getType(), product.getSku(), product.getPurchaseRate()));
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            // The record is appended first because the model reads records directly; the insert
            // event then covers the new last row.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            SBTableUtilities.updateRowHeight(productsTable, ptm.getRowCount() - 1,brivomex.swingutils.SBJTable.defaultRowHeight);
            updateTotals();
            productSuggestField.setText("");
            quantityField.setText("");
            unitPriceField.setText("");
            // The product inputs are cleared and the default tax is selected again so the next
            // line starts from the same state.
            taxSuggestField.setText("");
            productDescriptionField.setText("");
            uomSuggestField.setText("");
            try {
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    taxSuggestField.selectItem(new AutosuggesterItem(taxDefault.getId(), taxDefault.getTaxName() + " %", taxDefault.getTaxPercentage() + "", taxDefault), taxDefault.getTaxPercentage() + "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            productSuggestField.getSbTextField().requestFocus();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Validates the form, builds a CreditNote bean from the header fields, totals and records, and
     * opens its report preview. Every early return resets the wait cursor; if the report is
     * finalized the dialog closes and may open a fresh one for the next document.
     */
    private void previewDocument(java.awt.event.ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Company details are reloaded on every preview so the document uses the latest data;
            // a failed load leaves the previous value.
            companyDetails = brivomex.beans.CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception e) {
        }
        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }

            AutosuggesterItem selectedClient = clientSuggestField.getSbTextField().getSelectedItem();
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Client for your credit note!", "Error");
                setCursor(null);
                return;
            }

            // The client is reloaded by id so the address fields copied into the note are current
            // rather than those cached in the suggestion.
            Client c = new Client(((Client) selectedClient.getObj()).getId());

            if (issueDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Issue Date for your credit note!", "Error");
                setCursor(null);
                return;
            }

            if (records.size() <= 0) {
                Messages.showMessage(this, "Please add at least one product/service to your credit note before proceeding!", "Error");
                setCursor(null);
                return;
            }
            
            if (numberField.getText() == null || "".equals(numberField.getText().trim())) {
                Messages.showMessage(this, "Please supply correct an Credit Note Number to your credit note before proceeding!", "Error");
                setCursor(null);
                numberField.requestFocus();
                numberField.selectAll();
                return;
            }

            AutosuggesterItem selectedInvoice = invoiceSuggestField.getSbTextField().getSelectedItem();
            if (selectedInvoice == null) {
                Messages.showMessage(this, "Please select an Invoice to your credit before proceeding!", "Error");
                setCursor(null);
                invoiceSuggestField.requestFocus();
                return;
            }
            if (invoiceDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Invoice Date for your credit note!", "Error");
                setCursor(null);
                return;
            }
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                if (shippingCheckBox.isSelected()) {
                    shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimals, RoundingMode.HALF_UP);
                }
            } catch (Exception e) {
            }

            // The duplicate-number question is skipped when the number equals formerNumber, i.e.
            // when an edited note keeps its own number.
            if (CreditNote.numberExists(Common.connection.getConnection(), numberField.getText()) && !formerNumber.equals(numberField.getText())) {
                if (Messages.askQuestion(this, "You have already created a credit note with the same number. Would you like to continue?", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }

            // At most one of the two ordering questions is asked: if a later number exists on an
            // earlier date, the earlier-number check is skipped.
            boolean showSecond = true;
            if (CreditNote.hasLaterNumber(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate())) {
                showSecond = false;
                if (Messages.askQuestion(this, "<html>You have credit notes with greater credit note number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }
            
            if (showSecond && CreditNote.hasEarlierNumber(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate())) {
                if (Messages.askQuestion(this, "<html>You have credit notes with smaller credit note number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }
            
            // The amount-in-words question is asked once: the answer is saved into the flag, and
            // ask_totals is then set so it is not repeated.
            if (!Common.config.getFlag("india").equals("free") && Common.config.getFlag("ask_totals").equals("false")) {
                int result = Messages.askQuestion(this, "<html>Do you want to display the amount in words on your documents?<br>You will be able to change the setting from <b>Preferences > Document Preferences</b></html>","Confirmation");
                flag.setTotalInWords(result == 0);
                saveFlagSettings();
                Common.config.setFlag("ask_totals", "true");
            }

            String color = Common.config.getFlag("last_color_invoice");
            if (color == null || color.length() == 0) {
                color = Common.config.getFlag("last_color");
            }

            CreditNote cn = new CreditNote();
            cn.setFormerId(formerId);
            final Invoice invoice  = new Invoice(((Invoice) selectedInvoice.getObj()).getId()) ;
            cn.setInvoice(invoice);
            cn.setColor(color);
            cn.setNumber(numberField.getText());
            cn.setIssueDate(issueDatePicker.getDate());
            cn.setInvoiceNumber(invoice.getNumber());
            cn.setInvoiceIssueDate(invoiceDatePicker.getDate());
            cn.setCompanyDetails(companyDetails);
            // A new note uses the latest layout and the last page size, except that page sizes
            // above 2 are kept only for layout 2; e.g. a stored size 3 with layout 1 becomes 1.
            int lastLayout = CreditNote.findLatestLayout(Common.connection.getConnection());
            if (editedCreditNote == null) {
                Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
                page = lastLayout != 2 && page > 2 ? 1 : page;
                cn.setPageSize(new PageSize(page));
                cn.setLayout(lastLayout);
            } else {
                // An edited note keeps its own layout, page size and text colour; an empty logo is
                // replaced by "smart_edit_mode".
                String logo;
                logo = editedCreditNote.getDocumentLogo();
                cn.setDocumentLogo((logo != null && !logo.isEmpty()) ? logo : "smart_edit_mode");
                cn.setLayout(editedCreditNote.getLayout());
                cn.setPageSize(editedCreditNote.getPageSize());
                cn.setColorText(editedCreditNote.getColorText());
            }

            // A new flag row is saved only when shipping, round-off or the shipping price differ
            // from the current flag; otherwise the note shares the existing flag.
            if (flag.isShowShipping() != shippingCheckBox.isSelected() ||
                    flag.isTotalWithoutDecimals() != roundOffCheckBox.isSelected() ||
                    shippingPrice.compareTo(flag.getShippingPrice()) != 0) {
                cn.setFlag(saveFlagSettings());
            } else {
                cn.setFlag(flag);
            }
            // Only a genuine edit (formerId set) carries over the sent and stock-returned state.
            if (editedCreditNote != null && formerId != 0) {
                cn.setSent(editedCreditNote.isSent());
                cn.setStockReturned(editedCreditNote.isStockReturned());
            }
            cn.setClient(c);
            cn.setClientName(c.getName());
            cn.setClientBillingAddress(c.getBillingAddress());
            cn.setClientBillingCity(c.getBillingCity());
            cn.setClientBillingZip(c.getBillingZip());
            cn.setClientShippingAddress(c.getShippingAddress());
            cn.setClientShippingCity(c.getShippingCity());
            cn.setClientShippingZip(c.getShippingZip());
            // When the client has no shipping address, city or zip at all, the billing values are
            // used for shipping.
            if (cn.getClientShippingAddress().isEmpty() && cn.getClientShippingCity().isEmpty() && cn.getClientShippingZip().isEmpty()) {
                cn.setClientShippingAddress(c.getBillingAddress());
                cn.setClientShippingCity(c.getBillingCity());
                cn.setClientShippingZip(c.getBillingZip());
            }

            // A blank shipping name falls back to the client name.
            if (c.getShippingName() == null || "".equals(c.getShippingName().trim())) {
                cn.setClientShippingName(c.getName());
            } else {
                cn.setClientShippingName(c.getShippingName());
            }
            cn.setClientEmail(c.getEmail());
            cn.setClientPhone(c.getTelephone());
            cn.setClientContact(c.getContact());
            cn.setQuantityNoDecimal(noDecimalQtyCheckBox.isSelected());
            // totalNoTax is subtotal + shipping and totalAll is taxesTotal + subtotal + shipping,
            // each rounded to decimals; for subtotal 100, taxes 18 and shipping 5 they are 105.00
            // and 123.00.
            BigDecimal totalNoTax = subtotal.add(shippingPrice).setScale(decimals, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalTax = totalTaxValue.setScale(decimals, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalAll = taxesTotal.add(subtotal).add(shippingPrice).setScale(decimals, BigDecimal.ROUND_HALF_UP);

            // The note's discount is null when the box is unticked or the text does not parse.
            if (discountCheckBox.isSelected()) {
                try {
                    BigDecimal discount = new BigDecimal(discountField.getText());
                    cn.setDiscount(discount);
                } catch (Exception e) {
                    cn.setDiscount((BigDecimal) null);
                }
            } else {
                cn.setDiscount((BigDecimal) null);
            }
            cn.setTotalNoTax(totalNoTax);
            cn.setTotalTax(totalTax);
            cn.setTotalAll(totalAll);

            cn.setCreditNoteNotes(clientNoteArea.getText());
            cn.setInternalNotes(internalNoteArea.getText());
            cn.setClientBillingState(c.getBillingState());

            // Each record becomes a CreditNoteProduct whose total is the record's tax plus its
            // value; the discount percentage travels with it.
            for (Record record : records) {
                CreditNoteProductRecord cnrecord = (CreditNoteProductRecord) record;
                Product p = cnrecord.getProduct();
                CreditNoteProduct cproduct = new CreditNoteProduct();
                cproduct.setProduct(p);
                cproduct.setName(cnrecord.getProductName());
                cproduct.setDescription(cnrecord.getDescription());
                cproduct.setMeasuringUnit(cnrecord.getMeasuringUnit());

                cproduct.setPrice(cnrecord.getPrice());
                cproduct.setQuantity(cnrecord.getQuantity());
                cproduct.setType(cnrecord.getType());
                cproduct.setSku(cnrecord.getSku());
                cproduct.setPurchaseRate(cnrecord.getPurchaseRate());
                cproduct.setHasTaxIncluded(false);
                cproduct.setTax(cnrecord.getTax());
                cproduct.setCessPercentage(BigDecimal.ZERO);
                cproduct.setTotalNoTax(cnrecord.getValue());
                cproduct.setTotalTax(cnrecord.getTaxValue());
                cproduct.setTotalAll(cproduct.getTotalTax().add(cproduct.getTotalNoTax()));
                cproduct.setIsDiscount(false);
                cproduct.setDiscountPercentage(cnrecord.getDiscount());
                cn.addProduct(cproduct);
            }

            cn.setDocumentPrintId(1);
            cn.setReason(reasonComboBox.getSelectedIndex());
            cn.setStatus(0);
            
            // An edited note keeps its fiscal year; otherwise the label is computed from the
            // flag's fiscal year settings.
            if (editedCreditNote != null && editedCreditNote.getFiscalYear() != null) {
                cn.setFiscalYear(editedCreditNote.getFiscalYear());
            } else {
                cn.setFiscalYear(FiscYear.fiscalYearLabel(cn.getFlag().isEndFiscYear(), cn.getFlag().getFiscalYearDate()));
            }

            // Set before the preview so the caller can read the note even if the preview is not
            // finalized.
            creditNote = cn;
            
            ReportGenerator r = new ReportGenerator(cn);
            r.showPreview(null, this);
            // The default client note is stored whenever the box is visible and ticked, whether or
            // not the report is finalized.
            if (markDefaultCheckBox.isSelected() && markDefaultCheckBox.isVisible()) {
                Common.config.setFlag("default_credit_note_note", clientNoteArea.getText());
            }

            // Finalizing closes this dialog; if the report asks for a next document, a new blank
            // dialog is opened on the main frame.
            if (r.isFinalized()) {
                this.dispose();
                if (r.isNextDoc()) {
                    JDialogIssueCreditNote dlg = new JDialogIssueCreditNote(Common.mainFrame, true);
                    dlg.setVisible(true);
                }
            }
        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        setCursor(null);
    }

    private void onProductFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onProductFocusLost
        // Temporary focus loss, such as to a popup, is ignored so the product fields are not
        // refilled while the user is still choosing.
        if (evt.isTemporary()) {
            return;
        }
        fillProductFromSuggestion();
    }//GEN-LAST:event_onProductFocusLost

    /**
     * Moves focus onward, then resolves the client: with a selection it updates the address and
     * invoice filter; with typed text but no selection it opens the client dialog, and a saved
     * client becomes the selection.
     */
    private void onClientFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onClientFocusLost
        AutosuggesterItem selectedClient = clientSuggestField.getSbTextField().getSelectedItem();
        if (focusOnNumber) {
            numberField.requestFocus();
        } else {
            productSuggestField.getSbTextField().requestFocus();
        }

        if (selectedClient == null) {

            // If an active client already has exactly this name, the text is cleared first, so the
            // client dialog opens without that name.
            if (!clientSuggestField.getText().isEmpty()) {
                try {
                    if (Client.findActiveByName(Common.connection.getConnection(), clientSuggestField.getText()) != null) {
                        clientSuggestField.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                JDialogClientData cd1 = new JDialogClientData(this, true);
                cd1.setName(clientSuggestField.getText());
                cd1.setVisible(true);
                if (cd1.saved) {
                    Client c = cd1.getClient();
                    clientSuggestField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    updateClientAddress();
                    // The invoice suggester is limited to the new client; an empty client field
                    // sets the filter to 0.
                    invoiceSuggester.setClientId(c.getId());
                }
            } else {
                invoiceSuggester.setClientId(0);
            }

            return;
        }
        updateClientAddress();
        invoiceSuggester.setClientId(selectedClient.getId());
    }//GEN-LAST:event_onClientFocusLost

    /**
     * Shows a "Ship To" summary for the selected client, built from the shipping address, zip,
     * city and state; only when none of these has a value are the billing fields used, and when
     * neither set has any value the label keeps its previous text.
     */
    private void updateClientAddress() {
        AutosuggesterItem selectedClient = clientSuggestField.getSbTextField().getSelectedItem();
        if (selectedClient != null) {
            Client client = new Client(clientSuggestField.getSbTextField().getSelectedItem().getId());
            clientAddressLabel.setForeground(Color.GRAY);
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
                clientAddressLabel.setText(shipping.toString());
                return;
            }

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
                clientAddressLabel.setText(billing.toString());
            }
        }

    }

    /**
     * Opens the client dialog on a freshly loaded copy of the selected client so it can be edited.
     */
    private void editClient(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_editClient

        AutosuggesterItem selectedClient = clientSuggestField.getSbTextField().getSelectedItem();
        if (selectedClient == null) {
            Messages.showMessage(this, "Please select a Client for your credit note!", "Error");
            return;
        }
        Client c = (Client) selectedClient.getObj();

        Client c1 = new Client(c.getId());
        JDialogClientData clientData = new JDialogClientData(this, true, c1, true);
        clientData.setVisible(true);
    }//GEN-LAST:event_editClient

    /**
     * Makes the help tooltip appear at once, remembering the current delay unless it is already 0,
     * as happens when moving between help icons.
     */
    private void onNumberHelpEnter(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onNumberHelpEnter
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay(): savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_onNumberHelpEnter

    /**
     * The saved delay is restored only when it is positive, so a zero delay is never written back
     * as a default.
     */
    private void onNumberHelpExit(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onNumberHelpExit
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }//GEN-LAST:event_onNumberHelpExit

    /**
     * Asks for confirmation only when a new note has rows or a client. Refusing sets
     * DO_NOTHING_ON_CLOSE for this close event and restores DISPOSE_ON_CLOSE on the next
     * event-queue turn, so the next close works normally.
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_onWindowClosing
        if (    editedCreditNote == null &&
                (    records.size()>0 || 
                    clientSuggestField.getSbTextField().getSelectedItem() != null 
                )
           ) {
            if (Messages.askQuestion(this, "You have already entered information on this credit note. You will   \nlose all data by closing the form.\nAre you sure you want to close the window?", "Confirmation") != 0) {
                this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                        thisDialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                    }
                });
            }
        }
        // The result is cleared on every close attempt, including one the user refused.
        creditNote = null;
    }//GEN-LAST:event_onWindowClosing

    /**
     * Same immediate-tooltip handling as onNumberHelpEnter, for the invoice help icon.
     */
    private void onInvoiceHelpEnter(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onInvoiceHelpEnter
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_onInvoiceHelpEnter

    /**
     * Restores the saved delay, as onNumberHelpExit does.
     */
    private void onInvoiceHelpExit(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onInvoiceHelpExit
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }//GEN-LAST:event_onInvoiceHelpExit

    /**
     * Runs only when ADD is disabled and repeats validateAddButton's checks to explain which input
     * is missing; when the button is enabled the action listener adds the line instead.
     */
    private void onAddPressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onAddPressed
        if (!addProductButton.isEnabled()) {

            if (productSuggestField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your credit note", "Warning");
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
                new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }
            // Taxation type 1 does not require a tax, matching addProduct and validateAddButton.
            boolean taxNotMandatory = Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1;
            if (!taxNotMandatory) {
                AutosuggesterItem selectedItem = taxSuggestField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                }
            }
        }

    }//GEN-LAST:event_onAddPressed

    /**
     * Shows or hides the discount input; clearing the text also fires the field's listener, so
     * totals are computed again without the discount.
     */
    private void onDiscountToggled(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onDiscountToggled
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());
        discountField.setText("");
        updateTotals();
        if (discountCheckBox.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
}//GEN-LAST:event_onDiscountToggled

    /**
     * Same immediate-tooltip handling for the labels help icon.
     */
    private void onLabelsHelpEnter(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onLabelsHelpEnter
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_onLabelsHelpEnter

    /**
     * Restores the saved tooltip delay after the labels help icon.
     */
    private void onLabelsHelpExit(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onLabelsHelpExit
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }//GEN-LAST:event_onLabelsHelpExit

    /**
     * Leaving the tax field moves focus to ADD when it is usable, otherwise past the product row
     * to the discount box.
     */
    private void onTaxFocusLost(FocusEvent evt) {//GEN-FIRST:event_onTaxFocusLost
        if (addProductButton.isEnabled()) {
            addProductButton.requestFocus();
        } else {
            discountCheckBox.requestFocus();
        }
    }//GEN-LAST:event_onTaxFocusLost

    /**
     * Shows or hides the shipping input and recomputes totals, which include shipping only while
     * the box is ticked.
     */
    private void onShippingToggled(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onShippingToggled
        shippingField.setVisible(shippingCheckBox.isSelected());
        shippingAmountLabel.setVisible(shippingCheckBox.isSelected());

        updateTotals();
        if (shippingCheckBox.isSelected()) {
            shippingField.requestFocus();
            shippingField.selectAll();
        }
    }//GEN-LAST:event_onShippingToggled

    private void openDocumentOptions(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openDocumentOptions

        // The options dialog is opened on the next event-queue turn; its saved choices are applied
        // to the hidden checkboxes, whose item listeners then update totals and row formatting.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialogDocumentOptions documentOptions = new JDialogDocumentOptions(JDialogIssueCreditNote.this, true, roundOffCheckBox.isSelected(), noDecimalQtyCheckBox.isSelected(), true);
                documentOptions.setVisible(true);
                if (documentOptions.isSaved()) {
                    roundOffCheckBox.setSelected(documentOptions.isRoundOff());
                    noDecimalQtyCheckBox.setSelected(documentOptions.isQuantityNotDecimal());

                }
            }
        });
    }//GEN-LAST:event_openDocumentOptions

    private void onRoundOffToggled(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_onRoundOffToggled
        // The toggle flag stops the same state from being handled twice.
        boolean selected = evt.getStateChange() == java.awt.event.ItemEvent.SELECTED;
        if (selected != roundOffToggled) {
            // Totals are redrawn with the total shown at 0 or decimals places, and the handled
            // state is recorded afterwards.
            updateTotals();
            roundOffToggled = selected;
        }
    }//GEN-LAST:event_onRoundOffToggled

    private void onNoDecimalToggled(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_onNoDecimalToggled
        boolean selected = evt.getStateChange() == java.awt.event.ItemEvent.SELECTED;
        // noDecimalToggled is the field that tracks the last handled state of this checkbox.
        if (selected != noDecimalToggled) {
            // Rows are redrawn with a quantity precision of 0 or decimals, depending on the new
            // state.
            refreshRecordsDisplay();
            noDecimalToggled = selected;
        }
    }//GEN-LAST:event_onNoDecimalToggled

    /**
     * Selecting an invoice replaces the client with the invoice's client, fills the invoice date
     * and refreshes the address and filter; with no selection the invoice date is cleared.
     */
    private void onInvoiceFocusLost(FocusEvent evt) {//GEN-FIRST:event_onInvoiceFocusLost
        try {
            AutosuggesterItem selectedInvoice = invoiceSuggestField.getSbTextField().getSelectedItem();
            if (selectedInvoice != null) {
                Invoice invoice = new Invoice(((Invoice) selectedInvoice.getObj()).getId());
                Client c = new Client(invoice.getClient());
                clientSuggestField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                invoiceDatePicker.setDate(invoice.getIssueDate());
                onClientFocusLost((FocusEvent) null);
            } else {
                invoiceDatePicker.setDate(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_onInvoiceFocusLost

    /**
     * Reformats every row for the current decimals and quantity precision and fires one update
     * covering all rows; with no rows nothing is fired.
     */
    private void refreshRecordsDisplay() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        if (!ptm.getData().isEmpty()) {
            int quantityPrecision = noDecimalQtyCheckBox.isSelected() ? 0 : decimals;
            for (Record r : ptm.getData()) {
                CreditNoteProductRecord cnproduct = (CreditNoteProductRecord)r;
                cnproduct.refreshRow(decimals, quantityPrecision);
            }
            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
        }
    }

    /**
     * Focus is requested on the number field and then on the client field, so the client field
     * ends up focused.
     */
    private void focusInputs() {
        numberField.requestFocus();
        clientSuggestField.getSbTextField().requestFocus();    
    }
    
    /**
     * Recomputes the summary from records: subtotal, tax breakdown by name and rate, line
     * discounts, shipping, extra discount and optional rounding. It writes the totals fields read
     * by previewDocument and renders two parallel HTML columns of names and values plus the TOTAL
     * label.
     */
    private void updateTotals() {
        // Falls back to the application-wide flag when this dialog's flag is null.
        FlagEntity flag = this.flag != null ? this.flag : Common.flag;
        int generalPrecision = decimals;
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);
        
        // The TOTAL line uses 0 fraction digits when round-off is ticked; every other figure uses
        // decimals.
        int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimals;
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);

        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        setResultsVisible(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();
        subtotal = BigDecimal.ZERO;
        taxesTotal = BigDecimal.ZERO;
        extraDiscountAmount = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        totalTaxValue = BigDecimal.ZERO;
        // Insertion order is kept, and "Discount" is inserted first as a placeholder so it appears
        // directly under Subtotal; it is removed later if no line has a discount.
        LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<String, BigDecimal>();
        boolean show = false;
        mp.put("Discount", BigDecimal.ZERO);
        BigDecimal discountAmountTotal = BigDecimal.ZERO;
        BigDecimal discountAmount = BigDecimal.ZERO;
        for (Record item : data) {
            CreditNoteProductRecord cnrecord = (CreditNoteProductRecord) item;
            // A line's discount amount is its percentage of price × quantity. Adding it to
            // subtotal and subtracting it from taxesTotal keeps their sum equal to value + tax:
            // price 50, quantity 2, 10% gives value 90 and discount 10; at 18% tax 16.2 the
            // subtotal gets 100 and taxesTotal 6.2, summing to 106.2.
            discountAmount = cnrecord.getDiscount().divide(hundred).multiply(cnrecord.getPrice()).multiply(cnrecord.getQuantity());
            cnrecord.setValue(cnrecord.getValue());
            subtotal = subtotal.add(cnrecord.getValue()).add(discountAmount);
            taxesTotal = taxesTotal.add(cnrecord.getTaxValue()).subtract(discountAmount);
            totalTaxValue = totalTaxValue.add(cnrecord.getTaxValue());
            discountAmountTotal = discountAmountTotal.add(discountAmount);
            Tax tax = cnrecord.getTax();
            // Lines using the application's default tax add nothing to the breakdown.
            if (tax.getId() == Common.defaultTax.getId()) {
                cnrecord.setValue(cnrecord.getValue());
            } else {
                show = true;
                BigDecimal calculatedTax = Tax.computeTaxValue(cnrecord.getValue(), tax.getTaxPercentage());
                // The local discount is still zero during this loop, so taxToAdd equals
                // calculatedTax here.
                BigDecimal taxToAdd = calculatedTax.subtract(discount.divide(hundred).multiply(calculatedTax));
                if (tax.getType().equals("normal")) {
                    // The key "name (rate%)" merges lines with the same tax into one breakdown
                    // row.
                    if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                        mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
                    } else {
                        mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
                    }
                } else {
                    // Composed and component taxes contribute their components' stored amounts,
                    // set when the line was computed, one row per component.
                    List<TaxEntity> combinedTaxes = cnrecord.getCombinedTaxes();
                    if (combinedTaxes != null) {
                        for (TaxEntity taxEntity : combinedTaxes) {
                            calculatedTax = taxEntity.getTaxValue();
                            taxToAdd = calculatedTax.subtract(discount.divide(hundred).multiply(calculatedTax));
                            if (mp.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
                                mp.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", mp.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)").add(taxToAdd));
                            } else {
                                mp.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            }
                        }
                    }
                }
                cnrecord.setValue(cnrecord.getValue());
            }
        }
        // The discount row, when present, shows the total of all line discounts rounded to
        // decimals.
        if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
            mp.put("Discount", discountAmountTotal.setScale(decimals, RoundingMode.HALF_UP));
            show = records.size() > 0;
        } else {
            mp.remove("Discount");
        }

        BigDecimal shippingPrice = BigDecimal.ZERO;
        if (shippingCheckBox.isSelected()) {
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimals, RoundingMode.HALF_UP);
            } catch (Exception e) {
            }
            // Shipping appears under the label configured in the flag; text that does not parse
            // counts as zero.
            mp.put(flag.getShippingLabel(), shippingPrice);
            show = records.size() > 0;
        }

        if (discountCheckBox.isSelected()) {
            try {
                discount = new BigDecimal(discountField.getText());
                extraDiscountAmount = discount.divide(hundred);
                // The extra discount is stored as a negative amount equal to the percentage of
                // subtotal + taxes, e.g. 5% of 106.2 is −5.31; the breakdown shows it as a
                // positive number prefixed "(-)".
                extraDiscountAmount = extraDiscountAmount.multiply(taxesTotal.add(subtotal)).multiply(new BigDecimal(-1));
                mp.put("Extra Discount" + " (" + discount.toPlainString() + "%)", extraDiscountAmount.negate());
                show = records.size() > 0;
            } catch (Exception e) {
            }
        }
        // Each map entry adds one line to the names column and one to the values column, so the
        // two labels stay aligned row by row.
        Set s = mp.entrySet();
        Iterator it = s.iterator();
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal" + "<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">" + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(subtotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
        while (it.hasNext()) {
            Map.Entry m = (Map.Entry) it.next();
            String key = (String) m.getKey();
            BigDecimal value = (BigDecimal) m.getValue();
            taxes += key + "<br>";
            if (!key.equals("Discount") && !(key.contains("Extra Discount"))) {
                values += SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
            } else {
                values += "(-) " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
            }
        }

        // The rounded total and the unrounded total differ only in precision; with round-off on,
        // their difference is listed, e.g. 123.45 rounds to 123 and is shown as "(-) 0.45".
        BigDecimal totalGeneral = taxesTotal.add(subtotal).add(extraDiscountAmount).add(shippingPrice).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
        BigDecimal totalRounded = taxesTotal.add(subtotal).add(extraDiscountAmount).add(shippingPrice).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
        if (roundOffCheckBox.isSelected()) {
            taxes += "Rounded off<br>";
            BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                roundedOffValue = roundedOffValue.negate();
                values += "(-) ";
            }
            values += SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(roundedOffValue)) + "<br>";
            show = records.size() > 0;
        }
        taxes += "</p></html>";
        values += "</p></html>";
        subtotalNamesLabel.setText(taxes);
        subtotalValuesLabel.setText(values);
        // The breakdown and separator are shown only when a discount, shipping, extra discount,
        // rounding or non-default tax applies; otherwise only TOTAL is visible.
        subtotalNamesLabel.setVisible(show);
        subtotalValuesLabel.setVisible(show);
        totalsSeparator.setVisible(show);
        totalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">TOTAL</p></html>");
        totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfTotal.format(totalRounded)) + "</p></html>");
    }
    
    /**
     * Fills the product row from the selected suggestion: the product's tax (the default tax if
     * that tax is deleted), its description with newlines turned into character 0, unit, price,
     * and a quantity of 1 selected for quick overwrite. Nothing changes when no suggestion is
     * selected.
     */
    @SuppressWarnings("null")
    private void fillProductFromSuggestion() {
        AutosuggesterItem selectedItem = productSuggestField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
            TaxEntity tax = prod.getTax();
            if (tax != null) {
                if ("y".equals(tax.getDeleted()) && tax.getId() != Common.defaultTax.getId()) {
                    taxSuggestField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(), Common.defaultTax.getTaxName() + " %", Common.defaultTax.getTaxPercentage() + "", Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
                } else {
                    taxSuggestField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                }
            }
            if (prod.getDescription() != null) {
                String empty = Character.toString((char) 0);
                productDescriptionField.setText(prod.getDescription().replace("\n", empty));
            }
            uomSuggestField.setText(prod.getMeasuringUnit());
            unitPriceField.setText(prod.getPrice().toString());
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }
    
    /**
     * Loads an existing credit note as the starting point for a copy: client, lines recomputed
     * with the same rules as loadFromInvoice, notes, discount, quantity mode, invoice, reason and
     * dates. formerId is not set, so the preview saves a new note.
     */
    private void loadFromCreditNote(CreditNote creditNote) {
        Client c = new Client(creditNote.getClient());
        clientSuggestField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
        setTitle("Edit Credit Note");
        ForeignCollection<CreditNoteProductEntity> creditNoteProducts = creditNote.getCreditNoteProducts();
        BigDecimal discountAmount = BigDecimal.ZERO;
        int quantityPrecision = decimals;
        if (creditNote.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }  
          for (CreditNoteProductEntity item : creditNoteProducts) {
            // Per-unit discount from the stored percentage, e.g. 10% of 50 = 5, used to value the
            // line at the discounted price.
            discountAmount = item.getDiscountPercentage().divide(hundred).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());
            BigDecimal value = quantity.multiply(price).setScale(decimals, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;

            // Calculate tax value and value
            if (tax.getType().equals("normal")) {
                // Inclusive tax splits the value, e.g. 118.00 at 18% into 100.00 taxable and 18.00
                // tax; otherwise tax is value × rate / 100.
                if (flag.isInclusiveTax()) {
                    BigDecimal valueExclusiveTax = value.multiply(hundred).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                }
            } else {
                // Composed taxes use the same running-amount rules as in loadFromInvoice, storing
                // each component's share for the breakdown.
                if (tax.getType().equals("composed")) {
                    try {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(hundred);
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
                                taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //component
                    try {
                        // Component taxes compound on the tax accumulated so far, as in
                        // loadFromInvoice.
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(hundred);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            quantity = quantity.setScale(decimals, RoundingMode.HALF_UP);
            // The stored unit price is the undiscounted price; the discount is recomputed from the
            // percentage when totals are drawn.
            price = price.add(discountAmount).setScale(decimals, RoundingMode.HALF_UP);
            value = value.setScale(decimals, RoundingMode.HALF_UP);

            Product product = new Product(item.getProduct());
            records.add(new CreditNoteProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(), decimals, product.getType(), product.getSku(), product.getPurchaseRate()));
        }
        brivomex.swingutils.SBTableUtilities.updateRowHeights(productsTable,SBJTable.defaultRowHeight);
        clientNoteArea.setText(creditNote.getCreditNoteNotes());
        internalNoteArea.setText(creditNote.getInternalNotes());
        if (creditNote.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(creditNote.getDiscount().toString());
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());

        noDecimalQtyCheckBox.setSelected(creditNote.isQuantityNoDecimal());

        Invoice invoice = new Invoice(creditNote.getInvoice());
         invoiceSuggestField.selectItem(new AutosuggesterItem(invoice.getId(), invoice.getNumber(), invoice.getNumber(), invoice), invoice.getNumber());
        // The reason is restored by index, which must match the order of CreditNote.REASONS.
        reasonComboBox.setSelectedIndex(creditNote.getReason());
        try {
            Date issue = creditNote.getIssueDate();
            issueDatePicker.setDate(issue);
            invoiceDatePicker.setDate(creditNote.getInvoiceIssueDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        // Refreshes the address label and restricts the invoice suggester to the loaded client.
        onClientFocusLost((FocusEvent) null);
        loadFlagSettings();
    }
    
    /**
     * Loads a saved credit note for editing: records formerId, formerNumber and the original note,
     * shows a warning on the glass pane, then fills the client, recomputed lines, notes, discount,
     * quantity mode, invoice, reason and dates.
     */
    private void loadForEdit(CreditNote creditNote) {
        glassPane.showMessage("Warning! Please be careful when editing existing documents!");
        setTitle("Edit Credit Note");
        ForeignCollection<CreditNoteProductEntity> creditNoteProducts = creditNote.getCreditNoteProducts();
        BigDecimal discountAmount = BigDecimal.ZERO;

        // Setting formerId makes isEdit true and lets previewDocument keep the number and carry
        // over sent and stock state.
        formerId = creditNote.getId();
        formerNumber = creditNote.getNumber();
        editedCreditNote = creditNote;
        Client c = new Client(creditNote.getClient());
        clientSuggestField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());

        int quantityPrecision = decimals;
        if (creditNote.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }

        for (CreditNoteProductEntity item : creditNoteProducts) {
            // Per-unit discount from the stored percentage, used to value the line at the
            // discounted price.
            discountAmount = item.getDiscountPercentage().divide(hundred).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());
            BigDecimal value = quantity.multiply(price).setScale(decimals, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;

            // Calculate tax value and value
            if (tax.getType().equals("normal")) {
                // Same inclusive/exclusive split as the other loaders, e.g. 118.00 at 18%
                // inclusive gives 100.00 and 18.00.
                if (flag.isInclusiveTax()) {
                    BigDecimal valueExclusiveTax = value.multiply(hundred).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                }
            } else {
                if (tax.getType().equals("composed")) {
                    try {
                        // Composed taxes follow the same running-amount rules, storing each
                        // component's share.
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(hundred);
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
                                taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //component
                    try {
                        // Component taxes compound on the accumulated tax.
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(hundred);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            quantity = quantity.setScale(decimals, RoundingMode.HALF_UP);
            // The undiscounted price is kept on the record, as in the other loaders.
            price = price.add(discountAmount).setScale(decimals, RoundingMode.HALF_UP);
            value = value.setScale(decimals, RoundingMode.HALF_UP);

            Product product = new Product(item.getProduct());
            records.add(new CreditNoteProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(), decimals, product.getType(), product.getSku(), product.getPurchaseRate()));
        }
        brivomex.swingutils.SBTableUtilities.updateRowHeights(productsTable,SBJTable.defaultRowHeight);
        clientNoteArea.setText(creditNote.getCreditNoteNotes());
        internalNoteArea.setText(creditNote.getInternalNotes());
        if (creditNote.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(creditNote.getDiscount().toString());
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountPercentLabel.setVisible(discountCheckBox.isSelected());

        noDecimalQtyCheckBox.setSelected(creditNote.isQuantityNoDecimal());
        Invoice invoice = new Invoice(creditNote.getInvoice());
         invoiceSuggestField.selectItem(new AutosuggesterItem(invoice.getId(), invoice.getNumber(), invoice.getNumber(), invoice), invoice.getNumber());
        reasonComboBox.setSelectedIndex(creditNote.getReason());
        try {
            Date issue = creditNote.getIssueDate();
            issueDatePicker.setDate(issue);
            invoiceDatePicker.setDate(creditNote.getInvoiceIssueDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        // Applies the edited note's settings to the round-off and shipping controls and redraws
        // totals for the loaded rows.
        loadFlagSettings();
    }
    
    /**
     * Applies the flag to the round-off, shipping and note-label controls and then redraws totals.
     * When editing, the edited note's flag replaces whatever flag was loaded.
     */
    private void loadFlagSettings() {
        if (flag == null) {
            try {
                flag = brivomex.beans.Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(editedCreditNote != null) {
            flag = editedCreditNote.getFlag();
        }

        // Setting the round-off box fires its item listener, which redraws totals when the state
        // changes.
        roundOffCheckBox.setSelected(flag.isTotalWithoutDecimals());
        shippingCheckBox.setSelected(flag.isShowShipping());
        // The shipping field shows the flag's price at decimals places, e.g. 5 becomes 5.00 with
        // two decimals.
        shippingField.setText(flag.getShippingPrice().setScale(decimals, RoundingMode.HALF_UP).toPlainString());
        shippingField.setVisible(shippingCheckBox.isSelected());
        shippingAmountLabel.setVisible(shippingCheckBox.isSelected());
        if (flag.getClientNoteLabel() != null && !"".equals(flag.getClientNoteLabel())) {
            clientNoteLabel.setText(flag.getClientNoteLabel());
        }
        inclusiveTaxLabel.setVisible(flag.isInclusiveTax());
        updateTotals();
    }
    /**
     * Saves the current round-off and shipping choices as a new flag row (id 0) copied from the
     * current flag, makes it the application-wide flag, and returns the latest stored flag. On any
     * failure the current flag is returned unchanged.
     */
    private FlagEntity saveFlagSettings() {
        try {
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                // Shipping text that does not parse is saved as zero.
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimals, RoundingMode.HALF_UP);
            } catch (Exception e) {
            }
            Flag flagToSave = new Flag(flag);
            flagToSave.setId(0);
            flagToSave.setTotalWithoutDecimals(roundOffCheckBox.isSelected());
            flagToSave.setShowShipping(shippingCheckBox.isSelected());
            flagToSave.setShippingPrice(shippingPrice);

            brivomex.beans.Flag.saveFlag(Common.connection.getConnection(), flagToSave);
            Common.flag = flagToSave;
            return Flag.findLatestFlag(Common.connection.getConnection());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }
    
    /**
     * Re-runs validateAddButton on every text change in the product, tax, price and quantity
     * fields and on every key event in the product and tax fields, so ADD is enabled exactly while
     * the row is complete.
     */
    private void addInputListeners() {

        productSuggestField.getSbTextField().getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                validateAddButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateAddButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateAddButton();
            }
        });
        taxSuggestField.getSbTextField().getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                validateAddButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateAddButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateAddButton();
            }
        });
        productSuggestField.getSbTextField().addKeyListener(new java.awt.event.KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                validateAddButton();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                validateAddButton();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                validateAddButton();
            }
        });
        taxSuggestField.getSbTextField().addKeyListener(new java.awt.event.KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                validateAddButton();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                validateAddButton();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                validateAddButton();
            }
        });
        unitPriceField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                validateAddButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateAddButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateAddButton();
            }
        });
        quantityField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                validateAddButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateAddButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateAddButton();
            }
        });
    }
    
    /**
     * Enables ADD only when a product name is typed, the quantity is a non-zero number, the price
     * is a number, and a tax is selected unless taxation type 1 makes tax optional.
     */
    private void validateAddButton() {
        if (productSuggestField.getText().trim().isEmpty()) {
            addProductButton.setEnabled(false);
            return;
        }

        BigDecimal quantity = BigDecimal.ZERO;
        try {
            quantity = new BigDecimal(quantityField.getText());
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                throw new NumberFormatException("zero");
            }
        } catch (NumberFormatException e) {
            addProductButton.setEnabled(false);
            return;
        }

        try {
            new BigDecimal(unitPriceField.getText());
        } catch (NumberFormatException e) {
            addProductButton.setEnabled(false);
            return;
        }
        boolean taxNotMandatory = Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1;
        if (!taxNotMandatory) {
            AutosuggesterItem selectedItem = taxSuggestField.getSbTextField().getSelectedItem();
            if (selectedItem == null) {
                addProductButton.setEnabled(false);
                return;
            }
        }
        addProductButton.setEnabled(true);
    }
    
    /**
     * Shows "Mark as default" only when the note has text, and ticks it when the text equals the
     * stored default.
     */
    private void updateClientNoteDefault() {
        markDefaultCheckBox.setVisible(!clientNoteArea.getText().isEmpty());
        markDefaultCheckBox.setSelected(defaultNote.equals(clientNoteArea.getText()));
    }
    
    /**
     * Table model over the records list, with ten columns whose last one holds the edit/delete
     * buttons.
     */
    @SuppressWarnings("serial")
    public class ProductsTableModel extends brivomex.swingutils.SBArticoleTableModel {

        public ProductsTableModel() {
            columnNames = new String[]{"No.", "Product/Service", "Description", "UoM", "QTY", "Unit Price", "Value", "Discount", "Tax", "Action"};
            preferredColumnWidths = new int[]{30, 170, 170, 65, 55, 55, 60, 60, 40, 50};
        }

        /**
         * Only the action column is editable, so the buttons can receive clicks while data cells
         * are changed through the edit dialog.
         */
        public boolean isCellEditable(int row, int col) {

            return col == 9 - JDialogIssueCreditNote.this.hiddenColumns;

        }

        /**
         * Besides returning records, each call installs the edit/delete button cell on the last
         * column and reapplies column widths, so these run every time the table reads its data.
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
     * Products table with a fixed 35-pixel header; a double click on a row opens the same edit
     * dialog as the edit button.
     */
    @SuppressWarnings("serial")
    private class ProductsTable extends brivomex.swingutils.SBJTable {

        public ProductsTable() {
            super();
            getTableHeader().setMinimumSize(new Dimension(10, 35));
            getTableHeader().setPreferredSize(new Dimension(10, 35));
            getTableHeader().setMaximumSize(new Dimension(10000, 35));

            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked (MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        onEditClicked();
                    }
                }
            });
        }

        /**
         * Columns 1 and 3 use multi-line rendering, the action column keeps the default renderer
         * so its buttons show, and the rest use a plain label cell.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 1 || column == 3) {
                return new brivomex.swingutils.MultiLineCellRenderer(this);
            }
            if (column == 9 - hiddenColumns) {
                return super.getCellRenderer(row, column);
            }
            return new brivomex.swingutils.CellLabel();
        }

        /**
         * Columns 1 and 3 get a multi-line editor; other columns use the table's standard editor.
         */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 1 || column == 3) {
                return new brivomex.swingutils.MultiLineCellEditor(this);
            }
            return super.getCellEditor(row, column);
        }

        /**
         * After confirmation the selected row is removed through the model and totals are redrawn.
         */
        @Override
        public void onDeleteClicked() {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            
            int response = Messages.askQuestion(productsPanel, "Are you sure you want to delete this product?", "Confirmation");
            if (response == 0) {
                ptm.removeRow(getSelectedRow());
                updateTotals();
            }
        }

        /**
         * Opens the line editor for the selected row; if it reports a change, the line is
         * recomputed with the same discount and tax rules as addProduct and replaces the old
         * record in place.
         */
        @Override
        public void onEditClicked () {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            CreditNoteProductRecord cnrecord = (CreditNoteProductRecord) ptm.getData().get(getSelectedRow());
            Product product = cnrecord.getProduct();
            if (product == null) {
                Messages.showMessage(this, "Product not found", "Error");
                return;
            }

            // Quantity precision follows the no-decimals box, so an edited quantity of 2.5 becomes
            // 3 when it is ticked.
            int quantityPrecision = decimals;
            if (noDecimalQtyCheckBox.isSelected()) {
                quantityPrecision = 0;
            }
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(thisDialog, true, cnrecord.getProductName(), cnrecord.getDescription(), cnrecord.getQuantity(), quantityPrecision, cnrecord.getPrice(), cnrecord.getTax(), cnrecord.getDiscount(), cnrecord.getMeasuringUnit(), decimals, "Credit Note");
            jd.setVisible(true);
            if (jd.isModifyed()) {
                // Here the quantity is rounded before the value is computed, so the value matches
                // the displayed quantity.
                BigDecimal discountAmount = jd.getDiscount().divide(hundred).multiply(jd.getPrice());
                BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, RoundingMode.HALF_UP);
                BigDecimal price = jd.getPrice().subtract(discountAmount);
                Tax tax = jd.getTax();
                BigDecimal value = quantity.multiply(price).setScale(decimals, RoundingMode.HALF_UP);
                BigDecimal taxValue = BigDecimal.ZERO;
                List<TaxEntity> combined = null;
                // Inclusive tax splits the value, e.g. 118.00 at 18% into 100.00 and 18.00;
                // otherwise tax is added at the rate.
                if (tax.getType().equals("normal")) {
                    if (flag.isInclusiveTax()) {
                        BigDecimal valueExclusiveTax = value.multiply(hundred).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
                        value = valueExclusiveTax;
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                    }
                } else if (tax.getType().equals("composed")) {
                    // Composed taxes use the running-amount rules shared with the loaders.
                    try {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(hundred);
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
                                taxValue = value.multiply(tax.getTaxPercentage()).divide(hundred);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //component
                    try {
                        // Component taxes compound on the accumulated tax, as elsewhere.
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(hundred);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The new record keeps the undiscounted price (discount added back) and values
                // rounded to decimals.
                cnrecord = new CreditNoteProductRecord(product.getId(), product, jd.getProductName(), jd.getDescription(), quantity.toString(), quantityPrecision, price.add(discountAmount), value.setScale(decimals, RoundingMode.HALF_UP), taxValue.setScale(decimals, RoundingMode.HALF_UP), tax, jd.getDiscount().setScale(decimals, RoundingMode.HALF_UP), combined, jd.getMeasuringUnit(), decimals, product.getType(), product.getSku(), product.getPurchaseRate());
                ptm.replaceRow(cnrecord, getSelectedRow());
                updateTotals();
            }
        }

        /**
         * Sets preferred widths only when the model is an SBArticoleTableModel with widths and the
         * table has more than 10 − hiddenColumns columns; getRealCol maps each visible column to
         * its entry in the width array.
         */
        @Override
        public void applyPreferredColumnWidths() {

            if (!(this.getModel() instanceof SBArticoleTableModel)) {
                return;
            }
            SBArticoleTableModel tableModel = (SBArticoleTableModel) this.getModel();
            if (tableModel == null) {
                return;
            }
            if (tableModel.getPreferredColumnWidths() == null) {
                return;
            }
            if (this.getColumnCount() <= 10 - hiddenColumns) {
                return;
            }
            for (int i = 0; i < 10 - hiddenColumns; i++) {
                int j = tableModel.getRealCol(i);
                this.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[j]);
            }
        }
    }
    
    /**
     * Shows the "no products" panel with a grey border when the list is empty and hides it
     * otherwise, revalidating the products panel so the layout updates.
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
     * True only after loadForEdit has stored the edited note's id.
     */
    public boolean isEdit() {
        return formerId != 0;
    }
    
    /**
     * With text typed in the client field this only moves focus on, letting onClientFocusLost
     * handle the typed name; with an empty field it opens a blank client dialog and selects the
     * saved client.
     */
    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            if (!clientSuggestField.getText().isEmpty()) {
                if (focusOnNumber) {
                    numberField.requestFocus();
                } else {
                    productSuggestField.getSbTextField().requestFocus();
                }
                return;
            }
            JDialogClientData dlgClient = new JDialogClientData(JDialogIssueCreditNote.this, true);
            dlgClient.setVisible(true);
            if (dlgClient.saved) {
                Client c = dlgClient.getClient();
                clientSuggestField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                clientSuggestField.getSbTextField().transferFocus();
            }
        }
    };
    
    /**
     * Deletes the chosen client after confirmation; if removal throws, the client is soft-deleted
     * through its deleted flag instead. The pencil is hidden afterwards.
     */
    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Client c = (Client) item.getObj();
                if (Messages.askQuestion(JDialogIssueCreditNote.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning") == 0) {
                    try {
                        c.remove();
                    } catch (Exception e1) {
                        c.updateDeletedFlag(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueCreditNote.this, e1.getMessage(), "Error");
            }
            editClientIcon.setVisible(false);
        }
    };
    
    /**
     * Opens the product dialog, prefilled with the typed name only when no product has that name;
     * a saved product is selected and its details copied into the row.
     */
    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            ProductEntity pe = null;
            try {
                pe = brivomex.beans.Product.findByName(Common.connection.getConnection(), productSuggestField.getText());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            JDialogProductData dlg = new JDialogProductData(JDialogIssueCreditNote.this, true, (pe == null ? productSuggestField.getText() : ""));
            dlg.setVisible(true);
            if (dlg.isDirty()) {
                Product p = dlg.getProduct();
                productSuggestField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                fillProductFromSuggestion();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }
    };
    
    /**
     * Refuses to delete a product used by any row of this note, comparing ids; otherwise it
     * deletes after confirmation, falling back to the deleted flag when deletion throws.
     */
    class DeleteProductListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Product p = (Product) item.getObj();

                for (Record product : records) {
                    if (p.getId() == product.getId()) {
                        Messages.showMessage(JDialogIssueCreditNote.this, "Product is in use on this credit note.\nYou can't delete it.", "Error");
                        return;
                    }
                }
                if (Messages.askQuestion(JDialogIssueCreditNote.this, "Are you sure you want to delete product \"" + p.getName() + "\" ?", "Warning") == 0) {
                    try {
                        p.delete();
                    } catch (Exception e1) {
                        p.updateDeletedFlag(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueCreditNote.this, e1.getMessage(), "Error");
            }
        }
    };
    
    /**
     * Opens the tax dialog and selects the tax it returns, if any, with its text selected for
     * overwriting.
     */
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueCreditNote.this, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.resultTax;
            if (tax != null) {
                taxSuggestField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxSuggestField.getSbTextField().selectAll();
            }
        }
    };
    
    /**
     * Argument 1 from the client text field shows the edit pencil and 2 hides it; other
     * observables and values are ignored.
     */
    public void update(Observable o, Object arg) {             
        if (clientSuggestField.getSbTextField().isObservedBy(o)) {
            if ((Integer) arg == 1) {
                editClientIcon.setVisible(true);
            } else if ((Integer) arg == 2) {
                editClientIcon.setVisible(false);
            }
        }               
    } 
    
    /**
     * Invoice entry for a combo box: displays the invoice's full number when it has an entity,
     * otherwise the trimmed number text. Two items are equal when both the number text and the
     * invoice id match.
     */
    private class InvoiceComboBoxItem {
        private String invoiceNumber;
        private InvoiceEntity invoice;

        public InvoiceComboBoxItem(String invoiceNumber, InvoiceEntity invoice) {
            this.invoiceNumber = invoiceNumber;
            this.invoice = invoice;
        }

        public InvoiceEntity getInvoice() {
            return invoice;
        }

        public void setInvoice(InvoiceEntity invoice) {
            this.invoice = invoice;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }
        
        /**
         * An empty string is returned when both the entity and the number are null.
         */
        @Override
        public String toString() {
            if(invoice != null) {
                 Invoice i = new Invoice(invoice);
                 return i.getFullNumber();
            }
            return invoiceNumber != null ? invoiceNumber.trim() : "";
        }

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
            if (this.invoice == null ? other.invoice != null : this.invoice.getId() != other.invoice.getId()) {
                return false;
            }
            return true;
        }

        /**
         * Combines the number text and, when present, the invoice id with the multiplier 97, so
         * equal items hash alike.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 97 * hash + (this.invoiceNumber != null ? this.invoiceNumber.hashCode() : 0);
            if(invoice != null) {
                hash = 97 * hash + invoice.getId();
            }
            return hash;
        }
    };

  // Variables declaration//GEN-BEGIN:variables
  private javax.swing.JButton addProductButton;
  /**
   * Grey "Ship To" summary filled by updateClientAddress from the selected client's stored
   * address.
   */
  private javax.swing.JLabel clientAddressLabel;
  private javax.swing.JTextArea clientNoteArea;
  private javax.swing.JLabel clientNoteLabel;
  private javax.swing.JScrollPane clientNoteScroll;
  private javax.swing.JPanel clientBlockPanel;
  private javax.swing.JLabel clientLabel;
  private javax.swing.JPanel clientPanel;
  private brivomex.swingutils.autosuggesters.SBACPanelTextField clientSuggestField;
  private javax.swing.Box.Filler clientSpacer;
  private javax.swing.JPanel contentPanel;
  private javax.swing.JCheckBox discountCheckBox;
  private javax.swing.JTextField discountField;
  private javax.swing.JLabel discountPercentLabel;
  private javax.swing.JPanel discountPanel;
  private javax.swing.Box.Filler discountSpacer;
  private javax.swing.JLabel descriptionLabel;
  private javax.swing.JPanel datesPanel;
  private javax.swing.JLabel documentNumberLabel;
  private javax.swing.JPanel documentPanel;
  private javax.swing.JLabel editClientIcon;
  private javax.swing.JLabel invoiceNumberLabel;
  private javax.swing.JButton moreOptionsButton;
  /**
   * Hidden option whose state sets the quantity precision of rows and the note's no-decimal
   * quantity flag.
   */
  private javax.swing.JCheckBox noDecimalQtyCheckBox;
  private javax.swing.JLabel numberHelpIcon;
  private javax.swing.JPanel numberPanel;
  private javax.swing.Box.Filler optionsSpacer;
  private javax.swing.JLabel invoiceHelpIcon;
  private javax.swing.JPanel invoiceDatePanel;
  private javax.swing.JLabel invoiceDateLabel;
  private javax.swing.JTextField numberField;
  private javax.swing.JLabel privateNotesLabel;
  private javax.swing.JLabel productLabel;
  private javax.swing.JTextField productDescriptionField;
  private javax.swing.JSeparator productsSeparator;
  private javax.swing.JPanel productInputPanel;
  private javax.swing.JPanel productsPanel;
  private brivomex.swingutils.autosuggesters.SBACPanelTextField productSuggestField;
  private javax.swing.JTextField quantityField;
  private javax.swing.JLabel qtyLabel;
  private javax.swing.JComboBox reasonComboBox;
  private javax.swing.JCheckBox roundOffCheckBox;
  private javax.swing.Box.Filler smallSpacer;
  private javax.swing.JLabel subtotalNamesLabel;
  private javax.swing.JLabel subtotalValuesLabel;
  private javax.swing.JLabel taxLabel;
  private brivomex.swingutils.autosuggesters.SBACPanelTextField taxSuggestField;
  private javax.swing.JLabel totalLabel;
  private javax.swing.JLabel totalValueLabel;
  private javax.swing.JPanel totalsPanel;
  private javax.swing.JSeparator topSeparator;
  private javax.swing.JTextField unitPriceField;
  private javax.swing.JLabel unitPriceLabel;
  private javax.swing.JLabel uomLabel;
  private brivomex.swingutils.autosuggesters.SBACPanelTextField uomSuggestField;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel notesPanel;
  private brivomex.swingutils.JPanelNoResults noResultsPanel;
  private javax.swing.JCheckBox markDefaultCheckBox;
  private javax.swing.Box.Filler notesSpacer;
  private javax.swing.JPanel issueDatePanel;
  private javax.swing.JLabel issueDateLabel;
  private javax.swing.JLabel inclusiveTaxLabel;
  private javax.swing.JScrollPane internalNoteScroll;
  private javax.swing.Box.Filler wideSpacer;
  private javax.swing.JLabel labelsHelpIcon;
  private javax.swing.JCheckBox shippingCheckBox;
  private javax.swing.JTextField shippingField;
  private javax.swing.JLabel shippingAmountLabel;
  private javax.swing.JPanel shippingPanel;
  private javax.swing.JTextArea internalNoteArea;
  private javax.swing.JSeparator totalsSeparator;
  private javax.swing.JLabel reasonHelpIcon;
  private javax.swing.JLabel reasonLabel;
  private javax.swing.JPanel documentDataPanel;
  private javax.swing.JLabel documentDataLabel;
  private javax.swing.JPanel totalsInnerPanel;
  private javax.swing.JPanel totalsOuterPanel;
  private javax.swing.JButton previewButton;
  /**
   * Invoice picker; its suggester is limited to the current client's invoices by
   * onClientFocusLost.
   */
  private brivomex.swingutils.autosuggesters.SBACPanelTextField invoiceSuggestField;
  // End of variables declaration//GEN-END:variables
    
}
