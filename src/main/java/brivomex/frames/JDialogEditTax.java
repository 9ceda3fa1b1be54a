/*
 * Shows a dialog for editing one tax's name and percentage, and saves an edit as a new tax row
 * instead of changing the old one. Saving creates the new row and points every product from the
 * old tax id to the new one. It then marks the old row deleted and reloads the cess taxes and
 * default tax kept in Common. The constructors fill the fields from the given Tax, decide whether
 * the name may be edited, and wire listeners so Save is enabled only while both fields hold
 * non-blank text. Callers read savedTax, which stays null unless a save got that far, or call
 * getTax.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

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
import brivomex.beans.Tax;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.util.SBSwingUtils;

public class JDialogEditTax extends JDialog {

    /**
     * The tax being edited; after a save it is replaced by the new row, so getTax reports the
     * current row.
     */
    Tax originalTax = null;
    /**
     * Cleared at the start of every save attempt and set only once the new row exists and products
     * have been moved to it.
     */
    public Tax savedTax = null;
    private JButton saveButton;
    private JLabel titleLabel;
    private JLabel taxNameLabel;
    private JLabel percentSignLabel;
    private JLabel taxPercentageLabel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JPanel fieldsPanel;
    private JPanel outerPanel;
    private JPanel borderPanel;
    private JPanel titlePanel;
    private JTextField taxNameField;
    private JTextField taxPercentageField;

    /**
     * Needs a non-null tax with a non-null percentage, and initComponents must run first because
     * it creates the fields used below. Layout comes next, then the pack inside initComponents,
     * which sizes the dialog before it is centred on the parent.
     */
    public JDialogEditTax(Frame parent, boolean modal, Tax tax) {
        super(parent, modal);
        initComponents();
        this.setLocationRelativeTo(parent);
        originalTax = tax;
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.restrictToNumeric(taxPercentageField, 3);
        taxNameField.setText(tax.getTaxName());
        taxPercentageField.setText(tax.getTaxPercentage().toString());
        boolean enabled;
        // The name of the GST rate cannot be changed while GST is activated
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            // Only a tax named exactly "GST rate" (case-sensitive) gets a read-only name while the
            // flag reads "true".
            enabled = !"GST rate".equals(tax.getTaxName());
        } else
        // Otherwise the names of the two taxes held in Common cannot be changed
        {  
            // This branch reads the ids of Common.secondTax and Common.thirdTax, so both must be
            // set whenever the GST flag is not "true".
            enabled = (tax.getId() != Common.secondTax.getId() && tax.getId() != Common.thirdTax.getId());
        }
        taxNameField.setEnabled(enabled);
        // Listeners are added after the fields are filled, so the explicit call below sets the
        // starting state of Save.
        addDocumentListeners();
        updateSaveButtonState();
    }

    /**
     * Same steps as the Frame constructor, for opening the editor from another dialog.
     */
    public JDialogEditTax(Dialog parent, boolean modal, Tax tax) {
        super(parent, modal);
        initComponents();
        this.setLocationRelativeTo(parent);
        originalTax = tax;
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.restrictToNumeric(taxPercentageField, 3);
        taxNameField.setText(tax.getTaxName());
        taxPercentageField.setText(tax.getTaxPercentage().toString());
        boolean enabled;
        // The name of the GST rate cannot be changed while GST is activated
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            enabled = !"GST rate".equals(tax.getTaxName());
        } else
        // Otherwise the names of the two taxes held in Common cannot be changed
        {  
            enabled = (tax.getId() != Common.secondTax.getId() && tax.getId() != Common.thirdTax.getId());
        }
        taxNameField.setEnabled(enabled);
        addDocumentListeners();
        updateSaveButtonState();
    }

    /**
     * Nests outerPanel, borderPanel and contentPanel; contentPanel stacks the title in row 0, the
     * fields in row 1 and the buttons in row 2.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        fieldsPanel = new JPanel();
        taxNameLabel = new JLabel();
        taxNameField = new JTextField();
        taxPercentageLabel = new JLabel();
        taxPercentageField = new JTextField();
        percentSignLabel = new JLabel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        titlePanel = new JPanel();
        titleLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Edit Tax");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        fieldsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        fieldsPanel.setLayout(new GridBagLayout());

        taxNameLabel.setText("Tax Name");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxNameLabel, gridBagConstraints);

        taxNameField.setName("tfCity");
        taxNameField.setPreferredSize(new java.awt.Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxNameField, gridBagConstraints);

        taxPercentageLabel.setText("Tax Percentage");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxPercentageLabel, gridBagConstraints);

        taxPercentageField.setPreferredSize(new java.awt.Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxPercentageField, gridBagConstraints);

        percentSignLabel.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        fieldsPanel.add(percentSignLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        contentPanel.add(fieldsPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        // The path is resolved against the working directory, and a missing file leaves the button
        // with no visible icon rather than throwing.
        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("bSave");
        // A mouse click fires both listeners, and the mouse one only warns without stopping the
        // save; keyboard activation fires only the action listener.
        saveButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                checkMandatoryFields(evt);
            }
        });
        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                saveTax(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The nonzero weight lets the single cell take the panel's width, so the EAST anchor
        // pushes Save to the right edge.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Tax Information");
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
     * Runs the checks in order: allowed characters, range, then a duplicate name; any warning
     * keeps the dialog open with nothing written.
     */
    private void saveTax(ActionEvent evt) {
        savedTax = null;
        try {
            // Rejects text such as "12a", "-5" or "1e2"; "1.2.3" passes this check but makes the
            // BigDecimal constructor throw, which the outer catch reports.
            if (isInvalidPercentage(taxPercentageField.getText())) {
                Messages.showWarningMessage(this, "Please supply a number between 0 and 100!", "Warning");
                taxPercentageField.requestFocus();
                taxPercentageField.selectAll();
            } else {
                BigDecimal percentage = new BigDecimal(taxPercentageField.getText());
                // The bounds are inclusive, and since a minus sign was already rejected, only
                // values above 100 such as "150" reach this warning.
                if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                    Messages.showWarningMessage(this, "The percentage must be between 1 and 100!", "Warning");
                    taxPercentageField.requestFocus();
                    taxPercentageField.selectAll();
                } else if (taxNameField.getText().equals(originalTax.getTaxName()) || (null == Tax.findByName(Common.connection.getConnection(), taxNameField.getText())
                || Messages.askQuestion(this, "<html><center>A tax with this name already exists.<br>Would you like to add another one with the same name?</center></html>", "Warning") == 0)) {
                    Tax newTax = new Tax();
                    newTax.setTaxName(taxNameField.getText());
                    newTax.setTaxPercentage(new BigDecimal(taxPercentageField.getText()));
                    // The new row keeps the old row's default flag, so the default tax check below
                    // follows it.
                    newTax.setIsDefaultTax(originalTax.isDefaultTax());
                    newTax.create();
                    // Point the products that used the old tax to the new one
                    try {
                        // Runs as one UPDATE setting tax_id to the new id where it equals the old
                        // id. It has to come after create(), because the new id only exists once
                        // the row is created.
                        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
                        UpdateBuilder<ProductEntity, Integer> updateBuilder = productDao.updateBuilder();
                        updateBuilder.updateColumnValue("tax_id", newTax.getId());
                        updateBuilder.where().eq("tax_id", originalTax.getId());
                        updateBuilder.update();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Rethrown so the outer handler shows the error; by then the new tax row
                        // has already been created.
                        throw ex;
                    }
                    // The old row is only marked with "y" after products move off it, so products
                    // keep a tax id that still points at a row.
                    originalTax.setDeleted("y");
                    originalTax.update();
                    originalTax = newTax;
                    savedTax = newTax;
                    // Reload the taxes held in Common; a company without the cess taxes (GST) holds
                    // null for them, and the default follows the new row.
                    TaxEntity cess = Tax.findEducationCess(Common.connection.getConnection());
                    Common.secondTax = cess == null ? null : new Tax(cess);
                    cess = Tax.findSheCess(Common.connection.getConnection());
                    Common.thirdTax = cess == null ? null : new Tax(cess);
                    // The default is replaced only when the edited tax was the default; otherwise
                    // Common.defaultTax is left as it was.
                    if (newTax.isDefaultTax()) {
                        Common.defaultTax = new Tax(newTax.getId());
                    }
                    // Reached only on a full save; any warning or exception leaves the dialog open
                    // for another try.
                    this.dispose();
                }
            }
        } catch (Exception e) {
            // Catches database errors and number parse failures alike, showing the exception
            // message after the fixed prefix.
            Messages.showMessage(this, "Error adding record: " + e.getMessage(), "Error");
        }
    }

    /**
     * Tests raw emptiness without trimming, so a name of spaces passes here even though
     * updateSaveButtonState treats it as blank.
     */
    private void checkMandatoryFields(MouseEvent evt) {
        if (taxNameField.getText().isEmpty() || taxPercentageField.getText().isEmpty()) {
            Messages.showWarningMessage(this, "The fields \"Tax Name\" and \"Tax Percentage\" are mandatory!", "Warning");
        }
    }

    /**
     * Each insert, removal or attribute change in either field recomputes the Save state, whether
     * it comes from typing or from setText.
     */
    private void addDocumentListeners() {
        taxNameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }
        });
        taxPercentageField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }
        });
    }

    /**
     * Trims before testing, so "  " counts as empty; for example, a name "VAT" with percentage ""
     * leaves Save disabled.
     */
    private void updateSaveButtonState() {
        String taxname = taxNameField.getText();
        String taxvalue = taxPercentageField.getText();
        if (taxname == null || taxname.trim().isEmpty() || taxvalue == null || taxvalue.trim().isEmpty()) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    /**
     * Returns true at the first character that is neither a digit nor '.', so the letter test
     * never changes the result; null and "" return false, "12.5" gives false and "12,5" gives
     * true.
     */
    public boolean isInvalidPercentage(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean bResult = false;
            if (Character.isLetter(c)) {
                bResult = true;
            }
            if (!Character.isDigit(c)) {
                bResult = true;
            }
            if (bResult && c != '.') {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the tax passed in, or the newly created tax after a save has reached that point.
     */
    public Tax getTax() {
        return originalTax;
    }
}
