// Stand-in for the host's toolkit (com.ib.jolt): a box holding one value that is set later. Not the host's code.
package com.ib.jolt.util;

public interface Holder<T> {
    T get();

    void set(T value);

    /** A plain holder. */
    class SimpleHolder<T> implements Holder<T> {
        private volatile T value;

        public SimpleHolder() {
        }

        public SimpleHolder(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public void set(T value) {
            this.value = value;
        }
    }
}
