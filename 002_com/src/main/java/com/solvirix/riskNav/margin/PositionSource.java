package com.solvirix.riskNav.margin;

import psagg.PositionHierarchy;
import psagg.PositionIf;

import riskenv.ia.StudySnapshot;

/** interface to the source of positions */
public interface PositionSource {

  /** @return true, if the source is active */
  boolean isActive();

  /** @return exposure of underlying */
  double getExposure();

  /** @return base price of underlying */
  double getBasePrice();

  /** @return snapshot is present */
  default boolean hasSnapshot() {
    // True only if getSnapshot returns non-null; with the default getSnapshot this is always
    // false.
    return getSnapshot() != null;
  }
  
  /** @return snapshot, if present */
  default StudySnapshot getSnapshot() {
    return null;
  }

  /** @return hierarchy of positions */
  PositionHierarchy<PositionIf> getPositionHierarchy();
}
