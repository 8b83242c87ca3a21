/*
 * Maps Right ordinals to case numbers (Call 1, Put 2, others 0); a constant missing at runtime is
 * skipped instead of failing class loading.
 */
package com.solvirix.riskNav.mondrian;

import psagg.ContractParameterIf.Right;

// Ordinal lookup table for switches over option rights.
class ContractRightSwitchMap {
    static final int[] rightSwitchMap = new int[Right.values().length];

    static {
        try {
            rightSwitchMap[Right.Call.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            rightSwitchMap[Right.Put.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

    }
}
