package com.solvirix.riskNav.util;

import java.util.Comparator;

/**
 * Singleton Comparator for SortKeyed objects. This implementation can sort objects from different security types, as long as they have sort keys assigned.
 */
final class SortKeyComparator implements Comparator<SortKeyed> {

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(SortKeyed o1, SortKeyed o2) {
    // Treats null as equal to anything, so nulls do not get a fixed position in a sort.
    if (o1 == null)
      return 0;
    if (o2 == null)
      return 0;

    // assume all values have key
    return o1.getSortKey().compareTo(o2.getSortKey());
  }

}
