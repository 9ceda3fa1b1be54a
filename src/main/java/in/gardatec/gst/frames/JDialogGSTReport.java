/*
 * Builds a modal Swing dialog that exports GST return data (GSTR1, GSTR3B and, for one taxation
 * type, GSTR4) for a chosen issue-date range, reading invoices, bills, credit notes and debit
 * notes through ORMLite DAOs and handing them to ExportGSTReport writers. The constructor builds
 * the layout, adds the optional report type, seeds both date pickers with the month of the last
 * issued invoice and fills an HTML notes pane. Each export button validates the range, proposes a
 * file name from the remembered folder, the report type and both dates, asks before overwriting,
 * stores the chosen folder back into the config, queries the documents and skips the export when
 * nothing matches. The selected report type decides which documents are queried and which export
 * buttons are visible.
 */
package in.gardatec.gst.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.excel.ExportGSTReport;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Invoice;
import brivomex.entities.BillEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.frames.JDialogBaseReport;
import brivomex.frames.records.Record;
import brivomex.swingutils.DoubleClickActionListener;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;

/**
 * The table model and table are set up, but the results area shows the notes pane; the table panel
 * stays hidden and its model returns no rows.
 */
public class JDialogGSTReport extends JDialogBaseReport {

    /**
     * Passed to the model both as display names and as field names, so each header string is also
     * the key for its column.
     */
    private static final String[] columnHeaders = {
            "No.",
            "Vendor Name",
            "Contact Name",
            "Billing Address",
            "Email",
            "Phone",
            "Private Details",
            "Action"};

    /**
     * One width per header, in the same order; both arrays hold eight entries and must stay the
     * same length.
     */
    private static final int[] columnWidths = {
            10, 150, 50, 150, 100, 50, 150, 32
    };

    /**
     * Created in the constructor only after buildLayout has run, so they are still null while the
     * layout is being built.
     */
    private SBDatePicker startDatePicker;
    private SBDatePicker endDatePicker;

    /* The date format that will be used in file names, so it cannot contain the characters that are not accepted in file names */
    private final DateFormat fileDateFormat = new SimpleDateFormat("ddMMyyyy");
    private JButton exportXlsButton;
    private JButton exportCsvButton;
    private JButton exportLegalRaastaButton;
    /**
     * Starts with GSTR1 and GSTR3B; GSTR4 may be appended by the constructor. Its selected item is
     * matched by exact string in the export branches and is also written into the proposed file
     * names.
     */
    private JComboBox reportTypeCombo;
    /**
     * Read-only HTML pane whose link descriptions are matched in the hyperlink listener installed
     * by initWindow.
     */
    private JEditorPane notesPane;
    private Box.Filler spacerFiller;
    private JLabel issuedBetweenLabel;
    private JLabel andLabel;
    private JLabel criteriaTitleLabel;
    private JLabel resultsTitleLabel;
    private JPanel endDatePanel;
    private JPanel startDatePanel;
    private JPanel tablePanel;
    private JPanel resultsPanel5;
    private JPanel criteriaPanel;
    private JPanel mainPanel;
    /**
     * Added to the content pane beside mainPanel and passed to showResults with the table panel.
     */
    private JPanelNoResults noResultsPanel7;
    private JPanel notesContainerPanel;
    private JPanel optionsPanel;
    private JPanel exportButtonsPanel;
    private JPanel filterRowPanel;
    private JPanel resultsHeaderPanel;
    private JPanel criteriaHeaderPanel;
    private JPanel optionsWrapperPanel;
    private JLabel typeLabel;

