// Stand-in for the host's toolkit (com.ib.jolt): gives the arrow icons of scroll bars. Not the host's code.
package com.ib.jolt.gui.components.scroll;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public interface ScrollBarIconProvider {
    /** The arrow icon pointing that way (SwingConstants.NORTH, SOUTH, EAST or WEST). */
    Icon getArrowIcon(int direction);

    final class Factory {
        private Factory() {
        }

        /** Plain filled triangles of 9 pixels. */
        public static ScrollBarIconProvider createBasicImplementation() {
            return direction -> new Icon() {
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    g.setColor(c != null && c.getForeground() != null ? c.getForeground() : Color.DARK_GRAY);
                    int[] xs, ys;
                    switch (direction) {
                        case SwingConstants.NORTH: xs = new int[] {x, x + 8, x + 4}; ys = new int[] {y + 6, y + 6, y + 2}; break;
                        case SwingConstants.SOUTH: xs = new int[] {x, x + 8, x + 4}; ys = new int[] {y + 2, y + 2, y + 6}; break;
                        case SwingConstants.WEST: xs = new int[] {x + 6, x + 6, x + 2}; ys = new int[] {y, y + 8, y + 4}; break;
                        default: xs = new int[] {x + 2, x + 2, x + 6}; ys = new int[] {y, y + 8, y + 4}; break;
                    }
                    g.fillPolygon(xs, ys, 3);
                }

                public int getIconWidth() {
                    return 9;
                }

                public int getIconHeight() {
                    return 9;
                }
            };
        }
    }
}
