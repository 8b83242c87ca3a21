/*
 * Runnable that calls RiskNavWindow.refreshRisk on the owner window when run.
 */
package com.solvirix.riskNav;

class DeferredRefreshTask implements Runnable {
	final RiskNavWindow owner;

	DeferredRefreshTask(RiskNavWindow owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		RiskNavWindow.refreshRisk(owner);
	}
}
