/*
 * Maps each SlicerMeasure and GreekAggregationMethod constant, indexed by its ordinal(), to a
 * fixed code starting at 1. Any constant not assigned here reads as Java's default 0.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

/**
 * Ordinal maps for various enums.
 */
class EnumOrdinalMaps {
	
	/**
	 * Sizing from values().length means a new enum constant never overruns the array, but its
	 * entry stays 0 until it is assigned below.
	 */
	static final int[] measureOrdinals = new int[SlicerMeasure.values().length];
	static {
		measureOrdinals[SlicerMeasure.PnL.ordinal()] 			= 1;
		measureOrdinals[SlicerMeasure.Exposure.ordinal()] 		= 2;
		measureOrdinals[SlicerMeasure.Delta.ordinal()] 			= 3;
		measureOrdinals[SlicerMeasure.Gamma.ordinal()] 			= 4;
		measureOrdinals[SlicerMeasure.Vega.ordinal()] 			= 5;
		measureOrdinals[SlicerMeasure.Theta.ordinal()] 			= 6;
	}

	static final int[] greekMethodOrdinals = new int[GreekAggregationMethod.values().length];
	static {
		greekMethodOrdinals[GreekAggregationMethod.PC.ordinal()] 			= 1;
		greekMethodOrdinals[GreekAggregationMethod.SA.ordinal()] 			= 2;
		greekMethodOrdinals[GreekAggregationMethod.SPM.ordinal()] 			= 3;
	}

}
