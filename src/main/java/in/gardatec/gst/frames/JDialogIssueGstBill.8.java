package in.gardatec.gst.frames;

import in.gardatec.gst.frames.records.BillGstProductRecord;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.Currency;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.utils.SBStringUtils;

public class JDialogIssueGstBill extends JDialog implements Observer{
  
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    
    private ArrayList<Record> records = new ArrayList<>();
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");

    JDialogIssueGstBill parentDialog;

    int decimalPlaces = 2;
    private BigDecimal subtotal;
    private BigDecimal totalTax;
    private BigDecimal balanceValue;
    private BigDecimal discountTotal;
    private String currencySymbol;
    Bill bill = null;
    Integer paymentCount = 0;

    private FlagEntity flagEntity;
  
    private ProductsTable productsTable = null;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    
    private List<TaxEntity> additionalTaxes = null;
    private BigDecimal shippingTax = BigDecimal.ZERO;
    
    private CurrencyEntity mainCurrency = null;

    private JCheckBox paidCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox reverseChargeCheckBox;
    private JComboBox taxModeCombo;
    private JCheckBox shippingCheckBox;
    private JCheckBox taxSourceCheckBox;
    private JCheckBox roundOffCheckBox;
    private JComboBox paymentTermsCombo;
    private JComboBox<String> taxSourceTypeComboBox;
    private JLabel gstinLabel;
    private JLabel descriptionLabel2;
    private JLabel totalValueLabel;
    private JLabel subtitleLabel;
    private JSeparator bottomSeparator;
    private JTextField descriptionField;
    private JTextField purchaseRateField;
    private JTextField quantityField;
    private JTextField shippingPriceField;
    private JTextField taxSourcePercentField;
    private JLabel convertedTotalLabel;
    private JPanel currencyPanel2;
    private SBACPanelTextField currencyField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField measuringUnitField;
    private JTextField paidAmountField;
    private JTextField cessPercentField;
    private JTextField cessValueField;
    private JTextField exchangeRateField;
    private JTextField discountField2;

    /*
        Updates totals and taxes.
    */
    private void updateTotals2() {
        
        FlagEntity flag = flagEntity != null ? flagEntity : Common.flag;
        
        int generalPrecision = decimalPlaces;
        NumberFormat nfGeneral = NumberFormat.getInstance();
		nfGeneral.setMinimumFractionDigits(generalPrecision);
		nfGeneral.setMaximumFractionDigits(generalPrecision);

        // With round-off on, the total is shown with no decimals while breakdown rows keep
        // decimalPlaces.
        int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
        NumberFormat nfTotal = NumberFormat.getInstance();
		nfTotal.setMinimumFractionDigits(totalPrecision);
		nfTotal.setMaximumFractionDigits(totalPrecision);
		
        ProductsTableModel ptm = (ProductsTableModel)productsTable.getModel();
        toggleNoResults(ptm.getRowCount() > 0);
        
        ArrayList<Record> data = ptm.getData();
        
        
        subtotal = BigDecimal.ZERO;
        totalTax = BigDecimal.ZERO;
        
        balanceValue = BigDecimal.ZERO;
        
        BigDecimal discount = BigDecimal.ZERO;
    //calculate totals
        discountTotal = BigDecimal.ZERO;
        
        LinkedHashMap<String, BigDecimal> taxMap = new LinkedHashMap<>();
        boolean show = false;
        
        // Putting Discount first fixes its place in the LinkedHashMap, so it stays first in the
        // breakdown even when its value is filled in after the loop.
        taxMap.put("Discount", BigDecimal.ZERO);
        
        boolean inclusive = taxModeCombo.getSelectedIndex() == 1;
        
        BigDecimal shippingPrice = BigDecimal.ZERO;
        
        // Unparsable shipping text leaves the price at zero, and only a positive price has tax
        // computed.
        if(shippingCheckBox.isSelected()) {
            try {
                shippingPrice = new BigDecimal(shippingPriceField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch(Exception ex) {
                
            }
            taxMap.put(flag.getShippingLabel(), shippingPrice);
            AutosuggesterItem selectedItem = shippingTaxField.getSbTextField().getSelectedItem();
            if(selectedItem != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
                try {
                    Tax tax = new Tax((TaxEntity)selectedItem.getObj());
                    if(tax.getId() != Common.defaultTax.getId()) {
                        if(inclusive) {
                            // Inclusive mode splits the typed shipping price into base and tax,
                            // e.g. 118 at 18% gives 118*100/118 = 100 and 118*18/118 = 18, kept at
                            // 10 digits until rounding below.
                            BigDecimal valueExclusiveTax = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingTax = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()), 10, RoundingMode.HALF_UP);
                            shippingPrice = valueExclusiveTax;
                            // The shipping row was first put with the gross price; it is
                            // overwritten here so the breakdown shows the tax-exclusive base.
                            taxMap.put(flag.getShippingLabel(), shippingPrice); //replace the total with the tax-exclusive value
                        } else {
                            shippingTax = Tax.computeTaxValue(shippingPrice, tax.getTaxPercentage());
                        }
                        shippingTax = shippingTax.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        
                        if(tax.getType().equals("normal")) {
                            if(taxMap.containsKey(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)")) {
                                taxMap.put(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)",
                                        taxMap.get(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)").add(shippingTax));
                            } else {
                                taxMap.put(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)", shippingTax);
                            }
                        } else {
                            if(additionalTaxes != null) {
                                for(TaxEntity taxEntity : additionalTaxes) {
                                    // For a combined shipping tax, each component's stored value
                                    // is added to the breakdown; shippingTax is left holding the
                                    // last component's value, and that value is what enters the
                                    // grand total.
                                    shippingTax = taxEntity.getTaxValue();
                                    if(taxMap.containsKey(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)")) {
                                        taxMap.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)",
                                                taxMap.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)").add(shippingTax));
                                    } else {
                                        taxMap.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)",
                                                shippingTax);
                                    }
                                }
                            }
                        }
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Shipping alone reveals the breakdown only when records is non-empty; records is
            // separate from the table data summed below.
            show = records.size() > 0;
        } else {
            shippingTax = BigDecimal.ZERO;
        }
        
