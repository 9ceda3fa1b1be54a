/*
 * Swing dialog that creates, views or edits one client record: contact and billing details, tax
 * numbers, currency, up to three shipping addresses and an optional linked vendor. Every
 * constructor first runs initComponents to build the nested GridBag layout. The constructors that
 * take a Client then call loadFlagAndApplyView, which fills the controls and opens read-only
 * unless edit mode was asked for. The two-argument constructors instead call initNewClient, which
 * starts an empty Client seeded with the company's country. refreshCountryDependentFields keeps
 * the city, state and currency suggestions in line with the billing country. onSave copies the
 * form back into the client, resolves or inserts State rows, and writes the client and any vendor
 * link.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import in.gardatec.gst.Utils;

import java.awt.Color;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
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
import brivomex.swingutils.JTABackground;
import brivomex.swingutils.JTextFieldLimit;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;

/**
 * Modal-capable dialog whose result is read through public fields after it closes. client holds
 * the record that was entered or edited. saved tells whether the last save attempt reached the
 * database without an exception.
 */
public class JDialogClientData extends javax.swing.JDialog {

    /**
     * Suggestion sources for the autosuggest fields, each built on Common.connection when the
     * dialog object is created. Because they are field initialisers, they exist before any
     * constructor body runs initComponents, which hands them to the SBACPanelTextField instances.
     * refreshCountryDependentFields filters billingCityData and stateData by the billing country
     * text.
     */
    private SBACCurrency currencyData = new SBACCurrency(Common.connection);
    private SBACCities billingCityData = new SBACCities(Common.connection);
    /**
     * One source shared by all three shipping city fields, so anything that changes it affects the
     * first, second and third shipping blocks alike.
     */
    private SBACCities shippingCityData = new SBACCities(Common.connection);
    private SBACStates stateData = new SBACStates(Common.connection);
    /**
     * The record shown in the form. The constructors that take a client may receive null, in which
     * case loadFlagAndApplyView creates a new Client. initNewClient always replaces it with a new
     * Client. onSave writes the form values into it, and getClient returns it to the caller.
     */
    public Client client;
    /**
     * Chooses update versus insert in onSave and skips the duplicate-name check when true. For the
     * constructors that take a client, false also means the dialog opens read-only with the Save
     * button labelled Edit. Clicking Edit sets it to true.
     */
    public boolean editMode = false;
    /**
     * Set to true just before the database writes in onSave and reset to false if any of them
     * throws. A caller can therefore test it after a modal setVisible returns to learn whether the
     * record was stored.
     */
    public boolean saved = false;
    /**
     * Self-reference used as the owner of message boxes inside the anonymous delete listener,
     * where the keyword this would refer to the listener object instead of the dialog.
     */
    private JDialogClientData dialog = this;
    /**
     * Placeholder on the public details field, created in setupAutosuggesters. initNewClient
     * appends a country-specific example to its text and wraps the result in italic HTML, so
     * setupAutosuggesters must run before initNewClient.
     */
    private Placeholder detailsPublicHint;
    /**
     * Latest Flag row, loaded when the form is set up. When its isPinCode is true, every zip label
     * reads "PIN Code" and is widened to 70 pixels.
     */
    private FlagEntity flag;
    /**
     * Existing link between this client and a vendor, looked up in populateFields. When the link
     * exists and the vendor box is ticked, onSave updates the linked vendor instead of creating a
     * new one.
     */
    private ClientVendorConversion clientVendor = null;

    /**
     * sezBox stores the client's SEZ flag. shipAddress2Box and shipAddress3Box reveal the extra
     * shipping blocks. useAsVendorBox asks onSave to keep a vendor copy of the client.
     */
    private JCheckBox sezBox;
    private JCheckBox shipAddress2Box;
    private JCheckBox shipAddress3Box;
    private JCheckBox useAsVendorBox;
    private JButton cancelButton;
    private JButton saveButton;
    /**
     * Governs whether the first shipping block is visible. It also decides whether onSave keeps
     * the first shipping address, city, zip, name and state or clears them to empty.
     */
    private JCheckBox differentAddressBox;
    private JLabel clientNameLabel;
    private JLabel cityLabel;
    private JLabel zipLabel;
    private JLabel stateLabel;
    private JLabel shippingAddressLabel;
    private JLabel countryLabel;
    private JLabel privateDetailsLabel;
    private JLabel stateOrCountyLabel;
    private JLabel otherDetailsLabel;
    private JLabel tinLabel;
    private JLabel panLabel;
    private JLabel contactNameLabel;
    private JLabel vatLabel;
    private JLabel gstinLabel;
    private JLabel emailLabel;
    private JLabel phoneLabel;
    private JLabel shippingCityLabel;
    private JLabel billingZipLabel;
    private JLabel titleLabel;
    private JLabel billingAddressLabel;
    private JLabel billingCountryLabel;
    private JPanel billingPanel;
    private JPanel outerPanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JPanel dialogPanel;
    private JPanel headerPanel;
    private JScrollPane billingNotesScroll;
    private JScrollPane shippingNotesScroll;
    private JTextField clientNameField;
    private JTextField contactField;
    private JTextField countryField;
    private JTextField emailField;
    private JTextField phoneField;
    private JTextField detailsField;
    private JTextField detailsPublicField;
    private JTextField shippingCountryField;
    private JTextField shippingCountry2Field;
    private JTextField shippingCountry3Field;
    private JTextField shippingStateField;
    private JTextField shippingState2Field;
    private JTextField shippingState3Field;
    private JTextField shippingZipField;
    private JTextField shippingZip2Field;
    private JTextField shippingZip3Field;
    private JTextField tinField;
    private JTextField billingZipField;
    private JTextArea billingNotesArea;
    private JTextArea shippingNotesArea;
    private JLabel currencyLabel;
    private JLabel shippingAddressLabel2;
    private JLabel shippingAddressLabel3;
    private JLabel shippingCityLabel2;
    private JLabel shippingCityLabel3;
    private JLabel shippingCountryLabel2;
    private JLabel shippingCountryLabel3;
    private JLabel shippingStateLabel2;
    private JLabel shippingStateLabel3;
    private JLabel shippingZipLabel2;
    private JLabel shippingZipLabel3;
    private JLabel shippingNameLabel;
    private JLabel shippingNameLabel2;
    private JLabel shippingNameLabel3;
    private JPanel spacerPanel;
    private JPanel shippingPanel;

    /**
     * Autosuggest composites made of a text field and a button. Code reads the typed text through
     * getSbTextField and the chosen suggestion through getSelectedItem, whose getObj carries the
     * entity behind the suggestion.
     */
    private SBACPanelTextField billingCityField;
    private SBACPanelTextField currencyField;
    private SBACPanelTextField shippingCityField;
    private SBACPanelTextField shippingCity2Field;
    private SBACPanelTextField shippingCity3Field;
    /**
     * Billing state autosuggest. Its add-new option is switched on or off by
     * refreshCountryDependentFields, and AddNewStateListener serves that option.
     */
    private SBACPanelTextField stateField;

    private JScrollPane contentScroll;
    private JScrollPane shippingNotesScroll2;
    private JScrollPane shippingNotesScroll3;
    private JTextArea shippingNotesArea2;
    private JTextArea shippingNotesArea3;
    private JTextField gstinField;
    private JTextField panField;
    private JTextField shippingNameField;
    private JTextField shippingNameField2;
    private JTextField shippingNameField3;
    private JTextField vatField;


