package com.solvirix.riskNav.util;

import java.util.Comparator;

/**
 * Provides a security independent sort ordering.
 */
public interface SortKeyed {

  /**
   * Sort order for either contract or underlying.
   */
  public static final Comparator<SortKeyed> comparator = new SortKeyComparator();

  /**
   * @return the serial sort ordering for presentation sorting.
   */
  public abstract Integer getSortKey();

}
