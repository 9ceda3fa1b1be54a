package brivomex.swingutils;

import java.awt.event.ActionListener;

/**
 * Listener run by SBJTable on a double click in the given column. A negative column means any
 * column of the row.
 */
public abstract class DoubleClickActionListener implements ActionListener {

    /**
     * SBJTable compares this column with the clicked one; a negative value matches every column.
     */
    int column;

    public DoubleClickActionListener(int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }
}
