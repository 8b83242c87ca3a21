// Stand-in for the host's toolkit (com.ib.jolt): supplies one shared instance, created on first request. Not the host's code.
package com.ib.jolt.util;

import java.util.function.Supplier;

public abstract class SingletonSupplier<T> implements Supplier<T> {
    private volatile T instance;

    protected abstract T createInstance();

    @Override
    public T get() {
        T i = instance;
        if (i == null) {
            synchronized (this) {
                if (instance == null) instance = createInstance();
                i = instance;
            }
        }
        return i;
    }
}
