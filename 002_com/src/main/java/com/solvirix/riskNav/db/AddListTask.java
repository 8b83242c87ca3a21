package com.solvirix.riskNav.db;

import java.util.ArrayList;

/**
 * Task that adds one or more items to the tab's handler.
 */
class AddListTask implements Runnable {
    final OsaPortfolio tab;
    final ArrayList items;

    /** @param tab   tab whose handler adds the items
     *  @param items items to add */
    AddListTask( OsaPortfolio tab, ArrayList items ) {
        this.tab = tab;
        this.items = items;
    }

    /**
     * Same body as AddItemsTask: the items are dropped unless the tab is ready.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        tab.cacheManager.requestRefreshForContracts( tab.getPortfolio(), items );
    }

}
