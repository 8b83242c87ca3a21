package com.solvirix.riskNav.db;

/**
 * Task that notifies the tab's handler of a change for this tab's key.
 */
class RemoveUpdateTask implements Runnable {
    final OsaPortfolio tab;

    /** @param tab tab whose handler is notified of a change */
    RemoveUpdateTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    /**
     * Same body as NotifyUpdateTask: it only notifies the handler of a change and removes nothing
     * itself.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        tab.cacheManager.requestFullMeasureCacheRefresh( tab.getPortfolio() );
    }

}
