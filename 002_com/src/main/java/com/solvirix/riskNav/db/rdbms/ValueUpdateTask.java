/*
 * Runnable that passes a value, index, id and account scope to its category's risk table through
 * updateVarHolder. It does nothing when the category has no table.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Update a {@link VarHolder}.
 */
class ValueUpdateTask implements Runnable {
	private final TabCategory category;
	private final Double value;
	private final int index;
	private final String id;
	private final AccountScope source;
	private final RiskUpdater updater;

	ValueUpdateTask( RiskUpdater updater, TabCategory category, Double value, int index, String id, AccountScope source) {
		this.updater = updater;
		this.category = category;
		this.value = value;
		this.index = index;
		this.id = id;
		this.source = source;
	}

	@SuppressWarnings("boxing")
	@Override
	public void run() {
		// The table is looked up at run time, so the table registered when the task runs decides
		// the outcome.
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			entry.updateVarHolder(value, index, id, source);
		}
	}

}
