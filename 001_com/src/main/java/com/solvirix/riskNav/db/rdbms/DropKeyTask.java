/*
 * Runnable that drops one key from the owner's structured state, and from nothing else, when it
 * runs.
 */
package com.solvirix.riskNav.db.rdbms;

class DropKeyTask implements Runnable
{
	final RiskUpdater owner;
	final String key;

	DropKeyTask(RiskUpdater o, String k)
	{
		owner = o;
		key = k;
	}

	public void run()
	{
		RiskUpdater.getStructuredStateOf(owner).drop(key);
	}
}
