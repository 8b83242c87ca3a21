/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotHeaderRenderer, draws the column header cells of a table (see HeaderRenderer). */
package com.solvirix.pivot.view;

import com.solvirix.pivot.model.PivotModel;

public class PivotHeaderRenderer extends HeaderRenderer {

	public PivotHeaderRenderer(PivotModel model, MemberRendererIf memberRenderer) {
		super(model, memberRenderer);
	}

	/** In compact mode the header text takes the smaller font. */
	public void setCompactMode(boolean compact) {
		setFont((compact ? FontMgr.FontType.BASE_MINUS_1 : FontMgr.FontType.BASE).getFont());
	}

	public void setMouseHandler(HeaderMouseHandler h) {
		setHeaderMouseListener(h);
	}
}
