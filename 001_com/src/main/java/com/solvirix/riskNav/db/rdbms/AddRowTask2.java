/*
 * Deferred delete: on run, finds the category's handler and calls deleteByContract with the
 * captured key, risk table name and account.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.util.RiskNavConstants;

class AddRowTask2 implements Runnable {

	AddRowTask2(RiskUpdater owner, RiskNavConstants.TabCategory category,
			int key, String riskTable, AccountKey account) {
		this.updater = owner;
		this.category = category;
		this.id = key;
		this.riskTable = riskTable;
		this.account = account;
	}

	@Override public void run() {
		RiskTableStatements stmts = updater.handlersByCategory.get(category);

		// The flag is read after the lookup; the delete runs when isChecking() is false or a
		// handler is present.
		boolean neverCheck = RiskDatabase.isChecking();
		if (!neverCheck || stmts != null) {
			stmts.deleteByContract(id, riskTable, account);
		}
	}

	final private RiskUpdater updater;

	final private RiskNavConstants.TabCategory category;

	final private int id;
	final private String riskTable;
	final private AccountKey account;
}
