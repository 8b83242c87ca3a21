/*
 * Watches a portfolio for a MainView. When the real portfolio closes, it unregisters itself and
 * clears the view's portfolio; otherwise a removed position, a reset, or a position or portfolio
 * size change closes the view.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

class PortfolioClosedListener implements PortfolioListenerIf {

    final MainView owner;

    PortfolioClosedListener(MainView owner) {
        this.owner = owner;
    }

@Override
public void onPortfolioEvents(Portfolio portfolio, Set<PoEvent> events) {

    // Branches are checked in order, so one event set triggers at most one of these actions.
    if (PoEvent.isRealPfClosed(portfolio, events)) {
        portfolio.removeListener(this);
        MainView.setPortfolio(owner, null);
    }
    else if (events.contains(PoEvent.POSITION_REMOVED))
        owner.close();
    else if (events.contains(PoEvent.RESETED))
        owner.close();
    else if (events.contains(PoEvent.RESETED))
        owner.close();
    else if (events.contains(PoEvent.POSITION_SIZE_CHANGED))
        owner.close();
    else if (events.contains(PoEvent.PORTFOLIO_SIZE_CHANGED))
        owner.close();
}
}
