/*
 * Shows a filterable, paged table of credit notes and lets the user view, edit, copy, soft-delete,
 * create and export them. loadFilters copies the search fields into snapshot fields.
 * CreditNotesReportModel.getData passes that snapshot, plus the live status selection, to
 * findCreditNotes, which builds an ORMLite query and turns each entity into a CreditNoteRecord
 * with amounts rounded to the configured decimals. Row actions arrive through the onRow*
 * overrides, which map the clicked row through resultsPanel.getRealRow, reload the CreditNote by
 * id, and then either rebuild one row via replaceRow or reload the whole model.
 * CreditNotesReportTable picks editors and renderers so the trailing rows of each page are bold
 * and get no editor.
 */
package in.gardatec.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import in.gardatec.frames.records.CreditNoteRecord;
import in.gardatec.gst.frames.JDialogIssueGstCreditNote;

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
import java.io.File;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.CreditNote;
import brivomex.beans.Flag;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.JDialogBaseReport;
import brivomex.frames.JDialogRegister;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ButtonsCreditNotes;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.YesNoCellRenderer;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Needs Common.connection and Common.config ready before construction, because the constructor
 * queries the last issue date and the decimals flag, and the row actions read configuration flags.
 */
public class JDialogCreditNotesReport extends JDialogBaseReport 
{
    /**
     * Supplies client name suggestions to clientNameField, which receives it in initComponents.
     */
    private SBACClients clientSuggester = new SBACClients();
    
    // Initial column set
    private static final String[] columnNames = 
    { 
        "No.", "Client Name", "Document No.", "Issue Date", "Invoice No.", "Amount", "Tax", "Total", "Status", "Emailed", "Action" 
    };
    
    /**
     * List view of the headers so renderers can find columns by name. indexOf("Emailed") is 9 and
     * indexOf("Action") is 10, so reordering the array moves those renderers with it.
     */
    private static final List<String> columnHeaders = Arrays.asList( columnNames );
    
    /**
     * Created in the constructor rather than initComponents because their start dates come from a
     * database lookup. loadFilters reads them, so they must exist before its first call.
     */
    private SBDatePicker fromDatePicker;
    private SBDatePicker toDatePicker;
    
    /**
     * Snapshot of the search fields taken by loadFilters. The model reads these rather than the
     * live widgets, so typing without pressing Search does not change a reload. The client and
     * number values hold LIKE patterns already wrapped in %.
     */
    private String clientNameFilter;
    private String numberFilter;
    /**
     * Issue date bounds. loadFilters replaces an empty picker with the epoch start or the largest
     * Date, so the BETWEEN clause stays open on that side.
     */
    private Date issuedFromDate;
    private Date issuedToDate;
    /**
     * Scale used to round the three amounts of each row. It stays 2 if the flag lookup at the end
     * of the constructor fails.
     */
    private int decimalPlaces = 2;
    private String quickSearchFilter;
    /**
     * Tooltip initial delay saved while a help icon is hovered. A value of 0 means nothing was
     * saved, and the restore is then skipped.
     */
    private int savedToolTipDelay = 0;
    
