// Stand-in for the host's toolkit (com.ib.jolt): runnable helpers. Not the host's code.
package com.ib.jolt.util;

public final class Runnables {

    private static final Runnable NOTHING = () -> {
    };

    private Runnables() {
    }

    public static Runnable doNothing() {
        return NOTHING;
    }
}
