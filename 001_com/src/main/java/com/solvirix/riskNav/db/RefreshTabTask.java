/*
 * Runnable that refreshes a tab's database object without checking whether the tab is enabled.
 */
package com.solvirix.riskNav.db;

class RefreshTabTask implements Runnable {

    final OsaPortfolio tab;

    RefreshTabTask( OsaPortfolio tab ) {
        this.tab = tab;
    }

    @Override
    public void run() {
        OsaPortfolio.dbOf( tab ).refresh();
    }
}
