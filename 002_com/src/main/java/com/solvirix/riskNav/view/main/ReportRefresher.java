/*
 * Asks the MarginSensPanel to save its report, but only once the panel reports itself ready;
 * otherwise the call does nothing.
 */
package com.solvirix.riskNav.view.main;

public class ReportRefresher {

    final MarginSensPanel controller;

    public ReportRefresher(MarginSensPanel controller) {
        this.controller = controller;
    }

    public void refresh() {
        if (!controller.isReady()) {
            return;
        }
        controller.callSaveReport();
    }

}
