/*
 * Groups volatility positions by portfolio category instead of tab category, reusing the parent's
 * grouping and optional relation recording through an overridden categorize.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import riskfeed.api.RiskPositionITF;

/**
 * Dispatch utility for volatility relevant positions, categorizing them by portfolio category.
 */
public class PositionsByPortfolioCategory extends PositionsByCategory {

    public PositionsByPortfolioCategory( List<RiskPositionITF> positions, Map<ContractID, Set<ContractID>> contractRelations ) {
        super( positions, contractRelations );
    }

    @Override
    TabCategory categorize( RiskPositionITF pos ) {
        // Called from the parent constructor for each position, before this subclass's own
        // initialization has run.
        return DbUtils.portfolioCategoryOf( pos );
    }
}
