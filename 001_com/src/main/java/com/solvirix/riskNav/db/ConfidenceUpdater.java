/*
 * Runnable that pushes the subscription manager's confidence level into the window's portfolio
 * analysis as an ordinal. Before that, in run mode 0 with modified settings, it resets the report
 * menu and reactivates the manager.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.view.menu.ReportMenu2;

import riskenv.ia.PortfolioAnalysisIf;

/** Applies the confidence level to the portfolio analysis. */
class ConfidenceUpdater implements Runnable {

    final PortfolioSubscriptionManager controller;

    ConfidenceUpdater(PortfolioSubscriptionManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        int c = Portfolio.getRunMode();
        PortfolioSubscriptionManager owner = controller;
        RiskNavContext pm = PortfolioSubscriptionManager.contextOf(owner).getContext();
        // Without a window context nothing happens, not even the confidence update.
        if (pm != null) {
            if (PortfolioSubscriptionManager.settingsOf(controller).isModified() && c == 0) {
                ReportMenu2 menu2 = pm.getReportMenu();
                if (menu2 != null) {
                    menu2.reset();
                    controller.setActive(true, false);
                }
            }
            PortfolioAnalysisIf analysis = pm.getPortfolioAnalysis();
            if (analysis != null) {
                // The ordinal is passed, so reordering the confidence constants changes the index
                // the analysis receives.
                analysis.setConfidenceIndex(PortfolioSubscriptionManager.confidenceOf(controller).ordinal());
            }
        }
    }
}
