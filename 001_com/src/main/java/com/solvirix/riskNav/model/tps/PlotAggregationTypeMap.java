package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;

/**
 * Simple helper class that maps the enum values of {@link PlotAggregationType} to
 * simple `int` offsets that Java can use as the basis of it's `switch` statements.
 */
class PlotAggregationTypeMap {

  /**
   * Unmapped entries stay 0; the values 1 and 2 give switch cases by enum ordinal.
   */
  static final int[] ORDINAL_MAP = new int[ PlotAggregationType.values().length];

  static {
    // A missing constant is skipped so the class still loads.
    try { ORDINAL_MAP[ PlotAggregationType.BETA_WEIGHTED.ordinal()] = 1; } catch( NoSuchFieldError err){}
    try { ORDINAL_MAP[ PlotAggregationType.EQUAL_PERCENTAGE.ordinal()] = 2; } catch( NoSuchFieldError err){}
  }
}
