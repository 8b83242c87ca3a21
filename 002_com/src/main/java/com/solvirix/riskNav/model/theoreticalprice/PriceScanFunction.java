package com.solvirix.riskNav.model.theoreticalprice;

import java.util.function.Function;

import riskenv.ia.PriceScan;

import com.solvirix.riskNav.model.ModelListener;

/**
 * {@link java.util.function.Function} returning {@link PriceScan} for specific {@link AggregationKey} 
 */
class PriceScanFunction implements Function<AggregationKey, PriceScan> {

	final ModelListener model;
	final FilteredAggregationModel owner;
	
	PriceScanFunction(FilteredAggregationModel owner, ModelListener model) {
		this.owner = owner;
		this.model = model;
	}
	
	/**
	 * Delegates to the owner on every call; nothing is cached here.
	 */
	@Override
	public PriceScan apply(AggregationKey key) {
		return FilteredAggregationModel.buildScan(owner, model, key);
	}
}
