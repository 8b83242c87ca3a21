/*
 * Clears the NaN marks for the given portfolios in every risk-measure table and in the general
 * table, and restores the extra table's conversions.
 */
package com.solvirix.riskNav.db.rdbms;

import java.util.Set;

/** Clears the NaN marks for the given portfolios. */
class SetRemoveTask2 implements Runnable {
    /**
     * Untyped set of portfolio keys.
     */
    final Set keys;
    final RiskUpdater owner;

    SetRemoveTask2(RiskUpdater t, Set k) {
        owner = t;
        keys = k;
    }

    @Override
    public void run() {
        for (RiskMeasureTable tbl : owner.riskTables.values()) {
            tbl.clearNaNsForPortfolios(keys);
        }
        owner.generalTable().clearNaN(keys);
        owner.extraTable().restoreConversions(keys);
    }
}
