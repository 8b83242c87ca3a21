package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.VarRequestParams;

/**
 * Sends one VaR request through the owner's service when run.
 */
class VarRequestTask implements Runnable {
	final VarRequestParams params;
	final OnDemandVarPanelController owner;

	VarRequestTask(OnDemandVarPanelController s0, VarRequestParams s01) {
		super();
		owner = s0;
		params = s01;
	}

	@Override public void run() {
		// Looks up the service when the task runs, not when it is created.
		OnDemandVarPanelController.serviceOf(owner).submitRequest(params);
	}
}
