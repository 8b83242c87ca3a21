package com.solvirix.riskNav.db;

/**
 * Task that applies the tab's handler change for this tab's key.
 */
class ApplyRefreshTask implements Runnable {
    final ContractSet tab;

    /** @param tab tab whose handler change should be applied */
    ApplyRefreshTask( ContractSet tab ) {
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
        tab.handler.apply( tab.getKey() );
    }

}
