/*
 * JTable base with a fixed header style and row height. It shows a hand cursor over button cells
 * and over non-empty cells of columns watched by double-click listeners, and calls those listeners
 * on a double-click. It also tracks a per-row height claimed by the tallest column, reapplies
 * model-supplied column widths whenever the model is set, and reports SBAbstractTableModel loading
 * state as a "tableBusyLoading" property change. Button presses go to an optional
 * SBButtonActionListener.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public abstract class SBJTable extends JTable implements Runnable {
    public static int defaultRowHeight = 23;
    /**
     * Together with heightByRow, records for each row which column currently owns its custom
     * height.
     */
    Map<Integer, Integer> columnByRow = new HashMap<Integer, Integer>();
    Map<Integer, Integer> heightByRow = new HashMap<Integer, Integer>();
    ArrayList<DoubleClickActionListener> doubleClickListeners = new ArrayList<DoubleClickActionListener>();
    SBButtonActionListener buttonListener;
    Color borderColor = new Color(22, 104, 142);

    /**
     * Used where the header is placed in a given panel instead of a scroll pane's header. The
     * header is resized after the no-argument setup has run.
     */
    public SBJTable(javax.swing.JPanel panel) {
        this();
        panel.add(getTableHeader());
        getTableHeader().setMinimumSize(new java.awt.Dimension(10, 30));
        getTableHeader().setPreferredSize(new java.awt.Dimension(10, 25));
        getTableHeader().setMaximumSize(new java.awt.Dimension(10000, 30));
    }

    public SBJTable() {
        super();
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        var nheader = getTableHeader();

        nheader.setBorder(BorderFactory.createLineBorder(borderColor, 1));
        nheader.setDefaultRenderer(new SortButtonRenderer());
        nheader.setPreferredSize(new java.awt.Dimension(10, 30));
        nheader.setMinimumSize(new java.awt.Dimension(10, 30));

        nheader.setReorderingAllowed(false);

        setBorder(new LineBorder(Color.LIGHT_GRAY));
        setRowHeight(23);


        addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                var r = rowAtPoint(e.getPoint());
                var c = columnAtPoint(e.getPoint());
                // Over the area outside any cell, the cursor is left as it was.
                if (r != -1 && c != -1) {
                    if (getCellRenderer(r, c) instanceof MultiButtonCell || getCellRenderer(r, c) instanceof ButtonColumn || getCellRenderer(r, c) instanceof EditDeleteButtonCell) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else if (doubleClickListeners.size() > 0) {
                        for (var dcal : doubleClickListeners) {
                            var doubleClickCol = dcal.getColumn();

                            if (c == doubleClickCol && !"".equals(getValueAt(r, c)) && getValueAt(r, c) != null) {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                                return;
                            } else {
                                setCursor(Cursor.getDefaultCursor());
                            }
                        }
                    } else {
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                var table = SBJTable.this;
                var p = e.getPoint();
                if (e.getClickCount() != 2) return; // not a double click
                var row = table.rowAtPoint(p);
                var col = table.columnAtPoint(p);
                // Double-clicks on editable cells are left to the editor.
                if (table.isCellEditable(row, col)) return; // probably editing

                if (doubleClickListeners.size() > 0) {
                    for (var dcal : doubleClickListeners) {
                        var doubleClickCol = dcal.getColumn();

                        // A listener fires when its column matches a row with a non-null,
                        // non-empty value. A negative column makes it fire on a double-click
                        // anywhere, even outside a row. actionPerformed receives null, so
                        // listeners cannot read an event.
                        if (col == doubleClickCol && row != -1 && getValueAt(row, col) != null && !"".equals(getValueAt(row, col))) {
                            dcal.actionPerformed(null);
                        } else if (doubleClickCol < 0) {
                            dcal.actionPerformed(null);
                        }
                    }
                }

            }
        });
    }

    /**
     * Scrolls to the rectangle of the row just past the last one, which JTable places at the
     * table's bottom edge, bringing the end into view. As a Runnable, this can be queued on the
     * event thread.
     */
    public void run() {
        scrollRectToVisible(this.getCellRect(getRowCount(), 0, true));
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // The old and new values always differ, so the event fires on every model change and tells
        // listeners whether the model is still loading.
        if (getModel() instanceof SBAbstractTableModel tableModel) {
            if (tableModel.isBusyLoading()) {
                firePropertyChange("tableBusyLoading", false, true);
            } else {
                firePropertyChange("tableBusyLoading", true, false);
            }
        }
    }

    public void applyPreferredColumnWidths() {
        if (getModel() instanceof SBAbstractTableModel tableModel) {
            if (tableModel == null) return;
            if (tableModel.getPreferredColumnWidths() == null) return;
            // Widths apply only when the array has one entry per current column; otherwise the
            // existing widths stay.
            if (tableModel.getPreferredColumnWidths().length != getColumnCount()) return;
            for (var i = 0; i < getColumnCount(); i++) {
                getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
            }
        } else if (getModel() instanceof SBArticoleTableModel tableModel) {
            if (tableModel == null) return;
            if (tableModel.getPreferredColumnWidths() == null) return;
            if (tableModel.getPreferredColumnWidths().length != getColumnCount()) return;
            for (var i = 0; i < getColumnCount(); i++) {
                getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
            }
        }
    }

    @Override
    public void setModel(TableModel dataModel) {
        // Widths are reapplied each time a model is set.
        super.setModel(dataModel);
        applyPreferredColumnWidths();
    }

    public void onEditClicked() {}

    public void onDeleteClicked() {}

    public void onDataCleared() {}

    public void onViewClicked() {}

    public void onPayOrConvertClicked() {}

    public void onCopyClicked() {}

    public void onDeliveryNoteClicked() {}

    /**
     * Hook for subclasses to flag a row; the base returns false for every row.
     */
    public boolean isAnulat(int row) {
        return false;
    }

    /**
     * When no listener is set, the press is only printed to standard output.
     */
    public void onButtonPressed(int buttonIndex, int row, int x, int y) {
        if (buttonListener != null) buttonListener.onButtonPressed(buttonIndex, row, x, y);
        else System.out.println("button " + buttonIndex + " pushed on row " + row);
    }

    public void onButtonPressed(int buttonIndex, int row) {
        if (buttonListener != null) buttonListener.onButtonPressed(buttonIndex, row);
        else System.out.println("button " + buttonIndex + " pushed on row " + row);
    }

    /**
     * Returns the height stored for a row that has an owning column, or else defaultRowHeight; col
     * is not used.
     */
    public int getCustomRowHeight(int row, int col) {
        if (columnByRow.get(row) != null) {
            return heightByRow.get(row);
        }
        return defaultRowHeight;
    }

    /**
     * Keeps the tallest request per row but lets the owning column shrink it. For row 3: column 1
     * sets 40; column 2 asking for 30 is ignored; column 2 asking for 50 takes over at 50; a later
     * request of 20 from column 2 lowers it to 20.
     */
    public void setCustomRowHeight(int min, int row, int col) {

        if (columnByRow.get(row) == null) {
            columnByRow.put(row, col);
            heightByRow.put(row, min);
            return;
        }

        if (columnByRow.get(row) != col) {
            if (min > heightByRow.get(row)) {
                columnByRow.put(row, col);
                heightByRow.put(row, min);
            }
        }
        if (columnByRow.get(row) == col) {
            heightByRow.put(row, min);
        }
    }

    public void addDoubleClickListener(DoubleClickActionListener doubleClickActionListener) {
        doubleClickListeners.add(doubleClickActionListener);
    }

    public void clearDoubleClickListeners() {
        // Removing the list from itself empties it.
        doubleClickListeners.removeAll(doubleClickListeners);
    }

    public void setSBButtonActionListener(SBButtonActionListener bal) {
        buttonListener = bal;
    }

    /**
     * Both methods default to doing nothing, so a subclass overrides only the variant it uses.
     */
    abstract public static class SBButtonActionListener {
        public void onButtonPressed(int buttonIndex, int row) {}

        public void onButtonPressed(int buttonIndex, int row, int x, int y) {}
    }
}
