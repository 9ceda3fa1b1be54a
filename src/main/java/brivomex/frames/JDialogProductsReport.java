/*
 * Lists non-deleted products and services in a Swing report dialog and runs the new, view, edit,
 * delete, import and export actions on the rows. The search fields are copied into the filter
 * fields by updateSearchFilters. The table model's getData then passes them to findProducts, which
 * builds an ORMLite query, drops rows over the stock limit in Java and turns each entity into a
 * row through toRecord. The rows from the last load are kept in records, which the export reads,
 * so the export follows the last search. Editing rebuilds only the changed row, while adding,
 * importing and deleting reload the whole list.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Flag;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.records.ProductRecord;
import brivomex.frames.records.ProductStockRecord;
import brivomex.frames.records.Record;
import brivomex.swingutils.ButtonsProducts;
import brivomex.swingutils.DoubleClickActionListener;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LeftCellLabel;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Dialog listing non-deleted products and services with search filters, and view, edit, delete,
 * import and export actions. When stock is kept, a Stock column is shown and the list can be
 * limited to products whose stock is at most a given quantity.
 */
public class JDialogProductsReport extends JDialogBaseReport {

    private static final long serialVersionUID = 3946217810442738615L;

    /**
     * The suggester only offers products whose deleted flag is 'n', matching the report query.
     */
    SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");

    /**
     * Header texts and preferred widths pair index by index, seven entries in each array; changing
     * one array without the other shifts every width onto the wrong column.
     */
    private static final String[] columnNames = new String[]{"No.", "Product/Service Name", "Description", "Unit Price", "UoM", "Tax", "Action"};
    private static final int[] columnWidths = new int[]{10, 180, 250, 70, 50, 80, 50};

    /**
     * Same columns with the stock quantity after the description, the order of ProductStockRecord.
     */
    private static final String[] stockColumnNames = new String[]{"No.", "Product/Service Name", "Description", "Stock", "Unit Price", "UoM", "Tax", "Action"};
    /**
     * Eight widths for the eight stock headers, with the 60 for Stock in the fourth slot.
     */
    private static final int[] stockColumnWidths = new int[]{10, 180, 250, 60, 70, 50, 80, 50};

    /**
     * Read once, so the columns stay as they were built while the dialog is open.
     */
    private final boolean stockEnabled = Common.isStockEnabled();
    /**
     * Set in the constructor to one of the two header arrays; the table's renderer looks columns
     * up by header text in it, so both layouts find Description and the name column without fixed
     * indexes.
     */
    private String[] shownColumns;

    /**
     * The filter fields below are written only by updateSearchFilters and read by the model's
     * getData, so a search must call updateSearchFilters before asking the model to load.
     */
    String nameFilter;
    String descriptionFilter;
    String typeFilter;
    /**
     * Null means no stock limit: stock is not kept, the field is empty, or its text is not a
     * number.
     */
    BigDecimal stockFilter;

    /**
     * Number of decimals used for stock quantities, prices in the records and the numeric input of
     * the stock field; it stays 2 when the flag cannot be read.
     */
    int decimals = 2;
    /**
     * Passed on unchanged to the import dialog and the Excel export.
     */
    private boolean basicInventory = false;

    /**
     * Rows of the last load, refilled by getData; the export builds its id list from here, not
     * from what the table shows.
     */
    private ArrayList<Record> records = new ArrayList<Record>();

