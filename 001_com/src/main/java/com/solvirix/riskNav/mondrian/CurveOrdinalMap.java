package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.view.plotslicer.Curve;

/**
 * Maps Curve constants to switch case indexes.
 */
class CurveOrdinalMap
{
	/**
	 * Sized to every Curve constant; constants not set below stay 0, the default switch case.
	 */
	final static int[] curveOrdinals = new int[Curve.values().length];
	
	static
	{
		// PREV_CLOSE maps to case 1 and MOST_RECENT to case 2.
		curveOrdinals[Curve.PREV_CLOSE.ordinal()] = 1;
		curveOrdinals[Curve.MOST_RECENT.ordinal()] = 2;
	}
}
