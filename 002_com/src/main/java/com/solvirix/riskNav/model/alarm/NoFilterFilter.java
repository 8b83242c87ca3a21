package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Singleton filter whose check is false for every tab category.
 */
class NoFilterFilter implements AlarmNode {

  /**
   * Singleton instance.
   */
  private static final NoFilterFilter INSTANCE = new NoFilterFilter();

  /**
   * Get the singleton instance.
   * @return the instance
   */
  public static NoFilterFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean isVisible(TabCategory selectedCategory) {
    // False for every category, so nodes filtered by this instance are never visible.
    return false;
  }

  /**
   * Singleton constructor.
   */
  private NoFilterFilter() {
  }

}
