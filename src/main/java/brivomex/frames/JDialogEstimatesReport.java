/*
 * Shows a paged, searchable table of quotations loaded through ORMLite, and runs the per-row
 * actions: preview, edit, convert to invoice, copy, soft delete and in-place editing of private
 * notes. The constructor builds the Swing form, sets the date pickers and an optional fiscal-year
 * filter, then creates EstimatesReportModel and EstimatesReportTable. A search copies the form
 * into the filter fields through updateFilters and reloads the model, whose getData passes those
 * fields to the static findEstimates query and turns the entities into EstimateRecord rows. The
 * fiscal-year fields set by the constructor affect just the first load that follows. Actions that
 * change one quotation rebuild its row through updateRecord, while new or copied quotations reload
 * the whole table.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.frames.JDialogIssueGstEstimate;
import in.gardatec.gst.frames.JDialogIssueGstInvoice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.records.EstimateRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ButtonsEstimates;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.YesNoCellRenderer;
import brivomex.swingutils.YesNoNACellRenderer;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Report dialog for quotations. The fields it uses but does not declare (tableModel, reportTable,
 * resultsPanel, glassPane, selectedIndexes, hiddenColumns, headerRenderer) and the onRow* hooks it
 * overrides come from JDialogBaseReport or its parents.
 */
public class JDialogEstimatesReport extends JDialogBaseReport {

    private static final long serialVersionUID = 5467377315832261956L;
    /**
     * Supplies the client-name suggestions for clientNameField. It is created as a field
     * initializer so that it already exists when initComponents builds the field from it.
     */
    SBACClients clientsAutosuggester = new SBACClients();

    /**
     * The position of each name is the model column index used throughout the class: 1 is the
     * client, 4 is Valid Until (read as a Date by the red-text renderers), 8 is Private Notes, 9
     * is Invoiced, 10 is Emailed, 11 is Type and 12 is Action.
     */
    private static final String[] COLUMN_NAMES = {"No.", "Client Name", "Document No.", "Issue Date", "Valid Until", "Amount",
            "Tax", "Total", "Private Notes", "Invoiced", "Emailed", "Type", "Action"};

    /**
     * List view used for indexOf lookups. The indexes it returns are positions in the full column
     * list and do not account for hidden columns, so code that locates Action must subtract
     * columnOffset.
     */
    private static final List<String> COLUMN_LIST = Arrays.asList(COLUMN_NAMES);

    SBDatePicker fromDatePicker;
    SBDatePicker toDatePicker;
    /**
     * The filter fields below are written by updateFilters and read by getData on each load. The
     * text filters hold LIKE patterns already wrapped in "%".
     */
    String clientNameFilter;
    String numberFilter;
    String typeFilter;
    Date fromDate;
    Date toDate;
    /**
     * Scale used to round the Amount, Tax and Total values. It stays 2 unless the constructor can
     * read a setting from the latest Flag.
     */
    int decimals = 2;
    String quickSearchFilter;
    /**
     * Holds the last non-zero tooltip delay, so that it can be restored after the help icons set
     * the delay to zero.
     */
    int savedToolTipDelay = 0;
    /**
     * Set to 1 on screens narrower than 1360 pixels. There getData hides column 11 (Type), which
     * moves Action from view index 12 to 11.
     */
    int columnOffset = 0;

    /**
     * Passes a null status, so the fiscal-year branch of the other constructor is skipped and the
     * pickers keep the month of the last issue date. Only this constructor registers closing on
     * Escape.
     */
    public JDialogEstimatesReport(final Frame parent, boolean modal) {
        this(parent, modal, null);
        SBSwingUtils.closeOnEscape(this);
    }

