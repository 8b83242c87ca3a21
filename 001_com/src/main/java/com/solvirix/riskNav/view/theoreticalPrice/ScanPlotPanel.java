package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;

/**
 * A price-scan chart panel of the plot tab; {@link ChartId} names the (at most two) charts.
 */
public class ScanPlotPanel {

    /**
     * The primary chart and the secondary chart of the dual plot view; each has its own curve
     * aggregation, by default equal percentage for the primary and beta weighted for the
     * secondary chart.
     */
    public enum ChartId {
        PRIMARY(PlotAggregationType.EQUAL_PERCENTAGE),
        SECONDARY(PlotAggregationType.BETA_WEIGHTED);

        /**
         * Fixed per constant. PRIMARY and SECONDARY default to different aggregations, so the two
         * charts of the dual view start out showing different curves.
         */
        private final PlotAggregationType defaultAggregationType;

        ChartId(PlotAggregationType defaultAggregationType) {
            this.defaultAggregationType = defaultAggregationType;
        }

        /**
         * The starting aggregation of this chart.
         */
        public PlotAggregationType getDefaultAggregationType() {
            return defaultAggregationType;
        }
    }
}
