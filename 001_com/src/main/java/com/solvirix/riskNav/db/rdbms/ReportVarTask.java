/*
 * Runnable that submits an on-demand VaR report under its key to the owner's structured-products
 * state, carrying the start time recorded when the task was built.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.risknav.var.OnDemandVarReport;

class ReportVarTask implements Runnable {

   final OnDemandVarReport report;
   final String reportKey;
   final long startTime;
   final RiskUpdater owner;

   ReportVarTask(RiskUpdater owner, OnDemandVarReport report, String reportKey, long startTime) {
      this.owner = owner;
      this.report = report;
      this.reportKey = reportKey;
      this.startTime = startTime;
   }

   @Override
   public void run() {
      // -1L fills the third argument; the task holds no value of its own for it.
      RiskUpdater.getStructuredStateOf(owner).submitVarReport(report, reportKey, -1L, startTime);
   }
}
