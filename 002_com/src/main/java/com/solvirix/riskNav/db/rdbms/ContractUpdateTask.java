/*
 * Records a size change for one contract in the owner's contract table. Then, if a trigger was
 * supplied, it schedules that trigger through Messages after the given delay.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

/** Applies contract updates to the database. */
class ContractUpdateTask implements Runnable {
    final ContractID contract;
    final String comment;
    final int exchangeId, typeId;
    final Runnable trigger;
    /**
     * Delay handed to Messages.scheduleDelayed, used only when trigger is non-null.
     */
    final long when;
    final RiskUpdater owner;

    ContractUpdateTask(RiskUpdater t, ContractID id, String c, int e, int p, Runnable r, long w) {
        owner = t;
        contract = id;
        comment = c;
        exchangeId = e;
        typeId = p;
        trigger = r;
        when = w;
    }

    @Override
    public void run() {
        owner.contractTable().updateSizeChange(contract, comment, exchangeId, typeId);
        // The schedule call follows the table write, so the trigger is queued only once the update
        // has returned.
        if (trigger != null)
            Messages.scheduleDelayed(trigger, when);
    }
}
