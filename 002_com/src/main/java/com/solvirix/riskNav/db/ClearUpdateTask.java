package com.solvirix.riskNav.db;

/**
 * Task that notifies the tab's handler of a change for this tab's key.
 */
class ClearUpdateTask implements Runnable {
    final ContractSet tab;

    /** @param tab tab whose handler is notified */
    ClearUpdateTask( ContractSet tab ) {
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
        tab.handler.notifyChange( tab.getKey() );
    }

}
