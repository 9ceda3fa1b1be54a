/*
 * Shows a two-tab dialog that creates or edits the company profile. The first tab takes the name,
 * country, address, city, state, contact details and tax IDs; the second takes the GST type, tax
 * inclusiveness, currency, fiscal-year date, logo and signature. The constructor builds the form,
 * fills it through populateForm when details are passed, and wires listeners so updateSaveEnabled
 * keeps Save enabled only while a name, a city and a selected currency are present. saveCompany
 * copies the fields into a CompanyDetails, resolves the State row and Currency, then either builds
 * a new company database through createCompanyDatabase or inserts a fresh details row for the open
 * company, updating flags, GST activation, fiscal-year settings and possibly the company folder
 * name. Much of this work goes through static Common fields (connection, config, flag, country,
 * currentCompany), so the order of these calls decides which database each write reaches.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import in.gardatec.utils.HttpUtil;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.java.balloontip.BalloonTip;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.Company;
import brivomex.Config;
import brivomex.Messages;
import brivomex.Updates;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.ServiceTaxService;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.FacturiStornateEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACCountries;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.frames.autosuggesterdata.SBACServiceTaxServices;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.swingutils.ExtensionFileFilter;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.swingutils.balloons.SBSpecialBalloonTip;
import brivomex.util.Modules;
import brivomex.util.Placeholder;
import brivomex.util.RegionalPreparator;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;
import brivomex.xmlrpc.Client;

/**
 * Modal or modeless dialog that owns every form component and the save logic; callers read the
 * outcome afterwards through getCreatedCompany, getCreatedName and isSaved.
 */
public class JDialogCreateCompany extends javax.swing.JDialog {

	private static final long serialVersionUID = 723144915087321723L;
	/**
	 * The five autosuggesters are built from the dialog's connection in the constructor before
	 * initComponents, because initComponents passes them into the SBACPanelTextField constructors.
	 */
	private SBACCurrency currencyAutosuggester;
	private SBACCities cityAutosuggester;
	private SBACStates stateAutosuggester;
	private SBACCountries countryAutosuggester;
	private SBACServiceTaxServices serviceTaxAutosuggester;
	/**
	 * Set only when saveCompany creates a new company through createCompanyDatabase; it stays null
	 * when existing details are edited.
	 */
	private Company createdCompany;
	/**
	 * Trimmed company name from the latest save attempt; each validation failure or cancelled
	 * rename sets it back to "", so callers can tell an unfinished save by an empty value.
	 */
	private String createdName;
	/**
	 * Bounding box used by loadImagePreview: a preview is scaled to 190 pixels wide or 130 pixels
	 * high, whichever side limits it.
	 */
	private static final Dimension imageMaxSize = new Dimension(190, 130);
	/**
	 * File the user picked in this session; it is copied into the logos folder on save only while
	 * logoName is non-empty.
	 */
	private File logoFile;
	private File signatureFile;
	/**
	 * Stored logo name, built as a millisecond timestamp, an underscore and the sanitized file
	 * name; "" after Remove or a failed preview, null for a new company with no logo chosen.
	 */
	private String logoName;
	private String signatureName;
	/**
	 * Null while adding a company; saveCompany creates the object and sets the field back to null
	 * if that first save fails, so a retry still takes the new-company path.
	 */
	private CompanyDetails companyDetails;
	/**
	 * Connection handed to the constructor; lookups for currencies, cities, states and service
	 * categories go through it, while several writes in saveCompany go through Common.connection
	 * instead.
	 */
	private SBConnection connection;
	/**
	 * Hint shown inside detailsArea; its text is extended for Australia and India in the
	 * constructor and again in onCountryFocusLost.
	 */
	private Placeholder detailsPlaceholder;
	/**
	 * Maps five country names to the switch cases in onCountryFocusLost; any other country text
	 * maps to nothing, which that method turns into case 6 with no currency change.
	 */
	private static final Map<String, Integer> countryCaseNumbers = new HashMap<String, Integer>();
	/**
	 * Latest Flag row read in the constructor; it seeds the PIN Code label, the tax-inclusive
	 * choice, the fiscal-year date and the reset-numbering checkbox.
	 */
	private FlagEntity flag;
	/**
	 * Becomes true on the saveCompany branches that create a company or that write the
	 * gst_activated setting; callers read it through isSaved.
	 */
	private boolean saved = false;
	/**
	 * First entry of the taxation model a new company gets; its custom setSelectedItem refuses
	 * this value unless placeholderSelectable is true.
	 */
	private static final String GST_PLACEHOLDER = "[SELECT GST Type]";
	/**
	 * One-shot permission for reselecting the placeholder; the model clears it after use and
	 * onTaxationTypeChanged clears it when another entry is chosen.
	 */
	private boolean placeholderSelectable = false;
	/**
	 * Last confirmed index of taxInclusiveCombo (0 for "Yes", 1 for "No"); onTaxInclusiveChanged
	 * compares against it and reverts to it when the user declines the confirmation.
	 */
	private int taxInclusiveIndex = 0;
	/**
	 * ToolTipManager initial delay saved when the pointer enters the reset help icon, so it can be
	 * put back when the pointer leaves.
	 */
	private int tooltipDelay = 0;
	private SBDatePicker fiscalYearDatePicker;
	private JButton removeSignatureButton;
	private JButton selectSignatureButton;
	private JCheckBox showCurrencyCodeCheckBox;
	private JComboBox<String> taxInclusiveCombo;
	private JComboBox<String> taxIdLabelCombo;
	private JComboBox<String> taxLabelCombo;
	private JComboBox<String> taxationTypeCombo;
	private Box.Filler logoFiller;
	private Box.Filler signatureFiller;
	private JButton removeLogoButton;
	private JButton selectLogoButton;
	private JButton proceedSaveButton;
	private JButton saveButton;
	private JCheckBox resetNumberingCheckBox;
	private JLabel companyNameLabel;
	private JLabel logoLabel;
	private JLabel signatureLabel;
	private JLabel companyDetailsTitleLabel;
	private JLabel additionalDetailsLabel;
	private JLabel taxationTitleLabel;
	private JLabel serviceCategoryLabel;
	private JLabel panLabel;
	private JLabel addressLabel;
	private JLabel cityLabel;
	private JLabel stateLabel;
	private JLabel countryLabel;
	private JLabel emailLabel;
	private JLabel companyPhoneLabel;
	private JLabel websiteLabel;
	private JLabel currencyLabel;
	private JLabel fiscalYearDateLabel;
	private JLabel resetHelpLabel;
	private JLabel logoImageLabel;
	private JPanel fiscalYearDatePanel;
	private JPanel companyDetailsPanel;
	private JPanel taxationPanel;
	private JPanel taxationSavePanel;
	private JPanel companySavePanel;
	private JPanel companyTabPanel;
	private JPanel contentPanel;
	private JPanel taxationTabPanel;
	private JPanel resetPanel;
	private JPanel logoPanel;
	private JPanel rootPanel;
	private JPanel titlePanel;
	private JPanel taxationTitlePanel;
	private JScrollPane addressScrollPane;
	private JScrollPane detailsScrollPane;
	private JTextField companyNameField;
	private JTextField emailField;
	private JTextField panField;
	private JTextField companyPhoneField;
	private JTextField stnField;
	private JTextField tinField;
	private JTextField websiteField;
	private JTabbedPane tabbedPane;
	private JTextArea addressArea;
	private JTextArea detailsArea;
	private JLabel gstinLabel;
	private JLabel taxInclusiveLabel;
	private JLabel signaturePreviewLabel;
	private JLabel taxationTypeLabel;
	private JLabel zipLabel;
	private JPanel spacerPanel;
	private JPanel signaturePanel;
	private SBACPanelTextField cityPanelField;
	private SBACPanelTextField countryPanelField;
	private SBACPanelTextField currencyPanelField;
	private SBACPanelTextField statePanelField;
	private SBACPanelTextField serviceTaxPanelField;
	private JTextField gstinField;
	private JTextField zipField;

	/**
	 * Creates the company details dialog; companyDetails is null when a new company is added.
	 */
	public JDialogCreateCompany(java.awt.Frame parent, boolean modal, SBConnection sbConnection, CompanyDetails companyDetails) {
		// The connection is stored and the autosuggesters are created before initComponents, since
		// the panel text fields built there need them.
		super(parent, modal);
		this.connection = sbConnection;
		currencyAutosuggester = new SBACCurrency(sbConnection);
		cityAutosuggester = new SBACCities(sbConnection);
		stateAutosuggester = new SBACStates(sbConnection);
		countryAutosuggester = new SBACCountries(sbConnection);
		serviceTaxAutosuggester = new SBACServiceTaxServices(sbConnection);
		initComponents();
		// Default country follows the edition; Common.country mirrors the country text and is
		// rewritten wherever this dialog changes the country.
		countryPanelField.setSelectedItem(Common.indiaEdition ? "India" : "United States of America");
		Common.country = countryPanelField.getText();
		// Popup heights for the city and currency suggestion lists follow the screen height. On a
		// 768-pixel screen they are fixed at 350 and 250; otherwise, for a 1080-pixel screen, the
		// city list gets 1080 / 2 = 540 and the currency list (1080 - 300) / 2 = 390.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		if (dim.height == 768) {
			cityPanelField.setMaximumPopupSize(new Dimension(600, 350));
			currencyPanelField.setMaximumPopupSize(new Dimension(600, 250));
		} else {
			cityPanelField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
			currencyPanelField.setMaximumPopupSize(new Dimension(600, (dim.height - 300) / 2));
		}

		// The city and state fields get "add new" actions that open the creation dialogs defined
		// by the inner listener classes below.
		cityPanelField.setAddNewActionListener(new AddNewCityListener());
		statePanelField.setAddNewActionListener(new AddNewStateListener());
		SBSwingUtils.setupTextComponents((Container) this);
		SBSwingUtils.applyFocusBorders(this);
		this.companyDetails = companyDetails;

