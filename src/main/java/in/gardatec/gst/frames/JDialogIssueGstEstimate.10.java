package in.gardatec.gst.frames;
import com.j256.ormlite.dao.ForeignCollection;

import in.gardatec.StateItem;
import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.EstimatePayment;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.records.Record;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstEstimate extends JFrame implements Observer {

    private static final long serialVersionUID = -6150813528406401270L;
    private SBDatePicker issueDatePicker, dueDatePicker, poDatePicker;
    private ArrayList<Record> records = new ArrayList<>();

    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();

    private int decimalPlaces = 2;
    private CompanyDetails companyDetails = null;
    private String currencySymbol;
    private Estimate estimate2 = null;
    private LabelGlassPane glassPane = new LabelGlassPane();
    private Integer counter = 0;
    private String documentNumber = "estimate";
    public Estimate estimate = null;
    private FlagEntity flags;
    private Integer paymentCount = 0;
    private int gstTypeIndex = 0;
    private boolean interState = false;
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private final ArrayList<StateItem> addresses = new ArrayList<>();
    private boolean intraState = false;

    private JCheckBox addPaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox hideShippingDateCheckBox;
    private JCheckBox activateKeralaCessCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    private JCheckBox reverseChargeCheckBox;
    private JComboBox gstTypeComboBox;
    private JComboBox paymentTypeComboBox;
    private JComboBox dateFormatComboBox;
    private JComboBox numberingComboBox;
    private JComboBox addressComboBox;
    private JCheckBox discountCheckBox;
    private JLabel discountLabel;
    private JTable productsTable;

    private JTextArea clientNotesArea;
    private JTextArea paymentNoteArea;
    private JTextArea addressArea;
    private JTextField discountField;
    private JTextField numberField;
    private JTextField numberPrefixField;
    private JTextField poNumberField;
    private SBACPanelTextField clientField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField supplyStateField;
    private JTextField paymentAmountField;
    private JTextField projectField;


    // Fills the form with an existing estimate so that it can be edited.
    private void loadEstimateForEdit(Estimate estimate) {
        glassPane.showMessage("Warning! Please be careful when editing existing documents!");
        reverseChargeCheckBox.setSelected(estimate.isReverseCharges());
        this.setTitle("Edit Quotation");
        if(estimate.getType().equals("p")) {
            this.setTitle("Edit Proforma Invoice");
        }
        if(estimate.getType().equals("c")) {
            this.setTitle("Edit Delivery Note");
        }
        counter = estimate.getId();

        documentNumber = estimate.getNumber();
        estimate2 = estimate;

        Client client = new Client(estimate.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());

        ForeignCollection<EstimateProductEntity> estimateProducts = estimate.getEstimateProducts();
        InvoiceGstProductRecord record;
        BigDecimal quantity, price, value, valueCGst, valueSGst, valueIGst,
                taxValue,
                cessPercent;

        int quantityPrecision = decimalPlaces;
        if(estimate.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }
        Tax tax;
        BigDecimal discountPercentage = BigDecimal.ZERO;
        for (EstimateProductEntity item : estimateProducts) {
            discountPercentage = item.getDiscountPercentage();

            // discount amount per unit
            discountPercentage = (discountPercentage.divide(HUNDRED)).multiply(item.getPrice());
            quantity = item.getQuantity();
            price = item.getPrice().subtract(discountPercentage);
            tax = new Tax(item.getTax());
            // The line value is rounded to decimalPlaces before any tax is worked out, so every
            // tax branch below starts from the rounded figure. Example: 3 * 33.335 = 100.005
            // becomes 100.01.
            value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            taxValue = BigDecimal.ZERO;
            BigDecimal auxRogue;
            cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> aux = null;
            if(tax.getType().equals("normal")) {
                if(flags.isInclusiveTax()) {
                    // With inclusive tax the stored value already contains tax and cess. The
                    // taxable base is value * 100 / (100 + tax% + cess%). Example: 118 at 18% with
                    // no cess gives 100.
                    auxRogue = value
                            .multiply(HUNDRED)
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    // The tax share excludes cess even though the divisor includes it. With 118 at
                    // 18% and 1% cess, the base is 11800 / 119 ≈ 99.16 and the tax is 2124 / 119 ≈
                    // 17.85. The scale of 10 avoids the ArithmeticException that a plain divide
                    // throws on non-terminating results.
                    taxValue = value
                            .multiply(tax.getTaxPercentage())
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = auxRogue;
                } else {
                    // A plain divide by 100 always terminates, so no scale is needed. The result
                    // keeps the full scale until the rounding step below.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if(tax.getType().equals("composed")) {
                try {
                    aux = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    BigDecimal tTV, rTV;
                    // For a composed tax, the running amount starts at the line value and each
                    // component sets its own taxValue on the entity. How the running amount
                    // changes depends on the explicit-order and taxable-value flags.
                    taxValue = value;
                    for (TaxEntity taxEntity : aux) {
                        tTV = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if(tax.isExplicitOrder()) {
                            // In explicit order, each component takes its percentage from what the
                            // previous component left. Example: 100 with 10% then 5%: the first
                            // takes 10 and leaves 90, the second takes 4.5 and leaves 85.5.
                            rTV = taxValue.subtract(tTV);
                            taxEntity.setTaxValue(taxValue.subtract(rTV));
                            taxValue = rTV;
                        } else {
                            if(tax.isTaxOnTaxableValue()) {
                                rTV = taxValue.add(tTV);
                                taxEntity.setTaxValue(rTV.subtract(taxValue));
                                // Tax on taxable value compounds: each component is charged on the
                                // value plus the tax already added. Example: 100 with 10% then 5%
                                // gives 110, then 115.5.
                                taxValue = rTV;
                            } else {
                                rTV = taxValue.subtract(tTV);
                                // Here taxValue is not reassigned, so every component is charged
                                // on the original line value.
                                taxEntity.setTaxValue(taxValue.subtract(rTV));
                            }
                        }

                    }
                    if(tax.isExplicitOrder()) {
                        // The line's tax is what was removed from the value. With 85.5 left from
                        // 100, the tax is 14.5.
                        taxValue = value.subtract(taxValue);
                    } else {
                        if(tax.isTaxOnTaxableValue()) {
                            // The line's tax is what was added on top of the value. With 115.5
                            // from 100, the tax is 15.5.
                            taxValue = taxValue.subtract(value);
                        } else {
                            // The per-component amounts are not summed here. The line's tax uses
                            // the composed tax's own percentage instead.
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    // Any other tax type is cascading. The first component is charged on the line
                    // value, and each later component is charged on the running tax total, not on
                    // the value. An empty component list throws at get(0), and the catch below
                    // swallows it.
                    aux = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(aux.get(0).getTaxPercentage()).divide(HUNDRED);
                    aux.get(0).setTaxValue(taxValue);
                    BigDecimal tV;
                    for(int a = 1; a < aux.size(); a++) {
                        tV = taxValue.multiply(aux.get(a).getTaxPercentage()).divide(HUNDRED);
                        aux.get(a).setTaxValue(tV);
                        // Example: 100 with 10% then 5%: the first gives 10, the second gives 5%
                        // of 10 = 0.5, for a total tax of 10.5.
                        taxValue = taxValue.add(tV);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // The tax is rounded to decimalPlaces unless split CGST calculation is on without
            // inclusive tax. In that case the full scale is kept so each half can be rounded
            // separately below.
            if(!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            // The discount amount is added back, so the record holds the gross unit price
            // alongside the discount percentage. The value field stays net of discount.
            price = price.add(discountPercentage).setScale(decimalPlaces, RoundingMode.HALF_UP);
            valueCGst = BigDecimal.ZERO;
            valueSGst = BigDecimal.ZERO;
            valueIGst = BigDecimal.ZERO;

            // The tax is split into CGST and SGST halves only when it is positive and the supply
            // is intra-state and not inter-state. Everything else, including zero tax, goes to
            // IGST.
            if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState) {
                // Each half is rounded on its own, so the two halves can sum to one unit more than
                // taxValue. Example: 0.05 at 2 places splits into 0.025 and 0.025, which round to
                // 0.03 each, making 0.06.
                valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            Product product = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            // Service products (type "s") show the SAC code. All other types show the HSN code.
            if("s".equals(product.getType())) {
                hsnSac = item.getSac();
            }

            record = new InvoiceGstProductRecord(product.getId(), product, item.getName(), hsnSac,
                    item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, valueCGst,
                    valueSGst, valueIGst, tax, item.getDiscountPercentage(), aux, item.getMeasuringUnit(),
                    decimalPlaces, product.getType(),product.getSku(), product.getPurchaseRate(), false, item.getDiscountPercentage(),
                    item.getCessPercentage());
            record.setUseInlineDiscount(item.isUseInlineDiscount());
            records.add(record);
        }
        // Only the row heights are updated here. This method does not refresh the table data
        // itself.
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        clientNotesArea.setText(estimate.getEstimateNotes());
        addressArea.setText(estimate.getInternalNotes());
        numberingComboBox.setSelectedIndex(estimate.getPoNumberLabel());
        dateFormatComboBox.setSelectedIndex(estimate.getPoDateLabel());
        poNumberField.setText(estimate.getPoNumber());

        numberField.setText(estimate.getNumber());
        if(estimate.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(estimate.getDiscountAll().toString());
        }

        // When both discounts are set, the text from getDiscount wins because it is written last.
        // The notice is queued with invokeLater so it appears after the frame finishes loading.
        if(estimate.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(estimate.getDiscount().toString());

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstEstimate.this,
                            "<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>"
                            , "Notification");
                }
            });
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());

        if(estimate.getShippingTax() != null) {
            Tax shipTax = new Tax(estimate.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %",
                    shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }

        if(estimate.getNumberPrefix() != null) {
            numberPrefixField.setText(estimate.getNumberPrefix());
        } else {
            numberPrefixField.setText("");
        }

        noDecimalQuantityCheckBox.setSelected(estimate.isQuantityNoDecimal());
        addPaymentCheckBox.setSelected(estimate.isPaid());

        try {
            this.issueDatePicker.setDate(estimate.getIssueDate());
            dueDatePicker.setDate(estimate.getValidUntil());
            poDatePicker.setDate(estimate.getPoDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        int i = "s".equals(estimate.getGstType()) ? 1 : 0;
        gstTypeIndex = i;
        gstTypeComboBox.setSelectedIndex(i);

        cessCheckBox.setSelected(estimate.isShowCess());
        if(estimate.isShowCess()) {
            // The Kerala cess option is shown only when cess is on and the company's state is
            // Kerala. Otherwise its visibility is left unchanged.
            if(State.isKerala(companyDetails.getState().getState())) {
                activateKeralaCessCheckBox.setVisible(true);
                activateKeralaCessCheckBox.setSelected(estimate.isKeralaCess());
            }
        }
        // The client focus handler runs before the supply state is set and before
        // calculateRowTaxes, so row taxes are recalculated after the client and state settings are
        // in place.
        this.onClientFocusLost(null);

        if(estimate.getSupplyState() != null) {
            supplyStateField.setSelectedItem(estimate.getSupplyState().getState());
        }

        this.calculateRowTaxes();

        paymentCount = EstimatePayment.countPayments(Common.connection.getConnection(), estimate.getId());

        paymentAmountField.setText(EstimatePayment.getPaidAmount(Common.connection.getConnection(),
                estimate.getId(), decimalPlaces).toPlainString());

        Payment payment = null;
        // With exactly one payment, its note and type can be edited. A lookup failure is silently
        // ignored. With more than one payment, the payment fields are made read-only, because a
        // single form cannot represent several payments.
        if(paymentCount == 1) {
            try {
                payment = EstimatePayment.findPayment(Common.connection.getConnection(), estimate.getId());
                paymentNoteArea.setText(payment.getNote());
                paymentTypeComboBox.setSelectedItem(payment.getType());
            } catch (Exception e){}
        } else if(paymentCount > 1) {
            paymentAmountField.setEditable(false);
            paymentNoteArea.setEditable(false);
            paymentTypeComboBox.setEditable(false);
        }

        hideShippingDateCheckBox.setSelected(estimate.isHideShippingDate());

        String city = null, state = null;
        if(estimate.getClientShippingState() != null) {
            if(estimate.getClientShippingState().getCity() != null) {
                if(!estimate.getClientShippingState().getCity().isEmpty()) {
                    city = estimate.getClientShippingState().getCity();
                }
            }

            if(estimate.getClientShippingState().getState() != null) {
                if(!estimate.getClientShippingState().getState().isEmpty()) {
                    state = estimate.getClientShippingState().getState();
                }
            }
        }

        StringBuilder address = new StringBuilder();
        // The label must equal the combo entry text exactly for setSelectedItem to select it.
        // Example: the second entry, Pune in Maharashtra, gives "<html><b>Address #2</b>: Pune /
        // Maharashtra</html>". If no entry matches, the string lacks a number and no existing item
        // is selected.
        if(city != null || state != null) {
            address.append("<html><b>Address #");

            StateItem si;
            for(int a = 0; a < addresses.size(); a++) {
                si = addresses.get(a);
                if (Utils.nullSafeEquals(city, si.getCity())
                        && Utils.nullSafeEquals(state, si.getStateName())) {
                    address.append(a+1);
                    address.append("</b>: ");

                    if(city != null) {
                        address.append(city).append(" / ");
                    }
                    if(state != null) {
                        address.append(state);
                    }
                }
            }

            address.append("</html>");
            addressComboBox.setSelectedItem(address.toString());
        }

        if(estimate.getProject() != null) {
            projectField.setText(estimate.getProject());
        }
        // Flag settings are applied last, after all fields have been filled.
        loadFlagSettings();
    }

    /**
     * Loads another estimate into the form as a starting point. Unlike loadEstimateForEdit, this
     * leaves counter, documentNumber, estimate2, the title, the number field and the PO number
     * field untouched. The issue date is set to today, and payments are neither read nor shown.
     */
    private void loadDuplicateEstimate(Estimate estimate) {

        reverseChargeCheckBox.setSelected(estimate.isReverseCharges());
        Client client = new Client(estimate.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());

        ForeignCollection<EstimateProductEntity> estimateProducts = estimate.getEstimateProducts();
        InvoiceGstProductRecord record;
        BigDecimal quantity, price, value, valueCGst, valueSGst, valueIGst,
                taxValue,
                cessPercent;

        int quantityPrecision = decimalPlaces;
        if(estimate.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }
        Tax tax;
        BigDecimal discountPercentage = BigDecimal.ZERO;
        for (EstimateProductEntity item : estimateProducts) {
            discountPercentage = item.getDiscountPercentage();

            // discount amount per unit
            discountPercentage = (discountPercentage.divide(HUNDRED)).multiply(item.getPrice());
            quantity = item.getQuantity();
            price = item.getPrice().subtract(discountPercentage);
            tax = new Tax(item.getTax());
            value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            taxValue = BigDecimal.ZERO;
            BigDecimal auxRogue;
            cessPercent = item.getCessPercentage() != null ? item.getCessPercentage() : BigDecimal.ZERO;
            List<TaxEntity> aux = null;
            if(tax.getType().equals("normal")) {
                if(flags.isInclusiveTax()) {
                    auxRogue = value
                            .multiply(HUNDRED)
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    taxValue = value
                            .multiply(tax.getTaxPercentage())
                            .divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = auxRogue;
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if(tax.getType().equals("composed")) {
                try {
                    aux = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    BigDecimal tTV, rTV;
                    taxValue = value;
                    for (TaxEntity taxEntity : aux) {
                        tTV = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        if(tax.isExplicitOrder()) {
                            rTV = taxValue.subtract(tTV);
                            taxEntity.setTaxValue(taxValue.subtract(rTV));
                            taxValue = rTV;
                        } else {
                            if(tax.isTaxOnTaxableValue()) {
                                rTV = taxValue.add(tTV);
                                taxEntity.setTaxValue(rTV.subtract(taxValue));
                                taxValue = rTV;
                            } else {
                                rTV = taxValue.subtract(tTV);
                                taxEntity.setTaxValue(taxValue.subtract(rTV));
                            }
                        }

                    }
                    if(tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        if(tax.isTaxOnTaxableValue()) {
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
                    aux = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value.multiply(aux.get(0).getTaxPercentage()).divide(HUNDRED);
                    aux.get(0).setTaxValue(taxValue);
                    BigDecimal tV;
                    for(int a = 1; a < aux.size(); a++) {
                        tV = taxValue.multiply(aux.get(a).getTaxPercentage()).divide(HUNDRED);
                        aux.get(a).setTaxValue(tV);
                        taxValue = taxValue.add(tV);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if(!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.add(discountPercentage).setScale(decimalPlaces, RoundingMode.HALF_UP);
            valueCGst = BigDecimal.ZERO;
            valueSGst = BigDecimal.ZERO;
            valueIGst = BigDecimal.ZERO;

            if(BigDecimal.ZERO.compareTo(taxValue) < 0 && intraState && !interState) {
                valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            }

            Product product = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            if("s".equals(product.getType())) {
                hsnSac = item.getSac();
            }

            record = new InvoiceGstProductRecord(product.getId(), product, item.getName(), hsnSac,
                    item.getDescription(), quantity.toString(), quantityPrecision, price, value, taxValue, valueCGst,
                    valueSGst, valueIGst, tax, item.getDiscountPercentage(), aux, item.getMeasuringUnit(),
                    decimalPlaces, product.getType(),product.getSku(), product.getPurchaseRate(), false, item.getDiscountPercentage(),
                    item.getCessPercentage());
            record.setUseInlineDiscount(item.isUseInlineDiscount());
            records.add(record);
        }
        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);

        clientNotesArea.setText(estimate.getEstimateNotes());
        addressArea.setText(estimate.getInternalNotes());
        numberingComboBox.setSelectedIndex(estimate.getPoNumberLabel());
        dateFormatComboBox.setSelectedIndex(estimate.getPoDateLabel());

        if(estimate.getDiscountAll() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(estimate.getDiscountAll().toString());
        }

        if(estimate.getDiscount() != null) {
            discountCheckBox.setSelected(true);
            discountField.setText(estimate.getDiscount().toString());

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstEstimate.this,
                            "<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>"
                            , "Notification");
                }
            });
        }
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());

        if(estimate.getShippingTax() != null) {
            Tax shipTax = new Tax(estimate.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %",
                    shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }

        if(estimate.getNumberPrefix() != null) {
            numberPrefixField.setText(estimate.getNumberPrefix());
        } else {
            numberPrefixField.setText("");
        }

        noDecimalQuantityCheckBox.setSelected(estimate.isQuantityNoDecimal());
        addPaymentCheckBox.setSelected(estimate.isPaid());

        try {
            // A duplicate is always issued with today's date. The validity and PO dates are copied
            // from the source estimate.
            this.issueDatePicker.setDate(new Date());
            dueDatePicker.setDate(estimate.getValidUntil());
            poDatePicker.setDate(estimate.getPoDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        hideShippingDateCheckBox.setSelected(estimate.isHideShippingDate());

        int i = "s".equals(estimate.getGstType()) ? 1 : 0;
        gstTypeIndex = i;
        gstTypeComboBox.setSelectedIndex(i);

        cessCheckBox.setSelected(estimate.isShowCess());
        this.onClientFocusLost(null);

        if(estimate.getSupplyState() != null) {
            supplyStateField.setSelectedItem(estimate.getSupplyState().getState());
        }

        this.calculateRowTaxes();

        String city = null, state = null;
        if(estimate.getClientShippingState() != null) {
            if(estimate.getClientShippingState().getCity() != null) {
                if(!estimate.getClientShippingState().getCity().isEmpty()) {
                    city = estimate.getClientShippingState().getCity();
                }
            }

            if(estimate.getClientShippingState().getState() != null) {
                if(!estimate.getClientShippingState().getState().isEmpty()) {
                    state = estimate.getClientShippingState().getState();
                }
            }
        }

        StringBuilder address = new StringBuilder();
        if(city != null || state != null) {
            address.append("<html><b>Address #");

            StateItem si;
            for(int a = 0; a < addresses.size(); a++) {
                si = addresses.get(a);
                if (Utils.nullSafeEquals(city, si.getCity())
                        && Utils.nullSafeEquals(state, si.getStateName())) {
                    address.append(a+1);
                    address.append("</b>: ");

                    if(city != null) {
                        address.append(city).append(" / ");
                    }
                    if(state != null) {
                        address.append(state);
                    }
                }
            }

            address.append("</html>");
            addressComboBox.setSelectedItem(address.toString());
        }

        if(estimate.getProject() != null) {
            projectField.setText(estimate.getProject());
        }
        loadFlagSettings();
    }

}
