package com.solvirix.riskNav.ondemand;

import com.ib.risknav.odm.briefmargin.BriefMarginCallbackIf;

/** Listener for incoming message on margin sensitivity request, either error or success report */
public interface MarginReportListener extends BriefMarginCallbackIf {
  /** Called when a request starts. */
  public void onRequestStart();

  /** Called when a request ends. */
  public void onRequestEnd();

  /**
   * @return <tt>true</tt> if the failed request should be retried; <tt>false</tt> by default
   */
  public default boolean isRetryable() {
    // Failed requests are not retried unless a listener overrides this.
    return false;
  }
}
