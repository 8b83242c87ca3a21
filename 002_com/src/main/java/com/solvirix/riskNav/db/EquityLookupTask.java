package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;

class EquityLookupTask implements Runnable {
	final ContractCacheEquity owner;
	final RiskDatabase source;

	EquityLookupTask(ContractCacheEquity owner, RiskDatabase source) {
		this.owner = owner;
		this.source = source;
	}

	@Override
	public void run() {
		// queue a forced measure refresh followed by a global risk changed event
		ScenarioRiskUpdater cache = source.getPositionCache();
		// Without a position cache nothing is queued and no event fires.
		if (cache != null) {
			// Submitting through the position cache runs the refresh and event after work already
			// queued there.
			cache.submit(new GlobalRiskChangedTask(this));
		}
	}
}
