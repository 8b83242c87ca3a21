/*
 * Abstract view of a contract and the contract it relates to, giving the relation's type,
 * multiplier, price, ids and risk value; subclasses fill the two link fields lazily.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.ContractIdPair;

import riskfeed.api.ContractParameterDescriptors.RelatedContractType;

abstract class RelatedContract
{
    /**
     * Caches for subclasses; null means the link has not been looked up yet or was not found.
     */
    RelatedContract ultimateUnderlying = null;
    RelatedContract relatedContract = null;

    public abstract RelatedContract getUltimateUnderlying();

    public abstract RelatedContract getRelatedContract();

    public abstract RelatedContractType getRelatedContractType();

    public abstract Double getRelatedContractMultiplier();

    public abstract Double getPrice();

    public abstract ContractID getConid();

    public abstract ContractID getRelatedConid();

    public abstract double getRiskValue();

    /** Return true if this related contract is not a contract,
     * but a statistical variate.
     */
    public boolean isStatisticalVariate()
    {
        final RelatedContractType type = this.getRelatedContractType();
        return type == RelatedContractType.StatisticalVariate;
    }

    /**
     * Key combining this contract's id with the related contract's id.
     */
    public ContractIdPair getKey()
    {
        return new ContractIdPair(getConid(), getRelatedConid());
    }

}
