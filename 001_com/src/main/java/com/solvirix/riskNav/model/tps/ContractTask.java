package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;

/**
 * Indirect invocation of the owner's update of a contract for an expiry
 * selection.
 */
class ContractTask implements Runnable {
    /**
     * Carries the arguments so the update runs later on the executor, not on the caller's thread.
     */
    final ContractID contractId;
    final ExpirySelection entry;
    final PortfolioContext owner;

    /*package*/ ContractTask(PortfolioContext p, ContractID id, ExpirySelection s) {
        owner = p;
        contractId = id;
        entry = s;
    }

    @Override
    public void run() {
        PortfolioContext.updateContract(owner, contractId, entry);
    }
}
