/*
 * Deferred month-to-date PnL update: on run, the category's handler receives the captured
 * contract, entry, risk table name and account through updatePnlMtd.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.util.RiskNavConstants;

class RemoveContractTask2 implements Runnable {

	RemoveContractTask2(RiskUpdater owner, RiskNavConstants.TabCategory category,
			ContractID id, BasicRiskEntry entry, String riskTable, AccountKey account) {
		this.updater = owner;
		this.category = category;

		this.contractId = id;
		this.entry = entry;
		this.riskTable = riskTable;
		this.account = account;
	}

	@Override public void run() {
		boolean never = RiskDatabase.isSkipChecks();

		RiskTableStatements stmts = updater.handlersByCategory.get(category);
		// The update is issued when isSkipChecks() is true or a handler is registered; only a
		// false result with no handler skips it.
		if (never || stmts != null) {
			stmts.updatePnlMtd(contractId, entry, riskTable, account);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;

	final private ContractID contractId;
	final private BasicRiskEntry entry;
	final private String riskTable;
	final private AccountKey account;
}
