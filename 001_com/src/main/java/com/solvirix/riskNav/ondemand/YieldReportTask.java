/*
 * Obtains the yield report text for the owner's portfolio record from getStkLendingYieldOf and
 * schedules a YieldReportShower with that text and the record id, delayed by the context's
 * timeout. Nothing is fetched when there is no pivot table.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

class YieldReportTask implements Runnable {
  final OnDemandQueryManager2 owner;

  YieldReportTask(OnDemandQueryManager2 owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    RiskNavConstants[] k = OnDemandQueryManager2.getConstants();
    
    Portfolio pr = owner.getPortfolioRecord();
    String id = k != null && pr == null ? null : pr.getId();
    if (owner.getPivotTable() == null) return;
      
    String result = OnDemandQueryManager2.getStkLendingYieldOf(owner,pr,id);
    
    OlapModel model = OnDemandQueryManager2.getModel(owner);
    // With a non-null constants array, a missing model or context drops the fetched result without
    // showing or logging it.
    RiskNavContext ctx = k != null && model == null ? null : model.getContext();
    if (k != null) {
      if (ctx == null) return;
      YieldReportShower r = new YieldReportShower(this, result, id);
      Messages.runLater(r, ctx.getTimeoutMillis());
    }
    LogWriter.Info(this, "Stk yield report arrived...", id);
  }
}
