package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.util.Messages;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * State of a theoretical price set or price scan shown in a chart: fine, or the reason it could
 * not be aggregated. The alert trackers group the names of the affected series by these states.
 */
public enum TpsStatus
{
	/**
	 * OK has no message key: getMessage gives empty text and listSeries false for it.
	 */
	OK(null),
	CANNOT_AGGREGATE("TpsStatus.CannotAggregate"),
	MISSING_CONVERSION_RATE("TpsStatus.MissingConversionRate"),
	WILL_NOT_AGGREGATE("TpsStatus.WillNotAggregate");

	/** Every state but OK, in declaration order. */
	public static final Set<TpsStatus> ALL_PROBLEMS =
			Collections.unmodifiableSet(EnumSet.complementOf(EnumSet.of(OK)));

	private final String messageKey;

	TpsStatus(String messageKey)
	{
		this.messageKey = messageKey;
	}

	/** The text of the alert; with html, line breaks become {@code <br>}. Empty for OK. */
	public String getMessage(boolean html)
	{
		// Only OK has a null key, so Messages is never asked for one.
		if (messageKey == null) {
			return "";
		}
		String text = Messages.get(messageKey);
		// Only html needs the change, e.g. "a\nb" becomes "a<br>b"; plain text keeps its newlines.
		return html ? text.replace("\n", "<br>") : text;
	}

	/** Whether the alert lists the names of the affected series below its text. */
	public boolean listSeries()
	{
		return this != OK;
	}
}
