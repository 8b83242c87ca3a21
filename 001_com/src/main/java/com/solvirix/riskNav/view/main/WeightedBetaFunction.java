/*
 * Maps a portfolio exposure summary to its total exposure; RiskBetaPanel uses it as the value
 * source for its weighted beta label.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.Function;
import com.solvirix.riskNav.db.rdbms.PortfolioExposureSummary;

class WeightedBetaFunction implements Function<PortfolioExposureSummary, Double> {
    final RiskBetaPanel owner;

    WeightedBetaFunction(RiskBetaPanel owner) {
        this.owner = owner;
    }

    @Override
    public Double apply(PortfolioExposureSummary input) {
        return input.getTotalExposure();
    }
}
