/*
 * Schedules a retry task after a delay that grows with each attempt: 10 for the first, then 30,
 * 60, 120 and so on, with the exponent capped at maxRetries. When retrying is disabled, reaching
 * maxRetries stops scheduling. At most one task is pending at a time, and all public methods
 * synchronize on the instance. cancelPendingRetry resets the attempt count; reschedule replaces a
 * pending task without advancing it.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;

/**
 * Utility class to schedule a task with exponentially increasing delay (commonly used when doing retry logic)
 */
public class RetryingTaskScheduler {

    private static final int BASE_DELAY_SECONDS = 10;
    /**
     * 30; the first retry after the base delay.
     */
    private static final int BASE_RETRY_DELAY = BASE_DELAY_SECONDS * 3;

    public static RetryingTaskScheduler create(int maxRetries, boolean retryEnabled) {
        return new RetryingTaskScheduler(maxRetries, retryEnabled);
    }

    private final int maxRetries;
    private final boolean retryEnabled;
    /**
     * Counts attempts; it is incremented on every delay computation, including the one that
     * returns -1.
     */
    private AtomicInteger failureCount = new AtomicInteger(0);
    private volatile Future<?> pendingTask = null;

    private RetryingTaskScheduler(int maxRetries, boolean retryEnabled) {
        this.maxRetries = maxRetries;
        this.retryEnabled = retryEnabled;
    }

    /**
     * Trace with maxRetries 3 and retry disabled: counts 0, 1, 2 give 10, 30, 60, and count 3
     * gives -1. With retry enabled, count 3 gives 120 and every later count stays at 120. With
     * maxRetries 0 and retry disabled, the very first call gives -1.
     */
    private synchronized int computeNextDelay() {
        int delay = BASE_DELAY_SECONDS;
        try {
            int exponent = Math.min(failureCount.get(), maxRetries);
            if (maxRetries == exponent && !retryEnabled) {
                return -1;
            } else if (exponent == 0) {
                delay = BASE_DELAY_SECONDS;
            } else {
                delay = (int) (BASE_RETRY_DELAY * Math.pow(2, exponent - 1));
            }
        } finally {
            failureCount.incrementAndGet();
        }
        return delay;
    }

    public synchronized void cancelPendingRetry() {
        Future<?> pending = pendingTask;
        if (pending != null) {
            if (!pending.isCancelled()) {
                pending.cancel(false);
                pendingTask = null;
            }
        }
        failureCount.set(0);
    }

    public synchronized boolean scheduleRetry(final Runnable runnable) {
        // A task that is still waiting blocks a new one; a finished or cancelled one counts as
        // done and is replaced.
        if (pendingTask == null || pendingTask.isDone()) {
            pendingTask = null;
            int delay = computeNextDelay();
            if (delay <= 0) {
                LogWriter.Info(this, "Kicked off retrying", failureCount.get());
                return false;
            } else {
                LogWriter.Info(this, "Retry", delay, failureCount.get());
                // Stays null when no dispatcher is available, so the next call can try again.
                pendingTask = submitTask(runnable, delay);
                return true;
            }
        } else {
            return false;
        }
    }

    public synchronized boolean reschedule(final Runnable runnable) {
        Future<?> pending = pendingTask;
        // Example: after one scheduled attempt the count is 1; cancelling brings it back to 0, so
        // the replacement again waits 10.
        if (pending != null && pending.cancel(false)) {
            // undo the count of the cancelled attempt
            failureCount.decrementAndGet();
        }
        return scheduleRetry(runnable);
    }

    /**
     * Returns null when the observer, its data source or the dispatcher is missing.
     */
    Future<?> submitTask(Runnable runnable, int delay) {
        RiskNavHost observer = AppServices.getRiskNavObserver();
        RiskDatabase dataSource = observer == null ? null : observer.getDataSource();
        RiskUpdater eventDispatcher = dataSource == null ? null : dataSource.getDispatcher();

        if (eventDispatcher == null) {
            LogWriter.Warn(this, "Cannot schedule task because retrieved RealRiskUpdater is null. It happened most likely during shutdown phase");
            return null;
        }
        return eventDispatcher.scheduleDelayed(runnable, delay);
    }

}
