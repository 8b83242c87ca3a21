package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.tps.AbstractTpsManager;

/**
 * Clears the state of each TPS manager it is applied to; owner is not used here.
 */
class ResetNotifier implements Notifier<AbstractTpsManager> {
  final TabModel owner;

  ResetNotifier(TabModel owner0) {
    this.owner = owner0;
  }

  @Override
  public void accept(AbstractTpsManager tpsManager) {
    tpsManager.clearState();
  }
}
