package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.tps.AbstractTpsManager;

import java.util.List;

/**
 * Hands one slicer item list to each TPS manager; owner is not used here.
 */
class ListNotifier implements Notifier<AbstractTpsManager> {
  final List items;

  final TabModel owner;

  ListNotifier(TabModel owner0, List items0) {
    this.owner = owner0;
    this.items = items0;
  }

  @Override
  public void accept(AbstractTpsManager tpsManager) {
    // The list is passed as is, so all managers see the same instance.
    tpsManager.setSlicerItems(this.items);
  }
}
