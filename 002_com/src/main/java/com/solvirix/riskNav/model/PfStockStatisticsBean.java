/*
 * A holder class whose only member is the nested Type enum.
 */
package com.solvirix.riskNav.model;

public class PfStockStatisticsBean
{
    public enum Type {
        Long, Short, Net, Gross, Closed
    }
}
