/*
 * Deferred holder update: on run, looks up the category's RiskTableStatements handler in the
 * owner's handlersByCategory and passes position, portfolio id, contract id and account to
 * updateVarHolder.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.util.RiskNavConstants;

class AddPositionTask2 implements Runnable {

	AddPositionTask2(RiskUpdater owner, RiskNavConstants.TabCategory category, Double position, int portfolioId,
			String contractId, AccountKey account) {
		this.updater = owner;
		this.category = category;
		this.position = position;
		this.portfolioId = portfolioId;
		this.contractId = contractId;
		this.account = account;
	}

	@Override public void run() {
		boolean neverCheck = RiskDatabase.isChecking();

		RiskTableStatements stmts = updater.handlersByCategory.get(category);
		// The call is made when RiskDatabase.isChecking() returns false or when a handler exists
		// for the category; only a true result with no handler skips it.
		if (!neverCheck || stmts != null) {
			stmts.updateVarHolder(position, portfolioId, contractId, account);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;
	final private Double position;
	final private int portfolioId;
	final private String contractId;
	final private AccountKey account;
}
