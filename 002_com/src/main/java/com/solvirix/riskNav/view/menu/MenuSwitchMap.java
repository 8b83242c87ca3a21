/*
 * Lookup tables from enum ordinals to small case numbers, one for AxisModelIf.MS and one for
 * TabCategory, filled once in static initialisers. Constants that are not listed map to 0. Each
 * assignment catches NoSuchFieldError, which is raised when the named constant is absent at run
 * time, so the slot stays 0 instead of failing class loading.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class MenuSwitchMap {

    static final int[] axisStateMap = new int[AxisModelIf.MS.values().length];

    static {
        try {
            axisStateMap[AxisModelIf.MS.OPENED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            axisStateMap[AxisModelIf.MS.CLOSED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }

    static final int[] tabCategoryMap = new int[TabCategory.values().length];

    static {
        try {
            tabCategoryMap[TabCategory.VAR.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategoryMap[TabCategory.MarginSensitivity.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
