/*
 * Shows a searchable, paged table of payment documents in a dialog and lets the user view, edit,
 * delete, convert and export them. The search fields are copied into filter fields by loadFilters,
 * and the table model's getData reads only those fields when it calls findPaymentDocuments, so the
 * table reflects the screen as it was at the last loadFilters call. Row actions from the action
 * column arrive through the onRow overrides, each guarded against rows past the data. After a
 * modal dialog they compare the newest document before and after it, and then either reload
 * everything or replace one row through updateRecordRow. Export writes the model's data to a
 * spreadsheet file the user picks.
 */
package in.gardatec.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;

import in.gardatec.gst.excel.ExportGSTReport;
import in.gardatec.gst.frames.records.PaymentDocumentRecord;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.Messages;
import brivomex.beans.PaymentDocument;
import brivomex.entities.PaymentDocumentEntity;
import brivomex.frames.JDialogBaseReport;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ButtonsPaymentDocuments;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.util.SBSwingUtils;

public class JDialogPaymentDocumentsReport extends JDialogBaseReport {

    private static final long serialVersionUID = 1174883337323836774L;
    
    /**
     * These headers are passed to the model both as the display names and as the columns. The last
     * one, "Action", is looked up by name in isCellEditable and is the last column, where getData
     * installs the row buttons, so it must stay last.
     */
    private static final String[] columnHeaders = new String[] { 
            "No.", 
            "Client/Vendor Name", 
            "Number", 
            "Pay Date", 
            "Type", 
            "Amount Payment", 
            "Amount Used", 
            "Available Credit", 
            "Payment Type", 
            "Action" };
    
    /**
     * The pickers are created in the constructor, not in initWindow, and are placed inside
     * startDatePanel and endDatePanel; a null date from either picker means an open end of the
     * range in loadFilters and onExport.
     */
    private SBDatePicker startDatePicker;
    private SBDatePicker endDatePicker;
    /**
     * Filter values read by the table model's getData. Only loadFilters changes them, so a query
     * uses the fields as they were at the last search, reset or reload, not their live text.
     */
    private String clientNameFilter;
    private String numberFilter;
    private String typeFilter;
    /**
     * Bounds of the pay-date range, non-null once loadFilters has run: an empty picker becomes the
     * epoch or the largest Date.
     */
    private Date startDate;
    private Date endDate;
    private String quickSearchFilter;
    /**
     * Keeps the shared tooltip manager's initial delay while a help icon forces it to zero; 0
     * means no delay has been saved yet.
     */
    private int toolTipInitialDelay = 0;
    
