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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.beans.Estimate;
import brivomex.beans.EstimatePayment;
import brivomex.beans.Invoice;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.records.Record;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.utils.SBStringUtils;

public class JDialogIssueGstEstimate extends JFrame implements Observer {

    private ArrayList<Record> records = new ArrayList<>();
    private int decimalPlaces = 2;      // no. of decimal places
    private int mode = 0;

    private BigDecimal subTotal;
    private BigDecimal taxTotal;
    private BigDecimal discountTotal;
    private BigDecimal grandTotal;
    private String currencySymbol;
    private Estimate estimate2 = null;
    private LabelGlassPane glassPane = new LabelGlassPane();

    private Integer counter = 0;

    public Estimate estimate = null;

    private FlagEntity flags;

    private Invoice sourceInvoice = null;
    private Integer paymentCount = 0;
    private boolean interState = false;
    private List<TaxEntity> extraTaxes = null;

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private boolean intraState = false;
    private JCheckBox addPaymentCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox reverseChargeCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JLabel infoLabel3;
    private JLabel infoLabel22;
    private JLabel headerLabel;
    private JLabel infoLabel25;
    private JSeparator separator;
    private JTable productsTable;
    private JTextField descriptionField;
    private JTextField unitPriceField;
    private JTextField quantityField;
    private JTextField shippingField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField uomField;
    private JTextField paymentAmountField;
    private JTextField cessField;

    /**
     * Rebuilds the two summary labels and the TOTAL header from the products table, shipping,
     * CESS, round-off and payment boxes. Every running total is reset here, so calling it again
     * after any field change is safe and gives the same result.
     */
    private void updateTotals() {
        FlagEntity flag = (flags != null) ? flags : Common.flag;

        final int generalPrecision = decimalPlaces;

        final NumberFormat nfGeneral = NumberFormat.getInstance();

        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);

        // With round-off on, only the grand total is shown with no decimals; every other line
        // keeps decimalPlaces, and the gap between the two becomes the "Rounded off" line.
        final int totalPrecision = roundOffCheckBox.isSelected() ? 0  : decimalPlaces;          //number of decimal places in grand total

