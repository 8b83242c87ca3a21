/*
 * On run, tells the owner's current bondTracker to execute its pending batch.
 */
package com.solvirix.riskNav.db.rdbms;

class FlushTask implements Runnable {

	FlushTask(RiskUpdater owner) {
		this.updater = owner;
	}

	@Override
	public void run() {
		updater.bondTracker.executeBatch();
	}

	final private RiskUpdater updater;
}
