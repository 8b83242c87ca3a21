package com.solvirix.riskNav.db;

import java.util.ArrayList;

/**
 * Task that adds a batch of items into the tab's handler.
 */
class AddItemsTask implements Runnable {
    final OsaPortfolio tab;
    final ArrayList items;

    /** @param tab   tab whose handler adds the items
     *  @param items items to add */
    AddItemsTask( OsaPortfolio tab, ArrayList items ) {
        this.tab = tab;
        this.items = items;
    }

    /**
     * The items are dropped if the tab is not ready, because the task is not retried. The list is
     * passed to the handler as the same object the task holds.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        tab.cacheManager.requestRefreshForContracts( tab.getPortfolio(), items );
    }

}
