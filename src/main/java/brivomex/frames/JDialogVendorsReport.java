/*
 * Builds a vendor search dialog: the user fills in name, contact, email, phone and city filters,
 * and matching vendors that are not marked deleted appear in a table with edit, delete and view
 * buttons. Search, Reset and the constructor copy the field text into LIKE patterns held in
 * instance fields, and the table model's getData passes those fields to findVendors, which turns
 * each query row into a ClientRecord. The city term is never read from the typed text; it is set
 * only when a suggestion is picked and the city field loses focus. Row actions map the clicked row
 * through resultsPanel.getRealRow and open JDialogVendorData, then refresh that one cached row
 * from the database. The "Private Details" column is edited in place, and each finished edit is
 * written straight to the vendor's details column.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Vendor;
import brivomex.entities.StateEntity;
import brivomex.entities.VendorEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACVendors;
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

/**
 * Vendor report built on JDialogBaseReport. The inherited tableModel, reportTable, resultsPanel
 * and glassPane are assigned or used here, and the row action hooks are overridden.
 */
public class JDialogVendorsReport extends JDialogBaseReport {

	/**
	 * The extra clause uses the same deleted = 'n' rule that findVendors applies to the report
	 * query.
	 */
	SBACVendors vendorSuggester = new SBACVendors( " AND deleted = 'n' ");
	private final SBACCities citySuggester = new SBACCities(Common.connection, SBACCities.TYPE_CLIENT);
	/**
	 * Header names for the table. Their order fixes the column indices used elsewhere: "Private
	 * Details" is index 6 and "Action" is index 7, the last column.
	 */
	private static final String[] COLUMN_NAMES = {"No.", "Vendor Name", "Contact Name", "Billing Address", "Email", "Phone", "Private Details", "Action"};
	/**
	 * Preferred widths, matched to COLUMN_NAMES by index, so both arrays must keep eight entries
	 * in the same order.
	 */
	private static final int[] COLUMN_WIDTHS = {10 , 150, 50, 150, 100, 50, 150, 32};
	/**
	 * These hold LIKE patterns such as "%acme%" once prepareSearchTerms has run.
	 * ClientsReportModel.getData reads them on every load.
	 */
	String searchName, searchEmail, searchPhone, searchContact;
	/**
	 * These start empty and change only in onCityFocusLost and resetSearch. Only searchCityName
	 * reaches the query.
	 */
	String searchCityName = "", searchStateName = "";
	private Box.Filler fieldSpacer;
	private JButton newVendorButton;
	private JButton exportButton;
	private JButton importButton;
	private JButton resetButton;
	private JButton searchButton;
	private JLabel vendorNameLabel;
	private JLabel contactNameLabel;
	private JLabel emailLabel;
	private JLabel phoneLabel;
	private JLabel searchVendorsLabel;
	private JLabel resultsLabel;
	private JLabel cityLabel;
	private JPanel vendorsTablePanel;
	private JPanel resultsPanel11;
	private JPanel searchOuterPanel;
	private JPanel actionButtonsPanel;
	private JPanel mainPanel;
	private JPanelNoResults noResultsPanel15;
	private JPanel tableHolderPanel;
	private JPanel searchBorderPanel;
	private JPanel searchButtonsPanel;
	private JPanel fieldsGridPanel;
	private JPanel resultsHeaderPanel;
	private JPanel searchHeaderPanel;
	private JPanel searchBodyPanel;
	private JTextField contactField;
	private JTextField emailField;
	private JTextField phoneField;
	private SBACPanelTextField cityField;
	private SBACPanelTextField vendorNameField;

