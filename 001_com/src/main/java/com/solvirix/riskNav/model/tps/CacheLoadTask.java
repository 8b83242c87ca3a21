/*
 * Defers a contract cache load: the constructor captures the context, contract, account and combo
 * position, and run passes them unchanged to the context's static load routine.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.AccountKey;

/**
 * Indirect invocation of the owner's cache load for a contract.
 */
class CacheLoadTask implements Runnable {
    final ContractID contractId;
    final AccountKey account;
    final ComboPosition scenario;
    final PortfolioContext owner;

    /*package*/ CacheLoadTask(PortfolioContext p, ContractID ci, AccountKey account2, ComboPosition cp) {
        owner = p;
        contractId = ci;
        account = account2;
        scenario = cp;
    }

    @Override
    public void run() {
        // The fields are final, so every run repeats the same load with the same arguments.
        PortfolioContext.loadContractCache(owner, contractId, account, scenario);
    }

}
