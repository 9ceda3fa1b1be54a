/*
 * A Swing dialog that takes a state (or county) name and a country, then inserts a new State
 * record through the given connection. The constructor builds the layout, applies the shared text
 * and focus styling, fills in the country and keeps the city. It then attaches document listeners
 * so the Save button is enabled only while both fields hold non-blank text. On Save the input is
 * checked again, and a lookup by state and country rejects duplicates. A successful insert is kept
 * for getCreatedState, which callers read once the dialog has closed.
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
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.State;
import brivomex.db.SBConnection;
import brivomex.util.SBSwingUtils;

public class JDialogStateData extends JDialog {
    /**
     * Null until insertState returns without throwing, so it stays null after Cancel, a window
     * close or a failed insert.
     */
    private State createdState;
    private SBConnection connection;
    /**
     * Not shown in the form; it is only copied onto the new State in onSave.
     */
    private String city;

    public JDialogStateData(Dialog parent, boolean modal, SBConnection sbConnection, String country, String city) {
        super(parent, modal);

        this.connection = sbConnection;

        // Must run first, because every component field is null until initComponents assigns it.
        this.initComponents();

        this.setLocationRelativeTo(parent);

        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);

        // The listeners are not attached yet, so this setText does not update Save; the explicit
        // updateSaveButton call below sets the initial state. For example, a country of "France"
        // with an empty state field leaves Save disabled.
        this.countryField.setText(country);
        this.city = city;

        this.addDocumentListeners();
        this.updateSaveButton();

        this.pack();
    }

    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        formPanel = new JPanel();
        fieldsPanel = new JPanel();
        stateLabel = new JLabel();
        stateField = new JTextField();
        countryLabel = new JLabel();
        countryField = new JTextField();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        headerPanel = new JPanel();
        infoLabel = new JLabel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Add New State");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        formPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        formPanel.setLayout(new GridBagLayout());

        fieldsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        fieldsPanel.setLayout(new GridBagLayout());

        stateLabel.setText("State");
        // Overrides the text set just above. It shows "County" only when Common.country equals
        // "United Kingdom", and Common.country must be non-null because equals is called on it.
        stateLabel.setText(Common.country.equals("United Kingdom") ? "County" : "State");

        // The fields sit in rows 2 and 5. GridBagLayout gives unused row indices no height, so the
        // gaps add no space.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(stateLabel, gridBagConstraints);

        stateField.setName("tfState");
        stateField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(stateField, gridBagConstraints);

        countryLabel.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(countryLabel, gridBagConstraints);

        countryField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(countryField, gridBagConstraints);

        // formPanel stacks the header in row 0, the fields in row 1 and the buttons in row 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        formPanel.add(fieldsPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save");
        saveButton.setName("bSave");
        // A disabled JButton fires no ActionEvent but still gets mouse events. This listener lets
        // a click on a disabled Save explain why nothing happened, while an enabled Save goes
        // through the action listener to onSave.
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
        // The weight takes up the spare width, and the EAST anchor pushes Save right, next to
        // Cancel.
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
        formPanel.add(buttonPanel, gridBagConstraints);

        headerPanel.setBackground(new Color(253, 253, 253));
        headerPanel.setLayout(new GridBagLayout());

        infoLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        infoLabel.setText(("State Information"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(infoLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        formPanel.add(headerPanel, gridBagConstraints);

        borderPanel.add(formPanel, new GridBagConstraints());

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
     * Closes without touching createdState, so getCreatedState returns null.
     */
    private void onCancel(ActionEvent evt) {
        this.dispose();
    }

    private void onSave(ActionEvent evt) {
        String country = countryField.getText();
        String state = stateField.getText();

        // Whitespace-only input counts as empty; for example, "  " trims to "". The dialog stays
        // open so the user can correct it.
        if (state == null || state.trim().isEmpty() || country == null || country.trim().isEmpty()) {
            Messages.showMessage(this, "<html>Please make sure you have provided a <b>State</b> and a <b>Country</b></html>", "Error");
            return;
        }

        try {
            // Duplicates are judged by state and country only, not by city. On a match the dialog
            // stays open for editing.
            if (State.findByStateCountry(connection.getConnection(), state, country) != null) {
                Messages.showMessage(this, "This state already exists!", "Error");
                return;
            }
        } catch (SQLException ex) {
            Messages.showMessage(this, "There was a problem in saving the state: " + ex.getMessage(), "Error");
            return;
        }

        // Built only after both checks pass, with the city taken from the constructor.
        State s = new State();
        s.setCity(city);
        s.setState(state);
        s.setCountry(country);

        try {
            State.insertState(connection.getConnection(), s);
            // Assigned only after the insert succeeds, so a failed insert never exposes a State
            // that was not stored.
            this.createdState = s;

            Messages.showTickMessage(this, "The state was successfully saved!", "Save State");
        } catch (Exception ex) {
            ex.printStackTrace();

            Messages.showMessage(this, "There was a problem in saving the state: " + ex.getMessage(), "Error");
        }

        // Reached both after a successful insert and after a failed one. Only the validation,
        // duplicate and lookup-failure paths return before this and keep the dialog open.
        this.dispose();
    }

    /**
     * Does something only while Save is disabled. When Save is enabled, the action listener
     * handles the click, so the message is never shown twice.
     */
    private void onSaveMouseClicked(MouseEvent evt) {
        if (!this.saveButton.isEnabled()) {
            String state = stateField.getText();
            String country = countryField.getText();
            
            if (state == null || state.trim().isEmpty() || country == null || country.trim().isEmpty()) {
                Messages.showMessage(this, "<html>Please make sure you have provided a <b>State</b> and a <b>Country</b></html>", "Error");
            }
        }
    }

    /**
     * Meant to be read after the dialog is disposed. It is non-null only if the insert succeeded.
     */
    public State getCreatedState() {
        return createdState;
    }

    /**
     * Any insert, remove or attribute change in either field re-evaluates Save, so typing, pasting
     * and programmatic setText all keep it current.
     */
    private void addDocumentListeners() {
        stateField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) {
                updateSaveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent event) {
                updateSaveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent event) {
                updateSaveButton();
            }
        });

        countryField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) {
                updateSaveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent event) {
                updateSaveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent event) {
                updateSaveButton();
            }
        });
    }

    /**
     * Enables Save only when both trimmed texts are non-empty. For example, a state of " " with a
     * country of "Spain" disables it, and "Kent" with "United Kingdom" enables it.
     */
    private void updateSaveButton() {
        String state = stateField.getText();
        String country = countryField.getText();

        if (state == null || state.trim().isEmpty() || country == null || country.trim().isEmpty()) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    /**
     * The listeners are already attached after construction, so this setText also refreshes the
     * Save button.
     */
    public void setCountry(String country) {
        this.countryField.setText(country);
    }

    /**
     * Like setCountry, this goes through the document listener and updates Save to match the new
     * text.
     */
    public void setState(String state) {
        this.stateField.setText(state);
    }

    /**
     * Component fields are declared here but are only assigned in initComponents.
     */
    private JLabel countryLabel;
    private JTextField countryField;

    private JPanel buttonPanel;
    private JPanel formPanel;
    private JPanel fieldsPanel;
    private JPanel outerPanel;
    private JPanel borderPanel;
    private JPanel headerPanel;
    private JButton cancelButton;
    private JButton saveButton;
    private JLabel infoLabel;
    private JLabel stateLabel;
    private JTextField stateField;
}
