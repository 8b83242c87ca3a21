/*
 * Receives the lifecycle of an on-demand VaR request: a reset, the start, and an end carrying
 * either an error message or a report.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

public interface VarRequestListener {
    void onReset();

    void onRequestStarted(VarRequestParams params);

    void onError(VarRequestParams params, String msg);

    void onReport(VarRequestParams params, OnDemandVarReport report);

}
