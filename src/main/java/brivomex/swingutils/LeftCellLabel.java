/*
 * Reuses CellLabel's rendering and then forces left alignment.
 */
package brivomex.swingutils;

import java.awt.Component;

import javax.swing.JTable;

/**
 * CellLabel that keeps its text left-aligned, for name columns.
 */
public class LeftCellLabel extends CellLabel {

    public LeftCellLabel() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Set after the superclass call on every render, so it overrides any alignment that call
        // sets for the value.
        setHorizontalAlignment(LEFT);
        return this;
    }
}
