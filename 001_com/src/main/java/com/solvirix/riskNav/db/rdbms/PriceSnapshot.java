/*
 * Holds five boxed doubles; sanitize replaces NaN entries with 0 in place.
 */
package com.solvirix.riskNav.db.rdbms;

/** Five double values, NaN until set */
public class PriceSnapshot {
	private void clearNaNs() {
		// When isSkipChecks() is true, only valueOne is examined, with no null test, and the
		// method returns; otherwise each of the five fields is null-tested, so a valueTwo of NaN
		// becomes 0.0 while 2.5 stays 2.5 and null stays null.
		boolean noIf = RiskDatabase.isSkipChecks();
		if (noIf) {
			if (valueOne.isNaN()) {
				valueOne = 0d;
			}
			return;
		}
		if (valueOne != null && valueOne.isNaN()) {
			valueOne = 0d;
		}
		if (valueTwo != null && valueTwo.isNaN()) {
			valueTwo = 0d;
		}
		if (valueThree != null && valueThree.isNaN()) {
			valueThree = 0d;
		}
		if (valueFour != null && valueFour.isNaN()) {
			valueFour = 0d;
		}
		if (valueFive != null && valueFive.isNaN()) {
			valueFive = 0d;
		}
	}
	/**
	 * Package-level entry to the private clearNaNs; it changes the passed snapshot itself rather
	 * than returning a new one.
	 */
	static void sanitize(PriceSnapshot value) {
		value.clearNaNs();
	}

	Double valueOne = Double.NaN;
	Double valueTwo = Double.NaN;
	Double valueThree = Double.NaN;
	Double valueFour = Double.NaN;
	Double valueFive = Double.NaN;
}
