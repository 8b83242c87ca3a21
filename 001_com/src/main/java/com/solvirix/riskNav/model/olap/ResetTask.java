package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;

/** See {@link #run}. */
class ResetTask implements Runnable {
    final long token;
    final RefreshScheduler owner;

    ResetTask(RefreshScheduler owner, long token) {
        this.owner = owner;
        this.token = token;
    }

    /**
     * Hands the pending task on with the context's delay and clears it. The
     * run is skipped when the pending task belongs to another time.
     */
    @Override
    public void run() {
        RiskNavContext context = owner.report.getContext();
        if (context == null)
            return;
        // The context is updated even when no task is pending.
        context.update();
        TimedTask task = OlapModel.getPendingTask(owner.report).get();
        if (task == null)
            return;
        // A task that is stale or replaced does nothing here. compareAndSet keeps a newer pending
        // task from being cleared.
        if (task.getTime() == token) {
            Messages.runLater(task.getTask(), context.getResetDelay().longValue());
            OlapModel.getPendingTask(owner.report).compareAndSet(task, null);
        }
    }

}
