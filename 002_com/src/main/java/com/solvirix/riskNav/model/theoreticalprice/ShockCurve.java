package com.solvirix.riskNav.model.theoreticalprice;

/**
 * Maps ratios to prices along a fixed curve and back by linear interpolation.<br>
 * Values outside the curve are clamped to its ends.<br>
 * Ranges:
 * [0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3]<br>
 * [4.0, 3.0, 2.0, 1.0, 0.9, 0.8, 0.7]<br>
 */
public class ShockCurve
{
	// ratios also represent percents: (10% up and down), (20% up and down),...
	private final double[] ratios = new double[] { 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3 };
	/**
	 * Prices fall as ratios rise, so each array is monotonic and interpolate reverses both before
	 * searching.
	 */
	private final double[] prices = new double[] { 4.0, 3.0, 2.0, 1.0, 0.9, 0.8, 0.7 };

	public double minPrice() {
		// Only the end points are compared because the arrays are monotonic; the results are 0.7
		// and 4.0.
		return Math.min(prices[0], prices[ratios.length - 1]);
	}

	public double maxPrice() {
		return Math.max(prices[0], prices[ratios.length - 1]);
	}

	public double minRatio() {
		return Math.min(ratios[0], ratios[ratios.length - 1]);
	}

	public double maxRatio() {
		return Math.max(ratios[0], ratios[ratios.length - 1]);
	}

	public double ratioToPrice(final double ratio) {
		return interpolate(ratio, ratios, prices);
	}

	public double priceToRatio(final double price) {
		return interpolate(price, prices, ratios);
	}

	public CurveView inverted() {
		return new InvertedCurveView(this);
	}

	public CurveView direct() {
		return new DirectCurveView(this);
	}

	/**
	 * Interpolates the curve for a given x by the given xs, ys
	 * The curve is either increasing or decreasing, so a descending xs
	 * is reversed (together with ys) before interpolating.
	 * @param x single ratio or price
	 * @param xs can either be ratios or prices
	 * @param ys can either be ratios or prices
	 * @return computed ratio or price
	 */
	private static double interpolate(final double x, final double[] xs, final double[] ys) {
		// A curve of fewer than two points is constant.
		if (xs.length < 2)
			return ys[0];
		// ensures that xs is sorted ASCENDING order (ys follows the same order)
		final boolean isDescending = xs[0] > xs[1];
		if (isDescending)
			return interpolate(x, reverse(xs), reverse(ys));
		// Inputs outside the curve are clamped to the end values: ratio 0.5 gives price 4.0, ratio
		// 2.0 gives 0.7.
		if (x <= xs[0])
			return ys[0];
		// x > xs[0]
		final int lastPos = xs.length - 1;
		// x > xs[n]
		if (x >= xs[lastPos])
			return ys[lastPos];
		// x in between Xs
		double result = 1;
		for (int i = 0, j = 1; i < lastPos; ++i, ++j) {
			if (x == xs[i]) {
				result = ys[i];
				break;
			}
			if (x < xs[j]) {
				final double yi = ys[i];
				final double yj = ys[j];
				final double xi = xs[i];
				final double xj = xs[j];
				// Linear step between neighbours; ratio 0.85 gives 3.0 + (2.0 - 3.0) * 0.5 = 2.5,
				// and price 2.5 maps back to ratio 0.85.
				result = (xi == xj ? yi : yi + (yj - yi) * ((x - xi) / (xj - xi)));
				break;
			}
		}
		return result;
	}

	private static double[] reverse(final double[] arr) {
		double[] reversed = new double[arr.length];
		for (int i = arr.length - 1, j = 0; i >= 0; --i, ++j)
			reversed[j] = arr[i];
		return reversed;
	}
}
