package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * An account of the {@link AlarmStoreCache}: its name and the level below it.
 */
class AccountStore {

  private final String name;

  /**
   * Created once per account and never replaced; callers fill it through getContent.
   */
  private final ModelStoreMap content = new ModelStoreMap();

  AccountStore(String name) {
    this.name = name;
  }

  String getName() {
    return name;
  }

  ModelStoreMap getContent() {
    return content;
  }

  boolean hasAlarm(TabCategory category, RiskMeasure measure, boolean flagged) {
    // flagged is passed on unchanged; AccountStoreMap always passes false.
    return content.hasAlarm(category, measure, flagged);
  }
}
