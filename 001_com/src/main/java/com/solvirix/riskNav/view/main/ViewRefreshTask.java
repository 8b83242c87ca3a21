/*
 * Scheduled when a request starts; toggles the selection in the owner's view.
 */
package com.solvirix.riskNav.view.main;

class ViewRefreshTask implements Runnable {
  ViewRefreshTask( OnDemandCallback owner) {
    this.owner = owner;
  }

  /** Toggle the view selection */
  @Override
  public void run() {
    owner.view.toggleSelection();
  }

  final OnDemandCallback owner;
}
