package com.solvirix.riskNav.model;

/**
 * Net and Gross are derived from Long and Short by updateTotals; Closed is never derived.
 */
public enum PfStockStatisticsBean$Type {
    Long, Short, Net, Gross, Closed
}
