/*
 * Lists the company's taxes in a table and lets the user choose, add, edit, make default or delete
 * one. The static helpers load active taxes, create a simple tax and switch the default flag; the
 * dialog connects them to a single-selection JTable and two entry fields. initDialog builds the
 * widgets, attaches input limits and document listeners, then loads the list through refreshTaxes,
 * which refills the table model and updates the buttons. The row buttons act on getSelectedTax,
 * and every action except Select reloads the list afterwards. Select, Add Tax and Add Tax Group
 * end the dialog once a tax exists, leaving it in resultTax.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.util.SBSwingUtils;

/**
 * The list of the company's active taxes. New simple taxes are added from the fields under the
 * list, tax groups through JDialogCombinedTax; existing ones are edited through JDialogEditTax or
 * JDialogCombinedTax. resultTax holds the tax the user added or chose, or null when the dialog was
 * closed without one.
 */
public class JDialogTaxes extends JDialog {

    /**
     * The tax added last or chosen with "Select"; callers read it after the modal dialog closes.
     */
    public Tax resultTax = null;
    /**
     * Created when the field is initialised, before initComponents runs, so the table can be given
     * this model. It holds an empty list until refreshTaxes fills it.
     */
    private TaxesTableModel tableModel = new TaxesTableModel();

    public JDialogTaxes(Frame parent, boolean modal) {
        super(parent, modal);
        initDialog(parent);
    }

    public JDialogTaxes(Dialog parent, boolean modal) {
        super(parent, modal);
        initDialog(parent);
    }

    /**
     * Order matters: widgets first, then the numeric filter and document listeners on the fields,
     * then the first load. The final updateButtons sets the buttons for empty fields and no
     * selection.
     */
    private void initDialog(Window parent) {
        initComponents();
        this.setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        // Limits the percentage field through SBSwingUtils with the argument 3. saveTax still
        // parses the value and checks its range.
        SBSwingUtils.restrictToNumeric(taxPercentageField, 3);
        SBSwingUtils.closeOnEscape(this);
        addDocumentListeners();
        refreshTaxes();
        updateButtons();
    }

    /**
     * Active taxes (deleted = 'n') in the order they were created.
     */
    public static List<Tax> loadTaxes() throws SQLException {
        // The DAO is obtained from DaoManager with the connection source held in Common.
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
        // Sorting by ascending id gives creation order. Soft-deleted rows, flagged "y", are left
        // out, so a deleted tax disappears on the next reload.
        List<TaxEntity> entities = dao.queryBuilder().orderBy("id", true).where().eq(TaxEntity.DELETED, "n").query();
        // Each entity is wrapped in a Tax bean, and the list is newly built on each call, so the
        // table model can keep it.
        List<Tax> taxes = new ArrayList<>();
        for (TaxEntity entity : entities) {
            taxes.add(new Tax(entity));
        }
        return taxes;
    }

    /**
     * Creates a simple ("normal") tax and returns it with its new id.
     */
    public static Tax addTax(String name, BigDecimal percentage) throws Exception {
        Tax tax = new Tax();
        // name must not be null. It is trimmed before it is stored; the percentage is stored as
        // given.
        tax.setTaxName(name.trim());
        tax.setTaxPercentage(percentage);
        tax.setType(TaxEntity.TYPE_NORMAL);
        tax.setDeleted("n");
        // A new tax starts as not deleted and not default, so it appears in loadTaxes at once
        // without affecting Common.defaultTax.
        tax.setIsDefaultTax(false);
        tax.create();
        return tax;
    }

    /**
     * Makes the given tax the only default one and reloads Common.defaultTax.
     */
    public static void makeDefault(Tax tax) throws Exception {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
        UpdateBuilder<TaxEntity, Integer> updateBuilder = dao.updateBuilder();
        // Clearing the flag on every row that has it before setting the chosen tax leaves at most
        // one default row, even if several were flagged.
        updateBuilder.updateColumnValue(TaxEntity.IS_DEFAULT_TAX, false);
        updateBuilder.where().eq(TaxEntity.IS_DEFAULT_TAX, true);
        updateBuilder.update();
        // The chosen bean is written after the bulk update, so its own row ends up flagged even
        // though the bulk update may have cleared it.
        tax.setIsDefaultTax(true);
        tax.update();
        // Common.defaultTax receives a new Tax built from the id, not the object that was passed
        // in.
        Common.defaultTax = new Tax(tax.getId());
    }

