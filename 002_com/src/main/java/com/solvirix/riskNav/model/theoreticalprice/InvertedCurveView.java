/*
 * Presents a ShockCurve with ratios and prices swapped: each conversion and bound calls the
 * curve's opposite method.
 */
package com.solvirix.riskNav.model.theoreticalprice;

class InvertedCurveView implements CurveView {
	final ShockCurve curve;

	InvertedCurveView(ShockCurve curve) {
		this.curve = curve;
	}

	@Override
	public double ratioToPrice(double ratio) {
		return curve.priceToRatio(ratio);
	}

	@Override
	public double priceToRatio(double price) {
		return curve.ratioToPrice(price);
	}

	@Override
	public double minPrice() {
		return curve.minRatio();
	}

	@Override
	public double maxPrice() {
		return curve.maxRatio();
	}

	@Override
	public double minRatio() {
		return curve.minPrice();
	}

	@Override
	public double maxRatio() {
		return curve.maxPrice();
	}
}
