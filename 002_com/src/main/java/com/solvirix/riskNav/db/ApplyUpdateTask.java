package com.solvirix.riskNav.db;

/**
 * Task that applies the tab's handler change for this tab's key.
 */
class ApplyUpdateTask implements Runnable {
    final ContractSet tab;

    /** @param tab tab whose handler change should be applied */
    ApplyUpdateTask( ContractSet tab ) {
        this.tab = tab;
    }

    /**
     * Does nothing while the tab is not ready; otherwise it applies under the tab's key.
     */
    @Override
    public void run() {
        if (!tab.isReady())
            return;
        tab.handler.apply( tab.getKey() );
    }

}
