package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * A clearing of the {@link AlarmStoreCache}: its name and the level below it.
 */
class ClearingStore {

  private final String name;

  /**
   * Created empty with the clearing and never replaced, so callers always fill the same map.
   */
  private final AccountStoreMap content = new AccountStoreMap();

  ClearingStore(String name) {
    this.name = name;
  }

  String getName() {
    return name;
  }

  AccountStoreMap getContent() {
    return content;
  }

  /**
   * The account level is asked with the same flagged value.
   */
  boolean hasAlarm(TabCategory category, RiskMeasure measure, boolean flagged) {
    return content.hasAlarm(category, measure, flagged);
  }
}
