/*
 * Handles portfolio change events. When the real portfolio closes, it unregisters itself.
 * Otherwise it copies the portfolio's beta-weighted and dual-plots lead state into global message
 * flags.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;

import java.util.Set;

public class PortfolioEventHandler implements PortfolioListenerIf  {

	@Override
	public void onPortfolioEvents(Portfolio pf, Set<PoEvent> events) {
		// A missing source is logged and skipped without touching any flag.
		if (pf == null) {
			LogWriter.Error(this, new Object[]{"Missing source for PoEvent!"});
			return;
		}

		// is real pf just closed ?
		if (PoEvent.isRealPfClosed(pf, events)) {
			// Detaches and returns, so no flags are updated from the event set that reports the
			// close.
			pf.removePortfolioListener(this);
			return;
		}

		// is beta-weighted-pf involved ?
		if (events.contains(PoEvent.BETA_WEIGHTED_PORTFOLIO)) {
			boolean isLead = pf.isBetaWeightedLead();
			// Both flag keys always receive the same value.
			Messages.setFlag("RN.BetaWeightedPortfolio", isLead);
			Messages.setFlag("BetaWeightedPortfolioGeneral", isLead);
		}

		if (events.contains(PoEvent.DUAL_PLOTS)) {
			Messages.setFlag("RN.DualPlots", pf.isDualPlotsLead());
		}
	}
}
