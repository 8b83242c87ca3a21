/*
 * Builds HTML table markup as text. Factory methods make HtmlElement cells, and the append methods
 * write one <tr> row at a time into a caller's StringBuilder, each row framed by ROW_OPEN and
 * ROW_CLOSE so rows stack as indented blocks. Row content is either rendered by an HtmlElement
 * from data or taken as ready-made cell strings. The colour helpers turn a java.awt.Color into a
 * #rrggbb value for inline style attributes, and styledDiv combines them with HtmlTools to give a
 * sized, coloured div. All members are static and keep no state, so calls can be made in any
 * order.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.fonts.HtmlTools;

import java.awt.Color;
import java.util.Collection;
import java.util.List;

/**
 * An HTML cell/row builder
 */
public class HtmlTables {

	private static final String COLSPAN = "colspan";
	private static final String STYLE = "style";
	/**
	 * Newlines and indentation give each generated row its own block.
	 */
	private static final String ROW_OPEN = "\n  <tr>\n    ";
	private static final String ROW_CLOSE = "\n  </tr>";

	/**
	 * Only static helpers; the private constructor stops instances.
	 */
	private HtmlTables() {
	}

	/**
	 * Creates element being cell with provided text.
	 *
	 * @param text cell text
	 */
	public static final HtmlElement<String> cell(final String text) {
		// No styles are given, so the cell carries neither css style.
		return new HtmlElement<>(text, null, null);
	}

	/**
	 * Creates element being cell with provided text and one css style.
	 *
	 * @param text cell text
	 * @param cssStyleNotEmpty style to be applied
	 */
	public static final HtmlElement<String> element(final String text, final CssStyle cssStyleNotEmpty) {
		// The single style is passed as both style arguments.
		return new HtmlElement<>(text, cssStyleNotEmpty, cssStyleNotEmpty);
	}

	/**
	 * Creates element being cell with provided text and two css styles.
	 *
	 * @param text cell text
	 * @param cssStyleNotEmpty first style
	 * @param cssStyleEmpty second style
	 */
	public static final HtmlElement<String> alternatingElement(final String text, final CssStyle cssStyleNotEmpty, final CssStyle cssStyleEmpty) {
		// Both styles are passed in this order to HtmlElement, which decides when each of them
		// applies.
		return new HtmlElement<>(text, cssStyleNotEmpty, cssStyleEmpty);
	}

	/**
	 * Appends data to already built strings, representing row.
	 *
	 * @param sb builder
	 * @param data data for passing through element
	 * @param element element
	 * @param styled whether css style attribute is applied
	 */
	public static <T> void appendCell(final StringBuilder sb, final T data, final HtmlElement<T> element, final boolean styled) {
		// The output is a newline, a two-space indent and <tr>, then a newline, a four-space
		// indent and the content, then a newline and </tr>. Rows appended one after another
		// therefore need no separators.
		sb.append(ROW_OPEN);
		// The whole row is one rendered element.
		sb.append(element.render(data, styled));
		sb.append(ROW_CLOSE);
	}

	/**
	 * Appends data to already built strings, representing row, starting by whatever defined in nonBuilt string parameter.
	 *
	 * @param sb builder
	 * @param nonBuilt texts to append before built html
	 * @param data data for passing through element
	 * @param element element
	 * @param styled whether css style attribute is applied
	 */
	public static <T> void appendColumns(final StringBuilder sb, final String nonBuilt, final List<T> data, final HtmlElement<T> element, final boolean styled) {
		sb.append(ROW_OPEN);
		// StringBuilder writes a null nonBuilt as the text "null"; appendRow checks for null, and
		// this method does not.
		sb.append(nonBuilt);
		// Elements are rendered in list order with the same styled flag.
		for (final T t : data) {
			sb.append(element.render(t, styled));
		}
		sb.append(ROW_CLOSE);
	}

	/**
	 * There is no leading text, so the collection's strings alone form the row; an empty
	 * collection yields an empty tr block.
	 */
	public static void appendRow(final StringBuilder sb, final Collection<String> rowData) {
		appendRow(sb, null, rowData);
	}

	/**
	 * Appends data to already built strings, representing row, starting by whatever defined in nonBuilt string parameter.
	 *
	 * @param sb builder
	 * @param nonBuilt texts to append before built html, may be null
	 * @param rowData data for passing through element
	 */
	public static void appendRow(final StringBuilder sb, final String nonBuilt, final Collection<String> rowData) {
		sb.append(ROW_OPEN);
		if (null != nonBuilt) {
			sb.append(nonBuilt);
		}
		// Strings are appended verbatim, so they must already be cell HTML.
		for (final String data : rowData) {
			sb.append(data);
		}
		sb.append(ROW_CLOSE);
	}

	/**
	 * java.awt.Color keeps each channel in 0..255, so after padding every channel is exactly two
	 * lowercase hex digits and the result is always seven characters long.
	 */
	public static String toHex(final Color color) {
		// Each channel is padded to two hex digits. (10,200,255) gives "#0ac8ff".
		final String r1 = color.getRed() < 16 ? "0" + Integer.toHexString(color.getRed()) : Integer.toHexString(color.getRed());
		final String g1 = color.getGreen() < 16 ? "0" + Integer.toHexString(color.getGreen()) : Integer.toHexString(color.getGreen());
		final String b1 = color.getBlue() < 16 ? "0" + Integer.toHexString(color.getBlue()) : Integer.toHexString(color.getBlue());
		return "#" + r1 + g1 + b1;
	}

	/**
	 * The text goes in unescaped, so any markup in it stays markup.
	 */
	public static String colorFont(final String text, final Color color) {
		return openFontTag(color) + text + "</font>";
	}

	public static String openFontTag(final Color color) {
		return "<font style='color:" + toHex(color) + "'>";
	}

	/**
	 * Creates div with styled text.
	 *
	 * @param text text to be colored
	 * @param fgColor text color, may be null
	 * @param bgColor background color, may be null
	 * @param fontSize font size
	 * @return null if text is null, else formatted string.
	 */
	public static String styledDiv(final String text, final Color fgColor, final Color bgColor, final int fontSize) {
		// Null text yields null rather than an empty div.
		if (null == text) {
			return text;
		}
		// Both colours are optional; with both null the result is a div with an empty style
		// attribute, style=''.
		final StringBuilder sb = new StringBuilder("<div style='");
		if (null != fgColor) {
			sb.append("color:").append(toHex(fgColor)).append(";");
		}
		if (null != bgColor) {
			sb.append("background-color:").append(toHex(bgColor)).append(";");
		}
		sb.append("'>").append(text).append("</div>");

		// Example: fgColor pure red, bgColor null and text Hi give <div
		// style='color:#ff0000;'>Hi</div> before the font size is applied.
		final String resultUnsized = sb.toString();
		// Applies the font size through HtmlTools after the div is built.
		return HtmlTools.getHtmlWithFontSize(HtmlTools.getHtmlFontSize(fontSize), resultUnsized);
	}
}
