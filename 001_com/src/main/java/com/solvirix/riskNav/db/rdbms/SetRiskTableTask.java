/*
 * Deferred placeholder insert: on run, passes the captured risk table name to insertPlaceholder of
 * the category's handler.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

class SetRiskTableTask implements Runnable {

	SetRiskTableTask(RiskUpdater owner, RiskNavConstants.TabCategory category, String fullname) {
		this.updater = owner;
		this.category = category;
		this.riskTable = fullname;
	}

	@Override public void run() {
		boolean skipCheck = RiskDatabase.isChecking();

		RiskTableStatements handler = updater.handlersByCategory.get(category);
		// Issued when isChecking() returns false or a handler is registered.
		if (!skipCheck || handler != null) {
			handler.insertPlaceholder(riskTable);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;
	final private String riskTable;
}
