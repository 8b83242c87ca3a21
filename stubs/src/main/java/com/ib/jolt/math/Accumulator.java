// Stand-in for the host's toolkit (com.ib.jolt): mutable holders for values set from inside lambdas. Not the host's code.
package com.ib.jolt.math;

public final class Accumulator {

    private Accumulator() {
    }

    /** A double that can be read and replaced. */
    public static final class Double {
        private double value;

        Double(double value) {
            this.value = value;
        }

        public double get() {
            return value;
        }

        public void set(double value) {
            this.value = value;
        }
    }

    public static Double doubles(double initial) {
        return new Double(initial);
    }
}