        BigDecimal cessTotal = BigDecimal.ZERO;
        boolean cessSelected = cessCheckBox.isSelected();
        BigDecimal discountAmount = BigDecimal.ZERO;
        for(Record item : data) {
            BillGstProductRecord record = (BillGstProductRecord)item;
            
            // Discount is a percentage of rate times quantity; the division by HUNDRED has no
            // scale or rounding mode, so a percentage whose hundredth is a non-terminating decimal
            // throws ArithmeticException.
            discountAmount = record.getDiscount()
                                .divide(HUNDRED)
                                .multiply(record.getPurchaseRate())
                                .multiply(record.getQuantity());
            // Subtotal is built from the pre-discount amount: the rounded line value plus its
            // discount, e.g. discount 10%, rate 50, quantity 2 gives a discount of 10 added back
            // onto a value of 90.
            subtotal = subtotal.add(record.getValue().setScale(decimalPlaces, RoundingMode.HALF_UP)).add(discountAmount);
            
            BigDecimal cessValue = BigDecimal.ZERO;
            if(cessSelected) {
                cessValue = record.getValue().multiply(record.getCessPercentage()).divide(HUNDRED);
                cessValue = cessValue.add(record.getCessValue());
            }
            // The line discount is subtracted from totalTax so the grand total, which adds
            // totalTax and the gross subtotal, ends up net of discount.
            totalTax = totalTax.add(record.getTaxValue()).add(cessValue).subtract(discountAmount);
            
            discountTotal = discountTotal.add(record.getTaxValue()).add(cessValue);
            
            cessTotal = cessTotal.add(cessValue);
            
            
            // balanceValue collects only the summed line discounts; it becomes the Discount row
            // and the amount subtracted in reverse-charge and source-tax bases.
            balanceValue = balanceValue.add(discountAmount);
            Tax tax = record.getTax();
            // Lines with the default tax still count toward subtotal, tax and cess above but add
            // no row to the breakdown.
            if(tax.getId() == Common.defaultTax.getId()) {
                continue;
            }
            
            show = true;
            
            BigDecimal calculatedTax = Tax.computeTaxValue(record.getValue(), tax.getTaxPercentage());
            // discount is reset to zero before the loop and never changes here, so taxToAdd always
            // equals calculatedTax.
            BigDecimal taxToAdd =  
                    calculatedTax.subtract(
                      discount.divide(HUNDRED).multiply(calculatedTax));
            
            if(tax.getType().equals("normal")) {
                if(taxMap.containsKey(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)")) {
                    taxMap.put(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)", taxMap.get(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)").add(taxToAdd));
                } else {
                    taxMap.put(tax.getTaxName()+" ("+tax.getTaxPercentage()+"%)", taxToAdd);
                }
            } else {
                List<TaxEntity> combinedTaxes = record.getCombinedTaxes();
                if(combinedTaxes != null) {
                    for(TaxEntity taxEntity : combinedTaxes) {
                        calculatedTax = taxEntity.getTaxValue();
                        taxToAdd =  
                            calculatedTax.subtract(
                              discount.divide(HUNDRED).multiply(calculatedTax));
                        
                        if(taxMap.containsKey(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)")) {
                            taxMap.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxMap.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)").add(taxToAdd));
                        } else {
                            taxMap.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxToAdd);
                        }
                    }
                }
            }
        }
         
        if(balanceValue.compareTo(BigDecimal.ZERO) != 0) {
            taxMap.put("Discount", balanceValue.setScale(decimalPlaces, RoundingMode.HALF_UP));
            show = records.size()>0;
        } else {
            // With no line discount the placeholder row is dropped rather than shown as zero.
            taxMap.remove("Discount");
        }
        if(cessSelected) {
            if(cessTotal.compareTo(BigDecimal.ZERO) > 0) {
                taxMap.put("CESS", cessTotal.setScale(decimalPlaces, RoundingMode.HALF_UP));
                show = records.size()>0;
            }
        }
        Set entrySet=taxMap.entrySet();
        Iterator iterator=entrySet.iterator();
        
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">"+SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(subtotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)))+"<br>";
        while(iterator.hasNext()){
            Map.Entry entry=(Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            BigDecimal value = (BigDecimal)entry.getValue();
            taxes = taxes + key + "<br>";
            if(key.equals("Discount") || key.contains("Extra Discount")) {
                values = values + "(-) " + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)))+"<br>";
            } else { 
                values = values + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)))+"<br>";
            }
        }
        
        boolean taxSourceActivated = taxSourceCheckBox.isSelected();
        BigDecimal taxSourcePercent = BigDecimal.ZERO;
        try {
            if(taxSourceActivated) {
                taxSourcePercent = new BigDecimal(taxSourcePercentField.getText());
            }
        } catch(Exception ex) {
            System.err.println(ex.getMessage());
        }
        
        BigDecimal taxSourceTotalValue = BigDecimal.ZERO;
        
        if(taxSourceActivated && taxSourceTypeComboBox.getSelectedIndex() != 2) {
            // Other source tax types use the net subtotal (subtotal minus summed line discounts),
            // e.g. (1100 - 100) at 1% gives 10.00, divided at decimalPlaces with HALF_UP.
            taxSourceTotalValue = ((subtotal.subtract(balanceValue)).multiply(taxSourcePercent)).divide(HUNDRED, decimalPlaces, RoundingMode.HALF_UP);            
        } else if(taxSourceActivated && taxSourceTypeComboBox.getSelectedIndex() == 2) {
            // Percentage-based source tax (type index 2) is taken on subtotal plus line taxes,
            // e.g. 1000 + 180 at 1% gives 11.80; shipping and its tax are not part of this base.
            BigDecimal totalWithTax = totalTax.add(subtotal);
            taxSourceTotalValue = ((totalWithTax).multiply(taxSourcePercent)).divide(HUNDRED, decimalPlaces, RoundingMode.HALF_UP);
        }
        
        BigDecimal totalGeneral;
        BigDecimal totalRounded;
        
        // Under reverse charge no tax is added to the total: it is net subtotal plus shipping,
        // with source tax subtracted for index 0 and added otherwise.
        if(reverseChargeCheckBox.isSelected()) {
            totalGeneral = 
                (
                    (subtotal.subtract(balanceValue).add(shippingPrice)
                    .add(taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue))
                    .setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)
                );
                totalRounded = (
                        (subtotal.subtract(balanceValue).add(shippingPrice)
                        .add(taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue))
                        .setScale(totalPrecision, BigDecimal.ROUND_HALF_UP)
                ); 
        } else {
            // totalGeneral and totalRounded share one formula and differ only in scale, so their
            // difference is the round-off shown below.
            totalGeneral = ((totalTax.add(subtotal).add(shippingPrice).add(shippingTax)
                        .add(taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue))
                            .setScale(generalPrecision, BigDecimal.ROUND_HALF_UP)
                    );
                totalRounded = ((totalTax.add(subtotal).add(shippingPrice).add(shippingTax)
                                .add(taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue))
                                .setScale(totalPrecision, BigDecimal.ROUND_HALF_UP)
                        ); 
        }
        
        // Focus moves to the paid amount field on every recalculation while at most one payment
        // exists.
        if(paymentCount <= 1) {
            paidAmountField.requestFocus();
            paidAmountField.selectAll();
        }
        if(taxSourceActivated && taxSourceTotalValue.compareTo(BigDecimal.ZERO)>0) {
            boolean tds = taxSourceTypeComboBox.getSelectedIndex() == 0;
            taxes = taxes + getTaxSourceLabel(taxSourceTypeComboBox.getSelectedIndex()) + " ("+taxSourcePercent.stripTrailingZeros().toPlainString()+"%) <br>";
            // The source tax amount is appended as a raw BigDecimal, without the number format or
            // Indian grouping used for other rows.
            values = values + (tds ? "(-) " : "") + taxSourceTotalValue + "<br>";
        }
        
        if(roundOffCheckBox.isSelected()) {
            taxes = taxes + "Rounded off<br>";
            // The round-off row shows its magnitude, with a "(-) " prefix when rounding went down,
            // e.g. 1180.40 to 1180 shows (-) 0.40.
            BigDecimal roundedOffValue = (totalRounded.subtract(totalGeneral)).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
            if(BigDecimal.ZERO.compareTo(roundedOffValue)>0) {
                roundedOffValue = roundedOffValue.negate();
                values = values + "(-) ";
            }
            values = values + SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfGeneral.format(roundedOffValue)) + "<br>";
            show = records.size()>0;
        }
        
        BigDecimal paidNow = BigDecimal.ZERO;
        if(paidCheckBox.isSelected() && advancePaymentCheckBox.isSelected()) {
            try {
                // When editing, the advance amount comes from saved payments; otherwise it is read
                // from the field, and unparsable text leaves it at zero.
                if(isEdit()) {
                    paidNow = BillPayment.getAdvancePaidTotal(Common.connection.getConnection(),
                            bill.getId(), generalPrecision);
                } else {
                    paidNow = new BigDecimal(paidAmountField.getText()).setScale(generalPrecision, RoundingMode.HALF_UP);
                }
                
            } catch(Exception ex) {}
            if(paidNow.compareTo(BigDecimal.ZERO) > 0) {
                taxes = taxes + "Advance Payment<br>";
                values = values + "(-) " + paidNow + "<br>";
                show = records.size()>0;
            }
        }
        
        // paidNow is reset so the received amount is computed separately from the advance amount
        // above.
        if(flag.isShowNetReceived()) {
            paidNow = BigDecimal.ZERO;
            try {
                if(isEdit()) {
                    paidNow = BillPayment.getPaidTotal(Common.connection.getConnection(),
                            bill.getId(), decimalPlaces);
                } else {
                    if(paidCheckBox.isSelected()) {
                        paidNow = new BigDecimal(paidAmountField.getText()).setScale(generalPrecision, RoundingMode.HALF_UP);
                    }
                }
                
            } catch(Exception ex) {}
            if(paidNow.compareTo(BigDecimal.ZERO) > 0) {
                taxes = taxes + "Amount Received<br>";
                values = values + "(-) " + paidNow + "<br>";
                show = records.size()>0;
            }
        }
        
        taxes = taxes + "</p></html>";
        values =  values + "</p></html>";

        
        descriptionLabel2.setText(taxes);
        subtitleLabel.setText(values);
        
        descriptionLabel2.setVisible(show);
        subtitleLabel.setVisible(show);
        bottomSeparator.setVisible(show);
        
        
        String mainCurrencySign = currencySymbol;
        if(mainCurrency != null) {
            mainCurrencySign = mainCurrency.getSymbol();
        }
        
        gstinLabel.setText("<html><p style=\"font-size:13px;text-align:left\">TOTAL"+
                        "</p></html>"
        );
        totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">"+mainCurrencySign+" "+SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfTotal.format(totalRounded))+"</p></html>");
        
        if(currencyPanel2.isVisible()) {
            AutosuggesterItem aux = currencyField.getSbTextField().getSelectedItem();

            if(aux != null) {
                Currency curr = new Currency(aux.getId());
                // A converted total is shown only when the selected currency differs from the main
                // currency, or from INR when no main currency is set.
                if((!"INR".equals(curr.getCurrencySymbol()) && mainCurrency == null) || (mainCurrency != null && !mainCurrency.getCurrencySymbol().equals(curr.getCurrencySymbol()))) {
                    BigDecimal totalRoundedCurrency = BigDecimal.ZERO;
                    try {
                        BigDecimal exchangeRate = new BigDecimal(exchangeRateField.getText());
                        // The converted value comes from the unrounded totalGeneral divided by the
                        // exchange rate; a bad or zero rate leaves it at zero.
                        totalRoundedCurrency = ((totalGeneral).divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP));
                    } catch(Exception ex) { }
                    convertedTotalLabel.setText(curr.getSymbol()+" "+ SBStringUtils.formatIndianGrouping(flag.isIndianFormat(), nfTotal.format(totalRoundedCurrency)));
                }
            }
        }
    }


    private void fillProductDetails() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if(selectedItem != null) {
            Product prod = new Product(((ProductEntity)selectedItem.getObj()).getId());
            TaxEntity tax = prod.getTax();
            if(tax != null) {
                // A product's own tax is applied unless it has been deleted; the default tax is
                // accepted even when marked deleted.
                if(!tax.getDeleted().equals("y") || tax.getId() == Common.defaultTax.getId()) {
                    taxField.selectItem(new AutosuggesterItem(tax.getId(),
                            tax.getTaxName()+" %",
                            tax.getTaxPercentage()+"",
                            tax),
                            tax.getTaxPercentage()+"");
                } else {
                    //Apply default tax if selected product's assigned tax is deleted
                    taxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(),
                            Common.defaultTax.getTaxName()+" %",
                            Common.defaultTax.getTaxPercentage()+"",
                            Common.defaultTax),
                            Common.defaultTax.getTaxPercentage()+"");
                }
            }
            if(prod.getDescription() != null) {
                // Line breaks in the description are replaced with a NUL character, not removed,
                // so the field stays a single line.
                String empty = Character.toString('\0');
                descriptionField.setText(prod.getDescription().replace("\n", empty));
            }

            measuringUnitField.setText(prod.getMeasuringUnit());
            if(prod.getPurchaseRate() != null) {
                purchaseRateField.setText(prod.getPurchaseRate().toString());
            } else {
                purchaseRateField.setText("");
            }
            
            discountField2.setText("");

            if("p".equals(prod.getType()) && prod.getCessPercentage() != null) {
                cessPercentField.setText(prod.getCessPercentage().toString());

                // Cess is switched on automatically only for a positive percentage on type "p", or
                // a positive fixed cess value of any type; it is never switched off here.
                if(BigDecimal.ZERO.compareTo(prod.getCessPercentage())==-1) {
                    cessCheckBox.setSelected(true);
                }
            }
            if(prod.getCessValue() != null) {
                cessValueField.setText(prod.getCessValue().toString());

                if(BigDecimal.ZERO.compareTo(prod.getCessValue())==-1) {
                    cessCheckBox.setSelected(true);
                }
            }
            quantityField.requestFocus();
            // Quantity defaults to 1 and is selected so typing replaces it.
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }
    
    private void updateDueDate() {
        Calendar calendar = Calendar.getInstance();
        String payTerm = paymentTermsCombo.getSelectedItem().toString();
        
        try{
            calendar.setTime(issueDatePicker.getDate());
            if(payTerm.contains("Net ")) {
                // Terms of the form "Net N" add N days to the issue date, e.g. Net 30 on the 1st
                // gives the 31st; a non-numeric N is caught and leaves the due date unchanged.
                Integer days = Integer.parseInt(payTerm.replace("Net ", ""));
                calendar.add(Calendar.DATE, days);
                dueDatePicker.setDate(calendar.getTime());
            } else if(payTerm.contains("Due On Receipt")) {
                dueDatePicker.setDate(issueDatePicker.getDate());
            } else if(payTerm.contains("Due On The Specified Date")) {
                // For a specified date the due date is cleared and focus moved onto it, so the
                // user must choose one.
                dueDatePicker.setDate(null);
                dueDatePicker.requestFocus();
                dueDatePicker.transferFocus();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
