/*
 * Renders one table cell as a text label and picks the format from the runtime type of the value:
 * Doubles as amounts, the various dates with their own formats, and any other value through
 * toString. Numbers are right-aligned and everything else is centred. A flag turns the cell into
 * an additional-burden cell, with an explanatory HTML tooltip and a light yellow background, and a
 * non-empty custom tooltip overrides the tooltip in every case. The single label instance is
 * reused for each cell, so text, tooltip, font and colours are all set on every call.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import brivomex.Common;

public class CellLabel extends DefaultTableCellRenderer {

    /**
     * Set only through the two-argument constructor. It changes both the tooltip and the
     * background of unselected rows.
     */
    boolean additionalBurden = false;
    String customToolTip = "";

    public CellLabel() {
    }

    /**
     * special turns on the additional-burden tooltip and background; a non-empty tooltip replaces
     * any computed tooltip.
     */
    public CellLabel(boolean special, String tooltip) {
        additionalBurden = special;
        customToolTip = tooltip;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Default text for any type; line breaks become commas, so "a\nb" shows as "a,b".
        String text = value == null ? "" : value.toString().replace("\n", ",");
        // Only Double gets amount formatting, with 2 passed to Common.formatAmount. BigDecimal and
        // Integer keep their toString text but are still right-aligned below. The first Date
        // branch excludes SBDateTime and SBDate so each of them reaches its own format.
        if (value != null && value.getClass() == Double.class) {
            text = Common.formatAmount(((Double) value).doubleValue(), 2);
        } else if (value instanceof Date && !(value instanceof SBDateTime) &&
                !(value instanceof SBDate)) {
            text = Common.monthDayYearFormat.format(value);
        } else if (value instanceof SBDateTime) {
            text = Common.dateTimeFormat2.format(value);
        } else if (value instanceof SBDate) {
            // An SBDate for which isLinie is true shows as a dash instead of a date.
            if(((SBDate)value).isLinie()) {
                text = "-";
            }
            else {
                text = Common.monthDayYearFormat.format(value);
            }
        }
        // Right-aligns the numeric types so their digits line up; all other values are centred.
        if ((value instanceof Double) || (value instanceof Integer) ||
                (value instanceof BigDecimal)) {
            setHorizontalAlignment(RIGHT);
        }
        else {
            setHorizontalAlignment(CENTER);
        }
        // Gives a 5 pixel left and right margin so text does not touch the cell edges.
        setBorder(new EmptyBorder(0, 5, 0, 5));
        setText(text);
        // With the flag, the tooltip embeds the cell text in an HTML explanation; otherwise the
        // tooltip repeats the text.
        setToolTipText(additionalBurden ?
                "<html>" + text + " is an additional burden to a tax being already levied, such as the Service Tax.<br>"
                + "It is preset in Sleek Bill and only the percentage can be changed.</html>" : text);
        if(!customToolTip.isEmpty()) {
            setToolTipText(customToolTip);
        }
        setFont(table.getFont());
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            // Unselected rows alternate look-and-feel colours by row parity when the look and feel
            // supplies them, for example row 0 uses evenRowColor. Otherwise the table background
            // is used.
            if (UIManager.get("Table.evenRowColor") instanceof Color
                    && UIManager.get("Table.evenRowColor") instanceof Color) {
                Color rc = row % 2 == 0 ?
                        (Color) UIManager.get("Table.evenRowColor") :
                        (Color) UIManager.get("Table.oddRowColor");
                // Additional-burden cells replace the alternating colour with a fixed light
                // yellow, but only in this branch; selected rows and the fallback branch ignore
                // the flag.
                setBackground(additionalBurden ? new Color(255, 254, 211) : rc);
            } else {
                setBackground(table.getBackground());
            }
        }
        return this;
    }
}
