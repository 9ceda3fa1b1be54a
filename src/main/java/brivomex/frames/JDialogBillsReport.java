/*
 * A Swing report dialog that searches vendor bills and lists them page by page with an action cell
 * per row. The constructor builds the form and picks the default issue-date range, which is the
 * month of the last issued bill. A status argument instead preselects a status and a fiscal-year
 * or four-month window. Search copies the form into filter fields through updateFilters;
 * BillsReportModel.getData passes these to the static findBills query, which builds one BillRecord
 * per bill with buildRecord and then filters by payment status in memory. The row buttons of
 * BillButtonsCell lead to the onRow* overrides, which open other dialogs and then either replace
 * one row through updateRecord or reload the whole table. Deleting marks the bill deleted and
 * reverses its stock movements in one transaction.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import in.gardatec.gst.frames.JDialogIssueGstBill;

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
import java.util.concurrent.Callable;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.Stock;
import brivomex.beans.StockHistory;
import brivomex.entities.BillEntity;
import brivomex.entities.BillProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.BillRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.InvoiceNumberCellRenderer;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.PaymentCellRenderer;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.YesNoCellRenderer;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Bills report: searches the vendor bills by vendor, number, payment status, issue dates or a quick
 * search, and lists them with their payments. The row buttons preview, edit, pay, copy and delete a
 * bill.
 */
public class JDialogBillsReport extends JDialogBaseReport {

    private static final long serialVersionUID = 3190857211437790312L;
    /**
     * Supplies vendor-name suggestions to vendorNameField, which initComponents builds with it.
     */
    SBACVendors vendorsAutosuggester = new SBACVendors();

    /**
     * isCellEditable, the renderers and the hidden-column setup find columns by these titles
     * through COLUMN_LIST. Renaming a title therefore has to be matched in each of those lookups.
     */
    private static final String[] COLUMN_NAMES = {"No.", "Vendor Name", "Bill No.", "Issue Date", "Due Date", "Amount",
            "Tax", "Total", "Status", "Private Notes", "Emailed", "Paid", "Balance", "Cr./Dr.", "Payment Date", "Action"};

    /**
     * A fixed-size list view of COLUMN_NAMES, used only for indexOf lookups by title.
     */
    private static final List<String> COLUMN_LIST = Arrays.asList(COLUMN_NAMES);

    /**
     * The status filter entries; the index is what findBills takes.
     */
    public static final String[] STATUS_FILTERS = {"All", "Paid", "Unpaid/Partial", "Cancelled"};
    /**
     * These match the positions in STATUS_FILTERS and the combo box. STATUS_ALL (0) keeps every
     * row because none of the exclusion tests in findBills checks for it.
     */
    public static final int STATUS_ALL = 0;
    public static final int STATUS_PAID = 1;
    public static final int STATUS_UNPAID_PARTIAL = 2;
    public static final int STATUS_CANCELLED = 3;

    /**
     * The pickers are created in the constructor, not in initComponents, and are added to their
     * panels only after their dates are final.
     */
    SBDatePicker fromDatePicker;
    SBDatePicker toDatePicker;
    /**
     * These hold the LIKE patterns and date bounds that updateFilters copies from the form.
     * getData reads these fields, not the widgets, so form edits count only after updateFilters
     * runs.
     */
    String vendorNameFilter;
    String numberFilter;
    int statusFilter;
    Date fromDate;
    Date toDate;
    /**
     * Scale for every money value in the records. It starts at 2 and is replaced by the latest
     * flag's setting unless reading that flag fails.
     */
    int decimals = 2;
    String quickSearchFilter;
    /**
     * Holds the shared ToolTipManager initial delay while the hover on the quick-search help icon
     * forces it to zero.
     */
    int savedToolTipDelay = 0;

    /**
     * A one-time fiscal-year window set only by a status opening. When true, the first load lists
     * bills with no fiscal year; otherwise fiscalYear, when set, selects bills by that label.
     * getData clears both fields on the first load.
     */
    private boolean noFiscalYearFilter;
    private String fiscalYear;

    /**
     * Opens with no preselected status, so the default month range and the All status apply.
     */
    public JDialogBillsReport(final Frame parent, boolean modal) {
        this(parent, modal, null);
    }

