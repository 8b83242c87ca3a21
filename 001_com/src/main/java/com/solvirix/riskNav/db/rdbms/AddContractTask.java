/*
 * Deferred PnL update for one contract: captures the category, contract, entry, supplement and
 * account, and on run passes them unchanged to updatePnl of the category's RiskTableStatements
 * handler.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.util.RiskNavConstants;

class AddContractTask implements Runnable {

	AddContractTask(RiskUpdater owner, RiskNavConstants.TabCategory category,
			ContractID conid, BasicRiskEntry values, String supplement, AccountKey account) {
		this.updater = owner;
		this.category = category;

		this.contractId = conid;
		this.entry = values;
		this.supplement = supplement;
		this.account = account;
	}

	@Override public void run() {
		boolean never = RiskDatabase.isSkipChecks();

		// The handler is looked up when the task runs, not when it is built, so it sees whatever
		// handlersByCategory holds at that moment (ResetTablesTask replaces these entries); a
		// category with no handler drops the update.
		RiskTableStatements stmts = updater.handlersByCategory.get(category);
		if (stmts != null) {
			stmts.updatePnl(contractId, entry, supplement, account);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;

	final private ContractID contractId;
	final private BasicRiskEntry entry;
	final private String supplement;
	final private AccountKey account;
}
