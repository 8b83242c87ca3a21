/*
 * Queued by refreshAll, this empties every table that RiskUpdater holds, running on its single
 * update thread.
 */
package com.solvirix.riskNav.db.rdbms;

final class RefreshAllTask implements Runnable {
	
	final RiskUpdater owner;

	RefreshAllTask(RiskUpdater rdbmsCacheUpdateThread) {
		owner =  rdbmsCacheUpdateThread;
	}

	/**
	 * Deletes the contents of all tables
	 */
	@Override
	public void run() {
		// initializeAll is queued first on that same thread, so the stores it creates are already
		// set when this runs.
		owner.extraUpdater.deleteAll();
		owner.portfolioStore.deleteAll();
		owner.riskStore.deleteAll();
		
		owner.generalUpdater.deleteAll();
		for ( RiskMeasureTable t : owner.riskTables.values())
			t.deleteAll();
		owner.pendingStore.deleteAll();

		for ( ContractTableWriter t : owner.tableUpdaters.values())
			t.deleteAll();
	}

}
