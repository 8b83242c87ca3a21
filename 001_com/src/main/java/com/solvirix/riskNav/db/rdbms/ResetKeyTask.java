/*
 * Runnable that resets the notifier for a key, deletes stale rows from the owner's contract
 * tables, flushes the data cache, and then deletes stale rows through the extra updater when there
 * is one.
 */
package com.solvirix.riskNav.db.rdbms;

class ResetKeyTask implements Runnable
{
	final RiskUpdater owner;
	final String key;

	ResetKeyTask(RiskUpdater o, String k)
	{
		owner = o;
		key = k;
	}

	public void run()
	{
		boolean checking = RiskDatabase.isChecking();
		RiskUpdater.getNotifier(owner).reset(key);
		for (ContractTable updater : RiskUpdater.getUpdaters(owner).values())
		{
			updater.deleteStale();
			if (!checking) break;
		}
		RiskUpdater.getDataCache(owner).flush();
		// A null extra updater is skipped in either mode.
		if (RiskUpdater.getExtraUpdater(owner) == null) return;
		RiskUpdater.getExtraUpdater(owner).deleteStale();
	}
}
