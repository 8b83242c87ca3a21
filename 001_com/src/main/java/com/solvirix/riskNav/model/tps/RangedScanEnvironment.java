/*
 * Scan environment with a fixed range and tab category. A non-generic request for a contract that
 * has a position in the owner's position map is answered with that position's price set, scaled to
 * this range and category. Generic requests, and contracts without a position, are passed on to
 * the wrapped source unchanged. getDefaultRange exposes the fixed range.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.driver.PriceScanContractSource;
import com.solvirix.riskNav.driver.ScanEnvironmentBase;
import com.solvirix.riskNav.util.RiskNavConstants;

import riskenv.ia.TheoreticalPriceSetIf;

/**
 * Scan environment that answers non-generic requests with the position's
 * price set scaled to the given range and tab category.
 */
class RangedScanEnvironment extends ScanEnvironmentBase
{
    final double range;


    final RiskNavConstants.TabCategory tabCategory;


    final ContractLookup owner;


    RangedScanEnvironment(ContractLookup lup, PriceScanContractSource baseDriver, double range, RiskNavConstants.TabCategory tabCategory)
    {
        super(baseDriver);
        this.owner    = lup;
        this.range    = range;

        this.tabCategory = tabCategory;
    }


    @Override
    public TheoreticalPriceSetIf getPriceScanHandle(ContractID id, String plUnderlying, boolean isGeneric)
    {
        // Inside this branch isGeneric is always false, so getScaledPriceSet below always receives
        // false.
        if (!isGeneric)
        {
            ContractPosition p = owner.getPositions().get(id);

            if (p != null)
            {
                return p.getScaledPriceSet(isGeneric, range, tabCategory);
            }
        }

        // Fallback for generic requests and for contracts that the owner holds no position for.
        return source.getPriceScanHandle(id, plUnderlying, isGeneric);
    }


    public double getDefaultRange()
    {
        return this.range;
    }
}
