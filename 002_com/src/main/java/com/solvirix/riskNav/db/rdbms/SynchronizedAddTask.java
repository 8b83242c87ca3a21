/*
 * Inserts one position into its category's risk-measure table while holding the entry's monitor.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

/** Inserts an entry after acquiring a lock. */
class SynchronizedAddTask implements Runnable {
    final ContractEntry item;
    final RiskNavConstants.TabCategory category;
    final RiskUpdater owner;

    SynchronizedAddTask(RiskUpdater t, RiskNavConstants.TabCategory c, ContractEntry d1) {
        owner = t;
        category = c;
        item = d1;
    }

    @Override
    public void run() {
        RiskMeasureTable table = owner.riskTables.get(category);
        if (table != null) {
            // Locking on the entry means code that changes it under the same monitor cannot do so
            // during the insert.
            synchronized (item) {
                table.insertPosition(item);
            }
        }
    }
}
