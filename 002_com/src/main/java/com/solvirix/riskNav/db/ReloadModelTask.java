package com.solvirix.riskNav.db;

/**
 * Task that tells the tab's portfolio to reload its model.
 */
class ReloadModelTask implements Runnable {
    final OsaPortfolio tab;

    /** @param tab the tab whose portfolio model should be reloaded */
    ReloadModelTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    /**
     * Reloads the whole portfolio that owns the tab, not just this tab.
     */
    @Override
    public void run() {
        tab.getPortfolio().reloadModel();
    }

}
