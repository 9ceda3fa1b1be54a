/*
 * Table model over Record rows that can hide model columns. View column indexes skip every index
 * in hiddenColumns, column 0 shows the row number, and the last visible column is always blank.
 * Rows are fetched from getData in the constructor and again on refresh.
 */
package brivomex.swingutils;

import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

import brivomex.frames.records.Record;

public abstract class SBArticoleTableModel extends AbstractTableModel {

    protected TreeSet<Integer> hiddenColumns = new TreeSet<Integer>();
    protected String[] columnNames;
    protected ArrayList<Record> rows = new ArrayList<Record>();
    protected int[] preferredColumnWidths;

    public abstract ArrayList<Record> getData();

    public SBArticoleTableModel() {
        rows = getData();
    }

    /**
     * Maps a visible column to its model column by pushing past each hidden index at or below it.
     * With hiddenColumns {1}, view 0 stays 0, view 1 becomes 2 and view 2 becomes 3.
     */
    public int getRealCol(int col) {
        int n = col;
        int i = 0;
        do {
            if (hiddenColumns.contains(i)) {
                n++;
            }
        } while (++i < n);
        while (hiddenColumns.contains(n)) {
            n++;
        }
        return n;
    }

    public int getColumnCount() {
        // Counts only visible columns, so any preferred widths must list visible columns only.
        return columnNames.length - hiddenColumns.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int col) {
        col = getRealCol(col);
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        // The last visible column returns an empty string before any mapping, so it is never read
        // from a Record.
        if (col == getColumnCount() - 1) return "";
        col = getRealCol(col);
        if (col == 0) {
            return row + 1;
        }
        return rows.get(row).getValueAt(col);
    }

    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }

    public void refresh() {
        rows = getData();
        fireTableDataChanged();
    }

    public int[] getPreferredColumnWidths() {
        return preferredColumnWidths;
    }

    public void removeRow(int row) {
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void replaceRow(Record record, int row) {
        rows.remove(row);
        rows.add(row, record);
        fireTableRowsUpdated(row, row);
    }
}
