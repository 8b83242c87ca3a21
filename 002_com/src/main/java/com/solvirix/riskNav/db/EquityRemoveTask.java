/*
 * Only when the ContractCacheEquity reports ready does this task ask its cache manager for a full
 * measure cache refresh of its owner.
 */
package com.solvirix.riskNav.db;

class EquityRemoveTask implements Runnable {
	final ContractCacheEquity owner;

	EquityRemoveTask(ContractCacheEquity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isReady()) {
			owner.cacheManager.requestFullMeasureCacheRefresh(owner.getOwner());
		}
	}
}
