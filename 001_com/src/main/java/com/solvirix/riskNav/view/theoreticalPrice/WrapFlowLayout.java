/*
 * Works out a flow layout's preferred size by simulating how FlowLayout wraps rows at the
 * container's current width, so the parent can give it enough height. Only the preferred size is
 * changed; the placement itself stays with the inherited FlowLayout code.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout whose preferred size has the height of all the rows the items wrap into at the
 * container's current width, so that a legend row wraps instead of being cut off.
 */
final class WrapFlowLayout extends FlowLayout {
    WrapFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            int maxWidth = target.getWidth();
            // Before the container has been given a size (width 0), there is no width to wrap at,
            // so the single-row size from FlowLayout is used.
            if (maxWidth <= 0) {
                return super.preferredLayoutSize(target);
            }
            Insets insets = target.getInsets();
            // The usable row width leaves out the insets and the gap FlowLayout keeps at both
            // edges; e.g. width 300, insets 5 on each side and hgap 5 give 280.
            maxWidth -= insets.left + insets.right + getHgap() * 2;
            int width = 0, rowWidth = 0, rowHeight = 0, height = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                // A row is closed when the next item would overflow it; an item that is alone on a
                // row is kept even if it is wider than maxWidth, so no empty rows appear.
                if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
                    width = Math.max(width, rowWidth);
                    height += rowHeight + getVgap();
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            width = Math.max(width, rowWidth);
            height += rowHeight;
            return new Dimension(width + insets.left + insets.right + getHgap() * 2,
                    height + insets.top + insets.bottom + getVgap() * 2);
        }
    }
}
