package com.solvirix.riskNav.view.legend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * JPanel with given LayoutManager whose paint() operation draws a line of given color and BasicStroke.
 * 
 */
final class StrokeLinePanel extends JPanel {

    /**
     * JPanel that paints a horizontal line with the given stroke and color.
     */
    final BasicStroke stroke;
    final Color color;

    /**
     * @param lm LayoutManager
     * @param s Line style
     * @param c Line color
     */
    StrokeLinePanel(LayoutManager lm, BasicStroke s, Color c) {
        super(lm);

        this.stroke = s;
        this.color = c;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g;

        final Rectangle clipBounds = g2d.getClipBounds();
        g2d.setStroke(this.stroke);
        g2d.setColor(this.color);
        // The y position is computed from the clip, not the panel size, so a partial repaint can
        // draw it elsewhere.
        final int yval = clipBounds.y + (clipBounds.y + clipBounds.height) / 2;
        g.drawLine(clipBounds.x, yval, clipBounds.x + clipBounds.width, yval);
    }
}
