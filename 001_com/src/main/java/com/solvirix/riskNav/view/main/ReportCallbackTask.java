/*
 * Runnable queued on the risk updater after a VaR report is submitted. When run, it schedules a
 * ViewRefresher for itself after the context's timeout.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.OnDemandVarReport;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.AppServices;

class ReportCallbackTask implements Runnable {
    final OnDemandVarReport report;
    final String clearingName;
    final ReportHandler handler;
    
    
    ReportCallbackTask(ReportHandler handler, OnDemandVarReport report, String clearingName) {
        this.handler = handler;
        this.report = report;
        this.clearingName = clearingName;
    }

    @Override
    public void run() {
        RiskNavContext rn = OnDemandVarPanel.ownerOf(handler.owner).getWindow();
        // With no window context, the task does nothing.
        if (rn != null) {
            AppServices.runDelayed(new ViewRefresher(this), rn.getTimeoutMillis());
        }
    }
}
