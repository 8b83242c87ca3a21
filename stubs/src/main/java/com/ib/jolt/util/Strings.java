// Stand-in for the host's toolkit (com.ib.jolt): string helpers. Not the host's code.
package com.ib.jolt.util;

import java.util.Collection;

public final class Strings {

    private Strings() {
    }

    public static String notNull(String s) {
        return s == null ? "" : s;
    }

    /** True for null, empty or blank text. */
    public static boolean isWhitespace(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String join(String separator, String[] parts) {
        return String.join(separator, parts);
    }

    public static String[] asStrings(Collection<?> items) {
        String[] out = new String[items.size()];
        int i = 0;
        for (Object o : items) out[i++] = String.valueOf(o);
        return out;
    }
}
