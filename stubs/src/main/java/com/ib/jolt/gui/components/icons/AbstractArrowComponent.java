// Stand-in for the host's toolkit (com.ib.jolt): a small component drawing a down arrow, as on a combo box. Not the host's code.
package com.ib.jolt.gui.components.icons;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public abstract class AbstractArrowComponent extends JComponent {

    @Override
    public Dimension getPreferredSize() {
        int h = getFontMetrics(getFont() != null ? getFont() : new java.awt.Font("Dialog", 0, 12)).getHeight();
        return new Dimension(h, h);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(isEnabled() ? getForeground() : java.awt.Color.GRAY);
        int s = Math.min(getWidth(), getHeight()) / 3, cx = getWidth() / 2, cy = getHeight() / 2;
        g.fillPolygon(new int[] {cx - s, cx + s, cx}, new int[] {cy - s / 2, cy - s / 2, cy + s / 2}, 3);
    }
}
