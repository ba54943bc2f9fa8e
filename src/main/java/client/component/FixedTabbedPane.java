package client.component;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * A tabbed pane whose preferred width (tabs on top or bottom) fits all its tabs in one row, so a
 * packed window shows every tab without scrolling or wrapping. A plain JTabbedPane asks only for
 * the width of its widest tab.
 */
public class FixedTabbedPane extends JTabbedPane {
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // An explicitly set preferred size wins. With tabs on the left or right, the row width
        // does not matter, so the default size is kept.
        if (isPreferredSizeSet() || getTabPlacement() == LEFT || getTabPlacement() == RIGHT) return size;
        int width = 0;
        for (int i = 0; i < getTabCount(); i++) {
            Rectangle bounds = getBoundsAt(i);
            // A tab without bounds adds nothing to the width.
            if (bounds != null) width += bounds.width;
        }
        Insets insets = getInsets();
        Insets areaInsets = UIManager.getInsets("TabbedPane.tabAreaInsets");
        width += insets.left + insets.right + (areaInsets != null ? areaInsets.left + areaInsets.right : 0);
        // The result is never narrower than the default. Tabs 80, 90 and 100 wide with insets 2+2
        // and area insets 2+2 give 278.
        return new Dimension(Math.max(size.width, width), size.height);
    }
}
