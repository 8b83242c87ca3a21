/*
 * Runnable that updates the conversion value of one combo position row in its category's risk
 * table, together with a nullable sync flag.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Flag;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Update a conversion value for a combo position.
 */
class ValueDataUpdateTask implements Runnable {
	private final TabCategory category;
	private final Double value;
	private final Flag dataSource;
	private final ComboPositionKey row;
	private final RiskUpdater updater;

	ValueDataUpdateTask( RiskUpdater updater, TabCategory category, Double value, Flag dataSource, ComboPositionKey row) {
		this.updater = updater;
		this.category = category;
		this.value = value;
		this.dataSource = dataSource;
		this.row = row;
	}

	@Override
	public void run() {
		RiskMeasureTable entry = updater.riskTables.get(category);
		if (entry != null) {
			// As with the position insert, the flag is built from the value and the Flag's state
			// read at run time, not at construction.
			Boolean isSync = DbUtils.toNullableBoolean(value, dataSource.isSet());
			entry.updateConversion(row, value, isSync);
		}
	}
}
