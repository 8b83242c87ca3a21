/*
 * When the ContractCacheEquity is ready, this task requests a full measure cache refresh for the
 * cache's owner. Otherwise it is a no-op.
 */
package com.solvirix.riskNav.db;

class EquityRefreshRemoveTask implements Runnable {
	final ContractCacheEquity owner;

	EquityRefreshRemoveTask(ContractCacheEquity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isReady()) {
			owner.cacheManager.requestFullMeasureCacheRefresh(owner.getOwner());
		}
	}
}
