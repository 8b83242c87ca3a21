/*
 * Holds chart series with a scale and chart options and describes them through BetaStores.format.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.view.legend.PriceScanChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart summary.
 *
 */
public class ChartSummary {
    private final List<ChartSeries> series = new ArrayList<>();
    private double scale;
    private PriceScanChart options;

    public ChartSummary(List<ChartSeries> series, double scale, PriceScanChart options) {
        // Null means no series; entries are copied, so later changes to the caller's list have no
        // effect.
        if (series != null) {
            this.series.addAll(series);
        }
        this.scale = scale;
        this.options = options;
    }

    public String describe() {
        return BetaStores.format(series, scale, options);
    }
}
