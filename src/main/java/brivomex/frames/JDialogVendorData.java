/*
 * Lets a user create, view or edit one Vendor in a Swing dialog, and optionally create or update a
 * linked Client from the same form. One constructor opens an existing vendor in view or edit mode
 * and fills the form through initData and populateFromVendor; the other starts a blank vendor
 * whose country comes from Common.companyDetails. Country changes drive the city and state
 * suggesters and the currency field through updateCountryDependentFields, and two check boxes
 * switch the shipping block between hidden and shown. onSave validates the name and GSTIN, copies
 * the form into the vendor, finds or inserts the billing and shipping State rows, then inserts or
 * updates the vendor, an optional Client and the ClientVendorConversion that joins them. The
 * public vendor, editMode and saved fields hold the outcome and can be read once the dialog has
 * closed.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import in.gardatec.gst.Utils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.ClientVendorConversion;
import brivomex.beans.Currency;
import brivomex.beans.Flag;
import brivomex.beans.State;
import brivomex.beans.Vendor;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.swingutils.JTextFieldLimit;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;

/**
 * Extends JDialog so the form is owned by a parent dialog and can be modal; both constructors take
 * a java.awt.Dialog owner and centre on it.
 */
public class JDialogVendorData extends javax.swing.JDialog {

    /**
     * The suggesters are field initializers, so they exist before either constructor calls
     * initComponents, which hands each one to its SBACPanelTextField; creating them inside the
     * constructor after initComponents would leave those panels built with null suggesters.
     */
    private SBACCurrency currencySuggester = new SBACCurrency(Common.connection);
    /**
     * Billing and shipping cities use separate SBACCities instances. updateCountryDependentFields
     * gives a country only to the billing one and to stateSuggester, so the shipping city
     * suggester is not touched by country changes in this class.
     */
    private SBACCities billingCitySuggester = new SBACCities(Common.connection),
            shippingCitySuggester = new SBACCities(Common.connection);
    private SBACStates stateSuggester = new SBACStates(Common.connection);

    /**
     * The vendor being shown or edited. It is not null after construction: the new-vendor
     * constructor creates one and initData replaces null with a fresh Vendor. onSave writes the
     * form into this same object before inserting or updating it.
     */
    public Vendor vendor;
    /**
     * editMode chooses update over insert in onSave and skips the duplicate-name check; the
     * view-mode Edit button turns it on. saved is set to true just before the database writes and
     * back to false if any of them throws, so a true value means a save ran to its end.
     */
    public boolean editMode = false,
            saved = false;

    /**
     * Same object as this, kept so the anonymous DeleteActionListener in initDeleteActions can
     * pass the dialog to Messages, where a bare this would mean the listener itself.
     */
    private JDialogVendorData self = this;
    /**
     * Hint attached to publicDetailsField. It is created in initListeners and stays null until
     * that runs, which is why the new-vendor constructor only edits its text after calling
     * initListeners.
     */
    private Placeholder documentNotePlaceholder;
    /**
     * Latest Flag row, loaded in initData or in the new-vendor constructor; when its isPinCode
     * setting is on, both zip labels are relabelled PIN Code and widened to 70.
     */
    private FlagEntity flag;

    /**
     * Link between this vendor and a client, looked up in populateFromVendor. It is null for a new
     * vendor or when no link exists; when set, onSave updates the linked client instead of
     * creating a new one.
     */
    private ClientVendorConversion clientConversion = null;