    /**
     * Lays out the title row, the tax table with a column of row buttons to its right, the name
     * and percentage fields, and the bottom button row. The listeners only route events to the
     * handlers below.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        listPanel = new JPanel();
        taxesScrollPane = new JScrollPane();
        taxesTable = new JTable();
        listButtonPanel = new JPanel();
        selectButton = new JButton();
        editButton = new JButton();
        defaultButton = new JButton();
        deleteButton = new JButton();
        fieldsPanel = new JPanel();
        taxNameLabel = new JLabel();
        taxNameField = new JTextField();
        taxPercentageLabel = new JLabel();
        taxPercentageField = new JTextField();
        percentSignLabel = new JLabel();
        buttonPanel = new JPanel();
        addGroupButton = new JButton();
        saveButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Taxes");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Taxes");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(titlePanel, gridBagConstraints);

        listPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        listPanel.setLayout(new GridBagLayout());

        // The model must be set before getColumn(0) below, because the table's columns are created
        // from the model.
        taxesTable.setModel(tableModel);
        taxesTable.setName("tTaxes");
        taxesTable.setRowHeight(20);
        // Single selection means getSelectedTax always names exactly one row, which every row
        // button relies on.
        taxesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns stay in model order: name, percentage, then the default mark.
        taxesTable.getTableHeader().setReorderingAllowed(false);
        // Only the name column is widened, because group names include their component taxes and
        // run long.
        taxesTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        // Any change of selection, including the clearing caused by reloading the model,
        // re-enables or disables the row buttons.
        taxesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        // A double click chooses the tax, like the Select button.
        taxesTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double click only counts when a row is selected. selectTax ignores its event
                // argument, so null is passed.
                if (evt.getClickCount() == 2 && taxesTable.getSelectedRow() != -1) {
                    selectTax(null);
                }
            }
        });
        taxesScrollPane.setViewportView(taxesTable);
        // Sets the initial size of the list area to 480 by 220; more taxes scroll.
        taxesScrollPane.setPreferredSize(new Dimension(480, 220));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        listPanel.add(taxesScrollPane, gridBagConstraints);

        listButtonPanel.setLayout(new GridBagLayout());

        selectButton.setText("Select");
        selectButton.setName("bSelect");
        selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectTax(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        listButtonPanel.add(selectButton, gridBagConstraints);

        editButton.setText("Edit");
        editButton.setName("bEdit");
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editTax(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        listButtonPanel.add(editButton, gridBagConstraints);

        defaultButton.setText("Set Default");
        defaultButton.setName("bDefault");
        defaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setDefaultTax(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        listButtonPanel.add(defaultButton, gridBagConstraints);

        deleteButton.setText("Delete");
        deleteButton.setName("bDelete");
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteTax(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The last row button takes the spare height and is anchored to the top, so the four
        // buttons stay together above empty space.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        listButtonPanel.add(deleteButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        listPanel.add(listButtonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(listPanel, gridBagConstraints);

        fieldsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        fieldsPanel.setLayout(new GridBagLayout());

        taxNameLabel.setText("Tax Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxNameLabel, gridBagConstraints);

        taxNameField.setName("tfTaxName");
        taxNameField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxNameField, gridBagConstraints);

        taxPercentageLabel.setText("Tax Percentage");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxPercentageLabel, gridBagConstraints);

        taxPercentageField.setName("tfTaxPercentage");
        taxPercentageField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // The percentage cell has no weight, so the percent sign stays right next to the field.
        fieldsPanel.add(taxPercentageField, gridBagConstraints);

        percentSignLabel.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        fieldsPanel.add(percentSignLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(fieldsPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        addGroupButton.setText("Add Tax Group");
        addGroupButton.setName("bAddGroup");
        addGroupButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addTaxGroup(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Weight on the group button's cell pushes Add Tax to the right edge of the row.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(addGroupButton, gridBagConstraints);

        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Add Tax");
        saveButton.setName("bSave");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveTax(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    /**
     * Adds the typed tax with the same checks as JDialogEditTax; the new tax becomes resultTax and
     * the dialog closes.
     */
    private void saveTax(ActionEvent evt) {
        // Both values are trimmed, so a name made only of spaces counts as missing.
        String name = taxNameField.getText().trim();
        String percentageText = taxPercentageField.getText().trim();
        if (name.isEmpty() || percentageText.isEmpty()) {
            Messages.showWarningMessage(this, "The fields \"Tax Name\" and \"Tax Percentage\" are mandatory!", "Warning");
            return;
        }
        BigDecimal percentage;
        try {
            // BigDecimal accepts forms such as "7.5" or "1e1". Unparseable text becomes null and
            // falls into the range warning below.
            percentage = new BigDecimal(percentageText);
        } catch (NumberFormatException ex) {
            percentage = null;
        }
        // Both ends are inclusive: 0 and 100 pass, while -0.5 and 100.01 do not. compareTo ignores
        // scale, so "100.00" counts as 100 and passes.
        if (percentage == null || percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
            Messages.showWarningMessage(this, "Please supply a number between 0 and 100!", "Warning");
            taxPercentageField.requestFocus();
            taxPercentageField.selectAll();
            return;
        }
        try {
            // A name already in use only triggers a question: Yes creates a second tax with the
            // same name, and any other answer returns without saving.
            if (null != Tax.findByName(Common.connection.getConnection(), name)
                    && Messages.askQuestion(this, "<html><center>A tax with this name already exists.<br>Would you like to add another one with the same name?</center></html>", "Warning") != JOptionPane.YES_OPTION) {
                return;
            }
            // On success the dialog closes with the new tax. If an exception is thrown it stays
            // open, and resultTax keeps its earlier value.
            resultTax = addTax(name, percentage);
            this.dispose();
        } catch (Exception e) {
            Messages.showMessage(this, "Error adding record: " + e.getMessage(), "Error");
        }
    }

