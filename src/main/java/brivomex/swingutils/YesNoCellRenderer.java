/*
 * Renders a fixed "yes" or "no", chosen at construction, in green or red, centred, with a "Sent
 * Via Email" or "Unsent Via Email" tooltip unless that is turned off. The cell value is ignored,
 * so one instance shows the same text in every row it renders.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class YesNoCellRenderer extends JLabel implements TableCellRenderer {
    private final boolean sent;
    private boolean showTooltip = true;

    public YesNoCellRenderer(boolean sent) {
        this.sent = sent;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A fresh padding border of one pixel vertically and two horizontally is set on each call.
        setBorder(new EmptyBorder(1, 2, 1, 2));

        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else if ((UIManager.get("Table.evenRowColor") instanceof Color) && (UIManager.get("Table.evenRowColor") instanceof Color)) {
            var rc = ((row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor"));
            setForeground(rc);
            setBackground(rc);
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        setText(sent ? "yes" : "no");
        setForeground(sent ? new Color(7, 157, 70) : Color.red);
        if (showTooltip) {
            setToolTipText(sent ? "Sent Via Email" : "Unsent Via Email");
        }
        // Without opaque, the background color would not be painted.
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
        return this;
    }

    public boolean isShowTooltip() {
        return showTooltip;
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }
}
