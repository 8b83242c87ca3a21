/*
 * Runs later on behalf of DrilledContractListener. It resolves the session from the listener's
 * owner and asks its tab controller to select the drilled contract.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

/** Selects the drilled contract in the owning session's tab controller */
class DrilledContractTask implements Runnable {
	final DrilledContractListener listener; 
	final TpsContract contract;
	DrilledContractTask(DrilledContractListener listener, TpsContract contract) {
		this.listener = listener;
		this.contract = contract;
	} 
	@Override
	public void run() {
		RiskNavFrame rna = PortfolioAnalysisFrame.getOwner(listener.owner);
		// Nothing happens when the owner has no session by run time.
		if (rna == null)
			return;
		rna.getTabController().selectContract(contract);
	}
}
