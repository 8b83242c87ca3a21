/*
 * Portfolio listener that keeps a ResolvModel in step with portfolio events. When the real
 * portfolio closes, it removes itself from the model's forecast and report portfolios and clears
 * them along with the model's resolvListener. Afterwards, if the event set contains any of the
 * listed reset, resolve, OSA, risk-change or position-removal events, it calls refresh. Both
 * checks run on the same event set, so one batch can trigger both the detach and the refresh.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

class ResolvModelListener implements PortfolioListenerIf {
	final ResolvModel resolvModel;

	ResolvModelListener(ResolvModel resolvModel) {
		this.resolvModel = resolvModel;
	}

	@Override
	public void onPortfolioEvents(Portfolio portfolio, Set<PortfolioListenerIf.PoEvent> events) {
		/** Triggers refresh()*/
		boolean c = PortfolioListenerIf.PoEvent.isRealPfClosed(portfolio, events);
		if (c) {
			// The null checks are needed because these fields may already have been cleared by an
			// earlier close event.
			if (resolvModel.riskPortfolioForecast != null)
				resolvModel.riskPortfolioForecast.removeListener(ResolvModelListener.this);
			resolvModel.riskPortfolioForecast = null;
			if (resolvModel.riskPortfolioReport != null)
				resolvModel.riskPortfolioReport.removeListener(ResolvModelListener.this);
			resolvModel.riskPortfolioReport = null;
			resolvModel.resolvListener = null;
		}

		c = PortfolioListenerIf.PoEvent.containsAtLeastOneElement(events, PortfolioListenerIf.PoEvent.RESETED
		, PortfolioListenerIf.PoEvent.RESOLV_FAILED
		, PortfolioListenerIf.PoEvent.RESOLVED
		, PortfolioListenerIf.PoEvent.RESOLVING
		, PortfolioListenerIf.PoEvent.OSA_CREATED
		, PortfolioListenerIf.PoEvent.OSA_RESOLVED
		, PortfolioListenerIf.PoEvent.OSA_CONTRACT_RISK_CHANGED
		, PortfolioListenerIf.PoEvent.OSA_CLOSED
		, PortfolioListenerIf.PoEvent.CONTRACT_RISK_CHANGED
		, PortfolioListenerIf.PoEvent.GLOBAL_RISK_RESOLVED
		, PortfolioListenerIf.PoEvent.POSITION_REMOVED
				);
		if (c) {
			resolvModel.refresh();
		}

	}

}
