/*
 * Lets the user edit the company's GSTIN and taxation type held in the shared
 * Common.companyDetails object. The constructor builds the form, prefills both fields from that
 * object and packs the dialog. Save writes the text and the selected option index back, calls
 * update() on the object and disposes; Cancel or closing the window only disposes. Callers learn
 * the outcome through isSaved, which becomes true only after update() returns without throwing.
 */
package brivomex.frames;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.CompanyDetails;
import brivomex.util.SBSwingUtils;

/**
 * Taxation type is stored as the index of the chosen entry in CompanyDetails.taxationTypeOptions,
 * so that array's order defines the stored values.
 */
public class JDialogChooseTaxationType extends JDialog {

    private JButton cancelButton;
    private JButton saveButton;
    /**
     * Raw JComboBox whose model wraps CompanyDetails.taxationTypeOptions; its selected index is
     * what gets saved.
     */
    private JComboBox taxationTypeBox;
    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JPanel formPanel;
    private JPanel gstinPanel;
    private JPanel headerPanel;
    private JPanel outerPanel;
    private JLabel gstinLabel;
    /**
     * Prefilled with the current GSTIN and saved exactly as typed, with no trimming or format
     * check here.
     */
    private JTextField gstinField;
    private JLabel headerLabel;
    private JLabel taxationTypeLabel;

    /** Did the user save? */
    private boolean saved;

    /**
     * Reads Common.companyDetails, so that object must be set before the dialog is built.
     */
    public JDialogChooseTaxationType(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must come first; the lines below use the components it creates.
        initComponents();
        this.setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        // A null GSTIN leaves the field empty, since setText(null) on a Swing text component
        // clears it.
        gstinField.setText(Common.companyDetails.getGstin());
        // The selection starts at the type the company currently has; an unset (null or -1) type
        // starts at the first option.
        Integer taxationType = Common.companyDetails.getTaxationType();
        taxationTypeBox.setSelectedIndex(taxationType != null && taxationType >= 0
                && taxationType < taxationTypeBox.getItemCount() ? taxationType : 0);
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        formPanel = new JPanel();
        gstinPanel = new JPanel();
        gstinLabel = new JLabel();
        gstinField = new JTextField();
        taxationTypeLabel = new JLabel();
        taxationTypeBox = new JComboBox();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        headerPanel = new JPanel();
        headerLabel = new JLabel();

        // Closing through the window frame disposes without saving, leaving saved false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Choose the company taxation type");
        setMinimumSize(new java.awt.Dimension(356, 256));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        outerPanel.setBackground(new java.awt.Color(229, 235, 242));
        outerPanel.setMinimumSize(new java.awt.Dimension(356, 256));
        outerPanel.setPreferredSize(new java.awt.Dimension(356, 256));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        borderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        borderPanel.setMinimumSize(new java.awt.Dimension(300, 200));
        borderPanel.setPreferredSize(new java.awt.Dimension(300, 200));
        borderPanel.setLayout(new java.awt.GridBagLayout());

        formPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        formPanel.setMinimumSize(new java.awt.Dimension(300, 200));
        formPanel.setPreferredSize(new java.awt.Dimension(300, 200));
        formPanel.setLayout(new java.awt.GridBagLayout());

        gstinPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(203, 209, 213)));
        gstinPanel.setMinimumSize(new java.awt.Dimension(296, 134));
        gstinPanel.setPreferredSize(new java.awt.Dimension(296, 134));
        gstinPanel.setLayout(new java.awt.GridBagLayout());

        // gstinPanel is a two-column grid: labels in column 0, the field and the combo box in
        // column 1, on rows 0 and 1.
        gstinLabel.setText("GSTIN");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gstinPanel.add(gstinLabel, gridBagConstraints);

        gstinField.setMinimumSize(new java.awt.Dimension(140, 20));
        gstinField.setPreferredSize(new java.awt.Dimension(140, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gstinPanel.add(gstinField, gridBagConstraints);

        taxationTypeLabel.setText("Taxation Type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gstinPanel.add(taxationTypeLabel, gridBagConstraints);

        // The order of items here must match the integer stored by onSave, because the index, not
        // the text, is persisted.
        taxationTypeBox.setModel(new javax.swing.DefaultComboBoxModel(CompanyDetails.taxationTypeOptions));
        taxationTypeBox.setMinimumSize(new java.awt.Dimension(140, 20));
        taxationTypeBox.setPreferredSize(new java.awt.Dimension(140, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gstinPanel.add(taxationTypeBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        formPanel.add(gstinPanel, gridBagConstraints);

        buttonPanel.setBackground(new java.awt.Color(246, 246, 246));
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        // The icon path is relative to the working directory, as in the other dialogs.
        saveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("buttonSave"); // NOI18N
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSave(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        // Save carries weightx 0.1 and Cancel none, so spare width goes to the first column; with
        // both anchored east, the two buttons sit together at the right.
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
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        formPanel.add(buttonPanel, gridBagConstraints);

        headerPanel.setBackground(new java.awt.Color(253, 253, 253));
        headerPanel.setMinimumSize(new java.awt.Dimension(270, 25));
        headerPanel.setPreferredSize(new java.awt.Dimension(270, 25));
        headerPanel.setLayout(new java.awt.GridBagLayout());

        headerLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        headerLabel.setText("Choose the company taxation type");
        headerLabel.setMaximumSize(new java.awt.Dimension(500, 300));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        headerPanel.add(headerLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // headerPanel is added last, but gridy 0 places it above the form row and the button row.
        formPanel.add(headerPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        borderPanel.add(formPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        outerPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    /** Method for action to be performed when cancel button is pressed */
    private void onCancel(ActionEvent evt) {
        // Leaves companyDetails untouched and saved false.
        dispose();
    }

    /** Method for action to be performed when save button is pressed */
    private void onSave(ActionEvent evt) {
        try {
            //Save the changes
            CompanyDetails companyDetails = Common.companyDetails;
            // companyDetails is the same object as Common.companyDetails, so these setters change
            // the shared instance before update() runs.
            companyDetails.setGstin(gstinField.getText());
            // Stores the combo index; choosing the second option saves 1, and the constructor maps
            // it back to the same entry by index.
            companyDetails.setTaxationType(taxationTypeBox.getSelectedIndex());
            // If update() throws, the catch shows the message, saved stays false and the dialog
            // stays open for another try or Cancel; the values set above remain in the shared
            // object.
            companyDetails.update();

            //Update instance
            Common.companyDetails = companyDetails;

            // Set only after update() succeeds, just before dispose.
            saved = true;
            dispose();
        } catch (Exception e) {
            Messages.showMessage(this, "Unable update company details. Error: " + e.getMessage(), "Error");
        }
    }

    /** Did the user save? */
    public boolean isSaved() {
        // False until a save succeeds. For a modal dialog, setVisible(true) returns after dispose,
        // so a caller can check this right after showing it.
        return saved;
    }
}
