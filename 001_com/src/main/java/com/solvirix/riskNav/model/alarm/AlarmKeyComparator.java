package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.util.Comparators;

import java.util.Comparator;

/**
 * 
 *  This class is responsible for comparing the Alarm Keys
 */
final class AlarmKeyComparator implements Comparator<AlarmKey> 
{
  /**
   * This method is used to compare the first alarm key to second alarm key,
   * in descending order of their type.
   * @param first  The first alarm key
   * @param second  The second alarm key
   * @return comparator result
   */
  @Override
  public int compare(AlarmKey first, AlarmKey second) 
  {
    // A null key, or a key whose type is null, is passed to Comparators.compare as null; negating
    // the result reverses the order, so higher type ordinals sort first.
    return -1 * Comparators.compare((first == null) ? null : first.getType().ordinal(), (second == null) ? null : second.getType().ordinal(), false);
  }
}
