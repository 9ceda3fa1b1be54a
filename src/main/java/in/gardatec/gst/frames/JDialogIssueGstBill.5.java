package in.gardatec.gst.frames;

import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.BillGstProductRecord;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.BillProduct;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.FiscYear;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Dialog for issuing or editing a GST bill; saveBill validates the form, builds a new Bill from
 * the fields and records, and persists it through generate().
 */
public class JDialogIssueGstBill extends JDialog implements Observer {

    private static final long serialVersionUID = -8452903509033519914L;
    // selection dialogs for dates
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    // products list
    private ArrayList<Record> records = new ArrayList<>();

    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);

    JDialogIssueGstBill parentDialog;
    int decimalPlaces = 2;
    int mode = 0;
    CompanyDetails companyDetails = null;
    
    private BigDecimal subtotal;
    private BigDecimal totalTax;
    private BigDecimal balanceValue;
    private BigDecimal discountTotal;
    PurchaseOrder purchaseOrder = null;
    Bill bill = null;
    Integer billId = 0;
    String documentType = "bill";
    boolean editing = false;
    Integer paymentCount = 0;
    private FlagEntity flagEntity;

    private boolean edited = false;
    private boolean saved = false;

    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private BigDecimal shippingTax = BigDecimal.ZERO;
    
    private boolean skipVendorCheck = false;
    private CurrencyEntity mainCurrency = null;

   
    /**
     * Every early return resets the cursor to null, because the wait cursor set on entry is
     * otherwise only cleared after the try block. Validation order decides which error the user
     * sees first: company details, vendor, place of supply, issue date, products, bill number,
     * shipping tax, then the duplicate and ordering questions.
     */
    private void saveBill(ActionEvent evt) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The pay field holds a URL or an email depending on the flag; spaces are stripped before
        // it is remembered as the last value for the next bill.
        if (flagEntity.isReplacePaypal()) {
            Common.config.setFlag("last_url", payEmailField.getText().replaceAll(" ", ""));
        } else {
            Common.config.setFlag("last_mail", payEmailField.getText().replaceAll(" ", ""));
        }

        // A failed load is swallowed here, so companyDetails keeps its previous value and the null
        // check below is what stops the save.
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception e) {

        }

        try {
            if (companyDetails == null) {
                Messages.showMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem selectedClient = vendorField.getSbTextField().getSelectedItem();
            if (selectedClient == null) {
                Messages.showMessage(this, "Please select a Vendor for your bill!", "Error");
                setCursor(null);
                return;
            }

            AutosuggesterItem selectedState = placeOfSupplyField.getSbTextField().getSelectedItem();
            if (selectedState == null) {
                Messages.showMessage(this, "Please select a Place of Supply for your bill!", "Error");
                setCursor(null);
                return;
            }

            // Only the id of the selected vendor is passed on; the name, address and contact
            // fields below are read from this new Vendor, not from the suggester item.
            Vendor vendor = new Vendor(((Vendor) (selectedClient.getObj())).getId());

            if (issueDatePicker.getDate() == null) {
                Messages.showMessage(this, "Please select an Issue Date for your bill!", "Error");
                setCursor(null);
                return;
            }

            if (this.records.size() <= 0) {
                Messages.showMessage(this, "Please add at least one product/service to your bill before proceeding!", "Error");
                setCursor(null);
                return;
            }

            // A bill number made only of spaces counts as missing.
            if (billNumberField.getText() == null || "".equals(billNumberField.getText().trim())) {
                Messages.showMessage(this, "Please supply correct a Bill Number to your bill before proceeding!", "Error");
                setCursor(null);
                billNumberField.requestFocus();
                billNumberField.selectAll();
                return;
            }

            AutosuggesterItem selectedShippingTax = shippingTaxField.getSbTextField().getSelectedItem();
            
            BigDecimal shippingPrice = BigDecimal.ZERO;
            if (shippingCheckBox.isSelected()) {
                // Throws NumberFormatException on empty or non-numeric text; the outer catch then
                // shows the exception message and nothing is saved.
                shippingPrice = new BigDecimal(shippingPriceField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                if (selectedShippingTax == null) {
                    Messages.showMessage(this, "Please select a shipping tax for your bill!", "Error");
                    setCursor(null);
                    return;
                }
            }
            if (Bill.numberExists(Common.connection.getConnection(), billNumberField.getText(), "bill")) {
                // The question is skipped only when the typed number equals the documentType
                // string.
                if (!documentType.equals(billNumberField.getText())) {
                    if (Messages.askQuestion(this, "You have already created a bill with the same number. Would you like to continue?", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
            }
            // At most one of the two ordering questions is asked: if a greater number exists on an
            // earlier date, the smaller-number check is not run.
            boolean showSecond = true;
            if (Bill.existsNumberAfter(Common.connection.getConnection(), billNumberField.getText(), issueDatePicker.getDate(), "bill")) {
               showSecond = false;
                if (Messages.askQuestion(this, "<html>You have bills with greater bill number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    setCursor(null);
                    return;
                }
            }
            if (showSecond) {
                if (Bill.existsNumberBefore(Common.connection.getConnection(), billNumberField.getText(), issueDatePicker.getDate(), "bill")) {
                    if (Messages.askQuestion(this, "<html>You have bills with smaller bill number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                        setCursor(null);
                        return;
                    }
                }
            }
            boolean multicurrency = this.currencyPanel2.isVisible();

            AutosuggesterItem selectedCurrency = null;
            Currency currency = null;
            BigDecimal exchangeRate = null;
            if (multicurrency) {
                selectedCurrency = currencyField.getSbTextField().getSelectedItem();
                if (selectedCurrency == null) {
                    Messages.showMessage(this, "Please select an exchange currency for your bill!", "Error");
                    setCursor(null);
                    return;
                } else {
                    currency = new Currency(selectedCurrency.getId());
                    try {
                        exchangeRate = new BigDecimal(exchangeRateField.getText());
                    } catch (Exception e) {
                        exchangeRate = null;
                    }
                    // A missing or unparsable rate is accepted only when the chosen currency
                    // symbol is INR.
                    if (exchangeRate == null && !"INR".equals(currency.getCurrencySymbol())) {
                        Messages.showMessage(this, "Please supply a valid exchange rate for your bill!", "Error");
                        setCursor(null);
                        return;
                    }
                }
            }
            String color = Common.config.getFlag("last_color");
            Bill newBill = new Bill();
            newBill.setFormerId(billId);

            newBill.setPurchaseOrder(purchaseOrder);

            newBill.setColor(color);

            newBill.setPoNumber(poNumberField.getText());
            newBill.setNumber(billNumberField.getText());
            if (numberPrefixField.getText() != null && numberPrefixField.getText().length() > 0) {
                newBill.setNumberPrefix(numberPrefixField.getText());
            }
            if (secondNumberCheckBox.isSelected() && secondNumberField.getText() != null && secondNumberField.getText().length() > 0) {
                newBill.setSecondNumber(secondNumberField.getText());
            }
            newBill.setIssueDate(issueDatePicker.getDate());
            newBill.setDueDate(dueDatePicker.getDate());
            newBill.setPoDate(poDatePicker.getDate());

            newBill.setCompanyDetails(companyDetails);

            int lastLayout = Bill.getLatestLayout(Common.connection.getConnection());

            if (bill == null) {
                // Throws if last_page_size is absent or not an integer. A stored size above 2 is
                // reset to 1 unless the latest layout is 2, e.g. size 3 with layout 1 becomes 1,
                // while size 3 with layout 2 stays 3.
                Integer newPageSize = Integer.parseInt(Common.config.getFlag("last_page_size"));
                
                newPageSize = (lastLayout != 2 && newPageSize > 2) ? 1 : newPageSize;
                
                newBill.setPageSize(new PageSize(newPageSize));
                newBill.setLayout(lastLayout);
            }
            newBill.setType("bill");

            // A bill made from a purchase order takes its logo, layout, page size and text colour
            // from it; otherwise an edited bill keeps its own. An empty logo falls back to
            // "smart_edit_mode".
            if (purchaseOrder != null) {
                String logo = purchaseOrder.getDocumentLogo();
                
                if(logo != null && !logo.isEmpty()) {
                    newBill.setDocumentLogo(logo);
                } else {
                    newBill.setDocumentLogo("smart_edit_mode");
                }
                newBill.setLayout(purchaseOrder.getLayout());
                newBill.setPageSize(purchaseOrder.getPageSize());
                newBill.setColorText(purchaseOrder.getColorText());
                
                
            } else if (bill != null) {
                String logo = bill.getDocumentLogo();
                if(logo != null && !logo.isEmpty()) {
                    newBill.setDocumentLogo(logo);
                } else {
                    newBill.setDocumentLogo("smart_edit_mode");
                }
                newBill.setLayout(bill.getLayout());
                newBill.setPageSize(bill.getPageSize());
                newBill.setColorText(bill.getColorText());
                newBill.setType(bill.getType());
            }

            // Transport details force layout 1 and page size 1 when the latest layout is 3,
            // overriding whatever was copied above.
            if (transportCheckBox.isSelected() && lastLayout == 3) {
                newBill.setLayout(1);
                newBill.setPageSize(new PageSize(1));
            }

            // A new flag is saved only when shipping visibility, round-off or shipping price
            // differ from the current flag; otherwise the existing flag entity is reused.
            if (flagEntity.isShowShipping() != shippingCheckBox.isSelected()
                    || flagEntity.isTotalWithoutDecimals() != roundOffCheckBox.isSelected()
                    || shippingPrice.compareTo(flagEntity.getShippingPrice()) != 0) {
                newBill.setFlag(saveFlag());
            } else {
                newBill.setFlag(flagEntity);
            }

            // The sent state is carried over only when editing an existing bill id; a copy with
            // billId 0 starts unsent.
            if (bill != null) {
                if (billId != 0) {
                    newBill.setSent(bill.isSent());
                }
            }
            if (!paidCheckBox.isSelected()) {
                if (payOnlineCheckBox.isSelected()) {
                    newBill.setPayOnline(payOnlineCheckBox.isSelected());

                    newBill.setPayEmail(payEmailField.getText().replace(" ", ""));
                } else {
                    newBill.setPayOnline(false);
                }
            } else {
                newBill.setPayOnline(false);
            }

            newBill.setVendor(vendor);
            newBill.setVendorName(vendor.getName());
            newBill.setVendorCode(vendor.getCode());
            newBill.setVendorBillingAddress(vendor.getBillingAddress());
            newBill.setVendorBillingCity(vendor.getBillingCity());
            newBill.setVendorBillingZip(vendor.getBillingZip());
            newBill.setVendorShippingAddress(vendor.getShippingAddress());
            newBill.setVendorShippingCity(vendor.getShippingCity());
            newBill.setVendorShippingZip(vendor.getShippingZip());

            // When the vendor has no shipping address, city or zip, the billing ones are used for
            // shipping. Throws if any of these getters returns null.
            if (newBill.getVendorShippingAddress().isEmpty() && newBill.getVendorShippingCity().isEmpty() && newBill.getVendorShippingZip().isEmpty()) {
                newBill.setVendorShippingAddress(vendor.getBillingAddress());
                newBill.setVendorShippingCity(vendor.getBillingCity());
                newBill.setVendorShippingZip(vendor.getBillingZip());
            }

            newBill.setVendorEmail(vendor.getEmail());
            newBill.setVendorTelephone(vendor.getTelephone());
            newBill.setVendorContact(vendor.getContact());
            newBill.setIsPaid(this.paidCheckBox.isSelected());
            newBill.setIsDraft(false);
            newBill.setTransportUsed(transportCheckBox.isSelected());
            newBill.setDeliveryNote(deliveryNoteField.getText());
            newBill.setVehicleNumber(vehicleNumberField.getText());
            newBill.setEsugamLabel(esugamLabelComboBox.getSelectedIndex());
            newBill.setEsugam(esugamField.getText());
            newBill.setLrNumber(lrNumberField.getText());
            newBill.setShippingMethod(shippingMethodField.getText());
            newBill.setTransporterName(transporterNameField.getText());
            newBill.setTransporterId(transporterIdField.getText());
            newBill.setTransporterGstin(transporterGstinField.getText());
            newBill.setQuantityNoDecimal(quantityNoDecimalCheckBox.isSelected());
            newBill.setInlineDiscount(inlineDiscountCheckBox.isSelected());

            if (multicurrency) {
                newBill.setImportCurrency(currency);
                newBill.setExchangeRate(exchangeRate);
                newBill.setMainCurrency(mainCurrency);
            }

            if (shippingCheckBox.isSelected()) {
                boolean inclusive = taxModeCombo.getSelectedIndex() == 1;
                // In inclusive tax mode the entered shipping price already contains its tax, so
                // the tax is taken out, e.g. 118.00 with shippingTax 18.00 leaves 100.00.
                if (inclusive) {
                    shippingPrice = shippingPrice.subtract(shippingTax);
                }
            }

            boolean taxSourceActivated = taxSourceCheckBox.isSelected();

            BigDecimal taxSourcePercent = BigDecimal.ZERO;
            // An unparsable percent is only logged and stays zero, so the bill saves with no tax
            // at source.
            try {
                if (taxSourceActivated) {
                    taxSourcePercent = new BigDecimal(taxSourcePercentField.getText());
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            BigDecimal taxSourceTotalValue = BigDecimal.ZERO;

            // type 2 computes tax at source on the total with tax, the others on the taxable value
            if (taxSourceActivated && taxSourceTypeComboBox.getSelectedIndex() != 2) {
                // Types other than 2 apply the percent to subtotal minus balanceValue, e.g. (1000
                // - 100) * 1 / 100 = 9.00 at 2 decimals.
                taxSourceTotalValue = subtotal.subtract(balanceValue).multiply(taxSourcePercent).divide(HUNDRED, decimalPlaces, RoundingMode.HALF_UP);
            } else if (taxSourceActivated && taxSourceTypeComboBox.getSelectedIndex() == 2) {
                BigDecimal totalWithTax = totalTax.add(subtotal);

                taxSourceTotalValue = totalWithTax.multiply(taxSourcePercent).divide(HUNDRED, decimalPlaces, RoundingMode.HALF_UP);
            }

            BigDecimal totalNoTax = subtotal.add(shippingPrice).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            // This local totalTax, discountTotal plus shippingTax, is what the bill stores; the
            // totals below use the field this.totalTax instead.
            BigDecimal totalTax = this.discountTotal.add(this.shippingTax).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalAll;
            // Under reverse charge no tax is added to the total payable. Tax at source is
            // subtracted for type 0 and added for the other types, e.g. 1000 + 180 tax with 1%
            // type 0 on 1000 gives 1180 - 10 = 1170.00.
            if (reverseChargeCheckBox.isSelected()) {

                totalAll = subtotal.subtract(balanceValue).add(shippingPrice).add(this.taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            } else {
                totalAll = this.totalTax.add(subtotal).add(shippingPrice).add(shippingTax).add(this.taxSourceTypeComboBox.getSelectedIndex() == 0 ? taxSourceTotalValue.negate() : taxSourceTotalValue).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            }

            // The bill discount is cleared first; an unparsable all-products discount is stored as
            // null, and only a parsed value is used for the per-line check below.
            newBill.setDiscount(null);
            BigDecimal discount = null;
            if (this.discountAllCheckBox.isSelected()) {
                try {
                    discount = new BigDecimal(discountField.getText());
                    newBill.setDiscountAll(discount);
                } catch (Exception ex) {
                    newBill.setDiscountAll(null);
                }
            }

            newBill.setTotalNoTax(totalNoTax);
            newBill.setTotalTax(totalTax);
            newBill.setTotalAll(totalAll);

            newBill.setBillNotes(this.billNotesArea.getText());
            newBill.setInternalNotes(this.internalNotesArea.getText());

            newBill.setVendorBillingState(vendor.getBillingState());
            newBill.setVendorShippingState(vendor.getShippingState() == null ? vendor.getBillingState() : vendor.getShippingState());
            newBill.setGstType("g");

            boolean cessSelected = cessCheckBox.isSelected();

            for (Record record : this.records) {
                BillGstProductRecord billRecord = (BillGstProductRecord) record;
                Product product = billRecord.getProduct();

                BillProduct invoiceProduct = new BillProduct();
                invoiceProduct.setProduct(product);
                invoiceProduct.setName(billRecord.getProductName());
                invoiceProduct.setDescription(billRecord.getDescription());
                invoiceProduct.setMeasuringUnit(billRecord.getMeasuringUnit());
                invoiceProduct.setPrice(billRecord.getPrice());
                invoiceProduct.setQuantity(billRecord.getQuantity());
                invoiceProduct.setType(billRecord.getType());
                invoiceProduct.setSku(billRecord.getSku());
                invoiceProduct.setPurchaseRate(billRecord.getPurchaseRate());
                invoiceProduct.setHasTaxIncluded(false);
                invoiceProduct.setTax(billRecord.getTax());
                // The line's cessValue, value times cess percent over 100 with no fixed scale,
                // goes into the line total, while the stored cess value comes from the record.
                // E.g. 200 at 5% adds 10.
                BigDecimal cessValue= BigDecimal.ZERO;
                if (cessSelected) {
                    invoiceProduct.setCessPercentage(billRecord.getCessPercentage());
                    cessValue = billRecord.getValue().multiply(billRecord.getCessPercentage()).divide(HUNDRED);
                    invoiceProduct.setCessValue(billRecord.getCessValue());
                } else {
                    invoiceProduct.setCessPercentage(BigDecimal.ZERO);
                    invoiceProduct.setCessValue(BigDecimal.ZERO);
                }
                invoiceProduct.setTotalNoTax(billRecord.getValue());
                invoiceProduct.setTotalTax(billRecord.getTaxValue());
                invoiceProduct.setTotalAll(invoiceProduct.getTotalTax().add(invoiceProduct.getTotalNoTax()).add(cessValue));
                invoiceProduct.setIsDiscount(false);
                invoiceProduct.setDiscountPercentage(billRecord.getInlineDiscount());
                // Service products ("s") store the code as SAC; all other types store it as HSN.
                if ("s".equals(product.getType())) {
                    invoiceProduct.setSac(billRecord.getHsnSac());
                } else {
                    invoiceProduct.setHsn(billRecord.getHsnSac());
                }
                boolean inlineDiscount = billRecord.isUseInlineDiscount();
                // A line whose discount differs from the all-products discount at 2 decimals is
                // marked as using an inline discount, so its own discount is kept.
                if (!inlineDiscount && discount != null) {
                    if (!Utils.equalsAtScale(discount, billRecord.getDiscount(), 2)) {
                        inlineDiscount = true;
                    }
                }
                invoiceProduct.setUseInlineDiscount(inlineDiscount);
                newBill.addProduct(invoiceProduct);
            }
            BigDecimal paidNow = BigDecimal.ZERO;

            // An empty or non-numeric amount stays zero, which the paid check below rejects.
            try {
                paidNow = new BigDecimal(this.paidAmountField.getText());
            } catch (Exception e) {

            }

            if (paidCheckBox.isSelected()) {
                // With round-off the total is compared at 0 decimals, e.g. 1170.40 becomes 1170,
                // so paying 1170 is not treated as overpayment.
                int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
                // Overpayment is questioned only when the rounded total is positive; a zero total
                // with a positive payment passes without a question.
                if (totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(paidNow) == -1 && totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) {
                    if (Messages.askQuestion(this, "<html>The payment is greater than the billed amount!<br>Would you like to continue?", "Confirmation") != 0) {
                        // With more than one payment the amount field and the new Payment are left
                        // alone, so existing payments are not replaced by a single one.
                        if (paymentCount <= 1) {
                            paidAmountField.requestFocus();
                            paidAmountField.selectAll();

                        }
                        setCursor(null);
                        return;
                    }
                } else if (paidNow.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");
                    if (paymentCount <= 1) {
                        paidAmountField.requestFocus();
                        paidAmountField.selectAll();
                        
                    }
                    setCursor(null);
                    return;
                }
                if (paymentCount <= 1) {
                    Payment p = new Payment();
                    p.setAmount(paidNow);

                    p.setPayDate(issueDatePicker.getDate());
                    p.setType(paymentTypeComboBox.getSelectedItem().toString());
                    p.setNote(paymentNoteArea.getText());
                    p.setAdvance(advancePaymentCheckBox.isSelected());

                    newBill.setPayment(p);

                    BillPayment ip = new BillPayment();
                    ip.setAmount(paidNow);
                    ip.setBill(newBill);
                    ip.setPayment(p);
                    newBill.setBillPayment(ip);
                }
            }
            

            newBill.setDocumentPrintId(1);

            // Edit status is computed before generate() and read back through isEdited() by the
            // caller.
            edited = isEdit();

            // In edit mode any positive amount in the paid field marks the bill paid, even with
            // the paid box unticked.
            if (paidNow.compareTo(BigDecimal.ZERO) == 1 && isEdit()) {
                newBill.setIsPaid(true);
            } else {
                newBill.setIsPaid(this.paidCheckBox.isSelected());
            }
            newBill.setReverseCharges(this.reverseChargeCheckBox.isSelected());
            State state = new State(((StateEntity) selectedState.getObj()).getId());
            newBill.setSupplyState(state);

            if (shippingCheckBox.isSelected()) {
                if (selectedShippingTax != null) {
                    Tax shippingTaxItem = new Tax((TaxEntity) selectedShippingTax.getObj());
                    newBill.setShippingTax(shippingTaxItem);
                }
            }
            newBill.setShowCess(cessSelected);
            newBill.setInclusiveTax(taxModeCombo.getSelectedIndex() == 1);
            newBill.setLrLabel(lrLabelCombo.getSelectedIndex());

            if (invoiceNumberField.getText() != null) {
                newBill.setInvoiceNumber(invoiceNumberField.getText());
            }
            
            // An edited bill keeps its stored fiscal year; otherwise the label comes from the
            // flag's fiscal year settings, using the flag chosen above.
            if(bill != null && bill.getFiscalYear() != null) {
                newBill.setFiscalYear(bill.getFiscalYear());
            } else {
                newBill.setFiscalYear(FiscYear.fiscalYearLabel(newBill.getFlag().isEndFiscYear(), newBill.getFlag().getFiscalYearDate()));
            }

            newBill.setTaxSourceEnabled(taxSourceCheckBox.isSelected());
            newBill.setTaxSourceType(taxSourceTypeComboBox.getSelectedIndex());
            newBill.setTaxSource(taxSourcePercent);

            newBill.generate();
            // saved is set only after generate() returns; an exception leaves it false and keeps
            // the dialog open with the error shown.
            saved = true;
            // The note becomes the default only when the checkbox is both ticked and visible.
            if (defaultNoteCheckBox.isSelected() && defaultNoteCheckBox.isVisible()) {
                Common.config.setFlag("default_bill_note", this.billNotesArea.getText());
            }
            if (!edited) {
                Messages.showTickMessage(this, "You have successfully saved new Bill!", "Bill is saved!");
            }
            dispose();

        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        setCursor(null);
    }

    public boolean isEdited() {
        return this.edited;
    }

    public boolean isSaved() {
        return this.saved;
    }
    
    /**
     * Temporary focus loss, such as switching windows, does not refill product details.
     */
    private void onFocusLost(FocusEvent evt) {
        if (evt.isTemporary()) {
            return;

        }
        fillProductDetails();

    }

    /**
     * Focus moves on before the check, so the next field depends on editing mode. Typed text
     * matching no selection opens the new-vendor dialog.
     */
    private void onVendorFocusLost(FocusEvent evt) {
        AutosuggesterItem aux = this.vendorField.getSbTextField().getSelectedItem();
        if (editing) {
            poNumberField.requestFocus();
        } else {
            productField.getSbTextField().requestFocus();
        }
        if (aux == null && !skipVendorCheck) {
            if (!this.vendorField.getText().isEmpty()) {
                try {
                    // When an active vendor already has the typed name the text is cleared, so the
                    // new-vendor dialog opens with an empty name.
                    if (Vendor.findActiveByName(Common.connection.getConnection(), this.vendorField.getText()) != null) {
                        this.vendorField.setText("");

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JDialogVendorData vendorData = new JDialogVendorData(this, true);
                vendorData.setName(this.vendorField.getText());
                vendorData.setVisible(true);
                // Only a saved vendor is selected; cancelling leaves the field unselected and the
                // details and line values unchanged.
                if (vendorData.saved) {
                    Vendor vendor = vendorData.getVendor();

                    vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), vendor.getName(), vendor), vendor.getName());
                    updateVendorDetails();
                    updateRecordValues();
                }

            }
        } else {
            updateVendorDetails();
            updateRecordValues();
        }
    }

    private JCheckBox paidCheckBox;

    private JCheckBox transportCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox inlineDiscountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JCheckBox reverseChargeCheckBox;
    private JComboBox<String> esugamLabelComboBox;
    private JComboBox<String> lrLabelCombo;
    private JComboBox taxModeCombo;

    private JCheckBox defaultNoteCheckBox;

    private JCheckBox discountAllCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JCheckBox secondNumberCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox taxSourceCheckBox;

    private JCheckBox roundOffCheckBox;

    private JComboBox paymentTypeComboBox;
    private JComboBox<String> taxSourceTypeComboBox;
    private JTextArea billNotesArea;
    private JTextArea paymentNoteArea;
    private JTextArea internalNotesArea;
    private JTextField discountField;
    private JTextField billNumberField;
    private JTextField numberPrefixField;
    private JTextField poNumberField;
    private JTextField payEmailField;
    private JTextField secondNumberField;
    private JTextField shippingPriceField;
    private JTextField taxSourcePercentField;
    private JPanel currencyPanel2;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField currencyField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField placeOfSupplyField;
    private JTextField paidAmountField;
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

}