		// Adding a company: the default currency and the first service category are preselected,
		// the GSTIN listener is attached and the taxation combo gets the placeholder model.
		if (companyDetails == null) {
			this.setTitle("Add Company Details");

			// preselect the edition's default currency and service category
			try {
				// The currency is looked up by its full name through the dialog's connection and
				// selected as a suggestion item, so updateSaveEnabled sees a selected currency
				// from the start.
				Currency dollar = Currency.findByName(sbConnection.getConnection(), Common.indiaEdition ? "Indian rupee" : "United States dollar");
				currencyPanelField.selectItem(new AutosuggesterItem(dollar.getId(), dollar.getCurrencyName(), dollar.getCurrencySymbol(), dollar),
						dollar.getCurrencyName());

				// The first stored service category is preselected but the field stays disabled;
				// updateServiceFieldState enables it once an STN has been typed.
				ServiceTaxService service = ServiceTaxService.findFirst(sbConnection);
				serviceTaxPanelField.selectItem(new AutosuggesterItem(service.getId(), service.getServiceCategory(), service.getServiceCategory(), service
						.getServiceCategory()), service.getServiceCategory());
				serviceTaxPanelField.setEnabled(false);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}

			// Only new companies get this listener; it picks the first GST scheme when an Indian
			// company leaves a non-blank GSTIN.
			gstinField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent evt) {
                    onGstinFocusLost(evt);
                }
            });

			// The placeholder sits at index 0 ahead of the three taxation options, so every real
			// option is one index higher than in CompanyDetails.taxationTypeOptions; saveCompany
			// subtracts one when the combo holds four items.
			taxationTypeCombo.setModel(new DefaultComboBoxModel<String>(new String[] { GST_PLACEHOLDER, CompanyDetails.taxationTypeOptions[0],
					CompanyDetails.taxationTypeOptions[1], CompanyDetails.taxationTypeOptions[2] }) {
				// Any real option is accepted as usual; the placeholder is accepted only while
				// placeholderSelectable is true, and that flag is cleared in the same step, so it
				// works once per grant.
				@Override
				public void setSelectedItem(Object anObject) {
					if (!GST_PLACEHOLDER.equals(anObject)) {
						super.setSelectedItem(anObject);
					} else if (placeholderSelectable) {
						placeholderSelectable = false;
						super.setSelectedItem(anObject);
					}
				}
			});
			// The model's array constructor already selects the first entry, so the placeholder is
			// what the user sees until a real type is picked.
			taxationTypeCombo.setSelectedItem(GST_PLACEHOLDER);
			// No signature exists yet, so Remove is hidden until selectSignature loads one.
			removeSignatureButton.setVisible(false);
		} else {
			this.setTitle("Edit Company Details");

			// Once GST has been activated for the open company, the country can no longer be
			// edited in this dialog.
			if ("true".equals(Common.config.getFlag("gst_activated"))) {
				countryPanelField.setEnabled(false);
			}
		}

		// Hidden by default; populateForm shows it again when a stored logo loads.
		removeLogoButton.setVisible(false);
		// For a new company companyDetails is null and populateForm does nothing.
		populateForm(companyDetails);
		// Tab moves focus out of the two text areas instead of inserting a tab character.
		SBSwingUtils.tabToTransferFocus(addressArea);
		SBSwingUtils.tabToTransferFocus(detailsArea);
		detailsPlaceholder = new Placeholder("<html><i>Add your company slogan or any other details you’d like to display in the invoice header.</i></html>", detailsArea);

		// The hint mentions country-specific details for Australia and India; onCountryFocusLost
		// applies the same rule whenever the country field loses focus.
		if (countryPanelField.getText().equals("Australia")) {
			detailsPlaceholder.setText(detailsPlaceholder.getText().replace("</i></html>", " (like ABN or Bank details)</i></html>"));
		} else if (countryPanelField.getText().equals("India")) {
			detailsPlaceholder.setText(detailsPlaceholder.getText().replace("</i></html>", " (like LST & CST numbers if you still use them)</i></html>"));
		}

		new Placeholder("<html><i>Like: 14123456789</i></html>", tinField);
		new Placeholder("<html><i>Like: AAAAA9999AST001</i></html>", stnField);
		new Placeholder("<html><i>Like: AAAAA9999A</i></html>", panField);

		addressArea.setLineWrap(true);
		detailsArea.setLineWrap(true);

		// The latest Flag is read through the dialog's connection; the settings below depend on
		// it.
		try {
			flag = Flag.findLatestFlag(sbConnection.getConnection());
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		// A flag switch replaces the "Zip" label text with "PIN Code".
		if (flag.isPinCode()) {
			zipLabel.setText("PIN Code");
		}

		// taxInclusiveIndex is set before the combo index, so onTaxInclusiveChanged sees no change
		// and does not ask for confirmation during setup.
		taxInclusiveIndex = flag.isInclusiveTax() ? 0 : 1;
		taxInclusiveCombo.setSelectedIndex(taxInclusiveIndex);
		// Default fiscal-year date is 1 April of the current year, since Calendar months count
		// from 0 and 3 is April; the "MMMMM d" pattern displays it as "April 1".
		final Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		calendar.set(Calendar.MONTH, 3);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, currentYear);
		fiscalYearDatePicker = new SBDatePicker(calendar.getTime(), new SimpleDateFormat("MMMMM d"));
		fiscalYearDatePanel.add(fiscalYearDatePicker);

		try {
			// A stored fiscal-year date replaces the April default.
			if (flag.getFiscalYearDate() != null) {
				fiscalYearDatePicker.setDate(flag.getFiscalYearDate());
			}
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}

		resetNumberingCheckBox.setSelected(flag.isResetNumberingFy());
		// The country hint balloon appears the first time the country text gets focus while
		// show_country_balloon is "true", and that setting is then written as "false" so it does
		// not show again.
		countryPanelField.getSbTextField().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Read and written through the dialog's connection, leaving the open company's
				// Common.connection as it is.
				Config config = new Config();

				if (config.getFlag("show_country_balloon", connection.getConnection()).equals("true")) {
					new SBSpecialBalloonTip(countryPanelField, "Type your country name if it is not in the list", BalloonTip.Orientation.LEFT_ABOVE,
							BalloonTip.AttachLocation.NORTHEAST, 35);
					config.setFlag(connection.getConnection(), "show_country_balloon", "false");
				}
			}
		});
		// Document and key listeners are added after populateForm, then updateSaveEnabled runs
		// once so Save starts in the right state for the filled values.
		addFieldListeners();
		updateSaveEnabled();
		// For a country other than India this forces the third taxation option and disables the
		// combo.
		updateTaxationForCountry();
		setLocationRelativeTo(parent);
		pack();
		// Escape closes the dialog.
		SBSwingUtils.closeOnEscape(this);
	}

    /**
     * Picks the first GST scheme option when the GSTIN field loses focus with non-blank text and
     * the country reads "india" in any letter case; otherwise the taxation type is left alone.
     */
    private void onGstinFocusLost(FocusEvent evt) {
        boolean india = countryPanelField.getText() != null && "india".equals(countryPanelField.getText().toLowerCase());

        if (gstinField.getText() != null && gstinField.getText().trim().length() > 0 && india) {
            taxationTypeCombo.setSelectedItem(CompanyDetails.gstSchemeOptions[0]);
        }
    }

    /**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		rootPanel = new javax.swing.JPanel();
		contentPanel = new javax.swing.JPanel();
		tabbedPane = new javax.swing.JTabbedPane();
		companyTabPanel = new javax.swing.JPanel();
		titlePanel = new javax.swing.JPanel();
		companyDetailsTitleLabel = new javax.swing.JLabel();
		companyDetailsPanel = new javax.swing.JPanel();
		companyNameLabel = new javax.swing.JLabel();
		companyNameField = new javax.swing.JTextField();
		zipField = new javax.swing.JTextField();
		zipLabel = new javax.swing.JLabel();
		addressLabel = new javax.swing.JLabel();
		cityLabel = new javax.swing.JLabel();
		stateLabel = new javax.swing.JLabel();
		countryLabel = new javax.swing.JLabel();
		emailLabel = new javax.swing.JLabel();
		companyPhoneLabel = new javax.swing.JLabel();
		websiteLabel = new javax.swing.JLabel();
		addressScrollPane = new javax.swing.JScrollPane();
		addressArea = new javax.swing.JTextArea();
		emailField = new javax.swing.JTextField();
		companyPhoneField = new javax.swing.JTextField();
		websiteField = new javax.swing.JTextField();
		additionalDetailsLabel = new javax.swing.JLabel();
		detailsScrollPane = new javax.swing.JScrollPane();
		detailsArea = new javax.swing.JTextArea();
		cityPanelField = new SBACPanelTextField(cityAutosuggester, false, true);
		countryPanelField = new SBACPanelTextField(countryAutosuggester, false, false);
		serviceCategoryLabel = new javax.swing.JLabel();
		tinField = new javax.swing.JTextField();
		stnField = new javax.swing.JTextField();
		panField = new javax.swing.JTextField();
		spacerPanel = new javax.swing.JPanel();
		taxLabelCombo = new javax.swing.JComboBox<String>();
		panLabel = new javax.swing.JLabel();
		serviceTaxPanelField = new SBACPanelTextField(serviceTaxAutosuggester, false, false);
		taxIdLabelCombo = new javax.swing.JComboBox<String>();
		statePanelField = new SBACPanelTextField(stateAutosuggester, false, true);
		companySavePanel = new javax.swing.JPanel();
		proceedSaveButton = new javax.swing.JButton();
		taxationTabPanel = new javax.swing.JPanel();
		taxationTitlePanel = new javax.swing.JPanel();
		taxationTitleLabel = new javax.swing.JLabel();
		taxationPanel = new javax.swing.JPanel();
		taxationTypeCombo = new javax.swing.JComboBox<String>();
		taxationTypeLabel = new javax.swing.JLabel();
		gstinLabel = new javax.swing.JLabel();
		taxInclusiveCombo = new javax.swing.JComboBox<String>();
		gstinField = new javax.swing.JTextField();
		showCurrencyCodeCheckBox = new javax.swing.JCheckBox();
		signaturePreviewLabel = new javax.swing.JLabel();
		currencyPanelField = new SBACPanelTextField(currencyAutosuggester, false, false);
		signaturePanel = new javax.swing.JPanel();
		selectSignatureButton = new javax.swing.JButton();
		removeSignatureButton = new javax.swing.JButton();
		signatureLabel = new javax.swing.JLabel();
		signatureFiller = new javax.swing.Box.Filler(new java.awt.Dimension(0, 100), new java.awt.Dimension(0, 100), new java.awt.Dimension(0, 100));
		taxInclusiveLabel = new javax.swing.JLabel();
		fiscalYearDateLabel = new javax.swing.JLabel();
		fiscalYearDatePanel = new javax.swing.JPanel();
		resetPanel = new javax.swing.JPanel();
		resetNumberingCheckBox = new javax.swing.JCheckBox();
		resetHelpLabel = new javax.swing.JLabel();
		currencyLabel = new javax.swing.JLabel();
		logoPanel = new javax.swing.JPanel();
		selectLogoButton = new javax.swing.JButton();
		removeLogoButton = new javax.swing.JButton();
		logoLabel = new javax.swing.JLabel();
		logoFiller = new javax.swing.Box.Filler(new java.awt.Dimension(0, 100), new java.awt.Dimension(0, 100), new java.awt.Dimension(0, 100));
		logoImageLabel = new javax.swing.JLabel();
		taxationSavePanel = new javax.swing.JPanel();
		saveButton = new javax.swing.JButton();

		// Closing disposes the dialog unless onWindowClosing switches the close operation to
		// do-nothing first.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("Company details");
		this.setMinimumSize(new java.awt.Dimension(726, 482));
		this.setPreferredSize(new java.awt.Dimension(726, 482));
		// The closing handler only acts when no company is open yet, where closing would leave the
		// program without a profile.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
				onWindowClosing(evt);
			}
		});

		getContentPane().setLayout(new java.awt.GridBagLayout());

		rootPanel.setBackground(new java.awt.Color(229, 235, 242));
		rootPanel.setMinimumSize(new java.awt.Dimension(724, 460));
		rootPanel.setPreferredSize(new java.awt.Dimension(724, 460));
		rootPanel.setLayout(new java.awt.GridBagLayout());

		contentPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
		contentPanel.setMinimumSize(new java.awt.Dimension(724, 460));
		contentPanel.setPreferredSize(new java.awt.Dimension(724, 460));
		contentPanel.setLayout(new java.awt.GridBagLayout());

		tabbedPane.setMinimumSize(new java.awt.Dimension(722, 440));
		tabbedPane.setPreferredSize(new java.awt.Dimension(722, 440));

		companyTabPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(203, 209, 213)));
		companyTabPanel.setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
		companyTabPanel.setMinimumSize(new java.awt.Dimension(720, 440));
		companyTabPanel.setPreferredSize(new java.awt.Dimension(720, 440));
		companyTabPanel.setLayout(new java.awt.GridBagLayout());

		titlePanel.setBackground(new java.awt.Color(253, 253, 253));
		titlePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
		titlePanel.setLayout(new java.awt.GridBagLayout());

		companyDetailsTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		companyDetailsTitleLabel.setText("Company Details");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		titlePanel.add(companyDetailsTitleLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		companyTabPanel.add(titlePanel, gridBagConstraints);

		companyDetailsPanel.setLayout(new java.awt.GridBagLayout());

		companyNameLabel.setText("Company Name");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(companyNameLabel, gridBagConstraints);

		companyNameField.setMinimumSize(new java.awt.Dimension(200, 20));
		companyNameField.setName("tfCompanyName"); // NOI18N
		// The explicit focus chain runs name, country, address, city, then zip, phone, email,
		// website, TIN, STN, PAN, details, currency and on to the logo buttons.
		companyNameField.setNextFocusableComponent(countryPanelField.getSbTextField());
		companyNameField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(companyNameField, gridBagConstraints);

		zipField.setMinimumSize(new java.awt.Dimension(200, 20));
		zipField.setName("tfZip"); // NOI18N
		zipField.setNextFocusableComponent(companyPhoneField);
		zipField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(zipField, gridBagConstraints);

		zipLabel.setText("Zip");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(zipLabel, gridBagConstraints);

		addressLabel.setText("Address");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(addressLabel, gridBagConstraints);

		cityLabel.setText("City");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(cityLabel, gridBagConstraints);

		stateLabel.setText("State");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(stateLabel, gridBagConstraints);

		countryLabel.setText("Country");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(countryLabel, gridBagConstraints);

		emailLabel.setText("Email");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(emailLabel, gridBagConstraints);

		companyPhoneLabel.setText("Company Phone");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(companyPhoneLabel, gridBagConstraints);

		websiteLabel.setText("Website");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(websiteLabel, gridBagConstraints);

		addressScrollPane.setMinimumSize(new java.awt.Dimension(200, 80));
		addressScrollPane.setPreferredSize(new java.awt.Dimension(200, 80));

		addressArea.setColumns(17);
		addressArea.setRows(4);
		addressArea.setName("tfAddress"); // NOI18N
		addressArea.setNextFocusableComponent(cityPanelField.getSbTextField());
		addressScrollPane.setViewportView(addressArea);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(addressScrollPane, gridBagConstraints);

		emailField.setMinimumSize(new java.awt.Dimension(200, 20));
		emailField.setName("tfEmail"); // NOI18N
		emailField.setNextFocusableComponent(websiteField);
		emailField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(emailField, gridBagConstraints);

		companyPhoneField.setMinimumSize(new java.awt.Dimension(200, 20));
		companyPhoneField.setName("tfCompanyPhone"); // NOI18N
		companyPhoneField.setNextFocusableComponent(emailField);
		companyPhoneField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(companyPhoneField, gridBagConstraints);

		websiteField.setMinimumSize(new java.awt.Dimension(200, 20));
		websiteField.setName("tfWebsite"); // NOI18N
		websiteField.setNextFocusableComponent(tinField);
		websiteField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(websiteField, gridBagConstraints);

		additionalDetailsLabel.setText("Additional Details");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 5);
		companyDetailsPanel.add(additionalDetailsLabel, gridBagConstraints);

		detailsScrollPane.setMinimumSize(new java.awt.Dimension(200, 80));
		detailsScrollPane.setPreferredSize(new java.awt.Dimension(200, 80));

		detailsArea.setColumns(17);
		detailsArea.setRows(4);
		detailsArea.setName("tfAddress"); // NOI18N
		detailsArea.setNextFocusableComponent(currencyPanelField.getSbTextField());
		detailsScrollPane.setViewportView(detailsArea);
		currencyPanelField.getSbTextField().setNextFocusableComponent(selectLogoButton);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(detailsScrollPane, gridBagConstraints);

		cityPanelField.setMinimumSize(new java.awt.Dimension(200, 20));
		cityPanelField.setName("tfCity"); // NOI18N
		cityPanelField.setPreferredSize(new java.awt.Dimension(200, 20));
        cityPanelField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onCityFocusLost(evt);
            }
        });
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(cityPanelField, gridBagConstraints);

		countryPanelField.setMinimumSize(new java.awt.Dimension(200, 20));
		// The country field reuses the name "tfCity"; component names are set by name here and not
		// read anywhere in this dialog.
		countryPanelField.setName("tfCity"); // NOI18N
		countryPanelField.setNextFocusableComponent(addressArea);
        countryPanelField.getSbTextField().setNextFocusableComponent(addressArea);
		countryPanelField.setPreferredSize(new java.awt.Dimension(200, 20));
		// Losing focus on the country field refreshes the details hint, the default currency and
		// the taxation controls.
		countryPanelField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
            public void focusLost(java.awt.event.FocusEvent evt) {
				onCountryFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(countryPanelField, gridBagConstraints);

		serviceCategoryLabel.setText("Service Category");
		serviceCategoryLabel.setVisible(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 5);
		companyDetailsPanel.add(serviceCategoryLabel, gridBagConstraints);

		tinField.setMinimumSize(new java.awt.Dimension(200, 20));
		tinField.setNextFocusableComponent(stnField);
		tinField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(tinField, gridBagConstraints);

		stnField.setMinimumSize(new java.awt.Dimension(200, 20));
		stnField.setNextFocusableComponent(panField);
		stnField.setPreferredSize(new java.awt.Dimension(200, 20));
		// Every edit of the STN text re-checks whether the service category field should be
		// enabled.
		stnField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateServiceFieldState();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateServiceFieldState();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateServiceFieldState();
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(stnField, gridBagConstraints);

		panField.setMinimumSize(new java.awt.Dimension(200, 20));
		panField.setNextFocusableComponent(detailsArea);
		panField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(panField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		companyDetailsPanel.add(spacerPanel, gridBagConstraints);

		// The tax label and tax ID label combos list CompanyDetails option arrays; saveCompany
		// stores their selected indices, not their text.
		taxLabelCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(CompanyDetails.taxLabelOptions));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(7, 20, 5, 5);
		companyDetailsPanel.add(taxLabelCombo, gridBagConstraints);

		panLabel.setText("PAN");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 5);
		companyDetailsPanel.add(panLabel, gridBagConstraints);

		serviceTaxPanelField.setMinimumSize(new java.awt.Dimension(200, 20));
		serviceTaxPanelField.setName("tfCurrency"); // NOI18N
		serviceTaxPanelField.setNextFocusableComponent(selectLogoButton);
		serviceTaxPanelField.setPreferredSize(new java.awt.Dimension(200, 20));
		// The service category label and field are built hidden; their enabled state still follows
		// the STN text.
		serviceTaxPanelField.setVisible(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(serviceTaxPanelField, gridBagConstraints);

		taxIdLabelCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(CompanyDetails.taxIdLabelOptions));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(7, 20, 5, 5);
		companyDetailsPanel.add(taxIdLabelCombo, gridBagConstraints);

		statePanelField.setMinimumSize(new java.awt.Dimension(200, 20));
		statePanelField.setName("tfState"); // NOI18N
		statePanelField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companyDetailsPanel.add(statePanelField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		companyTabPanel.add(companyDetailsPanel, gridBagConstraints);

		companySavePanel.setBackground(new java.awt.Color(246, 246, 246));
		companySavePanel.setLayout(new java.awt.GridBagLayout());

		// Button icons load from paths relative to the working directory; a missing file gives an
		// icon with no image rather than an error.
		proceedSaveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png")); // NOI18N
		proceedSaveButton.setText("Proceed & Save");
		proceedSaveButton.setName("bSave"); // NOI18N
		// Proceed & Save only checks the name and city and moves to the taxation tab; nothing is
		// written.
		proceedSaveButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				proceedToTaxation(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		companySavePanel.add(proceedSaveButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 0.01;
		companyTabPanel.add(companySavePanel, gridBagConstraints);

		tabbedPane.addTab("Company Details", companyTabPanel);

		taxationTabPanel.setLayout(new java.awt.GridBagLayout());

		taxationTitlePanel.setBackground(new java.awt.Color(253, 253, 253));
		taxationTitlePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
		taxationTitlePanel.setLayout(new java.awt.GridBagLayout());

		taxationTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		taxationTitleLabel.setText("Taxation and Fiscal Year Details");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationTitlePanel.add(taxationTitleLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		taxationTabPanel.add(taxationTitlePanel, gridBagConstraints);

		taxationPanel.setMinimumSize(new java.awt.Dimension(669, 356));
		taxationPanel.setPreferredSize(new java.awt.Dimension(685, 356));
		taxationPanel.setLayout(new java.awt.GridBagLayout());

		// Edited companies keep these three options unless populateForm swaps in the GST scheme
		// model; new companies get the placeholder model in the constructor.
		taxationTypeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(CompanyDetails.taxationTypeOptions));
		taxationTypeCombo.setVisible(true);
		taxationTypeCombo.setMinimumSize(new java.awt.Dimension(200, 20));
		taxationTypeCombo.setPreferredSize(new java.awt.Dimension(200, 20));
		// Item events from the taxation combo only drop a pending placeholder permission.
		taxationTypeCombo.addItemListener(new java.awt.event.ItemListener() {
			@Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onTaxationTypeChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(taxationTypeCombo, gridBagConstraints);

		taxationTypeLabel.setText("Taxation Type");
		taxationTypeLabel.setVisible(true);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(taxationTypeLabel, gridBagConstraints);

		gstinLabel.setText("GSTIN");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(gstinLabel, gridBagConstraints);

		// Index 0 means tax-inclusive ("Yes") and index 1 exclusive ("No"); saveCompany and the
		// constructor rely on this order.
		taxInclusiveCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Yes", "No" }));
		taxInclusiveCombo.setMinimumSize(new java.awt.Dimension(200, 20));
		taxInclusiveCombo.setPreferredSize(new java.awt.Dimension(200, 20));
		taxInclusiveCombo.addItemListener(new java.awt.event.ItemListener() {
			@Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onTaxInclusiveChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(taxInclusiveCombo, gridBagConstraints);

		gstinField.setMinimumSize(new java.awt.Dimension(200, 20));
		gstinField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(gstinField, gridBagConstraints);

		showCurrencyCodeCheckBox.setText("Show currency code instead of currency symbol");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(showCurrencyCodeCheckBox, gridBagConstraints);

		signaturePreviewLabel.setMaximumSize(new java.awt.Dimension(200, 155));
		signaturePreviewLabel.setMinimumSize(new java.awt.Dimension(200, 155));
		signaturePreviewLabel.setPreferredSize(new java.awt.Dimension(200, 155));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridheight = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(signaturePreviewLabel, gridBagConstraints);

		currencyPanelField.setMinimumSize(new java.awt.Dimension(200, 20));
		currencyPanelField.setName("tfCurrency"); // NOI18N
		currencyPanelField.setNextFocusableComponent(selectLogoButton);
		currencyPanelField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(currencyPanelField, gridBagConstraints);

		signaturePanel.setLayout(new java.awt.GridBagLayout());

		selectSignatureButton.setIcon(new javax.swing.ImageIcon("./images/buttons/open.gif")); // NOI18N
		selectSignatureButton.setText("Select");
		selectSignatureButton.setName("bSelect"); // NOI18N
		// Tab from the signature Select button jumps to the logo Remove button.
		selectSignatureButton.setNextFocusableComponent(removeLogoButton);
		selectSignatureButton.setPreferredSize(new java.awt.Dimension(95, 25));
		selectSignatureButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectSignature(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
		signaturePanel.add(selectSignatureButton, gridBagConstraints);

		removeSignatureButton.setIcon(new javax.swing.ImageIcon("./images/buttons/cross-small-enable.png")); // NOI18N
		removeSignatureButton.setText("Remove");
		removeSignatureButton.setName("bRemove"); // NOI18N
		removeSignatureButton.setNextFocusableComponent(saveButton);
		removeSignatureButton.setPreferredSize(new java.awt.Dimension(95, 25));
		removeSignatureButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeSignature(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
		signaturePanel.add(removeSignatureButton, gridBagConstraints);

		signatureLabel.setText("Signature");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		signaturePanel.add(signatureLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		signaturePanel.add(signatureFiller, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridheight = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 5);
		taxationPanel.add(signaturePanel, gridBagConstraints);

		taxInclusiveLabel.setText("Tax Inclusive");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(taxInclusiveLabel, gridBagConstraints);

		fiscalYearDateLabel.setText("New Fiscal Year Date:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(fiscalYearDateLabel, gridBagConstraints);

		fiscalYearDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
		fiscalYearDatePanel.setName("tfData"); // NOI18N
		fiscalYearDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
		// The date picker is added to this panel by the constructor after initComponents returns.
		fiscalYearDatePanel.setLayout(new javax.swing.BoxLayout(fiscalYearDatePanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(fiscalYearDatePanel, gridBagConstraints);

		resetPanel.setLayout(new java.awt.GridBagLayout());

		resetNumberingCheckBox.setText("Reset document numbers on FY end");
		resetNumberingCheckBox.setMaximumSize(new java.awt.Dimension(550, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		resetPanel.add(resetNumberingCheckBox, gridBagConstraints);

		resetHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
		// The tooltip explains the reset-numbering option; the mouse listener below makes it
		// appear without the usual delay.
		resetHelpLabel
				.setToolTipText("<html>When selected, documents made up to this point will be automatically marked <br />as part of previous <b>fiscal year and the doc numbers will reset to 1</b>. <br />No document will be removed. If unselected, you can still do the reset manually <br />from General Preferences. We suggest making a backup first.</html>");
		resetHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		resetHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
				suspendTooltipDelay(evt);
			}

			@Override
            public void mouseExited(java.awt.event.MouseEvent evt) {
				restoreTooltipDelay(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		resetPanel.add(resetHelpLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		taxationPanel.add(resetPanel, gridBagConstraints);

		currencyLabel.setText("Currency");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(currencyLabel, gridBagConstraints);

		logoPanel.setLayout(new java.awt.GridBagLayout());

		selectLogoButton.setIcon(new javax.swing.ImageIcon("./images/buttons/open.gif")); // NOI18N
		selectLogoButton.setText("Select");
		selectLogoButton.setName("bSelect"); // NOI18N
		selectLogoButton.setNextFocusableComponent(removeLogoButton);
		selectLogoButton.setPreferredSize(new java.awt.Dimension(95, 25));
		selectLogoButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectLogo(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
		logoPanel.add(selectLogoButton, gridBagConstraints);

		removeLogoButton.setIcon(new javax.swing.ImageIcon("./images/buttons/cross-small-enable.png")); // NOI18N
		removeLogoButton.setText("Remove");
		removeLogoButton.setName("bRemove"); // NOI18N
		removeLogoButton.setNextFocusableComponent(saveButton);
		removeLogoButton.setPreferredSize(new java.awt.Dimension(95, 25));
		removeLogoButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeLogo(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
		logoPanel.add(removeLogoButton, gridBagConstraints);

		logoLabel.setText("Logo");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		logoPanel.add(logoLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		logoPanel.add(logoFiller, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 15, 5, 5);
		taxationPanel.add(logoPanel, gridBagConstraints);

		logoImageLabel.setMaximumSize(new java.awt.Dimension(200, 155));
		logoImageLabel.setMinimumSize(new java.awt.Dimension(200, 155));
		logoImageLabel.setPreferredSize(new java.awt.Dimension(200, 155));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationPanel.add(logoImageLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		taxationTabPanel.add(taxationPanel, gridBagConstraints);

		taxationSavePanel.setBackground(new java.awt.Color(246, 246, 246));
		taxationSavePanel.setLayout(new java.awt.GridBagLayout());

		saveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png")); // NOI18N
		saveButton.setText("Save");
		saveButton.setName("bSave"); // NOI18N
		// A disabled button fires no action event, so the mouse listener reports which input is
		// missing when Save is clicked while disabled.
		saveButton.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                validateWhenSaveDisabled(evt);
			}
		});
		// When enabled, Save runs the full validation and save in saveCompany.
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveCompany(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		taxationSavePanel.add(saveButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 0.01;
		taxationTabPanel.add(taxationSavePanel, gridBagConstraints);

		tabbedPane.addTab("Taxation & Extra Details", taxationTabPanel);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		contentPanel.add(tabbedPane, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		rootPanel.add(contentPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		getContentPane().add(rootPanel, gridBagConstraints);

		pack();
	}

	/**
	 * The service category field is enabled only while the STN text is non-empty.
	 */
	private void updateServiceFieldState() {
		serviceTaxPanelField.setEnabled(stnField.getText() != null && !"".equals(stnField.getText()));
	}

	/**
	 * Validates the form, copies it into companyDetails and saves it either as a new company
	 * database or as a new row for the open company. Each early return leaves companyDetails and
	 * createdName in the state described on those fields.
	 */
	private void saveCompany(java.awt.event.ActionEvent evt) {
		// wasNull records that this call created companyDetails, so failure paths can set it back
		// to null and a retry starts as a new company again.
		boolean wasNull = false;
		String lastCompanyName = null;
		// The country match ignores letter case, so "India", "INDIA" and "india" all count as
		// India.
		boolean india = countryPanelField.getText() != null && "india".equals(countryPanelField.getText().toLowerCase());

        // Same name and city check as proceedToTaxation and updateSaveEnabled; the name is trimmed
        // but the city is not.
        if (!companyNameField.getText().trim().isEmpty() && !cityPanelField.getText().isEmpty()) {
            // The placeholder can only still be selected for a new company, since only that path
            // installs the placeholder model.
            if (GST_PLACEHOLDER.equals(taxationTypeCombo.getSelectedItem()) && india) {
				Messages.showMessage(this, "Please choose Taxation Type", "Error");
				taxationTypeCombo.requestFocus();
				return;
            }

            if (fiscalYearDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select End Fiscal year Date", "Error");
                fiscalYearDatePicker.requestFocus();
                return;
            }

			// The name is recorded before saving; every failure path below writes "" again.
			setCreatedName(companyNameField.getText().trim());

			try {
				if (companyDetails == null) {
					companyDetails = new CompanyDetails();
					wasNull = true;
				} else {
					lastCompanyName = companyDetails.getName();
				}

				if (india) {
					// With the four-item placeholder model the stored type is the index minus one,
					// so picking the second real option (index 2) stores 1; with a three-item
					// model the index is stored as is. Countries other than India always store 2.
					int taxationTypeIndex = taxationTypeCombo.getItemCount() == 4 ? (taxationTypeCombo.getSelectedIndex() - 1) : taxationTypeCombo.getSelectedIndex();
					companyDetails.setTaxationType(taxationTypeIndex);
				} else {
					companyDetails.setTaxationType(2);
				}

				// Each text field is trimmed when it holds text; an empty or null value is stored
				// unchanged.
				companyDetails.setName(companyNameField.getText().trim());
				if (addressArea.getText() != null && !addressArea.getText().isEmpty()) 
					companyDetails.setAddress(addressArea.getText().trim());
				else companyDetails.setAddress(addressArea.getText());
				
				if (zipField.getText() != null && !zipField.getText().isEmpty())
					companyDetails.setZip(zipField.getText().trim());
				else companyDetails.setZip(zipField.getText());
				
				if (emailField.getText() != null && !emailField.getText().isEmpty()) 
					companyDetails.setEmail(emailField.getText().trim());
				else companyDetails.setEmail(emailField.getText());
				
				if (companyPhoneField.getText() != null && !companyPhoneField.getText().isEmpty()) 
					companyDetails.setTelephone(companyPhoneField.getText().trim());
				else companyDetails.setTelephone(companyPhoneField.getText());
				
				if (websiteField.getText() != null && !websiteField.getText().isEmpty()) 
				companyDetails.setWebsite(websiteField.getText().trim());
				else companyDetails.setWebsite(websiteField.getText());
				
				// Logo and signature names are stored as they are: null, "" or a timestamped name
				// from selectLogo or selectSignature.
				companyDetails.setLogo(logoName);
				companyDetails.setSignaturePicture(signatureName);
				if (detailsArea.getText() != null && !detailsArea.getText().isEmpty())
					companyDetails.setDetails(detailsArea.getText().trim());
				else companyDetails.setDetails(detailsArea.getText());
				
				if (tinField.getText() != null && !tinField.getText().isEmpty())
					companyDetails.setTin(tinField.getText().trim());
				else companyDetails.setTin(tinField.getText());

				if (panField.getText() != null && !panField.getText().isEmpty())
					companyDetails.setPan(panField.getText().trim());
				else companyDetails.setPan(panField.getText());

				if (gstinField.getText() != null && !gstinField.getText().isEmpty()) 
					companyDetails.setGstin(gstinField.getText().trim());
				else companyDetails.setGstin(gstinField.getText());
				
				// Both label combos store their selected index, matching how populateForm restores
				// them.
				companyDetails.setTaxLabel(taxLabelCombo.getSelectedIndex());
				companyDetails.setTaxIdLabel(taxIdLabelCombo.getSelectedIndex());

				if (stnField.getText() != null && !stnField.getText().isEmpty())
					companyDetails.setStn(stnField.getText().trim());
				else companyDetails.setStn(stnField.getText());
						
				// A country matching "india" in any case is rewritten to "India" both in the value
				// and in the field, so later lookups and Common.country use one spelling.
				String country = countryPanelField.getText();

                if (country != null && !country.isEmpty()) {
                    country = country.trim();

                    if (india) {
                        country = "India";
						countryPanelField.setText(country);
					}
				}

				// When the city came from a suggestion, the State row behind it gets its country
				// set to the field's text and is updated before the lookup below.
				AutosuggesterItem selCity = cityPanelField.getSbTextField().getSelectedItem();

                if (selCity != null) {
					State companystate = new State((StateEntity) selCity.getObj());
                    companystate.setCountry(countryPanelField.getText());
                    State.updateState(connection.getConnection(), companystate);
                }

                String state = statePanelField.getText();

                if (state != null && !state.isEmpty()) {
                    state = state.trim();
				}

                String city = cityPanelField.getText();

                if (city != null && !city.isEmpty()) {
                    city = city.trim();
				}

				// The location is found by state, city and country; when missing, a new row is
				// inserted with its state code and TIN taken from the State helpers for that state
				// name.
				State companystate = State.findByStateCityCountry(connection.getConnection(), state, city, country);

                if (companystate == null) {
					companystate = new State();
					companystate.setCity(city);
                    companystate.setCountry(country);
                    companystate.setState(state);
					companystate.setStateCode(State.codeForState(state));
					companystate.setTin(State.tinForState(state));
					State.insertState(connection.getConnection(), companystate);
				}

				// The details keep the city text and point at the resolved State row.
				companyDetails.setCity(companystate.getCity());
				companyDetails.setState(companystate);
				companyDetails.setShowCurrencyCode(showCurrencyCodeCheckBox.isSelected());

                try {
                    String text = currencyPanelField.getText();
					// The currency name is taken from the text before " (", dropping the space
					// before the bracket; with no bracket the whole text is the name. For
					// example, "Indian rupee (₹)" gives "Indian rupee". An unknown name is
					// reported as "select a Currency".
					Currency currency = Currency.findByName(connection.getConnection(), text.substring(0, text.contains("(") ? text.indexOf("(") - 1 : text.length()));

                    // A name that matches no currency throws into the catch below, which reports
                    // it, drops a newly created details object and returns without saving.
                    if (currency == null) {
                        throw new Exception("Invalid currency");
                    }

					companyDetails.setCurrency(currency);
				} catch (Exception ex) {
					Messages.showMessage(this, "Please select a Currency from the existing list!", "Error");

                    if (wasNull) {
                        companyDetails = null;
                    }

					setCreatedName("");
					return;
				}

				// No STN or no category text clears the service; otherwise the category is looked
				// up by name through the dialog's connection and created when missing. Errors here
				// are only logged and the save goes on.
				try {
					String text = serviceTaxPanelField.getText();

                    if (stnField.getText() == null || "".equals(stnField.getText()) || text == null || "".equals(text)) {
						companyDetails.setService(null);
                    } else {
						ServiceTaxService service = ServiceTaxService.findByServiceCategory(connection, text);

						if (service == null) {
							service = new ServiceTaxService();
							service.setServiceCategory(text);
							service.create();
						}

						companyDetails.setService(service);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Becomes true only when a rename registered a free license; the program then
				// exits after an information message.
				boolean renamedRequest = false;

                if (wasNull) {
					// GST is activated for India unless the third taxation option (traditional) is
					// chosen.
					boolean gst = india && !CompanyDetails.taxationTypeOptions[2].equals(taxationTypeCombo.getSelectedItem());
					// createCompanyDatabase switches Common.connection and Common.config to the
					// new company, so the fiscal-year settings below are written to the new
					// database.
					createdCompany = createCompanyDatabase(companyNameField.getText().trim(), companyDetails, countryPanelField.getText(), gst);
					saved = true;

                    // The logo and signature are copied only when a file was picked in this dialog
                    // and its name is non-empty.
                    if (logoName != null && !logoName.isEmpty() && logoFile != null) {
                        // The logo and signature are copied into the new company's logo folder.
                        copyFile(logoFile, new File(createdCompany.getLogoPath(), logoName));
                    }

                    if (signatureName != null && !signatureName.isEmpty() && signatureFile != null) {
                        copyFile(signatureFile, new File(createdCompany.getLogoPath(), signatureName));
                    }

					applyFiscalYearSettings();
                } else {
					// The rename warning applies only when the name changed and the stored "india"
					// setting holds a value other than "" or "free".
					String license = Common.config.getFlag("india");

                    if (lastCompanyName != null && !lastCompanyName.equals(companyDetails.getName())
							&& license != null && !license.isEmpty() && !"free".equals(license)) {
						int result = Messages.askOptions(this,
								"Changing your Company name may result in losing your premium activation status. In Ledgerly, licenses are issued per company name.",
								"Warning", new String[] { "Change the name", "Cancel" }, "Change the name");

                        // Any answer other than "Change the name", including closing the prompt,
                        // cancels: the current details are reloaded from Common.connection and the
                        // save stops.
                        if (result != 0) {
							Common.companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
							setCreatedName("");
							return;
						}

						// The renamed company is registered through registerFreeLicense; only the
						// reply "ok" counts as success.
						String response = registerFreeLicense();

                        if (!"ok".equals(response)) {
                            Messages.showMessage(this, "Could not register free license for renamed company name.", "Error");
                        } else {
                            renamedRequest = true;
                        }

						// Whatever the reply, the stored license value is cleared and activation
						// is set to "false".
						Common.config.setFlag("india", "");
						Common.config.setFlag("activated", "false");

						try {
							// All facturi_stornate rows are deleted and new license info is saved
							// with an expiry 100 days ahead; a failure here is only logged.
							@SuppressWarnings("unchecked")
							Dao<FacturiStornateEntity, Integer> facDao = DaoManager.createDao(Common.connection.getConnection(), FacturiStornateEntity.class);
							facDao.executeRawNoArgs("delete from facturi_stornate");

							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(System.currentTimeMillis());
							calendar.add(Calendar.DAY_OF_YEAR, 100);
							Common.saveLicenseInfo(Common.connection, null, Common.getVersion(), String.valueOf(Common.getYear()), Common.getOsType(), new Date(calendar.getTimeInMillis()),
									Integer.toString(new Modules().getModules()), "0", "3");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// Setting the id to 0 makes insert add a new details row on each save rather
					// than changing the old one; findLatest, used on cancel above, reads the
					// newest row.
					companyDetails.setId(0);
					companyDetails.insert();
					// A new Flag row is written only when the inclusive choice differs from the
					// stored one. Inclusive turns off the unit-price column and split CGST;
					// exclusive turns the unit-price column on.
					Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
					boolean currentInclusive = taxInclusiveCombo.getSelectedIndex() == 0;

                    if (flag.isInclusiveTax() != currentInclusive) {
                        flag.setId(0);
						flag.setInclusiveTax(currentInclusive);
						flag.setShowUPColumn(!currentInclusive);

                        if (currentInclusive) {
                            flag.setSplitCalcCgst(false);
                        }

                        Flag.saveFlag(Common.connection.getConnection(), flag);
						Common.flag = flag;
					}

					// Fiscal-year changes go through Common.connection, which for an edit is still
					// the open company.
					applyFiscalYearSettings();

                    // An Indian company not yet GST-activated and not on the "Traditional" type
                    // gets GST activated and its default taxes reset. Any other country, or the
                    // third taxation option, writes "false". An Indian company that is already
                    // activated takes neither branch, and saved keeps its previous value.
                    if (india && !"true".equals(Common.config.getFlag("gst_activated")) && !"Traditional".equals(taxationTypeCombo.getSelectedItem())) {
						Common.config.setFlag("gst_activated", "true");

                        try {
							Tax.resetDefaultTaxes(Common.connection.getConnection());
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }

                        saved = true;
                    } else if (!india || CompanyDetails.taxationTypeOptions[2].equals(taxationTypeCombo.getSelectedItem())) {
						Common.config.setFlag("gst_activated", "false");
						saved = true;
					}

					// The company folder is named after the company, so a rename closes the
					// database, moves the folder and reopens the company. If the move fails, the
					// old names and folder are kept on the Company object.
					if (!Common.isTestCompany() && !Common.currentCompany.getName().equals(companyDetails.getName())) {
						renameCompany(companyDetails.getName());
					}

                    // Chosen images are copied into Common.logosPath under their stored names.
                    if (logoName != null && !logoName.isEmpty() && logoFile != null) {
                        copyFile(logoFile, new File(Common.logosPath + logoName));
                    }

                    if (signatureName != null && !signatureName.isEmpty() && signatureFile != null) {
                        copyFile(signatureFile, new File(Common.logosPath + signatureName));
                    }
                }

				// The saved details are passed to Common.sendLead on both the new and the edit
				// path.
				Common.sendLead(companyDetails);

                // After a successful rename registration the user is told to restart and the
                // process exits with status -1; otherwise the dialog just closes.
                if (renamedRequest) {
					Messages.askOptions(this, "<html>You have successfully renamed the company name.<br>You only need to restart the program now.</html>", "Information", new Object[] { "Ok" }, "Ok");
					System.exit(-1);
                } else {
                    this.dispose();
                }

                // For a new company the name is written again after dispose, so the caller reads
                // it once the dialog is gone.
                if (wasNull) {
					setCreatedName(companyNameField.getText().trim());
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                if (wasNull) {
					companyDetails = null;
				}

				Messages.showMessage(this, ex.getMessage(), "Error");
			}
        } else {
			Messages.showMessage(this, "Please make sure you have provided a Company Name and a City", "Error");
			setCreatedName("");
		}

		// Reached after a save, after the outer catch and after the missing-name message; the
		// early returns above skip it.
		Common.country = countryPanelField.getText();
	}

    /**
     * Creates the new company's folder and database holding the given details, and makes its
     * connection and config the current ones: the trial license record, the regional settings and
     * the GST setting (with the default GST taxes when activated) are written to it. The caller
     * opens the company afterwards (Common.switchCompany).
     */
    static Company createCompanyDatabase(String name, CompanyDetails companyDetails, String country, boolean gst) throws IOException, SQLException {
		// Common.createCompany makes the company and its folder; a connection to its database is
		// opened and Updates.upgrade brings the schema up before anything is written.
		Company createdCompany = Common.createCompany(name);
		SBConnection newConn = new SBConnection(DBConnection.openConnection(Common.serverName, createdCompany.getName()));
		Updates.upgrade(newConn, createdCompany);

		// The city was picked from the database the dialog reads, so the details point at the
		// same location in the new database, added there if it is missing.
		StateEntity picked = companyDetails.getState();

		if (picked != null) {
			// The picked location is looked up in the new database by state, city and country;
			// when missing, every location field is copied into a new row there.
			State companyState = State.findByStateCityCountry(newConn.getConnection(), picked.getState(), picked.getCity(), picked.getCountry());

			if (companyState == null) {
				companyState = new State();
				companyState.setCity(picked.getCity());
				companyState.setCounty(picked.getCounty());
				companyState.setCountry(picked.getCountry());
				companyState.setState(picked.getState());
				companyState.setStateCode(picked.getStateCode());
				companyState.setTin(picked.getTin());
				State.insertState(newConn.getConnection(), companyState);
			}

			companyDetails.setState(companyState);
		}

		// The details row is written through the new connection before Common.connection is
		// switched to it.
		CompanyDetails.createCompanyDetails(newConn.getConnection(), companyDetails);
		// Common.config is recreated after the connection switch, so the settings written below
		// belong to the new company.
		Common.connection = newConn;
		Common.config = new Config();
		// The trial license gets an expiry 100 days after the moment of creation.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.DAY_OF_YEAR, 100);
		Common.saveLicenseInfo(newConn, null, Common.getVersion(), String.valueOf(Common.getYear()), Common.getOsType(), new Date(calendar.getTimeInMillis()),
				Integer.toString(new Modules().getModules()), "0", "3");
		// Regional settings follow the country text the dialog passed in.
		RegionalPreparator.applyRegionalSettings(country);
		// The new company's connection is closed here; Common.connection keeps it, and the
		// connection source opens the database again on its next use.
		newConn.getConnection().close();

		// Default taxes are reset only when GST is activated.
		if (gst) {
			// With GST the setting is "true" and the default taxes are reset through
			// Common.connection; without it the setting is "false".
			Common.config.setFlag("gst_activated", "true");

			try {
				Tax.resetDefaultTaxes(Common.connection.getConnection());
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		} else {
			Common.config.setFlag("gst_activated", "false");
		}

		// New companies get allowAllowA5MorePages turned on in their latest flag; a failure here
		// is only logged and the company is still returned.
		try {
			Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
			flag.setAllowA5MorePages(true);
			Flag.updateFlag(Common.connection.getConnection(), flag);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return createdCompany;
    }

    /**
     * Closes the current company's database, moves its folder to the new name and reopens it.
     */
    static void renameCompany(String name) {
		try {
			// The database is closed before its folder is moved, since the files live inside that
			// folder.
			Common.connection.getConnection().close();
			// Paths are printed before and after resolving, with their existence, to trace the
			// move on the console.
			System.out.println("source: " + SBConstants.companiesPath + Common.currentCompany.getName());
			System.out.println("target: " + SBConstants.companiesPath + name);
			File source = new File(SBConstants.companiesPath + Common.currentCompany.getName());
			File target = new File(SBConstants.companiesPath + name);

			System.out.println("source.getAbsolutePath(): " + source.getAbsolutePath());
			System.out.println("target.getAbsolutePath(): " + target.getAbsolutePath());

			System.out.println("source.exists(): " + source.exists());
			System.out.println("target.exists(): " + target.exists());

			// renameTo reports failure by returning false rather than throwing.
			boolean renamed = source.renameTo(target);
			System.out.println("renamed: " + renamed);

			// Name, path and database name change together, only after a successful move.
			if (renamed) {
				Common.currentCompany.setName(name);
				Common.currentCompany.setPath(target.getPath());
				Common.currentCompany.setDbName(name);
			}

			// The company is reopened in both cases, under the new folder after a move or the old
			// one otherwise; any exception is only logged.
			Common.openCompany(Common.currentCompany, false, false);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    /**
     * Writes a new Flag when the chosen fiscal-year date or reset choice differs from the stored
     * one, then applies the fiscal-year work later on the event thread. Reads and writes go
     * through Common.connection, so the caller must have switched it to the intended company
     * first.
     */
    private void applyFiscalYearSettings() throws SQLException {
        final Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        // "MMMMM d" gives the full month name and day, for example "March 31", so only month and
        // day are compared and the year is ignored.
        final DateFormat dateFormat = new SimpleDateFormat("MMMMM d");
        final String selectedFyDate = dateFormat.format(fiscalYearDatePicker.getDate());

        // 29 February is refused with a message and the method returns without writing a flag.
        if ("February 29".equals(selectedFyDate)) {
			Messages.showMessage(this, "Please choose another date for End Fiscal year Date", "Error");
			fiscalYearDatePicker.requestFocus();
            return;
        }

        String actualFyDate = flag.getFiscalYearDate() != null ? dateFormat.format(flag.getFiscalYearDate()) : null;

        // When the month and day and the reset choice match the stored flag, nothing is written; a
        // flag with no date yields null, which never equals the chosen text.
        if (selectedFyDate.equals(actualFyDate) && resetNumberingCheckBox.isSelected() == flag.isResetNumberingFy()) {
            return;
        }

        // Id 0 makes saveFlag store a new row marked for fiscal-year end, with the picked date
        // moved into the current fiscal year by FiscYear.toCurrentFiscalYearDate.
        flag.setId(0);
        flag.setEndFiscYear(true);
        flag.setFiscalYearDate(FiscYear.toCurrentFiscalYearDate(fiscalYearDatePicker.getDate()));
        flag.setResetNumberingFy(resetNumberingCheckBox.isSelected());
        Flag.saveFlag(Common.connection.getConnection(), flag);
        Common.flag = flag;

        // The heavy work is queued on the event thread behind a wait cursor: a backup first,
        // renumbering only when reset is chosen, then the date is applied, fiscal_year_setup is
        // set to "true" and document counts are refreshed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialogCreateCompany.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				try {
					Date fiscalYearDate = Common.flag.getFiscalYearDate();
					FiscYear.backupBeforeFiscYearEnd();

                    if (Common.flag.isResetNumberingFy()) {
                        FiscYear.renewFiscalYear(fiscalYearDate);
                    }

					FiscYear.applyFiscalYearDate(fiscalYearDate);
					Common.config.setFlag("fiscal_year_setup", "true");
					Common.refreshDocumentCounts(true, true, true, true);
				} catch (Exception ex) {
					ex.printStackTrace();

					// On failure the latest flag loses its fiscal-year date and reset choice, so
					// the setup can be redone later.
					try {
						Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
						flag.setFiscalYearDate(null);
						flag.setResetNumberingFy(false);
						Flag.updateFlag(Common.connection.getConnection(), flag);
						Common.flag = flag;
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				}

				setCursor(null);
			}
		});
	}

    /**
     * When no company is open yet, closing asks whether to go back to the form or exit; "Exit
     * program" (option 1) opens a web page and ends the process with status 0.
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        if (Common.currentCompany == null) {
            int result = Messages.askOptions(this,
                    "In order to be able to issue invoices, you first need to create your company's profile.\nPlease supply the necessary information in the company details form and save.",
                    "Warning", new String[] { "Ok", "Exit program" }, "Exit program");

            if (result == 1) {
                try {
                    URI uri = new URI((Common.indiaEdition ? "http://www.vendor-in.example/no-company.html" : "http://www.vendor.example/no-company/")
                            + "?utm_source=product&utm_medium=exit-company&utm_campaign=product-exit&ref=" + Common.referrer);
                    SBDesktop.browse(uri);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }

				System.exit(0);
            } else {
                // Any other answer switches the close operation to do-nothing, so the dialog stays
                // open; it stays that way for later close attempts, which ask again.
                this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            }
		}
	}

	/**
	 * Runs on every click but acts only while Save is disabled, naming the first missing input:
	 * the name or city before the currency.
	 */
	private void validateWhenSaveDisabled(java.awt.event.MouseEvent evt) {
        if (!saveButton.isEnabled()) {
            if (companyNameField.getText().trim().isEmpty() || cityPanelField.getText().isEmpty()) {
                Messages.showMessage(this,

                        "Please make sure you have provided a Company Name and a City", "Error");
                return;
            }

            if (currencyPanelField.getSbTextField().getSelectedItem() == null) {
				Messages.showMessage(this, "Please select a Currency from the existing list!", "Error");
                return;
            }
        }
	}

	/**
	 * A delay is put back only when one was saved, so leaving before any entry with a positive
	 * delay changes nothing.
	 */
	private void restoreTooltipDelay(java.awt.event.MouseEvent evt) {
        if (tooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(tooltipDelay);
        }
	}

    /**
     * A positive current delay is saved before it is set to 0. If it is already 0 the earlier
     * saved value is kept, so with a 750 ms delay entering twice still keeps 750 for
     * restoreTooltipDelay.
     */
    private void suspendTooltipDelay(java.awt.event.MouseEvent evt) {
        tooltipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : tooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Only SELECTED events that differ from the confirmed index prompt. Declining reverts the
     * combo, and that revert fires a SELECTED event equal to the confirmed index, so it does not
     * prompt again.
     */
    private void onTaxInclusiveChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED && taxInclusiveIndex != taxInclusiveCombo.getSelectedIndex()) {
            if (taxInclusiveCombo.getSelectedIndex() == 0) {
				int option = Messages.askQuestion(this,
						"<html>If you proceed, new invoices will be made under inclusive taxation, meaning taxes will be included in the input price.</html>",
						"Confirmation");
                if (option != javax.swing.JOptionPane.OK_OPTION) {
                    taxInclusiveCombo.setSelectedIndex(taxInclusiveIndex);
				} else {
					taxInclusiveIndex = taxInclusiveCombo.getSelectedIndex();
				}
            } else {
				int option = Messages.askQuestion(
						this,
						"<html>If you proceed, invoices made under inclusive taxation will remain as is but new documents will be made under exclusive method <br />meaning taxes will be separate from the input price.</html>",
						"Confirmation");
                if (option != javax.swing.JOptionPane.OK_OPTION) {
                    taxInclusiveCombo.setSelectedIndex(taxInclusiveIndex);
				} else {
					taxInclusiveIndex = taxInclusiveCombo.getSelectedIndex();
				}
			}
		}
	}

    /**
     * An empty name stops the signature from being copied and stores no signature on save.
     */
    private void removeSignature(ActionEvent evt) {
        signatureName = "";
        signatureFile = null;
        signaturePreviewLabel.setIcon(null);
        removeSignatureButton.setVisible(false);
    }

    /**
     * Lets the user pick an image; a preview that loads gives a timestamped stored name, and a
     * failed one clears the name so the file is not copied.
     */
    private void selectSignature(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExtensionFileFilter("Image Files", new String[] { "jpg", "bmp", "jpeg", "wbmp", "png", "gif" }));

        if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            signatureFile = fc.getSelectedFile();
            BufferedImage image = this.loadImagePreview(signaturePreviewLabel, signatureFile);

            if (image != null) {
                // For a file "My Sign.PNG" the name becomes the current milliseconds, an
                // underscore and "my sign.PNG".
                signatureName = System.currentTimeMillis() + "_" + sanitizeFileName(fc.getSelectedFile().getName());
                removeSignatureButton.setVisible(true);
            } else {
                signatureName = "";
                removeSignatureButton.setVisible(false);
            }
        }
    }

    /**
     * Picking any entry other than the first withdraws a pending permission to reselect the
     * placeholder.
     */
    private void onTaxationTypeChanged(java.awt.event.ItemEvent evt) {
        if (placeholderSelectable && taxationTypeCombo.getSelectedIndex() != 0) {
            placeholderSelectable = false;
        }
    }

    /**
     * Resets the details hint before adding the country-specific part, so switching countries does
     * not stack two suffixes.
     */
    private void onCountryFocusLost(java.awt.event.FocusEvent evt) {
        detailsPlaceholder.setText("<html><i>Add your company slogan or any other details you’d like to display in the invoice header.</i></html>");
        boolean india = countryPanelField.getText() != null && "india".equals(countryPanelField.getText().toLowerCase());

        if ("Australia".equals(countryPanelField.getText())) {
            detailsPlaceholder.setText(detailsPlaceholder.getText().replace("</i></html>", " (like ABN or Bank details)</i></html>"));
        } else if (india) {
            detailsPlaceholder.setText(detailsPlaceholder.getText().replace("</i></html>", " (like LST & CST numbers if you still use them)</i></html>"));
        }

        Common.country = countryPanelField.getText();

        try {
            Currency currency = null;
            String currencyName = "";

            // The five known countries are written into the shared map on each call, then looked
            // up with the exact field text; any other text, including another letter case, falls
            // to case 6.
            countryCaseNumbers.put("United States of America", 1);
            countryCaseNumbers.put("Canada", 2);
            countryCaseNumbers.put("United Kingdom", 3);
            countryCaseNumbers.put("Australia", 4);
            countryCaseNumbers.put("India", 5);

            int caseNr = countryCaseNumbers.get(countryPanelField.getText()) == null ? 6 : countryCaseNumbers.get(countryPanelField.getText());

            switch (caseNr) {
            case 1:
                currencyName = "United States dollar";
                break;
            case 2:
                currencyName = "Canadian dollar";
                break;
            case 3:
                currencyName = "United Kingdom pound";
                break;
            case 4:
                currencyName = "Australian dollar";
                break;
            case 5:
                currencyName = "Indian rupee";
                break;
            default:
                currencyName = "";
                break;
            }

            // A known country selects its currency by full name through the dialog's connection;
            // other countries keep the current currency.
            if (!currencyName.isEmpty()) {
                currency = Currency.findByName(connection.getConnection(), currencyName);
                currencyPanelField.selectItem(new AutosuggesterItem(currency.getId(), currency.getCurrencyName(), currency.getCurrencySymbol(), currency), currency.getCurrencyName());
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Refreshes the state add-new option and the taxation combo for the new country.
        updateTaxationForCountry();
    }

    /**
     * A city picked from the suggestions carries its StateEntity, which fills the state and
     * country fields before focus moves to the state field; typed text without a selection changes
     * nothing.
     */
    private void onCityFocusLost(java.awt.event.FocusEvent evt) {
		AutosuggesterItem selectedItem = cityPanelField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            StateEntity aux = (StateEntity) selectedItem.getObj();
			statePanelField.setSelectedItem(aux.getState());
			countryPanelField.setSelectedItem(aux.getCountry());
			Common.country = countryPanelField.getText();
			statePanelField.requestFocus();
		}
	}

    /**
     * Mirrors removeSignature for the logo: the empty name stops the copy and the stored logo.
     */
    private void removeLogo(ActionEvent evt) {
        logoName = "";
        logoFile = null;
        logoImageLabel.setIcon(null);
        removeLogoButton.setVisible(false);
    }

    /**
     * Mirrors selectSignature: a preview that loads sets a timestamped logoName and shows Remove,
     * a failed one clears logoName.
     */
    private void selectLogo(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExtensionFileFilter("Image Files", new String[] { "jpg", "bmp", "jpeg", "wbmp", "png", "gif" }));

        if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            logoFile = fc.getSelectedFile();
            BufferedImage logoImage = this.loadImagePreview(logoImageLabel, logoFile);

            if (logoImage != null) {
                logoName = "" + System.currentTimeMillis() + "_" + sanitizeFileName(fc.getSelectedFile().getName());
                removeLogoButton.setVisible(true);
            } else {
                logoName = "";
                removeLogoButton.setVisible(false);
            }
        }
    }

    /**
     * Moves to the taxation tab (index 1) when the name and city are filled; nothing is saved
     * here.
     */
    private void proceedToTaxation(ActionEvent evt) {
        if (!companyNameField.getText().trim().isEmpty() && !cityPanelField.getText().isEmpty()) {
            tabbedPane.setSelectedIndex(1);
        } else {
            Messages.showMessage(this, "Please make sure you have provided a Company Name and a City", "Error");
        }
    }

    /**
     * Outside India the state field allows adding new states, the third taxation option is forced
     * and the combo is disabled; for India adding states is off and the combo is enabled.
     */
    private void updateTaxationForCountry() {
        boolean india = countryPanelField.getText() != null && "india".equals(countryPanelField.getText().toLowerCase());

        this.statePanelField.setAddNew(!india);

        if (!india) {
            taxationTypeCombo.setSelectedItem(CompanyDetails.taxationTypeOptions[2]);
		}

        taxationTypeCombo.setEnabled(india);
    }

    /**
     * Fills the form from stored details; any exception inside is logged and leaves the remaining
     * fields as they were.
     */
    private void populateForm(CompanyDetails cd) {
        if (cd != null) {
            try {
				companyNameField.setText(cd.getName());
				addressArea.setText(cd.getAddress());
				zipField.setText(cd.getZip());
				detailsArea.setText(cd.getDetails());
				tinField.setText(cd.getTin());
				panField.setText(cd.getPan());
				gstinField.setText(cd.getGstin());
				taxLabelCombo.setSelectedIndex(cd.getTaxLabel());
				taxIdLabelCombo.setSelectedIndex(cd.getTaxIdLabel());
				stnField.setText(cd.getStn());
				serviceTaxPanelField.setEnabled(cd.getStn() != null && !"".equals(cd.getStn()));
				emailField.setText(cd.getEmail());
				websiteField.setText(cd.getWebsite());
				companyPhoneField.setText(cd.getTelephone());
				logoName = cd.getLogo();
				signatureName = cd.getSignaturePicture();

				// India is taken from the stored location's country in any letter case.
				boolean india = cd.getState().getCountry() != null && "india".equals(cd.getState().getCountry().toLowerCase());

				// No type, -1, 2 or a non-Indian company selects index 2. Otherwise the combo
				// switches to the GST scheme options and the stored type is used as the index, so
				// saveCompany later stores the index unchanged because the combo does not hold
				// four items.
				if (cd.getTaxationType() == null || cd.getTaxationType() == -1 || cd.getTaxationType() == 2 || !india) {
					taxationTypeCombo.setSelectedIndex(2);
                } else if (india) {

					taxationTypeCombo.setModel(new DefaultComboBoxModel<String>(CompanyDetails.gstSchemeOptions));
					taxationTypeCombo.setSelectedIndex((int) cd.getTaxationType());
				}

				if (cd.getState() != null) {
					// Country, city and state come from the stored location; the city is selected
					// as a suggestion item holding that location, which saveCompany then updates.
					countryPanelField.setSelectedItem(cd.getState().getCountry());
					Common.country = cd.getState().getCountry();
					cityPanelField.selectItem(
                            new AutosuggesterItem(cd.getState().getId(), cd.getState().getCity(), cd.getState().getCity(), cd.getState()),
                            cd.getState().getCity());
					statePanelField.setSelectedItem(cd.getState().getState());
				}

				if (cd.getCurrency() != null) {
					// The stored currency is wrapped and selected as a suggestion item, which
					// updateSaveEnabled counts as a selected currency.
					Currency dollar = new Currency(cd.getCurrency());
                    currencyPanelField.selectItem(new AutosuggesterItem(dollar.getId(), dollar.getCurrencyName(), dollar.getCurrencySymbol(), dollar),
							dollar.getCurrencyName());
				}

				// A stored service is selected at index 0 of the suggestions; without one, the
				// first stored category is selected through Common.connection.
				if (cd.getService() != null) {
					serviceTaxPanelField.selectItemAt(new AutosuggesterItem(cd.getService().getId(), cd.getService().getServiceCategory(), cd.getService()
							.getServiceCategory(), cd.getService().getServiceCategory()), cd.getService().getServiceCategory(), 0);
				} else {
					ServiceTaxService service = ServiceTaxService.findFirst(Common.connection);
					serviceTaxPanelField.selectItem(new AutosuggesterItem(service.getId(), service.getServiceCategory(), service.getServiceCategory(), service
							.getServiceCategory()), service.getServiceCategory());
				}

				// Stored images are loaded from Common.logosPath; one that cannot be shown clears
				// its stored name and hides its Remove button, so the next save stores "".
				BufferedImage logoImage = this.loadImagePreview(logoImageLabel, new File(Common.logosPath + logoName));

                if (logoImage == null) {
                    logoName = "";
                    removeLogoButton.setVisible(false);
                } else {
                    removeLogoButton.setVisible(true);
                }

				BufferedImage signatureImage = this.loadImagePreview(signaturePreviewLabel, new File(Common.logosPath + signatureName));

                if (signatureImage == null) {
                    signatureName = "";
                    removeSignatureButton.setVisible(false);
                } else {
                    removeSignatureButton.setVisible(true);
                }

				showCurrencyCodeCheckBox.setSelected(cd.isShowCurrencyCode());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads the image, scales a preview into the label and returns the original image, or clears
	 * the label, shrinks it to 100 by 10 and returns null on any failure.
	 */
	private BufferedImage loadImagePreview(JLabel label, File file) {
		BufferedImage bufimg = null;

		try {
			// In client mode a file missing locally is downloaded first through
			// Client.downloadFile.
			if (Common.isClient() && !file.exists()) {
				Client.downloadFile(file);
			}

			bufimg = ImageIO.read(file);
		} catch (IOException ex) {
			// Load errors are reported only while the logo preview label is showing, which keeps
			// quiet during populateForm before the dialog is shown.
			if (logoImageLabel.isShowing()) {
				Messages.showMessage(this, "The image could not be loaded!", "Image upload");
			}
			label.setIcon(null);
			label.setPreferredSize(new Dimension(100, 10));
			return null;
		} catch (OutOfMemoryError ome) {
			if (logoImageLabel.isShowing()) {
				Messages.showMessage(this, "The image resolution is to big!", "Image upload");
			}
			label.setIcon(null);
			label.setPreferredSize(new Dimension(100, 10));
			return null;
		}

        // ImageIO returns null for a format it cannot decode; that case is reported with the file
        // name even while the dialog is hidden.
        if (bufimg == null) {
			if (file != null) {
				Messages
						.showCrossMessage(this, "<b>" + file.getName() + "</b> is not a valid image! Please use a valid image format (JPG, BMP, PNG, GIF)."
								+ "<br>Please contact us at <a href=\"mailto:support@vendor.example\">" + "support@vendor.example</a> if you need any assistance.",
								"Image upload");
			}

			label.setIcon(null);
			label.setPreferredSize(new Dimension(100, 10));
			return null;
		}

        // An image is refused only when both its width and height exceed 3000 pixels; a 4000 by
        // 2000 image passes.
        if (bufimg.getWidth() > 3000 && bufimg.getHeight() > 3000) {
            if (logoImageLabel.isShowing()) {
				Messages.showMessage(this, "The image could not be loaded because the resolution is to big!!", "Image upload");
			}
			label.setIcon(null);
			label.setPreferredSize(new Dimension(100, 10));
			return null;
		}

        int width, height;

        // Images wider than 10/6 of their height are scaled to 190 wide, others to 130 high,
        // keeping the ratio. For 1000 by 400, 600 > 400 gives width 190 and height 400 / (1000 /
        // 190.0) = 76. For 400 by 600, 240 is not greater than 600, so height 130 and width 400 /
        // (600 / 130.0) = 86.
        if ((bufimg.getWidth() * 6) / 10 > bufimg.getHeight()) {
            width = (int) JDialogCreateCompany.imageMaxSize.getWidth();
            height = (int) (bufimg.getHeight() / (bufimg.getWidth() / JDialogCreateCompany.imageMaxSize.getWidth()));
        } else {
            height = (int) JDialogCreateCompany.imageMaxSize.getHeight();
            width = (int) (bufimg.getWidth() / (bufimg.getHeight() / JDialogCreateCompany.imageMaxSize.getHeight()));
        }

        ImageIcon scaledIcon = new ImageIcon(bufimg.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH));
		label.setPreferredSize(new Dimension(width, height));
		label.setIcon(scaledIcon);
		return bufimg;
	}

    /**
     * Lowercases the part before the last dot and keeps the extension as written, so "Logo.PNG"
     * becomes "logo.PNG". A null name, a name without a dot, or a dot at the start or end gives
     * "", leaving only the timestamp and underscore in the stored name.
     */
    private String sanitizeFileName(String name) {
        String ret = "";

        if (name == null) {
            return "";
        }

        int dotIndex = name.lastIndexOf(".");

        if (dotIndex > 0 && dotIndex < name.length() - 1) {
            ret = name.substring(0, dotIndex).toLowerCase() + name.substring(name.lastIndexOf("."), name.length());
        }

        return ret;
    }

    /**
     * Posts the version, minor version, referrer, OS type, address, company name, email and
     * license status as URL-encoded form fields and returns the reply text; any exception returns
     * "nok", so only an actual "ok" reply counts as success.
     */
    private String registerFreeLicense() {
        String response;

        try {
            StringBuilder builder = new StringBuilder();
            URL url = new URL(SBConstants.freeLicenceUrl);

            // The minor version, when present, is joined to nr_version with a dot inside the same
            // field.
            builder.append("version=").append(URLEncoder.encode(Common.getVersion(), "UTF-8")).append("&nr_version=").append(URLEncoder.encode(Common.getVersionNr(), "UTF-8"));

            if (Common.getVersionMinor() != null) {
                builder.append(".").append(URLEncoder.encode(Common.getVersionMinor(), "UTF-8"));
            }

            builder.append("&ref=").append(URLEncoder.encode(Common.referrer, "UTF-8")).append("&osType=").append(URLEncoder.encode(Common.getOsType(), "UTF-8")).append("&addr=")
                    .append(URLEncoder.encode(addressArea.getText(), "UTF-8")).append("&name=").append(URLEncoder.encode(companyNameField.getText(), "UTF-8"))
                    .append("&email=").append(URLEncoder.encode(emailField.getText(), "UTF-8")).append("&days=")
                    .append(URLEncoder.encode(String.valueOf(Common.getLicenseStatus(Common.connection)), "UTF-8"));

            // The test_update setting adds a test=true field to the request.
            if ("true".equals(Common.settings.get("test_update"))) {
                builder.append("&test=true");
            }

            // The request and the reply are printed to the console after the call.
            response = HttpUtil.fetchString(url, 5000, true, builder.toString());
            System.out.println("request: " + builder.toString());
            System.out.println("response: " + response);
        } catch (Exception ex) {
            response = "nok";
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Every edit of the name, city or currency text, and every key event in the city and currency
     * fields, re-runs updateSaveEnabled.
     */
    private void addFieldListeners() {
        companyNameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }
        });

        cityPanelField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }
        });

        // re-check the selected currency on every edit
        currencyPanelField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }
        });

        // Key listener on the city field mirrors the one on the currency field.
        cityPanelField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }
        });

        // key events too, so the save button reacts immediately
        currencyPanelField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                JDialogCreateCompany.this.updateSaveEnabled();
            }
        });
    }

    /**
     * Save is enabled only with a non-blank name, non-empty city text and a currency chosen from
     * the suggestions; typed currency text without a selected item keeps it disabled.
     */
    private void updateSaveEnabled() {
        saveButton.setEnabled(!companyNameField.getText().trim().isEmpty() && !cityPanelField.getText().isEmpty()
                && currencyPanelField.getSbTextField().getSelectedItem() != null);
    }

    /**
     * Opens the modal city dialog for the current country and, when it returns a new location,
     * writes its city, state and country into the fields as text.
     */
    class AddNewCityListener implements AddNewActionListener {
        @Override
        public void onAddNew(ActionEvent e) {
            JDialogCityData cityData = new JDialogCityData(JDialogCreateCompany.this, true, connection, countryPanelField.getText());
            cityData.setVisible(true);

            if (cityData.getCreatedState() != null) {
                State state = cityData.getCreatedState();
                cityPanelField.setText(state.getCity());
                statePanelField.setText(state.getState());
                countryPanelField.setText(state.getCountry());
                Common.country = state.getCountry();
            }
        }
    }

    /**
     * Opens the modal state dialog with the current country and city, then fills the three fields
     * from the location it returns, if any.
     */
    class AddNewStateListener implements AddNewActionListener {
        @Override
        public void onAddNew(ActionEvent e) {
            JDialogStateData stateData = new JDialogStateData(JDialogCreateCompany.this, true, connection, countryPanelField.getText(), cityPanelField.getText());
            stateData.setCountry(countryPanelField.getText());
            stateData.setVisible(true);

            if (stateData.getCreatedState() != null) {
                State state = stateData.getCreatedState();
                cityPanelField.setText(state.getCity());
                statePanelField.setText(state.getState());
                countryPanelField.setText(state.getCountry());
                Common.country = state.getCountry();
            }
        }
    }

    /**
     * Null unless this dialog created a new company.
     */
    public Company getCreatedCompany() {
		return createdCompany;
	}

	public String getCreatedName() {
		return createdName;
	}

	public void setCreatedName(String createdName) {
		this.createdName = createdName;
	}

	public void setCompanyNameEditable(boolean editable) {
		companyNameField.setEditable(editable);
	}

	/**
	 * Reports whether a save branch that sets the flag ran, as described on the saved field.
	 */
	public boolean isSaved() {
		return saved;
	}

    /**
     * Copies through a 1024-byte buffer until read returns -1; the output stream replaces any
     * existing file. A missing source or target is only logged, while other IO errors reach the
     * caller.
     */
    private static void copyFile(File srcFile, File dstFile) throws IOException {
        try {
            InputStream in = new FileInputStream(srcFile);
            OutputStream out = new FileOutputStream(dstFile);

            //For Overwrite the file.
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
