/*
 * Maps each request type to a fixed case number from 1 to 4, indexed by the constant's ordinal.
 */
package com.solvirix.riskNav.view.main;

// Lookup table for switching over RequestType values.
class RequestTypeOrdinals {
	static final int[] ordinals;

	static {
		ordinals = new int[OnDemandMarginSensControlPanel.RequestType.values().length];
		// Each assignment sits in its own try, so a constant missing at run time leaves only its
		// slot at 0.
		try {
			ordinals[OnDemandMarginSensControlPanel.RequestType.AssetType.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			ordinals[OnDemandMarginSensControlPanel.RequestType.CurrentSize.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			ordinals[OnDemandMarginSensControlPanel.RequestType.OrderDefaults.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		try {
			ordinals[OnDemandMarginSensControlPanel.RequestType.Overall.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}
	}
}
