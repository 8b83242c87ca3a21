package com.solvirix.riskNav.db;

class ApplyTabTask2 implements Runnable {

    final OsaPortfolio tab;

    ApplyTabTask2( OsaPortfolio tab ) {
        this.tab = tab;
    }

    @Override
    public void run() {
        // this can only apply with respect to an open tab
        if ( tab.isEnabled() )
            tab.dispatcher.apply( tab.getKey() );

    }
}
