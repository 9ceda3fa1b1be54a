package in.gardatec.gst.frames;

import in.gardatec.gst.frames.records.BillGstProductRecord;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.Tax;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Dialog for building a GST purchase bill. Each added line item is kept in records and shown in
 * productsTable.
 */
public class JDialogIssueGstBill extends JDialog implements Observer {

    private SBDatePicker datePicker;

    private ArrayList<brivomex.frames.records.Record> records = new ArrayList<brivomex.frames.records.Record>();
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");

    JDialogIssueGstBill parentDialog;
    
    int decimalPlaces = 2;

    PurchaseOrder purchaseOrder = null;

    boolean editing = false;

    
    private ProductsTable productsTable = null;

 private boolean reverseCharge = false;

    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TWO = new BigDecimal(2);

  
    private boolean intraState = false;
    private JCheckBox cessCheckBox;
    private JCheckBox inlineDiscountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JComboBox taxModeCombo;
    private JCheckBox discountAllCheckBox;
    private JTextField descriptionField;
    private JTextField discountField;
    private JTextField purchaseRateField;
    private JTextField quantityField;
    private JPanel currencyPanel2;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField productField;
    private SBACPanelTextField placeOfSupplyField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField measuringUnitField;
    private JTextField cessPercentField;
    private JTextField cessValueField;
    private JTextField discountField2;

