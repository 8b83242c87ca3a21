/*
 * Extends SingletonSupplier, and its createInstance hook builds a RiskFormatCache with every
 * default format already loaded.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.SingletonSupplier;

final class RiskFormatCacheSupplier extends SingletonSupplier<RiskFormatCache> {

    @Override
    protected RiskFormatCache createInstance() {
        return new RiskFormatCache(null);
    }
}
