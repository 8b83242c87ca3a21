package com.solvirix.riskNav.mondrian;

import java.text.DecimalFormat;

/**
 * Bond quantities shown as nominal: the number of bonds times the face value (multiplier), in
 * the bond's currency, e.g. "10,000 EUR".
 */
public final class BondFormatter {

	private BondFormatter() {
	}

	/**
	 * Throws on a null amount or multiplier; e.g. 10 bonds at a face value of 1000 in EUR give
	 * "10,000 EUR".
	 */
	public static String format(Double amount, Double multiplier, String currency) {
		double nominal = amount.doubleValue() * multiplier.doubleValue();
		// The pattern keeps no decimals, so the nominal is rounded to a whole number, and the
		// grouping separator follows the default locale.
		return new DecimalFormat("#,##0").format(nominal) + " " + currency;
	}
}