    /**
     * @param maxStock when not null and stock is kept, only products whose stock is at most this
     * quantity are listed (the low stock link passes the low stock value minus one). A product
     * without a stock quantity counts as zero, as in the low stock count.
     */
    public JDialogProductsReport(Frame parent, boolean modal, String maxStock) {
        super(parent, modal);
        try {
            // A failure here is only printed, and the dialog opens with the default decimals and
            // basicInventory false.
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            decimals = flag.getDecimals();
            basicInventory = flag.isBasicInventory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The fields must exist before the stock text is set and the filters are read below.
        initComponents();
        // Prefills the limit only when stock is kept, since the field is hidden otherwise; the
        // first load then already shows the low stock list.
        if (stockEnabled && maxStock != null) {
            stockField.setText(maxStock);
        }
        // Runs before the model is built, so the first load already uses the prefilled stock
        // limit.
        updateSearchFilters();

        setLocationRelativeTo(parent);

        // centerPanel is set before the table is built, because the table is created on
        // centerPanel.
        centerPanel = tablePanel;

        shownColumns = stockEnabled ? stockColumnNames : columnNames;
        // The header array is passed both as the names and as the columns, together with the width
        // array of the same layout.
        tableModel = new ProductsReportModel(shownColumns, shownColumns, stockEnabled ? stockColumnWidths : columnWidths);
        reportTable = new ProductsReportTable(centerPanel);
        // The table panel and the empty-result panel are handed over so the base report can switch
        // between them.
        showResults(tablePanel, noResultsPanel, false);

        // As in the clients report, a double-click edits the product.
        reportTable.clearDoubleClickListeners();
        // Any double-click listener set up before is removed first, so a double-click runs only
        // the edit action and not two actions at once.
        reportTable.addDoubleClickListener(new DoubleClickActionListener(-1) {
            @Override
            public void actionPerformed(ActionEvent e) {
                reportTable.onEditClicked();
            }
        });

        // Puts the New, Import and Export buttons at the right of the results panel.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        resultsPanel.addComponent(buttonsPanel, gridBagConstraints);

        setLocationRelativeTo(parent);

        // Limits the stock field to numbers with at most the flag's decimals; updateSearchFilters
        // still copes with text that does not parse.
        SBSwingUtils.restrictToNumeric(stockField, decimals);
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.closeOnEscape(this);
        SBSwingUtils.applyFocusBorders(this);
    }

    /**
     * The report query: non-deleted products and services whose name and description match the
     * LIKE patterns, of the given type ("p", "s", or null for both), ordered by name. With stock,
     * rows carry the stock quantity; a maxStock keeps only products ("p") whose quantity, zero
     * when missing, is at most maxStock.
     */
    static ArrayList<Record> findProducts(String nameFilter, String descriptionFilter, String typeFilter,
            BigDecimal maxStock, boolean withStock, int decimals) throws SQLException {
        // Empty when nothing matches; the caller shows the no-results panel then.
        ArrayList<Record> results = new ArrayList<Record>();

        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
        // Values are bound through SelectArg, so the typed text goes to the database as a
        // parameter and not into the SQL text.
        SelectArg selectName = new SelectArg();
        SelectArg selectDescription = new SelectArg();
        SelectArg selectType = new SelectArg();

        // Sorting on lower(name) makes the order ignore case. The name LIKE is always applied, and
        // with an empty field the pattern "%%" matches any name.
        Where<ProductEntity, Integer> condition = productDao.queryBuilder().orderByRaw(" lower(name) ASC ").where()
                .like(ProductEntity.NAME, selectName)
                .and().eq(ProductEntity.DELETED, "n");
        // The description may be empty in the database, so it is only matched when a pattern was
        // typed; "%%" would leave out products without a description.
        if (descriptionFilter != null && !"%%".equals(descriptionFilter)) {
            condition.and().like(ProductEntity.DESCRIPTION, selectDescription);
            selectDescription.setValue(descriptionFilter);
        }
        // Only the local parameter changes: a stock limit lists products even when Services or All
        // is chosen, and the typeFilter field and the combo box keep their value.
        if (withStock && maxStock != null) {
            // Stock is kept for products only, as in the low stock count.
            typeFilter = Product.codeP;
        }
        if (typeFilter != null) {
            condition.and().eq(ProductEntity.TYPE, selectType);
            selectType.setValue(typeFilter);
        }
        selectName.setValue(nameFilter);

        // With stock, one stock lookup is made for each product the query returns, and the limit
        // is checked afterwards in Java.
        List<ProductEntity> query = productDao.query(condition.prepare());
        for (ProductEntity product : query) {
            BigDecimal quantity = null;
            if (withStock) {
                quantity = stockQuantity(product.getId());
                // Example with maxStock 4: a product with no stock row counts as 0 and is kept,
                // one with 4 is kept, one with 4.5 or 5 is skipped.
                if (maxStock != null && (quantity == null ? BigDecimal.ZERO : quantity).compareTo(maxStock) > 0) {
                    continue;
                }
            }
            results.add(toRecord(product, withStock, quantity, decimals));
        }
        return results;
    }

    /**
     * Null when the product has no stock row; otherwise whatever quantity the stock row holds.
     */
    private static BigDecimal stockQuantity(int productId) throws SQLException {
        Stock stock = Stock.findByProductId((ConnectionSource) Common.connection.getConnection(), productId);
        return stock == null ? null : stock.getQuantity();
    }

    /**
     * One table row. The tax shows as "name (percentage%)"; a missing stock quantity shows empty.
     */
    private static Record toRecord(ProductEntity product, boolean withStock, BigDecimal quantity, int decimals) {
        TaxEntity tax = product.getTax();
        // A product without a tax gets an empty Tax cell, not an error.
        String taxText = tax == null ? "" : tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)";
        if (withStock) {
            // Example with decimals 2: a quantity of 2.345 shows as "2.35" and 7 shows as "7.00";
            // toPlainString keeps the text free of exponent notation.
            String quantityText = quantity == null ? "" : quantity.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
            // The stock text goes in after the description, matching the Stock column placed after
            // Description in stockColumnNames.
            return new ProductStockRecord(product.getId(), product.getName(), product.getDescription(), quantityText,
                    product.getPrice(), taxText, product.getMeasuringUnit(), decimals);
        }
        return new ProductRecord(product.getId(), product.getName(), product.getDescription(),
                product.getPrice(), taxText, product.getMeasuringUnit(), decimals);
    }

