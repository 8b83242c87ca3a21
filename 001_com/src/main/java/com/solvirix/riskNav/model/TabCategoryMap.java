/*
 * Fills, once at class load, a table from tab category ordinal to a fixed value from 1 to 10. Each
 * listed category is assigned in its own try block, so a constant missing from the enum at run
 * time is skipped. Its slot then stays 0, as does the slot of any category not listed.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.util.RiskNavConstants;

/**
 * Maps tab category constants to switch indices.
 */
class TabCategoryMap {

  /**
   * Sized by the enum's constant count at load time, so every ordinal indexes in range.
   */
  static final int[] ordinalMap = new int[RiskNavConstants.TabCategory.values().length];

  static {
    try {
      // Example: if Equity has ordinal 0, ordinalMap[0] becomes 1.
      ordinalMap[RiskNavConstants.TabCategory.Equity.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.Forex.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.Commodity.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.MoneyMarket.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.StructuredProducts.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.VolatilityProducts.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.PnL.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.MarginSensitivity.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.Bond.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinalMap[RiskNavConstants.TabCategory.VAR.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
    }
  }
}
