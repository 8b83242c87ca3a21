// Stand-in for the host's toolkit (com.ib.jolt): an immutable pair, equal by its parts. Not the host's code.
package com.ib.jolt.util.data;

import java.io.Serializable;
import java.util.Objects;

public class Tuple2<A, B> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final A a;
    private final B b;

    public Tuple2(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A a() {
        return a;
    }

    public B b() {
        return b;
    }

    public A first() {
        return a;
    }

    public B second() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        Tuple2<?, ?> t = (Tuple2<?, ?>) o;
        return Objects.equals(a, t.a) && Objects.equals(b, t.b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
