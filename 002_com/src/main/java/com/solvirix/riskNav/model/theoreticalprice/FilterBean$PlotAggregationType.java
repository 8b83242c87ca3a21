package com.solvirix.riskNav.model.theoreticalprice;

import java.util.Collections;
import java.util.List;

/**
 * How a plot aggregates positions.
 */
public enum FilterBean$PlotAggregationType {
  EQUAL_PERCENTAGE,
  BETA_WEIGHTED;

  /**
   * Immutable single-element lists for callers that need a list of exactly one type.
   */
  public static final List<FilterBean$PlotAggregationType> EQUAL_PERCENTAGE_ONLY;
  public static final List<FilterBean$PlotAggregationType> BETA_WEIGHTED_ONLY;

  static {
    EQUAL_PERCENTAGE_ONLY = Collections.singletonList(EQUAL_PERCENTAGE);
    BETA_WEIGHTED_ONLY = Collections.singletonList(BETA_WEIGHTED);
  }
}
