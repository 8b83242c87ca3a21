package com.solvirix.riskNav.view.theoreticalPrice;

/**
 * Runnable wrapper that applies the loader's labels to the plot when it is run.
 */
class LoadPlotTask implements Runnable {
    final GuardFlags plot;
    final YAxisLabel loader;

    LoadPlotTask(YAxisLabel loader2, GuardFlags plot2) {
        this.loader = loader2;
        this.plot = plot2;
    }

    @Override
    public void run() {
        YAxisLabel.applyLabelsTo(this.loader, this.plot);
    }
}
