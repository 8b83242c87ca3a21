package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

/**
 * Portfolio events listener.
 * Any <b>relevant</b> event refreshes the report.
 */
class PortfolioEventListener implements PortfolioListenerIf
{
    final MarginSensPanel owner;

    PortfolioEventListener(MarginSensPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void onPortfolioEvents(Portfolio pf, Set<PoEvent> events)
    {
        // once the real portfolio is closed, stop listening to it
        if (PoEvent.isRealPfClosed(pf, events)) {
            pf.removeListener(this);
            return;
        }

        // refresh data if the panel has a title, and any of the relevant events occurred
        PanelHost tab = owner.getPanelContext();
        // Panels without a title ignore events.
        if (tab.getTitle() == null)
            return;

        // Refreshes at most once per batch, however many relevant events arrived.
        for (PoEvent evt : MarginSensPanel.portfolioEvents)
            if (events.contains(evt)) {
                LogWriter.Info(this, "Refresh margin sensitivity report due to change of:", evt);
                owner.refreshData();
                break;
            }
    }

}
