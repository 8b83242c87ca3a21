/*
 * Runnable that purges one key from the owner's equity state, and from nothing else, when it runs.
 */
package com.solvirix.riskNav.db.rdbms;

class PurgeKeyTask implements Runnable
{
	final RiskUpdater owner;
	final String key;

	PurgeKeyTask(RiskUpdater o, String k)
	{
		owner = o;
		key = k;
	}

	public void run()
	{
		RiskUpdater.getEquityStateOf(owner).purge(key);
	}
}
