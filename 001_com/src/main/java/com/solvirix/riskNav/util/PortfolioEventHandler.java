/*
 * Listens to a portfolio and copies its beta-weighted and dual-plots flags into global Messages
 * booleans whenever the matching events arrive. A null source is logged and ignored. When the real
 * portfolio closes, the handler unregisters itself and skips the flag updates.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

public class PortfolioEventHandler implements PortfolioListenerIf {

    @Override
    public void onPortfolioEvents(Portfolio pf, Set<PoEvent> poev) {
        Portfolio p = pf;

        if (p == null) {
            LogWriter.Error(this, new Object[]{"Missing source for PoEvent!"});
            return;
        }

        if (PoEvent.isRealPfClosed(p, poev)) {
            // REAL Portfolio closed
            p.removeListener(this);
            return;
        }
        if (poev.contains(PoEvent.BETA_WEIGHTED_PORTFOLIO)) {
            boolean bw = p.isBetaWeighted();
            // The same beta-weighted value is written under two keys, so readers of either key
            // stay in step.
            Messages.setBoolean("RN.BetaWeightedPortfolio", bw);
            Messages.setBoolean("BetaWeightedPortfolioGeneral", bw);
        }

        if (poev.contains(PoEvent.DUAL_PLOTS))
            Messages.setBoolean("RN.DualPlots", p.isDualPlots());
    }

}
