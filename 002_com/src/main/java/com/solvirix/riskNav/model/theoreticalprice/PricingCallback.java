/*
 * Receives aggregation results: theoretical price sets and price scans keyed by AggregationKey, a
 * clear signal and activation changes, each tagged with the BaseAggregationModel it comes from.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

import riskpstp.DynPsConstants;
import riskpstp.DynPsConstants.VolatilityScenario;

import com.solvirix.riskNav.model.Underlying;

public interface PricingCallback {
  void onTheoreticalPrices(BaseAggregationModel aggregation, ScanFilter filter, Underlying listener,
                           IssuerITF issuer, Map<AggregationKey, TheoreticalPriceSet> priceSetMap);

  void onPriceScans(BaseAggregationModel aggregation, ScanFilter filter, Underlying listener, Map<AggregationKey, PriceScan> map);

  void onClear(BaseAggregationModel aggregation);

  void setActive(BaseAggregationModel aggregation, boolean isActive);

  /**
   * The default is a one-element set holding only the uncoordinated scenario; implementations may
   * override it to return more.
   */
  default Set<DynPsConstants.VolatilityScenario> getScenarios() {
    return Collections.singleton(DynPsConstants.VolatilityScenario.Uncoordinated);
  }
}
