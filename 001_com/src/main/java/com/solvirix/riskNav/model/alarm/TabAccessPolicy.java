package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Decides which tabs and views are accessible.
 *
 */
public interface TabAccessPolicy
{
  /**
   * A disabled {@link TabAccessPolicy}, under which no tab or view is accessible.
   */
  TabAccessPolicy DEFAULT = new DisabledTabAccessPolicy();

  /**
   * @param alarmStoreKey the {@link AlarmStoreKey} for the alarm table.
   * @return the {@link AlarmMatcher} instance appropriate for the requested {@link AlarmStoreKey}.
   */
  AlarmMatcher getAlarmTab(AlarmStoreKey alarmStoreKey);

  /**
   * @param alarmStoreKey the {@link AlarmStoreKey} for the alarm table.
   * @return the {@link AlarmSource} instance appropriate for the requested {@link AlarmStoreKey}.
   */
  AlarmSource getTabPanel(AlarmStoreKey alarmStoreKey);

  /**
   * Returns whether any view of the {@link TabCategory} is accessible.
   *
   * @param category the category to test.
   * @return <code>false</code> if no view of the category is accessible.
   */
  boolean isAccessible(TabCategory category);

  /**
   * Returns whether any view of the requested category and argument are accessible.
   *
   * @return <code>false</code> if no matching tab is accessible.
   */
  boolean isAccessibleForName(TabCategory category, String param);

  /**
   * Returns whether any view of the requested category and arguments are accessible.
   *
   * @param param1 the first required argument.
   * @param param2 the second required argument.
   * @return <code>false</code> if no matching tab is accessible.
   */
  boolean isAccessibleForNames(TabCategory category, String param1, String param2);

  /**
   * Returns whether any view of the {@link TabCategory} is accessible.
   *
   * @param category the category to test.
   * @param measure the measure to use for this category.
   * @return <code>false</code> if no view of the category is accessible.
   */
  boolean isAccessibleForMeasure(TabCategory category, RiskMeasure measure);

  /**
   * Returns whether any view of the requested category and arguments are accessible.
   *
   * @param param the first required argument.
   * @param measure the measure to use for this category.
   * @return <code>false</code> if no matching tab is accessible.
   */
  boolean isAccessibleForMeasureName(TabCategory category, RiskMeasure measure, String param);

  /**
   * Returns whether any view of the requested category and arguments are accessible.
   *
   * @param param1 the first required argument.
   * @param measure the measure to use for this category.
   * @param param2 the second required argument.
   * @return <code>false</code> if no matching tab is accessible.
   */
  boolean isAccessibleForMeasureNames(TabCategory category, RiskMeasure measure, String param1, String param2);
}
