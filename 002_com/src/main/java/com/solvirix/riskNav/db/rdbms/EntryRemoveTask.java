/*
 * Deletes one portfolio's row from the owner's portfolio table when run, keyed by its name.
 */
package com.solvirix.riskNav.db.rdbms;

/** Clears a portfolio entry. */
class EntryRemoveTask implements Runnable {
    final String key;
    final RiskUpdater owner;

    EntryRemoveTask(RiskUpdater t, String k) {
        owner = t;
        key = k;
    }

    @Override
    public void run() {
        owner.portfolioTable().deletePortfolio(key);
    }
}