    /**
     * Creates new form JDialogCreditNotesReport
     */
    public JDialogCreditNotesReport( Frame parent, boolean modal )
    {
        super( parent, modal );
        
        /* 
         * Every column after the client name gives up 4 px,
         * and the client name column receives the freed width.
         */
        int[] preferredColumnWidths = { 20, 160, 75, 80, 75, 80, 65, 80, 60, 45, 80 };
        
        // Worked numbers: indexes 2 to 10 are nine columns, so all reaches 36 and the client name
        // column grows from 160 to 196, while Action, for example, drops from 80 to 76. The sum of
        // the widths does not change.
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
       
        // Must run first: the panels and fields used below are all created there.
        initComponents();
        this.setLocationRelativeTo( parent );
        
        // centerPanel is the base report field the table is built into, so it has to be set before
        // CreditNotesReportTable is constructed with it.
        this.centerPanel = tablePanel;
        
        /* Default the date range to the month of the last issued credit note */        
        Calendar cal = Calendar.getInstance();
        // The Calendar keeps the time of day of that date; only the day of month changes below.
        // Example: a last note on the 14th of a 30-day month gives a range from the 1st to the
        // 30th.
        cal.setTime( CreditNote.findLastIssueDate( Common.connection ) );
        
        cal.set( Calendar.DAY_OF_MONTH, 1 );
        Date firstDateOfMonth = cal.getTime();
        
        // getActualMaximum follows the month length, so February ends on the 28th or the 29th.
        cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
        Date lastDateOfMonth = cal.getTime();
        
        fromDatePicker = new SBDatePicker( firstDateOfMonth );
        toDatePicker = new SBDatePicker( lastDateOfMonth );
        
        // toDatePanel sits left of the "and" label (gridx 1) and fromDatePanel sits right of it
        // (gridx 3). Putting the from picker into toDatePanel therefore shows the range start
        // first.
        toDatePanel.add( fromDatePicker );
        fromDatePanel.add( toDatePicker );
        
        fromDatePicker.setHorizontalAlignment(JTextField.CENTER);
        toDatePicker.setHorizontalAlignment(JTextField.CENTER);
        
        // Takes the first snapshot from the default field values, so the first load matches what
        // the fields show.
        loadFilters();
        
        totalText = "CREDITNOTES";

        // The model exists before the table, which is why getData checks reportTable for null.
        tableModel = new CreditNotesReportModel( columnNames, columnNames, preferredColumnWidths );
        reportTable = new CreditNotesReportTable( centerPanel );
        // AUTO_RESIZE_OFF keeps every column at its preferred width instead of fitting the columns
        // to the table width.
        reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        showResults( tablePanel, noResultsPanel2, true );
        
        // Places the action buttons at the east side and the red note panel in the row below,
        // spanning two columns, inside resultsPanel.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
 
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        resultsPanel.addComponent(actionPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        resultsPanel.addComponent(expiredNotePanel, gridBagConstraints);
        
        this.setLocationRelativeTo(parent);
        
        SBSwingUtils.applyFocusBorders( this );
        SBSwingUtils.setupTextComponents( (Container) this );
        SBSwingUtils.closeOnEscape( this );
        
        try
        {
            // Read last, so a database failure here only leaves the default scale of 2 and the
            // rest of the dialog still opens.
            decimalPlaces = Flag.findLatestFlag( Common.connection.getConnection() ).getDecimals();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Soft-deletes the clicked note by setting cn_status to 2, the value the status combo lists as
     * DELETED (combo index minus one). Only notes with status 0 or 1 (OPEN or REFUNDED in the
     * combo) may be deleted, and only after the user confirms with answer 0.
     */
    @Override
    public void onRowDelete( int row )
    {
        // Use the real row here, make sure we are correct offset
        Integer id = getRow( resultsPanel.getRealRow( row ) ).getId();

        try
        {
            // Loaded from the database by id, so the status check uses the stored state rather
            // than the table text.
            CreditNote cn = new CreditNote( id );
            
            if( cn.getStatus().intValue() != 0 && cn.getStatus().intValue() != 1 ) 
            {
                Messages.showWarningMessage(this, "You can not delete the credit note, it is already in final status.", "Warning");
                return;
            }
            
            if ( Messages.askQuestion(this, "Are you sure you want to delete this credit note?", "Confirmation") == 0)
            {
                // The update changes only cn_status. The "deleted" column that the search tests
                // stays unchanged, so the note still shows under the DELETED status filter.
                Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);

                UpdateBuilder<CreditNoteEntity, Integer> updateBuilder = dao.updateBuilder();
                updateBuilder.updateColumnValue("cn_status", 2);
                updateBuilder.where().eq("id", id);
 

                updateBuilder.update();
                
                // If stock was returned for this note, deleting takes it out again. The message is
                // queued with invokeLater, so it appears after this handler has finished and
                // posted its success message.
                if (cn.isStockReturned()) {
                    cn.deductStock();
                    SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                Messages.showInfoMessage(JDialogCreditNotesReport.this,"Deleting or Voiding this invoice will remove the current items from stock.", "Information");
                            }
                    });
                }
                
                glassPane.showMessage("You have successfully deleted the credit note!");
                
                tableModel.refresh();
            }
        }
        catch( Exception ex )
        {
            // Any failure ends here with only an error message, including one thrown in
            // deductStock after the status update has already run.
            glassPane.showError("This operation could not be completed!");
        }
    }
    
    /**
     * Opens a print preview of the clicked note, then refreshes that row. findLatest runs before
     * and after the preview. If the newest note's id changed, that newer note is written over this
     * row; otherwise the row is reloaded from the database by id. If either lookup fails, the row
     * is left as it is.
     */
    @Override
    public void onRowView( int row )
    {
        // Clicks outside the current page, or on one of the trailing non-data rows past the real
        // row count, are ignored. The same guard appears in onRowEdit and onRowCopy.
        if( row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow( row )  >= tableModel.getRealSize() ) return;
        
        CreditNote lastCn = null;
        try {
            lastCn = CreditNote.findLatest( Common.connection.getConnection() );
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        
        Integer id = getRow( resultsPanel.getRealRow( row ) ).getId();
        CreditNote cn = new CreditNote( id );
        cn.copyProductsAsNew();
        cn.setDocumentPrintId( 1 );
        ReportGenerator r = new ReportGenerator(cn);
        r.showPreview(null, this);
        
        CreditNote lastCn2 = null;
        try {
            lastCn2 = CreditNote.findLatest( Common.connection.getConnection() );
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if( lastCn != null && lastCn2 != null )
        {
            if( lastCn.getId() != lastCn2.getId() )
            {
                replaceRow( lastCn2, resultsPanel.getRealRow( row ) );
            }
            else replaceRow( new CreditNote( id ), resultsPanel.getRealRow( row ) );
        }
    }
    
    @Override
    public void onRowEdit( int row ) {
        
        if( row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow( row )  >= tableModel.getRealSize() ) return;
        
        // Only the india flag value "free" blocks editing; any other value, including "paid" and
        // "premium", continues. Answer 1 is the "Go Premium" button and opens the registration
        // dialog, and either way the edit stops.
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
        
        CreditNoteRecord record = (CreditNoteRecord)getRow(resultsPanel.getRealRow(row));        
        CreditNote creditNote = new CreditNote(record.getId());
        
        // With GST on, a note without a GST type is refused first. After that, a note is refused
        // when its stored company taxation type differs from the current one.
        if("true".equals(Common.config.getFlag("gst_activated")) && creditNote.getGstType() == null) {
            Messages.showWarningMessage(this, "You can not edit old types of credit note.", "Warning");
            return;
        }
        
        if("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(creditNote)) {
            Messages.showWarningMessage(this, "You can not edit a credit note that created on another taxation type", "Warning");
            return;
        }
        
        // Only status 0 (OPEN in the status combo) can be edited. This check runs after the GST
        // checks, so a note that fails both shows the GST warning.
        if(0 != creditNote.getStatus().intValue()) {
            Messages.showWarningMessage(this, "You can not edit a credit note that is not in status OPEN", "Warning");
            return;
        }
        
        if("true".equals(Common.config.getFlag("gst_activated"))) {            
            // The last argument false opens the dialog on the existing note, while onRowCopy
            // passes true. After the modal dialog closes, a non-null creditNote field is taken as
            // the saved note, and only its row is rebuilt.
            JDialogIssueGstCreditNote jd = new JDialogIssueGstCreditNote(this, true, creditNote, false);
            jd.setVisible(true);
            if (jd.creditNote != null) {
                replaceRow(jd.creditNote, resultsPanel.getRealRow(row));
            }
        }
        else {            
            JDialogIssueCreditNote jd = new JDialogIssueCreditNote(this, true, creditNote, false);
            jd.setVisible(true);
            if (jd.creditNote != null) {
                replaceRow(jd.creditNote, resultsPanel.getRealRow(row));                        
            }
        }        
    }    
    
    /**
     * Opens the issue dialog with this note as the template. Unlike onRowEdit there is no status
     * check, so notes in any status can be copied.
     */
    @Override
    public void onRowCopy( int row )
    {
        if( row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow( row )  >= tableModel.getRealSize() ) return;
        
        Integer id = getRow( resultsPanel.getRealRow( row ) ).getId();
        // This "view" action copies the note. The copy is a new record, so the whole table reloads
        // instead of one row being replaced. The premium check comes after the taxation checks
        // here, the reverse of onRowEdit.
        CreditNote creditNote = new CreditNote(id);
        
        if("true".equals(Common.config.getFlag("gst_activated")) && creditNote.getGstType() == null) {
            Messages.showWarningMessage(this, "You can not copy old types of credit note.", "Warning");
            return;
        }
        
        if("true".equals(Common.config.getFlag("gst_activated")) && isTaxationMismatch(creditNote)) {
            Messages.showWarningMessage(this, "You can not copy a credit note that created on another taxation type", "Warning");
            return;
        }
        
        // As in onRowEdit, any india flag value other than "free" counts as paid here.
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
            JDialogIssueGstCreditNote jd = new JDialogIssueGstCreditNote(this, true, creditNote, true);
            jd.setVisible(true);
            if (jd.creditNote != null) {
                // Reloads with the current snapshot, so the copy appears only if it passes the
                // applied filters, for example only if its issue date falls inside the date range.
                tableModel.loadInBackground();
            }
        }
        else {            
            JDialogIssueCreditNote jd = new JDialogIssueCreditNote(this, true, creditNote, true);
            jd.setVisible(true);
            if (jd.creditNote != null) {
                tableModel.loadInBackground();
            }
        }
    }
    
    /**
     * Builds the same CreditNoteRecord as findCreditNotes and swaps it into row, which must be the
     * real index from resultsPanel.getRealRow; a change to the record layout has to be made in
     * both places. Amounts round half up: with 2 decimals, 12.345 becomes 12.35 and 12.344 becomes
     * 12.34. The status text is looked up in CreditNote.STATUS_NAMES by the numeric status.
     */
    void replaceRow( CreditNote creditNote, Integer row )
    {
        BigDecimal totalNoTax = creditNote.getTotalNoTax().setScale( decimalPlaces, RoundingMode.HALF_UP );
        BigDecimal totalTax = creditNote.getTotalTax().setScale( decimalPlaces, RoundingMode.HALF_UP );
        BigDecimal totalAll = creditNote.getTotalAll().setScale( decimalPlaces, RoundingMode.HALF_UP );
                             
        CreditNoteRecord ir = new CreditNoteRecord(creditNote.getId(), creditNote.getClientName(), 
        creditNote.getNumber(), creditNote.getIssueDate(), creditNote.getInvoiceNumber(),
        totalNoTax, totalTax, totalAll, CreditNote.STATUS_NAMES[creditNote.getStatus().intValue()], creditNote.isSent());

        tableModel.replaceRow(ir, row);
    }
    
    /**
     * Widgets built by initComponents. Only loadFilters and onReset read or clear the filter
     * fields, except statusComboBox, which getData reads at load time.
     */
    private JLabel clientNameLabel;
    private JLabel issuedBetweenLabel;
    private JLabel andLabel;
    private JLabel creditNoteNumberLabel;
    private JLabel quickSearchLabel;
    private JTextField quickSearchField;
    private JLabel searchTitleLabel;
    private SBACPanelTextField clientNameField;
    private JTextField creditNoteNumberField;
    /**
     * Index 0 is "All"; indexes 1 to 5 map to cn_status 0 to 4 in findCreditNotes.
     */
    private JComboBox statusComboBox;
    private JLabel statusLabel;

    private JPanel fromDatePanel;
    private JPanel toDatePanel;
    private JButton newCreditNoteButton;
    private JButton exportButton;
    private JPanel tablePanel;
    private JPanel actionPanel;
    private JPanel tableContainerPanel;
    private JPanel mainPanel;
    
    private JPanel expiredNotePanel;
    private JPanel resultsPanel2;
    private JLabel expiredNoteLabel;
    
    private JPanel resultsHeaderPanel;
    private JLabel resultsLabel;
    private JLabel resultsHelpIcon;
    
    /**
     * Shown instead of the table when a search finds nothing. It shares content pane cell 0,0 with
     * mainPanel.
     */
    private JPanelNoResults noResultsPanel2;
    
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
     * Builds the whole widget tree. mainPanel holds the search panel in row 0, the results panel
     * in row 1 and the action buttons in row 4, and it fills the content pane. This method only
     * creates and places components; the constructor adds the date pickers, table and model
     * afterwards.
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
        creditNoteNumberLabel = new JLabel();
        creditNoteNumberField = new JTextField();
        // The typed client text is read through getSbTextField, in both loadFilters and onReset.
        clientNameField = new SBACPanelTextField( clientSuggester, false, false );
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

        newCreditNoteButton = new JButton();
        exportButton = new JButton();
        tableContainerPanel = new JPanel();
        expiredNotePanel = new JPanel();
        tablePanel = new JPanel();
        
        resultsPanel2 = new JPanel();
        expiredNoteLabel = new JLabel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        resultsHelpIcon = new JLabel();
        noResultsPanel2 = new JPanelNoResults();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Credit Notes Report");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground( new Color(229, 235, 242) );
        mainPanel.setLayout( new GridBagLayout() );

        searchPanel.setBorder( new LineBorder( new Color(195, 210, 219), 1, true) );
        searchPanel.setLayout(new java.awt.GridBagLayout());
        
        searchHeaderPanel.setBackground( new Color(253, 253, 253) );
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new java.awt.GridBagLayout());

        searchTitleLabel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        searchTitleLabel.setText("Search Credit Notes");
        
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
        
        filterPanel.setBorder( BorderFactory.createLineBorder( new Color(203, 209, 213) ) );
        filterPanel.setLayout( new GridBagLayout() );
        
        searchButtonsPanel.setLayout( new GridBagLayout() );
        
        // ImageIcon resolves these paths against the working directory, so the icons show only
        // when the program starts from the folder that holds images.
        searchButton.setIcon( new ImageIcon( "./images/buttons/Search.png" ) );
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        // Search snapshots the fields and reloads. Reset only clears them, so a reset takes effect
        // at the next Search.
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
        
        clientNameLabel.setText( "Client Name" );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( clientNameLabel, gridBagConstraints );
        
        creditNoteNumberLabel.setText("Credit Note Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( creditNoteNumberLabel, gridBagConstraints );
        
        creditNoteNumberField.setMaximumSize( new Dimension( 160, 20 ) );
        creditNoteNumberField.setMinimumSize( new Dimension( 160, 20 ) );
        creditNoteNumberField.setName( "tfInvoiceNumber" ); // NOI18N
        creditNoteNumberField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterFieldsPanel.add( creditNoteNumberField, gridBagConstraints);
        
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
        
        statusComboBox.setMaximumRowCount(5);
        // The order of these entries matters: findCreditNotes subtracts 1 from the selected index,
        // so OPEN filters cn_status 0 and CLOSED filters cn_status 4.
        statusComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "All", "OPEN", "REFUNDED", "DELETED", "VOID", "CLOSED" }));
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

        fromDatePanel.setMinimumSize(new Dimension(80, 20));
        fromDatePanel.setName("tfData"); // NOI18N
        // GridBag sizes this cell from the preferred width plus ipadx, so 10 + 120 gives a picker
        // cell 130 pixels wide.
        fromDatePanel.setPreferredSize(new Dimension(10, 20));
        fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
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

        // Date row layout: the label at x 0, toDatePanel at x 1, "and" at x 2 and fromDatePanel at
        // x 3. The quick search row sits at y 2 beneath them.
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
        quickSearchHelpIcon.setToolTipText("Search credit notes by product name, notes for client and private notes");
        quickSearchHelpIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Hovering sets the shared tooltip delay to zero so this tooltip appears at once; leaving
        // restores the saved delay.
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

        // gridwidth 3 lets the quick search field span both picker columns and the "and" column.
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

        newCreditNoteButton.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11)); // NOI18N
        newCreditNoteButton.setForeground(new java.awt.Color(35, 130, 165));
        newCreditNoteButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page.png")); // NOI18N
        newCreditNoteButton.setText("New Credit Note");
        newCreditNoteButton.setName("bNewInvoice"); // NOI18N
        newCreditNoteButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewCreditNote(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets( 0, 5, 0, 5 );
        actionPanel.add( newCreditNoteButton, gridBagConstraints );

        exportButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page_export.png")); // NOI18N
        exportButton.setText("Export");
        exportButton.setName("bExport"); // NOI18N
        exportButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onExport(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets( 0, 5, 0, 5 );
        actionPanel.add( exportButton, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(actionPanel, gridBagConstraints);
        
        resultsPanel2.setBorder( new LineBorder( new Color(195, 210, 219), 1, true) );
        resultsPanel2.setLayout( new GridBagLayout() );
    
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

        expiredNotePanel.setForeground(new java.awt.Color(255, 0, 0));
        expiredNotePanel.setLayout(new java.awt.GridBagLayout());
        
        expiredNoteLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        expiredNoteLabel.setForeground(new java.awt.Color(255, 0, 0));
        expiredNoteLabel.setText("*Quotations in red have expired or will expire today.");
        // loadFilters hides this label again on every filter load.
        expiredNoteLabel.setVisible(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        expiredNotePanel.add( expiredNoteLabel, gridBagConstraints );
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        tableContainerPanel.add( expiredNotePanel, gridBagConstraints );
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsPanel2.add( tableContainerPanel, gridBagConstraints );
        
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
        
        // resultsPanel2 puts the header at y 2 and the table container at y 3. The container holds
        // the note panel at y 0 and the table at y 1.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        resultsPanel2.add(resultsHeaderPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets( 0, 15, 15, 15);
        mainPanel.add( resultsPanel2, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);
        
        // Added at cell 0,0, which is also the cell mainPanel takes as the first child with
        // default placement, so the two overlap in the content pane.
        noResultsPanel2.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel2, gridBagConstraints);

        // pack sizes the dialog from preferred sizes before the constructor adds the pickers and
        // the table.
        pack();
    }

    /**
     * Only the india flag value "premium" opens an issue dialog, GST or plain depending on
     * gst_activated. Any other value first shows the license prompt. Answer 1 (Activate Inventory)
     * goes to the else branch. Cancel or closing the prompt enters the first branch with premium
     * false and does nothing.
     */
    private void onNewCreditNote( ActionEvent evt )
    {
        boolean premium = Common.config.getFlag("india").equals("premium");        
        if (premium || 1 != Messages.askWarningOptions(
                null,
                "<html><center>This feature is only available with Inventory license.</center></html>",
                "Information",
                new String[]{"Cancel", "Activate Inventory"},
                "Go Premium Inventory"
        )) {
            if (premium) {
                if ("true".equals(Common.config.getFlag("gst_activated"))) {                    
                    JDialogIssueGstCreditNote ed = new JDialogIssueGstCreditNote( this, true );
                    ed.setVisible( true );
                }
                else {                    
                    JDialogIssueCreditNote ed = new JDialogIssueCreditNote( this, true );
                    ed.setVisible( true );
                }

                // Re-snapshots the fields and reloads so a newly issued note shows if it matches
                // the filters. This also runs when the dialog was closed without saving.
                loadFilters();
                tableModel.loadInBackground();

            }
        }
        else
        {
            String india = Common.config.getFlag("india");
            String[] licenses = null;
            int selected = 0;

            // Free means you need to upgrade premium
            if( india.equals( "free" ) )
            {
                // For "free", two yearly offers are listed and the second, the bundle with
                // inventory, is preselected (index 1). For "paid", only the inventory upgrade is
                // listed. Any other value leaves licenses null. The "x" in each text is replaced
                // by the price string from Common.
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
    
    /**
     * loadFilters must copy the fields before the reload, because the model reads only the
     * snapshot and the live status combo.
     */
    private void onSearch( ActionEvent evt )
    {
        loadFilters();
        tableModel.loadInBackground();
    }
    
    /**
     * Restores the start state: the month of the last issued note, empty text filters and status
     * "All". It does not reload, so the table keeps the old results until Search is pressed. If a
     * date setter throws, the text filters below are still cleared.
     */
    private void onReset( ActionEvent evt )
    {
        try
        {   
            Calendar cal = Calendar.getInstance();
            cal.setTime(CreditNote.findLastIssueDate( Common.connection ));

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
        creditNoteNumberField.setText( "" );
        clientNameField.getSbTextField().setText("");
        statusComboBox.setSelectedIndex(0);
    }
    
    /**
     * Writes the ids of the listed rows to a spreadsheet file the user picks, after confirming an
     * overwrite. As in onRowDelete, answer 0 counts as yes.
     */
    private void onExport( ActionEvent evt )
    {
        String filename = "CreditNotes.xls";
        File file = new File(filename);
        JFileChooser efc = new JFileChooser();

        efc.setSelectedFile( file );
        if( efc.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION )
        {
            file = efc.getSelectedFile();
            if( file.exists() )
            {
                if(Messages.askQuestion( this, "The file already exists. Would you like to overwrite?", "Save file") != 0)
                {
                    return;
                }
            }

            try
            {
                ArrayList<Integer> idList = new ArrayList<>();

                // The loop condition calls getData on every check, and in this model getData runs
                // findCreditNotes with the applied filters. The ids themselves come from getRow.
                for( int i = 0; i < tableModel.getData().size(); i++ )
                {
                    idList.add(tableModel.getRow(i).getId());
                }
                
                // The title is the company name, a colon, then the from and to dates; an empty
                // picker prints * for its side.
                StringBuilder interval = new StringBuilder();
                interval.append( Common.companyDetails.getName() )
                    .append( ": " )
                    .append( fromDatePicker.getDate() == null ? "*" : Common.monthDayYearFormat.format( fromDatePicker.getDate() ) )
                    .append(" - ")
                    .append( toDatePicker.getDate() == null ? "*" : Common.monthDayYearFormat.format( toDatePicker.getDate() ) );
                    
                Export.exportCreditNotes( file, NameType.documentFields, idList, interval.toString() );

                glassPane.showMessage("Export complete!");
            }
            catch( Exception e )
            {
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
    }
    
    private void showHelpTooltip( MouseEvent evt )
    {
        // Saves the current delay only when it is above zero, so a second hover while the delay is
        // already 0 keeps the earlier saved value. ToolTipManager is shared across the
        // application, so the zero delay applies to every tooltip until the mouse leaves.
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void hideHelpTooltip( MouseEvent evt )
    {
        // When savedToolTipDelay is still 0, the delay was 0 to begin with, so there is nothing to
        // restore.
        if( savedToolTipDelay > 0 ) ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }
    
    private void showResultsHelpTooltip( MouseEvent evt )
    {
        // Same save-and-zero steps as showHelpTooltip, sharing the same saved value, for the
        // results header icon.
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void hideResultsHelpTooltip( MouseEvent evt )
    {
        if( savedToolTipDelay > 0 ) ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }
    
    /**
     * Copies the live fields into the snapshot fields passed to findCreditNotes. Text filters
     * become LIKE patterns that match anywhere: "ABC" becomes "%ABC%". An empty field becomes
     * "%%", which findCreditNotes treats as no quick search.
     */
    private void loadFilters()
    {
        expiredNoteLabel.setVisible(false);

        clientNameFilter = clientNameField.getSbTextField().getText();
        numberFilter = creditNoteNumberField.getText();
        // An empty from picker becomes the epoch start and an empty to picker the largest Date, so
        // the BETWEEN in findCreditNotes covers every date on that side.
        issuedFromDate = fromDatePicker.getDate() == null ? new Date( 0 ) : fromDatePicker.getDate();
        issuedToDate = toDatePicker.getDate() == null ? new Date( Long.MAX_VALUE ) : toDatePicker.getDate();
        quickSearchFilter = quickSearchField.getText();

        clientNameFilter = "%" + clientNameFilter + "%";
        numberFilter = "%" + numberFilter + "%";
        quickSearchFilter = "%" + quickSearchFilter + "%";
    }

    /**
     * The credit notes the report lists for the given filters (LIKE patterns as loadFilters makes
     * them, status combo index, quick search pattern), as table records.
     */
    static ArrayList<Record> findCreditNotes( Date issuedFromDate, Date issuedToDate, String clientNameFilter, String numberFilter,
            int selectedStatus, String quickSearchFilter, int decimalPlaces ) throws SQLException
    {
        // Results keep the query order: newest issue date first, then the number cast to an
        // integer descending, so note 10 sorts before note 9 on the same day.
        ArrayList<Record> results = new ArrayList<Record>();

        Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);

        // Each or() and and() joins what has been built so far with the next clause, left to
        // right. This reads as (issue_date null or in range) and client like and number like and
        // deleted = 'n', so notes without an issue date pass the date test. The client pattern is
        // bound through a SelectArg.
        Where<CreditNoteEntity, Integer> condition = dao.queryBuilder()
                .orderByRaw( " issue_date DESC, CAST(number as integer) DESC " )
                .where()
                        .isNull("issue_date")
                        .or().between("issue_date", issuedFromDate, issuedToDate)
                        .and().like("client_name", new SelectArg(clientNameFilter))
                        .and().like("number", numberFilter)
                        .and().eq("deleted", "n");
                
        // Index 0 ("All") adds nothing. Index k filters cn_status k minus 1; for example REFUNDED
        // (index 2) filters status 1.
        if( selectedStatus > 0 )
        {
            condition.and().like("cn_status", selectedStatus - 1);
        }

        PreparedQuery<CreditNoteEntity> prepare = condition.prepare();

        // A quick search matches notes or product names and replaces the other filters
        if( quickSearchFilter != null && !quickSearchFilter.equals("%%") )
        {
            // The three SelectArgs go into the query first and get the pattern afterwards. ORMLite
            // reads their values when the query runs, so the later setValue calls take effect.
            SelectArg selectQuick1 = new SelectArg();
            SelectArg selectQuick2 = new SelectArg();
            SelectArg selectQuick3 = new SelectArg();

            Dao<CreditNoteProductEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteProductEntity.class);
            QueryBuilder<CreditNoteProductEntity, Integer> queryBuilder = productDao.queryBuilder();
            // Subquery of credit_note_id values from product lines whose name matches, used by the
            // IN clause below.
            queryBuilder = queryBuilder.selectColumns(new String[] { "credit_note_id" });
            queryBuilder.setWhere(productDao.queryBuilder().where().like("name", selectQuick1));

            // This condition has no date, client, number or status test and no orderByRaw, so
            // quick search results come in the database's own order. It reads (internal notes or
            // note text or product name match) and deleted = 'n'.
            condition = dao.queryBuilder().where()
                    .like("internal_notes", selectQuick2).or()
                    .like("credit_note_notes", selectQuick3).or()
                    .in("id", queryBuilder)
                    .and().eq("deleted", "n");

            selectQuick1.setValue( quickSearchFilter );
            selectQuick2.setValue( quickSearchFilter );
            selectQuick3.setValue( quickSearchFilter );

            prepare = condition.prepare();
        }

        List<CreditNoteEntity> query = dao.query(prepare);
        
        // One table record per entity, in the same layout replaceRow builds, with amounts rounded
        // half up to decimalPlaces.
        for( CreditNoteEntity creditNote : query )
        {
            BigDecimal totalNoTax = creditNote.getTotalNoTax().setScale( decimalPlaces, RoundingMode.HALF_UP );
            BigDecimal totalTax = creditNote.getTotalTax().setScale( decimalPlaces, RoundingMode.HALF_UP );
            BigDecimal totalAll = creditNote.getTotalAll().setScale( decimalPlaces, RoundingMode.HALF_UP );
            
            CreditNoteRecord ir = new CreditNoteRecord(creditNote.getId(), creditNote.getClientName(), 
            creditNote.getNumber(), creditNote.getIssueDate(), creditNote.getInvoiceNumber(),
            totalNoTax, totalTax, totalAll, CreditNote.STATUS_NAMES[creditNote.getStatus().intValue()], creditNote.isSent());
            
            results.add(ir);        
        }

        return results;
    }

    /**
     * An inner class so getData can reach the dialog's snapshot filters and widgets. Each getData
     * call also resets paging to the first page and re-installs the Action column buttons, header
     * renderers and column widths on the table.
     */
    public class CreditNotesReportModel extends ReportTableModel
    {
        public CreditNotesReportModel( String[] columnNames, String[] columns, int[] preferredColumnWidths )
        {
            // The same array is passed as both names and columns; the two nulls go to the base
            // class as they stand.
            super( columnNames, columns, preferredColumnWidths, null, null );
        }
        
        @Override
        public ArrayList<Record> getData()
        {
            ArrayList<Record> results = new ArrayList<Record>();

            try
            {
                // The status comes from the combo at load time, not from the snapshot, so changing
                // it without pressing Search still affects the next reload.
                results = findCreditNotes( issuedFromDate, issuedToDate, clientNameFilter, numberFilter,
                        statusComboBox.getSelectedIndex(), quickSearchFilter, decimalPlaces );
            }
            catch( SQLException ex )
            {
                ex.printStackTrace();
                // Rethrown unchecked because getData cannot declare SQLException; the code that
                // started the load receives the RuntimeException.
                throw new RuntimeException(ex);
            }
            
            // The null checks cover calls made while these fields are not yet assigned.
            if( resultsPanel != null )
                resultsPanel.resetToFirstPageStructure();
                
            if( reportTable != null && reportTable.getColumnCount() > 0 )
            {
                // Given the last column index, 10 with the current headers, which is Action.
                new ButtonsCreditNotes( reportTable, reportTable.getColumnCount() - 1 );
            }
            
            if( reportTable != null )
            {
                // The loop stops before the last column, so the Action header keeps its own
                // renderer.
                for( int i = 0; i < reportTable.getColumnCount() - 1; i++ )
                {
                    reportTable.getColumnModel().getColumn( i ).setHeaderRenderer( headerRenderer );
                }

                reportTable.applyPreferredColumnWidths();
            }
            
            return results;
        }

        /**
         * indexOf resolves to 10 for the current header array, so only cells in that column can
         * start the editor installed by ButtonsCreditNotes; all data cells stay read-only.
         */
        @Override
        public boolean isCellEditable( int row, int col )
        {
            // Only the Action column is editable
            return col == Arrays.asList( columnNames ).indexOf( "Action" );
        }
    }
    
    /**
     * Keeps the trailing rows of each page out of editing and draws them bold. How many rows that
     * is depends on the paging state.
     */
    public class CreditNotesReportTable extends ReportTable
    {
        public CreditNotesReportTable(JPanel p)
        {
            super ( p );
        }
        
        @Override
        public TableCellEditor getCellEditor(int row, int column)
        {
            // Two trailing rows when all real rows fit on one page, three otherwise. Example: with
            // 17 table rows and diff 2, rows 15 and 16 get no editor.
            int diff = resultsPanel.pagingModel.getRealRowCount() <= resultsPanel.pagingModel.pageSize ? 2 : 3;

            if ( row >= this.getRowCount() - diff)
            {
                return null;
            } else {
                return super.getCellEditor(row, column);        
            }
        }
        
        @Override
        public TableCellRenderer getCellRenderer( int row, int column )
        {
            // Trace of diff: it starts at 2 when the page row count equals the page size, else 3.
            // It becomes 2 whenever the row count reaches the page size or only one page exists.
            // It becomes 3 on the last of several pages, which overrides the earlier cases.
            int diff = resultsPanel.pagingModel.getRowCount() == resultsPanel.pagingModel.pageSize ? 2 : 3;

            if( resultsPanel.pagingModel.getRowCount() >= resultsPanel.pagingModel.pageSize )
            {
                diff = 2;
            }

            if( resultsPanel.pagingModel.getPageCount() == 1 && resultsPanel.pagingModel.getRowCount() <= resultsPanel.pagingModel.pageSize )
            {
                diff = 2;
            }

            if( resultsPanel.pagingModel.getPageCount() > 1 && resultsPanel.pagingModel.getPageOffset() == resultsPanel.pagingModel.getPageCount() - 1 )
            {
                diff = 3;
            }

            // The trailing rows of the table are rendered bold
            if ( row >= this.getRowCount() - diff - ( resultsPanel.pagingModel.getPageOffset() != resultsPanel.pagingModel.getPageCount() - 1 ? 1 : 0 ) )
            {
                // Off the last page one extra row is bold: with several pages, a full first page
                // gives diff 2 plus 1, so its last 3 rows are bold. On the last page diff is 3
                // with nothing added. A single page gives diff 2, and its offset 0 equals
                // pageCount minus 1, so its last 2 rows are bold.
                return new BoldCellLabel();        
            }
            else if ( columnHeaders.indexOf( "Emailed" ) == column && !this.getValueAt( row, column ).equals( "" ))
            {
                // An Emailed cell with text is drawn as yes or no, yes only when the paging
                // model's value reads "1". Empty cells fall through to the branches below.
                boolean sent = resultsPanel.pagingModel.getValueAt( row, column ).toString().equals("1");
                return new YesNoCellRenderer( sent );
            }
            else if ( column == columnHeaders.indexOf( "Action" ) || row >= this.getRowCount() - diff )
            {
                // The Action column keeps the base table's renderer.
                return super.getCellRenderer( row, column );
            } 
            else 
            {
                // A new renderer object is created on every call.
                return new ColoredCellLabel(); 
            }
        }
        
        /**
         * Data-cell renderer that left-aligns column 1, the client name; other columns keep
         * CellLabel's alignment.
         */
        public class ColoredCellLabel extends CellLabel 
        {
            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c )
            {
                CellLabel cl = ( CellLabel )super.getTableCellRendererComponent( table, value, isSelected, hasFocus, r, c );
                
                if( c == 1 )
                {
                    this.setHorizontalAlignment( LEFT );
                }

                return cl;
            }
        }
        
        public class BoldCellLabel extends CellLabel 
        {
            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c )
            {
                CellLabel cl = ( CellLabel )super.getTableCellRendererComponent( table, value, isSelected, hasFocus, r, c );
                // Bold and one point larger than CellLabel's font; an 11-point font becomes
                // 12-point bold.
                cl.setFont( new Font( cl.getFont().getName(), Font.BOLD, cl.getFont().getSize() + 1 ) );
                
                return cl;
            }
        }
    }
    
    /**
     * Compares the company's current taxation type with the one stored in the note's company
     * details. Returns true when only one of them is null, or when both are set with different
     * values, for example current 1 and note 2. Two nulls or two equal values give false.
     */
    private boolean isTaxationMismatch(CreditNote creditNote) {        
        return (Common.companyDetails.getTaxationType() == null && creditNote.getCompanyDetails().getTaxationType() != null)
                || (Common.companyDetails.getTaxationType() != null && creditNote.getCompanyDetails().getTaxationType() == null) 
                || (Common.companyDetails.getTaxationType() != null && creditNote.getCompanyDetails().getTaxationType() != null
                        && Common.companyDetails.getTaxationType().intValue() != creditNote.getCompanyDetails().getTaxationType().intValue());
    }
}
