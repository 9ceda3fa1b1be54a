/*
 * One JTextPane is reused for every cell: each call refills it with the cell's text, font and
 * colours and returns the same pane, which the table paints before the next call overwrites it.
 * Foregrounds come from the two named styles made in the constructor. Backgrounds come from the
 * table or from the look and feel.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Renders text over several wrapped lines in a text pane. The pane carries two paragraph styles,
 * "selected" and "notselected", which subclasses can recolour. SBTableUtilities sizes the rows
 * to the height the wrapped text needs.
 */
public class MultiLineCellRenderer implements TableCellRenderer {

    protected SBJTable table;
    protected JTextPane textPane = new JTextPane();
    /**
     * These hold the cell of the most recent call. Both are -1 before the first render.
     */
    protected int currentRow = -1;
    protected int currentColumn = -1;

    public MultiLineCellRenderer(SBJTable t) {
        table = t;
        // Two pixels above and below and five at each side keep wrapped text off the grid lines.
        // These insets count in the preferred height that row sizing reads.
        textPane.setBorder(new EmptyBorder(2, 5, 2, 5));
        textPane.setOpaque(true);

        Style selected = textPane.addStyle("selected", null);
        StyleConstants.setForeground(selected, t.getSelectionForeground());
        Style notSelected = textPane.addStyle("notselected", null);
        StyleConstants.setForeground(notSelected, t.getForeground());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        String text = value == null ? "" : value.toString();
        textPane.setText(text);
        textPane.setFont(table.getFont());
        textPane.setToolTipText(text.isEmpty() ? null : text);
        currentRow = row;
        currentColumn = column;

        if (isSelected) {
            // The style is applied after setText, because setText replaces the document's content.
            // Passing true replaces all attributes left from the previous cell.
            textPane.getStyledDocument().setParagraphAttributes(0, text.length(), textPane.getStyle("selected"), true);
            textPane.setBackground(table.getSelectionBackground());
        } else {
            textPane.getStyledDocument().setParagraphAttributes(0, text.length(), textPane.getStyle("notselected"), true);
            // Rows are striped only when the look and feel defines both colours as Color objects.
            // Rows 0, 2 and 4 get the even colour; otherwise the table background is used.
            if (UIManager.get("Table.evenRowColor") instanceof Color
                    && UIManager.get("Table.oddRowColor") instanceof Color) {
                textPane.setBackground(row % 2 == 0 ? (Color) UIManager.get("Table.evenRowColor")
                        : (Color) UIManager.get("Table.oddRowColor"));
            } else {
                textPane.setBackground(table.getBackground());
            }
        }
        return textPane;
    }
}
