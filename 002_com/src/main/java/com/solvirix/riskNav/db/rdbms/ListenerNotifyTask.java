/*
 * Writes one position's metric map into every risk-measure table, then schedules the trigger
 * through Messages after the given delay.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

import java.util.Map;

/** Saves position values in every risk table, then schedules the trigger. */
class ListenerNotifyTask implements Runnable {
    final String id;
    final Map metrics;
    final Runnable trigger;
    final long when;
    final RiskUpdater owner;

    ListenerNotifyTask(RiskUpdater t, String k, Map m, Runnable r, long w) {
        owner = t;
        id = k;
        metrics = m;
        trigger = r;
        when = w;
    }

    @Override
    public void run() {
        for (RiskMeasureTable tbl : owner.riskTables.values()) {
            tbl.savePositionValues(id, metrics);
        }
        // The trigger is scheduled with no null check, and only after all tables have been
        // written.
        Messages.scheduleDelayed(trigger, when);
    }
}
