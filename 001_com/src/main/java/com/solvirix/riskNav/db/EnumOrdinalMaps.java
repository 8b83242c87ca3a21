/*
 * Holds three lookup tables, each an int array indexed by an enum constant's ordinal whose entry
 * is a small case number starting at 1; constants not listed keep the default 0. The static blocks
 * fill the tables once at class initialization. Each assignment sits in its own try, so a constant
 * missing at run time, which raises NoSuchFieldError, skips only that entry.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class EnumOrdinalMaps {

  /**
   * Sized by the enum's own values(), so every ordinal is a valid index; Equity maps to 1 and so
   * on through Bond, which maps to 7.
   */
  static final int[] tabCategoryOrdinals = new int[TabCategory.values().length];

  static {
    try {
      tabCategoryOrdinals[TabCategory.Equity
          .ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
    }
    try {
      tabCategoryOrdinals[TabCategory.Forex
          .ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
    }
    try {
      tabCategoryOrdinals[TabCategory.MoneyMarket
          .ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
    }
    try {
      tabCategoryOrdinals[TabCategory.Commodity
          .ordinal()] = 4;
    } catch (NoSuchFieldError ex) {
    }
    try {
      tabCategoryOrdinals[TabCategory.VolatilityProducts
          .ordinal()] = 5;
    } catch (NoSuchFieldError ex) {
    }
    try {
      tabCategoryOrdinals[TabCategory.StructuredProducts
          .ordinal()] = 6;
    } catch (NoSuchFieldError ex) {
    }
    try {
      tabCategoryOrdinals[TabCategory.Bond
          .ordinal()] = 7;
    } catch (NoSuchFieldError ex) {
    }
  }

  /**
   * By PoEvent's constant order, MARGIN_TYPE has ordinal 29, so entry 29 becomes 1. RESOLVING,
   * ordinal 0, gets 6, and unlisted events such as NAME_CHANGED read 0.
   */
  static final int[] poEventOrdinals =
      new int[PoEvent.values().length];
  static {
    try {
      poEventOrdinals[PoEvent.MARGIN_TYPE.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.MARGIN_MODE.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.IB_ENTITY.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.RESOLVED.ordinal()] = 4;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.RISKFEED_CLOSED.ordinal()] = 5;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.RESOLVING.ordinal()] = 6;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.CONTRACT_RISK_CHANGED.ordinal()] = 7;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.PF_RESUMED.ordinal()] = 8;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.PF_SUSPENDED.ordinal()] = 9;
    } catch (NoSuchFieldError ex) {
    }
    try {
      poEventOrdinals[PoEvent.DYNPSCAN_QUERY_NO_CHANGED.ordinal()] = 10;
    } catch (NoSuchFieldError ex) {
    }
  }

  /**
   * Of the sixteen PortfolioTotalValueType constants only three get a number: entry 4
   * (GROSS_VALUE) is 1, entry 0 (NET_VALUE) is 2 and entry 1 (NET_VALUE_WITH_AWAY) is 3. DAILY_PNL
   * and the rest stay 0.
   */
  static final int[] portfolioTypeOrdinals =
      new int[PortfolioTotalValueType.values().length];

  static {
    try {
      portfolioTypeOrdinals[PortfolioTotalValueType.GROSS_VALUE.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
    }
    try {
      portfolioTypeOrdinals[PortfolioTotalValueType.NET_VALUE.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
    }
    try {
      portfolioTypeOrdinals[PortfolioTotalValueType.NET_VALUE_WITH_AWAY.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
    }
  }
}
