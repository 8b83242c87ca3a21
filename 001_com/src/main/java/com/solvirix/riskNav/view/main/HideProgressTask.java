/*
 * Runnable that, when run, closes the session of the on-demand VaR panel that owns the given
 * ReportHandler.
 */
package com.solvirix.riskNav.view.main;

class HideProgressTask implements Runnable {
    final ReportHandler owner;

    HideProgressTask(ReportHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        OnDemandVarPanel.closeSessionOf(owner.owner);
    }
}
