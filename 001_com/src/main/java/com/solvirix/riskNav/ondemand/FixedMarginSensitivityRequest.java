/*
 * Supplies a MarginSensitivityRequest whose getters return the vary-by value and per-contract map
 * passed to its own constructor, and always an empty group map. The parent's fields stay at their
 * defaults and are hidden by these overrides.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A MarginSensitivityRequest with a fixed variation and no contract groups.
 */
final class FixedMarginSensitivityRequest extends MarginSensitivityRequest {
  final Double varyBy2;
  final Map conidVariation2;

  FixedMarginSensitivityRequest(Double varyBy2, Map conidVariation2) {
    // The parent is built with vary-by -1.0 and null maps.
    super();
    this.varyBy2 = varyBy2;
    this.conidVariation2 = conidVariation2;
  }

  @Override
  public Double getVaryBy() {
    return this.varyBy2;
  }

  @Override
  public Map<ContractID, Double> getConidVariation() {
    return this.conidVariation2;
  }

  @Override
  public Map<String, Set<ContractID>> getGroupConids() {
    return Collections.<String, Set<ContractID>>emptyMap();
  }
}
