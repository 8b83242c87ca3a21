/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotViewSettings, sizes of the grid's parts. */
package com.solvirix.pivot.view;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class PivotViewSettings {

	/** The font the grid's message icons are sized to (they grow with the base font). */
	public static final FontTypeIf ICON_SIZE = FontMgr.FontType.BASE;
}
