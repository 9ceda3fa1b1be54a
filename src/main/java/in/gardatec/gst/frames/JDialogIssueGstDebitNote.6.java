package in.gardatec.gst.frames;

import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstDebitNote extends JDialog implements Observer {

    private static final long serialVersionUID = -2545427401240439342L;
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;
    private ArrayList<Record> records = new ArrayList<>();
    private SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxesAutosuggester = new SBACTaxes();
    private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);
    private SBACInvoices invoicesAutosuggester = new SBACInvoices(Common.connection);
    private SBACVendors vendorsAutosuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACBills billsAutosuggester = new SBACBills(Common.connection);

    private JDialogIssueGstDebitNote ownerDialog;

    private int decimalPlaces = 2;
    private int counter = 0;
    private CompanyDetails companyDetails = null;
    Integer editCounter = 0;
    public DebitNote debitNote = null;
    private FlagEntity flag;
    private int columnOffset = 1;

    private ProductsTable productsTable = null;
    private boolean forceIgst = false;

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private boolean lastCheckState2 = false;
    private StateEntity companyState = null;
    private int lastSelectedIndex = -1;
    private boolean sameStateFlag = false;

    private JCheckBox addPaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox discountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JComboBox partyTypeComboBox;
    private JCheckBox payOnlineCheckBox;
    private JComboBox paymentTypeCombo;
    private JLabel advancedLabel1;
    private JLabel advancedLabel2;
    private JLabel advancedLabel3;
    private JLabel discountLabel;
    private JLabel extraChargeLabel;
    private JPanel contentPanel2;
    private JScrollPane advancedScrollPane;
    private JTextField descriptionField;
    private JTextField discountField;
    private JTextField extraChargeField;
    private JTextField priceField;
    private JTextField quantityField;
    private JLabel cessLabel;
    private SBACPanelTextField clientAutosuggester;
    private SBACPanelTextField invoiceField;
    private SBACPanelTextField productField;
    private SBACPanelTextField statePanel;
    private SBACPanelTextField productTaxField;
    private SBACPanelTextField unitField;
    private JTextField amountPaidField;
    private JTextField cessField;

    private void createDebitNote(ActionEvent evt) {
        try {
            AutosuggesterItem selectedClient = clientAutosuggester.getSbTextField().getSelectedItem();
            if (selectedClient == null) {
                if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
                    Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                } else {
                    Messages.showMessage(this, "Please select a Vendor for your debit note!", "Error");
                }
                return;
            }
            AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your debit note!", "Error");
                return;
            }
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your debit note", "Warning");
                return;
            }
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // A zero quantity is routed into the same error message as unparsable text, so a
                // line can never be added with no quantity.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }
            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(priceField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }
            BigDecimal discountAmount = BigDecimal.ZERO;
            try {
                if (discountCheckBox.isSelected()) {
                    // The discount field is a percentage of the unit price, so 10 on a price of 50
                    // gives a per-unit discount of 5. A blank or unparsable field leaves the
                    // discount at zero without a message.
                    discountAmount = new BigDecimal(discountField.getText()).divide(HUNDRED).multiply(price);
                }
            } catch (Exception e) {
            }
            ProductEntity pe = null;
            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();
            String name = productField.getText();
            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
            }
            pe = Product.findByName(Common.connection.getConnection(), name);
            Product product = pe == null ? null : new Product(pe);
            Tax tax = null;
            // With taxation type 1 the company default tax is used and no tax selection is
            // required.
            if (Common.companyDetails.getTaxationType() == 1) {
                tax = Common.defaultTax;
            } else {
                AutosuggesterItem selectedItem = productTaxField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                    return;
                }
                tax = new Tax((TaxEntity) selectedItem.getObj());
            }
            if (product == null) {
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setType("p");
                // The save question is shown only while "ask_products" is on; the answer is
                // remembered in "save_products", which then decides whether the new product is
                // kept (deleted = "n") or hidden (deleted = "y").
                if (Common.config.getFlag("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck questionDialog = new JDialogQuestionMessageWithCheck(ownerDialog, "Would you like to save this product/service to the database?", "ask_products");
                    questionDialog.setVisible(true);
                    Common.config.setFlag("save_products", (questionDialog.getAnswer() ? "true" : "false"));
                }
                // Products created here are always given type "p"; existing products without a
                // type also fall back to "p".
                product.setDeleted((Common.config.getFlag("save_products").equals("true") ? "n" : "y"));
            } else if (product.getType() == null || "".equals(product.getType())) {
                product.setType("p");
            }
            // Description text may hold NUL characters as line separators; they are turned into
            // CRLF before storing.
            String empty = Character.toString((char) 0);
            product.setDescription(descriptionField.getText().replace(empty, "\r\n"));
            product.setMeasuringUnit(unitField.getText());
            BigDecimal discount = BigDecimal.ZERO;
            BigDecimal cessPercent = BigDecimal.ZERO;
            if (cessCheckBox.isSelected() && cessField.getText() != null && !"".equals(cessField.getText())) {
                try {
                    cessPercent = new BigDecimal(cessField.getText());
                    if (cessPercent.compareTo(BigDecimal.ZERO) < 0) {
                        Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                        cessField.requestFocus();
                        cessField.selectAll();
                        return;
                    }
                } catch (Exception ex) {
                    cessField.requestFocus();
                    cessField.selectAll();
                    Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                    return;
                }
            }
            // Line value is quantity times the discounted unit price, rounded to the document
            // precision. Example: qty 2, price 50, discount 10% gives 2 * (50 - 5) = 90.00.
            BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            //compute taxes for the new record
            if (tax.getType().equals("normal")) {
                if (flag.isInclusiveTax()) {
                    // Inclusive tax: value already contains tax and cess, so it is split by (100 +
                    // rate + cess). Example: value 118, rate 18, cess 0 gives 100 taxable and 18
                    // tax.
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else {
                if (tax.getType().equals("composed")) {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    // Composed taxes are applied one after another to a running amount. With
                    // explicit order each component is taken out of the amount, so the total tax
                    // is the starting value minus what is left.
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100"));
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue((taxValue.subtract(auxValue)));
                            taxValue = auxValue;

                        } else if (tax.isTaxOnTaxableValue()) {
                            BigDecimal auxValue = taxValue.add(currentTaxValue);
                            taxEntity.setTaxValue(auxValue.subtract(taxValue));
                            taxValue = auxValue;

                        } else {
                            taxEntity.setTaxValue(currentTaxValue);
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
                    // For the remaining tax type, the first component taxes the value and each
                    // later component taxes the tax amount so far, which is added on. Example: 100
                    // at 10% gives 10; a 2% second component adds 0.2, total 10.2.
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    for (int i = 1; i < combined.size(); i++) {
                        BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                        combined.get(i).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }
                }
            }
            int quantityPrecision = decimalPlaces;
            if (quantityNoDecimalCheckBox.isSelected()) {
                // The quantity scale is applied after the value was computed, so the line value
                // uses the quantity exactly as typed.
                quantity = quantity.setScale(0, RoundingMode.HALF_UP);
                quantityPrecision = 0;
            } else {
                quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            // When split CGST calculation is on and prices exclude tax, the total keeps its full
            // scale here so the two halves are each rounded from the unrounded amount.
            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }
            if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                boolean sameState = sameStateFlag;
                // For vendors the same-state check is redone against the chosen place of supply;
                // for clients the precomputed flag is used as is.
                if (!"Client".equals(partyTypeComboBox.getSelectedItem()) && companyState != null && selectedState.getObj() != null) {
                    sameState = State.sameState(companyState, new State(selectedState.getId()));
                }
                // Same state splits the tax into equal CGST and SGST halves; otherwise, or when
                // IGST is forced, the whole tax is IGST. A zero or negative tax leaves all three
                // at zero.
                if (sameState && !forceIgst) {
                    valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                } else {
                    valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                }
            }
            //create record and notify the table model
            String hsnSac = product.getHsn();
            if ("s".equals(product.getType())) {
                hsnSac = product.getSac();
            }
            if (discountCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                } catch (Exception ex) {
                }
            }
            InvoiceGstProductRecord record = new InvoiceGstProductRecord(product.getId(), product, product.getName(), hsnSac, product.getDescription(), quantity.toString(), quantityPrecision,
                    price, value, taxValue, valueCGst, valueSGst, valueIGst,
                    tax, discount, combined, product.getMeasuringUnit(), decimalPlaces, product.getType(), product.getSku(), product.getPurchaseRate(), discount, cessPercent);
            // Cess value starts at zero for a new line; only the cess percentage is carried in.
            record.setCessValue(BigDecimal.ZERO);
            records.add(record);
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            // The record was appended to the backing list just above, so the new row is the last
            // one of the model.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            SBTableUtilities.updateRowHeight(productsTable, ptm.getRowCount() - 1, SBJTable.defaultRowHeight);
            calculateTotals();
            updateSummary();
            productField.setText("");
            quantityField.setText("");
            priceField.setText("");
            productTaxField.setText("");
            descriptionField.setText("");
            unitField.setText("");
            cessField.setText("");

            //restore default tax
            try {
                // After adding a line the tax field goes back to the default tax, so the next line
                // does not silently reuse the last choice. Failures here only print and do not
                // undo the added line.
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    productTaxField.selectItem(new AutosuggesterItem(taxDefault.getId(), taxDefault.getTaxName() + " %", taxDefault.getTaxPercentage() + "", taxDefault), taxDefault.getTaxPercentage() + "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            productField.getSbTextField().requestFocus();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void restoreTooltipDelay(MouseEvent evt) {
        if (counter > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(counter);
        }
    }

    private void disableTooltipDelay(MouseEvent evt) {
        // Keeps the last nonzero initial delay so it can be restored later; repeated calls while
        // the delay is already zero do not overwrite the saved value with zero.
        counter = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : counter;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onDiscountToggled2(ActionEvent evt) {
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        calculateTotals();
        updateSummary();
        if (discountCheckBox.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
    }

    private void onQuantityPrecisionChanged(ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // Acts only on an actual change of state, so duplicate events do not redo the precision
        // pass.
        if (selected != lastCheckState2) {
            reapplyRecordPrecision();
            lastCheckState2 = selected;
        }
    }

    private void reapplyRecordPrecision() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        if (!ptm.getData().isEmpty()) {
            int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces;
            for (Record r : ptm.getData()) {
                InvoiceGstProductRecord record = (InvoiceGstProductRecord) r;
                record.refreshRow(decimalPlaces, quantityPrecision);
            }
            // Every row may change its display, so the whole range is refreshed. The empty check
            // above keeps the range from ending at -1.
            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
        }
    }

    private void onPartyTypeChanged(ItemEvent evt) {
        // A null event lets this be called directly to apply the current party type. The selection
        // index is reset because the suggestion source changes.
        if (evt == null || evt.getStateChange() == ItemEvent.SELECTED) {
            if ("Vendor".equals(partyTypeComboBox.getSelectedItem())) {
                clientAutosuggester.setDataBuilder(vendorsAutosuggester);
                invoiceField.setDataBuilder(billsAutosuggester);
            } else {
                clientAutosuggester.setDataBuilder(clientsAutosuggester);
                invoiceField.setDataBuilder(invoicesAutosuggester);
            }
            lastSelectedIndex = -1;
        }
    }

    private void onCessToggled(ItemEvent evt) {
        boolean selected = cessCheckBox.isSelected();

        cessLabel.setVisible(selected);
        cessField.setVisible(selected);
        // Column offset depends on taxation type and shifts by one more when the cess column is
        // hidden; the table structure must then be rebuilt.
        if (Common.companyDetails.getTaxationType() == 1) {
            columnOffset = 3;
        } else {
            columnOffset = 0;
        }
        if (!selected) {
            columnOffset++;
        }
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        ArrayList<Record> records = ptm.getData();

        ptm.fireTableStructureChanged();
        records = ptm.getData();
        // Only inclusive prices depend on cess for their split, so only then are all lines
        // recalculated.
        if (flag.isInclusiveTax()) {
            recalculateAllRecords();
        }
        calculateTotals();
        updateSummary();

    }

    private void recalculateAllRecords() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        if (!ptm.getData().isEmpty()) {
            AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
            boolean sameState = sameStateFlag;
            if (!"Client".equals(partyTypeComboBox.getSelectedItem()) && selectedState != null && selectedState.getObj() != null) {
                State state = new State(selectedState.getId());
                sameState = State.sameState(companyState, state);
            }
            int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces;
            BigDecimal discount = BigDecimal.ZERO;
            boolean checked = discountCheckBox.isSelected();
            if (checked) {
                try {
                    discount = new BigDecimal(discountField.getText());
                } catch (Exception ex) {
                }
            }
            for (Record r : ptm.getData()) {
                try {
                    InvoiceGstProductRecord record = (InvoiceGstProductRecord) r;
                    Tax tax = record.getTax();
                    BigDecimal price = record.getPrice();
                    BigDecimal discountAmount = BigDecimal.ZERO;
                    try {
                        // The global discount applies only to lines without their own inline
                        // discount; those lines use their own percentage instead.
                        if (checked && !record.isUseInlineDiscount()) {
                            discountAmount = discount.divide(HUNDRED).multiply(price);
                        } else {
                            discountAmount = record.getInlineDiscount().divide(HUNDRED).multiply(price);
                        }
                    } catch (Exception ex) {
                    }
                    BigDecimal quantity = record.getQuantity();
                    BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    BigDecimal taxValue = BigDecimal.ZERO;
                    BigDecimal cessPercent = record.getCessPercentage() != null ? record.getCessPercentage() : BigDecimal.ZERO;
                    BigDecimal cessValue = record.getCessValue() != null ? record.getCessValue() : BigDecimal.ZERO;
                    List<TaxEntity> combined = null;
                    //compute taxes for each record
                    if (tax.getType().equals("normal")) {
                        if (flag.isInclusiveTax()) {
                            // In inclusive mode the stored cess value is added back before
                            // splitting again, so the line returns to its full inclusive amount.
                            value = value.add(cessValue).setScale(decimalPlaces, RoundingMode.HALF_UP);
                            BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                            value = valueExclusiveTax;
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    } else {
                        if (tax.getType().equals("composed")) {
                            combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                if (tax.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                    taxEntity.setTaxValue((taxValue.subtract(auxValue)));
                                    taxValue = auxValue;
                                } else if (tax.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = taxValue.add(currentTaxValue);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                    taxEntity.setTaxValue((taxValue.subtract(auxValue)));
                                }
                            }
                            if (tax.isExplicitOrder()) {
                                taxValue = value.subtract(taxValue); //already updated taxValue
                            } else if (tax.isTaxOnTaxableValue()) {
                                taxValue = taxValue.subtract(value); //already updated taxValue
                            } else {
                                taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                            }
                        } else {
                            combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);
                            for (int i = 1; i < combined.size(); i++) {
                                BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                                combined.get(i).setTaxValue(tv);
                                taxValue = taxValue.add(tv);
                            }
                        }

                    }
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;

                    // Unlike the add path, a zero or negative tax here falls into the IGST branch,
                    // which then holds that rounded amount.
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0 && sameState && !forceIgst) {
                        valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }
                    record.updateAmounts(sameState && !forceIgst, decimalPlaces, quantityPrecision, value, taxValue, valueCGst, valueSGst, valueIGst,
                            tax, checked && !record.isUseInlineDiscount() ? discount : record.getInlineDiscount(), combined);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);

        }
    }

    private void updateExtraChargeVisibility() {
        // The extra charge is shown only for online payment when no payment is being recorded
        // right away.
        extraChargeField.setVisible(payOnlineCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
        extraChargeLabel.setVisible(payOnlineCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
        contentPanel2.revalidate();

    }

    private void updateAdvancedVisibility() {
        boolean selected = addPaymentCheckBox.isSelected();
        advancedLabel1.setVisible(selected);
        advancedLabel2.setVisible(selected);
        advancedLabel3.setVisible(selected);
        advancedScrollPane.setVisible(selected);
        amountPaidField.setVisible(selected);
        paymentTypeCombo.setVisible(selected);
        // Online payment cannot be chosen while a payment is being added, and never on the "free"
        // India configuration.
        payOnlineCheckBox.setEnabled(!selected && !(Common.config.getFlag("india").equals("free")));
        // Focus moves to the amount paid field only while editCounter is at most 1.
        if (selected && editCounter <= 1) {
            amountPaidField.requestFocus();
            amountPaidField.selectAll();
        }

        updateExtraChargeVisibility();
    }

}
