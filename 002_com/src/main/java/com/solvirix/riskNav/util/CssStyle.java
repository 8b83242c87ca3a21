/*
 * Collects CSS declarations in a lazily created, insertion-ordered map and renders them as inline
 * style text, a style attribute or an empty element. Every fluent setter ends in putStyle: colors
 * pass through toHexColor, and sizes get a "px" or "%" suffix before they are stored. toCss walks
 * the map in order and skips blank values, so the output follows the order in which keys were
 * first set.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.Strings;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *	Builder of inline css style attributes for html elements.
 */
public class CssStyle implements Cloneable {

	/**
	 * Formats red, green and blue as two lowercase hex digits each, so Color(255, 128, 0) becomes
	 * "#ff8000"; any alpha channel is dropped.
	 */
	static final String HEX_COLOR_FORMAT = "#%02x%02x%02x";
	static final String COLOR = "color";
	static final String BACKGROUND_COLOR = "background-color";
	static final String FONT_SIZE = "font-size";
	static final String FONT_WEIGHT = "font-weight";
	static final String NORMAL = "normal";
	static final String BOLD = "bold";
	static final String TEXT_ALIGN = "text-align";
	static final String LEFT = "left";
	static final String CENTER = "center";
	static final String RIGHT = "right";
	static final String BORDER_STYLE = "border-style";
	static final String BORDER_WIDTH = "border-width";
	static final String BORDER_COLOR = "border-color";

	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";

	/**
	 * Stays null until the first put, so an unstyled instance allocates no map. Re-putting an
	 * existing key replaces its value without moving it, e.g. bold(), color(red), plain() renders
	 * " font-weight: normal; color: #ff0000;".
	 */
	private Map<String, String> styles;

	public CssStyle() {
	}

	public CssStyle color(final Color color) {
		put(COLOR, color);
		return this;
	}

	public CssStyle background(final Color color) {
		put(BACKGROUND_COLOR, color);
		return this;
	}

	public CssStyle setWidth(final int width) {
		intProperty(WIDTH, width);
		return this;
	}

	public CssStyle height(final int height) {
		intProperty(HEIGHT, height);
		return this;
	}

	public CssStyle fontSize(final int pxSize) {
		intProperty(FONT_SIZE, pxSize);
		return this;
	}

	public CssStyle plain() {
		putStyle(FONT_WEIGHT, NORMAL);
		return this;
	}

	public CssStyle bold() {
		putStyle(FONT_WEIGHT, BOLD);
		return this;
	}

	public CssStyle alignLeft() {
		putStyle(TEXT_ALIGN, LEFT);
		return this;
	}

	public CssStyle alignCenter() {
		putStyle(TEXT_ALIGN, CENTER);
		return this;
	}

	public CssStyle alignRight() {
		putStyle(TEXT_ALIGN, RIGHT);
		return this;
	}

	public CssStyle property(final String key, final String value) {
		putStyle(key, value);
		return this;
	}

	/**
	 * The color must be non-null, since toHexColor reads its channels directly.
	 */
	public CssStyle put(final String key, final Color color) {
		putStyle(key, toHexColor(color));
		return this;
	}

	/**
	 * The int is stored as pixels, so 12 becomes "12px"; negative values pass through unchanged.
	 */
	public CssStyle intProperty(final String key, final int px) {
		putStyle(key, px + "px");
		return this;
	}

	/**
	 * Uses Java's double-to-string conversion, so 50 is stored as "50.0%" and 33.3 as "33.3%".
	 */
	public CssStyle put(final String key, final double percent) {
		putStyle(key, percent + "%");
		return this;
	}

	/**
	 * Does nothing when no style has been set yet, because the map is still null.
	 */
	public CssStyle remove(final String key) {
		if (styles != null) {
			styles.remove(key);
		}
		return this;
	}

	/**
	 * Stores the border as three separate entries, in style, width, color order.
	 */
	public String borderStyle(final String style /*solid*/, final int px, final Color color) {
		putStyle(BORDER_STYLE, style);
		intProperty(BORDER_WIDTH, px);
		putStyle(BORDER_COLOR, toHexColor(color));
		return String.format(BORDER_STYLE, style, px, toHexColor(color));
	}

	/**
	 * Sets a fixed 1px solid border in the given color; the string that borderStyle returns is not
	 * used.
	 */
	public CssStyle setSolidBorder(final Color color) {
		borderStyle("solid", 1, color);
		return this;
	}

	@Override
	public CssStyle clone() {
		// The map is copied, so later changes to either instance do not reach the other; an
		// unstyled source yields an unstyled clone.
		final CssStyle clone = new CssStyle();
		if (null != styles) {
			clone.styles = new LinkedHashMap<>(styles);
		}
		return clone;
	}

	public String toStyleAttribute() {
		// The surrounding spaces let the result be spliced straight after a tag name; with no
		// styles it yields ` style="" `.
		return " style=\"" + toCss() + "\" ";
	}

	public String toTag(final String tag) {
		// Produces an empty element, e.g. toTag("div") gives <div style=" color: #000000;"
		// ></div>.
		return "<" + tag + toStyleAttribute() + "></" + tag + ">";
	}

	/**
	 * Builds css style string. Never returns {@code NULL}, though it might be empty string if styles have not been customized.
	 *
	 * @return the style declarations
	 */
	public String toCss() {
		final StringBuilder sb = new StringBuilder(64);
		if (null != styles) {
			styles.forEach((k, v) -> appendStyle(sb, k, v));
		}
		return sb.toString();
	}

	private static String toHexColor(final Color color) {
		return String.format(HEX_COLOR_FORMAT, color.getRed(), color.getGreen(), color.getBlue());
	}

	private void putStyle(final String key, final String value) {
		if (null == styles) {
			styles = new LinkedHashMap<>();
		}
		styles.put(key, value);
	}

	@Override
	public String toString() {
		return toStyleAttribute();
	}

	/**
	 * Appends a style declaration "name: value;" unless the value is blank.
	 *
	 * @param sb builder
	 * @param styleName style name
	 * @param styleValue style value
	 */
	private static void appendStyle(final StringBuilder sb, final String styleName, final String styleValue) {
		// Each emitted declaration starts with a space, so non-empty output always begins with
		// one.
		if (!Strings.isWhitespace(styleValue)) {
			sb.append(' ').append(styleName).append(": ").append(styleValue).append(';');
		}
	}
}
