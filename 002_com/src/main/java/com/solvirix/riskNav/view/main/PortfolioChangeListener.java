/*
 * Reacts to portfolio events on behalf of MainView. When the real portfolio closes, the listener
 * detaches itself and clears the controller's portfolio. Otherwise a removed position, a reset, or
 * a position or portfolio size change triggers a single reloadReport.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

/**
 *reset this panel events handling on portfolio or position changes
 */
class PortfolioChangeListener implements PortfolioListenerIf {

  final MainView controller;

  PortfolioChangeListener(MainView controller) {
    this.controller = controller;
  }

  @Override
  public void onPortfolioEvents(Portfolio pf, Set<PoEvent> events) {
    int mode = MainView.altModeFlag();
    boolean r = PoEvent.isRealPfClosed(pf, events);
    if (mode == 0) {
      if (r) {
        // The return after detaching skips the reload for a closed portfolio.
        pf.removeListener(this);
        MainView.setPortfolio(this.controller, null);
        return;
      }
    }
    if (mode == 0) {
      r = events.contains(PoEvent.POSITION_REMOVED);
    }
    if (mode == 0) {
      if (r) {
        this.controller.reloadReport();
        return;
      }
    }
    if (mode == 0) {
      r = events.contains(PoEvent.RESETED);
    }
    if (mode == 0) {
      if (r) {
        this.controller.reloadReport();
        return;
      }
    }
    if (mode == 0) {
      r = events.contains(PoEvent.POSITION_SIZE_CHANGED);
    }
    if (mode == 0) {
      if (r) {
        this.controller.reloadReport();
        return;
      }
    }
    if (mode == 0) {
      r = events.contains(PoEvent.PORTFOLIO_SIZE_CHANGED);
    }

    // With altModeFlag nonzero none of the event checks run, so r still holds the closed-portfolio
    // test: a closed portfolio then reloads the report instead of detaching.
    if (!r) {
      return;
    }

    this.controller.reloadReport();
  }

}
