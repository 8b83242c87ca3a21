/*
 * Deferred price batch: on run, adds the captured ContractEntry to the category's handler through
 * addPriceBatch.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

class UpdateTabTask implements Runnable {

	UpdateTabTask(RiskUpdater owner, RiskNavConstants.TabCategory category, ContractEntry entry) {
		this.updater = owner;
		this.category = category;
		this.position = entry;
	}

	@Override public void run() {
		boolean never = RiskDatabase.isSkipChecks();

		RiskTableStatements stmts = updater.handlersByCategory.get(category);
		// Runs when isSkipChecks() is true or a handler is registered.
		if (never || stmts != null) {
			stmts.addPriceBatch(position);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;
	final private ContractEntry position;
}
