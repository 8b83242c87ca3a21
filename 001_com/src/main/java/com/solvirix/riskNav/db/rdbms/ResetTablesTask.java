/*
 * Rebuilds the owner's database state in a fixed order: recreate contract tables, reset the
 * notifier and extra updater, replace equity, subscription and bond state, register a fresh
 * handler per regular table and create its table, prepare contract statements, then restart the
 * extra updater.
 */
package com.solvirix.riskNav.db.rdbms;

class ResetTablesTask implements Runnable {

	ResetTablesTask(RiskUpdater owner) { this.updater = owner; }


	@Override public void run() {
		boolean never = RiskDatabase.isChecking();

		reset: {
			for (ContractTable curUpdater : updater.updatersByCategory.values()) {
				curUpdater.createTable();
				// When isChecking() is false, the labeled break leaves the block after the first
				// contract table, skipping the resets and the equity, subscription and bond
				// replacements.
				if (!never) break reset;
			}

			updater.notifier.reset();
			updater.extraContractUpdater.reset();
			updater.equityState = new MarginTable(updater);
			updater.equityState.createTable(false);
			updater.structuredState = new SubscriptionState(updater);
			updater.structuredState.setActive(false);
			updater.bondTracker = new BondRiskDao(updater);
		}

		for (RDBMS.RegularTableNames tabName : RDBMS.RegularTableNames.values()) {
			String fullName = tabName.getRiskTable();
			RiskTableStatements handler;
			if (tabName == RDBMS.RegularTableNames.Equity)
				handler = new EquityRiskTable(updater, fullName);
			else
				handler = new RiskTableStatements(updater, fullName);

			// Each table name's category gets a new handler, EquityRiskTable for Equity and
			// RiskTableStatements otherwise, replacing any earlier entry, so tasks run later look
			// up these instances.
			updater.handlersByCategory.put(tabName.getTabCategory(), handler);
			if (!never) break;
		}
		for (RiskTableStatements handler : updater.handlersByCategory.values()) {
			handler.createTable(false);
			if (!never) break;
		}
		for (ContractTable curUpdater : updater.updatersByCategory.values()) {
			curUpdater.prepareStatements();
			// With isChecking() false this returns after the first prepareStatements, so the extra
			// updater is not started.
			if (!never) return;
		}

		updater.extraContractUpdater.start();
	}

	final private RiskUpdater updater;
}
