/*
 * Second step of closing, submitted to the database dispatcher by CloseTasksRunnable. It hands the
 * final step to the global store through executeOrRun, or runs the closing task itself when there
 * is no global store.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.rdbms.ScenarioRiskStore;

class GlobalDbCloseTask implements Runnable {

    final CloseTasksRunnable parent;

    GlobalDbCloseTask(CloseTasksRunnable closeTasksRunnable) {
        parent = closeTasksRunnable;
    }

    @Override
    public void run() {
        ScenarioRiskStore grsp = Portfolio.getDatabase(parent.manager).getGlobalStore();
        if (grsp != null) {
            grsp.executeOrRun(new GlobalDbCloseLogTask(this));
        } else {
            Portfolio.runClosingTask(parent.manager, "No Global DB", "No Global DB Closing task running");
        }
    }
}
