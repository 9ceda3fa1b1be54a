package in.gardatec.gst.frames;

import in.gardatec.StateItem;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.records.Record;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Window that receives the data of a Quote to create or update. It implements the Observer interface.
 */
public class JDialogIssueGstEstimate extends JFrame implements Observer {

    private static final long serialVersionUID = -6150813528406401270L;

    private SBDatePicker issueDatePicker;

    private SBDatePicker expiryDatePicker;

    /*
     * Product rows of the estimate
     */
    private ArrayList<Record> records = new ArrayList<>();
    /*
     * Auto suggester for Taxes
     */
    private SBACTaxes taxSuggester = new SBACTaxes();

    private JDialogIssueGstEstimate dialogInstance;
    private int decimalPlaces = 2;
    /**
     * Company details
     */
    private CompanyDetails companyDetails = null;
    private BigDecimal discountTotal;
    private String currencySymbol;
    private Estimate estimate2 = null;
    private LabelGlassPane glassPane = new LabelGlassPane();
    private Integer counter = 0;

    private boolean gstRegistered = false;

    public Estimate estimate = null;
    /*
     * Flags for inclusive tax and split CGST calculation.
     */
    private FlagEntity flags;
    /*
     * Set from the client's SEZ flag; such clients are always taxed with IGST.
     */
    private boolean interState = false;

    private static final BigDecimal TWO = new BigDecimal(2);

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private final ArrayList<StateItem> addresses = new ArrayList<>();
    private int selectedRow = -1;
    private boolean intraState = false;

    private JCheckBox cessCheckBox;
    private JCheckBox activateKeralaCessCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    private JComboBox addressComboBox;
    private JLabel clientAddressLabel;
    private JTable productsTable;
    private JTextField descriptionField;
    private JTextField poNumberField;
    private JTextField unitPriceField;
    private JTextField quantityField;
    private SBACPanelTextField clientField;
    private SBACPanelTextField productField;
    private SBACPanelTextField supplyStateField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField uomField;
    private JTextField cessField;
    private JTextField additionalTextField;

