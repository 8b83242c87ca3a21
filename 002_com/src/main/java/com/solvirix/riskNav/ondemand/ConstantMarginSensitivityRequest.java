package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** Request with fixed size changes and no groups. */
final class ConstantMarginSensitivityRequest extends MarginSensitivityRequest {
  /**
   * Stored separately from the parent fields, which the no-argument constructor sets to -1 with no
   * maps; only these getters return the values passed in.
   */
  final Double varyBy2;
  final Map varyByConid2;

  /**
   * @param varyBy size change for all positions
   * @param varyByConid size change by conid
   */
  ConstantMarginSensitivityRequest(final Double varyBy, final Map varyByConid) {
    this.varyBy2 = varyBy;
    this.varyByConid2 = varyByConid;
  }

  @Override
  public Double getVaryBy() {
    return this.varyBy2;
  }

  @Override
  public Map<ContractID, Double> getVaryByConid() {
    return this.varyByConid2;
  }

  @Override
  public Map<String, Set<ContractID>> getConidsByGroup() {
    // Always an empty map, never null, unlike the parent class.
    return Collections.emptyMap();
  }
}
