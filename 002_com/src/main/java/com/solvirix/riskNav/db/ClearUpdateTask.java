package com.solvirix.riskNav.db;

/**
 * Task that notifies the tab's handler of a change for this tab's key.
 */
class ClearUpdateTask implements Runnable {
    final OsaPortfolio tab;

    /** @param tab tab whose handler is notified */
    ClearUpdateTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    /**
     * This only notifies the handler of a change; it clears nothing itself, and it is skipped when
     * the tab is not ready.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        tab.cacheManager.requestFullMeasureCacheRefresh( tab.getPortfolio() );
    }

}
