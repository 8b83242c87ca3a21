/*
 * Adapts a portfolio context's settings to the aggregation library's confidence interface, reading
 * each value from the context's settings at call time.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;

import psagg.ConfidenceSourceIf;

class ConfidenceSource implements ConfidenceSourceIf {
    final PortfolioContext owner;

    ConfidenceSource(PortfolioContext p) {
        owner = p;
    }

    @Override
    public double getReferenceConfidence() {
        // The reference confidence is the settings' value looked up with the invalid contract id.
        return owner.settings.getConfidence(ContractID.INVALID_CONID);
    }

    @Override
    public double getConfidence(ContractID contractId) {
        return owner.settings.getConfidence(contractId);
    }
}
