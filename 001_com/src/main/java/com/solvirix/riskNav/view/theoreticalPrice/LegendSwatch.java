/*
 * Panel that paints a single horizontal line in its own colour and stroke across the area being
 * repainted, used as the line sample of a legend entry.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;

final class LegendSwatch extends JPanel {

  final BasicStroke stroke;
  final Color color;

  LegendSwatch (final LayoutManager layout, final BasicStroke stroke, final Color color) {
    super (layout);
    this.stroke = stroke;
    this.color = color;
  }

  @Override
  protected void paintComponent (final Graphics g) {
    super.paintComponent (g);
    final Graphics2D g2 = (Graphics2D) g;
    final Rectangle r = g2.getClipBounds();
    g2.setStroke(this.stroke);
    g2.setColor(this.color);
    // horizontal line across the clip area
    final int midPoint = r.y + (r.y + r.height) / 2;
    // With a clip at y 0 and height 3, midPoint is 0 + 3 / 2 = 1, the middle pixel row.
    g.drawLine(r.x, midPoint, r.x + r.width, midPoint);
  }
}
