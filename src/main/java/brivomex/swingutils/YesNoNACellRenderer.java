/*
 * Renders a fixed text given at construction, with its color and tooltip chosen from that text;
 * the cell value is ignored. The background follows the selection, the alternating row colors or
 * the table, as in YesNoCellRenderer.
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

public class YesNoNACellRenderer extends JLabel implements TableCellRenderer {
    private final String text;

    public YesNoNACellRenderer(String text) {
        this.text = text;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setBorder(new EmptyBorder(1, 2, 1, 2));

        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else if ((UIManager.get("Table.evenRowColor") instanceof Color) && (UIManager.get("Table.evenRowColor") instanceof Color)) {
            // Even rows (0, 2, ...) take Table.evenRowColor. The row color is also set as the
            // foreground and then overwritten by the text's color below.
            var rc = ((row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor"));
            setForeground(rc);
            setBackground(rc);
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        setText(text);
        // Matching is exact and case-sensitive. Null or "N/A" is black, and "Yes" is green.
        // Anything else, including "yes" or "No", is red with the "Not invoiced" tooltip.
        if (text == null || "N/A".equals(text)) {
            setForeground(Color.BLACK);
            setToolTipText("Not Applicable");
        } else if ("Yes".equals(text)) {
            setForeground(new Color(7, 157, 70));
            setToolTipText("Invoiced");

        } else {
            setForeground(Color.RED);
            setToolTipText("Not invoiced");

        }
        // Without opaque, the background color would not be painted.
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
        return this;
    }
}
