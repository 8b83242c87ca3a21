/*
 * Runnable that carries one request's parameters and report; when it runs, both go to the owning
 * RiskViewUpdater's applyReport.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

class ReportApplyTask implements Runnable {
  final RiskViewUpdater owner;

  final VarRequestParams params;

  final OnDemandVarReport report;

  ReportApplyTask(RiskViewUpdater owner, VarRequestParams params, OnDemandVarReport report) {
    this.owner = owner;
    this.params = params;
    this.report = report;
  }

  @Override
  public void run() {
    this.owner.applyReport(this.params, this.report);
  }
}
