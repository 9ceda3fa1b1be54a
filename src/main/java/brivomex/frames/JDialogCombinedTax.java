/*
 * Creates or edits a combined tax, which is a named group of two or more existing taxes picked
 * through autosuggest fields. It is saved as a new "composed" TaxEntity with one TaxCombo row per
 * component. Both constructors build the layout, register the two fixed fields in taxFields and
 * attach document listeners, and the editing constructor also loads the stored components and
 * option flags. Name, selection and option changes call updateSaveButton, which enables saving
 * once a name and two taxes are present, and updateCombinedName, which redraws the rate preview.
 * onSave computes the rate the same way, inserts the new rows, flags any edited original as
 * deleted and exposes the new tax through result.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Tax;
import brivomex.beans.TaxCombo;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * The dialog is itself the DocumentListener on the name field and on every tax field's text, so
 * typing in any of them re-evaluates the save button; result is the public field that carries the
 * saved tax out.
 */
public class JDialogCombinedTax extends JDialog implements DocumentListener {

    /**
     * One suggestion source shared by every tax field, including rows added later by addTaxField.
     */
    private SBACTaxes autosuggesterData = new SBACTaxes(true);
    /**
     * Reset to null at the start of each save attempt and set only after the new row and its links
     * are inserted; it then holds a Tax built from the new row's id, never the edited original.
     */
    public Tax result = null;
    /**
     * Null when creating. When editing it holds the group being replaced, which skips the
     * duplicate-name prompt, passes its default-tax flag to the new row and is flagged deleted
     * after a successful save.
     */
    private Tax originalTax = null;
    /**
     * Tax fields in on-screen order. The two fixed fields must be entries 0 and 1 before anything
     * reads this list, because the compounding rule takes them by position and addTaxField derives
     * the next row and label from the list size.
     */
    ArrayList<SBACPanelTextField> taxFields = new ArrayList<>();
    
