/*
 * Implements TabAccessPolicy as an all-denying policy. Every accessibility check returns false
 * whatever its arguments, and the two lookups return shared no-op matcher and registry instances.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * A disabled {@link TabAccessPolicy}, under which no tab or view is accessible.
 *
 */
final class DisabledTabAccessPolicy implements TabAccessPolicy
{

  @Override
  public AlarmMatcher getAlarmTab(AlarmStoreKey alarmStoreKey)
  {
    // The key is not examined, so any key, null included, gets the same no-op matcher.
    return NoOpAlarmMatcher.getInstance();
  }

  @Override
  public AlarmSource getTabPanel(AlarmStoreKey alarmStoreKey)
  {
    // As with the matcher, every key maps to one shared no-op registry.
    return NoOpAlarmRegistry.getInstance();
  }

  @Override
  public boolean isAccessible(TabCategory category)
  {
    // The category is ignored; each name and measure variant below denies in the same way.
    return false;
  }

  @Override
  public boolean isAccessibleForName(TabCategory category, String param)
  {
    return false;
  }

  @Override
  public boolean isAccessibleForNames(TabCategory category, String param1, String param2)
  {
    return false;
  }

  @Override
  public boolean isAccessibleForMeasure(TabCategory category, RiskMeasure measure)
  {
    return false;
  }

  @Override
  public boolean isAccessibleForMeasureName(TabCategory category, RiskMeasure measure, String param)
  {
    return false;
  }

  @Override
  public boolean isAccessibleForMeasureNames(TabCategory category, RiskMeasure measure, String param1, String param2)
  {
    return false;
  }

}
