/*
 * Runnable that writes a pooled ContractEntry's prices into the risk table for its category, then
 * hands the bean back to the shared pool.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Update a table entry. Release the bean back to the pool.
 */
class BeanReturnTask implements Runnable {
	private final TabCategory category;
	private final ContractEntry bean;
	private final RiskUpdater updater;

	BeanReturnTask(RiskUpdater updater, TabCategory category, ContractEntry bean) {
		this.updater = updater;
		this.category = category;
		this.bean = bean;
	}

	@Override
	public void run() {
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			synchronized (bean) {
				entry.updatePrices(bean);
			}
			// This line is reached only when a table exists for the category; with no table the
			// bean is not handed back to the pool.
			EntryBeanPools.addBean(bean);
		}
	}
}
