// Stand-in for the host's toolkit (com.ib.jolt): a border with rounded corners. Not the host's code.
package com.ib.jolt.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

import com.ib.jolt.gui.fonts.FontTools;

public class RoundedBorder extends AbstractBorder {
    private static final long serialVersionUID = 1L;
    private final Color fill, line;
    private final int radius;

    public RoundedBorder(Color fill, Color line, int radius) {
        this.fill = fill;
        this.line = line;
        this.radius = radius;
    }

    /** The border of a combo box's popup: the radius and gap follow the font's N width. */
    public static RoundedBorder createComboBoxPopupBorder(Color fill, Color line, Font font) {
        return new RoundedBorder(fill, line, Math.max(4, FontTools.getNWidth(font) / 2));
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (fill != null) {
            g2.setColor(fill);
            g2.fillRoundRect(x, y, w - 1, h - 1, radius, radius);
        }
        if (line != null) {
            g2.setColor(line);
            g2.drawRoundRect(x, y, w - 1, h - 1, radius, radius);
        }
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        int i = radius / 2 + 1;
        return new Insets(i, i, i, i);
    }
}
