// Stand-in for the host's toolkit (com.ib.jolt): sizes and places popup lists. Not the host's code.
package com.ib.jolt.gui.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public final class PopupHelper {
    public static final int DEFAULT_MINIMUM_COMBO_ROW_COUNT = 3;
    public static final int DEFAULT_MAXIMUM_COMBO_ROW_COUNT = 12;

    private PopupHelper() {
    }

    static Rectangle screenOf(Component c) {
        GraphicsConfiguration gc = c == null ? null : c.getGraphicsConfiguration();
        return gc != null ? gc.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    }

    /** The rows to show: all items within [min, max], fewer when the space below the point on the screen is short. */
    public static int calculateVisibleRowCount(int itemCount, int minRows, int maxRows, Component owner, int ownerHeight,
            Point screenPoint, int rowHeight) {
        int rows = Math.max(minRows, Math.min(maxRows, itemCount));
        if (screenPoint != null && rowHeight > 0) {
            Rectangle screen = screenOf(owner);
            int below = screen.y + screen.height - (screenPoint.y + ownerHeight);
            rows = Math.max(Math.min(minRows, itemCount), Math.min(rows, below / rowHeight));
        }
        return Math.max(0, rows);
    }

    /** Where a popup of that size goes: below the owner, or above it when there is no room below, kept on screen. */
    public static Rectangle calculatePopupScreenBounds(Component owner, Dimension size, Point offset) {
        Point p = owner.getLocationOnScreen();
        if (offset != null) p.translate(offset.x, offset.y);
        Rectangle screen = screenOf(owner);
        int x = Math.max(screen.x, Math.min(p.x, screen.x + screen.width - size.width));
        int y = p.y + owner.getHeight();
        if (y + size.height > screen.y + screen.height) y = Math.max(screen.y, p.y - size.height);
        return new Rectangle(x, y, size.width, size.height);
    }
}
