package com.solvirix.riskNav.ondemand;

/**
 * Fixes the generic handler to margin sensitivity requests and their parsed reports.
 */
public interface MarginSensitivityRequestHandler extends ReportRequestHandler<MarginSensitivityRequest, MarginSensitivityParser> {
  /** @param rangeAdjustment request parameters */
  public void submit(MarginSensitivityRequest rangeAdjustment);

  /** The request of the parameters was canceled. */
  public void onRequest(MarginSensitivityRequest request);
}
