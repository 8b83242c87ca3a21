/*
 * Adapts a contract risk object to RelatedContract. Ids, type and multiplier are read from its
 * contract parameter, and the risk value from its risk measure. The ultimate underlying and the
 * related contract are wrapped in new instances on first use and cached, so repeated calls return
 * the same object. The price comes from the risk measure when present, else from the contract
 * lookup.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterDescriptors.RelatedContractType;
import riskfeed.api.ContractRiskITF;

class RiskRelatedContract
extends RelatedContract
{
    private final ContractRiskITF contractRisk;

    public RiskRelatedContract(ContractRiskITF riskITF)
    {
        contractRisk = riskITF;
    }

    @Override
    public RelatedContract getUltimateUnderlying()
    {
        // The wrapper is cached once made; a missing underlying risk gives null and is not cached.
        if(ultimateUnderlying == null)
        {
            ContractRiskITF riskITF = contractRisk.getGenericUltimateUnderlyingRisk();
            ultimateUnderlying = riskITF == null ? null : new RiskRelatedContract(riskITF);
        }
        return ultimateUnderlying;
    }

    @Override
    public RelatedContract getRelatedContract()
    {
        // As with the underlying, a null related risk is not cached and is requested again on the
        // next call.
        if(relatedContract == null)
        {
            ContractRiskITF riskITF = contractRisk.getRelatedContract();
            relatedContract = riskITF == null ? null : new RiskRelatedContract(riskITF);
        }
        return relatedContract;
    }

    @Override
    public RelatedContractType getRelatedContractType()
    {
        return contractRisk.getContractParameter().getExtendedAttribute(ContractParameterDescriptors.RELATED_CONTRACT_TYPE);
    }

    @Override
    public Double getRelatedContractMultiplier()
    {
        return contractRisk.getContractParameter().getExtendedAttribute(ContractParameterDescriptors.RELATED_CONTRACT_MULTIPLIER);
    }

    @Override
    public Double getPrice()
    {
        //First, try to find the price of the related contract
        //as an entry in the risk measurement
        Double price = DbUtils.priceForContract(contractRisk.getRiskMeasure(), getRelatedConid());

        //Otherwise, fall back to the value held by this
        //contract's position in the contract lookup
        if (price == null || Double.isNaN(price))
        {
            // The lookup is keyed by this contract's own id, and the position's related beta is
            // used as the price.
            final ContractID relatedConId = this.getConid();
            final ContractLookup lookup = Messages.getLookup();

            // A missing lookup or position leaves price as the null or NaN from the first attempt.
            ContractPosition position = lookup != null ? lookup.getPosition(relatedConId) : null;

            if (position != null)
                price = position.getRelatedBeta();

        }

        return price;
    }

    @Override
    public ContractID getConid()
    {
        return contractRisk.getContractParameter().getConid();
    }

    @Override
    public ContractID getRelatedConid()
    {
        return contractRisk.getContractParameter().getExtendedAttribute(ContractParameterDescriptors.RELATED_CONTRACT);
    }

    @Override
    public double getRiskValue()
    {
        // Throws if the risk measure's value is null.
        return contractRisk.getRiskMeasure().getValue().doubleValue();
    }
  
}
