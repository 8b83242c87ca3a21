/*
 * Timer task that checks how long ago the owner last refreshed; past 20 seconds it logs which side
 * blocks and marks the owner stale, then clears the owner's warning task.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.util.log.LogWriter;

import java.util.TimerTask;

class RefreshWatchdog extends TimerTask {

    final DefaultCentralPo owner;

    RefreshWatchdog( DefaultCentralPo owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {

        long millisSince = System.currentTimeMillis() - DefaultCentralPo.getLastRefreshTime( owner );
        // Integer division truncates, so 20999 ms gives 20 seconds and does not trigger, while
        // 21000 ms does.
        long secondsSince = millisSince / 1000;

        if ( secondsSince > 20 ) {

            LogWriter.Error( owner, "Didn't come any refresh in the last ", secondsSince,
                   "seconds", DefaultCentralPo.blockingFlag( owner ).get() ? "RiskNav blocks" : "RiskFeeder blocks" );

            DefaultCentralPo.setStale( owner, true );
        }

        /*
         * One-off cleanup
         */
        DefaultCentralPo.setWarningTask( owner, null );
    }
}
