package com.solvirix.riskNav.ondemand;

/**
 * Canceller whose request is a MarginSensitivityRequest and whose report type is
 * MarginSensitivityParser.
 */
public interface MarginSensitivityCanceller extends OnDemandRequestCanceller<MarginSensitivityRequest, MarginSensitivityParser> {
  /**
   * Called when the query for the given request is canceled.
   *
   * @param params The object containing all the parameters from the original request
   */
  @Override
  void cancel(MarginSensitivityRequest params);
}
