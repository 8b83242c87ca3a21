/*
 * Runnable that tears down the owner's state in a fixed order: the extra updater is cleared, the
 * structured and equity states are stopped, the bond tracker is cleared, handler rows are deleted,
 * the notifier is shut down, and contract-table rows are deleted last.
 */
package com.solvirix.riskNav.db.rdbms;

class ClearAllTask implements Runnable
{
	final RiskUpdater owner;

	ClearAllTask(RiskUpdater o)
	{
		owner = o;
	}

	public void run()
	{
		RiskUpdater.getExtraUpdater(owner).clearAll();
		boolean skipCheck = RiskDatabase.isSkipChecks();
		RiskUpdater.getStructuredStateOf(owner).stop();
		RiskUpdater.getEquityStateOf(owner).stop();
		RiskUpdater.getBondTracker(owner).clear();
		for (RiskTableStatements rts : RiskUpdater.getHandlers(owner).values())
		{
			rts.deleteAll();
			if (skipCheck) break;
		}
		RiskUpdater.getNotifier(owner).shutdown();
		for (ContractTable updater : RiskUpdater.getUpdaters(owner).values())
		{
			updater.deleteAll();
			if (skipCheck) break;
		}
	}
}
