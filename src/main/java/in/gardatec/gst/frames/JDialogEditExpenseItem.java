/*
 * A Swing dialog for editing one expense line: the product, quantity, unit price, unit of measure
 * and tax. The constructor builds the widgets, then `populate` fills the fields and the dialog's
 * own state from the caller's values. `save` checks the input in a fixed order: product, quantity,
 * price, then tax. If every check passes, it stores the results, sets `modified` and disposes the
 * dialog; any failure shows a message and leaves the dialog open. The caller reads `isModified`
 * and the getters after the dialog closes, and `getTax` reflects the tax selected at save time.
 */
package in.gardatec.gst.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.ExpenseProduct;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.autosuggesterdata.SBACExpenseProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Holds the edited values in its fields, apart from the widgets, so the caller can still read them
 * through the getters after `dispose()`.
 */
public class JDialogEditExpenseItem extends JDialog {

    private static final long serialVersionUID = -3004708752917415315L;
    private SBACTaxes taxesSuggester = new SBACTaxes();
    /**
     * Both suggesters read `Common.connection` during field initialisation, which runs before the
     * constructor body, so the connection must already be set when the dialog is created.
     */
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACExpenseProducts productSuggester = new SBACExpenseProducts(Common.connection);
    /**
     * Scale for the unit price, and also the decimal limit that `populate` applies to both numeric
     * text fields.
     */
    private int precision = 2;
    private String productName;
    /**
     * After `populate`, its scale is the quantity precision passed to the constructor, and `save`
     * reuses that scale when it parses the quantity field.
     */
    private BigDecimal quantity;
    private BigDecimal price;
    private Tax tax;
    private String measuringUnit;
    /**
     * Set to true only by a fully successful `save`, or through `setModified`.
     */
    private boolean modified = false;
    private ExpenseProduct product;
    /**
     * Lets the anonymous listener classes pass this dialog as a parent, because `this` inside them
     * means the listener.
     */
    private JDialogEditExpenseItem dialog = this;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel uomLabel;
    private javax.swing.JLabel quantityLabel;
    private javax.swing.JLabel expenseItemLabel;
    private javax.swing.JLabel unitPriceLabel;
    private javax.swing.JPanel innerPanel;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JTextField unitPriceField;
    private javax.swing.JTextField quantityField;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JPanel spacerPanel;
    private SBACPanelTextField productField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField uomField;

