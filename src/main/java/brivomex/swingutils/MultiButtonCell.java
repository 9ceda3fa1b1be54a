/*
 * Each icon path yields two buttons with the same index: a painted renderer copy and a live editor
 * copy wired to this object. Clicking a cell opens the editor, which records the row. The click
 * then stops editing and reports the button index, that row and a point to the table.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Several icon buttons in one cell. A click reports the button's index, the row and the click
 * point in table coordinates through SBJTable.onButtonPressed.
 */
public class MultiButtonCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

    SBJTable table;
    JPanel rendererPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
    JPanel editorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
    JButton[] editorButtons;
    /**
     * Row of the cell in the editor, set each time an editor is handed out; -1 before the first
     * one.
     */
    int editingRow = -1;

    public MultiButtonCell(SBJTable table, int column, String[] iconPaths) {
        this.table = table;
        editorButtons = new JButton[iconPaths.length];
        for (int i = 0; i < iconPaths.length; i++) {
            // Renderer buttons get no listener, since a renderer is only painted; the editor copy
            // at the same index takes the click.
            rendererPanel.add(createButton(iconPaths[i]));
            editorButtons[i] = createButton(iconPaths[i]);
            editorButtons[i].addActionListener(this);
            editorPanel.add(editorButtons[i]);
        }
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);
    }

    private JButton createButton(String iconPath) {
        JButton button = new JButton(new ImageIcon(iconPath));
        button.setFocusPainted(false);
        button.setOpaque(false);
        button.setBorder(null);
        button.setContentAreaFilled(false);
        return button;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        rendererPanel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return rendererPanel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editingRow = row;
        editorPanel.setBackground(table.getSelectionBackground());
        return editorPanel;
    }

    @Override
    public Object getCellEditorValue() {
        return "";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < editorButtons.length; i++) {
            if (e.getSource() == editorButtons[i]) {
                // The point is taken while the editor is still in the table
                JButton button = editorButtons[i];
                // Converts the button's bottom-left corner to table coordinates, so the reported
                // point lies just under the clicked icon.
                java.awt.Point p = javax.swing.SwingUtilities.convertPoint(button, 0, button.getHeight(), table);
                fireEditingStopped();
                // The index follows the order of iconPaths: the second icon reports 0-based index
                // 1.
                table.onButtonPressed(i, editingRow, p.x, p.y);
                return;
            }
        }
        // A source that is none of the editor buttons only ends editing.
        fireEditingStopped();
    }
}
