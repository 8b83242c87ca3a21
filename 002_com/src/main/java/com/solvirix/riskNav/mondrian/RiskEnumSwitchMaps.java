/*
 * Builds two ordinal-indexed tables that turn a TabCategory or RiskMeasure constant into a small
 * fixed case number, so code can branch on the number instead of the constant. Each table is sized
 * to its enum's current constant count and filled once in the static block. Slots for constants
 * not listed stay 0. Each assignment sits in its own try, so a constant absent from the enum at
 * runtime raises NoSuchFieldError for that line only. That error is swallowed, and the remaining
 * entries are still filled.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

// Ordinal lookup tables for switches over tab categories and risk measures.
class RiskEnumSwitchMaps {
    /**
     * Indexed by TabCategory.ordinal(); eleven categories get 1 to 11 in listing order, so for
     * example the slot at Bond.ordinal() holds 8.
     */
    static final int[] tabCategorySwitchMap = new int[TabCategory.values().length];
    /**
     * Indexed by RiskMeasure.ordinal(); only eleven measures get numbers, so looking up an
     * unlisted measure such as Theta yields 0, which matches no case number.
     */
    static final int[] riskMeasureSwitchMap = new int[RiskMeasure.values().length];

    static {
        try {
            tabCategorySwitchMap[TabCategory.Equity.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.Commodity.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.Forex.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.MoneyMarket.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.StructuredProducts.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.VolatilityProducts.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.MarginSensitivity.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.Bond.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.PnL.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.MarginNotes.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tabCategorySwitchMap[TabCategory.VAR.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }

        // The risk-measure numbering restarts at 1 and does not depend on the tab-category numbers
        // above.
        try {
            riskMeasureSwitchMap[RiskMeasure.Delta.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.DeltaDollars.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.Gamma.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.Vega.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.VegaAdj1.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.VegaAdj2.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.BetaDeltaDollars.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.BetaWeightedDeltaDollars.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.Value.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            riskMeasureSwitchMap[RiskMeasure.Var.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }

        // PnL exists in both enums, and each table holds its own number for it: 9 for the category
        // and 11 for the measure.
        try {
            riskMeasureSwitchMap[RiskMeasure.PnL.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
