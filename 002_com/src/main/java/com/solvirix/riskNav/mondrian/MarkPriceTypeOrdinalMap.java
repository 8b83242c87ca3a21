package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.price.MarkPriceType;

// Synthetic class auto-generated to provide a by-ordinal map of the enum MarkPriceType.enum
class MarkPriceTypeOrdinalMap {
	//CSOFF:
	//CHECKSTYLE:OFF
	static final int[] ordinalMap = new int[MarkPriceType.values().length];
	static {
		// Maps enum ordinals to 1 and 2; other constants stay 0. If a constant is absent at
		// runtime, its slot stays 0.
		try { ordinalMap[MarkPriceType.TPS.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { ordinalMap[MarkPriceType.THEORETICAL.ordinal()] = 2; } catch (NoSuchFieldError e) {}
	}
	//CSON:
	//CHECKSTYLE:ON
}
