/*
 * Deferred portfolio removal: on run, calls deletePortfolio with the captured name on the
 * category's handler.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

class RemoveRowTask implements Runnable {
	RemoveRowTask(RiskUpdater owner, RiskNavConstants.TabCategory category, String portfolioName) {
		this.updater = owner;
		this.category = category;
		this.portfolioName = portfolioName;
	}

	@Override public void run() {
		boolean never = RiskDatabase.isSkipChecks();

		RiskTableStatements handler = updater.handlersByCategory.get(category);
		// Runs when isSkipChecks() is true or a handler is registered for the category.
		if (never || handler != null) {
			handler.deletePortfolio(portfolioName);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;
	final private String portfolioName;
}
