package in.gardatec.gst.frames;
import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.BillGstProductRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.JDialogProductData;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Dialog for issuing and editing GST bills.
 */
public class JDialogIssueGstBill extends JDialog  implements Observer{

    private SBDatePicker poDatePicker;
    private ArrayList<Record> records = new ArrayList<>();
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    JDialogIssueGstBill parentDialog;
    int decimalPlaces = 2;
    int counter = 0;
    CompanyDetails companyDetails = null;
    private BigDecimal totalTax;
    private BigDecimal balanceValue;
    PurchaseOrder purchaseOrder = null;
    Bill bill = null;
    Integer billId = 0;
    String documentType = "bill";
    boolean editing = false;
    Integer paymentCount = 0;
    private String defaultNote = Common.settings.getProperty("default_bill_note");
    private FlagEntity flagEntity;
    private int hiddenColumnCount = 1;
    private ProductsTable productsTable=null;
    private boolean reverseCharge = false;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TWO = new BigDecimal(2);
    private int inclusiveTaxIndex = 0;
    private boolean addingClient = false;
    private boolean intraState = false;
    private javax.swing.JCheckBox cessCheckBox;

    private javax.swing.JCheckBox quantityNoDecimalCheckBox;

    private javax.swing.JComboBox taxModeCombo;
    private javax.swing.JCheckBox defaultNoteCheckBox;
    private javax.swing.JComboBox<String> taxSourceTypeComboBox;
    private javax.swing.JLabel clientErrorLabel;
    private javax.swing.JLabel clientAddressLabel;
    private javax.swing.JLabel addPaymentLinkLabel;
    private javax.swing.JPanel tablePanel;
    private JPanelNoResults noResultsPanel;
    private javax.swing.JTextArea billNotesArea;
    private javax.swing.JTextField quantityField;

    private javax.swing.JTextField taxSourcePercentField;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField productField;
    private SBACPanelTextField taxField;
    
    private void refreshDefaultNote() {
        defaultNoteCheckBox.setVisible(!billNotesArea.getText().isEmpty());
        defaultNoteCheckBox.setSelected(defaultNote.equals(billNotesArea.getText()));
    }  
    

    public void initFlag(String type) {
        if (flagEntity == null) {
            flagEntity = getLastFlag();
        }
        suggestBillNumber();
    }

    private void updateBalanceLabel(){
        String text = "<html><a href=\"url\">Add Payment</a><br><b>#balance#</b></html>";
        boolean isRoundedOff =bill.getFlag().isTotalWithoutDecimals(); 
        // The bill total is first rounded to whole units when the flag says totals carry no
        // decimals. The paid amount is then subtracted and the result shown at decimalPlaces.
        BigDecimal balance = bill.getTotalAll()
                .setScale((isRoundedOff ?0 : decimalPlaces), BigDecimal.ROUND_HALF_UP)
                .subtract(BillPayment.getPaidTotal(Common.connection.getConnection(), bill.getId(), decimalPlaces))
                .setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        // An overpaid bill shows its balance in parentheses, not with a minus sign.
        boolean isNegativeBalance = balance.compareTo(BigDecimal.ZERO)==-1;
        addPaymentLinkLabel.setText(text.replace("#balance#", "Balance: "+(isNegativeBalance ? "("+(balance.negate().toPlainString())+")" : balance.toPlainString())));
    }
    public class ProductsTableModel extends SBArticoleTableModel{
        public ProductsTableModel(){
            columnNames = new String[]{"No.", "Product/Service", "HSN/SAC", "Description","UoM", "QTY","Purchase Rate", "Value", "Discount", "CGST", "SGST", "IGST","CESS", "Action"};
            preferredColumnWidths = new int[]{40, 150, 50, 150, 60, 50, 60, 65, 50, 40, 40, 40,40, 50};
        }
        @Override
        public boolean isCellEditable(int row, int col){
            // The action column is the last visible one. Its model index shifts left by
            // hiddenColumnCount, which is fixed at 1, while the CESS column can be hidden.
            return col==13 - hiddenColumnCount;//only the action column is editable
        }

