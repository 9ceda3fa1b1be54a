/*
 * Shows an options dialog for the document being issued and hands the choices back through getters
 * that read the controls directly. Each constructor calls the Swing super constructor and then
 * initDialog. initDialog builds the widgets, applies the round-off and whole-quantity choices, and
 * shows the transport panel and per-item discount box only when transportMode was set beforehand.
 * The full constructor then fills the transport controls and calls updateTransportFields, so the
 * fields' enabled state matches the checkbox. Only the Save button sets the saved flag before
 * disposing the window, so closing the window without Save leaves it false and callers must test
 * isSaved() first.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.beans.Invoice;
import brivomex.util.SBSwingUtils;

/**
 * Options of the document being issued: rounding of the total, whole quantities and, for bills,
 * the transport details and inline discounts. Nothing is stored here: the caller copies the values
 * back into its own fields when isSaved() is true.
 */
public class JDialogDocumentOptions extends JDialog {

    /**
     * Becomes true only in onSave, so a caller can tell a confirmed dialog from one that was
     * simply closed.
     */
    private boolean saved = false;
    /**
     * initDialog reads this flag to show or hide the transport panel and the per-item discount
     * box, so it must hold its final value before initDialog runs. The two shorter constructors
     * never touch it, so their dialogs show only the round-off and quantity options.
     */
    private boolean transportMode = false;

    /**
     * Round-off and whole-quantity options only. With quantityOptionEnabled false the
     * whole-quantity option is shown but cannot be changed.
     */
    public JDialogDocumentOptions(Dialog parent, boolean modal, boolean roundOff, boolean quantityNotDecimal, boolean quantityOptionEnabled) {
        super(parent, modal);
        initDialog(parent, roundOff, quantityNotDecimal, quantityOptionEnabled);
    }

    /**
     * Same as the Dialog-owned constructor, but with a frame as owner and centring reference.
     */
    public JDialogDocumentOptions(Frame parent, boolean modal, boolean roundOff, boolean quantityNotDecimal, boolean quantityOptionEnabled) {
        super(parent, modal);
        initDialog(parent, roundOff, quantityNotDecimal, quantityOptionEnabled);
    }

    /**
     * All options, including the transport details printed on bills.
     */
    public JDialogDocumentOptions(Dialog parent, boolean modal, boolean roundOff, boolean quantityNotDecimal, boolean transportLabels,
            boolean inlineDiscount, String deliveryNote, int esugamLabel, String esugam, String lrNumber, String vehicleNumber, String shippingMethod) {
        super(parent, modal);
        // Assigned before initDialog so the transport panel is made visible there; this form also
        // passes true for quantityOptionEnabled, so the whole-quantity box is always editable
        // here.
        transportMode = true;
        initDialog(parent, roundOff, quantityNotDecimal, true);
        // The box starts unselected, and setSelected fires the item listener only when the state
        // actually changes. Passing false therefore triggers no update, which is why
        // updateTransportFields is called explicitly at the end.
        transportCheckBox.setSelected(transportLabels);
        inlineDiscountCheckBox.setSelected(inlineDiscount);
        deliveryNoteField.setText(deliveryNote);
        // An index outside the label list, such as -1 or Invoice.ESUGAM_LABELS.length, is ignored.
        // The combo then keeps the first label, which DefaultComboBoxModel selects when it is
        // built from a non-empty array.
        if (esugamLabel >= 0 && esugamLabel < Invoice.ESUGAM_LABELS.length) {
            esugamLabelCombo.setSelectedIndex(esugamLabel);
        }
        esugamField.setText(esugam);
        lrNumberField.setText(lrNumber);
        vehicleNumberField.setText(vehicleNumber);
        // Transporter name, ID, GSTIN and the LR label are not constructor arguments; they are
        // filled through their setters after construction.
        shippingMethodField.setText(shippingMethod);
        // Brings every transport row's enabled state in line with the checkbox, covering the case
        // where the checkbox event above did not fire.
        updateTransportFields();
    }

