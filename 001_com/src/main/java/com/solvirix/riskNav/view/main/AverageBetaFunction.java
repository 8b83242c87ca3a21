/*
 * Maps a portfolio exposure summary to its total delta; RiskBetaPanel uses it as the value source
 * for its average beta label.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.Function;
import com.solvirix.riskNav.db.rdbms.PortfolioExposureSummary;

class AverageBetaFunction implements Function<PortfolioExposureSummary, Double> {
    final RiskBetaPanel owner;

    AverageBetaFunction(RiskBetaPanel owner) {
        this.owner = owner;
    }

    @Override
    public Double apply(PortfolioExposureSummary input) {
        return input.getTotalDelta();
    }
}
