/*
 * Inserts a contract and up to three related records (underlying, ultimate and future) through one
 * category's contract writer when run. It also writes optional extra contract info through the
 * owner's extra updater.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;

/** Updates contract record entries. */
class RiskRefreshTask implements Runnable {
    final ContractRecord baseRecord, underlyingRecord, ultimateRecord, futureRecord;
    final RiskNavConstants.TabCategory category;
    /**
     * Extra contract info, written after all the records.
     */
    final ContractInfo2 update;
    final RiskUpdater owner;

    RiskRefreshTask(RiskUpdater t, RiskNavConstants.TabCategory c, ContractRecord baseRecord, ContractRecord underlyingRecord, ContractRecord ultimateRecord, ContractRecord futureRecord, ContractInfo2 ci) {
        owner = t;
        category = c;
        this.baseRecord = baseRecord;
        this.underlyingRecord = underlyingRecord;
        this.ultimateRecord = ultimateRecord;
        this.futureRecord = futureRecord;
        update = ci;
    }

    @Override
    public void run() {
        // Without a writer for the category nothing is inserted, including the extra update.
        ContractTableWriter wtr = owner.tableUpdaters.get(category);
        if (wtr != null) {
            // baseRecord is always inserted; underlyingRecord to futureRecord and the extra update are optional.
            wtr.insertContract(baseRecord);
            // Records go in the order base, underlying, ultimate, future, so each related row is
            // written after the base row.
            if (underlyingRecord != null) wtr.insertContract(underlyingRecord);
            if (ultimateRecord != null) wtr.insertContract(ultimateRecord);
            if (futureRecord != null) wtr.insertContract(futureRecord);
            if (update != null) {
                owner.extraUpdater.insert(update);
            }
        }
    }
}
