package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.tps.AbstractTpsManager;
import com.solvirix.riskNav.model.tps.PositionFilter;

/**
 * Pushes a fixed filter snapshot to every TPS manager it is applied to; owner is kept but not used
 * here.
 */
class ContractNotifier implements Notifier<AbstractTpsManager> {
  final PositionFilter snapshot;

  final TabModel owner;

  ContractNotifier(
          TabModel owner0, PositionFilter snapshot0) {
    this.owner = owner0;
    this.snapshot = snapshot0;
  }

  @Override
  public void accept(AbstractTpsManager tpsManager) {
    // The same snapshot instance is shared by all managers receiving it.
    tpsManager.setRnw(this.snapshot);
  }
}