    /**
     * Table model that loads the filtered product list; only the Action column is editable.
     */
    public class ProductsReportModel extends ReportTableModel {

        private static final long serialVersionUID = -2170945361827406318L;

        /**
         * No extra arguments are passed for the last two parameters of the base model.
         */
        public ProductsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        /**
         * Called on every load; it reruns the whole query with the current filter fields rather
         * than paging in the database.
         */
        @Override
        public ArrayList<Record> getData() {
            // records is cleared first and then refilled; if the query throws, the error is only
            // printed and the table and the export both see an empty list.
            records.clear();
            try {
                records.addAll(findProducts(nameFilter, descriptionFilter, typeFilter, stockFilter, stockEnabled, decimals));
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            if (resultsPanel != null) {
                // After a new load the results panel goes back to its first page, so old page
                // numbers do not point past the end of a shorter list.
                resultsPanel.resetToFirstPageStructure();
            }

            if (reportTable != null && reportTable.getColumnCount() > 0) {
                // The last column is the Action column; its buttons are attached again on each
                // load, once the table has columns.
                new ButtonsProducts(reportTable, reportTable.getColumnCount() - 1);
            }

            if (reportTable != null) {
                // Every header except the Action column gets the shared header renderer, then the
                // preferred widths are applied again.
                for (int i = 0; i < reportTable.getColumnCount() - 1; i++) {
                    reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                }
                reportTable.applyPreferredColumnWidths();
            }
            // Returns a copy, so the model's list and records are separate lists that share the
            // same row objects.
            return new ArrayList<Record>(records);
        }
    }

    /**
     * Table that shows descriptions as multi-line text and the name left-aligned.
     */
    public class ProductsReportTable extends ReportTable {

        public ProductsReportTable(JPanel p) {
            super(p);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // A new renderer is created on each call. The Description column gets the multi-line
            // renderer and the name column is left-aligned, and the rest use the base table's
            // renderers.
            if (Arrays.asList(shownColumns).indexOf("Description") == column) {
                return new BasicMultiLineCellRenderer(reportTable);
            } else if (Arrays.asList(shownColumns).indexOf("Product/Service Name") == column) {
                return new LeftCellLabel();
            }
            return super.getCellRenderer(row, column);
        }
    }

    /**
     * This is the edit action, reached through the onRowEdit hook (edit button and double
     * click).
     */
    @Override
    public void onRowEdit(int row) {
        openProduct(row, true);
    }

    /**
     * This is the view action, reached through the onRowView hook. The product opens read-only,
     * from which the user can still switch to editing.
     */
    @Override
    public void onRowView(int row) {
        openProduct(row, false);
    }