    /**
     * Checks the form, works out one line's value and tax, appends it to the bill, refreshes the
     * totals and clears the entry fields. Each failed check shows a message and returns before
     * anything is added.
     */
    private void addProductToBill(ActionEvent evt) { 
        try {
            AutosuggesterItem selectedClient = vendorField.getSbTextField().getSelectedItem();
            
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Vendor for your bill!", "Error");
                return;
            }

            AutosuggesterItem selectedState = placeOfSupplyField.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your bill!", "Error");
                return;
            }

            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your bill", "Warning");
                return;
            }

            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // Zero is sent through the same catch as unparsable text so it gets the same
                // message. Negative quantities are not rejected here.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException nfe) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }

            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(
                        purchaseRateField.getText());
            } catch (NumberFormatException nfe) {
                Messages.showMessage(this, "Please supply a valid Purchase Rate", "Error");
                return;
            }

            BigDecimal discount = BigDecimal.ZERO;

            if (this.inlineDiscountCheckBox.isSelected()) {                
                if (discountField2.getText() != null && !"".equals(discountField2.getText())) {
                    try {
                        discount = new BigDecimal(discountField2.getText());
                        // The accepted range is greater than 0 up to 100 inclusive, so 0.5 passes
                        // even though the message says 1.
                        if (discount.compareTo(BigDecimal.ZERO) <= 0 || discount.compareTo(HUNDRED) > 0) {
                            Messages.showWarningMessage(this, "The Product Discount must be between 1 and 100!", "Warning");
                            discountField2.requestFocus();
                            discountField2.selectAll();
                            return;
                        }
                    } catch (Exception ex) {
                        discountField2.requestFocus();
                        discountField2.selectAll();
                        Messages.showWarningMessage(this, "The Product Discount must be between 1 and 100!", "Warning");
                        return;
                    }
                }
            }

            BigDecimal discountAmount = BigDecimal.ZERO;
            try {
                // This runs whether or not the inline-discount box is ticked, so any number left
                // in discountField2 is applied. It is a percentage of the unit price: 10 on a
                // price of 250 gives a discount amount of 25.
                discountAmount = new BigDecimal(this.discountField2.getText()).divide(HUNDRED).multiply(price);
            } catch (Exception e) {
                // An empty or invalid discount leaves the discount amount at zero
            }
            
            BigDecimal cessPercent = BigDecimal.ZERO;
            BigDecimal cessValue = BigDecimal.ZERO;
            
            if (cessCheckBox.isSelected()) {
                if (cessPercentField.getText() != null && !"".equals(cessPercentField.getText())) {
                    try {
                        cessPercent = new BigDecimal(cessPercentField.getText());
                        // Zero is accepted; only negative values are rejected, whatever the
                        // message says.
                        if (cessPercent.compareTo(BigDecimal.ZERO) < 0) {
                            Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                            cessPercentField.requestFocus();
                            cessPercentField.selectAll();
                            return;
                        }
                    } catch (Exception ex) {
                        cessPercentField.requestFocus();
                        cessPercentField.selectAll();
                        Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                        return;
                    }
                }
            }

            // The fixed cess value is read even when the cess checkbox is off.
            if (cessValueField.getText() != null && !"".equals(cessValueField.getText())) {
                try {
                    cessValue = new BigDecimal(cessValueField.getText());
                    if (cessValue.compareTo(BigDecimal.ZERO) < 0) {
                        Messages.showWarningMessage(this, "The Product Cess must be greater than 0.", "Warning");
                        cessValueField.requestFocus();
                        cessValueField.selectAll();
                        return;
                    }
                } catch (Exception ex) {
                    cessValueField.requestFocus();
                    cessValueField.selectAll();
                    Messages.showWarningMessage(this, "The Product Cess must be greater than 0.", "Warning");
                    return;
                }
            }

            ProductEntity pe = null;

            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();
            String name = productField.getText();
            BigDecimal unitPrice = price;
            // A chosen suggestion overrides the typed name, and its catalogue price becomes the
            // unit price shown on the record.
            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
                unitPrice = obj.getPrice();
            }

            // The product is looked up by name, so typing an existing product's exact name reuses
            // that stored product.
            pe = Product.findByName(Common.connection.getConnection(), name);

            Product product = (pe == null ? null : (new Product(pe)));

            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();

            if (selectedItem == null) {
                Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                return;
            }

            Tax tax = new Tax((TaxEntity) selectedItem.getObj());

            if (product == null) {
                product = new Product();
                product.setName(this.productField.getText());
                product.setPrice(price);
                product.setPurchaseRate(price);
                product.setTax(tax);
                product.setType("p");

                // The answer is kept in save_products for later additions. When the prompt is off,
                // the last stored answer is used.
                if (Common.config.getFlag("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(
                            this.parentDialog,
                            "Would you like to save this product/service to the database?",
                            "ask_products");
                    q.setVisible(true);
                    Common.config.setFlag("save_products", q.getAnswer() ? "true" : "false");
                }

                // When the product is not to be saved, it is created but marked deleted.
                product.setDeleted(
                        Common.config.getFlag("save_products").equals("true")
                        ? "n"
                        : "y"
                );

            } else {
                if (product.getType() == null || "".equals(product.getType())) {
                    product.setType("p");
                }
            }

            // NUL characters in the description stand for line breaks
            String empty = Character.toString((char) 0x00);

            product.setDescription(descriptionField.getText().replace(empty, "\r\n"));
            
            product.setMeasuringUnit(measuringUnitField.getText());

            // Line value before tax: 3 × (250 − 25) = 675.00. Quantity is still unrounded here.
            BigDecimal value
                    = quantity.multiply(price.subtract(discountAmount)).
                    setScale(decimalPlaces, RoundingMode.HALF_UP);

            
            
            if (product.getPurchaseRate() == null) {
                product.setPurchaseRate(price);
            }
            // A stored purchase currency other than INR switches the dialog to that currency, but
            // only while the second currency panel is hidden.
            if (product.getPurchaseCurrency() != null && 
                    !"INR".equals(product.getPurchaseCurrency().getCurrencySymbol())) {                
                if (!currencyPanel2.isVisible()) {
                    applyVendorCurrency(product.getPurchaseCurrency());
                }                
            }
            BigDecimal taxValue = BigDecimal.ZERO;

            boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1;

            List<TaxEntity> combined = null;

            if (tax.getType().equals("normal")) {                
                if (inclusiveTax) {

                    // The entered amount already includes tax, so the tax is taken back out of it.
                    // With value 118, tax 18 and cess 0: 118 × 100 / 118 = 100 exclusive, and 118
                    // × 18 / 118 = 18 tax. Cess is part of the divisor, so it is carved out of the
                    // gross as well.
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED)
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10,
                                    RoundingMode.HALF_UP);

                    taxValue = value.multiply(tax.getTaxPercentage())
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
                                    10, RoundingMode.HALF_UP);

                    value = valueExclusiveTax;

                } else {
                    // Dividing by 100 always terminates, so the unscaled divide cannot throw.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if (tax.getType().equals("composed")) {
                // For composed taxes, each component's share is stored on its entity. The list
                // goes into the record as combined.
                combined = Tax.findComponentTaxes(Common.connection.getConnection(),
                        Integer.valueOf(tax.getId()));
                taxValue = value;
                for (TaxEntity taxEntity : combined) {
                    BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                    BigDecimal auxValue;
                    // Each component is taken off the remaining amount. With value 100 and
                    // components of 10% then 5%: 10, then 4.5 of 90, leaving 85.5. The total
                    // afterwards is 100 − 85.5 = 14.5.
                    if (tax.isExplicitOrder()) {
                        auxValue = taxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        taxValue = auxValue;
                    } else if (tax.isTaxOnTaxableValue()) {
                        auxValue = taxValue.add(currentTaxValue);
                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                        taxValue = auxValue;
                    } else {
                        auxValue = taxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                    }
                }
                if (tax.isExplicitOrder()) {
                    taxValue = value.subtract(taxValue);
                } else if (tax.isTaxOnTaxableValue()) {
                    taxValue = taxValue.subtract(value);
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else {
                combined = Tax.loadComponentTaxes(Common.connection.getConnection(),
                        Integer.valueOf(tax.getId()));

                // Requires at least one component. The first applies to the value, and each later
                // one applies to the tax accumulated so far. With 100, 10% then 5%: 10 + 0.5 =
                // 10.5.
                taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                combined.get(0).setTaxValue(taxValue);

                for (int i = 1; i < combined.size(); i++) {
                    BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                    combined.get(i).setTaxValue(tv);
                    taxValue = taxValue.add(tv);
                }
            }

            int quantityPrecision = decimalPlaces;

            // Quantity is rounded only after tax was computed, so the tax reflects the unrounded
            // quantity.
            if (quantityNoDecimalCheckBox.isSelected()) {
                quantity = quantity.setScale(0, RoundingMode.HALF_UP);
                quantityPrecision = 0;
            } else {
                quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }
            
            // A missing, zero or negative catalogue price falls back to the entered purchase rate.
            if (unitPrice == null || BigDecimal.ZERO.compareTo(unitPrice) > -1) {
                unitPrice = price;
            }

            // Tax and unit price are rounded once, after all tax arithmetic, to avoid compounding
            // rounding in the components.
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            unitPrice = unitPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            // Intra-state supplies split the tax into CGST and SGST, otherwise it is all IGST
            if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                if (this.intraState && !this.reverseCharge) {
                    // Each half is rounded on its own. For a tax of 0.05, both halves are 0.03.
                    valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                } else {
                    valueIGst = taxValue;
                }
            }

            // Services carry a SAC code, and everything else carries an HSN code.
            String hsnSac = product.getHsn(); 
            if ("s".equals(product.getType())) {
                hsnSac = product.getSac();
            }

            // A bill-wide discount replaces the per-line percentage stored on the record. It does
            // not change the value computed above.
            if (this.discountAllCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(this.discountField.getText());
                } catch (Exception exc) {
                    // Ignore
                }
            }

            BillGstProductRecord record = new BillGstProductRecord(product.getId(), 
                    product, 
                    product.getName(), 
                    hsnSac,
                    product.getDescription(),
                    quantity.toString(),
                    quantityPrecision, 
                    unitPrice, 
                    value, 
                    taxValue, 
                    valueCGst, 
                    valueSGst, 
                    valueIGst,
                    tax, 
                    discount, 
                    combined,
                    product.getMeasuringUnit(),
                    this.decimalPlaces,
                    product.getType(),
                    product.getSku(),
                    price,
                    discount,
                    cessPercent);

            record.setCessValue(cessValue);

            
            this.records.add(record);

            
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            

            // Assumes the record just added is the model's last row.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            
            SBTableUtilities.updateRowHeight(productsTable, ptm.getRowCount() - 1,
                    SBJTable.defaultRowHeight);
            
            // Both totals are recomputed only after the record is in records and the table knows
            // about the new row.
            updateTotals();
            updateTotals2();

            productField.setText("");
            this.quantityField.setText("");
            this.purchaseRateField.setText("");
            this.discountField2.setText("");
            this.taxField.setText("");
            this.descriptionField.setText("");
            this.measuringUnitField.setText("");
            
            

            // After clearing, the tax field is reset to the default tax. A failed lookup leaves
            // the field empty rather than aborting the addition.
            try {
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    taxField.selectItem(
                            new AutosuggesterItem(taxDefault.getId(),
                                    taxDefault.getTaxName() + " %",
                                    taxDefault.getTaxPercentage() + "",
                                    taxDefault),
                            taxDefault.getTaxPercentage() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            
            productField.getSbTextField().requestFocus();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

}
