/*
 * Key-to-scan function that ignores its key and returns a new price scan from the no-argument
 * constructor on every call.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.Function;

import riskenv.ia.PriceScan;

final class PriceScanFunction implements Function<AggregationKey, PriceScan> {
    @Override
    public PriceScan apply(AggregationKey k) {
        return new PriceScan();
    }
}
