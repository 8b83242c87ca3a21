package com.solvirix.riskNav.model.alarm;

/**
 * Holds the Level enum, which names the depth of an alarm in the alarm tree, from portfolio down
 * to a single position.
 */
public class AlarmKey
{
	/** Level of an alarm within the alarm tree. */
	public enum Level
	{
		/** Portfolio-level (single pivot-table). */
		PORTFOLIO,
		/** Level-1 Underlying */
		UNDERID,
		/** Level-2 Combo */
		COMBO,
		/** Level-3 Future-Underlying */
		FUTUNDER,
		/** Level-4 Expiration */
		EXPIRY,
		/** Level-? Country */
		ISSUERTYPE,
		/** Level-? Issuer (sub-category country) */
		ISSUER,
		/** Specific contract without combo */
		POSITION;
	}
}
