/*
 * Adds a submit entry point to a callback typed by parameters and report.
 */
package com.solvirix.riskNav.ondemand;

public interface ReportRequestHandler<Params, Report> extends ReportCallback<Params, Report> {
  /** @param rangeAdjustment request parameters */
  public void submit(Params rangeAdjustment);
}
