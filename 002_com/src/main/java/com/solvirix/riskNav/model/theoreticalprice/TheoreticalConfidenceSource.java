package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;

import psagg.ConfidenceSourceIf;

/**
 * Source of confidence information that uses the parent tab model
 * as information provider.
 *
 */
class TheoreticalConfidenceSource implements ConfidenceSourceIf {

    final FilteredAggregationModel model;

    /**
     * Construct a simple confidence information source on top of the
     * given parent model.
     * @param model The parent model.
     */
    TheoreticalConfidenceSource(FilteredAggregationModel model) {
        this.model = model;
    }

    /**
     * The reference confidence is the tab model's confidence for the invalid contract id, used as
     * the no-contract key.
     */
    public double getReferenceConfidence() {
        return model.settings.getConfidence(ContractID.INVALID_CONID);
    }

    /**
     * Each contract's confidence is read live from the tab model on every call, so changes there
     * show up at once.
     */
    public double getConfidence(ContractID c) {
        return model.settings.getConfidence(c);
    }

}
