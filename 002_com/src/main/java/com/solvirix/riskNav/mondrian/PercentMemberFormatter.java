/*
 * Formats numeric members of scenario-shift dimensions such as "Price Change" and "Volatility
 * Change" as padded numbers with an optional percent sign. Per-dimension DecimalFormats and
 * percent flags are kept in static maps shared by all instances. formatMember parses the member
 * name and looks up the dimension's format and flag to build the label. registerFormat and setFlag
 * change those maps, and the get/set methods expose the same operations under other names.
 * serialize and restore round-trip the settings of both dimensions as one @-separated string.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class PercentMemberFormatter implements MemberFormatter {
	private static String wholePattern = "#,##0";
	private static String oneDecimalPattern = "#,##0.0";
	private static String twoDecimalPattern = "#,##0.00";

	/**
	 * Member names are parsed with this format and then re-rendered with a display pattern; names
	 * that fail to parse are returned unchanged.
	 */
	private static DecimalFormat parser = Messages.getFormatProvider().getNumberFormat("#.00000");
	private static DecimalFormat defaultFormat = Messages.getFormatProvider().getNumberFormat(wholePattern);

	/**
	 * Keyed by dimension name. Only "Price Change" and "Volatility Change" start with formats, and
	 * no flags exist until setFlag or restore stores one.
	 */
	private static HashMap<String, DecimalFormat> formatsByName;
	private static HashMap<String, Boolean> flagsByName;

	static {
		formatsByName = new HashMap<String, DecimalFormat>();
		formatsByName.put("Price Change", Messages.getFormatProvider().getNumberFormat(wholePattern));
		formatsByName.put("Volatility Change", Messages.getFormatProvider().getNumberFormat(wholePattern));

		flagsByName = new HashMap<String, Boolean>();
	}

	@Override
	public String formatMember(Member member) {
		int[] flags = BaseReplacement.getFlags();

		Number nb;
		try {
			nb = parser.parse(member.getName());
		} catch (ParseException e) {
			return member.getName();
		}

		// A dimension with no registered format falls back to the whole-number pattern.
		DecimalFormat format = formatsByName.get(member.getDimension().getName());
		if (format == null) {
			format = defaultFormat;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("  ");
		sb.append(format.format(nb));

		// When no flag is stored for the dimension, the sign is added, so by default "10" in
		// "Price Change" becomes "  10 %  ".
		if (flags == null || flagFor(member.getDimension().getName())) {
			sb.append(" %");
		}

		sb.append("  ");
		return sb.toString();
	}

	public static String[] patterns() {
		// A new array is built on each call, so callers can change it without touching the pattern
		// fields.
		String[] array = { wholePattern, oneDecimalPattern, twoDecimalPattern };
		return array;
	}

	public static String patternFor(String name) {
		int[] flags = BaseReplacement.getFlags();

		DecimalFormat format = formatsByName.get(name);
		// Names without a registered format report the whole-number pattern, so the settings
		// dialog receives a pattern string for any dimension.
		if (flags == null || format == null) {
			format = defaultFormat;
		}
		return format.toPattern();
	}

	public static void registerFormat(String dimension, String pattern) {
		DecimalFormat newFormat = Messages.getFormatProvider().getNumberFormat(pattern);
		formatsByName.put(dimension, newFormat);
		LogWriter.Debug(PercentMemberFormatter.class, "setting is done", newFormat.toPattern(), dimension);
	}

	public static boolean flagFor(String name) {
		Boolean on = flagsByName.get(name);
		int[] flags = BaseReplacement.getFlags();
		// A dimension with no stored flag counts as percent.
		return flags == null || on == null ? true : on.booleanValue();
	}

	public static void setFlag(String name, boolean on) {
		flagsByName.put(name, on);
	}

	// ===== the names the other part's settings dialog uses =====

	public static String[] getPatterns() {
		// These wrappers delegate one-to-one to the methods above and read and write the same
		// static maps.
		return patterns();
	}

	public static String getPattern(String name) {
		return patternFor(name);
	}

	public static void setPattern(String name, String pattern) {
		registerFormat(name, pattern);
	}

	public static boolean isPercent(String name) {
		return flagFor(name);
	}

	public static void setPercent(String name, boolean on) {
		setFlag(name, on);
	}

	public static String serialize() {
		// Writes the two percent flags and then the two patterns, separated by @, in exactly the
		// order restore reads them.
		StringBuilder sb = new StringBuilder();
		sb.append(flagFor("Price Change")).append("@");
		sb.append(flagFor("Volatility Change")).append("@");
		sb.append(patternFor("Price Change")).append("@");
		sb.append(patternFor("Volatility Change"));

		return sb.toString();
	}

	public static void restore(String format) {
		int[] flags = BaseReplacement.getFlags();

		if (flags == null || format == null) {
			return;
		}

		// Any result other than exactly four pieces is ignored and the current settings are kept.
		// A pattern that contains @ would split into extra pieces and be rejected.
		String[] pieces = format.split("@");

		if (flags == null || (pieces == null || pieces.length != 4)) {
			return;
		}

		// Boolean.parseBoolean turns any text other than a case-insensitive "true" into false.
		setFlag("Price Change", Boolean.parseBoolean(pieces[0]));
		setFlag("Volatility Change", Boolean.parseBoolean(pieces[1]));

		registerFormat("Price Change", pieces[2]);
		registerFormat("Volatility Change", pieces[3]);
	}

}
