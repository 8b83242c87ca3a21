/*
 * Runnable wrapper that, when run, applies the loader's Y-axis labels to the given plot through
 * YAxisLabel.applyLabelsTo.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

class LoadPlotTask implements Runnable {
    final GuardFlags plot;
    final YAxisLabel loader;

    LoadPlotTask(YAxisLabel loader, GuardFlags plot) {
        this.loader = loader;
        this.plot = plot;
    }

    @Override
    public void run() {
        YAxisLabel.applyLabelsTo(this.loader, this.plot);
    }
}
