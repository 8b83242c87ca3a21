/*
 * Runnable that removes one contract position, given by index, key and account scope, from its
 * category's risk table. It does nothing when no table is registered.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Delete a row, given an index/key.
 */
class IndexedKeyUpdateTask implements Runnable {
	private final TabCategory category;
	private final int index;
	private final String key;
	private final AccountScope source;
	private final RiskUpdater updater;

	IndexedKeyUpdateTask(RiskUpdater updater, TabCategory category, int index, String key, AccountScope source) {
		this.category = category;
		this.updater = updater;
		this.index = index;
		this.key = key;
		this.source = source;
	}

	@Override
	public void run() {
		// The table is looked up when the task runs rather than when it is built, so the table
		// registered at run time is the one used.
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			entry.deleteContractPosition(index, key, source);
		}
	}
}
