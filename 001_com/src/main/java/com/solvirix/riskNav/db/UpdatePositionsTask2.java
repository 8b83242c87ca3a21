/*
 * Runnable that pushes a position list to an enabled tab's dispatcher, or instead clears the tab
 * when its portfolio has a pending refresh; disabled tabs are left alone.
 */
package com.solvirix.riskNav.db;

import java.util.List;

class UpdatePositionsTask2 implements Runnable {

    final OsaPortfolio tab;
    final List positions;

    UpdatePositionsTask2( OsaPortfolio tab, List positions ) {
        this.tab = tab;
        this.positions = positions;
    }

    @Override
    public void run() {

        if ( !tab.isEnabled() )
            return;

        // with outstanding modifications the tab is cleared instead of updated
        if ( tab.getPortfolio().hasPendingRefresh() ) {
            tab.dispatcher.clear( tab.getKey() );
            return;
        }

        tab.dispatcher.applyPositions( tab.getKey(), positions );
    }
}