    private void addTaxGroup(ActionEvent evt) {
        // The typed name becomes the group dialog's starting name.
        JDialogCombinedTax dialog = new JDialogCombinedTax(this, true, taxNameField.getText().trim());
        dialog.setVisible(true);
        // This dialog closes only when the group dialog produced a tax; cancelling there returns
        // to the list.
        if (dialog.result != null) {
            resultTax = dialog.result;
            this.dispose();
        }
    }

    /**
     * Without a selection nothing happens; otherwise the chosen row becomes resultTax and the
     * dialog closes.
     */
    private void selectTax(ActionEvent evt) {
        Tax tax = getSelectedTax();
        if (tax != null) {
            resultTax = tax;
            this.dispose();
        }
    }

    /**
     * Groups open in JDialogCombinedTax, other taxes in JDialogEditTax. Both replace the row with a
     * new one, so the list is reloaded afterwards.
     */
    private void editTax(ActionEvent evt) {
        Tax tax = getSelectedTax();
        if (tax == null) {
            return;
        }
        if (TaxEntity.TYPE_COMBINED.equals(tax.getType())) {
            new JDialogCombinedTax(this, true, tax).setVisible(true);
        } else {
            new JDialogEditTax(this, true, tax).setVisible(true);
        }
        // Reloads whether or not anything changed, because the edit dialogs report nothing back to
        // this one.
        refreshTaxes();
    }

    /**
     * Errors are shown, but the list is still reloaded so the Default column shows what was
     * actually written.
     */
    private void setDefaultTax(ActionEvent evt) {
        Tax tax = getSelectedTax();
        if (tax == null) {
            return;
        }
        try {
            makeDefault(tax);
        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
        }
        refreshTaxes();
    }

    /**
     * Taxes are only flagged deleted, so documents that used them keep their figures. The default
     * tax and the taxes held in Common cannot be deleted.
     */
    private void deleteTax(ActionEvent evt) {
        Tax tax = getSelectedTax();
        if (tax == null) {
            return;
        }
        // Both refusals come before the confirmation, so the user is never asked to confirm a
        // delete that cannot happen.
        if (tax.isDefaultTax()) {
            Messages.showWarningMessage(this, "The default tax cannot be deleted!", "Warning");
            return;
        }
        // Compared by id, not by reference, because the table rows are separate beans built by
        // loadTaxes.
        if ((Common.secondTax != null && tax.getId() == Common.secondTax.getId()) || (Common.thirdTax != null && tax.getId() == Common.thirdTax.getId())) {
            Messages.showWarningMessage(this, "This tax cannot be deleted!", "Warning");
            return;
        }
        if (Messages.askQuestion(this, "Are you sure you want to delete the tax \"" + tax.getTaxName() + "\"?", "Confirmation") != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // The row stays in the database with deleted set to "y". The reload that follows drops
            // it from the list, and it runs even when the update failed.
            tax.setDeleted("y");
            tax.update();
        } catch (Exception e) {
            Messages.showMessage(this, e.getMessage(), "Error");
        }
        refreshTaxes();
    }

