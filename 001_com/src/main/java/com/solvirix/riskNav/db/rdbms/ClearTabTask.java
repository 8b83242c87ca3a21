/*
 * Deferred clear of one portfolio's rows for a tab category; the Bond category goes to the owner's
 * bondTracker, every other category to its RiskTableStatements handler.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

class ClearTabTask implements Runnable {
	ClearTabTask(RiskUpdater owner, RiskNavConstants.TabCategory category, String portfolioName) {
		this.updater = owner;
		this.category = category;
		this.portfolioName = portfolioName;
	}

	@Override public void run() {
		boolean never = RiskDatabase.isSkipChecks();

		if (category == RiskNavConstants.TabCategory.Bond) {
			// special handling for bonds
			updater.bondTracker.deleteByPortfolio(portfolioName);
			return;
		}
		// Reached only for non-bond categories, and without a registered handler nothing is
		// deleted.
		RiskTableStatements stmts = updater.handlersByCategory.get(category);
		if (stmts != null) {
			stmts.deleteByPortfolio(portfolioName);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;
	final private String portfolioName;
}
