package in.gardatec.gst.frames;

import in.gardatec.StateItem;
import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.EstimatePayment;
import brivomex.beans.EstimateProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstEstimate extends JFrame implements Observer {

    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);
    private int decimalPlaces = 2;
    private int currentIndex = 0;
    private CompanyDetails companyDetails = null;
    private BigDecimal subTotal;
    private BigDecimal taxTotal;
    private BigDecimal discountTotal;
    private BigDecimal grandTotal;
    private String currencySymbol;
    private Estimate estimate2 = null;
    private LabelGlassPane glassPane = new LabelGlassPane();
    private Integer counter = 0;
    private String documentNumber = "estimate";
    public Estimate estimate = null;
    private FlagEntity flags;
    private String defaultType = "q";
    private Invoice sourceInvoice = null;
    private Integer paymentCount = 0;
    private BigDecimal roundOffAmount = BigDecimal.ZERO;
    private static final long serialVersionUID = -6150813528406401270L;
    private SBDatePicker issueDatePicker;
    private JComboBox dateFormatComboBox;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    private JTextArea clientNotesArea;
    private JLabel clientAddressLabel;
    private JCheckBox addPaymentCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox hideShippingDateCheckBox;
    private JCheckBox activateKeralaCessCheckBox;
    private JCheckBox balanceCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    private JCheckBox reverseChargeCheckBox;
    
    private JComboBox gstTypeComboBox;
    private JComboBox paymentTypeComboBox;
    private JComboBox numberingComboBox;
    private JComboBox addressComboBox;
    private JCheckBox cgstCheckBox;
    private JCheckBox discountCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JTable productsTable;
    private JTextArea paymentNoteArea;

    private JTextArea addressArea;

    private JTextField discountField;
    private JTextField numberField;
    private JTextField numberPrefixField;
    private JTextField poNumberField;
    private JTextField shippingField;
    private JLabel cessLabel;
    private SBACPanelTextField clientField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField supplyStateField;

    private JTextField paymentAmountField;
    private JTextField cessField;
    private JTextField balanceField;
    private JTextField projectField;
    private ArrayList<Record> records = new ArrayList<>();
    private int productTableMode = 1;

    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private final ArrayList<StateItem> addresses = new ArrayList<>();

    private void saveEstimate(ActionEvent evt) {
        // Every early return below resets the cursor itself, because the final reset at the end is
        // reached only on normal or exception exit.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // A lookup failure is ignored and leaves companyDetails unchanged, so the null check
            // below only catches a missing record.
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception e) {
        }
        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem data = clientField.getSbTextField().getSelectedItem();
            if (data == null) {
                Messages.showMessage(this, "Please select a Client for your quotation!", "Error");
                setCursor(null);
                return;
            }
           
            AutosuggesterItem state = supplyStateField.getSbTextField().getSelectedItem();
            if (state == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your quotation!", "Error");
                setCursor(null);
                return;
            }

            Client c = new Client(((Client) data.getObj()).getId());
            // The client is rebuilt from its id alone; the name, address and contact fields copied
            // below come from that object.
            if (!"c".equals(defaultType)) {
                if (issueDatePicker.getDate() == null) {
                    Messages.showMessage(this, "Please select an Issue Date for your quotation!", "Error");
                    setCursor(null);
                    return;
                }
            }
            if (records.size() <= 0) {
                Messages.showMessage(this, "Please add at least one product/service to your quotation before proceeding!", "Error");
                setCursor(null);
                return;
            }
            if (numberField.getText() == null || "".equals(numberField.getText().trim())) {
                Messages.showMessage(this, "Please supply correct a Quotation Number to your quotation before proceeding!", "Error");
                setCursor(null);
                numberField.requestFocus();
                numberField.selectAll();
                return;
            }

            Integer taxationType = Common.companyDetails.getTaxationType();
            AutosuggesterItem shipping = shippingTaxField.getSbTextField().getSelectedItem();
            BigDecimal shipping_price = BigDecimal.ZERO;
            // An unparsable shipping amount is swallowed and leaves the price at zero. The
            // missing-shipping-tax check is then skipped as well.
            try {
                if (shippingCheckBox.isSelected()) {
                    shipping_price = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    // Taxation type 1 saves without a shipping tax; every other type requires one
                    // when shipping is on.
                    if (taxationType != 1 && shipping == null) {
                        Messages.showMessage(this, "Please select a shipping tax for your quote!", "Error");
                        setCursor(null);
                        return;
                    }
                }
            } catch (Exception e) {

            }
            // A duplicate number is accepted without asking when it equals documentNumber, the
            // number this dialog started with.
            if (Estimate.existsNumber(Common.connection.getConnection(), numberField.getText(), defaultType)) {
                if (!documentNumber.equals(numberField.getText()) && (Messages.askQuestion(this, "You have already created an quotation with the same number. Would you like to continue?", "Confirmation")) != 0) {
                    setCursor(null);
                    return;
                }
            }
            boolean show = true;

            // Challans ("c") need no issue date, so the date-order checks are skipped for them.
            if (!"c".equals(defaultType)) {
                if (Estimate.hasHigherNumberBefore(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate(), defaultType)) {
                    // The show flag ensures at most one ordering warning is shown per save.
                    show = false;
                    if (Messages.askQuestion(this, "<html>You have quotations with greater quotation number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
                if (show && Estimate.hasLowerNumberAfter(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate(), defaultType)) {
                    if (Messages.askQuestion(this, "<html>You have quotations with smaller quotation number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
            }
            // Saving stops whenever no shipping address is selected. The client dialog opens only
            // if the user picks "Edit Client".
            if (addresses.isEmpty() || addressComboBox.getSelectedIndex() < 0) {
                if (0 == Messages.askWarningOptions(this, "<html><center>Client needs City and State added.</center></html>", "Warning", new String[]{"Edit Client", "Cancel"}, "Edit Client")) {
                    openClientDialog((MouseEvent) null);
                }
                setCursor(null);
                return;
            }
            // Outside the "free" edition this asks once; setting ask_totals to "true" stops the
            // question on later saves.
            if (!Common.config.getFlag("india").equals("free") && Common.config.getFlag("ask_totals").equals("false")) {
                int result = Messages.askQuestion(this, "<html>Do you want to display the amount in words on your documents?<br>You will be able to change the setting from <b>Preferences > Document Preferences</b></html>", "Confirmation");
                flags.setTotalInWords(result == 0);
                saveFlag();
                Common.config.setFlag("ask_totals", "true");
            }

            Estimate estimate = new Estimate();
            estimate.setInvoice(sourceInvoice);
            estimate.setFormerId(counter);
            String color = null;
            if ("q".equals(defaultType) || "p".equals(defaultType)) {
                color = Common.config.getFlag("last_color_proforma");
            } else if ("c".equals(defaultType)) {
                color = Common.config.getFlag("last_color_challan");
                estimate.setHideShippingDate(hideShippingDateCheckBox.isSelected());
            }
            // Falls back to the general last color when no type-specific color is stored.
            if (color == null || color.length() == 0) {
                color = Common.config.getFlag("last_color");
            }
            estimate.setColor(color);
            estimate.setPoNumberLabel(numberingComboBox.getSelectedIndex());
            estimate.setPoDateLabel(dateFormatComboBox.getSelectedIndex());
            estimate.setPoNumber(poNumberField.getText());
            estimate.setNumber(numberField.getText());
            if (numberPrefixField.getText() != null && numberPrefixField.getText().length() > 0) {
                estimate.setNumberPrefix(numberPrefixField.getText());
            }
            if (issueDatePicker.getDate() != null) {
                estimate.setIssueDate(issueDatePicker.getDate());
            }
            if (dueDatePicker.getDate() != null) {
                estimate.setValidUntil(dueDatePicker.getDate());
            }
            if (poDatePicker != null) {
                estimate.setPoDate(poDatePicker.getDate());
            }
            estimate.setQuantityNoDecimal(noDecimalQuantityCheckBox.isSelected());
            estimate.setCompanyDetails(companyDetails);
            // Only a new document takes layout and page size from the latest stored estimate; an
            // edited one copies them from estimate2 below.
            if (estimate2 == null) {
                int lastLayout = Estimate.getLatestLayout(Common.connection.getConnection());

                Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
                // The saved page size is kept only for layouts 2 and 4 or when it is 1 or 2;
                // otherwise it is reset to 1. For example, layout 3 with page 3 saves as page 1,
                // and layout 4 with page 3 keeps 3.
                if (lastLayout == 2 || lastLayout == 4 || page <= 2) {
                    // fine 
                } else {
                    page = 1;
                }
                estimate.setPageSize(new PageSize(page));
                estimate.setLayout(lastLayout);
            }
            estimate.setType(defaultType);
            // These values from estimate2 overwrite the color and type set above, so an edit keeps
            // its look and document type.
            if (estimate2 != null) {
                String logo = estimate2.getDocumentLogo();
                if (logo == null || logo.isEmpty()) {
                    logo = "smart_edit_mode";
                }
                estimate.setDocumentLogo(logo);
                estimate.setLayout(estimate2.getLayout());
                estimate.setPageSize(estimate2.getPageSize());
                estimate.setColor(estimate2.getColor());
                estimate.setType(estimate2.getType());
            }
            // The stored flags are reused only if shipping, round-off and shipping price all still
            // match them; any difference saves a new flag set through saveFlag.
            if (flags.isShowShipping() == shippingCheckBox.isSelected()
                    && flags.isTotalWithoutDecimals() == roundOffCheckBox.isSelected()
                    && (shipping_price.compareTo(flags.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP)) == 0)) {
                estimate.setFlag(flags);
            } else {
                estimate.setFlag(saveFlag());
            }
            // The sent status is carried over only when counter is non-zero.
            if (estimate2 != null && counter != 0) {
                estimate.setSent(estimate2.isSent());
            }
            // Online payment is enabled only when no payment is being added and the balance box is
            // ticked; spaces are removed from the pay email.
            if (addPaymentCheckBox.isSelected() || !balanceCheckBox.isSelected()) {
                estimate.setPayOnline(false);
            } else {
                estimate.setPayOnline(balanceCheckBox.isSelected());
                estimate.setPayEmail(balanceField.getText().replace(" ", ""));
            }
            estimate.setClient(c);
            estimate.setClientName(c.getName());
            estimate.setClientCode(c.getCode());
            estimate.setClientBillingAddress(c.getBillingAddress());
            estimate.setClientBillingCity(c.getBillingCity());
            estimate.setClientBillingZip(c.getBillingZip());
            // The earlier address check guarantees a valid selected index here.
            StateItem item = addresses.get(addressComboBox.getSelectedIndex());
            estimate.setClientShippingAddress(item.getAddress());
            estimate.setClientShippingCity(item.getCity());
            estimate.setClientShippingZip(item.getZip());
            estimate.setClientShippingState(item.getState());
            // A blank shipping name falls back to the client name.
            if (item.getClientName() != null && !"".equals(item.getClientName().trim())) {
                estimate.setClientShippingName(item.getClientName());
            } else {
                estimate.setClientShippingName(c.getName());
            }
            estimate.setClientEmail(c.getEmail());
            estimate.setClientTelephone(c.getTelephone());
            estimate.setClientContact(c.getContact());
            estimate.setIsPaid(addPaymentCheckBox.isSelected());
            estimate.setIsDraft(false);
            BigDecimal shippingTaxValue = BigDecimal.ZERO;
            if (shippingCheckBox.isSelected()) {
                // The shipping tax is taken from roundOffAmount. With inclusive tax it is removed
                // from the entered price, e.g. 118.00 with 18.00 tax stores 100.00 as the shipping
                // price.
                shippingTaxValue = roundOffAmount;
                if (flags.isInclusiveTax()) {
                    shipping_price = shipping_price.subtract(shippingTaxValue);
                }
            }
            // This is the tax total plus shipping and is stored as TotalNoTax; sumTax adds the
            // shipping tax to grandTotal.
            BigDecimal sum = taxTotal.add(shipping_price).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal sumTax = grandTotal.add(shippingTaxValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal estimateGrandTotal;
            // Under reverse charge the subtotal and shipping tax are left out: taxTotal 180,
            // discountTotal 20 and shipping 50 give 210.00. Otherwise subTotal 1000, taxTotal 180,
            // shipping 50 and shipping tax 9 give 1239.00.
            if (reverseChargeCheckBox.isSelected()) {
                estimateGrandTotal = taxTotal.subtract(discountTotal).add(shipping_price).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            } else {
                estimateGrandTotal = subTotal.add(taxTotal).add(shipping_price).add(shippingTaxValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            }
            estimate.setDiscount(null);
            BigDecimal disc = null;
            // An unparsable discount is stored as null and leaves disc null, so the per-row
            // comparison below is skipped.
            if (discountCheckBox.isSelected()) {
                try {
                    disc = new BigDecimal(discountField.getText());
                    estimate.setDiscountAll(disc);
                } catch (Exception e) {
                    estimate.setDiscountAll(null);
                }
            }
            estimate.setTotalNoTax(sum);
            estimate.setTotalTax(sumTax);
            estimate.setTotalAll(estimateGrandTotal);
            estimate.setEstimateNotes(clientNotesArea.getText());
            estimate.setInternalNotes(addressArea.getText());
            estimate.setClientBillingState(c.getBillingState());
            boolean cess = cessCheckBox.isSelected();
            for (Record r : records) {
                InvoiceGstProductRecord ir = (InvoiceGstProductRecord) r;
                Product product = ir.getProduct();
                EstimateProduct ip = new EstimateProduct();
                ip.setProduct(product);

                ip.setName(ir.getProductName());
                ip.setDescription(ir.getDescription());
                ip.setMeasuringUnit(ir.getMeasuringUnit());
                ip.setPrice(ir.getPrice());
                ip.setQuantity(ir.getQuantity());
                ip.setType(ir.getType());
                ip.setSku(ir.getSku());
                ip.setPurchaseRate(ir.getPurchaseRate());
                BigDecimal cessTax = BigDecimal.ZERO;
                if (cess) {
                    ip.setCessPercentage(ir.getCessPercentage());
                    // Dividing by exactly 100 always terminates, so this unscaled divide cannot
                    // throw. For example, a value of 250 at 12.5% cess gives 31.25.
                    cessTax = ir.getValue().multiply(ir.getCessPercentage()).divide(HUNDRED);
                } else {
                    ip.setCessPercentage(BigDecimal.ZERO);
                }
                ip.setHasTaxIncluded(false);
                ip.setTax(ir.getTax());
                ip.setTotalNoTax(ir.getValue());
                BigDecimal tax = ir.getTaxValue();
                // With split CGST calculation and exclusive tax, the row tax is rebuilt from its
                // CGST, SGST and IGST parts instead of the combined tax value.
                if (flags.isSplitCalcCgst() && !flags.isInclusiveTax()) {
                    tax = ir.getValueCGst().add(ir.getValueSGst()).add(ir.getValueIGst());
                }
                ip.setTotalTax(tax);
                ip.setTotalAll(ip.getTotalNoTax().add(tax).add(cessTax));
                ip.setIsDiscount(false);
                ip.setDiscountPercentage(ir.getInlineDiscount());
                // Services ("s") store the code as SAC and every other type stores it as HSN.
                if ("s".equals(product.getType())) {
                    ip.setSac(ir.getHsnSac());
                } else {
                    ip.setHsn(ir.getHsnSac());
                }
                boolean useInlineDiscount = ir.isUseInlineDiscount();
                // A row without its own inline discount is still marked inline when its discount
                // differs from the document-wide discount at 2 decimals.
                if (!useInlineDiscount && disc != null) {
                    if (!Utils.equalsAtScale(disc, ir.getDiscount(), 2)) {
                        useInlineDiscount = true;
                    }
                }
                ip.setUseInlineDiscount(useInlineDiscount);
                estimate.addProduct(ip);

            }
            // A blank or non-numeric amount leaves pay at zero, which the zero check below rejects
            // when a payment is being added.
            BigDecimal pay = BigDecimal.ZERO;
            try {
                pay = new BigDecimal(paymentAmountField.getText());
            } catch (Exception e) {
            }
            if (addPaymentCheckBox.isSelected()) {
                // With round-off on, the comparison uses whole units. A total of 1000.40 rounds to
                // 1000, so a payment of 1000.40 triggers the overpayment prompt.
                int scale = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
                // The overpayment prompt appears only when the rounded total is above zero.
                if (estimateGrandTotal.setScale(scale, RoundingMode.HALF_UP).compareTo(pay) == -1
                        && estimateGrandTotal.setScale(scale, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) {
                    int result = Messages.askQuestion(this, "<html>The payment is greater than the invoiced amount!<br>Would you like to continue?", "Confirmation");
                    if (result != 0) {
                        // A payment record is built only when there is at most one payment. Focus
                        // is moved to the amount field only in that case, because otherwise the
                        // field is not the payment source.
                        if (paymentCount <= 1) {
                            paymentAmountField.requestFocus();
                            paymentAmountField.selectAll();
                        }
                        setCursor(null);
                        return;
                    }
                }
                if (pay.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");
                    if (paymentCount <= 1) {
                        paymentAmountField.requestFocus();
                        paymentAmountField.selectAll();
                    }
                    setCursor(null);
                    return;
                }
                if (paymentCount <= 1) {
                    Payment payment = new Payment();
                    payment.setAmount(pay);
                    payment.setPayDate(issueDatePicker.getDate());
                    payment.setType(paymentTypeComboBox.getSelectedItem().toString());
                    payment.setNote(paymentNoteArea.getText());
                    payment.setAdvance(advancePaymentCheckBox.isSelected());
                    estimate.setPayment(payment);
                    EstimatePayment ep = new EstimatePayment();
                    ep.setAmount(pay);
                    ep.setEstimate(estimate);
                    ep.setPayment(payment);
                    estimate.setEstimatePayment(ep);
                }
            }
            estimate.setDocumentPrintId(1);
            // When editing, the paid status comes from payments already stored for estimate2,
            // replacing the checkbox value set above.
            if (isEdit()) {
                BigDecimal paid = EstimatePayment.getPaidAmount(Common.connection.getConnection(), estimate2.getId(), decimalPlaces);
                estimate.setIsPaid(paid.compareTo(BigDecimal.ZERO) == 1);
            } else {
                estimate.setIsPaid(addPaymentCheckBox.isSelected());
            }
            String type = "g";
            // Combo index 1 stores GST type "s"; every other index stores "g".
            if (gstTypeComboBox.getSelectedIndex() == 1) {
                type = "s";
            }
            estimate.setGstType(type);
            estimate.setReverseCharges(reverseChargeCheckBox.isSelected());
            State stateItem = new State(((StateEntity) state.getObj()).getId());
            estimate.setSupplyState(stateItem);
            if (shippingCheckBox.isSelected() && shipping != null) {
                Tax tax = new Tax((TaxEntity) shipping.getObj());
                estimate.setShippingTax(tax);
            }
            estimate.setShowCess(cess);
            // An edit keeps its original fiscal year; a new document derives one from the flag
            // settings.
            if (estimate2 != null && estimate2.getFiscalYear() != null) {
                estimate.setFiscalYear(estimate2.getFiscalYear());
            } else {
                estimate.setFiscalYear(FiscYear.fiscalYearLabel(estimate.getFlag().isEndFiscYear(), estimate.getFlag().getFiscalYearDate()));
            }
            if (projectField.getText() != null) {
                estimate.setProject(projectField.getText());
            }
            estimate.setKeralaCess(activateKeralaCessCheckBox.isSelected());

            ReportGenerator report = new ReportGenerator(estimate);
            report.showPreview(this, null);
            this.estimate = estimate;
            // The notes become the default for this document type only when the box is both ticked
            // and visible.
            if (cgstCheckBox.isSelected() && cgstCheckBox.isVisible()) {
                if (defaultType.equals("p")) {
                    Common.config.setFlag("default_proforma_note", clientNotesArea.getText());
                } else if (defaultType.equals("c")) {
                    Common.config.setFlag("default_challan_note", clientNotesArea.getText());
                } else {
                    Common.config.setFlag("default_estimate_note", clientNotesArea.getText());
                }
            }
            // The dialog closes only after the preview is finalized, and it reopens empty for the
            // same type when the next document is requested.
            if (report.isFinalized()) {
                dispose();
                if (report.isNextDoc()) {
                    JDialogIssueGstEstimate dlg = new JDialogIssueGstEstimate();
                    dlg.setDocumentType(defaultType);
                    dlg.setVisible(true);
                }
            }
        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        setCursor(null);
    }

    private void onFieldFocusLost(FocusEvent evt) {
        calculateRowTaxes();
    }

    private void onItemTotalsChanged(ItemEvent evt) {
        calculateTotals();
        updateTotals();
    }

    private void onRecalcFocusLost(FocusEvent evt) {
        calculateTotals();
        updateTotals();
    }

    private void onCessChanged(ItemEvent evt) {
        boolean show = cessCheckBox.isSelected();
        cessLabel.setVisible(show);
        cessField.setVisible(show);
        // The table mode is 3 or 4 for taxation type 1 and 0 or 1 otherwise; the +1 applies when
        // cess is hidden.
        if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
            productTableMode = 3;
        } else {
            productTableMode = 0;
        }
        if (!show) {
            productTableMode++;
        }
        // The Kerala cess option appears only when cess is on and the company state is Kerala.
        activateKeralaCessCheckBox.setVisible(show && State.isKerala(companyDetails.getState().getState()));
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        ArrayList<Record> records = ptm.getData();
        // Changing the table structure rebuilds the columns so the cess column appears or
        // disappears.
        ptm.fireTableStructureChanged();
        records = ptm.getData();
        // Inclusive prices must be split again because cess changes the tax portion of each row.
        if (flags.isInclusiveTax()) {
            calculateRowTaxes();
        }
        calculateTotals();
        updateTotals();

    }

    private void onShipToChanged(ItemEvent evt) {
        // Without addresses there is nothing to show; the label and supply state keep their
        // previous values.
        if (addresses.isEmpty()) {
            return;
        }
        int selectedIdx = addressComboBox.getSelectedIndex();
        // Guards against an index past the address list when the combo box and the list are out of
        // step.
        if (selectedIdx < addresses.size()) {
            StateItem si = addresses.get(selectedIdx);
            String selected = si.getShipping();
            clientAddressLabel.setForeground(Color.GRAY);
            // Drops the first 6 and last 7 characters of the shipping text before wrapping it in a
            // new html label, so the text must be at least 13 characters long or substring throws.
            clientAddressLabel.setText("<html> Ship To: " + selected.substring(0, selected.length() - 7).substring(6) + "</html>");
            // Indian addresses pick their own state as Place of Supply; anything else, including a
            // null state, falls back to "Outside India".
            if (si.getState() != null && Common.isIndia(si.getState().getCountry())) {
                supplyStateField.setSelectedItem(si.getState().getState());
            } else {
                supplyStateField.setSelectedItem("Outside India");
            }
            supplyStateField.requestFocus();
        }
    }

    private void onShippingToggled(ActionEvent evt) {
        // Exclusive tax needs the row taxes recalculated here; under inclusive tax only the totals
        // are refreshed.
        if (!flags.isInclusiveTax()) {
            calculateRowTaxes();
        }
        calculateTotals();
        updateTotals();
    }
}
