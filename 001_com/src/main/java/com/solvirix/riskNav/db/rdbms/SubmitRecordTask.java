/*
 * On run, queues the captured bond entry through queueUpdate of the owner's bondTracker current at
 * that time.
 */
package com.solvirix.riskNav.db.rdbms;

class SubmitRecordTask implements Runnable {

	SubmitRecordTask(RiskUpdater owner, BondRiskEntry entry) {
		this.updater = owner;
		this.entry = entry;
	}

	@Override
	public void run() {
		updater.bondTracker.queueUpdate(entry);
	}

	final private RiskUpdater updater;
	final private BondRiskEntry entry;
}
