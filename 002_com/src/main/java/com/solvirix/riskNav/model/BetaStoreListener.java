package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;

import java.util.EventListener;

/**
 * Contract that all {@link BetaStore} listeners must follow.
 */
public interface BetaStoreListener extends EventListener {
    /**
     * Callback notifying this listener that a beta for a contract has been added or
     * changed.
     *
     * @param container ContractID of the beta store in which the beta change occurred
     * @param contract ContractID for which the beta is being changed
     * @param beta new beta value
     */
    public void onBetaChanged(ContractID container, ContractID contract, double beta);
    /**
     * Callback notifying this listener that a beta for a contract has been removed.
     *
     * @param container ContractID of the beta store in which the beta change occurred
     * @param contract ContractID for which the beta was removed
     */
    public void onBetaRemoved(ContractID container, ContractID contract);
    /**
     * Callback notifying this listener that multiple (if not all) beta values have been
     * added, changed, or removed.
     *
     * @param container ContractID of the beta store in which the beta change occurred
     */
    public void onBulkChanged(ContractID container);
}
