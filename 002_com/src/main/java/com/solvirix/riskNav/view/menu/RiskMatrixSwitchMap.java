/*
 * Maps RiskMatrixModel.CT ordinals to case numbers: PRICE to 1, VOLATILITY to 2, INTERESTRATE to 3
 * and UNKNOWN to 4, with others left at 0. A constant missing at run time raises NoSuchFieldError,
 * which is caught so its slot stays 0.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.RiskMatrixModel.CT;

class RiskMatrixSwitchMap {

    static final int[] ctMap = new int[CT.values().length];

    static {
        try {
            ctMap[CT.PRICE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ctMap[CT.VOLATILITY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ctMap[CT.INTERESTRATE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ctMap[CT.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
