/*
 * Panel that paints its normal background, then a line in its foreground colour along its bottom
 * pixel row, inset 5 px from each side.
 */
package com.solvirix.riskNav.util;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class SeparatorPanel extends JPanel {

	final TitledLabelPanel owner;

	SeparatorPanel(TitledLabelPanel owner, LayoutManager lm) {
		super(lm);
		this.owner = owner;
	}

	/** Paints the panel and a separator line */
	@Override
    protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		g.setColor(getForeground());
		g.drawLine(5, getHeight() - 1, getWidth() - 5, getHeight() - 1);
	}
}
