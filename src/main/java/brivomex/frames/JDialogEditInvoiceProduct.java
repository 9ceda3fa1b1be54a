/*
 * Shows a dialog for editing one item of a document and keeps the edited values in plain fields
 * that the getters return. initDialog stores the given values, replacing a null quantity, price or
 * discount with zero and a null purchase rate with the price. It then builds and fills the
 * controls, choosing the purchase rate or the price for the rate field by document type. Type,
 * HSN, SAC, cess and tax visibility can be set afterwards through setters, which repack the window
 * where they change what is shown. onSave validates every input before copying any of them into
 * the fields, so a rejected save leaves every getter returning the constructor values.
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
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.Messages;
import brivomex.beans.Tax;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Edits one line of the document being issued: name, description, quantity, rate, discount, unit,
 * tax and, for GST documents, HSN/SAC and cess. Nothing is stored here; the caller reads the values
 * back when isModifyed() is true. On bills and purchase orders the rate edited is the purchase rate,
 * on the other documents the selling price.
 */
public class JDialogEditInvoiceProduct extends JDialog {

    /**
     * Upper bound of the inclusive discount range checked in onSave.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Set only after onSave accepted every input; until then the getters return what was given at
     * construction.
     */
    private boolean modified = false;
    /**
     * True for "Bill" and "Purchase Order". It decides whether the rate field edits purchaseRate
     * or price, and which caption that field shows.
     */
    private boolean purchaseDocument;
    /**
     * Scale used to display the quantity; restrictToNumeric also receives it for the quantity
     * field.
     */
    private int quantityPrecision;
    /**
     * Scale for money values: the rate shown, the cess value shown, and what restrictToNumeric
     * receives for those two fields.
     */
    private int decimals;
    private String productName;
    private String description;
    private BigDecimal quantity;
    private BigDecimal price;
    /**
     * Falls back to price when none is given. A save replaces only one of price and purchaseRate,
     * so the other keeps its constructor value.
     */
    private BigDecimal purchaseRate;
    private BigDecimal discount;
    private String measuringUnit;
    private Tax tax;
    /**
     * "s" marks a service and shows the SAC row; any other value, null included, shows the HSN
     * row.
     */
    private String productType;
    /**
     * Both codes stay null until their setter runs or a save succeeds. A save stores the trimmed
     * text of both fields, even the one whose row is hidden.
     */
    private String hsn;
    private String sac;
    /**
     * Both start at zero, so their getters never return null even when the cess rows were never
     * shown.
     */
    private BigDecimal cessPercent = BigDecimal.ZERO;
    private BigDecimal cessValue = BigDecimal.ZERO;

    public JDialogEditInvoiceProduct(Dialog parent, boolean modal, String productName, String description, BigDecimal quantity, int quantityPrecision,
            BigDecimal price, Tax tax, BigDecimal discount, String measuringUnit, int decimals, String documentType) {
        super(parent, modal);
        // The short forms pass no purchase rate and no type, so purchaseRate becomes the price and
        // the HSN row is shown.
        initDialog(parent, productName, description, quantity, quantityPrecision, price, tax, discount, measuringUnit, decimals, documentType, null, null);
    }

    public JDialogEditInvoiceProduct(Frame parent, boolean modal, String productName, String description, BigDecimal quantity, int quantityPrecision,
            BigDecimal price, Tax tax, BigDecimal discount, String measuringUnit, int decimals, String documentType) {
        super(parent, modal);
        initDialog(parent, productName, description, quantity, quantityPrecision, price, tax, discount, measuringUnit, decimals, documentType, null, null);
    }

    public JDialogEditInvoiceProduct(Dialog parent, boolean modal, String productName, String description, BigDecimal quantity, int quantityPrecision,
            BigDecimal price, Tax tax, BigDecimal discount, String measuringUnit, int decimals, String documentType, BigDecimal purchaseRate, String type) {
        super(parent, modal);
        initDialog(parent, productName, description, quantity, quantityPrecision, price, tax, discount, measuringUnit, decimals, documentType, purchaseRate, type);
    }

    public JDialogEditInvoiceProduct(Frame parent, boolean modal, String productName, String description, BigDecimal quantity, int quantityPrecision,
            BigDecimal price, Tax tax, BigDecimal discount, String measuringUnit, int decimals, String documentType, BigDecimal purchaseRate, String type) {
        super(parent, modal);
        initDialog(parent, productName, description, quantity, quantityPrecision, price, tax, discount, measuringUnit, decimals, documentType, purchaseRate, type);
    }

