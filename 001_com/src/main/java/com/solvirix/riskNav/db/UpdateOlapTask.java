/*
 * Passes the portfolio, the context's OLAP model and the portfolio's manager to
 * Messages.updateOlap.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

class UpdateOlapTask implements Runnable {

  final RiskNavContext window;
  final Portfolio portfolio;

  UpdateOlapTask(final Portfolio portfolio, final RiskNavContext window) {

    this.portfolio = portfolio;
    this.window = window;
  }

  @Override
  public void run() {

    // The model is fetched when the task runs, not when it is built, and window must not be null.
    final OlapModel olapModel = window.getOlapModel();
    Messages.updateOlap(portfolio, olapModel, Portfolio.getManager(portfolio));
  }
}
