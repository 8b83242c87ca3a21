/*
 * Assigns each listed constant of two enums a fixed 1-based index, stored in arrays indexed by the
 * constant's ordinal so that a lookup is a single array read. Tab categories get 1 to 10 and risk
 * measures get 1 to 9, in the order listed, and any constant not listed keeps the default 0. Each
 * assignment sits in its own try, so a constant missing from the enum at run time raises
 * NoSuchFieldError, is skipped, and the rest still run.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class EnumIndexMap {
  
  /**
   * Sized by the enum's constant count, so every ordinal is a valid slot; for example, Forex maps
   * to 3 whatever its ordinal is.
   */
  static final int[] tabIndexMap = new int[TabCategory.values().length];
  static{
      try { tabIndexMap[TabCategory.Equity.ordinal()] = 1; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.Commodity.ordinal()] = 2; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.Forex.ordinal()] = 3; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.MoneyMarket.ordinal()] = 4; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.StructuredProducts.ordinal()] = 5; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.VolatilityProducts.ordinal()] = 6; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.MarginSensitivity.ordinal()] = 7; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.Bond.ordinal()] = 8; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.PnL.ordinal()] = 9; } catch (NoSuchFieldError e) { }
      try { tabIndexMap[TabCategory.VAR.ordinal()] = 10; } catch (NoSuchFieldError e) { }
  }

  
  static final int[] measureIndexMap = new int[RiskMeasure.values().length];
  static{
      try { measureIndexMap[RiskMeasure.Delta.ordinal()] = 1; } catch (NoSuchFieldError e) { }
      try { measureIndexMap[RiskMeasure.DeltaDollars.ordinal()] = 2; } catch (NoSuchFieldError e) { }
      try { measureIndexMap[RiskMeasure.Gamma.ordinal()] = 3; } catch (NoSuchFieldError e) { }
      try { measureIndexMap[RiskMeasure.Vega.ordinal()] = 4; } catch (NoSuchFieldError e) { }
      try { measureIndexMap[RiskMeasure.BetaDeltaDollars.ordinal()] = 5; } catch (NoSuchFieldError e) { }
      try { measureIndexMap[RiskMeasure.BetaWeightedDeltaDollars.ordinal()] = 6; } catch (NoSuchFieldError e) { }
      try { measureIndexMap[RiskMeasure.Value.ordinal()] = 7; } catch (NoSuchFieldError e) { }
      try { measureIndexMap[RiskMeasure.Var.ordinal()] = 8; } catch (NoSuchFieldError e) { }
      try { measureIndexMap[RiskMeasure.PnL.ordinal()] = 9; } catch (NoSuchFieldError e) { }
  }

}
