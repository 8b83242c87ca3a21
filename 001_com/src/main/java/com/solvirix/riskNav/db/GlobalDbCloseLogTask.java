/*
 * Last step of the closing chain: it runs the portfolio's closing task, reaching the manager
 * through GlobalDbCloseTask and CloseTasksRunnable.
 */
package com.solvirix.riskNav.db;

class GlobalDbCloseLogTask implements Runnable {

    final GlobalDbCloseTask parent;

    GlobalDbCloseLogTask(GlobalDbCloseTask globalDbCloseTask) {
        parent = globalDbCloseTask;
    }

    @Override
    public void run() {
        Portfolio.runClosingTask(parent.parent.manager, "Sending closing task to global dbms", "Closing task from global RDBMS running");
    }
}
