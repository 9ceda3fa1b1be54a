/*
 * Shows a searchable, paged report of expenses and lets the user filter, create, edit,
 * soft-delete, annotate and export them. The search fields are copied into stored LIKE patterns
 * and date bounds by loadSearchFilters only when Search, Reset, a save or an edit calls it.
 * ExpensesReportModel.getData then passes that stored snapshot to findExpenses, which queries the
 * expense table through ORMLite and turns each row into an ExpenseRecord. Row actions arrive
 * through the overridden onRow callbacks, and ExportsReportTable picks per-cell editors and
 * renderers, writing Private Notes edits straight to the database. loadSearchFilters reads the
 * date pickers, so the constructor creates them before taking the first snapshot.
 */
package in.gardatec.gst.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.frames.records.ExpenseRecord;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Expense;
import brivomex.beans.Flag;
import brivomex.entities.ExpenseEntity;
import brivomex.entities.ExpenseItemEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.JDialogBaseReport;
import brivomex.frames.JDialogRegister;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.ButtonsExpenses;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.DoubleClickActionListener;
import brivomex.swingutils.InvoiceNumberCellRenderer;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Report dialog for expenses: it fills the base report's tableModel, reportTable, centerPanel and
 * totalText, and answers the row delete and edit callbacks with expense-specific behaviour.
 */
public class JDialogExpensesReport extends JDialogBaseReport {
    
    private final static long serialVersionUID = -5509127968425416424L;
    
    /**
     * Static, so it is built once when the class loads and shared by every dialog instance;
     * initComponents hands it to the vendor name field.
     */
    private static final SBACVendors vendorSuggester = new SBACVendors();
    /**
     * Reads Common.connection when the class is first initialised, not each time a dialog opens,
     * and is shared by every instance through the city field.
     */
    private static final SBACCities citySuggester = new SBACCities(Common.connection, 1);
    
    /**
     * Serves as the header titles and, passed twice to the model, as the column keys. The ten
     * entries line up with the ten preferred widths in the constructor. Several methods find a
     * column by looking its title up in this array, so renaming a title changes which column is
     * editable or specially rendered.
     */
    private static final String[] columnTitles = new String[]{"No.", "Vendor Name", "Expense No.", "Issue Date", "Amount", "Tax", "Total", "Private Notes", "Fisc Year", "Action"};
    /**
     * Created in the constructor after initComponents, seeded with the first and last day of the
     * month of the latest issue date; loadSearchFilters, onReset and onExport read or set their
     * dates.
     */
    private SBDatePicker fromDatePicker, toDatePicker;
    
    /**
     * Stored filter snapshot that getData passes to findExpenses, written only by
     * loadSearchFilters; typing in a field changes nothing until Search, Reset or a reload calls
     * it. Both strings hold LIKE patterns wrapped in %, so a blank field gives %% and matches any
     * value.
     */
    private String vendorNameFilter, expenseNumberFilter;
    /**
     * Bounds for the issue_date between condition; a blank picker becomes new Date(0) or new
     * Date(Long.MAX_VALUE), so the range is open on that side.
     */
    private Date issuedFrom, issuedTo;
    /**
     * Quick-search pattern; the value %% from a blank field tells findExpenses to skip the
     * quick-search query.
     */
    private String quickSearchFilter;
    /**
     * ToolTipManager initial delay saved while the pointer is over a help icon, so it can be put
     * back on exit; 0 means no delay has been saved yet.
     */
    private int tooltipDelay = 0;
    /**
     * Scale for every money value in the records; stays 2 unless the latest flag's decimals
     * replace it in the constructor, and remains 2 if that lookup throws.
     */
    private int decimals = 2;
    /**
     * Text the vendor's billing city must contain, ignoring case. Only onCityFocusLost and onReset
     * set it, not loadSearchFilters, so it applies from the next load after the city field loses
     * focus. An empty value keeps every city.
     */
    private String cityFilter = "";
    /**
     * One-shot switch: getData reads it, resets it to false and passes the value it read, so the
     * no-fiscal-year listing applies to a single load only.
     */
    private boolean nullFiscalYearFilter = false;
    
