/*
 * Position visitor that passes each batch to the tab's onPositionsResolved and returns its result.
 * The done flag and the extra arguments are ignored.
 */
package com.solvirix.riskNav.db;

import java.util.List;

import riskfeed.api.RiskPositionITF;

class AddPositionsCallback implements PositionVisitor<Object> {

    final Portfolio utils;

    AddPositionsCallback(Portfolio utils) {
        this.utils = utils;
    }

    @Override
    public boolean visit(ProductPortfolio tab, List<RiskPositionITF> batch, boolean done, Object... opt) {
        return tab.onPositionsResolved(batch);
    }

}
