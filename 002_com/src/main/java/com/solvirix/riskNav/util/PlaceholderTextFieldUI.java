/*
 * Text field UI that paints the owner's symbol label in grey as a placeholder whenever
 * hasSymbolText reports no symbol text.
 */
package com.solvirix.riskNav.util;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTextFieldUI;

class PlaceholderTextFieldUI extends BasicTextFieldUI {

	final DialogHolder owner;

	PlaceholderTextFieldUI(DialogHolder owner) {
		this.owner = owner;
	}

	@Override
	protected void paintSafely(Graphics g) {
		super.paintSafely(g);
		if (DialogHolder.hasSymbolText(owner)) return;
		g.setColor(RiskNavConstants.colorGrey153b);
		// The baseline sits at 70% of the field's preferred height, so a 20 px field draws the
		// text at y = 14.
		g.drawString(DialogHolder.getSymbolLabel(), 2, (int) (0.7 * DialogHolder.getSymbolField(owner).getPreferredSize().height));
	}
}
