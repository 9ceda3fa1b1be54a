package in.gardatec.frames;

import in.gardatec.frames.records.CreditNoteProductRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.DebitNote;
import brivomex.beans.Invoice;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogEditInvoiceProduct;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Dialog for issuing a debit note against a specific invoice of a client/vendor.
 */
public class JDialogIssueDebitNote extends javax.swing.JDialog implements Observer {

    private SBDatePicker issueDatePicker;
    private SBDatePicker noteDatePicker;
    private SBDatePicker poDatePicker;
    private ArrayList<Record> records = new ArrayList<>();
    private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggester = new SBACTaxes();
    private JDialogIssueDebitNote owner;
    private int decimalPlaces = 2;
    private Integer editMode = 0;
    private boolean autoGenerateNumber = true;
    Integer count = 0;
    public DebitNote debitNote2 = null;
    private FlagEntity flag;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private int editingRow = 0;
    private JCheckBox wholeQuantityCheckBox;
    private JComboBox clientTypeComboBox;
    private JLabel dateLabel;
    private JPanel clientPanel;
    private JPanelNoResults noResultsPanel;
    private JTextField debitNoteNumberField;
    private SBACPanelTextField clientField;
    private SBACPanelTextField taxField;
    private JTextField debitNoteNumberField2;

    private class ProductsTable extends SBJTable {

