package com.solvirix.riskNav.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * This border draws a separator bar below the last components.
 */
class SeparatorBorder extends AbstractBorder {

	final TitledLabelPanel owner;

	SeparatorBorder(TitledLabelPanel owner) {
		this.owner = owner;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(0,0, 5, 0);
		return insets;
	}

    @Override
    public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
    	// Returns early and draws nothing for a Graphics that is not a Graphics2D.
    	if (!(g instanceof Graphics2D)) return;

        Graphics2D g2d = (Graphics2D)g;

    	Color oldColor = g2d.getColor();

    	// An alpha of 41 out of 255 makes the line mostly transparent white; the old colour is
    	// restored afterwards because later painting shares this Graphics.
    	g2d.setColor(new Color(255,255,255,41));
    	g2d.drawLine(x, y+height-3, x+width, y+height-3);

    	g2d.setColor(oldColor);
    }
}
