/*
 * Maps TabCategory ordinals to case numbers: VAR to 1, MarginSensitivity to 2 and all others to 0.
 * A NoSuchFieldError for a missing constant is caught, so its slot stays 0.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabCategorySwitchMap {

    static final int[] ordinalMap = new int[TabCategory.values().length];

    static {
        try {
            ordinalMap[TabCategory.VAR.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[TabCategory.MarginSensitivity.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
