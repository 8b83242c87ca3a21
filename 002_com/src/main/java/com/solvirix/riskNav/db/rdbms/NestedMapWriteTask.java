/*
 * Rewrites a portfolio's cash entries. It first deletes every extra-table row for the source key.
 * It then walks a two-level map from cash type to account scope to entries and writes each
 * account's entries through the owner.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.model.CannotResolveStore;

import java.util.Map;
import java.util.Set;

/** Saves to the persistent store. */
class NestedMapWriteTask implements Runnable {
    /**
     * entries maps CashType to a map of AccountScope to an entry map; overrides is passed through
     * unchanged.
     */
    final Map entries, overrides;
    final com.solvirix.riskNav.db.Flag store;
    final String source;
    final RiskUpdater owner;

    NestedMapWriteTask(RiskUpdater t, String k, Map e, com.solvirix.riskNav.db.Flag f, Map m) {
        owner = t;
        source = k;
        entries = e;
        store = f;
        overrides = m;
    }

    @Override
    public void run() {
        // Because the delete runs first, an empty entries map leaves the portfolio with no
        // extra-table rows.
        owner.extraTable().deleteByPortfolio(source);
        for (Map.Entry entry1 : (Set<Map.Entry>) entries.entrySet()) {
            CannotResolveStore.CashType type = (CannotResolveStore.CashType) entry1.getKey();
            Map accounts = (Map) entry1.getValue();
            // Null inner maps are skipped at both levels rather than causing a failure.
            if (accounts != null) {
                for (Map.Entry entry2 : (Set<Map.Entry>) accounts.entrySet()) {
                    AccountScope account = (AccountScope) entry2.getKey();
                    Map accountEntries = (Map) entry2.getValue();
                    if (accountEntries != null) {
                        owner.writeCashEntries(store, source, overrides, account, accountEntries, type);
                    }
                }
            }
        }
    }
}
