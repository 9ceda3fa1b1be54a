package in.gardatec.gst.frames;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.EstimatePayment;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogDocumentOptions;
import brivomex.frames.JDialogPay;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.records.Record;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstEstimate extends JFrame implements Observer {
	
	private static final long serialVersionUID = -6150813528406401270L;
	
	private SBDatePicker issueDatePicker, dueDatePicker, poDatePicker;
	private ArrayList<Record> records = new ArrayList<>();
	private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
	private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
	private SBACTaxes taxSuggester = new SBACTaxes();
	private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);
	private JDialogIssueGstEstimate dialogInstance;
	private int decimalPlaces = 2;
	private int mode = 0;
	private CompanyDetails companyDetails = null;
	private BigDecimal subTotal, taxTotal, discountTotal, grandTotal;
	private Estimate estimate2 = null;
	private LabelGlassPane glassPane = new LabelGlassPane();
	public Estimate savedEstimate = null;
	private boolean copied = false, discountModeSelected = false, allowDecimalQuantity = true;
    
    private int gstTypeIndex = 0, selectedRow = -1;
    
    private JCheckBox addPaymentCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox recordPaymentCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    private JComboBox gstTypeComboBox;
    private JComboBox paymentTypeComboBox;
    private JButton addItemButton;
    private JCheckBox discountCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JLabel paymentAmountLabel;
    private JLabel amountPaidLabel;
    private JLabel infoLabel7;
    private JLabel discountLabel;
    private JLabel currencyLabel;
    private JScrollPane paymentNotesScroll;
    private JTable productsTable;
    private JTextField discountField;
    private JTextField unitPriceField;
    private JTextField quantityField;
    private JTextField shippingField;
    private JLabel addPaymentLinkLabel;
    private JLabel productLabel;
    private JLabel shippingTaxLabel;
    private SBACPanelTextField clientField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField taxField;
    private JTextField paymentAmountField;
    
    private void editClientMouseClicked(MouseEvent evt) {
		AutosuggesterItem asi = clientField.getSbTextField().getSelectedItem();
		
		if(asi == null) {
			Messages.showMessage(this, "Please select a Client for your quotation!", "Error");
			return;
		}
		
		Client selectedClient = (Client) asi.getObj();
		
		// The client is rebuilt from its id so the edit dialog works on current data rather than
		// on the suggester's cached object.
		Client freshClient = new Client(selectedClient.getId());
		JDialogClientData jdcd = new JDialogClientData(this, true, freshClient, true);
		jdcd.setVisible(true);
		
		if(jdcd.saved) {
			// After a save, the address selection is reset before the addresses are reloaded.
			selectedRow = -1;
			updateClientAddresses();
		}
    }
    
    private void clientInfoLabelMouseEntered(MouseEvent evt) {
		// The ToolTipManager is shared by the whole application. The current initial delay is
		// stored in mode before it is set to 0. mode is only overwritten when the delay is above
		// 0, so entering a second label while the delay is already 0 keeps the real value. For
		// example, a delay of 750 stays 750 and does not become 0.
		mode = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : mode;
		ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void clientInfoLabelMouseExited(MouseEvent evt) {
		// The delay is restored only if a positive value was stored, so the shared delay is never
		// set back to 0 here.
		if(mode > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(mode);
        }
    }
    
    /**
     * Closing asks for confirmation only when no estimate is loaded and at least one item or a
     * client has been entered. Any answer other than the first option switches to
     * DO_NOTHING_ON_CLOSE, which cancels this close. The invokeLater restores DISPOSE_ON_CLOSE
     * after the event finishes, so the next close attempt prompts or closes normally.
     * savedEstimate is cleared in every case, including when the close is cancelled.
     */
    private void formWindowClosing(WindowEvent evt) {
        // An unsaved quotation with data asks before closing; the close is cancelled for this event only
        if(estimate2 == null && (records.size() > 0 || clientField.getSbTextField().getSelectedItem() != null)
                && Messages.askQuestion(this, "You have already entered information on this quotation. You will    \nlose all data by closing the form.\nAre you sure you want to close the window?", "Confirmation") != 0) {
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JDialogIssueGstEstimate.this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                }
            });
        }
        savedEstimate = null;
    }
    
    private void itemInfoLabelMouseEntered(MouseEvent evt) {
		// Same shared tooltip delay handling as the client info label: the positive delay is saved
		// in mode before forcing 0.
		mode = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : mode;
		ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void itemInfoLabelMouseExited(MouseEvent evt) {
		if(mode > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(mode);
        }
    }
    
    /**
     * This only runs when the add button is disabled. It reports the first missing or invalid
     * input in this order: product, quantity, unit price, tax.
     */
    private void addItemButtonMouseClicked(MouseEvent evt) {
        // Explains why the add button is disabled
        if(!addItemButton.isEnabled()) {
            if(productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your quotation", "Warning");
                return;
            }
            
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // A zero quantity is routed into the same error as unparsable text, for example
                // "0" or "0.00". Negative quantities pass this check.
                if(quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch(NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }
            
            BigDecimal price = BigDecimal.ZERO;
            try {
                // Any parsable price is accepted here, including zero or a negative value.
                price = new BigDecimal(unitPriceField.getText());
            } catch(NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }
            
            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if(selectedItem == null) {
                Messages.showWarningMessage(this, "Please select a tax!", "Warning");
            }
        }
    }
    
    private void discountCheckBoxActionPerformed(ActionEvent evt) {
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        // The discount text is cleared before recalculating, so a hidden field never contributes a
        // stale discount to the totals.
        discountField.setText("");
        calculateTotals();
        updateTotals();
        
        if(discountCheckBox.isSelected()) {
        	discountField.requestFocus();
        	discountField.selectAll();
        }
    }
    
    private void discountInfoLabelMouseEntered(MouseEvent evt) {
		// Same shared tooltip delay handling as the client info label.
		mode = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : mode;
		ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void discountInfoLabelMouseExited(MouseEvent evt) {
		if(mode > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(mode);
        }
    }
    
    private void focusRedirectFocusGained(FocusEvent evt) {
        // Focus passes to the add button when it can act, otherwise to the discount checkbox.
        if(addItemButton.isEnabled()) {
            addItemButton.requestFocus();
        } else {
            discountCheckBox.requestFocus();
        }
    }
    
    private void shippingCheckBoxActionPerformed(ActionEvent evt) {
        shippingField.setVisible(shippingCheckBox.isSelected());
        currencyLabel.setVisible(shippingCheckBox.isSelected());
        
        // Shipping tax controls are shown only when the taxation type is not 1. The default tax is
        // preselected only when none is chosen, so an earlier choice is kept when shipping is
        // toggled again.
        if(Common.companyDetails.getTaxationType() != 1) {
			shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
			shippingTaxField.setVisible(shippingCheckBox.isSelected());
	        
			if(shippingCheckBox.isSelected()) {
				AutosuggesterItem ssht = shippingTaxField.getSbTextField().getSelectedItem();
				
				if(ssht == null) {
					shippingTaxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(), Common.defaultTax.getTaxName() + " %", Common.defaultTax.getTaxPercentage() + "", Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
				}
			}
        }
        
        calculateTotals();
        updateTotals();
        
        if(shippingCheckBox.isSelected()) {
        	shippingField.requestFocus();
        	shippingField.selectAll();
        }
    }
    
    private void copyCreateStyleButtonActionPerformed(ActionEvent evt) {
		JDialogDocumentOptions jdo = new JDialogDocumentOptions(this, true, roundOffCheckBox.isSelected(), noDecimalQuantityCheckBox.isSelected(), allowDecimalQuantity);
		jdo.setVisible(true);
        
		// The options are copied back only when the dialog was saved; cancelling leaves both
		// checkboxes unchanged.
		if(jdo.isSaved()) {
			roundOffCheckBox.setSelected(jdo.isRoundOff());
			noDecimalQuantityCheckBox.setSelected(jdo.isQuantityNotDecimal());
		}
    }
    
    private void copiedCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // The guard ignores repeated events for the state already applied. applyCopiedState runs
        // before copied is updated, so it still sees the previous value.
        if(selected != copied) {
            applyCopiedState();
            copied = selected;
        }
    }
    
    private void discountCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // Same guard: totals are recomputed only when the selection actually changes.
        if(selected != discountModeSelected) {
            calculateTotals();
            updateTotals();
            discountModeSelected = selected;
        }
    }
    
    public void showAddPaymentLink() {
        addPaymentCheckBox.setVisible(false);
        paymentAmountLabel.setVisible(false);
        amountPaidLabel.setVisible(false);
        infoLabel7.setVisible(false);
        paymentNotesScroll.setVisible(false);
        paymentAmountField.setVisible(false);
        paymentTypeComboBox.setVisible(false);
        recordPaymentCheckBox.setEnabled(true);
        addPaymentLinkLabel.setVisible(true);
        advancePaymentCheckBox.setVisible(false);
        updateBalanceText();
    }
    
    private void recalculateActionPerformed(ActionEvent evt) {
        calculateTotals();
        updateTotals();
        updatePaymentVisibility();
    }
    
    private void addItemActionPerformed(ActionEvent evt) {
        addItem();
    }
    
    private void addPaymentLinkLabelMouseExited(MouseEvent evt) {
		if(mode > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(mode);
        }
    }
    
    private void addPaymentLinkLabelMouseEntered(MouseEvent evt) {
		// Same shared tooltip delay handling as the client info label.
		mode = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : mode;
		ToolTipManager.sharedInstance().setInitialDelay(0);
    }
    
    private void addPaymentLinkLabelMousePressed(MouseEvent evt) {
        // compareTo ignores scale, so a total of 10.0 equals 10.00 paid. This requires estimate2
        // to be set, meaning the link is only usable for a loaded estimate.
        if(estimate2.getTotalAll().compareTo(EstimatePayment.getPaidAmount(Common.connection.getConnection(), estimate2.getId(), decimalPlaces)) == 0
                && Messages.askQuestion(this, "This invoice is already paid! Would you like to continue?", "Confirmation") != 0) {
            return;
        }
        
        JDialogPay jdp = new JDialogPay(this, true, estimate2);
		jdp.setVisible(true);
        updateBalanceText();
    }
    
    private void advancePaymentCheckBoxActionPerformed(ActionEvent evt) {
        calculateTotals();
        updateTotals();
                
        if(advancePaymentCheckBox.isSelected()) {
        	paymentAmountField.requestFocus();
        	paymentAmountField.selectAll();
        }
    }
    
    /**
     * Items already added belong to the current type, so changing the type with items present
     * clears them after confirmation. If the user declines, the combo is set back. That fires
     * another SELECTED event, but its index equals gstTypeIndex, so it neither prompts again nor
     * changes anything.
     */
    private void gstTypeComboBoxItemStateChanged(ItemEvent evt) {
		if(evt.getStateChange() == ItemEvent.SELECTED) {
			int selectedIndex = gstTypeComboBox.getSelectedIndex();
            
			if(selectedIndex != gstTypeIndex && !records.isEmpty()) {
				// The wording names the old type, because gstTypeIndex has not changed yet.
				int confirm = Messages.askQuestion(this, "You have already added " + (gstTypeIndex == 0 ? "products " : "services ") + "to the quote if you will change the quote type they will be deleted. Are you sure you want to change the quote type?", "Confirmation");
                
				if(confirm == JOptionPane.YES_OPTION) {
					productLabel.setText(selectedIndex == 0 ? "Product" : "Service");
					records.clear();
                    
					ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
					ptm.fireTableDataChanged();
                    
					calculateTotals();
					updateTotals();
                    
					// gstTypeIndex is updated only after the records are cleared and totals
					// recomputed, so the stored type always matches the items in the table.
					gstTypeIndex = selectedIndex;
				} else {
					gstTypeComboBox.setSelectedIndex(gstTypeIndex);
                }
			} else if(selectedIndex != gstTypeIndex) {
				productLabel.setText(selectedIndex == 0 ? "Product" : "Service");
				gstTypeIndex = selectedIndex;
			}
		}
    }
}
