package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that paints each column title as a button with the sort direction of the
 * selected column. State per view column: NONE (0), DOWN (1, ascending) or UP (2, descending).
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer {

    public static final int NONE = 0;
    public static final int DOWN = 1;
    public static final int UP = 2;

    /**
     * -1 means no column is pressed.
     */
    int pushedColumn = -1;
    /**
     * Keyed by view column. It holds at most one entry, because setSelectedColumn clears the map
     * before putting.
     */
    HashMap<Integer, Integer> state = new HashMap<Integer, Integer>();
    Color headerBackground = new Color(232, 241, 246);
    Color pressedBackground = new Color(200, 222, 234);
    Color borderColor = new Color(22, 104, 142);
    /**
     * Paths are resolved against the working directory.
     */
    ImageIcon downIcon = new ImageIcon("./images/buttons/adown.png");
    ImageIcon upIcon = new ImageIcon("./images/buttons/aup.png");

    public SortButtonRenderer() {
        setMargin(new java.awt.Insets(0, 0, 0, 0));
        setHorizontalTextPosition(SwingConstants.LEFT);
        setFocusPainted(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        setText(value == null ? "" : value.toString());
        setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD));
        // Only the bottom and right edges are drawn, so neighbouring headers share one line.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, borderColor));
        setBackground(column == pushedColumn ? pressedBackground : headerBackground);
        switch (getState(column)) {
            case DOWN:
                setIcon(downIcon);
                break;
            case UP:
                setIcon(upIcon);
                break;
            default:
                setIcon(null);
        }
        return this;
    }

    public void setPressedColumn(int col) {
        pushedColumn = col;
    }

    /**
     * Clicking the sorted column again flips its direction; any other column starts ascending and
     * the others lose their state. -1 clears every column.
     */
    public void setSelectedColumn(int col) {
        if (col < 0) {
            state.clear();
            return;
        }
        // Read before the clear so this column's previous direction survives it. For example,
        // column 3 goes DOWN, then UP, then DOWN again on repeated clicks.
        Integer current = state.get(col);
        state.clear();
        if (current != null && current == DOWN) {
            state.put(col, UP);
        } else {
            state.put(col, DOWN);
        }
    }

    public int getState(int col) {
        Integer current = state.get(col);
        // Columns without an entry report NONE.
        return current == null ? NONE : current;
    }
}
