// Stand-in for the host's toolkit (com.ib.jolt): null-safe object helpers (as java.util.Objects). Not the host's code.
package com.ib.jolt.util;

public final class Objects {

    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return java.util.Objects.hash(values);
    }

    public static int hashCode(Object o) {
        return java.util.Objects.hashCode(o);
    }

    public static String toString(Object o) {
        return String.valueOf(o);
    }

    public static String toString(Object o, String nullDefault) {
        return o == null ? nullDefault : o.toString();
    }

    public static <T> T requireNonNull(T o) {
        return java.util.Objects.requireNonNull(o);
    }

    public static <T> T requireNonNull(T o, String message) {
        return java.util.Objects.requireNonNull(o, message);
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean nonNull(Object o) {
        return o != null;
    }
}
