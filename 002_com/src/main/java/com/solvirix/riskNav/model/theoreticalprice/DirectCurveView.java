/*
 * Adapts a ShockCurve to CurveView without swapping axes: each method forwards to the curve's
 * method of the same name, so ratios stay ratios and prices stay prices.
 */
package com.solvirix.riskNav.model.theoreticalprice;

class DirectCurveView implements CurveView {
	final ShockCurve curve;

	DirectCurveView(ShockCurve curve) {
		this.curve = curve;
	}

	@Override
	public double priceToRatio(double price) {
		return curve.priceToRatio(price);
	}

	@Override
	public double ratioToPrice(double ratio) {
		return curve.ratioToPrice(ratio);
	}

	@Override
	public double minRatio() {
		return curve.minRatio();
	}

	@Override
	public double maxRatio() {
		return curve.maxRatio();
	}

	@Override
	public double minPrice() {
		return curve.minPrice();
	}

	@Override
	public double maxPrice() {
		return curve.maxPrice();
	}
}
