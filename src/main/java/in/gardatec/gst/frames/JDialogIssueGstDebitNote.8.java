package in.gardatec.gst.frames;
import com.j256.ormlite.dao.ForeignCollection;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.Invoice;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACInvoices;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.records.Record;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstDebitNote extends JDialog implements Observer {

    private static final long serialVersionUID = -2545427401240439342L;
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;
    private ArrayList<Record> records = new ArrayList<>();
    private SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACInvoices invoicesAutosuggester = new SBACInvoices(Common.connection);
    private int decimalPlaces = 2;
    private int currentRowIndex = 0;
    private CompanyDetails companyDetails = null;
    private String lastValue;
    private LabelGlassPane glassPane = new LabelGlassPane();
    private Integer debitNoteId = 0;
    private String debitNoteNumber = "debit_note";
    Integer editCounter = 0;
    public DebitNote savedDebitNote = null;

    private FlagEntity flag;
    private ProductsTable productsTable = null;

    private boolean forceIgst = false;

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private DebitNote originalDebitNote = null;
    private StateEntity companyState = null;
    private boolean interState = false;

    private JCheckBox discountCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JComboBox partyTypeComboBox;
    private JComboBox reasonCombo;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JComboBox paymentTypeCombo;
    private JLabel discountLabel;
    private JLabel currencyLabel;
    private JTextArea debitNoteNotesArea;
    private JTextArea paymentNoteArea;
    private JTextArea internalNotesArea;
    private JTextField descriptionField;
    private JTextField discountField;
    private JTextField shippingField;
    private JLabel inclusiveTaxLabel;
    private JLabel clientNoteLabel;
    private JLabel shippingTaxLabel;
    private SBACPanelTextField clientAutosuggester;
    private SBACPanelTextField invoiceField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField statePanel;
    private JTextField amountPaidField;
    private JTextField numberField;



    private void populateForm(DebitNote debitNote) {
        partyTypeComboBox.setSelectedItem(debitNote.getClientType());
        // The party type is applied first so that the autosuggester is set for clients or vendors
        // before a party is selected into it.
        onPartyTypeChanged((ItemEvent) null);
        if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
            //retrieve client
            Client c = new Client(debitNote.getClient());
            clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
            // interState is true only when a non-SEZ client is billed in the company's own state.
            // That value decides the CGST/SGST split versus IGST for every line below.
            interState = !c.isSez() && State.sameState(companyDetails.getState(), c.getBillingState());
        } else {
            //retrieve Vendor
            Vendor v = new Vendor(debitNote.getVendor());

            clientAutosuggester.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
            // For a vendor, the saved supply state is used, falling back to the vendor's billing
            // state. A SEZ vendor always gets IGST.
            StateEntity st = debitNote.getSupplyState() != null ? debitNote.getSupplyState() : v.getBillingState();
            interState = !v.isSez() && State.sameState(v.getBillingState(), st);
        }

        setTitle("Edit Debit Note");

        BigDecimal discountAmount = BigDecimal.ZERO;
        int quantityPrecision = decimalPlaces;

    ForeignCollection<DebitNoteProductEntity> debitNoteProducts = debitNote.getDebitNoteProducts();

        for (DebitNoteProductEntity item : debitNoteProducts) {
            // The per-line discount is a percentage of the unit price and comes off the price
            // before quantity is applied. For example, price 200 with a 10% discount gives a
            // discount of 20 and a net price of 180; 3 units then give a value of 540.00.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());

            BigDecimal value = (quantity.multiply(price)).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            BigDecimal cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (flag.isInclusiveTax()) {
                    value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    // With inclusive tax, the stored value already contains tax plus cess, so both
                    // parts are taken back out of it. For example, a value of 118 with 18% tax and
                    // no cess gives 100 exclusive and 18 tax. These divisions keep 10 decimal
                    // places so the taxable value and the tax stay precise until the later
                    // rounding.
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    // Dividing by 100 always ends in a finite decimal, so this exact divide cannot
                    // throw for lack of a scale.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else
            if (tax.getType().equals("composed")) {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    // taxValue starts as the line value and is then carried forward from one
                    // component to the next. After the loop, the total tax is worked out from
                    // where it ended.
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if (tax.isExplicitOrder()) {
                            // With explicit order, each component is taken off the remaining
                            // amount. For example, 100 with 10% then 5% gives 10 and 4.5, leaving
                            // 85.5, so the total tax is 14.5.
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            taxValue = auxValue;
                        } else {
                            if (tax.isTaxOnTaxableValue()) {
                                // With tax on taxable value, each component compounds on the
                                // running total. For example, 100 with 10% then 5% gives 110 and
                                // then 115.5, so the total tax is 15.5.
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;
                            } else {
                                // Here taxValue is not reassigned, so every component is charged
                                // on the full line value. The total then comes from the parent tax
                                // percentage below.
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            }
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        if (tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    // Any other tax type charges the first component on the line value and each
                    // later component on the tax accumulated so far. For example, 100 with 10%
                    // then 2% gives 10 plus 0.2, for 10.2. An empty component list fails on
                    // get(0).
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    for (int i = 1; i < combined.size(); i++) {
                        BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                        combined.get(i).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

            // The tax is rounded here unless the CGST/SGST split is calculated separately and tax
            // is exclusive. In that case the unrounded tax is halved below.
            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            // When interState is true and IGST is not forced, a positive tax is split into equal
            // CGST and SGST halves. Zero or negative tax always goes entirely to IGST. Each half
            // is rounded on its own. For example, a tax of 0.05 at 2 places gives 0.03 plus 0.03.
            if(BigDecimal.ZERO.compareTo(taxValue)<0&&interState&&!forceIgst) {
                    valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
            }else {
                    valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            Product p = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            // Service products ("s") take the SAC code. Everything else keeps the HSN code.
            if("s".equals(p.getType())){
                hsnSac = item.getSac();
            }

            InvoiceGstProductRecord pr = new InvoiceGstProductRecord(p.getId(), p, item.getName(),
                    hsnSac, item.getDescription(), quantity.toString(),
                    quantityPrecision, price, value, taxValue, valueCGst, valueSGst, valueIGst,
                    tax, item.getDiscountPercentage(), combined,
                    item.getMeasuringUnit(), decimalPlaces, p.getType(), p.getSku(),
                    p.getPurchaseRate(), item.getDiscountPercentage(), cessPercent);

            pr.setUseInlineDiscount(item.isUseInlineDiscount());
            // Cess starts at zero on each record. Cess values come from the recalculateAllRecords
            // call after the party and state are set.
            pr.setCessValue(BigDecimal.ZERO);
            records.add(pr);

        }

        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        debitNoteNotesArea.setText(debitNote.getDebitNoteNotes());
        internalNotesArea.setText(debitNote.getInternalNotes());

        if (debitNote.getShippingTax() != null) {
            Tax st = new Tax(debitNote.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(
                            st.getId(), st.getTaxName()+" %", st.getTaxPercentage()+"", st),
                    st.getTaxPercentage()+"");
        }

        if (debitNote.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscountAll().toString());
        }
        // A saved fixed discount overrides the text set from discountAll just above.
        if (debitNote.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscount().toString());
            //Alert user about discount change
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstDebitNote.this, "" +
                            "<html>"+ "Total Discount logic has been updated to be applied before tax, to be in line with GST changes."+"</html>", "Notification");
                }
            });
        }
        // The discount field and its label follow the checkbox, which is turned on only when one
        // of the two discounts is present.
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        quantityNoDecimalCheckBox.setSelected(debitNote.isQuantityNoDecimal());
        // A client note is linked to an invoice and a vendor note to a bill, so the matching
        // document is shown in the same field.
        if("Client".equals(debitNote.getClientType())){
            Invoice i =new Invoice(debitNote.getInvoice());
            invoiceField.selectItem(new AutosuggesterItem(i.getId(), i.getNumber(), i.getNumber(), i),i.getNumber());
        }else{
            Bill b = new Bill(debitNote.getBill());
            invoiceField.selectItem(new AutosuggesterItem(b.getId(), b.getNumber(), b.getNumber(), b),b.getNumber());
        }

        reasonCombo.setSelectedIndex(debitNote.getReason());
        try {
            Date issue = debitNote.getIssueDate();
            issueDatePicker.setDate(issue);
            invoiceDatePicker.setDate(debitNote.getInvoiceIssueDate());
            dueDatePicker.setDate(debitNote.getDueDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        // Party focus handling runs after the dates are set, and the supply state is selected
        // after it, so the saved state is the one that ends up shown.
        handlePartyFocus((FocusEvent) null);
        if(debitNote.getSupplyState() != null){
            statePanel.setSelectedItem(debitNote.getSupplyState().getState());
        }

        // All records are recalculated only once the party, state and discount are in place,
        // because the line values above depend on them.
        recalculateAllRecords();

        // Flag settings come last because they finish with updateSummary over the loaded records.
        applyFlagSettings();
    }

    /**
     * Same loading as populateForm, but it also keeps the id, number and original note so that
     * saving edits this debit note. It also loads the payments already recorded against it.
     */
    private void populateFormWithWarning(DebitNote debitNote) {
        glassPane.showMessage("Warning! Please be careful when editing existing documents!");
        partyTypeComboBox.setSelectedItem(debitNote.getClientType());
        onPartyTypeChanged((ItemEvent) null);
        if ("Client".equals(partyTypeComboBox.getSelectedItem())) {
            //retrieve client
            Client c = new Client(debitNote.getClient());
            clientAutosuggester.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
            interState = !c.isSez() && State.sameState(companyDetails.getState(), c.getBillingState());
        } else {
            //retrieve Vendor
            Vendor v = new Vendor(debitNote.getVendor());

            clientAutosuggester.selectItem(new AutosuggesterItem(v.getId(), v.getName(), v.getName(), v), v.getName());
            StateEntity st = debitNote.getSupplyState() != null ? debitNote.getSupplyState() : v.getBillingState();
            interState = !v.isSez() && State.sameState(v.getBillingState(), st);
        }

        setTitle("Edit Debit Note");

        BigDecimal discountAmount = BigDecimal.ZERO;
        int quantityPrecision = decimalPlaces;

    ForeignCollection<DebitNoteProductEntity> creditNoteProducts = debitNote.getDebitNoteProducts();
        this.debitNoteId = debitNote.getId();
        this.debitNoteNumber = debitNote.getNumber();
        this.originalDebitNote = debitNote;
        // discountAll is applied before the lines here. A saved fixed discount set further down
        // still overrides its text.
        if (debitNote.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscountAll().toString());
        }

        for (DebitNoteProductEntity item : creditNoteProducts) {
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPrice());
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());

            BigDecimal value = (quantity.multiply(price)).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            BigDecimal cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (flag.isInclusiveTax()) {
                    value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else
            if (tax.getType().equals("composed")) {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if (tax.isExplicitOrder()) {
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            taxValue = auxValue;
                        } else {
                            if (tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;
                            } else {
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            }
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        if (tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    for (int i = 1; i < combined.size(); i++) {
                        BigDecimal tv = taxValue.multiply(combined.get(i).getTaxPercentage()).divide(HUNDRED);
                        combined.get(i).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            if(BigDecimal.ZERO.compareTo(taxValue)<0&&interState&&!forceIgst) {
                    // As above, a positive tax is split in half only for interState without forced
                    // IGST. Dividing by two always gives an exact result, so divide needs no scale
                    // here.
                    valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            }else {
                    valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            Product p = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            if("s".equals(p.getType())){
                hsnSac = item.getSac();
            }

            InvoiceGstProductRecord pr = new InvoiceGstProductRecord(p.getId(), p, item.getName(),
                    hsnSac, item.getDescription(), quantity.toString(),
                    quantityPrecision, price, value, taxValue, valueCGst, valueSGst, valueIGst,
                    tax, item.getDiscountPercentage(), combined,
                    item.getMeasuringUnit(), decimalPlaces, p.getType(), p.getSku(),
                    p.getPurchaseRate(), item.getDiscountPercentage(), cessPercent);
            pr.setUseInlineDiscount(item.isUseInlineDiscount());
            pr.setCessValue(BigDecimal.ZERO);
            records.add(pr);

        }

        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        debitNoteNotesArea.setText(debitNote.getDebitNoteNotes());
        internalNotesArea.setText(debitNote.getInternalNotes());
        numberField.setText(debitNote.getNumber());
        if (debitNote.getShippingTax() != null) {
            Tax st = new Tax(debitNote.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(
                            st.getId(), st.getTaxName()+" %", st.getTaxPercentage()+"", st),
                    st.getTaxPercentage()+"");
        }
        if (debitNote.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(debitNote.getDiscount().toString());
            //Alert user about discount change
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstDebitNote.this, "" +
                            "<html>"+ "Total Discount logic has been updated to be applied before tax, to be in line with GST changes."+"</html>", "Notification");
                }
            });
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        quantityNoDecimalCheckBox.setSelected(debitNote.isQuantityNoDecimal());
        if("Client".equals(debitNote.getClientType())){
            Invoice i =new Invoice(debitNote.getInvoice());
            invoiceField.selectItem(new AutosuggesterItem(i.getId(), i.getNumber(), i.getNumber(), i),i.getNumber());
        }else{
            Bill b = new Bill(debitNote.getBill());
            invoiceField.selectItem(new AutosuggesterItem(b.getId(), b.getNumber(), b.getNumber(), b),b.getNumber());
        }

        reasonCombo.setSelectedIndex(debitNote.getReason());
        try {
            Date issue = debitNote.getIssueDate();
            issueDatePicker.setDate(issue);
            invoiceDatePicker.setDate(debitNote.getInvoiceIssueDate());
            dueDatePicker.setDate(debitNote.getDueDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        handlePartyFocus((FocusEvent) null);
        if(debitNote.getSupplyState() != null){
            statePanel.setSelectedItem(debitNote.getSupplyState().getState());
        }

        recalculateAllRecords();

        // The number of payments decides how the payment fields are loaded. With exactly one
        // payment, its note and type are shown so they can be edited. With more than one, the
        // fields are locked because a single set of fields cannot represent several payments.
        editCounter = DebitNotePayment.countPayments(Common.connection.getConnection(), debitNote.getId());
        // The paid amount shown is the total over all payments, rounded to decimalPlaces.
        amountPaidField.setText(DebitNotePayment.computePaid(Common.connection.getConnection(), debitNote.getId(), decimalPlaces).toPlainString());
        Payment p = null;
        if(editCounter == 1) {
            try{
                p = DebitNotePayment.findPaymentByDebitNote(Common.connection.getConnection(), debitNote.getId());
                paymentNoteArea.setText(p.getNote());
                paymentTypeCombo.setSelectedItem(p.getType());
            }catch(Exception ex){

            }
        } else if(editCounter > 1) {
            amountPaidField.setEditable(false);
            paymentNoteArea.setEditable(false);
            paymentTypeCombo.setEditable(false);
        }

        applyFlagSettings();
    }

    private void applyFlagSettings() {
        // The flag stored with the edited debit note takes precedence over the last flag

        if(flag == null){
            // The last stored flag is used only when no flag has been set yet.
            flag = getLastFlag();
        }
        if(originalDebitNote!=null) {
            flag = originalDebitNote.getFlag();
        }

        roundOffCheckBox.setSelected(flag.isTotalWithoutDecimals());
        shippingCheckBox.setSelected(flag.isShowShipping());
        shippingField.setText(flag.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        shippingField.setVisible(shippingCheckBox.isSelected());
        currencyLabel.setVisible(shippingCheckBox.isSelected());

        // The shipping tax controls follow the shipping checkbox only when the company taxation
        // type is not 1. Otherwise their visibility is left unchanged.
        if(Common.companyDetails.getTaxationType().intValue() != 1) {
            shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
            shippingTaxField.setVisible(shippingCheckBox.isSelected());
        }

        // A null or empty label keeps the client note label's current text.
        if(flag.getClientNoteLabel() != null && !"".equals(flag.getClientNoteLabel())){
            clientNoteLabel.setText(flag.getClientNoteLabel());
        }
        inclusiveTaxLabel.setVisible(flag.isInclusiveTax());
        // The Hindi keyboard setting switches only the description field and the note area to the
        // Shivaji02 font.
        if(flag.isHindiKeyboard()){
            descriptionField.setFont(new Font("Shivaji02", Font.PLAIN, 11));
            debitNoteNotesArea.setFont(new Font("Shivaji02", Font.PLAIN, 11));
        }

        updateSummary();

    }

}
