/*
 * Tracks one on-demand query through a state machine held in an AtomicReference. It starts
 * Waiting; startQuery moves it to InBlockinQuery, and finishQuery or failQuery end it as Done or
 * Failed. cancel moves either live state to Canceled, notifies the handler, and asks the service
 * control, if one was set, to cancel the request. Every transition is a compareAndSet, so when
 * threads race only one change wins and the others see false.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.concurrent.atomic.AtomicReference;

import odmtp.OdRiskServiceControlIf;

/**
 * Tracks the state of one On Demand query together with its request and handler, and allows the query to be canceled.
 */
public class OnDemandQueryTask<Params, Report> {

  private AtomicReference<OnDemandQueryControl.State> state;
  private final Params request;
  private final OnDemandRequestCanceller<Params, Report> handler;
  private OdRiskServiceControlIf serviceControl;

  public OnDemandQueryTask(Params request, OnDemandRequestCanceller<Params, Report> handler) {
    this.state = new AtomicReference<>(OnDemandQueryControl.State.Waiting);
    this.handler = handler;
    this.request = request;
  }

  public OnDemandQueryControl.State getState() {
    return this.state.get();
  }

  public Params getRequest() {
    return this.request;
  }

  public OnDemandRequestCanceller<Params, Report> getHandler() {
    return this.handler;
  }

  public boolean isCanceled() {
    return this.state.get() == OnDemandQueryControl.State.Canceled;
  }

  public boolean isIdle() {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    boolean active = this.isActive();
    return __ != null ? !active : active;
  }

  public boolean isActive() {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    OnDemandQueryControl.State current = this.state.get();
    if (__ == null)
      return current == OnDemandQueryControl.State.Waiting;
    boolean active;
    // Failed reaches the default branch, so only Waiting and InBlockinQuery count as active here.
    switch(current) {
      case Canceled:
      case Done:
      default:
        active = false;
        break;
      case Waiting:
      case InBlockinQuery:
        active = true;
    }

    return active;
  }

  public boolean isFailed() {
    return this.state.get() == OnDemandQueryControl.State.Failed;
  }

  protected void setServiceControl(OdRiskServiceControlIf serviceControl) {
    this.serviceControl = serviceControl;
  }

  public void cancel() {
    RiskNavConstants[] __ = OnDemandQueryManager2.getConstants();
    if (__ != null) {
      // The two compareAndSet attempts cover both live states. If neither matches, the query has
      // already ended or been canceled and the method returns early. Canceled never changes again,
      // so the handler is told at most once.
      if (!this.state.compareAndSet(OnDemandQueryControl.State.Waiting, OnDemandQueryControl.State.Canceled)) {
        if (!this.state.compareAndSet(OnDemandQueryControl.State.InBlockinQuery, OnDemandQueryControl.State.Canceled)) {
          return;
        }

        this.handler.cancel(this.request);
      } else {
        this.handler.cancel(this.request);
      }

      // When setServiceControl was never called, canceling ends with the state change and the
      // handler call.
      if (this.serviceControl == null) {
        return;
      }
    }

    this.serviceControl.cancelRequest();
  }

  /**
   * Returns false if the task was canceled first, telling the caller not to run the query.
   */
  protected boolean startQuery() {
    return this.state.compareAndSet(OnDemandQueryControl.State.Waiting, OnDemandQueryControl.State.InBlockinQuery);
  }

  /**
   * Returns false if cancel won the race. The state then stays Canceled and this outcome is
   * dropped.
   */
  protected boolean finishQuery() {
    return this.state.compareAndSet(OnDemandQueryControl.State.InBlockinQuery, OnDemandQueryControl.State.Done);
  }

  /**
   * Like finishQuery, this only moves an in-progress query, so a canceled one keeps Canceled.
   */
  protected boolean failQuery() {
    return this.state.compareAndSet(OnDemandQueryControl.State.InBlockinQuery, OnDemandQueryControl.State.Failed);
  }
}
