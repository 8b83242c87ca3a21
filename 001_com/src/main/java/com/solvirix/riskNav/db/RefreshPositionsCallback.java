/*
 * Position visitor that hands each batch to the tab's onResolveRejected and always returns false.
 * The first flag and the extra arguments are ignored.
 */
package com.solvirix.riskNav.db;

import java.util.List;

import riskfeed.api.RiskPositionITF;

class RefreshPositionsCallback implements PositionVisitor<Object> {

    final Portfolio utils;

    RefreshPositionsCallback(Portfolio utils) {
        this.utils = utils;
    }

    @Override
    public boolean visit(ProductPortfolio tab, List<RiskPositionITF> batch, boolean first, Object... opt) {
        tab.onResolveRejected(batch);
        return false;
    }

}
