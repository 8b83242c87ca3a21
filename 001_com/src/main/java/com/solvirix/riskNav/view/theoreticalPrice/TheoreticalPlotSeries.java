/*
 * Unlabeled series that, besides drawing, hands each plotted price set to its chart and chooses
 * which set becomes the owner's current price set.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;

import java.util.Map;

import riskenv.ia.TheoreticalPriceSet;

class TheoreticalPlotSeries extends UnlabeledPlotSeries {
    final GuardFlags owner4;

    TheoreticalPlotSeries(GuardFlags owner, String featureId, String debugId, PriceDataSet.PlotType plotType, int seriesId, Portfolio scenario, boolean realTime) {
        super(owner, featureId, debugId, plotType, seriesId, scenario, realTime);
        this.owner4 = owner;
    }

    /**
     * Besides the base drawing, the set is added to the chart's stored price sets, including the
     * null that resetSeries passes.
     */
    @Override
    protected void plotPrices(ChartView chart, TheoreticalPriceSet priceSet, boolean graphical) {
        super.plotPrices(chart, priceSet, graphical);
        chart.addPriceSet(priceSet);
    }

    /**
     * In isEachExpiry mode the main chart is cleared and refilled per scan set, skipping
     * non-series keys and empty sets, and the set whose scan set is "all" becomes the owner's
     * price set. Otherwise the base routing runs and the first value in map iteration order
     * becomes the price set; an empty map changes nothing.
     */
    @Override
    protected void updateSeries(Map<AggregationKey, TheoreticalPriceSet> priceSetMap) {
        String[] strArr = GuardFlags.guard();
        boolean isStale = GuardFlags.isEachExpiry(this.owner4);
        if (strArr != null) {
            if (isStale) {
                GuardFlags.getMainChart(this.owner4).clear();
                for (Map.Entry<AggregationKey, TheoreticalPriceSet> entry : priceSetMap.entrySet()) {
                    if (!GuardFlags.isSeriesKey(this.owner4, entry.getKey())) {
                        continue;
                    }
                    if (entry.getValue().isEmpty()) {
                        continue;
                    }
                    GuardFlags.getMainChart(this.owner4).updatePrices(entry.getKey().getScanSet(), entry.getValue());
                    if (entry.getKey().getScanSet().isAll()) {
                        GuardFlags.setPriceSet(this.owner4, entry.getValue());
                    }
                }
                return;
            }
            super.updateSeries(priceSetMap);
            isStale = priceSetMap.isEmpty();
        }
        if (isStale) {
            return;
        }
        GuardFlags.setPriceSet(this.owner4, priceSetMap.values().iterator().next());
    }
}
