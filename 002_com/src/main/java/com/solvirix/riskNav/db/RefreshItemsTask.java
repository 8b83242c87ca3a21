package com.solvirix.riskNav.db;

import java.util.List;

/**
 * Task that refreshes the tab's handler with a list of items:
 * a change notification if the portfolio is pending, otherwise
 * the items are added.
 */
class RefreshItemsTask implements Runnable {
    final OsaPortfolio tab;
    final List items;

    /** @param tab  tab whose handler refreshes with the items
     *  @param items items to refresh with */
    RefreshItemsTask( OsaPortfolio tab, List items ) {
        this.tab = tab;
        this.items = items;
    }

    /**
     * Items are dropped if the tab is not ready. While the portfolio is pending, only a change
     * notice is sent and the items are not added.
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
