/*
 * Runnable that stops the refresh of the owning updater's VaR panel.
 */
package com.solvirix.riskNav.view.main;

class PanelRefreshTask implements Runnable {
  final RiskViewUpdater owner;

  PanelRefreshTask(RiskViewUpdater host) {
    this.owner = host;
  }

  @Override
  public void run() {
    OnDemandVarPanel.stopRefreshOf(owner.panel);
  }
}
