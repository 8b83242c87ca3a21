package com.solvirix.riskNav.db;

import java.util.List;

/**
 * Task that refreshes the tab's handler with a list of items:
 * a change notification if the portfolio is pending, otherwise
 * the items are added.
 */
class RefreshItemsAltTask implements Runnable {
    final OsaPortfolio tab;
    final List items;

    /** @param tab   tab whose handler refreshes with the items
     *  @param items items to add */
    RefreshItemsAltTask( OsaPortfolio tab, List items ) {
        this.tab = tab;
        this.items = items;
    }

    /**
     * Same rules as RefreshItemsTask: it does nothing when the tab is not ready, only notifies
     * while the portfolio is pending, and otherwise adds the items.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        if (tab.getPortfolio().isPending()) {
            tab.cacheManager.requestFullMeasureCacheRefresh( tab.getPortfolio() );
            return;
        }
        tab.cacheManager.requestRefreshForContracts( tab.getPortfolio(), items );
    }

}
