package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashMap;
import java.util.Set;

/**
 * Map of page type to a set of cube types
 */
class CategoryMeasureHashMap extends HashMap<TabCategory, Set<RiskMeasure>> implements CategoryMeasureMap {

  /**
   * Suppress serial warning.
   */
  private static final long serialVersionUID = -2483489255234282886L;

  /**
   * Create page to cube map.
   */
  public CategoryMeasureHashMap() {
    // Used as the fresh pending measure map on every beginUpdate.
    super();
  }

}
