/*
 * Maps each listed OsaType ordinal to a case number 1 to 5 for switch dispatch; constants not
 * listed keep 0.
 */
package com.solvirix.riskNav.model;

/**
 * Ordinal lookup table for switches over OsaType.
 */
class OsaTypeSwitchMap {

	static final int[] osaTypeOrdinals = new int[OsaType.values().length];
	static {
		try {
			// A NoSuchFieldError for a missing constant is swallowed, leaving its slot 0 instead
			// of failing class initialization.
			osaTypeOrdinals[OsaType.MostRecent.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			osaTypeOrdinals[OsaType.VolCoordinated.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			osaTypeOrdinals[OsaType.ClsVolCoordinated.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			osaTypeOrdinals[OsaType.CustomDate.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			osaTypeOrdinals[OsaType.Regular.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		
		
	}
}
