package com.solvirix.riskNav.db;

/**
 * Task that refreshes a tab's handler.
 */
class RefreshTabTask implements Runnable {
    final OsaPortfolio tab;

    /** @param tab the tab whose handler should be refreshed */
    RefreshTabTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    /**
     * Calls refresh unconditionally, with no readiness check, unlike the handler tasks.
     */
    @Override
    public void run() {
        tab.cacheManager.flushPending();
    }

}
