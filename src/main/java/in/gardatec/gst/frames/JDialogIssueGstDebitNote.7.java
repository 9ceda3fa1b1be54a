package in.gardatec.gst.frames;

import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.utils.SBStringUtils;

/**
 * Dialog that handles issuing a debit note
 *
 */
public class JDialogIssueGstDebitNote extends JDialog implements Observer {

    private ArrayList<Record> records = new ArrayList<>();
    private SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACVendors vendorsAutosuggester = new SBACVendors(" AND deleted = 'n' ");
    private JDialogIssueGstDebitNote ownerDialog;
    private int decimalPlaces = 2;
    private int currentRow = 0;
    private BigDecimal itemsSubtotal;
    private BigDecimal grandTotal;
    private BigDecimal taxTotal;
    private String currencySymbol;
    Integer editCounter = 0;
    private FlagEntity flag;
    private ProductsTable productsTable = null;
    private boolean forceIgst = false;
    private List<TaxEntity> shippingTaxComponents = null;
    private BigDecimal shippingTaxValue = BigDecimal.ZERO;
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private DebitNote debitNote = null;
    private StateEntity companyState = null;
    private BigDecimal discountTotal;
    private boolean defaultSameState = false;
    private JCheckBox cessCheckBox;
    private JComboBox partyTypeComboBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JLabel leftTotalLabel;
    private JLabel balanceLabel;
    private JLabel leftSummaryLabel;
    private JLabel boldLabel;
    private JLabel rightSummaryLabel;
    private JSeparator jSeparator1;
    private JTextField shippingField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField statePanel;
    private JTextField amountPaidField;

