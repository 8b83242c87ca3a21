/*
 * Adapts VarRequestListener callbacks to an OnDemandVarPanelController. Submissions, issued
 * requests and reports pass straight through, errors are translated first, and onRequest casts its
 * argument to VarRequestParams.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.ondemand.ReportCallback;
import com.solvirix.riskNav.ondemand.VarRequestListener;

class VarRequestForwarder implements VarRequestListener {

    final OnDemandVarPanelController panel;


    private VarRequestForwarder(OnDemandVarPanelController panel) {
        this.panel = panel;
    }


    public void submit(VarRequestParams params) {
        this.panel.submit(params);
    }


    @Override
    public void onRequestIssued(VarRequestParams params) {
        // An issued request is reported to the panel as started.
        this.panel.onRequestStarted(params);
    }
    
    
    @Override
    public void onReport(VarRequestParams params, OnDemandVarReport vars) {
        this.panel.onReport(params, vars);
    }


    @Override
    public void onError(VarRequestParams params, String message) {
        // A message counts as a paper message when it equals Input message too long or contains
        // [REJECTED PAPER]. The null check guards contains, while equals on the literal already
        // handles null. The untranslated text is the one tested.
        boolean isPaperMessage = "Input message too long".equals(message) || (message != null && message.contains("[REJECTED PAPER]"));
        String translated = ReportCallback.translator.translateReason(message);
        this.panel.onError(params, translated, isPaperMessage);
    }


    @Override
    public void onRequest(Object params) {
        // An argument that is not a VarRequestParams throws ClassCastException here.
        submit((VarRequestParams) params);
    }
}
