/*
 * Runnable that resets the portfolio with the given id in its category's risk table. It skips
 * silently when the category has no table registered.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Reset a portfolio.
 */
class KeyUpdateTask implements Runnable {
	private final TabCategory category;
	private final String id;
	private final RiskUpdater updater;

	KeyUpdateTask(RiskUpdater updater, TabCategory category, String id) {
		this.updater = updater;
		this.category = category;
		this.id = id;
	}

	@Override
	public void run() {
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			entry.resetPortfolio(id);
		}
	}
}
