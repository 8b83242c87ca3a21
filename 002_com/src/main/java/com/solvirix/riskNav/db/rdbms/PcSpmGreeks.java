package com.solvirix.riskNav.db.rdbms;

/**
 * The delta and gamma of a position for a one percent move (Pc) and for a one standard price
 * move (Spm) of its underlying, in the column order deltaPc, deltaSpm, gammaPc, gammaSpm.
 * A value without a number is stored as 0.
 */
public class PcSpmGreeks {
	Double firstValue = 0.0;
	Double secondValue = 0.0;
	Double thirdValue = 0.0;
	Double fourthValue = 0.0;

	/**
	 * @param delta      the position's delta
	 * @param gamma      the position's gamma
	 * @param underPrice the price of the underlying
	 * @param volatility the size of a standard move, as a fraction of the price
	 */
	static PcSpmGreeks of(Double delta, Double gamma, Double underPrice, Double volatility) {
		PcSpmGreeks greeks = new PcSpmGreeks();
		// Without a usable price every value stays 0, even where delta and gamma have numbers.
		if (!valid(underPrice)) {
			return greeks;
		}
		double onePercent = underPrice * 0.01;
		if (valid(delta)) {
			greeks.firstValue = delta * onePercent;
		}
		if (valid(gamma)) {
			// Second order term: gamma 2 at price 100 makes a one percent move 1, so gammaPc is
			// 0.5 * 2 * 1 * 1 = 1.
			greeks.thirdValue = 0.5 * gamma * onePercent * onePercent;
		}
		if (valid(volatility)) {
			double move = underPrice * volatility;
			if (valid(delta)) {
				greeks.secondValue = delta * move;
			}
			if (valid(gamma)) {
				greeks.fourthValue = 0.5 * gamma * move * move;
			}
		}
		return greeks;
	}

	/**
	 * Null, NaN and infinite all count as no number.
	 */
	private static boolean valid(Double value) {
		return value != null && !value.isNaN() && !value.isInfinite();
	}
}