    /**
     * A status (one of STATUS_FILTERS, e.g. "Unpaid/Partial") opens the report filtered on it, over
     * the current fiscal year, or the last four months when years are not closed.
     */
    public JDialogBillsReport(final Frame parent, boolean modal, String status) {
        // super is the only constructor call; the base report class supplies centerPanel,
        // tableModel, reportTable, resultsPanel and glassPane.
        super(parent, modal);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // One width per entry of COLUMN_NAMES, in the same order: 16 entries for 16 columns.
        int[] preferredColumnWidths = {20, 170, 70, 75, 75, 75, 60, 75, 55, 110, 45, 70, 70, 40, 75, 110};

        // initComponents has to run first because it creates statusComboBox, the date panels and
        // every other widget used below.
        initComponents();
        setLocationRelativeTo(parent);

        // centerPanel has to be set before BillsReportTable is built, since that table receives
        // it.
        centerPanel = tablePanel;

        try {
            // If the flag lookup throws, decimals keeps its default of 2 and the dialog still
            // opens.
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // By default the range is the calendar month of the last issued bill.
        Calendar cal = Calendar.getInstance();
        cal.setTime(Bill.getLastIssueDate(Common.connection));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDateOfMonth = cal.getTime();
        // cal keeps the month and time of day of the last issue date; getActualMaximum gives that
        // month's last day, for example 30 for April or 29 for a leap-year February.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
        Date lastDateOfMonth = cal.getTime();

        fromDatePicker = new SBDatePicker(firstDateOfMonth);
        toDatePicker = new SBDatePicker(lastDateOfMonth);

        if (status != null) {
            int index = Arrays.asList(STATUS_FILTERS).indexOf(status);
            // A status missing from STATUS_FILTERS gives -1, which is turned into index 0 (All)
            // instead of leaving the combo with no selection.
            statusComboBox.setSelectedIndex(index < 0 ? 0 : index);
            // The same window the unpaid-bills counter uses: the open fiscal year, or the last
            // four months up to today.
            try {
                Flag localFlag = Flag.findLatestFlag(Common.connection.getConnection());
                // There are three cases. If years are closed and there is no fiscal-year date, the
                // report lists bills with no fiscal year. If years are closed and a date exists,
                // it lists that year's bills by label. Otherwise the month range is replaced by
                // today minus four months through today. If the lookup throws, the month range
                // stays.
                if (localFlag.isEndFiscYear() && localFlag.getFiscalYearDate() == null) {
                    noFiscalYearFilter = true;
                    fiscalYear = null;
                } else if (localFlag.isEndFiscYear() && localFlag.getFiscalYearDate() != null) {
                    noFiscalYearFilter = false;
                    fiscalYear = FiscYear.fiscalYearLabel(true, localFlag.getFiscalYearDate());
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date endDate = calendar.getTime();
                    calendar.add(Calendar.MONTH, -4);
                    Date startDate = calendar.getTime();
                    // Replacing the pickers outright works here only because they are added to
                    // their panels after this block.
                    fromDatePicker = new SBDatePicker(startDate);
                    toDatePicker = new SBDatePicker(endDate);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // By this point the pickers are final, whichever branch above ran.
        fromDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        toDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        fromDatePanel.add(fromDatePicker);
        toDatePanel.add(toDatePicker);

        // updateFilters reads the final pickers and fields and seeds the filter values for the
        // first load.
        updateFilters();
        totalText = "BILLS";

        // The same array is passed as both the column names and the column keys, together with the
        // matching widths.
        tableModel = new BillsReportModel(COLUMN_NAMES, COLUMN_NAMES, preferredColumnWidths);
        // Narrow screens hide Private Notes, Emailed and Paid, so the balance total lands in
        // column 9, where the paging model puts it at that width.
        if (dim.width < 1360) {
            tableModel.hiddenColumns.add(COLUMN_LIST.indexOf("Private Notes"));
            tableModel.hiddenColumns.add(COLUMN_LIST.indexOf("Emailed"));
            tableModel.hiddenColumns.add(COLUMN_LIST.indexOf("Paid"));
        }
        // getData checks reportTable for null before touching it, so a load that runs before this
        // assignment does not fail.
        reportTable = new BillsReportTable(centerPanel);
        // With auto-resize off, the preferred column widths set in getData are kept, and a wide
        // table scrolls instead of squeezing its columns.
        reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        showResults(tablePanel, noResultsPanel, true);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The New Bill and Export buttons are placed on the right (EAST) of the results panel.
        resultsPanel.addComponent(buttonPanel, gridBagConstraints);

        setLocationRelativeTo(parent);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents((Container) this);
        // Escape closes the dialog, matching its DISPOSE_ON_CLOSE setting.
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Returns true for rows at or past the page size, which are the summary rows, and for rows
     * that map past the loaded records. For example, with 103 records, a last-page row whose real
     * row is 103 is rejected. Each onRow* action returns early on these rows.
     */
    private boolean outsideData(int row) {
        return row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize();
    }

    /**
     * The config flag is compared as text; anything except exactly "true", including null, selects
     * the non-GST dialogs and exports.
     */
    private boolean gstActivated() {
        return "true".equals(Common.config.getFlag("gst_activated"));
    }

    /**
     * Delete action (onRowDelete hook). The bill is soft deleted; the quantities it took out of
     * stock go back in, unless it was cancelled.
     */
    @Override
    public void onRowDelete(int row) {
        if (outsideData(row)) {
            return;
        }
        // getRealRow turns the visible row into the model index before the id is read; this
        // mapping is needed on every page after the first.
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        try {
            // An answer of 0 counts as Yes; any other answer leaves the bill untouched.
            if (Messages.askQuestion(this, "Are you sure you want to delete this bill?", "Confirmation") == 0) {
                // deleteBill receives a Bill built from the id rather than the table record.
                deleteBill(new Bill(id));
                glassPane.showMessage("You have successfully deleted the bill!");
                tableModel.refresh();
                // This uses the same counter refresh as onNewBill; onRowPayOrConvert passes false
                // as the third argument instead.
                Common.refreshDocumentCounts(false, false, true, true);
            }
        } catch (Exception ex) {
            // Any failure, including a rolled-back transaction in deleteBill, only shows a generic
            // error and leaves the table as it was.
            ex.printStackTrace();
            glassPane.showError("This operation could not be completed!");
        }
    }

    /**
     * Marks the bill deleted and, with stock kept and the bill not cancelled, takes its purchased
     * quantities back out of stock with a PURC_RETURN history row per line; all in one transaction.
     */
    static void deleteBill(final Bill bill) throws SQLException {
        // callInTransaction commits only when call() returns normally. A failing stock update
        // therefore also rolls back the deleted flag.
        TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
                UpdateBuilder<BillEntity, Integer> updateBuilder = dao.updateBuilder();
                // This is a soft delete: the row stays with deleted set to "y", and findBills only
                // returns rows whose deleted is "n".
                updateBuilder.updateColumnValue("deleted", "y");
                updateBuilder.where().eq("id", bill.getId());
                updateBuilder.update();

                // Stock is reversed only when stock tracking is on, the bill is not cancelled and
                // it has lines. Lines without a product, and products without a stock row or
                // quantity, are skipped.
                if (Common.isStockEnabled() && !bill.isCancelled() && bill.getBillProducts() != null) {
                    for (BillProductEntity product : bill.getBillProducts()) {
                        if (product.getProduct() == null) {
                            continue;
                        }
                        Stock stock = Stock.findByProductId((ConnectionSource) Common.connection.getConnection(), product.getProduct().getId());
                        if (stock == null || stock.getQuantity() == null) {
                            continue;
                        }
                        stock.setProduct(product.getProduct());
                        // For example, a stock of 10 with a bill line of 4 becomes 6, and the
                        // history row records -4 with the purchase-return description.
                        stock.setQuantity(stock.getQuantity().subtract(product.getQuantity()));
                        stock.updateStock();
                        StockHistory h = new StockHistory();
                        h.setAddedDate(new Date());
                        h.setDescription(StockHistory.TYPE_PURCHASE_RETURN);
                        h.setQuantity(product.getQuantity().negate());
                        // The history row links back to the bill and to the stock row it changed.
                        h.setBill(bill);
                        h.setStock(stock);
                        h.saveNew();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Preview action (onRowView hook). When the preview issued a new bill the table is
     * reloaded, otherwise the row is refreshed (payments, sent or cancelled may have changed).
     */
    @Override
    public void onRowView(int row) {
        if (outsideData(row)) {
            return;
        }
        // If a lookup fails, lastBill or lastBill2 stays null, and the code below then takes the
        // single-row refresh path.
        Bill lastBill = null;
        try {
            lastBill = Bill.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        Bill bill = new Bill(id);
        bill.setDocumentPrintId(1);
        ReportGenerator r = new ReportGenerator(bill);
        // showPreview returns only after the preview closes, so the second lookup sees anything
        // issued from the preview.
        r.showPreview(null, this);

        Bill lastBill2 = null;
        try {
            lastBill2 = Bill.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // A missing bill on either side counts as no change, so only the row is refreshed.
        if (lastBill != null && lastBill2 != null && lastBill.getId() != lastBill2.getId()) {
            tableModel.loadInBackground();
        } else {
            // The bill is rebuilt from its id so the row shows changes made in the preview.
            // updateRecord reloads the whole table instead if the bill is now null or deleted.
            updateRecord(new Bill(id), resultsPanel.getRealRow(row));
        }
    }

    /**
     * Edit action (onRowEdit hook). Under GST, bills without a GST type or issued under
     * another taxation type can not be edited.
     */
    @Override
    public void onRowEdit(int row) {
        if (outsideData(row)) {
            return;
        }
        // The cast relies on the model holding only BillRecords, which is all findBills produces.
        BillRecord record = (BillRecord) getRow(resultsPanel.getRealRow(row));
        Bill bill = new Bill(record.getId());
        if (gstActivated() && bill.getGstType() == null) {
            Messages.showWarningMessage(this, "You can not edit old types of bill.", "Warning");
            return;
        } else if (gstActivated() && isTaxationMismatch(bill)) {
            Messages.showWarningMessage(this, "You can not edit a bill that created on another taxation type", "Warning");
            return;
        }

        // The GST dialog returns no bill, so the whole table reloads. The plain dialog exposes
        // jd.bill, and only when that is not null is the one row replaced.
        if (gstActivated()) {
            JDialogIssueGstBill jd = new JDialogIssueGstBill(this, true, bill, false);
            jd.setVisible(true);
            tableModel.loadInBackground();
        } else {
            JDialogIssueBill jd = new JDialogIssueBill(this, true, bill, false);
            jd.setVisible(true);
            if (jd.bill != null) {
                updateRecord(jd.bill, resultsPanel.getRealRow(row));
            }
        }
    }

    /**
     * Payment action (onRowPayOrConvert hook): records or removes payments of the bill.
     */
    @Override
    public void onRowPayOrConvert(int row) {
        if (outsideData(row)) {
            return;
        }
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        Bill bill = new Bill(id);
        // Cancelled bills never reach the payment dialog.
        if (bill.isCancelled()) {
            Messages.showWarningMessage(this, "You can not add payments to a cancelled bill.", "Warning");
            return;
        }
        JDialogPay jdp = new JDialogPay(this, true, bill);
        jdp.setVisible(true);
        // Only a modified payment dialog refreshes the row, shows the dialog's message and
        // refreshes the counters; closing it unchanged does nothing.
        if (jdp.isModified()) {
            // The bill is rebuilt from its id so the paid total and status reflect the new
            // payments.
            updateRecord(new Bill(id), resultsPanel.getRealRow(row));
            if (jdp.getMessage() != null) {
                glassPane.showMessage(jdp.getMessage());
            }
            Common.refreshDocumentCounts(false, false, false, true);
        }
    }

    /**
     * Copy action (onRowCopy hook): opens a new bill filled from the selected one.
     */
    @Override
    public void onRowCopy(int row) {
        if (outsideData(row)) {
            return;
        }
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        Bill bill = new Bill(id);
        // Copy applies the same two GST checks as edit, with its own wording.
        if (gstActivated() && bill.getGstType() == null) {
            Messages.showWarningMessage(this, "You can not copy old types of bill.", "Warning");
            return;
        } else if (gstActivated() && isTaxationMismatch(bill)) {
            Messages.showWarningMessage(this, "You can not copy a bill that created on another taxation type", "Warning");
            return;
        }

        // Copy passes true as the last argument where edit passes false. The copy is a new bill,
        // so the table reloads instead of replacing the source row.
        if (gstActivated()) {
            JDialogIssueGstBill jd = new JDialogIssueGstBill(this, true, bill, true);
            jd.setVisible(true);
            tableModel.loadInBackground();
        } else {
            JDialogIssueBill jd = new JDialogIssueBill(this, true, bill, true);
            jd.setVisible(true);
            if (jd.bill != null) {
                tableModel.loadInBackground();
            }
        }
    }

    /**
     * Replaces one table row with the bill's current values.
     */
    void updateRecord(Bill bill, Integer row) {
        // A null or soft-deleted bill cannot be shown, so the whole table reloads and the row
        // drops out.
        if (bill == null || "y".equals(bill.getDeleted())) {
            tableModel.loadInBackground();
            return;
        }
        // row is the model's real index, not the visible table row; every caller passes
        // resultsPanel.getRealRow(row).
        tableModel.replaceRow(buildRecord(bill, decimals), row);
    }

    /**
     * Payment status of a bill, as the status cell shows it: Cancelled, Paid, Partial or
     * Unpaid (an overpaid negative total counts as unpaid).
     */
    static String paymentStatus(boolean cancelled, BigDecimal amountDue, BigDecimal paid) {
        // A cancelled bill is "Cancelled" whatever has been paid.
        if (cancelled) {
            return "Cancelled";
        }
        // paid and amountDue must not be null. compareTo ignores scale, so 100.00 and 100 compare
        // as equal.
        int compare = paid.compareTo(amountDue);
        if (compare > 0) {
            // In the overpaid case, due 100 with 120 paid is Paid. A credit with due -50 and paid
            // 0 also has paid above due, but counts as Unpaid.
            return amountDue.compareTo(BigDecimal.ZERO) < 0 ? "Unpaid" : "Paid";
        } else if (compare == 0) {
            return "Paid";
        } else if (paid.compareTo(BigDecimal.ZERO) == 0) {
            return "Unpaid";
        }
        // This is reached only when paid is below amountDue and not zero, for example due 100 with
        // 40 paid.
        return "Partial";
    }

    /**
     * Turns an entity into a table record. The totals are rounded HALF_UP to decimals, with a null
     * total read as zero, and the paid total comes from BillPayment at the same scale.
     */
    static BillRecord buildRecord(BillEntity entity, int decimals) {
        // A Bill is used as it is, and any other entity is wrapped, so findBills can pass query
        // results directly.
        Bill bill = entity instanceof Bill ? (Bill) entity : new Bill(entity);
        // When the bill's flag asks for totals without decimals, the status compares against the
        // total rounded to whole units.
        boolean roundedOff = bill.getFlag() != null && bill.getFlag().isTotalWithoutDecimals();
        BigDecimal totalNoTax = zeroIfNull(bill.getTotalNoTax()).setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal totalTax = zeroIfNull(bill.getTotalTax()).setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal totalAll = zeroIfNull(bill.getTotalAll()).setScale(decimals, RoundingMode.HALF_UP);
        BigDecimal paid = BillPayment.getPaidTotal(Common.connection.getConnection(), bill.getId(), decimals);
        // For example, with whole-unit totals a total of 99.60 compares as 100, so a payment of
        // 100 is Paid and 99.60 is Partial. Without rounding, 99.60 paid would be Paid.
        String status = paymentStatus(bill.isCancelled(), totalAll.setScale(roundedOff ? 0 : decimals, RoundingMode.HALF_UP), paid);
        // The argument order must match BillRecord's constructor. totalAll is passed in two
        // positions, and a null type becomes an empty string.
        return new BillRecord(bill.getId(), bill.getVendorName(), bill.getNumber(), bill.getIssueDate(),
                bill.getDueDate(), totalNoTax, totalTax, totalAll, status, bill.getInternalNotes(), totalAll, paid,
                bill.isSent(), bill.getType() == null ? "" : bill.getType(), bill, decimals, roundedOff,
                bill.getFiscalYear(), bill.isCancelled());
    }

    private static BigDecimal zeroIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * The report query: live bills issued between the dates (or of the given fiscal year, or
     * with no fiscal year), whose vendor name and number match the LIKE patterns, kept when
     * their payment status matches statusFilter (an index of STATUS_FILTERS). A quick search
     * pattern other than "%%" replaces the field filters and matches private notes, bill notes
     * and product names.
     */
    static ArrayList<Record> findBills(boolean noFiscalYearFilter, String fiscalYear, Date fromDate, Date toDate,
            String vendorNameFilter, String numberFilter, int statusFilter, String quickSearchFilter, int decimals) throws SQLException {
        // The orderByRaw text is raw SQL: newest issue date first, then bill numbers cast to
        // integer so that "10" sorts before "9" in descending order.
        Dao<BillEntity, Integer> billDao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
        Where<BillEntity, Integer> condition = billDao.queryBuilder()
                .orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();

        // Exactly one date criterion applies: bills with no fiscal year, bills of one fiscal-year
        // label, or the issue-date range. The two fiscal-year forms ignore fromDate and toDate.
        if (noFiscalYearFilter) {
            condition.isNull("fiscal_year");
        } else if (fiscalYear != null) {
            condition.eq("fiscal_year", new SelectArg(fiscalYear));
        } else {
            // between includes both ends. updateFilters turns empty pickers into new Date(0) and
            // new Date(Long.MAX_VALUE), which leaves that side unbounded.
            condition.between("issue_date", fromDate, toDate);
        }
        // SelectArg binds the user text as a query parameter. The "%...%" wrapping comes from
        // updateFilters, so an empty field matches every non-null value.
        condition.and().like("vendor_name", new SelectArg(vendorNameFilter))
                .and().like("number", new SelectArg(numberFilter))
                .and().eq("deleted", "n");

        // The field-filter query is prepared first and is replaced below when a quick search is
        // given.
        PreparedQuery<BillEntity> prepare = condition.prepare();

        // "%%" is what updateFilters makes of an empty quick-search field, so only typed text
        // switches queries; null is also treated as no quick search.
        if (quickSearchFilter != null && !quickSearchFilter.equals("%%")) {
            Dao<BillProductEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), BillProductEntity.class);
            // This subquery selects the bill_id of each bill line whose product name matches, and
            // it feeds the IN clause below.
            QueryBuilder<BillProductEntity, Integer> productQuery = productDao.queryBuilder().selectColumns("bill_id");
            productQuery.setWhere(productDao.queryBuilder().where().like("name", new SelectArg(quickSearchFilter)));

            Where<BillEntity, Integer> quick = billDao.queryBuilder()
                    .orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
            // Builds (internal_notes LIKE q OR bill_notes LIKE q OR id IN matching lines) AND
            // deleted = 'n'. The vendor, number and date filters are not applied, but the status
            // filter below still is.
            quick.and(quick.or(quick.like("internal_notes", new SelectArg(quickSearchFilter)),
                    quick.like("bill_notes", new SelectArg(quickSearchFilter)),
                    quick.in("id", productQuery)),
                    quick.eq("deleted", "n"));
            prepare = quick.prepare();
        }

        ArrayList<Record> results = new ArrayList<>();
        // The status depends on payments, which buildRecord reads per bill, so status filtering
        // happens here in memory after the query.
        for (BillEntity entity : billDao.query(prepare)) {
            BillRecord record = buildRecord(entity, decimals);
            // Record value 7 is read as the status text. This index follows BillRecord's value
            // layout, not COLUMN_NAMES, where Status is column 8.
            String status = (String) record.getValueAt(7);
            // For example, a statusFilter of 2 keeps Unpaid and Partial rows and drops Paid and
            // Cancelled ones. A filter of 0 triggers none of these tests and keeps everything.
            if (statusFilter == STATUS_PAID && !"Paid".equals(status)
                    || statusFilter == STATUS_UNPAID_PARTIAL && !"Unpaid".equals(status) && !"Partial".equals(status)
                    || statusFilter == STATUS_CANCELLED && !"Cancelled".equals(status)) {
                continue;
            }
            results.add(record);
        }
        return results;
    }

    private boolean isTaxationMismatch(Bill bill) {
        Integer current = Common.companyDetails.getTaxationType();
        Integer issued = bill.getCompanyDetails() == null ? null : bill.getCompanyDetails().getTaxationType();
        // When either value is null, the boxed != is true only if exactly one is null, so two
        // nulls count as a match.
        if (current == null || issued == null) {
            return current != issued;
        }
        // intValue compares the numbers themselves rather than Integer references, which could
        // differ for equal large values.
        return current.intValue() != issued.intValue();
    }

    /**
     * Builds the layout by hand: a search box with the fields, the dates, the quick search and
     * Search/Reset sits above a results box holding tablePanel. The pickers and the table are
     * added later by the constructor.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        searchBorderPanel = new JPanel();
        searchHeaderPanel = new JPanel();
        searchBillsLabel = new JLabel();
        searchCriteriaPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        fieldsPanel = new JPanel();
        vendorNameLabel = new JLabel();
        billNumberLabel = new JLabel();
        billNumberField = new JTextField();
        // The vendor field is built around the autosuggester. updateFilters and onResetFilters
        // reach its inner text field through getSbTextField.
        vendorNameField = new SBACPanelTextField(vendorsAutosuggester, false, false);
        statusLabel = new JLabel();
        statusComboBox = new JComboBox<>();
        datesPanel = new JPanel();
        fromDatePanel = new JPanel();
        toDatePanel = new JPanel();
        issuedBetweenLabel = new JLabel();
        andLabel = new JLabel();
        quickSearchLabel = new JLabel();
        quickSearchPanel = new JPanel();
        quickSearchField = new JTextField();
        quickSearchHelpLabel = new JLabel();
        buttonPanel = new JPanel();
        newButton = new JButton();
        exportButton = new JButton();
        resultsBorderPanel = new JPanel();
        tableBorderPanel = new JPanel();
        tablePanel = new JPanel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        noResultsPanel = new JPanelNoResults();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Bills Report");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        searchBorderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        searchBorderPanel.setLayout(new GridBagLayout());

        searchHeaderPanel.setBackground(new Color(253, 253, 253));
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new GridBagLayout());

        searchBillsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        searchBillsLabel.setText("Search Bills");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchBillsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchBorderPanel.add(searchHeaderPanel, gridBagConstraints);

        searchCriteriaPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        searchCriteriaPanel.setLayout(new GridBagLayout());

        fieldsPanel.setLayout(new GridBagLayout());
        vendorNameLabel.setText("Vendor Name");
        addField(fieldsPanel, vendorNameLabel, 0, 0);
        vendorNameField.setName("tfVendorName"); // NOI18N
        addField(fieldsPanel, vendorNameField, 1, 0);
        billNumberLabel.setText("Bill Number");
        addField(fieldsPanel, billNumberLabel, 0, 1);
        billNumberField.setName("tfBillNumber"); // NOI18N
        addField(fieldsPanel, billNumberField, 1, 1);
        statusLabel.setText("Status");
        addField(fieldsPanel, statusLabel, 0, 2);
        // The combo's items are STATUS_FILTERS in order, so its selected index equals the STATUS_*
        // constants.
        statusComboBox.setModel(new DefaultComboBoxModel<>(STATUS_FILTERS));
        statusComboBox.setName("cbIsPaid"); // NOI18N
        addField(fieldsPanel, statusComboBox, 1, 2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        searchCriteriaPanel.add(fieldsPanel, gridBagConstraints);

        datesPanel.setLayout(new GridBagLayout());
        issuedBetweenLabel.setText("Issued Between");
        addField(datesPanel, issuedBetweenLabel, 0, 0);
        // The date panels stay empty here; the constructor adds the pickers once their dates are
        // decided.
        setupDatePanel(fromDatePanel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datesPanel.add(fromDatePanel, gridBagConstraints);
        andLabel.setText("and");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        datesPanel.add(andLabel, gridBagConstraints);
        setupDatePanel(toDatePanel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        datesPanel.add(toDatePanel, gridBagConstraints);

        quickSearchLabel.setText("Quick Search");
        addField(datesPanel, quickSearchLabel, 0, 1);
        quickSearchPanel.setLayout(new GridBagLayout());
        quickSearchField.setName("tfQuickSearch"); // NOI18N
        quickSearchField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        quickSearchPanel.add(quickSearchField, gridBagConstraints);
        quickSearchHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        quickSearchHelpLabel.setToolTipText("Search bills by product name, bill notes and private notes");
        quickSearchHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        quickSearchHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                // The current delay is saved only when it is above zero. Re-entering while it is
                // still 0 therefore keeps the earlier saved value instead of saving 0.
                savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
                        ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
                // A zero initial delay shows the help tooltip as soon as the pointer enters the
                // icon.
                ToolTipManager.sharedInstance().setInitialDelay(0);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                // The saved delay is restored on exit. If no delay above zero was ever seen, the
                // shared delay stays 0 for every component of the application.
                if (savedToolTipDelay > 0) {
                    ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
                }
            }
        });
        quickSearchPanel.add(quickSearchHelpLabel, new GridBagConstraints());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        datesPanel.add(quickSearchPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        searchCriteriaPanel.add(datesPanel, gridBagConstraints);

        searchButtonsPanel.setLayout(new GridBagLayout());
        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        // The Search and Reset buttons only forward to onSearch and onResetFilters.
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        searchBorderPanel.add(searchCriteriaPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add(searchBorderPanel, gridBagConstraints);

        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new GridBagLayout());
        newButton.setFont(new Font("Tahoma", Font.BOLD, 11));
        newButton.setForeground(new Color(35, 130, 165));
        newButton.setIcon(new ImageIcon("./images/buttons/Page.png")); // NOI18N
        newButton.setText("New Bill");
        newButton.setName("bNewBill"); // NOI18N
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNewBill(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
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
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(exportButton, gridBagConstraints);

        resultsBorderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        resultsBorderPanel.setLayout(new GridBagLayout());

        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());
        resultsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        resultsBorderPanel.add(resultsHeaderPanel, gridBagConstraints);

        tableBorderPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        tableBorderPanel.setLayout(new GridBagLayout());
        tablePanel.setName("tableBills"); // NOI18N
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        tableBorderPanel.add(tablePanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsBorderPanel.add(tableBorderPanel, gridBagConstraints);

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

        noResultsPanel.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // noResultsPanel goes in cell (0,0) of the content pane, the same cell mainPanel lands in
        // as the first component added.
        getContentPane().add(noResultsPanel, gridBagConstraints);

        // pack sizes the dialog from these preferred sizes before the constructor adds the table
        // and pickers.
        pack();
    }

    /**
     * Column 0 holds labels at their natural size. Columns above 0 hold inputs fixed at 160x20
     * (preferred and minimum) that stretch horizontally.
     */
    private static void addField(JPanel panel, Component component, int x, int y) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        if (x > 0) {
            component.setPreferredSize(new Dimension(160, 20));
            component.setMinimumSize(new Dimension(160, 20));
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 0.1;
        }
        panel.add(component, gridBagConstraints);
    }

    /**
     * Gives a date panel a small preferred size and a horizontal BoxLayout for the picker added
     * later; its callers widen it with an ipadx of 120.
     */
    private static void setupDatePanel(JPanel panel) {
        panel.setMinimumSize(new Dimension(80, 20));
        panel.setName("tfData"); // NOI18N
        panel.setPreferredSize(new Dimension(10, 20));
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    }

    private void onNewBill(ActionEvent evt) {
        // Both issue dialogs are modal, so the steps below run only after the dialog closes.
        if (gstActivated()) {
            new JDialogIssueGstBill(this, true).setVisible(true);
        } else {
            new JDialogIssueBill(this, true).setVisible(true);
        }
        // The filters are re-read and the table reloads whether or not a bill was saved, picking
        // up any unsearched form edits too.
        updateFilters();
        tableModel.loadInBackground();
        Common.refreshDocumentCounts(false, false, true, true);
    }

    private void onSearch(ActionEvent evt) {
        // The filters are re-read first so getData sees the current form.
        updateFilters();
        tableModel.loadInBackground();
    }

    /**
     * Only the fields are reset; the table reloads on the next search.
     */
    private void onResetFilters(ActionEvent evt) {
        try {
            Calendar cal = Calendar.getInstance();
            // This restores the same last-issue-month range as the constructor default. The
            // fiscal-year or four-month window of a status opening is not restored.
            cal.setTime(Bill.getLastIssueDate(Common.connection));
            cal.set(Calendar.DAY_OF_MONTH, 1);
            fromDatePicker.setDate(cal.getTime());
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
            toDatePicker.setDate(cal.getTime());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        quickSearchField.setText("");
        billNumberField.setText("");
        vendorNameField.getSbTextField().setText("");
        statusComboBox.setSelectedIndex(0);
    }

    private void onExport(ActionEvent evt) {
        // Bills.xls is offered as the default file name in the chooser.
        File file = new File("Bills.xls");
        JFileChooser efc = new JFileChooser();
        efc.setSelectedFile(file);
        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();
            // An existing file is overwritten only after a Yes (0) answer.
            if (file.exists() && Messages.askQuestion(this, "The file already exists. Would you like to overwrite?", "Save file") != 0) {
                return;
            }
            try {
                // The export covers every loaded row, not just the current page.
                ArrayList<Integer> idList = new ArrayList<>();
                // getRealSize counts the loaded records, so summary rows are not exported.
                for (int i = 0; i < tableModel.getRealSize(); i++) {
                    idList.add(tableModel.getRow(i).getId());
                }
                // The header line is the company name followed by the picker dates, with * for an
                // empty picker. The dates are read from the pickers now, so they can differ from
                // the loaded rows' range if the pickers changed without a search.
                String interval = Common.companyDetails.getName() + ": "
                        + (fromDatePicker.getDate() == null ? "*" : Common.monthDayYearFormat.format(fromDatePicker.getDate()))
                        + " - " + (toDatePicker.getDate() == null ? "*" : Common.monthDayYearFormat.format(toDatePicker.getDate()));
                if (gstActivated()) {
                    // GST mode uses exportBills2 with the GST field set; both exports take the
                    // same list of ids.
                    Export.exportBills2(file, NameType.vendorGstBillFields, idList, interval);
                } else {
                    Export.exportBills(file, NameType.vendorBillFields, idList, interval);
                }
                glassPane.showMessage("Export complete!");
            } catch (Exception e) {
                e.printStackTrace();
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
    }

    /**
     * Each text is wrapped in % so LIKE matches it anywhere; for example, "12" becomes "%12%" and
     * matches the numbers 12, 112 and 1205. A typed % or _ also acts as a wildcard.
     */
    private void updateFilters() {
        vendorNameFilter = "%" + vendorNameField.getSbTextField().getText() + "%";
        numberFilter = "%" + billNumberField.getText() + "%";
        quickSearchFilter = "%" + quickSearchField.getText() + "%";
        // An empty picker widens that end of the range to the epoch start or to the largest Date.
        fromDate = fromDatePicker.getDate() == null ? new Date(0) : fromDatePicker.getDate();
        toDate = toDatePicker.getDate() == null ? new Date(Long.MAX_VALUE) : toDatePicker.getDate();
        // max turns -1 (no selection) into 0, which means All.
        statusFilter = Math.max(0, statusComboBox.getSelectedIndex());
    }

    /**
     * A paging table model whose getData runs findBills with the dialog's current filter fields
     * and then reinstalls the action buttons and header renderers.
     */
    public class BillsReportModel extends ReportTableModel {

        private static final long serialVersionUID = -1893042118561950221L;

        public BillsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> results = new ArrayList<>();
            try {
                // The fiscal-year window of a status opening applies to the first load only.
                boolean noFiscalYear = noFiscalYearFilter;
                String fiscalYearLabel = fiscalYear;
                // The window is cleared before the query, so even a failed first load does not
                // carry it into the next search.
                noFiscalYearFilter = false;
                fiscalYear = null;
                results = findBills(noFiscalYear, fiscalYearLabel, fromDate, toDate, vendorNameFilter, numberFilter,
                        statusFilter, quickSearchFilter, decimals);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            if (resultsPanel != null) {
                resultsPanel.resetToFirstPageStructure();
            }
            if (reportTable != null && reportTable.getColumnCount() > 0) {
                // A new BillButtonsCell is built on every load and installs itself as the renderer
                // and editor of the last column, replacing the previous one.
                new BillButtonsCell(reportTable, reportTable.getColumnCount() - 1);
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
            int realCol = getRealCol(col);
            // col is a visible index and is mapped to the real column first, because narrow
            // screens hide columns. Only Action, so its buttons get clicks, and Private Notes,
            // edited in place, are editable.
            return realCol == COLUMN_LIST.indexOf("Action") || realCol == COLUMN_LIST.indexOf("Private Notes");
        }
    }

    /**
     * A table that draws the summary rows in bold, edits Private Notes with a multi-line editor
     * that saves straight to the database, and picks a renderer by real column.
     */
    public class BillsReportTable extends ReportTable {

        private static final long serialVersionUID = 6279443081540318750L;

        public BillsReportTable(JPanel p) {
            super(p);
        }

        /**
         * The number of summary rows at the bottom of the current page.
         */
        private int summaryRows() {
            // This works out to 2 on a single page and 3 otherwise: 2 + 1 on any page before the
            // last, and 3 + 0 on the last of several pages.
            int diff = 2;
            if (resultsPanel.pagingModel.getPageCount() > 1 && resultsPanel.pagingModel.getPageOffset() == resultsPanel.pagingModel.getPageCount() - 1) {
                diff = 3;
            }
            return diff + (resultsPanel.pagingModel.getPageOffset() != resultsPanel.pagingModel.getPageCount() - 1 ? 1 : 0);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // Summary rows can never be edited.
            if (row >= getRowCount() - summaryRows()) {
                return null;
            }
            // Other columns use the table's normal editor lookup, which for Action finds the
            // BillButtonsCell set on that column.
            if (tableModel.getRealCol(column) != COLUMN_LIST.indexOf("Private Notes")) {
                return super.getCellEditor(row, column);
            }
            // A new editor and listener are built for each edit request, so no state carries
            // between edits.
            MultiLineCellEditor mle = new MultiLineCellEditor(reportTable);
            mle.addCellEditorListener(new CellEditorListener() {
                @Override
                public void editingStopped(ChangeEvent e) {
                    try {
                        MultiLineCellEditor editor = (MultiLineCellEditor) e.getSource();
                        // The editor's row is a visible row and is mapped to the model's real row
                        // before the bill id is read.
                        int realRow = resultsPanel.getRealRow(editor.getRow());
                        String notes = editor.getCellEditorValue().toString();
                        Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
                        UpdateBuilder<BillEntity, Integer> updateBuilder = dao.updateBuilder();
                        // The notes are bound as a parameter, and the update touches only that
                        // bill's id.
                        updateBuilder.updateColumnValue("internal_notes", new SelectArg(notes));
                        updateBuilder.where().eq("id", tableModel.getRow(realRow).getId());
                        updateBuilder.update();
                        // values[8] holds the private notes of the record.
                        tableModel.getRow(realRow).values[8] = notes;
                        // The in-memory record is also updated, so the row shows the new notes
                        // without a reload.
                        tableModel.fireTableRowsUpdated(realRow, realRow);
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        // After a failed save the record keeps its old notes.
                        glassPane.showError("This operation could not be completed!");
                    }
                }

                @Override
                public void editingCanceled(ChangeEvent e) {
                }
            });
            return mle;
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Summary rows are drawn with bold labels one point larger.
            if (row >= getRowCount() - summaryRows()) {
                return new BoldCellLabel();
            }
            int realCol = tableModel.getRealCol(column);
            int realRow = resultsPanel.getRealRow(row);
            // Rows past the loaded records and the Action column use the normal renderer lookup,
            // which for Action is the BillButtonsCell.
            if (realRow >= tableModel.getRealSize() || realCol == COLUMN_LIST.indexOf("Action")) {
                return super.getCellRenderer(row, column);
            }
            BillRecord record = (BillRecord) tableModel.getRow(realRow);
            if (realCol == COLUMN_LIST.indexOf("Status")) {
                Date due = (Date) record.getValueAt(3);
                // Record value 3 is read as the due date. A bill is overdue when that date has
                // passed and less than the amount owed is paid, for example due yesterday with 40
                // of 100 paid.
                boolean overdue = due != null && due.before(new Date()) && record.getPaid().compareTo(record.getNeedsToBePaid()) < 0;
                return new PaymentCellRenderer(record.isCancelled(), record.getNeedsToBePaid(), record.getPaid(), overdue, record.getTooltip());
            } else if (realCol == COLUMN_LIST.indexOf("Bill No.")) {
                return new InvoiceNumberCellRenderer(record.getValueAt(1).toString(), record.getNumber());
            } else if (realCol == COLUMN_LIST.indexOf("Emailed")) {
                // Emailed shows yes only when record value 9 equals the string "1".
                return new YesNoCellRenderer("1".equals(record.getValueAt(9)));
            } else if (realCol == COLUMN_LIST.indexOf("Private Notes")) {
                return new BasicMultiLineCellRenderer(reportTable);
            }
            // Every remaining column uses LeftNameCellLabel.
            return new LeftNameCellLabel();
        }

        public class LeftNameCellLabel extends CellLabel {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                // c is the visible column index, and only column 1 is left-aligned.
                // getCellRenderer makes a new instance for each lookup, so the alignment never
                // carries over to another cell.
                if (c == 1) {
                    setHorizontalAlignment(SwingConstants.LEFT);
                }
                return cl;
            }
        }

        public class BoldCellLabel extends CellLabel {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                // A bold font one point larger is derived from the current one, for example 11
                // becomes bold 12.
                cl.setFont(new Font(cl.getFont().getName(), Font.BOLD, cl.getFont().getSize() + 1));
                return cl;
            }
        }
    }

    /**
     * Action cell of a bill row: preview, edit, payments, copy and delete. Each button calls the
     * table callback that JDialogBaseReport.ReportTable routes to the matching onRow* hook.
     */
    public class BillButtonsCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

        private static final long serialVersionUID = 1L;
        private final SBJTable table;
        /**
         * icons and toolTips are parallel arrays, and index i is the same action in both and in
         * actionPerformed: 0 view, 1 edit, 2 pay, 3 copy, 4 delete.
         */
        private final String[] icons = {"Page_view.png", "Pencil.png", "coins.png", "copy.png", "Cross.png"};
        private final String[] toolTips = {"View Bill", "Edit Bill", "Mark Bill Paid - in full or partially", "Copy Bill", "Delete Bill"};
        /**
         * There are two button sets: the renderer buttons are only painted, while the editor
         * buttons take clicks once the cell is being edited.
         */
        private final JButton[] rendererButtons = new JButton[icons.length];
        private final JButton[] editorButtons = new JButton[icons.length];
        private final JPanel rendererPanel;
        private final JPanel editorPanel = new JPanel(new GridBagLayout());

        public BillButtonsCell(SBJTable table, int column) {
            this.table = table;
            // The renderer panel is only painted, so its tooltip is found by hit-testing the buttons.
            rendererPanel = new JPanel(new GridBagLayout()) {
                private static final long serialVersionUID = 1L;

                @Override
                public String getToolTipText(MouseEvent e) {
                    for (JButton button : rendererButtons) {
                        if (button.getBounds().contains(e.getPoint())) {
                            return button.getToolTipText();
                        }
                    }
                    // An empty string, not null, is returned when the pointer is between buttons.
                    return "";
                }
            };
            for (int i = 0; i < icons.length; i++) {
                rendererButtons[i] = createButton(i);
                editorButtons[i] = createButton(i);
                // Only the editor buttons get the listener, because renderer buttons never receive
                // events.
                editorButtons[i].addActionListener(this);
                GridBagConstraints constraints = new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0);
                rendererPanel.add(rendererButtons[i], constraints);
                editorPanel.add(editorButtons[i], constraints);
            }
            // Index 3 is Copy; both its renderer and editor buttons go through gatePaidFeature.
            SBSwingUtils.gatePaidFeature(rendererButtons[3]);
            SBSwingUtils.gatePaidFeature(editorButtons[3]);
            // This object is both renderer and editor of the column, so a click starts editing and
            // swaps editorPanel in under the pointer.
            table.getColumnModel().getColumn(column).setCellRenderer(this);
            table.getColumnModel().getColumn(column).setCellEditor(this);
        }

        private JButton createButton(int index) {
            JButton button = new JButton(new ImageIcon("./images/buttons/" + icons[index]));
            button.setFocusPainted(false);
            button.setPreferredSize(new Dimension(20, 17));
            button.setToolTipText(toolTips[index]);
            button.setOpaque(false);
            button.setBorder(new EmptyBorder(0, 0, 0, 0));
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            button.setContentAreaFilled(false);
            return button;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isSelected) {
                rendererPanel.setBackground(table.getSelectionBackground());
            } else if (UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.oddRowColor") instanceof Color) {
                // Rows are striped with the look and feel's even and odd row colors when both are
                // defined as Colors; otherwise the table background is used.
                rendererPanel.setBackground((Color) UIManager.get(row % 2 == 0 ? "Table.evenRowColor" : "Table.oddRowColor"));
            } else {
                rendererPanel.setBackground(table.getBackground());
            }
            return rendererPanel;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The editor panel exists only while a row's cell is being clicked, so it always takes
            // the selection background.
            editorPanel.setBackground(table.getSelectionBackground());
            return editorPanel;
        }

        @Override
        public Object getCellEditorValue() {
            // The cell holds no value, so an empty string is returned when editing stops.
            return "";
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Editing stops before dispatch, so the table has left edit mode before the action
            // opens a dialog or reloads rows.
            fireEditingStopped();
            if (e.getSource() == editorButtons[0]) {
                table.onViewClicked();
            } else if (e.getSource() == editorButtons[1]) {
                table.onEditClicked();
            } else if (e.getSource() == editorButtons[2]) {
                table.onPayOrConvertClicked();
            } else if (e.getSource() == editorButtons[3]) {
                table.onCopyClicked();
            } else if (e.getSource() == editorButtons[4]) {
                table.onDeleteClicked();
            }
        }
    }

    private JButton newButton;
    private JButton exportButton;
    private JButton resetButton;
    private JButton searchButton;
    private JComboBox<String> statusComboBox;
    private JLabel vendorNameLabel;
    private JLabel issuedBetweenLabel;
    private JLabel andLabel;
    private JLabel billNumberLabel;
    private JLabel quickSearchLabel;
    private JLabel searchBillsLabel;
    private JLabel resultsLabel;
    private JLabel statusLabel;
    private JLabel quickSearchHelpLabel;
    private JPanel fromDatePanel;
    private JPanel toDatePanel;
    private JPanel tablePanel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JPanel resultsBorderPanel;
    private JPanel resultsHeaderPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel quickSearchPanel;
    private JPanel tableBorderPanel;
    private JPanel searchCriteriaPanel;
    private JPanel searchButtonsPanel;
    private JPanel fieldsPanel;
    private JPanel datesPanel;
    private JPanel searchBorderPanel;
    private JPanel searchHeaderPanel;
    private JTextField billNumberField;
    private JTextField quickSearchField;
    /**
     * An autosuggest field wrapping an inner SbTextField that holds the typed vendor name.
     */
    private SBACPanelTextField vendorNameField;
}
