/*
 * Wraps another task so that, when RiskUpdater.getSentinel() returns null, the task runs only if
 * the owner's host.isLoading() is false. Otherwise the task is dropped and a fixed message naming
 * no portfolio is logged through Messages.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.Messages;

class ShutdownGuardTask implements Runnable {
    final Runnable task;
    final ScenarioRiskUpdater owner;

    ShutdownGuardTask(ScenarioRiskUpdater owner, final Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        int[] sentinel = RiskUpdater.getSentinel();
        ScenarioRiskUpdater target = owner;
        if (sentinel == null) {
            // the wrapped task only runs while the host is not shutting down
            if (!target.host.isLoading()) {
                task.run();
                return;
            }
            target = owner;
        }
        Messages.log(target, new Object[]{"IgnoreIfShutdown - Not running task because central po is shutting down.", "unknown portfolio"});
    }
}
