/*
 * When the ContractCacheEquity reports ready, this task asks its cache manager to refresh just the
 * contracts in items for its owner. Otherwise it does nothing.
 */
package com.solvirix.riskNav.db;

import java.util.ArrayList;

class EquityRefreshListTask implements Runnable {
	final ContractCacheEquity owner;
	final ArrayList items;

	EquityRefreshListTask(ContractCacheEquity owner, ArrayList items) {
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
