// Stand-in for the host's toolkit (com.ib.jolt): keeps count of the requests still running. Not the host's code.
package com.ib.jolt.util;

import java.util.HashMap;
import java.util.Map;

public class RequestTracker<K> {
    private final Map<K, Integer> pending = new HashMap<>();

    public synchronized void started(K key) {
        pending.merge(key, 1, Integer::sum);
    }

    public synchronized void finished(K key) {
        pending.computeIfPresent(key, (k, n) -> n > 1 ? n - 1 : null);
    }

    public synchronized boolean hasPending() {
        return !pending.isEmpty();
    }
}
