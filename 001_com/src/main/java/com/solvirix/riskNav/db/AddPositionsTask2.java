package com.solvirix.riskNav.db;

import java.util.ArrayList;

class AddPositionsTask2 implements Runnable {

    final OsaPortfolio tab;
    final ArrayList positions;

    AddPositionsTask2( OsaPortfolio tab, ArrayList positions ) {
        this.tab = tab;
        this.positions = positions;
    }

    @Override
    public void run() {
        // this can only apply with respect to an open tab
        if ( tab.isEnabled() ) {
            tab.dispatcher.applyPositions( tab.getKey(), positions );
        }
    }
}
