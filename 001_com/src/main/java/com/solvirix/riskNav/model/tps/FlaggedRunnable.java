package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.log.LogWriter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * Runnable used to reset the updating flag and to wake up the waiting
 * thread after the task completes or fails.
 */
class FlaggedRunnable implements Runnable {
    final Runnable task;
    final AtomicBoolean busy;
    final Thread waiter;
    final AbstractTpsManager owner;

    /*package*/ FlaggedRunnable(AbstractTpsManager manager, Runnable runnable, AtomicBoolean flag, Thread w) {
        owner = manager;
        task = runnable;
        busy = flag;
        waiter = w;
    }

    /**
     * The finally block clears the flag and wakes the waiter even when the task throws.
     */
    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception e) {
            LogWriter.Warn(owner, e);
        } finally {
            // The flag must be cleared before the unpark, so the woken waiter sees it as false.
            busy.set(false);
            LockSupport.unpark(waiter);
        }
    }
}
