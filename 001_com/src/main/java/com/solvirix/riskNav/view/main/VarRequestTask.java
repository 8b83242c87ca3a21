/*
 * Runnable that, when run, submits its captured request parameters to the controller's service.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.VarRequestParams;

class VarRequestTask implements Runnable {
	final VarRequestParams params;
	final OnDemandVarPanelController owner;

	VarRequestTask(OnDemandVarPanelController controller, VarRequestParams requestParams) {
		super();
		owner = controller;
		params = requestParams;
	}

	@Override public void run() {
		OnDemandVarPanelController.serviceOf(owner).submitRequest(params);
	}
}
