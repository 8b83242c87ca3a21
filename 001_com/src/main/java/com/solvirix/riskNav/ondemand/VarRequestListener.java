/*
 * Adds to the inherited callbacks a notice that VarRequestManager sends whenever it issues a
 * request.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

public interface VarRequestListener extends OnDemandRequestCanceller<VarRequestParams, OnDemandVarReport> {

    void onRequestIssued(VarRequestParams request);
}
