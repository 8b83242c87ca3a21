// Stand-in for the host's toolkit (com.ib.jolt): boolean helpers. Not the host's code.
package com.ib.jolt.util;

public final class Booleans {

    private Booleans() {
    }

    /** True when the system property of that name is "true". */
    public static boolean getBoolean(String property) {
        return Boolean.getBoolean(property);
    }
}
