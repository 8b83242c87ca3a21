package com.solvirix.riskNav.db.rdbms;

/**
 * Flags for portfolio views, currently limited to bonds and cash.
 */
public enum PortfolioView$Flag {
        BONDS,
        CASH;
    }
