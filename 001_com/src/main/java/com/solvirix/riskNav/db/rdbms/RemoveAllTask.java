/*
 * Counterpart of AddAllTask: the owner's handlers clear NaN marks for the set, then the set is
 * removed from the owner's bond tracker and notifier.
 */
package com.solvirix.riskNav.db.rdbms;

import java.util.Set;

class RemoveAllTask implements Runnable
{
	final RiskUpdater owner;
	final Set set;

	RemoveAllTask(RiskUpdater o, Set s)
	{
		owner = o;
		set = s;
	}

	public void run()
	{
		boolean skipCheck = RiskDatabase.isSkipChecks();
		for (RiskTableStatements rts : RiskUpdater.getHandlers(owner).values())
		{
			rts.clearNaNForPortfolios(set);
			if (skipCheck) return;
		}
		RiskUpdater.getBondTracker(owner).removeAll(set);
		RiskUpdater.getNotifier(owner).removeAll(set);
	}
}
