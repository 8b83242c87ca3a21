/*
 * Runnable that applies a pooled BasicRiskEntry to its category's risk table through updatePnl,
 * then hands the bean back to the pool.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Update a table entry. Release the bean back to the pool.
 */
class CachedBeanReturnTask implements Runnable {
	private final TabCategory category;
	private final BasicRiskEntry bean;
	private final RiskUpdater updater;

	CachedBeanReturnTask(RiskUpdater updater, TabCategory category, BasicRiskEntry bean) {
		this.updater = updater;
		this.category = category;
		this.bean = bean;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			// Holding the bean's monitor stops other code that synchronizes on the same bean from
			// changing it during the update.
			synchronized (bean) {
				entry.updatePnl(bean);
			}
			// Skipped when no table is registered for the category, so the bean then stays out of
			// the pool.
			EntryBeanPools.addBean(bean);
		}
	}
}
