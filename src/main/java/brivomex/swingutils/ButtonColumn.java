/*
 * Turns one column of an SBJTable into buttons that show each cell's value as text. The
 * constructor installs the object as both renderer and editor of that column. Painting reuses one
 * shared button for every cell, while a click lands on the separate editor button. That click is
 * passed to the table as button 0 of the row remembered when editing began.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * One button per cell of a column; a click reports button 0 of the row through
 * SBJTable.onButtonPressed.
 */
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

    SBJTable table;
    JButton renderButton = new JButton();
    JButton editButton = new JButton();
    int editingRow = -1;

    public ButtonColumn(SBJTable table, int column) {
        this.table = table;
        renderButton.setFocusPainted(false);
        editButton.setFocusPainted(false);
        editButton.addActionListener(this);
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        renderButton.setText(value == null ? "" : value.toString());
        return renderButton;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Kept for actionPerformed, which runs later and has no other way to learn the row.
        editingRow = row;
        editButton.setText(value == null ? "" : value.toString());
        return editButton;
    }

    @Override
    public Object getCellEditorValue() {
        return editButton.getText();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Editing ends first so the table drops the editor before its handler runs.
        fireEditingStopped();
        table.onButtonPressed(0, editingRow);
    }
}