    /**
     * Creates new form JDialogClientData
     */
    public JDialogClientData(java.awt.Dialog parent, boolean modal, Client client, boolean bEdit) {
        super(parent, modal);
        // initComponents must create every control before anything else touches them. editMode and
        // client are assigned before loadFlagAndApplyView because that method reads both to pick
        // the view or edit mode and to populate the fields.
        this.initComponents();
        // initComponents ends with pack, so centring over the parent here already uses the
        // dialog's real size.
        this.setLocationRelativeTo(parent);
        this.client = client;
        this.editMode = bEdit;

        // Loads the flag, wires the autosuggesters, applies view or edit mode and fills every
        // control from the client. The text and focus helpers below then act on components that
        // already hold their values.
        loadFlagAndApplyView();
        this.setupDeleteListeners();
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents(this);
        // Makes Tab leave the billing and first shipping text areas instead of inserting a tab
        // character. The second and third shipping areas are not given this treatment here.
        SBSwingUtils.tabToTransferFocus(this.billingNotesArea);
        SBSwingUtils.tabToTransferFocus(this.shippingNotesArea);
        // Every constructor hides the Cancel button. The window close button and, for this
        // constructor, the Escape key are the ways to leave without saving.
        cancelButton.setVisible(false);
        // The listener is attached before the first updateSaveButtonState call. From then on,
        // every later edit of the name re-evaluates the Save button as well.
        addNameDocumentListener();
        // Runs after populateFields, so an existing client with a name gets an enabled button. In
        // view mode this is the Edit button, which stays disabled if the stored name is empty.
        updateSaveButtonState();
        // Called after the country field has been filled from the client's billing state. For a
        // client whose billing country is "India", this selects Indian rupee and replaces whatever
        // currency populateFields showed.
        refreshCountryDependentFields();
        pack();
        // Registers Escape to close the dialog. The two-argument constructors do not register it.
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Creates new form JDialogClientData
     */
    public JDialogClientData(Frame parent, boolean modal, Client client, boolean bEdit) {
        super(parent, modal);
        // Same setup sequence as the Dialog-owner constructor, for a Frame owner.
        this.initComponents();
        this.setLocationRelativeTo(parent);
        this.client = client;
        this.editMode = bEdit;
        // Must follow the editMode assignment, because the mode read inside decides the Edit or
        // Save labelling and whether the controls are editable.
        loadFlagAndApplyView();
        this.setupDeleteListeners();
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.tabToTransferFocus(this.billingNotesArea);
        SBSwingUtils.tabToTransferFocus(this.shippingNotesArea);
        cancelButton.setVisible(false);
        addNameDocumentListener();
        updateSaveButtonState();
        refreshCountryDependentFields();
        pack();
        SBSwingUtils.closeOnEscape(this);
    }

    public JDialogClientData(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        this.initComponents();
        this.setLocationRelativeTo(parent);
        // A new client starts with no separate shipping address, so every shipping block is
        // hidden. setupAutosuggesters must run before initNewClient, which edits the placeholder
        // created there.
        this.setupAutosuggesters();
        this.hideShippingFields();
        initNewClient();
        // Runs after initNewClient has put the company's country into the billing country field.
        // The city and state suggestions therefore start filtered by that country, and an Indian
        // company also gets Indian rupee preselected.
        refreshCountryDependentFields();
        pack();
    }

    public JDialogClientData(Frame parent, boolean modal) {
        super(parent, modal);
        this.initComponents();
        this.setLocationRelativeTo(parent);
        // Frame-owner twin of the blank-client constructor above, with the same order of steps.
        this.setupAutosuggesters();
        this.hideShippingFields();
        initNewClient();
        refreshCountryDependentFields();
        pack();
    }

    private void initNewClient() {
        // Finishes setup for a blank record. It swaps in an empty Client, installs the same
        // listeners and helpers as the editing constructors, and then pre-fills the billing
        // country and zip wording. editMode stays false, so onSave will insert and will run the
        // duplicate-name check.
        client = new Client();
        this.setupDeleteListeners();
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.tabToTransferFocus(this.billingNotesArea);
        SBSwingUtils.tabToTransferFocus(this.shippingNotesArea);
        cancelButton.setVisible(false);
        addNameDocumentListener();
        // The name field is empty at this point, so Save starts disabled until something is typed.
        updateSaveButtonState();
        try {
            // The company's own country becomes the default billing country. Any exception here,
            // for example from missing company details, is printed and leaves the hint at its
            // plain text.
            countryField.setText(Common.companyDetails.getState().getCountry());
            // Exact, case-sensitive match. For "Australia" the hint becomes "Printed on documents
            // (like ABN or Bank details)", and for "India" the LST & CST example is appended
            // instead. Every other country keeps the base text.
            if (countryField.getText().equals("Australia")) {
                detailsPublicHint.setText(detailsPublicHint.getText() + " (like ABN or Bank details)");
            } else if (countryField.getText().equals("India")) {
                detailsPublicHint.setText(detailsPublicHint.getText() + " (like LST & CST numbers)");
            }
            // The italic wrapping happens after the suffix has been added, because appending to
            // text that already ends in </html> would leave the suffix outside the markup.
            // Example: the Australia text becomes "<html><i>Printed on documents (like ABN or Bank
            // details)</i></html>".
            detailsPublicHint.setText("<html><i>" + detailsPublicHint.getText() + "</i></html>");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Reads the flag directly instead of through loadFlagAndApplyView, because this path
            // skips that method. Only an SQLException is caught here.
            flag = Flag.findLatestFlag(Common.connection.getConnection());
            // When the flag asks for PIN codes, all four zip labels are renamed. Each is then
            // resized to 70x14, because initComponents shrank labels reading "Zip" to 30 pixels,
            // which is too narrow for "PIN Code".
            if (flag.isPinCode()) {
                this.billingZipLabel.setText("PIN Code");
                this.zipLabel.setText("PIN Code");
                this.shippingZipLabel2.setText("PIN Code");
                this.shippingZipLabel3.setText("PIN Code");
                billingZipLabel.setMaximumSize(new Dimension(70, 14));
                billingZipLabel.setMinimumSize(new Dimension(70, 14));
                billingZipLabel.setPreferredSize(new Dimension(70, 14));
                zipLabel.setMaximumSize(new Dimension(70, 14));
                zipLabel.setMinimumSize(new Dimension(70, 14));
                zipLabel.setPreferredSize(new Dimension(70, 14));
                shippingZipLabel2.setMaximumSize(new Dimension(70, 14));
                shippingZipLabel2.setMinimumSize(new Dimension(70, 14));
                shippingZipLabel2.setPreferredSize(new Dimension(70, 14));
                shippingZipLabel3.setMaximumSize(new Dimension(70, 14));
                shippingZipLabel3.setMinimumSize(new Dimension(70, 14));
                shippingZipLabel3.setPreferredSize(new Dimension(70, 14));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void refreshCountryDependentFields() {
        // Filters billing city and state suggestions by the billing country text exactly as typed.
        // This runs at construction and each time the country field loses focus. Text put into the
        // country field by code does not call it by itself.
        billingCityData.setCountry(countryField.getText());
        stateData.setCountry(countryField.getText());

        // The comparison is exact and case-sensitive, with no trimming. "India" disables adding
        // new states from the state field, while "india" or " India" count as other countries and
        // leave add-new enabled.
        boolean india = "India".equals(countryField.getText());
        stateField.setAddNew(!india);

        // Auto-select Indian Rupee when country is India
        if (india) {
            try {
                // Looks the currency up by the fixed name "Indian rupee" and selects it with its
                // id, name, symbol and entity. An SQLException is printed and the currency field
                // keeps its previous selection.
                Currency indianRupee = Currency.findByName(Common.connection.getConnection(), "Indian rupee");
                currencyField.selectItem(
                        new AutosuggesterItem(indianRupee.getId(), indianRupee.getCurrencyName(),
                                indianRupee.getCurrencySymbol(), indianRupee),
                        indianRupee.getCurrencyName());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        // The currency field is usable only when the country is not India and the company's
        // taxation type is 0. For example, country "France" with type 0 gives an enabled field,
        // while India, or any country with type 1, gives a disabled one.
        currencyField.setEnabled(!india && Common.companyDetails.getTaxationType() == 0);
    }

    private void setupAutosuggesters() {
        // Wires the add-new actions for billing city, billing state and first shipping city, then
        // creates the placeholder hints. The second and third shipping city fields get no add-new
        // action here.
        billingCityField.setAddNewActionListener(new AddNewActionListener() {
            @Override
            public void onAddNew(ActionEvent e) {
                // Closes the suggestion popup before the modal city dialog opens, so the list is
                // not left open behind it.
                billingCityField.getSbTextField().hidePopup();
                // The new-city dialog is seeded with the current billing country. Because it is
                // modal, setVisible blocks until it closes, and getCreatedState can be read
                // straight afterwards.
                JDialogCityData dlg = new JDialogCityData(JDialogClientData.this,
                        true, Common.connection, countryField.getText());
                dlg.setVisible(true);
                // A null result means the user created nothing, and the form is left unchanged.
                // Otherwise the new row is selected with the city as both label and text, and its
                // state and country are copied into the billing fields.
                if (dlg.getCreatedState() != null) {
                    State state = dlg.getCreatedState();
                    billingCityField.selectItem(
                            new AutosuggesterItem(state.getId(), state.getCity(),
                                    state.getCity(), state),
                            state.getCity());
                    stateField.setText(state.getState());
                    countryField.setText(state.getCountry());
                }
            }
        });
        // Adding a state opens JDialogStateData through the inner AddNewStateListener instead of
        // an inline class.
        stateField.setAddNewActionListener(new AddNewStateListener());
        shippingCityField.setAddNewActionListener(new AddNewActionListener() {
            @Override
            public void onAddNew(ActionEvent e) {
                // Same flow as the billing city. The dialog is still seeded with the billing
                // country, and the created row fills the first shipping block's state and country
                // fields.
                shippingCityField.getSbTextField().hidePopup();
                JDialogCityData dlg = new JDialogCityData(JDialogClientData.this,
                        true, Common.connection, countryField.getText());
                dlg.setVisible(true);
                if (dlg.getCreatedState() != null) {
                    State state = dlg.getCreatedState();
                    shippingCityField.selectItem(
                            new AutosuggesterItem(state.getId(), state.getCity(),
                                    state.getCity(), state),
                            state.getCity());
                    shippingStateField.setText(state.getState());
                    shippingCountryField.setText(state.getCountry());
                }
            }
        });

        // Kept in a field because initNewClient later appends to its text. The TIN placeholder
        // below is not stored, because its text is never changed.
        this.detailsPublicHint = new Placeholder("Printed on documents", this.detailsPublicField);
        new Placeholder("<html><i>Like: 14123456789</i></html>", this.tinField);
    }

    private void setViewMode(boolean bEditable) {
        // Switches editability for the billing, tax, currency, first-shipping and check-box
        // controls together. Autosuggest fields need both their text field and their button
        // toggled, since the button can open the list on its own. The shipping name fields and the
        // second and third shipping blocks are not in this list.
        clientNameField.setEditable(bEditable);
        contactField.setEditable(bEditable);
        emailField.setEditable(bEditable);
        phoneField.setEditable(bEditable);
        billingNotesArea.setEditable(bEditable);
        billingZipField.setEditable(bEditable);
        billingCityField.getSbTextField().setEditable(bEditable);
        billingCityField.getButton().setEnabled(bEditable);
        stateField.getSbTextField().setEditable(bEditable);
        stateField.getButton().setEnabled(bEditable);
        countryField.setEditable(bEditable);
        shippingNotesArea.setEditable(bEditable);
        shippingZipField.setEditable(bEditable);
        shippingCityField.getSbTextField().setEditable(bEditable);
        shippingCityField.getButton().setEnabled(bEditable);
        shippingStateField.setEditable(bEditable);
        shippingCountryField.setEditable(bEditable);
        detailsField.setEditable(bEditable);
        detailsPublicField.setEditable(bEditable);
        tinField.setEditable(bEditable);
        differentAddressBox.setEnabled(bEditable);
        panField.setEditable(bEditable);
        vatField.setEditable(bEditable);
        gstinField.setEditable(bEditable);
        sezBox.setEnabled(bEditable);
        currencyField.getSbTextField().setEditable(bEditable);
        currencyField.getButton().setEnabled(bEditable);
        useAsVendorBox.setEnabled(bEditable);
    }

    private void populateFields() {
        // Copies the client into the controls. A null client leaves every default in place. Most
        // fields are set only when the stored value is non-null, so a null keeps what
        // initComponents or initNewClient put there.
        if (client == null) {
            return;
        }
        if (client.getName() != null) {
            clientNameField.setText(client.getName());
        }
        if (client.getContact() != null) {
            contactField.setText(client.getContact());
        }
        if (client.getEmail() != null) {
            emailField.setText(client.getEmail());
        }
        if (client.getTelephone() != null) {
            phoneField.setText(client.getTelephone());
        }
        if (client.getBillingAddress() != null) {
            billingNotesArea.setText(client.getBillingAddress());
        }
        if (client.getBillingZip() != null) {
            billingZipField.setText(client.getBillingZip());
        }
        if (client.getBillingCity() != null) {
            billingCityField.setText(client.getBillingCity());
        }
        // State and country are not stored on the client itself. They come from its billing State
        // row, and each is copied only when both the row and that value exist.
        if (client.getBillingState() != null && client.getBillingState().getState() != null) {
            stateField.setText(client.getBillingState().getState());
        }
        if (client.getBillingState() != null && client.getBillingState().getCountry() != null) {
            countryField.setText(client.getBillingState().getCountry());
        }
        if (client.getDetails() != null) {
            detailsField.setText(client.getDetails());
        }
        if (client.getDetailsPublic() != null) {
            detailsPublicField.setText(client.getDetailsPublic());
        }
        if (client.getTin() != null) {
            tinField.setText(client.getTin());
        }
        if (client.getCurrency() != null) {
            // Wraps the stored currency entity in a Currency bean to build the suggestion item of
            // id, name and symbol that currencyField expects.
            Currency currency = new Currency(client.getCurrency());
            currencyField.selectItem(new AutosuggesterItem(currency.getId(),
                    currency.getCurrencyName(),
                    currency.getCurrencySymbol(),
                    currency), currency.getCurrencyName());
        }
        // Becomes true if any of the first shipping values is non-empty. For example, a client
        // with only a shipping zip of "411001" gets the different-address box ticked and the first
        // shipping block shown.
        boolean bSetCheck = false;

        // Unlike the billing values, empty strings count as absent here. onSave writes "" into
        // these fields when no separate shipping address is chosen, and that must not tick the box
        // again.
        if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
            shippingNotesArea.setText(client.getShippingAddress());
            bSetCheck = true;
        }
        if (client.getShippingZip() != null && !client.getShippingZip().isEmpty()) {
            shippingZipField.setText(client.getShippingZip());
            bSetCheck = true;
        }
        if (client.getShippingCity() != null && !client.getShippingCity().isEmpty()) {
            shippingCityField.setText(client.getShippingCity());
            bSetCheck = true;
        }
        if (client.getShippingState() != null && client.getShippingState().getState() != null
                && !client.getShippingState().getState().isEmpty()) {
            shippingStateField.setText(client.getShippingState().getState());
            bSetCheck = true;
        }
        if (client.getShippingState() != null && client.getShippingState().getCountry() != null
                && !client.getShippingState().getCountry().isEmpty()) {
            shippingCountryField.setText(client.getShippingState().getCountry());
            bSetCheck = true;
        }
        if (client.getShippingName() != null && !client.getShippingName().isEmpty()) {
            shippingNameField.setText(client.getShippingName());
            bSetCheck = true;
        }
        // hideShippingFields also unticks the address #2 and #3 boxes. The stored flags for those
        // boxes are applied only after this branch, so this block must stay before them.
        if (bSetCheck) {
            differentAddressBox.setSelected(true);
            showShippingFields();
        } else {
            differentAddressBox.setSelected(false);
            hideShippingFields();
        }
        // Changing the selection fires onShipAddress2Changed. That listener also unticks box #3
        // and may copy the client name into the empty second shipping name. The visibility lines
        // repeat its work for the case where the selection does not change and no event fires.
        shipAddress2Box.setSelected(client.isShipAddress2());
        shippingNameLabel2.setVisible(client.isShipAddress2());
        shippingNameField2.setVisible(client.isShipAddress2());
        shippingAddressLabel2.setVisible(client.isShipAddress2());
        shippingNotesScroll2.setVisible(client.isShipAddress2());
        shippingCityLabel2.setVisible(client.isShipAddress2());
        shippingCity2Field.setVisible(client.isShipAddress2());
        shippingStateLabel2.setVisible(client.isShipAddress2());
        shippingState2Field.setVisible(client.isShipAddress2());
        shippingZipLabel2.setVisible(client.isShipAddress2());
        shippingZip2Field.setVisible(client.isShipAddress2());
        shippingCountryLabel2.setVisible(client.isShipAddress2());
        shippingCountry2Field.setVisible(client.isShipAddress2());
        // The third-address box is offered only while the second address is in use.
        shipAddress3Box.setVisible(client.isShipAddress2());
        // The second address values are filled even when the block is hidden, so ticking box #2
        // later shows the stored data.
        if (client.getShippingAddress2() != null && !client.getShippingAddress2().isEmpty()) {
            shippingNotesArea2.setText(client.getShippingAddress2());
        }
        if (client.getShippingZip2() != null && !client.getShippingZip2().isEmpty()) {
            shippingZip2Field.setText(client.getShippingZip2());
        }
        if (client.getShippingCity2() != null && !client.getShippingCity2().isEmpty()) {
            shippingCity2Field.setText(client.getShippingCity2());
        }
        if (client.getShippingState2() != null && client.getShippingState2().getState() != null
                && !client.getShippingState2().getState().isEmpty()) {
            shippingState2Field.setText(client.getShippingState2().getState());
        }
        if (client.getShippingState2() != null && client.getShippingState2().getCountry() != null
                && !client.getShippingState2().getCountry().isEmpty()) {
            shippingCountry2Field.setText(client.getShippingState2().getCountry());
        }
        if (client.getShippingName2() != null && !client.getShippingName2().isEmpty()) {
            shippingNameField2.setText(client.getShippingName2());
        }
        // Applied after block #2, because toggling box #2 resets box #3 to unticked. Setting it
        // here restores the stored value.
        shipAddress3Box.setSelected(client.isShipAddress3());
        shippingNameLabel3.setVisible(client.isShipAddress3());
        shippingNameField3.setVisible(client.isShipAddress3());
        shippingAddressLabel3.setVisible(client.isShipAddress3());
        shippingNotesScroll3.setVisible(client.isShipAddress3());
        shippingCityLabel3.setVisible(client.isShipAddress3());
        shippingCity3Field.setVisible(client.isShipAddress3());
        shippingStateLabel3.setVisible(client.isShipAddress3());
        shippingState3Field.setVisible(client.isShipAddress3());
        shippingZipLabel3.setVisible(client.isShipAddress3());
        shippingZip3Field.setVisible(client.isShipAddress3());
        shippingCountryLabel3.setVisible(client.isShipAddress3());
        shippingCountry3Field.setVisible(client.isShipAddress3());
        if (client.getShippingAddress3() != null && !client.getShippingAddress3().isEmpty()) {
            shippingNotesArea3.setText(client.getShippingAddress3());
        }
        if (client.getShippingZip3() != null && !client.getShippingZip3().isEmpty()) {
            shippingZip3Field.setText(client.getShippingZip3());
        }
        if (client.getShippingCity3() != null && !client.getShippingCity3().isEmpty()) {
            shippingCity3Field.setText(client.getShippingCity3());
        }
        if (client.getShippingState3() != null && client.getShippingState3().getState() != null
                && !client.getShippingState3().getState().isEmpty()) {
            shippingState3Field.setText(client.getShippingState3().getState());
        }
        if (client.getShippingState3() != null && client.getShippingState3().getCountry() != null
                && !client.getShippingState3().getCountry().isEmpty()) {
            shippingCountry3Field.setText(client.getShippingState3().getCountry());
        }
        if (client.getShippingName3() != null && !client.getShippingName3().isEmpty()) {
            shippingNameField3.setText(client.getShippingName3());
        }
        if (client.getPan() != null) {
            panField.setText(client.getPan());
        }
        if (client.getVatNumber() != null) {
            vatField.setText(client.getVatNumber());
        }
        if (client.getGstin() != null) {
            gstinField.setText(client.getGstin());
        }
        // The SEZ flag is a plain boolean, so it needs no null check.
        sezBox.setSelected(client.isSez());
        if(client.getCurrency()!=null) {
            Currency curr = new Currency(client.getCurrency());
            currencyField.selectItem(
                    new AutosuggesterItem(curr.getId(), curr.getCurrencyName(),
                            curr.getCurrencySymbol(), curr), curr.getCurrencyName());
        }
        try {
            // Looks up an existing client-to-vendor link by the client's id and ticks the vendor
            // box when one is found. Any exception is printed and leaves clientVendor null and the
            // box unticked.
            clientVendor = ClientVendorConversion.findByClientId(Common.connection.getConnection(), client.getId());
            useAsVendorBox.setSelected(clientVendor != null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponents() {

        // Builds the entire component tree. dialogPanel wraps outerPanel, which stacks the header
        // at row 0, the scrolling content at row 1 and the buttons at row 2. Inside the content,
        // billingPanel sits in column 0 and shippingPanel in column 1. Every control gets a fresh
        // GridBagConstraints, so no setting carries over from the previous control.
        dialogPanel = new JPanel();
        outerPanel = new JPanel();
        headerPanel = new JPanel();
        titleLabel = new JLabel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        contentScroll = new JScrollPane();
        contentPanel = new JPanel();
        shippingPanel = new JPanel();
        currencyLabel = new JLabel();
        // The three shipping city fields are all built on the same shippingCityData source, while
        // the billing city has its own source.
        currencyField = new SBACPanelTextField(currencyData, false, false);
        shippingCityLabel = new JLabel();
        countryLabel = new JLabel();
        stateOrCountyLabel = new JLabel();
        shippingCityField = new SBACPanelTextField(shippingCityData, true, true);
        shippingStateField = new JTextField();
        shippingAddressLabel = new JLabel();
        shippingCountryField = new JTextField();
        differentAddressBox = new JCheckBox();
        shippingNotesScroll = new JScrollPane();
        shippingNotesArea = new JTABackground();
        shippingZipField = new JTextField();
        zipLabel = new JLabel();
        sezBox = new JCheckBox();
        shippingNameLabel = new JLabel();
        shippingNameField = new JTextField();
        shipAddress2Box = new JCheckBox();
        shippingNameLabel2 = new JLabel();
        shippingNameField2 = new JTextField();
        shippingAddressLabel2 = new JLabel();
        shippingNotesScroll2 = new JScrollPane();
        shippingNotesArea2 = new JTABackground();
        shippingCityLabel2 = new JLabel();
        shippingCity2Field = new SBACPanelTextField(shippingCityData, true, true);
        shippingStateLabel2 = new JLabel();
        shippingState2Field = new JTextField();
        shippingZipLabel2 = new JLabel();
        shippingZip2Field = new JTextField();
        shippingCountryLabel2 = new JLabel();
        shippingCountry2Field = new JTextField();
        shipAddress3Box = new JCheckBox();
        shippingNameLabel3 = new JLabel();
        shippingNameField3 = new JTextField();
        shippingAddressLabel3 = new JLabel();
        shippingNotesScroll3 = new JScrollPane();
        shippingNotesArea3 = new JTABackground();
        shippingCityLabel3 = new JLabel();
        shippingCity3Field = new SBACPanelTextField(shippingCityData, true, true);
        shippingStateLabel3 = new JLabel();
        shippingState3Field = new JTextField();
        shippingZipLabel3 = new JLabel();
        shippingZip3Field = new JTextField();
        shippingCountryLabel3 = new JLabel();
        shippingCountry3Field = new JTextField();
        spacerPanel = new JPanel();
        useAsVendorBox = new JCheckBox();
        billingPanel = new JPanel();
        cityLabel = new JLabel();
        privateDetailsLabel = new JLabel();
        detailsField = new JTextField();
        billingAddressLabel = new JLabel();
        clientNameLabel = new JLabel();
        clientNameField = new JTextField();
        contactField = new JTextField();
        contactNameLabel = new JLabel();
        billingCityField = new SBACPanelTextField(billingCityData, true, true);
        stateLabel = new JLabel();
        billingZipLabel = new JLabel();
        emailLabel = new JLabel();
        emailField = new JTextField();
        billingZipField = new JTextField();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        billingCountryLabel = new JLabel();
        countryField = new JTextField();
        detailsPublicField = new JTextField();
        otherDetailsLabel = new JLabel();
        billingNotesScroll = new JScrollPane();
        billingNotesArea = new JTABackground();
        tinLabel = new JLabel();
        tinField = new JTextField();
        panLabel = new JLabel();
        panField = new JTextField();
        vatLabel = new JLabel();
        vatField = new JTextField();
        gstinLabel = new JLabel();
        gstinField = new JTextField();
        stateField = new SBACPanelTextField(stateData, false, true);

        // Closing the window disposes the dialog. The title set here is replaced later by the
        // "View", "Edit" or new-client set-up code.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add New Client");
        // The sizes nest: dialog 870x630, outer panel 850x600, scroll pane 848x530 and content
        // 802x880. The content is 350 pixels taller than the scroll viewport, which is what makes
        // the form scroll vertically.
        setMinimumSize(new java.awt.Dimension(870, 630));
        getContentPane().setLayout(new GridBagLayout());

        dialogPanel.setBackground(new Color(229, 235, 242));
        dialogPanel.setMinimumSize(new Dimension(870, 630));
        dialogPanel.setPreferredSize(new Dimension(870, 630));
        dialogPanel.setLayout(new GridBagLayout());

        outerPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        outerPanel.setMinimumSize(new Dimension(850, 600));
        outerPanel.setPreferredSize(new Dimension(850, 600));
        outerPanel.setLayout(new GridBagLayout());

        headerPanel.setBackground(new Color(253, 253, 253));
        headerPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        headerPanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        titleLabel.setText("Add Client");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        outerPanel.add(headerPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        // A relative file name for ImageIcon is resolved against the process working directory, so
        // the icon appears only when the program runs from the folder that contains images.
        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("bSave"); // NOI18N
        // The Save button has two listeners. validateOnClick acts only while the button is
        // disabled and the name is empty, to explain why nothing happens. The action listener runs
        // onSave for normal clicks.
        saveButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                validateOnClick(evt);
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.setName("bCancel"); // NOI18N
        // Wired to cancel, which disposes the dialog, although every constructor hides this
        // button.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancel(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        outerPanel.add(buttonPanel, gridBagConstraints);

        contentScroll.setMinimumSize(new Dimension(848, 530));
        contentScroll.setPreferredSize(new Dimension(848, 530));

        // The content panel's border and its fixed 802x880 size define the scrollable area inside
        // contentScroll.
        contentPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(203, 209, 213)));
        contentPanel.setMinimumSize(new Dimension(802, 880));
        contentPanel.setPreferredSize(new Dimension(802, 880));
        contentPanel.setLayout(new GridBagLayout());

        shippingPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // The maximum size is Integer.MAX_VALUE in both directions, so the shipping panel is never
        // capped. Its 380x860 preferred size is what the content panel lays out.
        shippingPanel.setMaximumSize(new Dimension(2147483647, 2147483647));
        shippingPanel.setMinimumSize(new Dimension(380, 860));
        shippingPanel.setPreferredSize(new Dimension(380, 860));
        shippingPanel.setLayout(new GridBagLayout());

        // The shipping panel's rows are: 0 currency, 1 vendor box, 2 SEZ, 3 different address, 4
        // name, 5 to 7 address, 8 city, 9 state, 10 zip, 11 country, and 12 the address #2 box.
        // Rows 13 to 20 hold block #2, row 21 the address #3 box and rows 22 to 29 block #3. Row
        // 30 holds the spacer.
        currencyLabel.setText("Currency");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(currencyLabel, gridBagConstraints);

        currencyField.setMinimumSize(new Dimension(200, 20));
        currencyField.setName("tfCurrency");
        currencyField.setPreferredSize(new Dimension(200, 20));
        // Selecting the whole text when the field gains focus lets typing replace the current
        // currency instead of appending to it.
        currencyField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onCurrencyFocusGained(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(currencyField, gridBagConstraints);

        shippingCityLabel.setText("City");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingCityLabel, gridBagConstraints);

        countryLabel.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(countryLabel, gridBagConstraints);

        stateOrCountyLabel.setText("State"); // NOI18N
        // The label wording follows the company-wide Common.country, read once while the form is
        // built, not the client's billing country. "United Kingdom" gives "County" and everything
        // else gives "State".
        if (Common.country.equals("United Kingdom")) {
            stateOrCountyLabel.setText("County");
        } else {
            stateOrCountyLabel.setText("State");
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(stateOrCountyLabel, gridBagConstraints);

        shippingCityField.setMaximumSize(new Dimension(230, 20));
        shippingCityField.setMinimumSize(new Dimension(230, 20));
        shippingCityField.setName("tfShippingCity");
        shippingCityField.setPreferredSize(new Dimension(230, 20));
        // Leaving the first shipping city copies the state and country from a chosen suggestion.
        shippingCityField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onShippingCityFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCityField, gridBagConstraints);

        shippingStateField.setMaximumSize(new Dimension(230, 20));
        shippingStateField.setMinimumSize(new Dimension(230, 20));
        shippingStateField.setName("tfShippingState");
        shippingStateField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingStateField, gridBagConstraints);

        shippingAddressLabel.setText("Shipping Address");
        shippingAddressLabel.setMaximumSize(new Dimension(90, 14));
        shippingAddressLabel.setMinimumSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingAddressLabel, gridBagConstraints);

        shippingCountryField.setMaximumSize(new Dimension(230, 20));
        shippingCountryField.setMinimumSize(new Dimension(230, 20));
        shippingCountryField.setName("tfShippingCountry");
        shippingCountryField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCountryField, gridBagConstraints);

        differentAddressBox.setText("Ship to a Different Address");
        differentAddressBox.setName("cbDifferentAddress");
        // ActionListener fires only on user clicks, not on setSelected calls from code, which is
        // why populateFields shows or hides the block itself.
        differentAddressBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDifferentAddressToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(differentAddressBox, gridBagConstraints);

        // No border and no horizontal scrollbar. The text area wraps at word boundaries, so long
        // lines grow downward instead of sideways.
        shippingNotesScroll.setBorder(null);
        shippingNotesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        shippingNotesScroll.setMinimumSize(new Dimension(244, 60));

        shippingNotesArea.setColumns(30);
        shippingNotesArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
        shippingNotesArea.setLineWrap(true);
        shippingNotesArea.setRows(4);
        shippingNotesArea.setWrapStyleWord(true);
        shippingNotesArea.setMinimumSize(new Dimension(230, 50));
        shippingNotesArea.setName("taNotes1");
        shippingNotesArea.setPreferredSize(new Dimension(230, 50));
        shippingNotesScroll.setViewportView(shippingNotesArea);

        // The address area spans three grid rows, 5 to 7, and fills vertically. That is why the
        // city row starts at 8.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingNotesScroll, gridBagConstraints);

        shippingZipField.setMaximumSize(new Dimension(230, 20));
        shippingZipField.setMinimumSize(new Dimension(230, 20));
        shippingZipField.setName("tfShippingZip");
        shippingZipField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingZipField, gridBagConstraints);

        zipLabel.setText("Zip"); // NOI18N
        zipLabel.setMaximumSize(new Dimension(70, 14));
        zipLabel.setMinimumSize(new Dimension(70, 14));
        zipLabel.setPreferredSize(new Dimension(70, 14));

        // "Canada" and "United Kingdom" give "Postal Code" at 70 pixels. Any other company country
        // gives "Zip", narrowed to 30 pixels by the next block. A PIN-code flag applied later
        // overrides both.
        if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
            zipLabel.setText("Postal Code");
        } else {
            zipLabel.setText("Zip");
        }
        if (zipLabel.getText().equals("Zip")) {
            zipLabel.setMaximumSize(new Dimension(30, 14));
            zipLabel.setMinimumSize(new Dimension(30, 14));
            zipLabel.setPreferredSize(new Dimension(30, 14));
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(zipLabel, gridBagConstraints);

        sezBox.setText("SEZ");
        // The component name reuses another control's value, so any lookup by name cannot tell
        // these check boxes apart.
        sezBox.setName("cbDifferentAddress");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(sezBox, gridBagConstraints);

        shippingNameLabel.setText("Client Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingNameLabel, gridBagConstraints);

        shippingNameField.setMaximumSize(new Dimension(230, 20));
        shippingNameField.setMinimumSize(new Dimension(230, 20));
        shippingNameField.setName("tfShippingZip");
        shippingNameField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingNameField, gridBagConstraints);

        shipAddress2Box.setText("Add Shipping Address #2");
        // An ItemListener, unlike an ActionListener, also fires when code calls setSelected.
        // hideShippingFields and populateFields therefore trigger onShipAddress2Changed as well.
        shipAddress2Box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onShipAddress2Changed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 5, 5, 5);
        shippingPanel.add(shipAddress2Box, gridBagConstraints);

        shippingNameLabel2.setText("Client Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingNameLabel2, gridBagConstraints);

        shippingNameField2.setMaximumSize(new Dimension(230, 20));
        shippingNameField2.setMinimumSize(new Dimension(230, 20));
        shippingNameField2.setName("tfShippingZip");
        shippingNameField2.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingNameField2, gridBagConstraints);

        shippingAddressLabel2.setText("Shipping Address");
        shippingAddressLabel2.setMaximumSize(new Dimension(90, 14));
        shippingAddressLabel2.setMinimumSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingAddressLabel2, gridBagConstraints);

        shippingNotesScroll2.setBorder(null);
        shippingNotesScroll2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        shippingNotesScroll2.setMinimumSize(new Dimension(244, 60));

        shippingNotesArea2.setColumns(30);
        shippingNotesArea2.setFont(new Font("Tahoma", Font.PLAIN, 11));
        shippingNotesArea2.setLineWrap(true);
        shippingNotesArea2.setRows(4);
        shippingNotesArea2.setWrapStyleWord(true);
        shippingNotesArea2.setMinimumSize(new Dimension(230, 50));
        shippingNotesArea2.setName("taNotes1");
        shippingNotesArea2.setPreferredSize(new Dimension(230, 50));
        shippingNotesScroll2.setViewportView(shippingNotesArea2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingNotesScroll2, gridBagConstraints);

        shippingCityLabel2.setText("City");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingCityLabel2, gridBagConstraints);

        shippingCity2Field.setMaximumSize(new Dimension(230, 20));
        shippingCity2Field.setMinimumSize(new Dimension(230, 20));
        shippingCity2Field.setName("tfShippingCity");
        shippingCity2Field.setPreferredSize(new Dimension(230, 20));
        // Leaving the second shipping city fills its state and country from a chosen suggestion.
        shippingCity2Field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onShippingCity2FocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCity2Field, gridBagConstraints);

