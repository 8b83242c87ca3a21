/*
 * Builds two ordinal-to-case tables for switch dispatch: SlicerMeasure Delta, Gamma, Vega as 1 to
 * 3, and GreekAggregationMethod NONE, PC, SPM as 1 to 3.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

/**
 * Ordinal lookup tables for switches over SlicerMeasure and GreekAggregationMethod.
 */
class SlicerGreekSwitchMaps {

	/**
	 * Sized from values() so every ordinal has a slot; unlisted constants, and any whose field is
	 * missing at run time, stay 0.
	 */
	static final int[] slicerMeasureOrdinals = new int[SlicerMeasure.values().length];
	static {
		try {
			slicerMeasureOrdinals[SlicerMeasure.Delta.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			slicerMeasureOrdinals[SlicerMeasure.Gamma.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			slicerMeasureOrdinals[SlicerMeasure.Vega.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}

	/**
	 * Filled in its own static block after the first table, swallowing NoSuchFieldError per
	 * constant in the same way.
	 */
	static final int[] greekMethodOrdinals = new int[GreekAggregationMethod.values().length];
	static {
		try {
			greekMethodOrdinals[GreekAggregationMethod.NONE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			greekMethodOrdinals[GreekAggregationMethod.PC.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			greekMethodOrdinals[GreekAggregationMethod.SPM.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}

}
