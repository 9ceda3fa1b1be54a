/*
 * This renderer uses the same reused-panel layout as IconListRenderer, with a pencil icon in place
 * of the cross and no deletable check. Colours, font and text are reset on every call. The east
 * label gets the pencil on every row except the add-new row and index 1, and only when showEdit is
 * on.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * Suggestion row with an edit button in its rightmost 15 px, and, when add-new is on, the "Add
 * New" row at index 0. Index 1 has no button, as the field never treats it as one.
 */
public class IconListRendererEdit extends JPanel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;

    static final ImageIcon EDIT_ICON = new ImageIcon("./images/buttons/Pencil.png");

    private final boolean addNew;
    private final boolean showEdit;

    private final JLabel textLabel = new JLabel();
    private final JLabel buttonLabel = new JLabel();

    public IconListRendererEdit(boolean addNew, boolean showEdit) {
        this.addNew = addNew;
        this.showEdit = showEdit;
        setLayout(new BorderLayout());
        textLabel.setBorder(new EmptyBorder(1, 2, 1, 2));
        buttonLabel.setPreferredSize(new Dimension(15, 15));
        buttonLabel.setHorizontalAlignment(JLabel.CENTER);
        add(textLabel, BorderLayout.CENTER);
        add(buttonLabel, BorderLayout.EAST);
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Selected rows take the list's selection colours, and other rows take its normal colours,
        // so a recycled panel never keeps the previous row's highlight.
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            textLabel.setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            textLabel.setForeground(list.getForeground());
        }
        textLabel.setFont(list.getFont());
        textLabel.setText(value == null ? "" : value.toString());

        if (addNew && index == 0) {
            // This is the package-visible icon of IconListRenderer, so both renderers show the
            // same add-new picture.
            textLabel.setIcon(IconListRenderer.ADD_NEW_ICON);
            buttonLabel.setIcon(null);
        } else {
            textLabel.setIcon(null);
            // Index 1 is tested even when addNew is off, so the second row has no button in either
            // mode. For example, with showEdit true and addNew false, rows 0, 2 and 3 get the
            // pencil and row 1 does not.
            buttonLabel.setIcon((showEdit && index != 1) ? EDIT_ICON : null);
        }
        return this;
    }
}
