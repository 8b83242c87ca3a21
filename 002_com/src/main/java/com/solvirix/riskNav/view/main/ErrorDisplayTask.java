/*
 * Runnable that reloads the owning updater's VaR panel with the stored error message.
 */
package com.solvirix.riskNav.view.main;

class ErrorDisplayTask implements Runnable {
  final RiskViewUpdater owner;

  final String msg;

  ErrorDisplayTask(RiskViewUpdater owner, String message) {
    this.owner = owner;
    this.msg = message;
  }

  @Override
  public void run() {
    OnDemandVarPanel.reloadWithMessageOf(this.owner.panel, this.msg);
  }
}
