/*
 * Runs the Swing dialog that creates a new purchase order, edits a saved one or starts a copy of
 * one. Entered lines live in the records list, which the products table model returns as its data.
 * Each path that adds or changes a line (addProduct, onEditClicked, recalculateRecords,
 * loadForEdit, loadForCopy) splits the line into a net value and a tax value, by tax type and by
 * the inclusive/exclusive combo. updateTotals rebuilds the summary labels and the subtotal, tax
 * and extra-discount fields from those records plus shipping, total discount and round-off.
 * previewDocument validates the form, builds a PurchaseOrder bean with its lines and passes it to
 * ReportGenerator.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.CompanyDetails;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.PurchaseOrderProduct;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.PurchaseOrderEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.frames.records.InvoiceProductRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBStringUtils;

/**
 * Implements Observer so the vendor suggester's text field can report, through update(), when a
 * vendor becomes selected or cleared. The dialog then shows or hides the pencil icon that opens
 * the vendor editor.
 */
public class JDialogIssuePurchaseOrder extends JDialog implements Observer {

	private static final long serialVersionUID = -3338249237796497063L;

	/**
	 * The three pickers are created in configure, not in initComponents, and are added to the
	 * placeholder panels built there. Any code that runs before configure must not touch them.
	 */
	private SBDatePicker issueDatePicker;
	private SBDatePicker validUntilPicker;
	private SBDatePicker poDatePicker;

	/**
	 * The single store of order lines. ProductsTableModel.getData returns this same list, so
	 * adding to it here and then firing a table event is how a new row appears. Every total in
	 * updateTotals is summed from it.
	 */
	private ArrayList<Record> records = new ArrayList<Record>();

	/**
	 * The SQL fragment narrows the vendor suggestions to rows whose deleted flag is 'n'.
	 * Soft-deleted vendors are therefore never offered, although the dialog can still be opened on
	 * an order that references one.
	 */
	private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
	/**
	 * Same filter as the vendor suggester. Products saved with deleted = 'y' (for example, one-off
	 * items from addProduct when saving is declined) stay out of the suggestions.
	 */
	private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
	private SBACTaxes taxSuggester = new SBACTaxes();
	private SBACUoM uomSuggester = new SBACUoM(Common.connection);

	/**
	 * Set to this in configure. Anonymous classes and inner listener classes use it as the parent
	 * for message boxes and child dialogs, where a bare this would mean the inner object.
	 */
	private JDialogIssuePurchaseOrder ownerDialog;

	/**
	 * Number of decimal places for prices, values, taxes and (unless no-decimal quantity is
	 * chosen) quantities. Constructors overwrite the default 2 from the latest flag or from the
	 * edited order's flag. If that lookup throws, 2 stays in force.
	 */
	private int decimals = 2;

	/**
	 * Holds the ToolTipManager initial delay seen before a help icon forced it to 0, so that
	 * leaving the icon can restore it. All three help icons share this one field.
	 */
	private int savedToolTipDelay = 0;

	/**
	 * Reloaded by loadCompanyDetails and again at the start of previewDocument. A null here blocks
	 * preview with an error and leaves the currency symbol empty.
	 */
	private CompanyDetails companyDetails = null;
	/**
	 * Sum of line tax values minus line discount amounts, as computed by updateTotals.
	 * previewDocument reads it, so its value is only as fresh as the last updateTotals call.
	 */
	private BigDecimal totalTax;
	/**
	 * Sum of line values plus line discount amounts, that is, net values before the per-line
	 * discount. updateTotals resets it to zero on each call.
	 */
	private BigDecimal subtotal;
	/**
	 * Zero or negative. updateTotals stores the total-discount percentage applied to subtotal plus
	 * tax with its sign flipped, so adding it to the total subtracts the discount.
	 */
	private BigDecimal extraDiscount;
	private BigDecimal taxSum;
	private String currencySymbol;

	/**
	 * Non-null only when an existing order is edited. The copy constructors leave it null, so a
	 * copy is validated and saved like a new order.
	 */
	private PurchaseOrder editedOrder = null;

	private LabelGlassPane glassPane = new LabelGlassPane();

	/**
	 * Id of the order being edited. It stays 0 for new orders and copies, and isEdit relies on
	 * that. previewDocument copies it into the bean and only carries over the sent state when it
	 * is non-zero.
	 */
	private Integer formerId = 0;
	/**
	 * Number of the edited order. The duplicate-number warning in previewDocument is skipped when
	 * the field still holds this value. New orders start with a value that a typed number is
	 * unlikely to match.
	 */
	private String originalNumber = "purchaseOrder";
	/**
	 * Read from PurchaseOrder.isPoNumberingUsed in configure. When true, focus leaving the vendor
	 * field goes to the PO number field instead of the product field.
	 */
	private boolean numberingManual = false;
	/**
	 * Public so the caller can read the bean last built by previewDocument after the dialog
	 * closes. onWindowClosing resets it to null on every close attempt.
	 */
	public PurchaseOrder savedOrder = null;

	/**
	 * The stored default vendor note, shown in the notes area at start-up.
	 * updateDefaultNoteCheckbox ticks "Mark as default" only while the notes text equals this
	 * value exactly.
	 */
	private String defaultNote = Common.config.getFlag("default_purch_order_note");
	/**
	 * Document settings (shipping, round-off, inclusive tax, labels, fiscal-year options).
	 * loadFlagSettings fills it from the latest saved flag, or from the edited order's flag when
	 * editing.
	 */
	private FlagEntity flag;

	/**
	 * Last seen states of the two hidden option checkboxes. Item listeners compare against them so
	 * repeated events with the same state do not redo the work.
	 */
	private boolean lastNoDecimalQty = false;
	private boolean lastRoundOff = false;

	/**
	 * Passed unchanged to JDialogDocumentOptions when More Options is pressed.
	 */
	private boolean optionsFlag = true;

	/**
	 * Shared constant for every percentage calculation in the dialog (rate times percent divided
	 * by HUNDRED).
	 */
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	/**
	 * Index last applied by the inclusive/exclusive combo listener: 0 is exclusive, 1 is
	 * inclusive. Loaders set it before changing the combo, so that the listener sees no change and
	 * does not recalculate.
	 */
	private int lastInclusiveIndex = 0;

	/**
	 * Creates new form JDialogIssuePurchaseOrder
	 */
	public JDialogIssuePurchaseOrder(Frame parent, boolean modal) {
		super(parent, modal);
		// initComponents must come first because configure, loadFlagSettings and
		// setDefaultSelections all use the widgets it creates. decimals is read before configure
		// because configure restricts the numeric fields to that many places.
		initComponents();
		try {
			decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		configure(parent);
		// loadFlagSettings must run before setDefaultSelections, which reads this.flag to set the
		// no-decimal quantity box.
		loadFlagSettings();
		setDefaultSelections();
		SBSwingUtils.closeOnEscape(this);
	}

	/**
	 * Creates new form JDialogIssuePurchaseOrder
	 */
	public JDialogIssuePurchaseOrder(Dialog parent, boolean modal) {
		super(parent, modal);
		// Same order of steps as the Frame-owned constructor. Only the type of parent passed to
		// the JDialog super-constructor differs.
		initComponents();
		try {
			decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		configure(parent);
		loadFlagSettings();
		setDefaultSelections();
		SBSwingUtils.closeOnEscape(this);
	}

	/**
	 * Creates new form JDialogIssuePurchaseOrder
	 */
	public JDialogIssuePurchaseOrder(Dialog parent, boolean modal, PurchaseOrder purchaseOrder, boolean copy) {
		// Shared by the edit and copy cases. When copy is true, editedOrder stays null and the
		// lines are loaded without the order's id or number. decimals still comes from the source
		// order's flag, so copied amounts keep its precision.
		super(parent, modal);
		initComponents();
		if (!copy)
			editedOrder = purchaseOrder;
		flag = purchaseOrder.getFlag();
		decimals = purchaseOrder.getFlag().getDecimals();
		// For a copy, the flag is cleared. loadForCopy then ends in loadFlagSettings, which
		// fetches the latest saved flag, because no edited order exists to supply one.
		if (copy) {
			flag = null;
		}
		configure(parent);
		// configure has already filled the form with new-document defaults, including a suggested
		// number. The loaders then overwrite the fields that come from the source order.
		if (copy)
			loadForCopy(purchaseOrder);
		else
			loadForEdit(purchaseOrder);
		SBSwingUtils.closeOnEscape(this);
	}

	/**
	 * Creates new form JDialogIssuePurchaseOrder
	 */
	public JDialogIssuePurchaseOrder(Frame parent, boolean modal, PurchaseOrder purchaseOrder, boolean copy) {
		super(parent, modal);
		// Same as the Dialog-owned edit/copy constructor apart from the parent type passed to
		// JDialog.
		initComponents();
		if (!copy)
			editedOrder = purchaseOrder;
		flag = purchaseOrder.getFlag();
		decimals = purchaseOrder.getFlag().getDecimals();
		configure(parent);
		if (copy)
			loadForCopy(purchaseOrder);
		else
			loadForEdit(purchaseOrder);
		SBSwingUtils.closeOnEscape(this);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		rootPanel = new javax.swing.JPanel();
		headerPanel = new javax.swing.JPanel();
		noteForVendorLabel = new javax.swing.JLabel();
		privateNotesLabel = new javax.swing.JLabel();
		previewButton = new javax.swing.JButton();
		notesScrollPane = new javax.swing.JScrollPane();
		notesArea = new javax.swing.JTextArea();
		// Any change to the vendor note text re-evaluates the "Mark as default" checkbox, so it
		// stays ticked only while the text equals the stored default.
		notesArea.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateDefaultNoteCheckbox();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateDefaultNoteCheckbox();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateDefaultNoteCheckbox();
			}
		});

		internalNotesScrollPane = new javax.swing.JScrollPane();
		internalNotesArea = new javax.swing.JTextArea();
		markDefaultBox = new javax.swing.JCheckBox();
		notesFiller = new javax.swing.Box.Filler(new java.awt.Dimension(0, 25), new java.awt.Dimension(0, 25),
				new java.awt.Dimension(0, 25));
		noResultsPanel = new JPanelNoResults();
		middlePanel = new javax.swing.JPanel();
		contentPanel = new javax.swing.JPanel();
		topPanel = new javax.swing.JPanel();
		vendorPanel = new javax.swing.JPanel();
		vendorLabel = new javax.swing.JLabel();
		// The suggester panels wrap the data sources declared as fields. Each source must exist
		// before the panel that uses it is constructed here.
		vendorSuggesterField = new SBACPanelTextField(vendorSuggester, true, true);
		vendorAddressLabel = new javax.swing.JLabel();
		editVendorLabel = new javax.swing.JLabel();
		vendorFillerLeft = new javax.swing.Box.Filler(new java.awt.Dimension(0, 50), new java.awt.Dimension(0, 50),
				new java.awt.Dimension(0, 50));
		vendorFillerRight = new javax.swing.Box.Filler(new java.awt.Dimension(25, 0), new java.awt.Dimension(25, 0),
				new java.awt.Dimension(25, 0));
		documentNumberPanel = new javax.swing.JPanel();
		documentNumberLabel = new javax.swing.JLabel();
		documentNumberField = new javax.swing.JTextField();
		poNumberField = new javax.swing.JTextField();
		poNumberHelpLabel = new javax.swing.JLabel();
		suggestedNumberHelpLabel = new javax.swing.JLabel();
		poNumberLabelCombo = new javax.swing.JComboBox();
		poDatePanel = new javax.swing.JPanel();
		poDateHelpLabel = new javax.swing.JLabel();
		poDateLabelCombo = new javax.swing.JComboBox();
		datesPanel = new javax.swing.JPanel();
		dateLabel = new javax.swing.JLabel();
		validUntilLabel = new javax.swing.JLabel();
		validUntilPanel = new javax.swing.JPanel();
		issueDatePanel = new javax.swing.JPanel();
		pricesAreLabel = new javax.swing.JLabel();
		taxInclusiveCombo = new javax.swing.JComboBox();
		productEntryPanel = new javax.swing.JPanel();
		productServiceLabel = new javax.swing.JLabel();
		productSuggesterField = new SBACPanelTextField(productSuggester, true, true);
		qtyField = new javax.swing.JTextField();
		qtyLabel = new javax.swing.JLabel();
		purchaseRateLabel = new javax.swing.JLabel();
		purchaseRateField = new javax.swing.JTextField();
		taxLabel = new javax.swing.JLabel();
		taxSuggesterField = new SBACPanelTextField(taxSuggester, true, true, true);
		addButton = new javax.swing.JButton();
		descriptionLabel = new javax.swing.JLabel();
		descriptionField = new javax.swing.JTextField();
		descriptionHelpLabel = new javax.swing.JLabel();
		uomLabel = new javax.swing.JLabel();
		uomSuggesterField = new SBACPanelTextField(uomSuggester, false, false, false);
		contentSeparator = new javax.swing.JSeparator();
		productsPanel = new javax.swing.JPanel();
		// The model is set before EditDeleteButtonCell is attached. The cell goes on
		// getColumnCount() - 1, which is column 9 (Action) only once the ten-column
		// ProductsTableModel is installed.
		productsTable = new ProductsTable();
		productsTable.setModel(new ProductsTableModel());
		new EditDeleteButtonCell((SBJTable) productsTable, productsTable.getColumnCount() - 1, 1, true, true);
		totalsContainerPanel = new javax.swing.JPanel();
		totalsPanel = new javax.swing.JPanel();
		totalsSeparator = new javax.swing.JSeparator();
		taxesLabel = new javax.swing.JLabel();
		valuesLabel = new javax.swing.JLabel();
		totalCaptionLabel = new javax.swing.JLabel();
		totalValueLabel = new javax.swing.JLabel();
		summaryFiller = new javax.swing.Box.Filler(new java.awt.Dimension(300, 0), new java.awt.Dimension(300, 0),
				new java.awt.Dimension(300, 0));
		inclusiveNoteLabel = new javax.swing.JLabel();
		optionsPanel = new javax.swing.JPanel();
		moreOptionsButton = new javax.swing.JButton();
		roundOffBox = new javax.swing.JCheckBox();
		noDecimalQtyBox = new javax.swing.JCheckBox();
		shippingSeparator = new javax.swing.JSeparator();
		shippingCurrencyLabel = new javax.swing.JLabel();
		shippingBox = new javax.swing.JCheckBox();
		shippingField = new javax.swing.JTextField();
		percentLabel = new javax.swing.JLabel();
		discountField = new javax.swing.JTextField();
		totalDiscountBox = new javax.swing.JCheckBox();
		discountFiller = new javax.swing.Box.Filler(new java.awt.Dimension(0, 70), new java.awt.Dimension(0, 70),
				new java.awt.Dimension(0, 70));
		bottomFiller = new javax.swing.Box.Filler(new java.awt.Dimension(0, 30), new java.awt.Dimension(0, 30),
				new java.awt.Dimension(0, 30));
		optionsFiller = new javax.swing.Box.Filler(new java.awt.Dimension(0, 15), new java.awt.Dimension(0, 15),
				new java.awt.Dimension(0, 15));
		documentDataPanel = new javax.swing.JPanel();
		documentDataLabel = new javax.swing.JLabel();

