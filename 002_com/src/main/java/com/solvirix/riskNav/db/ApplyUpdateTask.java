package com.solvirix.riskNav.db;

/**
 * Task that applies the tab's handler change for this tab's key.
 */
class ApplyUpdateTask implements Runnable {
    final OsaPortfolio tab;

    /** @param tab tab whose handler change should be applied */
    ApplyUpdateTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    /**
     * Does nothing while the tab is not ready; otherwise it applies under the tab's key.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        tab.cacheManager.requestFullCacheRefresh( tab.getPortfolio() );
    }

}
