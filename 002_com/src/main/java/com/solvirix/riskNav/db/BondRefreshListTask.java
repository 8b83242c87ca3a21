/*
 * If the BondRiskModel is ready, this task has its cache manager refresh just the contracts in
 * items for the model's owner. Otherwise nothing happens.
 */
package com.solvirix.riskNav.db;

import java.util.ArrayList;

class BondRefreshListTask implements Runnable {
	final BondRiskModel owner;
	final ArrayList items;

	BondRefreshListTask(BondRiskModel owner, ArrayList items) {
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
