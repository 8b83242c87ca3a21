/*
 * Holds a contract and the listener that scheduled it, and when run, switches the listener's owner
 * window to that contract.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

class OrderCheckTask implements Runnable {
	final TpsContract contract;
	final OrderCheckListener listener;

	OrderCheckTask(OrderCheckListener listener, TpsContract contract) {
		this.listener = listener;
		this.contract = contract;
	}

	@Override
	public void run() {
		RiskNavWindow.switchToContract(listener.owner, contract);
	}
}