    /**
     * Opens the dialog on an existing group: the name and both option boxes come from tax, and the
     * components stored for its id are selected into the fields.
     */
    public JDialogCombinedTax(java.awt.Dialog parent, boolean modal, Tax tax) {
        super(parent, modal);
        initComponents();
        this.setLocationRelativeTo(parent);
        this.titleLabel.setText("Edit Tax Group");
        this.taxFields.add(this.tax1Field);
        this.taxFields.add(this.tax2Field);
        
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.closeOnEscape(this);
        
        originalTax = tax;
        this.nameField.setText(tax.getTaxName());
        // Setting the boxes fires their item listeners. If both flags are stored as true,
        // selecting the second box clears the first through onPlusOptionChanged, and that handler
        // also redraws the preview before any tax is selected.
        this.explicitOrderCheckBox.setSelected(tax.isExplicitOrder());
        this.taxOnTaxableValueCheckBox.setSelected(tax.isTaxOnTaxableValue());
        
        try {
            // The first two components fill the fixed fields. A list shorter than two makes get
            // throw, and the catch below only prints it, so the fields that were not reached stay
            // empty.
            List<TaxEntity> combined = Tax.findComponentTaxes( Common.connection.getConnection(), Integer.valueOf(tax.getId()));
            TaxEntity tax1 = combined.get(0);
            TaxEntity tax2 = combined.get(1);
            if(null!=tax1) {
                // The item carries the entity as its payload, and updateCombinedName and onSave
                // later cast it back to TaxEntity; the second argument is the text shown in the
                // field.
                this.tax1Field.selectItem(new AutosuggesterItem(tax1.getId(), tax1.getTaxName() + " %", tax1.getTaxPercentage() + "", tax1), tax1.getTaxPercentage()+"");
            }
            if(null!=tax2) {
                this.tax2Field.selectItem(new AutosuggesterItem(tax2.getId(), tax2.getTaxName() + " %", tax2.getTaxPercentage() + "", tax2), tax2.getTaxPercentage()+"");
            }
            // Each further component needs its own row first. addTaxField appends one field, so
            // after the call the list has i + 1 entries and index i is the new field. Adding a
            // third field also clears and hides both option boxes, so a stored group of three or
            // more reopens with both options off.
            for(int i=2; i<combined.size();i++) {
                this.addTaxField((ActionEvent) null);
                
                TaxEntity taxEntity = combined.get(i);
                
                this.taxFields.get(i)
                    .selectItem(new AutosuggesterItem(taxEntity.getId(), taxEntity.getTaxName() + " %", taxEntity.getTaxPercentage() + "", taxEntity), taxEntity.getTaxPercentage() + "");
                
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        // The name listener and the fixed fields' document listeners are attached only after
        // loading, so the preview and the save button are brought up to date by hand here.
        this.updateCombinedName();
        this.addNameListener();
        this.addDocumentListeners();
        this.updateSaveButton();
        
    }
    
    /**
     * Opens an empty dialog for a new group with taxName prefilled; originalTax stays null and the
     * title keeps the text set in initComponents.
     */
    public JDialogCombinedTax(java.awt.Dialog parent, boolean modal, String taxName) {
        super(parent, modal);
        
        initComponents();
        this.setLocationRelativeTo(parent);
        this.taxFields.add(this.tax1Field);
        this.taxFields.add(this.tax2Field);
        this.nameField.setText(taxName);
        
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.closeOnEscape(this);
        
        // No preview refresh is needed yet: with no tax selected, updateCombinedName would count
        // fewer than two and leave the label unchanged.
        this.addNameListener();
        this.addDocumentListeners();
        this.updateSaveButton();
    }
    
    /**
     * Keeps the preview in step with the name. This listener runs alongside the dialog's own
     * document listener on the same document, which handles only the save button.
     */
    private void addNameListener() {
        this.nameField.getDocument().addDocumentListener(new DocumentListener(){
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateCombinedName();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateCombinedName();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateCombinedName();
            }
            
        });
    }
    
    /**
     * Rebuilds previewLabel as name, the component names in parentheses, then the rate with a
     * percent sign. The label changes only when at least two taxes count and a name is present;
     * otherwise it keeps its previous text.
     */
    private void updateCombinedName() {
        // Starting with " (" lets the trim below always remove two characters. Each name appends
        // ", ", and with no names the trim removes the opening " (" itself.
        String taxes = " (";
        BigDecimal sum = BigDecimal.ZERO;
        int ct = 0;
        
        // Plain mode adds the rate of every selected field, in list order, including fields added
        // by addTaxField.
        if(!this.taxOnTaxableValueCheckBox.isSelected()) {
            for(SBACPanelTextField tf: this.taxFields) {
                if(tf.getSbTextField().getSelectedItem() != null) {
                    TaxEntity localTax = (TaxEntity)(tf.getSbTextField().getSelectedItem().getObj());

                    sum = sum.add(localTax.getTaxPercentage());
                    taxes += localTax.getTaxName() + ", ";
                        
                    ct++;
                }
            }
        } else if(this.taxFields.size() == 2 && !this.nameField.getText().isEmpty()) {
            // Compounding needs both fields selected. If either is empty, ct is zero and the label
            // is left untouched.
            if(this.taxFields.get(0).getSbTextField().getSelectedItem() != null && this.taxFields.get(1).getSbTextField().getSelectedItem() != null) {
                TaxEntity tax1 = (TaxEntity)(this.taxFields.get(0).getSbTextField().getSelectedItem().getObj());
                TaxEntity tax2 = (TaxEntity)(this.taxFields.get(1).getSbTextField().getSelectedItem().getObj());
                
                // Tax 2 is also charged on tax 1, so the extra term is p1 × p2 / 100, rounded
                // half-up to two places. For example, 10 and 5 give 0.50, and the next line gives
                // 10 + 5 + 0.50 = 15.50. Dividing by 100 always terminates, so divide without a
                // rounding mode cannot throw here.
                BigDecimal tt = tax1.getTaxPercentage().multiply(tax2.getTaxPercentage()).divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
                sum = tax1.getTaxPercentage().add(tax2.getTaxPercentage()).add(tt).setScale(2, RoundingMode.HALF_UP);
                taxes += tax1.getTaxName() + ", " + tax2.getTaxName() + ", ";
                
                ct = 2;
            } else {
                ct = 0;
            }
        }
        
        // For example, with names A and B the text " (A, B, " becomes " (A, B" and then " (A, B):
        // ".
        taxes = taxes.substring(0, taxes.length() - 2);
        taxes += "): ";
            
        // This uses the same ct > 1 and non-empty-name rule that gates the save button.
        if(ct > 1 && !this.nameField.getText().isEmpty()) {
            String combinedTax = this.nameField.getText() + taxes + sum.toString() + " %";
            this.previewLabel.setText(combinedTax);
        }
        
        // Packing lets the dialog widen to fit a longer preview.
        this.pack();
    }

    /**
     * Builds the layout. contentPanel stacks the title, the name-and-tax grid, the options and the
     * save row in rows 0 to 3. In the grid the name takes row 0 and the tax fields start at row 1,
     * which is why addTaxField places a new field at the list size plus one.
     */
    private void initComponents() {

        outerPanel = new javax.swing.JPanel();
        borderPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        nameFieldsPanel = new javax.swing.JPanel();
        tax1Label = new javax.swing.JLabel();
        // Both fixed fields take autosuggesterData. As a field initialiser it is already set when
        // the constructor body calls this method.
        tax1Field = new SBACPanelTextField(autosuggesterData, false, false, false);
        tax2Label = new javax.swing.JLabel();
        tax2Field = new SBACPanelTextField(autosuggesterData, false, false, false);
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        optionsPanel = new javax.swing.JPanel();
        explicitOrderCheckBox = new javax.swing.JCheckBox();
        previewLabel = new javax.swing.JLabel();
        bottomSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 25), new java.awt.Dimension(0, 25), new java.awt.Dimension(0, 25));
        addTaxButton = new javax.swing.JButton();
        addButtonSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 35), new java.awt.Dimension(0, 35), new java.awt.Dimension(0, 35));
        taxOnTaxableValueCheckBox = new javax.swing.JCheckBox();
        saveButtonPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Tax Group");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        outerPanel.setBackground(new java.awt.Color(229, 235, 242));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        borderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new java.awt.GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        contentPanel.setLayout(new java.awt.GridBagLayout());

        nameFieldsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(203, 209, 213)));
        nameFieldsPanel.setLayout(new java.awt.GridBagLayout());

        tax1Label.setText("Tax 1");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        nameFieldsPanel.add(tax1Label, gridBagConstraints);

        tax1Field.setMaximumSize(new java.awt.Dimension(200, 20));
        tax1Field.setMinimumSize(new java.awt.Dimension(200, 20));
        tax1Field.setName("tfTax"); // NOI18N
        tax1Field.setPreferredSize(new java.awt.Dimension(200, 20));
        // Leaving a fixed field refreshes both the save button and the preview; the document
        // listener on its text only touches the save button.
        tax1Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFirstTaxFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        nameFieldsPanel.add(tax1Field, gridBagConstraints);

        tax2Label.setText("Tax 2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        nameFieldsPanel.add(tax2Label, gridBagConstraints);

        tax2Field.setMaximumSize(new java.awt.Dimension(200, 20));
        tax2Field.setMinimumSize(new java.awt.Dimension(200, 20));
        tax2Field.setName("tfTax"); // NOI18N
        tax2Field.setPreferredSize(new java.awt.Dimension(200, 20));
        tax2Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onSecondTaxFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        nameFieldsPanel.add(tax2Field, gridBagConstraints);

        nameLabel.setText("Combined Tax Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        nameFieldsPanel.add(nameLabel, gridBagConstraints);

        nameField.setMaximumSize(new java.awt.Dimension(200, 20));
        nameField.setMinimumSize(new java.awt.Dimension(200, 20));
        nameField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        nameFieldsPanel.add(nameField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(nameFieldsPanel, gridBagConstraints);

        optionsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(203, 209, 213)));
        optionsPanel.setLayout(new java.awt.GridBagLayout());

        // The two option boxes exclude each other, because selecting either one clears the other
        // through its item listener. Only the plus option changes the computed rate; the minus
        // option is only stored on the entity.
        explicitOrderCheckBox.setText("<html>Apply <b>Tax 2</b> on <b>(Amount-Tax1)</b></html>");
        explicitOrderCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onMinusOptionChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 1, 5, 5);
        optionsPanel.add(explicitOrderCheckBox, gridBagConstraints);

        previewLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        previewLabel.setForeground(new java.awt.Color(102, 102, 102));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        optionsPanel.add(previewLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        optionsPanel.add(bottomSpacer, gridBagConstraints);

        // ImageIcon with a plain path reads the file relative to the process's working directory;
        // a missing file gives a button without an icon.
        addTaxButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
        addTaxButton.setText("Add another tax");
        addTaxButton.setPreferredSize(new java.awt.Dimension(160, 23));
        addTaxButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onAddTaxPressed(evt);
            }
        });
        // Each press appends one more tax row through addTaxField.
        addTaxButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addTaxField(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 5, 5, 5);
        optionsPanel.add(addTaxButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        optionsPanel.add(addButtonSpacer, gridBagConstraints);

        taxOnTaxableValueCheckBox.setText("<html>Apply <b>Tax 2</b> on <b>(Amount+Tax1)</b></html>");
        taxOnTaxableValueCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onPlusOptionChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 1, 5, 5);
        optionsPanel.add(taxOnTaxableValueCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        contentPanel.add(optionsPanel, gridBagConstraints);

        saveButtonPanel.setBackground(new java.awt.Color(246, 246, 246));
        saveButtonPanel.setLayout(new java.awt.GridBagLayout());

        saveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("bSave"); // NOI18N
        // mouseClicked only reports a missing name or missing taxes. The save runs from the action
        // listener, and onSave repeats the same check itself.
        saveButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                validateSaveClick(evt);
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
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        saveButtonPanel.add(saveButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        contentPanel.add(saveButtonPanel, gridBagConstraints);

        titlePanel.setBackground(new java.awt.Color(253, 253, 253));
        titlePanel.setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Default title for a new group; the editing constructor replaces it.
        titleLabel.setText("Add Combined Tax");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        contentPanel.add(titlePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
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

    /**
     * Creates a new composed tax even when editing, and the old one is kept but flagged deleted at
     * the end. On any failure a message is shown, the dialog stays open and result stays null.
     */
    private void onSave(java.awt.event.ActionEvent evt) {
        result = null;
        int ct = 0;

        for(SBACPanelTextField sbacptf: this.taxFields) {
            if(sbacptf.getSbTextField().getSelectedItem() != null)
                ct++;
        }
        // This is the same rule as updateSaveButton: at least two selected fields and a non-empty
        // name.
        if(ct >= 2 && !this.nameField.getText().isEmpty()) {
            if(hasDuplicateTaxes(this.taxFields)) {
                Messages.showMessage(this, "<html>All selected taxes must be unique!</html>", "Error");
                return;
            }
            
            try {
                // Name clashes are checked only for new groups, because when editing the name
                // normally matches the original. Declining the prompt returns with the dialog
                // still open.
                if( (null != Tax.findByName(Common.connection.getConnection(), this.nameField.getText())) && (null == this.originalTax) ) {
                    if(Messages.askQuestion(this
                            , "<html><center>A tax with this name already exists.<br>Would you like to add another one with the same name?</center></html>"
                            , "Warning") != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }
            catch(Exception ex) {
                Messages.showMessage(this, ex.getMessage(), "Error");
                ex.printStackTrace();
                return;
            }
            
            try {
                BigDecimal sum = BigDecimal.ZERO;
                // The stored rate must match the preview: a plain sum, or the two-tax compounding
                // rule, so 10 and 5 store 15.50.
                if(!this.taxOnTaxableValueCheckBox.isSelected()) {
                    for(SBACPanelTextField sbacptf: this.taxFields) {
                        if(sbacptf.getSbTextField().getSelectedItem() != null) {
                            TaxEntity taxEntity = (TaxEntity)sbacptf.getSbTextField().getSelectedItem().getObj();
                            sum = sum.add(taxEntity.getTaxPercentage());     
                        }
                    }
                } else if(this.taxFields.size() == 2 && !this.nameField.getText().isEmpty()) {
                    TaxEntity tax1 = (TaxEntity)(this.taxFields.get(0).getSbTextField().getSelectedItem().getObj());
                    TaxEntity tax2 = (TaxEntity)(this.taxFields.get(1).getSbTextField().getSelectedItem().getObj());
                    
                    BigDecimal tt = tax1.getTaxPercentage().multiply(tax2.getTaxPercentage()).divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
                    sum = tax1.getTaxPercentage().add(tax2.getTaxPercentage()).add(tt).setScale(2, RoundingMode.HALF_UP);
                }
                
                // A DAO for TaxEntity is created for each save from the shared connection.
                Dao<TaxEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
                TaxEntity localTax = new TaxEntity();
               
                localTax.setTaxName(this.nameField.getText());
                localTax.setTaxPercentage(sum);
                localTax.setType("composed");
                localTax.setExplicitOrder(this.explicitOrderCheckBox.isSelected());
                localTax.setTaxOnTaxableValue(this.taxOnTaxableValueCheckBox.isSelected());
                
                // The replacement row keeps the original's default-tax flag; a new group leaves
                // the entity's own default.
                if(this.originalTax!=null)
                    localTax.setIsDefaultTax(this.originalTax.isDefaultTax());

                // The group row must exist before the links are inserted, since each TaxCombo
                // refers to localTax as its main tax and result is built from its id.
                dao.create(localTax);
                
                this.result = new Tax(localTax.getId());
                // Writes one link per selected field, in list order; empty extra rows are skipped.
                for(SBACPanelTextField sbacptf: this.taxFields) {
                    if(sbacptf.getSbTextField().getSelectedItem() != null) {
                        TaxEntity taxEntity = (TaxEntity)sbacptf.getSbTextField().getSelectedItem().getObj();
                        TaxCombo tc2 = new TaxCombo();
                        tc2.setComponentTax(taxEntity);
                        tc2.setMainTax(localTax);
                        tc2.insert();
                    }
                }
                
                // The original is flagged deleted only after the new row and its links are
                // inserted, so an exception earlier leaves it as it was.
                if(this.originalTax!=null) {
                    this.originalTax.setDeleted("y");
                    this.originalTax.update();
                }
            }
            catch(Exception ex) {
                Messages.showMessage(this, ex.getMessage(), "Error");
                ex.printStackTrace();
                return;
            }
            
            this.dispose();
        } else {
            Messages.showMessage(this, "<html>Please supply a name and at least two taxes.</html>", "Error");
        }
    }

    /**
     * Verifica se existem taxas duplicadas na lista de SBACPanelTextField
     * @param sbac_list - a lista de SBACPanelTextField
     * @return <code>true</code> se existem selecionados programaticamente ids de taxas duplicadas.
     */
    public static boolean hasDuplicateTaxes(List<SBACPanelTextField> sbac_list) {
        // Compares the ids of selected items and skips empty fields. For example, ids 3, 7, 3
        // return true at the third field, while 3, empty, 7 return false.
        List<Integer> usedIds = new ArrayList<>(); 
        for(SBACPanelTextField sbac: sbac_list) {
            AutosuggesterItem selectedItem = sbac.getSbTextField().getSelectedItem();
            if(selectedItem != null) {
                int id = sbac.getSbTextField().getSelectedItem().getId();
                
                if(usedIds.contains(id))
                    return true;
                
                usedIds.add(id);
            }
        }
        
        return false;
    }
    
    /**
     * Only reports a problem; it does not block onSave, which runs from the action listener and
     * repeats the same check.
     */
    private void validateSaveClick(java.awt.event.MouseEvent evt) {
        int ct = 0;

        for(SBACPanelTextField sbacptf: this.taxFields) {
            if(sbacptf.getSbTextField().getSelectedItem() != null)
                ct++;
        }

        if(ct >= 2 && !this.nameField.getText().isEmpty()) {
            return;
        } else {
            Messages.showMessage(this, "<html>Please supply a name and at least two taxes.</html>", "Error");
        }
    }

    /**
     * Focus loss refreshes both the save button and the preview, the same pair of updates used by
     * fields added later.
     */
    private void onFirstTaxFocusLost(java.awt.event.FocusEvent evt) {
        this.updateSaveButton();
        this.updateCombinedName();
    }

    private void onSecondTaxFocusLost(java.awt.event.FocusEvent evt) {
        this.updateSaveButton();
        this.updateCombinedName();
    }

    private void onAddTaxPressed(java.awt.event.MouseEvent evt) {

    }

    /**
     * Appends one tax row below the current ones. The row and label come from the list size before
     * the field is added: with two fields, the new one is labelled "Tax 3" and placed in grid row
     * 3, because row 0 holds the name. evt is not read, so the editing constructor passes null.
     */
    private void addTaxField(java.awt.event.ActionEvent evt) {
        javax.swing.JLabel label = new javax.swing.JLabel();
        label.setText("Tax " + (this.taxFields.size() + 1));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = this.taxFields.size() + 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        nameFieldsPanel.add(label, gridBagConstraints);

        SBACPanelTextField sBACPanel = new SBACPanelTextField(this.autosuggesterData, false, false, false);
        sBACPanel.setMaximumSize(new java.awt.Dimension(200, 20));
        sBACPanel.setMinimumSize(new java.awt.Dimension(200, 20));
        sBACPanel.setName("tfTax"); // NOI18N
        sBACPanel.setPreferredSize(new java.awt.Dimension(200, 20));
        sBACPanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                updateSaveButton();
                updateCombinedName();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = this.taxFields.size() + 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        nameFieldsPanel.add(sBACPanel, gridBagConstraints);

        // The new field joins the dialog's document listener, so typing in it re-checks the save
        // button; the focus listener above covers the preview.
        sBACPanel.getSbTextField().getDocument().addDocumentListener(this);

        // The field is added only after its row is computed; adding it first would shift both the
        // label and the row by one.
        this.taxFields.add(sBACPanel);

        this.pack();

        // Both options are defined for exactly two taxes, so once a third field exists they are
        // cleared and hidden, and updateCombinedName and onSave fall back to the plain sum.
        // Nothing in the dialog shows them again.
        this.explicitOrderCheckBox.setEnabled(false);
        this.explicitOrderCheckBox.setSelected(false);
        this.explicitOrderCheckBox.setVisible(false);
        this.taxOnTaxableValueCheckBox.setEnabled(false);
        this.taxOnTaxableValueCheckBox.setSelected(false);
        this.taxOnTaxableValueCheckBox.setVisible(false);
    }

    /**
     * Keeps the options exclusive. The preview is not redrawn here because this option does not
     * change the rate.
     */
    private void onMinusOptionChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == ItemEvent.SELECTED && this.taxOnTaxableValueCheckBox.isSelected())
            this.taxOnTaxableValueCheckBox.setSelected(false);
    }

    /**
     * The preview is redrawn first because this option switches between the plain and the
     * compounded rate. Clearing the other box afterwards fires onMinusOptionChanged, which does
     * nothing on deselection.
     */
    private void onPlusOptionChanged(java.awt.event.ItemEvent evt) {
        this.updateCombinedName();
        if(evt.getStateChange() == ItemEvent.SELECTED && this.explicitOrderCheckBox.isSelected())
            this.explicitOrderCheckBox.setSelected(false);
    }

    /**
     * Only the name and the fixed fields are wired here; addTaxField wires each added field
     * itself.
     */
    private void addDocumentListeners() {
        this.nameField.getDocument().addDocumentListener(this);
        this.tax1Field.getSbTextField().getDocument().addDocumentListener(this);
        this.tax2Field.getSbTextField().getDocument().addDocumentListener(this);
    }

    /**
     * Enables saving when more than one field holds a selection and the name is non-empty; a field
     * with typed text but no chosen item does not count.
     */
    private void updateSaveButton() {
        int ct = 0;
        for(SBACPanelTextField tf: this.taxFields) {
            if(tf.getSbTextField().getSelectedItem() != null) {
                ct++;
            }
        }

        this.saveButton.setEnabled(ct > 1 && !this.nameField.getText().isEmpty());
    }

    /**
     * Returns true at the first character that is neither a digit nor '.'; null and empty strings
     * return false. For example, "12.5" and "1.2.3" give false, while "12a" and "-3" give true.
     */
    public boolean containsNonNumeric(String s) {
        if(s == null)
            return false;

        for(int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i) ;
            boolean bResult = false;

            if(Character.isLetter(c))
                bResult = true;

            if(!Character.isDigit(c))
                bResult = true;

            if(bResult && c != '.')
                return true;
        }
        return false;
    }

    private javax.swing.Box.Filler addButtonSpacer;
    private javax.swing.JButton addTaxButton;
    private javax.swing.JPanel borderPanel;
    private javax.swing.Box.Filler bottomSpacer;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JCheckBox explicitOrderCheckBox;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JPanel nameFieldsPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JLabel previewLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel saveButtonPanel;
    private javax.swing.JCheckBox taxOnTaxableValueCheckBox;
    private javax.swing.JLabel tax1Label;
    private javax.swing.JLabel tax2Label;
    /**
     * These are also the first two entries of taxFields, added by both constructors right after
     * initComponents.
     */
    private brivomex.swingutils.autosuggesters.SBACPanelTextField tax1Field;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField tax2Field;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JLabel titleLabel;

    /**
     * Fired for the name field and every tax field's text. Only the save button is re-evaluated
     * here, and the preview follows through the name listener and the focus listeners.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        this.updateSaveButton();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.updateSaveButton();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.updateSaveButton();
    }
}
