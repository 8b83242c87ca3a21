/*
 * Handles a VAR report on the executor and logs the time elapsed since the request started. With a
 * non-null constants array, it drops the report if the query was canceled, fails the query when
 * the report is null, and otherwise completes it. The report is then passed to the handler with
 * the request params.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.solvirix.riskNav.util.RiskNavConstants;

class VarReportResultTask implements Runnable {
  final OnDemandVarCallback parent;
  final OnDemandVarReport report;

  VarReportResultTask(OnDemandVarCallback parent, OnDemandVarReport report) {
    this.parent = parent;
    this.report = report;
  }

  @Override
  public void run() {
    RiskNavConstants[] k = OnDemandQueryManager2.getConstants();
    long ms = System.currentTimeMillis() - parent.startTime;
    LogWriter.Info(this, parent.requestName, parent.params, "Processed", Long.valueOf(ms), "ms");

    /*
      Request was canceled; don't show it.
     */
    if (k != null && parent.request.isCanceled()) {
      LogWriter.Info(this, parent.requestName, parent.params, "Canceled request...");
      return;
    }

    if (k != null) {
      /*
       * No result arrived.
       */    
      if (report == null) {
        LogWriter.Warn(this, parent.requestName, parent.params, "Missing result!");
        parent.request.failQuery();
        return;
      }
      LogWriter.Info(this, parent.requestName, parent.params, "Result arrived...");
      parent.request.completeQuery();
    }
    // The timestamp is the request start time, not the arrival time.
    report.setTimeStamp(parent.startTime);
    parent.callback.onResult(parent.params, report);
  }
}
