/*
 * Watches a portfolio and rebuilds the margin sensitivity report when one of the listed refresh
 * events arrives while a scenario is selected. It unregisters itself when a message is pending or
 * the real portfolio closes.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;

import java.util.Set;

class PortfolioChangeListener implements PortfolioListenerIf {
	final MarginSensControlPanel mainPanel;

	PortfolioChangeListener(MarginSensControlPanel p0) {
		super();
		mainPanel = p0;
	}

	@Override public void onPortfolioEvents(final Portfolio host, final Set<PoEvent> events) {
		if (MainView.pendingMessage() == null) {
			if (!PoEvent.isRealPfClosed(host, events)) {
				if (MarginSensControlPanel.sensitivityViewOf(mainPanel).getSelectedScenario() != null) {
					// refresh once, on the first relevant event
					for (final PoEvent ev : MarginSensControlPanel.REFRESH_EVENTS) {
						if (events.contains(ev)) {
							LogWriter.Info(this, new Object[]{"Refresh margin sensitivity report due to change of:", ev});
							mainPanel.updateReport();
							break;
						}
					}
				}
				// Returning here keeps the listener registered; only the two exit cases reach the
				// removal below.
				return;
			}
		}
		host.removeListener(this);
	}
}
