package com.solvirix.riskNav.db;

import java.util.List;

import riskfeed.api.RiskPositionITF;

/**
 * Visitor is invoked for matching positions once they are extracted for a particular tab.
 */
public interface PositionVisitor<ArgType> {
    /**
     * @param pTab            the product tab
     * @param live            the positions for the tab
     * @param volTab          whether the positions come from the volatility split
     * @param aux             custom arguments
     * @return the visitor's result
     */
    public boolean visit( ProductPortfolio pTab, List<RiskPositionITF> live, boolean volTab, ArgType ...aux );

}
