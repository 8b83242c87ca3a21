/*
 * Tables that map constants of RiskMeasure and GreekAggregationMethod, by ordinal, to fixed
 * numbers starting at 1.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.model.olap.RiskMeasure;

class EnumSwitchMaps {

	/**
	 * Sized by the enum's constant count, so constants not listed below keep 0; for example any
	 * measure other than the six gets 0.
	 */
	static final int[] measureOrdinals = new int[RiskMeasure.values().length];
	static {
		try {
			measureOrdinals[RiskMeasure.Delta.ordinal()] = 1;
		} catch (NoSuchFieldError x) {
			;
		}
		try {
			measureOrdinals[RiskMeasure.Gamma.ordinal()] = 2;
		} catch (NoSuchFieldError x) {
			;
		}
		try {
			measureOrdinals[RiskMeasure.Vega.ordinal()] = 3;
		} catch (NoSuchFieldError x) {
			;
		}
		try {
			measureOrdinals[RiskMeasure.VegaAdj1.ordinal()] = 4;
		} catch (NoSuchFieldError x) {
			;
		}
		try {
			measureOrdinals[RiskMeasure.VegaAdj2.ordinal()] = 5;
		} catch (NoSuchFieldError x) {
			;
		}
		try {
			measureOrdinals[RiskMeasure.FuturesDelta.ordinal()] = 6;
		} catch (NoSuchFieldError x) {
			;
		}
	}

	/**
	 * Same scheme for aggregation methods: PC maps to 1, RW to 2, SPM to 3, any other to 0.
	 */
	static final int[] aggregationOrdinals = new int[RiskNavConstants.GreekAggregationMethod.values().length];
	static {
		try {
			aggregationOrdinals[RiskNavConstants.GreekAggregationMethod.PC.ordinal()] = 1;
		} catch (NoSuchFieldError x) {
			;
		}
		try {
			aggregationOrdinals[RiskNavConstants.GreekAggregationMethod.RW.ordinal()] = 2;
		} catch (NoSuchFieldError x) {
			;
		}
		try {
			aggregationOrdinals[RiskNavConstants.GreekAggregationMethod.SPM.ordinal()] = 3;
		} catch (NoSuchFieldError x) {
			;
		}
	}

}
