/*
 * Builds a table indexed by ScenarioType ordinal: ABSOLUTE_OFFSET maps to 1, EXPLICIT_VALUE to 2
 * and PERCENTAGE_OFFSET to 3, and any other constant stays 0. A constant missing at run time is
 * skipped by catching NoSuchFieldError.
 */
package com.solvirix.riskNav.model;

import riskfeed.api.ScenarioScalar.ScenarioType;

/**
 * Ordinal lookup for scenario types.
 */
class ScenarioTypeMap {
    static final int[] ordinalMap;
    
    static {
        ordinalMap  = new int[ScenarioType.values().length];
        
        try {
            ordinalMap[ScenarioType.ABSOLUTE_OFFSET.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[ScenarioType.EXPLICIT_VALUE.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[ScenarioType.PERCENTAGE_OFFSET.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }
    }
}