	/**
	 * Creates new form JDialogVendorsReport
	 */
	public JDialogVendorsReport(Frame parent, boolean modal) {
		super(parent, modal);
		// Components must exist before prepareSearchTerms reads their text. The terms are set
		// before the model is created, so getData never passes null patterns to findVendors.
		initComponents();
		prepareSearchTerms();
		setLocationRelativeTo(parent);
		// centerPanel is assigned before ClientsReportTable is built on it. The model is created
		// before the table, which is why getData checks reportTable for null.
		centerPanel = vendorsTablePanel;
		tableModel = new ClientsReportModel(COLUMN_NAMES, COLUMN_NAMES, COLUMN_WIDTHS);
		reportTable = new ClientsReportTable(centerPanel);
		showResults(vendorsTablePanel, noResultsPanel15, false);
		// After the clear, the single listener added below is the only double-click handler, and
		// it routes a double-click to the table's edit action.
		reportTable.clearDoubleClickListeners();
		reportTable.addDoubleClickListener(
				new DoubleClickActionListener(-1) {
					@Override
					public void actionPerformed(ActionEvent e) {
						reportTable.onEditClicked();
					}
				});

		// These constraints place the New/Import/Export buttons on the results panel, anchored to
		// its right edge.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		resultsPanel.addComponent(actionButtonsPanel, gridBagConstraints);

		setLocationRelativeTo(parent);

		// These helpers run only after every component has been created and added, so they apply
		// to the finished dialog.
		SBSwingUtils.setupTextComponents((Container)this);
		SBSwingUtils.applyFocusBorders(this);
		SBSwingUtils.closeOnEscape(this);
	}

	@Override
	public void onRowEdit(int row) {

		// The view row is mapped through resultsPanel.getRealRow before the model row is looked
		// up. The same mapping is repeated each time the row is touched below.
		Integer id = getRow(resultsPanel.getRealRow(row)).getId();
		// The second argument is true here and false in onRowView. Both pass this dialog as owner.
		JDialogVendorData vd = new JDialogVendorData(new Vendor(id), true, this, true);

		vd.setVisible(true);

		// For a modal dialog, setVisible returns only after it closes, so saved reflects the
		// user's action. On save, the vendor is loaded again by id and only this row's values are
		// replaced, so the table is not re-queried.
		if (vd.saved) {
			Vendor vendor = new Vendor(id);

			getRow(resultsPanel.getRealRow(row)).values = new ClientRecord(
					vendor.getId(),
					vendor.getName(),
					vendor.getContact(),
					vendor.getBillingAddress(),
					vendor.getEmail(),
					vendor.getTelephone(),
					vendor.getDetails()).values;

			// The name comes from the freshly loaded vendor, so a renamed vendor is shown under
			// its new name.
			glassPane.showMessage("You have successfully updated the vendor \"" + vendor.getName() + "\"!");
			tableModel.fireTableDataChanged();
		}

	}

	@Override
	public void onRowDelete(int row) {

		// The id is read before the confirmation, so it refers to the row that was clicked.
		Integer id = getRow(resultsPanel.getRealRow(row)).getId();

		try {
			// Only an answer of 0 goes on to delete. An exception from the dialog, the delete or
			// the fallback update is caught by the outer handler.
			if (Messages.askQuestion(this, "Are you sure you want to delete vendor \"" + tableModel.getRow(resultsPanel.getRealRow(row)).getValueAt(0) + "\" ?", "Confirmation") == 0) {
				try {
					Vendor.deleteById(Common.connection.getConnection(), id);
				} catch (Exception e1) {
					// vendor could not be removed, mark it as deleted instead
					Vendor.updateDeletedById(Common.connection.getConnection(), id, true);
				}
				// The row still holds its cached values at this point because the refresh comes
				// after the message.
				glassPane.showMessage("You have successfully deleted the vendor \"" + (getRow(resultsPanel.getRealRow(row)).values[0]) + "\"!");
				tableModel.refresh();
			}
		} catch (Exception ex) {
			// Any failure, including the soft-delete fallback, ends here without refreshing, so
			// the table keeps its current rows.
			glassPane.showError("This operation could not be completed!");
		}

	}

