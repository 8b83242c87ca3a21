/*
 * Table UI that, while no cell is being edited, paints a grey "new" caption on the first row after
 * the normal table painting.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.view.LayoutConstants;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableUI;

class PositionTableUI extends BasicTableUI {

	final PositionInsertPanel owner;

	PositionTableUI(PositionInsertPanel owner) {
		this.owner = owner;
	}

	@Override
	public void paint(Graphics g, JComponent c) { // Paint the "new" text
		super.paint(g, c);
		JTable table = PositionInsertPanel.tableOf(owner);
		if (table.isEditing()) return;
		g.setColor(RiskNavConstants.colorGrey229);
		g.setFont(PositionInsertPanel.fontTypeOf(owner).getFont());
		// The cell in row 0 of the last fixed column marks the right edge of the area the caption
		// is centred in.
		Rectangle lastColumnRect = PositionInsertPanel.tableOf(owner).getCellRect(0, PositionInsertPanel.tableModelOf(owner).getFixedColumnCount() - 1, true);
		int len = (int) g.getFontMetrics().getStringBounds(PositionInsertPanel.getNewText(), g).getWidth();
		// The right edge minus the text width, halved, centres the caption between 0 and that
		// edge: an edge at 120 and a 30 px caption give x = 45.
		int xPos = (lastColumnRect.x + lastColumnRect.width - len) / 2;
		g.drawString(PositionInsertPanel.getNewText(), xPos, LayoutConstants.defaultFontType.getBaseLine());
	}
}
