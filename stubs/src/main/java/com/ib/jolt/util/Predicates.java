// Stand-in for the host's toolkit (com.ib.jolt): predicate helpers. Not the host's code.
package com.ib.jolt.util;

import java.util.function.Predicate;

public final class Predicates {

    private Predicates() {
    }

    public static <T> Predicate<T> alwaysTrue() {
        return t -> true;
    }
}