    private void initDialog(Window parent, String productName, String description, BigDecimal quantity, int quantityPrecision, BigDecimal price, Tax tax,
            BigDecimal discount, String measuringUnit, int decimals, String documentType, BigDecimal purchaseRate, String type) {
        this.productName = productName;
        this.description = description;
        this.quantity = quantity == null ? BigDecimal.ZERO : quantity;
        this.quantityPrecision = quantityPrecision;
        this.price = price == null ? BigDecimal.ZERO : price;
        this.tax = tax;
        this.discount = discount == null ? BigDecimal.ZERO : discount;
        this.measuringUnit = measuringUnit;
        this.decimals = decimals;
        // Example: a sales item with price 10 and no purchase rate gets purchaseRate 10. Saving a
        // rate of 12 then changes only price to 12.
        this.purchaseRate = purchaseRate == null ? this.price : purchaseRate;
        this.productType = type;
        // The comparison is exact and case-sensitive; any other string, null included, is treated
        // as a selling document.
        this.purchaseDocument = "Bill".equals(documentType) || "Purchase Order".equals(documentType);

        initComponents();
        setTitle("Edit " + documentType + " Item");
        titleLabel.setText(documentType + " Item");

        nameField.setText(productName);
        descriptionArea.setText(description);
        // Example: quantity 2.5 with precision 0 shows as 3 under HALF_UP. toPlainString keeps
        // large values out of exponent form such as 1E+3.
        quantityField.setText(this.quantity.setScale(quantityPrecision, RoundingMode.HALF_UP).toPlainString());
        rateLabel.setText(purchaseDocument ? "Purchase Rate" : "Price");
        // Example: a rate of 10.005 with decimals 2 shows as 10.01.
        rateField.setText((purchaseDocument ? this.purchaseRate : this.price).setScale(decimals, RoundingMode.HALF_UP).toPlainString());
        // The discount is shown with its own scale and is not rounded.
        discountField.setText(this.discount.toPlainString());
        unitField.setText(measuringUnit);
        if (tax != null) {
            // Pre-selects the given tax, labelled with its name and a percent sign and carrying
            // the Tax object itself. With a null tax nothing is pre-selected.
            taxSelector.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
        }
        taxSelector.setEditActionListener(new EditTaxActionListener(taxSelector, this));
        // Must run after initComponents because these calls show or hide rows created there. The
        // cess rows start hidden until setCessFieldsVisible(true) is called.
        updateHsnSacVisibility();
        setCessFieldsVisible(false);

        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.tabToTransferFocus(descriptionArea);
        // Each numeric field is restricted with the same scale it is displayed with; the discount
        // and cess percent use 2.
        SBSwingUtils.restrictToNumeric(quantityField, quantityPrecision);
        SBSwingUtils.restrictToNumeric(rateField, decimals);
        SBSwingUtils.restrictToNumeric(discountField, 2);
        SBSwingUtils.restrictToNumeric(cessPercentField, 2);
        SBSwingUtils.restrictToNumeric(cessValueField, decimals);
        SBSwingUtils.closeOnEscape(this);
        // Packing last makes the hidden HSN or SAC row and the hidden cess rows take no space
        // before the window is centred.
        pack();
        this.setLocationRelativeTo(parent);
    }

    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        fieldsPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionScrollPane = new JScrollPane();
        descriptionArea = new JTextArea();
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        unitLabel = new JLabel();
        unitField = new JTextField();
        rateLabel = new JLabel();
        rateField = new JTextField();
        discountLabel = new JLabel();
        discountField = new JTextField();
        taxLabel = new JLabel();
        // Autosuggesting tax chooser backed by SBACTaxes; its edit action is wired in initDialog
        // once the dialog exists.
        taxSelector = new SBACPanelTextField(new SBACTaxes(), false, false, true);
        hsnLabel = new JLabel();
        hsnField = new JTextField();
        sacLabel = new JLabel();
        sacField = new JTextField();
        cessPercentLabel = new JLabel();
        cessPercentField = new JTextField();
        cessValueLabel = new JLabel();
        cessValueField = new JTextField();
        buttonPanel = new JPanel();
        saveButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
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
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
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

        fieldsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        fieldsPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Name");
        nameField.setName("tfName");
        // fieldsPanel rows 0 to 10 follow a fixed order. A row hidden later keeps its index but
        // takes no space in the layout.
        addRow(0, nameLabel, nameField);

        descriptionLabel.setText("Description");
        descriptionArea.setColumns(20);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setRows(3);
        descriptionScrollPane.setViewportView(descriptionArea);
        descriptionScrollPane.setPreferredSize(new Dimension(250, 60));
        addRow(1, descriptionLabel, descriptionScrollPane);

        quantityLabel.setText("Quantity");
        quantityField.setName("tfQuantity");
        addRow(2, quantityLabel, quantityField);

        unitLabel.setText("Unit");
        unitField.setName("tfUnit");
        addRow(3, unitLabel, unitField);

        // The caption of this row is set in initDialog, depending on the document type.
        rateField.setName("tfPrice");
        addRow(4, rateLabel, rateField);

