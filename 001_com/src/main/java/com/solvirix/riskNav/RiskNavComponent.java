package com.solvirix.riskNav;

/**
 * A window content without an OLAP report (the price-scan pane the host shows beside an order):
 * its tab model refreshes it as a whole, and its feature uses are reported as check-risk ones.
 */
public interface RiskNavComponent {

    /**
     * Redraws the content as a whole; there is no partial refresh.
     */
    public void refresh();
}