    /**
     * Creates new form JDialogGSTReport.
     *
     * @param parent the parent window.
     * @param modal  if the created window is to be modal or not.
     */
    public JDialogGSTReport(Frame parent, boolean modal) {
        // buildLayout must run before anything below, because every panel, button and the combo
        // box are created inside it.
        super(parent, modal);
        buildLayout();

        // The extra report type is appended only when the company's taxation type equals 1.
        // addItem on a non-empty combo leaves GSTR1 selected, so the initial button visibility
        // stays as set.
        if (Integer.valueOf(1).equals(Common.companyDetails.getTaxationType())) {
            reportTypeCombo.addItem("GSTR4");
        }

        // centerPanel has to be assigned before the table is created, because the table is built
        // on that panel.
        centerPanel = tablePanel;
        tableModel = new ClientsReportModel(columnHeaders, columnHeaders, columnWidths);
        reportTable = new ClientsReportTable(centerPanel);
        // Called with false, the table panel and the no-results panel start in their hidden state
        // as handled by the base class.
        showResults(tablePanel, noResultsPanel7, false);
        // Any double-click listeners registered by the base table are removed first, so a
        // double-click triggers only the edit action added here.
        reportTable.clearDoubleClickListeners();
        reportTable.addDoubleClickListener(new DoubleClickActionListener(-1) {
            @Override
            public void actionPerformed(ActionEvent e) {
                reportTable.onEditClicked();
            }
        });

        // Positions the dialog over its parent using the size set by pack at the end of
        // buildLayout.
        setLocationRelativeTo(parent);

        // Derives the default range from the latest invoice issue date: day 1 of that month to its
        // last day. For a last issue on the 14th of a 30-day month, start is the 1st and end is
        // the 30th; both keep the time of day of that issue date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(Invoice.lastIssueDate(Common.connection));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDateOfMonth = cal.getTime();
        // getActualMaximum accounts for month length and leap years, so February yields 28 or 29.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfMonth = cal.getTime();

        // The pickers go into the placeholder panels prepared in buildLayout; each panel uses a
        // line-axis BoxLayout so the picker fills it.
        startDatePicker = new SBDatePicker(firstDateOfMonth);
        endDatePicker = new SBDatePicker(lastDateOfMonth);
        startDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        endDatePicker.setHorizontalAlignment(SwingConstants.CENTER);
        startDatePanel.add(startDatePicker);
        endDatePanel.add(endDatePicker);
        // Must follow buildLayout, since it writes into notesPane and replaces its hyperlink
        // listener.
        initWindow();
        // These helpers walk the finished component tree, so they run last, after the date pickers
        // have been added.
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Fills the notes pane and installs the single hyperlink listener that reacts to its two link
     * descriptions.
     */
    private void initWindow() {
        notesPane.setText("<html><br />Notes about filing with GST offline tool:<br />- Download the software from <a href='DownloadOfflineTool' class='style'>https://www.gst.gov.in/download/returns</a><br />- Export CSV from Ledgerwise and import them via the IMPORT DATA section<br />- You can also export XLS and Import that but it may be incomplete<br />- Officially the limit is 500 invoices in the gov tool<br />- In HSN Sheet, quantity greater than 1000 may cause errors in import<br />- In B2B section, in case an invoice has multiple items we create multiple lines in b2b sheet but this is not imported in offline tool so you need to manually add those.<br /><br /><br /><br /><br />Want easier GST filling? Sign up for LegalRaasta and easily file straight from Ledgerwise via export / import. Faster & easier than Gov. tool.<br /><a href='LegalRaasta' class='style'>Learn more here</a></html>");
        // Only the first registered listener is removed before adding a new one, which keeps a
        // repeated call from stacking two handlers on a pane that had one.
        if (notesPane.getHyperlinkListeners().length > 0) {
            notesPane.removeHyperlinkListener(notesPane.getHyperlinkListeners()[0]);
        }
        notesPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Hover enter and exit events also reach this listener; only a click, which
                // arrives as ACTIVATED, does anything.
                if (!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) return;
                try {
                    // getDescription returns the raw href value, so the match is against the href
                    // attributes in the HTML above, not against the link text.
                    if ("LegalRaasta".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // The registration dialog is modal, so setVisible blocks here and the wait
                        // cursor is cleared only after it is closed.
                        JDialogGstRegistration gst = new JDialogGstRegistration(JDialogGSTReport.this, true, true);
                        gst.setVisible(true);
                        setCursor(null);
                    } else if ("DownloadOfflineTool".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Opens the returns download page in the system browser through the
                        // desktop helper.
                        SBDesktop.browse(new URI("https://www.gst.gov.in/download/returns"));
                        setCursor(null);
                    }
                } catch (Exception ex) {
                    // Any failure from the dialog, the URI or the browser launch is printed and
                    // the cursor is reset, so the wait cursor cannot stay on.
                    ex.printStackTrace();
                    setCursor(null);
                }
            }
        });
    }

    @Override
    public void onRowEdit(int row) {
    }

    @Override
    public void onRowDelete(int row) {
    }

    @Override
    public void onRowView(int row) {
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void buildLayout() {

        // Every component is instantiated before any is configured or added, so later steps can
        // refer to any field without null checks.
        mainPanel = new JPanel();
        criteriaPanel = new JPanel();
        criteriaHeaderPanel = new JPanel();
        criteriaTitleLabel = new JLabel();
        optionsWrapperPanel = new JPanel();
        optionsPanel = new JPanel();
        exportButtonsPanel = new JPanel();
        exportXlsButton = new JButton();
        exportCsvButton = new JButton();
        exportLegalRaastaButton = new JButton();
        filterRowPanel = new JPanel();
        typeLabel = new JLabel();
        // Fixed 50-pixel-wide, zero-height filler with equal minimum, preferred and maximum sizes;
        // it sits in row 1 under the "and" label and keeps that column from collapsing.
        spacerFiller = new Box.Filler(new Dimension(50, 0), new Dimension(50, 0), new Dimension(50, 0));
        // The model set later replaces the combo's empty default; the item listener is attached
        // after that, so setting the model raises no change event through onReportTypeChanged.
        reportTypeCombo = new JComboBox<>();
        issuedBetweenLabel = new JLabel();
        startDatePanel = new JPanel();
        andLabel = new JLabel();
        endDatePanel = new JPanel();
        resultsPanel5 = new JPanel();
        resultsHeaderPanel = new JPanel();
        resultsTitleLabel = new JLabel();
        notesContainerPanel = new JPanel();
        notesPane = new JEditorPane();
        tablePanel = new JPanel();
        noResultsPanel7 = new JPanelNoResults();

        // Closing the dialog disposes it and frees its native resources rather than only hiding
        // it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("GSTR Report");
        setMinimumSize(new java.awt.Dimension(800, 750));
        setPreferredSize(new java.awt.Dimension(800, 750));
        getContentPane().setLayout(new GridBagLayout());

        // The main panel holds two stacked cards: the criteria card in row 0 and the results card
        // in row 1.
        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        criteriaPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        criteriaPanel.setLayout(new GridBagLayout());

        criteriaHeaderPanel.setBackground(new Color(253, 253, 253));
        criteriaHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        criteriaHeaderPanel.setLayout(new GridBagLayout());

        criteriaTitleLabel.setFont(new Font("Tahoma", 0, 12));
        criteriaTitleLabel.setText("GSTR Report export criteria");
        // One GridBagConstraints variable is reassigned to a fresh instance before each add, so
        // settings from one component never leak into the next.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaHeaderPanel.add(criteriaTitleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        criteriaPanel.add(criteriaHeaderPanel, gridBagConstraints);

        optionsWrapperPanel.setLayout(new GridBagLayout());

        optionsPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        optionsPanel.setLayout(new GridBagLayout());

        exportButtonsPanel.setLayout(new GridBagLayout());

        // Each export button forwards its event to a private method; the event argument is not
        // read by those methods.
        exportXlsButton.setText("Export to XLS");
        exportXlsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportXls(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        exportButtonsPanel.add(exportXlsButton, gridBagConstraints);

        exportCsvButton.setText("Export to CSV");
        exportCsvButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportCsv(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        exportButtonsPanel.add(exportCsvButton, gridBagConstraints);

        exportLegalRaastaButton.setText("Export to LegalRaasta");
        exportLegalRaastaButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportLegalRaasta(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        exportButtonsPanel.add(exportLegalRaastaButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(exportButtonsPanel, gridBagConstraints);

        // Filter row layout, left to right: "Type" label, combo box, "Issued Between" label, start
        // picker panel, "and" label, end picker panel.
        filterRowPanel.setLayout(new GridBagLayout());

        typeLabel.setText("Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterRowPanel.add(typeLabel, gridBagConstraints);

        // Shares column 4 with the "and" label, one row below it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        filterRowPanel.add(spacerFiller, gridBagConstraints);

        // GSTR1 is the first entry and therefore the initial selection, which matches the CSV and
        // third export buttons starting visible.
        reportTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"GSTR1", "GSTR3B"}));
        reportTypeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onReportTypeChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterRowPanel.add(reportTypeCombo, gridBagConstraints);

        issuedBetweenLabel.setText("Issued Between");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterRowPanel.add(issuedBetweenLabel, gridBagConstraints);

        // The tiny preferred width is widened by the 120-pixel ipadx on its constraints, giving
        // the picker room inside a GridBagLayout cell.
        startDatePanel.setMinimumSize(new Dimension(80, 20));
        startDatePanel.setName("tfData");
        startDatePanel.setPreferredSize(new Dimension(10, 20));
        startDatePanel.setLayout(new BoxLayout(startDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterRowPanel.add(startDatePanel, gridBagConstraints);

        andLabel.setText("and");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        filterRowPanel.add(andLabel, gridBagConstraints);

        endDatePanel.setMinimumSize(new Dimension(80, 20));
        endDatePanel.setName("tfData");
        endDatePanel.setPreferredSize(new Dimension(10, 20));
        endDatePanel.setLayout(new BoxLayout(endDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        filterRowPanel.add(endDatePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(filterRowPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        optionsWrapperPanel.add(optionsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        criteriaPanel.add(optionsWrapperPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add(criteriaPanel, gridBagConstraints);

        // Fixed 500-pixel preferred height for the results card; with weighty 1 it also absorbs
        // extra vertical space when the dialog grows.
        resultsPanel5.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        resultsPanel5.setMinimumSize(new Dimension(104, 500));
        resultsPanel5.setPreferredSize(new Dimension(104, 500));
        resultsPanel5.setLayout(new GridBagLayout());

        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());
        // The "Results" header starts hidden, so the card opens with only the notes pane showing.
        resultsHeaderPanel.setVisible(false);

        resultsTitleLabel.setFont(new Font("Tahoma", 0, 12));
        resultsTitleLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsTitleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        resultsPanel5.add(resultsHeaderPanel, gridBagConstraints);

        notesContainerPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        notesContainerPanel.setLayout(new GridBagLayout());

        // Swing's HTML kit fires hyperlink events only while the pane is not editable, so
        // setEditable(false) is what lets the links in initWindow respond.
        notesPane.setEditable(false);
        notesPane.setContentType("text/html");
        notesPane.setFocusable(false);
        notesPane.setPreferredSize(new Dimension(600, 300));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        notesContainerPanel.add(notesPane, gridBagConstraints);

        // The table panel shares the notes container with the notes pane, in row 1 below it.
        tablePanel.setName("tableClients");
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        // Hidden here; the constructor's showResults call works from this hidden state.
        tablePanel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        notesContainerPanel.add(tablePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsPanel5.add(notesContainerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        mainPanel.add(resultsPanel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        // Placed in the same content-pane grid as mainPanel; showResults decides whether it is
        // shown.
        noResultsPanel7.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel7, gridBagConstraints);

        // Sizes the dialog to its 800x750 preferred size before the constructor centers it on the
        // parent.
        pack();
    }

    /**
     * Exports the selected report type to an XLS workbook. Credit notes are fetched once for every
     * type; the other document sets differ by type, and an empty result for all of them shows a
     * warning instead of writing a file.
     */
    private void exportXls(java.awt.event.ActionEvent evt) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // An empty start picker falls back to the epoch and an empty end picker to the largest
            // representable date, so clearing a picker removes that bound of the range.
            Date startDate = startDatePicker.getDate() == null ? new Date(0) : startDatePicker.getDate();
            Date endDate = endDatePicker.getDate() == null ? new Date(Long.MAX_VALUE) : endDatePicker.getDate();
            // An end date earlier than the start, for example start on the 10th and end on the 1st
            // of the same month, stops the export and moves focus to the end picker.
            if (endDate.compareTo(startDate) < 0) {
                Messages.showMessage(this, "<html>The <b>Issued End Date</b> is set before the <b>Issued Start Date</b>.</html>", "Error");
                endDatePicker.requestFocus();
                return;
            }

            // The proposed name is the remembered folder followed by the type and both dates, such
            // as "GSTR1_" plus two eight-digit ddMMyyyy dates joined by "_" and ending in ".xls".
            StringBuilder filename = new StringBuilder();
            try {
                String path = Common.config.getFlag("reports_save_path");
                // A missing or empty saved folder, or a failure reading it, leaves the name bare,
                // so the chooser falls back to its own default directory.
                if (path != null && !"".equals(path)) {
                    filename.append(path);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // getSelectedItem returns the combo entry, appended here through its string form.
            filename.append(reportTypeCombo.getSelectedItem());
            filename.append("_").append(fileDateFormat.format(startDate)).append("_").append(fileDateFormat.format(endDate)).append(".xls");

            File file = new File(filename.toString());
            JFileChooser efc = new JFileChooser();
            efc.setSelectedFile(file);

            // Cancelling the chooser skips the whole export; the finally block still restores the
            // cursor.
            if (efc.showSaveDialog(JDialogGSTReport.this) == JFileChooser.APPROVE_OPTION) {
                file = efc.getSelectedFile();

                // Declining the overwrite question returns before the folder is remembered or any
                // query runs.
                if (file.exists()) {
                    if (Messages.askQuestion(JDialogGSTReport.this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.YES_OPTION) {
                        setCursor(null);
                        return;
                    }
                }

                // The chosen folder with a trailing slash becomes the next default for all three
                // export buttons.
                Common.config.setFlag("reports_save_path", file.getParent() + "/");

                // Credit notes are limited to status values 0, 1 and 4 inside queryCreditNotes and
                // serve every report type below.
                List<CreditNoteEntity> creditNotes = queryCreditNotes(startDate, endDate);

                // GSTR1 sends only sales-type invoices and keeps only bills whose vendor has no
                // GSTIN.
                if ("GSTR1".equals(reportTypeCombo.getSelectedItem())) {
                    List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, "s");

                    // Bills are queried inline with the same date, GST-type and not-deleted
                    // filters used for the other documents; cancelled bills are not excluded in
                    // this branch.
                    Dao<BillEntity, Integer> daoBill = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
                    Where<BillEntity, Integer> condBl = daoBill.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
                    condBl.between("issue_date", startDate, endDate);
                    condBl.and().isNotNull("gst_type");
                    condBl.and().eq("deleted", "n");
                    PreparedQuery<BillEntity> preparedBl = condBl.prepare();
                    List<BillEntity> billsOld = daoBill.query(preparedBl);
                    List<BillEntity> bills = new ArrayList<>();
                    // A bill is kept when its vendor's GSTIN is null or the empty string; bills
                    // from vendors with any GSTIN are dropped before export.
                    for(BillEntity bill : billsOld) {
                        if (bill.getVendor().getGstin() == null || "".equals(bill.getVendor().getGstin())) {
                            bills.add(bill);
                        }
                    }
                    List<DebitNoteEntity> debitNotes = queryDebitNotes(startDate, endDate);
                    // The warning appears only when all four sets are empty; one matching document
                    // of any kind is enough to write the workbook.
                    if ((invoices == null || invoices.isEmpty())
                            && (creditNotes == null || creditNotes.isEmpty()) && bills.isEmpty() && (debitNotes == null || debitNotes.isEmpty())) {
                        Messages.showWarningMessage(this, "There is no documents in selected date range", "Information");
                        setCursor(null);
                        return;
                    }
                    ExportGSTReport.exportWorkbook(file, invoices, creditNotes, bills, debitNotes);
                } else if ("GSTR3B".equals(reportTypeCombo.getSelectedItem())) {
                    // GSTR3B uses sales-type invoices and every bill in range regardless of vendor
                    // GSTIN.
                    List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, "s");
                    Dao<BillEntity, Integer> daoBill = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
                    Where<BillEntity, Integer> cond = daoBill.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
                    cond.between("issue_date", startDate, endDate);
                    cond.and().isNotNull("gst_type");
                    // Unlike the other two branches, GSTR3B also excludes cancelled bills.
                    cond.and().eq("cancelled", false);
                    cond.and().eq("deleted", "n");
                    PreparedQuery<BillEntity> prepared = cond.prepare();
                    List<BillEntity> bills = daoBill.query(prepared);
                    List<DebitNoteEntity> debitNotes = queryDebitNotes(startDate, endDate);
                    if ((invoices == null || invoices.isEmpty()) && (bills == null || bills.isEmpty()) && (debitNotes == null || debitNotes.isEmpty()) && (creditNotes == null || creditNotes.isEmpty())) {
                        Messages.showWarningMessage(this, "There is no documents in selected date range", "Information");
                        setCursor(null);
                        return;
                    }
                    // The range is passed as display text in dd.MM.yyyy form joined by " - ",
                    // separate from the ddMMyyyy form used in file names.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    String dateRange = dateFormat.format(startDate) + " - " + dateFormat.format(endDate);
                    ExportGSTReport.exportGstr3bReport(file, invoices, creditNotes, debitNotes, bills, dateRange);
                } else if ("GSTR4".equals(reportTypeCombo.getSelectedItem())) {
                    // GSTR4 passes a null type, so invoices of every type are included; debit
                    // notes are not queried for this report.
                    List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, null);

                    Dao<BillEntity, Integer> daoBill = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
                    Where<BillEntity, Integer> condBl = daoBill.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
                    condBl.between("issue_date", startDate, endDate);
                    condBl.and().isNotNull("gst_type");
                    condBl.and().eq("deleted", "n");
                    PreparedQuery<BillEntity> preparedBl = condBl.prepare();
                    List<BillEntity> bills = daoBill.query(preparedBl);

                    // Debit notes play no part here; the warning depends only on invoices, credit
                    // notes and bills.
                    if ((invoices == null || invoices.isEmpty())
                            && (creditNotes == null || creditNotes.isEmpty()) && (bills == null || bills.isEmpty())) {
                        Messages.showWarningMessage(this, "There is no documents in selected date range", "Information");
                        setCursor(null);
                        return;
                    }
                    ExportGSTReport.exportReport(file, bills, creditNotes, invoices);
                }

                // Reached after any of the three branches has written its file; a combo value
                // matching none of them would still show this message.
                glassPane.showMessage("Export completed!");
            }
        } catch (Exception ex) {
            // Any failure in querying or writing, including a target file held open by another
            // program, ends up here with a generic error on the glass pane.
            glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            ex.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns above, so the wait cursor is
            // always cleared.
            setCursor(null);
        }
    }

    /**
     * Returns non-deleted invoices with a GST type issued within the range, newest first and then
     * by descending numeric number; a null type means no type filter. Package-private and static,
     * so other code in this package can call it without a dialog instance.
     */
    static List<InvoiceEntity> queryInvoices(Date startDate, Date endDate, String type) throws Exception {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        // number is cast to an integer in SQL so that, within one issue date, number 10 sorts
        // before number 9 instead of text order.
        Where<InvoiceEntity, Integer> condition = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
        condition.between("issue_date", startDate, endDate);
        condition.and().isNotNull("gst_type");
        // With type "s" only that invoice type is returned; with null every type is.
        if (type != null) {
            condition.and().eq("type", type);
        }
        condition.and().eq("deleted", "n");
        PreparedQuery<InvoiceEntity> prepare = condition.prepare();
        List<InvoiceEntity> invoices = dao.query(prepare);
        return invoices;
    }

    /**
     * Same date, GST-type and not-deleted filters as invoices, plus a restriction to cn_status
     * values 0, 1 and 4.
     */
    private List<CreditNoteEntity> queryCreditNotes(Date startDate, Date endDate) throws Exception {
        Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
        Where<CreditNoteEntity, Integer> cond = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
        cond.between("issue_date", startDate, endDate);
        cond.and().isNotNull("gst_type");
        cond.and().in("cn_status", 0, 1, 4);
        cond.and().eq("deleted", "n");
        PreparedQuery<CreditNoteEntity> prepared = cond.prepare();
        List<CreditNoteEntity> creditNotes = dao.query(prepared);
        return creditNotes;
    }

    /**
     * Same filters and ordering as queryInvoices without the type condition; used by the GSTR1 and
     * GSTR3B branches only.
     */
    private List<DebitNoteEntity> queryDebitNotes(Date startDate, Date endDate) throws Exception {
        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);
        Where<DebitNoteEntity, Integer> condDebitNote = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
        condDebitNote.between("issue_date", startDate, endDate);
        condDebitNote.and().isNotNull("gst_type");
        condDebitNote.and().eq("deleted", "n");
        PreparedQuery<DebitNoteEntity> prepareDebitNote = condDebitNote.prepare();
        List<DebitNoteEntity> debitNotes = dao.query(prepareDebitNote);
        return debitNotes;
    }

    /**
     * Exports the report to CSV.
     *
     * @param evt the event.
     */
    private void exportCsv(java.awt.event.ActionEvent evt) {
        // Writes a ZIP of CSV files for GSTR1 from sales-type invoices and credit notes. The
        // button is shown only while GSTR1 is selected, so the type prefix in the names below is
        // GSTR1.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


        StringBuilder filename = new StringBuilder();
        try {
            String path = Common.config.getFlag("reports_save_path");
            if (path != null && !"".equals(path)) {
                filename.append(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Captures the saved folder before the type is appended; it is replaced below by the
        // folder the user actually picks.
        String folderName = filename.toString();

        // tmpFolder becomes "<type>_<start>_<end>/" and is joined to the chosen folder to form the
        // directory handed to the CSV writer alongside the ZIP file.
        StringBuilder tmpFolder = new StringBuilder();
        tmpFolder.append(reportTypeCombo.getSelectedItem());
        filename.append(reportTypeCombo.getSelectedItem());
        try {
            Date startDate = startDatePicker.getDate() == null ? new Date(0) : startDatePicker.getDate();
            Date endDate = endDatePicker.getDate() == null ? new Date(Long.MAX_VALUE) : endDatePicker.getDate();
            // The names are built before the range check, so an empty picker still yields a
            // formatted epoch or far-future date in the proposed name.
            filename.append("_").append(fileDateFormat.format(startDate)).append("_").append(fileDateFormat.format(endDate)).append(".zip");
            tmpFolder.append("_").append(fileDateFormat.format(startDate)).append("_").append(fileDateFormat.format(endDate)).append("/");

            // Each early return here and below resets the cursor itself, because this method has
            // no finally block.
            if (endDate.compareTo(startDate) < 0) {
                Messages.showMessage(this, "<html>The <b>Issued End Date</b> is set before the <b>Issued Start Date</b>.</html>", "Error");
                endDatePicker.requestFocus();
                setCursor(null);
                return;
            }
            File file = new File(filename.toString());
            JFileChooser efc = new JFileChooser();
            efc.setSelectedFile(file);
            if (efc.showSaveDialog(JDialogGSTReport.this) == JFileChooser.APPROVE_OPTION) {
                file = efc.getSelectedFile();

                if (file.exists()) {
                    if (Messages.askQuestion(JDialogGSTReport.this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.YES_OPTION) {
                        setCursor(null);
                        return;
                    }
                }
                // The parent directory of the chosen ZIP, with a trailing slash, is both
                // remembered for next time and used as the base for the CSV working folder.
                folderName = file.getParent() + "/";
                Common.config.setFlag("reports_save_path", folderName);
                // Inline query equal to queryInvoices with type "s": sales-type, GST-typed,
                // not-deleted invoices in range.
                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
                Where<InvoiceEntity, Integer> condition = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
                condition.between("issue_date", startDate, endDate);
                condition.and().isNotNull("gst_type");
                condition.and().eq("type", "s");
                condition.and().eq("deleted", "n");
                PreparedQuery<InvoiceEntity> prepare = condition.prepare();
                List<InvoiceEntity> invoices = dao.query(prepare);
                List<CreditNoteEntity> creditNotes = queryCreditNotes(startDate, endDate);
                // Bills and debit notes are not part of the CSV export; only invoices and credit
                // notes decide whether there is anything to write.
                if ((invoices == null || invoices.isEmpty())
                        && (creditNotes == null  || creditNotes.isEmpty())) {
                    Messages.showWarningMessage(this, "There are no documents for selected date range", "Information");
                    setCursor(null);
                    return;
                }
                // First argument is the working folder path, chosen folder plus tmpFolder, where
                // the writer is given room for its CSV files; file is the ZIP target.
                ExportGSTReport.exportGstr1Csv(folderName + tmpFolder.toString(), file, invoices, creditNotes);

                glassPane.showMessage("Export completed!");
            }
        } catch (Exception ex) {
            // Failures are only printed to the console; no message is shown, and the cursor is
            // reset on the next line.
            ex.printStackTrace();
        }
        setCursor(null);
    }

    /**
     * Writes an XLS sales report from sales-type, GST-typed, not-deleted invoices only, under a
     * name ending in "_LegalRaasta.xls". Shown only while GSTR1 is selected.
     */
    private void exportLegalRaasta(java.awt.event.ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


        StringBuilder filename = new StringBuilder();
        try {
            String path = Common.config.getFlag("reports_save_path");
            if (path != null && !"".equals(path)) {
                filename.append(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        filename.append(reportTypeCombo.getSelectedItem());
        try {
            Date startDate = startDatePicker.getDate() == null ? new Date(0) : startDatePicker.getDate();
            Date endDate = endDatePicker.getDate() == null ? new Date(Long.MAX_VALUE) : endDatePicker.getDate();
            // Same name pattern as the XLS export, with a fixed suffix added before the extension.
            filename.append("_").append(fileDateFormat.format(startDate)).append("_").append(fileDateFormat.format(endDate)).append("_LegalRaasta.xls");

            if (endDate.compareTo(startDate) < 0) {
                Messages.showMessage(this, "<html>The <b>Issued End Date</b> is set before the <b>Issued Start Date</b>.</html>", "Error");
                endDatePicker.requestFocus();
                setCursor(null);
                return;
            }
            File file = new File(filename.toString());
            JFileChooser efc = new JFileChooser();
            efc.setSelectedFile(file);
            if (efc.showSaveDialog(JDialogGSTReport.this) == JFileChooser.APPROVE_OPTION) {
                file = efc.getSelectedFile();

                if (file.exists()) {
                    if (Messages.askQuestion(JDialogGSTReport.this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.YES_OPTION) {
                        setCursor(null);
                        return;
                    }
                }
                Common.config.setFlag("reports_save_path", file.getParent() + "/");
                // Inline query equal to queryInvoices with type "s".
                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
                Where<InvoiceEntity, Integer> condition = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
                condition.between("issue_date", startDate, endDate);
                condition.and().isNotNull("gst_type");
                condition.and().eq("type", "s");
                condition.and().eq("deleted", "n");
                PreparedQuery<InvoiceEntity> prepare = condition.prepare();
                List<InvoiceEntity> list = dao.query(prepare);
                // Credit notes, bills and debit notes are not consulted; an empty invoice list
                // alone stops the export.
                if (list == null || list.isEmpty()) {
                    Messages.showWarningMessage(this, "There are no invoices for selected date range.", "Information");
                    setCursor(null);
                    return;
                }
                // Reached only with a non-empty list, so the writer never receives an empty set.
                ExportGSTReport.writeSalesReport(file, list);
                glassPane.showMessage("Export completed!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setCursor(null);
    }

    /**
     * Keeps the CSV and third export buttons visible only for GSTR1; the XLS button stays visible
     * for every type.
     */
    private void onReportTypeChanged(java.awt.event.ItemEvent evt) {
        // Selecting a new item fires DESELECTED for the old one and SELECTED for the new; acting
        // on SELECTED alone reads the new selection exactly once.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            boolean gstr1Selected = "GSTR1".equals(reportTypeCombo.getSelectedItem());
            // Choosing GSTR3B or GSTR4 hides both buttons, and choosing GSTR1 again shows them.
            exportCsvButton.setVisible(gstr1Selected);
            exportLegalRaastaButton.setVisible(gstr1Selected);
        }
    }

    /**
     * Parses a ddMMyyyy string to midnight of that day in the default time zone and reports
     * whether more than seven days have passed since then; a malformed string throws
     * ParseException.
     */
    private boolean isOlderThanWeek(String last) throws ParseException {
        DateFormat df = new SimpleDateFormat("ddMMyyyy");
        long lt = df.parse(last).getTime();
        long dt = new Date().getTime();
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000. A string for a day eight days ago gives roughly
        // 8 days elapsed, so true; exactly seven days after midnight gives false because the test
        // is strictly greater.
        return dt - lt > 604800000L; // 24*60*60*1000*7
    }

    /**
     * Table model that hands the shared headers to the base model as both display names and field
     * names, with null for its last two arguments.
     */
    public class ClientsReportModel extends ReportTableModel {

        /**
         * Creates new data for the model.
         *
         * @param columnNames the names of the columns.
         * @param columns     the names of the Java fields for the columns.
         * @param preferredColumnWidths the preferred width of the table columns.
         */
        public ClientsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            // The last two base-class arguments are passed as null.
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        /**
         * Builds and returns a fresh, empty list on every call, so the table has no rows to show.
         */
        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> records = new ArrayList<>();
            return records;
        }
    }

    /**
     * Binds the base report table to the given panel; the constructor passes tablePanel, which is
     * also the centerPanel.
     */
    public class ClientsReportTable extends ReportTable {

        public ClientsReportTable(JPanel panel) {
            super(panel);
        }
    }
}
