/*
 * Builds a table from each UnderDomainType ordinal to a small int: 1 for PercentageChange, 2 for
 * AbsolutePrice, and 0 for any other constant.
 */
package com.solvirix.riskNav.model.tps;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * Maps from {@link TheoreticalPriceSet.UnderDomainType} to simple `int` values.
 */
class UnderDomainTypeMap  {

  static final int[] ORDINAL_MAP = new int[ TheoreticalPriceSet.UnderDomainType.values().length ];

  static {
    // A NoSuchFieldError for a missing constant is swallowed, which leaves that slot at 0.
    try { ORDINAL_MAP[TheoreticalPriceSet.UnderDomainType.PercentageChange.ordinal()] = 1; } catch( NoSuchFieldError err){}
    try { ORDINAL_MAP[TheoreticalPriceSet.UnderDomainType.AbsolutePrice.ordinal()] = 2; } catch( NoSuchFieldError err){}
  }

}
