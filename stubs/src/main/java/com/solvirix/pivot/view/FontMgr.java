/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontMgr, the font sizes the grid and the host's panels share. */
package com.solvirix.pivot.view;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class FontMgr {

	private static int baseSize = 12;
	private static String family = Font.SANS_SERIF;

	public enum FontType implements com.ib.jolt.gui.fonts.FontTypeIf {
		BASE(0, Font.PLAIN), BASE_BOLD(0, Font.BOLD), BASE_MINUS_1(-1, Font.PLAIN), BASE_MINUS_2(-2, Font.PLAIN),
		BASE_PLUS_1(1, Font.PLAIN), BASE_PLUS_2(2, Font.PLAIN), BASE_PLUS_4(4, Font.PLAIN), COMBO_OR_LIST(0, Font.PLAIN),
		FIXED_BASE(0, Font.PLAIN), PIVOT_ROW_HEIGHT(0, Font.PLAIN), SCAN_PLOT(-1, Font.PLAIN);

		private final int delta;
		private final int style;

		FontType(int delta, int style) {
			this.delta = delta;
			this.style = style;
		}

		@Override
		public Font getFont() {
			String f = this == FIXED_BASE ? Font.MONOSPACED : family;
			return new Font(f, style, Math.max(6, baseSize + delta));
		}

		/** Height of one line of text in this font, with the grid's padding. */
		public int getHeight() {
			FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(getFont());
			return fm.getHeight() + (this == PIVOT_ROW_HEIGHT ? 4 : 2);
		}

		public int getLabelHeight() {
			return getHeight();
		}

		public int getFontSize() {
			return getFont().getSize();
		}

		/** Distance from the top of a line to the text's base line. */
		public int getBaseLine() {
			FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(getFont());
			return fm.getAscent() + (getHeight() - fm.getHeight()) / 2;
		}

		public void applyFont(Component... cs) {
			for (Component c : cs) {
				if (c != null) {
					c.setFont(getFont());
				}
			}
		}
	}

	public static int getBaseSize() {
		return baseSize;
	}

	public static void setBaseSize(int size) {
		baseSize = size;
	}

	public static String getFamily() {
		return family;
	}
}
