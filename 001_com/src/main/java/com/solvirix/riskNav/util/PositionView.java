/*
 * Wraps a ContractPosition as a RelatedContract, so position data can be read through the
 * related-contract interface. Each getter forwards to the wrapped position. The underlying and
 * related contracts are wrapped the same way and cached in fields inherited from RelatedContract,
 * so repeated walks up the chain reuse the same wrappers.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;

import riskfeed.api.ContractParameterDescriptors.RelatedContractType;

class PositionView extends RelatedContract {
    private final ContractPosition position;

    public PositionView(ContractPosition position) {
        super();
        this.position = position;
    }

    @Override
    public RelatedContract getUltimateUnderlying() {
        // Built on first call and kept, so later calls return the same wrapper.
        if (this.ultimateUnderlying == null) {
            this.ultimateUnderlying = new PositionView(this.position.getTopUnderlying());
        }

        return this.ultimateUnderlying;
    }

    @Override
    public RelatedContract getRelatedContract() {
        if (this.relatedContract == null) {
            ContractPosition rcp = this.position.getRelatedPosition();
            // A missing related position leaves the field null, so every later call repeats the
            // lookup and returns null again.
            if (rcp == null) {
                this.relatedContract = null;
            } else {
                this.relatedContract = new PositionView(rcp);
            }
        }

        return this.relatedContract;
    }

    @Override
    public RelatedContractType getRelatedContractType() {
        return this.position.getRelatedContractType();
    }

    @Override
    public Double getRelatedContractMultiplier() {
        return this.position.getRelatedMultiplier();
    }

    @Override
    public Double getPrice() {
        // Starts from the position's related beta. Only when that is NaN and the position has an
        // IB key does it resolve the contract by conid and take that position's related beta. If
        // the lookup finds nothing, NaN is returned.
        double price = this.position.getRelatedBeta();
        if (Double.isNaN(price) && this.position.getIbKey() != null) {
            ContractPosition rcp = ContractLookup.resolve(this.getConid());
            if (rcp != null) {
                price = rcp.getRelatedBeta();
            }
        }

        return price;
    }

    @Override
    public ContractID getConid() {
        return this.position.getConid();
    }

    @Override
    public ContractID getRelatedConid() {
        return this.position.getRelatedConid();
    }

    @Override
    public double getRiskValue() {
        // The risk value comes from the position's own price, not from getPrice above.
        return this.position.getPrice();
    }
}
