/*
 * Holds the context of one on-demand query (the query, its name, the margin sensitivity parameters
 * and the handler), so the QueryResultTask built for each consumed string can reach that context
 * through this object.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.Consumer;

/**
  Hands each arriving result to a {@link QueryResultTask} on the manager's executor.
*/
class ResultConsumer implements Consumer<String> {
  final OnDemandQueryManager2 owner;
  final OnDemandQuery request;
  final String name;
  final MarginSensitivityRequest reportParams;
  final ReportRequestHandler callback;

  ResultConsumer(
      OnDemandQueryManager2 owner,
      OnDemandQuery request,
      String name,
      MarginSensitivityRequest reportParams,
      ReportRequestHandler callback) {
    this.owner = owner;
    this.request = request;
    this.name = name;
    this.reportParams = reportParams;
    this.callback = callback;
  }
  
  /**
   * consume only delegates here, so each string, null included, becomes its own task.
   */
  public void dispatch(String text) {
    OnDemandQueryExecutor.getExecutor(OnDemandQueryManager2.getExecutorOf(owner)).execute(new QueryResultTask(this, text));
  }
  @Override
  public void consume(String t){dispatch(t);}

};