    /**
     * Creates new form JDialogExpensesReport
     */
    public JDialogExpensesReport(Frame parent, boolean modal) {
        // Lays out the form, seeds the date range from the latest expense, takes the first filter
        // snapshot, reads the decimal setting, and then builds the model and table that the base
        // report shows.
        super(parent, modal);
        // One width per entry of columnTitles, in the same order; adding a column means adding a
        // width here too.
        int PREFFERED_COLUMN_WIDTHS[] = {25, 130, 65, 80, 70, 70, 70, 80, 50, 95};
        initComponents();
        setLocationRelativeTo(parent);
        
        // centerPanel must point at tablePanel before ExportsReportTable is built, because the
        // table constructor receives it.
        centerPanel = tablePanel;
        
        // The default range is the whole month of the latest issue date: a latest expense on the
        // 14th of a 30-day month gives the 1st and the 30th. getActualMaximum returns the real
        // month length, so February ends on the 28th or 29th.
        Calendar cal = Calendar.getInstance();
        cal.setTime(Expense.latestIssueDate(Common.connection));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDateOfMonth = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfMonth = cal.getTime();
        
        fromDatePicker = new SBDatePicker(firstDateOfMonth);
        toDatePicker = new SBDatePicker(lastDateOfMonth);
        fromDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        toDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        
        toDatePanel.add(fromDatePicker);
        fromDatePanel.add(toDatePicker);
        
        // Must come after the pickers are created, since loadSearchFilters reads both of their
        // dates.
        loadSearchFilters();
        
        // A failed flag lookup is only logged; decimals then keeps its default of 2.
        try {
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        
        this.totalText = "EXPENSES";
        
        // Column titles double as column keys; the model's getData runs findExpenses with the
        // filter fields taken above.
        this.tableModel = new ExpensesReportModel(columnTitles, columnTitles, PREFFERED_COLUMN_WIDTHS);
        this.reportTable = new ExportsReportTable(centerPanel);
        // With AUTO_RESIZE_OFF, JTable keeps the preferred widths and scrolls horizontally instead
        // of squeezing the ten columns into the visible width.
        this.reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        showResults(tablePanel, noResultsPanel6, true);
        
        reportTable.clearDoubleClickListeners();
        // Double-clicking a row runs onEditClicked instead of the inherited double-click
        // behaviour.
        reportTable.addDoubleClickListener(new DoubleClickActionListener(-1){
            @Override
            public void actionPerformed(ActionEvent e) {
                reportTable.onEditClicked();
            }
        });
        
        // Hands buttonsPanel, which initComponents first laid out in mainPanel, to the results
        // panel with an east anchor and small weights.
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		resultsPanel.addComponent(buttonsPanel, gridBagConstraints);
                
        setLocationRelativeTo(parent);
        
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents(this);
        
        SBSwingUtils.closeOnEscape(this);
    }

    @Override
    public void onRowDelete(int row) {
        // Returns without asking when the view row lies past the page size or maps through
        // getRealRow to an index at or beyond the model's real size. This limits deletion to rows
        // that have a record behind them.
        if(row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) return;
        
        Integer id = this.getRow(resultsPanel.getRealRow(row)).getId();
        try {
            if(Messages.askQuestion(this, "Are you sure you want to delete this expense?", "Confirmation") == JOptionPane.YES_OPTION){
                // Soft delete: the database row stays and only its deleted column becomes "y".
                // findExpenses keeps only rows where deleted is "n", so the refresh drops the
                // expense from the list.
                Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ExpenseEntity.class);
                UpdateBuilder<ExpenseEntity, Integer> updateBuilder = dao.updateBuilder();
                updateBuilder.updateColumnValue("deleted", "y");
                updateBuilder.where().eq("id", id);
                updateBuilder.update();
                glassPane.showMessage("You have successfully deleted the expense!");
                tableModel.refresh();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            glassPane.showError("This operation could not be completed!");
        }
        
    }

    @Override
    public void onRowView(int row) {
        
    }

    @Override
    public void onRowEdit(int row) {
        
        // Same guard as onRowDelete: only rows that map to a loaded record can be edited.
        if(row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= this.tableModel.getRealSize()) return;
        // The latest expense is read before and after the edit dialog so the method can tell
        // whether it changed while the dialog was open. A failed lookup leaves null, and a null on
        // either side skips every refresh below.
        Expense lastExpense = null;
        try {
            lastExpense = Expense.findLast(Common.connection.getConnection());
        } catch ( Exception ex) {
        }
        
        Integer id = this.getRow(resultsPanel.getRealRow(row)).getId();
        Expense expense = new Expense(id);
        // Every value of the "india" flag other than "free" counts as paid here.
        boolean bPaid = !Common.config.getFlag("india").equals("free");
        
        // Free users get a two-button warning. Index 1 is "Go Premium", which opens the
        // registration dialog, and either choice returns without opening the editor.
        if (!bPaid) {
            if (1 == Messages.askWarningOptions(null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium")) {
                new JDialogRegister( new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        
        final JDialogIssueGstExpense jd = new JDialogIssueGstExpense(this, true, expense, false);
        jd.setVisible(true);
        
        // The success message depends only on isEdited; the table refresh below does not depend on
        // it and runs once both latest-expense lookups have succeeded.
        if(jd.isEdited()) {
            this.glassPane.showMessage("You have successfully edited the expense!");
        }
        Expense lastExpense2 = null;
        try {
            lastExpense2 = Expense.findLast(Common.connection.getConnection());
        } catch ( Exception ex) {
        }
        
        // A different latest id means the set of expenses changed, so the filters are re-read from
        // the fields and the whole list reloads. Otherwise only this row is rebuilt from a freshly
        // loaded Expense(id).
        if (lastExpense != null && lastExpense2 != null) {
            if(lastExpense.getId() != lastExpense2.getId()){
                loadSearchFilters();
                tableModel.loadInBackground();
            } else {
                replaceRecordRow(new Expense(id), resultsPanel.getRealRow(row));
            }
        }
    }

    @Override
    public void onRowPayOrConvert(int row) {
        
    }

    @Override
    public void onRowCopy(int row) {
        
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds a search box (vendor, expense number, city, date range, quick search) above a
        // results box, wires the buttons and mouse and focus listeners to the handlers below, and
        // packs the dialog.
        mainPanel = new javax.swing.JPanel();
        searchPanel = new javax.swing.JPanel();
        searchHeaderPanel = new javax.swing.JPanel();
        searchExpensesLabel = new javax.swing.JLabel();
        criteriaPanel = new javax.swing.JPanel();
        searchButtonsPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        vendorFormPanel = new javax.swing.JPanel();
        vendorNameLabel = new javax.swing.JLabel();
        expenseNumberLabel = new javax.swing.JLabel();
        expenseNumberField = new javax.swing.JTextField();
        // vendorNameField and cityField are autosuggest panels backed by the static suggesters;
        // the handlers read and clear their text through getSbTextField().
        vendorNameField = new SBACPanelTextField(vendorSuggester, false, false);
        cityLabel = new javax.swing.JLabel();
        cityField =  new SBACPanelTextField(citySuggester, false, false);
        issuedPanel = new javax.swing.JPanel();
        fromDatePanel = new javax.swing.JPanel();
        toDatePanel = new javax.swing.JPanel();
        issuedBetweenLabel = new javax.swing.JLabel();
        quickSearchPanel = new javax.swing.JPanel();
        quickSearchField = new javax.swing.JTextField();
        quickSearchHelpLabel = new javax.swing.JLabel();
        andLabel = new javax.swing.JLabel();
        quickSearchLabel = new javax.swing.JLabel();
        buttonsPanel = new javax.swing.JPanel();
        newExpenseButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        resultsPanel4 = new javax.swing.JPanel();
        tableContainer = new javax.swing.JPanel();
        tablePanel = new javax.swing.JPanel();
        resultsHeaderPanel = new javax.swing.JPanel();
        resultsLabel = new javax.swing.JLabel();
        resultsHelpLabel = new javax.swing.JLabel();
        noResultsPanel6 = new JPanelNoResults();

        // DISPOSE_ON_CLOSE releases the dialog's window resources when the user closes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Expenses Report");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground(new java.awt.Color(229, 235, 242));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        searchPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        searchHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        searchHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new java.awt.GridBagLayout());

        searchExpensesLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        searchExpensesLabel.setText("Search Expenses");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchExpensesLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        searchPanel.add(searchHeaderPanel, gridBagConstraints);

        criteriaPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        criteriaPanel.setLayout(new java.awt.GridBagLayout());

        searchButtonsPanel.setLayout(new java.awt.GridBagLayout());

        // ImageIcon given a file name resolves it against the working directory, so the images
        // folder must sit where the program is started. A file that does not exist gives an empty
        // icon rather than an exception.
        searchButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        // Search only re-reads the fields and reloads; see onSearch.
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSearch(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchButtonsPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new javax.swing.ImageIcon("./images/buttons/refresh.png")); // NOI18N
        resetButton.setText("Reset");
        resetButton.setName("bReset"); // NOI18N
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onReset(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchButtonsPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        criteriaPanel.add(searchButtonsPanel, gridBagConstraints);

        vendorFormPanel.setLayout(new java.awt.GridBagLayout());

        vendorNameLabel.setText("Vendor Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        vendorFormPanel.add(vendorNameLabel, gridBagConstraints);

        expenseNumberLabel.setText("Expense Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        vendorFormPanel.add(expenseNumberLabel, gridBagConstraints);

        expenseNumberField.setMaximumSize(new java.awt.Dimension(160, 20));
        expenseNumberField.setMinimumSize(new java.awt.Dimension(160, 20));
        expenseNumberField.setName("tfInvoiceNumber"); // NOI18N
        expenseNumberField.setPreferredSize(new java.awt.Dimension(160, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        vendorFormPanel.add(expenseNumberField, gridBagConstraints);

        vendorNameField.setMaximumSize(new java.awt.Dimension(160, 20));
        vendorNameField.setMinimumSize(new java.awt.Dimension(160, 20));
        vendorNameField.setName("tfClientName"); // NOI18N
        vendorNameField.setPreferredSize(new java.awt.Dimension(160, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        vendorFormPanel.add(vendorNameField, gridBagConstraints);

        cityLabel.setText("City");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        vendorFormPanel.add(cityLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        vendorFormPanel.add(cityField, gridBagConstraints);
        cityField.setName("tfCity");
        cityField.setPreferredSize(new java.awt.Dimension(75, 20));
        // The city filter is updated only when this field loses focus, not on each key press.
        cityField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onCityFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        criteriaPanel.add(vendorFormPanel, gridBagConstraints);

        issuedPanel.setLayout(new java.awt.GridBagLayout());

        fromDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        fromDatePanel.setName("tfData"); // NOI18N
        fromDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        fromDatePanel.setLayout(new javax.swing.BoxLayout(fromDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        issuedPanel.add(fromDatePanel, gridBagConstraints);

        toDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        toDatePanel.setName("tfData"); // NOI18N
        toDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        toDatePanel.setLayout(new javax.swing.BoxLayout(toDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        issuedPanel.add(toDatePanel, gridBagConstraints);

        issuedBetweenLabel.setText("Issued Between");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        issuedPanel.add(issuedBetweenLabel, gridBagConstraints);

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
        quickSearchHelpLabel.setToolTipText("Search expenses by product name, notes for vendor and private notes");
        quickSearchHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Entering the help icon shows its tooltip at once by zeroing the shared initial delay,
        // and leaving restores the saved delay.
        quickSearchHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                suspendTooltipDelay(evt);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                restoreTooltipDelay(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 2, 5, 5);
        quickSearchPanel.add(quickSearchHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        issuedPanel.add(quickSearchPanel, gridBagConstraints);

        andLabel.setText("and");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        issuedPanel.add(andLabel, gridBagConstraints);

        quickSearchLabel.setText("Quick Search");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        issuedPanel.add(quickSearchLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        criteriaPanel.add(issuedPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(criteriaPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        // mainPanel holds the search box in row 0, the results box in row 1 and the buttons in row
        // 4.
        mainPanel.add(searchPanel, gridBagConstraints);

        buttonsPanel.setLayout(new java.awt.GridBagLayout());

        newExpenseButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        newExpenseButton.setForeground(new java.awt.Color(35, 130, 165));
        newExpenseButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page.png")); // NOI18N
        newExpenseButton.setText("New Expense");
        newExpenseButton.setName("bNewInvoice"); // NOI18N
        newExpenseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewExpense(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonsPanel.add(newExpenseButton, gridBagConstraints);

        exportButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page_export.png")); // NOI18N
        exportButton.setText("Export");
        exportButton.setName("bExport"); // NOI18N
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExport(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonsPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(buttonsPanel, gridBagConstraints);

        resultsPanel4.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        resultsPanel4.setLayout(new java.awt.GridBagLayout());

        tableContainer.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        tableContainer.setLayout(new java.awt.GridBagLayout());

        tablePanel.setName("tableInvoices"); // NOI18N
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        tableContainer.add(tablePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsPanel4.add(tableContainer, gridBagConstraints);

        resultsHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        resultsHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new java.awt.GridBagLayout());

        resultsLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        resultsHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        resultsHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        resultsHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Same delay handling as the quick-search help icon, through the parallel results handlers
        // that share the tooltipDelay field.
        resultsHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                restoreResultsTooltipDelay(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                suspendResultsTooltipDelay(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        resultsPanel4.add(resultsHeaderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 15, 15);
        mainPanel.add(resultsPanel4, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        noResultsPanel6.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // noResultsPanel6 shares cell 0,0 of the content pane with mainPanel; the constructor's
        // showResults call receives both tablePanel and this panel.
        getContentPane().add(noResultsPanel6, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes set above; the constructor then centres
        // it on the parent.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void onNewExpense(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onNewExpense
        // Creating expenses needs the value "premium" for the "india" flag. Other users see the
        // upgrade offer, and choosing option 1 opens registration with licences that depend on the
        // flag.
        boolean premium = Common.config.getFlag("india").equals("premium");
        if(!premium && 1 == Messages.askHtmlWarningOptions(this,
                "This feature is only available with Inventory license.<br /><a href=\"https://www.product.example/upgrade-inventory-lp.html?utm_source=upgrade-inv-link&utm_medium=product&utm_campaign=upgrade\">View benefits of upgrading.</a>",
                "Information", new String[]{"Cancel", "Activate Inventory"},
                "Go Premium Inventory")) {
            
            // For "free", both the plain yearly and the inventory licence are offered with the
            // second (index 1) preselected; for "paid", only the upgrade is listed with index 0.
            // Any other value passes null licences. replace swaps every x in the label, so a price
            // string of 500 gives "PREMIUM Yearly - 500 INR".
            String india = Common.config.getFlag("india");
            String[] licenses = null;
            int selected = 0;
            
            if (india.equals("free")) {
                String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x",Common.premiumInventoryPrice);
                String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);
                licenses = new String[]{ yearly,  yearlyInventory};
                selected = 1;
            } else if (india.equals("paid")) {
                String yearlyOnlyInventory = "Inventory Upgrade Yearly - x INR"
                        .replace("x", Common.inventoryUpgradePrice);
                licenses = new String[]{ yearlyOnlyInventory};
            }
            
            new JDialogRegister(new JDialog(), true, licenses, selected).setVisible(true);
        } else if(premium){
            // After a save the filters are re-read from the fields and the list reloaded, so the
            // new expense shows if it matches them.
            JDialogIssueGstExpense issueDialog = new JDialogIssueGstExpense(this, true);
            issueDialog.setVisible(true);
            if(issueDialog.isSaved()){
                loadSearchFilters();
                this.tableModel.loadInBackground();
            }
        }
        
    }//GEN-LAST:event_onNewExpense

    /**
     * Text typed since the last search takes effect only here, when the fields are copied into the
     * filter snapshot.
     */
    private void onSearch(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSearch
        //re-query data
        loadSearchFilters();
        this.tableModel.loadInBackground();
    }//GEN-LAST:event_onSearch

    private void onReset(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onReset
        // Restores the constructor's default month range, clears every text filter including the
        // city, and reloads. A PropertyVetoException from a picker is only logged, and the fields
        // are still cleared and the list reloaded.
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(Expense.latestIssueDate(Common.connection));
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDateOfMonth = cal.getTime();
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date lastDateOfMonth = cal.getTime();
            
            fromDatePicker.setDate(firstDateOfMonth);
            toDatePicker.setDate(lastDateOfMonth);
            
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        quickSearchField.setText("");
        expenseNumberField.setText("");
        vendorNameField.getSbTextField().setText("");
        // Cleared here directly because loadSearchFilters does not touch cityFilter, and clearing
        // the field's text alone would keep the old filter.
        cityFilter = "";
        cityField.getSbTextField().setText("");
        loadSearchFilters();
        this.tableModel.loadInBackground();
    }//GEN-LAST:event_onReset

    private void onExport(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onExport
        // The default target is the remembered folder plus Expenses.xls. The folder is stored with
        // a trailing "/", so plain concatenation forms the path. With no stored folder the bare
        // name is relative to the working directory.
        StringBuilder sb = new StringBuilder();
        try {
            String path = Common.config.getFlag("reports_save_path");
            if (path != null && !"".equals(path)) {
                sb.append(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sb.append("Expenses.xls");
        File file = new File(sb.toString());
        
        JFileChooser efc = new JFileChooser();
        efc.setSelectedFile(file);
        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();
            
            // Declining the overwrite question cancels the export. Otherwise the chosen file's
            // folder, with a trailing "/", is saved as the next default before writing starts.
            if (file.exists() && Messages.askQuestion(this, "The file already exists. Would you like to overwrite?",
                    "Save file") != JOptionPane.YES_OPTION) {
                return;
            } else {
                Common.config.setFlag("reports_save_path", file.getParent() + "/");
            }
            try {
                // getData runs findExpenses with the stored filter snapshot on each call, so the
                // ids cover the whole result of the last search, not only the visible page. Each
                // call also resets the results panel to its first page and reapplies the column
                // setup.
                ArrayList<Integer> idList = new ArrayList<>();
                for (int i = 0; i < this.tableModel.getData().size(); i++) {
                    idList.add(this.tableModel.getRow(i).getId());
                }
                
                // The subtitle is the company name, a colon, then the date range in month-day-year
                // format, with * standing for a blank picker, as in "Name: * - <to date>".
                StringBuilder interval = new StringBuilder();
                interval.append(Common.companyDetails.getName()).append(": ");
                
                if (fromDatePicker.getDate() == null) {
                    interval.append("*");
                } else {
                    interval.append(Common.monthDayYearFormat.format(fromDatePicker.getDate()));
                }
                interval.append(" - ");
                
                if (toDatePicker.getDate() == null) {
                    interval.append("*");
                } else {
                    interval.append(Common.monthDayYearFormat.format(toDatePicker.getDate()));
                }
                
                // Uses the GST export and field list when the gst_activated flag is exactly the
                // string "true", and the VAT export and field list otherwise.
                if("true".equals(Common.config.getFlag("gst_activated"))){
                    Export.exportExpensesGst(file, NameType.vendorExpenseGstFields, idList, interval.toString());
                } else {
                    Export.exportExpensesVat(file, NameType.vendorExpenseFields, idList, interval.toString());
                }
                glassPane.showMessage("Export complete!");
            } catch (Exception e) {
                e.printStackTrace();
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
        
    }//GEN-LAST:event_onExport

    private void suspendTooltipDelay(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_suspendTooltipDelay
        // Saves the current delay only when it is above 0, so entering again while it is already 0
        // does not overwrite the saved value. For example, a delay of 750 is saved, then set to 0
        // so the tooltip appears at once.
        tooltipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
                ? ToolTipManager.sharedInstance().getInitialDelay() : tooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_suspendTooltipDelay

    private void restoreTooltipDelay(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_restoreTooltipDelay
        // Restores only a saved delay above 0; if none was ever saved, the delay stays as
        // suspendTooltipDelay left it.
        if (tooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(tooltipDelay);
        }
    }//GEN-LAST:event_restoreTooltipDelay

    private void suspendResultsTooltipDelay(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_suspendResultsTooltipDelay
        // Same logic as suspendTooltipDelay and the same tooltipDelay field, so moving between the
        // two help icons keeps one saved value.
        tooltipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
                ? ToolTipManager.sharedInstance().getInitialDelay() : tooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_suspendResultsTooltipDelay

    private void restoreResultsTooltipDelay(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_restoreResultsTooltipDelay
        // Same as restoreTooltipDelay, for the results help icon.
        if (tooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(tooltipDelay);
        }
    }//GEN-LAST:event_restoreResultsTooltipDelay

    private void onCityFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onCityFocusLost
        AutosuggesterItem selectedItem = cityField.getSbTextField().getSelectedItem();
        // A picked suggestion filters on its city alone and shows "city, state" in the field.
        // Typed text becomes the filter only when it is longer than 3 characters. Shorter text
        // leaves the previous filter in place, and cleared text removes it.
        if (selectedItem != null) {
            // The suggestion carries a StateEntity. Only its city becomes the filter, so a city of
            // the same name in another state also passes findExpenses' match.
            StateEntity aux = (StateEntity) selectedItem.getObj();
            cityFilter = aux.getCity();
            cityField.setText(aux.getCity() + ", " + aux.getState());
        } else {
            // For example, typed "Pune" (4 characters) becomes the filter, while "Goa" (3
            // characters) leaves the previous one in place.
            if (cityField.getText() != null && cityField.getText().length() > 3) {
                cityFilter = cityField.getText();
            } else if (cityField.getText() == null || cityField.getText().isEmpty()) {
                cityFilter = "";
            }
        }
    }//GEN-LAST:event_onCityFocusLost
    
    private void loadSearchFilters(){
        // Copies every search field into the snapshot that getData uses; cityFilter and
        // nullFiscalYearFilter are set elsewhere.
        vendorNameFilter = vendorNameField.getSbTextField().getText();
        expenseNumberFilter = expenseNumberField.getText();
        
        // A blank picker opens that end of the range: the epoch for the start and the largest Date
        // for the end.
        issuedFrom = fromDatePicker.getDate() == null ? new Date(0) : fromDatePicker.getDate();
        issuedTo = toDatePicker.getDate() == null ? new Date(Long.MAX_VALUE) : toDatePicker.getDate();
        
        quickSearchFilter = quickSearchField.getText();
        
        // Wrapping in % turns each text into a contains match: "12" becomes "%12%". A blank field
        // becomes "%%", which findExpenses treats as no quick search. Any % or _ the user types
        // also acts as a LIKE wildcard.
        vendorNameFilter = "%" + vendorNameFilter + "%";
        expenseNumberFilter = "%" + expenseNumberFilter + "%";
        quickSearchFilter = "%" + quickSearchFilter + "%";
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel andLabel;
    private javax.swing.JPanel buttonsPanel;
    private SBACPanelTextField cityField;
    private javax.swing.JLabel cityLabel;
    private javax.swing.JPanel criteriaPanel;
    private javax.swing.JButton exportButton;
    private javax.swing.JTextField expenseNumberField;
    private javax.swing.JLabel expenseNumberLabel;
    private javax.swing.JPanel fromDatePanel;
    private javax.swing.JLabel issuedBetweenLabel;
    private javax.swing.JPanel issuedPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton newExpenseButton;
    private JPanelNoResults noResultsPanel6;
    private javax.swing.JTextField quickSearchField;
    private javax.swing.JLabel quickSearchHelpLabel;
    private javax.swing.JLabel quickSearchLabel;
    private javax.swing.JPanel quickSearchPanel;
    private javax.swing.JButton resetButton;
    private javax.swing.JPanel resultsHeaderPanel;
    private javax.swing.JLabel resultsHelpLabel;
    private javax.swing.JLabel resultsLabel;
    private javax.swing.JPanel resultsPanel4;
    private javax.swing.JPanel searchButtonsPanel;
    private javax.swing.JLabel searchExpensesLabel;
    private javax.swing.JPanel searchHeaderPanel;
    private javax.swing.JButton searchButton;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JPanel tableContainer;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JPanel toDatePanel;
    private javax.swing.JPanel vendorFormPanel;
    private SBACPanelTextField vendorNameField;
    private javax.swing.JLabel vendorNameLabel;
    // End of variables declaration//GEN-END:variables

    /**
     * The expenses the report lists for the given filters (LIKE patterns as loadSearchFilters makes
     * them; nullFiscalYearFilter lists the expenses without a fiscal year instead of the date
     * range; cityFilter is matched on the vendor's billing city), as table records.
     */
    static ArrayList<Record> findExpenses(String vendorNameFilter, String expenseNumberFilter, Date issuedFrom, Date issuedTo,
            boolean nullFiscalYearFilter, String quickSearchFilter, String cityFilter, int decimals) throws SQLException {
        // Builds the filtered query first. A quick search other than %% then replaces it entirely,
        // so vendor, number, fiscal-year and date conditions do not apply to a quick search; only
        // the deleted flag and the city check below still do.
        ArrayList<Record> results = new ArrayList<>();
        Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ExpenseEntity.class);
        // The SelectArg placeholders are bound after prepare(); ORMLite reads their values when
        // the query runs, so user text reaches the database as a parameter, not as part of the SQL
        // string.
        SelectArg selectClient = new SelectArg();
        SelectArg selectNumber = new SelectArg();
        // Orders by newest issue date first, then by the number cast to integer, descending:
        // numbers 9 and 10 on the same day list as 10 then 9, not in text order.
        Where<ExpenseEntity, Integer> condition = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
        
        condition.like("vendor_name", selectClient);
        condition.and().like("number", selectNumber);
        
        //when set, list the expenses without a fiscal year instead of the date range
        if (nullFiscalYearFilter) {
            condition.and().isNull("fiscal_year");
        } else {
            condition.and().between("issue_date", issuedFrom, issuedTo);
        }
        // Soft-deleted rows (deleted set to "y" by onRowDelete) are left out.
        condition.and().eq("deleted", "n");
        PreparedQuery<ExpenseEntity> prepare = condition.prepare();
        selectClient.setValue(vendorNameFilter);
        selectNumber.setValue(expenseNumberFilter);
        
        // The quick search matches private notes (internal_notes), vendor notes (expense_notes),
        // or any expense with an item whose name matches, found by an IN subquery on expense_id in
        // the items table.
        if (quickSearchFilter != null && !quickSearchFilter.equals("%%")) {
            final SelectArg selectQuick1 = new SelectArg();
            SelectArg selectQuick2 = new SelectArg();
            SelectArg selectQuick3 = new SelectArg();
            Dao<ExpenseItemEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), ExpenseItemEntity.class);
            QueryBuilder<ExpenseItemEntity, Integer> queryBuilder = productDao.queryBuilder();
            queryBuilder = queryBuilder.selectColumns("expense_id");
            queryBuilder.setWhere(productDao.queryBuilder().where().like("name", selectQuick1));
            condition = dao.queryBuilder().where().like("internal_notes", selectQuick2).or().like("expense_notes", selectQuick3).or().in("id", queryBuilder).and().eq("deleted", "n");
            selectQuick1.setValue(quickSearchFilter);
            selectQuick2.setValue(quickSearchFilter);
            selectQuick3.setValue(quickSearchFilter);
            prepare = condition.prepare();
        }
        
        // Amounts are scaled to decimals with HALF_UP: with 2 decimals, 10.005 becomes 10.01 and
        // 10.004 becomes 10.00.
        List<ExpenseEntity> query = dao.query(prepare);
        for (ExpenseEntity expense : query) {
            BigDecimal totalNoTax = expense.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
            BigDecimal totalTax = expense.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
            BigDecimal totalAll = expense.getTotalAll().setScale(decimals, RoundingMode.HALF_UP);
            boolean isRoundedOff = expense.getFlag().isTotalWithoutDecimals();
            // The city filter runs here in Java after the query: a case-insensitive contains on
            // the vendor's billing city. An empty filter keeps every row, and "pun" keeps "Pune".
            if (!expense.getVendor().getBillingCity().toLowerCase().contains(cityFilter.toLowerCase())) {
                continue;
            }
            // Each record also keeps a full Expense built from the entity; getCellRenderer reads
            // its number for the Expense No. column.
            ExpenseRecord ir = new ExpenseRecord(expense.getId(), expense.getVendorName(), expense.getNumber(), 
                    expense.getIssueDate(), totalNoTax, totalTax, totalAll, expense.getInternalNotes(),
                    expense.getFiscalYear(), new Expense(expense), decimals, isRoundedOff);
            results.add(ir);
        }
        return results;
    }

    /**
     * Table model whose getData runs the query with the dialog's stored filter snapshot and
     * reapplies the table decoration after each load.
     */
    public class ExpensesReportModel extends ReportTableModel {
        private final static long serialVersionUID = 1536053593486760037L;
        public ExpensesReportModel(String[] columnNames,String[] columns,int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> results = new ArrayList<>();
            try {
                // The no-fiscal-year switch applies to this load only: it is read and cleared
                // before the query, so later loads use the date range again.
                boolean noFiscalYear = nullFiscalYearFilter;
                nullFiscalYearFilter = false;
                results = findExpenses(vendorNameFilter, expenseNumberFilter, issuedFrom, issuedTo, noFiscalYear,
                        quickSearchFilter, cityFilter, decimals);
            } catch (SQLException ex) {
                ex.printStackTrace();
                // SQL failures are logged and rethrown unchecked, because the overridden getData
                // declares no checked exceptions.
                throw new RuntimeException(ex);
            }
            
            // These guards let getData run while resultsPanel or reportTable is still null.
            if (resultsPanel != null) {
                resultsPanel.resetToFirstPageStructure();
            }
            if (reportTable != null && reportTable.getColumnCount() > 0) {
                // Installs the row action buttons in the last column, which is "Action" in
                // columnTitles.
                new ButtonsExpenses(reportTable, reportTable.getColumnCount() - 1);
            }
            
            if (reportTable != null) {
                // Every column except the last, the button column, gets the shared header
                // renderer.
                for (int i = 0; i < reportTable.getColumnCount() - 1; i++) {
                    reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                }
                reportTable.applyPreferredColumnWidths();
            }
            
            return results;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the Action and Private Notes columns accept edits. indexOf returns -1 for an
            // absent title, and -1 never equals a real column index.
            return col == Arrays.asList(columnNames).indexOf("Action") || col == Arrays.asList(columnNames).indexOf("Private Notes");
        }
    }
    
    /**
     * Table that picks per-cell editors and renderers: a multi-line editor for Private Notes that
     * saves to the database, a number renderer for Expense No., and a bold label for the bottom
     * rows.
     */
    public class ExportsReportTable extends ReportTable {
        
        private static final long serialVersionUID = 2251740878052895373L;

        public ExportsReportTable(JPanel centerPanel) {
            super(centerPanel);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            
            // The bottom rows get no editor (null): the last two when the real row count fits in
            // one page, otherwise the last three. For example, with a page size of 20 and 15 real
            // rows, diff is 2.
            int diff = resultsPanel.pagingModel.getRealRowCount() <= resultsPanel.pagingModel.pageSize ? 2 : 3;
            if (row >= this.getRowCount() - diff) {
                return null;
            }

            ColoredBasicMultiLineCellEditor mle = new ColoredBasicMultiLineCellEditor(reportTable);
            
            // A new editor and listener are made on every call. The listener saves only when
            // editing stops; cancelling writes nothing.
            mle.addCellEditorListener(new CellEditorListener() {
                @Override
                public void editingStopped(ChangeEvent e) {
                    try {
                        // The editor's row is a view row, mapped through getRealRow to the record
                        // and its id.
                        MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                        int id = tableModel.getId(resultsPanel.getRealRow(mle.getRow()));
                        // The note is bound through a SelectArg, so text with quotes goes to the
                        // database as a parameter.
                        SelectArg selectNote = new SelectArg();
            
                        Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ExpenseEntity.class);
                        UpdateBuilder<ExpenseEntity, Integer> updateBuilder = dao.updateBuilder();
                        updateBuilder.updateColumnValue("internal_notes", selectNote);
                        updateBuilder.where().eq("id", id);

                        selectNote.setValue(mle.getCellEditorValue().toString());
                        updateBuilder.update();                        
        
                        // After the update succeeds, the cached record and its table row are
                        // updated in place without reloading the list; an SQLException skips this
                        // and shows the error instead.
                        tableModel.getRow(resultsPanel.getRealRow(mle.getRow())).values[6] = mle.getCellEditorValue().toString();
                        tableModel.fireTableRowsUpdated(resultsPanel.getRealRow(mle.getRow()), resultsPanel.getRealRow(mle.getRow()));
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        glassPane.showError("This operation could not be completed!");
                    }
                }

                @Override
                public void editingCanceled(ChangeEvent e) {
                }
            });
            
            // The multi-line editor is returned only for Private Notes; other editable cells, such
            // as Action, fall back to the base table's editor.
            if (column == Arrays.asList(columnTitles).indexOf("Private Notes")) {
                return mle;
            }
            
            return super.getCellEditor(row, column);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            
            // Works out how many bottom rows are drawn bold. With a single page, diff ends at 2;
            // on the last of several pages it is 3; on an earlier page, the subtraction below adds
            // one more row. A one-page table of 12 rows draws rows 10 and 11 bold.
            int diff = resultsPanel.pagingModel.getRowCount() == resultsPanel.pagingModel.pageSize ? 2 : 3;
            if (resultsPanel.pagingModel.getRowCount() >= resultsPanel.pagingModel.pageSize) {
                diff = 2;
            }
            
            if (resultsPanel.pagingModel.getPageCount() == 1 && resultsPanel.pagingModel.getRowCount() <= resultsPanel.pagingModel.pageSize) {
                diff = 2;
            }
            
            if (resultsPanel.pagingModel.getPageCount() > 1 && resultsPanel.pagingModel.getPageOffset() == resultsPanel.pagingModel.getPageCount() - 1) {
                diff = 3;
            }
            
            if (row >= this.getRowCount() - diff - ((resultsPanel.pagingModel.getPageOffset() != resultsPanel.pagingModel.getPageCount() - 1) ? 1 : 0)) {
                return new BoldCellLabel();
            }
            
            // Expense No. cells get a renderer given both the number from the record's Expense and
            // the record's own number value.
            if (Arrays.asList(columnTitles).indexOf("Expense No.") == column) {
                ExpenseRecord row1 = (ExpenseRecord) JDialogExpensesReport.this.getRow(resultsPanel.getRealRow(row));
                return new InvoiceNumberCellRenderer(row1.getExpense().getNumber(), row1.getNumber());
            } else if (Arrays.asList(columnTitles).indexOf("Private Notes") == column) {
                return new ColoredBasicMultiLineCellRenderer(reportTable);
            }
            return super.getCellRenderer(row, column);
        }

        
        /**
         * Renderer for the bold bottom rows: the base label's font family, made bold and one point
         * larger, so 11 becomes 12.
         */
        public class BoldCellLabel extends CellLabel {

            private static final long serialVersionUID = -555131567152248792L;

            public BoldCellLabel() {
                super();
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                cl.setFont(new java.awt.Font(cl.getFont().getName(), java.awt.Font.BOLD, cl.getFont().getSize() + 1));
                return cl;
            }
        }
        
        /**
         * Renderer returned for Private Notes cells; it hands every call to the multi-line base
         * renderer.
         */
        public class ColoredBasicMultiLineCellRenderer extends BasicMultiLineCellRenderer {

            public ColoredBasicMultiLineCellRenderer(SBJTable t) {
                super(t);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            }
        }
        
        /**
         * Editor type that getCellEditor returns for Private Notes; editingStopped casts its event
         * source to MultiLineCellEditor, which this class extends.
         */
        public class ColoredBasicMultiLineCellEditor extends MultiLineCellEditor {

            private static final long serialVersionUID = 32827430662613910L;

            public ColoredBasicMultiLineCellEditor(SBJTable t) {
                super(t);
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        }
    }
    
    /**
     * Rebuilds one record as findExpenses does, with the same rounding and round-off flag, and
     * swaps it in at the given real row index. onRowEdit calls it when the latest expense did not
     * change. The city filter is not checked here, so an edited row stays listed.
     */
    void replaceRecordRow(Expense expense, Integer row) {
        BigDecimal totalNoTax = expense.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal totalTax = expense.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal totalAll = expense.getTotalAll().setScale(decimals, RoundingMode.HALF_UP);
        boolean isRoundedOff = expense.getFlag().isTotalWithoutDecimals();
        
        ExpenseRecord ir = new ExpenseRecord(expense.getId(), expense.getVendorName(), expense.getNumber(), expense.getIssueDate(), totalNoTax, totalTax, totalAll, expense.getInternalNotes(),
                expense.getFiscalYear(), new Expense(expense), decimals, isRoundedOff);
        tableModel.replaceRow(ir, row);
    }
}
