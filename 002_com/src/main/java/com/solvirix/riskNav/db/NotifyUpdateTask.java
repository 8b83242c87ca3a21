package com.solvirix.riskNav.db;

/**
 * Task that notifies the tab's handler of a change for this
 * tab's key.
 */
class NotifyUpdateTask implements Runnable {
    final OsaPortfolio tab;

    /** @param tab tab whose handler is notified of a change */
    NotifyUpdateTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    /**
     * Does nothing while the tab is not ready; otherwise it notifies the handler under the tab's
     * key.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        tab.cacheManager.requestFullMeasureCacheRefresh( tab.getPortfolio() );
    }

}