        final NumberFormat nfTotal = NumberFormat.getInstance();

        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);

        ProductsTableModel ptm = (ProductsTableModel)productsTable.getModel();
        updateProductsPresent(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();

        taxTotal = BigDecimal.ZERO;
        subTotal = BigDecimal.ZERO;
        discountTotal = BigDecimal.ZERO;
        grandTotal = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        // A LinkedHashMap keeps insertion order, so the summary lists Discount first, then
        // shipping, then each tax label in the order it was first met.
        LinkedHashMap<String, BigDecimal> amounts = new LinkedHashMap<>(); // Map with String as key and BigDecimal as values
        boolean show = false;
        // Discount is put first only to fix its position at the top; it is removed again further
        // down when the discount total is zero.
        amounts.put("Discount", BigDecimal.ZERO);

        // Calculation with Shipping.
        BigDecimal shippingPrice = BigDecimal.ZERO;
        BigDecimal shipTaxValue = BigDecimal.ZERO;
        if(shippingCheckBox.isSelected()){
            try {
                // Text that is not a number leaves shippingPrice at zero, which also skips the
                // shipping tax below.
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception ex) {}
            amounts.put(flag.getShippingLabel(), shippingPrice);


            AutosuggesterItem selectedItem = shippingTaxField.getSbTextField().getSelectedItem();
            // Shipping tax is computed only for a positive shipping price and a chosen tax other
            // than the default tax.
            if (selectedItem != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
                try {
                    Tax tax = new Tax((TaxEntity) selectedItem.getObj());
                    if(tax.getId() != Common.defaultTax.getId()){
                        if (flags.isInclusiveTax()) {
                            // Inclusive tax splits the entered price into net and tax parts.
                            // Example: 118 at 18% gives 118*100/118 = 100 net and 118*18/118 = 18
                            // tax, at scale 10 before later rounding.
                            BigDecimal valueExclusiveTax = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shipTaxValue = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingPrice = valueExclusiveTax;
                            amounts.put(flag.getShippingLabel(), shippingPrice);
                        } else {
                            shipTaxValue = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                        }
                        // In the split CGST case the tax is halved and each half rounded before
                        // adding back, so the total equals two printed half shares. Example: 0.05
                        // / 2 = 0.025, rounded to 0.03, summed to 0.06.
                        if (flags.isSplitCalcCgst() && intraState && !interState && !flags.isInclusiveTax()) {
                            BigDecimal valueCGst = shipTaxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                            shipTaxValue = valueCGst.add(valueCGst).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        } else {
                            shipTaxValue = shipTaxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                            shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        }
                        if(tax.getType().equals("normal"))
                        {
                            // Taxes are keyed by name plus percentage, so shipping tax and product
                            // tax with the same rate add into one summary line.
                            if (amounts.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                                amounts.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)",
                                    amounts.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(shipTaxValue));
                            } else {
                                amounts.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", shipTaxValue);
                            }
                        }else if(this.extraTaxes !=null){
                            for(TaxEntity taxEntity : this.extraTaxes){
                                // For a combined tax, each component's stored value from
                                // extraTaxes is added as is, and shipTaxValue ends up as the last
                                // component's value.
                                shipTaxValue= taxEntity.getTaxValue();
                                if (amounts.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
                                    amounts.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)",
                                        amounts.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)").add(shipTaxValue));
                                }
                                else {
                                    amounts.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", shipTaxValue);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else {
                shipTaxValue = BigDecimal.ZERO;
            }
            // The summary is shown only when the record list is not empty, even if shipping is
            // set.
            show = records.size() > 0;
        }

        BigDecimal cessTotal = BigDecimal.ZERO;
        final boolean cessSelected = cessCheckBox.isSelected();
        BigDecimal discountAmount =BigDecimal.ZERO;     //discount amount
        for (Record item : data) {
            InvoiceGstProductRecord invoicesRecord = ((InvoiceGstProductRecord) item);
            // The line discount is a percentage of price times quantity. Example: 10% on 50 x 3
            // gives 15.
            discountAmount = invoicesRecord.getDiscount().divide(HUNDRED).multiply(invoicesRecord.getPrice())
                .multiply(invoicesRecord.getQuantity());
            // taxTotal here is the pre-discount base: the line value plus its discount. It is
            // shown as "Subtotal", not as a tax amount.
            taxTotal = taxTotal.add(invoicesRecord.getValue().setScale(decimalPlaces, RoundingMode.HALF_UP)).add(discountAmount); //value + discount because we need total before include discount
            BigDecimal cessValue = BigDecimal.ZERO;
            if (cessSelected) {
                // CESS is a percentage of the line value and is added to subTotal and grandTotal
                // only while the CESS box is ticked.
                cessValue = invoicesRecord.getValue().multiply(invoicesRecord.getCessPercentage()).divide(HUNDRED);
            }
            // With split calculation and exclusive tax, the CGST, SGST and IGST parts are summed
            // instead of using the single tax value, keeping totals equal to the per-part amounts.
            if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                subTotal = subTotal.add(invoicesRecord.getValueCGst())
                    .add(invoicesRecord.getValueSGst())
                    .add(invoicesRecord.getValueIGst())
                    .add(cessValue)
                    .subtract(discountAmount);
                grandTotal = grandTotal.add(invoicesRecord.getValueCGst())
                    .add(invoicesRecord.getValueSGst())
                    .add(invoicesRecord.getValueIGst())
                    .add(cessValue);
            } else {
                // subTotal collects tax plus CESS minus discount for each line; the final total
                // adds it to the pre-discount base in taxTotal.
                subTotal = subTotal.add(invoicesRecord.getTaxValue()).add(cessValue).subtract(discountAmount);
                grandTotal = grandTotal.add(invoicesRecord.getTaxValue()).add(cessValue);
            }
            cessTotal = cessTotal.add(cessValue);
            discountTotal = discountTotal.add(discountAmount);
            Tax tax = invoicesRecord.getTax();
            // Lines using the default tax add no summary tax line and do not switch the summary
            // on.
            if(tax.getId() == Common.defaultTax.getId()){continue;}
            show = true;
            if(tax.getType().equals("normal"))
            {
                BigDecimal taxToAdd;
                if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                    taxToAdd = invoicesRecord.getValueCGst()
                        .add(invoicesRecord.getValueSGst())
                        .add(invoicesRecord.getValueIGst());
                } else {
                    taxToAdd = invoicesRecord.getTaxValue();
                }
                if (amounts.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                    amounts.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", amounts.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
                } else {
                    amounts.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
                }
            }else
            {
                List<TaxEntity> combinedTaxes = invoicesRecord.getCombinedTaxes();
                if ( combinedTaxes !=null){
                    for(TaxEntity taxEntity : combinedTaxes)
                    {
                        BigDecimal calculatedTax = taxEntity.getTaxValue();
                        // discount is never changed from zero in this loop, so each combined tax
                        // component is added at its full stored value.
                        BigDecimal taxToAdd = calculatedTax.subtract(discount.divide(HUNDRED).multiply(calculatedTax));
                        if (amounts.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
                            amounts.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", amounts.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)").add(taxToAdd));
                        }else {
                            amounts.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                        }
                    }
                }
            }
        }
          //update info labels. If the products list has no data, hide info labels

        if(discountTotal.compareTo(BigDecimal.ZERO)!=0){
            // Discount stays in its first map slot when updated, because put on an existing key
            // keeps the insertion order.
            amounts.put("Discount", discountTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
            show = records.size() > 0;
        } else{
            amounts.remove("Discount");
        }

        if (cessSelected && cessTotal.compareTo(BigDecimal.ZERO) > 0) {
            amounts.put("CESS", cessTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
            show = records.size() > 0;
        }
        Set entrySet = amounts.entrySet();
        Iterator it = entrySet.iterator();

        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        // The first value is the pre-discount base, matching the "Subtotal" caption in the left
        // label.
        String values = "<html><p style=\"font-size:11px;text-align:right\">" + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(taxTotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            final String key = (String) entry.getKey();
            final BigDecimal value = (BigDecimal) entry.getValue();

            taxes += key + "<br>";
            // Discounts are shown with a "(-)" prefix since they reduce the total; the map holds
            // them as positive values.
            if (key.equals("Discount") || key.contains("Extra Discount")) {
                values += "(-) " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
            } else {
                values += SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
            }
        }

        final BigDecimal totalGeneral;
        final BigDecimal totalRounded;
        if (reverseChargeCheckBox.isSelected()) {
            // Under reverse charge no tax is added to the total: it is the base minus discount
            // plus shipping.
            totalGeneral = taxTotal.subtract(discountTotal).add(shippingPrice).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            totalRounded = taxTotal.subtract(discountTotal).add(shippingPrice).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
        } else {
            // subTotal already holds tax plus CESS minus discount, so this adds up to base + tax +
            // CESS - discount + shipping + shipping tax.
            totalGeneral = subTotal.add(taxTotal).add(shippingPrice).add(shipTaxValue).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            totalRounded = subTotal.add(taxTotal).add(shippingPrice).add(shipTaxValue).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
        }

        // Focus moves to the payment amount only while there is at most one payment.
        if (paymentCount <= 1) {
            paymentAmountField.requestFocus();
            paymentAmountField.selectAll();
        }
        BigDecimal paidNow;

        // If the round off is set
        if (roundOffCheckBox.isSelected()) {
            taxes += "Rounded off<br>";
            // The round-off line is the difference between the rounded and unrounded totals, shown
            // unsigned with "(-)" when negative. Example: 1234.56 rounded to 1235 shows 0.44;
            // 1234.40 shows (-) 0.40.
            BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                roundedOffValue = roundedOffValue.negate();
                values += "(-) ";
            }
            values += SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(roundedOffValue)) + "<br>";
            show = records.size() > 0;
        }

        if (addPaymentCheckBox.isSelected() && advancePaymentCheckBox.isSelected()) {
            paidNow = BigDecimal.ZERO;
            try {
                // When editing, advance payment is read from stored payments for estimate2; when
                // creating, it is parsed from the field. Any failure leaves zero, which hides the
                // line.
                if (isEdit()) {
                    paidNow = EstimatePayment.getAdvancePaid(Common.connection.getConnection(), estimate2.getId(), generalPrecision);
                } else {
                    paidNow = (new BigDecimal(paymentAmountField.getText())).setScale(generalPrecision, RoundingMode.HALF_UP);
                }
            } catch (Exception ex) {}

            // Advance and received amounts appear only as summary lines; they are not subtracted
            // from the TOTAL header.
            if (paidNow.compareTo(BigDecimal.ZERO) > 0) {
                taxes += "Advance Payment<br>";
                values += "(-) " + paidNow.setScale(generalPrecision, RoundingMode.HALF_UP) + "<br>";
                show = records.size() > 0;
            }
        }

        if (flag.isShowNetReceived()) {
            paidNow = BigDecimal.ZERO;
            try {
                if (isEdit()) {
                    paidNow = EstimatePayment.getAmountReceived(Common.connection.getConnection(), sourceInvoice.getId(), decimalPlaces);
                } else if (addPaymentCheckBox.isSelected()) {
                    paidNow = (new BigDecimal(paymentAmountField.getText())).setScale(generalPrecision, RoundingMode.HALF_UP);
                }

            } catch (Exception ex) {}

            if (paidNow.compareTo(BigDecimal.ZERO) > 0) {
                taxes += "Amount Received<br>";
                values += "(-) " + paidNow + "<br>";
                show = records.size() > 0;
            }
        }

        taxes += "</p></html>";
        values += "</p></html>";

        infoLabel22.setText(taxes);
        infoLabel25.setText(values);
        infoLabel22.setVisible(show);
        infoLabel25.setVisible(show);
        separator.setVisible(show);
        infoLabel3.setText("<html><p style=\"font-size:13px;text-align:left\">TOTAL</p></html>");
        // The header shows totalRounded, so with round-off on it has no decimals.
        headerLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfTotal.format(totalRounded)) + "</p></html>");
    }

    /**
     * Auto fill the fields based on product auto suggest
     *
     */
    private void fillFromProduct() {
        final AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
            final TaxEntity tax = prod.getTax();

            if (tax != null) {
                // A deleted tax, unless it is the default tax, is swapped for the default tax so a
                // removed rate is not offered again.
                if (tax.getDeleted().equals("y") && tax.getId() != Common.defaultTax.getId()) {
                    taxField.selectItem(new AutosuggesterItem(
                            Common.defaultTax.getId(), Common.defaultTax.getTaxName() + " %", Common.defaultTax.getTaxPercentage() + "", Common.defaultTax),
                            Common.defaultTax.getTaxPercentage() + ""
                    );
                } else {
                    taxField.selectItem(
                            new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax),
                            tax.getTaxPercentage() + ""
                    );
                }
            }

            if (prod.getDescription() != null) {
                // Newlines in the description are replaced with character 0.
                String empty = Character.toString((char) 0);
                // Newlines are replaced so a multi-line description fits in the single-line field.
                descriptionField.setText(prod.getDescription().replace("\n", empty));
            }

            uomField.setText(prod.getMeasuringUnit());
            unitPriceField.setText(prod.getPrice().toString());

            if ("p".equals(prod.getType()) && prod.getCessPercentage() != null) {
                cessField.setText(prod.getCessPercentage().toString());
                // The CESS box is ticked only for a positive CESS percentage; a zero or negative
                // value fills the field but leaves the box as it was.
                if (BigDecimal.ZERO.compareTo(prod.getCessPercentage()) == -1) {
                    cessCheckBox.setSelected(true);
                }
            }
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }

}
