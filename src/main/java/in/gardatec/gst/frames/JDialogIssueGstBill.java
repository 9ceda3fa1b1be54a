package in.gardatec.gst.frames;

import com.j256.ormlite.dao.ForeignCollection;
import in.gardatec.gst.frames.records.BillGstProductRecord;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Flag;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

public class JDialogIssueGstBill extends javax.swing.JDialog implements Observer {

    private static final long serialVersionUID = -8452903509033519914L;
    private SBDatePicker billDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    private ArrayList<Record> records = new ArrayList<>();
    private SBACVendors vendorsData = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productsData = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxesData = new SBACTaxes();
    private SBACUoM unitsData = new SBACUoM(Common.connection);
    private SBACCurrency currenciesData = new SBACCurrency(Common.connection);
    JDialogIssueGstBill thisDialog;
    int decimalPlaces = 2;
    int productRowCount = 0;
    CompanyDetails companyDetails = null;
    private BigDecimal subtotal;
    private BigDecimal totalTax;
    private BigDecimal totalDiscount;
    private BigDecimal grandTotal;
    PurchaseOrder purchaseOrder = null;
    private String billNumber;
    private LabelGlassPane labelGlassPane = new LabelGlassPane();
    Bill bill = null;
    Integer billId = 0;
    String documentType = "bill";
    boolean editMode = false;
    Integer vendorId = 0;
    private String defaultNote = Common.settings.getProperty("default_bill_note");
    private FlagEntity flagEntity;
    private int nextRowNumber = 1;
    private ProductsTable productsTable = null;
    private boolean loadingBill = false;
    private boolean tableListenersAdded = false;
    public JDialog confirmDialog = null;
    private boolean savePressed = false;
    private boolean closingDialog = false;
    private SBACStates statesData = new SBACStates(Common.connection, true);
    private boolean reverseCharge = false;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TWO = new BigDecimal(2);
    private int inclusiveTaxIndex = 0;
    private List<TaxEntity> shippingComponentTaxes = null;
    private BigDecimal roundOffValue = BigDecimal.ZERO;
    private static final int DIVISION_SCALE = 10;
    private boolean currencyChanged = false;
    private int editingRow = -1;
    private CurrencyEntity currency = null;
    private boolean endFiscalYear = false;
    private boolean intraState = false;
    private JButton saveButton;
    private JCheckBox paidCheckBox;
    private JCheckBox showDueDateCheckBox;
    private JCheckBox advancePaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox roundOffCheckBox;
    private JCheckBox quantityNoDecimalCheckBox;
    private JCheckBox reverseChargeCheckBox;
    private JComboBox<String> billTypeCombo;
    private JComboBox<String> statusCombo;
    private JComboBox taxModeCombo;
    private Box.Filler topFiller;
    private Box.Filler bottomFiller;
    private Box.Filler leftFiller;
    private Box.Filler rightFiller;
    private Box.Filler totalsFiller;
    private Box.Filler notesFiller;
    private Box.Filler paymentFiller;
    private JButton cancelButton;
    private JButton addProductButton;
    private JCheckBox shippingCheckBox;
    private JCheckBox discountAllCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JCheckBox extraChargesCheckBox;
    private JCheckBox showHsnCheckBox;
    private JCheckBox showSkuCheckBox;
    private JCheckBox printAfterSaveCheckBox;
    private JComboBox currencyCombo;
    private JComboBox paymentTypeComboBox;
    private JComboBox<String> templateCombo;
    private JLabel vendorLabel;
    private JLabel billNumberLabel;
    private JLabel billDateLabel;
    private JLabel dueDateLabel;
    private JLabel poNumberLabel;
    private JLabel poDateLabel;
    private JLabel placeOfSupplyLabel;
    private JLabel currencyLabel;
    private JLabel lblExtraLabel1;
    private JLabel amountPaidLabel;
    private JLabel lblExtraLabel3;
    private JLabel paymentTypeLabel;
    private JLabel notesLabel;
    private JLabel internalNotesLabel;
    private JLabel subtotalLabel;
    private JLabel taxLabel;
    private JLabel totalLabel;
    private JLabel shippingLabel;
    private JLabel shippingTaxLabel;
    private JLabel roundOffLabel;
    private JLabel addPaymentLinkLabel;
    private JLabel discountLabel;
    private JLabel cessLabel;
    private JLabel balanceLabel;
    private JLabel productsLabel;
    private JLabel taxModeLabel;
    private JLabel templateLabel;
    private JLabel statusLabel;
    private JLabel extraChargesLabel;
    private JLabel extraChargesTaxLabel;
    private JLabel paymentNotesLabel;
    private JLabel paymentDateLabel;
    private JLabel vendorDetailsLabel;
    private JLabel titleLabel;
    private JPanel mainPanel;
    private JPanel headerPanel;
    private JPanel vendorPanel;
    private JPanel billDetailsPanel;
    private JPanel productsPanel;
    private JPanel totalsPanel;
    private JPanel notesPanel;
    private JPanel paymentPanel;
    private JPanel buttonsPanel;
    private JPanel optionsPanel;
    private JPanel shippingPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel discountPanel;
    private JPanel extraChargesPanel;
    private JPanel currencyPanel;
    private JPanel taxPanel;
    private JPanel cessPanel;
    private JPanel roundOffPanel;
    private JPanel balancePanel;
    private JPanel dueDatePanel;
    private JPanel poPanel;
    private JPanel footerPanel;
    private JScrollPane productsScrollPane;
    private JScrollPane notesScrollPane;
    private JScrollPane paymentNotesScrollPane;
    private JSeparator headerSeparator;
    private JSeparator totalsSeparator;
    private JSeparator paymentSeparator;
    private JTextArea billNotesArea;
    private JTextArea paymentNotesArea;
    private JTextArea internalNotesArea;
    private JTextField billNumberField;
    private JTextField discountField;
    private JTextField shippingField;
    private JTextField roundOffField;
    private JTextField poNumberField;
    private JTextField extraChargesField;
    private JTextField subtotalField;
    private JTextField taxField;
    private JTextField totalField;
    private JTextField balanceField;
    private JTextField exchangeRateField;
    private JLabel vendorAddressLabel;
    private JLabel vendorGstinLabel;
    private JLabel vendorStateLabel;
    private JLabel subtotalValueLabel;
    private JLabel taxValueLabel;
    private JLabel cgstValueLabel;
    private JLabel sgstValueLabel;
    private JLabel igstValueLabel;
    private JLabel inclusiveTaxLabel;
    private JLabel cessValueLabel;
    private JLabel discountValueLabel;
    private JLabel shippingValueLabel;
    private JLabel shippingTaxValueLabel;
    private JLabel extraChargesValueLabel;
    private JLabel roundOffValueLabel;
    private JLabel totalValueLabel;
    private JLabel paidValueLabel;
    private JLabel balanceValueLabel;
    private JLabel amountInWordsLabel;
    private JLabel currencySymbolLabel;
    private JLabel errorLabel;
    private JPanel vendorInfoPanel;
    private JPanel totalsValuesPanel;
    private JPanel paymentInfoPanel;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField productField;
    private SBACPanelTextField unitField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField placeOfSupplyField;
    private SBACPanelTextField currencyField;
    private SBACPanelTextField extraChargesTaxField;
    private JSeparator notesSeparator;
    private JTextField paidAmountField;
    private JTextField paymentReferenceField;
    private JTextField productQuantityField;
    private JTextField productPriceField;
    private JTextField productDiscountField;
    private JTextField productDescriptionField;
    private JTextField hsnField;
    private JTextField skuField;
    private JTextField cessPercentField;
    private JTextField cessAmountField;
    private JTextField extraChargesNameField;
    private JTextField vendorGstinField;
    private JTextField vendorPhoneField;
    private JTextField vendorEmailField;

