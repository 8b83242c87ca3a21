/*
 * Callbacks for one on-demand VaR request's start, error, cancellation and finished report; every
 * callback except onStart receives the request parameters.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

public interface OnDemandVarListener {
    void onStart();

    void onError(VarRequestParams params, String errorText);

    void onCancel(VarRequestParams params);

    void onReport(VarRequestParams params, OnDemandVarReport vars);
}
