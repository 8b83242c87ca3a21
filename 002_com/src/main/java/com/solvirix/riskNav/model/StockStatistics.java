/*
 * Holds integer counts and double amounts per PfStockStatisticsBean.Type in two EnumMaps, reading
 * 0 or 0.0 for unset types. updateTotals derives Net and Gross from Long and Short. sum merges
 * several instances entry by entry and then recomputes those totals. getShares, getValue and
 * setValue are aliases of the count and amount accessors. Equality and hash follow the map
 * contents.
 */
package com.solvirix.riskNav.model;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * Counts and amounts per statistic type.
 */
public class StockStatistics {
    /**
     * Returned for unset types. A stored null also reads as these defaults.
     */
    private static final Integer defaultCount = 0;
    private static final Double defaultAmount = 0.0d;

    private final Map<PfStockStatisticsBean.Type, Integer> counts = new EnumMap<>(PfStockStatisticsBean.Type.class);
    private final Map<PfStockStatisticsBean.Type, Double> amounts = new EnumMap<>(PfStockStatisticsBean.Type.class);

    public Integer getCount(final PfStockStatisticsBean.Type type) {
        final Integer count = counts.get(type);
        return count != null ? count : defaultCount;
    }

    public void setCount(final PfStockStatisticsBean.Type type, final Integer count) {
        counts.put(type, count);
    }

    public Double getAmount(final PfStockStatisticsBean.Type type) {
        final Double amount = amounts.get(type);
        return amount != null ? amount : defaultAmount;
    }

    public void setAmount(final PfStockStatisticsBean.Type type, final Double amount) {
        amounts.put(type, amount);
    }

    public Integer getShares(final PfStockStatisticsBean.Type type) {
        return getCount(type);
    }

    public Double getValue(final PfStockStatisticsBean.Type type) {
        return getAmount(type);
    }

    public void setValue(final PfStockStatisticsBean.Type type, final Double value) {
        setAmount(type, value);
    }

    /**
     * Example: a Long amount of 100.0 and a Short amount of 30.0 give Net 70.0 and Gross 130.0,
     * and counts follow the same rule. Net and Gross are overwritten on each call.
     */
    public void updateTotals() {
        final Double netLong = getAmount(PfStockStatisticsBean.Type.Long);
        final Double netShort = getAmount(PfStockStatisticsBean.Type.Short);
        setAmount(PfStockStatisticsBean.Type.Net, netLong - netShort);
        setAmount(PfStockStatisticsBean.Type.Gross, netLong + netShort);
        final Integer nLong = getCount(PfStockStatisticsBean.Type.Long);
        final Integer nShort = getCount(PfStockStatisticsBean.Type.Short);
        setCount(PfStockStatisticsBean.Type.Net, nLong - nShort);
        setCount(PfStockStatisticsBean.Type.Gross, nLong + nShort);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a StockStatistics never equals a subclass instance such as
        // OptStatistics.
        if (o == null || getClass() != o.getClass()) return false;
        final StockStatistics that = (StockStatistics) o;
        return Objects.equals(counts, that.counts) &&
                Objects.equals(amounts, that.amounts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(counts, amounts);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Lists every Type, unset ones as 0/0.0, as comma-separated type=count/amount pairs.
        for (PfStockStatisticsBean.Type type : PfStockStatisticsBean.Type.values()) {
            if (sb.length() > 0) sb.append(",");
            sb.append(type).append("=").append(getCount(type)).append("/").append(getAmount(type));
        }
        return sb.toString();
    }

    /**
     * Adds entries type by type into a new plain StockStatistics, so the put and call tallies of
     * OptStatistics inputs are not carried over. A null array or null elements are skipped.
     * Example: Long counts 10 and 5 with Short 4 give Long 15 and Short 4, then Net 11 and Gross
     * 19.
     */
    public static StockStatistics sum(StockStatistics... t) {
        final StockStatistics sum = new StockStatistics();
        if (t != null) {
            for (StockStatistics s : t) {
                if (s != null) {
                    for (Map.Entry<PfStockStatisticsBean.Type, Integer> entry : s.counts.entrySet()) {
                        final PfStockStatisticsBean.Type type = entry.getKey();
                        final int n = sum.getCount(type) + entry.getValue();
                        sum.setCount(type, n);
                    }
                    for (Map.Entry<PfStockStatisticsBean.Type, Double> entry : s.amounts.entrySet()) {
                        final PfStockStatisticsBean.Type type = entry.getKey();
                        final Double amount = sum.getAmount(type) + entry.getValue();
                        sum.setAmount(type, amount);
                    }
                }
            }
            // Net and Gross values summed from the inputs are replaced here. When nothing was
            // summed the maps stay empty, so the result equals a new instance.
            if (!sum.counts.isEmpty() || !sum.amounts.isEmpty()) {
                sum.updateTotals();
            }
        }
        return sum;
    }

    /**
     * Lets callers read zeros instead of checking for null. The fallback is a fresh instance on
     * each call.
     */
    public static StockStatistics orEmpty(final StockStatistics stats) {
        return stats != null ? stats : new StockStatistics();
    }
}
