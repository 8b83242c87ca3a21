package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;

import java.math.BigDecimal;

/**
 * Passes an amount for a contract to the risk store, if there is one.
 */
class ContractAmountUpdate implements Runnable {
    final String label;
    final ContractID contractId;
    final BigDecimal amount;
    final RiskUpdater owner;

    /**
     * @param o the owning RiskUpdater instance
     * @param contractId contract identifier
     * @param label contract label
     * @param amount amount to store
     */
    ContractAmountUpdate(RiskUpdater o, ContractID contractId, String label, BigDecimal amount) {
        owner = o;
        this.contractId = contractId;
        this.label = label;
        this.amount = amount;
    }

    @Override
    public void run() {
        // The store is read on every run rather than held, so a task queued before the store
        // exists, or after it is gone, does nothing.
        MarginSensitivityTable store = owner.getRiskStore();
        if (store == null)
            return;
        // The amount is passed through unchanged; a null amount or label is not checked here.
        store.updateSize(contractId, label, amount);
    }

}
