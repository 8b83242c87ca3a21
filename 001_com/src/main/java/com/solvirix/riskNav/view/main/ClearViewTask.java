package com.solvirix.riskNav.view.main;

/**
 * Scheduled on cancel; calls undo on the owner's view to clear it.
 */
class ClearViewTask implements Runnable {
  ClearViewTask( OnDemandCallback owner) {this.owner = owner;}

  /** Clear */
  @Override
  public void run() {
    owner.view.undo();
  }

  final OnDemandCallback owner;
}
