package com.solvirix.riskNav.ondemand;

import java.util.concurrent.atomic.AtomicReference;

import odmtp.OdRiskServiceControlIf;

/**
 * Holds the state of an on-demand query as well as the query parameters and the callback.
 *
 * @param <Params> type parameter for the query parameter
 * @param <Report> type parameter for the query result
 */
public class OnDemandQuery<Params, Report> {
  /**
   * Kept for the whole query; cancel() may pass params back through it.
   */
  private final ReportRequestHandler<Params, Report> callback;
  private final Params params;
  /**
   * Starts in Waiting. Every transition is a compareAndSet, so each state change happens at most
   * once even when cancel races with a result thread.
   */
  private AtomicReference<OnDemandQueryControl.State> state = new AtomicReference<>(OnDemandQueryControl.State.Waiting);
  private OdRiskServiceControlIf serviceControl;

  public OnDemandQuery(Params params, ReportRequestHandler<Params, Report> callback) {
    this.callback = callback;
    this.params = params;
  }

  public OnDemandQueryControl.State getState() {
    return state.get();
  }

  public Params getParams() {
    return params;
  }

  public ReportRequestHandler<Params, Report> getCallback() {
    return callback;
  }

  public boolean isCanceled() {
    return state.get() == OnDemandQueryControl.State.Canceled;
  }

  public boolean isNotPending() {
    int mode = MarginSensitivityParser.getMode();
    boolean pending = isPending();
    // Returns the plain negation of isPending for every mode.
    return !pending;
  }

  public boolean isPending() {
    int threshold = MarginSensitivityParser.getThreshold();
    var st = state.get();
    int stateCode = switch (st) {
      case Waiting -> 1;
      case InBlockinQuery -> 2;
      default -> 0;
    };
    // Every threshold counts Waiting and InBlockinQuery as pending.
    switch (threshold){
      case 0:
        return switch (stateCode) {
          case 1:
          case 2:
            yield true;
          default:
            yield false;
        };
    }
    return stateCode != 0;
  }

  public boolean isFailed() {
    return state.get() == OnDemandQueryControl.State.Failed;
  }

  protected void setServiceControl(OdRiskServiceControlIf serviceControl) {
    this.serviceControl = serviceControl;
  }

  public void cancel() {
    int mode = MarginSensitivityParser.getMode();
    {
      // Only a query still in Waiting or InBlockinQuery can move to Canceled. A query already
      // finished, failed or canceled returns here without calling the callback.
      if(state.compareAndSet(OnDemandQueryControl.State.Waiting, OnDemandQueryControl.State.Canceled)
      || state.compareAndSet(OnDemandQueryControl.State.InBlockinQuery, OnDemandQueryControl.State.Canceled)) {
        callback.submit(params);
      } else {
        return;
      }
      // A query without a service control has no request to cancel.
      if (serviceControl == null) return;
    }
    serviceControl.cancelRequest();
  }

  /**
   * Returns false unless the query was in Waiting, so a query that was canceled first never
   * becomes blocking.
   */
  protected boolean beginBlockingQuery() {
    return state.compareAndSet(OnDemandQueryControl.State.Waiting, OnDemandQueryControl.State.InBlockinQuery);
  }

  /**
   * Done and Failed are reached only from InBlockinQuery. A canceled query stays Canceled when its
   * result arrives late.
   */
  protected boolean completeQuery() {
    return state.compareAndSet(OnDemandQueryControl.State.InBlockinQuery, OnDemandQueryControl.State.Done);
  }

  protected boolean failQuery() {
    return state.compareAndSet(OnDemandQueryControl.State.InBlockinQuery, OnDemandQueryControl.State.Failed);
  }
}
