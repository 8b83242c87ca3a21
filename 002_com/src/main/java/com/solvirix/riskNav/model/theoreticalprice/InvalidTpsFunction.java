package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;

import java.util.function.Function;

import riskenv.ia.TheoreticalPriceSet;

/**
 * Function that maps a key of a portfolio to the matching
 * invalid TPS.
 *
 */
class InvalidTpsFunction implements Function<AggregationKey, TheoreticalPriceSet> {

    final FilteredAggregationModel model;
    final ContractID contractId;

    /**
     * Construct an invalid TPS function for the given instrument.
     * @param model The parent model.
     * @param contractId The instrument the invalid TPS is created for.
     */
    InvalidTpsFunction(FilteredAggregationModel model, ContractID contractId) {
        this.model = model;
        this.contractId = contractId;
    }

    /**
     * The key is ignored: every key of the portfolio maps to the same invalid TPS of the
     * instrument given at construction, and the model is not consulted.
     */
    @Override
    public TheoreticalPriceSet apply(AggregationKey k) {
        return TheoreticalPriceSet.INVALID_TPS(contractId);
    }

}
