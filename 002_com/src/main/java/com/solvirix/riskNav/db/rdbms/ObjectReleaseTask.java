/*
 * Runnable that writes a pooled BondRiskEntry's position through the general updater while holding
 * the bean's lock. Unlike the table tasks, it returns the bean to the pool without any table
 * check.
 */
package com.solvirix.riskNav.db.rdbms;

/**
 * Update BondRiskTable and return BondRiskEntry to bean pool.
 */
class ObjectReleaseTask implements Runnable {
	private final BondRiskEntry bean;
	private final RiskUpdater updater;

	ObjectReleaseTask(RiskUpdater updater, BondRiskEntry bean) {
		this.updater = updater;
		this.bean = bean;
	}

	@Override
	public void run() {
		synchronized (bean) {
			updater.generalUpdater.updatePosition(bean);
		}
		EntryBeanPools.addBean(bean);
	}
}
