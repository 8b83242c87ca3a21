package com.solvirix.riskNav.model.theoreticalprice;

/**
 * View on a {@link ShockCurve}, either direct or with ratios and prices swapped.
 */
public interface CurveView {
	/**
	 * Implementations map in both directions and report the end points of each axis.
	 */
	public double ratioToPrice(double ratio);

	public double priceToRatio(double price);

	public double minPrice();

	public double maxPrice();

	public double minRatio();

	public double maxRatio();
}