    private void initDialog(Window parent, boolean roundOff, boolean quantityNotDecimal, boolean quantityOptionEnabled) {
        // The widgets must exist before their selections can be applied, so the components are
        // created first.
        initComponents();
        roundOffCheckBox.setSelected(roundOff);
        noDecimalQuantityCheckBox.setSelected(quantityNotDecimal);
        // With quantityOptionEnabled false, the box still shows the given value but the user
        // cannot change it.
        noDecimalQuantityCheckBox.setEnabled(quantityOptionEnabled);
        // Hiding these before the pack below lets the short form shrink to just the two option
        // checkboxes.
        transportPanel.setVisible(transportMode);
        inlineDiscountCheckBox.setVisible(transportMode);
        // initComponents already packed with every control visible, so this second pack recomputes
        // the size after the hiding above. The size must be final before setLocationRelativeTo
        // centres the window over the parent.
        pack();
        this.setLocationRelativeTo(parent);
        // These helpers get the finished dialog, so every component they work on already exists
        // and has been laid out.
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.closeOnEscape(this);
    }

    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        optionsPanel = new JPanel();
        roundOffCheckBox = new JCheckBox();
        noDecimalQuantityCheckBox = new JCheckBox();
        inlineDiscountCheckBox = new JCheckBox();
        transportCheckBox = new JCheckBox();
        transportPanel = new JPanel();
        deliveryNoteLabel = new JLabel();
        deliveryNoteField = new JTextField();
        esugamLabelCombo = new JComboBox<>();
        esugamField = new JTextField();
        lrLabelCombo = new JComboBox<>();
        lrNumberField = new JTextField();
        vehicleNumberLabel = new JLabel();
        vehicleNumberField = new JTextField();
        shippingMethodLabel = new JLabel();
        shippingMethodField = new JTextField();
        transporterNameLabel = new JLabel();
        transporterNameField = new JTextField();
        transporterIdLabel = new JLabel();
        transporterIdField = new JTextField();
        transporterGstinLabel = new JLabel();
        transporterGstinField = new JTextField();
        buttonPanel = new JPanel();
        saveButton = new JButton();

        // Closing from the title bar disposes the window without going through onSave, so saved
        // stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Document Options");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Document Options");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        // contentPanel stacks three rows: the title (0), the options (1) and the Save bar (2).
        // Only the options row carries weights, so it alone takes any extra space when the dialog
        // grows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(titlePanel, gridBagConstraints);

        // optionsPanel is a single column: the four checkboxes in rows 0 to 3 and the transport
        // panel in row 4. The top line separates it from the title bar.
        optionsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        optionsPanel.setLayout(new GridBagLayout());

        roundOffCheckBox.setText("Round off the total");
        roundOffCheckBox.setName("cbRoundOff");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        // Only the first row has top padding and only the last checkbox has bottom padding, so the
        // checkboxes sit close together.
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        optionsPanel.add(roundOffCheckBox, gridBagConstraints);

