// Stand-in for the host's toolkit (com.ib.jolt): a scroll bar whose parts can be coloured. Not the host's code.
package com.ib.jolt.gui.components.scroll;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JScrollBar;

public class FlexibleScrollBar extends JScrollBar {

    /** The parts of the bar that take a colour. */
    public enum ColoredPart {
        BACKGROUND, THUMB, TRACK
    }

    private final Map<ColoredPart, Color> colors = new EnumMap<>(ColoredPart.class);

    public FlexibleScrollBar(int orientation) {
        super(orientation);
    }

    public void setColor(ColoredPart part, Color color) {
        colors.put(part, color);
        if (part == ColoredPart.BACKGROUND) setBackground(color);
        repaint();
    }

    public Color getColor(ColoredPart part) {
        return colors.get(part);
    }
}
