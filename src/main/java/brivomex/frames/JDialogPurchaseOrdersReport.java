/*
 * Shows a filterable, paged report of purchase orders and lets the user view, edit, copy, delete,
 * convert to a bill, export, and annotate each order. The search widgets feed loadFilters, which
 * stores date bounds and LIKE patterns in fields. tableModel.loadInBackground then leads to
 * EstimatesReportModel.getData, which runs findPurchaseOrders and turns each entity into an
 * EstimateRecord. EstimatesReportTable picks a renderer or editor per cell and draws orders whose
 * valid-until date has passed in red. Row callbacks open the GST or plain dialogs, chosen by the
 * "gst_activated" flag, and afterwards either replace one row through updateRowFor or reload the
 * whole table. loadFilters must run before any load, because getData reads only the fields it
 * sets.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.frames.JDialogIssueGstBill;
import in.gardatec.gst.frames.JDialogIssueGstPurchaseOrder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Flag;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.PurchaseOrderConversion;
import brivomex.entities.PurchaseOrderEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.EstimateRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ButtonsPurchaseOrders;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.YesNoCellRenderer;
import brivomex.swingutils.YesNoNACellRenderer;
import brivomex.util.SBSwingUtils;

/**
 * Fills the centerPanel, totalText, tableModel and reportTable members that JDialogBaseReport
 * works with, and overrides its row callbacks (delete, view, edit, pay or convert, copy) with
 * purchase-order behaviour.
 */
@SuppressWarnings("serial")
public class JDialogPurchaseOrdersReport extends JDialogBaseReport{
    
    /**
     * Built in its field initializer, which runs before the constructor body, so it already exists
     * when initComponents passes it to the vendor field.
     */
    private SBACVendors vendorSuggester = new SBACVendors();
    
    /**
     * Column order matters: renderers and editors find columns by their index in this array.
     * Column 4 ("Valid Until") is read directly by the colouring renderers. Index 11 ("Type") is
     * the column added to hiddenColumns on narrow screens.
     */
    private static final String[] columnNames = new String[]{"No.","Vendor Name", "Document No.", "Issue Date", "Valid Until", "Amount", "Tax", "Total", "Private Notes", "Billed", "Emailed", "Type", "Action"} ;
    /**
     * List view of columnNames, used with indexOf to turn a header name into a column index.
     */
    private static final List<String> columnNameList = Arrays.asList(columnNames);
    /**
     * Hold the issue-date bounds. loadFilters reads them, and resetFilters moves them back to the
     * month of the latest issue date.
     */
    private SBDatePicker fromDatePicker;
    private SBDatePicker toDatePicker;
    /**
     * LIKE patterns ("%text%") built by loadFilters and read by getData when the query runs. They
     * keep the filter as it stood at the last Search, not the current text in the fields.
     */
    private String vendorFilter;
    private String numberFilter;
    /**
     * Issue-date bounds for the between clause. An empty picker is stored as the epoch or as
     * Long.MAX_VALUE, so the range is open on that side.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * Scale used to round Amount, Tax and Total. It stays 2 if the Flag lookup in the constructor
     * throws.
     */
    private int decimals = 2;
    /**
     * Quick search pattern. The value "%%" (empty text) tells findPurchaseOrders to use the normal
     * filters instead.
     */
    private String quickSearch;
    /**
     * Tooltip initial delay saved while the mouse is over a help icon, so it can be restored on
     * exit. Both help labels share it.
     */
    private int savedToolTipDelay = 0;
    /**
     * 1 on screens narrower than 1360 pixels, else 0. Subtracted from the Action column's index in
     * isCellEditable and getCellRenderer, to match the one column (index 11) placed in
     * hiddenColumns under the same screen test.
     */
    private int columnOffset = 0;
    
    /**
     * Widgets created and laid out in initComponents. Several panels are moved into resultsPanel
     * by the constructor afterwards.
     */
    private javax.swing.JButton exportButton;
    private javax.swing.JButton newOrderButton;
    private javax.swing.JButton resetButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JLabel andLabel;
    private javax.swing.JLabel expiryNoteLabel;
    private javax.swing.JLabel quickSearchHelpLabel;
    private javax.swing.JLabel quickSearchLabel;
    private javax.swing.JLabel issuedBetweenLabel;
    private javax.swing.JLabel labelHelpLabel;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JLabel resultsLabel;
    private javax.swing.JLabel searchHeadingLabel;
    private javax.swing.JLabel vendorNameLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel criteriaPanel;
    private javax.swing.JPanel dateSearchPanel;
    private javax.swing.JPanel expiryNotePanel;
    private javax.swing.JPanel fieldsPanel;
    private javax.swing.JPanel fromDatePanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel quickSearchPanel;
    private javax.swing.JPanel resultsHeaderPanel;
    private javax.swing.JPanel resultsPanel10;
    private javax.swing.JPanel searchBoxPanel;
    private javax.swing.JPanel searchButtonPanel;
    private javax.swing.JPanel searchHeaderPanel;
    private javax.swing.JPanel tableBorderPanel;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JPanel toDatePanel;
    private javax.swing.JTextField numberField;
    private javax.swing.JTextField quickSearchField;
    /**
     * Text field with vendor-name suggestions. Its inner text field is read by loadFilters and
     * cleared by resetFilters.
     */
    private brivomex.swingutils.autosuggesters.SBACPanelTextField vendorField;
    /**
     * Panel shown in place of tablePanel when a search finds nothing; both are handed to
     * showResults.
     */
    private brivomex.swingutils.JPanelNoResults noResultsPanel14;    // End of variables declaration//GEN-END:variables
    
