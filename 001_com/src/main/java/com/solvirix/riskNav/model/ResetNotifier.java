package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;

/**
 * Clears the state of each TPS manager it is applied to; owner is not used here.
 */
class ResetNotifier implements Notifier<BaseAggregationModel> {
  final TabModel owner;

  ResetNotifier(TabModel owner0) {
    this.owner = owner0;
  }

  @Override
  public void accept(BaseAggregationModel tpsManager) {
    // A new price-scan range: every price set is marked dirty and aggregated again.
    tpsManager.onContractDirty();
  }
}
