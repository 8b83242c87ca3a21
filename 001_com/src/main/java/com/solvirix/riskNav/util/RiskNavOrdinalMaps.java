/*
 * Four int arrays, one per enum, each indexed by a constant's ordinal and holding a fixed number
 * from 1 upward for each listed constant. Each array is sized from the enum's values() at class
 * initialization, so its length always matches the enum present at runtime. A constant absent from
 * the lists keeps the default 0. For example,
 * scenarioTypeOrdinals[ScenarioType.EXPLICIT_VALUE.ordinal()] is 3 whatever ordinal EXPLICIT_VALUE
 * has, so a switch on the looked-up value can use case 3 for it and treat 0 as "not listed".
 */
package com.solvirix.riskNav.util;

import riskfeed.api.ProductPortfolioITF.ProductCategory;
import riskfeed.api.ScenarioScalar;

// Ordinal lookup tables for switches over these enums.
class RiskNavOrdinalMaps {
    /**
     * Equity 1 through Volatility 6; these numbers match tabCategoryOrdinals for the tab constants
     * with the same or corresponding names.
     */
    static final int[] productCategoryOrdinals;
    /**
     * Eight entries: the six asset tabs 1 to 6, then VAR 7 and MarginSensitivity 8.
     */
    static final int[] tabCategoryOrdinals;
    /**
     * PC 1, SPM 2, SA 3, BW 4, RW 5, NONE 6.
     */
    static final int[] greekAggregationOrdinals;
    /**
     * PERCENTAGE_OFFSET 1, ABSOLUTE_OFFSET 2, EXPLICIT_VALUE 3.
     */
    static final int[] scenarioTypeOrdinals;

    static {
        // Arrays are created before any entry is written, since each assignment indexes into them.
        scenarioTypeOrdinals = new int[ScenarioScalar.ScenarioType.values().length];
        try {
            // Each assignment has its own try, so if a named constant is missing from the enum at
            // runtime and NoSuchFieldError is thrown, only that entry stays 0 and the rest of the
            // initializer still runs.
            RiskNavOrdinalMaps.scenarioTypeOrdinals[ScenarioScalar.ScenarioType.PERCENTAGE_OFFSET.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            RiskNavOrdinalMaps.scenarioTypeOrdinals[ScenarioScalar.ScenarioType.ABSOLUTE_OFFSET.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.scenarioTypeOrdinals[ScenarioScalar.ScenarioType.EXPLICIT_VALUE.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // Sized from GreekAggregationMethod.values(), so any constant added later without a line
        // here reads as 0.
        greekAggregationOrdinals = new int[RiskNavConstants.GreekAggregationMethod.values().length];
        try {
            RiskNavOrdinalMaps.greekAggregationOrdinals[RiskNavConstants.GreekAggregationMethod.PC.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.greekAggregationOrdinals[RiskNavConstants.GreekAggregationMethod.SPM.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.greekAggregationOrdinals[RiskNavConstants.GreekAggregationMethod.SA.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.greekAggregationOrdinals[RiskNavConstants.GreekAggregationMethod.BW.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.greekAggregationOrdinals[RiskNavConstants.GreekAggregationMethod.RW.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.greekAggregationOrdinals[RiskNavConstants.GreekAggregationMethod.NONE.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // Same scheme for TabCategory; the assignment order here sets only the numbers, not the
        // enum's own ordinals.
        tabCategoryOrdinals = new int[RiskNavConstants.TabCategory.values().length];
        try {
            RiskNavOrdinalMaps.tabCategoryOrdinals[RiskNavConstants.TabCategory.Equity.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.tabCategoryOrdinals[RiskNavConstants.TabCategory.Bond.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.tabCategoryOrdinals[RiskNavConstants.TabCategory.Commodity.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.tabCategoryOrdinals[RiskNavConstants.TabCategory.Forex.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.tabCategoryOrdinals[RiskNavConstants.TabCategory.MoneyMarket.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.tabCategoryOrdinals[RiskNavConstants.TabCategory.VolatilityProducts.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.tabCategoryOrdinals[RiskNavConstants.TabCategory.VAR.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.tabCategoryOrdinals[RiskNavConstants.TabCategory.MarginSensitivity.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // ProductCategory names its volatility constant Volatility, where TabCategory uses
        // VolatilityProducts; both map to 6.
        productCategoryOrdinals = new int[ProductCategory.values().length];
        try {
            RiskNavOrdinalMaps.productCategoryOrdinals[ProductCategory.Equity.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.productCategoryOrdinals[ProductCategory.Bond.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.productCategoryOrdinals[ProductCategory.Commodity.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.productCategoryOrdinals[ProductCategory.Forex.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.productCategoryOrdinals[ProductCategory.MoneyMarket.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            RiskNavOrdinalMaps.productCategoryOrdinals[ProductCategory.Volatility.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