    public JDialogEstimatesReport(final Frame parent, boolean modal, String status) {
        super(parent, modal);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int extra = 0;
        // On a narrow screen, Type is hidden (columnOffset 1), and the client column gives up 20
        // pixels.
        if (dim.width < 1360) {
            columnOffset = 1;
            extra = 20;
        }

        // One width per entry of COLUMN_NAMES, in the same order. The two arrays must stay the
        // same length.
        int[] preferredColumnWidths = {20, 160, 75, 80, 80, 80, 65, 80, 115, 55, 45, 60, 80};
        int all = 0;
        // Takes 4 pixels from each column from index 2 to index 12 and gives them to the client
        // column. That is 11 columns, so all = 44: on a wide screen the client column becomes 160
        // + 44 = 204, and on a narrow one 160 + 44 - 20 = 184.
        for (int i = 0; i < preferredColumnWidths.length; i++) {
            if (i > 1) {
                preferredColumnWidths[i] -= 4;
                all += 4;
            }
        }

        preferredColumnWidths[1] += all - extra;

        // The components must exist before the pickers are added to their panels and before
        // updateFilters reads the fields.
        initComponents();
        setLocationRelativeTo(parent);

        centerPanel = tablePanel;

        // The default range is the calendar month of the most recent issue date. For example, a
        // last issue date of 17 March gives 1 March to 31 March. getActualMaximum gives 28, 29, 30
        // or 31 as the month needs.
        Calendar cal = Calendar.getInstance();
        cal.setTime(Estimate.getLastIssueDate(Common.connection));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDateOfMonth = cal.getTime();

        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
        Date lastDateOfMonth = cal.getTime();

        fromDatePicker = new SBDatePicker(firstDateOfMonth);
        toDatePicker = new SBDatePicker(lastDateOfMonth);

        fromDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        toDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        // The status is only tested against null. Its value is not used.
        if (status != null) {
            try {
                Flag localFlag = Flag.findLatestFlag(Common.connection.getConnection());
                // If a year end was recorded without a date, the first load lists quotations with
                // no fiscal year. If it was recorded with a date, the first load lists that fiscal
                // year's label. Otherwise the pickers cover the last four months.
                if (localFlag.isEndFiscYear() && localFlag.getFiscalYearDate() == null) {
                    noFiscalYearFilter = true;
                    fiscalYear = null;
                } else if (localFlag.isEndFiscYear() && localFlag.getFiscalYearDate() != null) {
                    noFiscalYearFilter = false;
                    fiscalYear = FiscYear.fiscalYearLabel(true, localFlag.getFiscalYearDate());
                } else {
                    noFiscalYearFilter = false;
                    fiscalYear = null;
                    // The range ends now and starts four calendar months earlier. For example, 20
                    // June gives 20 February to 20 June.
                    Calendar calendar = Calendar.getInstance();
                    Date endDate = calendar.getTime();
                    calendar.add(Calendar.MONTH, -4);
                    Date startDate = calendar.getTime();
                    // These replace the pickers created above. That happens before the pickers are
                    // added to their panels, so only these two are shown.
                    fromDatePicker = new SBDatePicker(startDate);
                    toDatePicker = new SBDatePicker(endDate);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // fromDatePicker goes into toDatePanel, which sits at grid column 1 before the "and"
        // label. toDatePicker goes into fromDatePanel at grid column 3. On screen the order is
        // therefore from, "and", to.
        toDatePanel.add(fromDatePicker);
        fromDatePanel.add(toDatePicker);

        // Fills the filter fields from the form before the model exists, so that its first getData
        // has a date range and patterns to query with.
        updateFilters();
        totalText = "QUOTATIONS";

        // The same array is passed as both the displayed names and the column keys.
        tableModel = new EstimatesReportModel(COLUMN_NAMES, COLUMN_NAMES, preferredColumnWidths);
        reportTable = new EstimatesReportTable(centerPanel);
        // With auto-resize off, the table keeps the preferred column widths computed above instead
        // of stretching columns to fit.
        reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        showResults(tablePanel, noResultsPanel11, true);

        // A Swing component can have one parent at a time, so adding buttonPanel to resultsPanel
        // removes it from mainPanel, where initComponents placed it.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        resultsPanel.addComponent(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        // expiredNotePanel likewise moves out of tableBorderPanel and into the second row of
        // resultsPanel.
        resultsPanel.addComponent(expiredNotePanel, gridBagConstraints);

        setLocationRelativeTo(parent);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents((Container) this);
        try {
            // Read last. If the lookup fails, decimals stays 2.
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This is the delete action, reached through the onRowDelete hook. It is a soft delete: the
     * row only gets deleted = "y", and every query here filters on deleted = "n".
     */
    @Override
    public void onRowDelete(int row) {
        // The record id is resolved before the confirmation, through the page-to-model row mapping
        // of resultsPanel.
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        try {
            // Return value 0 is the first option of the question, which is taken as confirmation.
            if (Messages.askQuestion(this, "Are you sure you want to delete this quotation?", "Confirmation") == 0) {
                Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
                UpdateBuilder<EstimateEntity, Integer> updateBuilder = estimateDao.updateBuilder();
                // soft delete: the row is only flagged as deleted
                updateBuilder.updateColumnValue("deleted", "y");
                updateBuilder.where().eq("id", id);
                updateBuilder.update();
                glassPane.showMessage("You have successfully deleted the quotation!");
                // Reloading drops the row, because the query excludes deleted quotations.
                tableModel.refresh();
            }
        } catch (Exception ex) {
            // Any exception from the DAO or the update ends here, and the table is not refreshed.
            glassPane.showError("This operation could not be completed!");
        }
    }

    /**
     * This is the preview action, reached through the onRowView hook. The latest estimate is read
     * before and after the preview. If it changed, the preview created a new estimate, and that
     * one is shown in this row instead of the original.
     */
    @Override
    public void onRowView(int row) {
        // Ignores rows that are past the page size or that map past the loaded records, such as
        // the trailing summary rows.
        if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
            return;
        }
        // The newest estimate is read before the preview so that it can be compared with the one
        // read after showPreview returns.
        Estimate lastEstimate = null;
        try {
            lastEstimate = Estimate.getLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        Estimate e = new Estimate(id);
        e.setDocumentPrintId(1);
        ReportGenerator r = new ReportGenerator(e);
        r.showPreview(null, this);

        Estimate lastEstimate2 = null;
        try {
            lastEstimate2 = Estimate.getLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // If either lookup failed and left null, the row is not touched.
        if (lastEstimate != null && lastEstimate2 != null) {

            // A different newest id means the preview produced a new estimate, and its data
            // replaces this row. Otherwise the estimate is re-read by id, so changes made from the
            // preview still show.
            if (lastEstimate.getId() != lastEstimate2.getId()) {
                updateRecord(lastEstimate2, resultsPanel.getRealRow(row));
            } else {
                updateRecord(new Estimate(id), resultsPanel.getRealRow(row));
            }
        }

    }

    /**
     * This is the edit action, reached through the onRowEdit hook. Under GST it refuses
     * estimates without a GST type or with a different taxation type.
     */
    @Override
    public void onRowEdit(int row) {
        if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
            return;
        }
        // Cast to EstimateRecord because the model rows are built as EstimateRecord in getData and
        // updateRecord.
        EstimateRecord record = (EstimateRecord) getRow(resultsPanel.getRealRow(row));
        Estimate estimate = new Estimate(record.getId());
        // With GST active, the checks run in order: an estimate without a GST type is refused
        // first, and then one whose taxation type differs from the company's (see
        // isTaxationMismatch).
        if ("true".equals(Common.config.getFlag("gst_activated")) && estimate.getGstType() == null) {
            Messages.showWarningMessage(this, "You can not edit old types of quotation.", "Warning");
            return;
        } else if ("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(estimate)) {
            Messages.showWarningMessage(this, "You can not edit a quote that created on another taxation type", "Warning");
            return;
        }

        // The user counts as paid unless the "india" flag equals "free".
        boolean bPaid = Common.config.getFlag("india").equals("free") ? false : true;

        // A free user may edit type "q" only. For other types, option index 1 ("Go Premium") opens
        // registration, and the edit is not started either way.
        if (!bPaid && !estimate.getType().equals("q")) {
            int ret = Messages.askWarningOptions(null, "<html><center>This is a Premium only feature.</center></html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium");
            if (ret == 1) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }

        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            JDialogIssueGstEstimate jd = new JDialogIssueGstEstimate(estimate, false);
            jd.showAddPaymentLink();
            jd.setVisible(true);
            // A non-null jd.estimate after the dialog closes is used as the saved result and
            // replaces the row. If it is null, the row is left as it was.
            if (jd.estimate != null) {
                updateRecord(jd.estimate, resultsPanel.getRealRow(row));
            }
        } else {
            // The non-GST editor is opened modal, with this report as owner, so the check below
            // runs after it closes.
            JDialogIssueEstimate jd = new JDialogIssueEstimate(this, true, estimate, false);
            jd.resetLayout();
            jd.setVisible(true);
            if (jd.estimate != null) {
                updateRecord(jd.estimate, resultsPanel.getRealRow(row));
            }
        }
    }

    /**
     * This is the convert-to-invoice action, reached through the onRowPayOrConvert hook. It asks for
     * confirmation if a conversion already exists. If that lookup fails, it carries on without
     * asking.
     */
    @Override
    public void onRowPayOrConvert(int row) {
        if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
            return;
        }
        EstimateRecord record = (EstimateRecord) getRow(resultsPanel.getRealRow(row));
        Integer id = record.getId();
        try {
            // If the lookup throws, the stack trace is printed and the conversion goes ahead
            // without the question.
            if (EstimateConversion.findByEstimateId(Common.connection.getConnection(), id) != null) {
                if (Messages.askQuestion(this, "You have already converted the selected quotation to an invoice. Do you wish to continue?", "Confirmation") != 0) {
                    return;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        Estimate estimate = new Estimate(id);
        // With GST active, a taxation-type mismatch blocks the conversion. Without GST, the user
        // first picks an invoice type in JDialogChooseInvoiceType.
        if ("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(estimate)) {
            Messages.showWarningMessage(this, "You can not convert a quote that created on another taxation type to an invoice.", "Warning");
            return;
        } else if ("true".equals(Common.config.getFlag("gst_activated"))) {
            JDialogIssueGstInvoice invoice = new JDialogIssueGstInvoice(estimate);
            invoice.setVisible(true);
        } else {
            JDialogChooseInvoiceType dlg = new JDialogChooseInvoiceType(this, estimate, true);
            dlg.setVisible(true);
        }
        // Runs however the dialog was closed. The row is rebuilt, and its Invoiced cell re-reads
        // EstimateConversion, so it turns to "Yes" once a conversion exists.
        updateRecord(estimate, resultsPanel.getRealRow(row));

    }

    /**
     * This is the copy action, reached through the onRowCopy hook. It uses the same GST and
     * premium checks as edit. A copy is a new row, so the whole table is reloaded instead of one
     * row being replaced.
     */
    @Override
    public void onRowCopy(int row) {
        if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
            return;
        }
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        Estimate estimate = new Estimate(id);
        if ("true".equals(Common.config.getFlag("gst_activated")) && estimate.getGstType() == null) {
            Messages.showWarningMessage(this, "You can not copy old types of quotation.", "Warning");
            return;
        } else if ("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(estimate)) {
            Messages.showWarningMessage(this, "You can not copy a quote that created on another taxation type", "Warning");
            return;
        }

        boolean bPaid = Common.config.getFlag("india").equals("free") ? false : true;

        if (!bPaid && !estimate.getType().equals("q")) {
            int ret = Messages.askWarningOptions(null, "<html><center>This is a Premium only feature.</center></html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium");
            if (ret == 1) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }

        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            JDialogIssueGstEstimate jd = new JDialogIssueGstEstimate(estimate, true);
            jd.setVisible(true);
            if (jd.estimate != null) {
                // A copy adds a row, so the whole result set is reloaded with the current filter
                // fields, not replaced at this row.
                tableModel.loadInBackground();
            }
        } else {
            JDialogIssueEstimate jd = new JDialogIssueEstimate(this, true, estimate, true);
            jd.setVisible(true);
            if (jd.estimate != null) {
                tableModel.loadInBackground();
            }
        }
    }

    /**
     * Rebuilds one table row from an Estimate in the same way getData builds rows from entities,
     * then swaps it in at the given model row. If the record layout changes, both places must
     * change together. It does not update the expired-note label.
     */
    void updateRecord(Estimate estimate, Integer row) {
        //Update the record in the table
        BigDecimal totalNoTax = estimate.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal totalTax = estimate.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal totalAll = estimate.getTotalAll().setScale(decimals, RoundingMode.HALF_UP);
        // "N/A" survives only when the conversion lookup throws. Otherwise the cell reads "Yes" or
        // "No".
        String invoicedStatus = "N/A";
        try {
            if (EstimateConversion.findByEstimateId(Common.connection.getConnection(), estimate.getId()) != null) {
                invoicedStatus = "Yes";
            } else {
                invoicedStatus = "No";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EstimateRecord ir = new EstimateRecord(estimate.getId(), estimate.getClientName(),
                estimate.getNumber(), estimate.getIssueDate(), estimate.getValidUntil(),
                totalNoTax, totalTax, totalAll, estimate.getInternalNotes(), invoicedStatus, estimate.isSent(), estimate.getType());

        tableModel.replaceRow(ir, row);
    }

    /**
     * Builds the form with GridBagLayout: the search box in row 0 of mainPanel, results in row 1
     * and the action buttons in row 4. The constructor later moves the buttons and the expired
     * note into resultsPanel. noResultsPanel11 shares the content pane with mainPanel.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        searchBorderPanel = new JPanel();
        searchHeaderPanel = new JPanel();
        searchQuotationsLabel = new JLabel();
        searchCriteriaPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        fieldsPanel = new JPanel();
        clientNameLabel = new JLabel();
        quotationNumberLabel = new JLabel();
        quotationNumberField = new JTextField();
        // The client field is backed by the autosuggester created at field initialization.
        clientNameField = new SBACPanelTextField(clientsAutosuggester, false, false);
        typeLabel = new JLabel();
        typeComboBox = new JComboBox<>();
        datesPanel = new JPanel();
        toDatePanel = new JPanel();
        fromDatePanel = new JPanel();
        issuedBetweenLabel = new JLabel();
        quickSearchPanel = new JPanel();
        quickSearchField = new JTextField();
        quickSearchHelpLabel = new JLabel();
        andLabel = new JLabel();
        quickSearchLabel = new JLabel();
        buttonPanel = new JPanel();
        newButton = new JButton();
        exportButton = new JButton();
        resultsBorderPanel = new JPanel();
        tableBorderPanel = new JPanel();
        tablePanel = new JPanel();
        expiredNotePanel = new JPanel();
        expiredNoteLabel = new JLabel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        columnsHelpLabel = new JLabel();
        noResultsPanel11 = new JPanelNoResults();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Quotations Report");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        searchBorderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        searchBorderPanel.setLayout(new GridBagLayout());

        searchHeaderPanel.setBackground(new Color(253, 253, 253));
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new GridBagLayout());

        searchQuotationsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        searchQuotationsLabel.setText("Search Quotations");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchQuotationsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchBorderPanel.add(searchHeaderPanel, gridBagConstraints);

        searchCriteriaPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        searchCriteriaPanel.setLayout(new GridBagLayout());

        searchButtonsPanel.setLayout(new GridBagLayout());

        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        // Search reads the form into the filters and reloads. Reset only clears the form.
        searchButton.addActionListener(new ActionListener() {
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
            public void actionPerformed(ActionEvent evt) {
                onResetFilters(evt);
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

        fieldsPanel.setLayout(new GridBagLayout());

        clientNameLabel.setText("Client Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(clientNameLabel, gridBagConstraints);

        quotationNumberLabel.setText("Quotation Number");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(quotationNumberLabel, gridBagConstraints);

        quotationNumberField.setMaximumSize(new Dimension(160, 20));
        quotationNumberField.setMinimumSize(new Dimension(160, 20));
        quotationNumberField.setName("tfInvoiceNumber"); // NOI18N
        quotationNumberField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(quotationNumberField, gridBagConstraints);

        clientNameField.setMaximumSize(new Dimension(160, 20));
        clientNameField.setMinimumSize(new Dimension(160, 20));
        clientNameField.setName("tfClientName"); // NOI18N
        clientNameField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(clientNameField, gridBagConstraints);

        typeLabel.setText("Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(typeLabel, gridBagConstraints);

        typeComboBox.setMaximumRowCount(5);
        // updateFilters maps the combo index to the type code: 0 is any, 1 is "q", 2 is "p" and 3
        // is "c". Reordering these entries changes which code each one filters on.
        typeComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"All", "Quotation", "Proforma", "Delivery"}));
        typeComboBox.setBorder(null);
        typeComboBox.setMinimumSize(new Dimension(40, 20));
        typeComboBox.setName("cbIsPaid"); // NOI18N
        typeComboBox.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(typeComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        searchCriteriaPanel.add(fieldsPanel, gridBagConstraints);

        datesPanel.setLayout(new GridBagLayout());

        // This panel is placed at grid column 3 and receives toDatePicker in the constructor.
        fromDatePanel.setMinimumSize(new Dimension(80, 20));
        fromDatePanel.setName("tfData"); // NOI18N
        fromDatePanel.setPreferredSize(new Dimension(10, 20));
        fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        datesPanel.add(fromDatePanel, gridBagConstraints);

        // This panel is placed at grid column 1 and receives fromDatePicker.
        toDatePanel.setMinimumSize(new Dimension(80, 20));
        toDatePanel.setName("tfData"); // NOI18N
        toDatePanel.setPreferredSize(new Dimension(10, 20));
        toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(toDatePanel, gridBagConstraints);

        issuedBetweenLabel.setText("Issued Between");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(issuedBetweenLabel, gridBagConstraints);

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
        quickSearchHelpLabel.setToolTipText("Search quotations by product name, notes for client and private notes");
        quickSearchHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Entering the help icon sets the shared tooltip delay to zero so the help shows at once,
        // and leaving it restores the saved delay.
        quickSearchHelpLabel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                onQuickSearchHelpEntered(evt);
            }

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
        datesPanel.add(quickSearchPanel, gridBagConstraints);

        andLabel.setText("and");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        datesPanel.add(andLabel, gridBagConstraints);

        quickSearchLabel.setText("Quick Search");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(quickSearchLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        searchCriteriaPanel.add(datesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchBorderPanel.add(searchCriteriaPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add(searchBorderPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        newButton.setFont(new Font("Tahoma", Font.BOLD, 11));
        newButton.setForeground(new Color(35, 130, 165));
        newButton.setIcon(new ImageIcon("./images/buttons/Page.png")); // NOI18N
        newButton.setText("New Quotation");
        newButton.setName("bNewInvoice"); // NOI18N
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNewEstimate(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(newButton, gridBagConstraints);

        exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png")); // NOI18N
        exportButton.setText("Export");
        exportButton.setName("bExport"); // NOI18N
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExport(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(buttonPanel, gridBagConstraints);

        resultsBorderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        resultsBorderPanel.setLayout(new GridBagLayout());

        tableBorderPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        tableBorderPanel.setLayout(new GridBagLayout());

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

        expiredNotePanel.setForeground(new Color(255, 0, 0));
        expiredNotePanel.setLayout(new GridBagLayout());

        expiredNoteLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        expiredNoteLabel.setForeground(new Color(255, 0, 0));
        // Hidden by updateFilters at the start of each search and shown again by getData when a
        // loaded quotation's valid-until date is not after now.
        expiredNoteLabel.setText("*Quotations in red have expired or will expire today.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        expiredNotePanel.add(expiredNoteLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        tableBorderPanel.add(expiredNotePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsBorderPanel.add(tableBorderPanel, gridBagConstraints);

        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());

        resultsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        columnsHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        columnsHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        columnsHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Same immediate-tooltip behavior as the quick-search help icon. Both share
        // savedToolTipDelay.
        columnsHelpLabel.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                onColumnsHelpExited(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                onColumnsHelpEntered(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(columnsHelpLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        resultsBorderPanel.add(resultsHeaderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        mainPanel.add(resultsBorderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        // Alternative content shown through showResults in place of the table when a search has no
        // rows.
        noResultsPanel11.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel11, gridBagConstraints);

        pack();
    }

    private void onNewEstimate(ActionEvent evt) {

        // With GST active, the editor is created at most once while gstDialogOpen is true. A
        // second click only brings the open one to focus. The flag is cleared again in initWindow.
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (!gstDialogOpen) {
                gstDialogOpen = true;
                gstEstimateDialog = new JDialogIssueGstEstimate();
                // The GST dialog receives a reference to this report.
                gstEstimateDialog.setReportsDialog(this);
                gstEstimateDialog.setVisible(true);
            } else if (gstEstimateDialog != null) {
                gstEstimateDialog.requestFocus();
            }
            // Restores the default cursor after the wait cursor shown while the dialog was
            // created.
            setCursor(null);
        } else {
            // The non-GST editor is modal, so the filters are re-read and the table reloaded only
            // after the user closes it.
            JDialogIssueEstimate ed = new JDialogIssueEstimate(this, true);
            ed.setVisible(true);
            updateFilters();
            tableModel.loadInBackground();
        }
    }

    /**
     * Clears the GST dialog state so the next New Quotation click opens a fresh editor, then
     * reruns the current search. It is public, so it can be called from outside this class.
     */
    public void initWindow() {

        gstDialogOpen = false;
        gstEstimateDialog = null;

        onSearch((ActionEvent) null);
    }

    /**
     * The filters must be refreshed before the background load, because getData reads the fields
     * and not the form.
     */
    private void onSearch(ActionEvent evt) {
        updateFilters();
        tableModel.loadInBackground();
    }

    /**
     * Resets the form only; nothing is reloaded until Search is pressed. The dates return to the
     * month of the last issue date, even when the constructor had chosen the four-month range.
     */
    private void onResetFilters(ActionEvent evt) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(Estimate.getLastIssueDate(Common.connection));
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDateOfMonth = cal.getTime();

            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
            Date lastDateOfMonth = cal.getTime();
            fromDatePicker.setDate(firstDateOfMonth);
            toDatePicker.setDate(lastDateOfMonth);

        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        quickSearchField.setText("");
        quotationNumberField.setText("");
        clientNameField.getSbTextField().setText("");
        typeComboBox.setSelectedIndex(0);

    }

    private void onExport(ActionEvent evt) {
        // The chooser starts with "Quotations.xls" as a relative name, which resolves against the
        // working directory.
        String filename = "Quotations.xls";
        File file = new File(filename);
        JFileChooser efc = new JFileChooser();
        efc.setSelectedFile(file);
        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();
            // Declining the overwrite question cancels the export before any file is written.
            if (file.exists() && Messages.askQuestion(this, "The file already exists. Would you like to overwrite?", "Save file") != 0) {
                return;
            }
            try {
                ArrayList<Integer> idList = new ArrayList<>();

                // The loop bound calls getData, which runs findEstimates again with the stored
                // filter fields. getRow then reads the ids of the rows held by the model.
                for (int i = 0; i < tableModel.getData().size(); i++) {
                    idList.add(tableModel.getRow(i).getId());
                }

                // Heading of the form "Company: from - to", with "*" for an empty picker. For
                // example, an empty from date gives "Company: * - 03/31/2024"-style text,
                // depending on monthDayYearFormat.
                String interval = Common.companyDetails.getName() + ": "
                        + (fromDatePicker.getDate() == null ? "*" : Common.monthDayYearFormat.format((fromDatePicker.getDate())))
                        + " - " + (toDatePicker.getDate() == null ? "*" : Common.monthDayYearFormat.format(toDatePicker.getDate()));

                // With GST active, the export uses the field list that includes tax.
                if ("true".equals(Common.config.getFlag("gst_activated"))) {
                    Export.exportEstimatesWithTax(file, NameType.estimateTaxFields, idList, interval);
                } else {
                    Export.exportEstimates(file, NameType.estimateFields, idList, interval);
                }
                glassPane.showMessage("Export complete!");

            } catch (Exception e) {
                // Any failure, including a file held open by another program, ends with this one
                // message.
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
    }

    private void onQuickSearchHelpEntered(MouseEvent evt) {
        // A non-zero current delay is saved. If the delay is already 0, as after a previous enter
        // without exit, the older saved value is kept. For example, a delay of 750 ms is saved as
        // 750, set to 0, and restored to 750 on exit.
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
                ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onQuickSearchHelpExited(MouseEvent evt) {
        // Nothing is restored until a non-zero delay has been saved.
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    private void onColumnsHelpEntered(MouseEvent evt) {
        // Same saving rule as the quick-search help icon, sharing savedToolTipDelay.
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
                ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onColumnsHelpExited(MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    private void updateFilters() {
        // Hidden here. getData shows it again if any loaded row has expired.
        expiredNoteLabel.setVisible(false);
        clientNameFilter = clientNameField.getSbTextField().getText();
        numberFilter = quotationNumberField.getText();
        // An empty from date becomes the epoch and an empty to date becomes the largest possible
        // Date, so a missing bound does not narrow the range.
        fromDate = fromDatePicker.getDate() == null ? new Date(0) : fromDatePicker.getDate();
        toDate = toDatePicker.getDate() == null ? new Date(Long.MAX_VALUE) : toDatePicker.getDate();
        quickSearchFilter = quickSearchField.getText();
        // Index 3, shown as "Delivery", maps to type "c". "%" matches any type under LIKE.
        switch (typeComboBox.getSelectedIndex()) {
            case 1:
                typeFilter = "q";
                break;
            case 2:
                typeFilter = "p";
                break;
            case 3:
                typeFilter = "c";
                break;
            default:
                typeFilter = "%";
                break;
        }
        // Wrapping makes each filter a contains-match. An empty field becomes "%%", which matches
        // any value. findEstimates treats a quick search of "%%" as off. A "%" or "_" typed by the
        // user also acts as a LIKE wildcard.
        clientNameFilter = "%" + clientNameFilter + "%";
        numberFilter = "%" + numberFilter + "%";
        quickSearchFilter = "%" + quickSearchFilter + "%";
    }

    /**
     * The report query: non-deleted quotations issued between the dates (or with no issue date),
     * or of the given fiscal year, or with no fiscal year, whose client name, number and type
     * match the LIKE patterns. A quick search pattern other than "%%" replaces those filters and
     * matches private notes, client notes and product names instead.
     */
    static List<EstimateEntity> findEstimates(boolean noFiscalYearFilter, String fiscalYear, Date fromDate, Date toDate,
            String clientNameFilter, String numberFilter, String typeFilter, String quickSearchFilter) throws SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        Where<EstimateEntity, Integer> condition;
        // Newest issue date first. Within a date, numbers are compared as integers through the SQL
        // cast, so "10" sorts above "9".
        condition = estimateDao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();

        // Exactly one date condition is used: no fiscal year, a fiscal-year label, or the
        // issue-date range. The range keeps rows with no issue date, and BETWEEN includes both
        // ends.
        if (noFiscalYearFilter == true) {
            condition.isNull("fiscal_year");
        } else if (fiscalYear != null) {
            condition.eq("fiscal_year", fiscalYear);
        } else {
            condition.isNull("issue_date").or().between("issue_date", fromDate, toDate);
        }

        // The typed text is bound through SelectArg, so a quote in a name or number cannot
        // break the SQL.
        SelectArg selectClientName = new SelectArg(clientNameFilter);
        SelectArg selectNumber = new SelectArg(numberFilter);
        SelectArg selectType = new SelectArg(typeFilter);
        // ORMLite joins each and()/or() with the clause built so far, from left to right, so the
        // date condition is combined as a group with the filters that follow.
        condition
                .and().like("client_name", selectClientName)
                .and().like("number", selectNumber)
                .and().eq("deleted", "n")
                .and().like("type", selectType);

        PreparedQuery<EstimateEntity> prepare = condition.prepare();
        // An active quick search builds a new condition from scratch. The date, fiscal-year,
        // client, number and type filters above are not used in that case.
        if (quickSearchFilter != null && !quickSearchFilter.equals("%%")) {
            SelectArg selectQuick1 = new SelectArg();
            SelectArg selectQuick2 = new SelectArg();
            SelectArg selectQuick3 = new SelectArg();
            Dao<EstimateProductEntity, Integer> estimateProductDao = DaoManager.createDao(Common.connection.getConnection(), EstimateProductEntity.class);
            QueryBuilder<EstimateProductEntity, Integer> queryBuilder;
            queryBuilder = estimateProductDao.queryBuilder();
            // Subquery that selects the estimate_id of products whose name matches the pattern.
            queryBuilder = queryBuilder.selectColumns("estimate_id");
            queryBuilder.setWhere(estimateProductDao.queryBuilder().where().like("name", selectQuick1));

            // Left-to-right grouping gives (internal notes LIKE or estimate notes LIKE or id IN
            // subquery) AND deleted = "n".
            condition = estimateDao.queryBuilder().where()
                    .like("internal_notes", selectQuick2)
                    .or().like("estimate_notes", selectQuick3)
                    .or().in("id", queryBuilder).and()
                    .eq("deleted", "n");

            // The same pattern is bound to all three arguments before the query is prepared.
            selectQuick1.setValue(quickSearchFilter);
            selectQuick2.setValue(quickSearchFilter);
            selectQuick3.setValue(quickSearchFilter);

            prepare = condition.prepare();

        }
        return estimateDao.query(prepare);
    }

    /**
     * Table model whose getData runs the report query with the outer dialog's filter fields and
     * also re-applies column visibility, the Action buttons and the header renderers after each
     * load.
     */
    @SuppressWarnings("NestedAssignment")
    public class EstimatesReportModel extends ReportTableModel {

        public EstimatesReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            // The two trailing constructor arguments are passed as null.
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        @Override
        public ArrayList<Record> getData() {

            ArrayList<Record> results = new ArrayList<>();

            try {
                // The fiscal-year filter is one-shot: it is cleared before this query runs, so the
                // next search (Search button, refresh after edit) falls back to the issue-date
                // range from the pickers.
                boolean noFiscalYear = noFiscalYearFilter;
                String fiscalYearLabel = fiscalYear;
                noFiscalYearFilter = false;
                fiscalYear = null;
                List<EstimateEntity> query = findEstimates(noFiscalYear, fiscalYearLabel, fromDate, toDate,
                        clientNameFilter, numberFilter, typeFilter, quickSearchFilter);
                for (EstimateEntity estimate : query) {
                    // Rounding and the invoiced status follow the same rules as updateRecord, so a
                    // row looks the same whether it was loaded or replaced.
                    BigDecimal totalNoTax = estimate.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
                    BigDecimal totalTax = estimate.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
                    BigDecimal totalAll = estimate.getTotalAll().setScale(decimals, RoundingMode.HALF_UP);
                    String invoicedStatus = "N/A";
                    try {
                        if (EstimateConversion.findByEstimateId(Common.connection.getConnection(), estimate.getId()) != null) {
                            invoicedStatus = "Yes";
                        } else {
                            invoicedStatus = "No";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EstimateRecord ir = new EstimateRecord(estimate.getId(), estimate.getClientName(),
                            estimate.getNumber(), estimate.getIssueDate(), estimate.getValidUntil(),
                            totalNoTax, totalTax, totalAll, estimate.getInternalNotes(), invoicedStatus, estimate.isSent(), estimate.getType());
                    // A quotation counts as expired when its valid-until date is not after now.
                    // For example, one valid until earlier today shows the red note.
                    if (estimate.getValidUntil() != null && estimate.getValidUntil().compareTo(new Date()) <= 0) {
                        expiredNoteLabel.setVisible(true);
                    }
                    results.add(ir);
                }

                // On a narrow screen, the hidden set is replaced with column 11 (Type). This is
                // the hidden column that columnOffset compensates for.
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                if (dim.width < 1360) {
                    selectedIndexes = new TreeSet<>();
                    selectedIndexes.add(11);
                }

                hiddenColumns.addAll(selectedIndexes);

            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            hiddenColumns.addAll(selectedIndexes);
            // A structure change rebuilds the table columns, which discards per-column renderers
            // and editors. The Action buttons and header renderers are therefore attached again
            // after it.
            fireTableStructureChanged();

            if (resultsPanel != null) {
                resultsPanel.resetToFirstPageStructure();
            }

            if (reportTable != null) {
                if (reportTable.getColumnCount() > 0) {
                    // The last visible column is the Action column, whose cells get the row action
                    // buttons.
                    new ButtonsEstimates(reportTable, reportTable.getColumnCount() - 1);
                }
            }

            if (reportTable != null) {
                // Every column except the last (Action) gets the shared header renderer.
                for (int i = 0; i < reportTable.getColumnCount() - 1; i++) {
                    reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                }
                reportTable.applyPreferredColumnWidths();
            }
            return results;

        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Editable cells are the Action column and Private Notes. For example, on a wide
            // screen these are columns 12 and 8, and on a narrow one 11 and 8: the hidden Type
            // column lies after Private Notes, so its index is unchanged.
            return col == Arrays.asList(columnNames).indexOf("Action") - columnOffset
                    || col == Arrays.asList(columnNames).indexOf("Private Notes");
        }

    }

    /**
     * Table that picks a renderer per cell (red text for expired quotations, bold text for the
     * trailing summary rows, yes/no icons) and saves private-note edits straight to the database.
     */
    public class EstimatesReportTable extends ReportTable {

        public EstimatesReportTable(JPanel p) {
            super(p);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // The last 2 rows get no editor when all real rows fit in one page, and the last 3
            // otherwise. These are the trailing rows that getCellRenderer draws in bold.
            int diff = resultsPanel.pagingModel.getRealRowCount() <= resultsPanel.pagingModel.pageSize ? 2 : 3;
            if (row >= getRowCount() - diff) {
                return null;
            }
            // A fresh editor with its own save listener is built on each call. It is returned only
            // for the Private Notes column.
            ColoredBasicMultiLineCellEditor mle = new ColoredBasicMultiLineCellEditor(reportTable);
            mle.addCellEditorListener(new CellEditorListener() {

                @Override
                @SuppressWarnings("UseSpecificCatch")
                public void editingStopped(ChangeEvent e) {
                    try {
                        MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                        // The page row is mapped to the model row before the id is read.
                        int id = ((EstimatesReportModel) tableModel).getId(resultsPanel.getRealRow(mle.getRow()));
                        SelectArg selectNote = new SelectArg();
                        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
                        UpdateBuilder<EstimateEntity, Integer> updateBuilder = estimateDao.updateBuilder();
                        // The note text is bound through a SelectArg and set before update runs,
                        // so it reaches the database as a parameter and not as SQL text.
                        updateBuilder.updateColumnValue("internal_notes", selectNote);
                        updateBuilder.where().eq("id", id);
                        selectNote.setValue(mle.getCellEditorValue().toString());
                        updateBuilder.update();

                        // Writes the new text into the model's copy of the row and repaints just
                        // that row, so no reload is needed.
                        tableModel.getRow(resultsPanel.getRealRow(mle.getRow())).values[7] = mle.getCellEditorValue().toString();
                        tableModel.fireTableRowsUpdated(resultsPanel.getRealRow(mle.getRow()), resultsPanel.getRealRow(mle.getRow()));

                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        // A failed update leaves the model's copy unchanged and shows the generic
                        // error.
                        glassPane.showError("This operation could not be completed!");
                    }
                }

                @Override
                public void editingCanceled(ChangeEvent e) {

                }
            });
            if (column == COLUMN_LIST.indexOf("Private Notes")) {
                return mle;
            } else {
                return super.getCellEditor(row, column);
            }
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {

            // Works out how many trailing rows are summary rows. Trace with pageSize 20: a single
            // page of 7 rows gives diff 2 and no extra row, so the last 2 rows are bold. A page
            // before the last one of several, with 20 rows, gives diff 2 plus the extra 1, so the
            // last 3 are bold. The last page of several gives diff 3 with no extra row.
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

            // The Emailed and Invoiced cells are drawn only for rows above the bold ones. This
            // check runs before the others, so summary rows never get icons or red text.
            if (row >= getRowCount() - diff - (resultsPanel.pagingModel.getPageOffset() != resultsPanel.pagingModel.getPageCount() - 1 ? 1 : 0)) {
                return new BoldCellLabel();
            } else if (COLUMN_LIST.indexOf("Emailed") == column && !getValueAt(row, column).equals("")) {
                // The emailed value is shown as yes when its text is "1" and as no otherwise.
                boolean sent = resultsPanel.pagingModel.getValueAt(row, column).toString().equals("1");
                return new YesNoCellRenderer(sent);
            } else if (COLUMN_LIST.indexOf("Invoiced") == column && !getValueAt(row, column).equals("")) {
                // The invoiced text ("Yes", "No" or "N/A", as built in getData and updateRecord)
                // picks the icon.
                String text = resultsPanel.pagingModel.getValueAt(row, column).toString();
                return new YesNoNACellRenderer(text);
            } else if (COLUMN_LIST.indexOf("Private Notes") == column) {
                return new ColoredBasicMultiLineCellRenderer(reportTable);
            } else if (column != COLUMN_LIST.indexOf("Action") - columnOffset && row < getRowCount() - diff) {
                return new ColoredCellLabel();
            } else {
                return super.getCellRenderer(row, column);
            }
        }

        /**
         * Label that turns red when the row's Valid Until (model column 4) is not after now. A new
         * instance is created for each cell in getCellRenderer, so red text from one row does not
         * carry over to the next.
         */
        public class ColoredCellLabel extends CellLabel {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);

                Object row = resultsPanel.pagingModel.getValueAt(r, 4);
                // An empty or null Valid Until leaves the text in its default color.
                if (row != null && !row.toString().isEmpty()) {
                    Date d = (Date) row;
                    if (d.compareTo(new Date()) <= 0) {
                        cl.setForeground(Color.RED);
                    }
                }
                // The client column is left aligned.
                if (c == 1) { // customer column
                    setHorizontalAlignment(SwingConstants.LEFT);
                }
                return cl;
            }

        }

        /**
         * Summary-row label: the same font face, made bold and one point larger.
         */
        public class BoldCellLabel extends CellLabel {

            @Override
            public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                cl.setFont(new Font(cl.getFont().getName(), Font.BOLD, cl.getFont().getSize() + 1));
                return cl;
            }
        }

        /**
         * Private Notes renderer that sets the paragraph style of the first paragraph to red when
         * the row's Valid Until (column 4) is not after now.
         */
        public class ColoredBasicMultiLineCellRenderer extends BasicMultiLineCellRenderer {

            public ColoredBasicMultiLineCellRenderer(SBJTable t) {
                super(t);
            }

            @Override
            @SuppressWarnings("NestedAssignment")
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                Object row;
                Date d = (row = resultsPanel.pagingModel.getValueAt(r, 4)) != null && !row.toString().isEmpty() ? (Date) row : new Date();
                if (d.compareTo(new Date()) <= 0) {
                    Style style = mcr.getStyle("selected");
                    StyleConstants.setForeground(style, Color.RED);
                    mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
                }
                return mcr;
            }
        }

        /**
         * Editor for Private Notes that applies the same red paragraph style as the renderer, so
         * the text keeps its color while it is being edited.
         */
        public class ColoredBasicMultiLineCellEditor extends MultiLineCellEditor {

            public ColoredBasicMultiLineCellEditor(SBJTable t) {
                super(t);
            }

            @Override
            @SuppressWarnings("NestedAssignment")
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                JTextPane ed = (JTextPane) super.getTableCellEditorComponent(table, value, isSelected, row, column);
                Object rowData;
                Date d = (rowData = resultsPanel.pagingModel.getValueAt(row, 4)) != null && !rowData.toString().isEmpty() ? (Date) rowData : new Date();
                if (d.compareTo(new Date()) <= 0) {
                    Style style = ed.getStyle("selected");
                    StyleConstants.setForeground(style, Color.RED);
                    ed.getStyledDocument().setParagraphAttributes(0, 0, style, true);
                }
                return ed;
            }
        }
    }

    /**
     * True when the company and the estimate disagree on taxation type: exactly one of them is
     * null, or both are set with different int values. For example, company 1 and estimate 2
     * mismatch, and both null do not.
     */
    private boolean isTaxationMismatch(Estimate estimate) {
        return (Common.companyDetails.getTaxationType() == null && estimate.getCompanyDetails().getTaxationType() != null)
                || (Common.companyDetails.getTaxationType()) != null && estimate.getCompanyDetails().getTaxationType() == null
                || (Common.companyDetails.getTaxationType() != null && estimate.getCompanyDetails().getTaxationType() != null
                && (Common.companyDetails.getTaxationType().intValue()) != estimate.getCompanyDetails().getTaxationType().intValue());
    }

    private JButton newButton;
    private JButton exportButton;
    private JButton resetButton;
    private JButton searchButton;
    private JComboBox typeComboBox;
    private JLabel clientNameLabel;
    private JLabel issuedBetweenLabel;
    private JLabel andLabel;
    private JLabel quotationNumberLabel;
    private JLabel quickSearchLabel;
    private JLabel searchQuotationsLabel;
    private JLabel resultsLabel;
    private JLabel typeLabel;
    private JLabel quickSearchHelpLabel;
    private JLabel expiredNoteLabel;
    private JLabel columnsHelpLabel;
    private JPanel fromDatePanel;
    private JPanel toDatePanel;
    private JPanel tablePanel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JPanel expiredNotePanel;
    private JPanel resultsBorderPanel;
    private JPanel resultsHeaderPanel;
    private JPanelNoResults noResultsPanel11;
    private JPanel quickSearchPanel;
    private JPanel tableBorderPanel;
    private JPanel searchCriteriaPanel;
    private JPanel searchButtonsPanel;
    private JPanel fieldsPanel;
    private JPanel datesPanel;
    private JPanel searchBorderPanel;
    private JPanel searchHeaderPanel;
    private JTextField quotationNumberField;
    private JTextField quickSearchField;
    private SBACPanelTextField clientNameField;

    /**
     * When true, the next load lists quotations with no fiscal year. getData resets it to false
     * before querying.
     */
    private boolean noFiscalYearFilter;

    /**
     * When not null, the next load lists this fiscal-year label instead of the date range. getData
     * clears it before querying.
     */
    private String fiscalYear;

    /**
     * The GST editor opened from New Quotation, kept so that a second click can focus it instead
     * of opening another.
     */
    private JDialogIssueGstEstimate gstEstimateDialog = null;
    /**
     * True from the moment the GST editor is opened until initWindow runs.
     */
    private boolean gstDialogOpen = false;
}
