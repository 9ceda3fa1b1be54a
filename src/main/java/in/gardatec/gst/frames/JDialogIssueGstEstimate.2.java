package in.gardatec.gst.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.records.Record;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Although it is named as a dialog, this is a top-level JFrame. It also acts as an Observer, so
 * its update method is called by whatever Observable it is registered with.
 */
public class JDialogIssueGstEstimate extends JFrame implements Observer {

	private static final long serialVersionUID = -6150813528406401270L;

	private SBDatePicker issueDatePicker;
	private SBDatePicker dueDatePicker;
	private SBDatePicker poDatePicker;

	private ArrayList<Record> records = new ArrayList<>();
	/**
	 * This SQL fragment is appended to the suggester's query, so clients flagged deleted = 'n' are
	 * the only ones offered. The leading space and AND assume the fragment follows an existing
	 * condition.
	 */
	private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
	/**
	 * Same deleted-row filter as for clients, applied to products.
	 */
	private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
	private SBACTaxes taxSuggester = new SBACTaxes();
	private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);
	private JDialogIssueGstEstimate dialogInstance;
	private String currencySymbol;

	private Estimate currentEstimate = null;
	private LabelGlassPane glassPane = new LabelGlassPane();
	private boolean gstRegistered = false;
	public Estimate estimate = null;
	private SBACStates stateSuggester = new SBACStates(Common.connection, true);
	/**
	 * Upper bound for the discount percentage check below. It is built once instead of on every
	 * keystroke.
	 */
	private static final BigDecimal ONE_HUNDRED = new BigDecimal(100);
	private JButton moreOptionsButton;
	private JCheckBox addPaymentCheckBox;
	private JCheckBox advancePaymentCheckBox;
	private JCheckBox cessCheckBox;
	private JCheckBox hideShippingDateCheckBox;
	private JCheckBox activateKeralaCessCheckBox;
	private JCheckBox payPalCheckBox;
	private JCheckBox noDecimalQuantityCheckBox;
	private JCheckBox reverseChargeCheckBox;
	private JComboBox gstTypeComboBox;
	private JComboBox paymentTypeComboBox;
	private JComboBox poDateLabelComboBox;
	private JComboBox poNumberLabelComboBox;
	private JComboBox addressComboBox;
	private Box.Filler clientAddressSpacer;
	private Box.Filler clientEditSpacer;
	private Box.Filler totalsSpacer;
	private Box.Filler paymentSpacer;
	private Box.Filler paymentRowSpacer;
	private Box.Filler optionsSpacer;
	private Box.Filler notesSpacer;
	private JButton addButton;
	private JButton previewButton;
	private JCheckBox markDefaultCheckBox;
	private JCheckBox discountCheckBox;
	private JCheckBox shippingCheckBox;
	private JCheckBox roundOffCheckBox;
	private JLabel clientAddressLabel;
	private JLabel clientLabel;
	private JLabel totalLabel;
	private JLabel documentDataLabel;
	private JLabel paymentTypeLabel;
	private JLabel amountPaidLabel;
	private JLabel paymentNotesLabel;
	private JLabel descriptionLabel;
	private JLabel uomLabel;
	private JLabel privateNotesLabel;
	private JLabel placeOfSupplyLabel;
	private JLabel quantityLabel;
	private JLabel dateLabel;
	private JLabel validUntilLabel;
	private JLabel unitPriceLabel;
	private JLabel discountPercentLabel;
	private JLabel numberHelpLabel;
	private JLabel poNumberHelpLabel;
	private JLabel payPalHelpLabel;
	private JLabel numberSeparatorLabel;
	private JLabel shippingUnitLabel;
	private JLabel subtotalLabel;
	private JLabel productHelpLabel;
	private JLabel totalValueLabel;
	private JLabel subtotalValueLabel;
	private JPanel validUntilPanel;
	private JPanel datePanel;
	private JPanel productsPanel;
	private JPanel clientPanel;
	private JPanel documentNumberPanel;
	private JPanel datesPanel;
	private JPanel documentPanel;
	private JPanel contentPanel;
	private JPanel headerPanel;
	private JPanelNoResults noResultsPanel;
	private JPanel payPalPanel;
	private JPanel notesPanel;
	private JPanel productEntryPanel;
	private JPanel totalsPanel;
	private JPanel mainPanel;
	private JPanel documentDataPanel;
	private JScrollPane clientNotesScroll;
	private JScrollPane privateNotesScroll;
	private JScrollPane paymentNotesScroll;
	private JSeparator paymentSeparator;
	private JSeparator productsSeparator;
	private JSeparator totalsSeparator;
	private JTable productsTable;
	private JTextArea clientNotesArea;
	private JTextArea paymentNotesArea;
	private JTextArea privateNotesArea;
	private JTextField descriptionField;
	private JTextField discountField;
	private JTextField numberField;
	private JTextField numberPrefixField;
	private JTextField poNumberField;
	private JTextField unitPriceField;
	private JTextField quantityField;
	private JTextField shippingField;
	private JLabel addPaymentLinkLabel;
	private JLabel cessLabel;
	private JLabel documentNumberLabel;
	private JLabel editClientLabel;
	private JLabel quoteTypeLabel;
	private JLabel inclusiveTaxLabel;
	private JLabel clientNoteLabel;
	private JLabel poDateHelpLabel;
	private JLabel productLabel;
	private JLabel projectLabel;
	private JLabel shipToLabel;
	private JLabel shippingTaxLabel;
	private JLabel taxLabel;
	private JPanel numberPanel;
	private JPanel quoteTypePanel;
	private JPanel poDatePanel;
	private JPanel optionsPanel;
	private JPanel footerPanel;
	private SBACPanelTextField clientField;
	private SBACPanelTextField productField;
	private SBACPanelTextField shippingTaxField;
	private SBACPanelTextField supplyStateField;
	private SBACPanelTextField taxField;
	private SBACPanelTextField uomField;
	private JTextField paymentAmountField;
	private JTextField cessField;
	private JTextField payPalEmailField;
	private JTextField projectField;

	// Builds the dialog layout and wires the component listeners.
	private void initComponents() {//GEN-BEGIN:initComponents

		mainPanel = new JPanel();
		notesPanel = new JPanel();
		clientNoteLabel = new JLabel();
		privateNotesLabel = new JLabel();
		previewButton = new JButton();
		clientNotesScroll = new JScrollPane();
		clientNotesArea = new JTextArea();
		// Every edit to the client note, including programmatic setText, calls onNotesChanged. A
		// setText call produces a remove followed by an insert.
		clientNotesArea.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				onNotesChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				onNotesChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				onNotesChanged();
			}
		});

		privateNotesScroll = new JScrollPane();
		privateNotesArea = new JTextArea();
		markDefaultCheckBox = new JCheckBox();
		notesSpacer = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
		noResultsPanel = new JPanelNoResults();
		documentPanel = new JPanel();
		contentPanel = new JPanel();
		headerPanel = new JPanel();
		clientPanel = new JPanel();
		clientLabel = new JLabel();
		clientField = new SBACPanelTextField(clientSuggester, true, true);
		clientAddressLabel = new JLabel();
		editClientLabel = new JLabel();
		clientAddressSpacer = new Box.Filler(new Dimension(0, 50), new Dimension(0, 50), new Dimension(0, 50));
		clientEditSpacer = new Box.Filler(new Dimension(25, 0), new Dimension(25, 0), new Dimension(25, 0));
		placeOfSupplyLabel = new JLabel();
		supplyStateField = new SBACPanelTextField(stateSuggester, false, false);
		addressComboBox = new JComboBox<>();
		shipToLabel = new JLabel();
		documentNumberPanel = new JPanel();
		documentNumberLabel = new JLabel();
		poNumberField = new JTextField();
		poNumberHelpLabel = new JLabel();
		numberHelpLabel = new JLabel();
		poNumberLabelComboBox = new JComboBox<>();
		poDatePanel = new JPanel();
		poDateHelpLabel = new JLabel();
		poDateLabelComboBox = new JComboBox<>();
		numberPanel = new JPanel();
		numberField = new JTextField();
		numberPrefixField = new JTextField();
		numberSeparatorLabel = new JLabel();
		projectLabel = new JLabel();
		projectField = new JTextField();
		datesPanel = new JPanel();
		dateLabel = new JLabel();
		validUntilLabel = new JLabel();
		validUntilPanel = new JPanel();
		datePanel = new JPanel();
		hideShippingDateCheckBox = new JCheckBox();
		quoteTypePanel = new JPanel();
		quoteTypeLabel = new JLabel();
		gstTypeComboBox = new JComboBox<>();
		productEntryPanel = new JPanel();
		productLabel = new JLabel();
		productField = new SBACPanelTextField(productSuggester, true, true);
		quantityField = new JTextField();
		quantityLabel = new JLabel();
		unitPriceLabel = new JLabel();
		unitPriceField = new JTextField();
		taxLabel = new JLabel();
		taxField = new SBACPanelTextField(taxSuggester, true, true, true);
		addButton = new JButton();
		descriptionLabel = new JLabel();
		descriptionField = new JTextField();
		productHelpLabel = new JLabel();
		uomLabel = new JLabel();
		uomField = new SBACPanelTextField(uomAutosuggester, false, false, false);
		cessLabel = new JLabel();
		cessField = new JTextField();
		productsSeparator = new JSeparator();
		cessCheckBox = new JCheckBox();
		productsPanel = new JPanel();
		// The table is created before its model is set. Anything that depends on the column count
		// must wait until after the next line.
		productsTable = new ProductsTable();
		productsTable.setModel(new ProductsTableModel());

		// This must come after setModel, because the edit/delete column is taken as the model's
		// last column. With five columns it lands at index 4. The cast requires the table created
		// above to be an SBJTable.
		new EditDeleteButtonCell((SBJTable) productsTable, productsTable.getColumnCount() - 1, 1, true, true);

		footerPanel = new JPanel();
		totalsPanel = new JPanel();
		totalsSeparator = new JSeparator();
		subtotalLabel = new JLabel();
		subtotalValueLabel = new JLabel();
		totalLabel = new JLabel();
		totalValueLabel = new JLabel();
		// This fixed 300-pixel filler sets the width of the totals column. The separator above
		// matches it at 300.
		totalsSpacer = new Box.Filler(new Dimension(300, 0), new Dimension(300, 0), new Dimension(300, 0));
		inclusiveTaxLabel = new JLabel();
		optionsPanel = new JPanel();
		addPaymentCheckBox = new JCheckBox();
		paymentTypeLabel = new JLabel();
		paymentTypeComboBox = new JComboBox<>();
		amountPaidLabel = new JLabel();
		paymentAmountField = new JTextField();
		advancePaymentCheckBox = new JCheckBox();
		paymentNotesLabel = new JLabel();
		paymentNotesScroll = new JScrollPane();
		paymentNotesArea = new JTextArea();
		payPalPanel = new JPanel();
		payPalEmailField = new JTextField();
		payPalCheckBox = new JCheckBox();
		payPalHelpLabel = new JLabel();
		addPaymentLinkLabel = new JLabel();
		moreOptionsButton = new JButton();
		roundOffCheckBox = new JCheckBox();
		noDecimalQuantityCheckBox = new JCheckBox();
		paymentSeparator = new JSeparator();
		shippingUnitLabel = new JLabel();
		shippingCheckBox = new JCheckBox();
		shippingField = new JTextField();
		discountPercentLabel = new JLabel();
		discountField = new JTextField();
		discountCheckBox = new JCheckBox();
		paymentSpacer = new Box.Filler(new Dimension(0, 70), new Dimension(0, 70), new Dimension(0, 70));
		paymentRowSpacer = new Box.Filler(new Dimension(0, 30), new Dimension(0, 30), new Dimension(0, 30));
		optionsSpacer = new Box.Filler(new Dimension(0, 15), new Dimension(0, 15), new Dimension(0, 15));
		reverseChargeCheckBox = new JCheckBox();
		shippingTaxLabel = new JLabel();
		// The shipping tax field shares the same suggester instance as the line tax field. Both
		// therefore offer the same tax list.
		shippingTaxField = new SBACPanelTextField(taxSuggester, true, true, true);
		activateKeralaCessCheckBox = new JCheckBox();
		documentDataPanel = new JPanel();
		documentDataLabel = new JLabel();

		// Closing disposes only this window. windowClosing below still runs before the dispose.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("New Quotation");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				onWindowClosing(evt);
			}
		});

		getContentPane().setLayout(new GridBagLayout());

		mainPanel.setBackground(new Color(229, 235, 242));
		mainPanel.setLayout(new GridBagLayout());

		notesPanel.setBackground(new Color(229, 235, 242));
		notesPanel.setLayout(new GridBagLayout());

		clientNoteLabel.setText("Note for Client");

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		notesPanel.add(clientNoteLabel, gridBagConstraints);

		privateNotesLabel.setText("Private Notes (not shown to client)");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		notesPanel.add(privateNotesLabel, gridBagConstraints);

		// Style 1 is Font.BOLD and style 0 is Font.PLAIN. The same numeric styles are used
		// throughout this method.
		previewButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
		previewButton.setForeground(new Color(35, 130, 165));
		// The icon path is relative to the working directory, so the image only loads when the
		// program is started from its install folder.
		previewButton.setIcon(new ImageIcon("./images/buttons/ico_right.png")); // NOI18N
		previewButton.setText("Preview Document");
		previewButton.setName("bPreview"); // NOI18N
		previewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				previewDocument(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
		gridBagConstraints.weightx = 0.1;
		notesPanel.add(previewButton, gridBagConstraints);

		clientNotesScroll.setBorder(null);
		clientNotesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		clientNotesArea.setColumns(30);
		clientNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
		clientNotesArea.setLineWrap(true);
		clientNotesArea.setRows(5);
		clientNotesArea.setWrapStyleWord(true);
		clientNotesArea.setName("taNotes1"); // NOI18N
		clientNotesScroll.setViewportView(clientNotesArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		notesPanel.add(clientNotesScroll, gridBagConstraints);

		privateNotesScroll.setBorder(null);
		privateNotesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		privateNotesArea.setColumns(30);
		privateNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
		privateNotesArea.setLineWrap(true);
		privateNotesArea.setRows(5);
		privateNotesArea.setWrapStyleWord(true);
		privateNotesArea.setName("taNotes2"); // NOI18N
		privateNotesScroll.setViewportView(privateNotesArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		notesPanel.add(privateNotesScroll, gridBagConstraints);

		markDefaultCheckBox.setText("Mark as default");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		notesPanel.add(markDefaultCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		notesPanel.add(notesSpacer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 16, 15, 16);
		mainPanel.add(notesPanel, gridBagConstraints);

		// Default constraints place the panel at the next relative cell with no weight or fill.
		mainPanel.add(noResultsPanel, new GridBagConstraints());

		documentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
		documentPanel.setLayout(new GridBagLayout());

		contentPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
		contentPanel.setLayout(new GridBagLayout());

		headerPanel.setLayout(new GridBagLayout());

		clientPanel.setLayout(new GridBagLayout());

		clientLabel.setText("Client");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientLabel, gridBagConstraints);

		clientField.setName("tfClient"); // NOI18N
		clientField.setPreferredSize(new Dimension(200, 20));
		clientField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				onClientFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientField, gridBagConstraints);

		clientAddressLabel.setVerticalAlignment(SwingConstants.TOP);
		clientAddressLabel.setMaximumSize(new Dimension(280, 60));
		clientAddressLabel.setMinimumSize(new Dimension(280, 60));
		clientAddressLabel.setPreferredSize(new Dimension(280, 60));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientAddressLabel, gridBagConstraints);

		editClientLabel.setIcon(new ImageIcon("./images/buttons/Pencil.png")); // NOI18N
		editClientLabel.setToolTipText("Edit client");
		editClientLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		editClientLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				openClientDialog(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(editClientLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		clientPanel.add(clientAddressSpacer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		clientPanel.add(clientEditSpacer, gridBagConstraints);

		placeOfSupplyLabel.setText("Place of Supply");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(placeOfSupplyLabel, gridBagConstraints);

		supplyStateField.setMinimumSize(new Dimension(200, 20));
		supplyStateField.setName("tfState"); // NOI18N
		supplyStateField.setPreferredSize(new Dimension(200, 20));

		supplyStateField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent evt) {
				onStateFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(supplyStateField, gridBagConstraints);

		addressComboBox.setMinimumSize(new Dimension(200, 40));
		addressComboBox.setPreferredSize(new Dimension(200, 40));
		addressComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onShipToChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(addressComboBox, gridBagConstraints);

		shipToLabel.setText("Ship to");
		shipToLabel.setToolTipText("");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(shipToLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		headerPanel.add(clientPanel, gridBagConstraints);

		documentNumberPanel.setLayout(new GridBagLayout());

		documentNumberLabel.setText("Document Number");
		documentNumberLabel.setMaximumSize(new Dimension(110, 20));
		documentNumberLabel.setMinimumSize(new Dimension(110, 20));
		documentNumberLabel.setPreferredSize(new Dimension(110, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(documentNumberLabel, gridBagConstraints);

		// This name is shared with numberField and projectField. A lookup by component name cannot
		// tell these three apart.
		poNumberField.setName("tfNumber"); // NOI18N
		poNumberField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberField, gridBagConstraints);

		poNumberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		poNumberHelpLabel.setToolTipText("The Purchase Order Number entered here will appear on your quotation");
		poNumberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		poNumberHelpLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent evt) {
				resumeToolTipsOnTaxExit(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				suspendToolTipsOnTaxEntry(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberHelpLabel, gridBagConstraints);

		numberHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		numberHelpLabel.setToolTipText("You may change the suggested quotation number according to your preferences");
		numberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		numberHelpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent evt) {
				suspendToolTipsOnEntry(evt);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				resumeToolTipsOnExit(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(numberHelpLabel, gridBagConstraints);

		poNumberLabelComboBox.setModel(new DefaultComboBoxModel<>(Estimate.poNumberLabels));
		poNumberLabelComboBox.setMaximumSize(new Dimension(110, 20));
		poNumberLabelComboBox.setMinimumSize(new Dimension(110, 20));
		poNumberLabelComboBox.setPreferredSize(new Dimension(110, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberLabelComboBox, gridBagConstraints);

		poDatePanel.setMinimumSize(new Dimension(80, 20));
		poDatePanel.setName("tfData"); // NOI18N
		poDatePanel.setPreferredSize(new Dimension(80, 20));
		poDatePanel.setLayout(new BoxLayout(poDatePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		// ipadx adds 120 pixels on top of the panel's 80-pixel minimum width. This gives room for
		// the date picker that is placed inside the panel.
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poDatePanel, gridBagConstraints);

		poDateHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		poDateHelpLabel.setToolTipText("The Purchase Order Date entered here will appear on your invoice");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poDateHelpLabel, gridBagConstraints);

		poDateLabelComboBox.setModel(new DefaultComboBoxModel<>(Estimate.poDateLabels));
		poDateLabelComboBox.setMaximumSize(new Dimension(110, 20));
		poDateLabelComboBox.setMinimumSize(new Dimension(110, 20));
		poDateLabelComboBox.setPreferredSize(new Dimension(110, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(poDateLabelComboBox, gridBagConstraints);

		numberPanel.setLayout(new GridBagLayout());

		numberField.setName("tfNumber"); // NOI18N
		numberField.setPreferredSize(new Dimension(95, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		numberPanel.add(numberField, gridBagConstraints);

		numberPrefixField.setPreferredSize(new Dimension(95, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		numberPanel.add(numberPrefixField, gridBagConstraints);

		numberSeparatorLabel.setMaximumSize(new Dimension(8, 20));
		numberSeparatorLabel.setMinimumSize(new Dimension(8, 20));
		numberSeparatorLabel.setPreferredSize(new Dimension(8, 20));
		numberSeparatorLabel.setRequestFocusEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 2, 0, 0);
		numberPanel.add(numberSeparatorLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(numberPanel, gridBagConstraints);

		projectLabel.setText("Project");
		projectLabel.setMaximumSize(new Dimension(110, 20));
		projectLabel.setMinimumSize(new Dimension(110, 20));
		projectLabel.setPreferredSize(new Dimension(110, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(projectLabel, gridBagConstraints);

		projectField.setName("tfNumber"); // NOI18N
		projectField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentNumberPanel.add(projectField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		headerPanel.add(documentNumberPanel, gridBagConstraints);

		datesPanel.setLayout(new GridBagLayout());

		dateLabel.setText("Date");
		dateLabel.setMaximumSize(new Dimension(100, 14));
		dateLabel.setMinimumSize(new Dimension(100, 14));
		dateLabel.setPreferredSize(new Dimension(100, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(dateLabel, gridBagConstraints);

		validUntilLabel.setText("Valid Until");
		validUntilLabel.setMaximumSize(new Dimension(100, 14));
		validUntilLabel.setMinimumSize(new Dimension(100, 14));
		validUntilLabel.setPreferredSize(new Dimension(100, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(validUntilLabel, gridBagConstraints);

		validUntilPanel.setMinimumSize(new Dimension(80, 20));
		validUntilPanel.setName("tfData"); // NOI18N
		// The preferred width of 10 is smaller than the 80 minimum. The actual width comes from
		// the minimum plus the 120-pixel ipadx.
		validUntilPanel.setPreferredSize(new Dimension(10, 20));
		validUntilPanel.setLayout(new BoxLayout(validUntilPanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(validUntilPanel, gridBagConstraints);

		datePanel.setMinimumSize(new Dimension(80, 20));
		datePanel.setName("tfData"); // NOI18N
		datePanel.setPreferredSize(new Dimension(10, 20));
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(datePanel, gridBagConstraints);

		hideShippingDateCheckBox.setText("Hide Shipping Date on Document");
		// Starts hidden and is shown only if other code makes it visible.
		hideShippingDateCheckBox.setVisible(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 2, 5, 5);
		datesPanel.add(hideShippingDateCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		headerPanel.add(datesPanel, gridBagConstraints);

		quoteTypePanel.setLayout(new GridBagLayout());
		// The Goods/Service selector starts hidden. Its item listener still fires if the selection
		// is changed in code.
		quoteTypePanel.setVisible(false);

		quoteTypeLabel.setText("Quote type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		quoteTypePanel.add(quoteTypeLabel, gridBagConstraints);

		// The item listener fires twice per change, once for DESELECTED and once for SELECTED.
		// onQuoteTypeChanged receives both events.
		gstTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Goods", "Service" }));
		gstTypeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onQuoteTypeChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		quoteTypePanel.add(gstTypeComboBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		headerPanel.add(quoteTypePanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		contentPanel.add(headerPanel, gridBagConstraints);

		productEntryPanel.setLayout(new GridBagLayout());

		productLabel.setText("Product");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(productLabel, gridBagConstraints);

		productField.setName("tfProductService"); // NOI18N
		productField.setPreferredSize(new Dimension(250, 20));
		productField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				onFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(productField, gridBagConstraints);

		quantityField.setMinimumSize(new Dimension(80, 20));
		quantityField.setName("tfQTY"); // NOI18N
		quantityField.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(quantityField, gridBagConstraints);

		quantityLabel.setText("QTY");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(quantityLabel, gridBagConstraints);

		unitPriceLabel.setText("Unit Price");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(unitPriceLabel, gridBagConstraints);

		unitPriceField.setMinimumSize(new Dimension(80, 20));
		unitPriceField.setName("tfPrice"); // NOI18N
		unitPriceField.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(unitPriceField, gridBagConstraints);

		taxLabel.setText("Tax");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(taxLabel, gridBagConstraints);

		taxField.setMinimumSize(new Dimension(85, 20));
		taxField.setName("tfTax"); // NOI18N
		taxField.setPreferredSize(new Dimension(85, 20));
		taxField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent evt) {
				focusDefaultControl(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(taxField, gridBagConstraints);

		addButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
		addButton.setText("ADD");
		addButton.setName("bAdd"); // NOI18N
		// discountCheckBox has already been constructed above. If it were still null here, the
		// focus hint would point to nothing.
		addButton.setNextFocusableComponent(discountCheckBox);
		// A mouse click fires both this handler and the action listener below. mousePressed runs
		// first, on press, and actionPerformed follows on release. Keyboard activation, such as
		// Space, fires only the action listener.
		addButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				addProductToTable(evt);
			}
		});
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				addProduct(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 9;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(addButton, gridBagConstraints);

		descriptionLabel.setText("Description");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(descriptionLabel, gridBagConstraints);

		descriptionField.setMinimumSize(new Dimension(200, 20));
		descriptionField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(descriptionField, gridBagConstraints);

		productHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		productHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
		productHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		productHelpLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent evt) {
				resumeToolTipsOnCheckExit(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				suspendToolTipsOnCheckEntry(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(productHelpLabel, gridBagConstraints);

		uomLabel.setText("UoM");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(uomLabel, gridBagConstraints);

		uomField.setMinimumSize(new Dimension(95, 20));
		uomField.setName("tfTax"); // NOI18N
		uomField.setPreferredSize(new Dimension(95, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(uomField, gridBagConstraints);

		cessLabel.setText("CESS (%)");
		// The CESS label and field start hidden. The Show CESS checkbox is the visible control
		// that relates to them.
		cessLabel.setVisible(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(cessLabel, gridBagConstraints);

		cessField.setMinimumSize(new Dimension(65, 20));
		cessField.setPreferredSize(new Dimension(65, 20));
		cessField.setVisible(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		productEntryPanel.add(cessField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		contentPanel.add(productEntryPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		contentPanel.add(productsSeparator, gridBagConstraints);

		// GridBagLayout ignores maximum sizes, so this limit only applies if the panel is placed
		// in a layout that honours them.
		productsPanel.setMaximumSize(new Dimension(0, 500));
		productsPanel.setLayout(new BoxLayout(productsPanel, BoxLayout.Y_AXIS));

		productsTable.setName("tTableProducts"); // NOI18N
		productsPanel.add(productsTable);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		contentPanel.add(productsPanel, gridBagConstraints);

		footerPanel.setLayout(new GridBagLayout());

		totalsPanel.setLayout(new GridBagLayout());

		totalsSeparator.setPreferredSize(new Dimension(300, 5));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		totalsPanel.add(totalsSeparator, gridBagConstraints);

		subtotalLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		totalsPanel.add(subtotalLabel, gridBagConstraints);

		subtotalValueLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		totalsPanel.add(subtotalValueLabel, gridBagConstraints);

		totalLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
		totalLabel.setForeground(new Color(35, 130, 165));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		// The negative top inset pulls the total row up against the separator and spacer above it.
		gridBagConstraints.insets = new Insets(-5, 5, 5, 5);
		totalsPanel.add(totalLabel, gridBagConstraints);

		totalValueLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
		totalValueLabel.setForeground(new Color(35, 130, 165));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(-5, 5, 5, 10);
		totalsPanel.add(totalValueLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		totalsPanel.add(totalsSpacer, gridBagConstraints);

		inclusiveTaxLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		inclusiveTaxLabel.setText("<html><i>* Inclusive of Taxes</i></html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		totalsPanel.add(inclusiveTaxLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		footerPanel.add(totalsPanel, gridBagConstraints);

		optionsPanel.setLayout(new GridBagLayout());

		addPaymentCheckBox.setText("Add Payment");
		addPaymentCheckBox.setMaximumSize(new Dimension(170, 23));
		addPaymentCheckBox.setMinimumSize(new Dimension(170, 23));
		addPaymentCheckBox.setName("cbIsPaid"); // NOI18N
		addPaymentCheckBox.setPreferredSize(new Dimension(170, 23));
		addPaymentCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onRecalculateClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(addPaymentCheckBox, gridBagConstraints);

		paymentTypeLabel.setText("Payment Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentTypeLabel, gridBagConstraints);

		paymentTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Cash", "Cash memo", "Credit Card", "Check", "Cheque",
				"Bank Transfer", "Pay slip", "Other" }));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentTypeComboBox, gridBagConstraints);

		amountPaidLabel.setText("Amount Paid");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(amountPaidLabel, gridBagConstraints);

		paymentAmountField.setMinimumSize(new Dimension(50, 20));
		paymentAmountField.setPreferredSize(new Dimension(75, 20));
		paymentAmountField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				// The amount paid only changes what is displayed, so the totals are refreshed
				// without being recalculated.
				updateTotals();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateTotals();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateTotals();
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentAmountField, gridBagConstraints);

		// Payments are treated as advance payments by default, unless the user clears this box.
		advancePaymentCheckBox.setSelected(true);
		advancePaymentCheckBox.setText("Add as Advance Payment");
		advancePaymentCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onExtraChargeToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(advancePaymentCheckBox, gridBagConstraints);

		paymentNotesLabel.setText("Notes");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentNotesLabel, gridBagConstraints);

		paymentNotesScroll.setBorder(null);
		paymentNotesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		paymentNotesScroll.setPreferredSize(new Dimension(150, 50));

		paymentNotesArea.setColumns(30);
		paymentNotesArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
		paymentNotesArea.setLineWrap(true);
		paymentNotesArea.setRows(3);
		paymentNotesArea.setWrapStyleWord(true);
		paymentNotesArea.setName("taNotes1"); // NOI18N
		paymentNotesScroll.setViewportView(paymentNotesArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(paymentNotesScroll, gridBagConstraints);

		payPalPanel.setLayout(new GridBagLayout());

		payPalEmailField.setMinimumSize(new Dimension(215, 20));
		payPalEmailField.setPreferredSize(new Dimension(215, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		payPalPanel.add(payPalEmailField, gridBagConstraints);

		payPalCheckBox.setText("Get Paid Online (PayPal)");
		payPalCheckBox.setMaximumSize(new Dimension(170, 23));
		payPalCheckBox.setMinimumSize(new Dimension(170, 23));
		payPalCheckBox.setName("cbIsPaid"); // NOI18N
		payPalCheckBox.setPreferredSize(new Dimension(170, 23));
		payPalCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onRefreshClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		payPalPanel.add(payPalCheckBox, gridBagConstraints);

		payPalHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		// The HTML wrapper lets the tooltip break onto two lines at the br tag.
		payPalHelpLabel.setToolTipText("<html> In order to receive faster payment via PayPal, insert your PayPal account email address here.  <br>A direct link to this secure online payment system will be available on your invoice. </html>");
		payPalHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		payPalHelpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent evt) {
				resumeToolTipsOnPayExit(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				suspendToolTipsOnPayEntry(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		payPalPanel.add(payPalHelpLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		optionsPanel.add(payPalPanel, gridBagConstraints);

		addPaymentLinkLabel.setText("<html><a href=\"url\">Add Payment</a></html>");
		addPaymentLinkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		addPaymentLinkLabel.setMinimumSize(new Dimension(64, 14));
		addPaymentLinkLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				openPaymentDialog(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 5);
		optionsPanel.add(addPaymentLinkLabel, gridBagConstraints);

		moreOptionsButton.setText("More Options");
		moreOptionsButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
		moreOptionsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				openDocumentOptions(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 13, 5, 5);
		optionsPanel.add(moreOptionsButton, gridBagConstraints);

		roundOffCheckBox.setText("Round off the total (no decimals)");
		// The round-off and no-decimal-quantity options start hidden. Their item listeners still
		// react to programmatic selection.
		roundOffCheckBox.setVisible(false);
		roundOffCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onRoundOffChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(roundOffCheckBox, gridBagConstraints);

		noDecimalQuantityCheckBox.setText("Do not use decimal places for Quantity");
		noDecimalQuantityCheckBox.setVisible(false);
		noDecimalQuantityCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onNoDecimalQuantityChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(noDecimalQuantityCheckBox, gridBagConstraints);

		paymentSeparator.setMaximumSize(new Dimension(291, 2));
		paymentSeparator.setMinimumSize(new Dimension(291, 2));
		paymentSeparator.setPreferredSize(new Dimension(291, 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		optionsPanel.add(paymentSeparator, gridBagConstraints);

		shippingUnitLabel.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
		shippingUnitLabel.setMaximumSize(new Dimension(11, 20));
		shippingUnitLabel.setMinimumSize(new Dimension(11, 20));
		shippingUnitLabel.setPreferredSize(new Dimension(11, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 65, 0, 0);
		optionsPanel.add(shippingUnitLabel, gridBagConstraints);

		shippingCheckBox.setText("Add Shipping and Packaging costs");
		// Clearing the size hints lets the checkbox size itself to its text, unlike the fixed-size
		// checkboxes around it.
		shippingCheckBox.setMaximumSize(null);
		shippingCheckBox.setMinimumSize(null);
		shippingCheckBox.setPreferredSize(null);
		shippingCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onTaxToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(shippingCheckBox, gridBagConstraints);

		shippingField.setMinimumSize(new Dimension(85, 20));
		shippingField.setPreferredSize(new Dimension(85, 20));
		shippingField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				// Shipping changes the totals but not the per-row taxes, so only calculateTotals
				// and then updateTotals run here.
				calculateTotals();
				updateTotals();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				calculateTotals();
				updateTotals();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				calculateTotals();
				updateTotals();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(shippingField, gridBagConstraints);

		discountPercentLabel.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
		discountPercentLabel.setText("%");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 65, 0, 0);
		optionsPanel.add(discountPercentLabel, gridBagConstraints);

		discountField.setMinimumSize(new Dimension(50, 20));
		discountField.setPreferredSize(new Dimension(50, 20));
		// Recalculates on every edit and pulls an out-of-range percentage back into 0..100
		discountField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				// Row taxes are recalculated before totals, and totals before the labels are
				// refreshed. The totals read the row values, so reversing this order would show
				// stale figures. The recalculation uses the raw value before it is clamped, which
				// means a value such as 150 is briefly applied.
				calculateRowTaxes();
				calculateTotals();
				updateTotals();
				try {
					// Text that BigDecimal cannot parse throws, and the empty catch below ignores
					// it. Typical cases are an empty field, a lone "-" or a trailing "e". The
					// field then stays as typed, with no warning and no clamping.
					final BigDecimal percentage = new BigDecimal(discountField.getText());
					// The accepted range is 0 to 100 inclusive. A value of exactly 0 or 100 passes
					// without a warning, even though the message text says "greater than 0".
					if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(ONE_HUNDRED) > 0) {
						Messages.showWarningMessage(dialogInstance,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						// Changing the field's text inside its own document listener is not
						// allowed in Swing and throws an IllegalStateException, so the correction
						// is deferred until the current notification has finished.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								// The clamped values 0.00 and 100.00 are inside the range. The
								// setText call fires this listener again, but the new value raises
								// no warning and schedules no further correction, so the listener
								// cannot loop.
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									// setText replaces the whole text, firing removeUpdate and
									// then insertUpdate. Each of those runs the full recalculation
									// again, this time with the clamped value.
									discountField.setText("0.00");
									// Selecting the clamped text lets the next keystroke overwrite
									// it instead of appending to it.
									discountField.selectAll();
								}
								if (percentage.compareTo(ONE_HUNDRED) > 0) {
									discountField.setText("100.00");
									discountField.selectAll();
								}
							}
						});
					}

				} catch (Exception ex) {
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				// Same recalculate-then-clamp sequence as insertUpdate. Deleting characters can
				// also push the value out of range; for example, removing the decimal point from
				// "10.50" leaves "1050".
				calculateRowTaxes();
				calculateTotals();
				updateTotals();
				try {
					final BigDecimal percentage = new BigDecimal(discountField.getText());
					if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(ONE_HUNDRED) > 0) {
						Messages.showWarningMessage(dialogInstance,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									discountField.setText("0.00");
									discountField.selectAll();
								}
								if (percentage.compareTo(ONE_HUNDRED) > 0) {
									discountField.setText("100.00");
									discountField.selectAll();
								}
							}
						});
					}

				} catch (Exception ex) {
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				// Same sequence as insertUpdate. Plain-text documents rarely send attribute
				// changes, but the handler is kept identical so that every kind of edit is treated
				// the same way.
				calculateRowTaxes();
				calculateTotals();
				updateTotals();
				try {
					final BigDecimal percentage = new BigDecimal(discountField.getText());
					if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(ONE_HUNDRED) > 0) {
						Messages.showWarningMessage(dialogInstance,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									discountField.setText("0.00");
									discountField.selectAll();
								}
								if (percentage.compareTo(ONE_HUNDRED) > 0) {
									discountField.setText("100.00");
									discountField.selectAll();
								}
							}
						});
					}

				} catch (Exception ex) {
				}

			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(discountField, gridBagConstraints);

		discountCheckBox.setText("Discount on ALL");
		discountCheckBox.setMaximumSize(new Dimension(120, 23));
		discountCheckBox.setMinimumSize(new Dimension(120, 23));
		discountCheckBox.setPreferredSize(new Dimension(120, 23));
		discountCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onDiscountToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(discountCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		// This filler spans rows 11 and 12 to keep the payment area at least 70 pixels tall. It
		// does this even when the payment controls there are hidden.
		gridBagConstraints.gridheight = 2;
		optionsPanel.add(paymentSpacer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		optionsPanel.add(paymentRowSpacer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		optionsPanel.add(optionsSpacer, gridBagConstraints);

		reverseChargeCheckBox.setText("Subject to Reverse Charges");
		reverseChargeCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onReverseChargeChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(reverseChargeCheckBox, gridBagConstraints);

		shippingTaxLabel.setText("Shipping tax");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(shippingTaxLabel, gridBagConstraints);

		shippingTaxField.setMinimumSize(new Dimension(85, 20));
		shippingTaxField.setName("tfTax"); // NOI18N
		shippingTaxField.setPreferredSize(new Dimension(85, 20));
		shippingTaxField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent evt) {
				onShippingTaxFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(shippingTaxField, gridBagConstraints);

		cessCheckBox.setText("Show CESS");
		cessCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onCessToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(cessCheckBox, gridBagConstraints);

		// The Kerala cess option starts hidden and is toggled only through its action listener.
		activateKeralaCessCheckBox.setVisible(false);
		activateKeralaCessCheckBox.setText("Activate Kerala 1% Cess");
		activateKeralaCessCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onKeralaCessToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		optionsPanel.add(activateKeralaCessCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		footerPanel.add(optionsPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		contentPanel.add(footerPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		documentPanel.add(contentPanel, gridBagConstraints);

		// The bottom edge is 0 so this header strip sits on the content panel's own border without
		// a doubled line.
		documentDataPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
		documentDataPanel.setLayout(new GridBagLayout());

		documentDataLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		documentDataLabel.setText("Document Data");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		documentDataPanel.add(documentDataLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		documentPanel.add(documentDataPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(15, 15, 0, 15);
		mainPanel.add(documentPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(mainPanel, gridBagConstraints);

		// pack sizes the frame to the preferred sizes set above. It must come after every
		// component has been added.
		pack();
	}//GEN-END:initComponents
}
