package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.view.plotslicer.Curve;

// Synthetic class auto-generated to provide a by-ordinal map of the enum Curve.enum
class CurveOrdinalMap {
	//CSOFF:
	//CHECKSTYLE:OFF
	static final int[] ordinalMap = new int[Curve.values().length];
	static {
		// Maps enum ordinals to 1 and 2; other constants stay 0. If a constant is absent at
		// runtime, NoSuchFieldError is swallowed and its slot stays 0.
		try { ordinalMap[Curve.PREV_CLOSE.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { ordinalMap[Curve.MOST_RECENT.ordinal()] = 2; } catch (NoSuchFieldError e) {}
	}
	//CSON:
	//CHECKSTYLE:ON
}
