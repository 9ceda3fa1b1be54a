/*
 * Fills one table column with view, edit, copy and delete icon buttons, adding view and copy to
 * the edit and delete buttons inherited from EditDeleteButtonCell. The renderer set is only
 * painted into each row, while the editor set, whose buttons report to this object, sits in the
 * cell being edited. A click stops editing and then calls the matching handler on the SBJTable.
 * The constructor's order matters: the inherited buttons and panels exist only after super, the
 * tooltips are set once every button exists, and the column is bound to this object last.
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

import brivomex.util.SBSwingUtils;

/**
 * Action column for credit notes: view, edit, copy and delete icons in one cell, the same set in
 * the renderer and the editor.
 */
public class ButtonsCreditNotes extends EditDeleteButtonCell {

    /**
     * The renderer buttons are only painted and get no listener; the preview and copy editor
     * buttons are the ones that receive clicks.
     */
    JButton viewRendererButton, previewButton, copyRendererButton, copyEditorButton;
    String viewToolTip = "View Credit Note";

    public ButtonsCreditNotes(SBJTable table, int column) {
        super(table, column);
        editTooltip = "Edit Credit Note";
        deleteTooltip = "Delete Credit Note";

        viewRendererButton = createButton("./images/buttons/Page_view.png");
        copyRendererButton = createButton("./images/buttons/copy.png");

        // Buttons drawn by a renderer are not live components, so the panel answers tooltip
        // requests itself. The table passes the mouse event with its point in cell coordinates,
        // and that point is tested against each button's bounds in turn. The first hit gives the
        // tip, and a point outside all four gives an empty string.
        rendererPanel = new JPanel() {

            @Override
            public String getToolTipText(MouseEvent evt) {
                if (rendererEditButton.getBounds().contains(evt.getPoint())) {
                    return rendererEditButton.getToolTipText();
                } else if (rendererDeleteButton.getBounds().contains(evt.getPoint())) {
                    return rendererDeleteButton.getToolTipText();
                } else if (viewRendererButton.getBounds().contains(evt.getPoint())) {
                    return viewRendererButton.getToolTipText();
                } else if (copyRendererButton.getBounds().contains(evt.getPoint())) {
                    return copyRendererButton.getToolTipText();
                }
                return "";
            }
        };
        rendererPanel.setLayout(new GridBagLayout());
        // Replaces the inherited edit icon; the editor edit button gets the same icon further down
        // so both sets look alike.
        rendererEditButton.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        // Grid columns: view 0, edit 1, copy 2, delete 3
        rendererPanel.add(viewRendererButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(rendererEditButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(copyRendererButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(rendererDeleteButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        // Editor buttons are registered with this object, so actionPerformed can tell them apart
        // by event source.
        previewButton = createButton("./images/buttons/Page_view.png");
        previewButton.addActionListener(this);
        copyEditorButton = createButton("./images/buttons/copy.png");
        copyEditorButton.addActionListener(this);

        editorEditButton.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        // Clears what the superclass put into the editor panel so the four buttons can be added in
        // the same grid order as the renderer.
        editorPanel.removeAll();
        editorPanel.add(previewButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(editorEditButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(copyEditorButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(editorDeleteButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        // Tooltips are set only now, after editTooltip and deleteTooltip were overwritten above
        // and every button exists.
        rendererEditButton.setToolTipText(editTooltip);
        rendererDeleteButton.setToolTipText(deleteTooltip);
        viewRendererButton.setToolTipText(viewToolTip);
        copyRendererButton.setToolTipText("Copy Credit Note");
        editorEditButton.setToolTipText(editTooltip);
        editorDeleteButton.setToolTipText(deleteTooltip);
        previewButton.setToolTipText(viewToolTip);
        copyEditorButton.setToolTipText("Copy Credit Note");

        // Copy is a paid feature; both copies are gated so the painted and clickable icons match.
        SBSwingUtils.gatePaidFeature(copyRendererButton);
        SBSwingUtils.gatePaidFeature(copyEditorButton);

        // Binds this object as both renderer and editor of the column, replacing whatever the
        // column had, so rows paint the four-button panel and a click in a cell opens the editor
        // panel.
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);
    }

    /**
     * Shared factory for the extra buttons: a 20 by 17 preferred size, no border, no filled
     * content area and no focus ring, so only the icon shows, with a hand cursor.
     */
    private JButton createButton(String iconPath) {
        JButton button = new JButton(new ImageIcon(iconPath));
        button.setFocusPainted(false);
        button.setPreferredSize(new Dimension(20, 17));
        button.setOpaque(false);
        button.setBorder(null);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setContentAreaFilled(false);
        return button;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Selected rows take the table's selection colours. Otherwise, when UIManager holds a
        // Color for Table.evenRowColor, even rows 0, 2, 4 use that colour and odd rows 1, 3 use
        // Table.oddRowColor. Failing both, the table's own colours are used.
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
     * Edit, delete, view and copy go to onEditClicked, onDeleteClicked, onViewClicked and
     * onCopyClicked, as in the other action columns.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Editing is stopped first, so the cell shows the renderer again before the handler runs.
        // The source checks that follow are independent, and since the four buttons are distinct
        // objects at most one handler is called.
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
        if (e.getSource().equals(copyEditorButton)) {
            table.onCopyClicked();
        }
    }

    /**
     * Returns the editor's view button, the one that takes clicks, not the painted renderer copy.
     */
    public JButton getPreviewButton() {
        return previewButton;
    }
}
