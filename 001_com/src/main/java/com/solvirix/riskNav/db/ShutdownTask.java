/*
 * Releases the portfolio from its manager and refreshes its OLAP view, then updates the context
 * view if a context exists.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;

class ShutdownTask implements Runnable {

  final Portfolio portfolio;

  ShutdownTask(final Portfolio portfolio) {

    this.portfolio = portfolio;
  }

  @Override
  public void run() {

    Portfolio.getManager(portfolio).release(portfolio);
    Portfolio.getOlapView(portfolio).refresh();

    RiskNavContext context = Portfolio.contextOf(portfolio);
    // Without a context, only the view update is skipped.
    if (context == null) {
      return;
    }
    context.updateView();
  }
}
