package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;

/**
 * Refreshes the tabs panel of the paired portfolio, if neither portfolio is hidden.
 */
class RefreshPanelTask implements Runnable {

  final Portfolio portfolio;

  /**
   * Constructor.
   *
   * @param portfolio Portfolio
   */
  RefreshPanelTask(final Portfolio portfolio) {

    this.portfolio = portfolio;
  }

  @Override
  public void run() {

    //Existence of the paired portfolio
    Portfolio pairPortfolio = this.portfolio.getPairedPortfolio();
    // Stops when no paired portfolio exists or it is hidden.
    if (pairPortfolio == null || pairPortfolio.isHidden()) {
      return;
    }
    // The refresh also needs this portfolio to be visible.
    if (this.portfolio.isHidden()) {
      return;
    }

    RiskNavContext riskWindow = pairPortfolio.getContext();
    if (riskWindow == null) {
      return;
    }
    // Refreshes the paired portfolio's tabs panel, not this portfolio's.
    riskWindow.getTabsPanel().refresh(false, false);
  }
}
