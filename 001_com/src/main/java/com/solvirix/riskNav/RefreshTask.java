/*
 * Runnable that refreshes the whole host through RiskNavHost.refreshAll.
 */
package com.solvirix.riskNav;

class RefreshTask implements Runnable {

	final RiskNavHost owner;

	RefreshTask(final RiskNavHost owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		RiskNavHost.refreshAll(owner);
	}


}
