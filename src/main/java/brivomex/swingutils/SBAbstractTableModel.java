/*
 * Backs a Swing table with a list of Record rows, showing a 1-based row number in column 0 and
 * asking each Record for every other column. Subclasses supply the column names, optional column
 * widths and getData. loadInBackground runs getData on a SwingWorker thread and swaps the result
 * in on the event thread, toggling a busy flag that SBJTable reports as a "tableBusyLoading"
 * property change. refresh, removeRow and replaceRow change the rows directly and fire the
 * matching table events.
 */
package brivomex.swingutils;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import brivomex.frames.records.Record;

public abstract class SBAbstractTableModel extends AbstractTableModel {

    protected String[] columnNames;
    protected int[] preferredColumnWidths;
    /**
     * Each load replaces this list as a whole rather than clearing it, so a failed background load
     * leaves the previous rows in place.
     */
    protected ArrayList<Record> rows = new ArrayList<Record>();
    private boolean busy;

    public abstract ArrayList<Record> getData();


    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        // Column 0 is a counter, so row index 4 displays 5, and Record.getValueAt is never asked
        // for column 0.
        if (col == 0) return row + 1;

        return rows.get(row).getValueAt(col);
    }

    public boolean isCancelled(int row) {
        return rows.get(row).isCancelled();
    }

    public Class getColumnClass(int c) {
        // The class comes from the value in row 0, so renderers are chosen by the first row's
        // value in each column.
        return getValueAt(0, c).getClass();
    }

    public void loadInBackground() {
        // The flag is set before firing, so SBJTable's tableChanged sees busy and reports that
        // loading has started.
        busy = true;
        fireTableDataChanged();
        SwingWorker<ArrayList<Record>, Void> worker = new SwingWorker<ArrayList<Record>, Void>() {

            public ArrayList<Record> loadData(){
                return getData();
            }

            // done runs on the event thread after doInBackground finishes. On either exception the
            // rows stay as they were. onLoadFinished runs before busy is cleared and before
            // listeners hear of the new rows.
            @Override
            public void done() {
                try {
                    rows = get();
                } catch (InterruptedException ignore) {
                    System.err.println("Error loading table: " + ignore.getMessage());
                }
                catch (java.util.concurrent.ExecutionException e) {
                    String why = null;
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        why = cause.getMessage();
                        cause.printStackTrace();
                    } else {
                        why = e.getMessage();
                    }
                    System.err.println("Error loading table: " + why);
                }
                onLoadFinished();
                busy = false;
                fireTableDataChanged();

            }

            @Override
            public ArrayList<Record> doInBackground() throws Exception {
                return loadData();
            }
        };
        worker.execute();

    }

    public int getId(int row) {
        return rows.get(row).getId();
    }

    /**
     * Swaps the rows on the calling thread without firing any event, so the caller must notify the
     * table itself.
     */
    public void reloadData() {
        rows = getData();
    }

    public void refresh() {
        rows = getData();
        fireTableDataChanged();
    }

    public void onLoadFinished() {}

    public void removeRow(int row) {
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void replaceRow(Record record, int row) {
        rows.remove(row);
        rows.add(row, record);
        fireTableRowsUpdated(row, row);
    }

    public boolean isBusyLoading() {
        return busy;
    }

    public int[] getPreferredColumnWidths() {
        return preferredColumnWidths;
    }
}
