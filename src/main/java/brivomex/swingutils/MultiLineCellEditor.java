/*
 * Loads the cell's text into a JTextPane styled like the selected row, records the row and column
 * being edited, and returns the pane's text when editing ends.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import java.awt.event.MouseEvent;

/**
 * Edits multi-line text in a text pane. Editing starts on a double click; the pane has the same
 * "selected" and "notselected" paragraph styles as MultiLineCellRenderer. Listeners read the
 * edited row from getRow and the text from getCellEditorValue.
 */
public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor {

    protected SBJTable table;
    protected JTextPane textPane = new JTextPane();
    /**
     * Both stay -1 until the first edit.
     */
    protected int row = -1;
    protected int column = -1;

    public MultiLineCellEditor(SBJTable t) {
        table = t;
        textPane.setBorder(new EmptyBorder(2, 5, 2, 5));
        Style selected = textPane.addStyle("selected", null);
        // Style colours are copied from the table once here; later changes to the table's colours
        // do not reach them.
        StyleConstants.setForeground(selected, t.getSelectionForeground());
        Style notSelected = textPane.addStyle("notselected", null);
        StyleConstants.setForeground(notSelected, t.getForeground());
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // Mouse events need two or more clicks; any other event, such as a key press, starts
        // editing at once.
        if (e instanceof MouseEvent) {
            return ((MouseEvent) e).getClickCount() >= 2;
        }
        return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.row = row;
        this.column = column;
        // A null value edits as empty text.
        String text = value == null ? "" : value.toString();
        textPane.setText(text);
        textPane.setFont(table.getFont());
        textPane.setBackground(table.getSelectionBackground());
        // Applies the "selected" style to the whole text, replacing other paragraph attributes, so
        // the text colour matches the selection background set above.
        textPane.getStyledDocument().setParagraphAttributes(0, text.length(), textPane.getStyle("selected"), true);
        return textPane;
    }

    @Override
    public Object getCellEditorValue() {
        return textPane.getText();
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
