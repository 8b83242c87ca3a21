package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Delete rows given a portfolio name. Bond rows are deleted from the BondRiskTable.
 */
class KeyClearTask implements Runnable {
	private final TabCategory category;
	private final String portfolioName;
	private final RiskUpdater updater;

	KeyClearTask(RiskUpdater updater, TabCategory category, String portfolioName) {
		this.updater = updater;
		this.category = category;
		this.portfolioName = portfolioName;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		// Delete Bond objects
		if (category == TabCategory.Bond) {
			updater.generalUpdater.deleteByPortfolio(portfolioName);
			return;
		}
		// For any other category, a missing table means nothing is deleted.
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			entry.deletePositionsByPortfolio(portfolioName);
		}
	}
}
