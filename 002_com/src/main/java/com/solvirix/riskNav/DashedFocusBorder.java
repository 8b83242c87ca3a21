/*
 * Paints a line border as two passes of dashed rectangles, one for each pixel of thickness, inset
 * one pixel further on each pass. The first pass is blue with dashStroke and the second is red
 * with dashOffsetStroke, so together they give alternating blue and red dashes. Both passes draw
 * only while RiskNavFrame.isFlagOn is set, and roundedCorners switches every rectangle to a
 * rounded one.
 */
package com.solvirix.riskNav;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.border.LineBorder;

class DashedFocusBorder extends LineBorder {
	BasicStroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 2, new float[] { 50, 50 }, 0);

	/**
	 * Uses the same 50-on, 50-off pattern with a phase of 50, so its dashes fall exactly in the
	 * gaps left by dashStroke.
	 */
	BasicStroke dashOffsetStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 2, new float[] { 50, 50 }, 50);
	final RiskNavFrame owner;

	DashedFocusBorder(RiskNavFrame owner, Color color, int thickness) {
		super(color, thickness);
		this.owner = owner;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2d = (Graphics2D)g; // Get the 2D graphics object
		Color oldColor = g.getColor();
		Stroke oldStroke = g2d.getStroke();
		
		g2d.setStroke(dashStroke);

		boolean connected = RiskNavFrame.isFlagOn();
		g.setColor(Color.BLUE);

		// First pass draws the blue dashes; the second pass starts at the index left by the first
		int i = 0;
		int start;
		while (true) {
			if (i < thickness) {
				start = roundedCorners ? 1 : 0;
				if (!connected) {
					break;
				}
				if (roundedCorners) {
					// Each pass draws at an inset of i on every side, and the width is w-2i-1
					// because the outline covers width+1 pixels; for example w=100 and i=1 gives
					// drawRect(x+1, y+1, 97, …), spanning columns x+1 to x+98.
					g.drawRoundRect(x+i, y+i, w-i-i-1, h-i-i-1,
							thickness, thickness);
				} else {
					g.drawRect(x+i, y+i, w-i-i-1, h-i-i-1);
				}
				i++;
				continue;
			}
			// Once every inset has been drawn in blue, the stroke and colour are switched so the
			// second loop redraws the same insets from 0 in red.
			g2d.setStroke(dashOffsetStroke);
			g.setColor(Color.RED);
			start = 0;
			break;
		}

		for (int j = start; j < thickness; j++) {
			if (!connected) {
				return;
			}
			if (roundedCorners) {
				g.drawRoundRect(x+j, y+j, w-j-j-1, h-j-j-1,
						thickness, thickness);
			} else {
				g.drawRect(x+j, y+j, w-j-j-1, h-j-j-1);
			}
		}

		g.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}
}
