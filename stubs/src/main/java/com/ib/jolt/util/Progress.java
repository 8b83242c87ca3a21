// Stand-in for the host's toolkit (com.ib.jolt): marks one named activity as running in a request tracker.
// Not the host's code.
package com.ib.jolt.util;

public class Progress implements Destroyable {
    private final String name;
    private final RequestTracker<String> tracker;
    private boolean running;

    public Progress(String name, RequestTracker<String> tracker) {
        this.name = name;
        this.tracker = tracker;
    }

    public synchronized void start() {
        if (running) return;
        running = true;
        if (tracker != null) tracker.started(name);
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;
        if (tracker != null) tracker.finished(name);
    }

    @Override
    public void destroy() {
        stop();
    }
}