        shippingStateLabel2.setText("State");
        if (Common.country.equals("United Kingdom")) {
            shippingStateLabel2.setText("County");
        } else {
            shippingStateLabel2.setText("State");
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingStateLabel2, gridBagConstraints);

        shippingState2Field.setMaximumSize(new Dimension(230, 20));
        shippingState2Field.setMinimumSize(new Dimension(230, 20));
        shippingState2Field.setName("tfShippingState");
        shippingState2Field.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingState2Field, gridBagConstraints);

        shippingZipLabel2.setText("Zip"); // NOI18N
        shippingZipLabel2.setMaximumSize(new Dimension(70, 14));
        shippingZipLabel2.setMinimumSize(new Dimension(70, 14));
        shippingZipLabel2.setPreferredSize(new Dimension(70, 14));

        if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
            shippingZipLabel2.setText("Postal Code");
        } else {
            shippingZipLabel2.setText("Zip");
        }
        if (shippingZipLabel2.getText().equals("Zip")) {
            shippingZipLabel2.setMaximumSize(new Dimension(30, 14));
            shippingZipLabel2.setMinimumSize(new Dimension(30, 14));
            shippingZipLabel2.setPreferredSize(new Dimension(30, 14));
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 19;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingZipLabel2, gridBagConstraints);

        shippingZip2Field.setMaximumSize(new Dimension(230, 20));
        shippingZip2Field.setMinimumSize(new Dimension(230, 20));
        shippingZip2Field.setName("tfShippingZip");
        shippingZip2Field.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 19;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingZip2Field, gridBagConstraints);

        shippingCountryLabel2.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingCountryLabel2, gridBagConstraints);

        shippingCountry2Field.setMaximumSize(new Dimension(230, 20));
        shippingCountry2Field.setMinimumSize(new Dimension(230, 20));
        shippingCountry2Field.setName("tfShippingCountry");
        shippingCountry2Field.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCountry2Field, gridBagConstraints);

        shipAddress3Box.setText("Add Shipping Address #3");
        // Also an ItemListener, so onShipAddress2Changed's setSelected(false) on this box hides
        // block #3 through onShipAddress3Changed.
        shipAddress3Box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onShipAddress3Changed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 21;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 5, 5, 5);
        shippingPanel.add(shipAddress3Box, gridBagConstraints);

        shippingNameLabel3.setText("Client Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 22;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingNameLabel3, gridBagConstraints);

        shippingNameField3.setMaximumSize(new Dimension(230, 20));
        shippingNameField3.setMinimumSize(new Dimension(230, 20));
        shippingNameField3.setName("tfShippingZip");
        shippingNameField3.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 22;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingNameField3, gridBagConstraints);

        shippingAddressLabel3.setText("Shipping Address");
        shippingAddressLabel3.setMaximumSize(new Dimension(90, 14));
        shippingAddressLabel3.setMinimumSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 23;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingAddressLabel3, gridBagConstraints);

        shippingNotesScroll3.setBorder(null);
        shippingNotesScroll3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        shippingNotesScroll3.setMinimumSize(new Dimension(244, 60));

        shippingNotesArea3.setColumns(30);
        shippingNotesArea3.setFont(new Font("Tahoma", Font.PLAIN, 11));
        shippingNotesArea3.setLineWrap(true);
        shippingNotesArea3.setRows(4);
        shippingNotesArea3.setWrapStyleWord(true);
        shippingNotesArea3.setMinimumSize(new Dimension(230, 50));
        shippingNotesArea3.setName("taNotes1");
        shippingNotesArea3.setPreferredSize(new Dimension(230, 50));
        shippingNotesScroll3.setViewportView(shippingNotesArea3);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 23;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingNotesScroll3, gridBagConstraints);

        shippingCityLabel3.setText("City");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 26;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingCityLabel3, gridBagConstraints);

        shippingCity3Field.setMaximumSize(new Dimension(230, 20));
        shippingCity3Field.setMinimumSize(new Dimension(230, 20));
        shippingCity3Field.setName("tfShippingCity");
        shippingCity3Field.setPreferredSize(new Dimension(230, 20));
        shippingCity3Field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onShippingCity3FocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 26;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCity3Field, gridBagConstraints);

        shippingStateLabel3.setText("State");
        if (Common.country.equals("United Kingdom")) {
            shippingStateLabel3.setText("County");
        } else {
            shippingStateLabel3.setText("State");
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 27;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingStateLabel3, gridBagConstraints);

        shippingState3Field.setMaximumSize(new Dimension(230, 20));
        shippingState3Field.setMinimumSize(new Dimension(230, 20));
        shippingState3Field.setName("tfShippingState");
        shippingState3Field.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 27;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingState3Field, gridBagConstraints);

        shippingZipLabel3.setText("Zip"); // NOI18N
        shippingZipLabel3.setMaximumSize(new Dimension(70, 14));
        shippingZipLabel3.setMinimumSize(new Dimension(70, 14));
        shippingZipLabel3.setPreferredSize(new Dimension(70, 14));

        if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
            shippingZipLabel3.setText("Postal Code");
        } else {
            shippingZipLabel3.setText("Zip");
        }
        if (shippingZipLabel3.getText().equals("Zip")) {
            shippingZipLabel3.setMaximumSize(new Dimension(30, 14));
            shippingZipLabel3.setMinimumSize(new Dimension(30, 14));
            shippingZipLabel3.setPreferredSize(new Dimension(30, 14));
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 28;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingZipLabel3, gridBagConstraints);

        shippingZip3Field.setMaximumSize(new Dimension(230, 20));
        shippingZip3Field.setMinimumSize(new Dimension(230, 20));
        shippingZip3Field.setName("tfShippingZip");
        shippingZip3Field.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 28;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingZip3Field, gridBagConstraints);

        shippingCountryLabel3.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 29;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        shippingPanel.add(shippingCountryLabel3, gridBagConstraints);

        shippingCountry3Field.setMaximumSize(new Dimension(230, 20));
        shippingCountry3Field.setMinimumSize(new Dimension(230, 20));
        shippingCountry3Field.setName("tfShippingCountry");
        shippingCountry3Field.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 29;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(shippingCountry3Field, gridBagConstraints);

        // A filler in column 4 and row 30 with both weights set to 1.0. It absorbs the spare
        // space, so the real rows stay packed toward the top-left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        shippingPanel.add(spacerPanel, gridBagConstraints);

        useAsVendorBox.setText("Use as both Client & Vendor");
        useAsVendorBox.setName("cbDifferentAddress");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        shippingPanel.add(useAsVendorBox, gridBagConstraints);

        // The shipping column is anchored to the top and takes the vertical weight, so a short
        // shipping panel stays level with the top of the billing panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        contentPanel.add(shippingPanel, gridBagConstraints);

        shippingPanel.getAccessibleContext().setAccessibleParent(contentPanel);

        // The billing panel's rows are: 0 name, 1 contact, 2 phone, 3 email, 4 GSTIN, 5 TIN, 6
        // PAN, 7 VAT, 8 address, 9 city, 10 state, 11 zip, 12 country, 13 private details and 14
        // public details.
        billingPanel.setMinimumSize(new Dimension(380, 510));
        billingPanel.setPreferredSize(new Dimension(380, 510));
        billingPanel.setLayout(new GridBagLayout());

        cityLabel.setText("City");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(cityLabel, gridBagConstraints);

        privateDetailsLabel.setText("Private Client Details");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(privateDetailsLabel, gridBagConstraints);

        detailsField.setMinimumSize(new Dimension(230, 20));
        detailsField.setName("tfDetails");
        detailsField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(detailsField, gridBagConstraints);

        billingAddressLabel.setText("Billing Address");
        billingAddressLabel.setMaximumSize(new Dimension(90, 14));
        billingAddressLabel.setMinimumSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(billingAddressLabel, gridBagConstraints);

        clientNameLabel.setText("Client Name");
        clientNameLabel.setMaximumSize(new Dimension(90, 14));
        clientNameLabel.setMinimumSize(new Dimension(90, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(clientNameLabel, gridBagConstraints);

        clientNameField.setMinimumSize(new Dimension(230, 20));
        clientNameField.setName("tfClientName");
        clientNameField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(clientNameField, gridBagConstraints);

        contactField.setMinimumSize(new Dimension(230, 20));
        contactField.setName("tfContact");
        contactField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(contactField, gridBagConstraints);

        contactNameLabel.setText("Contact Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(contactNameLabel, gridBagConstraints);

        billingCityField.setMaximumSize(new Dimension(230, 20));
        billingCityField.setMinimumSize(new Dimension(230, 20));
        billingCityField.setName("tfCity");
        billingCityField.setPreferredSize(new Dimension(230, 20));
        // Leaving the billing city with a suggestion chosen fills the country and state and moves
        // the focus to the state field.
        billingCityField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onBillingCityFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(billingCityField, gridBagConstraints);

        stateLabel.setText("State"); // NOI18N
        if (Common.country.equals("United Kingdom")) {
            stateLabel.setText("County");
        } else {
            stateLabel.setText("State");
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(stateLabel, gridBagConstraints);

        billingZipLabel.setText("Zip"); // NOI18N
        // The billing zip label starts at 26 pixels. It is then set to 30 for "Zip", or left at 26
        // for "Postal Code", unless the PIN-code flag later sets 70.
        billingZipLabel.setMaximumSize(new Dimension(26, 14));
        billingZipLabel.setMinimumSize(new Dimension(26, 14));
        billingZipLabel.setPreferredSize(new Dimension(26, 14));

        if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
            billingZipLabel.setText("Postal Code");
        } else {
            billingZipLabel.setText("Zip");
        }
        if (billingZipLabel.getText().equals("Zip")) {
            billingZipLabel.setMaximumSize(new Dimension(30, 14));
            billingZipLabel.setMinimumSize(new Dimension(30, 14));
            billingZipLabel.setPreferredSize(new Dimension(30, 14));
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(billingZipLabel, gridBagConstraints);

        emailLabel.setText("Email");
        emailLabel.setMaximumSize(new Dimension(30, 14));
        emailLabel.setMinimumSize(new Dimension(30, 14));
        emailLabel.setPreferredSize(new Dimension(30, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(emailLabel, gridBagConstraints);

        emailField.setMinimumSize(new Dimension(230, 20));
        emailField.setName("tfEmail");
        emailField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(emailField, gridBagConstraints);

        billingZipField.setMaximumSize(new Dimension(200, 20));
        billingZipField.setMinimumSize(new Dimension(230, 20));
        billingZipField.setName("tfZip");
        billingZipField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(billingZipField, gridBagConstraints);

        phoneLabel.setText("Phone");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(phoneLabel, gridBagConstraints);

        phoneField.setMinimumSize(new Dimension(230, 20));
        phoneField.setName("tfPhone");
        phoneField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(phoneField, gridBagConstraints);

        billingCountryLabel.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(billingCountryLabel, gridBagConstraints);

        countryField.setMaximumSize(new Dimension(120, 20));
        countryField.setMinimumSize(new Dimension(230, 20));
        countryField.setName("tfCountry");
        countryField.setPreferredSize(new Dimension(230, 20));
        // Leaving the billing country re-filters the city and state suggestions and re-evaluates
        // India's currency and state rules.
        countryField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onCountryFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(countryField, gridBagConstraints);

        detailsPublicField.setMinimumSize(new Dimension(230, 20));
        detailsPublicField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(detailsPublicField, gridBagConstraints);

        otherDetailsLabel.setText("Other Client Details");
        otherDetailsLabel.setMaximumSize(new Dimension(110, 14));
        otherDetailsLabel.setMinimumSize(new Dimension(110, 14));
        otherDetailsLabel.setPreferredSize(new Dimension(110, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(otherDetailsLabel, gridBagConstraints);

        billingNotesScroll.setBorder(null);
        billingNotesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        billingNotesScroll.setMinimumSize(new Dimension(244, 60));

        billingNotesArea.setColumns(30);
        billingNotesArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
        billingNotesArea.setLineWrap(true);
        billingNotesArea.setRows(4);
        billingNotesArea.setWrapStyleWord(true);
        billingNotesArea.setMinimumSize(new Dimension(230, 50));
        billingNotesArea.setName("taNotes1");
        billingNotesArea.setPreferredSize(new Dimension(230, 50));
        billingNotesScroll.setViewportView(billingNotesArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(billingNotesScroll, gridBagConstraints);

        tinLabel.setText("TIN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(tinLabel, gridBagConstraints);

        tinField.setMinimumSize(new Dimension(230, 20));
        tinField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(tinField, gridBagConstraints);

        panLabel.setText("PAN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(panLabel, gridBagConstraints);

        panField.setMinimumSize(new Dimension(230, 20));
        panField.setPreferredSize(new Dimension(230, 20));
        // The document is replaced before any text is set, so values loaded later by
        // populateFields also pass through this JTextFieldLimit, built with 10. The VAT field
        // below gets one built with 15.
        panField.setDocument(new JTextFieldLimit(10));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(panField, gridBagConstraints);

        vatLabel.setText("VAT no");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(vatLabel, gridBagConstraints);

        vatField.setMinimumSize(new Dimension(230, 20));
        vatField.setPreferredSize(new Dimension(230, 20));
        vatField.setDocument(new JTextFieldLimit(15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(vatField, gridBagConstraints);

        gstinLabel.setText("GSTIN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(gstinLabel, gridBagConstraints);

        gstinField.setMinimumSize(new Dimension(230, 20));
        gstinField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(gstinField, gridBagConstraints);

        stateField.setMinimumSize(new Dimension(230, 20));
        stateField.setName("tfState");
        stateField.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        billingPanel.add(stateField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        // The billing column carries the horizontal and vertical weight and anchors top-left,
        // beside the shipping column.
        contentPanel.add(billingPanel, gridBagConstraints);

        contentScroll.setViewportView(contentPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        outerPanel.add(contentScroll, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        dialogPanel.add(outerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(dialogPanel, gridBagConstraints);

        // Packing here gives the dialog a size before the constructors centre it on the parent.
        pack();
    }

    private void cancel(ActionEvent evt) {
        // Discards the dialog without touching the database, so saved keeps whatever value it had.
        this.dispose();
    }

    private void onDifferentAddressToggled(ActionEvent evt) {
        // Unticking hides every shipping block and clears boxes #2 and #3. Field texts are kept,
        // and onSave decides what to store.
        if (!differentAddressBox.isSelected()) {
            hideShippingFields();
        } else {
            showShippingFields();
            // If shipping name is empty, pre-fill with client name
            String shipName = shippingNameField.getText();
            // Pre-fills an empty shipping name with the client name, for example "North Store"
            // when the client name field holds that text. A name already present is left alone.
            if (shipName == null || "".equals(shipName)) {
                String clientName = clientNameField.getText();
                shippingNameField.setText(clientName != null ? clientName : "");
            }
        }
    }

    private void onShippingCityFocusLost(FocusEvent evt) {
        // Only a chosen suggestion triggers the copy. Typed text with no selection leaves the
        // shipping state and country untouched.
        AutosuggesterItem selectedItem = this.shippingCityField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            StateEntity aux = (StateEntity) selectedItem.getObj();
            shippingCountryField.setText(aux.getCountry());
            shippingStateField.setText(aux.getState());
        }
    }

    private void onBillingCityFocusLost(FocusEvent evt) {
        // Copies the country of the chosen city and selects its state in the state autosuggest,
        // then moves focus there. Writing the country text from code does not re-run
        // refreshCountryDependentFields.
        AutosuggesterItem selectedItem = this.billingCityField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            StateEntity aux = (StateEntity) selectedItem.getObj();
            countryField.setText(aux.getCountry());
            stateField.setSelectedItem(aux.getState());
            stateField.requestFocus();
        }
    }

    private void addNameDocumentListener() {
        // All three document callbacks re-check the Save button, so typing, deleting and attribute
        // changes all count. Each constructor path registers this listener once.
        clientNameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { updateSaveButtonState(); }
            public void removeUpdate(DocumentEvent e) { updateSaveButtonState(); }
            public void changedUpdate(DocumentEvent e) { updateSaveButtonState(); }
        });
    }

    private void updateSaveButtonState() {
        // Only a completely empty name disables Save. A name of three spaces enables it.
        saveButton.setEnabled(!clientNameField.getText().isEmpty());
    }

    private void onSave(ActionEvent evt) {
        // In view mode the Save button reads "Edit". Its first click only unlocks the form,
        // renames the button and title, and returns without storing anything.
        if (saveButton.getText().equals("Edit")) {
            saveButton.setText("Save");
            editMode = true;
            setTitle("Edit Client");
            titleLabel.setText("Edit Client");
            this.setViewMode(true);
            // Re-applies the shipping visibility for the current box state. hideShippingFields
            // also unticks boxes #2 and #3.
            if (differentAddressBox.isSelected()) {
                showShippingFields();
            } else {
                hideShippingFields();
            }
            return;
        }
        // This repeats the button rule as a guard, since onSave can also be reached while the
        // button is enabled but the text has just changed.
        if (clientNameField.getText().isEmpty()) {
            Messages.showMessage(this, "<html>Please supply a valid <b>Client Name</b></html>!", "Error");
            return;
        }
        // The duplicate-name check runs only for new clients. An existing client with the same
        // name asks for confirmation, and any answer but Yes aborts. A failed query is printed and
        // the save goes on.
        if ((!this.editMode)) {
            try {
                Client auxClient = Client.findByName(Common.connection.getConnection(), this.clientNameField.getText());
                if (auxClient != null) {
                    int opt = Messages.askQuestion(this,
                            "You already have a client with the same name. Would you like to continue the save?",
                            "Confirmation");
                    if (opt != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        String gstin = gstinField.getText();
        // An empty GSTIN is accepted silently. A non-empty one that fails Utils.isValidGstin needs
        // confirmation, and declining puts the focus back on the field and aborts.
        if (gstin != null && !"".equals(gstin) && !Utils.isValidGstin(gstin)) {
            int opt = Messages.askQuestion(this,
                    "This GSTIN ID is not valid. Do you wish to enter it anyway?",
                    "Confirmation");
            if (opt != JOptionPane.YES_OPTION) {
                gstinField.requestFocus();
                return;
            }
        }

        // The form is copied into client before the city, state and currency checks below. If one
        // of them returns early, the in-memory client already holds the new values, but nothing
        // has been stored.
        client.setName(this.clientNameField.getText());
        client.setContact(this.contactField.getText());
        client.setEmail(this.emailField.getText());
        client.setTelephone(this.phoneField.getText());
        client.setBillingAddress(this.billingNotesArea.getText());
        // The first shipping address, city and zip become "" when the different-address box is
        // unticked. The second and third address values are copied whatever their boxes show.
        client.setShippingAddress(this.differentAddressBox.isSelected() ? this.shippingNotesArea.getText() : "");
        client.setDetails(this.detailsField.getText());
        client.setBillingCity(this.billingCityField.getSbTextField().getText());
        client.setBillingZip(this.billingZipField.getText());
        client.setShippingCity(this.differentAddressBox.isSelected() ? this.shippingCityField.getSbTextField().getText() : "");
        client.setShippingZip(this.differentAddressBox.isSelected() ? this.shippingZipField.getText() : "");
        client.setDetailsPublic(this.detailsPublicField.getText());
        client.setTin(this.tinField.getText());
        client.setPan(this.panField.getText());
        client.setVatNumber(this.vatField.getText());
        client.setGstin(this.gstinField.getText());
        client.setShippingAddress2(this.shippingNotesArea2.getText());
        client.setShippingCity2(shippingCity2Field.getSbTextField().getText());
        client.setShippingZip2(this.shippingZip2Field.getText());
        client.setShipAddress2(this.shipAddress2Box.isSelected());
        client.setShippingAddress3(this.shippingNotesArea3.getText());
        client.setShippingCity3(shippingCity3Field.getSbTextField().getText());
        client.setShippingZip3(this.shippingZip3Field.getText());
        client.setShipAddress3(this.shipAddress3Box.isSelected());

        // The billing city is required. It is trimmed, so " Pune " becomes "Pune", and a null or
        // empty value shows an error and aborts.
        String city = billingCityField.getText();
        if (city != null && !city.isEmpty()) {
            city = city.trim();
        } else {
            Messages.showMessage(this, "<html>Please supply a valid <b>City</b></html>!", "Error");
            return;
        }
        // Country is optional and only trimmed. It feeds the India state rule and the State lookup
        // below.
        String country = countryField.getText();
        if (country != null && !country.isEmpty()) {
            country = country.trim();
        }
        String state = stateField.getText();
        if (state != null && !state.isEmpty()) {
            state = state.trim();
        } else {
            // State is required only when the trimmed country is exactly "India". Country "India"
            // with an empty state aborts, while country "France" with an empty state continues
            // with an empty state value.
            if (country != null && "India".equals(country)) {
                Messages.showMessage(this, "<html>Please supply a valid <b>State</b></html>!", "Error");
                return;
            }
        }
        try {
            // A chosen suggestion supplies the currency by id. With nothing chosen, Indian rupee
            // is looked up, shown in the field and used. Any exception in this block, including a
            // failed lookup, shows the currency error and aborts the save.
            AutosuggesterItem selectedCurrency = currencyField.getSbTextField().getSelectedItem();
            if (selectedCurrency != null) {
                Currency currency = new Currency(selectedCurrency.getId());
                client.setCurrency(currency);
            } else {
                Currency currency = Currency.findByName(Common.connection.getConnection(), "Indian rupee");
                currencyField.selectItem(
                        new AutosuggesterItem(currency.getId(), currency.getCurrencyName(),
                                currency.getCurrencySymbol(), currency),
                        currency.getCurrencyName());

                client.setCurrency(currency);
            }
        } catch (Exception ex) {
            Messages.showMessage(this, "<html>Please select a <b>Currency</b> from the existing list!</html>", "Error");
            return;
        }

        try {
            // Finds the billing State row by trimmed state, city and country. When there is none,
            // it inserts one whose state code and TIN are derived from the state name through
            // State helpers. Any exception is printed and the save continues with the previous
            // billing state.
            State billingState = State.findByStateCityCountry(Common.connection.getConnection(), state, city, country);
            if (billingState == null) {
                billingState = new State();
                billingState.setCity(city);
                billingState.setCountry(country);
                billingState.setState(state);
                billingState.setStateCode(State.codeForState(state));
                billingState.setTin(State.tinForState(state));
                State.insertState(Common.connection.getConnection(), billingState);
            }
            client.setBillingState(billingState);
            // Replaces the untrimmed city copied earlier with the trimmed one, but only when the
            // State step succeeded.
            client.setBillingCity(city);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A city chosen from the shipping suggestions supplies the whole shipping state row, and
        // typed values are resolved or inserted, only while "Ship to a Different Address" is
        // checked. Otherwise the shipping state is cleared.
        AutosuggesterItem selectedSCity = shippingCityField.getSbTextField().getSelectedItem();
        if (selectedSCity != null && this.differentAddressBox.isSelected()) {
            StateEntity aux = (StateEntity) selectedSCity.getObj();
            client.setShippingState(aux);
        } else if (this.differentAddressBox.isSelected()) {
            try {
                // Shipping rows are looked up with the texts exactly as typed, without trimming.
                // Unlike billing rows, new ones get an empty county and no state code or TIN, and
                // they are stored through insert().
                State shippingState = State.findByStateCityCountry(Common.connection.getConnection(),
                        shippingStateField.getText(),
                        shippingCityField.getText(),
                        shippingCountryField.getText());
                if (shippingState == null) {
                    shippingState = new State();
                    shippingState.setCity(this.shippingCityField.getText());
                    shippingState.setCountry(this.shippingCountryField.getText());
                    shippingState.setState(this.shippingStateField.getText());
                    shippingState.setCounty("");
                    shippingState.insert();
                }
                client.setShippingState(shippingState);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            client.setShippingState((StateEntity) null);
        }
        client.setSez(sezBox.isSelected());
        // The shipping name is copied only while a separate shipping address is chosen. Otherwise
        // it is cleared.
        client.setShippingName(this.differentAddressBox.isSelected() ? shippingNameField.getText() : "");
        
        AutosuggesterItem selectedSCity2 = shippingCity2Field.getSbTextField().getSelectedItem();
        // A chosen second-city suggestion is stored even when box #2 is unticked. Typed
        // second-address values are resolved or inserted only while the box is ticked.
        if (selectedSCity2 != null) {
            StateEntity aux = (StateEntity) selectedSCity2.getObj();
            client.setShippingState2(aux);
        } else if (this.shipAddress2Box.isSelected()) {
            try {
                State shippingState = State.findByStateCityCountry(Common.connection.getConnection(),
                        shippingState2Field.getText(),
                        shippingCity2Field.getText(),
                        shippingCountry2Field.getText());
                if (shippingState == null) {
                    shippingState = new State();
                    shippingState.setCity(this.shippingCity2Field.getText());
                    shippingState.setCountry(this.shippingCountry2Field.getText());
                    shippingState.setState(this.shippingState2Field.getText());
                    shippingState.setCounty("");
                    shippingState.insert();
                }
                client.setShippingState2(shippingState);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.shipAddress2Box.isSelected()) {
            // The second shipping name is written only while box #2 is ticked. Otherwise the
            // client keeps the name it already had.
            client.setShippingName2(shippingNameField2.getText());
        }   
        AutosuggesterItem selectedSCity3 = shippingCity3Field.getSbTextField().getSelectedItem();
        // Same rule for the third address: a chosen suggestion always wins, and typed values are
        // used only while box #3 is ticked.
        if (selectedSCity3 != null) {
            StateEntity aux = (StateEntity) selectedSCity3.getObj();
            client.setShippingState3(aux);
        } else if (this.shipAddress3Box.isSelected()) {
            try {
                State shippingState = State.findByStateCityCountry(Common.connection.getConnection(),
                        shippingState3Field.getText(),
                        shippingCity3Field.getText(),
                        shippingCountry3Field.getText());
                if (shippingState == null) {
                    shippingState = new State();
                    shippingState.setCity(this.shippingCity3Field.getText());
                    shippingState.setCountry(this.shippingCountry3Field.getText());
                    shippingState.setState(this.shippingState3Field.getText());
                    shippingState.setCounty("");
                    shippingState.insert();
                }
                client.setShippingState3(shippingState);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.shipAddress3Box.isSelected()) {
            client.setShippingName3(shippingNameField3.getText());
        }
        try {
            // saved is raised before the writes, and the catch below lowers it again if any of
            // them throws.
            saved = true;
            Vendor vendor = null;
            boolean updateVendor = false;
            // Vendor handling has three cases when the box is ticked. An existing link updates the
            // linked vendor. With no link and no active vendor of the same name, a new vendor is
            // built. With no link but such a vendor already present, vendor stays null and nothing
            // vendor-related is written.
            if (useAsVendorBox.isSelected()) {
                if (clientVendor != null) {
                    vendor = new Vendor(clientVendor.getVendor());
                    updateVendor = true;
                } else {
                    Vendor tmpVendor = Vendor.findActiveByName(Common.connection.getConnection(),
                            clientNameField.getText());
                    if (tmpVendor == null) {
                        vendor = new Vendor();
                    }
                }
                if (vendor != null) {
                    // The vendor takes the contact, billing and tax values from the form, and its
                    // shipping values from the client. Those shipping values were already cleared
                    // when the different-address box was unticked.
                    vendor.setName(clientNameField.getText());
                    vendor.setContact(this.contactField.getText());
                    vendor.setEmail(this.emailField.getText());
                    vendor.setTelephone(this.phoneField.getText());
                    vendor.setBillingAddress(this.billingNotesArea.getText());
                    vendor.setShippingAddress(client.getShippingAddress());
                    vendor.setBillingCity(this.billingCityField.getSbTextField().getText());
                    vendor.setBillingZip(this.billingZipField.getText());
                    vendor.setShippingCity(client.getShippingCity());
                    vendor.setShippingZip(client.getShippingZip());
                    vendor.setDetailsPublic(this.detailsPublicField.getText());
                    vendor.setTin(this.tinField.getText());
                    vendor.setPan(this.panField.getText());
                    vendor.setVatNumber(this.vatField.getText());
                    vendor.setGstin(this.gstinField.getText());

                    vendor.setBillingState(client.getBillingState());
                    vendor.setShippingState(client.getShippingState());
                }
            }
            // Editing updates the client, then either updates the linked vendor or inserts a new
            // vendor together with its link row. The dialog closes right away.
            if (editMode) {
                client.update();
                if (vendor != null && updateVendor) {
                    vendor.update();
                } else if (vendor != null) {
                    vendor.insert();
                    ClientVendorConversion cvc = new ClientVendorConversion();
                    cvc.setClient(client);
                    cvc.setVendor(vendor);
                    cvc.insert();
                }
                this.dispose();
                return;
            } else {
                // The client and vendor are inserted before the ClientVendorConversion row that
                // refers to both.
                client.insert();
                if (vendor != null) {
                    vendor.insert();
                    ClientVendorConversion cvc = new ClientVendorConversion();
                    cvc.setClient(client);
                    cvc.setVendor(vendor);
                    cvc.insert();
                }
            }
        } catch (Exception ex) {
            // Any exception from the writes leaves the dialog open, marks it unsaved and shows the
            // exception's message.
            saved = false;
            Messages.showMessage(this, ex.getMessage(), "Error");
            return;
        }
        this.dispose();
    }

    private void validateOnClick(MouseEvent evt) {
        // Shows the name error only when the button is disabled because the name is empty. With an
        // enabled button, onSave does the checking.
        if (!saveButton.isEnabled() && clientNameField.getText().isEmpty()) {
            Messages.showMessage(this, "<html>Please supply a valid <b>Client Name</b></html>!", "Error");
        }
    }

    private void onCountryFocusLost(FocusEvent evt) {
        // Delegates so that a typed country re-filters the suggestions and re-applies the India
        // rules.
        refreshCountryDependentFields();
    }

    private void onShipAddress2Changed(ItemEvent evt) {
        // Runs for user clicks and for setSelected calls from code. It shows or hides block #2 and
        // the address #3 box, and always unticks box #3, which in turn hides block #3 through its
        // own listener.
        boolean selected = shipAddress2Box.isSelected();
        shippingNameLabel2.setVisible(selected);
        shippingNameField2.setVisible(selected);
        shippingAddressLabel2.setVisible(selected);
        shippingNotesScroll2.setVisible(selected);
        shippingCityLabel2.setVisible(selected);
        shippingCity2Field.setVisible(selected);
        shippingStateLabel2.setVisible(selected);
        shippingState2Field.setVisible(selected);
        shippingZipLabel2.setVisible(selected);
        shippingZip2Field.setVisible(selected);
        shippingCountryLabel2.setVisible(selected);
        shippingCountry2Field.setVisible(selected);
        shipAddress3Box.setVisible(selected);
        shipAddress3Box.setSelected(false);
        // If shipping name 2 is empty, pre-fill with client name
        String shipName = shippingNameField2.getText();
        // The name is pre-filled only when the block is being shown and its name field is empty.
        if (selected && (shipName == null || "".equals(shipName))) {
            String clientName = clientNameField.getText();
            shippingNameField2.setText(clientName != null ? clientName : "");
        }
    }

    private void onShipAddress3Changed(ItemEvent evt) {
        // Shows or hides block #3 to match its check box and, when showing, pre-fills an empty
        // name with the client name.
        boolean selected = shipAddress3Box.isSelected();
        shippingNameLabel3.setVisible(selected);
        shippingNameField3.setVisible(selected);
        shippingAddressLabel3.setVisible(selected);
        shippingNotesScroll3.setVisible(selected);
        shippingCityLabel3.setVisible(selected);
        shippingCity3Field.setVisible(selected);
        shippingStateLabel3.setVisible(selected);
        shippingState3Field.setVisible(selected);
        shippingZipLabel3.setVisible(selected);
        shippingZip3Field.setVisible(selected);
        shippingCountryLabel3.setVisible(selected);
        shippingCountry3Field.setVisible(selected);
        // If shipping name 3 is empty, pre-fill with client name
        String shipName = shippingNameField3.getText();
        if (selected && (shipName == null || "".equals(shipName))) {
            String clientName = clientNameField.getText();
            shippingNameField3.setText(clientName != null ? clientName : "");
        }
    }

    private void onShippingCity2FocusLost(FocusEvent evt) {
        // The second-block counterpart of onShippingCityFocusLost. Only a chosen suggestion fills
        // the second state and country.
        AutosuggesterItem selectedItem = shippingCity2Field.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            StateEntity aux = (StateEntity) selectedItem.getObj();
            shippingCountry2Field.setText(aux.getCountry());
            shippingState2Field.setText(aux.getState());
        }
    }
    
    private void onShippingCity3FocusLost(FocusEvent evt) {
        // Third-block counterpart: a chosen suggestion fills the third state and country.
        AutosuggesterItem selectedItem = shippingCity3Field.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            StateEntity aux = (StateEntity) selectedItem.getObj();
            shippingCountry3Field.setText(aux.getCountry());
            shippingState3Field.setText(aux.getState());
        }
    }

    private void onCurrencyFocusGained(FocusEvent evt) {
        // Selecting all the text lets a new search replace the current currency name.
        currencyField.getSbTextField().selectAll();
    }

    private void hideShippingFields() {
        // Hides all three shipping blocks and unticks boxes #2 and #3, which also fires their item
        // listeners. Field texts are never cleared here.
        shippingAddressLabel.setVisible(false);
        shippingCityLabel.setVisible(false);
        zipLabel.setVisible(false);
        stateOrCountyLabel.setVisible(false);
        countryLabel.setVisible(false);
        shippingNotesScroll.setVisible(false);
        shippingCityField.setVisible(false);
        shippingCountryField.setVisible(false);
        shippingStateField.setVisible(false);
        shippingZipField.setVisible(false);
        shippingNameLabel.setVisible(false);
        shippingNameField.setVisible(false);
        shipAddress2Box.setVisible(false);
        shipAddress2Box.setSelected(false);
        shippingNameLabel2.setVisible(false);
        shippingNameField2.setVisible(false);
        shippingAddressLabel2.setVisible(false);
        shippingNotesScroll2.setVisible(false);
        shippingCityLabel2.setVisible(false);
        shippingCity2Field.setVisible(false);
        shippingStateLabel2.setVisible(false);
        shippingState2Field.setVisible(false);
        shippingZipLabel2.setVisible(false);
        shippingZip2Field.setVisible(false);
        shippingCountryLabel2.setVisible(false);
        shippingCountry2Field.setVisible(false);
        shipAddress3Box.setVisible(false);
        shipAddress3Box.setSelected(false);
        shippingNameLabel3.setVisible(false);
        shippingNameField3.setVisible(false);
        shippingAddressLabel3.setVisible(false);
        shippingNotesScroll3.setVisible(false);
        shippingCityLabel3.setVisible(false);
        shippingCity3Field.setVisible(false);
        shippingStateLabel3.setVisible(false);
        shippingState3Field.setVisible(false);
        shippingZipLabel3.setVisible(false);
        shippingZip3Field.setVisible(false);
        shippingCountryLabel3.setVisible(false);
        shippingCountry3Field.setVisible(false);
    }

    private void showShippingFields() {
        // Reveals only the first shipping block and the address #2 box. Blocks #2 and #3 come back
        // through their own check boxes.
        shippingAddressLabel.setVisible(true);
        shippingCityLabel.setVisible(true);
        zipLabel.setVisible(true);
        stateOrCountyLabel.setVisible(true);
        countryLabel.setVisible(true);
        shippingNotesScroll.setVisible(true);
        shippingCityField.setVisible(true);
        shippingCountryField.setVisible(true);
        shippingStateField.setVisible(true);
        shippingZipField.setVisible(true);
        shippingNameLabel.setVisible(true);
        shippingNameField.setVisible(true);
        shipAddress2Box.setVisible(true);
    }

    private void loadFlagAndApplyView() {
        // An SQLException is printed and leaves flag null. The isPinCode check further down reads
        // the flag without a null test.
        try {
            flag = Flag.findLatestFlag(Common.connection.getConnection());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        SBSwingUtils.applyFocusBorders(this);
        // Must run before populateFields and before any placeholder text is read, because it
        // creates the placeholder hints and the add-new actions.
        this.setupAutosuggesters();
        if (this.client == null) {
            this.client = new Client();
        }

        // When not in edit mode, the form opens read-only with the Save button relabelled "Edit",
        // and onSave turns that first click into a switch to edit mode.
        if (!editMode) {
            setViewMode(false);
            this.saveButton.setText("Edit");
            this.setTitle("View Client");
            this.titleLabel.setText("View Client");
        } else {
            this.setTitle("Edit Client");
            this.titleLabel.setText("Edit Client");
        }

        // Same PIN Code renaming and 70-pixel widening as in initNewClient, applied to the four
        // zip labels.
        if (this.flag.isPinCode()) {
            billingZipLabel.setText("PIN Code");
            zipLabel.setText("PIN Code");
            shippingZipLabel2.setText("PIN Code");
            shippingZipLabel3.setText("PIN Code");
            billingZipLabel.setMaximumSize(new Dimension(70, 14));
            billingZipLabel.setMinimumSize(new Dimension(70, 14));
            billingZipLabel.setPreferredSize(new Dimension(70, 14));
            zipLabel.setMaximumSize(new Dimension(70, 14));
            zipLabel.setMinimumSize(new Dimension(70, 14));
            zipLabel.setPreferredSize(new Dimension(70, 14));
            shippingZipLabel2.setMaximumSize(new Dimension(70, 14));
            shippingZipLabel2.setMinimumSize(new Dimension(70, 14));
            shippingZipLabel2.setPreferredSize(new Dimension(70, 14));
            shippingZipLabel3.setMaximumSize(new Dimension(70, 14));
            shippingZipLabel3.setMinimumSize(new Dimension(70, 14));
            shippingZipLabel3.setPreferredSize(new Dimension(70, 14));
        }
        // Filling the fields comes last, after the labels, mode and listeners are set up, so the
        // loaded values land in fully configured controls.
        populateFields();
    }

    private void setupDeleteListeners() {
        // One listener is shared by the billing and first shipping city fields. After a Yes
        // confirmation, it deletes the city's row by id through an ORMLite DAO created for each
        // delete. Any exception shows a message saying the city is in use.
        DeleteActionListener cityDelete = new DeleteActionListener() {
            @Override
            public void onDelete(ActionEvent e, AutosuggesterItem item) {
                if (item != null) {
                    int opt = Messages.askQuestion(dialog,
                            "Are you sure you want to delete this record?",
                            "Confirmation");
                    if (opt == JOptionPane.YES_OPTION) {
                        try {
                            Dao<StateEntity, Integer> stateDao =
                                    DaoManager.createDao(Common.connection.getConnection(),
                                            StateEntity.class);
                            stateDao.deleteById(item.getId());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Messages.showMessage(dialog, "The selected City can not be deleted. It is used in some of your documents.",
                                    "Error");
                        }
                    }
                }
            }
        };

        // Only these two city fields get a delete action. The second and third shipping city
        // fields do not.
        this.billingCityField.setDeleteActionListener(cityDelete);
        this.shippingCityField.setDeleteActionListener(cityDelete);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // A screen exactly 768 pixels tall caps both popups at 600x350. Otherwise, a 1080-pixel
        // screen gives the billing popup 600x540 and the shipping popup 600x460, from
        // (1080-160)/2.
        if (dim.height == 768) {
            this.billingCityField.setMaximumPopupSize(new Dimension(600, 350));
            this.shippingCityField.setMaximumPopupSize(new Dimension(600, 350));
        } else {
            this.billingCityField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            this.shippingCityField.setMaximumPopupSize(new Dimension(600, (dim.height - 160) / 2));
        }
    }

    /**
     * @return the client
     */
    public Client getClient() {
        // Returns the record edited or created by the dialog. Callers should check saved to know
        // whether it was stored.
        return client;
    }

    @Override
    public void setName(String name) {
        // Overrides Component.setName so that it fills the client name field, which also
        // re-evaluates the Save button through the document listener. The dialog's component name
        // is not changed.
        clientNameField.setText(name);
    }

    /**
     * Serves the billing state field's add-new action. The state dialog is seeded with the billing
     * country and city. A created state fills city, state and country, and also updates the global
     * Common.country, which initComponents of dialogs built later reads for their labels.
     */
    class AddNewStateListener implements AddNewActionListener {
        @Override
        public void onAddNew(ActionEvent e) {
            JDialogStateData stateData = new JDialogStateData(JDialogClientData.this,
                    true, Common.connection, countryField.getText(), billingCityField.getText());
            // Sets the country again after construction. A created state is then copied into the
            // three billing fields.
            stateData.setCountry(countryField.getText());
            stateData.setVisible(true);
            if (stateData.getCreatedState() != null) {
                State state = stateData.getCreatedState();
                billingCityField.setText(state.getCity());
                stateField.setText(state.getState());
                countryField.setText(state.getCountry());
                Common.country = state.getCountry();
            }
        }
    }

}
