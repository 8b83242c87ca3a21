/*
 * Runnable that inserts one position row into its category's risk table. It carries row, column,
 * tree level, key, limit, value, user id and account scope, plus a nullable sync flag derived from
 * the value and a Flag.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Flag;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Insert a position row.
 */
class RiskValueUpdateTask implements Runnable {
	private final TabCategory category;
	private final Double value;
	private final Flag dataSource;
	private final int row;
	private final int col;
	private final int treeLevel;
	private final String key;
	private final Double limit;
	private final String userId;
	private final AccountScope source;
	private final RiskUpdater updater;

	RiskValueUpdateTask(RiskUpdater updater, TabCategory category, Double value, Flag dataSource, int row, int col,
			int treeLevel, String key, Double limit, String userId, AccountScope source) {
		this.updater = updater;
		this.category = category;
		this.value = value;
		this.dataSource = dataSource;
		this.row = row;
		this.col = col;
		this.treeLevel = treeLevel;
		this.key = key;
		this.limit = limit;
		this.userId = userId;
		this.source = source;
	}

	@Override
	public void run() {
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			// The flag comes from DbUtils.toNullableBoolean, given the value and the Flag's isSet
			// result. That result is read when the task runs, so a change to the Flag after
			// queuing is seen here.
			Boolean isSync = DbUtils.toNullableBoolean(value, dataSource.isSet());
			entry.insertPositionRow(row, col, treeLevel, key, limit, value, isSync, userId, source);
		}
	}
}
