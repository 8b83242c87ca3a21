/* Stand-in for the pivot-grid library (com.solvirix.pivot): TextResolver, turns texts into the HTML the grid's labels show. */
package com.solvirix.pivot.view;

import java.awt.Font;

public final class TextResolver {

	private TextResolver() {
	}

	/** The text as HTML in the base font (line breaks kept). */
	public static String resolve(Object text) {
		String s = text == null ? "" : text.toString();
		if (s.startsWith("<html>")) {
			return s;
		}
		return FontApplier.getHtmlHeader() + s.replace("\n", "<br>") + "</body></html>";
	}

	public static String resolve(Object text, Font font) {
		String s = text == null ? "" : text.toString();
		return "<html><body style=\"font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt\">"
				+ s.replace("\n", "<br>") + "</body></html>";
	}

	/** The text as HTML wrapped at <code>width</code> pixels. */
	public static String resolveSized(Object text, int width) {
		String s = text == null ? "" : text.toString();
		return "<html><body style=\"width: " + width + "px\">" + s.replace("\n", "<br>") + "</body></html>";
	}

	public static String resolveSizedCaption(Object text, int width) {
		return resolveSized(text, width);
	}

	/** The text as HTML in the given font size. */
	public static String fitText(Object text, int fontSize) {
		String s = text == null ? "" : text.toString();
		return "<html><body style=\"font-size: " + fontSize + "pt\">" + s + "</body></html>";
	}
}