    /**
     * Creates new form JDialogIssueGstBill
     */
    public JDialogIssueGstBill(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        Flag flag = getLastFlag();
        if (flag != null) {
            decimalPlaces = flag.getDecimals();
            endFiscalYear = flag.isEndFiscYear();
        }

        setupDialog(parent);
        applyFlagSettings();
        loadLastSettings();

        // This assumes that flagEntity has already been set during setup. If it is still null at
        // this point, the call throws a NullPointerException.
        this.quantityNoDecimalCheckBox.setSelected(this.flagEntity.isRmvProductQtyDecimals());

        this.confirmDialog = this;
        SBSwingUtils.closeOnEscape(this);
    }

    public JDialogIssueGstBill(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();

        Flag flag = getLastFlag();
        if (flag != null) {
            decimalPlaces = flag.getDecimals();
            endFiscalYear = flag.isEndFiscYear();
        }

        setupDialog(parent);
        applyFlagSettings();
        loadLastSettings();

        this.quantityNoDecimalCheckBox.setSelected(this.flagEntity.isRmvProductQtyDecimals());

        this.confirmDialog = this;
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * A copy keeps the source bill only as data to load. The field bill stays null and the flag is
     * cleared, so saving creates a new bill instead of editing the source.
     */
    public JDialogIssueGstBill(java.awt.Dialog parent, boolean modal, Bill bill, boolean copy) {
        super(parent, modal);
        initComponents();

        if (!copy) {
            this.bill = bill;
        }
        // Decimal places come from the bill's own flag, not from the latest flag, so amounts keep
        // the precision they were issued with.
        this.flagEntity = bill.getFlag();
        decimalPlaces = bill.getFlag().getDecimals();
        endFiscalYear = isEndFiscYear();

        if (copy) {
            flagEntity = null;
        }

        setupDialog(parent);

        if (copy) {
            loadBill(bill);
        } else {
            fillFromBill(bill);
        }
        updateExtraChargesVisibility();
        loadLastSettings();

        SBSwingUtils.closeOnEscape(this);
    }

    public JDialogIssueGstBill(java.awt.Frame parent, boolean modal, Bill bill, boolean copy) {
        super(parent, modal);
        initComponents();

        if (!copy) {
            this.bill = bill;
        }
        this.flagEntity = bill.getFlag();
        decimalPlaces = bill.getFlag().getDecimals();
        endFiscalYear = isEndFiscYear();

        initFlag(bill.getType());

        if (copy) {
            flagEntity = null;
        }

        setupDialog(parent);

        if (copy) {
            loadBill(bill);
        } else {
            fillFromBill(bill);
        }

        updateExtraChargesVisibility();

        loadLastSettings();

        SBSwingUtils.closeOnEscape(this);
    }

    private boolean isEndFiscYear() {
        Flag flag = getLastFlag();
        if (flag != null) {
            return flag.isEndFiscYear();
        }

        return false;
    }

    /**
     * Returns null if the lookup fails. Callers then keep the default of 2 decimal places and a
     * non-end-of-fiscal-year state.
     */
    private Flag getLastFlag() {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());

            return flag;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public JDialogIssueGstBill(java.awt.Frame parent, boolean modal, PurchaseOrder purchaseOrder) {
        super(parent, modal);
        initComponents();

        Flag flag = getLastFlag();
        if (flag != null) {
            decimalPlaces = flag.getDecimals();
            endFiscalYear = flag.isEndFiscYear();
        }

        setupDialog(parent);
        loadPurchaseOrder(purchaseOrder);

        SBSwingUtils.closeOnEscape(this);
    }

    public JDialogIssueGstBill(java.awt.Dialog parent, boolean modal, PurchaseOrder purchaseOrder) {
        super(parent, modal);
        initComponents();

        Flag flag = getLastFlag();
        if (flag != null) {
            decimalPlaces = flag.getDecimals();
            endFiscalYear = flag.isEndFiscYear();
        }

        setupDialog(parent);
        loadPurchaseOrder(purchaseOrder);

        SBSwingUtils.closeOnEscape(this);
    }

    private void loadPurchaseOrder(PurchaseOrder purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
        Vendor vendor = new Vendor(purchaseOrder.getVendor());
        vendorField.selectItem(new AutosuggesterItem(vendor.getId(), vendor.getName(), vendor.getName(), vendor), vendor.getName());

        ForeignCollection<PurchaseOrderProductEntity> purchaseOrderProducts = purchaseOrder.getPurchaseOrderProducts();
        int quantityPrecision = decimalPlaces;
        this.quantityNoDecimalCheckBox.setSelected(purchaseOrder.isQuantityNoDecimal());
        if (purchaseOrder.isQuantityNoDecimal()) {
            quantityPrecision = 0;
        }

        // Index 1 of the tax mode combo means inclusive tax. The per-line loop below reads this
        // back from the combo.
        inclusiveTaxIndex = purchaseOrder.isInclusiveTax() ? 1 : 0;
        taxModeCombo.setSelectedIndex(inclusiveTaxIndex);
        inclusiveTaxLabel.setVisible(purchaseOrder.isInclusiveTax());

        BigDecimal discountAmount = BigDecimal.ZERO;
        boolean inclusiveTax = taxModeCombo.getSelectedIndex() == 1;
        for (PurchaseOrderProductEntity item : purchaseOrderProducts) {
            // The discount is a percentage of the purchase rate, applied per unit before
            // multiplying by quantity. For example, 10% of 200 gives 20, so the net price is 180.
            discountAmount = item.getDiscountPercentage().divide(HUNDRED).multiply(item.getPurchaseRate());

            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPurchaseRate().subtract(discountAmount);
            Tax tax = new Tax(item.getTax());
            // The line value is rounded to the company's decimal places before any tax is derived
            // from it. This makes the tax follow the rounded amount.
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            BigDecimal cessPercent = ((purchaseOrder.isShowCess() && item.getCessPercentage() != null) ? item.getCessPercentage() : BigDecimal.ZERO);
            BigDecimal cessValue = ((purchaseOrder.isShowCess() && item.getCessValue() != null) ? item.getCessValue() : BigDecimal.ZERO);

            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                if (inclusiveTax) {
                    // Inclusive mode treats the line value as tax-inclusive and backs out the net
                    // amount. The divisor is 100 plus the tax rate plus the cess rate, so cess is
                    // taken out of the gross along with tax. For example, a value of 118 at 18%
                    // with no cess gives 11800/118 = 100 net and 18 tax.
                    BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    // Tax is computed from the gross value, not from the net result above, so net
                    // plus tax equals the gross apart from rounding at scale 10. The scale must be
                    // given because the quotient is often non-terminating, and a plain divide
                    // would throw ArithmeticException.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                    value = valueExclusiveTax;
                } else {
                    // Dividing by 100 always terminates, so the unscaled divide cannot throw here.
                    // The result keeps a wider scale until the rounding step below.
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                }
            } else if (tax.getType().equals("composed")) {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                        // In explicit order, each component is taken off a running remainder. Each
                        // component's value is its share of what is left after the previous
                        // components.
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
                    // This turns the running value back into a total tax amount. In explicit order
                    // it is what was removed; in cumulative mode it is what was added; otherwise
                    // it is simply the composed tax's own percentage of the value.
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else if (tax.isTaxOnTaxableValue()) {
                        taxValue = taxValue.subtract(value);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            } else {
                // In the remaining tax type, the first component is charged on the value, and each
                // later component is charged on the tax accumulated so far, not on the value. If
                // the list is empty, get(0) throws IndexOutOfBoundsException, which is not caught.
                try {
                    combined = Tax.loadComponentTaxes(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                    combined.get(0).setTaxValue(taxValue);
                    for (int index = 1; index < combined.size(); index++) {
                        BigDecimal tv = taxValue.multiply(combined.get(index).getTaxPercentage()).divide(HUNDRED);
                        combined.get(index).setTaxValue(tv);
                        taxValue = taxValue.add(tv);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

            // Line tax is rounded once here, so the CGST/SGST split below works on an amount
            // already at the company's scale.
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            // Tax is split into CGST and SGST only when it is positive, the supply is intra-state,
            // and reverse charge is off. Every other case books the whole amount as IGST.
            if (BigDecimal.ZERO.compareTo(taxValue) < 0
                    && intraState
                    && !reverseCharge) {
                // Each half is rounded on its own, so with an odd last digit the two halves can
                // add up to one unit more than the tax. For example, 0.05 gives 0.03 + 0.03.
                valueCGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO, decimalPlaces, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue;
            }
            // Quantity is rounded to zero decimals when the purchase order drops quantity
            // decimals. Otherwise it is rounded to the company's decimal places.
            quantity = quantity.setScale(quantityPrecision, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());
            String hsnSac = item.getHsn();
            // Service products carry a SAC code in place of an HSN code.
            if ("s".equals(product.getType())) {
                hsnSac = item.getSac();
            }
            BillGstProductRecord record = new BillGstProductRecord(
                    product.getId(),
                    product,
                    item.getName(),
                    hsnSac,
                    item.getDescription(),
                    quantity.toString(),
                    quantityPrecision,
                    item.getPrice(),
                    value,
                    taxValue,
                    valueCGst,
                    valueSGst,
                    valueIGst,
                    tax,
                    item.getDiscountPercentage(),
                    combined,
                    item.getMeasuringUnit(),
                    decimalPlaces,
                    product.getType(),
                    product.getSku(),
                    item.getPurchaseRate(),
                    item.getDiscountPercentage(),
                    item.getCessPercentage());
            record.setCessValue(cessValue);
            records.add(record);
        }

        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
        // The discount-all value is applied first. If a separate discount is also set, it
        // overwrites the field text.
        if (purchaseOrder.getDiscountAll() != null) {
            this.discountAllCheckBox.setSelected(true);
            this.discountField.setText(purchaseOrder.getDiscountAll().toString());
        }
        if (purchaseOrder.getDiscount() != null) {
            discountAllCheckBox.setSelected(true);
            discountField.setText(purchaseOrder.getDiscount().toString());

            // The warning is deferred so that it appears after the dialog has finished building,
            // not in the middle of construction.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarningMessage(JDialogIssueGstBill.this, "<html>Total Discount logic has been updated to be applied before tax, to be in line with GST changes.</html>", "Notification");
                }
            });
        }
        if (purchaseOrder.getShippingTax() != null) {
            Tax shipTax = new Tax(purchaseOrder.getShippingTax());
            shippingTaxField.selectItem(new AutosuggesterItem(shipTax.getId(), shipTax.getTaxName() + " %", shipTax.getTaxPercentage() + "", shipTax), shipTax.getTaxPercentage() + "");
        }
        discountField.setVisible(discountAllCheckBox.isSelected());
        discountLabel.setVisible(discountAllCheckBox.isSelected());
        if (defaultNote != null && !"".equals(defaultNote.trim())) {
            billNotesArea.setText(purchaseOrder.getPurchaseOrderNotes());
        } else {
            billNotesArea.setText(purchaseOrder.getPurchaseOrderNotes());
        }
        internalNotesArea.setText(purchaseOrder.getInternalNotes());
        poNumberField.setText(purchaseOrder.getPoNumber());
        try {
            poDatePicker.setDate(purchaseOrder.getPoDate());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.cessCheckBox.setSelected(purchaseOrder.isShowCess());
        // A null event is passed so the vendor-dependent state is refreshed as if the user had
        // left the field. This runs before the place of supply is set.
        onVendorFocusLost((FocusEvent) null);

        if (purchaseOrder.getSupplyState() != null) {
            placeOfSupplyField.setSelectedItem(purchaseOrder.getSupplyState().getState());
        }

        // The order matters. Record values are updated first, then flag settings are applied, then
        // taxes are recalculated, and only then are totals computed from the finished records.
        updateRecordValues();
        applyFlagSettings();
        recalculateTaxes();

        updateTotals2();

        loadLastSettings();
    }

    /**
     * Hides the payment-entry controls and shows the payment-link label instead, then refreshes
     * the balance for the changed layout.
     */
    public void hideOptionalFields() {
        this.paidCheckBox.setVisible(false);
        this.lblExtraLabel1.setVisible(false);
        this.amountPaidLabel.setVisible(false);
        this.lblExtraLabel3.setVisible(false);
        this.paymentNotesScrollPane.setVisible(false);
        this.paidAmountField.setVisible(false);
        this.paymentTypeComboBox.setVisible(false);
        this.payOnlineCheckBox.setEnabled(true);
        this.addPaymentLinkLabel.setVisible(true);
        this.advancePaymentCheckBox.setVisible(false);
        updateBalanceLabel();
    }
}
