/*
 * Flushes the pending price batch of the risk-measure table registered for one category when run.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

/** Asks the relevant risk-measure table to flush a pending batch. */
class CategoryFlushTask implements Runnable {
    final RiskNavConstants.TabCategory category;
    final RiskUpdater owner;

    CategoryFlushTask(RiskUpdater t, RiskNavConstants.TabCategory c) {
        owner = t;
        category = c;
    }

    @Override
    public void run() {
        RiskMeasureTable tbl = owner.riskTables.get(category);
        // A category without a risk table is ignored, so the task does nothing for it.
        if (tbl != null)
            tbl.flushPriceBatch();
    }
}
