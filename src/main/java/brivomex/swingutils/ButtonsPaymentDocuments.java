/*
 * Builds one table column that shows view, edit, export and delete icon buttons for a payment
 * document row, on top of EditDeleteButtonCell. A JTable only stamps the image of the renderer
 * panel, so those buttons cannot be clicked. Clicks go to a parallel set of editor buttons whose
 * listener is actionPerformed. The constructor builds both panels and then installs this one
 * object as both the renderer and the editor of the column. Every render call resets the tooltips
 * of both sets, so the editor buttons get their texts only after a cell of the column has been
 * painted.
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

public class ButtonsPaymentDocuments extends EditDeleteButtonCell {

    /**
     * The renderer buttons only paint and carry tooltips. The preview and export editor buttons
     * are the clickable ones, registered with this listener below.
     */
    JButton viewRendererButton, previewButton, exportRendererButton, exportEditorButton;
    /**
     * Placeholder texts used while the constructor builds the buttons;
     * getTableCellRendererComponent replaces both with payment-document wording on every call.
     */
    String viewToolTip = "View the record", editToolTip = "Edit the record";

    public ButtonsPaymentDocuments(SBJTable table, int column) {
        super(table, column);

        // Image paths resolve against the working directory of the process, not the classpath.
        viewRendererButton = new JButton(new ImageIcon("./images/buttons/Page_view.png"));
        // Flat styling: no focus ring, border, opaque fill or content area, so only the icon shows
        // over the panel's row colour. The 20 by 17 preferred size is kept because the grid
        // constraints below use fill NONE.
        viewRendererButton.setFocusPainted(false);
        viewRendererButton.setPreferredSize(new Dimension(20, 17));
        viewRendererButton.setToolTipText(viewToolTip);
        viewRendererButton.setOpaque(false);
        viewRendererButton.setBorder(null);
        viewRendererButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        viewRendererButton.setContentAreaFilled(false);

        exportRendererButton = new JButton(new ImageIcon("./images/buttons/Page_export.png"));
        exportRendererButton.setFocusPainted(false);
        exportRendererButton.setPreferredSize(new Dimension(20, 17));
        exportRendererButton.setToolTipText(viewToolTip);
        exportRendererButton.setOpaque(false);
        exportRendererButton.setBorder(null);
        exportRendererButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exportRendererButton.setContentAreaFilled(false);

        // The replacement panel answers tooltip requests itself. JTable passes the renderer a
        // mouse event translated into the cell's coordinates, and the first child button whose
        // bounds contain that point supplies the text. A point in the inset gaps between buttons
        // yields an empty text.
        rendererPanel = new JPanel() {

            @Override
            public String getToolTipText(MouseEvent evt) {
                if (rendererEditButton.getBounds().contains(evt.getPoint())) {
                    return rendererEditButton.getToolTipText();
                } else if (rendererDeleteButton.getBounds().contains(evt.getPoint())) {
                    return rendererDeleteButton.getToolTipText();
                } else if (viewRendererButton.getBounds().contains(evt.getPoint())) {
                    return viewRendererButton.getToolTipText();
                } else if (exportRendererButton.getBounds().contains(evt.getPoint())) {
                    return exportRendererButton.getToolTipText();
                }
                return "";
            }
        };
        // Grid columns, not the order of the add calls, fix the visual order: view 0, edit 1,
        // export 3, delete 4. Column 2 holds nothing, so it takes no width. Each button gets 1
        // pixel of space on its left and 2 on its right.
        rendererPanel.setLayout(new GridBagLayout());
        // Replaces the edit icon inherited from the base cell; the editor twin gets the same icon
        // further down, so the painted and clickable versions look alike.
        rendererEditButton.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        rendererPanel.add(exportRendererButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(rendererDeleteButton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(viewRendererButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(rendererEditButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        // Editor twin of the view button. Unlike the renderer copy it has this object as its
        // action listener, so a click in a cell being edited reaches actionPerformed.
        previewButton = new JButton(new ImageIcon("./images/buttons/Page_view.png"));
        previewButton.addActionListener(this);
        previewButton.setFocusPainted(false);
        previewButton.setPreferredSize(new Dimension(20, 17));
        previewButton.setOpaque(false);
        previewButton.setBorder(null);
        previewButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        previewButton.setContentAreaFilled(false);

        exportEditorButton = new JButton(new ImageIcon("./images/buttons/Page_export.png"));
        exportEditorButton.addActionListener(this);
        exportEditorButton.setFocusPainted(false);
        exportEditorButton.setPreferredSize(new Dimension(20, 17));
        exportEditorButton.setOpaque(false);
        exportEditorButton.setBorder(null);
        exportEditorButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exportEditorButton.setContentAreaFilled(false);

        editorEditButton.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        // The inherited editor layout is cleared and rebuilt at the same grid columns as the
        // renderer, so each clickable button sits exactly where its painted twin appeared.
        editorPanel.removeAll();
        editorPanel.add(exportEditorButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(editorDeleteButton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(previewButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(editorEditButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        // Both export buttons, painted and clickable, go through the same gate so that the two
        // states of the cell match.
        SBSwingUtils.gatePaidFeature(exportRendererButton);
        SBSwingUtils.gatePaidFeature(exportEditorButton);

        // One instance is both renderer and editor of the column, so the panels and tooltip fields
        // above are shared by both roles.
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        editToolTip = "Edit Payment Document";
        deleteTooltip = "Delete Payment Document";
        viewToolTip = "View Payment Document";

        rendererEditButton.setToolTipText(editToolTip);
        rendererDeleteButton.setToolTipText(deleteTooltip);
        viewRendererButton.setToolTipText(viewToolTip);
        exportRendererButton.setToolTipText("Covert to Payment");

        editorEditButton.setToolTipText(editToolTip);
        editorDeleteButton.setToolTipText(deleteTooltip);
        previewButton.setToolTipText(viewToolTip);

        // Selection colours take priority. Otherwise rows alternate between the look-and-feel
        // colours, for example row 4 uses Table.evenRowColor and row 7 uses Table.oddRowColor. The
        // table's own colours are used when the look and feel has no such key. The table parameter
        // here hides the inherited table field that actionPerformed uses.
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
     * Editing is stopped first so the table leaves edit mode before a handler changes its rows.
     * Each editor button is then routed to one table hook: edit to onEditClicked, delete to
     * onDeleteClicked, preview to onViewClicked, export to onCopyClicked.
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
        if (e.getSource().equals(exportEditorButton)) {
            table.onCopyClicked();
        }
    }

    /**
     * Returns the clickable editor view button that is wired to actionPerformed, not its painted
     * renderer twin.
     */
    public JButton getPreviewButton() {
        return previewButton;
    }
}
