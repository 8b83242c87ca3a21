/*
 * Reacts to portfolio events for a RiskBetaPanel. It removes itself when the real portfolio
 * closes, and shows or hides both beta labels when the beta weighting changes. It also recomputes
 * the measures when the reference contract changes, or when a data change leaves a root exposure
 * summary available.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

/** listens for events on portfolio */
class BetaPortfolioListener implements PortfolioListenerIf {
    final RiskBetaPanel owner;

    BetaPortfolioListener(RiskBetaPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onPortfolioEvents(Portfolio portfolio, Set<PoEvent> events) {
        // Events for a missing or disposed portfolio are dropped, so no label is touched after
        // disposal.
        if (portfolio == null || portfolio.isDisposed())
            return;

        // Returning after removal skips every visibility or refresh step for the closed portfolio.
        if (PoEvent.isRealPfClosed(portfolio, events)) {
            portfolio.removeListener(this);
            return;
        }

        // the beta measures are shown only for a beta weighted portfolio
        if (events.contains(PoEvent.BETA_WEIGHTED_PORTFOLIO)) {
            boolean isBetaWeighted = portfolio.isBetaWeighted();
            RiskBetaPanel.weightedBetaOf(owner).setVisible(isBetaWeighted);
            RiskBetaPanel.averageBetaOf(owner).setVisible(isBetaWeighted);
        }

        if (events.contains(PoEvent.REFERENCE_CONID))
            RiskBetaPanel.refreshMeasures(owner, portfolio);
        
        if (PoEvent.containsAtLeastOneElement(events, PoEvent.PF_RESUMED, PoEvent.POSITION_REMOVED, PoEvent.POSITION_SIZE_CHANGED, PoEvent.RESOLVED, PoEvent.RESETED, PoEvent.CONTRACT_RISK_CHANGED, PoEvent.SHOULD_REFRESH, PoEvent.DECIMAL_SETTINGS)) {
            // Without a root summary the refresh is skipped, so the labels keep their previous
            // text instead of switching to the ellipsis placeholder.
            if (portfolio.getDatabase().findPosition(portfolio.getRootId(), portfolio.getTabCategory()) != null) // use when summary is not null
                RiskBetaPanel.refreshMeasures(owner, portfolio);
        }
    }
}
