/*
 * Converts underlying values between this calculator's domain and the chart's current domain,
 * measured against the chart's primary or secondary base value. Only percentage change and
 * absolute price convert into each other, and any other pairing returns the value unchanged. The
 * chart is held weakly. Once it is cleared the chart domain is null, so every value passes through
 * unchanged.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.lang.ref.WeakReference;

import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/** Helps converting to and from underDomainType */
public class PriceChangeCalculator {
	/**
	 * Does not keep the chart reachable, so every lookup must cope with it being cleared.
	 */
	private final WeakReference<ChartView> modelRef;
	/** Use the model's secondary base value instead of the primary one? */
	private final boolean useSecondary;
	private UnderDomainType domainType;
	
	
	public PriceChangeCalculator(ChartView model, UnderDomainType _domainType, boolean _useSecondary) {
		modelRef = new WeakReference<>(model);
		useSecondary = _useSecondary;
		domainType = _domainType;
	}

	
	/**
	 * Maps a value in this calculator's domain to the chart's domain.
	 */
	public double priceFromChange(double change) {
		return convertValue(change, domainType, getModelDomain(), getModelValue());
	}


	/**
	 * Inverse of priceFromChange, from the chart's domain back to this domain.
	 */
	public double changeFromPrice(double price) {
		return convertValue(price, getModelDomain(), domainType, getModelValue());
	}
	
	
	
	/** Maps given domain/value pair to target domain */
	private static double convertValue(double value, UnderDomainType fromDom, UnderDomainType toDom, double baseValue) {
		// Example with base 50: a change of 10 gives 50 * 1.1 = 55, and a price of 55 gives 100 *
		// (55/50 - 1) = 10.
		if (fromDom == UnderDomainType.PercentageChange) {
			if (toDom == UnderDomainType.AbsolutePrice)
				return applyPercent(value, baseValue);
		}
			
		if (fromDom == UnderDomainType.AbsolutePrice) {
			if (toDom == UnderDomainType.PercentageChange)
				return percentChange(value, baseValue);
			
		}
		return value;
	}
	

	
	
	private UnderDomainType getModelDomain() {
		ChartView model = modelRef.get();
		if (model == null)
			return null;
		return model.getUnderDomainType();
	}
	
	
	public void setDomainType(UnderDomainType value) {
		domainType = value;
	}
	
	
	/** returns true if domainType does not match the model's domain type */
	public boolean isDomainChanged() {
		ChartView model = modelRef.get();
		return isChangedFrom(model);
	}


	private boolean isChangedFrom(ChartView model) {
		// A cleared chart counts as unchanged.
		return model != null && domainType != model.getUnderDomainType();
	}
	
	
	private static double applyPercent(double change, double baseValue) {
		return baseValue * (1. + change/100.);
	}


	private static double percentChange(double value, double baseValue) {
		// A zero base has no percentage, so NaN is returned rather than dividing by zero.
		if (baseValue == 0.)
			return Double.NaN;
		return 100. * (value/baseValue - 1.);
	}
	
	

	private double getModelValue() {
		ChartView model = modelRef.get();
		if (model == null)
			return Double.NaN;
		return useSecondary? model.getSecondaryBaseValue() : model.getPrimaryBaseValue();
	}
	
	

}
