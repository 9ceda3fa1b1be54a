package in.gardatec.gst.frames;

import com.j256.ormlite.dao.ForeignCollection;
import in.gardatec.gst.frames.records.BillGstProductRecord;
import java.awt.event.FocusEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.Currency;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.BillProductEntity;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

// Dialog that issues a GST bill. This part fills the dialog's fields from an existing bill,
// including its products, taxes, shipping and transport details.
// Members used here that are declared elsewhere in the class:
//   private void onVendorFocusLost(FocusEvent evt)
//   private void updateRecordValues()
//   private void applyFlagSettings()
public class JDialogIssueGstBill extends JDialog implements Observer {

    private static final long serialVersionUID = -8452903509033519914L;
    private SBDatePicker issueDatePicker;
    private SBDatePicker poDatePicker;
    private ArrayList<Record> records = new ArrayList<Record>();
    
    private SBACTaxes taxSuggester = new SBACTaxes();
    
    JDialogIssueGstBill parentDialog;
    int decimalPlaces = 2;
    int counter = 0;

    Integer billId = 0;
    boolean editing = false;
    private ProductsTable productsTable = null;
    
    private boolean reverseCharge = false;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TWO = new BigDecimal(2);
    private int inclusiveTaxIndex = 0;
    private CurrencyEntity mainCurrency = null;
    private boolean intraState = false;

    private JCheckBox paidCheckBox;
    private JCheckBox transportCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox inlineDiscountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JCheckBox reverseChargeCheckBox;
    private JComboBox<String> esugamLabelComboBox;
    private JComboBox<String> lrLabelCombo;
    private JComboBox taxModeCombo;
    private JCheckBox discountAllCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JComboBox paymentTermsCombo;
    private JLabel discountLabel;
    private JTextArea billNotesArea;
    private JTextArea internalNotesArea;
    private JTextField discountField;
    private JTextField numberPrefixField;
    private JTextField payEmailField;
    private JLabel inclusiveTaxLabel;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField currencyField;
	private SBACPanelTextField shippingTaxField;
	private SBACPanelTextField placeOfSupplyField;

    private JTextField exchangeRateField;
    private JTextField deliveryNoteField;
    private JTextField esugamField;
    private JTextField invoiceNumberField;
    private JTextField lrNumberField;
    private JTextField shippingMethodField;
    private JTextField transporterGstinField;
    private JTextField transporterIdField;
    private JTextField transporterNameField;
    private JTextField vehicleNumberField;
	
