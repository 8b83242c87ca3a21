package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements exponential retry logic.
 * Guarantees only one outstanding retry task at any time.
 * Retry intervals:
 * <ul>
 *   <li>The first delay is 10</li>
 *   <li>Base delay is 30</li>
 *   <li>Delay doubles with each attempt: 30, 60, 120, 240...</li>
 *   <li>After {@code maxRetries} attempts retrying stops, unless {@code retriable} is set,
 *       in which case the last delay is repeated</li>
 * </ul>
 */
public class RetryScheduler {

    /** Delay of the first attempt */
    private static final int MIN_RETRY_DELAY = 10;
    
    /** Base delay, doubled with each further attempt (30, 60, 120, 240...) */
    private static final int BASE_RETRY_DELAY = 30;
    
    /**
     * Counts attempts made since the last reset; it feeds computeDelay and is reset to 0 by
     * reset().
     */
    private AtomicInteger attemptCount = new AtomicInteger(0);
    /**
     * At most one retry is outstanding; schedule() refuses while this task is not done.
     */
    private volatile Future<?> pendingTask = null;
    private final int maxRetries;
    private final boolean retriable;

    public static RetryScheduler create(int maxRetries, boolean retriable) {
        return new RetryScheduler(maxRetries, retriable);
    }
    
    private RetryScheduler(int maxRetries, boolean retriable) {
        this.maxRetries = maxRetries;
        this.retriable = retriable;
    }
    
    /**
     * Calculates the delay for the current attempt and counts the attempt.
     * @return delay, or -1 if retries exhausted
     */
    private synchronized int advanceDelay() {
        try {
            return computeDelay();
        } finally {
            attemptCount.incrementAndGet();
        }
    }
    
    /**
     * The attempt count is capped at maxRetries, so with retriable set the last delay repeats. For
     * example, with maxRetries=3 the delays are 10, 30, 60, then 120 repeating; without retriable
     * they are 10, 30, 60 and then -1. With maxRetries=0 and retriable false, the first call
     * already returns -1.
     */
    private synchronized int computeDelay() {
        int effectiveAttempt = Math.min(attemptCount.get(), maxRetries);
        
        if (effectiveAttempt == maxRetries && !retriable) {
            return -1;
        }
        if (effectiveAttempt == 0) {
            return MIN_RETRY_DELAY;
        }
        
        return (int)(BASE_RETRY_DELAY * Math.pow(2, effectiveAttempt - 1));
    }
    
    /**
     * Resets the scheduler state and cancels any pending task.
     */
    public synchronized void reset() {
        // After the cancel, the null check keeps reset() safe to call repeatedly.
        if (pendingTask != null && !pendingTask.isCancelled()) {
            pendingTask.cancel(false);
            pendingTask = null;
        }
        attemptCount.set(0);
    }
    
    /**
     * Schedules a retry if no task is currently pending.
     * @param retryTask the task to execute for retry
     * @return true if a new retry was scheduled
     */
    public synchronized boolean schedule(Runnable retryTask) {
        // Check if there's already a pending task that's not done
        if (pendingTask != null && !pendingTask.isDone()) {
            return false;
        }
        
        // If task is done but not cleared - clear it
        if (pendingTask != null && pendingTask.isDone()) {
            pendingTask = null;
        }
        
        int delaySeconds = advanceDelay();

        // The exhausted result is -1 and it still increments the count, so later calls keep
        // returning -1 until reset().
        if (delaySeconds <= 0) {
            LogWriter.Info(this, "Kicked off retrying", attemptCount.get());
            return false;
        }
        
        LogWriter.Info(this, "Retry", delaySeconds, attemptCount.get());
        // May store null when no dispatcher exists, which lets the next schedule() call proceed at
        // once.
        pendingTask = submitRetry(retryTask, delaySeconds);
        return true;
    }
    
    /**
     * Cancels any pending task and schedules a new one.
     * @param retryTask the task to execute for retry
     * @return true if a new retry was scheduled
     */
    public synchronized boolean reschedule(Runnable retryTask) {
        // Cancels without interrupting, and gives back the count taken by the cancelled attempt so
        // the replacement reuses the same delay.
        if (pendingTask != null && pendingTask.cancel(false)) {
            // Decrement because schedule() will increment it again
            attemptCount.decrementAndGet();
        }
        return schedule(retryTask);
    }
    
    /**
     * Submits the retry task to be executed after the specified delay.
     * @param retryTask the task to execute
     * @param delaySeconds delay before execution
     * @return the scheduled future, or null if no updater is available
     */
    Future<?> submitRetry(Runnable retryTask, int delaySeconds) {
    	RiskNavHost host = Messages.getRiskNavHost();
		RiskDatabase database = host == null ? null : host.getDatabase();
		RiskUpdater dispatcher = database == null ? null : database.getDispatcher();
		if (dispatcher == null){
			LogWriter.Warn(this, "Cannot schedule task because retrieved RealRiskUpdater is null. It happened most likely during shutdown phase");
			return null;
		}
		return dispatcher.scheduleOnce(retryTask, delaySeconds);
    }
}
