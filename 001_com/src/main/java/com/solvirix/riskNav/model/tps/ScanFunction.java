/*
 * Builds a price scan for each aggregation key by handing the key, the stored context and the
 * target underlying to the context's static scan builder.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.Function;
import com.solvirix.riskNav.model.Underlying;

import riskenv.ia.PriceScan;

class ScanFunction implements Function<AggregationKey, PriceScan> {
    final Underlying target;
    final PortfolioContext owner;

    /*package*/ ScanFunction(final PortfolioContext p, final Underlying v) {
        owner = p;
        target = v;
    }

    @Override
    public PriceScan apply(AggregationKey k) {
        return PortfolioContext.buildPriceScan(owner, target, k);
    }
}
