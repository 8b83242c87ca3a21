/*
 * Holds a raw list of slices and, on accept, passes that same list to the aggregation model's
 * onSlicesChanged without copying or checking it.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;

import java.util.List;

class ListNotifier implements Notifier<BaseAggregationModel> {
  final List items;

  final TabModel owner;

  ListNotifier(TabModel owner0, List items0) {
    this.owner = owner0;
    this.items = items0;
  }

  @Override
  public void accept(BaseAggregationModel tpsManager) {
    tpsManager.onSlicesChanged(this.items);
  }
}
