package in.gardatec.gst.frames;
import com.j256.ormlite.dao.ForeignCollection;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.awt.event.FocusEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimatePayment;
import brivomex.beans.Invoice;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstEstimate extends JFrame implements Observer {
    private static final long serialVersionUID = -6150813528406401270L;
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    
    //Array of records of products
    private ArrayList<Record> records = new ArrayList<Record>();
    
    private SBACClients clientSuggester  = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    
    //Amounts
    private int decimalPlaces = 2;
    private BigDecimal subTotal;
    private BigDecimal taxTotal;
    private BigDecimal discountTotal;
    private BigDecimal grandTotal;
    
    private Estimate estimate2 = null;
    
    public Estimate estimate = null;
    private String defaultNote = Common.config.getFlag("default_estimate_note");
    private FlagEntity flags;
    
    private Invoice sourceInvoice = null;
    
    private Integer paymentCount = 0;
    
    private int gstTypeIndex = 0;
    
    private int productTableMode = 1;
    
    private boolean interState = false;
    
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    
    private boolean intraState = false;
    
    private JCheckBox addPaymentCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox balanceCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    private JComboBox gstTypeComboBox;
    private JComboBox paymentTypeComboBox;
    private JCheckBox discountCheckBox;
    private JLabel clientLabel2;
    private JLabel amountPaidLabel;
    private JLabel infoLabel7;
    private JLabel discountLabel;
    private JLabel balanceCaptionLabel;
    private JPanel itemsPanel1;
    private JScrollPane paymentNotesScroll;
    private JTable productsTable;
    private JTextArea clientNotesArea;
    private JTextArea addressArea;
    private JTextField discountField;
    private JTextField numberPrefixField;
    private JTextField poNumberField;
    private JLabel addPaymentLinkLabel;
    private JLabel taxLabel;
    private SBACPanelTextField clientField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField supplyStateField;
    private SBACPanelTextField taxField;
    private JTextField paymentAmountField;
    private JTextField balanceField;

        
    private void loadPurchaseOrder(PurchaseOrder purchaseOrder){
        //For taxation type 1 hide the tax field
        if(Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1){
            //Hide the tax field
            taxLabel.setVisible(false);
            taxField.setVisible(false);
            
            //Switch the product table mode
            productTableMode = 4;
            // The model is recreated only while the table is empty. Replacing it after rows are
            // loaded would discard them.
            if(productsTable != null && productsTable.getRowCount() == 0){
                productsTable.setModel(new ProductsTableModel());
            }
        }
        
        flags = purchaseOrder.getFlag();
        decimalPlaces = purchaseOrder.getFlag().getDecimals();
        
        // This marks the source as a purchase order. It is set before the products and fields are
        // loaded.
        setSourceDocumentType("q");
        
        //Load the purchase Order products
        ForeignCollection<PurchaseOrderProductEntity> pproducts = purchaseOrder.getPurchaseOrderProducts();
        
        //Set the quantity precision
        int quantityPrecision = decimalPlaces;
        
        //If the record has toggle quantity to no decimal then set it to zero
        noDecimalQuantityCheckBox.setSelected(purchaseOrder.isQuantityNoDecimal());
        
        if(purchaseOrder.isQuantityNoDecimal()){
            quantityPrecision = 0;
        }
        
        BigDecimal discountAmount = BigDecimal.ZERO;
        for(PurchaseOrderProductEntity item:pproducts){
            // Worked example: price 200 with 10% discount gives discountAmount 20 and a net price
            // of 180. Dividing by HUNDRED always terminates, so no scale or rounding mode is
            // needed here.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract( discountAmount );
            Tax tax = new Tax(item.getTax());
        
            // The line value uses the net price: quantity 3 at 180 gives 540.00 at two decimal
            // places. Tax is computed from this rounded value, not from the raw product.
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);;
            BigDecimal taxValue = BigDecimal.ZERO;
        
            List<TaxEntity> combined = null;
            // For a "normal" tax one percentage applies to the value: 18% of 540.00 is 97.2, which
            // is rounded to 97.20 further down.
            if(tax.getType().equals("normal")){
                taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
            } else {
                if(tax.getType().equals("composed")){
                    try {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for(TaxEntity taxEntity : combined){
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                            // With explicit order, each component is taken out of the remainder
                            // left by the previous one. For value 100 with components 10% then 5%:
                            // first 10 and remainder 90, then 4.5 and remainder 85.5, so the total
                            // becomes 100 - 85.5 = 14.5.
                            if(tax.isExplicitOrder()){
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);

                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                            } else if(tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;
                            } else {
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            }
                        }
                        // taxValue still holds the running amount from the loop, so it must be
                        // turned back into a tax amount here. The subtraction differs because
                        // explicit order shrinks the amount while tax-on-taxable grows it.
                        if(tax.isExplicitOrder()){
                            taxValue = value.subtract(taxValue);
                        } else if(tax.isTaxOnTaxableValue()){
                            taxValue = taxValue.subtract(value);
                        }
                        else {
                        //Apply the taxes in the traditional way, tax over original value
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //Get the component taxes
                    try {
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        // For other types the first component applies to the value and each later
                        // one applies to the running tax total, which gives tax on tax. With value
                        // 100, 10% then 5%: 10, then 0.5, for a total of 10.5. This assumes at
                        // least one component; an empty list fails at get(0).
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                        combined.get(0).setTaxValue(taxValue);
                        for(int i=1; i<combined.size(); i++){
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Rounding happens only once the tax is fully accumulated, so intermediate component
            // values keep full precision.
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            // With no-decimal quantity the precision is 0, so 2.5 becomes 3 under HALF_UP.
            quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
            // The discount is added back so the record shows the list price (180 + 20 = 200). The
            // value and tax fields stay based on the net price.
            price = price.add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP);
            
            Product product = new Product(item.getProduct());
            
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            
            //Check if we need to add Intrastate or InterState values
            if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState){
                //CGST & SGST = TaxValue/2
                valueCGst =taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
            } else {
                //IGST Value
                valueIGst = taxValue;
            }
            
            //Get the correct hsn or sac number from the product or service
            String hsnSac = item.getHsn();
            // Services ("s") carry a SAC code and everything else carries an HSN code.
            if("s".equals(product.getType())){
                hsnSac = item.getSac();
            }
            
            //Add the Product Record
            records.add(new InvoiceGstProductRecord(
                    product.getId(),
                    product,
                    item.getName(),
                    hsnSac,
                    item.getDescription(),
                    quantity.toString(),
                    quantityPrecision,
                    price,
                    value,
                    taxValue,
                    valueCGst,
                    valueSGst,
                    valueIGst,
                    tax,
                    item.getDiscountPercentage(),
                    combined,
                    item.getMeasuringUnit(),
                    decimalPlaces,
                    product.getType(),
                    product.getSku(),
                    product.getPurchaseRate(),
                    item.getDiscountPercentage(),
                    item.getCessPercentage()
            ));
        }
        
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        
        if(defaultNote != null && !"".equals(defaultNote.trim())){
            clientNotesArea.setText(defaultNote);
        }else{
            clientNotesArea.setText(purchaseOrder.getPurchaseOrderNotes());
        }
        
        addressArea.setText(purchaseOrder.getInternalNotes());
        
        //Discount Field Total Discount
        if (purchaseOrder.getDiscountAll()!= null){
            discountCheckBox.setSelected(true);
            discountField.setText(purchaseOrder.getDiscountAll().toString());
        }
        
        // When both discount forms are present, this one is applied last, so its text replaces the
        // total-discount value set above.
        if (purchaseOrder.getDiscount()!= null){
            discountCheckBox.setSelected(true);
            discountField.setText(purchaseOrder.getDiscount().toString());
            // The warning is deferred to the event queue so it appears after loading finishes,
            // with the frame as its parent.
            SwingUtilities.invokeLater(new Runnable(){
                
                @Override
                public void run(){
                    //Inform the user about the changes in discount
                    Messages.showWarningMessage(
                        JDialogIssueGstEstimate.this, 
                        "<html>" +
                        "Total Discount logic has been updated to be applied before tax, to be in line " +
                        "with GST changes.</html>", 
                        "Notification"
                    );
                }
            
            });
        }
        
        // Field and label visibility follow the checkbox state left by the two discount checks
        // above, so this must come after them.
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        
        //Shipping Tax
        if (purchaseOrder.getShippingTax() != null){
            Tax shipTax = new Tax(purchaseOrder.getShippingTax());
            shippingTaxField.selectItem(
                new AutosuggesterItem(
                    shipTax.getId(),
                    shipTax.getTaxName() + " %",
                    shipTax.getTaxPercentage() + "",
                    shipTax
                ), 
                shipTax.getTaxPercentage()+""
            );
        }         
        
        //Number Prefix
        if(purchaseOrder.getNumberPrefix()!= null){
            numberPrefixField.setText(purchaseOrder.getNumberPrefix());
        }else{
            numberPrefixField.setText("");
        }
         
        //Dates
        try {
            issueDatePicker.setDate(purchaseOrder.getIssueDate());
            dueDatePicker.setDate(purchaseOrder.getValidUntil());
            poDatePicker.setDate(purchaseOrder.getPoDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        
        if(purchaseOrder.getPoNumber() != null){
            poNumberField.setText(purchaseOrder.getPoNumber());
        }
        
        //GST Type index
        int selectedGstType = "s".equals(purchaseOrder.getGstType())?1:0;
        gstTypeIndex = selectedGstType;
        gstTypeComboBox.setSelectedIndex(selectedGstType);
        
        //Show cess
        cessCheckBox.setSelected(purchaseOrder.isShowCess());
        
        // This is called with a null event so the client-dependent fields refresh as if focus had
        // left the client field. The cast picks the FocusEvent overload.
        onClientFocusLost((FocusEvent) null);
        
        //Supply State
        if(purchaseOrder.getSupplyState() != null){
            supplyStateField.setSelectedItem(purchaseOrder.getSupplyState().getState());
        }
        
        // Flag settings are applied last so they act on the fields already filled from the source.
        loadFlagSettings();
    }
    
    /**
     * Fills the form from an invoice. The per-line tax logic matches loadPurchaseOrder. Unlike
     * that method, it also selects the client and keeps the invoice as sourceInvoice.
     */
    private void loadInvoice(Invoice invoice) {
    
        //For taxation type 1 hide the tax field
        if(Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1){
            
            //Hide the tax field
            taxLabel.setVisible(false);
            taxField.setVisible(false);
            
            //Switch the product table mode
            productTableMode = 4;
            if(productsTable != null && productsTable.getRowCount() == 0){
                //Recreate the table model only when there wasn't any record loaded.
                productsTable.setModel(new ProductsTableModel());
            }
        }
        
        this.sourceInvoice = invoice;
        this.flags = invoice.getFlag();
        this.decimalPlaces = invoice.getFlag().getDecimals();
        
        // This marks the source as an invoice.
        setSourceDocumentType("c");
        
        Client client = new Client(invoice.getClient());
        clientField.selectItem(
            new AutosuggesterItem(
                client.getId(),
                client.getName(),
                client.getName(),
                client
            ),
            client.getName()
        );        
        
        //Load the invoice products
        ForeignCollection<InvoiceProductEntity> invoiceProducts = invoice.getInvoiceProducts();
        
        //Set the quantity precision
        int quantityPrecision = decimalPlaces;
        
        //If the record has toggle quantity to no decimal then set it to zero
        noDecimalQuantityCheckBox.setSelected(invoice.isQuantityNoDecimal());
        
        if(invoice.isQuantityNoDecimal()){
            quantityPrecision = 0;
        }
        
        BigDecimal discountAmount = BigDecimal.ZERO;
        for(InvoiceProductEntity item:invoiceProducts){
            // The same net-price rule as for purchase orders applies: 10% off 200 gives 180.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract( discountAmount );
            Tax tax = new Tax(item.getTax());
        
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);;
            BigDecimal taxValue = BigDecimal.ZERO;
        
            List<TaxEntity> combined = null;
            if(tax.getType().equals("normal")){
                taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
            } else {
                if(tax.getType().equals("composed")){
                    try {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for(TaxEntity taxEntity : combined){
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                            if(tax.isExplicitOrder()){
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);

                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                            } else if(tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;
                            } else {
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            }
                        }
                        if(tax.isExplicitOrder()){
                            taxValue = value.subtract(taxValue);
                        } else if(tax.isTaxOnTaxableValue()){
                            taxValue = taxValue.subtract(value);
                        }
                        else {
                        //Apply the taxes in the traditional way, tax over original value
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //Get the component taxes
                    try {
                        combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                        combined.get(0).setTaxValue(taxValue);
                        for(int i=1; i<combined.size(); i++){
                            BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
            price = price.add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP);
            
            Product product = new Product(item.getProduct());
            
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            
            //Check if we need to add Intrastate or InterState values
            if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState){
                //CGST & SGST = TaxValue/2
                valueCGst =taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } else {
                //IGST Value
                valueIGst = taxValue;
            }
            
            //Get the correct hsn or sac number from the product or service
            String hsnSac = item.getHsn();
            if("s".equals(product.getType())){
                hsnSac = item.getSac();
            }
            
            //Add the Product Record
            records.add(new InvoiceGstProductRecord(
                    product.getId(),
                    product,
                    item.getName(),
                    hsnSac,
                    item.getDescription(),
                    quantity.toString(),
                    quantityPrecision,
                    price,
                    value,
                    taxValue,
                    valueCGst,
                    valueSGst,
                    valueIGst,
                    tax,
                    item.getDiscountPercentage(),
                    combined,
                    item.getMeasuringUnit(),
                    decimalPlaces,
                    product.getType(),
                    product.getSku(),
                    product.getPurchaseRate(),
                    item.getDiscountPercentage(),
                    item.getCessPercentage()
            ));
        }
        
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        //if there is something in the default note then put it in the notes else take the note
        //from the invoice
        if(defaultNote != null && !"".equals(defaultNote.trim())){
            clientNotesArea.setText(defaultNote);
        }else{
            clientNotesArea.setText(invoice.getInvoiceNotes());
        }
        
        addressArea.setText(invoice.getInternalNotes());
        
        //Discount Field Total Discount
        if (invoice.getDiscountAll()!= null){
            discountCheckBox.setSelected(true);
            discountField.setText(invoice.getDiscountAll().toString());
        }
        
        //Discount Field Total Discount
        if (invoice.getDiscount()!= null){
            discountCheckBox.setSelected(true);
            discountField.setText(invoice.getDiscount().toString());
            SwingUtilities.invokeLater(new Runnable(){
                
                @Override
                public void run(){
                    //Inform the user about the changes in discount
                    Messages.showWarningMessage(
                        JDialogIssueGstEstimate.this, 
                        "<html>" +
                        "Total Discount logic has been updated to be applied before tax, to be in line " +
                        "with GST changes.</html>", 
                        "Notification"
                    );
                }
            
            });
        }
        
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        
        //Shipping Tax
        if (invoice.getShippingTax() != null){
            Tax shipTax = new Tax(invoice.getShippingTax());
            shippingTaxField.selectItem(
                new AutosuggesterItem(
                    shipTax.getId(),
                    shipTax.getTaxName() + " %",
                    shipTax.getTaxPercentage() + "",
                    shipTax
                ), 
                shipTax.getTaxPercentage()+""
            );
        }         
        
        //Number Prefix
        if(invoice.getNumberPrefix()!= null){
            numberPrefixField.setText(invoice.getNumberPrefix());
        }else{
            numberPrefixField.setText("");
        }
         
        //Dates
        try {
            this.issueDatePicker.setDate(invoice.getIssueDate());
            dueDatePicker.setDate(invoice.getDueDate());
            poDatePicker.setDate(invoice.getPoDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        
        if(invoice.getPoNumber() != null){
            poNumberField.setText(invoice.getPoNumber());
        }
        
        //GST Type index
        int selectedGstType = "s".equals(invoice.getGstType())?1:0;
        gstTypeIndex = selectedGstType;
        gstTypeComboBox.setSelectedIndex(selectedGstType);
        
        //Show cess
        cessCheckBox.setSelected(invoice.isShowCess());
        
        // This refreshes client-dependent fields after the client was selected above.
        onClientFocusLost((FocusEvent) null);
        
        //Supply State
        if(invoice.getSupplyState() != null){
            supplyStateField.setSelectedItem(invoice.getSupplyState().getState());
        }
        
        loadFlagSettings();
    }

    
    /**
     * The balance field and caption show only when balance is ticked and no payment is being
     * added.
     */
    private void updatePaymentVisibility(){
        balanceField.setVisible(balanceCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
        balanceCaptionLabel.setVisible(balanceCheckBox.isSelected() && !addPaymentCheckBox.isSelected());
        itemsPanel1.revalidate();
    }
    
    /**
     * Shows or hides the payment entry fields together. The advance payment box is always cleared
     * and hidden, whatever the state. Balance can be toggled only without a payment and when the
     * "india" config value is not "free"; a missing value throws here.
     */
    private void togglePaymentFields(){
        boolean selected = addPaymentCheckBox.isSelected();
        clientLabel2.setVisible(selected);
        amountPaidLabel.setVisible(selected);
        infoLabel7.setVisible(selected);
        paymentNotesScroll.setVisible(selected);
        paymentAmountField.setVisible(selected);
        advancePaymentCheckBox.setSelected(false);
        advancePaymentCheckBox.setVisible(false);
        paymentTypeComboBox.setVisible(selected);
        balanceCheckBox.setEnabled(!selected && !Common.config.getFlag("india").equals("free"));
        
        // Focus goes to the amount field only for the first payment. With several payments already
        // recorded, focus is left alone.
        if(selected && paymentCount <= 1){
            //Add the focus to the amount paid field
            paymentAmountField.requestFocus();
            paymentAmountField.selectAll();
        }
        updatePaymentVisibility();
    }

    private void updateBalanceText(){
        //Update the label to add payment with the balance of the estimate
        String text = "<html><a href=\"url\">Add Payment</a><br><b>#balance#</b></html>";
        // When totals are kept without decimals, the total is rounded to a whole number before
        // payments are subtracted. For example, 1234.56 becomes 1235.
        boolean isRoundedOff = estimate2.getFlag().isTotalWithoutDecimals();
        BigDecimal balance = estimate2.getTotalAll()
                .setScale(isRoundedOff ? 0 : decimalPlaces, RoundingMode.HALF_UP)
                .subtract(EstimatePayment.getPaidAmount(Common.connection.getConnection(), estimate2.getId(), decimalPlaces))
                .setScale(decimalPlaces, RoundingMode.HALF_UP);
        // A negative balance, meaning overpaid, is shown in parentheses without the sign: -12.50
        // appears as "(12.50)".
        boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO) == -1;
        addPaymentLinkLabel.setText(text.replace("#balance#", "Balance: "+ ((isNegativeBalance)?("("+balance.negate().toPlainString()+")"):balance.toPlainString())));
        
    }
    
    /**
     * Recomputes every row with the current decimals and quantity precision.
     */
    private void recalculateRecords(){
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        // This guard is needed because an empty list would call fireTableRowsUpdated(0, -1).
        if(!ptm.getData().isEmpty()){
            int quantityPrecision = noDecimalQuantityCheckBox.isSelected()?0:decimalPlaces;
            for(Record row: ptm.getData()){
                InvoiceGstProductRecord record = ((InvoiceGstProductRecord) row);
                record.refreshRowDefault(decimalPlaces, quantityPrecision);
            }
            ptm.fireTableRowsUpdated(0, ptm.getData().size()-1);
        }
    }

}
