/*
 * Builds a searchable, paged report of debit notes and runs the per-row actions on them. The
 * constructor sets the decimals and the default date range, then loadFilters copies the search
 * fields into filter fields, which the table model's getData passes to findDebitNotes on every
 * load. findDebitNotes queries the notes through ORMLite and turns each into a DebitNoteRecord
 * through buildRecord, which also derives the payment status. Row actions map a visible row to its
 * record through resultsPanel.getRealRow, then either replace that one row with a rebuilt record
 * or reload the whole table.
 */
package in.gardatec.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import in.gardatec.frames.records.DebitNoteRecord;
import in.gardatec.gst.frames.JDialogIssueGstDebitNote;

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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.Flag;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNotePaymentEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.frames.JDialogBaseReport;
import brivomex.frames.JDialogRegister;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ButtonsCreditNotes;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.YesNoCellRenderer;
import brivomex.util.SBSwingUtils;

/**
 * Lists the open company's debit notes (to clients or vendors) with their payment status, and
 * opens one for preview, editing, copying or deleting. Built like JDialogCreditNotesReport.
 */
public class JDialogDebitNotesReport extends JDialogBaseReport 
{
    private static final long serialVersionUID = 3310917442671658262L;

    /**
     * The header order carries weight: the indexes found through columnHeaders (Status 9, Emailed
     * 10, Paid 11, Balance 12, Action 14) drive filtering, rendering and editability, so inserting
     * a column shifts every one of them.
     */
    private static final String[] columnNames = 
    { 
        "No.", "Client/Vendor Name", "Document No.", "Issue Date", "Due Date", "Invoice No.", "Amount", "Tax", "Total",
        "Status", "Emailed", "Paid", "Balance", "Fisc Year", "Action" 
    };
    
    /**
     * A list view over columnNames, used only for indexOf lookups by header text.
     */
    private static final List<String> columnHeaders = Arrays.asList( columnNames );

    /** Status combo items after "All"; the same names the records carry. */
    static final String STATUS_PAID = "Paid";
    /**
     * buildRecord gives each record exactly one of these four. The status combo box lists the same
     * texts in this order after All, so its selected text is compared directly with a record's
     * status.
     */
    static final String STATUS_UNPAID = "Unpaid";
    static final String STATUS_PARTIAL = "Partial";
    static final String STATUS_CANCELLED = "Cancelled";
    
    /**
     * Created by the constructor after initComponents and seeded with the month of the last issued
     * note; loadFilters reads them and onReset sets them again.
     */
    private SBDatePicker fromDatePicker;
    private SBDatePicker toDatePicker;
    
    /**
     * The current search criteria. Only loadFilters writes them, and getData reads them on each
     * load, so editing a field in the dialog has no effect until loadFilters runs again (Search,
     * Reset, copy or new note).
     */
    private String clientNameFilter;
    private String numberFilter;
    private String statusFilter;
    private Date issuedFromDate;
    private Date issuedToDate;
    /**
     * Scale for the amounts in every record built here; it stays 2 when the flag lookup fails.
     */
    private int decimalPlaces = 2;
    private String quickSearchFilter;
    /**
     * The last non-zero initial delay of the shared ToolTipManager, kept so that the help icons
     * can show their tips at once and restore the delay on exit; 0 means nothing has been saved
     * yet.
     */
    private int savedToolTipDelay = 0;
    
