package com.solvirix.riskNav.db;

import java.util.ArrayList;

class AddPositionsTask implements Runnable {

    final OsaPortfolio tab;
    /**
     * The list is shared by reference, so changes before run() are seen.
     */
    final ArrayList positions;

    AddPositionsTask( OsaPortfolio tab, ArrayList positions ) {
        this.tab = tab;
        this.positions = positions;
    }

    @Override
    public void run() {
        // this can only apply with respect to an open tab
        if ( tab.isEnabled() )
            tab.dispatcher.applyPositions( tab.getKey(), positions );
    }
}