    /**
     * `initComponents` must run before `populate`, because `populate` writes into the widgets it
     * creates. The second `pack` picks up the currency symbol that `populate` appends to the unit
     * price label.
     */
    public JDialogEditExpenseItem(java.awt.Dialog parent, boolean modal, ExpenseProduct product, String productName, BigDecimal quantity, int quantityPrecision, BigDecimal price, Tax tax, String um, int precision) {
        super(parent, modal);
        initComponents();
        populate(product, productName, quantity, quantityPrecision, price, tax, um, precision);
        this.pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * `product`, `tax`, `quantity` and `price` must be non-null, since methods are called on each
     * one. The stored values are already rounded, so the getters return the same numbers shown in
     * the fields even if the user saves without editing.
     */
    private void populate(ExpenseProduct product, String productName, BigDecimal quantity, int quantityPrecision, BigDecimal price, Tax tax, String um, int precision) {
        this.product = product;
        this.precision = precision;
        this.productName = productName;
        // Rounds half up to the quantity precision, which also fixes this field's scale for later
        // saves. For example, 2.5 at precision 3 becomes 2.500.
        this.quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
        this.price = price.setScale(precision, RoundingMode.HALF_UP);
        this.tax = tax;
        this.measuringUnit = um;
        productField.selectItem(new AutosuggesterItem(product.getId(), product.getName(), product.getName(), product), product.getName());
        quantityField.setText(quantity.setScale(quantityPrecision, RoundingMode.HALF_UP).toPlainString());
        unitPriceField.setText(price.setScale(precision, RoundingMode.HALF_UP).toPlainString());
        uomField.setText(um);
        // The suggestion shows the tax name followed by " %", while the text placed in the field
        // is the percentage alone. The item carries the `Tax` object itself.
        taxField.selectItem(new AutosuggesterItem(tax.getId(),tax.getTaxName() + " %",tax.getTaxPercentage() + "",tax),tax.getTaxPercentage() + "");
        initTaxAddListener(); 
        taxField.setEditActionListener(new EditTaxActionListener(taxField, dialog));
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.restrictToNumeric(unitPriceField, precision);
        SBSwingUtils.restrictToNumeric(quantityField,precision);
        // With Cancel hidden, the user can leave without saving only by pressing Escape or closing
        // the window. Either way, `modified` stays false.
        cancelButton.setVisible(false);
        // Appends the company currency symbol in parentheses, so the label reads "Unit Price"
        // followed by that symbol.
        unitPriceLabel.setText(unitPriceLabel.getText() + " (" + Common.companyDetails.getCurrency().getCurrencySymbol() + ")");
        uomField.setMinimumPopupSize(new Dimension(200, 140));
    }

    /**
     * Hooks the tax field's add-new action to the tax dialog, so the user can create or pick a tax
     * without leaving this dialog.
     */
    private void initTaxAddListener() {
        taxField.setAddNewActionListener(new AddNewActionListener() {

            @Override
            public void onAddNew(ActionEvent e) {
                // Captured before the tax dialog opens, so the previous choice can be restored if
                // that dialog returns no tax.
                AutosuggesterItem aux = taxField.getSbTextField().getSelectedItem();
                JDialogTaxes taxes = new JDialogTaxes(dialog, true);
                // The tax dialog is created modal, so this call blocks until it closes and
                // `resultTax` can be read straight after.
                taxes.setVisible(true);
                // A tax was created or chosen, so select it with its percentage as the text. The
                // item carries the tax, which save() reads back.
                if (taxes.resultTax != null) {
                    AutosuggesterItem item = new AutosuggesterItem(taxes.resultTax.getId(), taxes.resultTax.getTaxName() + " %", taxes.resultTax.getTaxPercentage() + "", taxes.resultTax);
                    taxField.selectItem(item, taxes.resultTax.getTaxPercentage().toString());
                } else if (aux != null) {
                    Tax tax = (Tax) aux.getObj();
                    if (tax != null && tax.getTaxPercentage() != null) {
                        taxField.selectItem(aux, tax.getTaxPercentage().toString());
                    }
                } else {
                    // No result and no earlier selection, so any text the user typed is cleared.
                    taxField.getSbTextField().setText("");
                }

            }
        });
    }

    /**
     * Lays out three rows inside `innerPanel`: the title at row 0, the form at row 1 and the
     * buttons at row 2. In the form, the product sits at row 0, spanning eight columns. Row 2
     * holds unit price in columns 0–1, UoM in 3–4, quantity in 5–6 and tax in 7–8.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        innerPanel = new JPanel();
        formPanel = new JPanel();
        quantityField = new JTextField();
        unitPriceField = new JTextField();
        taxField = new SBACPanelTextField(taxesSuggester, true, true, true);
        taxLabel = new JLabel();
        quantityLabel = new JLabel();
        unitPriceLabel = new JLabel();
        expenseItemLabel = new JLabel();
        uomLabel = new JLabel();
        uomField = new SBACPanelTextField(uomSuggester, false, false, false);
        spacerPanel = new JPanel();
        productField = new SBACPanelTextField(productSuggester, false, false);
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        titlePanel = new JPanel();
        titleLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Edit Product");
        setMinimumSize(new Dimension(925, 410));
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setMinimumSize(new Dimension(920, 405));
        outerPanel.setPreferredSize(new Dimension(920, 405));
        outerPanel.setLayout(new GridBagLayout());

        innerPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        innerPanel.setMinimumSize(new Dimension(905, 380));
        innerPanel.setName("");
        innerPanel.setPreferredSize(new Dimension(905, 380));
        innerPanel.setLayout(new GridBagLayout());

        formPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, new Color(203, 209, 213)));
        formPanel.setMinimumSize(new Dimension(900, 310));
        formPanel.setPreferredSize(new Dimension(900, 310));
        formPanel.setLayout(new GridBagLayout());

        quantityField.setMinimumSize(new Dimension(120, 20));
        quantityField.setName("tfQuantity");
        quantityField.setPreferredSize(new Dimension(120, 20));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(quantityField, gridBagConstraints);

        unitPriceField.setMinimumSize(new Dimension(120, 20));
        unitPriceField.setName("tfUnitPrice");
        unitPriceField.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(unitPriceField, gridBagConstraints);

        taxField.setMinimumSize(new Dimension(120, 20));
        taxField.setName("tfTax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(taxField, gridBagConstraints);

        taxLabel.setText("Tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(taxLabel, gridBagConstraints);

        quantityLabel.setText("Quantity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(quantityLabel, gridBagConstraints);

        unitPriceLabel.setText("Unit Price");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(unitPriceLabel, gridBagConstraints);

        expenseItemLabel.setText("Expense Item");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(expenseItemLabel, gridBagConstraints);

        uomLabel.setText("UoM");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(uomLabel, gridBagConstraints);

        uomField.setMinimumSize(new Dimension(125, 20));
        uomField.setName("tfTax");
        uomField.setPreferredSize(new Dimension(125, 20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(uomField, gridBagConstraints);

        // The spacer at column 9, row 6 takes all spare weight, which pushes the form fields to
        // the top left when the dialog grows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        formPanel.add(spacerPanel, gridBagConstraints);

        productField.setMinimumSize(new Dimension(250, 20));
        productField.setName("tfProductService");
        productField.setPreferredSize(new Dimension(250, 20));

        // Spans columns 1 through 8 so the product field lines up with the whole row of fields
        // below it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(productField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        innerPanel.add(formPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        // The icon path is relative to the process working directory, so the image appears only
        // when the program starts from the folder that contains `images`.
        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save");
        saveButton.setName("bSave");
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                save(evt);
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

            public void actionPerformed(ActionEvent evt) {
                cancel(evt);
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
        innerPanel.add(buttonPanel, gridBagConstraints);

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Edit Expense Item");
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
        innerPanel.add(titlePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(innerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        // Sizes the window to the preferred sizes set above. The constructor packs again after
        // `populate` changes the label text.
        pack();
    }

    private void cancel(ActionEvent evt) {
        dispose();
    }

    /**
     * Checks run in order, and each failure returns early with a message. The product name,
     * product, quantity and price are written to the fields as each check passes, so a later
     * failure can leave them changed while `modified` stays false.
     */
    private void save(java.awt.event.ActionEvent evt) {
        AutosuggesterItem si = productField.getSbTextField().getSelectedItem();
        if (si == null) {
            Messages.showMessage(this, "Please select an expense product", "Error");
            return;
        }
        // Takes the visible text, trimmed, as the name rather than the product's own name, so the
        // caller gets whatever the user typed.
        productName = productField.getText().trim();
        product = (ExpenseProduct) si.getObj();
        try {
            // A blank or non-numeric entry throws NumberFormatException and is reported. Valid
            // input is rounded half up to the quantity precision, e.g. "3.456" at 2 becomes 3.46.
            quantity = new BigDecimal(quantityField.getText()).setScale(quantity.scale(), RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            Messages.showMessage(this, "Please supply a valid Quantity", "Error");
            return;
        }
        try {
            // Rounded half up to `precision`. For example, "10.005" at 2 becomes 10.01.
            price = new BigDecimal(unitPriceField.getText()).setScale(precision, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
            return;
        }
        // A tax must be chosen from the suggester. Typed text that matches no suggestion leaves
        // the selection null.
        AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            // Casts the selected item's object to `TaxEntity` and wraps it in a new `Tax`,
            // replacing the one passed to the constructor.
            tax = new Tax((TaxEntity) selectedItem.getObj());
            // The unit of measure is taken as typed, with no check, so an empty string is
            // accepted.
            measuringUnit = uomField.getText();
            modified = true;
            dispose();
        } else {
            Messages.showMessage(this, "Please select a tax", "Error");
        }
    }

    /**
     * True only after a `save` that got through every check, unless the caller sets it.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Holds the value `populate` rounded, or the newly parsed value once the quantity check in
     * `save` has passed.
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * `save` rounds the next entry to this value's scale, so passing a value with a different
     * scale changes that rounding, and passing null makes `save` fail.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * After a successful save, this is a new `Tax` built from the selected entity, not the object
     * passed in.
     */
    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * After a save, this is the trimmed text of the product field, not the name stored on
     * `getProduct()`.
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Holds the constructor's value until a successful save replaces it with the UoM field's text.
     */
    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    /**
     * Holds the product passed to the constructor, or the object of the suggestion selected when
     * `save` ran.
     */
    public ExpenseProduct getProduct() {
        return product;
    }

}
