package com.solvirix.riskNav.db;

import com.ib.jolt.util.log.LogWriter;

import java.util.TimerTask;

/**
 * One-shot check that logs and marks the owner stale if no refresh came within 20 seconds.
 */
class RefreshWatchdog extends TimerTask {

    final DbNameEscaper owner;

    RefreshWatchdog( DbNameEscaper owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {

        long millisSince = System.currentTimeMillis() - DbNameEscaper.getLastRefreshTime( owner );
        // Integer division truncates, so 20999 ms counts as 20 seconds and does not trigger.
        long secondsSince = millisSince / 1000;

        if ( secondsSince > 20 ) {

            LogWriter.Error( owner, "Didn't come any refresh in the last ", secondsSince,
                   "seconds", DbNameEscaper.blockingFlag( owner ).get() ? "RiskNav blocks" : "RiskFeeder blocks" );

            // The stale flag is only ever set here, never cleared.
            DbNameEscaper.setStale( owner, true );
        }

        /*
         * One-off cleanup
         */
        DbNameEscaper.setWarningTask( owner, null );
    }
}