    /**
     * Builds the widgets first, then the filters, then the model and table. loadFilters reads the
     * date pickers, and the model's getData reads the fields loadFilters sets, so neither step can
     * move earlier.
     */
    public JDialogPurchaseOrdersReport(Frame parent, boolean modal) {
        super(parent, modal);
        
        // On screens under 1360 pixels wide, columnOffset accounts for the column hidden in
        // getData, and extra takes 20 pixels from the vendor column.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int extra = 0;
        if(dim.width < 1360){
            columnOffset = 1;
            extra = 20;
        }
        
        // Every column from index 2 on gives up 4 pixels, and column 1 (vendor name) receives the
        // total. For example, 11 columns times 4 is 44, so vendor becomes 160 + 44 = 204, or 184
        // when extra is 20. The total width changes only by extra.
        int[] PREFERRED_COLUMN_WIDTHS = new int[]{ 20, 160, 75, 80, 80, 80, 65, 80, 115, 55, 45, 60, 80 };
        int all = 0;
        for(int i=0; i<PREFERRED_COLUMN_WIDTHS.length;i++){
            if(i > 1){
                PREFERRED_COLUMN_WIDTHS[i] = PREFERRED_COLUMN_WIDTHS[i]-4;
                all += 4;
            }
        }
        PREFERRED_COLUMN_WIDTHS[1] = PREFERRED_COLUMN_WIDTHS[1]+all-extra;
        
        // Must precede the picker setup below, because fromDatePanel and toDatePanel are created
        // here.
        initComponents();
        this.setLocationRelativeTo(parent);
        
        // Set before EstimatesReportTable is built, because the table receives centerPanel in its
        // constructor.
        this.centerPanel = tablePanel;
        
        // The default range is the whole month of the latest issue date. Only the day field
        // changes, so both dates keep the time of day of that latest issue date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(PurchaseOrder.getLatestIssueDate(Common.connection));
        cal.set(Calendar.DAY_OF_MONTH,1);
        Date firstDateOfMonth = cal.getTime();
        
        // getActualMaximum gives 28 to 31 depending on the month, so the end date is that month's
        // last day. For example, a latest date on day 14 of a 30-day month gives day 1 to day 30.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfMonth = cal.getTime();
        
        fromDatePicker = new SBDatePicker(firstDateOfMonth);
        toDatePicker = new SBDatePicker(lastDateOfMonth);
        fromDatePanel.add(fromDatePicker);
        toDatePanel.add(toDatePicker);
        fromDatePicker.setHorizontalAlignment(JTextField.CENTER);
        toDatePicker.setHorizontalAlignment(JTextField.CENTER);
        
        // Stores the initial filters before the model exists, so its first getData already queries
        // the default month.
        loadFilters();
        
        this.totalText = "PURCHASE ORDERS";
        this.tableModel = new EstimatesReportModel(columnNames, columnNames, PREFERRED_COLUMN_WIDTHS);
        // reportTable uses AUTO_RESIZE_OFF so the preferred widths computed above are kept rather
        // than squeezed to fit.
        this.reportTable = new EstimatesReportTable(centerPanel);
        reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // tablePanel and noResultsPanel14 are the pair this report switches between for results
        // and no results.
        showResults(tablePanel, noResultsPanel14, true);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // A Swing component has one parent, so adding buttonPanel here takes it out of mainPanel,
        // where initComponents placed it. It moves into the results area on row 0, anchored east.
        resultsPanel.addComponent(this.buttonPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 1;gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        // resultsPanel10, which holds the red expiry note, moves out of expiryNotePanel into row 1
        // of the results area, spanning two columns.
        resultsPanel.addComponent(this.resultsPanel10, gridBagConstraints);
        
        this.setLocationRelativeTo(parent);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents((Container) this);
        
        // The decimal setting comes from the latest Flag row. If the lookup fails, the error is
        // only printed and the default scale of 2 stays.
        try {
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SBSwingUtils.closeOnEscape(this);
    }
    
    @Override
    public void onRowDelete(int row){
        // The visible row index is mapped through resultsPanel.getRealRow before its record is
        // read, as in every other row callback here.
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        try {
            // Nothing changes unless askQuestion returns 0.
            if (Messages.askQuestion(this, "Are you sure you want to delete this purchase order?", "Confirmation") == 0) {
                // Deletion is a soft delete: deleted is set to "y" for this id, and
                // findPurchaseOrders keeps only rows with deleted = "n", so the order disappears
                // from the next load.
                Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderEntity.class);
                UpdateBuilder<PurchaseOrderEntity, Integer> updateBuilder = dao.updateBuilder();
                updateBuilder.updateColumnValue("deleted", "y");
                updateBuilder.where().eq("id", id);
                updateBuilder.update();
                
                glassPane.showMessage("You have successfully deleted the purchase order!");
                tableModel.refresh();
            }  
        } catch(Exception ex){
            glassPane.showError("This operation could not be completed!");
        }
    }
    
    @Override
    public void onRowView(int row){
        // Ignores clicks on rows past the page size or past the model's real data. This same guard
        // opens onRowEdit, onRowPayOrConvert and onRowCopy.
        if (row < resultsPanel.pagingModel.getPageSize() && resultsPanel.getRealRow(row) < (this.tableModel).getRealSize()) {
            // The newest order is read before and after the preview. A change of id between the
            // two reads shows the preview produced a new order.
            PurchaseOrder lastPO = null;
            try {
                lastPO = PurchaseOrder.getLatest(Common.connection.getConnection());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            Integer id = getRow(resultsPanel.getRealRow(row)).getId();
            PurchaseOrder e = new PurchaseOrder(id);
            ReportGenerator r = new ReportGenerator(e);
            r.showPreview(null, this);

            PurchaseOrder lastPO2 = null;
            try {
                lastPO2 = PurchaseOrder.getLatest(Common.connection.getConnection());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // If either lookup failed, the row is left untouched. Otherwise the row is
            // overwritten: with the newer order when the ids differ, or with a fresh load of the
            // viewed order so any change made during the preview shows.
            if (lastPO != null && lastPO2 != null) {
                if (lastPO.getId() != lastPO2.getId()) {
                    updateRowFor(lastPO2, resultsPanel.getRealRow(row));
                } else {
                    updateRowFor(new PurchaseOrder(id), resultsPanel.getRealRow(row));
                }
            }
        }
    }
    
    @Override
    public void onRowEdit(int row){
        if (row < resultsPanel.pagingModel.getPageSize() && resultsPanel.getRealRow(row) < (this.tableModel).getRealSize()) {
            EstimateRecord record = (EstimateRecord) getRow(resultsPanel.getRealRow(row));
            PurchaseOrder purchaseOrder = new PurchaseOrder(record.getId());
            
            // With GST active, the gates run in order: an order without a GST type is refused,
            // then one whose taxation type does not match the company's, then free installs get
            // the premium prompt. The first failing gate returns.
            if("true".equals(Common.config.getFlag("gst_activated")) && purchaseOrder.getGstType() == null){
                Messages.showWarningMessage(this, "You can not edit old types of Purchase Order.", "Warning");
                return;
            }
            
            if("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(purchaseOrder)){
                Messages.showWarningMessage(this, "You can not edit a Purchase Order that created on another taxation type", "Warning");
                return;
            }
            
            // Only the value "free" of the "india" flag counts as unpaid; any other value passes.
            boolean bPaid = !(Common.config.getFlag("india").equals("free"));
            if(!bPaid){
                // Option 1 is "Go Premium", which opens the registration dialog. Both choices then
                // return without editing.
                if(1 == Messages.askWarningOptions(null, "<html><center>This is a Premium only feature.</center></html>", "Information", new String[]{"Cancel","Go Premium"}, "Go Premium")){
                    new JDialogRegister(new JDialog(), true, true).setVisible(true);
                }
                return;
            }
            
            // The dialogs are modal, so setVisible blocks until they close. The saved order is
            // non-null only when the user saved, and only then is the row replaced.
            if("true".equals(Common.config.getFlag("gst_activated"))){
                JDialogIssueGstPurchaseOrder jd = new JDialogIssueGstPurchaseOrder(this, true, purchaseOrder, false);
                jd.setVisible(true);
                if(jd.purchaseOrder != null){
                    updateRowFor(jd.purchaseOrder, resultsPanel.getRealRow(row));
                } 
            } else {
                JDialogIssuePurchaseOrder jd = new JDialogIssuePurchaseOrder(this, true, purchaseOrder, false);
                jd.setVisible(true);
                if (jd.savedOrder != null) {
                    updateRowFor(jd.savedOrder, resultsPanel.getRealRow(row));
                }
            }
        }
    }
    
    @Override
    public void onRowPayOrConvert(int row){
        if (row < resultsPanel.pagingModel.getPageSize() && resultsPanel.getRealRow(row) < (this.tableModel).getRealSize()) {
            EstimateRecord record = (EstimateRecord) getRow(resultsPanel.getRealRow(row));
            Integer id = record.getId();

            try {
                // An order that already has a conversion record needs confirmation before a second
                // conversion. If the lookup itself throws, the error is printed and the conversion
                // goes ahead.
                if(PurchaseOrderConversion.findByPurchaseOrderId(Common.connection.getConnection(), id) != null){
                    if (Messages.askQuestion(this, "You have already converted the selected purchase order to a bill. Do you wish to continue?", "Confirmation") != 0) {
                        return;
                    }
                }
            } catch (SQLException ex) {
               ex.printStackTrace();
            }

            // Unlike edit and copy, conversion has no GST-type or premium gate. Only the
            // taxation-type check applies, and only with GST active.
            PurchaseOrder purchaseOrder = new PurchaseOrder(id);
            
            if("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(purchaseOrder)){
                Messages.showWarningMessage(this, "You can not convert a Purchase Order that created on another taxation type to a bill.", "Warning");
                return;
            }
            
            // The GST or plain bill dialog is seeded from this order and shown modally.
            if("true".equals(Common.config.getFlag("gst_activated"))){
                JDialogIssueGstBill dlg = new JDialogIssueGstBill(this, true, purchaseOrder);
                dlg.setVisible(true);
            } else {
                JDialogIssueBill dlg = new JDialogIssueBill(this, true, purchaseOrder);
                dlg.setVisible(true);
            }
            // The row is refreshed whether or not a bill was saved. updateRowFor runs a new
            // conversion lookup, so the Billed column turns "Yes" once a bill exists.
            updateRowFor(purchaseOrder, resultsPanel.getRealRow(row));
        }
    }
    
    @Override
    public void onRowCopy(int row){
        if (row < resultsPanel.pagingModel.getPageSize() && resultsPanel.getRealRow(row) < (this.tableModel).getRealSize()) {
            Integer id = getRow(resultsPanel.getRealRow(row)).getId();
            PurchaseOrder purchaseOrder = new PurchaseOrder(id);
            
            // Same gates, in the same order, as onRowEdit.
            if("true".equals(Common.config.getFlag("gst_activated")) && purchaseOrder.getGstType() == null){
                Messages.showWarningMessage(this, "You can not copy old types of purchase order.", "Warning");
                return;
            }
            
            if("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(purchaseOrder)){
                Messages.showWarningMessage(this, "You can not copy a purchase order that created on another taxation type", "Warning");
                return;
            }
            
            boolean bPaid = !(Common.config.getFlag("india").equals("free"));
            if(!bPaid){
                if(1 == Messages.askWarningOptions(null, "<html><center>This is a Premium only feature.</center></html>", "Information", new String[]{"Cancel","Go Premium"}, "Go Premium")){
                    new JDialogRegister(new JDialog(), true, true).setVisible(true);
                }
                return;
            }
            
            if("true".equals(Common.config.getFlag("gst_activated"))){
                // The last argument true opens the dialog as a copy. A saved copy is a new order,
                // not a change to this row, so the whole table is reloaded instead of one row
                // being replaced.
                JDialogIssueGstPurchaseOrder jd = new JDialogIssueGstPurchaseOrder(this, true, purchaseOrder, true);
                jd.setVisible(true);
                if(jd.purchaseOrder != null){
                    tableModel.loadInBackground();
                }
            } else {
                JDialogIssuePurchaseOrder jd = new JDialogIssuePurchaseOrder(this, true, purchaseOrder, true);
                jd.setVisible(true);
                if(jd.savedOrder != null){
                    tableModel.loadInBackground();
                }
            }
        }
    }
    
    /**
     * Rebuilds one EstimateRecord the same way getData does and swaps it into the given model row.
     * It runs no query for the list and leaves the expiry note as it is.
     */
    void updateRowFor(PurchaseOrder purchaseOrder, Integer row){ 
        // Values are rounded half up to the configured scale. For example, 12.345 with decimals 2
        // gives 12.35, and with decimals 0 gives 12.
        BigDecimal totalNoTax = purchaseOrder.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal totalTax = purchaseOrder.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal totalAll = purchaseOrder.getTotalAll().setScale(decimals, RoundingMode.HALF_UP);

        // The billed status is "Yes" when a conversion record exists for the id and "No" when none
        // does. It stays "N/A" if the lookup throws.
        String billedStatus = "N/A";
        try {
            if (PurchaseOrderConversion.findByPurchaseOrderId(Common.connection.getConnection(),
                            purchaseOrder.getId()) != null) {
                billedStatus = "Yes";
            }
            else {
                billedStatus = "No";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The argument order must match the EstimateRecord built in getData, since both feed the
        // same columns.
        EstimateRecord ir = new EstimateRecord(purchaseOrder.getId(),
                purchaseOrder.getVendorName(),
                purchaseOrder.getNumber(),
                purchaseOrder.getIssueDate(),
                purchaseOrder.getValidUntil(),
                totalNoTax, totalTax, totalAll,
                purchaseOrder.getInternalNotes(),
                billedStatus,
                purchaseOrder.isSent(),
                purchaseOrder.getType());

        tableModel.replaceRow(ir, row);
    }
    
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        mainPanel = new javax.swing.JPanel();
        searchButtonPanel = new javax.swing.JPanel();
        searchBoxPanel = new javax.swing.JPanel();
        criteriaPanel = new javax.swing.JPanel();
        searchHeaderPanel = new javax.swing.JPanel();
        searchHeadingLabel = new javax.swing.JLabel();
        searchButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        fieldsPanel = new javax.swing.JPanel();
        vendorNameLabel = new javax.swing.JLabel();
        numberLabel = new javax.swing.JLabel();
        numberField = new javax.swing.JTextField();
        // Takes the vendorSuggester field, which is already set because field initializers run
        // before the constructor body.
        vendorField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(vendorSuggester, false, false);
        dateSearchPanel = new javax.swing.JPanel();
        toDatePanel = new javax.swing.JPanel();
        fromDatePanel = new javax.swing.JPanel();
        issuedBetweenLabel = new javax.swing.JLabel();
        quickSearchPanel = new javax.swing.JPanel();
        quickSearchField = new javax.swing.JTextField();
        quickSearchHelpLabel = new javax.swing.JLabel();
        andLabel = new javax.swing.JLabel();
        quickSearchLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        newOrderButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        tableBorderPanel = new javax.swing.JPanel();
        resultsPanel10 = new javax.swing.JPanel();
        tablePanel = new javax.swing.JPanel();
        expiryNotePanel = new javax.swing.JPanel();
        expiryNoteLabel = new javax.swing.JLabel();
        resultsHeaderPanel = new javax.swing.JPanel();
        resultsLabel = new javax.swing.JLabel();
        labelHelpLabel = new javax.swing.JLabel();
        noResultsPanel14 = new brivomex.swingutils.JPanelNoResults();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Purchase Orders Report");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground(new java.awt.Color(229, 235, 242));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        searchBoxPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        searchBoxPanel.setLayout(new java.awt.GridBagLayout());

        searchHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        searchHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new java.awt.GridBagLayout());

        searchHeadingLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        searchHeadingLabel.setText("Search Purchase Orders");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchHeadingLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        searchBoxPanel.add(searchHeaderPanel, gridBagConstraints);

        criteriaPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        criteriaPanel.setLayout(new java.awt.GridBagLayout());

        searchButtonPanel.setLayout(new java.awt.GridBagLayout());

        // ImageIcon with a file name loads from a path relative to the working directory, so icons
        // only appear when the program starts from the folder holding images.
        searchButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        // Search applies the typed filters; Reset below only refills them and does not reload.
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                search(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchButtonPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new javax.swing.ImageIcon("./images/buttons/refresh.png")); // NOI18N
        resetButton.setText("Reset");
        resetButton.setName("bReset"); // NOI18N
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetFilters(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchButtonPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        criteriaPanel.add(searchButtonPanel, gridBagConstraints);

        fieldsPanel.setLayout(new java.awt.GridBagLayout());

        vendorNameLabel.setText("Vendor Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(vendorNameLabel, gridBagConstraints);

        numberLabel.setText("Purchase Order Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(numberLabel, gridBagConstraints);

        numberField.setMaximumSize(new java.awt.Dimension(160, 20));
        numberField.setMinimumSize(new java.awt.Dimension(160, 20));
        numberField.setName("tfInvoiceNumber"); // NOI18N
        numberField.setPreferredSize(new java.awt.Dimension(160, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(numberField, gridBagConstraints);

        vendorField.setMaximumSize(new java.awt.Dimension(160, 20));
        vendorField.setMinimumSize(new java.awt.Dimension(160, 20));
        vendorField.setName("tfClientName"); // NOI18N
        vendorField.setPreferredSize(new java.awt.Dimension(160, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(vendorField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        criteriaPanel.add(fieldsPanel, gridBagConstraints);

        dateSearchPanel.setLayout(new java.awt.GridBagLayout());

        toDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        toDatePanel.setName("tfData"); // NOI18N
        toDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        // The date panels start empty. The constructor adds the SBDatePicker instances to them
        // later. With LINE_AXIS, each picker fills its panel across.
        toDatePanel.setLayout(new javax.swing.BoxLayout(toDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        // ipadx widens each date cell by 120 pixels beyond the panel's small preferred width of
        // 10.
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        dateSearchPanel.add(toDatePanel, gridBagConstraints);

        fromDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        fromDatePanel.setName("tfData"); // NOI18N
        fromDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        fromDatePanel.setLayout(new javax.swing.BoxLayout(fromDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        dateSearchPanel.add(fromDatePanel, gridBagConstraints);

        issuedBetweenLabel.setText("Issued Between");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        dateSearchPanel.add(issuedBetweenLabel, gridBagConstraints);

        quickSearchPanel.setLayout(new java.awt.GridBagLayout());

        quickSearchField.setMaximumSize(new java.awt.Dimension(200, 20));
        quickSearchField.setMinimumSize(new java.awt.Dimension(200, 20));
        quickSearchField.setName("tfQuickSearch"); // NOI18N
        quickSearchField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        quickSearchPanel.add(quickSearchField, gridBagConstraints);

        quickSearchHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        quickSearchHelpLabel.setToolTipText("Search purchase orders by product name, notes for vendor and private notes");
        quickSearchHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Hovering over the help icon makes tooltips appear at once; leaving restores the saved
        // delay.
        quickSearchHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onQuickSearchHelpEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onQuickSearchHelpExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 2, 5, 5);
        quickSearchPanel.add(quickSearchHelpLabel, gridBagConstraints);

        // The quick search row sits on row 2, under the date row, and spans the three grid columns
        // holding the pickers and "and".
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        dateSearchPanel.add(quickSearchPanel, gridBagConstraints);

        andLabel.setText("and");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        dateSearchPanel.add(andLabel, gridBagConstraints);

        quickSearchLabel.setText("Quick Search");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        dateSearchPanel.add(quickSearchLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        criteriaPanel.add(dateSearchPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchBoxPanel.add(criteriaPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        mainPanel.add(searchBoxPanel, gridBagConstraints);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        newOrderButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        newOrderButton.setForeground(new java.awt.Color(35, 130, 165));
        newOrderButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page.png")); // NOI18N
        newOrderButton.setText("New Purchase Order");
        newOrderButton.setName("bNewInvoice"); // NOI18N
        newOrderButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createPurchaseOrder(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        buttonPanel.add(newOrderButton, gridBagConstraints);

        exportButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page_export.png")); // NOI18N
        exportButton.setText("Export");
        exportButton.setName("bExport"); // NOI18N
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportToExcel(evt);
            }
        });
        // Default constraints place Export in the next relative cell of buttonPanel, beside New
        // Purchase Order.
        buttonPanel.add(exportButton, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // This placement in mainPanel is temporary. The constructor moves buttonPanel into
        // resultsPanel.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(buttonPanel, gridBagConstraints);

        tableBorderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        tableBorderPanel.setLayout(new java.awt.GridBagLayout());

        expiryNotePanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        expiryNotePanel.setLayout(new java.awt.GridBagLayout());

        tablePanel.setName("tableInvoices"); // NOI18N
        tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        expiryNotePanel.add(tablePanel, gridBagConstraints);

        resultsPanel10.setForeground(new java.awt.Color(255, 0, 0));
        resultsPanel10.setLayout(new java.awt.GridBagLayout());

        expiryNoteLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        expiryNoteLabel.setForeground(new java.awt.Color(255, 0, 0));
        // Hidden by loadFilters before each search and shown again by getData when a loaded
        // order's valid-until date is on or before now.
        expiryNoteLabel.setText("*Purchase Orders in red have expired or will expire today.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        resultsPanel10.add(expiryNoteLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        expiryNotePanel.add(resultsPanel10, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        tableBorderPanel.add(expiryNotePanel, gridBagConstraints);

        resultsHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        resultsHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new java.awt.GridBagLayout());

        resultsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        resultsLabel.setText("Results");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        labelHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        labelHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        labelHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        labelHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onLabelHelpExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onLabelHelpEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(labelHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        tableBorderPanel.add(resultsHeaderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 15, 15);
        mainPanel.add(tableBorderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        // This panel shares the content pane with mainPanel; showResults in the constructor
        // decides which one shows.
        noResultsPanel14.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel14, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void createPurchaseOrder(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createPurchaseOrder
        // The dialog is modal. After it closes, the filters are re-read from the fields and the
        // table reloads whether or not an order was saved, so unsubmitted filter edits also take
        // effect.
        if("true".equals(Common.config.getFlag("gst_activated"))){
            JDialogIssueGstPurchaseOrder po = new JDialogIssueGstPurchaseOrder(this, true);
            po.setVisible(true);
        } else {
            JDialogIssuePurchaseOrder po = new JDialogIssuePurchaseOrder(this, true);
            po.setVisible(true);
        }
        loadFilters();
        tableModel.loadInBackground();
    }//GEN-LAST:event_createPurchaseOrder

    private void search(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_search
        // loadFilters must come first: the background load reads the fields it fills.
        loadFilters();
        tableModel.loadInBackground();
    }//GEN-LAST:event_search

    private void resetFilters(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetFilters
        try {
            // Puts the pickers back to the month of the latest issue date, as the constructor
            // does. setDate can throw PropertyVetoException, which is only printed, and the text
            // fields are cleared anyway.
            Calendar cal = Calendar.getInstance();
            cal.setTime(PurchaseOrder.getLatestIssueDate(Common.connection));
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDateOfMonth = cal.getTime();

            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date lastDateOfMonth = cal.getTime();
            fromDatePicker.setDate(firstDateOfMonth);
            toDatePicker.setDate(lastDateOfMonth);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        // Only the widgets are reset. The stored filters and the table keep the last search until
        // Search is pressed.
        quickSearchField.setText("");
        numberField.setText("");
        vendorField.getSbTextField().setText("");
    }//GEN-LAST:event_resetFilters

    private void exportToExcel(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportToExcel
        // Suggests a relative file name. The chooser resolves it against its starting directory.
        String filename = "PurchaseOrders.xls";
        File file = new File(filename);
        JFileChooser efc = new JFileChooser();
        efc.setSelectedFile(file);

        // Nothing is written unless the user approves the save dialog and, for an existing file,
        // confirms the overwrite.
        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();
            if (file.exists()) {
                if (Messages.askQuestion(this, "The file already exists. Would you like to overwrite?", "Save file") != 0) {
                    return;
                }
            }

            try {
                ArrayList<Integer> idList = new ArrayList<>();
                for (int i = 0; i < tableModel.getData().size(); i++) {
                    idList.add(tableModel.getRow(i).getId());
                }

                // The sheet title is built as company name, ": ", from date, " - ", to date. An
                // empty picker prints "*", so an open start date gives "Name: * - " followed by
                // the end date.
                StringBuilder sb = new StringBuilder();
                sb.append(Common.companyDetails.getName());
                sb.append(": ");
                sb.append(fromDatePicker.getDate() == null ? "*" : Common.monthDayYearFormat.format(fromDatePicker.getDate()));
                sb.append(" - ");
                sb.append(toDatePicker.getDate() == null ? "*" : Common.monthDayYearFormat.format(toDatePicker.getDate()));
                // With GST active, the exporter using purchaseOrderTaxFields is chosen; otherwise
                // the exporter using purchaseOrderFields. Both receive the same ids and title.
                if ("true".equals(Common.config.getFlag("gst_activated"))) {
                    Export.exportPurchaseOrdersWithTax(file, NameType.purchaseOrderTaxFields, idList, sb.toString());
                } else {
                    Export.exportPurchaseOrders(file, NameType.purchaseOrderFields, idList, sb.toString());
                }
                glassPane.showMessage("Export complete!");
            } catch (Exception e) {
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
    }//GEN-LAST:event_exportToExcel

    private void onQuickSearchHelpEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onQuickSearchHelpEntered
        // ToolTipManager.sharedInstance is shared by the whole application, so the zero delay
        // affects every component until mouse exit. The current delay is saved only when it is
        // above 0, so entering twice in a row keeps the earlier value instead of saving 0.
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay()>0?ToolTipManager.sharedInstance().getInitialDelay():savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_onQuickSearchHelpEntered

    private void onQuickSearchHelpExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onQuickSearchHelpExited
        // A saved value of 0 means nothing was ever saved, so the delay is left as it is.
        if(savedToolTipDelay>0){
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }//GEN-LAST:event_onQuickSearchHelpExited

    private void onLabelHelpEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onLabelHelpEntered
        // Same save-and-zero step as onQuickSearchHelpEntered, using the same savedToolTipDelay
        // field.
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay()>0?ToolTipManager.sharedInstance().getInitialDelay():savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_onLabelHelpEntered

    private void onLabelHelpExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onLabelHelpExited
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }//GEN-LAST:event_onLabelHelpExited
    
    private void loadFilters(){
        // The expiry note starts hidden; getData turns it on again if any loaded order has
        // expired.
        expiryNoteLabel.setVisible(false);
        vendorFilter = vendorField.getSbTextField().getText();
        numberFilter = numberField.getText();
        // An empty picker becomes the earliest or latest possible Date, so the between clause does
        // not limit that side.
        fromDate = fromDatePicker.getDate() == null ? new Date(0):fromDatePicker.getDate();
        toDate = toDatePicker.getDate() == null ? new Date(Long.MAX_VALUE):toDatePicker.getDate();
        quickSearch = quickSearchField.getText();
        
        // The text is wrapped for a LIKE substring match: "12" becomes "%12%". Empty text gives
        // "%%", which matches any non-null value. A % or _ typed by the user also acts as a
        // wildcard.
        vendorFilter = "%"+vendorFilter+"%";
        numberFilter = "%"+numberFilter+"%";
        quickSearch = "%"+quickSearch+"%";
    }
    
    /**
     * The report query: non-deleted purchase orders issued between the dates (or with no issue
     * date) whose vendor name and number match the LIKE patterns. A quick search pattern other
     * than "%%" replaces those filters and matches private notes, vendor notes and product names
     * instead.
     */
    static List<PurchaseOrderEntity> findPurchaseOrders(Date fromDate, Date toDate, String vendorFilter,
            String numberFilter, String quickSearch) throws SQLException {
        // A DAO is created for each call from the shared connection source; nothing is cached
        // between searches.
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderEntity.class);
        // Rows with a null issue_date pass no matter what the date range is. ORMLite groups
        // the chained clauses left to right, so (no date OR in range) is ANDed with the
        // other filters. Numbers are sorted as integers, so "10" sorts above "9" within the
        // same issue date.
        // The typed text is bound through SelectArg, so a quote in a name or number cannot
        // break the SQL.
        SelectArg selectVendor = new SelectArg(vendorFilter);
        SelectArg selectNumber = new SelectArg(numberFilter);
        Where<PurchaseOrderEntity, Integer> condition = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where().isNull("issue_date").or().between("issue_date", fromDate, toDate).and().like("vendor_name", selectVendor).and().like("number", selectNumber).and().eq("deleted", "n");
        PreparedQuery<PurchaseOrderEntity> prepare = condition.prepare();
        // The quick search query is built without orderByRaw, so its results are not sorted by
        // issue date or number. It also ignores the date range and the vendor and number patterns.
        if (quickSearch != null && !quickSearch.equals("%%")) {
            // The SelectArgs are created empty and filled after the where chain is built. ORMLite
            // reads their values when the query runs, so setting them later works.
            SelectArg selectQuick1 = new SelectArg();
            SelectArg selectQuick2 = new SelectArg();
            SelectArg selectQuick3 = new SelectArg();
            Dao<PurchaseOrderProductEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderProductEntity.class);
            QueryBuilder<PurchaseOrderProductEntity, Integer> queryBuilder = productDao.queryBuilder();
            // The product subquery returns only purchase_order_id, so its rows can feed in("id",
            // ...) on the order table.
            queryBuilder = queryBuilder.selectColumns("purchase_order_id");
            queryBuilder.setWhere(productDao.queryBuilder().where().like("name", selectQuick1));
            // ORMLite groups these clauses left to right, so the deleted check is ANDed with
            // the whole OR chain (notes OR notes OR product match) built before it.
            condition = dao.queryBuilder().where().like("internal_notes", selectQuick2).or().like("purchase_order_notes", selectQuick3).or().in("id", queryBuilder).and().eq("deleted", "n");
            // The same pattern is matched against product name, internal notes and purchase order
            // notes.
            selectQuick1.setValue(quickSearch);
            selectQuick2.setValue(quickSearch);
            selectQuick3.setValue(quickSearch);
            prepare = condition.prepare();
        }
        // Returns whichever prepared query was built last: the filtered one, or the quick search
        // one when a quick pattern was given.
        return dao.query(prepare);
    }

    /**
     * Model whose getData runs the query for the current filter fields, then rebuilds columns,
     * paging, header renderers and the action buttons.
     */
    public class EstimatesReportModel extends JDialogBaseReport.ReportTableModel {
        public EstimatesReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths){
            super(columnNames, columns, preferredColumnWidths, null, null);
        }
        
        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> results = new ArrayList<>();
            try {
                List<PurchaseOrderEntity> query = findPurchaseOrders(fromDate, toDate, vendorFilter, numberFilter, quickSearch);
                
                for (PurchaseOrderEntity po : query) {
                    // Same rounding as updateRowFor: half up to the configured decimals.
                    BigDecimal totalNoTax = po.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
                    BigDecimal totalTax = po.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
                    BigDecimal totalAll = po.getTotalAll().setScale(decimals, RoundingMode.HALF_UP);

                    // Each order costs one more query to find its conversion record. A failed
                    // lookup leaves "N/A", as in updateRowFor.
                    String billedStatus = "N/A";
                    try {
                        if (PurchaseOrderConversion.findByPurchaseOrderId(
                                Common.connection.getConnection(), po.getId()) != null) {
                            billedStatus = "Yes";
                        } else {
                            billedStatus = "No";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EstimateRecord ir = new EstimateRecord(po.getId(),
                            po.getVendorName(),
                            po.getNumber(),
                            po.getIssueDate(),
                            po.getValidUntil(),
                            totalNoTax, totalTax, totalAll,
                            po.getInternalNotes(),
                            billedStatus,
                            po.isSent(),
                            po.getType());
                    // new Date() includes the time of day, so an order valid until midnight today
                    // already counts as expired. That matches the note's "expired or will expire
                    // today".
                    if ((po.getValidUntil() != null) && (po.getValidUntil().compareTo(new Date()) <= 0)) {
                        expiryNoteLabel.setVisible(true);
                    }
                    results.add(ir);
                }
                
                // On screens under 1360 pixels wide, selectedIndexes is replaced by the set {11},
                // the Type position. This is the column columnOffset accounts for.
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                if(dim.width <  1360){
                    selectedIndexes = new TreeSet<Integer>();
                    selectedIndexes.add(11);
                }
                
                hiddenColumns.addAll(selectedIndexes);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            
            hiddenColumns.addAll(selectedIndexes);
            // A structure change rebuilds the table's columns, which drops per-column renderers.
            // The steps below therefore re-attach the Action buttons and header renderers after
            // every load.
            this.fireTableStructureChanged();
            
            if(resultsPanel != null){
                resultsPanel.resetToFirstPageStructure();
            }
            
            // The last visible column is the Action column; ButtonsPurchaseOrders is attached to
            // it by index.
            if(reportTable != null && reportTable.getColumnCount() > 0){
                new ButtonsPurchaseOrders(reportTable, reportTable.getColumnCount()-1);
            }
            
            // The header renderer goes on every column except the last (Action), and the preferred
            // widths are applied again to the new columns.
            if(reportTable != null){
                for(int i = 0; i < reportTable.getColumnCount()-1; i++){
                    reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                }
                reportTable.applyPreferredColumnWidths();
            }
            
            return results;
        }
        
        @Override
        public boolean isCellEditable(int row, int col) {
            // Only Action and Private Notes are editable. Action is 12 on wide screens and 11 when
            // a column is hidden. Private Notes is 8 either way, since the hidden column comes
            // after it.
            return col == Arrays.asList(columnNames).indexOf("Action")-columnOffset
                 || col == Arrays.asList(columnNames).indexOf("Private Notes");
        }
    }
    
    /**
     * Table that makes Private Notes an editable multi-line cell saved straight to the database.
     * It draws trailing rows in bold and expired orders in red.
     */
    public class EstimatesReportTable extends JDialogBaseReport.ReportTable{
        public EstimatesReportTable(JPanel p){
            super(p);
        }
        
        @Override
        public TableCellEditor getCellEditor(final int row, final int column){
            // The last rows of the page get no editor: 2 of them when all real rows fit on one
            // page, 3 otherwise. For example, 15 orders with a page size of 20 gives 2, and 25
            // orders gives 3.
            int diff = resultsPanel.pagingModel.getRealRowCount() <= resultsPanel.pagingModel.pageSize ? 2 : 3;
            if(row >= getRowCount()-diff){
                return null;
            }
            
            // A new editor and listener are built on every call, even for columns that end up
            // using the superclass editor.
            MultiLineCellEditor mle = new ColoredBasicMultiLineCellEditor(reportTable);
            // When editing stops, the note is written to internal_notes for the row's order id.
            // The cached record is then patched and the row repainted, so the change shows without
            // re-running the query.
            mle.addCellEditorListener(new CellEditorListener() {
                @Override
                public void editingStopped(ChangeEvent e) {
                    try {
                        MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                        int id;
                        id = ((EstimatesReportModel) tableModel).getId(
                                resultsPanel.getRealRow(mle.getRow()));
                        // The note text goes through a SelectArg, so quotes and other characters
                        // in it are bound as a value rather than pasted into the SQL.
                        SelectArg selectNote = new SelectArg();
                        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderEntity.class);
                        UpdateBuilder<PurchaseOrderEntity, Integer> updateBuilder = dao.updateBuilder();
                        updateBuilder.updateColumnValue("internal_notes", selectNote);
                        updateBuilder.where().eq("id", id);
                        selectNote.setValue(mle.getCellEditorValue().toString());
                        updateBuilder.update();

                        tableModel.getRow(resultsPanel.getRealRow(mle.getRow())).values[7] = mle.getCellEditorValue().toString();
                        tableModel.fireTableRowsUpdated(resultsPanel.getRealRow(mle.getRow()),
                                resultsPanel.getRealRow(mle.getRow()));
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        glassPane.showError("This operation could not be completed!");
                    }
                }

                // Cancelling leaves both the database and the cached row unchanged.
                @Override
                public void editingCanceled(ChangeEvent e) {
                    
                }
            });
            
            // Only the Private Notes column uses the multi-line editor; other columns fall back to
            // the superclass editor.
            if(column == columnNameList.indexOf("Private Notes")){
                return mle;
            }
            return super.getCellEditor(row, column);
        } 
        
        @Override
        public TableCellRenderer getCellRenderer(final int row, final int column){
            // diff counts the bold trailing rows. A single page gives 2. The last of several pages
            // gives 3. An earlier page gives 2 plus the extra 1 in the test below, so also 3.
            int diff = resultsPanel.pagingModel.getRowCount() == resultsPanel.pagingModel.pageSize ? 2: 3;
            if (resultsPanel.pagingModel.getRowCount() >= resultsPanel.pagingModel.pageSize) {
                diff = 2;
            }

            if (resultsPanel.pagingModel.getPageCount() == 1
                    && resultsPanel.pagingModel.getRowCount() <= resultsPanel.pagingModel.pageSize) {
                diff = 2;
            }

            if (resultsPanel.pagingModel.getPageCount() > 1
                    && resultsPanel.pagingModel.getPageOffset() == resultsPanel.pagingModel.getPageCount() - 1) {
                diff = 3;
            }

            // For example, on a single page of 12 table rows, rows 10 and 11 are bold. On a middle
            // page of 23 rows, rows 20 to 22 are bold.
            if (row >= getRowCount() - diff
                    - (resultsPanel.pagingModel.getPageOffset() != resultsPanel.pagingModel.getPageCount() - 1 ? 1 : 0)) {
                return new BoldCellLabel();
            }
            
            
            // Emailed and Billed use their Yes/No renderers only for non-empty cells. A stored "1"
            // means sent, and the Billed text ("Yes", "No" or "N/A") is passed through as is.
            if (columnNameList.indexOf("Emailed") == column && !getValueAt(row, column).equals("")) {
                boolean sent =
                        resultsPanel.pagingModel.getValueAt(row, column).toString().equals("1");
                return new YesNoCellRenderer(sent);
            }
            
            if (columnNameList.indexOf("Billed") == column && !getValueAt(row, column).equals("")) {
                String text = resultsPanel.pagingModel.getValueAt(row, column).toString();
                return new YesNoNACellRenderer(text);
            }
            
            // Private Notes is always drawn by the multi-line renderer, even on bold trailing rows
            // that already returned above.
            if(columnNameList.indexOf("Private Notes") == column){
                return new ColoredBasicMultiLineCellRenderer(reportTable);
            }
            
            // Remaining data cells, except Action, get the expiry-colouring label. Action and
            // anything left go to the superclass renderer.
            if(column != columnNameList.indexOf("Action")-columnOffset && row < getRowCount()-diff){
                return new ColoredCellLabel();
            }
            
            return super.getCellRenderer(row, column);
        }

        /**
         * getCellRenderer creates a new instance for each call, so a red foreground never carries
         * over to another cell.
         */
        public class ColoredCellLabel extends CellLabel{
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                // Column 4 of the paging model holds Valid Until. A non-empty value is cast to
                // Date, and any date on or before now turns the text red.
                Object row = resultsPanel.pagingModel.getValueAt(r, 4);
                if(row != null && !row.toString().isEmpty()){
                    Date d = (Date)row;
                    if(d.compareTo(new Date()) <= 0){
                        cl.setForeground(Color.RED);
                    }
                }
                // Column 1 (vendor name) is left-aligned; other columns keep CellLabel's
                // alignment.
                if(c == 1){
                    this.setHorizontalAlignment(JLabel.LEFT);
                }
                return cl;
            }
        }
        
        /**
         * Used for the trailing rows: the same label, made bold and one point larger.
         */
        public class BoldCellLabel extends CellLabel{
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                cl.setFont(new Font(cl.getFont().getName(),Font.BOLD,cl.getFont().getSize()+1));
                return cl;
            }
        }
        
        public class ColoredBasicMultiLineCellRenderer extends BasicMultiLineCellRenderer {
            public ColoredBasicMultiLineCellRenderer(SBJTable t){
                super(t);
            }
            
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                JTextPane mcr = (JTextPane)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                // Reads Valid Until from column 4 and, when it is on or before now, sets the
                // "selected" style's foreground to red. That style then replaces the paragraph
                // attributes of the note text.
                Object row = resultsPanel.pagingModel.getValueAt(r, 4);
                Date d = row != null && !row.toString().isEmpty() ? ((Date)row): new Date();
                if(d.compareTo(new Date()) <= 0){
                    Style style = mcr.getStyle("selected");
                    StyleConstants.setForeground(style, Color.RED);
                    mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
                }
                return mcr;
            }
        }
        
        /**
         * Editor counterpart of ColoredBasicMultiLineCellRenderer, so an expired order's note
         * stays red while being edited.
         */
        public class ColoredBasicMultiLineCellEditor extends MultiLineCellEditor {
            public ColoredBasicMultiLineCellEditor(SBJTable t){
                super(t);
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                JTextPane ed = (JTextPane)super.getTableCellEditorComponent(table, value, isSelected, row, column);
                // Same column 4 check and red style as the renderer, applied to the editing pane.
                Object rowData = resultsPanel.pagingModel.getValueAt(row, 4);
                Date d = rowData != null && !rowData.toString().isEmpty() ? ((Date)rowData): new Date();
                if(d.compareTo(new Date()) <= 0){
                    Style style = ed.getStyle("selected");
                    StyleConstants.setForeground(style, Color.RED);
                    ed.getStyledDocument().setParagraphAttributes(0, 0, style, true);
                }
                return ed;
            }
        }
    }

    /**
     * True when exactly one of the company and the order has a taxation type, or both have one
     * with different int values. For example, company 1 and order 2 gives true, and both null
     * gives false.
     */
    private boolean isTaxationMismatch(PurchaseOrder purchaseOrder) {
        return (Common.companyDetails.getTaxationType() == null && purchaseOrder.getCompanyDetails().getTaxationType() != null)
                || (Common.companyDetails.getTaxationType() != null && purchaseOrder.getCompanyDetails().getTaxationType() == null)
                || (Common.companyDetails.getTaxationType() != null
                        && Common.companyDetails.getTaxationType().intValue() != purchaseOrder.getCompanyDetails().getTaxationType().intValue());
    }
    
}
