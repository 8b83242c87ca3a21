// Stand-in for the host's toolkit (com.ib.jolt): set helpers. Not the host's code.
package com.ib.jolt.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Sets {

    private Sets() {
    }

    /** A read-only view of a set with each element passed through a function. */
    public static class Adapter<S, T> extends AbstractSet<T> {
        private final Set<S> source;
        private final java.util.function.Function<? super S, ? extends T> fn;

        public Adapter(Set<S> source, java.util.function.Function<? super S, ? extends T> fn) {
            this.source = source;
            this.fn = fn;
        }

        @Override
        public Iterator<T> iterator() {
            return new MoreCollections.Adapter<S, T>(source, fn).iterator();
        }

        @Override
        public int size() {
            return source.size();
        }
    }

    public static <S, T> Set<T> adapter(Set<S> source, java.util.function.Function<? super S, ? extends T> fn) {
        return new Adapter<>(source, fn);
    }

    public static <T> HashSet<T> newHashSet(int expectedSize) {
        return new HashSet<>(Math.max(16, (int) (expectedSize / .75f) + 1));
    }

    @SafeVarargs
    public static <T> Set<T> asSet(T... items) {
        Set<T> out = new LinkedHashSet<>();
        Collections.addAll(out, items);
        return out;
    }

    public static <T> Set<T> notNull(Set<T> set) {
        return set == null ? Collections.emptySet() : set;
    }
}