        public ProductsTable() {
            getTableHeader().setMinimumSize(new Dimension(10, 35));
            getTableHeader().setPreferredSize(new Dimension(10, 35));
            getTableHeader().setMaximumSize(new Dimension(10000, 35));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        onBeforeRefresh();
                    }
                }
            });
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Columns 1 and 3 hold multi-line text and get a matching renderer and editor. Only
            // column 9 − editingRow keeps the table's default renderer, and every other column is
            // drawn as a CellLabel.
            if (column == 1 || column == 3) {
                return new MultiLineCellRenderer(this);
            } else if (column == 9 - editingRow) {
                return super.getCellRenderer(row, column);
            } else {
                return new CellLabel();
            }
        }

        @Override
        public javax.swing.table.TableCellEditor getCellEditor(int row, int col) {
            if (col == 1 || col == 3) {
                return new MultiLineCellEditor(this);
            } else {
                return super.getCellEditor(row, col);
            }
        }

        @Override
        public void onAfterRefresh() {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            if (Messages.askQuestion(clientPanel, "Are you sure you want to delete this product?", "Confirmation") == 0) {
                ptm.removeRow(getSelectedRow());
                updateSummaryPanel();
            }
        }

        @Override
        public void onBeforeRefresh() {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            CreditNoteProductRecord cnrecord = (CreditNoteProductRecord) ptm.getData().get(getSelectedRow());
            Product product = cnrecord.getProduct();
            // Rows whose product cannot be resolved cannot be edited, so the dialog is never
            // opened for them.
            if (product == null) {
                Messages.showMessage(this, "Product not found", "Error");
                return;
            }
            int quantityPrecision = decimalPlaces;
            if (wholeQuantityCheckBox.isSelected()) {
                quantityPrecision = 0;
            }
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(owner, true,
                    cnrecord.getProductName(), cnrecord.getDescription(), cnrecord.getQuantity(), quantityPrecision,
                    cnrecord.getPrice(), cnrecord.getTax(), cnrecord.getDiscount(), cnrecord.getMeasuringUnit(),
                    decimalPlaces, "Debit Note");
            jd.setVisible(true);
            if (jd.isModifyed()) {
                // Discount is a percentage of the unit price. A 10 discount on a price of 50 gives
                // a discountAmount of 5, so the net unit price is 45. The record later stores
                // price plus discountAmount, which is the undiscounted 50 again.
                BigDecimal discountAmount = jd.getDiscount().divide(HUNDRED).multiply(jd.getPrice());
                // The quantity is rounded HALF_UP to the chosen precision. With the whole-quantity
                // box ticked the precision is 0, so 2.5 becomes 3.
                BigDecimal quantity = jd.getQuantity().setScale(quantityPrecision, RoundingMode.HALF_UP);
                BigDecimal price = jd.getPrice().subtract(discountAmount);
                Tax tax = jd.getTax();
                // The line value is rounded to decimalPlaces before any tax is derived from it, so
                // all tax figures start from the rounded amount.
                BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
                BigDecimal taxValue = BigDecimal.ZERO;
                List<TaxEntity> combined = null;
                if (tax.getType().equals("normal")) {
                    // With inclusive tax the entered value already holds the tax. A value of 118
                    // at 18% splits into a net 100.00 and a tax of 18.00. Both parts are divided
                    // with an explicit scale, so they may differ from the gross by a rounding
                    // unit.
                    if (flag.isInclusiveTax()) {
                        // the price already contains the tax: split it into net value and tax
                        BigDecimal valueExclusiveTax = value.multiply(HUNDRED)
                                .divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                        taxValue = value.multiply(tax.getTaxPercentage())
                                .divide(HUNDRED.add(tax.getTaxPercentage()), decimalPlaces, RoundingMode.HALF_UP);
                        value = valueExclusiveTax;
                    } else {
                        // With exclusive tax the tax is added on top, so 100 at 18% gives 18.
                        // Dividing by 100 always terminates, so no scale is needed here.
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                    }
                } else if (tax.getType().equals("composed")) {
                    // A composed tax applies each component in turn. If the lookup or the loop
                    // throws, the error is only printed. The record is then still built with
                    // whatever taxValue was reached, which is ZERO if the fetch itself failed.
                    try {
                        combined = Tax.getComposedTaxEntities(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                        // taxValue is reused as a running base here and only becomes the actual
                        // tax amount after the loop.
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                            // Explicit order takes each component off the remaining base. For 100
                            // with 10% then 5%, the steps are 10 (base 90) and then 4.5 (base
                            // 85.5).
                            if (tax.isExplicitOrder()) {
                                BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                taxValue = auxValue;
                                continue;
                            }
                            // Tax on taxable value adds each component onto the growing base. For
                            // 100 with 10% then 5%, the base goes 110 and then 115.5, with
                            // components 10 and 5.5.
                            if (tax.isTaxOnTaxableValue()) {
                                BigDecimal auxValue = taxValue.add(currentTaxValue);
                                taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                taxValue = auxValue;
                                continue;
                            }
                            // Otherwise every component is computed on the unchanged value, so
                            // taxValue stays equal to value throughout this loop.
                            BigDecimal auxValue = taxValue.subtract(currentTaxValue);
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        }
                        // Turns the running base back into a tax amount. The explicit-order
                        // example gives 100 − 85.5 = 14.5 and the taxable-value example gives
                        // 115.5 − 100 = 15.5. The remaining case uses the composed tax's own
                        // percentage.
                        if (tax.isExplicitOrder()) {
                            taxValue = value.subtract(taxValue);
                        } else if (tax.isTaxOnTaxableValue()) {
                            taxValue = taxValue.subtract(value);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(HUNDRED);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A cumulative tax works like the composed case on failure: the exception is
                    // only printed and the row is still replaced.
                    try {
                        // each following tax is applied on the tax accumulated so far
                        combined = Tax.getCumulativeTaxEntities(Common.connection.getConnection(), Integer.valueOf(tax.getId()));
                        // The first component is taken on the line value, so this assumes the list
                        // has at least one entry. Each later component is taken on the tax
                        // accumulated so far. For 100 with 10% then 5%, the tax is 10 + 0.5 =
                        // 10.5.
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
                // The edited row is rebuilt as a new record rather than changed in place. Product
                // id, type, SKU and purchase rate still come from the original product, not from
                // the dialog.
                cnrecord = new CreditNoteProductRecord(product.getId(), product, jd.getProductName(),
                        jd.getDescription(), quantity.toString(), quantityPrecision, price.add(discountAmount),
                        value.setScale(decimalPlaces, RoundingMode.HALF_UP),
                        taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP), tax,
                        jd.getDiscount().setScale(decimalPlaces, RoundingMode.HALF_UP), combined,
                        jd.getMeasuringUnit(), decimalPlaces, product.getType(), product.getSku(),
                        product.getPurchaseRate());
                ptm.setRow(cnrecord, getSelectedRow());
                updateSummaryPanel();
            }
        }

        @Override
        public void applyPreferredColumnWidths() {
            if (getModel() instanceof SBArticoleTableModel) {
                SBArticoleTableModel tableModel = (SBArticoleTableModel) getModel();
                if (tableModel == null) {
                    return;
                }
                if (tableModel.getPreferredColumnWidths() == null) {
                    return;
                }
                // Widths are applied only when the table has more than 10 − editingRow columns.
                // Each view column is mapped through getRealCol to its model column's preferred
                // width.
                if (getColumnCount() <= 10 - editingRow) {
                    return;
                }
                for (int i = 0; i < 10 - editingRow; i++) {
                    int j = tableModel.getRealCol(i);
                    getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[j]);
                }
            }
        }
    }

    public void updateNoResultsPanel(boolean areResults) {
        // The panel is shown with a fixed 23-pixel height and a grey border, and both are dropped
        // again when results exist.
        if (areResults) {
            noResultsPanel.setVisible(false);
            clientPanel.revalidate();
            noResultsPanel.setBorder(null);
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            clientPanel.repaint();
            clientPanel.revalidate();
            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
    }

    public boolean isEdit() {
        // Any non-zero editMode counts as editing.
        return editMode != 0;
    }

    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            // If a name is already typed, add-new does not open a dialog. Focus moves to whichever
            // number field is in use, depending on autoGenerateNumber.
            if (!clientField.getText().isEmpty()) {
                if (autoGenerateNumber) {
                    debitNoteNumberField2.requestFocus();
                } else {
                    debitNoteNumberField.requestFocus();
                }
                return;
            }
            // The combo box decides whether a client or a vendor dialog opens. A newly saved entry
            // is selected in the field right away.
            if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                JDialogClientData dlgClient = new JDialogClientData(JDialogIssueDebitNote.this, true);
                dlgClient.setVisible(true);
                if (dlgClient.saved) {
                    Client c = dlgClient.getClient();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    clientField.getSbTextField().transferFocus();
                }
            } else {
                JDialogVendorData dlgClient = new JDialogVendorData(JDialogIssueDebitNote.this, true);
                dlgClient.setVisible(true);
                if (dlgClient.saved) {
                    Vendor c = dlgClient.getVendor();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    clientField.getSbTextField().transferFocus();
                }
            }
        }
    }

    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            // If the hard delete throws, the entry is only flagged as deleted. The suggesters
            // filter on deleted = 'n', so a flagged entry stops being offered either way.
            try {
                if ("Client".equals(clientTypeComboBox.getSelectedItem())) {
                    Client c = (Client) item.getObj();
                    if (Messages.askQuestion(JDialogIssueDebitNote.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning") == 0) {
                        try {
                            c.remove();
                        } catch (Exception ex) {
                            c.updateDeletedFlag(true);
                        }
                    }
                } else {
                    Vendor c = (Vendor) item.getObj();
                    if (Messages.askQuestion(JDialogIssueDebitNote.this, "Are you sure you want to delete vendor \"" + c.getName() + "\" ?", "Warning") == 0) {
                        try {
                            c.delete();
                        } catch (Exception ex) {
                            c.updateDeletedFlag(true);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showMessage(JDialogIssueDebitNote.this, ex.getMessage(), "Error");
            }
            // The label is hidden after every delete attempt, whether or not it was confirmed or
            // succeeded.
            dateLabel.setVisible(false);
        }
    }

    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueDebitNote.this, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.resultTax;
            if (tax != null) {
                // The tax is shown by its percentage, while the suggestion list shows its name.
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from the client text field are handled. arg must be an Integer: 1
        // shows the label, 2 hides it, and any other value leaves it unchanged.
        if (clientField.getSbTextField().isObservedBy(o)) {
            if ((Integer) arg == 1) {
                dateLabel.setVisible(true);
            } else if ((Integer) arg == 2) {
                dateLabel.setVisible(false);
            }
        }
    }

    private class InvoiceComboBoxItem {

        private String invoiceNumber;
        private InvoiceEntity invoiceEntity;

        public InvoiceComboBoxItem(String invoiceNumber, InvoiceEntity invoice) {
            this.invoiceNumber = invoiceNumber;
            this.invoiceEntity = invoice;
        }

        public InvoiceEntity getInvoice() {
            return invoiceEntity;
        }

        public void setInvoice(InvoiceEntity invoice) {
            this.invoiceEntity = invoice;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        @Override
        public String toString() {
            // When an invoice entity is present, its full number is displayed and the stored
            // number string is not used.
            if (invoiceEntity != null) {
                Invoice i = new Invoice(invoiceEntity);
                return i.getFullNumber();
            }
            return invoiceNumber != null ? invoiceNumber.trim() : "";
        }

        /**
         * Two items are equal when their numbers match and both either lack an entity or have
         * entities with the same id. hashCode uses the same two parts.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final InvoiceComboBoxItem other = (InvoiceComboBoxItem) obj;
            if ((this.invoiceNumber == null) ? (other.invoiceNumber != null) : !this.invoiceNumber.equals(other.invoiceNumber)) {
                return false;
            }
            if (this.invoiceEntity == null) {
                return other.invoiceEntity == null;
            } else {
                return this.invoiceEntity.getId() == other.invoiceEntity.getId();
            }
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 97 * hash + (this.invoiceNumber != null ? this.invoiceNumber.hashCode() : 0);
            if (invoiceEntity != null) {
                hash = 97 * hash + invoiceEntity.getId();
            }
            return hash;
        }
    }

}
