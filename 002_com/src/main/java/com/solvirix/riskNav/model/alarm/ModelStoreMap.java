package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The models of an account of the {@link AlarmStoreCache}, by name. Once a category choice is made (flagged), the entry under
 * {@link AlarmContext#ROOT_CONFIG} (the default store's) is skipped.
 */
class ModelStoreMap {

  private final Map<String, ModelStore> entries = new HashMap<>();

  ModelStore getEntry(String name) {
    return entries.get(name);
  }

  void putEntry(String name, ModelStore entry) {
    entries.put(name, entry);
  }

  boolean containsEntry(String name) {
    return entries.containsKey(name);
  }

  Collection<ModelStore> entries() {
    return entries.values();
  }

  boolean hasAlarm(TabCategory category, RiskMeasure measure, boolean flagged) {
    for (Map.Entry<String, ModelStore> e : entries.entrySet()) {
      // With flagged, the entry under ROOT_CONFIG is skipped, so only the other models can answer
      // true.
      if (flagged && AlarmContext.ROOT_CONFIG.equals(e.getKey())) {
        continue;
      }
      // Each model is asked with flagged false, whatever was passed in.
      if (e.getValue().hasAlarm(category, measure, false)) {
        return true;
      }
    }
    return false;
  }
}