        @Override
        public ArrayList<Record> getData() {
            // The hidden-column list is rebuilt on every data fetch, so CESS (model column 12)
            // disappears or returns as the checkbox changes. The action cell editor is reattached
            // to whatever column is now last.
            hiddenColumns.clear();
            if(!cessCheckBox.isSelected())
                hiddenColumns.add(12);
            if(productsTable!=null && productsTable.getColumnCount()>0)
            new EditDeleteButtonCell(productsTable, productsTable.getColumnCount()-1,1,true, true);
            if(productsTable!=null)
                productsTable.applyPreferredColumnWidths();
            return records;
        }
    }

    private class ProductsTable extends SBJTable{
        public ProductsTable(){
            getTableHeader().setMinimumSize(new Dimension(10, 35));
            getTableHeader().setPreferredSize(new Dimension(10, 35));
            getTableHeader().setMaximumSize(new Dimension(10000, 35));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double-click opens the same edit flow as the Edit button.
                    if(e.getClickCount()==2)
                        onBeforeRefresh();
                }
            });
        }
        @Override
        public TableCellRenderer getCellRenderer(int row, int column){
            // Columns 1 and 3 (product and description) render as multi-line; all other columns
            // except the action column use a plain label.
            if(column==1 || column==3) return new MultiLineCellRenderer(this);
            if(column==13 - hiddenColumnCount) return super.getCellRenderer(row, column);
            return new CellLabel();
        }
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // The multi-line editor is wired to columns 1 and 2. isCellEditable still only allows
            // the action column, so this only matters if editability changes.
            if (column == 1 || column == 2) {
                return new MultiLineCellEditor(this);
            }
            return super.getCellEditor(row, column);
        }
        
        @Override
        public void onAfterRefresh() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            if(Messages.askQuestion(tablePanel, "Are you sure you want to delete this product?", "Confirmation")==0){
                ptm.removeRow(this.getSelectedRow());
                JDialogIssueGstBill.this.updateTotals();
                JDialogIssueGstBill.this.updateTotals2();
            }
        }
        @Override
        public void onBeforeRefresh() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            BillGstProductRecord ipr = (BillGstProductRecord)ptm.getData().get(this.getSelectedRow());
            Product product = ipr.getProduct();
            if(product == null){
                Messages.showMessage(this, "Product not found", "Error");
                return;
            }
            int quantityPrecision = decimalPlaces;
            if(JDialogIssueGstBill.this.quantityNoDecimalCheckBox.isSelected())
                quantityPrecision = 0;
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(parentDialog, true,
                ipr.getProductName(), ipr.getDescription(), ipr.getQuantity(), quantityPrecision, ipr.getPrice(), 
                ipr.getTax(), ipr.getDiscount(), ipr.getMeasuringUnit(), decimalPlaces, "Bill", ipr.getPurchaseRate(), ipr.getType());
            jd.setHsn(ipr.getHsnSac());
            jd.setSac(ipr.getHsnSac());
            jd.setProductType(product.getType());
            jd.setCessPercent(ipr.getCessPercentage());
            jd.setCessValue(ipr.getCessValue());
            jd.setHindiSupport(flagEntity.isHindiKeyboard());
            jd.setCessFieldsVisible(cessCheckBox.isSelected());
            jd.setVisible(true);

            if(jd.isModifyed()){
                boolean sameDiscount = Utils.equalsAtScale(ipr.getDiscount(), jd.getDiscount(), 2);
                // The discount is a percentage of the purchase rate. For example, 10% on 50 gives
                // 5, and the net rate becomes 45.
                BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPurchaseRate());
                // Quantity is rounded to 0 places when the no-decimal quantity option is on, and
                // to decimalPlaces otherwise.
                BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, BigDecimal.ROUND_HALF_UP);
                BigDecimal purchaseRate = jd.getPurchaseRate().subtract(discountAmount);
                Tax tax = jd.getTax();
                BigDecimal value = quantity.multiply(purchaseRate).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);                
                BigDecimal taxValue = BigDecimal.ZERO;
                BigDecimal cessPercent = jd.getCessPercent();
                BigDecimal cessValue = jd.getCessValue();
                boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1;
                List<TaxEntity> combined = null;
                // For a "normal" tax with inclusive mode, the entered value already contains tax
                // and cess, so both parts are recovered with a divisor of 100 plus the tax and
                // cess percentages. For example, a value of 118 at 18% tax and 0 cess gives 100
                // net and 18 tax.
                if( tax.getType().equals("normal") ){
                    //value = (value * 100)/(tax + 100 +  cess percent)
                    if(inclusiveTax){
                        // The net value is computed at scale 10 so that no rounding happens before
                        // the final setScale calls when the record is built. value is only
                        // reassigned after taxValue has been computed from the gross amount.
                        BigDecimal valueExclusiveTax = (value.multiply(HUNDRED)).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                        //tax value =  ( value *  tax percentage )/(HUNDRED + tax.getTaxPercentage()+cess )
                        taxValue = (value.multiply(tax.getTaxPercentage())).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                        value = valueExclusiveTax;
                    } else {
                        // In exclusive mode the tax is simply the percentage of the value. Cess is
                        // not added to taxValue here; it travels separately as cessPercent and
                        // cessValue.
                        taxValue = ( value.multiply(tax.getTaxPercentage()) ).divide(HUNDRED);
                    }
                }else if( tax.getType().equals("composed") ){
                    try {
                        combined = Tax.getComposedTaxEntities(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = (taxValue.multiply(taxEntity.getTaxPercentage())).divide(HUNDRED);
                            // With explicit order, each component is taken off a running
                            // remainder, so the next one applies to what is left. For example, 100
                            // at 10% then 5% gives 10, then 4.5, leaving 85.5. The total is then
                            // recovered below as value minus remainder.
                            if(tax.isExplicitOrder()){
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                            } else if(tax.isTaxOnTaxableValue()){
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
                        } else {
                            taxValue = (value.multiply(tax.getTaxPercentage())).divide(HUNDRED);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }                
                else {
                    try {
                        combined = Tax.getCombinedTaxEntities(Common.connection.getConnection(), tax.getId());
                        // combined.get(0) assumes the combined tax has at least one component. An
                        // empty list throws here, and the catch below leaves the tax at zero.
                        taxValue = (value.multiply(combined.get(0).getTaxPercentage())).divide(HUNDRED);
                        combined.get(0).setTaxValue(taxValue);
                        for (int i = 1; i < combined.size(); i++) {
                            BigDecimal tv = (taxValue.multiply(combined.get(i).getTaxPercentage())).divide(HUNDRED);
                            combined.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                BigDecimal valueCGst = BigDecimal.ZERO;
                BigDecimal valueSGst = BigDecimal.ZERO;
                BigDecimal valueIGst = BigDecimal.ZERO;
                // GST is only split when the tax is positive; a zero or negative tax leaves all
                // three values at zero. An intra-state bill without reverse charge splits the tax
                // equally into CGST and SGST, and every other case puts it all in IGST.
                if(BigDecimal.ZERO.compareTo(taxValue)<0){
                    if(intraState && !reverseCharge) {
                        // Each half is rounded on its own, so CGST plus SGST can differ from
                        // taxValue by one unit in the last place. For example, 0.05 at 2 places
                        // becomes 0.03 plus 0.03.
                        valueCGst = taxValue.divide(TWO, decimalPlaces, BigDecimal.ROUND_HALF_UP);
                        valueSGst = taxValue.divide(TWO, decimalPlaces, BigDecimal.ROUND_HALF_UP);
                    } else {
                        valueIGst = taxValue;
                    }
                }
                boolean hsnSacAdded = false;
                String hsnSac = jd.getHsn();
                // An HSN or SAC code typed in the dialog is saved back to the product only when
                // the product has none yet, so an existing code is never overwritten. For services
                // the line always takes the dialog's SAC, even when that SAC is empty.
                if("s".equals(jd.getProductType())){//service
                    if(product.getSac()==null || "".equals(product.getSac().trim())){
                        hsnSacAdded = true;
                        product.setSac(jd.getSac());
                    }
                    hsnSac = jd.getSac(); 
                } else {
                    if(hsnSac!=null && (product.getHsn() == null || "".equals(product.getHsn().trim()))){
                        hsnSacAdded = true;
                        product.setHsn(hsnSac);
                    }
                }
                if(hsnSacAdded){
                    try {
                        product.update();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The row is rebuilt rather than edited in place. The stored purchase rate is the
                // pre-discount rate, recovered by adding the discount back.
                ipr = new BillGstProductRecord(product.getId(),product, jd.getProductName(), hsnSac, jd.getDescription(),
                        quantity.toString(),quantityPrecision,
                        jd.getPrice(), value.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP), taxValue.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP), valueCGst, valueSGst, valueIGst,
                        tax,jd.getDiscount(), combined, jd.getMeasuringUnit(),
                        decimalPlaces, product.getType(), product.getSku(), purchaseRate.add(discountAmount), jd.getDiscount(), cessPercent);

                // The inline-discount flag is set only when the discount changed at 2 decimal
                // places, so a plain reopen-and-save keeps the original flag state.
                ipr.setUseInlineDiscount(!sameDiscount);
                ipr.setCessValue(cessValue);
                ptm.replaceRow(ipr, this.getSelectedRow());
                updateTotals();
                updateTotals2();
            }
        }     
        @Override
        public void applyPreferredColumnWidths() {
            if(this.getModel() instanceof SBArticoleTableModel){
                SBArticoleTableModel tableModel = (SBArticoleTableModel) this.getModel();
                if(tableModel==null) return;
                if(tableModel.getPreferredColumnWidths()==null) return;
                try {
                    for(int i=0; i< this.getColumnCount(); i++){
                        // Visible columns skip hidden ones, so each width is looked up by the
                        // model index. Any error while sizing is ignored and the widths stay as
                        // they were.
                        int j = tableModel.getRealCol(i); // column index inside table model
                        this.getColumnModel().getColumn(i).setPreferredWidth( tableModel.getPreferredColumnWidths()[j] );
                    }
                } catch (Exception e) {}
            }
        }
    }
    public void toggleNoResults(boolean areResults){
        if(areResults){
            noResultsPanel.setVisible(false);
            tablePanel.revalidate();
            noResultsPanel.setBorder(null);
        }else{
            noResultsPanel.setPreferredSize(new java.awt.Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            tablePanel.repaint();
            tablePanel.revalidate();
            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
    }
    public boolean isEdit() {
        // A bill id of 0 means a new bill is being issued.
        return this.billId!=0;
    }
    class AddNewClientListener implements AddNewActionListener{
        @Override
        public void onAddNew(ActionEvent e) {
            addingClient = true;
            JDialogVendorData vendorData = new JDialogVendorData(JDialogIssueGstBill.this, true);
            vendorData.setVisible(true);
            if(vendorData.saved){
                Vendor c = vendorData.getVendor();
                vendorField.selectItem( new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName() );
                vendorField.getSbTextField().transferFocus();
                updateVendorDetails();
            }
            addingClient = false;
        }
    }
    class DeleteClientListener implements DeleteActionListener{
        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try{
                Vendor c = (Vendor)item.getObj();
                if(Messages.askQuestion(JDialogIssueGstBill.this, "Are you sure you want to delete vendor \""+ c.getName() +"\" ?", "Warning")==0){
                    try{
                        // If the hard delete fails, the vendor is instead marked deleted, which
                        // keeps it out of the suggester, since that filters on deleted = 'n'.
                        c.delete();
                    }catch(Exception e1){
                        c.updateDeletedFlag(true);
                    }
                }
            }catch(Exception e1){
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstBill.this, e1.getMessage(), "Error");
            }
            clientAddressLabel.setText("");
            clientErrorLabel.setVisible(false);
        }
    }
    class AddNewProductListener implements AddNewActionListener{
        @Override
        public void onAddNew(ActionEvent e) {
            ProductEntity pe = null;
            try { pe = Product.findByName(Common.connection.getConnection(), productField.getText());} catch (Exception ex) {ex.printStackTrace();}
            JDialogProductData pd = new JDialogProductData(JDialogIssueGstBill.this, true, (pe==null ? productField.getText() :""));
            pd.setVisible(true);
            if(pd.isDirty()){
                Product p = pd.getProduct();
                productField.selectItem( new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName() );
                fillProductDetails();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }
    }
    class DeleteProductListener implements DeleteActionListener{
        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try{
                Product p = (Product)item.getObj();
                for(Record product : records){
                    // A product already on this bill cannot be deleted. The ids are compared with
                    // ==, which tests identity if getId returns boxed integers.
                    if(p.getId() == product.getId()){
                        Messages.showMessage(JDialogIssueGstBill.this, "Product is in use on this invoice.\nYou can't delete it.", "Error");
                        return;
                    }
                }
                if(Messages.askQuestion(JDialogIssueGstBill.this, "Are you sure you want to delete product \""+ p.getName() +"\" ?", "Warning")==0){
                    try{
                        p.delete();
                    }catch(Exception e1){
                        p.updateDeletedFlag(true);
                    }
                }
            }catch(Exception e1){
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstBill.this, e1.getMessage(), "Error");
            }
        }
    }
    class AddNewTaxListener implements AddNewActionListener{
        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes dlg = new JDialogTaxes(JDialogIssueGstBill.this, true);
            dlg.setVisible(true);
            Tax tax = dlg.resultTax;
            if(tax!=null){
                taxField.selectItem(
                    new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", "" + tax.getTaxPercentage(), tax),
                    "" + tax.getTaxPercentage() );
                taxField.getSbTextField().selectAll();
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if(vendorField.getSbTextField().isObservedBy(o)){
            // arg 1 shows the vendor error label, 2 hides it, and any other value leaves it
            // unchanged.
            if( (Integer)arg == 1){
                clientErrorLabel.setVisible(true);
            } else if( (Integer)arg == 2){
                clientErrorLabel.setVisible(false);
            }
        }
    }
    /**
     * The index follows the order of the tax-source combo box items, and an unknown index yields
     * an empty label.
     */
    private String getTaxSourceLabel(int taxSourceType){
        switch(taxSourceType){
            case 0: return "TDS";
            case 1: return "TCS";
            case 2: return "TCS 206C(1H)";
            default: return "";
        }        
    }
    private String getTaxSourceLabelForError(int taxSourceType){
        switch(taxSourceType){
            case 0: return "Tax Deducted at Source";
            case 1: return "Tax Collected at Source";
            case 2: return "TCS 206C(1H)";

            default: return "";
        }        
    }
    class TaxSourceDocumentListener implements DocumentListener{
        @Override
        public void insertUpdate(DocumentEvent e) {
            validatePercentage();
        }
        @Override
        public void removeUpdate(DocumentEvent e) {
            validatePercentage();
        }
        @Override
        public void changedUpdate(DocumentEvent e) {
            validatePercentage();
        }

        private void validatePercentage() {
            try{
                // Text that does not parse, such as an empty field, is only logged. The totals are
                // still recalculated.
                final BigDecimal percentage = new BigDecimal(taxSourcePercentField.getText());
                if(percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(HUNDRED)>0){
                    Messages.showWarningMessage(JDialogIssueGstBill.this, "The " + getTaxSourceLabelForError(taxSourceTypeComboBox.getSelectedIndex()) + " percentage should be greater than 0 and smaller than or equal to 100", "Warning");
                    // Out-of-range values are clamped to 0 or 100 later on the event thread,
                    // because a document cannot be changed from inside its own listener. The
                    // warning names 0 as excluded, but 0 itself is accepted.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if(percentage.compareTo(BigDecimal.ZERO) < 0) {
                                taxSourcePercentField.setText("0.00");
                                taxSourcePercentField.selectAll();
                            }
                            if (percentage.compareTo(HUNDRED) > 0) {
                                taxSourcePercentField.setText("100.00");
                                taxSourcePercentField.selectAll();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            updateTotals();
            updateTotals2();
        }
    }
}