    private void openProduct(int row, boolean edit) {
        // The row index from the table is turned into the index that getRow and replaceRow use.
        int realRow = resultsPanel.getRealRow(row);
        Integer id = getRow(realRow).getId();

        // Editing and viewing use the same product dialog, told apart only by the edit flag.
        JDialogProductData dialog = new JDialogProductData(this, true, edit, new Product(id));
        dialog.setVisible(true);

        // Nothing is reloaded when the dialog reports no change.
        if (dialog.isDirty()) {
            try {
                // Only this row is rebuilt, so the current order and page of the table are kept.
                Product product = new Product(id);
                // The stock quantity is looked up again, so a quantity changed in the dialog shows
                // at once.
                BigDecimal quantity = stockEnabled ? stockQuantity(id) : null;
                tableModel.replaceRow(toRecord(product, stockEnabled, quantity, decimals), realRow);
                glassPane.showMessage("You have successfully updated the product/service \"" + product.getName() + "\"!");
            } catch (SQLException ex) {
                ex.printStackTrace();
                // If the row cannot be rebuilt, the whole list is loaded again instead, and the
                // current page is lost.
                tableModel.loadInBackground();
            }
        }
    }

    /**
     * This is the delete action, reached through the onRowDelete hook.
     */
    @Override
    public void onRowDelete(int row) {
        // The id is read before the question, while the row still points at this product.
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();

        try {
            if (Messages.askQuestion(this, "Are you sure you want to delete product/service \""
                    + tableModel.getRow(resultsPanel.getRealRow(row)).getValueAt(0) + "\" ?", "Confirmation")
                    == JOptionPane.YES_OPTION) {
                try {
                    // A hard delete is tried first, and any exception from it falls back to
                    // setting the deleted flag.
                    Product.deleteById(Common.connection.getConnection(), id);
                } catch (Exception e) {
                    // the product is still used (stock, documents), so it is only flagged as deleted
                    Product.updateDeletedById(Common.connection.getConnection(), id, true);
                }

                // The name shown here is read before the reload below, while the row still holds
                // the deleted product.
                glassPane.showMessage("You have successfully deleted the product/service \""
                        + getRow(resultsPanel.getRealRow(row)).values[0] + "\"!");
                // The table is reloaded after deletion, so a product that was only flagged
                // disappears through the deleted='n' filter.
                tableModel.refresh();
            }
        } catch (Exception ex) {
            // Errors from the question, the delete or the fallback flag update all end here; then
            // the table is not reloaded.
            glassPane.showError("This operation could not be completed!");
        }
    }