    /**
     * Shows the remaining balance of the debit note (total minus the payments made);
     * a negative balance is shown in parentheses.
     */
    private void updateBalanceLabel() {
        String text = "<html><a href=\"url\">Add Payment</a><br><b>#balance#</b></html>";
        boolean isRoundedOff = debitNote.getFlag().isTotalWithoutDecimals();
        // The debit note total is rounded to whole units first when its flag says totals carry no
        // decimals, so the balance matches the total the note was saved with; payments are then
        // subtracted and the result is brought back to decimalPlaces.
        BigDecimal balance = debitNote.getTotalAll().setScale(isRoundedOff ? 0 : decimalPlaces, RoundingMode.HALF_UP)
                .subtract(DebitNotePayment.computePaid(Common.connection.getConnection(), Integer.valueOf(debitNote.getId()), Integer.valueOf(decimalPlaces)))
                .setScale(decimalPlaces, RoundingMode.HALF_UP);
        // compareTo is used instead of equals so that scale does not matter; -1 means the balance
        // is below zero, and the minus sign is dropped in favour of parentheses.
        boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO) == -1;
        balanceLabel.setText(text.replace("#balance#",
                "Balance: "
                + (isNegativeBalance ? "(" + balance.negate().toPlainString() + ")" : balance.toPlainString())));
    }

    /**
     * Recomputes the totals and, while editCounter is 0, fills the amount paid field with the
     * total. The same running fields are reset here and in updateSummary, so whichever runs last
     * decides what they hold.
     */
    private void calculateTotals() {
        int generalPrecision = decimalPlaces;
        // With round off selected the total is kept to 0 decimals, e.g. 1234.56 becomes 1235; line
        // values still use decimalPlaces.
        int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;

        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        setResultsVisible(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();
        itemsSubtotal = BigDecimal.ZERO;
        grandTotal = BigDecimal.ZERO;
        discountTotal = BigDecimal.ZERO;
        taxTotal = BigDecimal.ZERO;
        
        BigDecimal discountAmount = BigDecimal.ZERO;
        for (Record item : data) {
            InvoiceGstProductRecord invoicesRecord = (InvoiceGstProductRecord) item;
            // Discount is a percentage of price times quantity; e.g. 10% on price 50 and quantity
            // 3 gives 15. divide(HUNDRED) without a scale throws ArithmeticException for a
            // discount whose quotient by 100 does not terminate, which is not caught here.
            discountAmount = invoicesRecord.getDiscount().divide(HUNDRED).multiply(invoicesRecord.getPrice()).multiply(invoicesRecord.getQuantity());
            // The discount is added back so the subtotal shows the amount before discount;
            // grandTotal subtracts it again below.
            itemsSubtotal = itemsSubtotal.add(invoicesRecord.getValue()).add(discountAmount);
                BigDecimal cessValue = BigDecimal.ZERO;
                if (cessCheckBox.isSelected()) {
                    // CESS is a percentage of the line value plus a fixed per-line CESS amount;
                    // e.g. value 1000 at 12% plus a fixed 5 gives 125.
                    cessValue = invoicesRecord.getValue().multiply(invoicesRecord.getCessPercentage()).divide(HUNDRED);
                    //Used in GST to calculate the CESS on amount value
                    cessValue = cessValue.add(invoicesRecord.getCessValue());
                }
            // With split GST and tax-exclusive prices the tax is the sum of the CGST, SGST and
            // IGST parts; otherwise the single tax value is used.
            if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                //GST enabled, calculate tax split in its own fields
                grandTotal = grandTotal.add(invoicesRecord.getValueCGst()).add(invoicesRecord.getValueSGst()).add(invoicesRecord.getValueIGst()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(invoicesRecord.getValueCGst()).add(invoicesRecord.getValueSGst()).add(invoicesRecord.getValueIGst()).add(cessValue);
            } else {
                grandTotal = grandTotal.add(invoicesRecord.getTaxValue()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(invoicesRecord.getTaxValue()).add(cessValue);
            }
        }

        BigDecimal shippingPrice = BigDecimal.ZERO;
        if (shippingCheckBox.isSelected()) {
            // An empty or non-numeric shipping field leaves the shipping price at zero.
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception ex) {
                //shipping price field is empty or invalid
            }
        }
        AutosuggesterItem selectedShipTax = shippingTaxField.getSbTextField().getSelectedItem();
        // Shipping tax is computed only when a tax is chosen and shipping is above zero; otherwise
        // it is reset to zero further down.
        if (selectedShipTax != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
            try {
                Tax tax = new Tax((TaxEntity) selectedShipTax.getObj());
                if (tax.getType().equals("normal")) {

                    if(flag.isInclusiveTax())
                    {
                        // With tax-inclusive prices the entered shipping already holds the tax, so
                        // it is split back out; e.g. 118 at 18% gives 100 net and 18 tax, both at
                        // 10 decimals.
                        BigDecimal valueExclusiveTax = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                        shippingTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                        shippingPrice = valueExclusiveTax;
                    }
                    else
                    {
                        shippingTaxValue = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                    }
                } else if (tax.getType().equals("composed")) {
                    // composed tax: each component is applied according to the tax's order settings
                    shippingTaxComponents = Tax.loadComposedTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                    // For a composed tax the loop starts from the shipping price and stores each
                    // component's value on its TaxEntity.
                    shippingTaxValue = shippingPrice;
                    for (TaxEntity taxEntity : shippingTaxComponents) {
                        BigDecimal currentTaxValue = shippingTaxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        // With explicit order each component is taken off the remaining amount, so
                        // the next component applies to what is left; e.g. 100 at 10% then 5%
                        // leaves 90 then 85.5.
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = shippingTaxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(shippingTaxValue.subtract(auxValue));
                            shippingTaxValue = auxValue;
                            continue;
                        }
                        // With tax on taxable value each component is added to the running amount,
                        // so the next applies to the grown amount; e.g. 100 at 10% then 5% gives
                        // 110 then 115.5.
                        if (tax.isTaxOnTaxableValue()) {
                            BigDecimal auxValue = shippingTaxValue.add(currentTaxValue);
                            taxEntity.setTaxValue(auxValue.subtract(shippingTaxValue));
                            shippingTaxValue = auxValue;
                            continue;
                        }
                        // Otherwise every component applies to the shipping price alone, since the
                        // running amount is not changed.
                        BigDecimal auxValue = shippingTaxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(shippingTaxValue.subtract(auxValue));
                    }
                    if (tax.isExplicitOrder()) {
                        // The total tax is the difference between the shipping price and the final
                        // running amount; e.g. 100 − 85.5 = 14.5.
                        shippingTaxValue = shippingPrice.subtract(shippingTaxValue);
                    } else if (tax.isTaxOnTaxableValue()) {
                        shippingTaxValue = shippingTaxValue.subtract(shippingPrice);
                    } else {
                        // Without an order setting the total uses the composed tax's own
                        // percentage, not the sum of the component values.
                        shippingTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                } else {
                    // each following component is applied on the tax accumulated so far
                    shippingTaxComponents = Tax.loadChainedTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                    // For a chained tax the first component applies to the shipping price and each
                    // next one to the tax total so far; e.g. 100 at 10% then 2% gives 10 then 0.2,
                    // total 10.2. This needs at least one component in the list.
                    shippingTaxValue = shippingPrice.multiply(shippingTaxComponents.get(0).getTaxPercentage()).divide(HUNDRED);
                    shippingTaxComponents.get(0).setTaxValue(shippingTaxValue);
                    for (int i = 1; i < shippingTaxComponents.size(); i++) {
                        BigDecimal tv = shippingTaxValue.multiply(shippingTaxComponents.get(i).getTaxPercentage()).divide(HUNDRED);
                        shippingTaxComponents.get(i).setTaxValue(tv);
                        shippingTaxValue = shippingTaxValue.add(tv);
                    }
                }
                if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                    AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
                    boolean sameState = defaultSameState;
                    // The state of the party is compared only when the party type is not "Client",
                    // a company state is set and a state is selected; otherwise defaultSameState
                    // stands. selectedState must not be null here.
                    if (!"Client".equals(partyTypeComboBox.getSelectedItem()) && companyState != null && selectedState.getObj()!=null) {
                        sameState = State.sameState(companyState, new State(Integer.valueOf(selectedState.getId())));
                    }

                    // For the same state the tax is halved into CGST and SGST and each half is
                    // rounded, so the total is twice the rounded half; e.g. 0.15 gives 0.08 and
                    // 0.16.
                    if (sameState && !forceIgst) {
                        BigDecimal valueCGst = shippingTaxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingTaxValue = valueCGst.add(valueCGst).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        //IGST
                        shippingTaxValue = shippingTaxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }

                } else {
                    shippingTaxValue = shippingTaxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                }

            } catch (Exception ex) {
                // Any failure while computing shipping tax is only printed, and the values already
                // set are kept.
                ex.printStackTrace();
            }
        } else {
            shippingTaxValue = BigDecimal.ZERO;
        }
        // discountTotal is reset to zero at the start and not added to in this method, so it adds
        // nothing to these totals.
        BigDecimal totalGeneral = grandTotal.add(itemsSubtotal).add(discountTotal).add(shippingPrice).add(shippingTaxValue)
                .setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
        BigDecimal totalRounded = grandTotal.add(itemsSubtotal).add(discountTotal).add(shippingPrice).add(shippingTaxValue)
                .setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
        if (editCounter.intValue() == 0) {
            // The amount paid is filled in only while editCounter is 0, so a value the user typed
            // is not overwritten.
            amountPaidField.setText(roundOffCheckBox.isSelected()?totalRounded.toString():totalGeneral.toString());
        }
        
    }

    /**
     * Builds the summary labels (subtotal, discount, shipping, each tax rate, CESS, rounding) and
     * the bold total. Rows keep the order in which they are first added, and Discount is added
     * first so it comes first when it is shown.
     */
    private void updateSummary() {

        // Falls back to the shared flag for labels and number format when this dialog has no flag
        // of its own, though flag is still used directly below.
        FlagEntity activeFlag = flag != null ? flag : Common.flag;
        int generalPrecision = decimalPlaces;
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);
        int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);

        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        setResultsVisible(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();
        this.itemsSubtotal = BigDecimal.ZERO;
        grandTotal = BigDecimal.ZERO;
        discountTotal = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        taxTotal = BigDecimal.ZERO;

        LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<>();
        boolean show = false;
        mp.put("Discount", BigDecimal.ZERO);


        //update shipping form
        BigDecimal shippingPrice = BigDecimal.ZERO;
        if (shippingCheckBox.isSelected()) {
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception ex) {
                //shipping price field is empty or invalid
            }
            // The shipping row is added before the tax is known and is replaced with the net
            // amount when prices include tax.
            mp.put(activeFlag.getShippingLabel(), shippingPrice);
            AutosuggesterItem selectedItem = shippingTaxField.getSbTextField().getSelectedItem();

            if (selectedItem != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
                try {
                    Tax tax = new Tax((TaxEntity) selectedItem.getObj());

                    // The default tax adds no tax row and leaves shippingTaxValue as it was.
                    if (tax.getId() != Common.defaultTax.getId()) {
                        
                        if(flag.isInclusiveTax())
                        {
                            BigDecimal valueExclusiveTax = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingPrice = valueExclusiveTax;
                            mp.put(activeFlag.getShippingLabel(), shippingPrice);
                        }
                        else
                        {
                            shippingTaxValue = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                        }
                        
                        AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
                        boolean sameState = defaultSameState;
                        if (!"Client".equals(partyTypeComboBox.getSelectedItem()) && companyState != null && selectedState.getObj()!=null) {
                            sameState = State.sameState(companyState, new State(Integer.valueOf(selectedState.getId())));
                        }
                        
                        // Unlike calculateTotals, the CGST split here applies only when split GST
                        // is on and prices exclude tax; every other case is rounded as IGST.
                        if (flag.isSplitCalcCgst() && sameState && !forceIgst && !flag.isInclusiveTax()) {
                            //Must be the same state tax
                            BigDecimal valueCGst = shippingTaxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                            shippingTaxValue = valueCGst.add(valueCGst).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        } else {
                            //IGST
                            shippingTaxValue = shippingTaxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                            shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        }
                        if (tax.getType().equals("normal")) {
                            // Tax rows are keyed by name and percentage, so lines and shipping
                            // with the same rate share one row.
                            if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                                mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(shippingTaxValue));
                            } else {
                                mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", shippingTaxValue);
                            }

                        } else if (tax.getType().equals("composed")) {
                            // composed tax: each component is applied according to the tax's order settings
                            shippingTaxComponents = Tax.loadComposedTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                            // For composed and chained taxes the total is computed after the
                            // rounding above and is not added to a summary row.
                            shippingTaxValue = shippingPrice;
                            for (TaxEntity taxEntity : shippingTaxComponents) {
                                BigDecimal currentTaxValue = shippingTaxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                if (tax.isExplicitOrder()) {
                                    BigDecimal auxValue = shippingTaxValue.subtract(currentTaxValue);
                                    taxEntity.setTaxValue(shippingTaxValue.subtract(auxValue));
                                    shippingTaxValue = auxValue;
                                    continue;
                                }
                                if (tax.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = shippingTaxValue.add(currentTaxValue);
                                    taxEntity.setTaxValue(auxValue.subtract(shippingTaxValue));
                                    shippingTaxValue = auxValue;
                                    continue;
                                }
                                BigDecimal auxValue = shippingTaxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(shippingTaxValue.subtract(auxValue));
                            }
                            if (tax.isExplicitOrder()) {
                                shippingTaxValue = shippingPrice.subtract(shippingTaxValue);
                            } else if (tax.isTaxOnTaxableValue()) {
                                shippingTaxValue = shippingTaxValue.subtract(shippingPrice);
                            } else {
                                shippingTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                            }
                        } else {
                            // each following component is applied on the tax accumulated so far
                            shippingTaxComponents = Tax.loadChainedTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                            shippingTaxValue = shippingPrice.multiply(shippingTaxComponents.get(0).getTaxPercentage()).divide(HUNDRED);
                            shippingTaxComponents.get(0).setTaxValue(shippingTaxValue);
                            for (int i = 1; i < shippingTaxComponents.size(); i++) {
                                BigDecimal tv = shippingTaxValue.multiply(shippingTaxComponents.get(i).getTaxPercentage()).divide(HUNDRED);
                                shippingTaxComponents.get(i).setTaxValue(tv);
                                shippingTaxValue = shippingTaxValue.add(tv);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                shippingTaxValue = BigDecimal.ZERO;
            }
            // The summary is shown when shipping is enabled and there are records.
            show = records.size() > 0;
        }
        //update shipping form end



        BigDecimal cessTotal = BigDecimal.ZERO;
        BigDecimal cessValue;
        boolean cessSelected = cessCheckBox.isSelected();

        BigDecimal discountAmount = BigDecimal.ZERO;
        for (Record item : data) {
            InvoiceGstProductRecord record = (InvoiceGstProductRecord) item;

            discountAmount = record.getDiscount().divide(HUNDRED).multiply(record.getPrice()).multiply(record.getQuantity());

            // The line value is rounded before it is added here, while calculateTotals adds it
            // unrounded, so the two subtotals can differ in the last decimal.
            this.itemsSubtotal = this.itemsSubtotal.add(record.getValue().setScale(decimalPlaces, RoundingMode.HALF_UP)).add(discountAmount);

            cessValue = BigDecimal.ZERO;
            if (cessSelected) {
                cessValue = record.getValue()
                        .multiply(record.getCessPercentage()).divide(HUNDRED);
                //Used in GST to calculate the CESS on amount value as well as additional value.
                cessValue = cessValue.add(record.getCessValue());
            }
            if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                //GST enabled, calculate tax split in its own fields
                grandTotal = grandTotal.add(record.getValueCGst()).add(record.getValueSGst()).add(record.getValueIGst()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(record.getValueCGst()).add(record.getValueSGst()).add(record.getValueIGst()).add(cessValue);
            } else {
                grandTotal = grandTotal.add(record.getTaxValue()).add(cessValue).subtract(discountAmount);
                taxTotal = taxTotal.add(record.getTaxValue()).add(cessValue);
            }
            cessTotal = cessTotal.add(cessValue);
            discountTotal = discountTotal.add(discountAmount);

            Tax tax = record.getTax();
            // Lines with the default tax add no tax row, but they still count toward the subtotal,
            // discount and CESS above.
            if (tax.getId() == Common.defaultTax.getId()) {
                continue;
            }
            show = true;
            if (tax.getType().equals("normal")) {
                BigDecimal taxToAdd;

                if (flag.isSplitCalcCgst() && !flag.isInclusiveTax() ) {
                    taxToAdd = record.getValueCGst().add(record.getValueSGst()).add(record.getValueIGst());
                } else {
                    taxToAdd = record.getTaxValue();
                }
                if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {

                    mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
                } else {
                    mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
                }

            } else {
                //Composite tax
                List<TaxEntity> combinedTaxes = record.getCombinedTaxes();
                if (combinedTaxes != null) {
                    for (TaxEntity combinedTaxe : combinedTaxes) {
                        BigDecimal calculatedTax = combinedTaxe.getTaxValue();
                        // discount is always zero here, so each component is added at its full
                        // stored value.
                        BigDecimal TaxToAdd = calculatedTax.subtract(discount.divide(HUNDRED).multiply(calculatedTax));
                        if (mp.containsKey(combinedTaxe.getTaxName() + " (" + combinedTaxe.getTaxPercentage() + "%)")) {

                            mp.put(combinedTaxe.getTaxName() + " (" + combinedTaxe.getTaxPercentage() + "%)", mp.get(combinedTaxe.getTaxName() + " (" + combinedTaxe.getTaxPercentage() + "%)").add(TaxToAdd));

                        } else {
                            mp.put(combinedTaxe.getTaxName() + " (" + combinedTaxe.getTaxPercentage() + "%)", TaxToAdd);
                        }
                    }
                }
            }
        }



        // show/ hide discount row
        if (discountTotal.compareTo(BigDecimal.ZERO) != 0) {
            // Discount is shown only when it is non-zero; otherwise the placeholder row put first
            // is removed.
            mp.put("Discount", (discountTotal.setScale(decimalPlaces, RoundingMode.HALF_UP)));
            show = records.size() > 0;
        } else {
            mp.remove("Discount");
        }

        //show/hide cess row
        if (cessSelected && cessTotal.compareTo(BigDecimal.ZERO) > 0) {
            mp.put("CESS", cessTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
            show = records.size() > 0;
        }


        // list every summary row with its value
        Set entries = mp.entrySet();
        Iterator it = entries.iterator();
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">" + SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfGeneral.format(this.itemsSubtotal.setScale(generalPrecision,BigDecimal.ROUND_HALF_UP))) + "<br>";

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            String key = (String) entry.getKey();
            BigDecimal value = (BigDecimal) entry.getValue();

            taxes += key + "<br>";
            // Discount rows are shown with a "(-)" prefix, since they are stored as positive
            // amounts.
            if (key.equals("Discount") || key.contains("Extra Discount")) {
                values += "(-) " + SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision,BigDecimal.ROUND_HALF_UP))) + "<br>";

            } else {
                values += SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision,BigDecimal.ROUND_HALF_UP))) + "<br>";

            }

        }
        
        // The total does not add discountTotal, because grandTotal already subtracts each line
        // discount that itemsSubtotal added back.
        BigDecimal totalGeneral = grandTotal.add(this.itemsSubtotal).add(shippingPrice).add(shippingTaxValue)
                .setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
        BigDecimal totalRounded = grandTotal.add(this.itemsSubtotal).add(shippingPrice).add(shippingTaxValue)
                .setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
		
        // Focus moves to the amount paid field only for the first edits, so later recalculations
        // do not take focus from the user.
        if (editCounter.intValue() <= 1) {
			amountPaidField.requestFocus();
			amountPaidField.selectAll();
		}
        
        if (roundOffCheckBox.isSelected()) {
            taxes += "Rounded off<br>";
            // The rounding adjustment is the rounded total minus the exact total; e.g. 1234.56
            // rounded to 1235 shows 0.44, and 1234.40 to 1234 shows (-) 0.40.
            BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                roundedOffValue = roundedOffValue.negate();
                values += "(-) ";
            }
            values += SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfGeneral.format(roundedOffValue)) + "<br>";
            show = records.size() > 0;
        }
        

        taxes += "</p></html>";
        values += "</p></html>";

        leftSummaryLabel.setText(taxes);
        rightSummaryLabel.setText(values);
        leftSummaryLabel.setVisible(show);
        rightSummaryLabel.setVisible(show);
        jSeparator1.setVisible(show);
        leftTotalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + "TOTAL" + "</p></html>");
        boldLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " " + SBStringUtils.formatIndianGrouping(activeFlag.isIndianFormat(), nfTotal.format(totalRounded)) + "</p></html>");

    }

}
