package com.solvirix.riskNav.view.legend;

/**
 * The symbol the charts are titled with: the issuer of the class group the margin chart shows.
 */
public final class TpsTitle {

	/**
	 * Volatile, so a symbol set on one thread is seen on others.
	 */
	private static volatile String symbol;

	private TpsTitle() {
	}

	public static void setSymbol(String name) {
		symbol = name;
	}
}
