/*
 * Forwards portfolio events to the CustomScenarioPanel for the session's current tab category, but
 * only while the OSA panel is visible and has a session.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

/**
 * PF listener.
 */
class PortfolioEventListener implements PortfolioListenerIf {
	final OsaPanel owner;

	PortfolioEventListener(final OsaPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onPortfolioEvents(final Portfolio s, final Set<PoEvent> events) {

		if (OsaPanel.getVisible(owner)) {
			if (OsaPanel.getSession(owner) != null) {
				CustomScenarioPanel volaPanel = OsaPanel.getPanelFor(owner, OsaPanel.getSession(owner).getNavContext().getTabCategory());
				if (volaPanel != null) {
					volaPanel.onPortfolioEvents(events);
				}
			}
		}

		// This runs after forwarding, so the events that close the real portfolio still reach the
		// panel before the listener detaches.
		if (PoEvent.isRealPfClosed(s, events)) {
			s.removeListener(this);
		}
	}
}
