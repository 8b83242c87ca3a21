package com.solvirix.riskNav.db.rdbms;

import java.util.Observer;

class ObserverRegistration implements Runnable
{
	final RiskRdbms owner;
	final Observer observer;

	ObserverRegistration(RiskRdbms o, Observer obs)
	{
		owner = o;
		observer = obs;
	}

	public void run()
	{
		// Runs on the dispatcher, so the summary table must already have been set by the schema
		// setup.
		RiskRdbms.summaryTableOf(owner).addObserver(observer);
	}
}
