/*
 * Shows a searchable list of clients in a dialog. updateSearchFilters turns the search fields into
 * LIKE patterns, and the table model's getData runs findClients with them to fill a table whose
 * last column gets a ButtonsClients handler. The row actions (edit, view and delete) open
 * JDialogClientData or remove the client, then either patch the cached row or reload the search.
 * The records list is shared state: getData refills it and exportClients writes out the ids it
 * holds. initComponents must run before updateSearchFilters, because that method reads the widgets
 * initComponents creates.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.entities.ClientEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.records.ClientRecord;
import brivomex.frames.records.Record;
import brivomex.swingutils.ButtonsClients;
import brivomex.swingutils.DoubleClickActionListener;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LeftCellLabel;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

public class JDialogClientsReport extends JDialogBaseReport {

    private static final long serialVersionUID = 2857971282457699305L;

    /**
     * Suggestions for the client name field; the string is a query fragment that limits them to
     * clients whose deleted flag is 'n', the same rule the report query uses.
     */
    SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    /**
     * City suggestions for the city field; cityFocusLost reads back the one the user picks.
     */
    private final SBACCities citySuggester = new SBACCities(Common.connection, SBACCities.TYPE_CLIENT);

    /**
     * Header labels, also passed to the model as its column keys. ClientsReportTable looks columns
     * up by these labels, so renaming one changes which column gets the multi-line editor or a
     * special renderer.
     */
    private static final String[] columnNames = new String[]{"No.", "Client Name", "Contact Name", "Billing Address", "Email", "Phone", "Private Details", "Action"};
    /**
     * Preferred widths, one per entry of columnNames and in the same order; both arrays hold eight
     * entries.
     */
    private static final int[] columnWidths = new int[]{10, 150, 50, 150, 100, 50, 150, 32};

    /**
     * LIKE patterns that updateSearchFilters builds from the text fields and that getData reads on
     * each load. A field left empty gives "%%", which matches any value.
     */
    String clientNameFilter;
    String emailFilter;
    String phoneFilter;
    String contactFilter;
    
    /**
     * cityFilter is set only from a picked city suggestion in cityFocusLost, never from typed
     * text, and updateSearchFilters wraps it in '%' every time it runs. After one search with no
     * city picked it is "%%".
     */
    String cityFilter = "";
    String stateFilter = "";
    
    
    private String gstinFilter;

    /**
     * Rows of the latest load. getData clears and refills this same list and exportClients takes
     * its ids, so an export reflects the last search that ran.
     */
    private ArrayList<Record> records = new ArrayList<Record>();

    public JDialogClientsReport(Frame parent, boolean modal) {
        super(parent, modal);
        // Creates the widgets that updateSearchFilters reads on the next line; swapping the two
        // calls would read fields that are still null.
        initComponents();
        updateSearchFilters();

        setLocationRelativeTo(parent);

        centerPanel = tablePanel;

        // The same label array serves as both the display names and the column keys.
        tableModel = new ClientsReportModel(columnNames, columnNames, columnWidths);
        reportTable = new ClientsReportTable(centerPanel);
        showResults(tablePanel, noResultsPanel10, false);

        // Replaces the inherited double-click handling so that a double-click only triggers
        // onEditClicked.
        reportTable.clearDoubleClickListeners();
        // The handler's only action is onEditClicked, so a double-click opens the client for
        // editing rather than for viewing.
        reportTable.addDoubleClickListener(new DoubleClickActionListener(-1) {
            @Override
            public void actionPerformed(ActionEvent e) {
                reportTable.onEditClicked();
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // buttonsPanel is first added to the content pane in initComponents; here it is placed in
        // the results area, anchored to the right.
        resultsPanel.addComponent(buttonsPanel, gridBagConstraints);

        setLocationRelativeTo(parent);

        // These helpers take the whole dialog as their argument, so they run last, once every
        // widget exists.
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.closeOnEscape(this);
        SBSwingUtils.applyFocusBorders(this);
    }

    /**
     * Table model whose rows come from findClients, using the filter patterns captured by the last
     * Search or Reset.
     */
    public class ClientsReportModel extends ReportTableModel {

        private static final long serialVersionUID = 7786008544872638829L;

        public ClientsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        /**
         * Refills the shared records list from findClients and returns it. A query failure is only
         * printed, which leaves the list empty, so the table shows no rows. After loading, it
         * returns resultsPanel to its first page structure, installs ButtonsClients on the last
         * column, and sets the shared header renderer on every other column before reapplying the
         * preferred widths. The start time, finish time and elapsed milliseconds are written to
         * standard output.
         */
        @Override
        public ArrayList<Record> getData() {

            java.util.Date start = new java.util.Date();
            System.out.println("start: " + start.getTime());

            // The list is cleared in place rather than replaced, because exportClients reads this
            // same field.
            records.clear();

            try {
                records.addAll(findClients(clientNameFilter, emailFilter, contactFilter, phoneFilter, gstinFilter, cityFilter));
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // Both null checks let getData run before these members are set; in that case only the
            // records are loaded.
            if (resultsPanel != null) {
                resultsPanel.resetToFirstPageStructure();
            }

            // The button handler goes on the last column; a table with no columns gets none.
            if (reportTable != null && reportTable.getColumnCount() > 0) {
                new ButtonsClients(reportTable, reportTable.getColumnCount() - 1);
            }

            if (reportTable != null) {
                // The loop stops one column short, so the last column keeps its own header.
                for (int i = 0; i < reportTable.getColumnCount() - 1; i++) {
                    reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                }
                reportTable.applyPreferredColumnWidths();
            }

            java.util.Date finish = new java.util.Date();
            System.out.println("finish: " + finish.getTime());
            System.out.println("diff: " + (finish.getTime() - start.getTime()));
            return records;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the last two columns accept edits; in columnNames order these are Private
            // Details, which is saved through the multi-line editor, and Action.
            return col == getColumnCount() - 1 || col == getColumnCount() - 2;
        }

    }

    /**
     * The report query: non-deleted clients matching every filter, ordered by name. Each filter
     * is a LIKE pattern; an empty one ("%%") matches every value.
     */
    static ArrayList<Record> findClients(String clientNameFilter, String emailFilter, String contactFilter,
            String phoneFilter, String gstinFilter, String cityFilter) throws SQLException {
        ArrayList<Record> records = new ArrayList<Record>();

        // A new DAO is created on each call from the shared connection, and only its raw query
        // support is used.
        Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);

        StringBuilder sb = new StringBuilder();

        // filter values are passed as query arguments, each wrapped in '%' wildcards
        sb.append("SELECT id, name, contact, billing_address, email, telephone, details FROM clients WHERE name LIKE ?")
                .append(" AND email LIKE ?")
                .append(" AND contact LIKE ?")
                .append(" AND telephone LIKE ?")
                .append(" AND gstin LIKE ?")
                .append(" AND billing_city LIKE ?")
                .append(" AND deleted='n' ORDER BY lower(name) ASC");

        // The six arguments bind to the placeholders in order, so their order must follow the
        // WHERE clause. Because the values are bound, a quote typed in a filter is matched
        // literally, but a '%' or '_' still acts as a wildcard. Patterns that arrive already
        // wrapped, as from updateSearchFilters, become "%%ab%%", which LIKE matches the same way
        // as "%ab%".
        GenericRawResults<String[]> queryRaw = clientsDao.queryRaw(sb.toString(),
                "%" + clientNameFilter + "%",
                "%" + emailFilter + "%",
                "%" + contactFilter + "%",
                "%" + phoneFilter + "%",
                "%" + gstinFilter + "%",
                "%" + cityFilter + "%");

        // getResults reads every row. Each row arrives as strings in SELECT order: id first, then
        // name, contact, billing address, email, telephone and details.
        List<String[]> resultList = queryRaw.getResults();

        for (String[] str : resultList) {

            // A row whose id does not parse, or whose record cannot be built, is printed and
            // skipped; the remaining rows are still returned.
            try {
                records.add(new ClientRecord(Integer.parseInt(str[0]), str[1], str[2], str[3], str[4], str[5], str[6]));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return records;
    }

    /**
     * Table that gives the Private Details column a multi-line editor, chooses some renderers by
     * column label, and otherwise uses the base table's editor and renderer.
     */
    public class ClientsReportTable extends ReportTable {

        public ClientsReportTable(JPanel p) {
            super(p);
        }

        /**
         * Builds a new MultiLineCellEditor with its save listener on every call, but returns it
         * only for the Private Details column; other columns get the base editor. When editing
         * stops, the listener writes the text to the details column of the client with that row's
         * id. It then updates the cached row value and fires a row update, so the table shows the
         * new text without reloading.
         */
        @Override
        public TableCellEditor getCellEditor(final int row, int column) {

            MultiLineCellEditor mle = new MultiLineCellEditor(reportTable);
            mle.addCellEditorListener(new CellEditorListener() {

                @Override
                public void editingStopped(ChangeEvent e) {
                    try {
                        MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();

                        // The displayed row goes through resultsPanel.getRealRow before reaching
                        // the model, because the model is indexed by that result and not by the
                        // displayed row.
                        int id = ((ClientsReportModel) tableModel).getId(resultsPanel.getRealRow(mle.getRow()));

                        Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
                        UpdateBuilder<ClientEntity, Integer> updateBuilder = clientsDao.updateBuilder();
                        // Only the details column changes, and the where clause limits the update
                        // to this one client id.
                        updateBuilder.updateColumnValue("details", mle.getCellEditorValue().toString());
                        updateBuilder.where().eq("id", id);
                        updateBuilder.update();

                        // The database is written first; the cached value at index 5 and the row
                        // update follow only if that write did not throw.
                        tableModel.getRow(resultsPanel.getRealRow(mle.getRow())).values[5] = mle.getCellEditorValue().toString();
                        tableModel.fireTableRowsUpdated(resultsPanel.getRealRow(mle.getRow()), resultsPanel.getRealRow(mle.getRow()));
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                        glassPane.showError("This operation could not be completed!");
                    }
                }

                // Cancelling discards the edited text and writes nothing.
                @Override
                public void editingCanceled(ChangeEvent e) {
                }
            });

            // The column index is found by label, so this check still holds if columnNames is
            // reordered.
            if (column == Arrays.asList(columnNames).indexOf("Private Details")) {
                return mle;
            } else {
                return super.getCellEditor(row, column);
            }
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Private Details cells get a new multi-line renderer on each call, Client Name cells
            // get a left-aligned label, and the remaining columns fall back to the base table.
            if (Arrays.asList(columnNames).indexOf("Private Details") == column
                    || Arrays.asList(columnNames).indexOf("Address") == column) {
                return new BasicMultiLineCellRenderer(reportTable);
            }
            else if (Arrays.asList(columnNames).indexOf("Client Name") == column) {
                return new LeftCellLabel();
            }
            return super.getCellRenderer(row, column);
        }
    }

    /**
     * This is the edit action, reached through the onRowEdit hook (edit button and double
     * click). The client opens in edit mode.
     */
    @Override
    public void onRowEdit(int row) {
        // The id comes from the row's record, after the displayed row is mapped through
        // getRealRow.
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();

        // The final true opens the dialog for editing; onRowView passes false to the same dialog.
        // saved is read once setVisible returns.
        JDialogClientData jdcd = new JDialogClientData(this, true, new Client(id), true);
        jdcd.setVisible(true);

        // On save, the client is loaded again by id and the row's values are replaced from a fresh
        // ClientRecord, so the row shows the stored data without rerunning the search. A client
        // whose edited fields no longer match the filters stays listed until the next search.
        if (jdcd.saved) {
            Client client = new Client(id);
            getRow(resultsPanel.getRealRow(row)).values = new ClientRecord(client.getId(), client.getName(),
                    client.getContact(), client.getBillingAddress(),
                    client.getEmail(), client.getTelephone(), client.getDetails()).values;
            glassPane.showMessage("You have successfully updated the client \"" + client.getName() + "\"!");
            // Tells the table that every row may have changed; the cached values are shown again
            // and no query runs.
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * This is the delete action, reached through the onRowDelete hook.
     */
    @Override
    public void onRowDelete(int row) {
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();

        try {
            // The prompt names the client by the row's first value.
            if (Messages.askQuestion(this, "Are you sure you want to delete client \""
                    + tableModel.getRow(resultsPanel.getRealRow(row)).getValueAt(0) + "\" ?", "Confirmation")
                    == JOptionPane.YES_OPTION) {
                try {
                    // A hard delete is tried first, and any exception falls back to setting the
                    // deleted flag. Either way the client drops out of the report, because
                    // findClients returns only rows with deleted='n'.
                    Client.deleteById(Common.connection.getConnection(), id);
                } catch (Exception e) {
                    // the client could not be removed, so it is only flagged as deleted
                    Client.updateDeletedFlagById(Common.connection.getConnection(), id, true);
                }

                // The name is read from the cached row before refresh reloads the model.
                glassPane.showMessage("You have successfully deleted the client \""
                        + getRow(resultsPanel.getRealRow(row)).values[0] + "\"!");
                tableModel.refresh();
            }
        } catch (Exception ex) {
            glassPane.showError("This operation could not be completed!");
        }
    }

    /**
     * This is the view action, reached through the onRowView hook. The client opens in view mode,
     * from which the user can still switch to editing.
     */
    @Override
    public void onRowView(int row) {
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();

        JDialogClientData jdcd = new JDialogClientData(this, true, new Client(id), false);
        jdcd.setVisible(true);

        // Saving from view mode patches the row the same way onRowEdit does.
        if (jdcd.saved) {
            Client client = new Client(id);
            getRow(resultsPanel.getRealRow(row)).values = new ClientRecord(client.getId(), client.getName(),
                    client.getContact(), client.getBillingAddress(),
                    client.getEmail(), client.getTelephone(), client.getDetails()).values;
            // The message takes the name from the row's values, which were just replaced.
            glassPane.showMessage("You have successfully updated the client \""
                    + getRow(resultsPanel.getRealRow(row)).values[0] + "\"!");
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Creates and lays out every widget with GridBagLayout: a search box with the filter fields
     * and the Search and Reset buttons, above a results box holding tablePanel. It also adds the
     * no-results panel and a row with the New Client, Import and Export buttons. Every widget is
     * created first, because the later steps add them to containers and attach listeners to them.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        searchPanel = new JPanel();
        searchHeaderPanel = new JPanel();
        searchClientsLabel = new JLabel();
        searchBodyPanel = new JPanel();
        criteriaPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        fieldsPanel = new JPanel();
        clientNameLabel = new JLabel();
        contactNameLabel = new JLabel();
        contactField = new JTextField();
        emailLabel = new JLabel();
        phoneLabel = new JLabel();
        emailField = new JTextField();
        phoneField = new JTextField();
        // The name field is an autosuggest panel fed by clientSuggester; its text is read through
        // getSbTextField.
        clientNameField = new SBACPanelTextField(clientSuggester, false, false);
        filler = new Box.Filler(new Dimension(50, 0), new Dimension(50, 0), new Dimension(50, 0));
        cityLabel = new JLabel();
        // The city field is an autosuggest panel; a suggestion the user picks is applied in
        // cityFocusLost.
        citySearchField = new SBACPanelTextField(citySuggester, false, false);
        
        gstinLabel = new JLabel();
        gstinField = new JTextField();

        resultsPanel7 = new JPanel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        tableContainer = new JPanel();
        tablePanel = new JPanel();
        noResultsPanel10 = new JPanelNoResults();
        buttonsPanel = new JPanel();
        newClientButton = new JButton();
        importButton = new JButton();
        exportButton = new JButton();

        // Closing disposes of the dialog rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Clients Report");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        searchPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        searchPanel.setLayout(new GridBagLayout());

        searchHeaderPanel.setBackground(new Color(253, 253, 253));
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new GridBagLayout());

        searchClientsLabel.setFont(new Font("Tahoma", 0, 12));
        searchClientsLabel.setText("Search Clients");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchClientsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(searchHeaderPanel, gridBagConstraints);

        searchBodyPanel.setLayout(new GridBagLayout());

        criteriaPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        criteriaPanel.setLayout(new GridBagLayout());

        searchButtonsPanel.setLayout(new GridBagLayout());

        // Icon paths are relative to the working directory, so starting the program from another
        // directory shows the buttons without images.
        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png"));
        searchButton.setText("Search");
        searchButton.setName("bSearch");
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                searchClients(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchButtonsPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new ImageIcon("./images/buttons/refresh.png"));
        resetButton.setText("Reset");
        resetButton.setName("bReset");
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                resetSearch(evt);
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
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // The button row goes in row 1 of criteriaPanel, below fieldsPanel, which is added to row
        // 0 further down.
        criteriaPanel.add(searchButtonsPanel, gridBagConstraints);

        // fieldsPanel uses rows 0 and 2 and three column pairs: 0 and 1 for name and contact, 3
        // and 4 for email and phone, and 6 and 7 for city and GSTIN. The filler in column 2
        // separates the first two pairs.
        fieldsPanel.setLayout(new GridBagLayout());

        clientNameLabel.setText("Client Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(clientNameLabel, gridBagConstraints);

        contactNameLabel.setText("Contact Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(contactNameLabel, gridBagConstraints);

        contactField.setMaximumSize(new Dimension(200, 20));
        contactField.setMinimumSize(new Dimension(200, 20));
        contactField.setName("tfContact");
        contactField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(contactField, gridBagConstraints);

        emailLabel.setText("Email");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(emailLabel, gridBagConstraints);

        phoneLabel.setText("Phone");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(phoneLabel, gridBagConstraints);

        emailField.setMaximumSize(new Dimension(200, 20));
        emailField.setMinimumSize(new Dimension(200, 20));
        emailField.setName("tfClientEmail");
        emailField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(emailField, gridBagConstraints);

        phoneField.setMaximumSize(new Dimension(200, 20));
        phoneField.setMinimumSize(new Dimension(200, 20));
        phoneField.setName("tfPhone");
        phoneField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(phoneField, gridBagConstraints);

        clientNameField.setMaximumSize(new Dimension(200, 20));
        clientNameField.setMinimumSize(new Dimension(200, 20));
        clientNameField.setName("tfClientName");
        clientNameField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(clientNameField, gridBagConstraints);

        // The filler is 50 pixels wide and 0 high at its minimum, preferred and maximum sizes, so
        // it adds only horizontal space.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        fieldsPanel.add(filler, gridBagConstraints);

        cityLabel.setText("City");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(cityLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(citySearchField, gridBagConstraints);

        // These sizes are set after the field is added; the layout reads them when it lays out the
        // panel, so the order makes no difference.
        citySearchField.setMaximumSize(new Dimension(200, 20));
        citySearchField.setMinimumSize(new Dimension(200, 20));
        citySearchField.setName("tfCity");
        citySearchField.setPreferredSize(new Dimension(200, 20));
        // Leaving the city field writes any picked suggestion into cityFilter; the filter takes
        // effect only on the next Search.
        citySearchField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                cityFocusLost(evt);
            }
        });
        
        gstinLabel.setText("GSTIN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(gstinLabel, gridBagConstraints);
        
        // The GSTIN field is 120 pixels wide, narrower than the 200-pixel fields.
        gstinField.setMaximumSize(new Dimension(120, 20));
        gstinField.setMinimumSize(new Dimension(120, 20));
        gstinField.setName("tfPhone");
        gstinField.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(gstinField, gridBagConstraints);
        

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(fieldsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchBodyPanel.add(criteriaPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(searchBodyPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add(searchPanel, gridBagConstraints);

        resultsPanel7.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        resultsPanel7.setLayout(new GridBagLayout());

        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());

        resultsLabel.setFont(new Font("Tahoma", 0, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        resultsPanel7.add(resultsHeaderPanel, gridBagConstraints);

        tableContainer.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        tableContainer.setLayout(new GridBagLayout());

        tablePanel.setName("tableClients");
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        tableContainer.add(tablePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsPanel7.add(tableContainer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        // A zero top inset places the results box right under the search box's 15-pixel bottom
        // margin.
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        mainPanel.add(resultsPanel7, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        noResultsPanel10.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel10, gridBagConstraints);

        buttonsPanel.setLayout(new GridBagLayout());

        newClientButton.setFont(new Font("Tahoma", 1, 11));
        newClientButton.setForeground(new Color(35, 130, 165));
        newClientButton.setIcon(new ImageIcon("./images/buttons/Person_add.png"));
        newClientButton.setText("New Client");
        newClientButton.setName("bNewClient");
        newClientButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addClient(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonsPanel.add(newClientButton, gridBagConstraints);

        importButton.setIcon(new ImageIcon("./images/buttons/Page_import.png"));
        importButton.setText("Import");
        importButton.setName("bImport");
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                importClients(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonsPanel.add(importButton, gridBagConstraints);

        exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png"));
        exportButton.setText("Export");
        exportButton.setName("bExport");
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportClients(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonsPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // buttonsPanel starts in row 2 of the content pane; the constructor later adds it to
        // resultsPanel.
        getContentPane().add(buttonsPanel, gridBagConstraints);
        // pack sizes the dialog from the preferred sizes set above.
        pack();
    }

    /**
     * Opens an empty JDialogClientData. If saved is set when setVisible returns, it reports the
     * new name and reloads the whole search, since a new client has no existing row to patch.
     */
    private void addClient(ActionEvent evt) {
        JDialogClientData jDialogClientData = new JDialogClientData(this, true);
        jDialogClientData.setVisible(true);
        if (jDialogClientData.saved) {
            glassPane.showMessage("You have successfully added the client \"" + jDialogClientData.client.getName() + "\"!");
            tableModel.loadInBackground();
        }
    }

    private void importClients(ActionEvent evt) {
        // The reload runs every time setVisible returns, whether or not anything was imported.
        new JDialogImportExcelEx(JDialogClientsReport.this, 1).setVisible(true);
        tableModel.loadInBackground();
    }

    /**
     * Asks for a target file with Clients.xls proposed as the name, confirms before overwriting an
     * existing file, and passes the ids of the loaded records to Export.exportClients in query
     * order (lower-cased name, ascending).
     */
    private void exportClients(ActionEvent evt) {

        String filename = "Clients.xls";
        File file = new File(filename);

        JFileChooser efc = new JFileChooser();
        efc.setSelectedFile(file);

        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {

            file = efc.getSelectedFile();

            // Declining the overwrite returns without exporting and without any message.
            if (file.exists()) {
                if (Messages.askQuestion(this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            try {

                ArrayList<Integer> idList = new ArrayList<Integer>();

                // The ids come from records, the last search that loaded, not from the current
                // field text; changing the filters without pressing Search does not change what is
                // exported.
                for (int i = 0; i < records.size(); i++) {
                    idList.add(records.get(i).getId());
                }

                Export.exportClients(file, NameType.clientFields, idList);
                glassPane.showMessage("Export complete!");
            } catch (Exception e) {
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }

    }

    /**
     * Filters are captured only here, in resetSearch and in the constructor, so typing without
     * pressing Search leaves the loaded results unchanged.
     */
    private void searchClients(ActionEvent evt) {
    	
        updateSearchFilters();
        tableModel.loadInBackground();
    }

    /**
     * Empties every search field and clears the city and state values before the patterns are
     * rebuilt, so cityFilter becomes "%%" instead of keeping the last picked city.
     */
    private void resetSearch(ActionEvent evt) {
        clientNameField.getSbTextField().setText("");
        citySearchField.getSbTextField().setText("");
        contactField.setText("");
        emailField.setText("");
        phoneField.setText("");
        gstinField.setText("");
        
        // cityFilter has no text field that updateSearchFilters reads, so it has to be cleared
        // here directly.
        cityFilter = "";
    	stateFilter = "";
    	
        updateSearchFilters();
        tableModel.loadInBackground();
    }

    /**
     * Copies each field's text into its filter and wraps it in '%', so the query matches it
     * anywhere in the column: typing "ann" in Email gives "%ann%". Null text becomes an empty
     * string first, so an empty field gives "%%". cityFilter is not read from a field; it is
     * wrapped as it stands.
     */
    private void updateSearchFilters() {

        clientNameFilter = clientNameField.getSbTextField().getText();
        emailFilter = emailField.getText();
        contactFilter = contactField.getText();
        phoneFilter = phoneField.getText();
        gstinFilter = gstinField.getText();

        if (clientNameFilter == null) {
            clientNameFilter = "";
        }

        if (emailFilter == null) {
            emailFilter = "";
        }

        if (contactFilter == null) {
            contactFilter = "";
        }

        if (phoneFilter == null) {
            phoneFilter = "";
        }
        
        if(gstinFilter == null){
        	gstinFilter = "";
        }

        clientNameFilter = "%" + clientNameFilter + "%";
        emailFilter = "%" + emailFilter + "%";
        contactFilter = "%" + contactFilter + "%";
        phoneFilter = "%" + phoneFilter + "%";
        // Because cityFilter is wrapped again on each call, a picked "Lyon" gives "%Lyon%" after
        // one search and "%%Lyon%%" after two; adjacent '%' match the same as a single one, so the
        // results are the same.
        cityFilter = "%" + cityFilter + "%";
        gstinFilter = "%" + gstinFilter + "%";

    }
    
    /**
     * Applies a picked city suggestion: the suggestion's object is cast to StateEntity, its city
     * becomes cityFilter, its state goes to stateFilter, and the field shows "city, state". If no
     * suggestion has been picked, the previous cityFilter stays, whatever text was typed.
     */
    private void cityFocusLost(FocusEvent evt) { 
        AutosuggesterItem selectedItem = citySearchField.getSbTextField().getSelectedItem();
        if(selectedItem != null){
        	// The cast relies on the city suggester's items carrying StateEntity objects.
        	StateEntity aux = (StateEntity) selectedItem.getObj();
        	cityFilter = aux.getCity();
        	stateFilter = aux.getState();
        	citySearchField.setText(aux.getCity() + ", " + aux.getState());
        }
    }


 

    /**
     * Widgets created and laid out in initComponents; updateSearchFilters reads the text fields
     * and autosuggest panels, and resetSearch clears them.
     */
    private JButton newClientButton;
    private JButton exportButton;
    private JButton importButton;
    private JButton resetButton;
    private JButton searchButton;

    private JLabel clientNameLabel;
    private JLabel contactNameLabel;
    private JLabel emailLabel;
    private JLabel phoneLabel;
    private JLabel searchClientsLabel;
    private JLabel resultsLabel;
    private JLabel cityLabel;
    

    private JPanel tablePanel;
    private JPanel resultsPanel7;
    private JPanel searchPanel;
    private JPanel buttonsPanel;
    private JPanel mainPanel;
    private JPanelNoResults noResultsPanel10;
    private JPanel tableContainer;
    private JPanel criteriaPanel;
    private JPanel searchButtonsPanel;
    private JPanel fieldsPanel;
    private JPanel resultsHeaderPanel;
    private JPanel searchHeaderPanel;
    private JPanel searchBodyPanel;
    private JTextField contactField;
    private JTextField emailField;
    private JTextField phoneField;
    private JLabel gstinLabel;
    /**
     * In these autosuggest panels, the text lives in the inner field returned by getSbTextField.
     */
    private SBACPanelTextField citySearchField;
    private SBACPanelTextField clientNameField;
    private Box.Filler filler;
	private JTextField gstinField;
}
