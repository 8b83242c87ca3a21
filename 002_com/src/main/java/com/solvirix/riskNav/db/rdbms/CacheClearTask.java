/*
 * Purges data for one portfolio key and stale rows everywhere: the key's extra-table rows, unused
 * rows in every category writer, stale risk-store entries, and stale extra-contract rows.
 */
package com.solvirix.riskNav.db.rdbms;

/** Clears the cache. */
class CacheClearTask implements Runnable {
    final String key;
    final RiskUpdater owner;

    CacheClearTask(RiskUpdater t, String k) {
        owner = t;
        key = k;
    }

    @Override
    public void run() {
        owner.extraTable().deleteByPortfolio(key);
        for (ContractTableWriter w : owner.tableUpdaters.values()) {
            w.deleteUnused();
        }
        owner.riskStore().removeStale();
        ExtraContractTable ect = owner.extraUpdater;
        // The extra updater is optional, so its cleanup is skipped when it is absent.
        if (ect != null)
            ect.deleteStale();
    }
}
