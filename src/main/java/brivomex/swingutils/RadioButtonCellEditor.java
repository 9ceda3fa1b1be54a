/*
 * Edits a Boolean table cell with a radio button. Each edit builds a new JRadioButton colored like
 * its row. Clicking it calls fireEditingStopped, after which the table reads getCellEditorValue to
 * store the result. The special flag replaces the alternating row color with one fixed color.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public class RadioButtonCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor
{
    JRadioButton radioButton;
    boolean value;
    protected EventListenerList listeners = new EventListenerList();
    protected ChangeEvent changeEvent = new ChangeEvent(this);
    private boolean special = false;

    public RadioButtonCellEditor()
    {

    }

    public RadioButtonCellEditor(boolean special)
    {
        this.special = special;
    }

    /**
     * The result is true whatever the cell held: a false value is returned negated, a true one as
     * it is.
     */
    public Object getCellEditorValue()
    {
        if (!value)
        {
            return new Boolean(!value);
        }
        return value;
    }

    public void actionPerformed(ActionEvent e)
    {
        fireEditingStopped();
    }

    public java.awt.Component getTableCellEditorComponent(javax.swing.JTable table, Object value, boolean isSelected, int row, int column)
    {
        // A fresh button per edit, with this editor as its only listener, so a click on it ends
        // exactly this edit.
        radioButton = new JRadioButton();
         radioButton.setBorder(new EmptyBorder(1, 2, 1, 2));
        radioButton.setBorderPainted(true);
        radioButton.setHorizontalAlignment(SwingConstants.RIGHT);

        radioButton.setBackground(java.awt.Color.WHITE);

        radioButton.addActionListener(this);
        // The cell value must be a non-null Boolean; otherwise the cast or the unboxing throws.
        this.value = (Boolean) value;

        if(isSelected)
        {
            radioButton.setForeground(table.getSelectionForeground());
            radioButton.setBackground(table.getSelectionBackground());
        }
        else if(UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.evenRowColor") instanceof Color)
        {
            Color rc = row%2 == 0? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
            radioButton.setForeground(special?new Color(255,254,211):rc);
            radioButton.setBackground(special?new Color(255,254,211):rc);
        }
        else
        {
            radioButton.setForeground(table.getForeground());
            radioButton.setBackground(table.getBackground());
        }
        
        return radioButton;
    }
}
