// Stand-in for the host's toolkit (com.ib.jolt): list helpers. Not the host's code.
package com.ib.jolt.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Lists {

    private Lists() {
    }

    /** A new modifiable list holding the given items in order. */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        List<T> out = new ArrayList<>(items.length);
        Collections.addAll(out, items);
        return out;
    }

    public static <T> List<T> notNull(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }
}
