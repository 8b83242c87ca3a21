// Stand-in for the host's toolkit (com.ib.jolt): the host's callback that takes one value. Not the host's code.
package com.ib.jolt.util;

public interface Consumer<T> {
    void consume(T t);
}
