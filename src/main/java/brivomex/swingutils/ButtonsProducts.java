/*
 * Builds a product table column with edit, view and delete icon buttons, extending
 * EditDeleteButtonCell. The renderer panel only paints the buttons and answers tooltip requests.
 * The editor panel holds the live buttons, whose clicks reach actionPerformed. The constructor
 * builds both panels and installs this object as the renderer and editor of the given column.
 * Every render call refreshes the tooltips of both sets.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

public class ButtonsProducts extends EditDeleteButtonCell {

    /**
     * The renderer button only paints; previewButton is the clickable twin, registered with this
     * listener.
     */
    JButton viewRendererButton, previewButton;
    /**
     * Initial text only; every render call overwrites it with product wording.
     */
    String viewToolTip = "View the record";

    public ButtonsProducts(SBJTable table, int column) {
        super(table, column);

        // Uses the same flat styling as the inherited buttons: a 20 by 17 icon with no border,
        // focus ring or fill, so the row colour shows through.
        viewRendererButton = new JButton(new ImageIcon("./images/buttons/Box_view.png"));
        viewRendererButton.setFocusPainted(false);
        viewRendererButton.setPreferredSize(new Dimension(20, 17));
        viewRendererButton.setToolTipText(viewToolTip);
        viewRendererButton.setOpaque(false);
        viewRendererButton.setBorder(null);
        viewRendererButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        viewRendererButton.setContentAreaFilled(false);

        // JTable hands this panel a mouse event translated into the cell's coordinates; the first
        // child button whose bounds contain the point supplies the tooltip text, and gaps between
        // buttons give an empty text.
        rendererPanel = new JPanel() {

            @Override
            public String getToolTipText(MouseEvent evt) {
                if (rendererEditButton.getBounds().contains(evt.getPoint())) {
                    return rendererEditButton.getToolTipText();
                } else if (rendererDeleteButton.getBounds().contains(evt.getPoint())) {
                    return rendererDeleteButton.getToolTipText();
                } else if (viewRendererButton.getBounds().contains(evt.getPoint())) {
                    return viewRendererButton.getToolTipText();
                }
                return "";
            }
        };
        // The visual order is edit 0, view 1, delete 2. The edit button takes 2 pixels on its left
        // and 1 on its right, and the other buttons take 1 on the left and 2 on the right.
        rendererPanel.setLayout(new GridBagLayout());
        rendererPanel.add(rendererDeleteButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(rendererEditButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
        rendererPanel.add(viewRendererButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        // Clickable twin of the view button; this object is its action listener.
        previewButton = new JButton(new ImageIcon("./images/buttons/Box_view.png"));
        previewButton.addActionListener(this);
        previewButton.setFocusPainted(false);
        previewButton.setPreferredSize(new Dimension(20, 17));
        previewButton.setOpaque(false);
        previewButton.setBorder(null);
        previewButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        previewButton.setContentAreaFilled(false);

        // Clears the inherited editor arrangement and repeats the renderer's grid columns and
        // insets, so clickable buttons land where their painted twins were shown.
        editorPanel.removeAll();
        editorPanel.add(editorDeleteButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(editorEditButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
        editorPanel.add(previewButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        // A single instance acts as both renderer and editor, so both panels share the tooltip
        // fields.
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);
    }

    /**
     * The same rendererPanel is returned for every painted cell, so its colours are set on every
     * call. The editTooltip written here is a different field from any edit text declared in this
     * class.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        editTooltip = "Edit Product";
        deleteTooltip = "Delete Product";
        viewToolTip = "View Product";

        rendererEditButton.setToolTipText(editTooltip);
        rendererDeleteButton.setToolTipText(deleteTooltip);
        viewRendererButton.setToolTipText(viewToolTip);

        editorEditButton.setToolTipText(editTooltip);
        editorDeleteButton.setToolTipText(deleteTooltip);
        previewButton.setToolTipText(viewToolTip);

        // Selection wins, then alternating look-and-feel row colours, where row 0 is even and row
        // 1 is odd, then the table's plain colours.
        if (isSelected) {
            rendererPanel.setForeground(table.getSelectionForeground());
            rendererPanel.setBackground(table.getSelectionBackground());
        } else if (UIManager.get("Table.evenRowColor") instanceof Color
                && UIManager.get("Table.evenRowColor") instanceof Color) {
            Color rc = row % 2 == 0 ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
            rendererPanel.setForeground(rc);
            rendererPanel.setBackground(rc);
        } else {
            rendererPanel.setForeground(table.getForeground());
            rendererPanel.setBackground(table.getBackground());
        }
        return rendererPanel;
    }

    /**
     * Stops editing before dispatching so the table can refresh rows safely. Edit, delete and view
     * are mapped to onEditClicked, onDeleteClicked and onViewClicked.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
        if (e.getSource().equals(editorEditButton)) {
            table.onEditClicked();
        }
        if (e.getSource().equals(editorDeleteButton)) {
            table.onDeleteClicked();
        }
        if (e.getSource().equals(previewButton)) {
            table.onViewClicked();
        }
    }

    /**
     * Gives access to the clickable editor view button, not the painted renderer one.
     */
    public JButton getPreviewButton() {
        return previewButton;
    }
}
