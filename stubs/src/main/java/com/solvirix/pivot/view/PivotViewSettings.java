/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotViewSettings, sizes of the grid's parts. */
package com.solvirix.pivot.view;

public class PivotViewSettings {

	/** Size of the grid's large message icons, in pixels. */
	public static final int ICON_SIZE = 48;
}
