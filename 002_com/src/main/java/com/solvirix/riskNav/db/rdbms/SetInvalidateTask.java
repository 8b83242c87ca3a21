/*
 * Marks the given portfolios' values as NaN in every risk-measure table, in the general table and
 * in the extra table's conversions, when run.
 */
package com.solvirix.riskNav.db.rdbms;

import java.util.Set;

/** Sets risk measures NaN. */
class SetInvalidateTask implements Runnable {
    /**
     * Untyped set of portfolio keys.
     */
    final Set keys;
    final RiskUpdater owner;

    SetInvalidateTask(RiskUpdater t, Set k) {
        owner = t;
        keys = k;
    }

    @Override
    public void run() {
        for (RiskMeasureTable tbl : owner.riskTables.values()) {
            tbl.markNaNsForPortfolios(keys);
        }
        owner.generalTable().markNaN(keys);
        owner.extraTable().flagNaNConversions(keys);
    }
}
