package com.solvirix.riskNav.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class SeparatorBorder extends AbstractBorder {
	
	final NotIncludedPositionsPane parent;
	SeparatorBorder(NotIncludedPositionsPane parent) {
		this.parent = parent; 
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(0, 0, 5, 0); //top, left, bottom, right
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Graphics that are not 2D get no line, but the 5-pixel inset is still kept.
		if (!(g instanceof Graphics2D)) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Color old = g2d.getColor();
		g2d.setColor(new Color(255, 255, 255, 41));
		g2d.drawLine(x, y + height - 3, x + width, y + height - 3);
		// Restores the color so later painting with the same graphics is unaffected.
		g2d.setColor(old);
	}
	
}
