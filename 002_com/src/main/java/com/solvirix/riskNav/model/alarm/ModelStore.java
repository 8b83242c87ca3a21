package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * A model of the {@link AlarmStoreCache}: its name and the level below it.
 */
class ModelStore {

  private final String name;

  private final BufferedFiredStore content = new BufferedFiredStore();

  ModelStore(String name) {
    this.name = name;
  }

  String getName() {
    return name;
  }

  BufferedFiredStore getContent() {
    return content;
  }

  /**
   * flagged is not used at this level; only the published keys decide the answer.
   */
  boolean hasAlarm(TabCategory category, RiskMeasure measure, boolean flagged) {
    return content.hasAlarm(category, measure);
  }
}
