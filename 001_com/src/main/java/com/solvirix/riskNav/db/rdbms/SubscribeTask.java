/*
 * On run, saves the captured contract details as a bond in the data cache that
 * RiskUpdater.getDataCache returns for the owner.
 */
package com.solvirix.riskNav.db.rdbms;

class SubscribeTask implements Runnable {

	SubscribeTask(RiskUpdater owner, ContractDetails des) {
		this.updater = owner;
		this.details = des;
	}

	@Override public void run() {
		RiskUpdater.getDataCache(updater).saveBond(details);
	}

	final private ContractDetails details;
	final private RiskUpdater updater;
}
