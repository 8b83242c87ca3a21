/*
 * Queued by postFlush, this runs on the update thread and executes the general updater's pending
 * batch.
 */
package com.solvirix.riskNav.db.rdbms;

final class FlushTask implements Runnable {
	
	final RiskUpdater owner;

	FlushTask(RiskUpdater rdbmsCacheUpdateThread) {
		owner =  rdbmsCacheUpdateThread;
	}

	@Override
	public void run() {
		owner.generalUpdater.executeBatch();
	}

}
