// Stand-in for the host's toolkit (com.ib.jolt): iterable helpers. Not the host's code.
package com.ib.jolt.util;

import java.util.Iterator;

public final class Iterables {

    private Iterables() {
    }

    /** The first element, or null when there is none. */
    public static <T> T first(Iterable<T> items) {
        if (items == null) return null;
        Iterator<T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }
}