        noDecimalQuantityCheckBox.setText("Quantity without decimals");
        noDecimalQuantityCheckBox.setName("cbNoDecimalQuantity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        optionsPanel.add(noDecimalQuantityCheckBox, gridBagConstraints);

        inlineDiscountCheckBox.setText("Discount on each item");
        inlineDiscountCheckBox.setName("cbInlineDiscount");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        optionsPanel.add(inlineDiscountCheckBox, gridBagConstraints);

        transportCheckBox.setText("Show transport details");
        transportCheckBox.setName("cbTransport");
        // Enables or disables the transport rows as soon as the user toggles the box, not only
        // when the dialog opens.
        transportCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                updateTransportFields();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        optionsPanel.add(transportCheckBox, gridBagConstraints);

        transportPanel.setLayout(new GridBagLayout());

        deliveryNoteLabel.setText("Delivery Note");
        // Each call puts a label in column 0 and its text field in column 1 of transportPanel, one
        // grid row per index from 0 to 7.
        addTransportRow(0, deliveryNoteLabel, deliveryNoteField);

        // A combo sits in the label column instead of a fixed caption, so the caption shown for
        // the next field is chosen from Invoice.ESUGAM_LABELS. Its selected index is what
        // getEsugamLabel returns.
        esugamLabelCombo.setModel(new DefaultComboBoxModel<>(Invoice.ESUGAM_LABELS));
        addTransportRow(1, esugamLabelCombo, esugamField);

        // Same arrangement for the LR number: the caption comes from Invoice.LR_LABELS and its
        // index is returned by getLrLabel.
        lrLabelCombo.setModel(new DefaultComboBoxModel<>(Invoice.LR_LABELS));
        addTransportRow(2, lrLabelCombo, lrNumberField);

        vehicleNumberLabel.setText("Vehicle No.");
        addTransportRow(3, vehicleNumberLabel, vehicleNumberField);

        shippingMethodLabel.setText("Shipping Method");
        addTransportRow(4, shippingMethodLabel, shippingMethodField);

        transporterNameLabel.setText("Transporter Name");
        addTransportRow(5, transporterNameLabel, transporterNameField);

        transporterIdLabel.setText("Transporter ID");
        addTransportRow(6, transporterIdLabel, transporterIdField);

        transporterGstinLabel.setText("Transporter GSTIN");
        addTransportRow(7, transporterGstinLabel, transporterGstinField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // No fill weight is given, so the transport panel keeps its preferred width inside the
        // options column.
        optionsPanel.add(transportPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(optionsPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        // The icon path is relative to the working directory, so the image appears only when the
        // program runs from the folder that holds images/.
        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("bSave");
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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);

        // The nested panels produce the coloured margin (15-pixel insets on outerPanel), the
        // rounded outer line of borderPanel and the inner line around contentPanel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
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
     * A left inset of 25 indents every row under the checkboxes. Each field gets a fixed 200x20
     * preferred size and no fill, and column 1 holds the horizontal weight, so widening the dialog
     * leaves spare space beside the fields rather than stretching them.
     */
    private void addTransportRow(int row, java.awt.Component label, JTextField field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 25, 5, 5);
        transportPanel.add(label, gridBagConstraints);

        field.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        transportPanel.add(field, gridBagConstraints);
    }

    /**
     * The transport fields are editable only while the transport details are shown.
     */
    private void updateTransportFields() {
        // Walks every direct child of transportPanel, including the labels and the two label
        // combos, so all eight rows grey out together. A component added to the panel later is
        // switched along with them automatically.
        boolean enabled = transportCheckBox.isSelected();
        for (java.awt.Component c : transportPanel.getComponents()) {
            c.setEnabled(enabled);
        }
    }

    private void onSave(ActionEvent evt) {
        // The flag is set before dispose because a modal caller resumes once the window is
        // disposed and then immediately reads isSaved() and the getters.
        saved = true;
        this.dispose();
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * These getters read the live controls rather than stored copies, so they report what is on
     * screen even if Save was never pressed. The components stay referenced after dispose, so the
     * values remain readable.
     */
    public boolean isRoundOff() {
        return roundOffCheckBox.isSelected();
    }

    public boolean isQuantityNotDecimal() {
        return noDecimalQuantityCheckBox.isSelected();
    }

    public boolean isTransportLabels() {
        return transportCheckBox.isSelected();
    }

    public boolean isInlineDiscount() {
        return inlineDiscountCheckBox.isSelected();
    }

    /**
     * A null given to the constructor shows as an empty field, and getText then returns an empty
     * string rather than null.
     */
    public String getDeliveryNote() {
        return deliveryNoteField.getText();
    }

    /**
     * Index into Invoice.ESUGAM_LABELS, or -1 when the combo has no selection.
     */
    public int getEsugamLabel() {
        return esugamLabelCombo.getSelectedIndex();
    }

    public String getEsugam() {
        return esugamField.getText();
    }

    public String getLrNumber() {
        return lrNumberField.getText();
    }

    public String getVehicleNumber() {
        return vehicleNumberField.getText();
    }

    public String getShippingMethod() {
        return shippingMethodField.getText();
    }

    public String getTransporterName() {
        return transporterNameField.getText();
    }

    /**
     * The transporter setters only write the text field; the value is read back from the field by
     * the matching getter.
     */
    public void setTransporterName(String transporterName) {
        transporterNameField.setText(transporterName);
    }

    public String getTransporterId() {
        return transporterIdField.getText();
    }

    public void setTransporterId(String transporterId) {
        transporterIdField.setText(transporterId);
    }

    public String getTransporterGstin() {
        return transporterGstinField.getText();
    }

    public void setTransporterGstin(String transporterGstin) {
        transporterGstinField.setText(transporterGstin);
    }

    public int getLrLabel() {
        return lrLabelCombo.getSelectedIndex();
    }

    /**
     * Uses the same bounds check as the esugam index in the constructor: an out-of-range value
     * keeps the current selection instead of throwing.
     */
    public void setLrLabel(int lrLabel) {
        if (lrLabel >= 0 && lrLabel < Invoice.LR_LABELS.length) {
            lrLabelCombo.setSelectedIndex(lrLabel);
        }
    }

    /**
     * Created in initComponents and kept for the life of the dialog; the getters above read their
     * current state.
     */
    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JTextField deliveryNoteField;
    private JLabel deliveryNoteLabel;
    private JTextField esugamField;
    private JComboBox<String> esugamLabelCombo;
    private JCheckBox inlineDiscountCheckBox;
    private JComboBox<String> lrLabelCombo;
    private JTextField lrNumberField;
    private JCheckBox noDecimalQuantityCheckBox;
    private JPanel optionsPanel;
    private JPanel outerPanel;
    private JCheckBox roundOffCheckBox;
    private JButton saveButton;
    private JTextField shippingMethodField;
    private JLabel shippingMethodLabel;
    private JPanel titlePanel;
    private JLabel titleLabel;
    private JCheckBox transportCheckBox;
    private JPanel transportPanel;
    private JTextField transporterGstinField;
    private JLabel transporterGstinLabel;
    private JTextField transporterIdField;
    private JLabel transporterIdLabel;
    private JTextField transporterNameField;
    private JLabel transporterNameLabel;
    private JTextField vehicleNumberField;
    private JLabel vehicleNumberLabel;
}
