/*
 * Tabbed-pane look that widens tab padding and fills tab backgrounds with a flat color. In
 * wrapping layout it applies the selected-tab pad insets to every tab, not just the selected one.
 * createUI lets UIManager build one per pane, and the constructor restyles that pane's font,
 * foreground and background.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class SleekTabbedPaneUI extends BasicTabbedPaneUI {

    private static final int verticalPadding = 2;
    private static final int horizontalPadding = 10;
    private static final int selectedPadding = 1;
    private static final Color unselectedTabColor = new Color(253, 253, 253);
    private static final Color selectedTabColor = new Color(253, 253, 253);

    public static ComponentUI createUI( JComponent c ) {
        return new SleekTabbedPaneUI( (JTabbedPane)c );
    }


    public SleekTabbedPaneUI(JTabbedPane tabbedPane) {
        // deriveFont keeps the family and style and changes only the size, to 12 points.
        tabbedPane.setFont( tabbedPane.getFont().deriveFont( 12f ) );
        tabbedPane.setForeground( Color.BLACK );
        tabbedPane.setBackground( selectedTabColor );
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Adds to the insets the base class installed, so a base left inset of n becomes n + 10,
        // and a top inset of n becomes n + 2.
        tabInsets.left += horizontalPadding;
        tabInsets.right += horizontalPadding;
        tabInsets.top += verticalPadding;
        tabInsets.bottom += verticalPadding;
        // Only left and right are overwritten; top and bottom keep the base values.
        selectedTabPadInsets.left = selectedPadding;
        selectedTabPadInsets.right = selectedPadding;
    }

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        // Both colors hold the same RGB value, so selection does not change the fill.
        g.setColor(isSelected ? selectedTabColor : unselectedTabColor);
        // Each placement trims the fill by one to three pixels on particular edges; any unlisted
        // placement value uses the TOP sizes.
        switch (tabPlacement) {
            case LEFT:
                g.fillRect(x + 1, y + 1, w - 1, h - 3);
                break;
            case BOTTOM:
                g.fillRect(x + 1, y, w - 3, h - 1);
                break;
            case RIGHT:
                g.fillRect(x, y + 1, w - 2, h - 3);
                break;
            case TOP:
            default:
                g.fillRect(x + 1, y + 1, w - 3, h - 1);
        }
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // Scroll layout keeps the base layout unchanged.
        if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT) {
            return super.createLayoutManager();
        } else { // WRAP_TAB_LAYOUT
            return new TabbedPaneLayout() {
                @Override
                protected void padSelectedTab(int tabPlacement, int selectedIndex) {
                    for (int i = 0; i<rects.length; i++) {
                        Rectangle selRect = rects[i];
                        Insets padInsets = getSelectedTabPadInsets(tabPlacement);
                        selRect.x += padInsets.left;
                        selRect.width -= (padInsets.left + padInsets.right);
                        selRect.y -= padInsets.top;
                        selRect.height += (padInsets.top + padInsets.bottom);
                    }
                }
            };
        }
    }
}
