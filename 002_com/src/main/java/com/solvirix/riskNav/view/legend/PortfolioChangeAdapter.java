/*
 * Handles portfolio events for a PlotLegend. With alternate flow off, it unregisters itself when
 * the real portfolio closes. It refreshes the count label on reset, resolving, resolve-failed,
 * resolved or position-removed events. It refreshes the date label on OSA created or closed
 * events.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

class PortfolioChangeAdapter implements PortfolioListenerIf {

  final PlotLegend owner;

  PortfolioChangeAdapter(PlotLegend owner) {
    this.owner = owner;
  }

  @Override
  public void onPortfolioEvents(Portfolio pf, Set<PortfolioListenerIf.PoEvent> events) {
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    boolean condition = PortfolioListenerIf.PoEvent.isRealPfClosed(pf, events);
    if (!alternateFlow) {
      if (condition) {
        // Unregistering does not end this call; the label checks below still run for the same
        // event set.
        pf.removeListener(this);
      }
      condition = PortfolioListenerIf.PoEvent.containsAtLeastOneElement(events,
          PortfolioListenerIf.PoEvent.RESETED, PortfolioListenerIf.PoEvent.RESOLVING,
          PortfolioListenerIf.PoEvent.RESOLV_FAILED, PortfolioListenerIf.PoEvent.RESOLVED,
          PortfolioListenerIf.PoEvent.POSITION_REMOVED);
    }
    if (!alternateFlow) {
      if (condition) {
        owner.updateCountLabel();
      }
      condition = PortfolioListenerIf.PoEvent.containsAtLeastOneElement(events,
          PortfolioListenerIf.PoEvent.OSA_CLOSED, PortfolioListenerIf.PoEvent.OSA_CREATED);
    }
    // With alternate flow on, this test still holds the real-portfolio-closed result, and the date
    // label is refreshed on that alone.
    if (condition) {
      PlotLegend.refreshDateLabel(owner, pf);
    }
  }
}
