/*
 * Builds a price set for each aggregation key by passing the key, together with the context,
 * underlying and range reference fixed at construction, to the context's static range builder.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.Function;
import com.solvirix.riskNav.model.Underlying;

import psagg.PricescanTools;

import riskenv.ia.TheoreticalPriceSet;

class RangeTpsFunction implements Function<AggregationKey, TheoreticalPriceSet> {
    final Underlying view;
    final PricescanTools.RangeReference ref;
    final PortfolioContext owner;

    /*package*/ RangeTpsFunction(final PortfolioContext p, final Underlying v, final PricescanTools.RangeReference r) {
        owner = p;
        view = v;
        ref = r;
    }

    @Override
    public TheoreticalPriceSet apply(AggregationKey k) {
        return PortfolioContext.buildRangeTps(owner, view, k, ref);
    }
}
