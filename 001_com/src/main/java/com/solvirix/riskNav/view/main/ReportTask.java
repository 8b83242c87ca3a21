/*
 * Runnable that carries one report and its request parameters to ReportHandler.processReport when
 * run. ReportHandler.onReport schedules it with the panel's refresh interval.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;

class ReportTask implements Runnable {

    final ReportHandler handler;
    final VarRequestParams params;
    final OnDemandVarReport report;


    ReportTask(ReportHandler handler, VarRequestParams params, OnDemandVarReport report) {
        this.handler = handler;
        this.params = params;
        this.report = report;
    }

    @Override
    public void run() {
        this.handler.processReport(this.params, this.report);
    }
    
}
