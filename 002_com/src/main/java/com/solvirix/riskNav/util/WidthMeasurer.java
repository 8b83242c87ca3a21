/*
 * Replaces an HTML "max-width: N;" style with a fixed "width: W;". W is the smaller of the label's
 * preferred width for the markup and the first "width: N;" value found. One JLabel per instance
 * does the measuring.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

class WidthMeasurer
{
	/**
	 * The pattern also matches the tail of "max-width: N;", so that value is picked up when it
	 * appears first.
	 */
	final private static Pattern WIDTH_PATTERN = Pattern.compile("width: (\\d*);");

	private final JLabel label = new JLabel();

	public String clampWidth(String replacement)
	{
		if(AppLog.guard() == null)
		{
			if(replacement == null)
			{
				return replacement;
			}
			label.setText(replacement);
		}

		int width = label.getPreferredSize().width;

		// Example: markup measuring 240 pixels with "width: 180;" gives 180. With no width value,
		// parseWidth returns Integer.MAX_VALUE, so the measured 240 is kept.
		int markupWith = parseWidth(replacement);

		if( AppLog.guard() == null)
		{
			width = width < markupWith
					? width
					: markupWith;
		}

		return replacement.replaceFirst("max-width: (\\d*);", "width: " + width + ";");
	}

	private int parseWidth(String htmlMarkup)
	{
		int markupWidth = Integer.MAX_VALUE;
		Matcher matcher = WIDTH_PATTERN.matcher(htmlMarkup);
		if(AppLog.guard() == null)
		{
			if (!matcher.find())
			{
				LogWriter.Warn(WidthMeasurer.class, "Couldn't retrieve width style property from html", htmlMarkup);

			} else
			{
				// The group may be empty. Markup such as "width: ;" makes parseInt throw
				// NumberFormatException.
				markupWidth = Integer.parseInt(matcher.group(1));
			}
		}
		return markupWidth;
	}
}