    /**
     * Creates new form JDialogDebitNotesReport
     */
    public JDialogDebitNotesReport( Frame parent, boolean modal )
    {
        super( parent, modal );
        
        // Every column after the name gives up 4 px, and the name column receives the freed width.
        int[] preferredColumnWidths = { 20, 150, 70, 75, 75, 70, 75, 60, 75, 60, 45, 70, 70, 55, 80 };
        
        // Worked numbers: columns 2 to 14 are 13 columns, so all becomes 52 and the name column
        // grows from 150 to 202, leaving the total width unchanged.
        int all = 0;
        for( int i = 0; i < preferredColumnWidths.length; i++ )
        {
            if( i > 1 )
            {
                preferredColumnWidths[i] -= 4;
                all += 4;
            }
        }
        
        preferredColumnWidths[1] += all;
       
        // initComponents must run first, because the date panels, tablePanel and noResultsPanel3
        // that it creates are used below.
        initComponents();
        this.setLocationRelativeTo( parent );
        
        this.centerPanel = tablePanel;
        
        try
        {
            // Amounts, paid and balance are shown with the company's decimals; 2 if the flag
            // cannot be read. They must be known before the first load.
            decimalPlaces = Flag.findLatestFlag( Common.connection.getConnection() ).getDecimals();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        
        /* Default the date range to the month of the last issued debit note */        
        Calendar cal = Calendar.getInstance();
        // The last issue date is the anchor for the range; for example, a last note in a 30-day
        // month gives a range from day 1 to day 30 of that month.
        cal.setTime( DebitNote.lastIssueDate( Common.connection ) );
        
        cal.set( Calendar.DAY_OF_MONTH, 1 );
        Date firstDateOfMonth = cal.getTime();
        
        cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
        Date lastDateOfMonth = cal.getTime();
        
        fromDatePicker = new SBDatePicker( firstDateOfMonth );
        toDatePicker = new SBDatePicker( lastDateOfMonth );
        
        // As in the credit notes report, toDatePanel sits left of "and" and fromDatePanel right of
        // it, so the from picker goes into toDatePanel.
        toDatePanel.add( fromDatePicker );
        fromDatePanel.add( toDatePicker );
        
        fromDatePicker.setHorizontalAlignment(JTextField.CENTER);
        toDatePicker.setHorizontalAlignment(JTextField.CENTER);
        
        // The filters must be loaded before the table model is created, since getData reads them.
        loadFilters();
        
        // The paging model shows no total rows for debit notes.
        totalText = "DEBITNOTES";

        tableModel = new DebitNotesReportModel( columnNames, columnNames, preferredColumnWidths );
        // getData tolerates reportTable being null, so a load that runs before this line skips the
        // button and header setup.
        reportTable = new DebitNotesReportTable( centerPanel );
        // With auto-resize off, the widths computed above are used as given, and the table scrolls
        // sideways instead of squeezing columns.
        reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        showResults( tablePanel, noResultsPanel3, false );
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        // Adding actionPanel here moves it out of mainPanel, where initComponents put it, because
        // a Swing component has only one parent; the New Debit Note button therefore ends up in
        // the results panel.
        resultsPanel.addComponent(actionPanel, gridBagConstraints);
        
        // Centred again now that the table and the action panel have been placed.
        this.setLocationRelativeTo(parent);
        
        SBSwingUtils.applyFocusBorders( this );
        SBSwingUtils.setupTextComponents( (Container) this );
        SBSwingUtils.closeOnEscape( this );
    }

    /**
     * Delete action (reached through onRowDelete). The note is flagged deleted, the stock it took
     * out is put back and its payments are flagged deleted with it.
     */
    @Override
    public void onRowDelete( int row )
    {
        // Clicks on padding rows are ignored: a row past the page size, or one whose real index is
        // past the loaded data, has no record. For example, with 30 loaded notes, a real row of 30
        // returns without asking anything.
        if( row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow( row )  >= tableModel.getRealSize() ) return;
        
        // getRealRow turns the row on the page into the index in the full result list, which
        // getRow expects.
        Integer id = getRow( resultsPanel.getRealRow( row ) ).getId();

        try
        {
            // Option 0 of the question dialog is the confirming answer; any other answer leaves
            // the note untouched.
            if ( Messages.askQuestion(this, "Are you sure you want to delete this debit note?", "Confirmation") == 0)
            {
                deleteDebitNote( id );
                glassPane.showMessage("You have successfully deleted the debit note!");
                // A full refresh rather than replaceRow, because the note now carries deleted =
                // 'y' and must drop out of the list.
                tableModel.refresh();
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            glassPane.showError("This operation could not be completed!");
        }
    }

    /**
     * Soft-deletes the debit note: deleted = "y", the stock it reduced is restored and its
     * payments are flagged deleted.
     */
    static void deleteDebitNote( Integer id ) throws SQLException
    {
        // Loaded before the deleted flag is written; isStockReduced and restoreStock are then
        // called on this instance.
        DebitNote debitNote = new DebitNote( id );

        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);
        UpdateBuilder<DebitNoteEntity, Integer> updateBuilder = dao.updateBuilder();
        // Only the deleted flag changes, so the row stays in the database; findDebitNotes no
        // longer lists it because it filters on deleted = 'n'.
        updateBuilder.updateColumnValue("deleted", "y");
        updateBuilder.where().eq("id", id);
        updateBuilder.update();

        // Stock is put back only when the note had reduced it, so a note that never touched stock
        // leaves inventory unchanged.
        if( debitNote.isStockReduced() )
        {
            debitNote.restoreStock();
        }

        Dao<DebitNotePaymentEntity, Integer> paymentDao = DaoManager.createDao(Common.connection.getConnection(), DebitNotePaymentEntity.class);
        // For each live link (deleted = 'n') of this note that has a payment attached,
        // DebitNotePayment.updatePaymentStatus is called with 'y' for that payment; links without
        // a payment are skipped.
        for( DebitNotePaymentEntity link : paymentDao.queryBuilder().where().eq("debit_note_id", id).and().eq("deleted", "n").query() )
        {
            if( link.getPayment() != null )
            {
                DebitNotePayment.updatePaymentStatus( Common.connection.getConnection(), link.getPayment().getId(), "y" );
            }
        }
    }
    
    /**
     * Preview action (reached through onRowView). If the preview issued a new note, that note
     * replaces the row; otherwise the row is reloaded.
     */
    @Override
    public void onRowView( int row )
    {
        // Same padding-row guard as onRowDelete.
        if( row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow( row )  >= tableModel.getRealSize() ) return;
        
        DebitNote lastDn = null;
        try {
            // The latest note is read before and after the preview; a different id afterwards
            // means that a note was issued from the preview.
            lastDn = DebitNote.findLatest( Common.connection.getConnection() );
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        
        Integer id = getRow( resultsPanel.getRealRow( row ) ).getId();
        DebitNote dn = new DebitNote( id );
        // Products are loaded onto this instance, which ReportGenerator then renders; the preview
        // uses print id 1.
        dn.loadLazyProducts();
        dn.setDocumentPrintId( 1 );
        ReportGenerator r = new ReportGenerator(dn);
        r.showPreview(null, this);
        
        DebitNote lastDn2 = null;
        try {
            lastDn2 = DebitNote.findLatest( Common.connection.getConnection() );
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // If either lookup failed, the row is left as it was. Otherwise the row shows the newly
        // issued note when the latest id changed, and a fresh load of the previewed note when it
        // did not.
        if( lastDn != null && lastDn2 != null )
        {
            if( lastDn.getId() != lastDn2.getId() )
            {
                replaceRow( lastDn2, resultsPanel.getRealRow( row ) );
            }
            else replaceRow( new DebitNote( id ), resultsPanel.getRealRow( row ) );
        }
    }
    
    /**
     * Edit action (reached through onRowEdit). Opens the note in its issuing dialog and shows
     * the saved note in the row.
     */
    @Override
    public void onRowEdit( int row ) {
        
        if( row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow( row )  >= tableModel.getRealSize() ) return;
        
        // Only the licence value 'free' is refused here, and any other value of the india flag may
        // edit. The register dialog opens only when option 1 (Go Premium) is chosen, and the edit
        // is abandoned either way.
        boolean bPaid = !Common.config.getFlag("india").equals("free");
        if (!bPaid) {            
            int ind = Messages.askWarningOptions(
                    null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information",
                    new String[]{"Cancel", "Go Premium"},
                    "Go Premium"
            );            
            if (ind == 1) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        
        // Records in this model come from buildRecord, which is why the cast is made.
        DebitNoteRecord record = (DebitNoteRecord)getRow(resultsPanel.getRealRow(row));        
        DebitNote debitNote = new DebitNote(record.getId());
        
        // With GST active, notes that have no GST type, and notes whose company taxation type
        // differs from the current one, are refused before any dialog opens.
        if("true".equals(Common.config.getFlag("gst_activated")) && debitNote.getGstType() == null) {
            Messages.showWarningMessage(this, "You can not edit old types of debit note.", "Warning");
            return;
        }
        
        if("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(debitNote)) {
            Messages.showWarningMessage(this, "You can not edit a debit note that created on another taxation type", "Warning");
            return;
        }
        
        // The GST dialog and the older dialog expose their result under different fields
        // (debitNote and issuedDebitNote). A non-null result replaces only this row, at its real
        // index; a null one leaves the row as it was.
        if("true".equals(Common.config.getFlag("gst_activated"))) {            
            JDialogIssueGstDebitNote jd = new JDialogIssueGstDebitNote(this, true, debitNote, false);
            jd.setVisible(true);
            if (jd.debitNote != null) {
                replaceRow(jd.debitNote, resultsPanel.getRealRow(row));
            }
        }
        else {            
            JDialogIssueDebitNote jd = new JDialogIssueDebitNote(this, true, debitNote, false);
            jd.setVisible(true);
            if (jd.issuedDebitNote != null) {
                replaceRow(jd.issuedDebitNote, resultsPanel.getRealRow(row));                        
            }
        }        
    }    
    
    /**
     * Copy action (reached through onRowCopy). The copy is a new note, so the table reloads.
     */
    @Override
    public void onRowCopy( int row )
    {
        // Same padding-row guard as onRowDelete.
        if( row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow( row )  >= tableModel.getRealSize() ) return;
        
        Integer id = getRow( resultsPanel.getRealRow( row ) ).getId();
        DebitNote debitNote = new DebitNote(id);
        
        // Unlike edit, the GST checks run before the licence check here, so a free user with an
        // old-type note sees the GST warning rather than the premium offer.
        if("true".equals(Common.config.getFlag("gst_activated")) && debitNote.getGstType() == null) {
            Messages.showWarningMessage(this, "You can not copy old types of debit note.", "Warning");
            return;
        }
        
        if("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(debitNote)) {
            Messages.showWarningMessage(this, "You can not copy a debit note that created on another taxation type", "Warning");
            return;
        }
        
        boolean bPaid = !Common.config.getFlag("india").equals("free");
        if (!bPaid) {            
            int ind = Messages.askWarningOptions(
                    null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information",
                    new String[]{"Cancel", "Go Premium"},
                    "Go Premium"
            );            
            if (ind == 1) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        
        if("true".equals(Common.config.getFlag("gst_activated"))) {            
            JDialogIssueGstDebitNote jd = new JDialogIssueGstDebitNote(this, true, debitNote, true);
            jd.setVisible(true);
            if (jd.debitNote != null) {
                // The copy is a new note that may fall anywhere in the sort order or outside the
                // filters, so the whole table reloads; loadFilters also picks up any edits made to
                // the search fields since the last search.
                loadFilters();
                tableModel.loadInBackground();
            }
        }
        else {            
            JDialogIssueDebitNote jd = new JDialogIssueDebitNote(this, true, debitNote, true);
            jd.setVisible(true);
            if (jd.issuedDebitNote != null) {
                loadFilters();
                tableModel.loadInBackground();
            }
        }
    }
    
    /**
     * Rebuilds the record at the current decimals and puts it at the given real index, not at the
     * row on the page, so callers pass getRealRow(row).
     */
    void replaceRow( DebitNote debitNote, Integer row )
    {
        tableModel.replaceRow( buildRecord( debitNote, decimalPlaces ), row );
    }

    /**
     * The table row of a debit note: totals at the given decimals, paid from its payments and the
     * status Cancelled, Paid (paid covers the total), Unpaid (nothing paid) or Partial.
     */
    static DebitNoteRecord buildRecord( DebitNote debitNote, int decimalPlaces )
    {
        // The rounding flag comes from the note's own Flag; a note without one counts as not
        // rounded off.
        boolean isRoundedOff = debitNote.getFlag() != null && debitNote.getFlag().isTotalWithoutDecimals();
        // The shown totals are rounded HALF_UP at the company scale; for example, 2 places turn
        // 10.005 into 10.01 and 10.004 into 10.00.
        BigDecimal totalNoTax = debitNote.getTotalNoTax().setScale( decimalPlaces, RoundingMode.HALF_UP );
        BigDecimal totalTax = debitNote.getTotalTax().setScale( decimalPlaces, RoundingMode.HALF_UP );
        BigDecimal totalAll = debitNote.getTotalAll().setScale( decimalPlaces, RoundingMode.HALF_UP );
        BigDecimal paid = DebitNotePayment.computePaid( Common.connection.getConnection(), debitNote.getId(), decimalPlaces );
        // The amount compared with paid is rounded to whole units when the note is rounded off: a
        // total of 105.50 gives 106, so a payment of 105.50 leaves the note Partial, while 106
        // makes it Paid.
        BigDecimal due = debitNote.getTotalAll().setScale( isRoundedOff ? 0 : decimalPlaces, RoundingMode.HALF_UP );

        // The checks run in order: Cancelled wins even when the note is fully paid, then Paid when
        // paid reaches the due amount, then Unpaid when paid is zero or less, and anything else
        // stays Partial. For example, with 100.00 due, a payment of 0 gives Unpaid, 40 gives
        // Partial, and 100 or 120 gives Paid.
        String status = STATUS_PARTIAL;
        if( debitNote.isCancelled() )
            status = STATUS_CANCELLED;
        else if( due.compareTo( paid ) <= 0 )
            status = STATUS_PAID;
        else if( paid.compareTo( BigDecimal.ZERO ) <= 0 )
            status = STATUS_UNPAID;

        // The record receives the rounded totals and also the unrounded getTotalAll, together with
        // paid, the sent flag, the rounding flag, the note itself and its fiscal year.
        return new DebitNoteRecord( debitNote.getId(), debitNote.getClientName(), debitNote.getNumber(),
                debitNote.getIssueDate(), debitNote.getDueDate(), debitNote.getInvoiceNumber(),
                totalNoTax, totalTax, totalAll, status, debitNote.getInternalNotes(), debitNote.getTotalAll(), paid,
                debitNote.isSent(), debitNote, decimalPlaces, isRoundedOff, debitNote.getFiscalYear() );
    }
    
    private JLabel clientNameLabel;
    private JLabel issuedBetweenLabel;
    private JLabel andLabel;
    private JLabel debitNoteNumberLabel;
    private JLabel quickSearchLabel;
    private JTextField quickSearchField;
    private JLabel searchTitleLabel;
    private JTextField clientNameField;
    private JTextField debitNoteNumberField;
    private JComboBox statusComboBox;
    private JLabel statusLabel;

    private JPanel fromDatePanel;
    private JPanel toDatePanel;
    private JButton newDebitNoteButton;
    private JPanel tablePanel;
    private JPanel actionPanel;
    private JPanel tableContainerPanel;
    private JPanel mainPanel;
    
    private JPanel resultsPanel3;
    
    private JPanel resultsHeaderPanel;
    private JLabel resultsLabel;
    private JLabel resultsHelpIcon;
    
    private JPanelNoResults noResultsPanel3;
    
    private JButton searchButton;
    private JButton resetButton;
    private JPanel quickSearchPanel;
    private JPanel filterPanel;
    private JPanel searchButtonsPanel;
    private JPanel filterFieldsPanel;
    private JPanel datePanel;
    private JLabel quickSearchHelpIcon;
    private JPanel searchPanel;
    private JPanel searchHeaderPanel;

    /**
     * Builds the layout only; no data is loaded here. mainPanel stacks the search box in row 0,
     * the results box in row 1 and the action panel in row 4, and the constructor later moves the
     * action panel.
     */
    private void initComponents()
    {
        mainPanel = new JPanel();
        searchPanel = new JPanel();
        searchHeaderPanel = new JPanel();
        searchTitleLabel = new JLabel();
        
        filterPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        filterFieldsPanel = new JPanel();
        clientNameLabel = new JLabel();
        debitNoteNumberLabel = new JLabel();
        debitNoteNumberField = new JTextField();
        clientNameField = new JTextField();
        statusLabel = new JLabel();
        statusComboBox = new JComboBox<>();
        
        datePanel = new JPanel();
        fromDatePanel = new JPanel();
        toDatePanel = new JPanel();
        issuedBetweenLabel = new JLabel();
        quickSearchPanel = new JPanel();
        quickSearchField = new JTextField();
        quickSearchHelpIcon = new JLabel();
        
        andLabel = new JLabel();
        quickSearchLabel = new JLabel();
        
        actionPanel = new JPanel();

        newDebitNoteButton = new JButton();
        tableContainerPanel = new JPanel();
        tablePanel = new JPanel();
        
        resultsPanel3 = new JPanel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        resultsHelpIcon = new JLabel();
        noResultsPanel3 = new JPanelNoResults();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Debit Notes Report");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground( new Color(229, 235, 242) );
        mainPanel.setLayout( new GridBagLayout() );

        searchPanel.setBorder( new LineBorder( new Color(195, 210, 219), 1, true) );
        searchPanel.setLayout(new java.awt.GridBagLayout());
        
        searchHeaderPanel.setBackground( new Color(253, 253, 253) );
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new java.awt.GridBagLayout());

        searchTitleLabel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        searchTitleLabel.setText("Search Debit Notes");
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5,5,5,5);
        searchHeaderPanel.add(searchTitleLabel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchPanel.add(searchHeaderPanel, gridBagConstraints);
        
        // filterPanel places the text filters at column 0, row 0, the date and quick-search block
        // at column 1, row 0, and the Search and Reset buttons across row 1.
        filterPanel.setBorder( BorderFactory.createLineBorder( new Color(203, 209, 213) ) );
        filterPanel.setLayout( new GridBagLayout() );
        
        searchButtonsPanel.setLayout( new GridBagLayout() );
        
        searchButton.setIcon( new ImageIcon( "./images/buttons/Search.png" ) );
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        // Filtering happens only when Search runs onSearch, which re-reads every field; nothing is
        // filtered while the user types.
        searchButton.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent evt )
            {
                onSearch( evt );
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets( 5, 5, 5, 5 );
        searchButtonsPanel.add( searchButton,  gridBagConstraints );
        
        resetButton.setIcon( new ImageIcon( "./images/buttons/refresh.png" ) );
        resetButton.setText( "Reset" );
        resetButton.setName("bReset" ); // NOI18N
        resetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onReset(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5,5,5,5);
        searchButtonsPanel.add( resetButton, gridBagConstraints );
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        filterPanel.add( searchButtonsPanel,  gridBagConstraints );
        
        filterFieldsPanel.setLayout( new GridBagLayout() );
        
        clientNameLabel.setText( "Client/Vendor Name" );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( clientNameLabel, gridBagConstraints );
        
        debitNoteNumberLabel.setText("Debit Note Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( debitNoteNumberLabel, gridBagConstraints );
        
        debitNoteNumberField.setMaximumSize( new Dimension( 160, 20 ) );
        debitNoteNumberField.setMinimumSize( new Dimension( 160, 20 ) );
        debitNoteNumberField.setName( "tfInvoiceNumber" ); // NOI18N
        debitNoteNumberField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( debitNoteNumberField, gridBagConstraints);
        
        clientNameField.setMaximumSize( new Dimension( 160, 20 ) );
        clientNameField.setMinimumSize( new Dimension( 160, 20 ) );
        clientNameField.setName( "tfClientName" ); // NOI18N
        clientNameField.setPreferredSize( new Dimension( 160, 20 ) );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( clientNameField, gridBagConstraints);
        
        statusLabel.setText("Status");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( statusLabel, gridBagConstraints);
        
        // These texts must stay equal to the STATUS_ constants, because the selected text is
        // compared with each record's status.
        statusComboBox.setMaximumRowCount(5);
        statusComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "All", "Paid", "Unpaid", "Partial", "Cancelled" }));
        statusComboBox.setMinimumSize(new Dimension(40, 20));
        statusComboBox.setName("cbIsPaid"); // NOI18N
        statusComboBox.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( statusComboBox, gridBagConstraints );
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        filterPanel.add( filterFieldsPanel, gridBagConstraints );
        
        datePanel.setLayout( new GridBagLayout() );

        // The date panels prefer a width of only 10 px; the ipadx of 120 on their constraints is
        // what gives the pickers their room.
        fromDatePanel.setMinimumSize(new Dimension(80, 20));
        fromDatePanel.setName("tfData"); // NOI18N
        fromDatePanel.setPreferredSize(new Dimension(10, 20));
        fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Row 0 of datePanel holds the label at column 0, toDatePanel at 1, "and" at 2 and
        // fromDatePanel at 3; the quick search fills row 2, spanning three columns from column 1.
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        datePanel.add( fromDatePanel, gridBagConstraints );

        toDatePanel.setMinimumSize(new Dimension(80, 20));
        toDatePanel.setName("tfData"); // NOI18N
        toDatePanel.setPreferredSize(new Dimension(10, 20));
        toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datePanel.add( toDatePanel, gridBagConstraints );

        issuedBetweenLabel.setText("Issued Between");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datePanel.add( issuedBetweenLabel, gridBagConstraints);

        quickSearchPanel.setLayout(new java.awt.GridBagLayout());
        
        quickSearchField.setMaximumSize(new Dimension(200, 20));
        quickSearchField.setMinimumSize(new Dimension(200, 20));
        quickSearchField.setName("tfQuickSearch"); // NOI18N
        quickSearchField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        quickSearchPanel.add( quickSearchField, gridBagConstraints );

        quickSearchHelpIcon.setIcon( new ImageIcon( "./images/buttons/ico_help.png" ) );
        quickSearchHelpIcon.setToolTipText("Search debit notes by product name, notes and private notes");
        quickSearchHelpIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The help icons change only the tooltip delay; the tip text itself comes from
        // setToolTipText.
        quickSearchHelpIcon.addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mouseEntered( MouseEvent evt )
            {
                showHelpTooltip(evt);
            }
            
            @Override
            public void mouseExited( MouseEvent evt )
            {
                hideHelpTooltip(evt);
            }
         });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets( 5, 2, 5, 5);
        quickSearchPanel.add( quickSearchHelpIcon, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        datePanel.add( quickSearchPanel, gridBagConstraints );

        andLabel.setText("and");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        datePanel.add( andLabel, gridBagConstraints );
        
        quickSearchLabel.setText( "Quick Search" );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datePanel.add( quickSearchLabel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        filterPanel.add( datePanel, gridBagConstraints );
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add( filterPanel, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add( searchPanel, gridBagConstraints );

        actionPanel.setLayout(new java.awt.GridBagLayout());

        newDebitNoteButton.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11)); // NOI18N
        newDebitNoteButton.setForeground(new java.awt.Color(35, 130, 165));
        newDebitNoteButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page.png")); // NOI18N
        newDebitNoteButton.setText("New Debit Note");
        newDebitNoteButton.setName("bNewInvoice"); // NOI18N
        newDebitNoteButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewDebitNote(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets( 0, 5, 0, 5 );
        actionPanel.add( newDebitNoteButton, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(actionPanel, gridBagConstraints);
        
        resultsPanel3.setBorder( new LineBorder( new Color(195, 210, 219), 1, true) );
        resultsPanel3.setLayout( new GridBagLayout() );
    
        tableContainerPanel.setBorder(BorderFactory.createLineBorder( new Color(203, 209, 213) ));
        tableContainerPanel.setLayout(new java.awt.GridBagLayout());
        
        tablePanel.setName("tableInvoices"); // NOI18N
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);        
        tableContainerPanel.add( tablePanel, gridBagConstraints );        

        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsPanel3.add( tableContainerPanel, gridBagConstraints );
        
        resultsHeaderPanel.setBackground( new Color(253, 253, 253) );
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new java.awt.GridBagLayout());
        
        resultsLabel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        resultsLabel.setText("Results");
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        resultsHelpIcon.setIcon( new ImageIcon( "./images/buttons/ico_help.png" ) );
        resultsHelpIcon.setToolTipText( "<html>\n" +
                "You can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>" +
                "e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n" +
                "</html>" );
        resultsHelpIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        resultsHelpIcon.addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mouseExited( MouseEvent evt )
            {
                hideResultsHelpTooltip(evt);
            }
        
            @Override
            public void mouseEntered( MouseEvent evt )
            {
                showResultsHelpTooltip(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets( 5, 5, 5, 5 );
        resultsHeaderPanel.add( resultsHelpIcon, gridBagConstraints );
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        resultsPanel3.add(resultsHeaderPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets( 0, 15, 15, 15);
        mainPanel.add( resultsPanel3, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);
        
        // noResultsPanel3 takes grid cell 0,0 of the content pane, the same cell mainPanel gets as
        // the first component added.
        noResultsPanel3.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel3, gridBagConstraints);

        // pack sizes the dialog to this layout before the constructor adds the date pickers and
        // the table.
        pack();
    }

    private void onNewDebitNote( ActionEvent evt )
    {
        // Same licence rule and upgrade offer as the main window's debit note button.
        boolean premium = Common.config.getFlag("india").equals("premium");        
        // Only the value 'premium' opens an issuing dialog; every other value falls through to the
        // upgrade offer. After either issuing dialog closes, the table reloads whether or not a
        // note was saved.
        if (premium) {
            if ("true".equals(Common.config.getFlag("gst_activated"))) {                    
                JDialogIssueGstDebitNote ed = new JDialogIssueGstDebitNote( this, true );
                ed.setVisible( true );
            }
            else {                    
                JDialogIssueDebitNote ed = new JDialogIssueDebitNote( this, true );
                ed.setVisible( true );
            }

            loadFilters();
            tableModel.loadInBackground();
        }
        else if( 1 == Messages.askWarningOptions(
                null,
                "<html><center>This feature is only available with Inventory license.</center></html>",
                "Information",
                new String[]{"Cancel", "Activate Inventory"},
                "Go Premium Inventory"
        ))
        {
            // The licences offered depend on the current level: 'free' gets the premium option and
            // the premium-plus-inventory option, with the second preselected; 'paid' gets the
            // inventory upgrade alone; any other value passes a null list with index 0.
            String india = Common.config.getFlag("india");
            String[] licenses = null;
            int selected = 0;

            if( india.equals( "free" ) )
            {
                // replace swaps every lowercase x in the template for the price string, and each
                // template here holds only that one x.
                String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice);
                String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);
                licenses = new String[] { yearly, yearlyInventory };
                selected = 1;
            }
            else if( india.equals( "paid") ) 
            {
                String yearlyOnlyInventory = "Inventory Upgrade Yearly - x INR".replace("x", Common.inventoryUpgradePrice);
                licenses = new String[] { yearlyOnlyInventory };
            }

            new JDialogRegister( new javax.swing.JDialog(), true, licenses, selected ).setVisible( true );         
        }
    }
    
    private void onSearch( ActionEvent evt )
    {
        loadFilters();
        tableModel.loadInBackground();
    }
    
    private void onReset( ActionEvent evt )
    {
        // Reset restores the constructor's defaults (the month of the last issued note, empty text
        // fields, status All) and then reloads. Unlike in the constructor, setDate here may raise
        // PropertyVetoException, which skips the rest of the date change, but the other fields are
        // still cleared.
        try
        {   
            Calendar cal = Calendar.getInstance();
            cal.setTime(DebitNote.lastIssueDate( Common.connection ));

            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDateOfMonth = cal.getTime();

            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date lastDateOfMonth = cal.getTime();
            fromDatePicker.setDate( firstDateOfMonth );
            toDatePicker.setDate( lastDateOfMonth );
        }
        catch( PropertyVetoException ex )
        {
            ex.printStackTrace();
        }
        
        quickSearchField.setText("");
        debitNoteNumberField.setText( "" );
        clientNameField.setText("");
        statusComboBox.setSelectedIndex(0);
        
        loadFilters();
        tableModel.loadInBackground();
    }
    
    /**
     * On enter, the shared initial delay is saved when it is positive and then set to 0, so the
     * tip appears at once. If the delay is already 0, for example on a second enter without an
     * exit, the value saved earlier is kept rather than being overwritten with 0.
     */
    private void showHelpTooltip( MouseEvent evt )
    {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    /**
     * On exit the saved delay is restored; while nothing has been saved (0), the shared delay is
     * left as it is. The ToolTipManager serves the whole application, so this delay applies to
     * every tooltip.
     */
    private void hideHelpTooltip( MouseEvent evt )
    {
        if( savedToolTipDelay > 0 ) ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }
    
    /**
     * Same delay handling as the quick-search help icon, using the same saved value.
     */
    private void showResultsHelpTooltip( MouseEvent evt )
    {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void hideResultsHelpTooltip( MouseEvent evt )
    {
        if( savedToolTipDelay > 0 ) ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }
    
    private void loadFilters()
    {
        // Text is taken as typed, so LIKE wildcards the user types (% or _) keep their meaning
        // inside the pattern.
        clientNameFilter = clientNameField.getText();
        numberFilter = debitNoteNumberField.getText();
        // An empty date picker widens the range to its limit, so between() always gets two bounds.
        issuedFromDate = fromDatePicker.getDate() == null ? new Date( 0 ) : fromDatePicker.getDate();
        issuedToDate = toDatePicker.getDate() == null ? new Date( Long.MAX_VALUE ) : toDatePicker.getDate();
        quickSearchFilter = quickSearchField.getText();
        // Index 0 is "All"; the other items are the status names the records carry.
        statusFilter = statusComboBox.getSelectedIndex() > 0 ? statusComboBox.getSelectedItem().toString() : null;

        // Wrapping gives a contains match: 'ABC' becomes '%ABC%'. Empty text becomes '%%', which
        // findDebitNotes treats as no quick search.
        clientNameFilter = "%" + clientNameFilter + "%";
        numberFilter = "%" + numberFilter + "%";
        quickSearchFilter = "%" + quickSearchFilter + "%";
    }

    /**
     * The debit notes the report lists for the given filters (LIKE patterns as loadFilters makes
     * them; statusFilter null for all, else a status name), as table records, newest first. A
     * quick search replaces the other filters and matches notes, private notes and product names.
     */
    static ArrayList<Record> findDebitNotes( Date issuedFromDate, Date issuedToDate, String clientNameFilter, String numberFilter,
            String statusFilter, String quickSearchFilter, int decimalPlaces ) throws SQLException
    {
        ArrayList<Record> results = new ArrayList<Record>();

        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);

        // The filter text is bound through SelectArg placeholders rather than written into the
        // SQL.
        SelectArg selectClient = new SelectArg( clientNameFilter );
        SelectArg selectNumber = new SelectArg( numberFilter );
        // Newest issue date comes first; within a date, number is cast to an integer so that 10
        // sorts above 9 rather than below it, as it would as text.
        Where<DebitNoteEntity, Integer> condition = dao.queryBuilder()
                .orderByRaw( " issue_date DESC, CAST(number as integer) DESC " )
                .where()
                        .between("issue_date", issuedFromDate, issuedToDate)
                        .and().like("client_name", selectClient)
                        .and().like("number", selectNumber)
                        .and().eq("deleted", "n");

        PreparedQuery<DebitNoteEntity> prepare = condition.prepare();

        // A quick search builds a new query that drops the date, client and number filters. It
        // matches internal notes, note text, or any note whose products have a matching name, and
        // it adds deleted = 'n'.
        if( quickSearchFilter != null && !quickSearchFilter.equals("%%") )
        {
            SelectArg selectQuick1 = new SelectArg( quickSearchFilter );
            SelectArg selectQuick2 = new SelectArg( quickSearchFilter );
            SelectArg selectQuick3 = new SelectArg( quickSearchFilter );

            Dao<DebitNoteProductEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteProductEntity.class);
            QueryBuilder<DebitNoteProductEntity, Integer> queryBuilder = productDao.queryBuilder();
            // The subquery returns only debit_note_id for products whose name matches, and that
            // feeds the in() test on the note id.
            queryBuilder = queryBuilder.selectColumns(new String[] { "debit_note_id" });
            queryBuilder.setWhere(productDao.queryBuilder().where().like("name", selectQuick1));

            condition = dao.queryBuilder()
                    .orderByRaw( " issue_date DESC, CAST(number as integer) DESC " )
                    .where()
                    .like("internal_notes", selectQuick2).or()
                    .like("debit_note_notes", selectQuick3).or()
                    .in("id", queryBuilder)
                    .and().eq("deleted", "n");

            prepare = condition.prepare();
        }

        // Each entity is wrapped in a DebitNote and passed through buildRecord, so paid and status
        // are computed for every matched note before the status filter can discard it.
        for( DebitNoteEntity entity : dao.query(prepare) )
        {
            DebitNoteRecord record = buildRecord( new DebitNote( entity ), decimalPlaces );
            // The status is worked out from the payments, so it is filtered here.
            if( statusFilter != null && !statusFilter.equals( record.getValueAt( columnHeaders.indexOf( "Status" ) - 1 ) ) )
            {
                // Record values start after the No. column, so the Status header index 9 is read
                // as value 8.
                continue;
            }
            results.add( record );
        }

        return results;
    }

    /**
     * Table model whose every load runs findDebitNotes with the dialog's current filter fields; as
     * an inner class it reads those fields, reportTable and resultsPanel directly.
     */
    public class DebitNotesReportModel extends ReportTableModel
    {
        private static final long serialVersionUID = -2385114470613337461L;

        public DebitNotesReportModel( String[] columnNames, String[] columns, int[] preferredColumnWidths )
        {
            super( columnNames, columns, preferredColumnWidths, null, null );
        }
        
        @Override
        public ArrayList<Record> getData()
        {
            // Stays empty when the query fails, so an SQL error shows up as no results, with the
            // trace printed.
            ArrayList<Record> results = new ArrayList<Record>();

            try
            {
                results = findDebitNotes( issuedFromDate, issuedToDate, clientNameFilter, numberFilter,
                        statusFilter, quickSearchFilter, decimalPlaces );
            }
            catch( SQLException ex )
            {
                ex.printStackTrace();
            }
            
            // Each load sends paging back to the first page.
            if( resultsPanel != null )
                resultsPanel.resetToFirstPageStructure();
                
            // The last column is Action (index 14), and a new DebitNotesButtons is built for it on
            // each load.
            if( reportTable != null && reportTable.getColumnCount() > 0 )
            {
                // The action buttons are attached to the last column on every load.
                new DebitNotesButtons( reportTable, reportTable.getColumnCount() - 1 );
            }
            
            if( reportTable != null )
            {
                // The header renderer goes on every column except the last one, Action.
                for( int i = 0; i < reportTable.getColumnCount() - 1; i++ )
                {
                    reportTable.getColumnModel().getColumn( i ).setHeaderRenderer( headerRenderer );
                }

                reportTable.applyPreferredColumnWidths();
            }
            
            return results;
        }

        /**
         * An editable Action cell lets JTable hand clicks to the button editor; indexOf gives 14
         * here.
         */
        @Override
        public boolean isCellEditable( int row, int col )
        {
            // Only the Action column is editable
            return col == columnHeaders.indexOf( "Action" );
        }
    }
    
    /**
     * Chooses a renderer for each cell: yes/no for Emailed, the inherited renderer for Action, and
     * a ColoredCellLabel for the rest.
     */
    public class DebitNotesReportTable extends ReportTable
    {
        private static final long serialVersionUID = 6024263364216391725L;

        public DebitNotesReportTable(JPanel p)
        {
            super ( p );
        }
        
        @Override
        public TableCellEditor getCellEditor(int row, int column)
        {
            return super.getCellEditor(row, column);        
        }
        
        @Override
        public TableCellRenderer getCellRenderer( int row, int column )
        {
            // Emailed is column 10, and an empty value falls through to ColoredCellLabel. The flag
            // is read from the paging model and counts as sent only when its text is '1'.
            if ( columnHeaders.indexOf( "Emailed" ) == column && !this.getValueAt( row, column ).equals( "" ))
            {
                boolean sent = resultsPanel.pagingModel.getValueAt( row, column ).toString().equals("1");
                return new YesNoCellRenderer( sent );
            }
            else if ( column == columnHeaders.indexOf( "Action" ) )
            {
                return super.getCellRenderer( row, column );
            } 
            else 
            {
                // A new renderer is created on each call, so alignment or tooltip changes made by
                // one cell do not carry over to the next.
                return new ColoredCellLabel(); 
            }
        }
        
        public class ColoredCellLabel extends CellLabel 
        {
            private static final long serialVersionUID = -1838806171526360917L;

            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c )
            {
                CellLabel cl = ( CellLabel )super.getTableCellRendererComponent( table, value, isSelected, hasFocus, r, c );
                
                // Column 1 is the client/vendor name, which is left-aligned; the other columns
                // keep CellLabel's alignment.
                if( c == 1 )
                {
                    this.setHorizontalAlignment( LEFT );
                }
                // The paid and balance cells show the payments of the note.
                if( c == columnHeaders.indexOf( "Paid" ) || c == columnHeaders.indexOf( "Balance" ) )
                {
                    // Only rows backed by a record get the tooltip; padding rows past the loaded
                    // data are skipped, for example real row 30 when there are 30 records.
                    int realRow = resultsPanel.getRealRow( r );
                    if( realRow < tableModel.getRealSize() )
                    {
                        cl.setToolTipText( ( (DebitNoteRecord) JDialogDebitNotesReport.this.getRow( realRow ) ).getTooltip() );
                    }
                }

                return cl;
            }
        }
    }

