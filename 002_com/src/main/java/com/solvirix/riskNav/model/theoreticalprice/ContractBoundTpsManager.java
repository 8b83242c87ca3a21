/*
 * Wraps a TPS manager so that the reference contract comes from the bound aggregation key instead
 * of the wrapped manager, while each other call is forwarded through DelegatingTpsManager.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;

import psagg.TPSManagerIf;

class ContractBoundTpsManager extends DelegatingTpsManager {
    final FilteredAggregationModel provider;
    final AggregationKey contractHolder;
    
    ContractBoundTpsManager( FilteredAggregationModel provider,  TPSManagerIf tpsManager, AggregationKey contractHolder) {
        super(tpsManager);
        this.provider = provider;
        this.contractHolder = contractHolder;
    }
    
    /** @return reference contract taken from the bound key */ 
    @Override
    public ContractID getReferenceContractID() {
        return contractHolder.getContractId();
    }
}
