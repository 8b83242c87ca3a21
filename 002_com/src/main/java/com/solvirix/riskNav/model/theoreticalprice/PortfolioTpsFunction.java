/*
 * Wraps FilteredAggregationModel.buildTps as a Function, so a theoretical price set can be built
 * for any AggregationKey with the owner, underlying and range reference fixed at construction.
 * Each call builds the set again, because nothing is cached here.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import java.util.function.Function;

import psagg.PricescanTools.RangeReference;

import riskenv.ia.TheoreticalPriceSet;

import com.solvirix.riskNav.model.Underlying;

/**
 * {@link java.util.function.Function} from specific aggregation key to {@link TheoreticalPriceSet} 
 */
class PortfolioTpsFunction implements Function<AggregationKey, TheoreticalPriceSet> {

	final Underlying model;
	final RangeReference reference;
	final FilteredAggregationModel owner;
	
	PortfolioTpsFunction(FilteredAggregationModel owner, Underlying model, RangeReference reference) {
		this.owner = owner;
		this.model = model;
		this.reference = reference;
	}

	@Override
	public TheoreticalPriceSet apply(AggregationKey key) {
		return FilteredAggregationModel.buildTps(owner, model, key, reference);
	}
}
