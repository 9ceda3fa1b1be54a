package in.gardatec.gst.frames;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.ProductEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogProductData;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstEstimate extends JFrame implements Observer {

    // <editor-fold defaultstate="collapsed" desc="Some private fields">
    private static final long serialVersionUID = -6150813528406401270L;

    private SBDatePicker issueDatePicker, dueDatePicker;

    public Estimate estimate = null;
    // products
    private ArrayList<Record> records = new ArrayList<>();
    /**
     * Suggestions are limited to products whose deleted flag is 'n', so soft-deleted products are
     * not offered.
     */
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");

    private BigDecimal taxTotal;

    private Integer counter = 0;

    private boolean RetailEstimate = false;

    // caching company details
    private CompanyDetails companyDetails = null;


    /**
     * Shared constant 100 for percentage arithmetic.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private JLabel clientAddressLabel;
    private JTextField poNumberField;
    private JTextField quantityField;
    private JLabel clientMessageLabel;
    private SBACPanelTextField clientField;
    private SBACPanelTextField productField;
    private SBACPanelTextField taxField;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="AddNewClientListener class">
    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            // With a client already chosen, the add-new action just moves focus on: to the PO
            // number field for a retail estimate, otherwise to the product field.
            if(!clientField.getText().isEmpty()) {
                if(RetailEstimate) {
                    poNumberField.requestFocus();
                } else {
                    productField.getSbTextField().requestFocus();
                }
                return;
            }
            JDialogClientData jDialogClientData = new JDialogClientData(JDialogIssueGstEstimate.this, true);
            jDialogClientData.setVisible(true);
            // The client is selected only when the dialog reports it was saved; cancelling leaves
            // the field unchanged.
            if(jDialogClientData.saved) {
                Client c = jDialogClientData.getClient();
                clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(),
                        c.getName(), c), c.getName());
                clientField.getSbTextField().transferFocus();
                // Runs after selecting the new client so the address label reflects it.
                updateClientAddresses();
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DeleteClientListener class">
    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Client c = (Client) item.getObj();
                if(Messages.askQuestion(JDialogIssueGstEstimate.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning") == 0) {
                    // If removing the client throws, it is marked deleted instead of being
                    // removed.
                    try {
                        c.remove();
                    } catch (Exception e1) {
                        c.updateDeletedFlag(true);
                    }

                }

            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstEstimate.this, e1.getMessage(), "Error");
            }
            // Runs whether or not the delete was confirmed or failed, so the address label and
            // client message are always cleared.
            clientAddressLabel.setText("");
            clientMessageLabel.setVisible(false);

        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="AddNewProductListener class">
    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            ProductEntity pe = null;
            try {
                pe = Product.findByName(Common.connection.getConnection(), productField.getText());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The product name typed so far is passed on only when no product with that name
            // exists; otherwise the dialog opens with an empty name.
            JDialogProductData jDialogProductData = new JDialogProductData(JDialogIssueGstEstimate.this, true, (pe == null) ? productField.getText() : "");
            jDialogProductData.setVisible(true);
            // The new product is selected only if the dialog changed something.
            if(jDialogProductData.isDirty()) {
                Product p = jDialogProductData.getProduct();
                productField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                fillFromProduct();
                quantityField.requestFocus();
                // A newly added product starts with quantity 1, selected so typing replaces it.
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DeleteProductListener class">
    class DeleteProductListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Product p = (Product) item.getObj();

                // A product already used by a line of this estimate cannot be deleted; ids are
                // compared with ==, as in the shown code.
                for(Record r : records) {
                    if(p.getId() == r.getId()) {
                        Messages.showMessage(JDialogIssueGstEstimate.this, "Product is in use on this quotation.\nYou can't delete it.", "Error");
                        return;
                    }
                }

                if(Messages.askQuestion(JDialogIssueGstEstimate.this, "Are you sure you want to delete product \"" + p.getName() + "\" ?", "Warning") == 0) {
                    try {
                        // If the hard delete throws, the product is soft-deleted by setting its
                        // deleted flag.
                        p.delete();
                    } catch (Exception e1) {
                        p.updateDeletedFlag(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstEstimate.this, e1.getMessage(), "Error");
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="AddNewTaxListener class">
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueGstEstimate.this, true);
            jDialogTaxes.setVisible(true);
            // A null result means the taxes dialog was closed without choosing a tax.
            Tax tax = jDialogTaxes.resultTax;

            if(tax != null) {
                // The display text shows the tax name with a percent sign, while the field itself
                // holds the bare percentage.
                taxField.selectItem(new AutosuggesterItem(tax.getId(),
                        tax.getTaxName() + " %", tax.getTaxPercentage() + "",
                        tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();;
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="update">
    /**
     * Shows or hides the client message label when the client autosuggester
     * notifies a change (1 shows it, 2 hides it).
     */
    @Override
    public void update(Observable o, Object arg) {
        if(clientField.getSbTextField().isObservedBy(o)) {
            // Only notifications from the client field are handled; any other observable, or any
            // argument besides 1 and 2, is ignored.
            if(((int) arg) == 1) {
                clientMessageLabel.setVisible(true);
            } else if(((int) arg) == 2) {
                clientMessageLabel.setVisible(false);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setVisible override">
    @Override
    public void setVisible(boolean visible) {
        // Calling super.setVisible(true) on an already visible frame is skipped; showing it again
        // only brings it to the front through toFront.
        if (!visible || !this.isVisible())
            super.setVisible(visible);
        if (visible)
            toFront();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="toFront override">
    @Override
    public void toFront() {
        // Clears only the ICONIFIED bit so a minimized window is restored while any maximized
        // state is kept.
        int state = super.getExtendedState();
        state &= ~JFrame.ICONIFIED;
        super.setExtendedState(state);
        // Briefly making the frame always-on-top forces it above other windows where toFront alone
        // may not raise it; it is reset right after so the frame does not stay pinned.
        super.setAlwaysOnTop(true);
        super.toFront();
        super.requestFocus();
        super.setAlwaysOnTop(false);
    }
    // </editor-fold>

}
