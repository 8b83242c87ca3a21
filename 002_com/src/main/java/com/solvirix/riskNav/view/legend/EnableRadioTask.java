/*
 * Turns both real-portfolio radio buttons back on, reaching the ScanPlotContainer through the
 * owner of its DelayedTimerTask.
 */
package com.solvirix.riskNav.view.legend;

class EnableRadioTask implements Runnable {
    final DelayedTimerTask owner;

    EnableRadioTask(DelayedTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ScanPlotContainer.getIncludeRealPfButton(this.owner.owner).setEnabled(true);
        ScanPlotContainer.getExcludeRealPfButton(this.owner.owner).setEnabled(true);
    }
}
