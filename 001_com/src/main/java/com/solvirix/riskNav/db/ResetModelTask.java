/*
 * Runnable that clears a tab's portfolio cache without checking whether the tab is enabled.
 */
package com.solvirix.riskNav.db;

class ResetModelTask implements Runnable {

    final OsaPortfolio tab;

    ResetModelTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    @Override
    public void run() { tab.getPortfolio().clearCache(); }

}