    /**
     *  Creates new form JDialogPaymentDocumentsReport
     */
    public JDialogPaymentDocumentsReport(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // One width per header, in the same order as columnHeaders, so both arrays must keep ten
        // entries.
        int[] prefferedColumnWidths = new int[] { 20, 170, 60, 60, 60, 60, 60, 60, 60, 40 };
        // initWindow must run first because it creates every panel and field that the following
        // statements use.
        initWindow();
        setLocationRelativeTo(parent);        
        
        // centerPanel is set before the table is built, since the table receives it as its
        // container.
        centerPanel = tablePanel;
        Calendar cal = Calendar.getInstance();
        // The default range is the whole calendar month of the latest pay date on record. Setting
        // the day to 1 gives the start, and getActualMaximum gives the real last day, so a date in
        // a 30-day month yields the 1st through the 30th and a 31-day month ends on the 31st. Both
        // bounds keep the time of day of that date.
        cal.setTime(PaymentDocument.lastPayDate(Common.connection));
        cal.set(Calendar.DATE, 1);
        Date firstDateOfMonth = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH,   
        cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfMonth = cal.getTime();
        this.startDatePicker = new SBDatePicker(firstDateOfMonth);
        this.endDatePicker = new SBDatePicker(lastDateOfMonth);    
        startDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        endDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        this.startDatePanel.add(this.startDatePicker);
        this.endDatePanel.add(this.endDatePicker);
                
        // Filters are loaded before the table model exists, so any load the model or table
        // triggers already sees a full set of filter values rather than nulls.
        loadFilters();
        
        totalText = "PAYMENT_DOCUMENTS";
        
        // The same header array goes in as names and as columns, with the width array beside it.
        tableModel = new PaymentDocumentsReportModel(columnHeaders, columnHeaders, prefferedColumnWidths);
        reportTable = new PaymentDocumentsReportTable(centerPanel);       
        
        // Auto-resize is off so the preferred widths applied in getData are kept instead of being
        // stretched to the viewport.
        reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        showResults(tablePanel, noResultsPanel5, false);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // initWindow placed buttonPanel in mainPanel; adding it to resultsPanel moves it, since a
        // Swing component has only one parent.
        resultsPanel.addComponent(buttonPanel, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        // messagePanel moves the same way, from tableBorderPanel to the second row of
        // resultsPanel, spanning two columns.
        resultsPanel.addComponent(messagePanel, gridBagConstraints);  
        
        // The dialog is centred again now that the table and the moved panels have changed its
        // contents.
        setLocationRelativeTo(parent);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.closeOnEscape(this);
        
        // initWindow builds the quick search row, but it is hidden here; its text is still read
        // into quickSearchFilter by loadFilters.
        quickSearchLabel.setVisible(false);
        quickSearchPanel.setVisible(false);

    }   
    
    @Override
    public void onRowDelete(int row) {
        // Guard shared by all four row actions. A row index at or past the page size, or one whose
        // mapped index from getRealRow is at or past the model's real size, is not a document, and
        // the action is ignored.
        if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
            return;
        }
        // The delete button: the document is deleted after confirmation, and 0 is the first
        // (yes) answer.
        if (Messages.askQuestion(this, "Are you sure you want to delete this payment document?", "Confirmation")==0) {
            try {
                // The record is fetched by the mapped index from getRealRow, the same index the
                // guard checked.
                int id = getRow(resultsPanel.getRealRow(row)).getId();
                PaymentDocument.deleteDocument(id);
                glassPane.showMessage("You have successfully deleted the payment document!");
                // The table is refreshed without calling loadFilters, so the stored filters from
                // the last search still apply.
                tableModel.refresh();
            }catch(Exception ex) {
                ex.printStackTrace();
                // Any exception from the lookup, the delete or the refresh ends up here and is
                // reported on the glass pane.
                glassPane.showError("This operation could not be completed!");
            }
        }
    }

    
    @Override
    public void onRowView(int row) {
        if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
            return;
        }
        // The newest document is read before the preview and again after it. If a read fails, its
        // variable stays null and no table update follows.
        PaymentDocument last = null;
        try {
            last = PaymentDocument.findLatest(Common.connection.getConnection());
        }catch(Exception ex) {
        }
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        PaymentDocument paymentDocument = new PaymentDocument(id);
        ReportGenerator generator = new ReportGenerator(paymentDocument);
        generator.showPreview(null, this);  
        PaymentDocument last2 = null;
        try {
            last2 = PaymentDocument.findLatest(Common.connection.getConnection());
        }catch(Exception ex) {
        }
        // When the newest id changed, the filters are read again from the fields and the whole
        // table reloads. Otherwise only this row is rebuilt from a new PaymentDocument for the
        // same id. If either lookup is null, nothing is refreshed.
        if (last!=null && last2!=null) {
            if (last.getId()!=last2.getId()) {
                loadFilters();
                tableModel.loadInBackground();
            }else {
                updateRecordRow(new PaymentDocument(id), resultsPanel.getRealRow(row));
            }
        }

    }

    
    /**
     * This is the action column's edit button. It opens the payment dialog on the existing
     * document.
     */
    @Override
    public void onRowEdit(int row) {
        if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
            return;
        }
        PaymentDocument last = null;
        try {
            last = PaymentDocument.findLatest(Common.connection.getConnection());
        }catch(Exception ex) {
        }
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        PaymentDocument paymentDocument = new PaymentDocument(id);
        JDialogIssuePayment jd = new JDialogIssuePayment(this, true, paymentDocument);
        // The dialog is created modal, so setVisible blocks until it closes and the second lookup
        // below sees what it saved.
        jd.setVisible(true);  
        PaymentDocument last2 = null;
        try {
            last2 = PaymentDocument.findLatest(Common.connection.getConnection());
        }catch(Exception ex) {
        }
        // This follows the same rule as onRowView. A new newest id triggers a full filtered
        // reload, and an unchanged id only rewrites the edited row in place.
        if (last!=null && last2!=null) {
            if (last.getId()!=last2.getId()) {
                loadFilters();
                tableModel.loadInBackground();
            }else {
                // updateRecordRow receives the mapped index, the same one used to fetch the id.
                updateRecordRow(new PaymentDocument(id), resultsPanel.getRealRow(row));
            }
        }

    }
    
    @Override
    public void onRowCopy(int row) {
        if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
            return;
        }
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        PaymentDocument paymentDocument = new PaymentDocument(id);
        // Only documents of type "ap", the code that loadFilters and findPaymentDocuments use for
        // Advance Payment, can be converted; any other type shows a warning and stops.
        if (!"ap".equals(paymentDocument.getType())) {
            Messages.showWarningMessage(this, 
                    "Only Advance Payment can be converted to Normal receipt.", 
                    "Warning");
            return;
        }
        // A positive convertedPaymentId marks an earlier conversion. The user may still go on, and
        // any answer other than the first (yes) cancels.
        if (paymentDocument.getConvertedPaymentId()!=null && paymentDocument.getConvertedPaymentId()>0) {
            if (Messages.askQuestion(this, 
                    "You have already converted the selected Advance Payment to Normal receipt. Do you wish to continue?", 
                    "Confirmation")!=0) {
                return;
            }
        }
        PaymentDocument last = null;
        try {
            last = PaymentDocument.findLatest(Common.connection.getConnection());
        }catch(Exception ex) {
        }
        // This is the four-argument form of JDialogIssuePayment, with false, where onRowEdit uses
        // the three-argument form; being modal, it blocks until closed.
        JDialogIssuePayment jd = new JDialogIssuePayment(this, true, paymentDocument, false);
        jd.setVisible(true);  
        PaymentDocument last2 = null;
        try {
            last2 = PaymentDocument.findLatest(Common.connection.getConnection());
        }catch(Exception ex) {
        }
        // Only a change in the newest id causes a reload. Unlike view and edit there is no
        // in-place row update, so the source row keeps its shown values until the next load.
        if (last!=null && last2!=null) {
            if (last.getId()!=last2.getId()) {
                loadFilters();
                tableModel.loadInBackground();
            }
        }
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings({"unchecked"})
    private void initWindow() {
        mainPanel = new JPanel();
        searchPanel = new JPanel();
        searchHeaderPanel = new JPanel();
        searchTitleLabel = new JLabel();
        searchCriteriaPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        clientNumberPanel = new JPanel();
        clientNameLabel = new JLabel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        clientNameField = new JTextField();
        paidBetweenPanel = new JPanel();
        paidBetweenLabel = new JLabel();
        startDatePanel = new JPanel();
        andLabel = new JLabel();
        endDatePanel = new JPanel();
        quickSearchLabel = new JLabel();
        quickSearchPanel = new JPanel();
        quickSearchField = new JTextField();
        quickSearchHelpLabel = new JLabel();
        typeLabel = new JLabel();
        typeComboBox = new JComboBox<>();
        buttonPanel = new JPanel();
        exportButton = new JButton();
        newPaymentButton = new JButton();
        tableContainerPanel = new JPanel();
        tableBorderPanel = new JPanel();
        tablePanel = new JPanel();
        messagePanel = new JPanel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        resultsHelpLabel = new JLabel();
        noResultsPanel5 = new JPanelNoResults();

        // Closing disposes the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Payment Documents Report");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        searchPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        searchPanel.setLayout(new GridBagLayout());

        searchHeaderPanel.setBackground(new Color(253, 253, 253));
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new GridBagLayout());

        searchTitleLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        searchTitleLabel.setText("Search Payment Documents");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchTitleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchPanel.add(searchHeaderPanel, gridBagConstraints);

        searchCriteriaPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        searchCriteriaPanel.setLayout(new GridBagLayout());

        searchButtonsPanel.setLayout(new GridBagLayout());

        // Icons load from file paths relative to the working directory, so they appear only when
        // the program runs from the folder that holds ./images.
        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        // onSearch reads the filters and starts a background load.
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchButtonsPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new ImageIcon("./images/buttons/refresh.png")); // NOI18N
        resetButton.setText("Reset");
        resetButton.setName("bReset"); // NOI18N
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onReset(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchButtonsPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        searchCriteriaPanel.add(searchButtonsPanel, gridBagConstraints);

        // clientNumberPanel stacks the client name on row 0 and the number on row 1.
        clientNumberPanel.setLayout(new GridBagLayout());

        clientNameLabel.setText("Client/Vendor Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientNumberPanel.add(clientNameLabel, gridBagConstraints);

        numberLabel.setText("Number");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientNumberPanel.add(numberLabel, gridBagConstraints);

        numberField.setMaximumSize(new Dimension(160, 20));
        numberField.setMinimumSize(new Dimension(160, 20));
        numberField.setName("tfInvoiceNumber"); // NOI18N
        numberField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientNumberPanel.add(numberField, gridBagConstraints);

        clientNameField.setMaximumSize(new Dimension(160, 20));
        clientNameField.setMinimumSize(new Dimension(160, 20));
        clientNameField.setName("tfInvoiceNumber"); // NOI18N
        clientNameField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientNumberPanel.add(clientNameField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        searchCriteriaPanel.add(clientNumberPanel, gridBagConstraints);

        // paidBetweenPanel holds three rows: the type on row 0, the date range on row 1 and quick
        // search on row 2.
        paidBetweenPanel.setLayout(new GridBagLayout());

        paidBetweenLabel.setText("Paid Between");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paidBetweenPanel.add(paidBetweenLabel, gridBagConstraints);

        // Each date panel is empty here and receives its picker in the constructor; ipadx 120
        // widens it beyond its small preferred width of 10.
        startDatePanel.setMinimumSize(new Dimension(80, 20));
        startDatePanel.setName("tfData"); // NOI18N
        startDatePanel.setPreferredSize(new Dimension(10, 20));
        startDatePanel.setLayout(new BoxLayout(startDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paidBetweenPanel.add(startDatePanel, gridBagConstraints);

        andLabel.setText("and");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        paidBetweenPanel.add(andLabel, gridBagConstraints);

        endDatePanel.setMinimumSize(new Dimension(80, 20));
        endDatePanel.setName("tfData"); // NOI18N
        endDatePanel.setPreferredSize(new Dimension(10, 20));
        endDatePanel.setLayout(new BoxLayout(endDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        paidBetweenPanel.add(endDatePanel, gridBagConstraints);

        quickSearchLabel.setText("Quick Search");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paidBetweenPanel.add(quickSearchLabel, gridBagConstraints);

        quickSearchPanel.setLayout(new GridBagLayout());

        quickSearchField.setMaximumSize(new Dimension(200, 20));
        quickSearchField.setMinimumSize(new Dimension(200, 20));
        quickSearchField.setName("tfQuickSearch"); // NOI18N
        quickSearchField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        quickSearchPanel.add(quickSearchField, gridBagConstraints);

        quickSearchHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        quickSearchHelpLabel.setToolTipText("Search invoices by product name, notes for client and private notes");
        quickSearchHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Hovering the help icon zeroes the shared tooltip delay so the tip appears at once, and
        // leaving restores it.
        quickSearchHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                onQuickSearchHelpEntered(evt);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                onQuickSearchHelpExited(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 2, 5, 5);
        quickSearchPanel.add(quickSearchHelpLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        paidBetweenPanel.add(quickSearchPanel, gridBagConstraints);

        typeLabel.setText("Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paidBetweenPanel.add(typeLabel, gridBagConstraints);

        typeComboBox.setMaximumRowCount(5);
        // loadFilters switches on the order of these items: index 0 All, 1 Received ("r"), 2 Made
        // ("m"), 3 Advance Payment ("ap"). Reordering them changes which type is searched.
        typeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "All", "Received", "Made", "Advance Payment" }));
        typeComboBox.setMinimumSize(new Dimension(40, 20));
        typeComboBox.setName("cbIsPaid"); // NOI18N
        typeComboBox.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paidBetweenPanel.add(typeComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        searchCriteriaPanel.add(paidBetweenPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(searchCriteriaPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add(searchPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png")); // NOI18N
        exportButton.setText("Export");
        exportButton.setName("bExport"); // NOI18N
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onExport(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(exportButton, gridBagConstraints);

        newPaymentButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        newPaymentButton.setForeground(new Color(35, 130, 165));
        newPaymentButton.setIcon(new ImageIcon("./images/buttons/Page.png")); // NOI18N
        newPaymentButton.setText("New Payment Document");
        newPaymentButton.setName("bNewInvoice"); // NOI18N
        newPaymentButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onNewPayment(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(newPaymentButton, gridBagConstraints);

        // buttonPanel sits at row 4 here only until the constructor moves it into resultsPanel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(buttonPanel, gridBagConstraints);

        tableContainerPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        tableContainerPanel.setLayout(new GridBagLayout());

        tableBorderPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        tableBorderPanel.setLayout(new GridBagLayout());

        // tablePanel becomes centerPanel, the container handed to the report table.
        tablePanel.setName("tableInvoices"); // NOI18N
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        tableBorderPanel.add(tablePanel, gridBagConstraints);

        messagePanel.setForeground(new Color(255, 0, 0));
        messagePanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // messagePanel stays in tableBorderPanel's row 0 only until the constructor moves it into
        // resultsPanel.
        tableBorderPanel.add(messagePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        tableContainerPanel.add(tableBorderPanel, gridBagConstraints);

        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());

        resultsLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        resultsLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        resultsHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        resultsHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        resultsHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        resultsHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent evt) {
                onResultsHelpExited(evt);
            }
            @Override
            public void mouseEntered(MouseEvent evt) {
                onResultsHelpEntered(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsHelpLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        tableContainerPanel.add(resultsHeaderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        mainPanel.add(tableContainerPanel, gridBagConstraints);

        // mainPanel, added first with relative placement, lands in cell 0,0 of the content pane,
        // the same cell noResultsPanel5 is given explicitly below.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        noResultsPanel5.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel5, gridBagConstraints);

        // pack sizes the dialog to the preferred sizes set above before the constructor centres
        // it.
        pack();
    }

    
    private void onSearch(ActionEvent evt) {
        // loadFilters must come before loadInBackground, since the model's getData reads the
        // filter fields, not the text fields.
        loadFilters();
        tableModel.loadInBackground();
    }

    private void onReset(ActionEvent evt) {
        try {
            // Rebuilds the same month-of-latest-pay-date range as the constructor. If setDate
            // throws PropertyVetoException, the error is printed and the other fields are still
            // cleared and searched.
            Calendar cal = Calendar.getInstance();
            cal.setTime(PaymentDocument.lastPayDate(Common.connection));
            cal.set(Calendar.DATE, 1);
            Date firstDateOfMonth = cal.getTime();
            cal.set(Calendar.DAY_OF_MONTH,   
            cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date lastDateOfMonth = cal.getTime();
            startDatePicker.setDate(firstDateOfMonth);
            endDatePicker.setDate(lastDateOfMonth);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        quickSearchField.setText("");
        numberField.setText("");
        clientNameField.setText("");
        // Index 0 is "All", which loadFilters turns into the "%" type pattern.
        typeComboBox.setSelectedIndex(0);
        
        loadFilters();
        tableModel.loadInBackground();
    }

    private void onExport(ActionEvent evt) {
        StringBuilder sb = new StringBuilder();
        try {
            // The saved folder is joined to the file name with no separator, which works because
            // the value this method stores ends in "/". For example, "reports/" gives
            // "reports/PaymentDocuments.xls". With no saved path, the chooser starts from the bare
            // file name.
            String path = Common.config.getFlag("reports_save_path");
            if (path!=null && !"".equals(path)) {
                sb.append(path);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        sb.append("PaymentDocuments.xls");
        File file = new File(sb.toString());
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(file);
        if(fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            // An existing file is overwritten only after a yes; any other answer returns without
            // saving the folder.
            if(file.exists() && 
                    Messages.askQuestion(this, 
                            "The file already exists. Would you like to overwrite?", 
                            "Save file") != JOptionPane.YES_OPTION) {
                return;
            }
            
            // The folder is remembered before writing, so it is kept even if the export then
            // fails.
            Common.config.setFlag("reports_save_path", file.getParent() + "/");
            try {
                // The title text is the company name followed by the picker range, with "*" for an
                // empty picker, as in "Name: <start> - *".
                StringBuilder interval = new StringBuilder();
                interval.append(Common.companyDetails.getName()).append(": ");
                if (startDatePicker.getDate()==null) {
                    interval.append("*");
                }else {
                    interval.append(Common.monthDayYearFormat.format(startDatePicker.getDate()));
                }
                interval.append(" - ");
                if (endDatePicker.getDate()==null) {
                    interval.append("*");
                }else {
                    interval.append(Common.monthDayYearFormat.format(endDatePicker.getDate()));
                }
                    
                // tableModel.getData() runs the query again with the stored filters. It also
                // resets paging to the first page and reinstalls the action buttons and header
                // renderers.
                ExportGSTReport.writePaymentDocumentsReport(file, interval.toString(), tableModel.getData());
                glassPane.showMessage("Export complete!");
            }catch(Exception ex) {
                ex.printStackTrace();
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
    }
    
    private void onQuickSearchHelpEntered(MouseEvent evt) {
        // The shared ToolTipManager delay is saved only when it is above zero, so entering again
        // while it is already zero keeps the earlier saved value. Setting it to zero then makes
        // the help tip show at once, for every component, until the exit handler restores it.
        toolTipInitialDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0? ToolTipManager.sharedInstance().getInitialDelay() : toolTipInitialDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    
    private void onQuickSearchHelpExited(MouseEvent evt) {
        // Restores the saved delay; if no delay above zero was ever saved, the delay stays at
        // zero.
        if (toolTipInitialDelay > 0) ToolTipManager.sharedInstance().setInitialDelay(toolTipInitialDelay);
    }

    private void onResultsHelpEntered(MouseEvent evt) {
        // Same save-and-zero as the quick search help icon; both icons share toolTipInitialDelay,
        // so their handlers must stay paired.
        toolTipInitialDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0? ToolTipManager.sharedInstance().getInitialDelay() : toolTipInitialDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);            
    }

    private void onResultsHelpExited(MouseEvent evt) {
        // Mirrors the quick search exit handler.
        if (toolTipInitialDelay > 0) ToolTipManager.sharedInstance().setInitialDelay(toolTipInitialDelay);
        
    }
    
    private void onNewPayment(ActionEvent evt) {
        // The modal dialog blocks until closed, and then the table always reloads with the current
        // field values, even if the dialog was cancelled.
        JDialogIssuePayment dlg = new JDialogIssuePayment(this, true);
        dlg.setVisible(true);
        loadFilters();
        tableModel.loadInBackground();
    }
    
    /**
     * Reads the search fields into the filter values, wrapping the text filters as LIKE patterns.
     */
    private void loadFilters() {
        // The text is copied as typed and wrapped in % further down.
        clientNameFilter = clientNameField.getText();
        numberFilter = numberField.getText();
        // An empty picker opens that end of the range: the start falls back to the epoch and the
        // end to the largest Date, so both bounds are non-null when findPaymentDocuments formats
        // them.
        startDate = startDatePicker.getDate() == null ? new Date(0) : startDatePicker.getDate();
        endDate = endDatePicker.getDate() == null ? new Date(Long.MAX_VALUE) : endDatePicker.getDate();
        quickSearchFilter = quickSearchField.getText();
        // Maps the combo index to the stored type code. "%" covers All and any other index, such
        // as -1 for no selection, and matches every type under LIKE.
        switch (typeComboBox.getSelectedIndex()) {
            case 1: typeFilter = "r"; break;
            case 2: typeFilter = "m"; break;
            case 3: typeFilter = "ap"; break;
            default: typeFilter = "%"; break;
        }
        // Each text becomes a contains-pattern: "12" becomes "%12%", and an empty field becomes
        // "%%". "%%" matches any value, and findPaymentDocuments checks for it to decide whether
        // to filter by date. Characters such as % or _ typed by the user keep their LIKE meaning.
        clientNameFilter = "%"+clientNameFilter+"%";
        numberFilter = "%"+numberFilter+"%";
        quickSearchFilter = "%"+quickSearchFilter+"%";
    }              
                
    
    /**
     *  Variables declaration
     */
    private JButton newPaymentButton;
    private JButton exportButton;
    private JButton resetButton;
    private JButton searchButton;
    private JComboBox typeComboBox;
    private JLabel clientNameLabel;
    private JLabel paidBetweenLabel;
    private JLabel andLabel;    
    private JLabel numberLabel;
    private JLabel searchTitleLabel;    
    private JLabel resultsLabel;
    private JLabel typeLabel;
    private JLabel quickSearchHelpLabel;
    private JLabel resultsHelpLabel;
    private JPanel endDatePanel;
    private JPanel startDatePanel;
    private JPanel tablePanel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JPanel messagePanel;
    private JPanel tableContainerPanel;
    private JPanel resultsHeaderPanel;
    private JPanelNoResults noResultsPanel5;
    private JPanel tableBorderPanel;
    private JPanel searchCriteriaPanel;
    private JPanel searchButtonsPanel;
    private JPanel clientNumberPanel;
    private JPanel paidBetweenPanel;
    private JPanel searchPanel;
    private JPanel searchHeaderPanel;
    private JTextField quickSearchField;
    private JLabel quickSearchLabel;
    private JPanel quickSearchPanel;
    private JTextField clientNameField;
    private JTextField numberField;
    // End of variables declaration

    /**
     * The payment documents the report lists for the given filters (LIKE patterns as loadFilters
     * makes them), as table records.
     */
    static ArrayList<Record> findPaymentDocuments(String clientNameFilter, String numberFilter, String typeFilter,
            Date startDate, Date endDate) throws SQLException {
        ArrayList<Record> records = new ArrayList<Record>();
        // The DAO is created on each call only to run the raw query; its entity class does not map
        // the rows, which come back as string arrays.
        Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);
        StringBuilder  query = new StringBuilder();
        List<String> arguments = new ArrayList<String>();
        // Each filter is bound to a ? placeholder in the order of the arguments list, so the
        // appended clauses and the arguments.add calls must stay in the same order.
        query.append("SELECT pd.id, pd.number, pd.client_name, pd.pay_date, pd.payment_type, pd.type, pd.amount_payment, pd.amount_excessed, pd.amount_used, pd.note FROM payment_documents pd WHERE ")
                .append("pd.client_name LIKE ? ")
                .append("AND pd.number LIKE ? ")
                .append("AND pd.type LIKE ? ")
                .append("AND pd.deleted='n' ");
        arguments.add(clientNameFilter);
        arguments.add(numberFilter);
        arguments.add(typeFilter);

        // The pay-date range applies only when the number field was empty ("%%"). With a number
        // typed, matching documents are found at any date: "7" gives "%7%", so the BETWEEN clause
        // and its two arguments are left out.
        if ("%%".equals(numberFilter)) {
            query.append("AND pd.pay_date BETWEEN ? AND ? ");
            // Both bounds are formatted with shortDateFormat, the same format used to parse
            // pay_date below.
            arguments.add(SBConstants.shortDateFormat.format(startDate));
            arguments.add(SBConstants.shortDateFormat.format(endDate));
        }
        
        GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), arguments.toArray(new String[0]));
        List<String[]> results = queryRaw.getResults();
        // Columns are read by their position in the SELECT: 0 id, 1 number, 2 client name, 3 pay
        // date, 4 payment type, 5 type, 6 amount payment, 7 amount excessed, 8 amount used, 9
        // note.
        for (String[] values : results) {
            int id = Integer.parseInt(values[0]);
            Date date = new Date();
            // If pay_date cannot be parsed, the error is printed and the row keeps the current
            // time as its date.
            try {
                date = SBConstants.shortDateFormat.parse(values[3]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Type codes become labels: "m" is Made, "ap" is Advance Payment, and anything else,
            // "r" included, is Received; updateRecordRow uses the same mapping.
            String type = "Received";
            if ("m".equals(values[5])) type = "Made";
            else if ("ap".equals(values[5])) type = "Advance Payment";
            // The record takes the client name before the number, and the three amounts in
            // payment, excessed, used order.
            PaymentDocumentRecord record = new PaymentDocumentRecord(id, values[2], values[1], date, type,
                    values[4], new BigDecimal(values[6]), new BigDecimal(values[7]), new BigDecimal(values[8]));
            record.setNote(values[9]);
            records.add(record);
        }
        return records;
    }

    /**
     * An inner class, so getData reads the filter fields straight from the enclosing dialog.
     */
    public class PaymentDocumentsReportModel extends ReportTableModel {

        public PaymentDocumentsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        /**
         * This builds the rows from a raw, parameterised query over documents not marked deleted.
         * On an SQLException it logs the error and throws it on, wrapped in a RuntimeException.
         */
        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> records = new ArrayList<Record>();
            try {
                records = findPaymentDocuments(clientNameFilter, numberFilter, typeFilter, startDate, endDate);
            } catch (SQLException ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex);
            }
            // After each load, paging returns to the first page; because onExport also calls
            // getData, an export resets paging too.
            if (resultsPanel != null) resultsPanel.resetToFirstPageStructure();
            // The row buttons go on the last column, "Action"; the null checks cover calls made
            // before the constructor has built reportTable.
            if (reportTable != null && reportTable.getColumnCount() > 0) new ButtonsPaymentDocuments(reportTable, reportTable.getColumnCount() - 1);
            if (reportTable != null) {
                // Every header except the last column's gets the shared headerRenderer.
                for (int i = 0; i < reportTable.getColumnCount() - 1; i++) {
                    reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                }
                reportTable.applyPreferredColumnWidths();
            }            
            return records;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the "Action" column is editable, so clicks reach its button editor. Its index
            // is looked up by header text on each call, so a renamed header gives -1 and no
            // editable cell.
            return col == Arrays.asList(columnNames).indexOf("Action");
        }      

    }

    /**
     * Table subclass whose editor and renderer overrides only delegate to ReportTable.
     */
    public class PaymentDocumentsReportTable extends ReportTable {

        public PaymentDocumentsReportTable(JPanel panel) {
            super(panel);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            return super.getCellEditor(row, column);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            return super.getCellRenderer(row, column);
        }
    }
    
    /**
     * Rebuilds one table row from a PaymentDocument using the same type labels and argument order
     * as findPaymentDocuments, so an updated row looks like a reloaded one. row is the index into
     * the model's data, as returned by getRealRow.
     */
    void updateRecordRow(PaymentDocument pd, Integer row) {
        String paymentType = "Received";
        if ("m".equals(pd.getType())) paymentType = "Made";
        else if ("ap".equals(pd.getType())) paymentType = "Advance Payment";
        PaymentDocumentRecord pdr = new PaymentDocumentRecord(pd.getId(), pd.getClientName(), pd.getNumber(), 
                pd.getPayDate(), paymentType, pd.getPaymentType(), pd.getAmountPayment(), pd.getAmountExcessed(), pd.getAmountUsed());
        pdr.setNote(pd.getNote());
        tableModel.replaceRow(pdr, row);
    }
}
