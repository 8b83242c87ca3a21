/*
 * Saves a margin sensitivity result against the current portfolio and does nothing when there is
 * no portfolio. It records the request as the pending one and submits the report to the
 * portfolio's updater with the previous request's id. It then submits a PostSaveTask to the same
 * updater after the report.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequest;

class SaveRequestTask implements Runnable {
  SaveRequestTask( OnDemandCallback owner, MarginSensitivityRequest request, MarginSensitivityParser result) {
    this.owner = owner;
    this.request = request;
    this.result = result;
  }

  /** Save request */
  @Override
  public void run() {
    Portfolio port = owner.dataSource.getPortfolio();
    if (port == null) {
      return;
    }
    RiskUpdater updater = port.getContext().getUpdater();

    // remember this request and get the id of the previous one
    MarginSensitivityRequest priorRequest = owner.pendingRequest.getAndSet( request);
    // The first saved request sends -1; the next one sends the first request's id. The early
    // return above leaves pendingRequest unchanged.
    long liveWorkId = priorRequest == null ? -1 : priorRequest.getId();

    // submit
    String planId = port.getName();
    updater.submitVarReport(port, result, planId, liveWorkId);
    updater.submit( new PostSaveTask( this));
  }

  final OnDemandCallback owner;
  final MarginSensitivityRequest request;
  final MarginSensitivityParser result;
}
