package in.gardatec.gst.frames;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;
import javax.swing.JOptionPane;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.DebitNote;
import brivomex.beans.Invoice;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.InvoiceEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Dialog for issuing a GST debit note. It observes the client field so it can toggle the edit
 * icon.
 */
public class JDialogIssueGstDebitNote extends javax.swing.JDialog implements Observer
{
    private static final long serialVersionUID = -2545427401240439342L;
    private SBDatePicker issueDatePicker;
    /**
     * The filter is passed as an extra condition so that deleted clients are not suggested.
     * Products use the same filter on the next line.
     */
    private SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
    private boolean useShippingFirst = true;
    
    Integer editCounter = 0;
    public DebitNote debitNote = null;
    private javax.swing.JComboBox partyTypeComboBox;
    private javax.swing.JLabel editClientIcon;
    private javax.swing.JTextField descriptionField;
    private SBACPanelTextField clientAutosuggester;
    private SBACPanelTextField statePanel;
    private SBACPanelTextField productTaxField;
    
    class AddNewClientListener implements AddNewActionListener
    {
        @Override
        public void onAddNew(ActionEvent e)
        {
            // Typed text means the user has a name already, so Enter moves focus on.
            // useShippingFirst picks the next field.
            if(!clientAutosuggester.getText().isEmpty())
            {
                //a name is already typed: move on instead of opening the add dialog
                if(useShippingFirst)
                    statePanel.requestFocus();
                else descriptionField.requestFocus();
            }
            else 
            {
                // Only the exact item "Client" opens the client dialog. Every other selection is
                // treated as a vendor.
                if("Client".equals(partyTypeComboBox.getSelectedItem()))
                {
                    JDialogClientData dlgClient = new JDialogClientData(JDialogIssueGstDebitNote.this, true);
                    dlgClient.setVisible(true);
                    // The new party is selected and focus moves on only when the dialog was saved.
                    // Cancelling leaves the field empty.
                    if(dlgClient.saved)
                    {
                        Client c = dlgClient.getClient();
                        clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c),c.getName());
                        clientAutosuggester.getSbTextField().transferFocus();
                    }
                }
                else 
                {
                    JDialogVendorData dlgClient = new JDialogVendorData(JDialogIssueGstDebitNote.this, true);
                    dlgClient.setVisible(true);
                    if(dlgClient.saved)
                    {
                        Vendor c = dlgClient.getVendor();
                        clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c),c.getName());
                        clientAutosuggester.getSbTextField().transferFocus();
                    }
                }
            }
        }
    }
    class DeleteClientListener implements DeleteActionListener
    {
        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item)
        {
            try
            {
                if("Client".equals(partyTypeComboBox.getSelectedItem()))
                {
                    Client c = (Client)item.getObj();
                    if (Messages.askQuestion(JDialogIssueGstDebitNote.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning") == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            // If the hard remove throws, the client is only flagged as deleted
                            // instead. The confirmed delete therefore still takes effect when the
                            // full remove cannot.
                            c.remove();
                        }
                        catch (Exception e1)
                        {c.updateDeletedFlag(true);}
                    }
                }
                else
                {
                    Vendor c = (Vendor)item.getObj();
                    if (Messages.askQuestion(JDialogIssueGstDebitNote.this, "Are you sure you want to delete vendor \"" + c.getName() + "\" ?", "Warning") == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            // Same fallback as for clients: a failed delete becomes a soft delete
                            // through the deleted flag.
                            c.delete();
                        }
                        catch (Exception e1)
                        {c.updateDeletedFlag(true);}
                    }
                }
                
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstDebitNote.this, e1.getMessage(), "Error");
            }
            // Runs after every delete attempt, whether it was confirmed, declined or failed.
            editClientIcon.setVisible(false);
        }
    }
    class AddNewTaxListener implements AddNewActionListener
    {
        @Override
        public void onAddNew(ActionEvent e)
        {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueGstDebitNote.this, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.resultTax;
            // resultTax stays null when the taxes dialog is closed without a result, and then
            // nothing is selected.
            if (tax != null)
            {
                // The list shows the name followed by " %", but the field value is the bare
                // percentage string.
                productTaxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                productTaxField.getSbTextField().selectAll();
            }
        }

    }
    @Override
    public void update(Observable o, Object arg)
    {
        if(clientAutosuggester.getSbTextField().isObservedBy(o))
        {
            // The observer argument is cast to Integer: 1 shows the edit icon and 2 hides it. Any
            // other value leaves the icon as it is. Only notifications from the client text field
            // are handled.
            if((Integer)arg == 1)
                editClientIcon.setVisible(true);
            else if((Integer)arg == 2)
                editClientIcon.setVisible(false);
        }
    }

    
    /**
     * Combo box entry for picking an invoice, by number alone or together with its entity.
     */
    private class InvoiceComboBoxItem
    {
        private String invoiceNumber;
        private InvoiceEntity invoice;
        public InvoiceComboBoxItem(String invoiceNumber, InvoiceEntity invoice)
        {
            this.invoiceNumber = invoiceNumber;
            this.invoice = invoice;
        }

        public InvoiceEntity getInvoice()
        {
            return invoice;
        }

        public void setInvoice(InvoiceEntity invoice)
        {
            this.invoice = invoice;
        }

        public String getInvoiceNumber()
        {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber)
        {
            this.invoiceNumber = invoiceNumber;
        }

        @Override
        public String toString()
        {
            // An attached invoice entity wins, and its full number is shown. Otherwise the trimmed
            // plain number is shown, or "" when it is null.
            if(invoice != null)
            {
                Invoice i = new Invoice(invoice);
                return i.getFullNumber();
            }
            else return invoiceNumber != null ? invoiceNumber.trim():"";
        }
        @Override
        public boolean equals(Object obj)
        {
            if(obj == null)
                return false;
            if(getClass() != obj.getClass())
                return false;
            InvoiceComboBoxItem other = (InvoiceComboBoxItem)obj;
            if((this.invoiceNumber == null)?(other.invoiceNumber != null):!this.invoiceNumber.equals(other.invoiceNumber))
                return false;
            // Invoices match by id only. Two items without an invoice count as equal on this
            // field.
            if((this.invoice == null) ?(other.invoice != null):(other.invoice == null || this.invoice.getId() != other.invoice.getId()))
                return false;
            return true;
        }
        @Override
        public int hashCode()
        {
            // Uses the same fields as equals. The invoice id is mixed in only when an invoice is
            // present, so equal items hash alike.
            int hash = 7;
            hash = 97*hash +(this.invoiceNumber != null?this.invoiceNumber.hashCode():0);
            if(this.invoice != null)
                hash = 97*hash + this.invoice.getId();
            return hash;
        }
    }
}