    /**
     * Called when the Add product button is clicked. It validates the entered product information and, if correct, adds the product to the table model
     * and triggers a re-calculation of the taxes.
     *
     * @param evt Indicates an add product action
     */
    private void addProduct(ActionEvent evt) {

        try {
            AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();

            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Client for your quote!", "Error");
                return;
            }

            AutosuggesterItem selectedState = supplyStateField.getSbTextField().getSelectedItem();

            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your quote!", "Error");
                return;
            }

            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your quote", "Warning");
                return;
            }
            BigDecimal quantity = BigDecimal.ZERO;

            try {
                quantity = new BigDecimal(quantityField.getText());
                if (quantity.compareTo(BigDecimal.ZERO) == 0) { //quantity zero check
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }

            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException e) {
                Messages.showMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }

            ProductEntity pe = null;
            AutosuggesterItem si = productField.getSbTextField().getSelectedItem();
            String name = productField.getText();
            if (si != null) {
                Product obj = (Product) si.getObj();
                name = obj.getName();
            }
            pe = Product.findByName(Common.connection.getConnection(), name);
            Product product = (pe == null) ? null : new Product(pe);

            Tax tax;
            if (Common.companyDetails.getTaxationType() == 1) {
                tax = Common.exemptTax;
            } else {
                AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
                if (selectedItem == null) {
                    Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                    return;
                }
                tax = new Tax((TaxEntity) selectedItem.getObj());
            }

            if (product == null) {
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setDeleted("y");
                product.setType("p");

                if (Common.settings.getProperty("ask_products").equals("true")) {
                    /*
                     * The question about saving a new product is asked only while "ask_products" is set, otherwise the stored answer is used
                     */
                    JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(dialogInstance, "Would you like to save this product/service to the database?", "ask_products");
                    q.setVisible(true);
                    Common.settings.setProperty("save_products", ((q.getAnswer()) ? "true" : "false"));
                }

                /*
                 * Set as deleted = 'n' (not deleted) to insert the product in the database later upon saving
                 */
                product.setDeleted(Common.settings.getProperty("save_products").equals("true") ? "n" : "y");
            } else if (product.getType() == null || "".equals(product.getType())) {
                product.setType("p");
            }

            String empty = Character.toString((char) 0);
            product.setDescription(descriptionField.getText().replace(empty, "\r\n"));
            product.setMeasuringUnit(uomField.getText());
            BigDecimal cessPercent = BigDecimal.ZERO;
            if (cessCheckBox.isSelected() && cessField.getText() != null && !"".equals(cessField.getText())) {
                try {
                    cessPercent = new BigDecimal(cessField.getText());
                    if (cessPercent.compareTo(BigDecimal.ZERO) < 0) {
                        Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                        cessField.requestFocus();
                        cessField.selectAll();
                        return;
                    }
                } catch (Exception ex) {
                    cessField.requestFocus();
                    cessField.selectAll();
                    Messages.showWarningMessage(this, "The Product Cess (%) must be greater than 0.", "Warning");
                    return;
                }
            }

            BigDecimal value = quantity.multiply(price).setScale(this.decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;

            /*
             * Tax value
             */
            if (tax.getType().equals("normal")) {
                if (flags.isInclusiveTax()) { //inclusive Tax
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {// exclusive Tax
                    if (activateKeralaCessCheckBox.isSelected()) {
                        BigDecimal newValue = value.multiply(HUNDRED.add(cessPercent)).divide(HUNDRED);
                        taxValue = newValue.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                }
                /*
                 * Composed tax: component taxes applied one after another
                 */
            } else if (tax.getType().equals("composed")) {
                combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                //taxable value to be used for every tax, after apply the tax percent and before substraction
                taxValue = value;

                for (TaxEntity taxEntity : combined) {
                    BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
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
                    taxValue = value.subtract(taxValue);//total taxable amount - last tax obtained = total tax for this combined tax
                } else if (tax.isTaxOnTaxableValue()) {
                    taxValue = taxValue.subtract(value);
                } else {
                    taxValue = ((value.multiply(tax.getTaxPercentage())).divide(HUNDRED));
                }
                /*
                 *  Combined tax: each further tax is applied on the accumulated tax
                 */
            } else { //combined
                combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                combined.get(0).setTaxValue(taxValue);
                for (int i = 1; i < combined.size(); i++) {
                    BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                    combined.get(i).setTaxValue(tv);
                    taxValue = taxValue.add(tv);
                }
            }

            int quantityPrecision = decimalPlaces;
            if (noDecimalQuantityCheckBox.isSelected()) { //Don't use decimals. Round to the nearest integer value.
                quantityPrecision = 0;
            }

            if (!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {  //no split CGST calculation: round the tax per line
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            /*
             * Split tax into IGST, CGST and SGST
             */
            if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                if (intraState && !interState) {
                    valueCGst = (taxValue.divide(TWO)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = (taxValue.divide(TWO)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                } else {
                    valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                }
            }

            String hsnSac = product.getHsn();
            if ("s".equals(product.getType())) {
                hsnSac = product.getSac();
            }

            records.add(new InvoiceGstProductRecord(product.getId(), product, product.getName(), hsnSac, product.getDescription(),
                    quantity.toString(), quantityPrecision, price, value, taxValue, valueCGst, valueSGst, valueIGst, tax,
                    BigDecimal.ZERO, combined, product.getMeasuringUnit(), decimalPlaces,
                    product.getType(), product.getSku(), product.getPurchaseRate(), false, BigDecimal.ZERO, cessPercent));

            ProductsTableModel ptm = (ProductsTableModel) this.productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            SBTableUtilities.updateRowHeight(this.productsTable, ptm.getRowCount() - 1, SBJTable.defaultRowHeight);
            calculateRowTaxes();
            updateTotals();
            // clear input fields
            productField.setText("");
            quantityField.setText("");
            unitPriceField.setText("");
            taxField.setText("");
            descriptionField.setText("");
            uomField.setText("");
            cessField.setText("");
            try {
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    taxField.selectItem(new AutosuggesterItem(taxDefault.getId(), taxDefault.getTaxName() + " %", taxDefault.getTaxPercentage() + "", taxDefault), taxDefault.getTaxPercentage() + "");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            productField.getSbTextField().requestFocus();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the product field loses the focus permanently, fills the rest of the product fields.
     *
     * @param evt Indicates the field to focus lost
     */
    private void onFocusLost(FocusEvent evt) {
        if (evt.isTemporary()) {
            return;
        }

        fillFromProduct();

    }

    /**
     * When the client field loses the focus this method uses the selected client, or offers to create a new client from the typed name.
     *
     * @param evt Indicates the field to focus lost
     */
    private void onClientFocusLost(FocusEvent evt) {

        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();

        if (gstRegistered) {
            poNumberField.requestFocus();
        } else {
            productField.getSbTextField().requestFocus();
        }

        if (aux == null) {
            if (!clientField.getText().isEmpty()) {
                try {
                    if (Client.countByName(Common.connection.getConnection(), clientField.getText()) != null) {
                        clientField.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JDialogClientData cd = new JDialogClientData(this, true);

                cd.setName(clientField.getText());
                cd.setVisible(true);

                if (cd.saved == true) {
                    Client c = cd.getClient();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    updateClientAddresses();
                    applyClientSelection();
                }
            }
        } else {
            updateClientAddresses();
            applyClientSelection();
        }
    }

    /**
     * Extract the addresses of a client and adds them to the client addresses combo box.
     */
    private void updateClientAddresses() {
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();

        if (aux != null) {
            if (selectedRow == aux.getId()) { //No need to refresh the values just yet
                return;
            }
            selectedRow = aux.getId();
            addresses.clear();
            addressComboBox.setModel(new DefaultComboBoxModel<>());
            Client client = new Client(aux.getId());

            //Shipping address
            boolean shipAddress = false;
            StringBuilder shipping = new StringBuilder();
            shipping.append("<html>");
            StateItem itemShip = new StateItem();
            itemShip.setClientName(client.getShippingName());
            if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
                shipAddress = true;
                shipping.append(client.getShippingAddress()).append("<br />");
                itemShip.setAddress(client.getShippingAddress());
            }
            if (client.getShippingZip() != null && !"".equals(client.getShippingZip())) {
                shipAddress = true;
                shipping.append(client.getShippingZip()).append(" ");
                itemShip.setZip(client.getShippingZip());
            }
            if ((client.getShippingState() != null) && ((client.getShippingState().getCountry() != null
                    && !"".equals(client.getShippingState().getCountry().trim()))
                    || (client.getShippingState().getState() != null
                    && !"".equals(client.getShippingState().getState().trim())))) {
                itemShip.setState(client.getShippingState());
                if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingState().getCity()).append(", ");
                    itemShip.setCity(client.getShippingState().getCity());
                }
                if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingState().getState());
                    itemShip.setStateName(client.getShippingState().getState());
                }
            }
            shipping.append("</html>");
            if (shipAddress == true) {
                itemShip.setShipping(shipping.toString());

                StringBuilder cb = new StringBuilder();
                cb.append("<html><b>Address #");
                cb.append(addresses.size() + 1);
                cb.append("</b>: ");
                if (itemShip.getCity() != null) {
                    cb.append(itemShip.getCity()).append(" / ");
                }
                if (itemShip.getStateName() != null) {
                    cb.append(itemShip.getStateName());
                }
                cb.append("</html>");

                addressComboBox.addItem(cb.toString());
                addresses.add(itemShip);
            }

            //Billing address
            boolean billAddress = false;
            StringBuilder billing = new StringBuilder();
            billing.append("<html>");
            StateItem itemBill = new StateItem();
            itemBill.setClientName(client.getName());
            if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
                billAddress = true;
                billing.append(client.getBillingAddress()).append("<br />");
                itemBill.setAddress(client.getBillingAddress());
            }
            if (client.getBillingZip() != null && !"".equals(client.getBillingZip())) {
                billAddress = true;
                billing.append(client.getBillingZip()).append(" ");
                itemBill.setZip(client.getBillingZip());
            }
            if (client.getBillingState() != null) {
                itemBill.setState(client.getBillingState());
                if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                    billAddress = true;
                    billing.append(client.getBillingState().getCity()).append(", ");
                    itemBill.setCity(client.getBillingState().getCity());
                }
                if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                    billAddress = true;
                    billing.append(client.getBillingState().getState());
                    itemBill.setStateName(client.getBillingState().getState());
                }
            }
            billing.append("</html>");
            if (billAddress == true) {

                itemBill.setShipping(billing.toString());

                StringBuilder cb = new StringBuilder();
                cb.append("<html><b>Address #");
                cb.append(addresses.size() + 1);
                cb.append("</b>: ");
                if (itemBill.getCity() != null) {
                    cb.append(itemBill.getCity()).append(" / ");
                }
                if (itemBill.getStateName() != null) {
                    cb.append(itemBill.getStateName());
                }
                cb.append("</html>");
                addressComboBox.addItem(cb.toString());
                addresses.add(itemBill);
            }

            //Shipping addresses 2-3
            if (client.isShipAddress2() == true) {
                boolean ship2 = false;
                StringBuilder shipping2 = new StringBuilder();
                shipping2.append("<html>");
                StateItem itemShip2 = new StateItem();
                itemShip2.setClientName(client.getShippingName2());
                if (client.getShippingAddress2() != null && !client.getShippingAddress2().isEmpty()) {
                    ship2 = true;
                    shipping2.append(client.getShippingAddress2()).append("<br />");
                    itemShip2.setAddress(client.getShippingAddress2());
                }
                if (client.getShippingZip2() != null && !"".equals(client.getShippingZip2())) {
                    ship2 = true;
                    shipping2.append(client.getShippingZip2()).append(" ");
                    itemShip2.setZip(client.getShippingZip2());
                }
                if (client.getShippingState2() != null) {
                    itemShip2.setState(client.getShippingState2());
                    if (client.getShippingState2().getCity() != null && !client.getShippingState2().getCity().isEmpty()) {
                        ship2 = true;
                        shipping2.append(client.getShippingState2().getCity()).append(", ");
                        itemShip2.setCity(client.getShippingState2().getCity());
                    }
                    if (client.getShippingState2().getState() != null && !client.getShippingState2().getState().isEmpty()) {
                        ship2 = true;
                        shipping2.append(client.getShippingState2().getState());
                        itemShip2.setStateName(client.getShippingState2().getState());
                    }
                }
                shipping2.append("</html>");
                if (ship2 == true) {
                    itemShip2.setShipping(shipping2.toString());
                    StringBuilder cb = new StringBuilder();
                    cb.append("<html><b>Address #");
                    cb.append(addresses.size() + 1);
                    cb.append("</b>: ");
                    if (itemShip2.getCity() != null) {
                        cb.append(itemShip2.getCity()).append(" / ");
                    }
                    if (itemShip2.getStateName() != null) {
                        cb.append(itemShip2.getStateName());
                    }
                    cb.append("</html>");
                    addressComboBox.addItem(cb.toString());
                    addresses.add(itemShip2);
                }
            }

            if (client.isShipAddress3() == true) {
                boolean ship3 = false;
                StringBuilder shipping3 = new StringBuilder();
                shipping3.append("<html>");
                StateItem itemShip3 = new StateItem();
                itemShip3.setClientName(client.getShippingName3());
                if (client.getShippingAddress3() != null && !client.getShippingAddress3().isEmpty()) {
                    ship3 = true;
                    shipping3.append(client.getShippingAddress3()).append("<br />");
                    itemShip3.setAddress(client.getShippingAddress3());
                }
                if (client.getShippingZip3() != null && !"".equals(client.getShippingZip3())) {
                    ship3 = true;
                    shipping3.append(client.getShippingZip3()).append(" ");
                    itemShip3.setZip(client.getShippingZip3());
                }
                if (client.getShippingState3() != null) {
                    itemShip3.setState(client.getShippingState3());
                    if (client.getShippingState3().getCity() != null && !client.getShippingState3().getCity().isEmpty()) {
                        ship3 = true;
                        shipping3.append(client.getShippingState3().getCity()).append(", ");
                        itemShip3.setCity(client.getShippingState3().getCity());
                    }
                    if (client.getShippingState3().getState() != null && !client.getShippingState3().getState().isEmpty()) {
                        ship3 = true;
                        shipping3.append(client.getShippingState3().getState());
                        itemShip3.setStateName(client.getShippingState3().getState());
                    }
                }
                shipping3.append("</html>");
                if (ship3 == true) {
                    itemShip3.setShipping(shipping3.toString());
                    StringBuilder cb = new StringBuilder();
                    cb.append("<html><b>Address #");
                    cb.append(addresses.size() + 1);
                    cb.append("</b>: ");
                    if (itemShip3.getCity() != null) {
                        cb.append(itemShip3.getCity()).append(" / ");
                    }
                    if (itemShip3.getStateName() != null) {
                        cb.append(itemShip3.getStateName());
                    }
                    cb.append("</html>");
                    addressComboBox.addItem(cb.toString());
                    addresses.add(itemShip3);
                }
            }

            //Changes the suggested place of supply per invoice.
            if ((client.getShippingState() != null) && ((client.getShippingState().getCountry() != null
                    && !"".equals(client.getShippingState().getCountry().trim()))
                    || (client.getShippingState().getState() != null
                    && !"".equals(client.getShippingState().getState().trim())))) {
                if (Common.isIndia(client.getShippingState().getCountry())) {
                    supplyStateField.setSelectedItem(client.getShippingState().getState());
                } else {
                    supplyStateField.setSelectedItem("Outside India");
                }
                supplyStateField.requestFocus();
            } else {
                if (client.getBillingState() != null) {
                    if (Common.isIndia(client.getBillingState().getCountry())) {
                        supplyStateField.setSelectedItem(client.getBillingState().getState());
                    } else {
                        supplyStateField.setSelectedItem("Outside India");
                    }
                    supplyStateField.requestFocus();
                }
            }

            interState = client.isSez();
            intraState = State.sameState(companyDetails.getState(), client.getBillingState());

            if (!addresses.isEmpty()) {
                int selectedIdx = addressComboBox.getSelectedIndex();
                if (selectedIdx < addresses.size()) {
                    String selected = addresses.get(selectedIdx).getShipping();
                    clientAddressLabel.setForeground(Color.GRAY);
                    clientAddressLabel.setText("<html> Ship To: " + selected.substring(0, selected.length() - 7).substring(6) + "</html>");
                }
            }
        }
    }

}
