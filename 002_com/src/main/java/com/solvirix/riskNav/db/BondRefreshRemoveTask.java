/*
 * Only when the BondRiskModel is ready does this task ask its cache manager for a full measure
 * cache refresh of the model's owner.
 */
package com.solvirix.riskNav.db;

class BondRefreshRemoveTask implements Runnable {
	final BondRiskModel owner;

	BondRefreshRemoveTask(BondRiskModel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isReady()) {
			owner.cacheManager.requestFullMeasureCacheRefresh(owner.getOwner());
		}
	}
}
