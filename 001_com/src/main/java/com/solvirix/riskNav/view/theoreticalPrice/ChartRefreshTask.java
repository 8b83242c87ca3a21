/*
 * Runnable that calls GuardFlags.refreshChart on the chart captured at construction, so the
 * refresh can run later.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

/** Runs {@link GuardFlags#refreshChart} for a chart. */
class ChartRefreshTask implements Runnable {
    final GuardFlags chart;

    ChartRefreshTask(GuardFlags chart) {
        this.chart = chart;
    }

    @Override
    public void run() {
        GuardFlags.refreshChart(chart);
    }
}