    /**
     * Builds the search panel above the results panel inside mainPanel, adds the empty-result
     * panel in the same grid cell, and puts the action buttons on a third row.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        searchPanel = new JPanel();
        searchHeaderPanel = new JPanel();
        searchProductsLabel = new JLabel();
        searchBodyPanel = new JPanel();
        criteriaPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        fieldsPanel = new JPanel();
        productNameLabel = new JLabel();
        // The product name field comes with suggestions from productSuggester, so it only proposes
        // names of non-deleted products.
        productNameField = new SBACPanelTextField(productSuggester, false, false);
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        typeLabel = new JLabel();
        typeComboBox = new JComboBox<String>();
        stockLabel = new JLabel();
        stockField = new JTextField();
        // A fixed 50-pixel gap that keeps the name and description pair apart from the type and
        // stock pair.
        filler = new Box.Filler(new Dimension(50, 0), new Dimension(50, 0), new Dimension(50, 0));
        resultsBorderPanel = new JPanel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        tableContainer = new JPanel();
        tablePanel = new JPanel();
        noResultsPanel = new JPanelNoResults();
        buttonsPanel = new JPanel();
        newProductButton = new JButton();
        importButton = new JButton();
        exportButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Products/Services Report");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        searchPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        searchPanel.setLayout(new GridBagLayout());

        searchHeaderPanel.setBackground(new Color(253, 253, 253));
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new GridBagLayout());

        searchProductsLabel.setFont(new Font("Tahoma", 0, 12));
        searchProductsLabel.setText("Search Products/Services");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchProductsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(searchHeaderPanel, gridBagConstraints);

        searchBodyPanel.setLayout(new GridBagLayout());

        criteriaPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        criteriaPanel.setLayout(new GridBagLayout());

        searchButtonsPanel.setLayout(new GridBagLayout());

        // Icons are loaded from paths relative to the working directory.
        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png"));
        searchButton.setText("Search");
        searchButton.setName("bSearch");
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                searchProducts(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchButtonsPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new ImageIcon("./images/buttons/refresh.png"));
        resetButton.setText("Reset");
        resetButton.setName("bReset");
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                resetSearch(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchButtonsPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(searchButtonsPanel, gridBagConstraints);

        fieldsPanel.setLayout(new GridBagLayout());

        productNameLabel.setText("Product/Service Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(productNameLabel, gridBagConstraints);

        productNameField.setMaximumSize(new Dimension(200, 20));
        productNameField.setMinimumSize(new Dimension(200, 20));
        productNameField.setName("tfProductName");
        productNameField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(productNameField, gridBagConstraints);

        descriptionLabel.setText("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 1 is left free here; only the filler sits on it, at column 2.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(descriptionLabel, gridBagConstraints);

        descriptionField.setMaximumSize(new Dimension(200, 20));
        descriptionField.setMinimumSize(new Dimension(200, 20));
        descriptionField.setName("tfDescription");
        descriptionField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(descriptionField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        fieldsPanel.add(filler, gridBagConstraints);

        typeLabel.setText("Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(typeLabel, gridBagConstraints);

        // The index of each entry is what updateSearchFilters switches on: 0 All, 1 Products, 2
        // Services.
        typeComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{"All", "Products", "Services"}));
        typeComboBox.setMinimumSize(new Dimension(120, 20));
        typeComboBox.setName("cbType");
        typeComboBox.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(typeComboBox, gridBagConstraints);

        stockLabel.setText("Stock at most");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(stockLabel, gridBagConstraints);

        stockField.setMaximumSize(new Dimension(120, 20));
        stockField.setMinimumSize(new Dimension(120, 20));
        stockField.setName("tfStock");
        stockField.setPreferredSize(new Dimension(120, 20));
        stockField.setToolTipText("Only products whose stock is at most this quantity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(stockField, gridBagConstraints);

        // The stock filter only exists while stock is kept.
        stockLabel.setVisible(stockEnabled);
        // Hidden fields keep their text, but updateSearchFilters ignores the stock field unless
        // stock is kept.
        stockField.setVisible(stockEnabled);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(fieldsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchBodyPanel.add(criteriaPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(searchBodyPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add(searchPanel, gridBagConstraints);

        resultsBorderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        resultsBorderPanel.setLayout(new GridBagLayout());

        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());

        resultsLabel.setFont(new Font("Tahoma", 0, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        resultsBorderPanel.add(resultsHeaderPanel, gridBagConstraints);

        tableContainer.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        tableContainer.setLayout(new GridBagLayout());

        tablePanel.setName("tableProducts");
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        tableContainer.add(tablePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsBorderPanel.add(tableContainer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        mainPanel.add(resultsBorderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        noResultsPanel.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Shares cell 0,0 with mainPanel, which was added before with default constraints and so
        // also took the first cell.
        getContentPane().add(noResultsPanel, gridBagConstraints);

        buttonsPanel.setLayout(new GridBagLayout());

        newProductButton.setFont(new Font("Tahoma", 1, 11));
        newProductButton.setForeground(new Color(35, 130, 165));
        newProductButton.setIcon(new ImageIcon("./images/buttons/Box_add.png"));
        newProductButton.setText("New Product/Service");
        newProductButton.setName("bNewProduct");
        newProductButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addProduct(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonsPanel.add(newProductButton, gridBagConstraints);

        importButton.setIcon(new ImageIcon("./images/buttons/Page_import.png"));
        importButton.setText("Import");
        importButton.setName("bImport");
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                importProducts(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonsPanel.add(importButton, gridBagConstraints);

        exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png"));
        exportButton.setText("Export");
        exportButton.setName("bExport");
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportProducts(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonsPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // buttonsPanel is given a place in the content pane here, and the constructor then passes
        // it to resultsPanel.addComponent.
        getContentPane().add(buttonsPanel, gridBagConstraints);
        // Sizes the dialog to its content before the constructor centres it on the parent.
        pack();
    }

    /**
     * The list is reloaded only when the new product was saved, which gives it an id.
     */
    private void addProduct(ActionEvent evt) {
        // This constructor opens the product dialog for a new product.
        JDialogProductData dialog = new JDialogProductData(this, true);
        dialog.setVisible(true);
        // An id of 0 means the dialog closed without saving, so the list is not reloaded.
        if (dialog.getProduct() != null && dialog.getProduct().getId() != 0) {
            glassPane.showMessage("You have successfully added the product/service \"" + dialog.getProduct().getName() + "\"!");
            tableModel.loadInBackground();
        }
    }

