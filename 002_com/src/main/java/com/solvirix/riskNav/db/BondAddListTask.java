/*
 * When the BondRiskModel reports ready, this task asks its cache manager to refresh only the
 * listed contracts for the model's owner. Otherwise it does nothing.
 */
package com.solvirix.riskNav.db;

import java.util.ArrayList;

class BondAddListTask implements Runnable {
	final BondRiskModel owner;
	final ArrayList items;

	BondAddListTask(BondRiskModel owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void run() {
		if (owner.isReady()) {
			owner.cacheManager.requestRefreshForContracts(owner.getOwner(), items);
		}
	}
}
