package in.gardatec.gst.frames;

import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.DebitNote;
import brivomex.beans.Flag;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstDebitNote extends javax.swing.JDialog implements Observer{
	private static final long serialVersionUID = -2545427401240439342L;
	private javax.swing.JPanel extraFieldsPanel;
	private brivomex.swingutils.SBDatePicker invoiceDatePicker;
	private brivomex.swingutils.SBDatePicker dueDatePicker;
	private javax.swing.JCheckBox defaultNoteCheckBox;
	private JPanelNoResults noResultsPanel;
	
	private ArrayList<Record> records = new ArrayList<Record>();
	private SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");
	private SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
	private SBACTaxes taxesAutosuggester = new SBACTaxes();
	private JDialogIssueGstDebitNote ownerDialog;
	private int decimalPlaces = 2;
	private int counter = 0;
	private BigDecimal itemsSubtotal;
	private BigDecimal grandTotal;
	private BigDecimal taxTotal;
	private String currencySymbol;
	private Integer debitNoteId = 0;
	Integer editCounter = 0;
	public DebitNote debitNote = null;
	private String defaultNote = Common.config.getFlag("default_debit_note_note");
	private FlagEntity flag;
	private int columnOffset = 1;
	private ProductsTable productsTable = null;
	private boolean forceIgst = false;
	private static final BigDecimal TWO = new BigDecimal(2);
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private StateEntity companyState = null;
	private boolean clientSameState = false;

	private FlagEntity saveFlag(){
		try {
			BigDecimal shippingPrice = BigDecimal.ZERO;
			
			// Shipping text that is blank or not a number counts as zero. A valid entry is rounded
			// half up to decimalPlaces.
			try {
				shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
			} catch (Exception e) {}
			
			// A copy of the current flag is saved as a new row (id 0) and becomes the global flag.
			// If saving fails, the previous flag is returned unchanged.
			Flag newFlag = new Flag(flag);
			newFlag.setId(0);
			newFlag.setTotalWithoutDecimals(roundOffCheckBox.isSelected());			
			newFlag.setShowShipping(shippingCheckBox.isSelected());
			newFlag.setShippingPrice(shippingPrice);
			Flag.saveFlag(Common.connection.getConnection(), newFlag);
			Common.flag = newFlag;
			
			return getLastFlag();
		} catch (Exception ex) {
			ex.printStackTrace();
			return flag;
		}
	}

	private void addInputListeners(){
		productField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});
		
		productTaxField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});
		
		// Key listeners back up the document listeners, so the button state is re-checked even
		// when the autosuggester changes its selection without editing the text.
		productField.getSbTextField().addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateSaveButton();
			}
		});
		
		productTaxField.getSbTextField().addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				updateSaveButton();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateSaveButton();
			}
		});
		
		priceField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});
				
		quantityField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSaveButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSaveButton();
			}
		});
	}
	
	/**
	 * Add is enabled only when there is a product name, a nonzero numeric quantity and a numeric
	 * price (zero and negative prices are allowed). A selected tax is also required unless the
	 * taxation type is 1.
	 */
	private void updateSaveButton(){
		if(productField.getText().trim().isEmpty()){
			addButton.setEnabled(false);
			return;
		}else{
			BigDecimal quantity = BigDecimal.ZERO;
			
			try {
				quantity = new BigDecimal(quantityField.getText());
				
				if(quantity.compareTo(BigDecimal.ZERO) == 0) throw new NumberFormatException("zero");
			} catch (NumberFormatException e) {
				addButton.setEnabled(false);
				return;
			}				
			
			BigDecimal price = BigDecimal.ZERO;
			
			try {
				price = new BigDecimal(priceField.getText());
			} catch (NumberFormatException e) {
				addButton.setEnabled(false);
				return;
			}
			
			boolean taxNotMandatory = Common.companyDetails.getTaxationType() != null
				&& Common.companyDetails.getTaxationType() == 1;
			
			if(!taxNotMandatory ){
				AutosuggesterItem selectedItem = productTaxField.getSbTextField().getSelectedItem();
				
				if(selectedItem == null){
					addButton.setEnabled(false);
					return;
				}
			}
			addButton.setEnabled(true);
		}
	}
	
	private void updateNoteCheckBox(){
		defaultNoteCheckBox.setVisible(!debitNoteNotesArea.getText().isEmpty());
		// The default-note box is shown only when there is note text, and it is ticked only when
		// that text matches the configured default exactly.
		defaultNoteCheckBox.setSelected(defaultNote.equals(debitNoteNotesArea.getText()));
	}

	public class ProductsTableModel extends SBArticoleTableModel {

		public ProductsTableModel() {
			columnNames = new String[]{"No.", "Product/Service", "HSN/SAC", "Description", "UoM", "QTY", "Unit Price", "Value", "Discount", "CGST", "SGST", "IGST", "CESS", "Action"};
			preferredColumnWidths = new int[]{30  , 155       , 50       , 155         , 65   , 55   , 45          , 60    , 60        , 40    , 40    , 40    ,40,50};
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the action column can be edited. Its index shifts by columnOffset, so with the
			// offset of 1 it is column 12.
			return col == (13 - columnOffset);
		}

		@Override
		public ArrayList<Record> getData() {
			// Hidden columns are rebuilt each time the data is read. With no-tax taxation (type 1)
			// the CGST, SGST and IGST columns are hidden, and CESS is hidden unless it is enabled.
			// The edit/delete button cell is also re-attached to the last column.
			hiddenColumns.clear();

			//check no-tax
			if(Common.companyDetails.getTaxationType() == 1){
				hiddenColumns.add(9);
				hiddenColumns.add(10);
				hiddenColumns.add(11);
			}
			
			if(!cessCheckBox.isSelected()){
				hiddenColumns.add(12);
			}
			
			if(productsTable != null && productsTable.getColumnCount() > 0){
				new EditDeleteButtonCell(
					productsTable, 
					productsTable.getColumnCount() - 1,
					1, 
					true, 
					true
				);
			}			
			
			if(productsTable != null){
				productsTable.applyPreferredColumnWidths();
			}
			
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
					if(e.getClickCount() == 2){
						onBeforeRefresh();
					}
				}
			});
		}
		
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			if (column == 1 || column == 3) {
				return new MultiLineCellRenderer(this);
			} else if (column == 13 - columnOffset) {
				return super.getCellRenderer(row, column);
			} else {
				return new CellLabel();
			}
		}
		
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			if (column == 1 || column == 3) {
				return new MultiLineCellEditor(this);
			}

			return super.getCellEditor(row, column);
		}
		
		@Override
		public void onAfterRefresh(){
			ProductsTableModel ptm = (ProductsTableModel)getModel();
			
			// Deleting asks for confirmation first. The totals and summary are recomputed only
			// when the answer is 0.
			if( Messages.askQuestion(extraFieldsPanel,"Are you sure you want to delete this product?", "Confirmation") == 0){
				ptm.removeRow(getSelectedRow());
				calculateTotals();
				updateSummary();
			}
		}
		
		@Override
		public void onBeforeRefresh(){
			ProductsTableModel ptm = (ProductsTableModel)getModel();
			// Double-clicking a row opens this editor; it requires a row to be selected.
			InvoiceGstProductRecord ipr = (InvoiceGstProductRecord)ptm.getData().get(getSelectedRow());
			Product product = ipr.getProduct();
			
			if(product == null){
				Messages.showMessage(this,"Product not found", "Error");
				return;
			}
			
			int quantityPrecision = decimalPlaces;
			
			// When quantities are set to have no decimals, the edited quantity is rounded to a
			// whole number.
			if(quantityNoDecimalCheckBox.isSelected()) quantityPrecision = 0;
			
			JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(
				ownerDialog,
				true,
				ipr.getProductName(),			
				ipr.getDescription(),
				ipr.getQuantity(),
				quantityPrecision, 
				ipr.getPrice(),
				ipr.getTax(),
				ipr.getDiscount(),
				ipr.getMeasuringUnit(),
				decimalPlaces,
				"Debit Note",
				ipr.getProduct().getPurchaseRate(),
				ipr.getType()
			);
			
			jd.setHsn(ipr.getHsnSac());
			jd.setSac(ipr.getHsnSac());
			jd.setProductType(product.getType());
			jd.setCessPercent(ipr.getCessPercentage());
			jd.setCessValue(ipr.getCessValue());
			jd.setHindiSupport(flag.isHindiKeyboard());
			
			if(Common.companyDetails.getTaxationType() == 1){
				jd.hideTaxControls();
			}
			
			jd.setCessFieldsVisible(cessCheckBox.isSelected());
			jd.setVisible(true);
			
			if(jd.isModifyed()){
				boolean sameDiscount = Utils.equalsAtScale(ipr.getDiscount(), jd.getDiscount(), 2);
				BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPrice());
				BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, RoundingMode.HALF_UP);
				BigDecimal price = jd.getPrice().subtract(discountAmount);
				Tax tax = jd.getTax();
				// Line value is computed from the discounted unit price: e.g. price 100, discount
				// 10% gives a discount amount of 10 and a unit price of 90; quantity 3 then gives
				// a value of 270.00 at two decimal places.
				BigDecimal value = quantity.multiply(price).setScale(decimalPlaces,  RoundingMode.HALF_UP);
				BigDecimal taxValue = BigDecimal.ZERO;
				BigDecimal cessPercent  = jd.getCessPercent();
				BigDecimal cessValue = jd.getCessValue();
				List<TaxEntity> combined = null;
				
				if(tax.getType().equals("normal")){
					if(flag.isInclusiveTax()){
						// The cess amount is added to the inclusive value before tax is extracted,
						// so both tax and cess percentages are in the divisor.
						value = value.add(cessValue).setScale(decimalPlaces,  RoundingMode.HALF_UP);
						// With inclusive tax the entered value already contains tax and cess, so
						// the taxable base is backed out: value 118 at 18% with no cess gives
						// 118*100/118 = 100, and a tax of 118*18/118 = 18. The intermediate
						// results are kept to 10 places and rounded later.
						BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(
							HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
							10, 
							RoundingMode.HALF_UP
						);
						taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent),
							10, 
							RoundingMode.HALF_UP
						);
						value = valueExclusiveTax;
					}else{
						// Exclusive tax is applied directly to the value: 270 at 18% gives 48.6.
						taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);	
					}					
				}else if(tax.getType().equals("composed")){
					// For a composed tax, each component is applied to a running amount. The loop
					// only records per-component values; the total tax is derived after the loop
					// from how far the running amount moved away from the original value.
					try {
						combined = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
						taxValue = value;

						for(TaxEntity taxEntity:combined){
							BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
							
							// Explicit order: each component reduces the running amount, so the
							// next component is charged on what is left.
							if(tax.isExplicitOrder()){								
								BigDecimal auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
								taxValue = auxValue;
							}else if(tax.isTaxOnTaxableValue()){
								BigDecimal auxValue = taxValue.add(currentTaxValue);
								taxEntity.setTaxValue(auxValue.subtract(taxValue));
								taxValue = auxValue;
							}else{
								// In the default case the running amount is not updated, so every
								// component is charged on the original value.
								BigDecimal auxValue = taxValue.subtract(currentTaxValue);
								taxEntity.setTaxValue(taxValue.subtract(auxValue));
							}
						}

						if(tax.isExplicitOrder()){
							taxValue = value.subtract(taxValue);
						}else if(tax.isTaxOnTaxableValue()){
							taxValue = taxValue.subtract(value);
						}else{
							// In the default case the total comes from the composed tax's own
							// percentage, not from the sum of its components.
							taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
						}						
					} catch (Exception ex) {
						// If the component lookup fails, the stack trace is printed and taxValue
						// keeps whatever was last assigned, which may be the untaxed value itself.
						ex.printStackTrace();
					}
				}else{
					// Any type other than normal or composed starts from the first component
					// applied to the value. Each later component is then charged on the
					// accumulated tax, not on the value, and is added to it. The list must hold at
					// least one entry.
					try {
						combined = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));						
						taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
						combined.get(0).setTaxValue(taxValue);

						for(int i = 1; i < combined.size(); i++){
							BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
							combined.get(i).setTaxValue(tv);
							taxValue = taxValue.add(tv);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// With split CGST calculation on exclusive tax, the full precision is kept here so
				// the halves below are divided before they are rounded.
				if(flag.isSplitCalcCgst() && !flag.isInclusiveTax()){
					//do not scale
				}else{
					taxValue = taxValue.setScale(decimalPlaces,  RoundingMode.HALF_UP);
				}

				BigDecimal valueCGst = BigDecimal.ZERO;
				BigDecimal valueSGst = BigDecimal.ZERO;
				BigDecimal valueIGst = BigDecimal.ZERO;

				// The split is decided only when tax is positive. Zero or negative tax leaves
				// CGST, SGST and IGST all at zero.
				if(BigDecimal.ZERO.compareTo(taxValue) < 0){
					AutosuggesterItem selectedState = statePanel.getSbTextField().getSelectedItem();
					boolean sameState = clientSameState;
					
					// For a non-client party with a chosen state, the state match is worked out
					// again instead of using the cached client flag. This assumes statePanel has a
					// selected item; otherwise selectedState is null.
					if(!"Client".equals(partyTypeComboBox.getSelectedItem())
						&& companyState != null
						&& selectedState.getObj() != null){

						sameState = State.sameState(companyState, new State(Integer.valueOf(selectedState.getId())));
					}

					// Within the same state, the tax is split evenly between CGST and SGST, each
					// rounded separately: 48.6 gives 24.30 each. With an odd last digit, such as
					// 0.05, each half rounds up to 0.03, so the two together can exceed the total
					// by one unit. A different state, or forceIgst, puts the whole tax into IGST.
					if(sameState && !forceIgst){
						valueCGst = taxValue.divide(TWO).setScale(decimalPlaces,  RoundingMode.HALF_UP);
						valueSGst = taxValue.divide(TWO).setScale(decimalPlaces,  RoundingMode.HALF_UP);
					}else{
						valueIGst = taxValue.setScale(decimalPlaces,  RoundingMode.HALF_UP);
					}
				}

				boolean hsnSacAdded = false;
				String hsnSac = jd.getHsn();
				
				// For services ("s") the SAC replaces the HSN on the record. Either code is copied
				// back to the product only when the product had none, and then the product is
				// saved.
				if("s".equals(jd.getProductType())){
					if(product.getSac() == null || "".equals(product.getSac().trim())){
						hsnSacAdded = true;
						product.setSac(jd.getSac());
					}
					
					hsnSac = jd.getSac();
				}else if(hsnSac != null){
					if(product.getHsn() == null || "".equals(product.getHsn().trim())){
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
				
				ipr = new InvoiceGstProductRecord(
					product.getId(),
					product,
					jd.getProductName(),
					hsnSac,
					jd.getDescription(),
					quantity.toString(),
					quantityPrecision,
					price.add(discountAmount),					
					value,
					taxValue.setScale(decimalPlaces,  RoundingMode.HALF_UP),
					valueCGst,
					valueSGst,
					valueIGst,
					tax,
					jd.getDiscount(),
					combined,
					jd.getMeasuringUnit(),
					decimalPlaces,
					product.getType(),
					product.getSku(),
                                        product.getPurchaseRate(),
					jd.getDiscount(),
					cessPercent
				);
				
				// The inline discount flag is set only when the edited discount differs from the
				// old one to two decimal places.
				ipr.setUseInlineDiscount(!sameDiscount);
				ipr.setCessValue(cessValue);
				ptm.replaceRow(ipr, getSelectedRow());
				calculateTotals();
				updateSummary();
			}
		}

		@Override
		public void applyPreferredColumnWidths(){
			if(getModel() instanceof SBArticoleTableModel){
				SBArticoleTableModel tableModel = (SBArticoleTableModel)getModel();

				if(tableModel == null) return;

				if(tableModel.getPreferredColumnWidths() == null) return;

				try {
					// Each visible column index is mapped to its real column so that widths still
					// line up when columns are hidden. A failed lookup silently leaves the
					// remaining widths unchanged.
					for(int i = 0; i < getColumnCount(); i++){
						int j = tableModel.getRealCol(i);
						getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[j]);
					}
				} catch (Exception ex) {}
			}
		}
	}

	public void setResultsVisible(
		boolean areResults
	){		
		if(areResults){
			noResultsPanel.setVisible(false);
			extraFieldsPanel.revalidate();
			noResultsPanel.setBorder(null);
		}else{
			noResultsPanel.setPreferredSize(new Dimension(10, 23));
			noResultsPanel.setVisible(true);
			noResultsPanel.setOpaque(false);
			extraFieldsPanel.repaint();
			extraFieldsPanel.revalidate();
			noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		}
	}
	
	public boolean isEdit(){
		// A nonzero id means an existing debit note is being edited; 0 means a new one.
		return debitNoteId != 0;
	}

	// Variables declaration - do not modify
	private javax.swing.JButton addButton;
	private javax.swing.JCheckBox cessCheckBox;
	private javax.swing.JCheckBox quantityNoDecimalCheckBox;
	private javax.swing.JComboBox partyTypeComboBox;
	private javax.swing.Box.Filler spacerFiller2;
	private javax.swing.JTextArea debitNoteNotesArea;
	private javax.swing.JTextField priceField;
	private javax.swing.JTextField quantityField;
	private javax.swing.JCheckBox roundOffCheckBox;
	private javax.swing.JCheckBox shippingCheckBox;
	private javax.swing.JTextField shippingField;
	private SBACPanelTextField productField;
	private SBACPanelTextField statePanel;
	private SBACPanelTextField productTaxField;
	// End of variables declaration
}
