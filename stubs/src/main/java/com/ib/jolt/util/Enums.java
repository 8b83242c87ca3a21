// Stand-in for the host's toolkit (com.ib.jolt): enum helpers. Not the host's code.
package com.ib.jolt.util;

import java.util.Collection;
import java.util.EnumSet;

public final class Enums {

    private Enums() {
    }

    @SafeVarargs
    public static <E extends Enum<E>> EnumSet<E> asSet(E first, E... rest) {
        return EnumSet.of(first, rest);
    }

    public static <E extends Enum<E>> EnumSet<E> asSet(E[] values) {
        EnumSet<E> set = EnumSet.noneOf(elementType(values));
        for (E e : values) set.add(e);
        return set;
    }

    public static <E extends Enum<E>> EnumSet<E> asSet(Collection<E> values) {
        return EnumSet.copyOf(values);
    }

    public static <E extends Enum<E>> EnumSet<E> copyOf(Collection<E> values, Class<E> type) {
        EnumSet<E> set = EnumSet.noneOf(type);
        if (values != null) set.addAll(values);
        return set;
    }

    /** The constant of that name, or the fallback when the name is null or names none. */
    public static <E extends Enum<E>> E valueOf(Class<E> type, String name, E fallback) {
        if (name == null) return fallback;
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Enum<E>> Class<E> elementType(E[] values) {
        return (Class<E>) values.getClass().getComponentType();
    }
}
