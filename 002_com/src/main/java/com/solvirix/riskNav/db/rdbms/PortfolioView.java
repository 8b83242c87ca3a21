package com.solvirix.riskNav.db.rdbms;

/**
 * Portfolio views of the risk database.
 */
public class PortfolioView {

    /**
     * Flags for portfolio views, currently limited to bonds and cash.
     */
    public enum Flag {
        /**
         * load sets BONDS only once the bonds' risk table exists.
         */
        BONDS,
        CASH;
    }
}
