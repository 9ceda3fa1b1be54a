/*
 * Collects a new city, or a state when state mode is set, and inserts it as a State record through
 * the supplied connection. The constructor builds the form, fills in the country, and chooses
 * between a free-text state field and a database-backed state suggester by whether the country
 * reads exactly "India". The same switch runs again each time the country field loses focus.
 * Document listeners on the city and country fields keep Save enabled only while both are
 * non-blank. Saving validates, checks for an existing match, inserts and disposes the dialog, and
 * callers then read the result from getCreatedState.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.State;
import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

public class JDialogCityData extends JDialog
{    
    /**
     * Assigned only after insertState returns without throwing, so it stays null after a cancel, a
     * failed validation, a duplicate or an insert error; callers can treat null as "nothing
     * saved".
     */
    State createdState; 
    SBConnection connection;
    /**
     * Changes only the wording of the messages ("state" versus "city"); the lookup and the insert
     * are identical in both modes.
     */
    private boolean stateMode = false;
       
    /**
     * Built in the constructor before initComponents because stateSuggestField is created from it;
     * reversing the two calls would hand the suggest field a null source.
     */
    private SBACStates stateSuggester;
    private JButton cancelButton;
    private JButton saveButton;
    private JLabel titleLabel;
    private JLabel cityLabel;
    private JLabel countyLabel;
    private JLabel stateLabel;
    private JLabel countryLabel;
    private JLabel stateCodeLabel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JPanel formPanel;
    private JPanel outerPanel;
    private JPanel borderPanel;
    private JPanel titlePanel;
    private JTextField cityField;
    private JTextField countryField;
    private JTextField countyField;
    private JTextField stateField;
    private JLabel indiaStateLabel;
    private SBACPanelTextField stateSuggestField;
    private JTextField stateCodeField;
    
    public JDialogCityData(Dialog parent, boolean modal, SBConnection sbConnection, String country) {
        super(parent, modal);
        connection = sbConnection;
        stateSuggester = new SBACStates(sbConnection);
        initComponents();
        setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.closeOnEscape(this);
        // Cancel is hidden, so the user leaves the dialog with Escape (set up just above) or the
        // window's close button.
        cancelButton.setVisible(false);
        countryField.setText(country);
        // The test runs on the field's text after setText and is an exact, case-sensitive match,
        // so "india" or "India " keeps the free-text state field.
        boolean india = "India".equals(countryField.getText());
        indiaStateLabel.setVisible(india);
        stateSuggestField.setVisible(india);
        stateLabel.setVisible(!india);
        stateField.setVisible(!india);
        // In India mode the state code is read-only because onStateFocusLost copies it from the
        // chosen suggestion; elsewhere the user types it.
        stateCodeField.setEditable(!india);

        // Add document listeners to enable/disable save button dynamically
        addDocumentListeners();
        // Initial state of save button
        updateSaveButtonState();

        // Packed again after the visibility changes so the dialog is sized to the rows that are
        // actually shown.
        pack();
    }

    /** Builds the dialog's components and layout. */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        formPanel = new JPanel();
        cityLabel = new JLabel();
        countyLabel = new JLabel();
        stateLabel = new JLabel();
        cityField = new JTextField();
        countyField = new JTextField();
        stateField = new JTextField();
        countryLabel = new JLabel();
        countryField = new JTextField();
        stateCodeLabel = new JLabel();
        stateCodeField = new JTextField();
        stateSuggestField = new SBACPanelTextField(stateSuggester,false,false);
        indiaStateLabel = new JLabel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        titlePanel = new JPanel();
        titleLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add New City");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        formPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        formPanel.setLayout(new GridBagLayout());

        cityLabel.setText("City");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(cityLabel, gridBagConstraints);

        countyLabel.setText("County");
        // The label depends on the global Common.country, not on the country passed to this
        // dialog. When it is "United Kingdom" the captions swap, so row 1 reads "State" and rows 2
        // and 3 read "County".
        countyLabel.setText(Common.country.equals("United Kingdom") ? "State" : "County");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(countyLabel, gridBagConstraints);

        stateLabel.setText("State");
        stateLabel.setText(Common.country.equals("United Kingdom") ? "County" : "State");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // Row 2 holds the free-text state pair and row 3 the suggester pair; the constructor and
        // onCountryFocusLost keep exactly one of the two pairs visible.
        formPanel.add(stateLabel, gridBagConstraints);

        cityField.setName("tfCity");
        cityField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(cityField, gridBagConstraints);

        countyField.setName("tfCounty");
        countyField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(countyField, gridBagConstraints);

        stateField.setName("tfState");
        stateField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(stateField, gridBagConstraints);

        countryLabel.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(countryLabel, gridBagConstraints);

        countryField.setPreferredSize(new Dimension(250, 20));
        // Leaving the country field re-runs the India check, so the state widgets follow edits to
        // the country.
        countryField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onCountryFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(countryField, gridBagConstraints);

        stateCodeLabel.setText("State Code");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(stateCodeLabel, gridBagConstraints);

        stateCodeField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(stateCodeField, gridBagConstraints);

        stateSuggestField.setMinimumSize(new Dimension(230, 20));
        stateSuggestField.setName("tfState");
        stateSuggestField.setPreferredSize(new Dimension(250, 20));
        // Leaving the suggester copies the chosen state's code into the state code field.
        stateSuggestField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onStateFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(stateSuggestField, gridBagConstraints);

        indiaStateLabel.setText("State");
        indiaStateLabel.setText(Common.country.equals("United Kingdom") ? "County" : "State");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(indiaStateLabel, gridBagConstraints);

        // contentPanel stacks the title (row 0), the form (row 1) and the buttons (row 2); it sits
        // inside borderPanel, which sits inside outerPanel with a 15-pixel margin.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        contentPanel.add(formPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save");
        saveButton.setName("bSave");
        // onSaveMouseClicked only acts while the button is disabled, where it shows the
        // missing-field message in place of a save.
        saveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onSaveMouseClicked(evt);
            }
        });
        saveButton.addActionListener(new ActionListener() {
            @Override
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
        cancelButton.setName("bCancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        titleLabel.setText("City Information");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(titlePanel, gridBagConstraints);

        borderPanel.add(contentPanel, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    /**
     * Disposes without touching createdState, so getCreatedState still returns null.
     */
    private void onCancel(ActionEvent evt)
    {
        dispose();
    }

    /**
     * Reads all fields, requires city and country (and, in India mode, a state), rejects an
     * existing entry, then inserts. The dialog is left open after a validation failure, a
     * duplicate or a lookup error so the user can correct the input. It is disposed after the
     * insert whether that succeeds or fails.
     */
    private void onSave(ActionEvent evt)
    {
        String city = cityField.getText();
        String county = countyField.getText();
        String country = countryField.getText();
        boolean india = "India".equals(country);
        // In India mode the state comes from the suggester's text; otherwise it comes from the
        // free-text field, which is hidden in that mode.
        String state = india ? stateSuggestField.getText() : stateField.getText();
        String stateCode = stateCodeField.getText();

        // Repeats the rule that also controls the button's enabled state, so the check holds
        // however this action is triggered.
        if (city == null || city.trim().isEmpty() || country == null || country.trim().isEmpty()) {
            Messages.showMessage(this,
                                 "<html>Please make sure you have provided a <b>City</b> and a <b>Country</b></html>",
                                 "Error");
            return;
        }
        // A state is mandatory only for India; in other countries a blank state is accepted and
        // stored.
        if (india && (state == null || "".equals(state.trim()))) {
            Messages.showMessage(this, "<html>Please make sure you have chose a <b>State</b> </html>", "Error");
            return;
        }
        try {
            // The match is on state, county and city only, so country and state code are not part
            // of the lookup. A row with the same three values under another country is still
            // reported as existing.
            if (State.findEntity(this.connection.getConnection(), state, county, city) != null) {
                Messages.showMessage(this, "This " + (stateMode ? "state" : "city") + " already exists!", "Error");
                return;
            }
        } catch (SQLException ex) {
            Messages.showMessage(this,
                                 "There was a problem in saving the " + (stateMode ? "state" : "city") + ": " +
                                     ex.getMessage(),
                                 "Error");
            return;
        }

        State newState = new State();
        // Only city and country are trimmed. County, state and state code are stored exactly as
        // typed.
        newState.setCity(city.trim());
        newState.setCounty(county);
        newState.setState(state);
        newState.setCountry(country.trim());
        newState.setStateCode(stateCode);
        // The TIN is copied only when a suggestion was actually picked. A state typed into the
        // suggester without choosing an item leaves the TIN unset.
        if (india) {
            AutosuggesterItem selectedItem = this.stateSuggestField.getSbTextField().getSelectedItem();
            if (selectedItem != null && selectedItem.getObj() != null) {
                StateEntity aux = (StateEntity) selectedItem.getObj();
                newState.setTin(aux.getTin());
            }
        }
        try {
            State.insertState(this.connection.getConnection(), newState);
            createdState = newState; // Capture the created object   
           
            Messages.showTickMessage(this, "The " + (stateMode ? "state" : "city") + " was successfully saved!", "Save City");
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showMessage(this,
                                 "There was a problem in saving the " + (stateMode ? "state" : "city") + ": " +
                                     ex.getMessage(),
                                 "Error");
        }
        // Reached after both a successful and a failed insert, but not after the early returns
        // above.
        dispose();
    }

    /**
     * Explains why a click did nothing. A disabled button fires no action, so this repeats the
     * city and country message when either one is blank.
     */
    private void onSaveMouseClicked(MouseEvent evt)
    {
        if (!saveButton.isEnabled()) {
            String city = cityField.getText();
            String country = countryField.getText();
            if (city == null || city.trim().isEmpty() || country == null || country.trim().isEmpty()) {
                Messages.showMessage(this, "<html>Please make sure you have provided a <b>City</b> and a <b>Country</b></html>", "Error");
            }
        }
    }

    /**
     * Copies the code of the picked suggestion into the read-only state code field. The item's
     * payload is cast to StateEntity, so the suggester must supply that type. If nothing is
     * picked, the code field keeps its previous text.
     */
    private void onStateFocusLost(FocusEvent evt) {
        AutosuggesterItem selectedItem = this.stateSuggestField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            StateEntity aux = (StateEntity) selectedItem.getObj();
            stateCodeField.setText(aux.getStateCode());
        }
    }

    /**
     * Mirrors the constructor's visibility switch. It runs only on focus loss, so typing "India"
     * shows the suggester once the user leaves the field. onSave recomputes the India test from
     * the text itself and does not rely on this.
     */
    private void onCountryFocusLost(FocusEvent evt)
    {
        boolean india = "India".equals(countryField.getText());
        indiaStateLabel.setVisible(india);
        stateSuggestField.setVisible(india);
        stateLabel.setVisible(!india);
        stateField.setVisible(!india);
        stateCodeField.setEditable(!india);
    }

    /**
     * Null unless the last save inserted a row; meant to be read after the dialog closes.
     */
    public State getCreatedState() {
        return createdState;
    }

     /**
      * Watches only city and country, the two fields that decide whether Save is enabled. All
      * three callbacks re-evaluate, so typing, deleting and attribute changes are all covered.
      */
     private void addDocumentListeners() {
        cityField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent evt) {
                updateSaveButtonState();
            }
            @Override
            public void removeUpdate(DocumentEvent evt) {
                updateSaveButtonState();
            }
            @Override
            public void changedUpdate(DocumentEvent evt) {
                updateSaveButtonState();
            }
        });

       
        countryField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent evt) {
                updateSaveButtonState();
            }
            @Override
            public void removeUpdate(DocumentEvent evt) {
                updateSaveButtonState();
            }
            @Override
            public void changedUpdate(DocumentEvent evt) {
                updateSaveButtonState();
            }
        });

         
    }

    /**
     * Enables Save only when both fields have non-whitespace text. For example, a city of "  "
     * trims to empty and disables the button even if the country is "India".
     */
    private void updateSaveButtonState() {
        String city = cityField.getText();
      
        String country = countryField.getText();

        if (city == null || city.trim().isEmpty() || 
             country == null || country.trim().isEmpty()) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    // Pre-fills the country field
    public void setCountry(String country) {
        // setText fires the document listener, so Save's state updates. Focus does not move,
        // though, so the India visibility switch is not re-run by this call.
        countryField.setText(country);
    }

    public void setCity(String city) {
        cityField.setText(city);
    }


    /**
     * Affects only the wording of later messages, so it must be called before the user saves to
     * take effect.
     */
    public void setStateAdd(boolean stateAdd) 
    {
        stateMode = stateAdd;
    }
}
