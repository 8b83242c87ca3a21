package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;

/**
 * Task that triggers loading the theoretical price set
 * of the given contract.
 *
 */
class ContractLoadTask implements Runnable {

    final FilteredAggregationModel model;
    final ContractID contractId;

    /**
     * Construct a loading task on the given model for the given contract.
     * @param model Parent model to use as data source.
     * @param contractId Contract to load a TPS for.
     */
    ContractLoadTask(FilteredAggregationModel model, ContractID contractId) {
        // Model and contract are fixed at construction, so a queued task loads exactly the
        // contract it was created for.
        this.model = model;
        this.contractId = contractId;
    }

    @Override
    public void run() {
        // Delegates to the static loader with the captured model and contract.
        FilteredAggregationModel.loadContract(model, contractId);
    }

}
