/*
 * Defers the owner's clearPortfolio call for one portfolio key until the task is run.
 */
package com.solvirix.riskNav.db.rdbms;

/** Clears the stored data. */
class ClearKeyTask implements Runnable {
    final String key;
    final RiskUpdater owner;

    ClearKeyTask(RiskUpdater t, String k) {
        owner = t;
        key = k;
    }

    @Override
    public void run() {
        owner.clearPortfolio(key);
    }
}
