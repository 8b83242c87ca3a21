/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontApplier, sets the grid's fonts on components. */
package com.solvirix.pivot.view;

import java.awt.Component;
import java.awt.Font;
import java.util.Collection;

import com.solvirix.pivot.view.FontMgr.FontType;

public final class FontApplier {

	private FontApplier() {
	}

	public static void apply(FontType type, Component... components) {
		type.applyFont(components);
	}

	public static void apply(FontType type, Collection<? extends Component> components) {
		type.applyFont(components.toArray(new Component[0]));
	}

	public static void applyFont(FontType type, Component... components) {
		apply(type, components);
	}

	public static void applyFont(FontType type, Collection<? extends Component> components) {
		apply(type, components);
	}

	/** Sets the base font on the components. */
	public static void applyFont(Component... components) {
		apply(FontType.BASE, components);
	}

	/** Lets each component set its fonts again. */
	public static void apply(FontAware... components) {
		for (FontAware c : components) {
			if (c != null) {
				c.updateFont();
			}
		}
	}

	public static void applyFont(FontAware... components) {
		apply(components);
	}

	public static void apply(FontRefreshable c) {
		c.refreshFonts();
	}

	public static Font getDefault() {
		return FontType.BASE.getFont();
	}

	public static int getFontSize() {
		return FontType.BASE.getFontSize();
	}

	public static String getFontFamily() {
		return FontMgr.getFamily();
	}

	public static int getPadding() {
		return FontType.BASE.getFontSize() / 2;
	}

	public static int getRowUnit() {
		return FontType.PIVOT_ROW_HEIGHT.getHeight();
	}

	/** Start of an HTML text in the base font; the caller closes it with "</body></html>". */
	public static String getHtmlHeader() {
		return "<html><body style=\"font-family: " + getFontFamily() + "; font-size: " + getFontSize() + "pt\">";
	}

	public static String getTooltipPrefix() {
		return getHtmlHeader();
	}

	public static FontFactory getFontFactory() {
		return FontFactory.INSTANCE;
	}

	/** Derives fonts from the grid's fonts. */
	public static final class FontFactory {
		static final FontFactory INSTANCE = new FontFactory();

		/** The font <code>sizeDelta</code> points larger, in the given style. */
		public Font deriveFont(Font base, int sizeDelta, int style) {
			return base.deriveFont(style, (float) (base.getSize() + sizeDelta));
		}
	}
}
