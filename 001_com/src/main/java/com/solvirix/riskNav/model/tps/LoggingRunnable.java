package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.log.LogWriter;

/**
 * A runnable that logs any exception of the wrapped task as an error
 * against the given {@link AbstractTpsManager}.
 */
class LoggingRunnable implements Runnable {
    final Runnable task;
    final AbstractTpsManager owner;

    /*package*/ LoggingRunnable(AbstractTpsManager manager, Runnable runnable) {
        this.owner = manager;
        this.task = runnable;
    }

    /**
     * Catches only Exception, so an Error thrown by the task still reaches the executing thread.
     */
    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception e) {
            // The error is logged against the owner and not rethrown, so the thread or executor
            // keeps running.
            LogWriter.Error(owner, e);
        }
    }
}
