/*
 * Finds theoretical price sets for contracts during scan aggregation. A lookup first takes any
 * position for the contract in the hierarchy, then tries the shared cache under the root's
 * scenario, then under the contract's own scenario, and returns that position's price set for the
 * context's tab category. Both overridden accessors go through this one lookup, with the delta
 * scan taken from its result.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import psagg.PositionHierarchy;
import psagg.ScanAggregation;
import psagg.TPSAggregation;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

/**
 * Scan price source used for pricescan aggregation.
 * <p>
 * Theoretical price sets come from the positions of the hierarchy, falling
 * back to the cache lookup by scenario.
 */
class TheoreticalPriceSource extends ScanAggregation.ScanPriceSource {
    final PositionHierarchy hierarchy;
    final PortfolioContext owner;

    /**
     * Create a new price source for the given owner and position hierarchy.
     */
    /*package*/ TheoreticalPriceSource(final PortfolioContext clas,
                                       final PositionHierarchy h) {
        owner = clas;
        hierarchy = h;
    }

    public TheoreticalPriceSet findTheoreticalPriceSet(final ContractID contractId) {
        ContractPosition cp;

        // Contract ids with a non-positive conid yield null at once, without touching the
        // hierarchy or the cache.
        if (contractId.getConid() <= 0) {
            return null;
        }
        // findAny means that when several combo positions hold the contract, any one of them may
        // supply the price set.
        cp = hierarchy.positions(contractId)
                      .map(ComboPosition::getPositionRef)
                      .findAny()
                      .orElse(null);

        if (cp == null) {
            try {
                cp = Messages.getInstance().getCache().lookup(hierarchy.getRoot().getScenarioId(),
                                                              owner.settings.getName(),
                                                              contractId);
            } catch (ScanException e) {
                // fall back to the scenario of the contract
                try {
                    // Reached only when the root-scenario lookup throws; a failure here is logged
                    // and leaves cp null, so the method returns null.
                    cp = Messages.getInstance().getCache().lookup(owner.getScenarioForConid(contractId),
                                                                  owner.settings.getName(),
                                                                  contractId);
                } catch (ScanException e2) {
                    LogWriter.Warn(TPSAggregation.class, e2);
                    cp = null;
                }
            }
        }

        return cp == null ? null : cp.getPriceSet(true, owner.getTabCategory());
    }

    @Override
    public PriceScan getPriceScan(final ContractID id) {
        final TheoreticalPriceSet tps = findTheoreticalPriceSet(id);
        // A null price set passes through as null instead of failing.
        return tps == null ? null : tps.getPriceScan(PriceScanType.PS_TYPE_DELTA);
    }

    @Override
    public TheoreticalPriceSetIf getTPS(final ContractID contractId) {
        return findTheoreticalPriceSet(contractId);
    }
}
