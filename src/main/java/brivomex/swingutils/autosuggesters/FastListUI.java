package brivomex.swingutils.autosuggesters;

import java.awt.Component;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.basic.BasicListUI;

/**
 * List UI for long suggestion lists. The default UI asks the renderer for the size of every row,
 * which is slow for thousands of HTML labels; this one measures only the first row, for the
 * height shared by all rows, and the row with the longest text, for the width.
 */
public class FastListUI extends BasicListUI {

    @Override
    protected void updateLayoutState() {
        ListModel model = list.getModel();
        ListCellRenderer renderer = list.getCellRenderer();
        int size = model.getSize();
        // Empty lists and lists with a fixed row height are cheap for the default code.
        if (size == 0 || renderer == null || list.getFixedCellHeight() != -1) {
            super.updateLayoutState();
            return;
        }

        Component first = renderer.getListCellRendererComponent(list, model.getElementAt(0), 0, false, false);
        // Added to the renderer pane, as the default code does, so the size is measured in the
        // list's context.
        rendererPane.add(first);
        int height = first.getPreferredSize().height;
        int width = first.getPreferredSize().width;

        // The longest text is found by length with the HTML tags left out.
        int longest = 0;
        int longestLength = -1;
        for (int i = 0; i < size; i++) {
            Object value = model.getElementAt(i);
            // Length counts characters, not pixels. For example, "<html><b>Ab</b></html>" counts
            // as 2, so a text in wider glyphs may still be wider.
            int length = (value == null) ? 0 : value.toString().replaceAll("<[^>]*>", "").length();
            // Strict comparison keeps the first of several equally long rows.
            if (length > longestLength) {
                longestLength = length;
                longest = i;
            }
        }
        // Row 0 was measured above.
        if (longest != 0) {
            Component widest = renderer.getListCellRendererComponent(list, model.getElementAt(longest), longest, false, false);
            rendererPane.add(widest);
            width = Math.max(width, widest.getPreferredSize().width);
        }

        // With no per-row heights, every row takes cellHeight, the first row's height.
        cellHeights = null;
        cellHeight = height;
        // A fixed cell width still wins over the measured one.
        cellWidth = (list.getFixedCellWidth() != -1) ? list.getFixedCellWidth() : width;
    }
}
