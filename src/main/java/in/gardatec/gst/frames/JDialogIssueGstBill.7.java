package in.gardatec.gst.frames;
import in.gardatec.gst.frames.records.BillGstProductRecord;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

import brivomex.Common;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstBill extends JDialog implements Observer{

	private static final long serialVersionUID = -8452903509033519914L;

	
	private SBDatePicker issueDatePicker;
	private SBDatePicker dueDatePicker;
	private SBDatePicker poDatePicker;

	private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");

	JDialogIssueGstBill parentDialog;

	int decimalPlaces = 2;

	private BigDecimal subtotal;
	private BigDecimal totalTax;
	private BigDecimal balanceValue;
	private BigDecimal discountTotal;

	boolean editing = false;
	Integer paymentCount = 0;

	private ProductsTable productsTable = null;
	public JDialog confirmDialog = null;
	private boolean reverseCharge = false;
	
	
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private static final BigDecimal TWO = new BigDecimal(2);
	private List<TaxEntity> additionalTaxes = null;
	private BigDecimal shippingTax = BigDecimal.ZERO;
	private boolean intraState = false;

	private JCheckBox paidCheckBox;

	private JCheckBox advancePaymentCheckBox;

	private JCheckBox cessCheckBox;

	private JCheckBox quantityNoDecimalCheckBox;

	@SuppressWarnings("rawtypes")
	private JComboBox taxModeCombo;

	private JCheckBox discountAllCheckBox;

	private JCheckBox payOnlineCheckBox;

	private JCheckBox shippingCheckBox;

	private JCheckBox roundOffCheckBox;

	@SuppressWarnings("rawtypes")
	private JComboBox paymentTypeComboBox;


	private JLabel lblExtraLabel1;

	private JLabel amountPaidLabel;

	private JLabel lblExtraLabel3;

	private JLabel lblInlineDiscount;

	private JPanel bankPanel;

	private JScrollPane paymentNotesScrollPane;

	private JTextField discountField;

	private JTextField payEmailField;

	private JTextField shippingPriceField;

	private SBACPanelTextField shippingTaxField;

	private JTextField paidAmountField;

	private void recalculateTaxes(){
		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		if(!ptm.getData().isEmpty()){
			
			int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces; 
			
			BigDecimal discount = BigDecimal.ZERO, aux;
			try{
				// Text that does not parse as a number leaves the global discount at zero.
				discount = new BigDecimal(discountField.getText());
			}catch(Exception ex){}

			boolean useGlobalDiscount = discountAllCheckBox.isSelected();
			
			for(Record r: ptm.getData()){
				try{
					BillGstProductRecord record = (BillGstProductRecord) r;
					Tax tax = record.getTax();

					BigDecimal purchaseRate = record.getPurchaseRate();
					BigDecimal discountAmount = BigDecimal.ZERO;
					
					try {
						// A row with its own inline discount keeps it even while the global
						// discount is on.
						if(useGlobalDiscount && !record.isUseInlineDiscount()) {
							// The discount is a percentage of the unit rate, e.g. 10% of 200 gives
							// 20 per unit, later multiplied by quantity.
							discountAmount = discount.divide(HUNDRED).multiply(purchaseRate);
						}
						else {
							discountAmount = record.getInlineDiscount().divide(HUNDRED).multiply(purchaseRate);
						}
					}
					catch(Exception ex) {
					}
					
					BigDecimal quantity = record.getQuantity();
					// Line value is quantity times the discounted rate, rounded to decimalPlaces
					// with HALF_UP, e.g. 3 x (200 - 20) = 540.00 at two places.
					BigDecimal value = quantity.multiply(purchaseRate.subtract(discountAmount)).setScale(decimalPlaces, RoundingMode.HALF_UP) ;
					BigDecimal taxValue = BigDecimal.ZERO;
					
					// A missing cess percentage counts as zero, so the inclusive divisor is 100
					// plus the tax rate alone.
					BigDecimal cessPercent = record.getCessPercentage() != null ? record.getCessPercentage() : BigDecimal.ZERO;

					final boolean inclusTax = taxModeCombo.getSelectedIndex() == 1;  
					final BigDecimal valueExclusiveTax;
					
					List<TaxEntity> combined = null;
					
					if(tax.getType().equals("normal")){		
						
						// Tax-inclusive mode: the entered amount already holds tax and cess, so
						// both shares are taken out of it, e.g. 118 at 18% and no cess gives 100
						// exclusive and 18 tax.
						if(inclusTax) {
							valueExclusiveTax = value.multiply(HUNDRED).divide(
									HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
									10,	RoundingMode.HALF_UP);
							
							taxValue = value.multiply(tax.getTaxPercentage()).divide(
									HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
									10,	RoundingMode.HALF_UP);
							
							// From here on value is the tax-exclusive amount, kept at scale 10 and
							// passed unrounded to updateAmounts.
							value = valueExclusiveTax;
						}
						else {
							// divide without a scale throws for rates that give a non-terminating
							// quotient; the outer catch then skips that row.
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						}
					
						//taxValue not rounded
					}else if(tax.getType().equals("composed")){
						try{
							combined = Tax.getComposedTaxComponents(Common.connection.getConnection(), Integer.valueOf(
									tax.getId()));
							
							//recalculate taxValue per component
							taxValue = value;
							for(TaxEntity te: combined){
								BigDecimal auxTaxValue = taxValue.multiply(te.getTaxPercentage()).divide(HUNDRED);
								// Explicit order: each component is taken from the running
								// remainder, so later components apply to a smaller base and the
								// tax is what was removed.
								if(tax.isExplicitOrder()) {
									aux = taxValue.subtract(auxTaxValue);
									te.setTaxValue(taxValue.subtract(aux));
									taxValue = aux;
								}
								else if(tax.isTaxOnTaxableValue()) {
									aux = taxValue.add(auxTaxValue);
									te.setTaxValue(aux.subtract(taxValue));
									taxValue = aux;
								}
								else {
									// Otherwise every component uses the untouched line value, and
									// the total is simply value times the overall percentage.
									aux = taxValue.subtract(auxTaxValue);
									te.setTaxValue(taxValue.subtract(aux));
								}
								
							}
							
							if(tax.isExplicitOrder()) {
								taxValue = value.subtract(taxValue);
							}
							else if(tax.isTaxOnTaxableValue()) {
								taxValue = taxValue.subtract(value);
							}
							else {
								taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}else{
						try{
							combined = Tax.getCompoundTaxComponents(Common.connection.getConnection(), Integer.valueOf(
									tax.getId()));

							// Compound: the first component is on the line value and each further
							// one on the tax accumulated so far, e.g. 10% then 5% on 100 gives 10
							// + 0.5.
							taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
							
							combined.get(0).setTaxValue(taxValue);
							
							// each further component is applied on top of the tax accumulated so far
							for(int i = 1; i < combined.size(); i++){
								BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);

								combined.get(i).setTaxValue(tv);
								
								taxValue = taxValue.add(tv);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					
					BigDecimal valueCGst = BigDecimal.ZERO;
					BigDecimal valueSGst = BigDecimal.ZERO;
					BigDecimal valueIGst = BigDecimal.ZERO;
					
					// Positive tax within the state, without reverse charge, is split evenly into
					// CGST and SGST, each rounded separately, so their sum can differ from
					// taxValue by one unit in the last place. Zero or negative tax, other states
					// and reverse charge all go to IGST.
					if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !reverseCharge) {
						valueCGst = taxValue.divide(TWO,decimalPlaces, RoundingMode.HALF_UP);
						valueSGst = taxValue.divide(TWO,decimalPlaces, RoundingMode.HALF_UP);
					}else{
						valueIGst = taxValue;
					}
					
					record.updateAmounts(intraState && !reverseCharge, decimalPlaces, quantityPrecision, value, taxValue, valueCGst, valueSGst, valueIGst,
							tax, (useGlobalDiscount && !record.isUseInlineDiscount()) ? discount : record.getInlineDiscount(), combined);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			// Only rows 0 to size-1 are refreshed; the empty check above keeps the range from
			// becoming 0 to -1.
			ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
		}
	}
	
	private void updateRecordValues() {
		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		if(!ptm.getData().isEmpty()){
			// Quantities show without decimals when the no-decimal box is ticked.
			int quantityPrecision = quantityNoDecimalCheckBox.isSelected() ? 0 : decimalPlaces; 
			for(Record r: ptm.getData()){
				BillGstProductRecord record = (BillGstProductRecord) r;
				record.refreshRow(intraState && !reverseCharge, decimalPlaces, quantityPrecision);
			}
			ptm.fireTableRowsUpdated(0, ptm.getData().size() - 1);
		}
	}
	
	private void updateInlineDiscountVisibility() {
		// The pay-online email field and its label show only while the bill is not marked paid.
		payEmailField.setVisible(payOnlineCheckBox.isSelected() && !paidCheckBox.isSelected());
		lblInlineDiscount.setVisible(payOnlineCheckBox.isSelected() && !paidCheckBox.isSelected());

		bankPanel.revalidate();
	}
	
	private void updateExtraChargesVisibility() {
		boolean selected = paidCheckBox.isSelected();

		lblExtraLabel1.setVisible(selected);
		amountPaidLabel.setVisible(selected);
		lblExtraLabel3.setVisible(selected);
		paymentNotesScrollPane.setVisible(selected);
		paidAmountField.setVisible(selected);
		advancePaymentCheckBox.setVisible(false);
		paymentTypeComboBox.setVisible(selected);
		// Online payment cannot be picked on a paid bill or when the india setting is free.
		payOnlineCheckBox.setEnabled(!selected && !Common.config.getFlag("india").equals("free"));
		
		// Focus goes to the paid amount only with at most one payment recorded, so an existing
		// payment list is not interrupted.
		if(selected && paymentCount <= 1) {
			paidAmountField.requestFocus();
			paidAmountField.selectAll();
		}
		
		updateInlineDiscountVisibility();
	}
	
	private void updateTotals(){
		// Round-off rounds only the final total to whole units; everything else keeps
		// decimalPlaces.
		int generalPrecision = decimalPlaces, totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
		ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
		toggleNoResults(ptm.getRowCount() > 0);

		ArrayList<Record> data = ptm.getData();
		subtotal = BigDecimal.ZERO;
		totalTax = BigDecimal.ZERO;
		balanceValue = BigDecimal.ZERO;
		discountTotal = BigDecimal.ZERO;

		BigDecimal discountAmount = BigDecimal.ZERO;
		
		for(Record item : data){
			BillGstProductRecord billRecord = (BillGstProductRecord)item;
			
			// A row's stored value is net of its discount, so the discount is added back to the
			// subtotal and taken off the tax total to keep the grand total unchanged.
			discountAmount = billRecord.getDiscount().divide(HUNDRED).multiply(billRecord.getPurchaseRate()).multiply(billRecord.getQuantity());
			
			subtotal = subtotal.add(billRecord.getValue()).add(discountAmount);
			
			BigDecimal cessValue = BigDecimal.ZERO;
			
			// Cess counts only when the cess box is ticked; it is the percentage on the row value
			// plus the row's fixed cess amount.
			if(cessCheckBox.isSelected()) {
				cessValue = billRecord.getValue().multiply(billRecord.getCessPercentage()).divide(HUNDRED);
				cessValue = cessValue.add(billRecord.getCessValue());
			}

			totalTax = totalTax.add(billRecord.getTaxValue()).add(cessValue).subtract(discountAmount);
			discountTotal = discountTotal.add(cessValue).add(billRecord.getTaxValue());
			
		}
		
		//SHIPING PRICE
		BigDecimal shippingPrice = BigDecimal.ZERO;
		if(shippingCheckBox.isSelected()) {
			try{
				// Shipping text that does not parse as a number leaves the price at zero.
				shippingPrice = new BigDecimal(shippingPriceField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
			}catch(Exception ex){
			}
		}
		
		final boolean inclusTax = taxModeCombo.getSelectedIndex() == 1;
		BigDecimal aux;
		
		//COMPUTE SHIPPING TAX
		AutosuggesterItem selectedShipTax = shippingTaxField.getSbTextField().getSelectedItem();
		// Shipping tax is computed only when shipping is on, a tax is chosen and the price is
		// above zero; otherwise it resets to zero.
		if(shippingCheckBox.isSelected() && selectedShipTax != null && shippingPrice.compareTo(BigDecimal.ZERO) > 0) {
			try{
				Tax tax = new Tax((TaxEntity)selectedShipTax.getObj());
				if(tax.getType().equals("normal")){
					
					if(inclusTax) {
						aux = shippingPrice.multiply(HUNDRED).divide(
								HUNDRED.add(tax.getTaxPercentage()),
								10,	RoundingMode.HALF_UP);
						
						shippingTax = shippingPrice.multiply(tax.getTaxPercentage()).divide(
								HUNDRED.add(tax.getTaxPercentage()),
								10,	RoundingMode.HALF_UP);
						// In inclusive mode the shipping price becomes its tax-exclusive part
						// before it enters the total.
						shippingPrice = aux;
					}
					else {
						shippingTax = Tax.computeTaxValue(shippingPrice,tax.getTaxPercentage());
					}
					
				}else  if(tax.getType().equals("composed")){
					additionalTaxes = Tax.getComposedTaxComponents(Common.connection.getConnection(), Integer.valueOf(
							tax.getId()));
					
					//recalculate taxValue per component
					shippingTax = shippingPrice;
					for(TaxEntity te: additionalTaxes){
						BigDecimal auxTaxValue = shippingTax.multiply(te.getTaxPercentage()).divide(HUNDRED);
						
						if(tax.isExplicitOrder()) {
							aux = shippingTax.subtract(auxTaxValue);
							te.setTaxValue(shippingTax.subtract(aux));
							shippingTax = aux;
						}
						else if(tax.isTaxOnTaxableValue()) {
							aux = shippingTax.add(auxTaxValue);
							te.setTaxValue(aux.subtract(shippingTax));
							shippingTax = aux;
						}
						else {
							aux = shippingTax.subtract(auxTaxValue);
							te.setTaxValue(shippingTax.subtract(aux));
						}
						
					}
					
					if(tax.isExplicitOrder()) {
						shippingTax = shippingPrice.subtract(shippingTax);
					}
					else if(tax.isTaxOnTaxableValue()) {
						shippingTax = shippingTax.subtract(shippingPrice);
					}
					else {
						shippingTax = shippingPrice.multiply(tax.getTaxPercentage()).divide(HUNDRED);
					}
				}else{
					//populate additionalTaxes;
					additionalTaxes = Tax.getCompoundTaxComponents(Common.connection.getConnection(), Integer.valueOf(
							tax.getId()));

					shippingTax = shippingPrice.multiply(additionalTaxes.get(0).getTaxPercentage()).divide(HUNDRED);
					
					additionalTaxes.get(0).setTaxValue(shippingTax);
					
					for(int i = 1; i < additionalTaxes.size(); i++){
						BigDecimal tv = shippingTax.multiply(additionalTaxes.get(i).getTaxPercentage()).divide(HUNDRED);

						additionalTaxes.get(i).setTaxValue(tv);
						shippingTax = shippingTax.add(tv);

					}
				}
				
				// Shipping tax and price are rounded to decimalPlaces only after every component
				// is computed.
				shippingTax = shippingTax.setScale(decimalPlaces, RoundingMode.HALF_UP);
				shippingPrice = shippingPrice.setScale(decimalPlaces, RoundingMode.HALF_UP);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			shippingTax = BigDecimal.ZERO;
		}

		
		//calculate due
		final BigDecimal totalGeneral = totalTax.add(subtotal).add(balanceValue).add(shippingPrice).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
		final BigDecimal totalRounded = totalTax.add(subtotal).add(balanceValue).add(shippingPrice).setScale(totalPrecision, BigDecimal.ROUND_HALF_UP);
		
		// The paid amount tracks the total only while no payment exists, so an entered payment is
		// never overwritten.
		if(paymentCount == 0) {
			paidAmountField.setText(roundOffCheckBox.isSelected() ? totalRounded.toString() : totalGeneral.toString());
		}
	}
}