    /**
     * Creates new form JDialogVendorData
     */
    public JDialogVendorData(Vendor vendor, boolean edit, java.awt.Dialog frame, boolean modal) {
        // With edit false the dialog opens in view mode and its Save button reads Edit; with edit
        // true it opens ready to save changes to the given vendor.
        super(frame, modal);
        // initComponents must run before anything touches the components, and vendor and editMode
        // must be assigned before initData, which reads both to choose the mode and fill the form.
        initComponents();
        setLocationRelativeTo(frame);
        this.vendor = vendor;
        this.editMode = edit;
        // initData itself calls initListeners, so this constructor does not call it directly the
        // way the new-vendor constructor does.
        initData();
        initDeleteActions();

        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents((Container) this);

        SBSwingUtils.tabToTransferFocus(billingAddressArea);
        SBSwingUtils.tabToTransferFocus(shippingAddressArea);
        // The Cancel button is built and wired to dispose in initComponents, but both constructors
        // keep it invisible.
        cancelButton.setVisible(false);

        addNameListener();
        // Runs after initData has filled nameField, so the button starts enabled only when the
        // vendor already has a name. In view mode this is the Edit button, since it is the same
        // component.
        updateSaveButton();
        // Runs after populateFromVendor has set countryField from the vendor's billing state, so a
        // vendor in India gets the rupee selected and the currency field locked, replacing the
        // currency populateFromVendor put there.
        updateCountryDependentFields();

        // Packed again here because the zip labels may have been relabelled and the shipping block
        // shown or hidden since initComponents packed.
        pack();
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Opens a blank form for a new vendor. editMode keeps its default false and the button keeps
     * its Save text, so onSave runs the duplicate-name check and the insert path; setViewMode is
     * never called, so every field stays editable.
     */
    public JDialogVendorData(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        // Has to run before the hint block below, because it creates documentNotePlaceholder.
        initListeners();
        // The shipping block starts hidden because differentAddressBox starts unticked.
        hideShippingFields();
        this.vendor = new Vendor();
        initDeleteActions();

        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents((Container) this);

        SBSwingUtils.tabToTransferFocus(billingAddressArea);
        SBSwingUtils.tabToTransferFocus(shippingAddressArea);
        cancelButton.setVisible(false);
        addNameListener();
        updateSaveButton();

        try {
            // display data hints
            countryField.setText(Common.companyDetails.getState().getCountry());
            // Ticking ship-to-my-address fires onShipToMyAddressChanged through its item listener,
            // which unticks differentAddressBox and hides the shipping fields again.
            shipToMyAddressBox.setSelected(true);

            // The country hint is appended before the HTML wrap so the italic tags enclose the
            // whole text once. Example: for Australia the hint becomes Printed on documents (like
            // ABN or Bank details), then <html><i>Printed on documents (like ABN or Bank
            // details)</i></html>. Any other country keeps only the base text, still italic.
            if (countryField.getText().equals("Australia")) {
                documentNotePlaceholder.setText(documentNotePlaceholder.getText() + " (like ABN or Bank details)");
            } else if (countryField.getText().equals("India")) {
                documentNotePlaceholder.setText(documentNotePlaceholder.getText() + " (like LST & CST numbers)");
            }
            documentNotePlaceholder.setText("<html><i>" + documentNotePlaceholder.getText() + "</i></html>");
        } catch (Exception ex) {
            // Any exception in this block is printed and construction carries on with whatever the
            // country field and hint hold at that point.
            ex.printStackTrace();
        }

        try {
            // Same PIN Code relabelling as initData, repeated here because this constructor does
            // not call initData. The labels widen to 70 so the longer text fits.
            this.flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (flag.isPinCode()) {
                zipLabel.setText("PIN Code");
                shippingZipLabel.setText("PIN Code");

                zipLabel.setMaximumSize(new Dimension(70, 14));
                zipLabel.setMinimumSize(new Dimension(70, 14));
                zipLabel.setPreferredSize(new Dimension(70, 14));

                shippingZipLabel.setMaximumSize(new Dimension(70, 14));
                shippingZipLabel.setMinimumSize(new Dimension(70, 14));
                shippingZipLabel.setPreferredSize(new Dimension(70, 14));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Must follow the countryField assignment above: when the company is in India this selects
        // the rupee and locks the currency before the dialog is shown.
        updateCountryDependentFields();
        pack();
        SBSwingUtils.closeOnEscape(this);
    }

    public void setVendorName(String vendorName) {
        // Presets the name for a new entry. The document listener added in the constructor sees
        // this setText and enables Save.
        nameField.setText(vendorName);
    }

    /**
     * Updates the suggesters and the currency field for the selected country
     */
    private void updateCountryDependentFields() {
        // Both suggesters receive the country text exactly as typed, including an empty string
        // when the field is blank.
        billingCitySuggester.setCountry(countryField.getText());
        stateSuggester.setCountry(countryField.getText());
        // For India the state suggester allows no free entry, the currency is forced to the rupee,
        // and the currency field is locked. Elsewhere, currency stays editable only when
        // Common.companyDetails's taxation type is 0.
        boolean india = "India".equals(countryField.getText());
        stateField.setAddNew(!india);
        if (india) {
            try {
                // If the rupee lookup throws an SQLException it is printed, and the currency field
                // is still disabled for India below while keeping whatever it held.
                Currency rupee = Currency.findByName(Common.connection.getConnection(),
                        "Indian rupee");
                currencyField.selectItem(new AutosuggesterItem(rupee.getId(), rupee
                        .getCurrencyName(), rupee.getCurrencySymbol(), rupee),
                        rupee.getCurrencyName());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        currencyField.setEnabled(!india && (Common.companyDetails.getTaxationType() == 0));
    }

    /**
     * initialize various listeners
     */
    private void initListeners() {
        // The billing city add-new handler closes the suggester popup, then opens a modal
        // JDialogCityData for the current country. When that dialog returns a created State, the
        // city field selects it as an item carrying the State, and its state and country fill the
        // billing fields; a cancelled dialog changes nothing.
        billingCityField.setAddNewActionListener(new AddNewActionListener() {

            @Override
            public void onAddNew(ActionEvent e) {
                billingCityField.getSbTextField().hidePopup();
                JDialogCityData dlg = new JDialogCityData(JDialogVendorData.this, true, Common.connection,
                        countryField.getText());
                dlg.setVisible(true);
                if (dlg.getCreatedState() != null) {
                    State s = dlg.getCreatedState();
                    billingCityField.selectItem(new AutosuggesterItem(s.getId(), s.getCity(), s.getCity(), s), s.getCity());
                    stateField.setText(s.getState());
                    // Setting countryField here does not run updateCountryDependentFields; that
                    // runs only when the country field loses focus and during construction.
                    countryField.setText(s.getCountry());
                }
            }
        });

        // State add-new goes through the inner AddNewStateListener at the end of this class.
        stateField.setAddNewActionListener(new AddNewStateListener());

        // Mirror of the billing handler using the shipping country and filling the shipping state
        // and country text fields. The selected item matters later: onSave uses a selected
        // shipping city's object directly as the shipping state.
        shippingCityField.setAddNewActionListener(new AddNewActionListener() {

            @Override
            public void onAddNew(ActionEvent e) {
                shippingCityField.getSbTextField().hidePopup();
                JDialogCityData dlg = new JDialogCityData(JDialogVendorData.this, true, Common.connection,
                        shippingCountryField.getText());
                dlg.setVisible(true);
                if (dlg.getCreatedState() != null) {
                    State s = dlg.getCreatedState();
                    shippingCityField.selectItem(new AutosuggesterItem(s.getId(), s.getCity(), s.getCity(), s), s.getCity());
                    shippingStateField.setText(s.getState());
                    shippingCountryField.setText(s.getCountry());
                }
            }
        });

        // Both hints are Placeholder objects attached to their text fields; only the
        // public-details one is kept in a field, because the new-vendor constructor changes its
        // text afterwards.
        documentNotePlaceholder = new Placeholder("Printed on documents", publicDetailsField);
        new Placeholder("<html><i>Like: 14123456789</i></html>", tinField);
    }

    /**
     * Switches every input between editable and read-only. Suggester panels need both their inner
     * text field and their button toggled. The visibility of the shipping block is not changed
     * here; callers show or hide it themselves.
     */
    private void setViewMode(boolean bEditable) {
        nameField.setEditable(bEditable);
        contactField.setEditable(bEditable);
        emailField.setEditable(bEditable);
        phoneField.setEditable(bEditable);
        billingAddressArea.setEditable(bEditable);
        zipField.setEditable(bEditable);
        billingCityField.getSbTextField().setEditable(bEditable);
        billingCityField.getButton().setEnabled(bEditable);
        stateField.getSbTextField().setEditable(bEditable);
        stateField.getButton().setEnabled(bEditable);
        countryField.setEditable(bEditable);
        shippingAddressArea.setEditable(bEditable);
        shippingZipField.setEditable(bEditable);
        shippingCityField.getSbTextField().setEditable(bEditable);
        shippingCityField.getButton().setEnabled(bEditable);
        shippingStateField.setEditable(bEditable);
        shippingCountryField.setEditable(bEditable);
        privateDetailsField.setEditable(bEditable);
        publicDetailsField.setEditable(bEditable);
        tinField.setEditable(bEditable);
        differentAddressBox.setEnabled(bEditable);
        panField.setEditable(bEditable);
        vatField.setEditable(bEditable);
        vendorCodeField.setEditable(bEditable);
        gstinField.setEditable(bEditable);
        shipToMyAddressBox.setEnabled(bEditable);
        sezBox.setEnabled(bEditable);
        currencyField.getSbTextField().setEditable(bEditable);
        currencyField.getButton().setEnabled(bEditable);
        useAsClientBox.setEnabled(bEditable);
    }

    /**
     * sets the data of the vendor
     */
    @SuppressWarnings("static-access")
    private void populateFromVendor() {
        // From here each text field is set only when the vendor's value is non-null; a null leaves
        // the field's current text in place rather than clearing it.
        if (vendor == null) {
            return;
        }

        // name
        if (this.vendor.getName() != null) {
            nameField.setText(vendor.getName());
        }

        // contact
        if (this.vendor.getContact() != null) {
            contactField.setText(vendor.getContact());
        }

        // email
        if (this.vendor.getEmail() != null) {
            emailField.setText(vendor.getEmail());
        }

        // phone
        if (this.vendor.getTelephone() != null) {
            phoneField.setText(vendor.getTelephone());
        }

        // adresa
        if (this.vendor.getBillingAddress() != null) {
            billingAddressArea.setText(vendor.getBillingAddress());
        }

        if (this.vendor.getBillingZip() != null) {
            zipField.setText(vendor.getBillingZip());
        }

        // oras
        if (this.vendor.getBillingCity() != null) {
            billingCityField.setText(vendor.getBillingCity());
        }

        // judet
        if (this.vendor.getBillingState() != null && this.vendor.getBillingState().getState() != null) {
            // State and country come from the vendor's billing State entity, not from plain text
            // fields on the vendor; without a billing state both fields stay as they were.
            stateField.setText(vendor.getBillingState().getState());
        }

        // tara
        if (this.vendor.getBillingState() != null && this.vendor.getBillingState().getCountry() != null) {
            countryField.setText(vendor.getBillingState().getCountry());
        }

        // detalii
        if (this.vendor.getDetails() != null) {
            privateDetailsField.setText(vendor.getDetails());
        }

        // detalii publice
        if (this.vendor.getDetailsPublic() != null) {
            publicDetailsField.setText(vendor.getDetailsPublic());
        }

        // TIN
        if (this.vendor.getTin() != null) {
            tinField.setText(vendor.getTin());
        }

        // adresa de livrare
        boolean bSetCheck = false;
        // bSetCheck records whether any shipping part has text. Unlike the billing checks these
        // also skip empty strings, which onSave writes when the different-address box is unticked,
        // so such a vendor reopens with the box unticked. Example: a vendor whose only shipping
        // value is zip 12345 reopens with the box ticked and the shipping block shown.
        if (this.vendor.getShippingAddress() != null && !this.vendor.getShippingAddress().isEmpty()) {
            shippingAddressArea.setText(vendor.getShippingAddress());
            bSetCheck = true;
        }

        // cod postal
        if (this.vendor.getShippingZip() != null && !this.vendor.getShippingZip().isEmpty()) {
            shippingZipField.setText(vendor.getShippingZip());
            bSetCheck = true;
        }

        // oras de livrare
        if (this.vendor.getShippingCity() != null && !this.vendor.getShippingCity().isEmpty()) {
            shippingCityField.setText(vendor.getShippingCity());
            bSetCheck = true;
        }

        // judet de livrare
        if (this.vendor.getShippingState() != null && this.vendor.getShippingState().getState() != null
                && !this.vendor.getShippingState().getState().isEmpty()) {
            shippingStateField.setText(vendor.getShippingState().getState());
            bSetCheck = true;
        }

        // tara de livrare
        if (this.vendor.getShippingState() != null && this.vendor.getShippingState().getCountry() != null
                && !this.vendor.getShippingState().getCountry().isEmpty()) {
            shippingCountryField.setText(vendor.getShippingState().getCountry());
            bSetCheck = true;
        }

        // The box is an action listener's source, and setSelected fires no action event, so the
        // block is shown or hidden here directly. This runs before shipToMyAddressBox is set
        // below; setting that box to true fires its item listener, which unticks
        // differentAddressBox and hides the block again.
        if (bSetCheck) {
            differentAddressBox.setSelected(true);
            showShippingFields();
        } else {
            differentAddressBox.setSelected(false);
            hideShippingFields();
        }

        // PAN
        if (this.vendor.getPan() != null) {
            panField.setText(this.vendor.getPan());
        }

        // VAT
        if (this.vendor.getVatNumber() != null) {
            vatField.setText(this.vendor.getVatNumber());
        }

        // Vendor Code
        if (this.vendor.getVendorCode() != null) {
            vendorCodeField.setText(this.vendor.getVendorCode());
        }

        // GSTIN
        if (this.vendor.getGstin() != null) {
            gstinField.setText(this.vendor.getGstin());
        }
        // ship to my address
        shipToMyAddressBox.setSelected(this.vendor.isShipMyAddress());

        // SEZ
        sezBox.setSelected(this.vendor.isSez());

        // currency
        if (this.vendor.getCurrency() != null) {
            // A Currency bean is built from the stored currency and selected, so onSave later
            // finds a selected item and keeps it instead of falling back to the rupee.
            Currency curr = new Currency(this.vendor.getCurrency());
            currencyField.selectItem(new AutosuggesterItem(curr.getId(), curr.getCurrencyName(), curr.getCurrencySymbol(), curr),
                    curr.getCurrencyName());
        }

        try {
            // useAsClientBox is ticked when a ClientVendorConversion exists for this vendor's id.
            // Any exception is printed, leaving the box as it was and clientConversion null.
            clientConversion = ClientVendorConversion.findByVendorId(Common.connection.
                    getConnection(), vendor.getId());
            useAsClientBox.setSelected(clientConversion != null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        // Builds the whole tree: rootPanel holds outerPanel, which stacks titlePanel in row 0,
        // formPanel in row 1 and buttonPanel in row 2; formPanel puts fieldsPanel in column 0 and
        // shippingPanel in column 1. Some label texts are chosen from Common.country as it is at
        // build time.
        java.awt.GridBagConstraints gridBagConstraints;

        rootPanel = new javax.swing.JPanel();
        outerPanel = new javax.swing.JPanel();
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        formPanel = new javax.swing.JPanel();
        shippingPanel = new javax.swing.JPanel();
        shippingCityLabel = new javax.swing.JLabel();
        shippingCountryLabel = new javax.swing.JLabel();
        shippingStateLabel = new javax.swing.JLabel();
        shippingCityField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(shippingCitySuggester, true, true);
        shippingStateField = new javax.swing.JTextField();
        shippingAddressLabel = new javax.swing.JLabel();
        shippingCountryField = new javax.swing.JTextField();
        differentAddressBox = new javax.swing.JCheckBox();
        shippingNotesScroll = new javax.swing.JScrollPane();
        shippingAddressArea = new brivomex.swingutils.JTABackground();
        shippingZipField = new javax.swing.JTextField();
        shippingZipLabel = new javax.swing.JLabel();
        shipToMyAddressBox = new javax.swing.JCheckBox();
        sezBox = new javax.swing.JCheckBox();
        spacerPanel = new javax.swing.JPanel();
        currencyLabel = new javax.swing.JLabel();
        currencyField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(currencySuggester, false, false);
        useAsClientBox = new javax.swing.JCheckBox();
        fieldsPanel = new javax.swing.JPanel();
        cityLabel = new javax.swing.JLabel();
        privateDetailsLabel = new javax.swing.JLabel();
        privateDetailsField = new javax.swing.JTextField();
        billingAddressLabel = new javax.swing.JLabel();
        vendorNameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        contactField = new javax.swing.JTextField();
        contactLabel = new javax.swing.JLabel();
        billingCityField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(billingCitySuggester, true, true);
        stateLabel = new javax.swing.JLabel();
        zipLabel = new javax.swing.JLabel();
        emailLabel = new javax.swing.JLabel();
        emailField = new javax.swing.JTextField();
        zipField = new javax.swing.JTextField();
        phoneLabel = new javax.swing.JLabel();
        phoneField = new javax.swing.JTextField();
        countryLabel = new javax.swing.JLabel();
        countryField = new javax.swing.JTextField();
        publicDetailsField = new javax.swing.JTextField();
        otherDetailsLabel = new javax.swing.JLabel();
        billingNotesScroll = new javax.swing.JScrollPane();
        billingAddressArea = new brivomex.swingutils.JTABackground();
        tinLabel = new javax.swing.JLabel();
        tinField = new javax.swing.JTextField();
        panLabel = new javax.swing.JLabel();
        panField = new javax.swing.JTextField();
        vatLabel = new javax.swing.JLabel();
        vatField = new javax.swing.JTextField();
        vendorCodeField = new javax.swing.JTextField();
        vendorCodeLabel = new javax.swing.JLabel();
        gstinLabel = new javax.swing.JLabel();
        gstinField = new javax.swing.JTextField();
        stateField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(stateSuggester, false, true);

        // Closing the window disposes the dialog, the same end state as Cancel or a finished save.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add New Vendor");
        setMinimumSize(new java.awt.Dimension(834, 680));
        setPreferredSize(new java.awt.Dimension(834, 680));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // The sizes nest through insets and borders: rootPanel is 834 wide, outerPanel sits inside
        // 15-pixel insets on each side, 834 - 30 = 804, and formPanel fills outerPanel inside its
        // 1-pixel line border, 804 - 2 = 802.
        rootPanel.setBackground(new java.awt.Color(229, 235, 242));
        rootPanel.setMinimumSize(new java.awt.Dimension(834, 670));
        rootPanel.setPreferredSize(new java.awt.Dimension(834, 670));
        rootPanel.setLayout(new java.awt.GridBagLayout());

        outerPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        outerPanel.setMinimumSize(new java.awt.Dimension(804, 650));
        outerPanel.setPreferredSize(new java.awt.Dimension(804, 650));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        titlePanel.setBackground(new java.awt.Color(253, 253, 253));
        titlePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        titlePanel.setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        titleLabel.setText("Add Vendor");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        outerPanel.add(titlePanel, gridBagConstraints);

        buttonPanel.setBackground(new java.awt.Color(246, 246, 246));
        buttonPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(203, 209, 213)));
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        // The icon path is relative, so it is resolved against the process's working directory.
        saveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("bSave"); // NOI18N
        // Save has two listeners: the action listener performs the save or the Edit unlock, while
        // the mouse listener only reports a missing name when the button is disabled.
        saveButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onSaveMouseClicked(evt);
            }
        });
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSave(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.setName("bCancel"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        outerPanel.add(buttonPanel, gridBagConstraints);

        formPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, new java.awt.Color(203, 209, 213)));
        formPanel.setMinimumSize(new java.awt.Dimension(802, 580));
        formPanel.setPreferredSize(new java.awt.Dimension(802, 580));
        formPanel.setLayout(new java.awt.GridBagLayout());

        shippingPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        shippingPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        shippingPanel.setMinimumSize(new java.awt.Dimension(380, 400));
        shippingPanel.setPreferredSize(new java.awt.Dimension(380, 400));
        shippingPanel.setLayout(new java.awt.GridBagLayout());

        // shippingPanel rows from the top: 0 currency, 1 use-as-client, 2 SEZ, 3 ship to my
        // address, 4 different address, 5 to 7 the shipping address area with gridheight 3, 8
        // city, 9 state, 10 zip, 11 country; spacerPanel at column 4, row 12 carries the only
        // weight and takes the spare space.
        shippingCityLabel.setText("City");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        shippingPanel.add(shippingCityLabel, gridBagConstraints);

        shippingCountryLabel.setText("Country");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        shippingPanel.add(shippingCountryLabel, gridBagConstraints);

        shippingStateLabel.setText("State");
        // Chosen once from Common.country when the dialog is built; later edits to the country
        // field do not relabel it.
        shippingStateLabel.setText(Common.country.equals("United Kingdom") ? "County" : "State");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        shippingPanel.add(shippingStateLabel, gridBagConstraints);

        shippingCityField.setMaximumSize(new java.awt.Dimension(230, 20));
        shippingCityField.setMinimumSize(new java.awt.Dimension(230, 20));
        shippingCityField.setName("tfShippingCity"); // NOI18N
        shippingCityField.setPreferredSize(new java.awt.Dimension(230, 20));
        shippingCityField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onShippingCityFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCityField, gridBagConstraints);

        shippingStateField.setMaximumSize(new java.awt.Dimension(230, 20));
        shippingStateField.setMinimumSize(new java.awt.Dimension(230, 20));
        shippingStateField.setName("tfShippingState"); // NOI18N
        shippingStateField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        shippingPanel.add(shippingStateField, gridBagConstraints);

        shippingAddressLabel.setText("Shipping Address");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        shippingPanel.add(shippingAddressLabel, gridBagConstraints);

        shippingCountryField.setMaximumSize(new java.awt.Dimension(230, 20));
        shippingCountryField.setMinimumSize(new java.awt.Dimension(230, 20));
        shippingCountryField.setName("tfShippingCountry"); // NOI18N
        shippingCountryField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCountryField, gridBagConstraints);

        differentAddressBox.setText("Ship to a Different Address");
        differentAddressBox.setName("cbDifferentAddress"); // NOI18N
        differentAddressBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDifferentAddressToggled(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        shippingPanel.add(differentAddressBox, gridBagConstraints);

        shippingNotesScroll.setBorder(null);
        // No horizontal scroll bar; with line wrap and word wrap on the area, long lines break at
        // word boundaries instead.
        shippingNotesScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        shippingNotesScroll.setMinimumSize(new java.awt.Dimension(244, 60));

        shippingAddressArea.setColumns(30);
        shippingAddressArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        shippingAddressArea.setLineWrap(true);
        shippingAddressArea.setRows(4);
        shippingAddressArea.setWrapStyleWord(true);
        shippingAddressArea.setMinimumSize(new java.awt.Dimension(230, 50));
        shippingAddressArea.setName("taNotes1"); // NOI18N
        shippingAddressArea.setPreferredSize(new java.awt.Dimension(230, 50));
        shippingNotesScroll.setViewportView(shippingAddressArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        shippingPanel.add(shippingNotesScroll, gridBagConstraints);

        shippingZipField.setMaximumSize(new java.awt.Dimension(230, 20));
        shippingZipField.setMinimumSize(new java.awt.Dimension(230, 20));
        shippingZipField.setName("tfShippingZip"); // NOI18N
        shippingZipField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        shippingPanel.add(shippingZipField, gridBagConstraints);

        shippingZipLabel.setText("Zip");
        shippingZipLabel.setMaximumSize(new java.awt.Dimension(70, 14));
        shippingZipLabel.setMinimumSize(new java.awt.Dimension(70, 14));
        shippingZipLabel.setPreferredSize(new java.awt.Dimension(70, 14));
        // Zip unless Common.country is Canada or United Kingdom, which get Postal Code. Zip
        // narrows the label to 30; Postal Code keeps the 70 set just above. A pin-code Flag later
        // overrides either with PIN Code at 70.
        shippingZipLabel.setText(!Common.country.equals("Canada") && !Common.country.equals("United Kingdom") ? "Zip" : "Postal Code");
        if (shippingZipLabel.getText().equals("Zip")) {
            shippingZipLabel.setMaximumSize(new java.awt.Dimension(30, 14));
            shippingZipLabel.setMinimumSize(new java.awt.Dimension(30, 14));
            shippingZipLabel.setPreferredSize(new java.awt.Dimension(30, 14));
        }
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        shippingPanel.add(shippingZipLabel, gridBagConstraints);

        shipToMyAddressBox.setText("Ship to my address");
        // An item listener fires on programmatic setSelected as well as on clicks, so
        // populateFromVendor and the new-vendor constructor both trigger it when they set this
        // box.
        shipToMyAddressBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onShipToMyAddressChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        shippingPanel.add(shipToMyAddressBox, gridBagConstraints);

        sezBox.setText("SEZ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        shippingPanel.add(sezBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        shippingPanel.add(spacerPanel, gridBagConstraints);

        currencyLabel.setText("Currency");
        currencyLabel.setMaximumSize(new java.awt.Dimension(115, 16));
        currencyLabel.setMinimumSize(new java.awt.Dimension(115, 16));
        currencyLabel.setPreferredSize(new java.awt.Dimension(115, 16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 5, 0, 5);
        shippingPanel.add(currencyLabel, gridBagConstraints);

        currencyField.setMinimumSize(new java.awt.Dimension(200, 20));
        currencyField.setName("tfCurrency"); // NOI18N
        currencyField.setPreferredSize(new java.awt.Dimension(200, 20));
        currencyField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onCurrencyFocusGained(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 5, 0, 5);
        shippingPanel.add(currencyField, gridBagConstraints);

        useAsClientBox.setText("Use as both Client & Vendor");
        useAsClientBox.setName("cbDifferentAddress"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 5);
        shippingPanel.add(useAsClientBox, gridBagConstraints);

        // shippingPanel goes in formPanel column 1, beside fieldsPanel in column 0.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        formPanel.add(shippingPanel, gridBagConstraints);
        shippingPanel.getAccessibleContext().setAccessibleParent(formPanel);

        fieldsPanel.setMinimumSize(new java.awt.Dimension(380, 550));
        fieldsPanel.setPreferredSize(new java.awt.Dimension(380, 550));
        fieldsPanel.setLayout(new java.awt.GridBagLayout());

        // fieldsPanel rows: 0 name, 1 contact, 2 phone, 3 email, 4 GSTIN, 5 TIN, 6 PAN, 7 VAT, 8
        // billing address, 9 city, 10 state, 11 zip, 12 country, 13 vendor code, 14 private
        // details, 15 other details. Labels sit in column 0, fields span columns 1 to 3, and every
        // row has weighty 0.1 so spare height is shared evenly.
        cityLabel.setText("City");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(cityLabel, gridBagConstraints);

        privateDetailsLabel.setText("Private Vendor Details");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(privateDetailsLabel, gridBagConstraints);

        privateDetailsField.setMinimumSize(new java.awt.Dimension(230, 20));
        privateDetailsField.setName("tfDetails"); // NOI18N
        privateDetailsField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(privateDetailsField, gridBagConstraints);

        billingAddressLabel.setText("Billing Address");
        billingAddressLabel.setMaximumSize(new java.awt.Dimension(90, 14));
        billingAddressLabel.setMinimumSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(billingAddressLabel, gridBagConstraints);

        vendorNameLabel.setText("Vendor Name");
        vendorNameLabel.setMaximumSize(new java.awt.Dimension(90, 14));
        vendorNameLabel.setMinimumSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(vendorNameLabel, gridBagConstraints);

        nameField.setMinimumSize(new java.awt.Dimension(230, 20));
        nameField.setName("tfClientName"); // NOI18N
        nameField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(nameField, gridBagConstraints);

        contactField.setMinimumSize(new java.awt.Dimension(230, 20));
        contactField.setName("tfContact"); // NOI18N
        contactField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(contactField, gridBagConstraints);

        contactLabel.setText("Contact Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(contactLabel, gridBagConstraints);

        billingCityField.setMaximumSize(new java.awt.Dimension(200, 20));
        billingCityField.setMinimumSize(new java.awt.Dimension(230, 20));
        billingCityField.setName("tfCity"); // NOI18N
        billingCityField.setPreferredSize(new java.awt.Dimension(230, 20));
        // Fills state and country from a city picked in the suggester; see onBillingCityFocusLost.
        billingCityField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onBillingCityFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(billingCityField, gridBagConstraints);

        stateLabel.setText("State");
        stateLabel.setText(Common.country.equals("United Kingdom") ? "County" : "State");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(stateLabel, gridBagConstraints);

        zipLabel.setText("Zip");
        zipLabel.setMaximumSize(new java.awt.Dimension(26, 14));
        zipLabel.setMinimumSize(new java.awt.Dimension(26, 14));
        zipLabel.setPreferredSize(new java.awt.Dimension(26, 14));
        // Same rule as the shipping zip label, except that Postal Code keeps the 26 width set just
        // above while Zip gets 30.
        zipLabel.setText(!Common.country.equals("Canada") && !Common.country.equals("United Kingdom")
                ? "Zip" : "Postal Code");
        if (zipLabel.getText().equals("Zip")) {
            zipLabel.setMaximumSize(new java.awt.Dimension(30, 14));
            zipLabel.setMinimumSize(new java.awt.Dimension(30, 14));
            zipLabel.setPreferredSize(new java.awt.Dimension(30, 14));
        }
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(zipLabel, gridBagConstraints);

        emailLabel.setText("Email");
        emailLabel.setMaximumSize(new java.awt.Dimension(35, 14));
        emailLabel.setMinimumSize(new java.awt.Dimension(35, 14));
        emailLabel.setPreferredSize(new java.awt.Dimension(35, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(emailLabel, gridBagConstraints);

        emailField.setMinimumSize(new java.awt.Dimension(230, 20));
        emailField.setName("tfEmail"); // NOI18N
        emailField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(emailField, gridBagConstraints);

        zipField.setMaximumSize(new java.awt.Dimension(200, 20));
        zipField.setMinimumSize(new java.awt.Dimension(230, 20));
        zipField.setName("tfZip"); // NOI18N
        zipField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(zipField, gridBagConstraints);

        phoneLabel.setText("Phone");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(phoneLabel, gridBagConstraints);

        phoneField.setMinimumSize(new java.awt.Dimension(230, 20));
        phoneField.setName("tfPhone"); // NOI18N
        phoneField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(phoneField, gridBagConstraints);

        countryLabel.setText("Country");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(countryLabel, gridBagConstraints);

        countryField.setMaximumSize(new java.awt.Dimension(120, 20));
        countryField.setMinimumSize(new java.awt.Dimension(230, 20));
        countryField.setName("tfCountry"); // NOI18N
        countryField.setPreferredSize(new java.awt.Dimension(230, 20));
        // Leaving the country field recomputes the suggester countries and the currency lock
        // through updateCountryDependentFields; typing alone does not.
        countryField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onCountryFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(countryField, gridBagConstraints);

        publicDetailsField.setMinimumSize(new java.awt.Dimension(230, 20));
        publicDetailsField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(publicDetailsField, gridBagConstraints);

        otherDetailsLabel.setText("Other Vendor Details");
        otherDetailsLabel.setMaximumSize(new java.awt.Dimension(135, 16));
        otherDetailsLabel.setMinimumSize(new java.awt.Dimension(135, 16));
        otherDetailsLabel.setPreferredSize(new java.awt.Dimension(135, 16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(otherDetailsLabel, gridBagConstraints);

        billingNotesScroll.setBorder(null);
        billingNotesScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        billingNotesScroll.setMinimumSize(new java.awt.Dimension(244, 60));

        billingAddressArea.setColumns(30);
        billingAddressArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        billingAddressArea.setLineWrap(true);
        billingAddressArea.setRows(4);
        billingAddressArea.setWrapStyleWord(true);
        billingAddressArea.setMinimumSize(new java.awt.Dimension(230, 50));
        billingAddressArea.setName("taNotes1"); // NOI18N
        billingAddressArea.setPreferredSize(new java.awt.Dimension(230, 50));
        billingNotesScroll.setViewportView(billingAddressArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(billingNotesScroll, gridBagConstraints);

        tinLabel.setText("TIN");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(tinLabel, gridBagConstraints);

        tinField.setMinimumSize(new java.awt.Dimension(230, 20));
        tinField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(tinField, gridBagConstraints);

        panLabel.setText("PAN");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(panLabel, gridBagConstraints);

        panField.setMinimumSize(new java.awt.Dimension(230, 20));
        panField.setPreferredSize(new java.awt.Dimension(230, 20));
        // panField's document is replaced by a JTextFieldLimit built with 10; vatField and
        // vendorCodeField below get one built with 15. Text set later through setText also goes
        // through that document.
        panField.setDocument(new JTextFieldLimit(10));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(panField, gridBagConstraints);

        vatLabel.setText("VAT no");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(vatLabel, gridBagConstraints);

        vatField.setMinimumSize(new java.awt.Dimension(230, 20));
        vatField.setPreferredSize(new java.awt.Dimension(230, 20));
        vatField.setDocument(new JTextFieldLimit(15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(vatField, gridBagConstraints);

        vendorCodeField.setMinimumSize(new java.awt.Dimension(230, 20));
        vendorCodeField.setPreferredSize(new java.awt.Dimension(230, 20));
        vendorCodeField.setDocument(new JTextFieldLimit(15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(vendorCodeField, gridBagConstraints);

        vendorCodeLabel.setText("Vendor Code");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(vendorCodeLabel, gridBagConstraints);

        gstinLabel.setText("GSTIN");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(gstinLabel, gridBagConstraints);

        gstinField.setMinimumSize(new java.awt.Dimension(230, 20));
        gstinField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(gstinField, gridBagConstraints);

        stateField.setMinimumSize(new java.awt.Dimension(230, 20));
        stateField.setName("tfState"); // NOI18N
        stateField.setPreferredSize(new java.awt.Dimension(230, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(stateField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        formPanel.add(fieldsPanel, gridBagConstraints);

        // formPanel is the only outerPanel row with vertical weight, so it takes any extra height
        // while the title and button rows keep their preferred height.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        outerPanel.add(formPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        rootPanel.add(outerPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(rootPanel, gridBagConstraints);

        // Gives an initial size; both constructors pack again once labels and shipping visibility
        // are final.
        pack();
    }

    /**
     * User pressed cancel
     *
     * @param evt
     */
    private void onCancel(java.awt.event.ActionEvent evt) {
        // Closes without writing anything and without touching saved.
        this.dispose();
    }

    /**
     * User checked the "different address" box
     *
     * @param evt
     */
    private void onDifferentAddressToggled(java.awt.event.ActionEvent evt) {
        // Unticking different address only hides the shipping fields. Their text stays, but onSave
        // does not write it to the vendor while the box is unticked.
        if (differentAddressBox.isSelected() == false) {
            hideShippingFields();
        } else {
            // Ticking different address unticks ship-to-my-address; that fires its item listener
            // with DESELECTED, which does nothing, so the two handlers keep the boxes from both
            // being ticked.
            shipToMyAddressBox.setSelected(false);
            showShippingFields();
        }
    }

    /**
     * if the user leaves the field fill in the shipping state and country
     *
     * @param evt
     */
    private void onShippingCityFocusLost(java.awt.event.FocusEvent evt) {
        // Only a city picked from the suggester has a selected item; typed text leaves item null
        // and the state and country fields untouched. The item's object is cast to StateEntity to
        // read them.
        AutosuggesterItem item = shippingCityField.getSbTextField().getSelectedItem();
        // value selected from list
        if (item != null) {
            StateEntity aux = (StateEntity) item.getObj();
            shippingCountryField.setText(aux.getCountry());
            shippingStateField.setText(aux.getState());
        }
    }

    /**
     * if the user leaves the field fill in the state and country and give focus to state
     *
     * @param evt
     */
    private void onBillingCityFocusLost(java.awt.event.FocusEvent evt) {
        // Same as the shipping handler but for the billing fields, and it then moves focus to the
        // state field.
        AutosuggesterItem item = billingCityField.getSbTextField().getSelectedItem();
        // value selected from list
        if (item != null) {
            StateEntity aux = (StateEntity) item.getObj();
            countryField.setText(aux.getCountry());
            stateField.setText(aux.getState());

            stateField.requestFocus();
        }
    }

    private void addNameListener() {
        // All three document callbacks call updateSaveButton, so any insert, removal or attribute
        // change in the name keeps Save's enabled state current.
        nameField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSaveButton();
            }
        });
    }

    private void updateSaveButton() {
        // Only an empty string disables Save; a name made only of spaces enables it, and onSave's
        // empty check accepts it too since neither trims.
        saveButton.setEnabled(!nameField.getText().isEmpty());
    }

    /**
     * the user pressed save
     *
     * @param evt
     */
    private void onSave(java.awt.event.ActionEvent evt) {

        // In view mode the same button reads Edit. The first click only unlocks the form, switches
        // to edit mode and sets the shipping block's visibility from its check box, then returns
        // without saving; the next click saves.
        if (saveButton.getText().equals("Edit")) {

            saveButton.setText("Save");
            editMode = true;

            this.setTitle("Edit Vendor");
            this.titleLabel.setText("Edit Vendor");

            setViewMode(true);

            if (differentAddressBox.isSelected()) {
                showShippingFields();
            } else {
                hideShippingFields();
            }

            return;
        }

        // validari
        // nume
        if (nameField.getText().isEmpty()) {
            // Also guards the save when the action fires with an empty name; the message matches
            // the one onSaveMouseClicked shows.
            Messages.showMessage(this, "<html>Please supply a valid <b>Vendor Name</b></html>!", "Error");
            return;
        }

        // duplicat
        try {
            // Duplicate names are checked only for new vendors. A match asks for confirmation and
            // any answer but Yes cancels. A database error during the check is printed and the
            // save continues as though there were no match.
            if (editMode == false) {
                if (Vendor.findByName(Common.connection.getConnection(), nameField.getText()) != null) {
                    if (Messages.askQuestion(this, "You already have a vendor with the same name. "
                            + "Would you like to continue the save?", "Confirmation") != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        String gstin = gstinField.getText();
        // An empty GSTIN is accepted without validation. A non-empty one that fails Utils.isValidGstin only
        // asks for confirmation, so an invalid value can still be stored if the user says yes.
        if (gstin != null && !"".equals(gstin) && !Utils.isValidGstin(gstin)) {
            if (Messages.askQuestion(this, "This GSTIN ID is not valid. Do you wish to enter it anyway?",
                    "Confirmation") != JOptionPane.YES_OPTION) {
                gstinField.requestFocus();
                return;
            }
        }

        // The form is copied into vendor before the currency step; if that step aborts, these
        // values stay on the in-memory vendor although nothing is written.
        vendor.setName(nameField.getText());
        vendor.setContact(contactField.getText());
        vendor.setEmail(emailField.getText());
        vendor.setTelephone(phoneField.getText());
        vendor.setBillingAddress(billingAddressArea.getText());
        // Shipping address, city and zip are stored as empty strings while differentAddressBox is
        // unticked, whatever the hidden fields still contain.
        vendor.setShippingAddress(differentAddressBox.isSelected() ? shippingAddressArea.getText() : "");
        vendor.setDetails(privateDetailsField.getText());
        // The billing city set here from the raw text is replaced by the trimmed value further
        // down once the State lookup succeeds.
        vendor.setBillingCity(billingCityField.getSbTextField().getText());
        vendor.setBillingZip(zipField.getText());
        vendor.setShippingCity(differentAddressBox.isSelected() ? shippingCityField.getSbTextField().getText() : "");
        vendor.setShippingZip(differentAddressBox.isSelected() ? shippingZipField.getText() : "");
        vendor.setDetailsPublic(publicDetailsField.getText());
        vendor.setTin(tinField.getText());
        vendor.setPan(panField.getText());
        vendor.setVatNumber(vatField.getText());
        vendor.setVendorCode(vendorCodeField.getText());
        vendor.setGstin(gstinField.getText());
        vendor.setShipMyAddress(shipToMyAddressBox.isSelected());
        vendor.setSez(sezBox.isSelected());
        try {
            // A selected suggester item gives the currency id, wrapped in a new Currency. With no
            // selection the rupee is looked up, selected in the field and stored. Any exception in
            // either branch shows the currency message and stops the save before any database
            // write.
            AutosuggesterItem selectedCurrency = currencyField.getSbTextField()
                    .getSelectedItem();
            if (selectedCurrency != null) {
                Currency selected = new Currency((Integer) selectedCurrency.getId());
                vendor.setCurrency(selected);
            } else {
                // set by default the default currency
                Currency rupee = Currency.findByName(Common.connection.getConnection(),
                        "Indian rupee");
                currencyField
                        .selectItem(new AutosuggesterItem(rupee.getId(), rupee
                                .getCurrencyName(), rupee.getCurrencySymbol(),
                                rupee), rupee.getCurrencyName());
                vendor.setCurrency(rupee);
            }
        } catch (Exception ex) {
            Messages.showMessage(this,
                    "<html>Please select a <b>Currency</b> from the existing list!</html>",
                    "Error");
            return;
        }

        // City, state and country are trimmed only when non-null and non-empty. Example: a city
        // typed as two spaces, Springfield, one space becomes Springfield and is used both for the
        // State lookup and as the vendor's billing city.
        String city = billingCityField.getText();
        if (city != null && !city.isEmpty()) {
            city = city.trim();
        }

        String state = stateField.getText();
        if (state != null && !state.isEmpty()) {
            state = state.trim();
        }

        String country = countryField.getText();
        if (country != null && !country.isEmpty()) {
            country = country.trim();
        }

        try {
            // The billing State row is matched on the trimmed state, city and country. If none
            // exists, a new row is inserted with a state code and TIN from State.codeForState and
            // State.tinForState. With an empty city no lookup runs and the vendor keeps whatever
            // billing state it had. Errors are printed and the save goes on.
            if (city != null && !city.isEmpty()) {
                State billingState = State.findByStateCityCountry(
                        Common.connection.getConnection(), state,
                        city, country);
                if (billingState == null) {
                    billingState = new State();
                    billingState.setCity(city);
                    billingState.setCountry(country);
                    billingState.setState(state);
                    billingState.setStateCode(State.codeForState(state));
                    billingState.setTin(State.tinForState(state));
                    State.insertState(Common.connection.getConnection(), billingState);
                }
                vendor.setBillingState(billingState);
            }
            // Runs after the lookup, also when the city is empty; if the lookup throws, this is
            // skipped and the raw city set earlier remains.
            vendor.setBillingCity(city);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // handle shipping now
        AutosuggesterItem scItem = shippingCityField.getSbTextField()
                .getSelectedItem();
        // A city picked from the suggester already carries its State entity, so it is used
        // directly. Only typed text needs the lookup-or-create path. Both run only when the
        // different-address box is ticked; otherwise the shipping state is cleared.
        if (scItem != null && differentAddressBox.isSelected()) {
            StateEntity aux = (StateEntity) scItem.getObj();
            vendor.setShippingState(aux);
        } else {
            // look up or create the shipping state when a different address is used
            if (differentAddressBox.isSelected()) {
                try {
                    // Here the shipping text fields are used as typed, without trimming. A newly
                    // created row gets an empty county and is inserted through its own insert
                    // method, without the state code and TIN the billing path sets.
                    State shippingState = State.findByStateCityCountry(
                            Common.connection.getConnection(),
                            shippingStateField.getText(),
                            shippingCityField.getText(),
                            shippingCountryField.getText());
                    if (shippingState == null) {
                        shippingState = new State();
                        shippingState.setCity(shippingCityField.getText());
                        shippingState.setCountry(shippingCountryField.getText());
                        shippingState.setState(shippingStateField.getText());
                        shippingState.setCounty("");
                        shippingState.insert();
                    }
                    vendor.setShippingState(shippingState);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Unticked means no shipping state, so an edited vendor loses any shipping state
                // it had.
                vendor.setShippingState((StateEntity) null);
            }
        }

        try {
            saved = true;

            // client stays null unless use-as-client is ticked. With an existing link the linked
            // client is rebuilt and flagged for update. Without a link, an existing client of the
            // same name blocks creation: client stays null and no client or link is written.
            // Otherwise a fresh Client is created.
            Client client = null;
            boolean updateClient = false;
            if (useAsClientBox.isSelected()) {
                if (clientConversion != null) {
                    client = new Client(clientConversion.getClient());
                    updateClient = true;
                } else {
                    Client tmpClient = Client.findByName(Common.connection.getConnection(),
                            nameField.getText());
                    if (tmpClient == null) {
                        client = new Client();
                    }
                }

                if (client != null) {
                    // The client copies the form's contact, address and tax fields plus the
                    // vendor's already resolved shipping values and State rows, and is marked not
                    // deleted. Private details, vendor code, SEZ, currency and ship-to-my-address
                    // are not copied.
                    client.setName(nameField.getText());
                    client.setContact(contactField.getText());
                    client.setEmail(emailField.getText());
                    client.setTelephone(phoneField.getText());
                    client.setBillingAddress(billingAddressArea.getText());
                    client.setShippingAddress(vendor.getShippingAddress());
                    client.setBillingCity(billingCityField.getSbTextField().getText());
                    client.setBillingZip(zipField.getText());
                    client.setShippingCity(vendor.getShippingCity());
                    client.setShippingZip(vendor.getShippingZip());
                    client.setDetailsPublic(publicDetailsField.getText());
                    client.setTin(tinField.getText());
                    client.setPan(panField.getText());
                    client.setVatNumber(vatField.getText());
                    client.setGstin(gstinField.getText());

                    client.setBillingState(vendor.getBillingState());
                    client.setShippingState(vendor.getShippingState());
                    client.setDeleted("n");
                }
            }

            // In edit mode the vendor is updated. A linked client is updated, while a
            // newly built client is inserted and then linked through a new
            // ClientVendorConversion row. Both branches dispose the dialog.
            if (editMode) {
                vendor.update();
                if (client != null
                        && updateClient) {
                    client.update();
                } else if (client != null) {
                    client.insert();
                    ClientVendorConversion cvc = new ClientVendorConversion();
                    cvc.setClient(client);
                    cvc.setVendor(vendor);
                    cvc.insert();
                }
                this.dispose();
                return;
            } else {
                // Writes run in order: vendor, then client, then the ClientVendorConversion row
                // that references both.
                vendor.insert();
                if (client != null) {
                    client.insert();
                    ClientVendorConversion cvc = new ClientVendorConversion();
                    cvc.setClient(client);
                    cvc.setVendor(vendor);
                    cvc.insert();
                }
            }
        } catch (Exception ex) {
            // Any exception from the writes resets saved, shows the exception's message and keeps
            // the dialog open.
            saved = false;
            Messages.showMessage(this, ex.getMessage(), "Error");
            return;
        }
        // Reached only after a successful insert; the edit branch disposes and returns earlier.
        this.dispose();
    }

    /**
     * if the user clicks on save and is is not enabled because no vendor name
     * is set
     *
     * @param evt
     */
    private void onSaveMouseClicked(java.awt.event.MouseEvent evt) {
        // Shows the missing-name message only when Save is disabled and the name is empty; clicks
        // on an enabled button are left to onSave.
        if (saveButton.isEnabled() == false && nameField.getText().isEmpty()) {
            Messages.showMessage(this, "<html>Please supply a valid <b>Vendor Name</b></html>!", "Error");
        }
    }

    /**
     * if the user leaves the country field update the country dependent fields
     *
     * @param evt
     */
    private void onCountryFocusLost(java.awt.event.FocusEvent evt) {
        // Recomputes suggester countries and the currency lock from whatever the country field now
        // holds.
        updateCountryDependentFields();
    }

    /**
     * ship to my address selected: hide the different shipping address
     *
     * @param evt
     */
    private void onShipToMyAddressChanged(java.awt.event.ItemEvent evt) {
        // Only the SELECTED change acts; unticking ship-to-my-address leaves the different-address
        // box and the shipping block as they are.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            differentAddressBox.setSelected(false);
            hideShippingFields();
        }
    }

    /**
     * selects the currency text when the field gains focus
     *
     * @param evt
     */
    private void onCurrencyFocusGained(java.awt.event.FocusEvent evt) {
        // With all text selected on focus, typing replaces the shown currency name instead of
        // appending to it.
        currencyField.getSbTextField().selectAll();
    }

    /**
     * Hides the shipping address fields
     */
    private void hideShippingFields() {
        // Changes visibility only; text in these fields survives hiding and reappears if the block
        // is shown again.
        shippingAddressLabel.setVisible(false);
        shippingCityLabel.setVisible(false);
        shippingZipLabel.setVisible(false);
        shippingStateLabel.setVisible(false);
        shippingCountryLabel.setVisible(false);
        shippingNotesScroll.setVisible(false);
        shippingCityField.setVisible(false);
        shippingCountryField.setVisible(false);
        shippingStateField.setVisible(false);
        shippingZipField.setVisible(false);
    }

    /**
     * Shows the shipping address fields
     */
    private void showShippingFields() {
        // Counterpart of hideShippingFields over the same ten components; both lists must stay in
        // step when a shipping component is added.
        shippingAddressLabel.setVisible(true);
        shippingCityLabel.setVisible(true);
        shippingZipLabel.setVisible(true);
        shippingStateLabel.setVisible(true);
        shippingCountryLabel.setVisible(true);
        shippingNotesScroll.setVisible(true);
        shippingCityField.setVisible(true);
        shippingCountryField.setVisible(true);
        shippingStateField.setVisible(true);
        shippingZipField.setVisible(true);
    }

    /**
     * initialize data
     */
    private void initData() {
        // get flags
        try {
            // Loaded before the mode switch so the PIN Code relabelling below can read it.
            flag = Flag.findLatestFlag(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        SBSwingUtils.applyFocusBorders(this);
        // Registers the add-new handlers and placeholders; the new-vendor constructor calls it
        // directly instead of through initData.
        initListeners();

        if (vendor == null) {
            this.vendor = new Vendor();
        }

        // editMode false means view mode: all inputs read-only and the button relabelled Edit,
        // which onSave treats as an unlock request.
        if (editMode == false) {
            setViewMode(false);
            saveButton.setText("Edit");
            this.setTitle("View Vendor");
            this.titleLabel.setText("View Vendor");
        } else {
            this.setTitle("Edit Vendor");
            this.titleLabel.setText("Edit Vendor");
        }

        // flag stays null if Flag.findLatestFlag threw above, and this line would then throw a
        // NullPointerException out of the constructor.
        if (flag.isPinCode()) {
            zipLabel.setText("PIN Code");
            shippingZipLabel.setText("PIN Code");

            zipLabel.setMaximumSize(new Dimension(70, 14));
            zipLabel.setMinimumSize(new Dimension(70, 14));
            zipLabel.setPreferredSize(new Dimension(70, 14));

            shippingZipLabel.setMaximumSize(new Dimension(70, 14));
            shippingZipLabel.setMinimumSize(new Dimension(70, 14));
            shippingZipLabel.setPreferredSize(new Dimension(70, 14));
        }

        // The form is filled last, after mode and labels are set; this may also show the shipping
        // block and tick use-as-client.
        populateFromVendor();
    }

    /**
     * Initializes the various entity deleting actions
     */
    private void initDeleteActions() {
        // One delete listener serves both city fields. After a Yes it creates an ORMLite DAO for
        // StateEntity on the shared connection and deletes the row with the selected item's id.
        // Any exception, whatever its cause, is printed and reported with the same message about
        // the city being used in documents. No selection, or any answer but Yes, does nothing.
        DeleteActionListener dal = new DeleteActionListener() {

            @Override
            public void onDelete(ActionEvent e, AutosuggesterItem selected) {
                if (selected != null) {
                    if (Messages.askQuestion(self,
                            "Are you sure you want to delete this record?",
                            "Confirmation") == JOptionPane.YES_OPTION) {
                        try {
                            Dao<StateEntity, Integer> cDao = DaoManager.createDao(Common.connection.getConnection(),
                                    StateEntity.class);
                            cDao.deleteById((Integer) selected.getId());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Messages.showMessage(self, "The selected City can not be deleted. It is used in some of your documents.",
                                    "Error");
                        }
                    }
                }
            }
        };
        billingCityField.setDeleteActionListener(dal);
        shippingCityField.setDeleteActionListener(dal);

        // set max popup size
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Popup height follows screen height: exactly 768 gets a fixed 350; otherwise billing gets
        // half the height and shipping half of the height minus 160. Example: 1080 gives 540 for
        // billing and (1080 - 160) / 2 = 460 for shipping, both 600 wide.
        if (d.height == 768) {
            billingCityField.setMaximumPopupSize(new Dimension(600, 350));
            shippingCityField.setMaximumPopupSize(new Dimension(600, 350));
        } else {
            billingCityField.setMaximumPopupSize(new Dimension(600, d.height / 2));
            shippingCityField.setMaximumPopupSize(new Dimension(600, (d.height - 160) / 2));
        }
    }

    public Vendor getVendor() {
        // Returns the same vendor instance the form writes into, not a separate object.
        return vendor;
    }

    /**
     * implements the add new button for state
     */
    class AddNewStateListener implements AddNewActionListener {

        /**
         * An inner class so it can read the dialog's fields and pass JDialogVendorData.this as
         * owner of the modal JDialogStateData.
         */
        @Override
        public void onAddNew(ActionEvent e) {
            // The state dialog receives the current country and billing city text. When it returns
            // a created State, the billing city, state and country fields are filled from it; a
            // cancel leaves them. As with the city handlers, setting countryField here does not
            // rerun updateCountryDependentFields.
            JDialogStateData stateData = new JDialogStateData(JDialogVendorData.this, true,
                    Common.connection, countryField.getText(), billingCityField.getText());
            stateData.setCountry(countryField.getText());
            stateData.setVisible(true);

            if (stateData.getCreatedState() != null) {
                State s = stateData.getCreatedState();
                billingCityField.setText(s.getCity());
                stateField.setText(s.getState());
                countryField.setText(s.getCountry());
                // Common.country is shared state, and it feeds the State/County and Zip label choices
                // in initComponents. Any dialog built after this point uses the new country for
                // those labels.
                Common.country = s.getCountry();
            }
        }
    }

    /**
     * Component fields, all created in initComponents; the four SBACPanelTextField ones wrap the
     * suggesters declared at the top of the class.
     */
    private javax.swing.JCheckBox sezBox;

    private javax.swing.JCheckBox shipToMyAddressBox;
    private javax.swing.JCheckBox useAsClientBox;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JCheckBox differentAddressBox;
    private javax.swing.JLabel vendorNameLabel;
    private javax.swing.JLabel cityLabel;
    private javax.swing.JLabel shippingZipLabel;
    private javax.swing.JLabel stateLabel;
    private javax.swing.JLabel shippingAddressLabel;
    private javax.swing.JLabel shippingCountryLabel;
    private javax.swing.JLabel privateDetailsLabel;
    private javax.swing.JLabel shippingStateLabel;
    private javax.swing.JLabel otherDetailsLabel;
    private javax.swing.JLabel tinLabel;
    private javax.swing.JLabel panLabel;
    private javax.swing.JLabel contactLabel;
    private javax.swing.JLabel vatLabel;
    private javax.swing.JLabel gstinLabel;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JLabel phoneLabel;
    private javax.swing.JLabel shippingCityLabel;
    private javax.swing.JLabel zipLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel billingAddressLabel;
    private javax.swing.JLabel countryLabel;
    private javax.swing.JPanel fieldsPanel;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JScrollPane billingNotesScroll;
    private javax.swing.JScrollPane shippingNotesScroll;
    private javax.swing.JTextField nameField;
    private javax.swing.JTextField contactField;
    private javax.swing.JTextField countryField;
    private javax.swing.JTextField emailField;
    private javax.swing.JTextField phoneField;
    private javax.swing.JTextField privateDetailsField;
    private javax.swing.JTextField publicDetailsField;
    private javax.swing.JTextField shippingCountryField;
    private javax.swing.JTextField shippingStateField;
    private javax.swing.JTextField shippingZipField;
    private javax.swing.JTextField tinField;
    private javax.swing.JTextField zipField;
    private javax.swing.JTextArea billingAddressArea;
    private javax.swing.JTextArea shippingAddressArea;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JLabel vendorCodeLabel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JPanel shippingPanel;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField billingCityField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField currencyField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField shippingCityField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField stateField;
    private javax.swing.JTextField gstinField;
    private javax.swing.JTextField panField;
    private javax.swing.JTextField vatField;
    private javax.swing.JTextField vendorCodeField;
}