    /**
     * Returns null without a selection. convertRowIndexToModel maps the view row to the model list
     * index; the two differ only when the table is sorted or filtered.
     */
    private Tax getSelectedTax() {
        int row = taxesTable.getSelectedRow();
        if (row == -1) {
            return null;
        }
        return tableModel.getTax(taxesTable.convertRowIndexToModel(row));
    }

    /**
     * A failed load keeps the previous rows in the model and shows the error. The buttons are
     * updated either way, because a successful reload clears the selection.
     */
    private void refreshTaxes() {
        try {
            tableModel.setTaxes(loadTaxes());
        } catch (SQLException e) {
            e.printStackTrace();
            Messages.showMessage(this, e.getMessage(), "Error");
        }
        updateButtons();
    }

    private void addDocumentListeners() {
        // A single listener serves both documents, so each typed, deleted or pasted character in
        // either field re-checks the Add Tax button.
        DocumentListener listener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateButtons();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateButtons();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateButtons();
            }
        };
        taxNameField.getDocument().addDocumentListener(listener);
        taxPercentageField.getDocument().addDocumentListener(listener);
    }

    /**
     * The four row buttons need a selected row. Add Tax needs both fields to be non-blank; the
     * percentage value itself is checked only in saveTax.
     */
    private void updateButtons() {
        boolean selected = taxesTable.getSelectedRow() != -1;
        selectButton.setEnabled(selected);
        editButton.setEnabled(selected);
        defaultButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
        saveButton.setEnabled(!taxNameField.getText().trim().isEmpty() && !taxPercentageField.getText().trim().isEmpty());
    }

    /**
     * Rows of the tax list: name (groups with their components), percentage, default mark.
     */
    static class TaxesTableModel extends AbstractTableModel {

        /**
         * The column order matches the switch in getValueAt: 0 is the name, 1 the percentage, and
         * any other index the default mark.
         */
        private final String[] columns = {"Tax Name", "Percentage", "Default"};
        private List<Tax> taxes = new ArrayList<>();

        /**
         * Keeps the given list itself rather than a copy. A full data change also makes the JTable
         * clear its selection.
         */
        void setTaxes(List<Tax> taxes) {
            this.taxes = taxes;
            fireTableDataChanged();
        }

        /**
         * row is a model index; a value outside the list makes the list throw
         * IndexOutOfBoundsException.
         */
        Tax getTax(int row) {
            return taxes.get(row);
        }

        @Override
        public int getRowCount() {
            return taxes.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            Tax tax = taxes.get(row);
            // Groups (TYPE_COMBINED) get labels that Tax builds through the database connection
            // each time a cell is asked for. Plain taxes show their stored name and percentage.
            boolean group = TaxEntity.TYPE_COMBINED.equals(tax.getType());
            switch (column) {
                case 0:
                    return group ? Tax.buildTaxName(Common.connection.getConnection(), tax.getTaxName(), tax.getId(), tax.isExplicitOrder(), tax.isTaxOnTaxableValue()) : tax.getTaxName();
                case 1:
                    // toPlainString keeps the scale and never uses exponent notation, so 18.50
                    // shows as "18.50 %". A null percentage still shows " %".
                    String percentage = (tax.getTaxPercentage() == null ? "" : tax.getTaxPercentage().toPlainString()) + " %";
                    // For a group, the formatted percentage is passed to Tax together with the
                    // group's id and ordering flags, and Tax returns the label to show.
                    return group ? Tax.buildTaxPercentageLabel(Common.connection.getConnection(), percentage, tax.getId(), tax.isExplicitOrder(), tax.isTaxOnTaxableValue()) : percentage;
                default:
                    // "Yes" marks only the default tax; every other row is left blank.
                    return tax.isDefaultTax() ? "Yes" : "";
            }
        }
    }

    private JButton addGroupButton;
    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JButton defaultButton;
    private JButton deleteButton;
    private JButton editButton;
    private JPanel fieldsPanel;
    private JPanel listButtonPanel;
    private JPanel listPanel;
    private JPanel outerPanel;
    private JLabel percentSignLabel;
    private JButton saveButton;
    private JButton selectButton;
    /**
     * The text in this field feeds saveTax and becomes the starting name of a new tax group.
     */
    private JTextField taxNameField;
    private JLabel taxNameLabel;
    private JTextField taxPercentageField;
    private JLabel taxPercentageLabel;
    private JScrollPane taxesScrollPane;
    private JTable taxesTable;
    private JPanel titlePanel;
    private JLabel titleLabel;
}
