package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The accounts of a clearing of the {@link AlarmStoreCache}, by name. Once a category choice is made (flagged), the entry under
 * {@link AlarmContext#MEASURE_KEY} (the default store's) is skipped.
 */
class AccountStoreMap {

  /**
   * Iteration order is unspecified, and putEntry replaces the store of an existing name.
   */
  private final Map<String, AccountStore> entries = new HashMap<>();

  AccountStore getEntry(String name) {
    return entries.get(name);
  }

  void putEntry(String name, AccountStore entry) {
    entries.put(name, entry);
  }

  boolean containsEntry(String name) {
    return entries.containsKey(name);
  }

  Collection<AccountStore> entries() {
    return entries.values();
  }

  boolean hasAlarm(TabCategory category, RiskMeasure measure, boolean flagged) {
    for (Map.Entry<String, AccountStore> e : entries.entrySet()) {
      // When flagged, the MEASURE_KEY account is skipped.
      if (flagged && AlarmContext.MEASURE_KEY.equals(e.getKey())) {
        continue;
      }
      // Lower levels are asked with flagged false, so the skip happens only on account names at
      // this level.
      if (e.getValue().hasAlarm(category, measure, false)) {
        return true;
      }
    }
    return false;
  }
}
