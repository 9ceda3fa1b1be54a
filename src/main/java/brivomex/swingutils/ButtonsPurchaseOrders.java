/*
 * Builds a purchase order table column with view, edit, convert, copy and delete icon buttons,
 * extending EditDeleteButtonCell. Each action has a painted renderer button, which only serves
 * tooltips, and a clickable editor twin whose clicks reach actionPerformed. The constructor builds
 * both panels with matching grid positions, passes the two copy buttons through a shared gate, and
 * installs this object as the column's renderer and editor. Tooltips for both sets are rewritten
 * on every render call, so the editor buttons carry the right texts only after the column has been
 * painted once.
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

public class ButtonsPurchaseOrders extends EditDeleteButtonCell {

    /**
     * Three renderer and three editor buttons are added on top of the inherited edit and delete
     * pairs. Only the editor versions have this object as their action listener.
     */
    JButton viewRendererButton, previewButton, convertRendererButton, convertEditorButton, copyRendererButton,
            copyEditorButton;
    /**
     * Starting texts only; getTableCellRendererComponent replaces them with purchase order
     * wording.
     */
    String viewToolTip = "View the record", editToolTip = "Edit the record";

    public ButtonsPurchaseOrders(SBJTable table, int column) {
        super(table, column);

        // The icon path is resolved against the working directory. The styling (20 by 17, no
        // border, focus ring or fill) matches the other buttons, so a row shows as a strip of bare
        // icons.
        viewRendererButton = new JButton(new ImageIcon("./images/buttons/Page_view.png"));
        viewRendererButton.setFocusPainted(false);
        viewRendererButton.setPreferredSize(new Dimension(20, 17));
        viewRendererButton.setToolTipText(viewToolTip);
        viewRendererButton.setOpaque(false);
        viewRendererButton.setBorder(null);
        viewRendererButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        viewRendererButton.setContentAreaFilled(false);

        // Reuses the export icon for the convert action; its tooltip is replaced on each render.
        convertRendererButton = new JButton(new ImageIcon("./images/buttons/Page_export.png"));
        convertRendererButton.setFocusPainted(false);
        convertRendererButton.setPreferredSize(new Dimension(20, 17));
        convertRendererButton.setToolTipText(viewToolTip);
        convertRendererButton.setOpaque(false);
        convertRendererButton.setBorder(null);
        convertRendererButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        convertRendererButton.setContentAreaFilled(false);

        // The copy renderer button uses its own icon and is gated together with its editor twin
        // further down.
        copyRendererButton = new JButton(new ImageIcon("./images/buttons/copy.png"));
        copyRendererButton.setFocusPainted(false);
        copyRendererButton.setPreferredSize(new Dimension(20, 17));
        copyRendererButton.setToolTipText(viewToolTip);
        copyRendererButton.setOpaque(false);
        copyRendererButton.setBorder(null);
        copyRendererButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        copyRendererButton.setContentAreaFilled(false);

        // JTable calls this with a mouse event already translated into the cell's coordinates. The
        // first button whose bounds contain the point supplies the tooltip, and a point between
        // buttons gets an empty text.
        rendererPanel = new JPanel() {

            @Override
            public String getToolTipText(MouseEvent evt) {
                if (rendererEditButton.getBounds().contains(evt.getPoint())) {
                    return rendererEditButton.getToolTipText();
                } else if (rendererDeleteButton.getBounds().contains(evt.getPoint())) {
                    return rendererDeleteButton.getToolTipText();
                } else if (viewRendererButton.getBounds().contains(evt.getPoint())) {
                    return viewRendererButton.getToolTipText();
                } else if (convertRendererButton.getBounds().contains(evt.getPoint())) {
                    return convertRendererButton.getToolTipText();
                } else if (copyRendererButton.getBounds().contains(evt.getPoint())) {
                    return copyRendererButton.getToolTipText();
                }
                return "";
            }
        };
        // Grid columns set the order view 0, edit 1, convert 2, copy 3, delete 4, whatever the
        // order of the add calls. Each button has 1 pixel of space on its left and 2 on its right.
        rendererPanel.setLayout(new GridBagLayout());

        // Replaces the inherited edit icon. editorEditButton gets the same pencil below, so both
        // states look the same.
        rendererEditButton.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        rendererPanel.add(convertRendererButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(copyRendererButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(rendererDeleteButton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(viewRendererButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        rendererPanel.add(rendererEditButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        // Editor twins of view, convert and copy. Each registers this object as its listener so
        // that actionPerformed can tell them apart by source.
        previewButton = new JButton(new ImageIcon("./images/buttons/Page_view.png"));
        previewButton.addActionListener(this);
        previewButton.setFocusPainted(false);
        previewButton.setPreferredSize(new Dimension(20, 17));
        previewButton.setOpaque(false);
        previewButton.setBorder(null);
        previewButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        previewButton.setContentAreaFilled(false);

        convertEditorButton = new JButton(new ImageIcon("./images/buttons/Page_export.png"));
        convertEditorButton.addActionListener(this);
        convertEditorButton.setFocusPainted(false);
        convertEditorButton.setPreferredSize(new Dimension(20, 17));
        convertEditorButton.setOpaque(false);
        convertEditorButton.setBorder(null);
        convertEditorButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        convertEditorButton.setContentAreaFilled(false);

        copyEditorButton = new JButton(new ImageIcon("./images/buttons/copy.png"));
        copyEditorButton.addActionListener(this);
        copyEditorButton.setFocusPainted(false);
        copyEditorButton.setPreferredSize(new Dimension(20, 17));
        copyEditorButton.setOpaque(false);
        copyEditorButton.setBorder(null);
        copyEditorButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        copyEditorButton.setContentAreaFilled(false);

        editorEditButton.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        // Drops the inherited editor layout and re-adds all five buttons at the renderer's grid
        // columns, so a click lands on the button that was drawn there.
        editorPanel.removeAll();
        editorPanel.add(convertEditorButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(copyEditorButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(editorDeleteButton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(previewButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
        editorPanel.add(editorEditButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));

        // Both copy buttons go through the same gate so that the painted and clickable states
        // agree.
        SBSwingUtils.gatePaidFeature(copyRendererButton);
        SBSwingUtils.gatePaidFeature(copyEditorButton);

        // The same object serves as renderer and editor of the column, so both panels share the
        // tooltip fields.
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);
    }

    /**
     * The single rendererPanel is reused for every painted cell, so tooltips and colours are reset
     * on each call. The table parameter hides the inherited table field used by actionPerformed.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        editToolTip = "Edit Purchase Order";
        deleteTooltip = "Delete Purchase Order";
        viewToolTip = "View Purchase Order";

        rendererEditButton.setToolTipText(editToolTip);
        rendererDeleteButton.setToolTipText(deleteTooltip);
        viewRendererButton.setToolTipText(viewToolTip);
        // Convert and copy use literal texts here instead of fields, on both the renderer and the
        // editor side.
        convertRendererButton.setToolTipText("Convert Purchase Order to Bill");
        copyRendererButton.setToolTipText("Copy Purchase Order");

        editorEditButton.setToolTipText(editToolTip);
        editorDeleteButton.setToolTipText(deleteTooltip);
        previewButton.setToolTipText(viewToolTip);
        convertEditorButton.setToolTipText("Convert Purchase Order to Bill");
        copyEditorButton.setToolTipText("Copy Purchase Order");

        // Selected rows use the table's selection colours. Otherwise rows alternate look-and-feel
        // colours, for example row 2 uses Table.evenRowColor and row 3 uses Table.oddRowColor, or
        // fall back to the table's own colours.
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
     * Editing is ended first so the editor panel is removed before a table handler changes the
     * data. Convert goes to onPayOrConvertClicked and copy goes to onCopyClicked.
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
        if (e.getSource().equals(convertEditorButton)) {
            table.onPayOrConvertClicked();
        }
        if (e.getSource().equals(copyEditorButton)) {
            table.onCopyClicked();
        }
    }

    /**
     * Returns the clickable editor view button, which is wired to actionPerformed.
     */
    public JButton getPreviewButton() {
        return previewButton;
    }
}
