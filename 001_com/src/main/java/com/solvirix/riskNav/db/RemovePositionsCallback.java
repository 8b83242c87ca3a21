/*
 * Position visitor that starts resolving a batch on the tab and always returns false.
 */
package com.solvirix.riskNav.db;

import java.util.List;

import riskfeed.api.RiskPositionITF;

class RemovePositionsCallback implements PositionVisitor<Object> {

    final Portfolio utils;

    RemovePositionsCallback(Portfolio utils) {
        this.utils = utils;
    }

    @Override
    public boolean visit(ProductPortfolio tab, List<RiskPositionITF> batch, boolean first, Object... opt) {
        tab.startResolving(batch);
        // The batch's conids are dropped from the manager's tracked contracts only when first is
        // false.
        if (!first) {
            for (RiskPositionITF position : batch) {
                Portfolio.getTrackedContracts(utils).remove(position.getContractRisk().getContractParameter().getConid());
            }
        }
        return false;
    }

}
