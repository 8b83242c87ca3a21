// Stand-in for the host's toolkit (com.ib.jolt): helpers for Double values that may be null or NaN. Not the host's code.
package com.ib.jolt.math;

public final class Doubles {

    public static final Double NAN = Double.NaN;

    private Doubles() {
    }

    /** The value, or NaN for null. */
    public static double notNull(Double d) {
        return d == null ? Double.NaN : d;
    }

    /** Not null, not NaN, not infinite. */
    public static boolean isValid(Double d) {
        return d != null && !d.isNaN() && !d.isInfinite();
    }

    public static boolean isValidValue(Double d) {
        return isValid(d);
    }

    public static boolean isValidNonZero(Double d) {
        return isValid(d) && d != 0d;
    }

    /** a / b, NaN when either is invalid or b is zero. */
    public static Double ratio(Double a, Double b) {
        return isValid(a) && isValidNonZero(b) ? a / b : Double.NaN;
    }

    /** The product of all values, NaN when any is invalid or there are none. */
    public static Double product(Double[] values) {
        if (values == null || values.length == 0) return Double.NaN;
        double p = 1d;
        for (Double v : values) {
            if (!isValid(v)) return Double.NaN;
            p *= v;
        }
        return p;
    }

    /** A regular expression for a decimal number with at most the given integer and fraction digits. */
    public static String createDoublePatternString(boolean signed, int integerDigits, int fractionDigits) {
        return (signed ? "[-+]?" : "") + "\\d{0," + integerDigits + "}(\\.\\d{0," + fractionDigits + "})?";
    }
}
