package in.gardatec.frames;

import in.gardatec.frames.records.CreditNoteProductRecord;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Observer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.DebitNoteProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.Vendor;
import brivomex.entities.FlagEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class JDialogIssueDebitNote extends javax.swing.JDialog implements Observer {

    private void issueDebitNote(ActionEvent evt) {//GEN-FIRST:event_issueDebitNote
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Failures here are ignored; a null result is reported by the check below.
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception e) {
        }

        try {

            // Every early return restores the default cursor, because the wait cursor is set at
            // the top of the method.
            if (companyDetails == null) {

                Messages.showMessage(this, "Company details error!", "Error");
                this.setCursor(null);
                return;

            }
            Client c = null;
            Vendor v = null;
            // The party type combo decides whether the selection is read as a Client or a Vendor;
            // the same check later picks between invoice and bill.
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
                if (selectedClient == null) {

                    Messages.showMessage(this, "Please select a Client for your debit note!", "Error");
                    this.setCursor(null);
                    return;
                }
                c = new Client(selectedClient.getId());
            } else {
                AutosuggesterItem selectedVendor = clientField.getSbTextField().getSelectedItem();
                if (selectedVendor == null) {
                    Messages.showMessage(this, "Please select a Vendro for your debit note!", "Error");
                    this.setCursor(null);
                    return;
                }
                v = new Vendor(selectedVendor.getId());
            }

            if (this.issueDatePicker.getDate() == null) {

                Messages.showMessage(this, "Please select an Issue Date for your debit note!", "Error");
                this.setCursor(null);
                return;
            }
            if (records.size() <= 0) {
                Messages.showMessage(this, "Please add at least one product/service to your debit note before proceeding!", "Error");
                this.setCursor(null);
                return;
            }

            // A blank or whitespace-only number is rejected and the field is focused and selected
            // for correction.
            if (debitNoteNumberField2.getText() == null || "".equals(debitNoteNumberField2.getText().trim())) {
                Messages.showMessage(this, "Please supply correct an Debit Note Number to your debit note before proceeding!", "Error");
                this.setCursor(null);
                debitNoteNumberField2.requestFocus();
                debitNoteNumberField2.selectAll();
                return;

            }
            final Invoice invoice;
            final Bill bill;
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                AutosuggesterItem selectedInvoice = documentSelector.getSbTextField().getSelectedItem();
                if (selectedInvoice == null) {
                    Messages.showMessage(this, "Please select an Invoice to your debit before proceeding!", "Error");
                    this.setCursor(null);
                    documentSelector.requestFocus();
                    return;
                }
                invoice = new Invoice(selectedInvoice.getId());
                bill = null;
            } else {
                AutosuggesterItem selectedBill = documentSelector.getSbTextField().getSelectedItem();
                if (selectedBill == null) {
                    Messages.showMessage(this, "Please select a Bill to your debit before proceeding!", "Error");
                    this.setCursor(null);
                    documentSelector.requestFocus();
                    return;
                }
                invoice = null;
                bill = new Bill(selectedBill.getId());
            }
            if (this.invoiceDatePicker.getDate() == null) {

                Messages.showMessage(this, "Please select an Invoice Date for your debit note!", "Error");
                this.setCursor(null);
                return;
            }
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                if (shippingCheckBox.isSelected()) {
                    // An unparseable shipping field is swallowed and leaves shippingPrice at zero.
                    shippingPrice = new BigDecimal(roundOffField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                }
            } catch (Exception e) {

            }
            // A matching number only triggers the question when the entered text differs from
            // documentType; confirming lets a duplicate number through.
            if (DebitNote.numberExists(Common.connection.getConnection(), debitNoteNumberField2.getText())) {
                if (!documentType.equals(debitNoteNumberField2.getText())) {
                    if (Messages.askQuestion(this, "You have already created a debit note with the same number. Would you like to continue?", "Confirmation") != 0) {
                        this.setCursor(null);
                        return;
                    }
                }
            }
            boolean showSecond = true;
            // Only one ordering question is asked per issue: when a greater number exists on a
            // prior date, showSecond is cleared so the smaller-number-on-later-date check is
            // skipped.
            if (DebitNote.hasGreaterNumberOnPriorDate(Common.connection.getConnection(), debitNoteNumberField2.getText(), this.issueDatePicker.getDate())) {
                showSecond = false;
                if (Messages.askQuestion(this, "<html>You have debit notes with greater debit note number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    this.setCursor(null);
                    return;
                }
            }
            if (showSecond && DebitNote.hasSmallerNumberOnLaterDate(Common.connection.getConnection(), debitNoteNumberField2.getText(), this.issueDatePicker.getDate())) {

                if (Messages.askQuestion(this, "<html>You have debit notes with smaller debit note number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != 0) {
                    this.setCursor(null);
                    return;
                }
            }
            /**
             * Ask once whether the amount in words should be shown on documents
             */
            if (!Common.config.getFlag("india").equals("free")) {
                if (Common.config.getFlag("ask_totals").equals("false")) {
                    int result = Messages.askQuestion(this, "<html>Do you want to display the amount in words on your documents?<br>You will be able to change the setting from <b>Preferences > Document Preferences</b></html>", "Confirmation");
                    flag.setTotalInWords(result == 0);
                    buildFlag();
                    Common.config.setFlag("ask_totals", "true");
                }

            }
            // The invoice color is preferred; an empty or missing value falls back to the general
            // last color.
            String color = Common.config.getFlag("last_color_invoice");
            if (color == null || color.length() == 0) {
                color = Common.config.getFlag("last_color");
            }
            DebitNote cn = new DebitNote();
            cn.setFormerId(this.formerId);
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                cn.setInvoice(invoice);
                cn.setInvoiceNumber(invoice.getNumber());
                cn.setClient(c);
                cn.setClientName(c.getName());
                cn.setClientBillingAddress(c.getBillingAddress());
                cn.setClientBillingCity(c.getBillingCity());
                cn.setClientBillingZip(c.getBillingZip());
                cn.setClientShippingAddress(c.getShippingAddress());
                cn.setClientShippingCity(c.getShippingCity());
                cn.setClientShippingZip(c.getShippingZip());
                // When the party has no shipping address, city or zip, the billing address is
                // copied into the shipping fields.
                if (cn.getClientShippingAddress().isEmpty() && cn.getClientShippingCity().isEmpty() && cn.getClientShippingZip().isEmpty()) {
                    cn.setClientShippingAddress(c.getBillingAddress());
                    cn.setClientShippingCity(c.getBillingCity());
                    cn.setClientShippingZip(c.getBillingZip());
                }
                // A blank shipping name falls back to the client name; vendors always use their
                // name.
                if (null == c.getShippingName() || "".equals(c.getShippingName().trim())) {
                    cn.setClientShippingName(c.getName());
                } else {
                    cn.setClientShippingName(c.getShippingName());
                }
                cn.setClientEmail(c.getEmail());
                cn.setClientPhone(c.getTelephone());
                cn.setClientContact(c.getContact());
                cn.setClientBillingState(c.getBillingState());
            } else {
                cn.setBill(bill);
                cn.setInvoiceNumber(bill.getNumber());
                cn.setVendor(v);
                cn.setClientName(v.getName());
                cn.setClientBillingAddress(v.getBillingAddress());
                cn.setClientBillingCity(v.getBillingCity());
                cn.setClientBillingZip(v.getBillingZip());
                cn.setClientShippingAddress(v.getShippingAddress());
                cn.setClientShippingCity(v.getShippingCity());
                cn.setClientShippingZip(v.getShippingZip());
                if (cn.getClientShippingAddress().isEmpty() && cn.getClientShippingCity().isEmpty() && cn.getClientShippingZip().isEmpty()) {
                    cn.setClientShippingAddress(v.getBillingAddress());
                    cn.setClientShippingCity(v.getBillingCity());
                    cn.setClientShippingZip(v.getBillingZip());
                }
                cn.setClientShippingName(v.getName());
                cn.setClientEmail(v.getEmail());
                cn.setClientPhone(v.getTelephone());
                cn.setClientContact(v.getContact());
                cn.setClientBillingState(v.getBillingState());
            }

            cn.setColor(color);

            cn.setNumber(debitNoteNumberField2.getText());
            cn.setIssueDate(this.issueDatePicker.getDate());
            if (dueDatePicker != null && dueDatePicker.getDate() != null) {
                cn.setDueDate(dueDatePicker.getDate());
            }
            cn.setInvoiceIssueDate(this.invoiceDatePicker.getDate());
            cn.setCompanyDetails(companyDetails);
            cn.setQuantityNoDecimal(noDecimalQuantityCheckBox.isSelected());
            int lastLayout = DebitNote.latestLayout(Common.connection.getConnection());
            if (debitNote == null) {
                /**
                 * Without a prior debit note the last used page size is applied
                 */
                Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
                /**
                 * Layouts other than 2 fall back to page size 1 when a size above 2 was used
                 */
                page = (lastLayout != 2 && page > 2) ? 1 : page;
                cn.setPageSize(new PageSize(page));
                cn.setLayout(lastLayout);
            } else {
                /**
                 * Reuse the prior debit note's logo, layout, page size and text color
                 */
                String logo = debitNote.getDocumentLogo();
                // An empty or missing logo on the prior debit note becomes "smart_edit_mode".
                cn.setDocumentLogo(logo != null && !logo.isEmpty() ? logo : "smart_edit_mode");
                cn.setLayout(debitNote.getLayout());
                cn.setPageSize(debitNote.getPageSize());
                cn.setColorText(debitNote.getColorText());
            }

            // A fresh flag is built only when the shipping toggle, the round-off toggle or the
            // shipping price differs from the stored flag; otherwise the stored flag is reused
            // unchanged.
            if (flag.isShowShipping() != shippingCheckBox.isSelected() || flag.isTotalWithoutDecimals() != roundOffCheckBox.isSelected() || shippingPrice.compareTo(flag.getShippingPrice()) != 0) {
                cn.setFlag(buildFlag());
            } else {
                cn.setFlag(flag);
            }
            // The sent state is carried over only when a prior debit note exists and formerId is
            // non-zero.
            if (null != debitNote && formerId != 0) {
                cn.setSent(debitNote.isSent());
            }
            // Online payment is stored only when no payment is added right now; with a payment it
            // is forced off.
            if (!addPaymentCheckBox.isSelected() && payOnlineCheckBox.isSelected()) {
                cn.setPayOnline(payOnlineCheckBox.isSelected());
                cn.setPayEmail(payEmailField.getText().replace(" ", ""));
            } else {
                cn.setPayOnline(false);
            }
            cn.setIsPaid(addPaymentCheckBox.isSelected());
            // Mode 4 is RoundingMode.HALF_UP. Example: subtotal 100.125 plus shipping 0 at two
            // places gives 100.13.
            BigDecimal totalNoTax = this.subTotal.add(shippingPrice).setScale(decimalPlaces, 4);
            BigDecimal totalTax = this.taxTotal.setScale(decimalPlaces, 4);

            // The grand total is extra charges plus subtotal plus discount total plus shipping,
            // rounded with mode 4 (HALF_UP) to decimalPlaces; tax is not added here. Example: 5 +
            // 100 + (-10) + 2.345 at two places gives 97.35.
            BigDecimal totalAll = this.extraCharges.add(this.subTotal).add(this.discountTotal).add(shippingPrice).setScale(decimalPlaces, 4);
            if (discountCheckBox.isSelected()) {
                try {
                    // A discount that fails to parse is stored as null, the same as an unchecked
                    // discount.
                    BigDecimal discount = new BigDecimal(JDialogIssueDebitNote.this.discountField.getText());
                    cn.setDiscount(discount);
                } catch (Exception e) {
                    cn.setDiscount(null);
                }
            } else {
                cn.setDiscount(null);
            }
            cn.setTotalNoTax(totalNoTax);
            cn.setTotalTax(totalTax);
            cn.setTotalAll(totalAll);
            cn.setDebitNoteNotes(notesTextArea.getText());
            cn.setInternalNotes(internalNotesTextArea.getText());

            for (Record record : records) {
                CreditNoteProductRecord cnrecord = (CreditNoteProductRecord) record;
                final Product product = cnrecord.getProduct();
                DebitNoteProduct cproduct = new DebitNoteProduct();
                cproduct.setProduct(product);
                cproduct.setName(cnrecord.getProductName());
                cproduct.setDescription(cnrecord.getDescription());
                cproduct.setMeasuringUnit(cnrecord.getMeasuringUnit());
                cproduct.setPrice(cnrecord.getPrice());
                cproduct.setQuantity(cnrecord.getQuantity());
                cproduct.setType(cnrecord.getType());
                cproduct.setSku(cnrecord.getSku());
                cproduct.setPurchaseRate(cnrecord.getPurchaseRate());
                cproduct.setHasTaxIncluded(false);
                cproduct.setTax(cnrecord.getTax());
                cproduct.setCessPercentage(BigDecimal.ZERO);
                cproduct.setTotalNoTax(cnrecord.getValue());
                cproduct.setTotalTax(cnrecord.getTaxValue());
                // Each line total is its tax plus its untaxed value.
                cproduct.setTotalAll(cproduct.getTotalTax().add(cproduct.getTotalNoTax()));
                cproduct.setIsDiscount(false);
                cproduct.setDiscountPercentage(cnrecord.getDiscount());
                cn.addProduct(cproduct);

            }

            BigDecimal paidNow = BigDecimal.ZERO;
            try {
                paidNow = new BigDecimal(amountPaidField.getText());
            } catch (Exception e) {

            }
            if (addPaymentCheckBox.isSelected()) {
                // Round-off totals are compared without decimals, otherwise at the document's
                // decimal places.
                int totalPrecision = roundOffCheckBox.isSelected() ? 0 : decimalPlaces;
                // The over-payment question is asked only when the rounded total is positive and
                // less than the amount paid; with round-off on the total is compared at zero
                // decimals, so 99.60 becomes 100 before comparison.
                if (totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(paidNow) == -1 && totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) {
                    if (Messages.askQuestion(this, "<html>The payment is greater than the debit note amount!<br>Would you like to continue?", "Confirmation") != 0) {
                        if (count <= 1) {
                            amountPaidField.requestFocus();
                            amountPaidField.selectAll();
                        }
                        this.setCursor(null);
                        return;
                    }
                }
                // A zero payment is rejected; an unparseable amount field leaves paidNow at zero
                // and lands here as well.
                if (paidNow.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");
                    if (count <= 1) {
                        amountPaidField.requestFocus();
                        amountPaidField.selectAll();
                    }
                    this.setCursor(null);
                    return;
                }
                // The payment record is only attached while count is at most 1.
                if (count <= 1) {
                    Payment p = new Payment();
                    p.setAmount(paidNow);
                    p.setPayDate(this.issueDatePicker.getDate());
                    p.setType(this.paymentTypeComboBox.getSelectedItem().toString());
                    p.setNote(paymentNoteTextArea.getText());
                    p.setAdvance(advanceCheckBox.isSelected());
                    cn.setPayment(p);
                    DebitNotePayment ip = new DebitNotePayment();
                    ip.setAmount(paidNow);
                    ip.setDebitNote(cn);
                    ip.setPayment(p);
                    cn.setDebitNotePayment(ip);
                }
            }

            cn.setDocumentPrintId(1);
            cn.setReason(reasonComboBox.getSelectedIndex());
            cn.setClientType((String) clientTypeComboBox.getSelectedItem());
            // The prior debit note's fiscal year is kept; otherwise a label is derived from the
            // flag's fiscal-year settings.
            if (debitNote != null && debitNote.getFiscalYear() != null) {
                cn.setFiscalYear((debitNote.getFiscalYear()));
            } else {
                cn.setFiscalYear(FiscYear.fiscalYearLabel(cn.getFlag().isEndFiscYear(), cn.getFlag().getFiscalYearDate()));
            }
            debitNote2 = cn;

            ReportGenerator r = new ReportGenerator(cn);
            r.showPreview(null, this);

            if (defaultNoteCheckBox.isSelected() && defaultNoteCheckBox.isVisible()) {
                Common.config.setFlag("default_debit_note_note", notesTextArea.getText());
            }
            // The dialog closes only when the preview was finalized, and a new blank dialog opens
            // when the next-document option was chosen.
            if (r.isFinalized()) {
                this.dispose();
                if (r.isNextDoc()) {

                    JDialogIssueDebitNote dlg = new JDialogIssueDebitNote(Common.mainFrame, true);
                    dlg.setVisible(true);
                }
            }

        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        this.setCursor(null);
    }//GEN-LAST:event_issueDebitNote

    /**
     * Moves focus to the number field, then either opens a data dialog for a typed but unselected
     * name or filters the document suggester by the selected party.
     */
    private void onPartyFocusLost(FocusEvent evt) {//GEN-FIRST:event_onPartyFocusLost
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        if (autoGenerateNumber) {
            debitNoteNumberField2.requestFocus();
        } else {
            debitNoteNumberField.requestFocus();
        }
        if (aux == null) {
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                if (!clientField.getText().isEmpty()) {

                    try {
                        // If a party with this exact name already exists the field is cleared, so
                        // the data dialog opens with an empty name.
                        if (Client.findByName(Common.connection.getConnection(), clientField.getText()) != null) {
                            clientField.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    JDialogClientData cdl = new JDialogClientData(this, true);

                    cdl.setName(clientField.getText());
                    cdl.setVisible(true);

                    if (cdl.saved) {
                        Client c = cdl.getClient();
                        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        updateAddressLabel();
                        invoiceSuggester.setClientId(c.getId());
                    }
                } else {
                    // An empty party field resets the invoice filter to id 0.
                    invoiceSuggester.setClientId(0);
                }
            } else {
                if (!clientField.getText().isEmpty()) {

                    try {
                        if (Vendor.findByName(Common.connection.getConnection(), clientField.getText()) != null) {
                            clientField.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    JDialogVendorData cdl = new JDialogVendorData(this, true);

                    cdl.setName(clientField.getText());
                    cdl.setVisible(true);

                    if (cdl.saved) {
                        Vendor c = cdl.getVendor();
                        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        updateAddressLabel();
                        billsSuggester.setVendorId(c.getId());
                    }
                } else {
                    billsSuggester.setVendorId(0);
                }
            }
            return;
        }

        updateAddressLabel();
        if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
            invoiceSuggester.setClientId(aux.getId());
        } else {
            billsSuggester.setVendorId(aux.getId());

        }

    }//GEN-LAST:event_onPartyFocusLost

    /**
     * Shows the selected party's shipping address in grey, falling back to its billing address
     * when every shipping part is empty; with neither, the label text is left unchanged.
     */
    private void updateAddressLabel() {

        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        if (aux != null) {
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                Client client = new Client(aux.getId());
                addressLabel.setForeground(Color.GRAY);

                boolean shipAddress = false;
                StringBuilder shipping = new StringBuilder();
                shipping.append("<html>").append(" ").append("Ship To: ");
                if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingAddress()).append("<br />");

                }
                if (client.getShippingZip() != null && !"".equals(client.getShippingZip())) {
                    shipAddress = true;
                    shipping.append(client.getShippingZip()).append(" ");
                }
                if (client.getShippingState() != null) {
                    if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                        shipAddress = true;
                        shipping.append(client.getShippingState().getCity()).append(", ");
                    }
                    if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                        shipAddress = true;
                        shipping.append(client.getShippingState().getState());

                    }

                }
                shipping.append("</html>");
                // The shipping text wins and billing is not built.
                if (shipAddress) {
                    addressLabel.setText(shipping.toString());
                    return;
                }
                boolean billAddress = false;
                StringBuilder billing = new StringBuilder();
                // The billing fallback keeps the "Ship To:" caption.
                billing.append("<html>").append(" ").append("Ship To: ");
                if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
                    billAddress = true;
                    billing.append(client.getBillingAddress()).append("<br />");

                }
                if (client.getBillingZip() != null && !"".equals(client.getBillingZip())) {
                    billAddress = true;
                    billing.append(client.getBillingZip()).append(" ");
                }
                if (client.getBillingState() != null) {
                    if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                        billAddress = true;
                        billing.append(client.getBillingState().getCity()).append(", ");
                    }
                    if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                        billAddress = true;
                        billing.append(client.getBillingState().getState());

                    }

                }
                billing.append("</html>");
                if (billAddress) {
                    addressLabel.setText(billing.toString());
                }

            } else {
                Vendor client = new Vendor(aux.getId());
                addressLabel.setForeground(Color.GRAY);

                boolean shipAddress = false;
                StringBuilder shipping = new StringBuilder();
                shipping.append("<html>").append(" ").append("Ship To: ");
                if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
                    shipAddress = true;
                    shipping.append(client.getShippingAddress()).append("<br />");

                }
                if (client.getShippingZip() != null && !"".equals(client.getShippingZip())) {
                    shipAddress = true;
                    shipping.append(client.getShippingZip()).append(" ");
                }
                if (client.getShippingState() != null) {
                    if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                        shipAddress = true;
                        shipping.append(client.getShippingState().getCity()).append(", ");
                    }
                    if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                        shipAddress = true;
                        shipping.append(client.getShippingState().getState());

                    }

                }
                shipping.append("</html>");
                if (shipAddress) {
                    addressLabel.setText(shipping.toString());
                    return;
                }
                boolean billAddress = false;
                StringBuilder billing = new StringBuilder();
                billing.append("<html>").append(" ").append("Ship To: ");
                if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
                    billAddress = true;
                    billing.append(client.getBillingAddress()).append("<br />");

                }
                if (client.getBillingZip() != null && !"".equals(client.getBillingZip())) {
                    billAddress = true;
                    billing.append(client.getBillingZip()).append(" ");
                }
                if (client.getBillingState() != null) {
                    if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                        billAddress = true;
                        billing.append(client.getBillingState().getCity()).append(", ");
                    }
                    if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                        billAddress = true;
                        billing.append(client.getBillingState().getState());

                    }
                }
                billing.append("</html>");
                if (billAddress) {
                    addressLabel.setText(billing.toString());
                }
            }

        }

    }

    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;

    private ArrayList<Record> records = new ArrayList<>();

    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");

    private SBACInvoices invoiceSuggester = new SBACInvoices(Common.connection);
    private SBACBills billsSuggester = new SBACBills(Common.connection);

    private int decimalPlaces = 2;
    private int initialState = 0;

    private CompanyDetails companyDetails = null;

    private BigDecimal subTotal;
    private BigDecimal extraCharges;
    private BigDecimal taxTotal;
    private BigDecimal discountTotal;

    private String currencySymbol;
    private Integer formerId = 0;
    private String documentType = "debit_note";
    private boolean autoGenerateNumber = true;
    Integer count = 0;
    public DebitNote debitNote2 = null;
    private FlagEntity flag;
    private DebitNote debitNote = null;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox addPaymentCheckBox;
    private javax.swing.JCheckBox advanceCheckBox;
    private javax.swing.JCheckBox discountCheckBox;
    private javax.swing.JCheckBox noDecimalQuantityCheckBox;
    private javax.swing.JComboBox clientTypeComboBox;
    private javax.swing.JComboBox reasonComboBox;
    private javax.swing.JCheckBox defaultNoteCheckBox;
    private javax.swing.JCheckBox payOnlineCheckBox;
    private javax.swing.JCheckBox shippingCheckBox;
    private javax.swing.JCheckBox roundOffCheckBox;
    private javax.swing.JComboBox paymentTypeComboBox;
    private javax.swing.JLabel addressLabel;
    private javax.swing.JTextArea notesTextArea;
    private javax.swing.JTextArea paymentNoteTextArea;
    private javax.swing.JTextArea internalNotesTextArea;
    private javax.swing.JTextField debitNoteNumberField;
    private javax.swing.JTextField discountField;
    private javax.swing.JTextField payEmailField;
    private javax.swing.JTextField roundOffField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField clientField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField documentSelector;
    private javax.swing.JTextField amountPaidField;
    private javax.swing.JTextField debitNoteNumberField2;
    // End of variables declaration//GEN-END:variables

}
