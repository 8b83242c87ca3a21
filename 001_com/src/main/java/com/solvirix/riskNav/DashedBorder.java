/*
 * Paints a line border as two interleaved dashed outlines, blue and red, so the edge alternates
 * colour every 50 pixels. Each outline is drawn as thickness nested rectangles. Corners are
 * rounded only when the border has rounded corners and getCallGuard gives null.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.border.LineBorder;

class DashedBorder extends LineBorder {
	
	/**
	 * Blue pass: 50 on, 50 off, with the dash starting at phase 0.
	 */
	BasicStroke dashStroke = new BasicStroke(
			1f,               // line width
	        BasicStroke.CAP_BUTT,       // cap style
	        BasicStroke.JOIN_BEVEL,     // join style
	        2f, // mitre limit
	        new float[] {50,50},        // dash pattern
	        0); // dash phase
	/**
	 * Phase 50 shifts the same pattern by half its period, so these dashes land in the gaps the
	 * blue ones leave.
	 */
	BasicStroke offsetDashStroke = new BasicStroke(
			1f,               // line width
	        BasicStroke.CAP_BUTT,       // cap style
	        BasicStroke.JOIN_BEVEL,     // join style
	        2f, // mitre limit
	        new float[] {50,50},        // dash pattern
	        50); // dash phase
	
	final RiskNavFrame owner;
	
	DashedBorder(final RiskNavFrame dialog, final Color n, final int i) {
		super(n, i);
		this.owner = dialog;
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		// The cast requires a Graphics2D, which the stroke calls need.
		Graphics2D g2d = (Graphics2D) g;
		Color color = g.getColor();

		Stroke stroke = g2d.getStroke();
		g2d.setStroke(dashStroke);
		
		RiskNavConstants[] gg = RiskNavFrame.getCallGuard();
		
		g.setColor(Color.BLUE);
		// The i-th rectangle is inset by i on every side. For example, w=10 and i=1 give x+1 with
		// width 7, so the right edge is at x+8, inside the i=0 edge at x+9.
		for (int i = 0; i < thickness; i++) {
			if (!roundedCorners || gg != null) {
				g.drawRect(x+i, y+i, w-i-i-1, h-i-i-1);
			} else {
				g.drawRoundRect(x+i, y+i, w-i-i-1, h-i-i-1, thickness, thickness);
			}
		}
		g2d.setStroke(offsetDashStroke);
		g.setColor(Color.RED);
		for (int i = 0; i < thickness; i++) {
			if (!roundedCorners || gg != null) {
				g.drawRect(x+i, y+i, w-i-i-1, h-i-i-1);
			} else {
				g.drawRoundRect(x+i, y+i, w-i-i-1, h-i-i-1, thickness, thickness);
			}
		}

		// Restores the caller's colour and stroke, because the same Graphics goes on to paint
		// other things.
		g.setColor(color);
		g2d.setStroke(stroke);
	}
}
