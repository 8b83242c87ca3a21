package com.solvirix.riskNav.util;

/**
 * Number utility methods.
 */
public final class NumberUtil {
	/**
	 * Returns the given value, or NaN if it is null.
	 *
	 * @param obj the value to test
	 * @return the value, or NaN if it is null
	 */
	public static double orNaN(Double obj) {
		// Unboxing turns a missing value into NaN so that later arithmetic carries it through
		// instead of throwing.
		return (obj == null)
			? Double.NaN
			: obj;
	}

	/**
	 * Divide the numerator by the denominator, returning null if either number is null, and NaN if the
	 * denominator is zero.
	 *
	 * @param n The numerator in the division.
	 * @param d The denominator in the division.
	 * @return The result of dividing the numerator by the denominator.
	 */
	public static Double divide(Double n, Double d) {
		// Zero divided by zero also gives NaN. A nonzero value divided by zero gives NaN too,
		// instead of the infinity that plain double division would produce.
		return n == null || d == null
			? null
			: d == 0
				? Double.NaN
				: n / d;
	}

	/**
	 * Gets the product of all the given factors.
	 * <p>
	 * If the factors array itself is null, or has zero length, or contains any null values, null is returned.
	 * <p>
	 * If the result of the multiplication overflows the range, an infinite value is returned; double arithmetic will
	 * never throw an exception.
	 *
	 * @param factors the values to multiply
	 * @return the product of the factors
	 */
	public static Double product(Double... factors) {
		Double result;

		// An empty product gives null, not 1.0.
		if (factors == null || factors.length == 0) {
			result = null;
		} else {
			double d = 1.0;

			for (Double factor : factors) {
				if (factor == null) {
					// A null anywhere returns null, even after earlier factors have already been
					// multiplied.
					return null;
				}

				d *= factor;
			}

			result = d;
		}

		return result;
	}

	/**
	 * Gets the minimum of all the given values.
	 *
	 * @param values the values to compare.
	 * @return the minimum value, or NaN if there are no values.
	 */
	public static double min(double... values) {
		final double result;

		if (values == null || values.length == 0) {
			result = Double.NaN;
		} else {
			// Starting at MAX_VALUE, not infinity: min(+Infinity) returns MAX_VALUE. Any NaN input
			// makes the result NaN, because Math.min propagates NaN.
			double min = Double.MAX_VALUE;

			for (double value : values) {
				min = Math.min(min, value);
			}

			result = min;
		}

		return result;
	}

	/**
	 * Gets the maximum of all the given values.
	 *
	 * @param values the values to compare.
	 * @return the maximum value, or NaN if there are no values.
	 */
	public static double max(double... values) {
		final double result;

		if (values == null || values.length == 0) {
			result = Double.NaN;
		} else {
			// Starting at -MAX_VALUE: max(-Infinity) returns -MAX_VALUE. A NaN input makes the
			// result NaN.
			double max = -Double.MAX_VALUE;

			for (double value : values) {
				max = Math.max(max, value);
			}

			result = max;
		}

		return result;
	}

	/**
	 * Not instantiable.
	 */
	private NumberUtil() {
		throw new AssertionError();
	}
}
