/*
 * Schedules a later refresh of an OLAP view for a set of keys. Running it only queues a
 * DeferredCallTask with Messages.runLater.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.util.Set;

class DelayedRunTask implements Runnable {

    final OlapModel view;
    final Set keys;
    /**
     * This value is unboxed when the task runs, so it must not be null.
     */
    final Long delayMillis;
    final Portfolio manager;

    DelayedRunTask(Portfolio manager, OlapModel view, Set keys, Long delayMillis) {
        this.manager = manager;
        this.view = view;
        this.keys = keys;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        Messages.runLater(new DeferredCallTask(this), delayMillis.longValue());
    }
}
