/*
 * When the ContractCacheEquity reports ready, this task requests a full cache refresh for its
 * owner. Otherwise it skips the request.
 */
package com.solvirix.riskNav.db;

class EquityAddTask implements Runnable {
	final ContractCacheEquity owner;

	EquityAddTask(ContractCacheEquity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isReady()) {
			owner.cacheManager.requestFullCacheRefresh(owner.getOwner());
		}
	}
}
