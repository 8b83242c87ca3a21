package com.solvirix.riskNav.ondemand;

import com.ib.risknav.odm.briefmargin.BriefMarginCallbackIf;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;

/**
 * Forwards brief margin results to the owner, but only while its query has not been destroyed.
 */
class BriefMarginCallbackAdapter implements BriefMarginCallbackIf {
  final MarginRequestHandle owner; // class to update

  /**
   * @param owner the report to update
   */
  BriefMarginCallbackAdapter(final MarginRequestHandle owner) {
    this.owner = owner;
  }

  @Override
  public void onBriefMarginSuccess(final BriefMarginReport report) {
    // Don't process response for destroyed query
    if (this.owner.getQuery().isDestroyed()) { return; }

    this.owner.handleReport(report);
  }

  @Override
  public void onBriefMarginError(final String error) {
    // Don't process response for destroyed query
    if (this.owner.getQuery().isDestroyed()) { return; }

    // Every registered error listener gets the error text unchanged.
    this.owner.getErrorListeners().forEach(l -> notifyError(error, l));
  }

  private static void notifyError(final String error, final MarginReportListener l) {
    l.onBriefMarginError(error);
  }
}
