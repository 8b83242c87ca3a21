/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotFontType, the font of the grid's panels. */
package com.solvirix.pivot.view;

public class PivotFontType {

	/** The font of the grid's panels. */
	public static final FontMgr.FontType DEFAULT = FontMgr.FontType.BASE;
}
