/*
 * Runnable that adds one Observer to the owner's summary table, so the registration happens on
 * whatever thread runs the task.
 */
package com.solvirix.riskNav.db.rdbms;

import java.util.Observer;

class ObserverRegistration implements Runnable
{
	final RiskDatabase owner;
	final Observer observer;

	ObserverRegistration(RiskDatabase o, Observer obs)
	{
		owner = o;
		observer = obs;
	}

	public void run()
	{
		RiskDatabase.summaryTableOf(owner).addObserver(observer);
	}
}
