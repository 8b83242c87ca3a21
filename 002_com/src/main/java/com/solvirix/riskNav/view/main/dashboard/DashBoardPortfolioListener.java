package com.solvirix.riskNav.view.main.dashboard;

import com.solvirix.riskNav.view.main.StatusBarView;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

/**
 * Routes portfolio events to the status bar's dashboard panels, then to its brief margin source,
 * and last to its beta-weighted display.
 */
public class DashBoardPortfolioListener implements PortfolioListenerIf {
	public DashBoardPortfolioListener(StatusBarView owner) {
		this.owner = owner;
	}

	final StatusBarView owner;

	@Override
	public void onPortfolioEvents(Portfolio portfolio, Set<PortfolioListenerIf.PoEvent> events) {
		// stop listening once the real portfolio is closed
		if (PortfolioListenerIf.PoEvent.isRealPfClosed(portfolio, events)) {
			// Removing itself here means later events from this portfolio never reach the
			// dashboard.
			portfolio.removeListener(this);
			return;
		}
		// Any other closed portfolio is skipped but stays subscribed.
		if (portfolio.isClosed())
			return;
		if (events.contains(PortfolioListenerIf.PoEvent.BASE_CURRENCY)) {
			// base currency changed: refresh all items first
			StatusBarView.getPanels(owner).values().stream().forEach(BaseDashboardPanel::refreshAllItems);
		}
		// let each panel refresh itself
		for (BaseDashboardPanel panel : StatusBarView.getPanels(owner).values()) {
			panel.refreshOnEvents(portfolio, events);
		}
		// The brief margin source may be absent, and it is looked up again for the call.
		if (StatusBarView.getBriefMarginSource(owner) != null) {
			StatusBarView.getBriefMarginSource(owner).onPortfolioChanged(portfolio, events);
		}
		// Runs only after the panels and the margin source have handled the same events.
		if (events.contains(PortfolioListenerIf.PoEvent.BETA_WEIGHTED_PORTFOLIO))
			StatusBarView.refreshBetaWeighted(owner);
	}
}
