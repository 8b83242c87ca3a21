/*
 * Defers removal of one contract's aggregation state: the context and contract id are captured
 * when built and passed to the context's static removal routine when run.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;

/**
 * Task to remove a contract aggregation state.
 */
class ContractRemovalTask implements Runnable {
    final ContractID contractId;
    final PortfolioContext owner;

    /*package*/ ContractRemovalTask(PortfolioContext p, ContractID ci) {
        owner = p;
        contractId = ci;
    }

    @Override
    public void run() {
        PortfolioContext.removeContractState(owner, contractId);
    }

}
