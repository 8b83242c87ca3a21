// Stand-in for the host's toolkit (com.ib.jolt): helpers to close and destroy things quietly. Not the host's code.
package com.ib.jolt.util;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import com.ib.jolt.util.log.LogWriter;

public final class Destroyables {

    private Destroyables() {
    }

    /** Where parts register what must be destroyed with their owner. */
    public interface CollectorView {
        <T extends Destroyable> T add(T d);

        /** True once the owner destroyed what was collected. */
        boolean isDestroyed();

        /** Takes d out again, destroying it when asked. */
        void remove(Destroyable d, boolean destroy);
    }

    /** Collects Destroyables and destroys them all, last added first, when itself destroyed. */
    public static final class Collector implements CollectorView, Destroyable {
        private final List<Destroyable> items = new ArrayList<>();
        private volatile boolean destroyed;

        @Override
        public boolean isDestroyed() {
            return destroyed;
        }

        @Override
        public synchronized <T extends Destroyable> T add(T d) {
            if (d != null) items.add(d);
            return d;
        }

        @Override
        public void remove(Destroyable d, boolean destroy) {
            final boolean removed;
            synchronized (this) {
                removed = items.remove(d);
            }
            if (removed && destroy) silentDestroy(d);
        }

        @Override
        public void destroy() {
            List<Destroyable> copy;
            synchronized (this) {
                destroyed = true;
                copy = new ArrayList<>(items);
                items.clear();
            }
            for (int i = copy.size() - 1; i >= 0; i--) silentDestroy(copy.get(i));
        }
    }

    public static Collector newCollector() {
        return new Collector();
    }

    public static void silentDestroy(Destroyable d) {
        if (d == null) return;
        try {
            d.destroy();
        } catch (RuntimeException e) {
            LogWriter.Warn(Destroyables.class, "destroy failed", e);
        }
    }

    public static void silentClose(AutoCloseable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            LogWriter.Warn(Destroyables.class, "close failed", e);
        }
    }
}
