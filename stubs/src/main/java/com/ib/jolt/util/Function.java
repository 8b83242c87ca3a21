// Stand-in for the host's toolkit (com.ib.jolt): the host's function type; the same as java.util.function.Function.
// Not the host's code.
package com.ib.jolt.util;

public interface Function<F, T> extends java.util.function.Function<F, T> {
}
