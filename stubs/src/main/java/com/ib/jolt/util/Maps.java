// Stand-in for the host's toolkit (com.ib.jolt): map helpers, among them two-level maps. Not the host's code.
package com.ib.jolt.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public final class Maps {

    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <K, V> HashMap<K, V> newHashMap(int expectedSize) {
        return new HashMap<>(Math.max(16, (int) (expectedSize / .75f) + 1));
    }

    public static <K, V> Map<K, V> notNull(Map<K, V> map) {
        return map == null ? Collections.emptyMap() : map;
    }

    /** The value under key2 in the inner map under key1, or null. */
    public static <K1, K2, V> V getValue(Map<K1, ? extends Map<K2, V>> map, K1 key1, K2 key2) {
        Map<K2, V> inner = map.get(key1);
        return inner == null ? null : inner.get(key2);
    }

    /** Puts the value under key2 in the inner map under key1, creating that inner map when missing. */
    public static <K1, K2, V, M extends Map<K2, V>> V put(Map<K1, M> map, K1 key1, K2 key2, V value, Supplier<? extends M> newInner) {
        return map.computeIfAbsent(key1, k -> newInner.get()).put(key2, value);
    }

    /** Removes key2 from the inner map under key1, and the inner map once it is empty. */
    public static <K1, K2, V> V remove(K1 key1, K2 key2, Map<K1, ? extends Map<K2, V>> map) {
        Map<K2, V> inner = map.get(key1);
        if (inner == null) return null;
        V old = inner.remove(key2);
        if (inner.isEmpty()) map.remove(key1);
        return old;
    }

    /** A read-only view of a map with each value passed through a function. */
    public static <K, V, W> Map<K, W> valueAdapter(Map<K, V> map, java.util.function.Function<? super V, ? extends W> fn) {
        return new AbstractMap<K, W>() {
            @Override
            public Set<Entry<K, W>> entrySet() {
                return new AbstractSet<Entry<K, W>>() {
                    public Iterator<Entry<K, W>> iterator() {
                        Iterator<Entry<K, V>> it = map.entrySet().iterator();
                        return new Iterator<Entry<K, W>>() {
                            public boolean hasNext() {
                                return it.hasNext();
                            }

                            public Entry<K, W> next() {
                                Entry<K, V> e = it.next();
                                return new SimpleImmutableEntry<>(e.getKey(), fn.apply(e.getValue()));
                            }
                        };
                    }

                    public int size() {
                        return map.size();
                    }
                };
            }

            @Override
            public boolean containsKey(Object key) {
                return map.containsKey(key);
            }

            @Override
            public W get(Object key) {
                return map.containsKey(key) ? fn.apply(map.get(key)) : null;
            }
        };
    }

    /** A copy of a map with each key passed through a function. */
    public static <K, L, V> Map<L, V> keyAdapter(Map<K, V> map, java.util.function.Function<? super K, ? extends L> fn) {
        Map<L, V> out = new LinkedHashMap<>();
        for (Map.Entry<K, V> e : map.entrySet()) out.put(fn.apply(e.getKey()), e.getValue());
        return out;
    }
}
