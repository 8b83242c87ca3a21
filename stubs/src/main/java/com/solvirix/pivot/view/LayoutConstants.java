/* Stand-in for the pivot-grid library (com.solvirix.pivot): LayoutConstants, the fonts of the grid's parts. */
package com.solvirix.pivot.view;

import com.solvirix.pivot.view.FontMgr.FontType;

public final class LayoutConstants {

	public static final FontType DEFAULT = FontType.BASE;
	public static final FontType DEFAULT_FONT_TYPE = FontType.BASE;
	public static final FontType FONT_SOURCE = FontType.BASE;
	public static final FontType LABEL_FONT = FontType.BASE;
	public static final FontType MESSAGE_FONT = FontType.BASE;
	public static final FontType PANEL_FONT = FontType.BASE;
	public static final FontType PANEL_FONT_TYPE = FontType.BASE;
	public static final FontType VALUE_FONT = FontType.BASE;
	public static final FontType WARNING_FONT = FontType.BASE_BOLD;
	public static final FontType HEADER_STYLE = FontType.BASE_BOLD;
	public static final FontType OPENED_STYLE = FontType.BASE_BOLD;
	public static final FontType CELL_STYLE = FontType.BASE;
	public static final FontType CELL_RENDERER = FontType.BASE;
	public static final FontType defaultComponent = FontType.BASE;
	public static final FontType defaultFontType = FontType.BASE;
	public static final FontType defaultLabel = FontType.BASE;
	public static final FontType editorFont = FontType.BASE;
	public static final FontType fontApplier = FontType.BASE;
	public static final FontType fontSource = FontType.BASE;
	public static final FontType fontSupport = FontType.BASE;
	public static final FontType fontType = FontType.BASE;
	public static final FontType fonts = FontType.BASE;
	public static final FontType labelFontType = FontType.BASE;
	public static final FontType layoutMetrics = FontType.BASE;
	public static final FontType tableFont = FontType.PIVOT_ROW_HEIGHT;
	public static final FontType textComponent = FontType.BASE;

	private LayoutConstants() {
	}
}
