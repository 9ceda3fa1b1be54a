package in.gardatec.gst.frames;

import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.beans.Estimate;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.records.Record;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstEstimate extends JFrame implements Observer {

    private SBACTaxes taxSuggester = new SBACTaxes();
    
    private int decimalPlaces = 2;
    private BigDecimal subTotal;
    private BigDecimal taxTotal;
    private BigDecimal discountTotal;
    private BigDecimal grandTotal;
    private String currencySymbol;
    private Estimate estimate = null;
    public Estimate savedEstimate = null;
    private FlagEntity flags;
    private Integer paymentCount = 0;
    private boolean interState = false;
    private List<TaxEntity> extraTaxes = null;
    private BigDecimal roundOffAmount = BigDecimal.ZERO;
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private boolean intraState = false;
    private JCheckBox cessCheckBox;
    private JCheckBox activateKeralaCessCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    private JCheckBox discountCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JTable productsTable;
    private JTextField discountField;
    private JTextField shippingField;
    private SBACPanelTextField shippingTaxField;
    private JTextField paymentAmountField;

    /*
     *  Recomputes the value and tax amounts of every product row.
     */
    private void calculateRowTaxes() {

        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();

        if (!ptm.getData().isEmpty()) {

            int quantityPrecision;
            // Quantities are shown without decimals when that option is on; money still uses
            // decimalPlaces.
            if (noDecimalQuantityCheckBox.isSelected()) {
                quantityPrecision = 0;
            } else {
                quantityPrecision = decimalPlaces;
            }
            BigDecimal discount = BigDecimal.ZERO;
            // Text that is empty or not a number leaves the header discount at zero.
            try {
                discount = new BigDecimal(discountField.getText());
            } catch (Exception e) {
            }
            boolean checked = discountCheckBox.isSelected();

            for (Record r : ptm.getData()) {

                try {
                    InvoiceGstProductRecord record = (InvoiceGstProductRecord) r;

                    Tax tax = record.getTax();
                    BigDecimal price = record.getPrice();
                    BigDecimal discountAmount = BigDecimal.ZERO;

                    try {
                        if (checked && !record.isUseInlineDiscount()) {
                            // The discount is a percentage of the unit price, so 10 on a price of
                            // 50 takes 5 off each unit. The header discount applies only to rows
                            // not using their own inline discount.
                            discountAmount = discount.divide(HUNDRED).multiply(price);
                        } else {
                            discountAmount = record.getInlineDiscount().divide(HUNDRED).multiply(price);
                        }
                    } catch (Exception e) {
                    }
                    BigDecimal quantity = record.getQuantity();
                    BigDecimal value = quantity.multiply(price.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP);

                    BigDecimal taxValue = BigDecimal.ZERO;
                    BigDecimal cessPercent = (record.getCessPercentage() != null) ? record.getCessPercentage() : BigDecimal.ZERO;

                    List<TaxEntity> combined = null;

                    if (tax.getType().equals("normal")) {
                        if (flags.isInclusiveTax()) {

                            BigDecimal valueExclusiveTax = value.multiply(
                                    HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);

                            // Inclusive prices are split back out with scale 10 because dividing
                            // by 100 plus the rates can give a non-terminating decimal. With value
                            // 118, rate 18 and no cess, the net value is 11800/118 = 100 and the
                            // tax is 118*18/118 = 18.
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                            value = valueExclusiveTax;

                        } else if (activateKeralaCessCheckBox.isSelected()) {
                            // With the Kerala cess flag on exclusive prices, the GST rate applies
                            // to the value raised by the cess percentage.
                            BigDecimal newValue = value.multiply(HUNDRED.add(cessPercent)).divide(HUNDRED);
                            taxValue = newValue.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    } else if (tax.getType().equals("composed")) {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                            // Explicit order takes each component off the running remainder. For
                            // 100 with 10% then 5%: 10 leaves 90, then 4.5 leaves 85.5, and the
                            // tax becomes 100 - 85.5 = 14.5 below.
                            if (tax.isExplicitOrder()) {
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                            } else {
                                // Tax on the taxable value compounds upward. For 100 with 10% then
                                // 5%: 110, then 115.5, and the tax becomes 15.5 below.
                                if (tax.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = taxValue.add(currentTaxValue);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                }
                            }
                        }
                        if (tax.isExplicitOrder()) {
                            taxValue = value.subtract(taxValue);
                        } else {
                            if (tax.isTaxOnTaxableValue()) {
                                taxValue = taxValue.subtract(value);
                            } else {
                                taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                            }
                        }
                    } else {
                        // Each component after the first is charged on the accumulated tax, not on
                        // the value. For 100 with 10% then 5%: 10 + 0.5 = 10.5. An empty list
                        // throws, and the row catch below skips the row.
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    }

                    // With split CGST on exclusive prices, the tax stays unrounded here, so each
                    // half below is rounded from the exact amount instead of from an already
                    // rounded total.
                    if (!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                        taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;

                    // Only a positive tax on an intra-state sale is halved into CGST and SGST. A
                    // zero or negative tax, or an inter-state sale, goes wholly to IGST. Each half
                    // is rounded on its own, so 18.25 gives 9.13 + 9.13 = 18.26.
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState) {
                        valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }

                    record.updateAmounts((intraState && !interState), decimalPlaces, quantityPrecision, value, taxValue, valueCGst, valueSGst, valueIGst, tax, ((checked && !record.isUseInlineDiscount()) ? discount : record.getInlineDiscount()), combined);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // This is only reached with at least one row, so the range never ends at -1.
            ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
        }

    }

    /*
     *  Calculamos los totales de la factura.
     */
    private void calculateTotals() {

        // Round-off only changes the total's scale to whole units; the other amounts keep
        // decimalPlaces.
        int generalPrecision = decimalPlaces;
        int totalPrecision;
        if (roundOffCheckBox.isSelected()) {
            totalPrecision = 0;
        } else {
            totalPrecision = decimalPlaces;
        }

        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();

        // Actions are enabled only while the table has rows.
        setActionsEnabled(ptm.getRowCount() > 0);

        ArrayList<Record> data = ptm.getData();

        taxTotal = BigDecimal.ZERO;
        subTotal = BigDecimal.ZERO;
        discountTotal = BigDecimal.ZERO;
        grandTotal = BigDecimal.ZERO;
        BigDecimal discountAmount = BigDecimal.ZERO;

        for (Record item : data) {
            InvoiceGstProductRecord invoicesRecord = (InvoiceGstProductRecord) item;
            // The discount is rebuilt from each record's stored percentage times price times
            // quantity, so it covers the whole line, not one unit.
            discountAmount = invoicesRecord.getDiscount().divide(HUNDRED).multiply(invoicesRecord.getPrice()).multiply(invoicesRecord.getQuantity());
            taxTotal = taxTotal.add(invoicesRecord.getValue()).add(discountAmount);
            BigDecimal cessValue = BigDecimal.ZERO;
            // Cess is added only while the cess box is ticked, as a percentage of the row value.
            if (cessCheckBox.isSelected()) {
                cessValue = invoicesRecord.getValue().multiply(invoicesRecord.getCessPercentage()).divide(HUNDRED);
            }
            // Split calculation sums the separately rounded CGST, SGST and IGST so the totals
            // match the per-row halves. Otherwise the single rounded tax is used.
            if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                subTotal = subTotal.add(invoicesRecord.getValueCGst()).add(invoicesRecord.getValueSGst()).add(invoicesRecord.getValueIGst()).add(cessValue).subtract(discountAmount);
                grandTotal = grandTotal.add(invoicesRecord.getValueCGst()).add(invoicesRecord.getValueSGst()).add(invoicesRecord.getValueIGst()).add(cessValue);
            } else {
                subTotal = subTotal.add(invoicesRecord.getTaxValue()).add(cessValue).subtract(discountAmount);
                grandTotal = grandTotal.add(invoicesRecord.getTaxValue()).add(cessValue);
            }
            discountTotal = discountTotal.add(discountAmount);
        }

        BigDecimal shippingPrice = BigDecimal.ZERO;

        // Shipping counts only when its box is ticked. Unparsable text counts as zero.
        if (shippingCheckBox.isSelected()) {
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).
                        setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception e) {
            }
        }

        AutosuggesterItem selectedShipTax = shippingTaxField.getSbTextField().getSelectedItem();

        // A shipping tax is computed only for a positive shipping price with a tax selected.
        // Otherwise the amount is reset to zero below, so an earlier value never lingers.
        if (selectedShipTax != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {

            try {
                Tax tax = new Tax((TaxEntity) selectedShipTax.getObj());

                if (tax.getType().equals("normal")) {
                    if (flags.isInclusiveTax()) {

                        BigDecimal valueExclusiveTax = shippingPrice.multiply(
                                HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);

                        // Unlike product rows, inclusive shipping tax ignores cess.
                        roundOffAmount = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                        shippingPrice = (valueExclusiveTax);

                    } else {

                        roundOffAmount = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                    }
                } else if (tax.getType().equals("composed")) {

                    // The components of the shipping tax are kept in extraTaxes, with each
                    // component's share set on it in the loop.
                    extraTaxes = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());

                    roundOffAmount = shippingPrice;
                    for (TaxEntity taxEntity : extraTaxes) {
                        BigDecimal currentTaxValue = roundOffAmount.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = roundOffAmount.subtract(currentTaxValue);
                            taxEntity.setTaxValue(roundOffAmount.subtract(auxValue));
                            roundOffAmount = auxValue;

                        } else {
                            if (tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = roundOffAmount.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(roundOffAmount));
                                roundOffAmount = auxValue;
                            } else {
                                BigDecimal auxValue = roundOffAmount.subtract(currentTaxValue);
                                taxEntity.setTaxValue(roundOffAmount.subtract(auxValue));
                            }
                        }
                    }

                    if (tax.isExplicitOrder()) {
                        roundOffAmount = shippingPrice.subtract(roundOffAmount);
                    } else {
                        if (tax.isTaxOnTaxableValue()) {
                            roundOffAmount = roundOffAmount.subtract(shippingPrice);
                        } else {
                            roundOffAmount = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }

                } else {
                    extraTaxes = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    roundOffAmount = shippingPrice.multiply(extraTaxes.get(0).getTaxPercentage()).divide(HUNDRED);
                    extraTaxes.get(0).setTaxValue(roundOffAmount);
                    for (int i = 1; i < extraTaxes.size(); i++) {
                        BigDecimal tv = roundOffAmount.multiply(extraTaxes.get(i).getTaxPercentage()).divide(HUNDRED);
                        extraTaxes.get(i).setTaxValue(tv);
                        roundOffAmount = roundOffAmount.add(tv);
                    }
                }

                // Rounding the half and doubling it keeps the shipping tax equal to the CGST plus
                // SGST it splits into. For example, 1.25 gives 0.63 * 2 = 1.26.
                if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                    if (intraState && !interState) {
                        BigDecimal valueCGst = roundOffAmount.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        roundOffAmount = valueCGst.add(valueCGst).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        roundOffAmount = roundOffAmount.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            roundOffAmount = BigDecimal.ZERO;
        }

        // Both totals come from the same sum. Only the scale differs: 1234.56 stays 1234.56 here
        // and becomes 1235 when round-off is ticked.
        BigDecimal totalGeneral = subTotal.add(taxTotal).
                add(discountTotal).add(shippingPrice).add(roundOffAmount).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);

        BigDecimal totalRounded = subTotal.add(taxTotal).
                add(discountTotal).add(shippingPrice).add(roundOffAmount).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);

        // The payment amount is prefilled only while no payment is recorded, so it never
        // overwrites amounts already entered.
        if (paymentCount == 0) {

            paymentAmountField.setText((roundOffCheckBox.isSelected()) ? totalRounded.toString() : totalGeneral.toString());
        }

    }

}
