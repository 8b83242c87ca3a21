/*
 * When the BondRiskModel reports ready, this task requests a full cache refresh for the model's
 * owner. Otherwise it skips the request.
 */
package com.solvirix.riskNav.db;

class BondRefreshAddTask implements Runnable {
	final BondRiskModel owner;

	BondRefreshAddTask(BondRiskModel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isReady()) {
			owner.cacheManager.requestFullCacheRefresh(owner.getOwner());
		}
	}
}
