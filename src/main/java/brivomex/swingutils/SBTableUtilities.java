package brivomex.swingutils;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Row height helpers for tables with multi-line cells: each row gets the height its tallest
 * cell needs at the current column widths, never less than the given default.
 */
public class SBTableUtilities {

    private SBTableUtilities() {
    }

    /**
     * Measures every row, so the cost grows with rows times columns.
     */
    public static void updateRowHeights(JTable table, int defaultHeight) {
        for (int row = 0; row < table.getRowCount(); row++) {
            updateRowHeight(table, row, defaultHeight);
        }
    }

    public static void updateRowHeight(JTable table, int row, int defaultHeight) {
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }
        int height = defaultHeight;
        for (int column = 0; column < table.getColumnCount(); column++) {
            Component comp = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            int width = table.getColumnModel().getColumn(column).getWidth();
            // The width is fixed to the column width and the height left open, so a wrapping
            // renderer reports the height its wrapped text needs at that width.
            comp.setSize(width, Short.MAX_VALUE);
            height = Math.max(height, comp.getPreferredSize().height);
        }
        // Sets the height only when it changes, since each set makes the table lay out again.
        if (table.getRowHeight(row) != height) {
            table.setRowHeight(row, height);
        }
    }
}
