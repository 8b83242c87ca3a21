package com.solvirix.riskNav.db;

import java.util.List;

import riskfeed.api.RiskPositionITF;

/**
 * Function object that allows us to uniformly dispatch shapes of data to
 * open tabs.
 */
public interface TabVisitor<ArgType> {

    /**
     * Dispatches {@link RiskPositionITF} records into tabs with a matching property key
     *
     * @param rec the tab to which to dispatch
     * @param positions the position subset
     * @param isVolatilitySensitive true for the dispatch of volatility subsets
     * @param args arbitrary arguments
     */
    boolean apply( ProductPortfolio rec, List<RiskPositionITF> positions, boolean isVolatilitySensitive, ArgType... args );
}
