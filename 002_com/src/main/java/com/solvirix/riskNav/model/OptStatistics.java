/*
 * Adds per-type put and call tallies, each in its own EnumMap keyed by PfStockStatisticsBean.Type,
 * to the inherited counts and amounts. Every getter returns 0 for a missing type. updateTotals
 * derives the Net and Gross entries of all four tallies from the Long and Short entries, so it has
 * to run after those are filled. getBoth and setTotal both work on the inherited count.
 */
package com.solvirix.riskNav.model;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * Statistics with additional put and call counts per statistic type.
 */
public class OptStatistics extends StockStatistics {
    /**
     * Put tallies per type. Calls have a separate map, and neither map touches the inherited
     * counts or amounts.
     */
    private Map<PfStockStatisticsBean.Type, Integer> putCounts = new EnumMap<>(PfStockStatisticsBean.Type.class);
    private Map<PfStockStatisticsBean.Type, Integer> callCounts = new EnumMap<>(PfStockStatisticsBean.Type.class);

    /**
     * A type that was never set, or was set to null, reads as 0, so updateTotals can subtract
     * without unboxing a null.
     */
    public Integer getPut(final PfStockStatisticsBean.Type type) {
        final Integer count = putCounts.get(type);
        return count == null ? 0 : count;
    }

    public void setPut(final PfStockStatisticsBean.Type type, final Integer count) {
        putCounts.put(type, count);
    }

    public Integer getCall(final PfStockStatisticsBean.Type type) {
        final Integer count = callCounts.get(type);
        return count == null ? 0 : count;
    }

    public void setCall(final PfStockStatisticsBean.Type type, final Integer count) {
        callCounts.put(type, count);
    }

    /**
     * getCalls and getPuts are plain aliases of getCall and getPut.
     */
    public Integer getCalls(final PfStockStatisticsBean.Type type) {
        return getCall(type);
    }

    public Integer getPuts(final PfStockStatisticsBean.Type type) {
        return getPut(type);
    }

    /** Calls and puts together: the size total the query reads as BOTHV. */
    public Integer getBoth(final PfStockStatisticsBean.Type type) {
        return getCount(type);
    }

    /**
     * Writes the combined total into the inherited count for the type, which is the same slot
     * getBoth reads.
     */
    public void setTotal(final PfStockStatisticsBean.Type type, final Integer total) {
        setCount(type, total);
    }

    /**
     * Identity only, so two instances with identical tallies are still unequal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        int hash = Objects.hash(putCounts, callCounts);
        hash = 31 * hash + super.hashCode();
        return hash;
    }

    @Override
    public void updateTotals() {
        setAmount(PfStockStatisticsBean.Type.Net, getAmount(PfStockStatisticsBean.Type.Long) - getAmount(PfStockStatisticsBean.Type.Short));
        setAmount(PfStockStatisticsBean.Type.Gross, getAmount(PfStockStatisticsBean.Type.Long) + getAmount(PfStockStatisticsBean.Type.Short));
        setCount(PfStockStatisticsBean.Type.Net, getCount(PfStockStatisticsBean.Type.Long) - getCount(PfStockStatisticsBean.Type.Short));
        setCount(PfStockStatisticsBean.Type.Gross, getCount(PfStockStatisticsBean.Type.Long) + getCount(PfStockStatisticsBean.Type.Short));
        setPut(PfStockStatisticsBean.Type.Net, getPut(PfStockStatisticsBean.Type.Long) - getPut(PfStockStatisticsBean.Type.Short));
        setPut(PfStockStatisticsBean.Type.Gross, getPut(PfStockStatisticsBean.Type.Long) + getPut(PfStockStatisticsBean.Type.Short));
        setCall(PfStockStatisticsBean.Type.Net, getCall(PfStockStatisticsBean.Type.Long) - getCall(PfStockStatisticsBean.Type.Short));
        setCall(PfStockStatisticsBean.Type.Gross, getCall(PfStockStatisticsBean.Type.Long) + getCall(PfStockStatisticsBean.Type.Short));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("---<PfOptStatisticsBean>---\n");

        // Only types that were set appear, in enum declaration order, since EnumMap iterates that
        // way.
        for (PfStockStatisticsBean.Type type : putCounts.keySet()) {
            sb.append("\t PUT ")
                    .append(type)
                    .append(": ")
                    .append(putCounts.get(type));
        }

        for (PfStockStatisticsBean.Type type : callCounts.keySet()) {
            sb.append("\t CALL ")
                    .append(type)
                    .append(": ")
                    .append(callCounts.get(type));
        }

        sb.append("-----------------------------");
        return sb.toString();
    }
}
