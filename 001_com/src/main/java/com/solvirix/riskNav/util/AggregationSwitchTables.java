/*
 * Builds two lookup tables indexed by enum ordinal that map selected constants to small case
 * numbers: in measureOrdinals, Delta, Gamma, Vega and FuturesDelta map to 1 through 4, and in
 * aggregationOrdinals, PC, RW and SPM map to 1 through 3. Every other slot stays 0. Each
 * assignment has its own try block, so a missing constant leaves only its own slot at 0.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.model.olap.RiskMeasure;

class AggregationSwitchTables {
	
	static final int[] measureOrdinals;
	static final int[] aggregationOrdinals;
	
    static {
        // The array has one slot per constant, so any ordinal is a valid index; for example,
        // measureOrdinals[Gamma.ordinal()] holds 2.
        measureOrdinals = new int[RiskMeasure.values().length];
        try {
        	measureOrdinals[RiskMeasure.Delta.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
        	measureOrdinals[RiskMeasure.Gamma.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
        	measureOrdinals[RiskMeasure.Vega.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
        	measureOrdinals[RiskMeasure.FuturesDelta.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        
        aggregationOrdinals = new int[RiskNavConstants.GreekAggregationMethod.values().length];
        try {
        	aggregationOrdinals[RiskNavConstants.GreekAggregationMethod.PC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
        	aggregationOrdinals[RiskNavConstants.GreekAggregationMethod.RW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
        	aggregationOrdinals[RiskNavConstants.GreekAggregationMethod.SPM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
