/*
 * On run, hands the captured bond entry to updatePosition of the owner's bondTracker as it stands
 * at that moment.
 */
package com.solvirix.riskNav.db.rdbms;

class RemoveRecordTask implements Runnable {

	RemoveRecordTask(RiskUpdater owner, BondRiskEntry entry) {
		this.updater = owner;
		this.entry = entry;
	}

	@Override
	public void run() {
		updater.bondTracker.updatePosition(entry);
	}

	final private RiskUpdater updater;
	final private BondRiskEntry entry;
}
