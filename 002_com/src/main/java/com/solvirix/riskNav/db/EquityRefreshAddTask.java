/*
 * Only when the ContractCacheEquity is ready does this task ask its cache manager for a full cache
 * refresh of the cache's owner.
 */
package com.solvirix.riskNav.db;

class EquityRefreshAddTask implements Runnable {
	final ContractCacheEquity owner;

	EquityRefreshAddTask(ContractCacheEquity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isReady()) {
			owner.cacheManager.requestFullCacheRefresh(owner.getOwner());
		}
	}
}