		// DISPOSE_ON_CLOSE is the normal state. onWindowClosing switches to DO_NOTHING_ON_CLOSE
		// for a single close attempt when the user declines to discard entered data.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("New Purchase Order");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				onWindowClosing(evt);
			}
		});
		getContentPane().setLayout(new java.awt.GridBagLayout());

		rootPanel.setBackground(new java.awt.Color(229, 235, 242));
		rootPanel.setLayout(new java.awt.GridBagLayout());

		headerPanel.setBackground(new java.awt.Color(229, 235, 242));
		headerPanel.setLayout(new java.awt.GridBagLayout());

		noteForVendorLabel.setText("Note for Vendor");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		headerPanel.add(noteForVendorLabel, gridBagConstraints);

		privateNotesLabel.setText("Private Notes (not shown to vendor)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		headerPanel.add(privateNotesLabel, gridBagConstraints);

		// Font style 1 is bold in java.awt.Font; the same numeric style is used for the total
		// labels below.
		previewButton.setFont(new java.awt.Font("Tahoma", 1, 11));
		previewButton.setForeground(new java.awt.Color(35, 130, 165));
		previewButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_right.png"));
		previewButton.setText("Preview Document");
		previewButton.setName("bPreview");
		previewButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				previewDocument(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
		gridBagConstraints.weightx = 0.1;
		headerPanel.add(previewButton, gridBagConstraints);

		notesScrollPane.setBorder(null);
		notesScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		notesArea.setColumns(30);
		notesArea.setFont(new java.awt.Font("Tahoma", 0, 11));
		notesArea.setLineWrap(true);
		notesArea.setRows(5);
		notesArea.setWrapStyleWord(true);
		notesArea.setName("taNotes1");
		notesScrollPane.setViewportView(notesArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		headerPanel.add(notesScrollPane, gridBagConstraints);

		internalNotesScrollPane.setBorder(null);
		internalNotesScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		internalNotesArea.setColumns(30);
		internalNotesArea.setFont(new java.awt.Font("Tahoma", 0, 11));
		internalNotesArea.setLineWrap(true);
		internalNotesArea.setRows(5);
		internalNotesArea.setWrapStyleWord(true);
		internalNotesArea.setName("taNotes2");
		internalNotesScrollPane.setViewportView(internalNotesArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		headerPanel.add(internalNotesScrollPane, gridBagConstraints);

		markDefaultBox.setText("Mark as default");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		headerPanel.add(markDefaultBox, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		headerPanel.add(notesFiller, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 16, 15, 16);
		rootPanel.add(headerPanel, gridBagConstraints);

		rootPanel.add(noResultsPanel, new java.awt.GridBagConstraints());

		middlePanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
		middlePanel.setLayout(new java.awt.GridBagLayout());

		contentPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(195, 210, 219)));
		contentPanel.setLayout(new java.awt.GridBagLayout());

		topPanel.setLayout(new java.awt.GridBagLayout());

		vendorPanel.setLayout(new java.awt.GridBagLayout());

		vendorLabel.setText("Vendor");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		vendorPanel.add(vendorLabel, gridBagConstraints);

		vendorSuggesterField.setName("tfClient");
		vendorSuggesterField.setPreferredSize(new java.awt.Dimension(200, 20));
		vendorSuggesterField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				onVendorFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		vendorPanel.add(vendorSuggesterField, gridBagConstraints);

		vendorAddressLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		vendorAddressLabel.setMaximumSize(new java.awt.Dimension(280, 60));
		vendorAddressLabel.setMinimumSize(new java.awt.Dimension(280, 60));
		vendorAddressLabel.setPreferredSize(new java.awt.Dimension(280, 60));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		vendorPanel.add(vendorAddressLabel, gridBagConstraints);

		editVendorLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/Pencil.png")); // NOI18N
		editVendorLabel.setToolTipText("Edit vendor");
		editVendorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		editVendorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				editVendor(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		vendorPanel.add(editVendorLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		vendorPanel.add(vendorFillerLeft, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		vendorPanel.add(vendorFillerRight, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		topPanel.add(vendorPanel, gridBagConstraints);

		documentNumberPanel.setLayout(new java.awt.GridBagLayout());

		documentNumberLabel.setText("Document Number");
		documentNumberLabel.setMaximumSize(new java.awt.Dimension(110, 20));
		documentNumberLabel.setMinimumSize(new java.awt.Dimension(110, 20));
		documentNumberLabel.setPreferredSize(new java.awt.Dimension(110, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(documentNumberLabel, gridBagConstraints);

		documentNumberField.setName("tfNumber");
		documentNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(documentNumberField, gridBagConstraints);

		poNumberField.setName("tfNumber");
		poNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberField, gridBagConstraints);

		poNumberHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		poNumberHelpLabel
				.setToolTipText("The Purchase Order Number entered here will appear on your purchase order");
		poNumberHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		// Hovering any of the help icons drops the shared tooltip delay to zero so the hint
		// appears at once. Leaving the icon puts back the delay saved on entry.
		poNumberHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseExited(java.awt.event.MouseEvent evt) {
				restoreTooltipDelayOnPoNumberHelp(evt);
			}

			public void mouseEntered(java.awt.event.MouseEvent evt) {
				disableTooltipDelayOnPoNumberHelp(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberHelpLabel, gridBagConstraints);

		suggestedNumberHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		suggestedNumberHelpLabel.setToolTipText(
				"You may change the suggested purchase order number according to your preferences");
		suggestedNumberHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		suggestedNumberHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				disableTooltipDelayOnSuggestedNumberHelp(evt);
			}

			public void mouseExited(java.awt.event.MouseEvent evt) {
				restoreTooltipDelayOnSuggestedNumberHelp(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(suggestedNumberHelpLabel, gridBagConstraints);

		// The label choices for the PO number and PO date come from arrays on PurchaseOrder. The
		// selected index is stored on the bean, and setDefaultSelections picks indexes 2 and 1 for
		// new orders.
		poNumberLabelCombo.setModel(new javax.swing.DefaultComboBoxModel(PurchaseOrder.poNumberLabels));
		poNumberLabelCombo.setMaximumSize(new java.awt.Dimension(110, 20));
		poNumberLabelCombo.setMinimumSize(new java.awt.Dimension(110, 20));
		poNumberLabelCombo.setPreferredSize(new java.awt.Dimension(110, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(poNumberLabelCombo, gridBagConstraints);

		poDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
		poDatePanel.setName("tfData"); // NOI18N
		poDatePanel.setPreferredSize(new java.awt.Dimension(80, 20));
		poDatePanel.setLayout(new javax.swing.BoxLayout(poDatePanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(poDatePanel, gridBagConstraints);

		poDateHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		poDateHelpLabel
				.setToolTipText("The Purchase Order Date entered here will appear on your invoice");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(poDateHelpLabel, gridBagConstraints);

		poDateLabelCombo.setModel(new javax.swing.DefaultComboBoxModel(PurchaseOrder.poDateLabels));
		poDateLabelCombo.setMaximumSize(new java.awt.Dimension(110, 20));
		poDateLabelCombo.setMinimumSize(new java.awt.Dimension(110, 20));
		poDateLabelCombo.setPreferredSize(new java.awt.Dimension(110, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentNumberPanel.add(poDateLabelCombo, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		topPanel.add(documentNumberPanel, gridBagConstraints);

		datesPanel.setLayout(new java.awt.GridBagLayout());

		dateLabel.setText("Date");
		dateLabel.setMaximumSize(new java.awt.Dimension(100, 14));
		dateLabel.setMinimumSize(new java.awt.Dimension(100, 14));
		dateLabel.setPreferredSize(new java.awt.Dimension(100, 14));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		datesPanel.add(dateLabel, gridBagConstraints);

		validUntilLabel.setText("Valid Until");
		validUntilLabel.setMaximumSize(new java.awt.Dimension(100, 14));
		validUntilLabel.setMinimumSize(new java.awt.Dimension(100, 14));
		validUntilLabel.setPreferredSize(new java.awt.Dimension(100, 14));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		datesPanel.add(validUntilLabel, gridBagConstraints);

		validUntilPanel.setMinimumSize(new java.awt.Dimension(80, 20));
		validUntilPanel.setName("tfData"); // NOI18N
		validUntilPanel.setPreferredSize(new java.awt.Dimension(10, 20));
		validUntilPanel.setLayout(new javax.swing.BoxLayout(validUntilPanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		datesPanel.add(validUntilPanel, gridBagConstraints);

		issueDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
		issueDatePanel.setName("tfData"); // NOI18N
		issueDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
		issueDatePanel.setLayout(new javax.swing.BoxLayout(issueDatePanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		datesPanel.add(issueDatePanel, gridBagConstraints);

		pricesAreLabel.setText("Prices are");
		pricesAreLabel.setToolTipText("");
		pricesAreLabel.setPreferredSize(new java.awt.Dimension(90, 14));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		datesPanel.add(pricesAreLabel, gridBagConstraints);

		// Index 0 means prices are entered without tax; index 1 means they include tax. Every tax
		// calculation in the dialog tests getSelectedIndex() == 1, so the order of these two
		// entries must not change.
		taxInclusiveCombo.setMaximumRowCount(9);
		taxInclusiveCombo.setModel(new javax.swing.DefaultComboBoxModel(
				new String[] { "Exclusive of taxes", "Inclusive of taxes" }));
		taxInclusiveCombo.setToolTipText("");
		taxInclusiveCombo.setPreferredSize(new java.awt.Dimension(174, 20));
		taxInclusiveCombo.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onTaxInclusiveChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		datesPanel.add(taxInclusiveCombo, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		topPanel.add(datesPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		contentPanel.add(topPanel, gridBagConstraints);

		productEntryPanel.setLayout(new java.awt.GridBagLayout());

		productServiceLabel.setText("Product/Service");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(productServiceLabel, gridBagConstraints);

		productSuggesterField.setName("tfProductService");
		productSuggesterField.setPreferredSize(new java.awt.Dimension(250, 20));
		productSuggesterField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				onProductFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(productSuggesterField, gridBagConstraints);

		qtyField.setMinimumSize(new java.awt.Dimension(100, 20));
		qtyField.setName("tfQTY");
		qtyField.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(qtyField, gridBagConstraints);

		qtyLabel.setText("QTY");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(qtyLabel, gridBagConstraints);

		purchaseRateLabel.setText("Purchase Rate");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(purchaseRateLabel, gridBagConstraints);

		purchaseRateField.setMinimumSize(new java.awt.Dimension(100, 20));
		purchaseRateField.setName("tfPrice");
		purchaseRateField.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(purchaseRateField, gridBagConstraints);

		taxLabel.setText("Tax");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(taxLabel, gridBagConstraints);

		taxSuggesterField.setMinimumSize(new java.awt.Dimension(100, 20));
		taxSuggesterField.setName("tfTax");
		taxSuggesterField.setPreferredSize(new java.awt.Dimension(100, 20));
		taxSuggesterField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				onTaxFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(taxSuggesterField, gridBagConstraints);

		addButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
		addButton.setText("ADD");
		addButton.setName("bAdd");
		addButton.setNextFocusableComponent(totalDiscountBox);
		// validateBeforeAdd only does anything while the button is disabled. Its messages tell the
		// user which input keeps ADD disabled, while the action listener below performs the actual
		// add.
		addButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				validateBeforeAdd(evt);
			}
		});
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addProduct(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(addButton, gridBagConstraints);

		descriptionLabel.setText("Description");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(descriptionLabel, gridBagConstraints);

		descriptionField.setMinimumSize(new java.awt.Dimension(200, 20));
		descriptionField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(descriptionField, gridBagConstraints);

		descriptionHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		descriptionHelpLabel
				.setToolTipText(
						"<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
		descriptionHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		descriptionHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseExited(java.awt.event.MouseEvent evt) {
				restoreTooltipDelayOnDescriptionHelp(evt);
			}

			public void mouseEntered(java.awt.event.MouseEvent evt) {
				disableTooltipDelayOnDescriptionHelp(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(descriptionHelpLabel, gridBagConstraints);

		uomLabel.setText("UoM");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(uomLabel, gridBagConstraints);

		uomSuggesterField.setMinimumSize(new java.awt.Dimension(100, 20));
		uomSuggesterField.setName("tfTax");
		uomSuggesterField.setPreferredSize(new java.awt.Dimension(100, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productEntryPanel.add(uomSuggesterField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		contentPanel.add(productEntryPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		contentPanel.add(contentSeparator, gridBagConstraints);

		productsPanel.setMaximumSize(new java.awt.Dimension(0, 500));
		productsPanel.setLayout(new javax.swing.BoxLayout(productsPanel, javax.swing.BoxLayout.Y_AXIS));

		productsTable.setName("tTableProducts");
		productsPanel.add(productsTable);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		contentPanel.add(productsPanel, gridBagConstraints);

		totalsContainerPanel.setLayout(new java.awt.GridBagLayout());

		totalsPanel.setLayout(new java.awt.GridBagLayout());

		totalsSeparator.setPreferredSize(new java.awt.Dimension(300, 5));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		totalsPanel.add(totalsSeparator, gridBagConstraints);

		taxesLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		totalsPanel.add(taxesLabel, gridBagConstraints);

		valuesLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 10);
		totalsPanel.add(valuesLabel, gridBagConstraints);

		totalCaptionLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		totalCaptionLabel.setForeground(new java.awt.Color(35, 130, 165));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 5);
		totalsPanel.add(totalCaptionLabel, gridBagConstraints);

		totalValueLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		totalValueLabel.setForeground(new java.awt.Color(35, 130, 165));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 10);
		totalsPanel.add(totalValueLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		totalsPanel.add(summaryFiller, gridBagConstraints);

		inclusiveNoteLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		inclusiveNoteLabel.setText("<html><i>* Inclusive of Taxes</i></html>");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		totalsPanel.add(inclusiveNoteLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
		totalsContainerPanel.add(totalsPanel, gridBagConstraints);

		optionsPanel.setLayout(new java.awt.GridBagLayout());

		moreOptionsButton.setText("More Options");
		moreOptionsButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
		moreOptionsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				openDocumentOptions(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 13, 5, 5);
		optionsPanel.add(moreOptionsButton, gridBagConstraints);

		roundOffBox.setText("Round off the total (no decimals)");
		// Round-off and no-decimal quantity stay hidden. They hold the state chosen in
		// JDialogDocumentOptions and in loaded flags, and their item listeners still drive the
		// totals and the line precision.
		roundOffBox.setVisible(false);
		roundOffBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onRoundOffChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
		optionsPanel.add(roundOffBox, gridBagConstraints);

		noDecimalQtyBox.setText("Do not use decimal places for Quantity");
		noDecimalQtyBox.setVisible(false);
		noDecimalQtyBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onNoDecimalQtyChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
		optionsPanel.add(noDecimalQtyBox, gridBagConstraints);

		shippingSeparator.setMaximumSize(new java.awt.Dimension(291, 2));
		shippingSeparator.setMinimumSize(new java.awt.Dimension(291, 2));
		shippingSeparator.setPreferredSize(new java.awt.Dimension(291, 2));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		optionsPanel.add(shippingSeparator, gridBagConstraints);

		shippingCurrencyLabel.setFont(new java.awt.Font("Segoe UI", 0, 14));
		shippingCurrencyLabel.setMaximumSize(new java.awt.Dimension(11, 20));
		shippingCurrencyLabel.setMinimumSize(new java.awt.Dimension(11, 20));
		shippingCurrencyLabel.setPreferredSize(new java.awt.Dimension(11, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 65, 0, 0);
		optionsPanel.add(shippingCurrencyLabel, gridBagConstraints);

		shippingBox.setText("Add Shipping and Packaging costs");
		shippingBox.setMaximumSize(null);
		shippingBox.setMinimumSize(null);
		shippingBox.setPreferredSize(null);
		shippingBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onShippingToggled(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
		optionsPanel.add(shippingBox, gridBagConstraints);

		shippingField.setMinimumSize(new java.awt.Dimension(50, 20));
		shippingField.setPreferredSize(new java.awt.Dimension(50, 20));
		// Every edit of the shipping amount reruns updateTotals. An unparsable amount counts as
		// zero there.
		shippingField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				updateTotals();
			}

			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				updateTotals();
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				updateTotals();
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		optionsPanel.add(shippingField, gridBagConstraints);

		percentLabel.setFont(new java.awt.Font("Segoe UI", 0, 14));
		percentLabel.setText("%");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 65, 0, 0);
		optionsPanel.add(percentLabel, gridBagConstraints);

		discountField.setMinimumSize(new java.awt.Dimension(50, 20));
		discountField.setPreferredSize(new java.awt.Dimension(50, 20));
		// Totals are updated first, then the text is checked against 0..100. A non-numeric or
		// empty value throws and is ignored silently. For an out-of-range value, for example 150,
		// a warning is shown and the reset to "100.00" (or "0.00" for a negative) is deferred with
		// invokeLater, because a Swing document may not be changed from inside its own listener.
		discountField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				updateTotals();
				try {
					BigDecimal percentage = new BigDecimal(discountField.getText());
					if (percentage.compareTo(BigDecimal.ZERO) < 0
							|| percentage.compareTo(HUNDRED) > 0) {
						Messages.showWarningMessage(ownerDialog,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						// The reset itself fires this listener again, but the new text is in
						// range, so no second warning follows.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									discountField.setText("0.00");
									discountField.selectAll();
								}
								if (percentage.compareTo(HUNDRED) > 0) {
									discountField.setText("100.00");
									discountField.selectAll();
								}
							}
						});
					}
				} catch (Exception ex) {

				}
			}

			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				updateTotals();
				try {
					BigDecimal percentage = new BigDecimal(discountField.getText());
					if (percentage.compareTo(BigDecimal.ZERO) < 0
							|| percentage.compareTo(HUNDRED) > 0) {
						Messages.showWarningMessage(ownerDialog,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									discountField.setText("0.00");
									discountField.selectAll();
								}
								if (percentage.compareTo(HUNDRED) > 0) {
									discountField.setText("100.00");
									discountField.selectAll();
								}
							}
						});
					}
				} catch (Exception ex) {

				}
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				updateTotals();
				try {
					BigDecimal percentage = new BigDecimal(discountField.getText());
					if (percentage.compareTo(BigDecimal.ZERO) < 0
							|| percentage.compareTo(HUNDRED) > 0) {
						Messages.showWarningMessage(ownerDialog,
								"The discount percentage should be greater than 0 and smaller than or equal to 100",
								"Warning");
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								if (percentage.compareTo(BigDecimal.ZERO) < 0) {
									discountField.setText("0.00");
									discountField.selectAll();
								}
								if (percentage.compareTo(HUNDRED) > 0) {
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
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		optionsPanel.add(discountField, gridBagConstraints);

		totalDiscountBox.setText("Total Discount");
		totalDiscountBox.setMaximumSize(new java.awt.Dimension(120, 23));
		totalDiscountBox.setMinimumSize(new java.awt.Dimension(120, 23));
		totalDiscountBox.setPreferredSize(new java.awt.Dimension(120, 23));
		totalDiscountBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onTotalDiscountToggled(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
		optionsPanel.add(totalDiscountBox, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridheight = 2;
		optionsPanel.add(discountFiller, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		optionsPanel.add(bottomFiller, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		optionsPanel.add(optionsFiller, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		totalsContainerPanel.add(optionsPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		contentPanel.add(totalsContainerPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		middlePanel.add(contentPanel, gridBagConstraints);

		documentDataPanel.setBorder(javax.swing.BorderFactory
				.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
		documentDataPanel.setLayout(new java.awt.GridBagLayout());

		documentDataLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		documentDataLabel.setText("Document Data");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		documentDataPanel.add(documentDataLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		middlePanel.add(documentDataPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 15);
		rootPanel.add(middlePanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(rootPanel, gridBagConstraints);

		// pack sizes the form here. configure later sets a preferred size from the screen and
		// packs again.
		pack();
	}

	// UI setup

	private void configure(Component parent) {

		// The glass pane shows overlay warnings, such as the edit warning from loadForEdit and the
		// date-order warning from addDateListeners.
		JRootPane pane = SwingUtilities.getRootPane(this);
		pane.setGlassPane(glassPane);
		new Placeholder("ex.: Declaration or Terms & Conditions", notesArea);
		// The "Mark as default" box is offered only if a default note already exists. Afterwards
		// the notes listener decides its visibility from the notes text.
		markDefaultBox.setVisible(!defaultNote.isEmpty());
		notesArea.setText(defaultNote);
		// Zero-size fonts on the summary labels leave sizing to the HTML that updateTotals writes,
		// which sets font-size inside each paragraph.
		taxesLabel.setFont(new Font("Segoe UI", 0, 0));
		valuesLabel.setFont(new Font("Segoe UI", 0, 0));
		totalCaptionLabel.setFont(new Font("Segoe UI", 1, 0));
		totalValueLabel.setFont(new Font("Segoe UI", 1, 0));
		ownerDialog = this;
		// The content pane built by initComponents is moved into a scroll pane that becomes the
		// new content pane, so the whole form scrolls when the dialog is shorter than the layout.
		JPanel pmain = (JPanel) this.getContentPane();
		JScrollPane mainJsp = new JScrollPane(pmain);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		mainJsp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setContentPane(mainJsp);
		this.editVendorLabel.setVisible(false);
		// Registers this dialog as observer of the vendor text field, whose notifications reach
		// update() and toggle the edit-vendor icon.
		this.vendorSuggesterField.getSbTextField().addObserver(this);
		// The issue date starts at today, the PO date starts empty, and Valid Until is 14 days
		// later. For example, an issue date of the 20th of a 30-day month gives a Valid Until of
		// the 4th of the next month.
		Calendar calendar = Calendar.getInstance();
		this.issueDatePicker = new SBDatePicker(calendar.getTime());
		this.poDatePicker = new SBDatePicker(null);
		calendar.add(Calendar.DAY_OF_MONTH, 14);
		this.validUntilPicker = new SBDatePicker(calendar.getTime());
		this.issueDatePanel.add(issueDatePicker);
		this.validUntilPanel.add(validUntilPicker);
		this.poDatePanel.add(poDatePicker);
		SBSwingUtils.tabToTransferFocus(this.notesArea);
		SBSwingUtils.tabToTransferFocus(this.internalNotesArea);
		this.noResultsPanel.setLabel("You haven't added any product/service to this purchaser order yet.");
		this.noResultsPanel.setIcon(null);
		// The table is not inside a JScrollPane, so its header is added by hand. The vertical
		// BoxLayout stacks header, "no results" panel and rows, and setResultsVisible toggles the
		// middle one.
		this.productsPanel.add(productsTable.getTableHeader());
		this.productsPanel.add(noResultsPanel);
		this.productsPanel.add(productsTable);
		vendorSuggesterField.setAddNewActionListener(new AddNewVendorListener());
		vendorSuggesterField.setDeleteActionListener(new DeleteVendorListener());
		productSuggesterField.setAddNewActionListener(new AddNewProductListener());
		productSuggesterField.setDeleteActionListener(new DeleteProductListener());
		taxSuggesterField.setAddNewActionListener(new AddNewTaxListener());
		taxSuggesterField.setEditActionListener(new EditTaxActionListener(this.taxSuggesterField, ownerDialog));

		// The popup cap depends on screen height. Exactly 768 gives 600x350; any other height
		// below 1024, for example 900, gives 600x450 (half the height); 1024 and above keep the
		// suggester's own default. The UoM popup only gets a minimum size.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (dim.height == 768) {
			vendorSuggesterField.setMaximumPopupSize(new Dimension(600, 350));
			productSuggesterField.setMaximumPopupSize(new Dimension(600, 350));
			taxSuggesterField.setMaximumPopupSize(new Dimension(600, 350));
		} else if (dim.height < 1024) {
			vendorSuggesterField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
			productSuggesterField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
			taxSuggesterField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
		}
		uomSuggesterField.setMinimumPopupSize(new Dimension(200, 140));

		// resize dialog

		dim = Toolkit.getDefaultToolkit().getScreenSize();

		// Width is 1000 on a 1024-wide screen, 1088 when wider than 1280, and otherwise 80 percent
		// (1280 gives 1024). Height is always 95 percent, so a 1080-high screen gives 1026.
		if (dim.width == 1024) {
			this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
		} else if (dim.width > 1280) {
			this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
		} else {
			this.setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
		}

		this.pack();

		SBSwingUtils.setupTextComponents((Container) this);
		SBSwingUtils.applyFocusBorders(this);
		this.setResultsVisible(false);
		this.setLocationRelativeTo(parent);
		// Fills the document number with the next suggestion. loadForEdit later overwrites it;
		// loadForCopy keeps it.
		generateNextNumber();
		this.notesScrollPane.getVerticalScrollBar().setUnitIncrement(30);
		this.notesScrollPane.getVerticalScrollBar().setUnitIncrement(30);
		// The default tax, if one exists, is preselected so a line can be added without choosing a
		// tax. addProduct reselects it after each add.
		try {
			TaxEntity defaultTax = Tax.findDefaultTax(Common.connection.getConnection());
			if (defaultTax != null) {
				this.taxSuggesterField.selectItem(
						new AutosuggesterItem(defaultTax.getId(),
								defaultTax.getTaxName() + " %", defaultTax.getTaxPercentage() + "", defaultTax),
						defaultTax.getTaxPercentage() + "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Must run before the shipping currency label is filled and before updateTotals, both of
		// which read currencySymbol.
		loadCompanyDetails();
		this.shippingCurrencyLabel.setText(currencySymbol);
		this.discountField.setVisible(totalDiscountBox.isSelected());
		this.percentLabel.setVisible(totalDiscountBox.isSelected());
		// Each numeric entry field is restricted using the decimals value settled before configure
		// was called.
		SBSwingUtils.restrictToNumeric(purchaseRateField, decimals);
		SBSwingUtils.restrictToNumeric(qtyField, decimals);
		SBSwingUtils.restrictToNumeric(discountField, decimals);
		SBSwingUtils.restrictToNumeric(shippingField, decimals);
		updateTotals();
		numberingManual = PurchaseOrder.isPoNumberingUsed(Common.connection);
		addDateListeners();
		addSuggesterListeners();
		updateAddButtonState();
		this.vendorSuggesterField.getSbTextField().requestFocus();
		// In the free edition, once the count from Invoice.countThisMonth exceeds the free limit,
		// a prompt is queued to run after construction. The dialog is disposed whichever button is
		// chosen; option index 1 is the second button, which opens registration first.
		if (Common.indiaEdition && Common.config.getFlag("india").equals("free")) {
			if (Invoice.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit)
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (1== Messages.askWarningOptions(ownerDialog, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>",
								"Information", new String[] {"Cancel","Go Premium"},"Go Premium")) {
							new JDialogRegister(ownerDialog, true,true).setVisible(true);
						}
						dispose();
					}
				});
		}
		
		// The same deferred prompt applies when the edition flag is empty, the license status is
		// above 15 and the document count has reached the trial maximum. Choosing either option
		// ends with dispose.
		if (Common.config.getFlag("india").isEmpty() && Common.getLicenseStatus(Common.connection) > 15 && Invoice.countAllDocuments(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS-1) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (1== Messages.askWarningOptions(ownerDialog, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>",
							"Information", new String[] {"Cancel","Register"},"Register")) {
						new JDialogRegister(ownerDialog, true,true).setVisible(true);
					}
					dispose();
				}
			});
		}
	}

	/**
	 * If the latest-flag lookup throws, this.flag keeps whatever the constructor set. An edited
	 * order's own flag always takes precedence over the latest one.
	 */
	private void loadFlagSettings() {
		try {
			this.flag = Flag.findLatestFlag(Common.connection.getConnection());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (editedOrder != null)
			this.flag = editedOrder.getFlag();
		// Setting the hidden round-off box fires its item listener, which calls updateTotals when
		// the state differs from lastRoundOff.
		this.roundOffBox.setSelected(flag.isTotalWithoutDecimals());
		this.shippingBox.setSelected(flag.isShowShipping());
		this.shippingField.setText(flag.getShippingPrice().setScale(decimals, RoundingMode.HALF_UP).toPlainString());
		this.shippingField.setVisible(shippingBox.isSelected());
		this.shippingCurrencyLabel.setVisible(shippingBox.isSelected());

		// The inclusive choice comes from the flag only for documents that are not being edited.
		// The loaders set the combo from the stored order, and the copy loaders run this method
		// last, so the flag's setting wins for copies.
		if (this.editedOrder == null) {
			this.taxInclusiveCombo.setSelectedIndex(flag.isInclusiveTax() ? 1 : 0);
			this.inclusiveNoteLabel.setVisible(flag.isInclusiveTax());
		}

		updateTotals();
	}

	/**
	 * Shipping, round-off and shipping price from the form are written into a copy of this.flag
	 * with its id set to 0. The result is saved and set as Common.flag, and the method returns
	 * whatever findLatestFlag now yields. If anything throws, the current flag is returned
	 * unchanged; an unparsable shipping amount is saved as zero.
	 */
	private FlagEntity saveFlagSettings() {
		try {
			BigDecimal shippingPrice = BigDecimal.ZERO;
			try {
				shippingPrice = new BigDecimal(this.shippingField.getText()).setScale(decimals, RoundingMode.HALF_UP);
			} catch (Exception ex) {
			}
			Flag flag = new Flag(this.flag);
			flag.setId(0);
			flag.setTotalWithoutDecimals(this.roundOffBox.isSelected());
			flag.setShowShipping(this.shippingBox.isSelected());
			flag.setShippingPrice(shippingPrice);
			Flag.saveFlag(Common.connection.getConnection(), flag);
			Common.flag = flag;
			return Flag.findLatestFlag(Common.connection.getConnection());
		} catch (Exception ex) {
			ex.printStackTrace();
			return this.flag;
		}
	}

	/**
	 * A missing company record or an SQL error leaves the currency symbol as an empty string, so
	 * totals are shown without a symbol rather than failing.
	 */
	private void loadCompanyDetails() {
		try {
			this.companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		if (this.companyDetails != null) {
			this.currencySymbol = this.companyDetails.getCurrency().getSymbol();
		} else {
			this.currencySymbol = "";
		}
	}

	/**
	 * Suggests the next number from non-deleted purchase orders whose id is above the fiscal-year
	 * reset id (0 when reset is off or no active year is found). The first column strips letters a
	 * to z from the lowercased number and takes the largest integer; the second strips digits to
	 * recover the prefix. With a highest number of "PO12", max is 12, letters is "PO" and the
	 * field shows "PO13". On an empty table the result is "1".
	 */
	private void generateNextNumber() {
		try {
			int max = 0;
			String letters = "";
			Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(),
					PurchaseOrderEntity.class);
			Flag flag = null;
			try {
				flag = Flag.findLatestFlag(Common.connection.getConnection());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			int fromId = 0;
			if (flag != null && flag.isResetNumberingFy()) {
				FiscYear fy = null;
				try {
					fy = FiscYear.findActiveByDocType(Common.connection.getConnection(),
							FiscYear.DocumentType.PURCHASE_ORDER.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (fy != null)
					fromId = fy.getResetNumberFromId();
			}
			GenericRawResults<String[]> qr = dao.queryRaw(
					"SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM purchase_order WHERE deleted='n' AND id > "
							+ fromId,
					new String[0]);
			// The aggregate returns one row. Any unparsable value leaves max at 0 and letters
			// empty, which yields the plain suggestion "1".
			for (String[] rowData : qr) {
				try {
					max = Integer.parseInt(rowData[0]);
					letters = rowData[1];
				} catch (Exception ex) {

				}
			}
			Integer suggestedNumber = max + 1;
			documentNumberField.setText(letters + suggestedNumber.toString());
			// The tooltip names the last number only when one exists. A suggestion of 1 keeps the
			// generic hint.
			if (suggestedNumber == 1)
				suggestedNumberHelpLabel.setToolTipText(
						"You may change the suggested purchase order number according to your preferences");
			else
				suggestedNumberHelpLabel.setToolTipText(
						"Your last purchase order number is " + (letters + max));
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Validates the entry row, resolves or creates the product, computes the line's net and tax
	 * values, appends an InvoiceProductRecord to records, refreshes the table and totals, then
	 * clears the entry row. Checks run in order: product text, quantity (unparsable or exactly
	 * zero is rejected; negatives pass), purchase rate, then tax. The first failing check shows
	 * its message and stops.
	 */
	private void addProduct(java.awt.event.ActionEvent evt) {
		try {
			if (this.productSuggesterField.getText().trim().isEmpty()) {
				Messages.showWarningMessage(this, "Please supply a product/service to add to your invoice", "Warning");
				return;
			}
			BigDecimal quantity = BigDecimal.ZERO;
			try {
				quantity = new BigDecimal(this.qtyField.getText());
				if (quantity.compareTo(BigDecimal.ZERO) == 0)
					throw (new NumberFormatException("zero"));
			} catch (NumberFormatException e) {
				Messages.showMessage(this, "Please supply a valid Quantity", "Error");
				return;
			}

			BigDecimal price = BigDecimal.ZERO;
			try {
				price = new BigDecimal(this.purchaseRateField.getText());
			} catch (NumberFormatException e) {
				Messages.showMessage(this, "Please supply a valid Purchase Rate", "Error");
				return;
			}
			ProductEntity pe = null;
			// A chosen suggestion supplies the canonical product name. Otherwise the typed text is
			// looked up by exact name, so typing an existing name reuses that product.
			AutosuggesterItem si = this.productSuggesterField.getSbTextField().getSelectedItem();
			String name = this.productSuggesterField.getText();
			if (si != null) {
				Product obj = (Product) si.getObj();
				name = obj.getName();
			}
			pe = Product.findByName(Common.connection.getConnection(), name);
			Product product = pe == null ? null : new Product(pe);
			AutosuggesterItem selectedItem = this.taxSuggesterField.getSbTextField().getSelectedItem();
			if (selectedItem == null) {
				Messages.showWarningMessage(this, "Please select a tax!", "Warning");
				return;
			}
			Tax tax = new Tax((TaxEntity) selectedItem.getObj());
			// An unknown name becomes a new product priced at the typed rate and marked deleted
			// "y". The ask_products prompt may store the user's choice in save_products, and only
			// a save_products value of "true" turns it into a visible ("n") product.
			if (product == null) {
				product = new Product();
				product.setName(this.productSuggesterField.getText());
				product.setPrice(price);
				product.setPurchaseRate(price);
				product.setTax(tax);
				product.setDeleted("y");
				product.setType("p");
				if (Common.config.getFlag("ask_products").equals("true")) {
					JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(ownerDialog,
							"Would you like to save this product/service to the database?", "ask_products");
					q.setVisible(true);
					Common.config.setFlag("save_products", q.getAnswer() ? "true" : "false");
				}
				product.setDeleted(Common.config.getFlag("save_products").equals("true") ? "n" : "y");
			} else if (product.getType() == null || "".equals(product.getType())) {
				product.setType("p");
			}
			// NUL characters in the description field stand for line breaks
			String empty = Character.toString((char) 0);
			product.setDescription(descriptionField.getText().replace(empty, "\r\n"));
			product.setMeasuringUnit(uomSuggesterField.getText());
			// Net value is quantity times typed rate, rounded to decimals. For example, 2 at 10.50
			// with 2 decimals gives 21.00.
			BigDecimal value = quantity.multiply(price).setScale(decimals, RoundingMode.HALF_UP);
			if (product.getPurchaseRate() == null)
				product.setPurchaseRate(price);
			BigDecimal taxValue = BigDecimal.ZERO;
			boolean inclusiveTax = this.taxInclusiveCombo.getSelectedIndex() == 1;
			List<TaxEntity> combined = null;
			// A normal tax with inclusive prices splits the entered value. For 21.00 at 20
			// percent, net is 21*100/120 = 17.50 and tax is 21*20/120 = 3.50. With exclusive
			// prices, tax is 21.00*20/100 = 4.20 after scaling, and the net stays 21.00. Only this
			// branch splits inclusive prices.
			if (tax.getType().equals("normal")) {
				if (inclusiveTax) {
					BigDecimal valueExclusiveTax = value.multiply(HUNDRED)
							.divide(HUNDRED.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
					taxValue = value.multiply(tax.getTaxPercentage()).divide(
							HUNDRED.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
					value = valueExclusiveTax;
				} else {
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				}
			} else if (tax.getType().equals("composed")) {
				combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
				taxValue = value;
				for (TaxEntity taxEntity : combined) {
					BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage())
							.divide(HUNDRED);
					if (tax.isExplicitOrder()) {
						BigDecimal auxValue = taxValue.subtract(currentTaxValue);
						taxEntity.setTaxValue(taxValue.subtract(auxValue));
						taxValue = auxValue;
					} else if (tax.isTaxOnTaxableValue()) {
						BigDecimal auxValue = taxValue.add(currentTaxValue);
						taxEntity.setTaxValue(auxValue.subtract(taxValue));
						taxValue = auxValue;
					} else {
						BigDecimal auxValue = taxValue.subtract(currentTaxValue);
						taxEntity.setTaxValue(taxValue.subtract(auxValue));
					}
				}
				if (tax.isExplicitOrder())
					taxValue = value.subtract(taxValue);
				else if (tax.isTaxOnTaxableValue())
					taxValue = taxValue.subtract(value);
				else
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);

			} else {
				// For any other tax type, the first component applies to the net value and each
				// later component applies to the accumulated tax. For 100 with 10 then 2 percent,
				// the first gives 10, the second 0.2, total 10.2.
				combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
				taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
				combined.get(0).setTaxValue(taxValue);
				for (int i = 1; i < combined.size(); i++) {
					BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage())
							.divide(HUNDRED);
					combined.get(i).setTaxValue(tv);
					taxValue = taxValue.add(tv);
				}
			}
			taxValue = taxValue.setScale(decimals, RoundingMode.HALF_UP);
			// Quantity keeps decimals places unless the hidden no-decimal option is on. Then 2.5
			// rounds half-up to 3 before the record is built.
			int quantityPrecision = decimals;
			if (this.noDecimalQtyBox.isSelected()) {
				quantityPrecision = 0;
			}
			quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
			value = value.setScale(decimals, RoundingMode.HALF_UP);

			this.records.add(new InvoiceProductRecord(product.getId(), product, product.getName(),
					product.getDescription(), quantity.toString(), quantityPrecision,
					product.getPrice().setScale(decimals, RoundingMode.HALF_UP), value, taxValue, tax,
					BigDecimal.ZERO, combined, product.getMeasuringUnit(), decimals, product.getType(), product.getSku(),
					product.getPurchaseRate(), true));

			// The record is already in the shared list, so firing an insert for the last index is
			// enough for the table to show it. Row height is then set for that new row alone.
			ProductsTableModel ptm = (ProductsTableModel) this.productsTable.getModel();
			ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
			SBTableUtilities.updateRowHeight(this.productsTable, ptm.getRowCount() - 1, SBJTable.defaultRowHeight);
			updateTotals();
			this.productSuggesterField.setText("");
			this.qtyField.setText("");
			this.purchaseRateField.setText("");
			this.taxSuggesterField.setText("");
			this.descriptionField.setText("");
			this.uomSuggesterField.setText("");
			// After an add, the default tax is reselected, so the next line starts from it, as it
			// does at start-up.
			try {
				TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
				if (taxDefault != null) {
					this.taxSuggesterField.selectItem(
							new AutosuggesterItem(taxDefault.getId(), taxDefault.getTaxName() + " %",
									taxDefault.getTaxPercentage() + "", taxDefault),
							taxDefault.getTaxPercentage() + "");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.productSuggesterField.getSbTextField().requestFocus();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in order that company details exist, a vendor is selected, an issue date is set, at
	 * least one line exists and the number is not blank. It then asks about duplicate or
	 * out-of-sequence numbers and builds the PurchaseOrder bean for preview. Each early return
	 * resets the wait cursor.
	 */
	private void previewDocument(ActionEvent evt) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
		} catch (Exception e) {
		}
		try {
			if (companyDetails == null) {
				Messages.showMessage(this, "Company details error!", "Error");
				setCursor(null);
				return;
			}
			AutosuggesterItem selectedVendor = vendorSuggesterField.getSbTextField().getSelectedItem();
			if (selectedVendor == null) {
				Messages.showMessage(this, "Please select a Vendor for your purchase order!", "Error");
				setCursor(null);
				return;
			}
			Vendor v = (Vendor) selectedVendor.getObj();
			if (issueDatePicker.getDate() == null) {
				Messages.showMessage(this, "Please select an Issue Date for your purchase order!", "Error");
				setCursor(null);
				return;
			}
			if (records.size() <= 0) {
				Messages.showMessage(this,
						"Please add at least one product/service to your purchase order before proceeding!", "Error");
				setCursor(null);
				return;
			}
			if (documentNumberField.getText() == null || "".equals(documentNumberField.getText().trim())) {
				Messages.showMessage(this,
						"Please supply correct a Purchase Order Number to your purchase order before proceeding!",
						"Error");
				setCursor(null);
				documentNumberField.requestFocus();
				documentNumberField.selectAll();
				return;
			}
			// check if a purchase order with the same number already exists
			if (PurchaseOrder.hasNumber(Common.connection.getConnection(), documentNumberField.getText())
					&& !this.originalNumber.equals(documentNumberField.getText()))
				if (Messages.askQuestion(this,
						"You have already created an purchase order with the same number. Would you like to continue?",
						"Confirmation") != 0) {
					setCursor(null);
					return;
				}
			// check if a higher number was issued on a date prior to this one
			boolean showSecond = true;
			if (PurchaseOrder.hasConflictingHigherNumber(Common.connection.getConnection(), documentNumberField.getText(),
					issueDatePicker.getDate())) {
				showSecond = false;
				if (Messages.askQuestion(this,
						"<html>You have purchase order with greater purchase order number issued on a prior date.<br>Would you like to continue?</html>",
						"Confirmation") != 0) {
					setCursor(null);
					return;
				}
			}
			if (showSecond)
				if (PurchaseOrder.hasConflictingLowerNumber(Common.connection.getConnection(), documentNumberField.getText(),
						issueDatePicker.getDate()))
					if (Messages.askQuestion(this,
							"<html>You have purchase order with smaller purchase order number issued on a later date.<br>Would you like to continue?</html>",
							"Confirmation") != 0) {
						setCursor(null);
						return;
					}
			// Outside the free edition, the amount-in-words question is asked once. The answer
			// goes into the flag, the settings are saved, and ask_totals is set to "true" so it is
			// not asked again.
			if (!Common.config.getFlag("india").equals("free") && Common.config.getFlag("ask_totals").equals("false")) {
				int result = Messages.askQuestion(this,
						"<html>Do you want to display the amount in words on your documents?<br>"
								+ "You will be able to change the setting from <b>Preferences > Document Preferences</b></html>",
						"Confirmation");
				flag.setTotalInWords(result == 0);
				saveFlagSettings();
				Common.config.setFlag("ask_totals", "true");
			}
			PurchaseOrder p = new PurchaseOrder();
			p.setFormerId(this.formerId);
			String color = Common.config.getFlag("last_color");
			p.setColor(color);
			p.setPoNumberLabel(this.poNumberLabelCombo.getSelectedIndex());
			p.setPoDateLabel(this.poDateLabelCombo.getSelectedIndex());
			p.setPoNumber(this.poNumberField.getText());
			p.setNumber(this.documentNumberField.getText());
			if (issueDatePicker.getDate() != null)
				p.setIssueDate(issueDatePicker.getDate());
			if (validUntilPicker.getDate() != null)
				p.setValidUntil(validUntilPicker.getDate());
			if (this.poDatePicker.getDate() != null)
				p.setPoDate(this.poDatePicker.getDate());
			p.setQuantityNoDecimal(this.noDecimalQtyBox.isSelected());
			p.setCompanyDetails(companyDetails);
			// New orders take the last layout and the last page size. A stored page size above 2
			// is reset to 1 unless that layout is 2. A non-numeric last_page_size throws, and the
			// outer catch shows the error.
			if (editedOrder == null) {
				int lastLayout = PurchaseOrder.getLatestLayout(Common.connection.getConnection());
				Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
				page = (lastLayout != 2 && page > 2) ? 1 : page;
				p.setPageSize(new PageSize(page));
				p.setLayout(lastLayout);
			}
			p.setType("purchaseOrder");
			// For edits, the stored logo (or "smart_edit_mode" when it is empty), layout, page
			// size, colour and type replace the values set above.
			if (editedOrder != null) {
				String logo = editedOrder.getDocumentLogo();
				p.setDocumentLogo((logo != null && !logo.isEmpty()) ? logo : "smart_edit_mode");
				p.setLayout(editedOrder.getLayout());
				p.setPageSize(editedOrder.getPageSize());
				p.setColor(editedOrder.getColor());
				p.setType(editedOrder.getType());
			}

			BigDecimal shippingPrice = BigDecimal.ZERO;
			try {
				if (this.shippingBox.isSelected())
					shippingPrice = new BigDecimal(this.shippingField.getText()).setScale(decimals,
							RoundingMode.HALF_UP);
			} catch (Exception ex) {
			}
			// A new flag row is saved only when shipping on/off, round-off or the shipping amount
			// differs from the current flag. Otherwise the bean reuses this.flag as it is.
			if (this.flag.isShowShipping() != this.shippingBox.isSelected()
					|| this.flag.isTotalWithoutDecimals() != this.roundOffBox.isSelected()
					|| shippingPrice.compareTo(
							this.flag.getShippingPrice().setScale(decimals, RoundingMode.HALF_UP)) != 0) {
				p.setFlag(saveFlagSettings());
			} else
				p.setFlag(this.flag);
			if (editedOrder != null && this.formerId != 0)
				p.setSent(editedOrder.isSent());
			p.setPayOnline(false);
			p.setVendor(v);
			p.setVendorName(v.getName());
			p.setVendorCode(v.getCode());
			p.setVendorBillingAddress(v.getBillingAddress());
			p.setVendorBillingCity(v.getBillingCity());
			p.setVendorBillingZip(v.getBillingZip());

			p.setVendorShippingAddress(v.getShippingAddress());
			p.setVendorShippingCity(v.getShippingCity());
			p.setVendorShippingZip(v.getShippingZip());

			// When the vendor has no shipping address, city or zip at all, the billing values are
			// used for shipping on the document.
			if (p.getVendorShippingAddress().isEmpty() && p.getVendorShippingCity().isEmpty()
					&& p.getVendorShippingZip().isEmpty()) {
				p.setVendorShippingAddress(v.getBillingAddress());
				p.setVendorShippingCity(v.getBillingCity());
				p.setVendorShippingZip(v.getBillingZip());
			}

			p.setVendorEmail(v.getEmail());
			p.setVendorPhone(v.getTelephone());
			p.setVendorContact(v.getContact());
			p.setIsPaid(false);
			p.setIsDraft(false);
			// Totals come from the fields of the last updateTotals run. The grand total is
			// subtotal plus tax plus the negative extra discount, rounded to decimals, plus
			// shipping. For example, 150 + 12 - 8.10 + 5 gives 158.90.
			BigDecimal totalNoTax = subtotal;
			BigDecimal totalTax = this.totalTax;
			BigDecimal totalAll = this.totalTax.add(subtotal).add(extraDiscount).setScale(decimals,
					RoundingMode.HALF_UP);
			// The discount percentage is stored only when Total Discount is ticked and the text
			// parses. Otherwise the bean gets null, which the loaders read as "no total discount".
			if (totalDiscountBox.isSelected()) {
				try {
					BigDecimal discount = new BigDecimal(discountField.getText());
					p.setDiscount(discount);
				} catch (Exception ex) {
					p.setDiscount(null);
				}
			} else {
				p.setDiscount(null);
			}
			p.setTotalNoTax(totalNoTax);
			p.setTotalTax(totalTax);
			p.setTotalAll(totalAll.add(shippingPrice));
			p.setPurchaseOrderNotes(this.notesArea.getText());
			p.setInternalNotes(this.internalNotesArea.getText());
			p.setVendorBillingState(v.getBillingState());
			p.setVendorShippingState(v.getShippingState() == null ? v.getBillingState() : v.getShippingState());
			// Each record becomes a PurchaseOrderProduct carrying its net value, tax value and
			// their sum. The discount is stored as a percentage, so loaders can recompute the
			// discounted rate later.
			for (Record record : records) {
				InvoiceProductRecord invoiceRecord = (InvoiceProductRecord) record;
				Product product = invoiceRecord.getProduct();
				PurchaseOrderProduct pproduct = new PurchaseOrderProduct();
				pproduct.setProduct(product);
				pproduct.setName(invoiceRecord.getProductName());
				pproduct.setDescription(invoiceRecord.getDescription());
				pproduct.setMeasuringUnit(invoiceRecord.getMeasuringUnit());
				pproduct.setPrice(invoiceRecord.getPrice());
				pproduct.setQuantity(invoiceRecord.getQuantity());
				pproduct.setType(invoiceRecord.getType());
				pproduct.setSku(invoiceRecord.getSku());
				pproduct.setPurchaseRate(invoiceRecord.getPurchaseRate());
				pproduct.setHasTaxIncluded(false);
				pproduct.setTax(invoiceRecord.getTax());
				pproduct.setTotalNoTax(invoiceRecord.getValue());
				pproduct.setTotalTax(invoiceRecord.getTaxValue());
				pproduct.setTotalAll(pproduct.getTotalTax().add(pproduct.getTotalNoTax()));
				pproduct.setIsDiscount(false);
				pproduct.setDiscountPercentage(invoiceRecord.getDiscount());
				p.addLazyProduct(pproduct);
			}
			p.setDocumentPrintId(1);
			p.setLayout(2);
			p.setInclusiveTax(taxInclusiveCombo.getSelectedIndex() == 1);
			// An edited order keeps its stored fiscal-year label. New orders and copies get a
			// label computed from the flag's fiscal-year settings.
			if (editedOrder != null && editedOrder.getFiscalYear() != null) {
				p.setFiscalYear(editedOrder.getFiscalYear());
			} else {
				p.setFiscalYear(FiscYear.fiscalYearLabel(p.getFlag().isEndFiscYear(), p.getFlag().getFiscalYearDate()));
			}
			// showPreview takes over until the preview closes. The bean is stored in savedOrder
			// either way, and the default note is updated only if the user ticked the visible
			// checkbox.
			ReportGenerator r = new ReportGenerator(p);
			r.showPreview(null, this);
			this.savedOrder = p;
			if (this.markDefaultBox.isSelected() && this.markDefaultBox.isVisible()) {
				Common.config.setFlag("default_purch_order_note", this.notesArea.getText());
			}
			// A finalized preview closes this dialog. When the preview asked for a next document,
			// a fresh dialog is opened on the main frame.
			if (r.isFinalized()) {
				this.dispose();
				if (r.isNextDoc()) {
					JDialogIssuePurchaseOrder dlg = new JDialogIssuePurchaseOrder(Common.mainFrame, true);
					dlg.setVisible(true);
				}
			}
		} catch (Exception e) {
			Messages.showMessage(this, e.getMessage(), "Error");
			e.printStackTrace();
		}
		setCursor(null);
	}

	/**
	 * Temporary focus losses (for example, to the suggestion popup) are ignored, so product
	 * details are filled only when focus truly leaves the field.
	 */
	private void onProductFocusLost(java.awt.event.FocusEvent evt) {
		if (evt.isTemporary())
			return;

		this.fillProductFields();
	}

	/**
	 * evt is never read, which lets loadForEdit and loadForCopy call this with null to show the
	 * address of the vendor they selected. Focus moves on first, to the PO number field under
	 * manual numbering, otherwise to the product field.
	 */
	private void onVendorFocusLost(java.awt.event.FocusEvent evt) {
		AutosuggesterItem selectedVendor = this.vendorSuggesterField.getSbTextField().getSelectedItem();
		if (this.numberingManual)
			this.poNumberField.requestFocus();
		else
			this.productSuggesterField.getSbTextField().requestFocus();
		// Typed text with no selected suggestion opens the vendor editor prefilled with that text.
		// If an active vendor by that name already exists, the text is cleared before the editor
		// opens. A saved vendor is selected and its address shown.
		if (selectedVendor == null) {
			if (!this.vendorSuggesterField.getText().isEmpty()) {
				try {
					if (Vendor.findActiveByName(Common.connection.getConnection(), this.vendorSuggesterField.getText()) != null)
						vendorSuggesterField.setText("");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				JDialogVendorData vendorData = new JDialogVendorData(this, true);
				vendorData.setVendorName(this.vendorSuggesterField.getText());
				vendorData.setVisible(true);
				if (vendorData.saved) {
					Vendor c = vendorData.getVendor();
					vendorSuggesterField.selectItem(
							new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
					updateVendorAddress();
				}
			}
			return;
		}
		updateVendorAddress();
	}

	/**
	 * Reloads the selected vendor by id and shows a "Ship To" address in grey. Shipping fields are
	 * used first and billing fields second. With a street, the text reads street, line break, zip,
	 * then "city, state", for example "12 Main St<br>1000 Springfield, IL". Without one, the
	 * non-empty parts are joined with " ,".
	 */
	private void updateVendorAddress() {
		AutosuggesterItem selectedVendor = this.vendorSuggesterField.getSbTextField().getSelectedItem();
		Vendor vendor = (Vendor) this.vendorSuggesterField.getSbTextField().getSelectedItem().getObj();
		String address = "";
		this.vendorAddressLabel.setText(address);
		if (selectedVendor != null) {
			vendor = new Vendor(vendor.getId());
			if (vendor.getShippingAddress() != null && !vendor.getShippingAddress().isEmpty()) {
				address = vendor.getShippingAddress();
				address += "<br>";
				address += vendor.getShippingZip() + " ";
				if (vendor.getShippingState() != null) {
					if (vendor.getShippingState().getCity() != null && !vendor.getShippingState().getCity().isEmpty())
						address += vendor.getShippingState().getCity() + ", ";
					if (vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty())
						address += vendor.getShippingState().getState();
				}
			} else {
				address += (vendor.getShippingZip() == null ? "" : vendor.getShippingZip());
				if (vendor.getShippingState() != null) {
					if (vendor.getShippingState().getCity() != null && !vendor.getShippingState().getCity().isEmpty())
						address += (address.isEmpty() ? "" : " ,") + vendor.getShippingState().getCity();
					if (vendor.getShippingState().getState() != null && !vendor.getShippingState().getState().isEmpty())
						address += (address.isEmpty() ? "" : " ,") + vendor.getShippingState().getState();
				}
			}
			this.vendorAddressLabel.setForeground(Color.GRAY);
			// The return keeps the billing fallback from replacing a non-empty shipping address.
			if (!address.isEmpty()) {
				this.vendorAddressLabel.setText("<html> Ship To: " + address + "</html>");
				return;
			}
			if (vendor.getBillingAddress() != null && !vendor.getBillingAddress().isEmpty()) {
				address = vendor.getBillingAddress();
				address += "<br>";
				address += vendor.getBillingZip() + " ";
				if (vendor.getBillingState() != null) {
					if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty())
						address += vendor.getBillingState().getCity() + ", ";
					if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty())
						address += vendor.getBillingState().getState();
				}
			} else {
				address += (vendor.getBillingZip() == null ? "" : vendor.getBillingZip());
				if (vendor.getBillingState() != null) {
					if (vendor.getBillingState().getCity() != null && !vendor.getBillingState().getCity().isEmpty())
						address += (address.isEmpty() ? "" : " ,") + vendor.getBillingState().getCity();
					if (vendor.getBillingState().getState() != null && !vendor.getBillingState().getState().isEmpty())
						address += (address.isEmpty() ? "" : " ,") + vendor.getBillingState().getState();
				}
			}
			if (!address.isEmpty()) {
				this.vendorAddressLabel.setText("<html> Ship To: " + address + "</html>");
			}
		}
	}

	/**
	 * Opens the vendor editor on a fresh copy loaded by id, so edits there do not act on the
	 * object held by the suggester item.
	 */
	private void editVendor(java.awt.event.MouseEvent evt) {
		AutosuggesterItem selectedVendor = this.vendorSuggesterField.getSbTextField().getSelectedItem();
		if (selectedVendor == null) {
			Messages.showMessage(this, "Please select a Vendor for your purchase order!", "Error");
			return;
		}
		Vendor c = (Vendor) selectedVendor.getObj();
		Vendor c1 = new Vendor(c.getId());
		JDialogVendorData vendorData = new JDialogVendorData(c1, true, this, true);
		vendorData.setVisible(true);
		c = c1;
	}

	/**
	 * The delay is saved only while it is above zero. Moving between help icons, which already set
	 * it to 0, does not overwrite the saved original with 0.
	 */
	private void disableTooltipDelayOnSuggestedNumberHelp(java.awt.event.MouseEvent evt) {
		this.savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
				? ToolTipManager.sharedInstance().getInitialDelay()
				: this.savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	/**
	 * Nothing is restored if no positive delay was ever saved, so the global delay can stay at 0
	 * in that case.
	 */
	private void restoreTooltipDelayOnSuggestedNumberHelp(java.awt.event.MouseEvent evt) {
		if (this.savedToolTipDelay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(this.savedToolTipDelay);
	}

	/**
	 * Only new documents (editedOrder null) that already have lines or a selected vendor ask for
	 * confirmation. On any answer but the first, the close operation becomes DO_NOTHING_ON_CLOSE
	 * for this event. JDialog applies the close operation after window listeners run, so that
	 * stops the dispose, and invokeLater restores DISPOSE_ON_CLOSE for later attempts.
	 */
	private void onWindowClosing(java.awt.event.WindowEvent evt) {
		if (this.editedOrder == null) {
			if (records.size() > 0 || (this.vendorSuggesterField.getSbTextField().getSelectedItem() != null)) {
				if (Messages.askQuestion(this,
						"You have already entered information on this purchase order. You will    \n"
								+ "lose all data by closing the form.\nAre you sure you want to close the window?",
						"Confirmation") != 0) {
					this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							setDefaultCloseOperation(DISPOSE_ON_CLOSE);
						}
					});
				}
			}
		}
		// Runs on every close attempt, including declined ones, so savedOrder tells the caller
		// that a preview happened only while the dialog is still open.
		savedOrder = null;
	}

	private void disableTooltipDelayOnPoNumberHelp(java.awt.event.MouseEvent evt) {
		this.savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
				? ToolTipManager.sharedInstance().getInitialDelay()
				: this.savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	private void restoreTooltipDelayOnPoNumberHelp(java.awt.event.MouseEvent evt) {
		if (this.savedToolTipDelay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(this.savedToolTipDelay);
	}

	/**
	 * Repeats the checks of updateAddButtonState in the same order, but only while ADD is
	 * disabled. Its messages then explain to the user which input keeps the button off.
	 */
	private void validateBeforeAdd(java.awt.event.MouseEvent evt) {
		if (!this.addButton.isEnabled()) {
			if (this.productSuggesterField.getText().trim().isEmpty()) {
				Messages.showWarningMessage(this, "Please supply a product/service to add to your purchase order",
						"Warning");
				return;
			}
			BigDecimal quantity = BigDecimal.ZERO;
			try {
				quantity = new BigDecimal(this.qtyField.getText());
				if (quantity.compareTo(BigDecimal.ZERO) == 0)
					throw (new NumberFormatException("zero"));
			} catch (NumberFormatException e) {
				Messages.showMessage(this, "Please supply a valid Quantity", "Error");
				return;
			}

			BigDecimal price = BigDecimal.ZERO;
			try {
				price = new BigDecimal(this.purchaseRateField.getText());
			} catch (NumberFormatException e) {
				Messages.showMessage(this, "Please supply a valid Purchase Rate", "Error");
				return;
			}
			AutosuggesterItem selectedItem = this.taxSuggesterField.getSbTextField().getSelectedItem();
			if (selectedItem == null) {
				Messages.showWarningMessage(this, "Please select a tax!", "Warning");
				return;
			}
		}

	}

	/**
	 * Showing the field and recalculating before focusing it means a ticked box immediately
	 * applies whatever percentage the field already holds.
	 */
	private void onTotalDiscountToggled(java.awt.event.ActionEvent evt) {
		this.discountField.setVisible(totalDiscountBox.isSelected());
		this.percentLabel.setVisible(totalDiscountBox.isSelected());
		updateTotals();
		if (totalDiscountBox.isSelected()) {
			discountField.requestFocus();
			discountField.selectAll();
		}
	}

	private void disableTooltipDelayOnDescriptionHelp(java.awt.event.MouseEvent evt) {
		this.savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
				? ToolTipManager.sharedInstance().getInitialDelay()
				: this.savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	private void restoreTooltipDelayOnDescriptionHelp(java.awt.event.MouseEvent evt) {
		if (this.savedToolTipDelay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(this.savedToolTipDelay);
	}

	/**
	 * Focus goes from the tax field to ADD when a line can be added, otherwise to the Total
	 * Discount box, skipping the disabled button.
	 */
	private void onTaxFocusLost(java.awt.event.FocusEvent evt) {
		if (addButton.isEnabled())
			addButton.requestFocus();
		else
			totalDiscountBox.requestFocus();
	}

	/**
	 * Toggling shipping changes the totals at once. When turned on, the amount is selected for
	 * overtyping.
	 */
	private void onShippingToggled(java.awt.event.ActionEvent evt) {
		this.shippingField.setVisible(this.shippingBox.isSelected());
		this.shippingCurrencyLabel.setVisible(this.shippingBox.isSelected());
		updateTotals();
		if (this.shippingBox.isSelected()) {
			this.shippingField.requestFocus();
			shippingField.selectAll();
		}
	}

	/**
	 * The options dialog starts from the hidden checkboxes. Only a saved result is copied back,
	 * and the item listeners on those boxes then refresh precision and totals.
	 */
	private void openDocumentOptions(java.awt.event.ActionEvent evt) {
		JDialogDocumentOptions documentOptions = new JDialogDocumentOptions(this, true,
				roundOffBox.isSelected(), noDecimalQtyBox.isSelected(), this.optionsFlag);
		documentOptions.setVisible(true);
		if (documentOptions.isSaved()) {
			roundOffBox.setSelected(documentOptions.isRoundOff());
			noDecimalQtyBox.setSelected(documentOptions.isQuantityNotDecimal());
		}
	}

	/**
	 * Only a real change from lastNoDecimalQty reformats the lines. The remembered state is
	 * updated after the refresh.
	 */
	private void onNoDecimalQtyChanged(java.awt.event.ItemEvent evt) {
		boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
		if (selected != lastNoDecimalQty) {
			refreshRecordPrecision();
			lastNoDecimalQty = selected;
		}
	}

	/**
	 * Only a real change from lastRoundOff reruns updateTotals, which switches the grand total
	 * between decimals and zero places.
	 */
	private void onRoundOffChanged(java.awt.event.ItemEvent evt) {
		boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
		if (selected != lastRoundOff) {
			updateTotals();
			lastRoundOff = selected;
		}
	}

	/**
	 * A combo change fires a DESELECTED and a SELECTED event. Only SELECTED is handled, and only
	 * when the index differs from lastInclusiveIndex, so each switch recalculates every line
	 * exactly once.
	 */
	private void onTaxInclusiveChanged(java.awt.event.ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			if (this.taxInclusiveCombo.getSelectedIndex() != lastInclusiveIndex) {
				inclusiveNoteLabel.setVisible(this.taxInclusiveCombo.getSelectedIndex() == 1);
				recalculateRecords();
				lastInclusiveIndex = this.taxInclusiveCombo.getSelectedIndex();
				updateTotals();
			}
		}
	}

	/**
	 * Recomputes every line's net and tax values for the current inclusive/exclusive choice and
	 * updates each record in place. A line's discount percentage reduces its purchase rate first:
	 * rate 50 with 10 percent gives 45, and quantity 3 gives 135.00. Tax is then split as in
	 * addProduct. An error on one line is printed and the loop moves to the next.
	 */
	private void recalculateRecords() {
		ProductsTableModel ptm = (ProductsTableModel) this.productsTable.getModel();
		if (!ptm.getData().isEmpty()) {
			int quantityPrecision = (this.noDecimalQtyBox.isSelected()) ? 0 : decimals;
			for (Record r : ptm.getData()) {
				try {
					InvoiceProductRecord record = (InvoiceProductRecord) r;

					Tax tax = record.getTax();
					BigDecimal purchaseRate = record.getPurchaseRate();
					BigDecimal discountAmount = BigDecimal.ZERO;
					try {
						discountAmount = record.getDiscount().divide(HUNDRED).multiply(purchaseRate);
					} catch (Exception ex) {
					}
					BigDecimal quantity = record.getQuantity();
					BigDecimal value = quantity.multiply(purchaseRate.subtract(discountAmount))
							.setScale(decimals, RoundingMode.HALF_UP);
					BigDecimal taxValue = BigDecimal.ZERO;
					boolean inclusiveTax = this.taxInclusiveCombo.getSelectedIndex() == 1;
					List<TaxEntity> combined = null;
					if (tax.getType().equals("normal")) {
						if (inclusiveTax) {
							BigDecimal valueExclusiveTax = value.multiply(HUNDRED)
									.divide(HUNDRED.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
							taxValue = value.multiply(tax.getTaxPercentage()).divide(
									HUNDRED.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
							value = valueExclusiveTax;
						} else {
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						}
					} else if (tax.getType().equals("composed")) {
						try {
							combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
							taxValue = value;
							for (TaxEntity taxEntity : combined) {
								BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage())
										.divide(HUNDRED);
								if (tax.isExplicitOrder()) {
									BigDecimal auxValue = taxValue.subtract(currentTaxValue);
									taxEntity.setTaxValue(taxValue.subtract(auxValue));
									taxValue = auxValue;
								} else if (tax.isTaxOnTaxableValue()) {
									BigDecimal auxValue = taxValue.add(currentTaxValue);
									taxEntity.setTaxValue(auxValue.subtract(taxValue));
									taxValue = auxValue;
								} else {
									BigDecimal auxValue = taxValue.subtract(currentTaxValue);
									taxEntity.setTaxValue(taxValue.subtract(auxValue));
								}
							}
							if (tax.isExplicitOrder())
								taxValue = value.subtract(taxValue);
							else if (tax.isTaxOnTaxableValue())
								taxValue = taxValue.subtract(value);
							else
								taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						try {
							combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
							taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
							combined.get(0).setTaxValue(taxValue);
							for (int i = 1; i < combined.size(); i++) {
								BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage())
										.divide(HUNDRED);
								combined.get(i).setTaxValue(tv);
								taxValue = taxValue.add(tv);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// The record keeps its own discount percentage and takes the current quantity
					// precision, so a switch also reapplies the no-decimal quantity setting.
					record.updateAmounts(decimals, quantityPrecision, value, taxValue, tax, record.getDiscount(),
							combined, true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// One update event covers rows 0 to size - 1. An empty list is skipped by the outer
			// check, which would otherwise fire for the range 0 to -1.
			ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
		}
	}

	/**
	 * Reformats each record's cells for the current decimals and quantity precision without
	 * recomputing amounts, then repaints all rows.
	 */
	private void refreshRecordPrecision() {
		ProductsTableModel ptm = (ProductsTableModel) this.productsTable.getModel();
		if (!ptm.getData().isEmpty()) {
			int quantityPrecision = (this.noDecimalQtyBox.isSelected()) ? 0 : decimals;
			for (Record r : ptm.getData()) {
				InvoiceProductRecord record = (InvoiceProductRecord) r;
				record.refreshCellsNoExcise(decimals, quantityPrecision);
			}
			ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
		}
	}

	/**
	 * Recomputes subtotal, tax, extra discount and the displayed summary from all records. Line
	 * discounts are added back into the subtotal and removed from tax, so they show as their own
	 * row while subtotal plus tax still equals the sum of the lines. For example, net 135 after 10
	 * percent off 150, with tax 27, gives subtotal 150, tax 12 and total 162.
	 */
	private void updateTotals() {
		FlagEntity flag = this.flag != null ? this.flag : Common.flag;
		int generalPrecision = decimals;
		NumberFormat nfGeneral = NumberFormat.getInstance();
		nfGeneral.setMinimumFractionDigits(generalPrecision);
		nfGeneral.setMaximumFractionDigits(generalPrecision);
		// With round-off on, the grand total is formatted with zero fraction digits. Every other
		// amount keeps decimals places.
		int totalPrecision = (this.roundOffBox.isSelected()) ? 0 : decimals;
		NumberFormat nfTotal = NumberFormat.getInstance();
		nfTotal.setMinimumFractionDigits(totalPrecision);
		nfTotal.setMaximumFractionDigits(totalPrecision);
		ProductsTableModel ptm = (ProductsTableModel) this.productsTable.getModel();
		this.setResultsVisible(ptm.getRowCount() > 0);
		ArrayList<Record> data = ptm.getData();
		this.subtotal = BigDecimal.ZERO;
		this.totalTax = BigDecimal.ZERO;
		this.extraDiscount = BigDecimal.ZERO;
		this.taxSum = BigDecimal.ZERO;
		BigDecimal discount = BigDecimal.ZERO;
		LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<String, BigDecimal>();
		boolean show = false;
		// "Discount" is inserted first so it keeps first place in the insertion-ordered map. It is
		// removed again if no line has a discount.
		mp.put("Discount", BigDecimal.ZERO);
		BigDecimal discountAmountTotal = BigDecimal.ZERO;
		BigDecimal discountAmount = BigDecimal.ZERO;
		for (Record item : data) {
			InvoiceProductRecord invoicesRecord = (InvoiceProductRecord) item;
			discountAmount = invoicesRecord.getDiscount().divide(HUNDRED)
					.multiply(invoicesRecord.getPurchaseRate()).multiply(invoicesRecord.getQuantity());
			this.subtotal = this.subtotal.add(invoicesRecord.getValue()).add(discountAmount);
			this.totalTax = this.totalTax.add(invoicesRecord.getTaxValue()).subtract(discountAmount);
			this.taxSum = this.taxSum.add(invoicesRecord.getTaxValue());
			discountAmountTotal = discountAmountTotal.add(discountAmount);
			Tax tax = invoicesRecord.getTax();
			// Lines whose tax id matches the default tax add to the sums but get no breakdown
			// entry. Only other taxes turn the summary on.
			if (tax.getId() == Common.defaultTax.getId()) {
				continue;
			}
			show = true;

			BigDecimal calculatedTax = Tax.computeTaxValue(invoicesRecord.getValue(), tax.getTaxPercentage());
			BigDecimal taxToAdd = calculatedTax.subtract(discount
					.divide(HUNDRED).multiply(calculatedTax));
			// Breakdown rows are keyed by name plus percent, for example "VAT (20%)". Lines with
			// the same tax and rate add into one row. Composed and other types add one row per
			// component, using the values the line calculation stored on each component.
			if (tax.getType().equals("normal")) {
				if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
					mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)",
							mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
				} else {
					mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
				}
			} else {
				// for composed and compound taxes
				List<TaxEntity> combinedTaxes = invoicesRecord.getCombinedTaxes();
				if (combinedTaxes != null) {
					for (TaxEntity taxEntity : combinedTaxes) {
						calculatedTax = taxEntity.getTaxValue();
						taxToAdd = calculatedTax.subtract(discount
								.divide(HUNDRED).multiply(calculatedTax));
						if (mp.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
							mp.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)",
									mp.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")
											.add(taxToAdd));
						} else {
							mp.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
						}
					}
				}
			}
		}
		// The show flag is recalculated from records.size() whenever a discount, shipping, extra
		// discount or round-off row is added. Any of these makes the summary visible as long as
		// lines exist.
		if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
			mp.put("Discount",
					discountAmountTotal.setScale(decimals, RoundingMode.HALF_UP));
			show = (records.size() > 0);
		} else {
			mp.remove("Discount");
		}
		BigDecimal shippingPrice = BigDecimal.ZERO;
		// Shipping is listed under the flag's shipping label. An unparsable amount counts as zero
		// but still gets a row.
		if (this.shippingBox.isSelected()) {
			try {
				shippingPrice = new BigDecimal(this.shippingField.getText()).setScale(decimals, RoundingMode.HALF_UP);
			} catch (Exception ex) {
			}
			mp.put(flag.getShippingLabel(), shippingPrice);
			show = (records.size() > 0);
		}
		// The extra discount is the percent of subtotal plus tax, stored negative. For example, 5
		// percent of 162 gives -8.10, which is listed as "(-) 8.10". Non-numeric input leaves it
		// at zero and adds no row.
		if (this.totalDiscountBox.isSelected()) {
			try {
				discount = new BigDecimal(this.discountField.getText());
				this.extraDiscount = discount.divide(HUNDRED);
				this.extraDiscount = this.extraDiscount.multiply(this.totalTax.add(this.subtotal))
						.multiply(new BigDecimal(-1));
				mp.put("Extra Discount (" + discount.toPlainString() + "%)", extraDiscount.negate());
				show = (records.size() > 0);
			} catch (Exception ex) {

			}
		}
		Set s = mp.entrySet();
		Iterator it = s.iterator();
		// The captions and the values are built as two parallel HTML columns. Each map entry adds
		// one line to both, so the rows line up.
		String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
		String values = "<html><p style=\"font-size:11px;text-align:right\">"
				+ SBStringUtils.formatIndianGrouping(flag.isIndianFormat(),nfGeneral.format(this.subtotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
		while (it.hasNext()) {
			Map.Entry m = (Map.Entry) it.next();
			String key = (String) m.getKey();
			BigDecimal value = (BigDecimal) m.getValue();
			taxes += key + "<br>";
			if (key.equals("Discount") || key.contains("Extra Discount")) {
				values += "(-) " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(),nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
			} else {
				values += SBStringUtils.formatIndianGrouping(flag.isIndianFormat(),nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)))
						+ "<br>";
			}
		}
		// The same sum is scaled twice: once to decimals for the difference row, once to the
		// displayed total precision.
		BigDecimal totalGeneral = this.totalTax.add(this.subtotal).add(this.extraDiscount)
				.add(shippingPrice).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
		BigDecimal totalRounded = this.totalTax.add(this.subtotal).add(this.extraDiscount)
				.add(shippingPrice).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
		// The rounding difference is shown as its own row. For 153.90, rounded to 154, it is 0.10.
		// For 153.40, rounded to 153, it is -0.40, shown as "(-) 0.40".
		if (roundOffBox.isSelected()) {
			taxes += "Rounded off<br>";
			BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision,
					BigDecimal.ROUND_HALF_UP);
			if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
				roundedOffValue = roundedOffValue.negate();
				values += "(-) ";
			}
			values += SBStringUtils.formatIndianGrouping(flag.isIndianFormat(),nfGeneral.format(roundedOffValue)) + "<br>";
			show = (records.size() > 0);
		}
		taxes += "</p></html>";
		values += "</p></html>";
		this.taxesLabel.setText(taxes);
		this.valuesLabel.setText(values);
		this.taxesLabel.setVisible(show);
		this.valuesLabel.setVisible(show);
		this.totalsSeparator.setVisible(show);
		// The grand total label takes the currency symbol and the total formatted with nfTotal, so
		// round-off removes its decimals while the rows above keep theirs.
		this.totalCaptionLabel.setText("<html><p style=\"font-size:13px;text-align:left\">TOTAL</p></html>");
		this.totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + this.currencySymbol + " "
				+ SBStringUtils.formatIndianGrouping(flag.isIndianFormat(),nfTotal.format(totalRounded)) + "</p></html>");
	}

	/**
	 * Loads the selected product fresh by id and fills tax, description, UoM and purchase rate,
	 * then sets quantity to 1 selected for overtyping. A product whose tax is marked deleted gets
	 * the default tax instead.
	 */
	private void fillProductFields() {
		AutosuggesterItem selectedItem = this.productSuggesterField.getSbTextField().getSelectedItem();
		if (selectedItem != null) {
			Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
			TaxEntity tax = prod.getTax();
			if (tax != null) {
				if (tax.getDeleted().equals("y") && tax.getId() != Common.defaultTax.getId()) {
					taxSuggesterField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(),
							Common.defaultTax.getTaxName() + " %", Common.defaultTax.getTaxPercentage() + "",
							Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
				} else {
					taxSuggesterField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %",
							tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
				}
			}
			if (prod.getDescription() != null) {
				// Newlines become NUL characters for the single-line field. addProduct turns them
				// back into line breaks.
				String empty = Character.toString((char) 0);
				descriptionField.setText(prod.getDescription().replace("\n", empty));
			}
			uomSuggesterField.setText(prod.getMeasuringUnit());
			purchaseRateField.setText(prod.getPurchaseRate() != null ? prod.getPurchaseRate().toString() : "");

			qtyField.requestFocus();
			qtyField.setText("1");
			qtyField.selectAll();
		}
	}

	/**
	 * Fills the form from a stored order and marks it as an edit by setting formerId and
	 * originalNumber. Line amounts are recomputed from each stored purchase rate, discount
	 * percentage and tax, not read back from stored totals. Records are appended directly, and row
	 * heights are set once at the end.
	 */
	private void loadForEdit(PurchaseOrder purchaseOrder) {
		glassPane.showMessage("Warning! Please be careful when editing existing documents!");
		setTitle("Edit Purchase Order");
		this.formerId = purchaseOrder.getId();
		this.originalNumber = purchaseOrder.getNumber();
		this.editedOrder = purchaseOrder;
		Vendor v = new Vendor(purchaseOrder.getVendor());
		vendorSuggesterField.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
		ForeignCollection<PurchaseOrderProductEntity> pproducts = purchaseOrder.getPurchaseOrderProducts();
		int quantityPrecision = decimals;
		if (purchaseOrder.isQuantityNoDecimal()) {
			quantityPrecision = 0;
		}
		// lastInclusiveIndex is set before the combo so the item listener sees no change and skips
		// recalculateRecords. The lines are then computed here with the stored choice.
		lastInclusiveIndex = purchaseOrder.isInclusiveTax() ? 1 : 0;
		this.taxInclusiveCombo.setSelectedIndex(lastInclusiveIndex);
		this.inclusiveNoteLabel.setVisible(purchaseOrder.isInclusiveTax());
		BigDecimal discountAmount = BigDecimal.ZERO;
		boolean inclusiveTax = this.taxInclusiveCombo.getSelectedIndex() == 1;
		for (PurchaseOrderProductEntity item : pproducts) {
			discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPurchaseRate());
			BigDecimal quantity = item.getQuantity();
			BigDecimal price = item.getPurchaseRate().subtract(discountAmount);
			Tax tax = new Tax(item.getTax());
			BigDecimal value = quantity.multiply(price).setScale(decimals, RoundingMode.HALF_UP);
			BigDecimal taxValue = BigDecimal.ZERO;
			List<TaxEntity> combined = null;
			if (tax.getType().equals("normal")) {
				// Inclusive lines also divide by the stored cess percentage, 0 when absent. For
				// 118 at 18 percent with no cess, net is 100 and tax 18. With cess 2, the divisor
				// becomes 120.
				if (inclusiveTax) {
					BigDecimal cessPercent = item.getCessPercentage() != null ? item.getCessPercentage()
							: BigDecimal.ZERO;
					BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(
							HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
							decimals, RoundingMode.HALF_UP);
					taxValue = value.multiply(tax.getTaxPercentage()).divide(
							HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
							decimals, RoundingMode.HALF_UP);
					value = valueExclusiveTax;
				} else {
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				}
			} else if (tax.getType().equals("composed")) {
				try {
					combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
					taxValue = value;
					for (TaxEntity taxEntity : combined) {
						BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage())
								.divide(HUNDRED);
						if (tax.isExplicitOrder()) {
							BigDecimal auxValue = taxValue.subtract(currentTaxValue);
							taxEntity.setTaxValue(taxValue.subtract(auxValue));
							taxValue = auxValue;
						} else if (tax.isTaxOnTaxableValue()) {
							BigDecimal auxValue = taxValue.add(currentTaxValue);
							taxEntity.setTaxValue(auxValue.subtract(taxValue));
							taxValue = auxValue;
						} else {
							BigDecimal auxValue = taxValue.subtract(currentTaxValue);
							taxEntity.setTaxValue(taxValue.subtract(auxValue));
						}
					}
					if (tax.isExplicitOrder())
						taxValue = value.subtract(taxValue);
					else if (tax.isTaxOnTaxableValue())
						taxValue = taxValue.subtract(value);
					else
						taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
					taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
					combined.get(0).setTaxValue(taxValue);
					for (int i = 1; i < combined.size(); i++) {
						BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage())
								.divide(HUNDRED);
						combined.get(i).setTaxValue(tv);
						taxValue = taxValue.add(tv);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			taxValue = taxValue.setScale(decimals, RoundingMode.HALF_UP);
			// The quantity is scaled to decimals here, while quantityPrecision is passed to the
			// record alongside it.
			quantity = quantity.setScale(decimals, RoundingMode.HALF_UP);
			value = value.setScale(decimals, RoundingMode.HALF_UP);
			Product product = new Product(item.getProduct());
			this.records.add(new InvoiceProductRecord(product.getId(), product, item.getName(), item.getDescription(),
					quantity.toString(), quantityPrecision, product.getPrice().setScale(decimals, RoundingMode.HALF_UP),
					value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(),
					decimals, product.getType(), product.getSku(), item.getPurchaseRate(), true));
		}
		SBTableUtilities.updateRowHeights(this.productsTable, SBJTable.defaultRowHeight);
		this.notesArea.setText(purchaseOrder.getPurchaseOrderNotes());
		this.internalNotesArea.setText(purchaseOrder.getInternalNotes());
		this.poNumberLabelCombo.setSelectedIndex(purchaseOrder.getPoNumberLabel());
		this.poDateLabelCombo.setSelectedIndex(purchaseOrder.getPoDateLabel());
		this.poNumberField.setText(purchaseOrder.getPoNumber());
		this.documentNumberField.setText(purchaseOrder.getNumber());
		// A stored discount means Total Discount was used. The box is ticked and the percent
		// restored before visibility is set from the box.
		if (purchaseOrder.getDiscount() != null) {
			this.totalDiscountBox.setSelected(true);
			this.discountField.setText(purchaseOrder.getDiscount().toString());
		}
		this.discountField.setVisible(totalDiscountBox.isSelected());
		this.percentLabel.setVisible(totalDiscountBox.isSelected());
		this.noDecimalQtyBox.setSelected(purchaseOrder.isQuantityNoDecimal());
		try {
			this.issueDatePicker.setDate(purchaseOrder.getIssueDate());
			this.validUntilPicker.setDate(purchaseOrder.getValidUntil());
			this.poDatePicker.setDate(purchaseOrder.getPoDate());
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}
		// Passing null shows the selected vendor's address and moves focus on; the event is never
		// read. loadFlagSettings runs last so the order's own flag drives shipping and round-off.
		onVendorFocusLost((java.awt.event.FocusEvent) null);
		this.loadFlagSettings();
	}

	/**
	 * Same line reconstruction as loadForEdit, but formerId, originalNumber, the document number
	 * and the PO number are not taken over. The number suggested by configure stays, and the issue
	 * date is reset to today.
	 */
	private void loadForCopy(PurchaseOrder purchaseOrder) {
		Vendor v = new Vendor(purchaseOrder.getVendor());
		vendorSuggesterField.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
		ForeignCollection<PurchaseOrderProductEntity> pproducts = purchaseOrder.getPurchaseOrderProducts();
		int quantityPrecision = decimals;
		if (purchaseOrder.isQuantityNoDecimal()) {
			quantityPrecision = 0;
		}
		lastInclusiveIndex = purchaseOrder.isInclusiveTax() ? 1 : 0;
		this.taxInclusiveCombo.setSelectedIndex(lastInclusiveIndex);
		this.inclusiveNoteLabel.setVisible(purchaseOrder.isInclusiveTax());
		BigDecimal discountAmount = BigDecimal.ZERO;
		boolean inclusiveTax = this.taxInclusiveCombo.getSelectedIndex() == 1;
		for (PurchaseOrderProductEntity item : pproducts) {
			discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPurchaseRate());
			BigDecimal quantity = item.getQuantity();
			BigDecimal price = item.getPurchaseRate().subtract(discountAmount);
			Tax tax = new Tax(item.getTax());
			BigDecimal value = quantity.multiply(price).setScale(decimals, RoundingMode.HALF_UP);
			BigDecimal taxValue = BigDecimal.ZERO;
			List<TaxEntity> combined = null;
			if (tax.getType().equals("normal")) {
				if (inclusiveTax) {
					BigDecimal cessPercent = item.getCessPercentage() != null ? item.getCessPercentage()
							: BigDecimal.ZERO;
					BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(
							HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
							decimals, RoundingMode.HALF_UP);
					taxValue = value.multiply(tax.getTaxPercentage()).divide(
							HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
							decimals, RoundingMode.HALF_UP);
					value = valueExclusiveTax;
				} else {
					taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				}
			} else if (tax.getType().equals("composed")) {
				try {
					combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
					taxValue = value;
					for (TaxEntity taxEntity : combined) {
						BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage())
								.divide(HUNDRED);
						if (tax.isExplicitOrder()) {
							BigDecimal auxValue = taxValue.subtract(currentTaxValue);
							taxEntity.setTaxValue(taxValue.subtract(auxValue));
							taxValue = auxValue;
						} else if (tax.isTaxOnTaxableValue()) {
							BigDecimal auxValue = taxValue.add(currentTaxValue);
							taxEntity.setTaxValue(auxValue.subtract(taxValue));
							taxValue = auxValue;
						} else {
							BigDecimal auxValue = taxValue.subtract(currentTaxValue);
							taxEntity.setTaxValue(taxValue.subtract(auxValue));
						}
					}
					if (tax.isExplicitOrder())
						taxValue = value.subtract(taxValue);
					else if (tax.isTaxOnTaxableValue())
						taxValue = taxValue.subtract(value);
					else
						taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
					taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
					combined.get(0).setTaxValue(taxValue);
					for (int i = 1; i < combined.size(); i++) {
						BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage())
								.divide(HUNDRED);
						combined.get(i).setTaxValue(tv);
						taxValue = taxValue.add(tv);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			taxValue = taxValue.setScale(decimals, RoundingMode.HALF_UP);
			quantity = quantity.setScale(decimals, RoundingMode.HALF_UP);
			value = value.setScale(decimals, RoundingMode.HALF_UP);
			Product product = new Product(item.getProduct());
			this.records.add(new InvoiceProductRecord(product.getId(), product, item.getName(), item.getDescription(),
					quantity.toString(), quantityPrecision, product.getPrice().setScale(decimals, RoundingMode.HALF_UP),
					value, taxValue, tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(),
					decimals, product.getType(), product.getSku(), item.getPurchaseRate(), true));
		}
		SBTableUtilities.updateRowHeights(this.productsTable, SBJTable.defaultRowHeight);
		this.notesArea.setText(purchaseOrder.getPurchaseOrderNotes());
		this.internalNotesArea.setText(purchaseOrder.getInternalNotes());
		this.poNumberLabelCombo.setSelectedIndex(purchaseOrder.getPoNumberLabel());
		this.poDateLabelCombo.setSelectedIndex(purchaseOrder.getPoDateLabel());
		if (purchaseOrder.getDiscount() != null) {
			this.totalDiscountBox.setSelected(true);
			this.discountField.setText(purchaseOrder.getDiscount().toString());
		}
		this.discountField.setVisible(totalDiscountBox.isSelected());
		this.percentLabel.setVisible(totalDiscountBox.isSelected());
		this.noDecimalQtyBox.setSelected(purchaseOrder.isQuantityNoDecimal());
		try {
			// Only the issue date is reset. Valid Until and PO date are copied from the source, so
			// Valid Until can fall before today and trigger the date warning.
			this.issueDatePicker.setDate(new Date());
			this.validUntilPicker.setDate(purchaseOrder.getValidUntil());
			this.poDatePicker.setDate(purchaseOrder.getPoDate());
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}
		onVendorFocusLost((java.awt.event.FocusEvent) null);
		this.loadFlagSettings();
	}

	/**
	 * Both pickers run the same check after any date change. A Valid Until strictly before the
	 * issue date shows a glass-pane warning, but the dates are not changed.
	 */
	private void addDateListeners() {
		this.issueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Date due = validUntilPicker.getDate();
				Date issue = issueDatePicker.getDate();
				if (due != null && issue != null && due.compareTo(issue) < 0)
					glassPane.showMessage("Warning! The <b>Valid Until</b> date is set before the <b>Issue Date</b>");
			}
		});
		this.validUntilPicker.addPropertyChangeListener("date", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Date due = validUntilPicker.getDate();
				Date issue = issueDatePicker.getDate();
				if (due != null && issue != null && due.compareTo(issue) < 0)
					glassPane.showMessage("Warning! The <b>Valid Until</b> date is set before the <b>Issue Date</b>");
			}
		});
	}

	/**
	 * The box is visible whenever there is any note text and ticked only when the text equals the
	 * stored default. Typing changes therefore untick it.
	 */
	private void updateDefaultNoteCheckbox() {
		this.markDefaultBox.setVisible(!notesArea.getText().isEmpty());
		this.markDefaultBox.setSelected(this.defaultNote.equals(notesArea.getText()));
	}

	// The table for entering products

	public class ProductsTableModel extends SBArticoleTableModel {

		/**
		 * Ten columns; the widths array is matched by position, so both arrays must change
		 * together.
		 */
		public ProductsTableModel() {
			this.columnNames = new String[] { "No.", "Product/Service", "Description", "UoM", "QTY", "Purchase Rate",
					"Value", "Discount", "Tax", "Action" };
			this.preferredColumnWidths = new int[] { 50, 200, 200, 60, 75, 75, 75, 40, 75, 50 };

		}

		/**
		 * Only the Action column (index 9) is editable, which lets the edit/delete button cell
		 * receive clicks. Other cells are read-only and change through the editor dialog.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == 9)
				return true;
			return false;
		}

		/**
		 * Returns the dialog's own records list rather than a copy, so additions, removals and
		 * replacements made through the model and through the dialog act on the same data.
		 */
		@Override
		public ArrayList<Record> getData() {
			return records;
		}
	}

	/**
	 * A table with a fixed 35-pixel header, multi-line rendering for name and description, and
	 * edit/delete handling on its lines. The header is added to the products panel by configure
	 * because the table is not in a scroll pane.
	 */
	private class ProductsTable extends SBJTable {

		int lastRow;

		public ProductsTable() {
			getTableHeader().setMinimumSize(new Dimension(10, 35));
			getTableHeader().setPreferredSize(new Dimension(10, 35));
			getTableHeader().setMaximumSize(new Dimension(10000, 35));
			addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// A double click opens the line editor through onEditClicked.
					if (e.getClickCount() == 2)
						onEditClicked();
				}
			});
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// Name and description get multi-line renderers; the Action column keeps the inherited
			// renderer that draws the buttons; all other columns use CellLabel.
			if (column == 1 || column == 2)
				return new MultiLineCellRenderer(this);
			else if (column == 9)
				return super.getCellRenderer(row, column);
			else
				return new CellLabel();
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			if (column == 1 || column == 2)
				return new MultiLineCellEditor(this);
			return super.getCellEditor(row, column);
		}

		/**
		 * After confirmation, the selected row is removed from the shared list through the model,
		 * and totals are recomputed.
		 */
		@Override
		public void onDeleteClicked() {
			ProductsTableModel ptm = (ProductsTableModel) this.getModel();
			if (Messages.askQuestion(productsPanel, "Are you sure you want to delete this product?",
					"Confirmation") == 0) {
				ptm.removeRow(this.getSelectedRow());
				updateTotals();
			}
		}

		/**
		 * Opens the line editor with the selected line's values. If the editor reports a change,
		 * the line's net and tax values are recomputed from the edited rate, discount, quantity
		 * and tax, as in addProduct, and the row is replaced with a new record. A line whose
		 * record has no product shows an error instead.
		 */
		@Override
		public void onEditClicked() {
			ProductsTableModel ptm = (ProductsTableModel) this.getModel();
			InvoiceProductRecord ipr = (InvoiceProductRecord) ptm.getData().get(this.getSelectedRow());
			Product p = ipr.getProduct();
			if (p == null) {
				Messages.showMessage(this, "Product not found", "Error");
				return;
			}
			int quantityPrecision = decimals;
			if (noDecimalQtyBox.isSelected()) {
				quantityPrecision = 0;
			}
			JDialogEditProductData jd = new JDialogEditProductData(ownerDialog, true, ipr.getProductName(),
					ipr.getDescription(), ipr.getQuantity(), quantityPrecision, ipr.getPrice(), ipr.getTax(),
					ipr.getDiscount(), ipr.getMeasuringUnit(), decimals, "Purchase Order", ipr.getPurchaseRate());
			jd.setVisible(true);
			if (jd.isModified()) {
				// Discount is taken off the edited purchase rate before multiplying. Rate 20 with
				// 25 percent gives 15 per unit, and quantity 4 gives 60.00.
				BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPurchaseRate());
				BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, RoundingMode.HALF_UP);
				BigDecimal price = jd.getPurchaseRate().subtract(discountAmount);
				Tax tax = jd.getTax();
				BigDecimal value = quantity.multiply(price).setScale(decimals, RoundingMode.HALF_UP);
				BigDecimal taxValue = BigDecimal.ZERO;
				boolean inclusiveTax = taxInclusiveCombo.getSelectedIndex() == 1;
				List<TaxEntity> combined = null;
				if (tax.getType().equals("normal")) {
					if (inclusiveTax) {
						BigDecimal valueExclusiveTax = value.multiply(HUNDRED)
								.divide(HUNDRED.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
						taxValue = value.multiply(tax.getTaxPercentage()).divide(
								HUNDRED.add(tax.getTaxPercentage()), decimals, RoundingMode.HALF_UP);
						value = valueExclusiveTax;
					} else {
						taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
					}
				} else if (tax.getType().equals("composed")) {
					try {
						combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
						taxValue = value;
						for (TaxEntity taxEntity : combined) {
							BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage())
									.divide(HUNDRED);
							if (tax.isExplicitOrder()) {
								BigDecimal auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
								taxValue = auxValue;
							} else if (tax.isTaxOnTaxableValue()) {
								BigDecimal auxValue = taxValue.add(currentTaxValue);
								taxEntity.setTaxValue(auxValue.subtract(taxValue));
								taxValue = auxValue;
							} else {
								BigDecimal auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
							}
						}
						if (tax.isExplicitOrder())
							taxValue = value.subtract(taxValue);
						else if (tax.isTaxOnTaxableValue())
							taxValue = taxValue.subtract(value);
						else
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					try {
						combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
						taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
						combined.get(0).setTaxValue(taxValue);
						for (int i = 1; i < combined.size(); i++) {
							BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage())
									.divide(HUNDRED);
							combined.get(i).setTaxValue(tv);
							taxValue = taxValue.add(tv);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// The purchase rate stored on the new record is price plus discountAmount, which
				// is the undiscounted rate from the editor, rounded to decimals.
				ipr = new InvoiceProductRecord(p.getId(), p, jd.getProductName(), jd.getDescription(),
						quantity.toString(), quantityPrecision, jd.getPrice().setScale(decimals, RoundingMode.HALF_UP),
						value.setScale(decimals, RoundingMode.HALF_UP), taxValue.setScale(decimals, RoundingMode.HALF_UP), tax,
						jd.getDiscount(), combined, jd.getMeasuringUnit(), decimals, p.getType(), p.getSku(),
						price.add(discountAmount).setScale(decimals, RoundingMode.HALF_UP), true);
				ptm.replaceRow(ipr, this.getSelectedRow());
				updateTotals();
			}

		}
	}

	// other init

	private void setDefaultSelections() {
		// New documents start with the flag's no-decimal quantity setting and label indexes 2 and
		// 1. The loaders overwrite these for edits and copies.
		this.noDecimalQtyBox.setSelected(this.flag.isRmvProductQtyDecimals());
		this.poNumberLabelCombo.setSelectedIndex(2);
		this.poDateLabelCombo.setSelectedIndex(1);

	}

	/**
	 * Without lines, a bordered "no results" strip replaces the table body. With lines, it is
	 * hidden and the panel is re-laid out. updateTotals calls this on each run from the model's
	 * row count.
	 */
	public void setResultsVisible(boolean areResults) {
		if (areResults) {
			this.noResultsPanel.setVisible(false);
			this.productsPanel.revalidate();
			noResultsPanel.setBorder(null);
		} else {
			this.noResultsPanel.setPreferredSize(new Dimension(10, 23));
			this.noResultsPanel.setVisible(true);
			this.noResultsPanel.setOpaque(false);
			this.productsPanel.repaint();
			this.productsPanel.revalidate();
			noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		}
	}

	/**
	 * True only for dialogs opened through loadForEdit, since only it sets formerId.
	 */
	public boolean isEdit() {
		return this.formerId != 0;
	}

	/**
	 * Document listeners cover text changes in the product and tax suggesters and in the rate and
	 * quantity fields. Key listeners on the two suggesters run the same check, so ADD follows
	 * every keystroke there.
	 */
	private void addSuggesterListeners() {
		this.productSuggesterField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateAddButtonState();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateAddButtonState();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateAddButtonState();
			}
		});
		this.taxSuggesterField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateAddButtonState();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateAddButtonState();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateAddButtonState();
			}
		});
		this.productSuggesterField.getSbTextField().addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				updateAddButtonState();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				updateAddButtonState();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateAddButtonState();
			}
		});
		this.taxSuggesterField.getSbTextField().addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				updateAddButtonState();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				updateAddButtonState();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateAddButtonState();
			}
		});
		this.purchaseRateField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateAddButtonState();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateAddButtonState();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateAddButtonState();
			}
		});
		this.qtyField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateAddButtonState();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateAddButtonState();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateAddButtonState();
			}
		});
	}

	/**
	 * Enables ADD only when there is product text, a non-zero parsable quantity, a parsable rate
	 * and a selected tax suggestion. Each failing step disables it and stops, in the same order as
	 * the checks in addProduct.
	 */
	private void updateAddButtonState() {
		if (this.productSuggesterField.getText().trim().isEmpty()) {
			this.addButton.setEnabled(false);
			return;
		}
		BigDecimal quantity = BigDecimal.ZERO;
		try {
			quantity = new BigDecimal(this.qtyField.getText());
			if (quantity.compareTo(BigDecimal.ZERO) == 0)
				throw (new NumberFormatException("zero"));
		} catch (NumberFormatException e) {
			this.addButton.setEnabled(false);
			return;
		}
		BigDecimal price = BigDecimal.ZERO;
		try {
			price = new BigDecimal(this.purchaseRateField.getText());
		} catch (NumberFormatException e) {
			this.addButton.setEnabled(false);
			return;
		}
		AutosuggesterItem selectedItem = this.taxSuggesterField.getSbTextField().getSelectedItem();
		this.addButton.setEnabled(selectedItem != null);
	}

	// member classes

	class AddNewVendorListener implements AddNewActionListener {

		/**
		 * With text in the vendor field, this only moves focus on and leaves unknown names to
		 * onVendorFocusLost. With an empty field, it opens a blank vendor editor and selects the
		 * saved vendor.
		 */
		@Override
		public void onAddNew(java.awt.event.ActionEvent e) {
			if (!vendorSuggesterField.getText().isEmpty()) {
				if (numberingManual) {
					poNumberField.requestFocus();
				} else
					productSuggesterField.getSbTextField().requestFocus();
				return;
			}
			JDialogVendorData vendorData = new JDialogVendorData(ownerDialog, true);
			vendorData.setVisible(true);
			if (vendorData.saved) {
				Vendor c = vendorData.getVendor();
				vendorSuggesterField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c),
						c.getName());
				vendorSuggesterField.getSbTextField().transferFocus();
			}
		}
	}

	class DeleteVendorListener implements DeleteActionListener {

		/**
		 * After confirmation, a hard delete is tried first; if it throws, the vendor is only
		 * flagged deleted. The address and the edit icon are cleared afterwards, whatever the
		 * outcome.
		 */
		@Override
		public void onDelete(java.awt.event.ActionEvent e, AutosuggesterItem item) {
			try {
				Vendor c = (Vendor) item.getObj();
				if (Messages.askQuestion(ownerDialog, "Are you sure you want to delete vendor \"" + c.getName() + "\" ?",
						"Warning") == 0) {
					try {
						c.delete();
					} catch (Exception e2) {
						c.updateDeletedFlag(true);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Messages.showMessage(ownerDialog, e1.getMessage(), "Error");
			}
			vendorAddressLabel.setText("");
			editVendorLabel.setVisible(false);
		}
	}

	class AddNewProductListener implements AddNewActionListener {

		/**
		 * The typed text is passed to the product editor only when no product has that exact name,
		 * so an existing name is not duplicated. A saved product is selected and its fields
		 * filled.
		 */
		@Override
		public void onAddNew(java.awt.event.ActionEvent e) {
			ProductEntity pe = null;
			try {
				pe = Product.findByName(Common.connection.getConnection(), productSuggesterField.getText());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			JDialogProductData jd = new JDialogProductData(ownerDialog, true,
					pe == null ? productSuggesterField.getText() : "");
			jd.setVisible(true);
			if (jd.isDirty()) {
				Product p = jd.getProduct();
				productSuggesterField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p),
						p.getName());
				fillProductFields();
				qtyField.requestFocus();
				qtyField.setText("1");
				qtyField.selectAll();
			}
		}
	}

	class DeleteProductListener implements DeleteActionListener {

		/**
		 * A product whose id matches any line on this order cannot be deleted from here. Otherwise
		 * it is hard-deleted after confirmation, or flagged deleted if that throws.
		 */
		@Override
		public void onDelete(java.awt.event.ActionEvent e, AutosuggesterItem item) {
			try {
				Product p = (Product) item.getObj();
				for (Record product : records) {
					if (p.getId() == product.getId()) {
						Messages.showMessage(ownerDialog, "Product is in use on this purchase order.\nYou can't delete it.",
								"Error");
						return;
					}
				}
				if (Messages.askQuestion(ownerDialog,
						"Are you sure you want to delete product \"" + p.getName() + "\" ?", "Warning") == 0) {
					try {
						p.delete();
					} catch (Exception e2) {
						p.updateDeletedFlag(true);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Messages.showMessage(ownerDialog, e1.getMessage(), "Error");
			}
		}
	}

	class AddNewTaxListener implements AddNewActionListener {

		/**
		 * A tax created in the taxes dialog is selected at once with its percent shown, and its
		 * text selected for overtyping.
		 */
		@Override
		public void onAddNew(java.awt.event.ActionEvent e) {
			JDialogTaxes jDialogTaxes = new JDialogTaxes(ownerDialog, true);
			jDialogTaxes.setVisible(true);
			Tax tax = jDialogTaxes.resultTax;
			if (tax != null) {
				taxSuggesterField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %",
						tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
				taxSuggesterField.getSbTextField().selectAll();
			}
		}
	}

	/**
	 * Only notifications from the vendor text field count. Argument 1 shows the edit-vendor icon
	 * and 2 hides it, and any other value is ignored.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (this.vendorSuggesterField.getSbTextField().isObservedBy(o)) {
			if ((Integer) arg == 1)
				this.editVendorLabel.setVisible(true);
			else if ((Integer) arg == 2)
				this.editVendorLabel.setVisible(false);
		}
	}

	// Variables declaration
	private JButton moreOptionsButton;
	private JCheckBox noDecimalQtyBox;
	private JComboBox poDateLabelCombo;
	private JComboBox poNumberLabelCombo;
	private JComboBox taxInclusiveCombo;
	private Box.Filler vendorFillerLeft;
	private Box.Filler vendorFillerRight;
	private Box.Filler summaryFiller;
	private Box.Filler notesFiller;
	private Box.Filler discountFiller;
	private Box.Filler bottomFiller;
	private Box.Filler optionsFiller;
	private JButton addButton;
	private JButton previewButton;
	private JCheckBox markDefaultBox;
	private JCheckBox totalDiscountBox;
	private JCheckBox shippingBox;
	private JCheckBox roundOffBox;
	private JLabel editVendorLabel;
	private JLabel vendorAddressLabel;
	private JLabel vendorLabel;
	private JLabel noteForVendorLabel;
	private JLabel documentNumberLabel;
	private JLabel privateNotesLabel;
	private JLabel totalCaptionLabel;
	private JLabel documentDataLabel;
	private JLabel descriptionLabel;
	private JLabel uomLabel;
	private JLabel productServiceLabel;
	private JLabel qtyLabel;
	private JLabel dateLabel;
	private JLabel validUntilLabel;
	private JLabel purchaseRateLabel;
	private JLabel taxLabel;
	private JLabel percentLabel;
	private JLabel suggestedNumberHelpLabel;
	private JLabel poNumberHelpLabel;
	private JLabel shippingCurrencyLabel;
	private JLabel taxesLabel;
	private JLabel descriptionHelpLabel;
	private JLabel totalValueLabel;
	private JLabel valuesLabel;
	private JPanel validUntilPanel;
	private JPanel issueDatePanel;
	private JPanel productsPanel;
	private JPanel vendorPanel;
	private JPanel documentNumberPanel;
	private JPanel datesPanel;
	private JPanel middlePanel;
	private JPanel contentPanel;
	private JPanel topPanel;
	private JPanelNoResults noResultsPanel;
	private JPanel headerPanel;
	private JPanel productEntryPanel;
	private JPanel totalsPanel;
	private JPanel rootPanel;
	private JPanel documentDataPanel;
	private JScrollPane notesScrollPane;
	private JScrollPane internalNotesScrollPane;
	private JSeparator shippingSeparator;
	private JSeparator contentSeparator;
	private JSeparator totalsSeparator;
	/**
	 * Declared as JTable but always holds a ProductsTable. initComponents casts it to SBJTable for
	 * the button cell, and the rest of the class relies on its model being a ProductsTableModel.
	 */
	private JTable productsTable;
	private JTextArea notesArea;
	private JTextArea internalNotesArea;
	private JTextField descriptionField;
	private JTextField discountField;
	private JTextField documentNumberField;
	private JTextField poNumberField;
	private JTextField purchaseRateField;
	private JTextField qtyField;
	private JTextField shippingField;
	private JLabel inclusiveNoteLabel;
	private JLabel poDateHelpLabel;
	private JLabel pricesAreLabel;
	private JPanel poDatePanel;
	private JPanel optionsPanel;
	private JPanel totalsContainerPanel;
	private SBACPanelTextField vendorSuggesterField;
	private SBACPanelTextField productSuggesterField;
	private SBACPanelTextField taxSuggesterField;
	private SBACPanelTextField uomSuggesterField;
	// End of variables declaration

}
