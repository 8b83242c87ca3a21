/*
 * Runnable that passes a set of portfolios to the owner's risk-table handlers so they mark NaN for
 * them, then adds the same set to the owner's bond tracker and notifier.
 */
package com.solvirix.riskNav.db.rdbms;

import java.util.Set;

class AddAllTask implements Runnable
{
	final RiskUpdater owner;
	final Set set;

	AddAllTask(RiskUpdater o, Set s)
	{
		owner = o;
		set = s;
	}

	@Override
	public void run()
	{
		boolean checking = RiskDatabase.isChecking();
		for (RiskTableStatements rts : RiskUpdater.getHandlers(owner).values())
		{
			rts.markNaNForPortfolios(set);
			if (!checking) return;
		}
		RiskUpdater.getBondTracker(owner).addAll(set);
		RiskUpdater.getNotifier(owner).addAll(set);
	}
}
