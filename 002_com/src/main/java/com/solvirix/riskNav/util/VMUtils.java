package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavHost;

import riskfeed.api.RiskMeasureValue;

/**
 * Helpers of the risk measure table: the frozen-price flag of a value and the lookup of the portfolios.
 */
public class VMUtils {

	/** Flag of a value that stems from a frozen price, the one-character form of the table's flag columns. */
	public static final Character FROZEN = Character.valueOf('T');

	/** Flag of a value that stems from a live price. */
	public static final Character LIVE = Character.valueOf('F');

	/**
	 * Holds static members only, so it has no instances.
	 */
	private VMUtils() {
	}

	/** @return the flag the frozenPrice column holds for the value */
	public static Character frozenIndicator(RiskMeasureValue value) {
		// The value must not be null, or this throws NullPointerException.
		return value.isFrozen() ? FROZEN : LIVE;
	}

	/** @return the observer of the portfolios, which looks them up by name */
	public static RiskNavHost getInstance() {
		return Messages.getHost();
	}
}
