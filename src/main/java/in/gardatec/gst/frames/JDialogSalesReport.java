/*
 * Builds a Swing dialog where the user picks one of nine spreadsheet reports, a date range and,
 * for some reports, a client or vendor, then writes the chosen report to a file. The constructor
 * lays out the widgets through initWindow and then sets the date pickers to the month of the
 * latest invoice. Changing the report type shows or hides the party filters and resets their
 * default entries. The export button checks the license flag "india" before anything else, asks
 * for a target file, loads invoices, bills, notes or stock history through ORMLite DAOs on the
 * shared connection, and passes the lists to the export helpers. The inherited report table is set
 * up with a model that has no rows, so results go only to files.
 */
package in.gardatec.gst.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.StockHistoryItem;
import in.gardatec.gst.excel.ExportGSTReport;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.Invoice;
import brivomex.beans.StockHistory;
import brivomex.beans.Vendor;
import brivomex.entities.BillEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.excel.Export;
import brivomex.excel.LedgerReportRow;
import brivomex.frames.JDialogBaseReport;
import brivomex.frames.JDialogRegister;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Report dialog on top of the shared base report dialog. It fills the base class's centerPanel,
 * tableModel and reportTable fields, but its model supplies no rows, so the export button is the
 * only thing that produces output.
 */
public class JDialogSalesReport extends JDialogBaseReport {

    private static final long serialVersionUID = 7602258216558026301L;

    /**
     * Both suggesters get the SQL fragment " AND deleted = 'n' ". The export queries below use the
     * same deleted = 'n' test, so the names offered match rows the queries can find.
     */
    SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    
    /**
     * Header labels for the inherited table. The constructor passes this array both as the names
     * and as the columns argument of the model.
     */
    private static final String[] columnNames = {
        "No.", "Vendor Name", "Contact Name", "Billing Address",
        "Email", "Phone", "Private Details", "Action"
    };

    /**
     * One width per entry of columnNames, matched by position. Both arrays hold eight entries and
     * must stay the same length.
     */
    private static final int[] preferredColumnWidths = { 10, 150, 50, 150, 100, 50, 150, 32 };

    /**
     * The pickers are created in the constructor after initWindow has built their host panels, so
     * they are still null while initWindow runs.
     */
    private SBDatePicker startDatePicker;
    private SBDatePicker endDatePicker;

    /**
     * Gives two-digit day, two-digit month and four-digit year with no separators, which keeps the
     * date parts of the suggested file name free of slashes.
     */
    private final DateFormat fileNameDateFormat = new SimpleDateFormat("ddMMyyyy");

    private JButton exportButton;
    /**
     * Export logic selects a branch by both index and exact item text. Reordering or renaming the
     * entries in initWindow changes which license branch and which export runs.
     */
    private JComboBox<String> reportTypeComboBox;
    private JEditorPane resultsEditorPane;
    private Box.Filler spacerFiller;

    private JLabel issuedBetweenLabel;
    private JLabel andLabel;
    private JLabel criteriaTitleLabel;
    private JLabel resultsTitleLabel;

    private JPanel endDatePanel;
    private JPanel startDatePanel;
    private JPanel clientsTablePanel;
    private JPanel resultsPanel6;
    private JPanel criteriaInnerPanel;
    private JPanel mainPanel;
    private JPanelNoResults noResultsPanel8;
    private JPanel tableContainerPanel;
    private JPanel criteriaPanel;
    private JPanel exportButtonPanel;
    private JPanel filterPanel;
    private JPanel resultsHeaderPanel;
    private JPanel criteriaHeaderPanel;
    private JPanel criteriaWrapperPanel;

    /**
     * Hidden until the chosen report needs it. When an export runs, the text "[ALL]" means no
     * client filter and "[NONE]" stops a client statement.
     */
    private SBACPanelTextField clientTextField;
    private SBACPanelTextField vendorTextField;

