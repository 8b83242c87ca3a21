/*
 * Turns portfolio events into actions on the owning MarginRequestHandle. The checks run in a fixed
 * priority order, and each branch returns, so at most one action runs per event batch. Closing the
 * real portfolio destroys the handle. Margin-setting changes on an unpaused portfolio call
 * updateLive(true). Position, reset or refresh events call updateLive(false).
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.MoreCollections;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

/** when data changes, update risk */
class PortfolioChangeListener implements PortfolioListenerIf {
  final MarginRequestHandle owner; // class to update

  /**
   * @param owner the report to update
   */
  PortfolioChangeListener(final MarginRequestHandle owner) {
    this.owner = owner;
  }

  @Override
  public void onPortfolioEvents(final Portfolio portfolio, final Set<PortfolioListenerIf.PoEvent> events) {
    // The real portfolio was closed
    if (PortfolioListenerIf.PoEvent.isRealPfClosed(portfolio, events)) {
      // Returning here keeps a destroyed handle from also being asked to update.
      owner.destroy();
      return;
    }

    // Margin settings changed while the portfolio is not paused
    if (MoreCollections.containsAny(events, PortfolioListenerIf.PoEvent.MARGIN_TYPE,
            PortfolioListenerIf.PoEvent.MARGIN_MODE, PortfolioListenerIf.PoEvent.IB_ENTITY,
            PortfolioListenerIf.PoEvent.BASE_CURRENCY)
        && !portfolio.isPaused()) {
      // On a paused portfolio this branch is skipped, and the same events fall through to the
      // checks below.
      owner.updateLive(true);
      return;
    }
    final boolean needUpdate =
        PortfolioListenerIf.PoEvent.containsAtLeastOneElement(events,
            PortfolioListenerIf.PoEvent.PF_RESUMED, PortfolioListenerIf.PoEvent.POSITION_REMOVED,
            PortfolioListenerIf.PoEvent.POSITION_SIZE_CHANGED, PortfolioListenerIf.PoEvent.RESOLVED,
            PortfolioListenerIf.PoEvent.RESETED);

    if (needUpdate) {
      owner.updateLive(false);
      return;
    }
    // Risk or refresh events lead to the same updateLive(false) call as position events; a batch
    // with none of the listed events does nothing.
    final boolean needUpdateTable =
        PortfolioListenerIf.PoEvent.containsAtLeastOneElement(events,
            PortfolioListenerIf.PoEvent.CONTRACT_RISK_CHANGED, PortfolioListenerIf.PoEvent.SHOULD_REFRESH);
    if (needUpdateTable) {
      owner.updateLive(false);
    }
  }
}
