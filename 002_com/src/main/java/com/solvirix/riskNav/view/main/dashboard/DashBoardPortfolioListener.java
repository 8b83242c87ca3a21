package com.solvirix.riskNav.view.main.dashboard;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

/**
 * Keeps each dashboard panel in step with portfolio events until the real portfolio closes.
 */
class DashBoardPortfolioListener implements PortfolioListenerIf {
	DashBoardPortfolioListener(DashboardPanel owner) {
		this.owner = owner;
	}

	final DashboardPanel owner;

	@Override
	public void onPortfolioEvents(Portfolio portfolio, Set<PortfolioListenerIf.PoEvent> events) {
		// stop listening once the real portfolio is closed
		if (PortfolioListenerIf.PoEvent.isRealPfClosed(portfolio, events)) {
			// Unregisters itself so a closed portfolio sends no further events to this panel.
			portfolio.removeListener(this);
			return;
		}
		// Ignores events for a closed portfolio without unregistering.
		if (portfolio.isClosed())
			return;
		if (events.contains(PortfolioListenerIf.PoEvent.BASE_CURRENCY)) {
			// base currency changed: refresh all items first
			DashboardPanel.getPanels(owner).values().stream().forEach(BaseDashboardPanel::refreshAllItems);
		}
		// let each panel refresh itself
		for (BaseDashboardPanel panel : DashboardPanel.getPanels(owner).values()) {
			// Runs after the base currency refresh, so panels see items already in the new
			// currency.
			panel.refreshOnEvents(portfolio, events);
		}
		// The brief margin source is optional; without it only panels are refreshed.
		if (DashboardPanel.getBriefMarginSource(owner) != null) {
			DashboardPanel.getBriefMarginSource(owner).onPortfolioChanged(portfolio, events);
		}
		if (events.contains(PortfolioListenerIf.PoEvent.BETA_WEIGHTED_PORTFOLIO))
			DashboardPanel.refreshBetaWeighted(owner);
	}
}
