package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class ClearCategoryTask implements Runnable
{
	final RiskUpdater owner;
	final TabCategory tabCategory;

	ClearCategoryTask(RiskUpdater o, TabCategory tc)
	{
		owner = o;
		tabCategory = tc;
	}

	public void run()
	{
		boolean skipCheck = RiskDatabase.isSkipChecks();
		ContractTable updater = RiskUpdater.getTableFor(owner, tabCategory);
		// A null updater is skipped in either mode.
		if (skipCheck)
			{ if (updater != null) updater.deleteStale(); }
		else if (updater != null) updater.deleteStale();
		// A null extra updater is skipped in either mode.
		if (RiskUpdater.getExtraUpdater(owner) == null) return;
		RiskUpdater.getExtraUpdater(owner).deleteStale();
	}
}
