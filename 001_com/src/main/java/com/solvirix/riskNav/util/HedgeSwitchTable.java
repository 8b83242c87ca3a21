/*
 * Maps the ordinals of Hedge, Trade and EnablePosition to 1, 2 and 3 in hedgeOrdinals. All other
 * measures map to 0, and a missing constant leaves only its own slot at 0.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.model.olap.RiskMeasure;

class HedgeSwitchTable {
	
	static final int[] hedgeOrdinals;
	
	static {
		hedgeOrdinals = new int[RiskMeasure.values().length];
		try {
			hedgeOrdinals[RiskMeasure.Hedge.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {}
		try {
			hedgeOrdinals[RiskMeasure.Trade.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {}
		try {
			hedgeOrdinals[RiskMeasure.EnablePosition.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {}
	}
	
}
