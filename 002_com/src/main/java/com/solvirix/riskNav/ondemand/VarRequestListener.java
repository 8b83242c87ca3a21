package com.solvirix.riskNav.ondemand;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

/**
 * Adds a start event to the generic failed and completed callbacks.
 */
public interface VarRequestListener extends ReportRequestHandler<VarRequestParams, OnDemandVarReport> {

	/**
	 * a new (or existing) VaR request was started.
	 *
	 * @param params the parameters of started/running/pending VaR request
	 */
	public void onRequestStarted(final VarRequestParams params);

}
