/*
 * A single panel is reused for every row. The text label fills the centre and a 15 by 15 button
 * label sits at the east edge. Each call resets both labels' icons and colours, so nothing carries
 * over from the row painted before. The east label is only a picture: the text area's mouse
 * listener decides on a delete by testing how far the click lies from the list's right edge.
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
 * Suggestion row with an optional delete button in its rightmost 15 px, and, when add-new is on,
 * the "Add New" row at index 0. Rows that can't be deleted show the button greyed out.
 */
public class IconListRenderer extends JPanel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * The icons are loaded from paths relative to the working directory. A missing file yields an
     * icon with no image instead of an error. IconListRendererEdit reuses the add-new icon.
     */
    static final ImageIcon DELETE_ICON = new ImageIcon("./images/buttons/cross-small-enable.png");
    static final ImageIcon ADD_NEW_ICON = new ImageIcon("./images/buttons/nav_ico_new.png");

    private final boolean addNew;
    private final boolean showDeleteButton;

    private final JLabel textLabel = new JLabel();
    private final JLabel buttonLabel = new JLabel();

    public IconListRenderer(boolean addNew, boolean showDeleteButton) {
        this.addNew = addNew;
        this.showDeleteButton = showDeleteButton;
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
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            textLabel.setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            textLabel.setForeground(list.getForeground());
        }
        textLabel.setFont(list.getFont());
        // A null value shows as an empty row. Other values show their toString, which for an
        // AutosuggesterItem is its label, or its name when it has no label.
        textLabel.setText(value == null ? "" : value.toString());

        if (addNew && index == 0) {
            // The add-new row carries its icon on the left and no button.
            textLabel.setIcon(ADD_NEW_ICON);
            buttonLabel.setIcon(null);
        } else {
            textLabel.setIcon(null);
            if (showDeleteButton) {
                buttonLabel.setIcon(DELETE_ICON);
                // A value that isn't an AutosuggesterItem keeps an enabled button. An item whose
                // deletable flag is false greys the button out.
                buttonLabel.setEnabled(!(value instanceof AutosuggesterItem) || ((AutosuggesterItem) value).isDeletable());
            } else {
                buttonLabel.setIcon(null);
            }
        }
        return this;
    }
}