    /**
     * Order matters here. initWindow must run first because it creates clientsTablePanel and
     * noResultsPanel8, and centerPanel must be set before the table is built on it.
     */
    public JDialogSalesReport(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initWindow();
        centerPanel = clientsTablePanel;

        tableModel = new ClientsReportModel(columnNames, columnNames, preferredColumnWidths);
        reportTable = new ClientsReportTable(centerPanel);
        // Passes the empty-results panel and false to the base class's showResults.
        showResults(clientsTablePanel, noResultsPanel8, false);

        setLocationRelativeTo(parent);

        // Setup date pickers
        Calendar cal = Calendar.getInstance();
        // Starts from the issue date of the most recent invoice, so the default range is the month
        // of that invoice rather than the current month.
        cal.setTime(Invoice.lastIssueDate(Common.connection));
        cal.set(Calendar.DAY_OF_MONTH, 1);

        Date firstDateOfMonth = cal.getTime();

        // getActualMaximum gives the real length of that month, for example 30 for April and 28 or
        // 29 for February. Only the day field changes, so both bounds keep the time of day of the
        // date returned above.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        Date lastDateOfMonth = cal.getTime();
        startDatePicker = new SBDatePicker(firstDateOfMonth);
        endDatePicker = new SBDatePicker(lastDateOfMonth);
        startDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        endDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        startDatePanel.add(startDatePicker);
        endDatePanel.add(endDatePicker);

        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Left empty because the table model never returns rows, so there is nothing to edit, delete
     * or view.
     */
    @Override
    public void onRowEdit(int row) {}

    @Override
    public void onRowDelete(int row) {}

    @Override
    public void onRowView(int row) {}

    /**
     * Builds the whole widget tree. The criteria block sits at row 0 and the hidden results block
     * at row 1 of mainPanel, and noResultsPanel8 sits at cell (0,0) of the content pane. Every
     * component must exist before the constructor runs, because the constructor touches several of
     * them.
     */
    private void initWindow() {
        java.awt.GridBagConstraints gridBagConstraints;

        mainPanel = new javax.swing.JPanel();
        criteriaInnerPanel = new javax.swing.JPanel();
        criteriaHeaderPanel = new javax.swing.JPanel();
        criteriaTitleLabel = new javax.swing.JLabel();
        criteriaWrapperPanel = new javax.swing.JPanel();
        criteriaPanel = new javax.swing.JPanel();
        exportButtonPanel = new javax.swing.JPanel();
        exportButton = new javax.swing.JButton();
        filterPanel = new javax.swing.JPanel();
        // The suggester flags are set before the text field is built on it. They match the "[ALL]"
        // default chosen below, and onReportTypeChanged toggles the same two flags later.
        clientSuggester.setAddAllFirstElement(true);
        clientSuggester.setAddNoneSecondElement(true);
        clientTextField = new SBACPanelTextField(clientSuggester, false, false);
        typeLabel = new javax.swing.JLabel();
        // Fixed spacer 50 pixels wide and 0 high. Minimum, preferred and maximum are equal, so it
        // never grows or shrinks.
        spacerFiller = new javax.swing.Box.Filler(new java.awt.Dimension(50, 0), new java.awt.Dimension(50, 0), new java.awt.Dimension(50, 0));
        reportTypeComboBox = new javax.swing.JComboBox<>();
        issuedBetweenLabel = new javax.swing.JLabel();
        startDatePanel = new javax.swing.JPanel();
        andLabel = new javax.swing.JLabel();
        endDatePanel = new javax.swing.JPanel();
        vendorsLabel = new javax.swing.JLabel();
        clientsLabel = new javax.swing.JLabel();
        vendorSuggester.setAddAllFirstElement(true);
        vendorSuggester.setAddNoneSecondElement(true);
        vendorTextField = new SBACPanelTextField(vendorSuggester, false, false);
        resultsPanel6 = new javax.swing.JPanel();
        resultsHeaderPanel = new javax.swing.JPanel();
        resultsTitleLabel = new javax.swing.JLabel();
        tableContainerPanel = new javax.swing.JPanel();
        resultsEditorPane = new JEditorPane();
        clientsTablePanel = new javax.swing.JPanel();
        noResultsPanel8 = new brivomex.swingutils.JPanelNoResults();

        // Closing the dialog disposes it rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inventory & Sales Report");
        setMinimumSize(new java.awt.Dimension(800, 600));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground(new java.awt.Color(229, 235, 242));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        criteriaInnerPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        criteriaInnerPanel.setLayout(new java.awt.GridBagLayout());

        criteriaHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        criteriaHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        criteriaHeaderPanel.setLayout(new java.awt.GridBagLayout());

        criteriaTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        criteriaTitleLabel.setText("Inventory & Sales Report export criteria");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaHeaderPanel.add(criteriaTitleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        criteriaInnerPanel.add(criteriaHeaderPanel, gridBagConstraints);

        criteriaWrapperPanel.setLayout(new java.awt.GridBagLayout());

        criteriaPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        criteriaPanel.setLayout(new java.awt.GridBagLayout());

        exportButtonPanel.setLayout(new java.awt.GridBagLayout());

        exportButton.setText("Export to XLS");
        // Every export starts here. onExportClicked does its own license checks, file prompt and
        // error handling.
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExportClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        exportButtonPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(exportButtonPanel, gridBagConstraints);

        filterPanel.setLayout(new java.awt.GridBagLayout());

        clientTextField.setName("tfClient"); // NOI18N
        // Hidden from the start because the first report type needs no client filter. The combo
        // listener is added after its model, so that first selection never reaches
        // onReportTypeChanged to hide the field.
        clientTextField.setVisible(false);
        clientTextField.setPreferredSize(new java.awt.Dimension(200, 20));
        // "[ALL]" is the no-filter value. onExportClicked turns it into a null client name before
        // querying.
        clientTextField.setSelectedItem("[ALL]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(clientTextField, gridBagConstraints);

        typeLabel.setText("Type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(typeLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        filterPanel.add(spacerFiller, gridBagConstraints);

        // Indexes 0 to 4 (Sale Inventory through Item-wise Purchases) are handled by the premium
        // branch of onExportClicked. Indexes 5 to 8 (the two tax-breakdown exports and the two
        // statements) are handled by the first branch, which also accepts the "paid" flag.
        reportTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Sale Inventory Report", "Sales by Client Report", "In and Out Inventory Report", "Item-wise Sales GST Summary", "Item-wise Purchases GST Summary", "Invoice Export with Tax Breakdown", "Bills Export with Tax Breakdown", "Client Statement", "Vendor Statement" }));
        // Added only after setModel, so filling the model does not fire onReportTypeChanged. The
        // hidden defaults set on the filter fields must therefore match what index 0 needs.
        reportTypeComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onReportTypeChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(reportTypeComboBox, gridBagConstraints);

        issuedBetweenLabel.setText("Issued Between");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(issuedBetweenLabel, gridBagConstraints);

        // The cell width comes from the 10-pixel preferred width plus ipadx of 120, which leaves
        // room for the picker added in the constructor. Both date panels share the name "tfData".
        startDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        startDatePanel.setName("tfData"); // NOI18N
        startDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        startDatePanel.setLayout(new javax.swing.BoxLayout(startDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(startDatePanel, gridBagConstraints);

        andLabel.setText("and");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        filterPanel.add(andLabel, gridBagConstraints);

        endDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        endDatePanel.setName("tfData"); // NOI18N
        endDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        endDatePanel.setLayout(new javax.swing.BoxLayout(endDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        filterPanel.add(endDatePanel, gridBagConstraints);

        vendorsLabel.setText("For Vendors:");
        // Starts hidden like the vendor field. onReportTypeChanged shows both together.
        vendorsLabel.setVisible(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(vendorsLabel, gridBagConstraints);

        clientsLabel.setText("For Clients:");
        clientsLabel.setVisible(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(clientsLabel, gridBagConstraints);

        vendorTextField.setName("tfVendor"); // NOI18N
        vendorTextField.setPreferredSize(new java.awt.Dimension(200, 20));
        vendorTextField.setVisible(false);
        vendorTextField.setSelectedItem("[ALL]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        // Spans two columns, so the vendor field lines up under the start date, the "and" label
        // and their cells.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterPanel.add(vendorTextField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(filterPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        criteriaWrapperPanel.add(criteriaPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        criteriaInnerPanel.add(criteriaWrapperPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        mainPanel.add(criteriaInnerPanel, gridBagConstraints);

        // The results block keeps a 500-pixel minimum height but starts hidden, as do its header
        // and the table panel inside it.
        resultsPanel6.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        resultsPanel6.setMinimumSize(new java.awt.Dimension(104, 500));
        resultsPanel6.setPreferredSize(new java.awt.Dimension(104, 500));
        resultsPanel6.setLayout(new java.awt.GridBagLayout());
        resultsPanel6.setVisible(false);

        resultsHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        resultsHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new java.awt.GridBagLayout());
        resultsHeaderPanel.setVisible(false);

        resultsTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        resultsTitleLabel.setText("Results");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsTitleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        resultsPanel6.add(resultsHeaderPanel, gridBagConstraints);

        tableContainerPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        tableContainerPanel.setLayout(new java.awt.GridBagLayout());

        resultsEditorPane.setEditable(false);
        resultsEditorPane.setContentType("text/html");
        resultsEditorPane.setFocusable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        tableContainerPanel.add(resultsEditorPane, gridBagConstraints);

        clientsTablePanel.setName("tableClients"); // NOI18N
        clientsTablePanel.setLayout(new javax.swing.BoxLayout(clientsTablePanel, javax.swing.BoxLayout.LINE_AXIS));
        // Becomes the base class's centerPanel in the constructor, and the table is built inside
        // it.
        clientsTablePanel.setVisible(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        tableContainerPanel.add(clientsTablePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsPanel6.add(tableContainerPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 15, 15);
        mainPanel.add(resultsPanel6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        // Text for the empty-results panel, which shares content-pane cell (0,0) with mainPanel.
        noResultsPanel8.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel8, gridBagConstraints);

        // Sizes the window from preferred sizes. The 800x600 minimum set above still applies if
        // those come out smaller.
        pack();
    }

    /**
     * Loads the invoices for a date range, oldest issue date first. It keeps only rows with a
     * non-null gst_type that are not cancelled and whose deleted column is 'n'. BETWEEN includes
     * both bounds. A new DAO is created on the shared connection on each call.
     */
    static List<InvoiceEntity> queryInvoices(Date startDate, Date endDate, String clientName) throws SQLException {
        final Dao<InvoiceEntity, Integer> daoInvoice = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        final Where<InvoiceEntity, Integer> condition = daoInvoice.queryBuilder().orderByRaw("issue_date").where();
        condition.between("issue_date", startDate, endDate)
                 .and().isNotNull("gst_type")
                 .and().eq("cancelled", false)
                 .and().eq("deleted", "n");

        // A null name means every client. Otherwise the name is wrapped in % signs and bound
        // through SelectArg as a query parameter, so it is a partial match. For example, "ABC"
        // matches both "ABC Ltd" and "XABC Stores".
        if (clientName != null) {
            condition.and().like("client_name", new SelectArg("%" + clientName + "%"));
        }

        final PreparedQuery<InvoiceEntity> prepare = condition.prepare();
        List<InvoiceEntity> invoices = daoInvoice.query(prepare);

        return invoices;
    }

    /**
     * Same filters as queryInvoices, but the order is newest first and then by the number column
     * cast to an integer, descending. That cast makes "10" sort above "9" rather than below it as
     * text would.
     */
    private List<BillEntity> queryBills(Date startDate, Date endDate, String vendorName) throws SQLException {
        Dao<BillEntity, Integer> daoBill = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
        Where<BillEntity, Integer> cond = daoBill.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
        cond.between("issue_date", startDate, endDate)
            .and().isNotNull("gst_type")
            .and().eq("cancelled", false)
            .and().eq("deleted", "n");

        // Unlike the client filter, the vendor name must match vendor_name exactly, still bound as
        // a parameter.
        if (vendorName != null) {
            cond.and().eq("vendor_name", new SelectArg(vendorName));
        }

        PreparedQuery<BillEntity> prepared = cond.prepare();
        return daoBill.query(prepared);
    }

    /**
     * Two license branches share one try/catch/finally. Index 5 and above is handled first and
     * always returns; the rest needs the "premium" flag. Any exception becomes a generic error
     * message, and the finally block always restores the normal cursor.
     */
    private void onExportClicked(java.awt.event.ActionEvent evt) {
    	try {
        if (reportTypeComboBox.getSelectedIndex() > 4) {
            // The "india" config flag holds the license tier that both branches test.
            String india = Common.config.getFlag("india");

            // Free users get the registration dialog instead of an export. Each price label is
            // built by replacing the placeholder "x" with the configured price string, so a yearly
            // price of "999" gives "PREMIUM Yearly - 999 INR".
            if ("free".equals(india)) {
                String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice);
                String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);

                String[] licenses = new String[] {yearly, yearlyInventory};

                // A fresh ownerless JDialog is used as the parent of the modal registration
                // dialog.
                JDialog parent = new JDialog();
                JDialogRegister register = new JDialogRegister(parent, true, licenses, 1);
                register.setVisible(true);
                return;
            }

            // Only paid and premium licenses can export these reports
            if (!"paid".equals(india) && !"premium".equals(india) || reportTypeComboBox.getSelectedIndex() < 5) {
                return;
            }

            // Set before the queries and file prompt. The finally block clears it on every path
            // out of the method.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The field text is read straight from the suggester. "[ALL]" becomes null, which the
            // queries treat as no filter.
            String clientName = clientTextField.getSbTextField().getText();
            if ("[ALL]".equals(clientName)) {
                clientName = null;
            }

            String vendorName = vendorTextField.getSbTextField().getText();
            if ("[ALL]".equals(vendorName)) {
                vendorName = null;
            }

            // Statements need one concrete party. onReportTypeChanged preselects "[NONE]" for
            // these two types, so the user must pick a name before exporting.
            if ("Client Statement".equals(reportTypeComboBox.getSelectedItem())) {
            	if ("[NONE]".equals(clientName)) {
            		Messages.showWarningMessage(this, "Please select a client.", "Information");
            		setCursor(null);
            		return;
            	}
            } else if ("Vendor Statement".equals(reportTypeComboBox.getSelectedItem())) {
            	if ("[NONE]".equals(vendorName)) {
            		Messages.showWarningMessage(this, "Please select a vendor.", "Information");
            		setCursor(null);
            		return;
            	}
            }
            
            // A missing date is widened to the epoch or to the largest possible Date, so BETWEEN
            // covers everything on that side.
            Date startDate = startDatePicker.getDate() == null ? new java.util.Date(0L) : startDatePicker.getDate();
            Date endDate = endDatePicker.getDate() == null ? new java.util.Date(Long.MAX_VALUE) : endDatePicker.getDate();

            // The suggested name already contains the saved folder, so the chooser opens on that
            // folder with the name filled in.
            String fileName = buildFileName(startDate, endDate);
            File file = new File(fileName);
            JFileChooser efc = new JFileChooser();
            efc.setSelectedFile(file);
            if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                file = efc.getSelectedFile();
                // If the user declines to overwrite an existing file, nothing is written.
                if (file.exists() && Messages.askQuestion(this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }

                // The folder is stored with a trailing "/" so buildFileName can append the report
                // name directly the next time.
                Common.config.setFlag("reports_save_path", file.getParent() + "/");
                // Built from the pickers themselves rather than the widened dates, so an empty
                // picker shows as "*" instead of an extreme date.
                String interval = buildIntervalText();

                SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy");

                if ("Invoice Export with Tax Breakdown".equals(reportTypeComboBox.getSelectedItem())) {
                    // Passes null, so this export ignores the client field. That field is hidden
                    // for this report type anyway.
                    List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, null);
                    if (invoices == null || invoices.isEmpty()) {
                        Messages.showWarningMessage(this, "There is no invoices in selected date range", "Information");
                        setCursor(null);
                        return;
                    }

                    ExportGSTReport.writeGstr1Report(file, invoices, interval);

                } else if ("Bills Export with Tax Breakdown".equals(reportTypeComboBox.getSelectedItem())) {
                    List<BillEntity> bills = queryBills(startDate, endDate, null);
                    if (bills == null || bills.isEmpty()) {
                        Messages.showWarningMessage(this, "There is no bills in selected date range", "Information");
                        setCursor(null);
                        return;
                    }

                    ExportGSTReport.exportBills(file, bills, interval);

                } else if ("Client Statement".equals(reportTypeComboBox.getSelectedItem())) {
                    // The opening balance row is computed from the selected client's id as of the
                    // start date. The ledger rows themselves are looked up by the name text.
                    int clientId = this.clientTextField.getSbTextField().getSelectedItem().getId();

                    LedgerReportRow openingBalance = new LedgerReportRow();
                    openingBalance.setDate(startDate);
                    openingBalance.setBalance(Client.computeBalance(clientId, startDate));

                    List<LedgerReportRow> rows = Client.getLedgerReport(startDate, endDate, clientName);
                    // With no ledger rows the export stops, even though the opening balance was
                    // already computed.
                    if (rows == null || rows.isEmpty()) {
                        Messages.showWarningMessage(this, "There is no documents in selected date range", "Information");
                        setCursor(null);
                        return;
                    }

                    Export.exportLedgerReport(file, true, clientName, dfFull.format(startDate) + " - " + dfFull.format(endDate), openingBalance, rows);

                } else if ("Vendor Statement".equals(reportTypeComboBox.getSelectedItem())) {
                    // Mirrors the client statement, using Vendor's balance and ledger lookups. The
                    // second argument of exportLedgerReport is false here and true for clients.
                    int vendorId = this.vendorTextField.getSbTextField().getSelectedItem().getId();

                    LedgerReportRow openingBalance = new LedgerReportRow();
                    openingBalance.setDate(startDate);
                    openingBalance.setBalance(Vendor.getBalance(vendorId, startDate));

                    List<LedgerReportRow> rows = Vendor.getLedgerReport(startDate, endDate, vendorName);
                    if (rows == null || rows.isEmpty()) {
                        Messages.showWarningMessage(this, "There is no documents in selected date range", "Information");
                        setCursor(null);
                        return;
                    }

                    Export.exportLedgerReport(file, false, vendorName, dfFull.format(startDate) + " - " + dfFull.format(endDate), openingBalance, rows);
                }

                // Reached only when the save dialog was approved and no early return fired.
                // Cancelling the chooser skips the message silently.
                glassPane.showMessage("Export complete!");
            }
            
            // Keeps the statement and tax-breakdown types out of the premium-only code below.
            return;
        }

        // Indexes 0 to 4 require exactly "premium". Under this branch "paid" is not enough.
        boolean premium = Common.config.getFlag("india").equals("premium");

        // The dialog returns the index of the pressed option, so 1 is "Activate Inventory". If a
        // non-premium user presses Cancel, control reaches the if (premium) test below, which is
        // false, and nothing happens.
        if (!premium && 1 == Messages.askHtmlWarningOptions(this,
                "This feature is only available with Inventory license.<br /><a href=\"https://www.example-vendor.example/upgrade-inventory-lp.html?utm_source=upgrade-inv-link&utm_medium=product&utm_campaign=upgrade\">View benefits of upgrading.</a>",
                "Information", new String[] { "Cancel", "Activate Inventory" }, "Go Premium Inventory")) {
        	
        	String india = Common.config.getFlag("india");
        	String[] licenses = null;
        	int selected = 0;
        	// Free users are offered two licenses with 1 passed as the selection. Paid users are
        	// offered only the inventory upgrade with 0. Any other flag value passes a null list.
        	if(india.equals("free")) {
        		String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice);
        		String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);
        		
        		licenses = new String[] {yearly, yearlyInventory};
        		selected = 1;
        	} else if(india.equals("paid")) {
        		// just inventory
        		String yearlyOnlyInventory = "Inventory Upgrade Yearly - x INR".replace("x", Common.inventoryUpgradePrice);
        		licenses = new String[] {yearlyOnlyInventory};
        	}
        	
        	JDialog parent = new JDialog();
        	JDialogRegister register = new JDialogRegister(parent, true, licenses, selected);
        	register.setVisible(true);
            return;
        }
        
        // Here the license is premium, so the file prompt and export for the first five report
        // types follow.
        if (premium) {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            java.util.Date startDate = startDatePicker.getDate() == null ? new java.util.Date(0L)
                    : startDatePicker.getDate();

            java.util.Date endDate = endDatePicker.getDate() == null ? new java.util.Date(Long.MAX_VALUE)
                    : endDatePicker.getDate();

            String fileName = buildFileName(startDate, endDate);
            File file = new File(fileName);
            JFileChooser efc = new JFileChooser();
            efc.setSelectedFile(file);
            if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                file = efc.getSelectedFile();
                if (file.exists() && Messages.askQuestion(this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }

                Common.config.setFlag("reports_save_path", file.getParent() + "/");
                // MM/yyyy labels the sale inventory and sales-by-client exports with the start
                // month only, however long the range is.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
                SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy");

                // In this branch the filters are read after the file is chosen. The first branch
                // reads them before the date checks.
                String clientName = clientTextField.getSbTextField().getText();
                if ("[ALL]".equals(clientName)) {
                    clientName = null;
                }

                String vendorName = vendorTextField.getSbTextField().getText();
                if ("[ALL]".equals(vendorName)) {
                    vendorName = null;
                }

                if ("Sale Inventory Report".equals(reportTypeComboBox.getSelectedItem())) {

                    // The client filter is not applied here or in the sales-by-client export. The
                    // client field is hidden for both.
                    List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, null);
                    if (invoices == null || invoices.isEmpty()) {
                        Messages.showWarningMessage(this, "There is no invoices in selected date range", "Information");
                        setCursor(null);
                        return;
                    }

                    Export.exportSaleInventoryReport(file, invoices, sdf.format(startDate));

                } else if ("Sales by Client Report".equals(reportTypeComboBox.getSelectedItem())) {

                    List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, null);
                    if (invoices == null || invoices.isEmpty()) {
                        Messages.showWarningMessage(this, "There is no invoices in selected date range", "Information");
                        setCursor(null);
                        return;
                    }

                    Export.exportSaleClientReport(file, invoices, sdf.format(startDate));

                } else if ("In and Out Inventory Report".equals(reportTypeComboBox.getSelectedItem())) {
                    
                    // Delegates because this report combines five separate queries. It returns
                    // early on its own when all of them are empty.
                    exportInOutInventoryReport(file, startDate, endDate, dfFull, clientName, vendorName);

                } else if ("Item-wise Sales GST Summary".equals(reportTypeComboBox.getSelectedItem())) {

                    // Applies the partial client match. When there is no filter, "[ALL]" is
                    // written into the report heading.
                    List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, clientName);
                    if (invoices == null || invoices.isEmpty()) {
                        Messages.showWarningMessage(this, "There is no invoices in selected date range", "Information");
                        setCursor(null);
                        return;
                    }

                    ExportGSTReport.writeItemWiseGstSummary(file, invoices, clientName == null ? "[ALL]" : clientName,
                            dfFull.format(startDate) + " - " + dfFull.format(endDate));

                } else if ("Item-wise Purchases GST Summary".equals(reportTypeComboBox.getSelectedItem())) {

                    // Applies the exact vendor match from queryBills. When there is no filter,
                    // "[ALL]" is written into the heading.
                    List<BillEntity> bills = queryBills(startDate, endDate, vendorName);
                    if (bills == null || bills.isEmpty()) {
                        Messages.showWarningMessage(this, "There is no bills in selected date range", "Information");
                        setCursor(null);
                        return;
                    }

                    ExportGSTReport.writeItemWiseSummary(file, bills, vendorName == null ? "[ALL]" : vendorName,
                            dfFull.format(startDate) + " - " + dfFull.format(endDate));

                }

                glassPane.showMessage("Export complete!");
            }
        }
    	} catch (Exception ex) {
    		// One message covers every failure, including SQL errors. It mentions an open file
    		// because writing to a file held open elsewhere is a common cause.
    		glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
    		ex.printStackTrace();
    	} finally {
    		// Clears the wait cursor on every exit, including the early returns and the return
    		// from the first branch.
    		setCursor(null);
    	}
    }
    
    /**
     * Gathers invoices, bills, stock history, credit notes and debit notes for the range and
     * writes them into one report. The client filter uses partial matching for invoices and credit
     * notes; the vendor filter is exact for bills but partial for debit notes.
     */
    private void exportInOutInventoryReport(File file, Date startDate, Date endDate, SimpleDateFormat dfFull, String clientName, String vendorName) throws Exception {
        List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, clientName);
        List<BillEntity> bills = queryBills(startDate, endDate, vendorName);

        // Stock history is limited only by the date range. Neither party filter applies to it.
        List<StockHistoryItem> histories = StockHistory.findForPeriod(startDate, endDate);

        Dao<CreditNoteEntity, Integer> daoCn = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
        // Credit notes use the same date, gst_type and deleted filters as invoices, but only rows
        // whose cn_status is 0, 1 or 4. They are sorted newest first like bills.
        Where<CreditNoteEntity, Integer> condCn = daoCn.queryBuilder()
            .orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where()
            .between("issue_date", startDate, endDate)
            .and().isNotNull("gst_type")
            .and().in("cn_status", 0, 1, 4)
            .and().eq("deleted", "n");

        if (clientName != null) {
            condCn.and().like("client_name", new SelectArg("%" + clientName + "%"));
        }

        PreparedQuery<CreditNoteEntity> preparedCn = condCn.prepare();
        List<CreditNoteEntity> creditNotes = daoCn.query(preparedCn);

        Dao<DebitNoteEntity, Integer> daoDn = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);
        // Debit notes keep only rows whose client_type is "Vendor" and whose reason is 3. The
        // vendor name is matched against their client_name column.
        Where<DebitNoteEntity, Integer> condDn = daoDn.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
        condDn.between("issue_date", startDate, endDate)
            .and().isNotNull("gst_type")
            .and().eq("deleted", "n")
            .and().eq("client_type", "Vendor")
            .and().eq("reason", 3);

        if (vendorName != null) {
            condDn.and().like("client_name", new SelectArg("%" + vendorName + "%"));
        }

        PreparedQuery<DebitNoteEntity> preparedDn = condDn.prepare();
        List<DebitNoteEntity> debitNotes = daoDn.query(preparedDn);

        // Stops only when all five lists are empty. If any one source has rows, the report is
        // written.
        if ((invoices == null || invoices.isEmpty()) && (bills == null || bills.isEmpty())
                && (creditNotes == null || creditNotes.isEmpty()) && (histories == null || histories.isEmpty()) && (debitNotes == null || debitNotes.isEmpty())) {
            Messages.showWarningMessage(this, "There is no documents in selected date range", "Information");
            setCursor(null);
            return;
        }

        Export.exportInOutInventoryReport(file, histories, bills, invoices, creditNotes, debitNotes, clientName == null ? "[ALL]" : clientName, vendorName == null ? "[ALL]" : vendorName,
                dfFull.format(startDate) + " - " + dfFull.format(endDate));
    }
    
    /**
     * Builds the heading as the company name, ": ", then the start and end dates in
     * Common.monthDayYearFormat, with "*" for an empty picker. A company name N with no end date
     * gives "N: <start> - *".
     */
    private String buildIntervalText() {
        final StringBuilder interval = new StringBuilder();
        interval.append(Common.companyDetails.getName());
        interval.append(": ");
        if (startDatePicker.getDate() == null) {
            interval.append("*");
        } else {
            interval.append(Common.monthDayYearFormat.format(startDatePicker.getDate()));
        }
        interval.append(" - ");
        if (endDatePicker.getDate() == null) {
            interval.append("*");
        } else {
            interval.append(Common.monthDayYearFormat.format(endDatePicker.getDate()));
        }
        return interval.toString();
    }

    /**
     * Builds the suggested path: the saved reports folder when one is set, then the report name
     * with spaces turned into underscores, the two dates and ".xls". For "Client Statement" with
     * folder "/reports/" this gives "/reports/Client_Statement_<ddMMyyyy>_<ddMMyyyy>.xls".
     */
    private String buildFileName(Date startDate, Date endDate) {
        final StringBuilder fileName = new StringBuilder();
        try {
            String path = Common.config.getFlag("reports_save_path");
            if (path != null && !"".equals(path)) {
                fileName.append(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        fileName.append(reportTypeComboBox.getSelectedItem().toString().replace(" ", "_"));
        fileName.append("_").append(fileNameDateFormat.format(startDate)).append("_").append(fileNameDateFormat.format(endDate)).append(".xls");
        return fileName.toString();
    }

    /**
     * Changing the combo selection fires both a DESELECTED and a SELECTED event, so only SELECTED
     * does the work. In and Out shows both filters, the sales summary and client statement show
     * the client filter, and the purchases summary and vendor statement show the vendor filter.
     */
    private void onReportTypeChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            final boolean showClient = "In and Out Inventory Report".equals(reportTypeComboBox.getSelectedItem())
                    || "Item-wise Sales GST Summary".equals(reportTypeComboBox.getSelectedItem())
                        || "Client Statement".equals(reportTypeComboBox.getSelectedItem());

            final boolean showVendor = "In and Out Inventory Report".equals(reportTypeComboBox.getSelectedItem())
                    || "Item-wise Purchases GST Summary".equals(reportTypeComboBox.getSelectedItem())
                        || "Vendor Statement".equals(reportTypeComboBox.getSelectedItem());

            // For a statement the "[ALL]" entry is turned off and "[NONE]" is preselected, which
            // forces a choice that onExportClicked checks. Any other type restores "[ALL]" so a
            // hidden field never keeps an old name.
            if ("Client Statement".equals(reportTypeComboBox.getSelectedItem())) {
                clientSuggester.setAddAllFirstElement(false);
                clientSuggester.setAddNoneSecondElement(true);
                clientTextField.setSelectedItem("[NONE]");
            } else {
                clientSuggester.setAddAllFirstElement(true);
                clientSuggester.setAddNoneSecondElement(true);
                clientTextField.setSelectedItem("[ALL]");
            }
            
            if ("Vendor Statement".equals(reportTypeComboBox.getSelectedItem())) {
                vendorSuggester.setAddAllFirstElement(false);
                vendorSuggester.setAddNoneSecondElement(true);
                vendorTextField.setSelectedItem("[NONE]");
            } else {
                vendorSuggester.setAddAllFirstElement(true);
                vendorSuggester.setAddNoneSecondElement(true);
                vendorTextField.setSelectedItem("[ALL]");
            }
            
            clientsLabel.setVisible(showClient);
            clientTextField.setVisible(showClient);
            vendorsLabel.setVisible(showVendor);
            vendorTextField.setVisible(showVendor);
        }
    }

    /**
     * Assigned in initWindow. onReportTypeChanged toggles the visibility of the two party labels.
     */
    private javax.swing.JLabel typeLabel;
    private javax.swing.JLabel clientsLabel;
    private javax.swing.JLabel vendorsLabel;

    /**
     * Model for the inherited table. getData returns a new empty list on every call, so the table
     * never shows rows and the row callbacks above are never given one.
     */
    public class ClientsReportModel extends JDialogBaseReport.ReportTableModel {

        private static final long serialVersionUID = -8555238098216991209L;

        public ClientsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        @Override
        public ArrayList<Record> getData() {
            return new ArrayList<>();
        }
    }

    /**
     * Thin subclass that hands its panel to the base table, which the constructor binds to
     * clientsTablePanel.
     */
    public class ClientsReportTable extends JDialogBaseReport.ReportTable {

        private static final long serialVersionUID = -2570976996061717127L;

        public ClientsReportTable(JPanel p) {
            super(p);
        }
    }
}