	@Override
	public void onRowView(int row) {

		Integer id = getRow(resultsPanel.getRealRow(row)).getId();
		// Same flow as onRowEdit, but the second constructor argument is false. The row is
		// refreshed only if the dialog still reports saved.
		JDialogVendorData vd = new JDialogVendorData(new Vendor(id), false, this, true);

		vd.setVisible(true);

		if (vd.saved) {
			Vendor vendor = new Vendor(id);

			getRow(resultsPanel.getRealRow(row)).values = new ClientRecord(
					vendor.getId(),
					vendor.getName(),
					vendor.getContact(),
					vendor.getBillingAddress(),
					vendor.getEmail(),
					vendor.getTelephone(),
					vendor.getDetails()).values;

			glassPane.showMessage("You have successfully updated the vendor \"" + getRow(resultsPanel.getRealRow(row)).values[0] + "\"!");
			tableModel.fireTableDataChanged();
		}

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// Nested GridBag panels: mainPanel holds the search box (header plus a field grid and
		// button row) above the results box, which hosts vendorsTablePanel. noResultsPanel15 and
		// actionButtonsPanel sit directly on the content pane.
		mainPanel = new JPanel();
		searchOuterPanel = new JPanel();
		searchHeaderPanel = new JPanel();
		searchVendorsLabel = new JLabel();
		searchBodyPanel = new JPanel();
		searchBorderPanel = new JPanel();
		searchButtonsPanel = new JPanel();
		searchButton = new JButton();
		resetButton = new JButton();
		fieldsGridPanel = new JPanel();
		vendorNameLabel = new JLabel();
		contactNameLabel = new JLabel();
		contactField = new JTextField();
		emailLabel = new JLabel();
		phoneLabel = new JLabel();
		emailField = new JTextField();
		phoneField = new JTextField();
		// The name field offers suggestions from vendorSuggester. Its text is read through
		// getSbTextField in prepareSearchTerms and resetSearch.
		vendorNameField = new SBACPanelTextField(vendorSuggester, false, false);
		// A fixed 50-pixel gap, used later to separate the name and contact column from the email
		// and phone column.
		fieldSpacer = new Box.Filler(new Dimension(50, 0), new Dimension(50, 0), new Dimension(50, 0));
		cityLabel = new JLabel();
		cityField = new SBACPanelTextField(citySuggester, false, false);
		resultsPanel11 = new JPanel();
		resultsHeaderPanel = new JPanel();
		resultsLabel = new JLabel();
		tableHolderPanel = new JPanel();
		vendorsTablePanel = new JPanel();
		noResultsPanel15 = new JPanelNoResults();
		actionButtonsPanel = new JPanel();
		newVendorButton = new JButton();
		importButton = new JButton();
		exportButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Vendors Report");
		getContentPane().setLayout(new GridBagLayout());

		mainPanel.setBackground(new Color(229, 235, 242));
		mainPanel.setLayout(new GridBagLayout());

		searchOuterPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
		searchOuterPanel.setLayout(new GridBagLayout());

		searchHeaderPanel.setBackground(new Color(253, 253, 253));
		searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
		searchHeaderPanel.setLayout(new GridBagLayout());

		searchVendorsLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		searchVendorsLabel.setText("Search Vendors");
		// A fresh GridBagConstraints is made before each add, so no setting from the previous
		// component carries over.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		searchHeaderPanel.add(searchVendorsLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		searchOuterPanel.add(searchHeaderPanel, gridBagConstraints);

		searchBodyPanel.setLayout(new GridBagLayout());

		searchBorderPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
		searchBorderPanel.setLayout(new GridBagLayout());

		searchButtonsPanel.setLayout(new GridBagLayout());

		// ImageIcon resolves this relative path against the working directory, so icons load only
		// when the program is started from the folder that contains images.
		searchButton.setIcon(new ImageIcon("./images/buttons/Search.png")); // NOI18N
		searchButton.setText("Search");
		searchButton.setName("bSearch"); // NOI18N
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				searchVendors(evt);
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
		searchBorderPanel.add(searchButtonsPanel, gridBagConstraints);

		// Grid layout: labels in column 0 with fields in column 1, the spacer in column 2, email
		// and phone labels and fields in columns 3 and 4, and city in columns 6 and 7. Rows 0 and
		// 2 hold fields, and the spacer takes row 1.
		fieldsGridPanel.setLayout(new GridBagLayout());

		vendorNameLabel.setText("Vendor Name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(vendorNameLabel, gridBagConstraints);

		contactNameLabel.setText("Contact Name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(contactNameLabel, gridBagConstraints);

		contactField.setMaximumSize(new Dimension(200, 20));
		contactField.setMinimumSize(new Dimension(200, 20));
		contactField.setName("tfContact"); // NOI18N
		contactField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(contactField, gridBagConstraints);

		emailLabel.setText("Email");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(emailLabel, gridBagConstraints);

		phoneLabel.setText("Phone");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(phoneLabel, gridBagConstraints);

		emailField.setMaximumSize(new Dimension(200, 20));
		emailField.setMinimumSize(new Dimension(200, 20));
		emailField.setName("tfClientEmail"); // NOI18N
		emailField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(emailField, gridBagConstraints);

		phoneField.setMaximumSize(new Dimension(200, 20));
		phoneField.setMinimumSize(new Dimension(200, 20));
		phoneField.setName("tfPhone"); // NOI18N
		phoneField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(phoneField, gridBagConstraints);

		vendorNameField.setMaximumSize(new Dimension(200, 20));
		vendorNameField.setMinimumSize(new Dimension(200, 20));
		vendorNameField.setName("tfClientName"); // NOI18N
		vendorNameField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(vendorNameField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		fieldsGridPanel.add(fieldSpacer, gridBagConstraints);

		cityLabel.setText("City");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(cityLabel, gridBagConstraints);

		// Unlike the other fields, the city field fills its whole cell.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		fieldsGridPanel.add(cityField, gridBagConstraints);

		cityField.setMaximumSize(new Dimension(200, 20));
		cityField.setMinimumSize(new Dimension(200, 20));
		cityField.setName("tfCity"); // NOI18N
		cityField.setPreferredSize(new Dimension(200, 20));
		// Leaving the city field is the only point where a picked suggestion is turned into the
		// city search term.
		cityField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				onCityFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		searchBorderPanel.add(fieldsGridPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		searchBodyPanel.add(searchBorderPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		searchOuterPanel.add(searchBodyPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(15, 15, 15, 15);
		mainPanel.add(searchOuterPanel, gridBagConstraints);

		resultsPanel11.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
		resultsPanel11.setLayout(new GridBagLayout());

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

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		resultsPanel11.add(resultsHeaderPanel, gridBagConstraints);

		tableHolderPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
		tableHolderPanel.setLayout(new GridBagLayout());

		// vendorsTablePanel becomes centerPanel in the constructor, and the report table is built
		// on it.
		vendorsTablePanel.setName("tableClients"); // NOI18N
		vendorsTablePanel.setLayout(new BoxLayout(vendorsTablePanel, BoxLayout.LINE_AXIS));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		tableHolderPanel.add(vendorsTablePanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		resultsPanel11.add(tableHolderPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(0, 15, 15, 15);
		mainPanel.add(resultsPanel11, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(mainPanel, gridBagConstraints);

		// mainPanel was added with default relative constraints, so it also sits in cell 0,0. The
		// no-results panel shares that cell.
		noResultsPanel15.setLabel("There are no results for your search criteria...");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		getContentPane().add(noResultsPanel15, gridBagConstraints);

		actionButtonsPanel.setLayout(new GridBagLayout());

		newVendorButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
		newVendorButton.setForeground(new Color(35, 130, 165));
		newVendorButton.setIcon(new ImageIcon("./images/buttons/Person_add.png")); // NOI18N
		newVendorButton.setText("New Vendor");
		newVendorButton.setName("bNewClient"); // NOI18N
		newVendorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addVendor(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		actionButtonsPanel.add(newVendorButton, gridBagConstraints);

		importButton.setIcon(new ImageIcon("./images/buttons/Page_import.png")); // NOI18N
		importButton.setText("Import");
		importButton.setName("bImport"); // NOI18N
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				importVendors(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		actionButtonsPanel.add(importButton, gridBagConstraints);

		exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png")); // NOI18N
		exportButton.setText("Export");
		exportButton.setName("bExport"); // NOI18N
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exportVendors(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		actionButtonsPanel.add(exportButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		// In initComponents the action buttons go to row 2 of the content pane. The constructor
		// then hands the panel to resultsPanel.addComponent.
		getContentPane().add(actionButtonsPanel, gridBagConstraints);

		// pack sizes the dialog from the preferred sizes set above, such as the 200x20 fields.
		pack();
	}

	private void addVendor(ActionEvent evt) {
		// Opens the new-vendor form. The report reloads only when the form reports saved, so a
		// cancelled form leaves the table as it was.
		JDialogVendorData vd = new JDialogVendorData(this, true);
		vd.setVisible(true);
		if(vd.saved) {
			// The name comes from the dialog's own vendor object, because the new vendor has no
			// row in the table yet.
			glassPane.showMessage("You have successfully added the vendor \"" + (vd.vendor.getName()) + "\"!");
			tableModel.loadInBackground();
		}
	}

	private void importVendors(ActionEvent evt) {
		// The report reloads once setVisible returns, whatever the import did.
		new JDialogImportExcelEx(this, 3).setVisible(true);
		tableModel.loadInBackground();
	}

	private void exportVendors(ActionEvent evt) {
		// The default name is relative, so the chooser's starting suggestion is Vendors.xls in the
		// working directory.
		String filename = "Vendors.xls";
		File file = new File(filename);
		JFileChooser efc = new JFileChooser();
		efc.setSelectedFile(file);
		if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
			file = efc.getSelectedFile();	
			// An existing file is overwritten only when the question returns 0. Any other answer
			// returns without exporting.
			if (file.exists() && Messages.askQuestion(this, "The file already exists. Would you like to overwrite?", "Save file") != 0 )
				return;		
			try {
				// The ids of the current result rows are collected, so the file holds the vendors
				// the latest search matched, not every vendor.
				ArrayList<Integer> idList = new ArrayList<Integer>();
				for(int i=0; i < tableModel.getData().size(); i++){
					idList.add(tableModel.getRow(i).getId());
				}
				// Any exception from the export, for example a file held open by another program,
				// is reported through the error message below.
				Export.exportVendors(file, NameType.vendorFields, idList);
				glassPane.showMessage("Export complete!");
			} catch (Exception e) {
				glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
			}
		}		
	}

	private void searchVendors(ActionEvent evt) {
		// The terms are rebuilt from the fields before the reload, so the model always queries
		// what is on screen at the moment of the click.
		prepareSearchTerms();
		tableModel.loadInBackground();
	}                                           

	private void resetSearch(ActionEvent evt) {
		// Clearing the suggester fields through getSbTextField empties the text that
		// prepareSearchTerms reads.
		vendorNameField.getSbTextField().setText("");
		cityField.getSbTextField().setText("");
		contactField.setText("");
		emailField.setText("");
		phoneField.setText("");
		// The city term is cleared here because the field text is never read back into it.
		// prepareSearchTerms then makes it "%".
		searchCityName = "";
		searchStateName ="";
		prepareSearchTerms();
		tableModel.loadInBackground();
	}                    

	/**
	 * Reads the search fields and wraps each term in wildcards for the LIKE query.
	 */
	private void prepareSearchTerms() {
		// Null text is treated as empty. An empty field becomes "%", which matches any non-null
		// value, so blank fields do not narrow the search. In SQL a LIKE test on a NULL column is
		// not true, so rows with NULL in a filtered column are left out.
		searchName = vendorNameField.getSbTextField().getText();
		searchEmail = emailField.getText();
		searchContact = contactField.getText();
		searchPhone = phoneField.getText();

		if (searchName == null){ 
			searchName = ""; 
		}
		if (searchEmail == null){
			searchEmail = "";
		}
		if (searchContact == null){
			searchContact = "";
		}
		if (searchPhone == null){
			searchPhone = "";
		}
		// Wrapping gives a contains match: typing "acme" yields "%acme%", which matches "New Acme
		// Ltd" only if the database's LIKE ignores case.
		searchName = "%" + searchName + "%";
		searchEmail = "%" + searchEmail + "%";
		searchContact = "%" + searchContact + "%";
		searchPhone = "%" + searchPhone + "%";
		// The city term is the stored searchCityName, not the field text, so typing a city without
		// picking a suggestion leaves the previous term in force.
		searchCityName = "%" +searchCityName+"%"; 
	}

	private void onCityFocusLost(FocusEvent evt) {
		// With no picked item, the stored city and state stay as they were.
		AutosuggesterItem selectedItem = cityField.getSbTextField().getSelectedItem();
		if(selectedItem!=null){
			// The city suggester's items carry StateEntity objects. The cast depends on that.
			StateEntity aux = (StateEntity) selectedItem.getObj();
			searchCityName = aux.getCity();
			searchStateName = aux.getState();
			// The field shows "City, State", while only the bare city is used in the billing_city
			// match.
			cityField.setText(aux.getCity() + ", " + aux.getState());
		}
	}

	/**
	 * The report query: non-deleted vendors matching every search term, ordered by name. Each term
	 * is a LIKE pattern.
	 */
	static ArrayList<Record> findVendors(String searchName, String searchEmail, String searchContact,
			String searchPhone, String searchCityName) throws SQLException {
		// Static and given every term as an argument, so it reads no dialog state. The caller must
		// pass LIKE patterns and not raw text.
		ArrayList<Record> results = new ArrayList<Record>();
		// A new DAO is created on each call, using the shared connection from Common.connection.
		Dao<VendorEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), VendorEntity.class);

		// One fresh SelectArg per term, so a call never sees values bound by an earlier call.
		SelectArg selectName = new SelectArg();
		SelectArg selectEmail = new SelectArg();
		SelectArg selectContact = new SelectArg();
		SelectArg selectPhone = new SelectArg();
		SelectArg selectBCity = new SelectArg();


		// Every term is bound through SelectArg after prepare(), so user text is passed as
		// a parameter and never spliced into the SQL. Only rows with deleted = 'n' are
		// listed, matching the soft delete used in onRowDelete.
		PreparedQuery<VendorEntity> pq = dao.queryBuilder().orderByRaw(" lower(name) ASC ").where()
				.like("name", selectName).and().like("email", selectEmail).and().like("contact", selectContact).and().like("telephone", selectPhone).and().like("billing_city", selectBCity).and().eq("deleted", "n").prepare();
		selectName.setValue(searchName);
		selectEmail.setValue(searchEmail);
		selectContact.setValue(searchContact);
		selectPhone.setValue(searchPhone);
		selectBCity.setValue(searchCityName);
		List<VendorEntity> query = dao.query(pq);

		// Each entity becomes a ClientRecord in the fixed order id, name, contact, billing
		// address, email, telephone, details. The same order is used when onRowEdit rebuilds a
		// row.
		for (VendorEntity vendor : query) {
			results.add(new ClientRecord(
					vendor.getId(),
					vendor.getName(),
					vendor.getContact(),
					vendor.getBillingAddress(),
					vendor.getEmail(),
					vendor.getTelephone(),
					vendor.getDetails()));
		}
		return results;
	}

	/**
	 * Table model whose every load runs findVendors with the dialog's current search fields.
	 */
	public class ClientsReportModel extends ReportTableModel {
		public ClientsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
			// COLUMN_NAMES is passed both as the header names and as the column list.
			super(columnNames, columns, preferredColumnWidths, null, null);
		}
		@Override
		public ArrayList<Record> getData() {

			// If the query fails, the stack trace is printed and this empty list is returned, so
			// the report shows no rows instead of an error.
			ArrayList<Record> results = new ArrayList<Record>();
			try {
				results = findVendors(searchName, searchEmail, searchContact, searchPhone, searchCityName);
			}catch (SQLException ex) {
				ex.printStackTrace();
			}

			// Each load sends paging back to the first page.
			if (resultsPanel != null)
				resultsPanel.resetToFirstPageStructure();
			// The action buttons are installed again on the last column at each load, with the
			// Edit, Delete and View Vendor labels.
			if (reportTable != null && reportTable.getColumnCount() > 0) {
				new ButtonsClients(reportTable, reportTable.getColumnCount()-1, "Edit Vendor", "Delete Vendor", "View Vendor");
			}

			// reportTable is still null during any load that happens before the constructor
			// assigns it, so header renderers and widths are applied only on later loads. The last
			// (action) column keeps its own header.
			if (reportTable != null) {
				for (int i =0; i < reportTable.getColumnCount() - 1; i++)
					reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
				reportTable.applyPreferredColumnWidths();
			}

			return results;

		}
		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the last two columns can be edited. If the column count matches COLUMN_NAMES,
			// those are 6 ("Private Details") and 7 ("Action").
			return col == this.getColumnCount()-1 || col == this.getColumnCount()-2;
		}
	}

	/**
	 * Table that gives the private details column a multi-line editor saved to the database, and
	 * chooses renderers by column name.
	 */
	public class ClientsReportTable extends ReportTable {
		public ClientsReportTable(JPanel p) {
			super(p);
		}
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			// A new editor and listener are made on every call, even for columns that end up using
			// the parent's editor.
			MultiLineCellEditor mle = new MultiLineCellEditor(reportTable);
			mle.addCellEditorListener(new CellEditorListener() {
				public void editingStopped(ChangeEvent e) {
					try {
						MultiLineCellEditor mle = (MultiLineCellEditor)e.getSource();
						// The editor's row is mapped through getRealRow before the id is fetched,
						// the same mapping the row actions use.
						int id = ((ClientsReportModel)tableModel).getId(resultsPanel.getRealRow(mle.getRow()));
						Dao<VendorEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), VendorEntity.class);
						UpdateBuilder<VendorEntity, Integer> updateBuilder = dao.updateBuilder();

						// Only the details column of the one vendor whose id matches is changed.
						updateBuilder.updateColumnValue("details", mle.getCellEditorValue().toString());

						updateBuilder.where().eq("id", id);


						// The database is written before the cached row is touched. If this
						// throws, the cache keeps the old text.
						updateBuilder.update();


						tableModel.getRow(resultsPanel.getRealRow(mle.getRow())).values[5] = mle.getCellEditorValue().toString();

						tableModel.fireTableRowsUpdated(resultsPanel.getRealRow(mle.getRow()), resultsPanel.getRealRow(mle.getRow()));
					} catch (SQLException ex) {
						// If the update fails the trace is printed, the user is told, and the cached
						// row is left unchanged.
						ex.printStackTrace();
						glassPane.showError("This operation could not be completed!");
					}
				}
				public void editingCanceled(ChangeEvent e) {}
			});

			// The index is looked up by name, so it stays correct if COLUMN_NAMES is reordered.
			// With the current array it is 6.
			if (column == Arrays.asList(COLUMN_NAMES).indexOf("Private Details"))
				return mle;

			return super.getCellEditor(row, column);
		}
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// "Private Details" is shown with the multi-line renderer, matching the multi-line
			// editor above.
			if (Arrays.asList(COLUMN_NAMES).indexOf("Private Details") == column || Arrays.asList(COLUMN_NAMES).indexOf("Address") == column)
				return new BasicMultiLineCellRenderer(reportTable);

			// Vendor names get a left-aligned label. Every other column falls back to the parent
			// table's renderer.
			if (Arrays.asList(COLUMN_NAMES).indexOf("Vendor Name") == column)
				return new LeftCellLabel();

			return super.getCellRenderer(row, column);
		}
	}

}
