/*
 * Queued by postReleaseBean, this adds the bean's price update to the general batch on the update
 * thread, then returns the bean to the pool.
 */
package com.solvirix.riskNav.db.rdbms;

final class ReleaseBeanTask implements Runnable {
	
	final RiskUpdater owner;
	final BondRiskEntry bean;

	ReleaseBeanTask(RiskUpdater rdbmsCacheUpdateThread, BondRiskEntry bean2) {
		owner = rdbmsCacheUpdateThread;
		bean = bean2;
	}

	@Override
	public void run() {
		synchronized(bean) {
			owner.generalUpdater.addPriceUpdateBatch(bean);
		}
		
		EntryBeanPools.addBean(bean);
	}

}
