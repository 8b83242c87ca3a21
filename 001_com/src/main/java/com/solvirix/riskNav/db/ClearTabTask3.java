/*
 * Runnable that asks an enabled tab's dispatcher to clear that tab's key; disabled tabs are
 * skipped.
 */
package com.solvirix.riskNav.db;

class ClearTabTask3 implements Runnable {

    final OsaPortfolio tab;

    ClearTabTask3( OsaPortfolio tab ) {
        this.tab = tab;
    }

    @Override
    public void run() {
        if ( tab.isEnabled() )
            tab.dispatcher.clear( tab.getKey() );
    }
}
