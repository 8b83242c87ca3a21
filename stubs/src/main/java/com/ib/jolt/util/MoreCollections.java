// Stand-in for the host's toolkit (com.ib.jolt): collection helpers. Not the host's code.
package com.ib.jolt.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class MoreCollections {

    private MoreCollections() {
    }

    /** A read-only view of a collection with each element passed through a function. */
    public static class Adapter<S, T> extends AbstractCollection<T> {
        private final Collection<S> source;
        private final java.util.function.Function<? super S, ? extends T> fn;

        public Adapter(Collection<S> source, java.util.function.Function<? super S, ? extends T> fn) {
            this.source = source;
            this.fn = fn;
        }

        @Override
        public Iterator<T> iterator() {
            Iterator<S> it = source.iterator();
            return new Iterator<T>() {
                public boolean hasNext() {
                    return it.hasNext();
                }

                public T next() {
                    return fn.apply(it.next());
                }
            };
        }

        @Override
        public int size() {
            return source.size();
        }
    }

    public static boolean containsAny(Collection<?> c, Object... items) {
        if (c == null) return false;
        for (Object o : items) if (c.contains(o)) return true;
        return false;
    }

    public static boolean containsAny(Collection<?> c, Collection<?> items) {
        if (c == null || items == null) return false;
        for (Object o : items) if (c.contains(o)) return true;
        return false;
    }

    public static boolean isNonEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
