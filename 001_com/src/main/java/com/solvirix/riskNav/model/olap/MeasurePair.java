/*
 * Holds two measures treated as a pair. It can check whether a selected measure is one of them, or
 * whether both are allowed.
 */
package com.solvirix.riskNav.model.olap;

final class MeasurePair {

  private final RiskMeasure first;
  private final RiskMeasure second;

  public MeasurePair(final RiskMeasure first, final RiskMeasure second) {
    this.first = first;
    this.second = second;
  }

  public boolean matches(final RiskMeasure selected) {
    if (selected == null) {
      return false;
    }
    // Compares by reference, not with equals, so only these exact instances match.
    if (selected == first) {
      return true;
    }
    if (selected == second) {
      return true;
    }
    return false;
  }

  public RiskMeasure getFirst() {
    return first;
  }

  public RiskMeasure getSecond() {
    return second;
  }

  public boolean bothAllowed() {
    // Both measures must be non-null here.
    return first.isAllowed() && second.isAllowed();
  }

}
