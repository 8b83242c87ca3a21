/*
 * Saves a margin sensitivity report under one key, with a time value, into the owner's contract
 * table when run.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.ondemand.MarginSensitivityParser;

/** Adds a timed entry to the contract table. */
class ScheduledAddTask implements Runnable {
    final MarginSensitivityParser req;
    final String key;
    /**
     * Passed straight to saveReport together with the request and key.
     */
    final long when;
    final RiskUpdater owner;

    ScheduledAddTask(RiskUpdater t, MarginSensitivityParser r, String k, long w) {
        owner = t;
        req = r;
        key = k;
        when = w;
    }

    @Override
    public void run() {
        owner.contractTable().saveReport(req, key, when);
    }
}
