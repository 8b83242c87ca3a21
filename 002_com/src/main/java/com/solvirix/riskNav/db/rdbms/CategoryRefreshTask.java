/*
 * Drops unused rows from one category's contract writer and stale rows from the extra-contract
 * table when run.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

/** Refreshes contract info for category. */
class CategoryRefreshTask implements Runnable {
    final RiskNavConstants.TabCategory category;
    final RiskUpdater owner;

    CategoryRefreshTask(RiskUpdater t, RiskNavConstants.TabCategory c) {
        owner = t;
        category = c;
    }

    @Override
    public void run() {
        // Each step is skipped on its own when its target is null, so one missing store does not
        // stop the other.
        ContractTableWriter w = owner.tableUpdaters.get(category); 
        if (w != null)
            w.deleteUnused();
        ExtraContractTable ect = owner.extraUpdater;
        if (ect != null)
            ect.deleteStale();
    }
}
