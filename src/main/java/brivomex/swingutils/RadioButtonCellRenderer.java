/*
 * Draws a Boolean cell as a set or cleared radio button, reusing this one component for every
 * cell. Colors follow the table's selection, the alternating UIManager row colors, or else the
 * table's own colors. The special flag swaps the row stripe for one fixed color.
 */
package brivomex.swingutils;

import java.awt.Color;

import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class RadioButtonCellRenderer extends JRadioButton implements TableCellRenderer
{
    boolean special = false;

    public RadioButtonCellRenderer()
    {
    }

    public RadioButtonCellRenderer(boolean special)
    {
        this.special = special;
    }

    public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The value must be a non-null Boolean; otherwise the cast or the unboxing throws.
        setSelected((Boolean) value);
        setHorizontalAlignment(RIGHT);
        setBorderPainted(true);
        setBorder(new EmptyBorder(1, 2, 1, 2));

        if(isSelected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else if(UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.evenRowColor") instanceof Color)
        {
            Color rc = row%2 == 0? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
            setForeground(special?new Color(255,254,211):rc);
            setBackground(special?new Color(255,254,211):rc);
        }
        else
        {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        return this;
    }
}
