/*
 * Holds a scan filter captured at construction and, when accept is called with an aggregation
 * model, hands that same filter to the model's onModelChanged.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;

class ContractNotifier implements Notifier<BaseAggregationModel> {
  final ScanFilter snapshot;

  final TabModel owner;

  ContractNotifier(
          TabModel owner0, ScanFilter snapshot0) {
    this.owner = owner0;
    this.snapshot = snapshot0;
  }

  @Override
  public void accept(BaseAggregationModel tpsManager) {
    tpsManager.onModelChanged(this.snapshot);
  }
}