    /**
     * The credit-note action column (view, edit, copy, delete, wired to the same hooks) with the
     * tooltips naming debit notes.
     */
    private static class DebitNotesButtons extends ButtonsCreditNotes
    {
        /**
         * The base class builds the action panels, and then the renderer and editor panels
         * returned for row 0 have their button tooltips rewritten; only those instances change.
         */
        DebitNotesButtons( SBJTable table, int column )
        {
            super( table, column );
            relabel( (Container) getTableCellRendererComponent( table, null, false, false, 0, column ) );
            relabel( (Container) getTableCellEditorComponent( table, null, false, 0, column ) );
        }

        /**
         * Only direct JButton children that have a tooltip change, with each "Credit Note" in the
         * tip becoming "Debit Note"; tips without that text stay as they are.
         */
        private static void relabel( Container panel )
        {
            for( Component c : panel.getComponents() )
            {
                if( c instanceof JButton && ( (JButton) c ).getToolTipText() != null )
                {
                    ( (JButton) c ).setToolTipText( ( (JButton) c ).getToolTipText().replace( "Credit Note", "Debit Note" ) );
                }
            }
        }
    }
    
    /**
     * True when exactly one side has a taxation type, or when both have one and the values differ.
     */
    private boolean isTaxationMismatch(DebitNote debitNote) {        
        // Types are compared by intValue, so equal types held in different Integer objects still
        // match. Company 1 with note 1 gives false, 1 with 2 gives true, and null with null gives
        // false.
        return (Common.companyDetails.getTaxationType() == null && debitNote.getCompanyDetails().getTaxationType() != null)
                || (Common.companyDetails.getTaxationType() != null && debitNote.getCompanyDetails().getTaxationType() == null) 
                || (Common.companyDetails.getTaxationType() != null && debitNote.getCompanyDetails().getTaxationType() != null
                        && Common.companyDetails.getTaxationType().intValue() != debitNote.getCompanyDetails().getTaxationType().intValue());
    }
}
