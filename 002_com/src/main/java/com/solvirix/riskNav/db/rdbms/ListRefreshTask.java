/*
 * Runnable that adds one ContractDetails item through the updater's equityUpdater, with no
 * category lookup or null check.
 */
package com.solvirix.riskNav.db.rdbms;

/**
 * Add a contract to the bond table.
 */
class ListRefreshTask implements Runnable {
	private final ContractDetails item;
	private final RiskUpdater updater;

	ListRefreshTask(RiskUpdater updater, ContractDetails item) {
		this.updater = updater;
		this.item = item;
	}

	@Override
	public void run() {
		updater.equityUpdater.addContract(item);
	}
}
