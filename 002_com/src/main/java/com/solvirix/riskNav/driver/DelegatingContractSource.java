/*
 * Passes every ContractSourceIf query on to a single RiskContractSource and returns its answer
 * unchanged. Subclasses override only the queries they need to answer differently and still reach
 * the wrapped source through the protected delegate field. VolCoordinatedContractSource does this
 * for primary info. The wrapper keeps no state of its own beyond that reference.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;

import psagg.ContractParameterIf;
import psagg.ContractSourceIf;

import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSetIf;

public class DelegatingContractSource implements ContractSourceIf {

    /**
     * Set once in the constructor and never replaced, so all forwarded calls for one instance go
     * to the same source.
     */
    protected final RiskContractSource delegate;

    public DelegatingContractSource(RiskContractSource delegate) {
        this.delegate = delegate;
    }
 
    public PriceVarianceRelation getPrimaryInfo(ContractID conid, String po) {
        return delegate.getPrimaryInfo(conid, po);
    }

    public String getDebugStringForContract(ContractID conid, String po) {
        return delegate.getDebugStringForContract(conid, po);
    }

    public boolean isPriceInvalidCategory(ContractID conid, String po) {
        return delegate.isPriceInvalidCategory(conid, po);
    }

    @Override
    public ContractParameterIf getContractParam(ContractID conid) {
        return delegate.getContractParam(conid);
    }

    @Override
    public Double getPrice(ContractID conid, String po) {
        return delegate.getPrice(conid, po);
    }

    @Override
    public TheoreticalPriceSetIf getPriceScanHandle(ContractID conid, String po, boolean dynamicScan) {
        return delegate.getPriceScanHandle(conid, po, dynamicScan);
    }

    public ContractID getUnderlyingConidForAggregationHierarchy(ContractParameterIf cont) {
        return delegate.getUnderlyingConidForAggregationHierarchy(cont);
    }

}
