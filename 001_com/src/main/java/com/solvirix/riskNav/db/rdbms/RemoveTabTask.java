/*
 * Deferred size update: on run, passes the captured ContractEntry to updateSize of the category's
 * RiskTableStatements handler.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

class RemoveTabTask implements Runnable {
	RemoveTabTask(RiskUpdater owner, RiskNavConstants.TabCategory category, ContractEntry entry) {
		this.updater = owner;
		this.category = category;
		this.position = entry;
	}

	@Override public void run() {
		boolean never = RiskDatabase.isSkipChecks();

		RiskTableStatements stmts = updater.handlersByCategory.get(category);
		// Skipped only when isSkipChecks() is false and no handler is registered.
		if (never || stmts != null) {
			stmts.updateSize(position);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;
	final private ContractEntry position;
}