    private void importProducts(ActionEvent evt) {
        // The list is reloaded after setVisible returns, whatever the import did, so imported rows
        // show up under the current filters.
        new JDialogImportExcelEx(this, JDialogImportExcelEx.TYPE_PRODUCTS, basicInventory).setVisible(true);
        tableModel.loadInBackground();
    }

    private void exportProducts(ActionEvent evt) {
        // Proposes "Products.xls" in the working directory; the user can pick any other file in
        // the chooser.
        String filename = "Products.xls";
        File file = new File(filename);

        JFileChooser efc = new JFileChooser();
        efc.setSelectedFile(file);

        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();

            // An existing file is overwritten only after a Yes; any other answer ends the export
            // without writing.
            if (file.exists()) {
                if (Messages.askQuestion(this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            try {
                ArrayList<Integer> idList = new ArrayList<Integer>();
                // Exports the products found by the last search, by id.
                for (int i = 0; i < records.size(); i++) {
                    idList.add(records.get(i).getId());
                }
                // Stock columns are asked for only when stock is kept, matching the report
                // columns.
                Export.exportProducts(file, NameType.productExportFields, idList, stockEnabled, basicInventory);
                glassPane.showMessage("Export complete!");
            } catch (Exception e) {
                // Export errors are shown as a message and are not rethrown.
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
    }

    private void searchProducts(ActionEvent evt) {
        // The filters must be copied before the load, because getData reads the filter fields and
        // not the fields on screen.
        updateSearchFilters();
        tableModel.loadInBackground();
    }

    private void resetSearch(ActionEvent evt) {
        productNameField.getSbTextField().setText("");
        descriptionField.setText("");
        // Index 0 is All, so the type filter becomes null and both products and services are
        // listed again.
        typeComboBox.setSelectedIndex(0);
        // Clears the stock limit too, including one prefilled by the constructor.
        stockField.setText("");
        updateSearchFilters();
        tableModel.loadInBackground();
    }

    /**
     * Copies the fields into the filters: text is wrapped in '%' so it matches anywhere, the type
     * becomes "p", "s" or null for all, and a stock text that is not a number means no stock
     * filter.
     */
    private void updateSearchFilters() {
        // The name comes from the text field inside the suggester panel, not from the panel
        // itself.
        nameFilter = productNameField.getSbTextField().getText();
        descriptionFilter = descriptionField.getText();
        if (nameFilter == null) {
            nameFilter = "";
        }
        if (descriptionFilter == null) {
            descriptionFilter = "";
        }
        // Example: typing "bolt" gives "%bolt%", which matches "Steel bolt 8mm"; an empty field
        // gives "%%", which findProducts skips for the description.
        nameFilter = "%" + nameFilter + "%";
        descriptionFilter = "%" + descriptionFilter + "%";

        // Any index other than 1 or 2, including 0 for All, means no type filter.
        switch (typeComboBox.getSelectedIndex()) {
            case 1:
                typeFilter = Product.codeP;
                break;
            case 2:
                typeFilter = Product.codeS;
                break;
            default:
                typeFilter = null;
                break;
        }

        stockFilter = null;
        // Example: " 3.5 " becomes 3.5 after the trim, while "abc" throws, is caught and leaves no
        // limit; when stock is not kept, the field text is not read at all.
        if (stockEnabled && stockField.getText() != null && !stockField.getText().trim().isEmpty()) {
            try {
                stockFilter = new BigDecimal(stockField.getText().trim());
            } catch (NumberFormatException ex) {
                stockFilter = null;
            }
        }
    }

    private JButton newProductButton;
    private JButton exportButton;
    private JButton importButton;
    private JButton resetButton;
    private JButton searchButton;
    private JComboBox<String> typeComboBox;
    private JLabel productNameLabel;
    private JLabel descriptionLabel;
    private JLabel typeLabel;
    private JLabel stockLabel;
    private JLabel searchProductsLabel;
    private JLabel resultsLabel;
    private JPanel tablePanel;
    private JPanel resultsBorderPanel;
    private JPanel searchPanel;
    private JPanel buttonsPanel;
    private JPanel mainPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel tableContainer;
    private JPanel criteriaPanel;
    private JPanel searchButtonsPanel;
    private JPanel fieldsPanel;
    private JPanel resultsHeaderPanel;
    private JPanel searchHeaderPanel;
    private JPanel searchBodyPanel;
    private JTextField descriptionField;
    private JTextField stockField;
    private SBACPanelTextField productNameField;
    private Box.Filler filler;
}
