/*
 * Receives margin sensitivity callbacks and turns each one into a Runnable task handed to
 * Messages.schedule with delayMs. None of the four callbacks touches the view itself; the tasks
 * later read the handler's view, model, refresher and panel fields. pendingRequest is shared with
 * MarginRequestTask and holds the last request whose result was loaded.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequest;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequestHandler;
import com.solvirix.riskNav.util.Messages;

import java.util.concurrent.atomic.AtomicReference;

class MarginDataHandler implements MarginSensitivityRequestHandler
{
    final ViewStateStore view;
    final ContractEdits   model;
    final ReportRefresher           refresher;
    final PanelHost                 panel;
    final Long                      delayMs;

    /**
     * Swapped by MarginRequestTask with getAndSet, so each loaded result learns the id of the
     * request loaded before it; null until the first result.
     */
    final AtomicReference<MarginSensitivityRequest> pendingRequest =
        new AtomicReference<MarginSensitivityRequest>();

    public MarginDataHandler(ViewStateStore view, ContractEdits model, ReportRefresher refresher, PanelHost panel, Long delayMs)
    {
        this.view       = view;
        this.model      = model;
        this.refresher  = refresher;
        this.panel      = panel;
        this.delayMs    = delayMs;
    }

    @Override public void onRequest(MarginSensitivityRequest request)
    {
        // A canceled request: redo shows again the view from before its submit.
        Messages.schedule(new ViewResetTask(this), delayMs);
    }

    @Override public void onResult(MarginSensitivityRequest request, MarginSensitivityParser response)
    {
        Messages.schedule(new MarginRequestTask(this, request, response), delayMs);
    }

    @Override public void onError(MarginSensitivityRequest request, String errorResponse)
    {
        Messages.schedule(new DisplayTextTask(this, errorResponse), delayMs);
    }

    /**
     * Submitting schedules ViewFinishTask, which calls view.undo().
     */
    @Override public void submit(MarginSensitivityRequest request)
    {
        Messages.schedule(new ViewFinishTask(this), delayMs);
    }
}
