// Stand-in for the host's toolkit (com.ib.jolt): executor helpers. Not the host's code.
package com.ib.jolt.util.concurrent;

import java.util.concurrent.ExecutorService;

import com.ib.jolt.util.log.LogWriter;

public final class MoreExecutors {

    private MoreExecutors() {
    }

    /** Stops the executor now, logging instead of throwing. */
    public static void shutDownNowWithoutExceptions(ExecutorService executor) {
        if (executor == null) return;
        try {
            executor.shutdownNow();
        } catch (RuntimeException e) {
            LogWriter.Warn(MoreExecutors.class, "shutdown failed", e);
        }
    }
}
