/*
 * Acts as the listener passed with each VaR request to the query manager, filtering events before
 * they reach the VarRequestManager's own listeners. Failure and result events go to a snapshot of
 * those listeners only when they concern the current request. Cancellations are only logged, and
 * issue events are ignored because the manager announces them itself.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

class VarRequestCallback implements VarRequestListener {

    final VarRequestManager manager;

    VarRequestCallback(VarRequestManager varRequestManager) {
        manager = varRequestManager;
    }

    @Override
    public void onRequestFailed(VarRequestParams details, String errorText) {
        OnDemandQueryTask<VarRequestParams, OnDemandVarReport> currentRequest = VarRequestManager.getCurrentRequest(manager);
        // With no current request every event counts as expected; otherwise the ids must match, so
        // events from a replaced request are dropped.
        boolean wasExpected = currentRequest == null ? true : currentRequest.getRequest().getId() == details.getId();
        if (!wasExpected) return;
        for (VarRequestListener listener : VarRequestManager.getListenerSnapshot(manager)) {
            listener.onRequestFailed(details, errorText);
        }
    }

    @Override
    public void onResultReceived(VarRequestParams details, OnDemandVarReport resultData) {
        OnDemandQueryTask<VarRequestParams, OnDemandVarReport> currentRequest = VarRequestManager.getCurrentRequest(manager);
        boolean wasExpected = currentRequest == null ? true : currentRequest.getRequest().getId() == details.getId();
        if (!wasExpected) return;
        for (VarRequestListener listener : VarRequestManager.getListenerSnapshot(manager)) {
            listener.onResultReceived(details, resultData);
        }
    }

    @Override
    public void onRequestIssued(VarRequestParams request) {
    }

    @Override
    public void onRequestCanceled(VarRequestParams canceledRequest) {
        OnDemandQueryTask<VarRequestParams, OnDemandVarReport> currentRequest = VarRequestManager.getCurrentRequest(manager);
        boolean wasExpected = currentRequest == null ? true : currentRequest.getRequest().getId() == canceledRequest.getId();
        if (!wasExpected) return;
        LogWriter.Info(this, "Canceled VarRequest!", canceledRequest.getId());
    }
}
