package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The fired alarms of one store (clearing, account, model): the measures that fired, by alarm key.
 * Keys configured during an update are buffered and become readable on {@link #publish()}.
 */
class BufferedFiredStore {

  /** Fired measures by alarm key, readable. */
  private volatile Map<AlarmKey, Set<RiskMeasure>> published = Collections.emptyMap();

  /** Fired measures by alarm key, written during an update. */
  private Map<AlarmKey, Set<RiskMeasure>> pending = new HashMap<>();

  /** Set when the store is configured in the current update. */
  private boolean used;

  void markUsed() {
    used = true;
  }


  /**
   * Measures for a key already pending are added to its set, so repeated calls for one key give
   * the union. Nothing here is visible to hasAlarm until publish.
   */
  void configure(AlarmKey key, Set<RiskMeasure> measures) {
    Set<RiskMeasure> fired = pending.get(key);
    if (fired == null) {
      fired = new HashSet<>();
      pending.put(key, fired);
    }
    fired.addAll(measures);
  }

  void publish() {
    // The pending map is handed over whole and a fresh one started, so configure calls after this
    // never change what readers see. The volatile write lets reader threads see the complete map.
    published = pending;
    pending = new HashMap<>();
    used = false;
  }

  /** @return true if an alarm of the category fired on the measure */
  boolean hasAlarm(TabCategory category, RiskMeasure measure) {
    // Only the published map is searched; keys configured since the last publish are not seen.
    for (Map.Entry<AlarmKey, Set<RiskMeasure>> e : published.entrySet()) {
      if (e.getKey().getTabCategory() == category && e.getValue().contains(measure)) {
        return true;
      }
    }
    return false;
  }
}
