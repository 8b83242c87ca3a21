package com.solvirix.riskNav.db;

/**
 * Task that refreshes a tab's handler.
 */
class RefreshTabTask implements Runnable {
    final ContractSet tab;

    /** @param tab the tab whose handler should be refreshed */
    RefreshTabTask( ContractSet tab ) {
        this.tab = tab;
    }

    /**
     * Calls refresh unconditionally, with no readiness check, unlike the handler tasks.
     */
    @Override
    public void run() {
        ContractSet.getHandler( tab ).refresh();
    }

}
