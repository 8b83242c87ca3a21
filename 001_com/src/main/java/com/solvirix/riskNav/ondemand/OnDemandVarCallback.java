/*
 * Receives the outcome of one on-demand VAR request and wraps it in a task for the executor
 * obtained for the owner. Error text goes to VarTextResultTask and a report goes to
 * VarReportResultTask; both tasks read their request context from these fields.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.risknav.var.OnDemandVARCallbackIf;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

class OnDemandVarCallback implements OnDemandVARCallbackIf {
  final OnDemandQueryManager2 owner;
  /**
   * Request start on the System.currentTimeMillis clock; the result tasks subtract it from the
   * current time to log how long processing took.
   */
  final long startTime;
  final String requestName; 
  final VarRequestParams params;
  final OnDemandQuery request;
  final ReportRequestHandler callback;

  OnDemandVarCallback(
      OnDemandQueryManager2 owner,
      long startTime,
      String requestName, 
      VarRequestParams params,
      OnDemandQuery request,
      ReportRequestHandler callback) {
    this.owner = owner;
    this.startTime = startTime;
    this.requestName = requestName;
    this.params = params;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void onVarError(String resultText) {
    OnDemandQueryExecutor.getExecutor(OnDemandQueryManager2.getExecutorOf(owner)).execute(new VarTextResultTask(this, resultText));
  }
  
  @Override
  public void onVarSuccess(OnDemandVarReport report) {
    OnDemandQueryExecutor.getExecutor(OnDemandQueryManager2.getExecutorOf(owner)).execute(new VarReportResultTask(this, report));
  }
}
