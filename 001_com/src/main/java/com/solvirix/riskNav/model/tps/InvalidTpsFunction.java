/*
 * Price set function that ignores the aggregation key and always returns the invalid price set for
 * the contract fixed at construction; the stored context is not consulted.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Function;

import riskenv.ia.TheoreticalPriceSet;

class InvalidTpsFunction implements Function<AggregationKey, TheoreticalPriceSet> {
    final ContractID contractId;
    final PortfolioContext owner;

    /*package*/ InvalidTpsFunction(final PortfolioContext p, final ContractID conid) {
        owner = p;
        contractId = conid;
    }

    @Override
    public TheoreticalPriceSet apply(AggregationKey k) {
        return TheoreticalPriceSet.INVALID_TPS(contractId);
    }
}
