/*
 * Adapts VarRequestListener events to an OnDemandVarPanelController. Submissions, starts and
 * results pass through unchanged, while error text is translated first.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.ondemand.ReportCallback;
import com.solvirix.riskNav.ondemand.VarRequestListener;

class OnDemandVarCallback implements VarRequestListener {
    OnDemandVarCallback(OnDemandVarPanelController container) {
        this.container = container;
    }

    final OnDemandVarPanelController container;

    @Override
    public void onError(VarRequestParams params, String errorMessage) {
        // The flag is true for the exact text "Input message too long" or for any message
        // containing "[REJECTED PAPER]"; a null message gives false.
        boolean rolex = "Input message too long".equals(errorMessage) ||
        (errorMessage != null && errorMessage.contains("[REJECTED PAPER]"));
        // Classification above uses the raw message, before translation, so the checks see the
        // original text.
        String message = ReportCallback.translator.translateReason(errorMessage);
        container.onError(params, message, rolex);
    }

    @Override
    public void onResult(VarRequestParams params, OnDemandVarReport report) {
        container.onReport(params, report);
    }

    @Override
    public void submit(VarRequestParams params) {
        container.onRequest(params);
    }

    @Override
    public void onRequestStarted(VarRequestParams params) {
        container.onRequestStarted(params);
    }
}
