/*
 * Wraps FilteredAggregationModel.buildScan as a Function, so a price scan can be built on demand
 * for any AggregationKey with the owner and underlying fixed at construction.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import java.util.function.Function;

import riskenv.ia.PriceScan;

import com.solvirix.riskNav.model.Underlying;

/**
 * {@link java.util.function.Function} returning {@link PriceScan} for specific {@link AggregationKey} 
 */
class PriceScanFunction implements Function<AggregationKey, PriceScan> {

	final Underlying model;
	final FilteredAggregationModel owner;
	
	PriceScanFunction(FilteredAggregationModel owner, Underlying model) {
		this.owner = owner;
		this.model = model;
	}
	
	@Override
	public PriceScan apply(AggregationKey key) {
		return FilteredAggregationModel.buildScan(owner, model, key);
	}
}