        discountLabel.setText("Discount (%)");
        discountField.setName("tfDiscount");
        addRow(5, discountLabel, discountField);

        taxLabel.setText("Tax (%)");
        taxSelector.setName("tfTax");
        addRow(6, taxLabel, taxSelector);

        hsnLabel.setText("HSN");
        hsnField.setName("tfHsn");
        addRow(7, hsnLabel, hsnField);

        sacLabel.setText("SAC");
        sacField.setName("tfSac");
        addRow(8, sacLabel, sacField);

        cessPercentLabel.setText("Cess (%)");
        cessPercentField.setName("tfCessPercent");
        addRow(9, cessPercentLabel, cessPercentField);

        cessValueLabel.setText("Cess Value");
        cessValueField.setName("tfCessValue");
        addRow(10, cessValueLabel, cessValueField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        // Only this row of contentPanel carries weights, so the fields take any extra space rather
        // than the title or the button bar.
        contentPanel.add(fieldsPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        // The icon path is relative to the working directory, as in the other dialogs.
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
     * Every field except the description scroll pane is forced to 250x20. The scroll pane keeps
     * the 250x60 set before the call, which fits the three-row wrapping text area.
     */
    private void addRow(int row, JLabel label, JComponent field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        fieldsPanel.add(label, gridBagConstraints);

        if (!(field instanceof JScrollPane)) {
            field.setPreferredSize(new Dimension(250, 20));
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        fieldsPanel.add(field, gridBagConstraints);
    }

    /**
     * Services ("s") carry a SAC code, products an HSN code.
     */
    private void updateHsnSacVisibility() {
        // Calling equals on the literal keeps a null type on the HSN side without a null check.
        boolean service = "s".equals(productType);
        hsnLabel.setVisible(!service);
        hsnField.setVisible(!service);
        sacLabel.setVisible(service);
        sacField.setVisible(service);
    }

    /**
     * Blank or whitespace-only text returns the given default, which lets onSave tell a missing
     * mandatory value (default null) from an optional one (default zero). Any other text goes to
     * new BigDecimal, which throws NumberFormatException for input such as "1,5" or "abc".
     */
    private BigDecimal parse(JTextField field, BigDecimal empty) {
        String text = field.getText().trim();
        if (text.isEmpty()) {
            return empty;
        }
        return new BigDecimal(text);
    }

    /**
     * The values are taken over only when all numbers parse and the name is filled in; otherwise a
     * warning is shown and the dialog stays open.
     */
    private void onSave(ActionEvent evt) {
        // Checked first, so an empty name is reported even when the numbers are also wrong.
        if (nameField.getText().trim().isEmpty()) {
            Messages.showWarningMessage(this, "Please supply a name!", "Warning");
            nameField.requestFocus();
            return;
        }
        BigDecimal newQuantity, newRate, newDiscount, newCessPercent, newCessValue;
        // All five numbers are parsed before anything is stored, so one bad entry aborts the whole
        // save without changing any field.
        try {
            newQuantity = parse(quantityField, null);
            newRate = parse(rateField, null);
            newDiscount = parse(discountField, BigDecimal.ZERO);
            newCessPercent = parse(cessPercentField, BigDecimal.ZERO);
            newCessValue = parse(cessValueField, BigDecimal.ZERO);
        } catch (NumberFormatException ex) {
            Messages.showWarningMessage(this, "Please supply valid numbers!", "Warning");
            return;
        }
        // A blank quantity or rate is refused. The message takes the rate label's text, so it
        // reads either Price or Purchase Rate.
        if (newQuantity == null || newRate == null) {
            Messages.showWarningMessage(this, "The fields \"Quantity\" and \"" + rateLabel.getText() + "\" are mandatory!", "Warning");
            return;
        }
        // The range is inclusive: 0 and 100 pass, while -1 or 100.5 are refused and the field's
        // text is selected for retyping.
        if (newDiscount.compareTo(BigDecimal.ZERO) < 0 || newDiscount.compareTo(HUNDRED) > 0) {
            Messages.showWarningMessage(this, "The discount must be between 0 and 100!", "Warning");
            discountField.requestFocus();
            discountField.selectAll();
            return;
        }
        // A selected item supplies the tax: its own Tax object if it carries one, otherwise a Tax
        // built from its id. With nothing selected, the tax given at construction stays.
        AutosuggesterItem item = taxSelector.getSbTextField().getSelectedItem();
        if (item != null) {
            tax = item.getObj() instanceof Tax ? (Tax) item.getObj() : new Tax(Integer.valueOf(item.getId()));
        }
        // Reached with null only when no item is selected and no tax was given at construction.
        if (tax == null) {
            Messages.showWarningMessage(this, "Please choose a tax!", "Warning");
            return;
        }
        // Validation is complete at this point, so all fields change together and the dialog
        // closes.
        productName = nameField.getText().trim();
        description = descriptionArea.getText();
        quantity = newQuantity;
        // Only the rate shown in the field is replaced. For example, on a bill a rate of 12 sets
        // purchaseRate while price keeps its constructor value.
        if (purchaseDocument) {
            purchaseRate = newRate;
        } else {
            price = newRate;
        }
        discount = newDiscount;
        measuringUnit = unitField.getText().trim();
        // Both codes are read even though one row is hidden, so text placed by setHsn on a service
        // item is kept, trimmed.
        hsn = hsnField.getText().trim();
        sac = sacField.getText().trim();
        cessPercent = newCessPercent;
        cessValue = newCessValue;
        modified = true;
        this.dispose();
    }

    /**
     * True only once onSave has accepted the input and disposed the dialog.
     */
    public boolean isModifyed() {
        return modified;
    }

    /**
     * These getters return the stored fields, not the controls, so before a successful save they
     * give the constructor values, with nulls replaced as in initDialog.
     */
    public String getProductName() {
        return productName;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPurchaseRate() {
        return purchaseRate;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public Tax getTax() {
        return tax;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Changing the type after construction swaps the HSN and SAC rows and repacks, so the dialog
     * fits the row now shown.
     */
    public void setProductType(String productType) {
        this.productType = productType;
        updateHsnSacVisibility();
        pack();
    }

    public String getHsn() {
        return hsn;
    }

    /**
     * Sets both the stored value and the field, so getHsn returns it even if the dialog is closed
     * without saving.
     */
    public void setHsn(String hsn) {
        this.hsn = hsn;
        hsnField.setText(hsn);
    }

    public String getSac() {
        return sac;
    }

    /**
     * Same as setHsn, for the SAC code used by service items.
     */
    public void setSac(String sac) {
        this.sac = sac;
        sacField.setText(sac);
    }

    public BigDecimal getCessPercent() {
        return cessPercent;
    }

    /**
     * A null becomes zero, and the field shows the value with its own scale, unlike setCessValue
     * below.
     */
    public void setCessPercent(BigDecimal cessPercent) {
        this.cessPercent = cessPercent == null ? BigDecimal.ZERO : cessPercent;
        cessPercentField.setText(this.cessPercent.toPlainString());
    }

    public BigDecimal getCessValue() {
        return cessValue;
    }

    public void setCessValue(BigDecimal cessValue) {
        this.cessValue = cessValue == null ? BigDecimal.ZERO : cessValue;
        // The value is stored unrounded but shown at the money scale; for example, 1.005 with
        // decimals 2 shows as 1.01.
        cessValueField.setText(this.cessValue.setScale(decimals, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * initDialog calls this with false. Calling it with true reveals both cess rows, and pack
     * resizes the window to the rows now visible.
     */
    public void setCessFieldsVisible(boolean visible) {
        cessPercentLabel.setVisible(visible);
        cessPercentField.setVisible(visible);
        cessValueLabel.setVisible(visible);
        cessValueField.setVisible(visible);
        pack();
    }

    /**
     * The name and description are typed with the Hindi keyboard font, as in the product dialog.
     */
    public void setHindiSupport(boolean hindi) {
        // Passing false does nothing, so a font set earlier is not reverted.
        if (hindi) {
            nameField.setFont(new Font("Shivaji02", Font.PLAIN, 11));
            descriptionArea.setFont(new Font("Shivaji02", Font.PLAIN, 11));
        }
    }

    /**
     * For companies without taxes: the tax stays as it was given.
     */
    public void hideTaxControls() {
        // Only the row is hidden. onSave still consults the selector and falls back to the tax
        // from construction when it has no selection.
        taxLabel.setVisible(false);
        taxSelector.setVisible(false);
        pack();
    }

    /**
     * Created in initComponents; onSave reads the text fields and the selector, and the setters
     * write into them.
     */
    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JLabel cessPercentLabel;
    private JTextField cessPercentField;
    private JLabel cessValueLabel;
    private JTextField cessValueField;
    private JPanel contentPanel;
    private JTextArea descriptionArea;
    private JLabel descriptionLabel;
    private JScrollPane descriptionScrollPane;
    private JTextField discountField;
    private JLabel discountLabel;
    private JPanel fieldsPanel;
    private JTextField hsnField;
    private JLabel hsnLabel;
    private JTextField nameField;
    private JLabel nameLabel;
    private JPanel outerPanel;
    private JTextField quantityField;
    private JLabel quantityLabel;
    private JTextField rateField;
    private JLabel rateLabel;
    private JTextField sacField;
    private JLabel sacLabel;
    private JButton saveButton;
    private JLabel taxLabel;
    private SBACPanelTextField taxSelector;
    private JPanel titlePanel;
    private JLabel titleLabel;
    private JTextField unitField;
    private JLabel unitLabel;
}
