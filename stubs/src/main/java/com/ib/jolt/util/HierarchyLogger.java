// Stand-in for the host's toolkit (com.ib.jolt): the host's logger of component hierarchies; only the parts named.
// Not the host's code.
package com.ib.jolt.util;

public final class HierarchyLogger {
    private static final HierarchyLogger INSTANCE = new HierarchyLogger();
    private final Formatter formatter = new Formatter();

    /** Formats component hierarchies for the log. */
    public static final class Formatter {
    }

    public static HierarchyLogger getInstance() {
        return INSTANCE;
    }

    public Formatter getFormatter() {
        return formatter;
    }
}
