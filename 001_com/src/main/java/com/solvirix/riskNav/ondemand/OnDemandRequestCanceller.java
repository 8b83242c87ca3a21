package com.solvirix.riskNav.ondemand;

/**
 * Report callback that is also told when the query for its request is canceled.
 */
public interface OnDemandRequestCanceller<Params, Report> extends ReportCallback<Params, Report> {
  /**
   * Called when the query for the given request is canceled.
   *
   * @param params The object containing all the parameters from the original request
   */
  void cancel(Params params);
}
