package com.solvirix.riskNav.db;

import com.solvirix.riskNav.db.rdbms.ScenarioRiskStore;

class GlobalDbCloseTask implements Runnable {

    final CloseTasksRunnable parent;

    GlobalDbCloseTask(CloseTasksRunnable closeTasksRunnable) {
        parent = closeTasksRunnable;
    }

    @Override
    public void run() {
        ScenarioRiskStore grsp = RiskNavDataManager.getDatabase(parent.manager).getGlobalStore();
        if (grsp != null) {
            // The closing step is passed on to the global store for it to run.
            grsp.executeOrRun(new GlobalDbCloseLogTask(this));
        } else {
            RiskNavDataManager.runClosingTask(parent.manager, "No Global DB", "No Global DB Closing task running");
        }
    }
}
