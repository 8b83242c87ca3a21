/*
 * Runnable that deletes the rows stored under one portfolio key from its category's risk table. It
 * does nothing when no table is registered for that category.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Delete portfolio rows.
 */
class KeyInvalidateTask implements Runnable {
	private final TabCategory category;
	private final String key;
	private final RiskUpdater updater;

	KeyInvalidateTask(RiskUpdater updater, TabCategory category, String key) {
		this.updater = updater;
		this.category = category;
		this.key = key;
	}

	@Override
	public void run() {
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			entry.deletePortfolioRows(key);
		}
	}
}
