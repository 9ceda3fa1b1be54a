package in.gardatec.gst.frames;
import in.gardatec.gst.Utils;
import in.gardatec.gst.frames.records.InvoiceGstProductRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class JDialogIssueGstEstimate extends JFrame implements Observer {
    private static final long serialVersionUID = -6150813528406401270L;

    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;

    private SBDatePicker poDatePicker;

    private ArrayList<Record> records = new ArrayList<>();

    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private SBACUoM uomAutosuggester = new SBACUoM(Common.connection);

    private int decimalPlaces = 2;
    private int mode = 0;
    private Estimate estimate2 = null;

    private LabelGlassPane glassPane = new LabelGlassPane();
    private Integer counter = 0;
    private String documentNumber = "estimate";
    private boolean gstRegistered = false;
    public Estimate estimate = null;
    private String defaultNote = Common.config.getFlag("default_estimate_note");
    private FlagEntity flags;
    private String defaultType = "q";
    private int productTableMode = 1;
    private boolean interState = false;
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private boolean intraState = false;

    private JCheckBox addPaymentCheckBox;
    private JCheckBox cessCheckBox;
    private JCheckBox hideShippingDateCheckBox;
    private JCheckBox noDecimalQuantityCheckBox;
    private JComboBox gstTypeComboBox;
    private JButton addButton;
    private JCheckBox cgstCheckBox;
    private JLabel infoLabel14;
    private JPanel headerPanel3;
    private JPanelNoResults noResultsPanel;
    private JPanel itemsPanel1;
    private JTable productsTable;
    private JTextArea clientNotesArea;
    private JTextField unitPriceField;
    private JTextField quantityField;
    private JLabel addPaymentLinkLabel;
    private JLabel taxLabel;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField taxField;
    
        /**
         * Both pickers run the same check, so the warning appears whichever date is changed last.
         * It only warns, and is skipped while either date is empty.
         */
        private void addDateWarningListeners() {
        issueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if (due != null && issue != null && due.compareTo(issue) < 0) {
                    glassPane.showMessage("Warning! The <b>Valid Until</b> date is set before the <b>Issue Date</b>");
                }
            }
        });
        dueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if (due != null && issue != null && due.compareTo(issue) < 0) {
                    glassPane.showMessage("Warning! The <b>Valid Until</b> date is set before the <b>Issue Date</b>");
                }
            }
        });
    }

    /**
     * The note box is hidden when the notes are empty. It is ticked only while the text equals the
     * default note exactly.
     */
    private void syncNoteCheckBox() {
        cgstCheckBox.setVisible(!clientNotesArea.getText().isEmpty());
        cgstCheckBox.setSelected(defaultNote.equals(clientNotesArea.getText()));
    }

    /**
     * "p" and "c" switch the title and default note. Any other type keeps the quotation setup. The
     * type is stored before the number is suggested and the GST type and prefix are loaded.
     */
    public void setDocumentType(String type) {
        this.defaultType = type;
        if (type.equals("p")) {
            setTitle("New Proforma Invoice");
            this.defaultNote = Common.config.getFlag("default_proforma_note");
            cgstCheckBox.setVisible(!this.defaultNote.isEmpty());
            clientNotesArea.setText(this.defaultNote);
        } else
        if (type.equals("c")) {
            setTitle("New Delivery Note");
            // A delivery note has no payment section and no item totals panel. Its second date is
            // labelled as the shipping date.
            hideShippingDateCheckBox.setVisible(true);
            addPaymentLinkLabel.setVisible(false);
            addPaymentCheckBox.setVisible(false);
            itemsPanel1.setVisible(false);

            infoLabel14.setText("Shipping Date");

            this.defaultNote = Common.config.getFlag("default_challan_note");
            cgstCheckBox.setVisible(!this.defaultNote.isEmpty());
            clientNotesArea.setText(this.defaultNote);
        }
        this.suggestNumber();

        loadGstType();
        if (flags.isDocumentPrefix()) {
            updatePrefix();
        }
    }

    public class ProductsTableModel extends SBArticoleTableModel {
        public ProductsTableModel() {
            columnNames = new String[]{
                "No.", "Product/Service", "HSN/SAC", "Description", "UoM", "QTY", "Unit Price", "Value", "Discount", "CGST", "SGST", "IGST", "CESS", "Action"
            };
            preferredColumnWidths = new int[]{30, 155, 50, 155, 65, 55, 45, 60, 60, 40, 40, 40, 40, 50};
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the action column is editable. With productTableMode 1 that is column 12, the
            // last one once CESS is hidden. With mode 4, set when taxation type is 1, it is column
            // 9, because columns 9 to 12 are then hidden.
            return col == 13 - productTableMode;
        }


        @Override
        public ArrayList<Record> getData() {
            // Hidden columns are rebuilt on every call. Columns 9 to 11 are hidden when taxation
            // type is 1, and column 12 is hidden while the CESS box is unticked.
            this.hiddenColumns.clear();
            if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
                this.hiddenColumns.add(9);
                this.hiddenColumns.add(10);
                this.hiddenColumns.add(11);
            }
            if (!cessCheckBox.isSelected()) {
                this.hiddenColumns.add(12);
            }
            if (productsTable != null && productsTable.getColumnCount() > 0) {
                // The edit/delete cell is recreated on the last visible column, because that
                // column's index shifts as columns are hidden.
                new EditDeleteButtonCell((SBJTable) productsTable, (productsTable).getColumnCount() - 1, 1, true, true);
            }
            return records;
        }

    }

    private class ProductsTable extends SBJTable {
        int clickedRow;

        public ProductsTable() {
            super();
            this.getTableHeader().setMinimumSize(new Dimension(10, 35));
            this.getTableHeader().setPreferredSize(new Dimension(10, 35));
            this.getTableHeader().setMaximumSize(new Dimension(10000, 35));

            // A double click opens the row editor through onBeforeRefresh.
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        onBeforeRefresh();
                    }
                }
            });
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            switch (column) {
                case 1 :
                case 3 : return new MultiLineCellRenderer(this);
                default:
                    // the action column moves left when the tax columns are hidden
                    if (column == 13 - productTableMode) {
                        return super.getCellRenderer(row, column);
                    }
                    return new CellLabel();
            }
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            switch (column) {
                case 1 :
                case 3 : return new MultiLineCellEditor(this);
                default:
                    return super.getCellEditor(row, column);
            }
        }

        @Override
        public void onAfterRefresh() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            // remove item from the records array list
            if ((Messages.askQuestion(headerPanel3, "Are you sure you want to delete this product?", "Confirmation") == JOptionPane.OK_OPTION)) {
                ptm.removeRow(getSelectedRow());
                // recalculate totals
                calculateTotals();
                updateTotals();
            }
        }

        @Override
        public void onBeforeRefresh() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            InvoiceGstProductRecord ipr = (InvoiceGstProductRecord) ptm.getData().get(this.getSelectedRow());
            Product product = ipr.getProduct();
            // A record without a product cannot be edited. An error is shown and the row is left
            // as it is.
            if (product == null) {
                Messages.showMessage(this, "Product not found", "Error");
                return;
            }
            int quantityPrecision = decimalPlaces;
            if (noDecimalQuantityCheckBox.isSelected()) {
                quantityPrecision = 0;
            }
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(JDialogIssueGstEstimate.this, true,  ipr.getProductName(), ipr.getDescription(), ipr.getQuantity(), quantityPrecision, ipr.getPrice(), ipr.getTax(), ipr.getDiscount(), ipr.getMeasuringUnit(), decimalPlaces, "Quotation", ipr.getProduct().getPurchaseRate(), ipr.getType());
            jd.setHsn(ipr.getHsnSac());
            jd.setSac(ipr.getHsnSac());
            jd.setProductType(product.getType());
            jd.setCessPercent(ipr.getCessPercentage());
            jd.setHindiSupport(flags.isHindiKeyboard());
            // Taxation type 1 hides all tax inputs in the dialog, as it does in the table.
            if (Common.companyDetails.getTaxationType() != null && Common.companyDetails.getTaxationType() == 1) {
                jd.hideTaxControls();
            }
            jd.setCessFieldsVisible(cessCheckBox.isSelected());
            jd.setVisible(true);
            if (jd.isModifyed()) {
                // The discount counts as changed only if it differs at 2 decimals. A changed
                // discount switches the row to an inline discount at line 397.
                boolean sameDiscount = Utils.equalsAtScale(ipr.getDiscount(), jd.getDiscount(), 2);
                // The discount is a percentage of the unit price. With 10% off 200, the discount
                // is 20 and the net price 180. The record gets the gross price back as price +
                // discount, so 200.
                BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPrice());
                // The quantity is rounded to 0 decimals when the no-decimal quantity box is
                // ticked. Otherwise it is rounded to decimalPlaces, before the value is computed
                // from it.
                BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, RoundingMode.HALF_UP);
                BigDecimal price = jd.getPrice().subtract(discountAmount);
                Tax tax = jd.getTax();
                BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
                BigDecimal taxValue = BigDecimal.ZERO;
                BigDecimal cessPercent = jd.getCessPercent();
                List<TaxEntity> taxes = null;
                if (tax.getType().equals("normal")) {
                    if (flags.isInclusiveTax()) {
                        // Inclusive prices already contain GST and cess, so both parts are taken
                        // back out of the line value. For a value of 118 at 18% with no cess, the
                        // line value becomes 100 and the tax 18. The divisions keep 10 decimals
                        // until rounding further down.
                        BigDecimal valueExclusiveTax = value.multiply(HUNDRED).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED.add(tax.getTaxPercentage()).add(cessPercent), 10, RoundingMode.HALF_UP);
                        value = valueExclusiveTax;
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                } else if (tax.getType().equals("composed")) {
                    try {
                        taxes = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        BigDecimal auxValue;
                        taxValue = value;
                        BigDecimal currentTaxValue;
                        for (TaxEntity taxEntity:taxes) {
                            currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                            // With explicit order each component is charged on what is left after
                            // the earlier ones. At 10% then 10% on 100 the components are 10 and
                            // 9, and the total at line 326 is 100 - 81 = 19.
                            if (tax.isExplicitOrder()) {
                                auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                            } else {
                                // With tax on taxable value the components compound on the growing
                                // base. At 10% then 10% on 100 they are 10 and 11, and the total
                                // at line 329 is 121 - 100 = 21.
                                if (tax.isTaxOnTaxableValue()) {
                                    auxValue = taxValue.add(currentTaxValue);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    // Otherwise taxValue is never reduced here, so every component
                                    // is charged on the line value. The total is then taken from
                                    // the composed tax's own percentage at line 331.
                                    auxValue = taxValue.subtract(currentTaxValue);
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
                        // Any failure while loading component taxes is only printed. The row is
                        // still rebuilt with whatever taxValue had been reached, and taxes may be
                        // null.
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        taxes = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                        // In this branch the first component is charged on the line value and each
                        // later one on the tax accumulated so far. At 10% then 5% on 100 that
                        // gives 10 + 0.5 = 10.5.
                        taxValue = value.multiply(taxes.get(0).getTaxPercentage()).divide(HUNDRED);
                        taxes.get(0).setTaxValue(taxValue);
                        // each following tax is applied on the accumulated tax
                        for (int i = 1; i < taxes.size(); i++) {
                            BigDecimal tv = taxValue.multiply(taxes.get(i).getTaxPercentage()).divide(HUNDRED);
                            taxes.get(i).setTaxValue(tv);
                            taxValue = taxValue.add(tv);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Rounding is postponed only for split CGST on exclusive prices, so that each half
                // is rounded on its own. An unrounded 0.05 gives 0.03 + 0.03 = 0.06, but a
                // pre-rounded 0.05 gives halves of 0.025, each rounded to 0.03.
                if (!flags.isSplitCalcCgst() || flags.isInclusiveTax()) {
                    taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                }
                BigDecimal valueCGst = BigDecimal.ZERO;
                BigDecimal valueSGst = BigDecimal.ZERO;
                BigDecimal valueIGst = BigDecimal.ZERO;

                if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                    // CGST and SGST are used only when the sale is intra-state and not
                    // inter-state. Every other combination puts the whole tax on IGST. A tax of
                    // zero or less leaves all three at zero.
                    if (intraState && !interState) {
                        valueCGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                        valueSGst = taxValue.divide(TWO).setScale(decimalPlaces, RoundingMode.HALF_UP);
                    } else {
                        valueIGst = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                    }
                }
                boolean hsnSacAdded = false;
                String hsnSac = jd.getHsn();
                // For services the SAC code is used. For other products the HSN code is used. A
                // code is written back to the product only when the product had none, and only
                // then is the product saved.
                if ("s".equals(jd.getProductType())) {
                    if (product.getSac() == null || "".equals(product.getSac().trim())) {
                        hsnSacAdded = true;
                        product.setSac(jd.getSac());
                    }
                    hsnSac = jd.getSac();
                } else {
                    if (hsnSac != null && (product.getHsn() == null || "".equals(product.getHsn().trim()))) {
                        hsnSacAdded = true;
                        product.setHsn(hsnSac);
                    }
                }
                if (hsnSacAdded) {
                    try {
                        // A failure saving the product is only printed. The edited row is still
                        // replaced.
                        product.update();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // This builds a new record and replaces the selected row, then totals are
                // recalculated. Edits therefore never change the old record in place.
                ipr = new InvoiceGstProductRecord(product.getId(), product,
                        jd.getProductName(), hsnSac, jd.getDescription(), quantity.toString(),
                        quantityPrecision, price.add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP), value,
                        taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP), valueCGst, valueSGst, valueIGst,
                        tax, jd.getDiscount(), taxes, jd.getMeasuringUnit(),
                        decimalPlaces, product.getType(), product.getSku(),
                        product.getPurchaseRate(), false, jd.getDiscount(), cessPercent);
                ipr.setUseInlineDiscount(!sameDiscount);
                ptm.replaceRow(ipr, this.getSelectedRow());
                calculateTotals();
                updateTotals();
            }

        }

        @Override
        public void applyPreferredColumnWidths() {
            if (this.getModel() instanceof SBArticoleTableModel) {
                SBArticoleTableModel tableModel = (SBArticoleTableModel)this.getModel();
                if (tableModel == null) {
                    return;
                }
                if (tableModel.getPreferredColumnWidths() == null) {
                    return;
                }
                try {
                    for (int i = 0; i < this.getColumnCount(); i++) {
                        // The view index is mapped to the model column before its width is looked
                        // up, since hidden columns shift the indexes. Any error here is swallowed
                        // and leaves the widths unchanged.
                        int j = tableModel.getRealCol(i);
                        this.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[j]);
                    }
                } catch (Exception e) {}
            }
        }

    }

    private void applyFlagSettings() {
        noDecimalQuantityCheckBox.setSelected(flags.isRmvProductQtyDecimals());
        // Taxation type 1 hides the tax input and switches the table to mode 4. The model is
        // replaced only while the table is empty, so no rows are dropped.
        if (Common.companyDetails.getTaxationType() == 1) {
            taxLabel.setVisible(false);
            taxField.setVisible(false);
            this.productTableMode = 4;
            if (productsTable != null) {
                if (productsTable.getRowCount() == 0) {
                    productsTable.setModel(new ProductsTableModel());
                }
            }
        }

        AutosuggesterItem ssht = shippingTaxField.getSbTextField().getSelectedItem();
        // The shipping tax falls back to the default tax only when nothing is selected yet.
        if (ssht == null) {
            shippingTaxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(), Common.defaultTax.getTaxName()+ " %", Common.defaultTax.getTaxPercentage()+"", Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
        }
    }

    /**
     * The no-results panel is shown with a grey border only when there are no results, and hidden
     * otherwise.
     */
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            headerPanel3.revalidate();
            noResultsPanel.setBorder(null);
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            headerPanel3.repaint();
            headerPanel3.revalidate();

            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));

        }

    }

    /**
     * Any nonzero counter marks the dialog as editing an existing document.
     */
    public boolean isEdit() {
        return this.counter != 0;
    }

    /**
     * Every field that feeds the Add button re-checks its state on each text or key change.
     */
    private void addTextChangeListeners() {
        productField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

        });
        taxField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

        });
        productField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                updateAddButtonState();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                updateAddButtonState();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updateAddButtonState();
            }
        });
        taxField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                updateAddButtonState();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                updateAddButtonState();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updateAddButtonState();
            }
        });
        unitPriceField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButtonState();
            }
        });
        quantityField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButtonState();
            }
        });
    }

    /**
     * The Add button is enabled only when all of these hold: the product text is not blank, the
     * quantity parses and is not zero, and the price parses. Zero and negative prices are
     * accepted. A tax must also be selected, except for delivery notes, where none is needed.
     */
    private void updateAddButtonState() {
        if (productField.getText().trim().isEmpty()) {
            addButton.setEnabled(false);
            return;
        }
        BigDecimal quantity = BigDecimal.ZERO;
        try {
            quantity = new BigDecimal(quantityField.getText());
            // a zero quantity is treated like an invalid one
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                throw new NumberFormatException("zero");
            }
        } catch (NumberFormatException e) {
            addButton.setEnabled(false);
            return;
        }
        BigDecimal price = BigDecimal.ZERO;
        try {
            price = new BigDecimal(unitPriceField.getText());
        } catch (NumberFormatException e) {
            addButton.setEnabled(false);
            return;
        }
        AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
        if (selectedItem == null && !defaultType.equals("c")) {
            addButton.setEnabled(false);
            return;
        }
        addButton.setEnabled(true);
    }

    
}
