/*
 * Saves a map of betas for one portfolio key into the risk-measure table of one category when run.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Map;

/** Sets the beta values for a portfolio. */
class CategoryPutTask implements Runnable {
    final String key;
    /**
     * Raw map whose entries go to saveBetas as they are; the task neither copies nor checks them.
     */
    final Map values;
    final RiskNavConstants.TabCategory category;
    final RiskUpdater owner;

    CategoryPutTask(RiskUpdater t, RiskNavConstants.TabCategory c, String k, Map m) {
        owner = t;
        category = c;
        key = k;
        values = m;
    }

    @Override
    public void run() {
        RiskMeasureTable tbl = owner.riskTables.get(category);
        // If the category has no table, nothing is saved.
        if (tbl != null)
            tbl.saveBetas(key, values);
    }
}
