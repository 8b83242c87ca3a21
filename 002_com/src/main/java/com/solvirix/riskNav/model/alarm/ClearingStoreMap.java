package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The clearings of the {@link AlarmStoreCache}, by name. Once a category choice is made (flagged), the entry under
 * {@link AlarmContext#KEY_NAME} (the default store's) is skipped.
 */
class ClearingStoreMap {

  private final Map<String, ClearingStore> entries = new HashMap<>();

  ClearingStore getEntry(String name) {
    return entries.get(name);
  }

  void putEntry(String name, ClearingStore entry) {
    entries.put(name, entry);
  }

  boolean containsEntry(String name) {
    return entries.containsKey(name);
  }

  Collection<ClearingStore> entries() {
    return entries.values();
  }

  boolean hasAlarm(TabCategory category, RiskMeasure measure, boolean flagged) {
    for (Map.Entry<String, ClearingStore> e : entries.entrySet()) {
      // With flagged, the entry under KEY_NAME is skipped, so only the other clearings can answer
      // true.
      if (flagged && AlarmContext.KEY_NAME.equals(e.getKey())) {
        continue;
      }
      // Each clearing is asked with flagged false, whatever was passed in.
      if (e.getValue().hasAlarm(category, measure, false)) {
        return true;
      }
    }
    return false;
  }
}
