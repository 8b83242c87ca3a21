package com.solvirix.riskNav.db;

/**
 * Task that applies the tab's handler change for this tab's key.
 */
class ApplyRefreshTask implements Runnable {
    final OsaPortfolio tab;

    /** @param tab tab whose handler change should be applied */
    ApplyRefreshTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    /**
     * Same body as ApplyUpdateTask: it skips the call until the tab is ready, then applies under
     * the tab's key.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        tab.cacheManager.requestFullCacheRefresh( tab.getPortfolio() );
    }

}
