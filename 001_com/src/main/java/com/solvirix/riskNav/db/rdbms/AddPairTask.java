/*
 * Runnable that records one key pair in the owner's structured state and then in its equity state,
 * using the same two keys for both.
 */
package com.solvirix.riskNav.db.rdbms;

class AddPairTask implements Runnable
{
	final RiskUpdater owner;
	final String firstKey;
	final String secondKey;

	AddPairTask(RiskUpdater o, String s, String t)
	{
		owner = o;
		firstKey = s;
		secondKey = t;
	}

	public void run()
	{
		RiskUpdater.getStructuredStateOf(owner).addPair(firstKey, secondKey);
		RiskUpdater.getEquityStateOf(owner).addPair(firstKey, secondKey);
	}
}
