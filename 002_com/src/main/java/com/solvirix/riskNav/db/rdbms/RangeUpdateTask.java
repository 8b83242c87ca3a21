/*
 * Inserts one cash row through the contract writer of one category when run. The row is built from
 * the contract id, exchange, expiry, legacy tab name and country.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

/** Inserts a row through the category's contract writer. */
class RangeUpdateTask implements Runnable {
    final RiskNavConstants.TabCategory category;
    final int conId, exchId;
    final int expiry;
	final String legacyTabName, country;
    final RiskUpdater owner;

    RangeUpdateTask(RiskUpdater t, RiskNavConstants.TabCategory c, int i, int x, int e, String n, String g) {
        owner = t;
        category = c;
        conId = i;
        exchId = x;
        expiry = e;
        legacyTabName = n;
        country = g;
    }

    @Override
	public void run() {
        ContractTableWriter w = owner.tableUpdaters.get(category);
		// A category without a writer drops the row without error.
		if (w != null) {
			w.insertCashRow(conId, exchId, expiry, legacyTabName, country);
		}
	}
}
