/*
 * Paints every cell of its column as a centred, opaque label that shows one fixed number with a
 * longer text as tooltip, ignoring the cell's own value. One label instance is reconfigured and
 * returned for each cell, so the setters change what every cell of the column shows on the next
 * repaint.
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

public class InvoiceNumberCellRenderer extends JLabel implements TableCellRenderer {

    private String number;
    private String fullNumber;

    public InvoiceNumberCellRenderer(String number, String fullNumber) {
        super();

        this.number = number;
        this.fullNumber = fullNumber;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        this.setBorder(new EmptyBorder(1, 2, 1, 2));

        // Background follows selection first, then the look-and-feel's alternating row colours
        // when both keys hold a Color, then the table's colours.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            if (UIManager.get("Table.evenRowColor") instanceof Color
                    && UIManager.get("Table.oddRowColor") instanceof Color) {
                Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager
                        .get("Table.oddRowColor");

                setForeground(rc);
                setBackground(rc);
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
        }

        setText(number);
        // Foreground is forced to black after the colour choice above, so the chosen foreground
        // never reaches the text, even on selected rows.
        setForeground(Color.black);

        setToolTipText(fullNumber);

        // JLabel is not opaque by default; without this the chosen background would not be
        // painted.
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);

        return this;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

}
