package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

/**
 * Default var request listener, forwarding events of the current request to
 * the listeners of the manager.
 *
 */
class VarRequestCancelListener implements VarRequestListener {

	/**
	 * Forwards events only while their request is still current, by comparing ids.
	 */
	final OnDemandVarRequestManager owner;
	
	VarRequestCancelListener(OnDemandVarRequestManager forVarRequestManager) {
		this.owner = forVarRequestManager;
	}

	@Override
	public void onRequestStarted(final VarRequestParams params) {
		// nothing to do when a request starts
	}

	@Override
	public void onError(final VarRequestParams params, final String resultType) {
		// discard request, assuming that a new request is running
		final OnDemandQuery<VarRequestParams, OnDemandVarReport> run = OnDemandVarRequestManager.getVarRequest(owner);
		// Events from a replaced request are dropped; with no current request, for example after
		// dispose, they still go out to the listeners.
		if (run != null && run.getParams().getId() != params.getId()) {
			return;
		}

		for (final VarRequestListener l : OnDemandVarRequestManager.getListeners(owner)) {
			l.onError(params, resultType);
		}
	}

	@Override
	public void onResult(final VarRequestParams params, final OnDemandVarReport report) {
		// discard request, assuming that a new request is running
		final OnDemandQuery<VarRequestParams, OnDemandVarReport> run = OnDemandVarRequestManager.getVarRequest(owner);
		if (run != null && run.getParams().getId() != params.getId()) {
			return;
		}

		for (final VarRequestListener l : OnDemandVarRequestManager.getListeners(owner)) {
			l.onResult(params, report);
		}
	}

	/**
	 * Cancels are only logged, never forwarded; for stale requests even the log is skipped.
	 */
	@Override
	public void submit(VarRequestParams params) {
		final OnDemandQuery<VarRequestParams, OnDemandVarReport> run = OnDemandVarRequestManager.getVarRequest(owner);
		if (run == null) {
			LogWriter.Info(this, new Object[] {"Canceled VarRequest!", params.getId()});
			return;
		}
		// discard request, assuming that a new request is running
		if (run.getParams().getId() != params.getId()) {
			return;
		}
		LogWriter.Info(this, new Object[] {"Canceled VarRequest!", params.getId()});
	}
}
