/*
 * Clears the margin data stored under one key in the owner's contract table when run.
 */
package com.solvirix.riskNav.db.rdbms;

/** Removes an entry. */
class KeyEvictTask implements Runnable {
    final String key;
    final RiskUpdater owner;

    KeyEvictTask(RiskUpdater t, String k) {
        owner = t;
        key = k;
    }

    @Override
    public void run() {
        owner.contractTable().clearMargins(key);
    }
}
