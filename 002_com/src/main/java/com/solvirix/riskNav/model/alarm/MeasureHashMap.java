package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Hash map that also records a set of measures.
 *
 * @param <K> the map key type
 * @param <V> the map value type
 */
class MeasureHashMap<K, V> extends HashMap<K, V> {

  /**
   * Collection of measures which are used in this object.
   */
  private Set<RiskMeasure> measures = new HashSet<>();

  /**
   * Create a measure map.
   */
  public MeasureHashMap() {
    // Starts small with an initial capacity of 8; the map grows as usual when more entries are
    // added.
    super(8);
  }

  /**
   * Add a collection of measures.
   *
   * @param cubes the cubes to add
   */
  public void addMeasures(Set<RiskMeasure> cubes) {
    // Measures are only ever added, never removed, and are tracked apart from the map entries.
    measures.addAll(cubes);
  }

  /**
   * Query if a measure is known.
   *
   * @param cube the measure to check for
   * @return true if the measure is known
   */
  public boolean containsMeasure(RiskMeasure cube) {
    return measures.contains(cube);
  }

}
