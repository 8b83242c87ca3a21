/*
 * Builds three lookup tables, one each for tab categories, report ids and trader personalities,
 * that turn an enum constant's ordinal into a small fixed code. Each table is sized from values()
 * so every constant has a slot. The static blocks give the listed constants codes counting up from
 * 1, in the order written. Any constant not listed keeps the int default of 0, so a lookup result
 * of 0 means the constant has no code. The tables are filled once, when the class is initialized,
 * and are read by indexing with ordinal().
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class EnumIndexMaps {

    /**
     * Codes run 1 to 11: whatever ordinal Forex has, tabIndex at that slot holds 2, and
     * MarginNotes maps to 11.
     */
    static final int[] tabIndex = new int[RiskNavConstants.TabCategory.values().length];
    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for one constant only leaves
        // that slot at 0. This is the error raised when the enum present at run time lacks that
        // name, and catching it lets the remaining assignments and class initialization go ahead;
        // the same pattern repeats in every block below.
        try {
            tabIndex[RiskNavConstants.TabCategory.Equity.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.Forex.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.Commodity.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.MoneyMarket.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.StructuredProducts.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.VolatilityProducts.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.Bond.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.MarginSensitivity.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.VAR.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.PnL.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            tabIndex[RiskNavConstants.TabCategory.MarginNotes.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * Report ids get codes 1 to 10, from PORTFOLIO as 1 to MARGIN_SENSITIVITY as 10.
     */
    static final int[] reportIndex = new int[ReportId.values().length];
    static {
        try {
            reportIndex[ReportId.PORTFOLIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.RISK_BY_POSITION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.RISK_BY_UNDERLYING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.RISK_BY_INDUSTRY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.RISK_BY_COUNTRY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.PLOT_DATA_BY_UNDERLYING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.PNL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.RISK_BY_ISSUER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.RISK_BY_STATE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            reportIndex[ReportId.MARGIN_SENSITIVITY.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * Only three personalities are listed, coded 1 to 3, so any other TraderPersonality constant
     * reads as 0.
     */
    static final int[] personalityIndex = new int[TraderPersonality.values().length];
    static {
        try {
            personalityIndex[TraderPersonality.OPTIONS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            personalityIndex[TraderPersonality.HEDGED_EQUITY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            personalityIndex[TraderPersonality.LONG_SHORT_EQUITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
