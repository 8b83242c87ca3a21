/*
 * Maps each TabCategory ordinal to a fixed case number, Bond as 1 through Equity as 11, filled
 * once when the class initializes, so switches keep working if the enum is reordered.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Ordinal lookup for switches on TabCategory.
 */
class TabCategoryOrdinalMap {
    /**
     * One slot per constant present at run time; any tab without an entry below stays 0.
     */
    static final int [] ordinals = new int [TabCategory.values().length];
    static {
        // A NoSuchFieldError is swallowed per entry, so if MoneyMarket were absent, Forex would
        // still get 4.
        try {
            ordinals[TabCategory.Bond.ordinal()] = 1;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.StructuredProducts.ordinal()] = 2;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.MoneyMarket.ordinal()] = 3;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.Forex.ordinal()] = 4;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.PnL.ordinal()] = 5;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.MarginNotes.ordinal()] = 6;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.VAR.ordinal()] = 7;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.MarginSensitivity.ordinal()] = 8;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.Commodity.ordinal()] = 9;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.VolatilityProducts.ordinal()] = 10;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[TabCategory.Equity.ordinal()] = 11;
        } catch (NoSuchFieldError x) {}
    }
}
