/*
 * Callback interface that receives theoretical price sets and price scans, each keyed by
 * AggregationKey, plus plain notify and update signals, all tagged with the reporting
 * AbstractTpsManager.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.Underlying;

import java.util.Map;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

//##################################################################################################

public interface PriceSetListener {

  /**
   * Each map holds one price set per aggregation key for the given filter and underlying.
   */
  void onTheoreticalPriceSet(AbstractTpsManager client, PositionFilter filter, Underlying underlying, IssuerITF issuer, final Map<AggregationKey, TheoreticalPriceSet> priceSets );

  void onPriceScan(AbstractTpsManager client, PositionFilter filter, Underlying underlying, final Map<AggregationKey, PriceScan> priceScans );

  void onNotify(AbstractTpsManager client);

  void onUpdate(AbstractTpsManager client, boolean quiet);

}