	    /**
	     * Fills the dialog from an existing bill. One record per bill product is appended to
	     * records; nothing is cleared first, so a second call adds duplicate rows.
	     */
	    private void loadBill(Bill bill) {

        reverseChargeCheckBox.setSelected(bill.isReverseCharges());
        Vendor vendor = new Vendor(bill.getVendor());
        vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), 
                       vendor.getName(), vendor), vendor.getName());
        ForeignCollection<BillProductEntity> billProducts  = bill.getBillProducts();

        BigDecimal discountAmount = BigDecimal.ZERO;
        int quantityPrecision = decimalPlaces;
        if(bill.isQuantityNoDecimal()){
        	quantityPrecision = 0;
        }
        // Index 1 of taxModeCombo means tax-inclusive prices. The combo is set before the loop
        // because each row reads its mode back from the combo, not from the bill.
        inclusiveTaxIndex = bill.isInclusiveTax()?1:0;
        taxModeCombo.setSelectedIndex(inclusiveTaxIndex);
        inclusiveTaxLabel.setVisible(bill.isInclusiveTax());
        for (BillProductEntity item : billProducts) {

            // Reassigned for every product, so only the last product's per-unit discount is left
            // after the loop. Example: 10% off a rate of 250 gives 25, so the net price is 225.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPurchaseRate());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPurchaseRate().subtract(discountAmount);

            Tax tax = new Tax(item.getTax());
            // Line value is quantity times the net price, rounded half-up to decimalPlaces.
            // Example: 3 x 225 = 675.00.
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1;
            // Cess only counts when the bill shows cess and the item has a value. Otherwise zero
            // is used so the arithmetic below never meets null.
            BigDecimal cessPercent = bill.isShowCess() && item.getCessPercentage()!=null?item.getCessPercentage():BigDecimal.ZERO;
            BigDecimal cessValue = bill.isShowCess() && item.getCessValue()!=null?item.getCessValue():BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (inclusiveTax) {
                    // For inclusive prices, the tax and cess are backed out of the gross. Example:
                    // 118 at 18% with no cess gives 100 net and 18 tax. Ten-digit scale keeps
                    // precision until the final rounding.
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    // The divide has no scale given, so it is exact. This works because dividing
                    // by 100 always terminates.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if (tax.getType().equals("composed")) {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    // taxValue starts as the line value. Each component then updates it according
                    // to the tax's ordering flags.
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        // With explicit order, each component's share is taken out of a shrinking
                        // base. After the loop, value minus the remainder is the total tax.
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            taxValue = auxValue;
                        } else if (tax.isTaxOnTaxableValue()) {
                            BigDecimal auxValue = taxValue.add(currentTaxValue);
                            taxEntity.setTaxValue(auxValue.subtract(taxValue));
                            taxValue = auxValue;
                        } else {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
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

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    // Here the first component applies to the line value. Each later component
                    // applies to the tax accumulated so far. Example: value 1000 at 10% gives 100;
                    // a further 2% on that adds 2, for 102 in total. An empty list throws an
                    // IndexOutOfBoundsException, which this catch does not handle.
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());                    
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    for (int i = 1; i < combined.size(); i++) {
                        BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                        combined.get(i).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }

                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            // The quantity is always shown with decimalPlaces digits. quantityPrecision, which may
            // be 0, is passed to the record separately.
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            // Tax is split evenly into CGST and SGST only for positive tax within the same state
            // without reverse charge. Every other case books the whole amount as IGST. Example:
            // 18.00 splits into 9.00 and 9.00. Each half is rounded on its own, so with an odd
            // last digit the halves can add up to one unit more than the tax.
            if (BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !reverseCharge) {
                valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue;
            }

            Product product = new Product(item.getProduct());
            
            String hsnSac = item.getHsn();
            // Products of type "s" use the SAC code; all others use HSN.
            if("s".equals(product.getType())) {
            	hsnSac = item.getSac();
            }
            
            BillGstProductRecord record = new BillGstProductRecord(product.getId(),					
                    product, item.getName(), hsnSac, item.getDescription(),
                    quantity.toString(), quantityPrecision, item.getPrice(), value, taxValue, valueCGst, valueSGst, valueIGst,
                    tax, item.getDiscountPercentage(), combined, item.getMeasuringUnit(),
                    decimalPlaces, product.getType(), product.getSku(),
                    item.getPurchaseRate(), item.getDiscountPercentage(),item.getCessPercentage());
            
            record.setUseInlineDiscount(item.isUseInlineDiscount());
            record.setCessValue(cessValue);
            records.add(record);
        }
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        billNotesArea.setText(bill.getBillNotes());
        internalNotesArea.setText(bill.getInternalNotes());
        paidCheckBox.setSelected(bill.isPaid());
        // Online payment is never ticked on the free edition, whatever the bill says.
        payOnlineCheckBox.setSelected(bill.isPayOnline() && !Common.config.getFlag("india").equals("free"));
        
        if (bill.getDiscountAll()!=null) {
            discountAllCheckBox.setSelected(true);
            discountField.setText(bill.getDiscountAll().toString());
        }

        if(bill.getShippingTax()!=null){
        	Tax shipTax = new Tax(bill.getShippingTax());
        	shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %", 
                    shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }
        
        // A bill-level discount overrides any total discount set on the line above. The notice is
        // deferred with invokeLater so it shows after the dialog has finished loading.
        if (bill.getDiscount()!=null) {
            discountAllCheckBox.setSelected(true);
            discountField.setText(bill.getDiscount().toString());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstBill.this, 
                    		"<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>", 
                            "Notification");                            
                }
            });
        }
        // The discount field and its label are shown only while the total discount box is ticked.
        discountField.setVisible(discountAllCheckBox.isSelected());
        discountLabel.setVisible(discountAllCheckBox.isSelected());        
        
        if (bill.getNumberPrefix() != null) {
            numberPrefixField.setText(bill.getNumberPrefix());
        } else {
            numberPrefixField.setText("");
        }
        if (bill.isPayOnline()) {
            payEmailField.setText(bill.getPayEmail());
        }
        transportCheckBox.setSelected(bill.isTransportUsed());
        deliveryNoteField.setText(bill.getDeliveryNote());
        vehicleNumberField.setText(bill.getVehicleNumber());
        esugamField.setText(bill.getEsugam());
        lrNumberField.setText(bill.getLrNumber());
        shippingMethodField.setText(bill.getShippingMethod());
        esugamLabelComboBox.setSelectedIndex(bill.getEsugamLabel());  
        transporterNameField.setText(bill.getTransporterName());
        transporterIdField.setText(bill.getTransporterId());
        transporterGstinField.setText(bill.getTransporterGstin());
        lrLabelCombo.setSelectedIndex(bill.getLrLabel());  
        quantityNoDecimalCheckBox.setSelected(bill.isQuantityNoDecimal());
        inlineDiscountCheckBox.setSelected(bill.isInlineDiscount());
        
        try {
            Date due = bill.getDueDate();
            Date issue = bill.getIssueDate();
            // The issue date is set to today, not to the bill's own issue date.
            issueDatePicker.setDate(new Date());
            if(due!=null && issue!=null){
            	// payment term in whole days between issue and due date
            	paymentTermsCombo.setSelectedItem(Bill.dueTermsLabel((due.getTime() - issue.getTime()) / 1000L / 60L / 60L / 24L));
            }else{
            	paymentTermsCombo.setSelectedItem(Bill.dueTermsLabel(-1L));
            }
			poDatePicker.setDate(bill.getPoDate());
            
            
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        this.mainCurrency=bill.getMainCurrency();
		if(bill.getImportCurrency()!=null){
			Currency curr = new Currency(bill.getImportCurrency());
		    currencyField.selectItem(new AutosuggesterItem(curr.getId(), 
		           curr.getCurrencyName(), curr.getCurrencySymbol(), curr), 
		           curr.getCurrencyName());
		}
		if(bill.getExchangeRate()!=null){
			exchangeRateField.setText(bill.getExchangeRate().toString());	
		}
        cessCheckBox.setSelected(bill.isShowCess());
        invoiceNumberField.setText(bill.getInvoiceNumber());
        
        // Runs the vendor logic as if focus had left the field, passing null. This happens after
        // the fields are filled and before the place of supply is set, which may depend on it.
        onVendorFocusLost((FocusEvent) null);
        if(bill.getSupplyState()!=null){
        	placeOfSupplyField.setSelectedItem(bill.getSupplyState().getState());
        }
        // The records are recalculated and then flags applied, so that totals reflect all the
        // fields loaded above.
        updateRecordValues();
        applyFlagSettings();
    }
}
