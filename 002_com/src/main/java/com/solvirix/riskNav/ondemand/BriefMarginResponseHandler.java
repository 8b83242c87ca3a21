package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.BriefMarginCallbackIf;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.MarginResponse;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.util.RetryScheduler;

/**
 * Handler for brief margin responses that, depending on the response, invokes the appropriate
 * method on the external callback object provided on submission of the request. It also implements
 * functionality for re-scheduling requests that failed.
 */
class BriefMarginResponseHandler implements BriefMarginCallbackIf {
  // Strategy for re-scheduling tasks that were unsuccessful
  private final boolean urgent;
  /**
   * The external callback gets each result after the owner has stored it.
   */
  private final BriefMarginCallbackIf callback;

  final MarginRequestHandle owner; // class to update
  protected final MeasureFormatSettings model;

  public BriefMarginResponseHandler(final MarginRequestHandle owner,
      final BriefMarginCallbackIf callback,
      final MeasureFormatSettings model,
      final boolean isUrgent) {
    this.owner = owner;
    this.model = model;
    this.urgent = isUrgent;
    this.callback = callback;
  }

  @Override
  public void onBriefMarginSuccess(final BriefMarginReport report) {
    LogWriter.Info(MarginRequestHandle.class,
        "Brief margin response arrived!");
    // The report is stored before the callback runs, so the callback can already read it from the
    // owner.
    this.owner.storeReport(report);

    this.callback.onBriefMarginSuccess(report);
    finishRequest();
  }

  @Override
  public void onBriefMarginError(final String error) {
    if (error != null) {
      // A canceled request is neither stored, reported nor retried.
      if (error.contains("<errorMsg>Request canceled")) {
        LogWriter.Debug(MarginRequestHandle.class, "Canceled margin report");
        return;
      }
    }

    // A failure clears the stored report, so stale results are not kept after an error.
    this.owner.storeReport(null);

    LogWriter.Warn(MarginRequestHandle.class,
        "Failed brief margin response!", error, MarginResponse.getDisplayText(error));

    this.callback.onBriefMarginError(error);
    scheduleRetry();
  }

  /**
   * Cancels any scheduled retries.
   */
  private void finishRequest() {
    // The owner's lock guards the shared retry scheduler against a retry being scheduled
    // concurrently.
    this.owner.getLock().lock();
    try {
      // Cancel scheduled re-tries
      if (this.owner.getRetryScheduler() != null) {
        this.owner.getRetryScheduler().reset();
        this.owner.setRetryScheduler(null);
      }
    } finally {
      this.owner.getLock().unlock();
    }
  }

  private void scheduleRetry() {
    this.owner.getLock().lock();
    try {
      // One scheduler is created lazily on the first failure and reused by later failures until a
      // success clears it.
      if (this.owner.getRetryScheduler() == null) {
        this.owner.setRetryScheduler(RetryScheduler.create(4, true));
      }
      // Call the appropriate method on the retry scheduler based upon the strategy used
      final Runnable rerun = this::rerunQuery;
      // Urgent handlers call reschedule, others call schedule.
      if (this.urgent) {
        this.owner.getRetryScheduler().reschedule(rerun);
      } else {
        this.owner.getRetryScheduler().schedule(rerun);
      }
    } finally {
      this.owner.getLock().unlock();
    }
  }

  private void rerunQuery() {
    // Resubmits with the owner's current request parameters, not the ones from the failed request.
    this.owner.submitQuery(this.owner.getRequestParams(), this.model, false, true);
  }
}
