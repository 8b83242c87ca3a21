// Stand-in for the host's toolkit (com.ib.jolt): comparison helpers. Not the host's code.
package com.ib.jolt.util;

public final class Comparators {

    private Comparators() {
    }

    /** Compares two values that may be null; nulls come first, or last when nullsLast is true. */
    public static <T extends Comparable<? super T>> int compare(T a, T b, boolean nullsLast) {
        if (a == null) return b == null ? 0 : (nullsLast ? 1 : -1);
        if (b == null) return nullsLast ? -1 : 1;
        return a.compareTo(b);
    }
}
