package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

/**
  Fetches the margin report and schedules a {@link MarginReportShower} to display it
  after the context's delay.
*/
class DelayedMarginRequest implements Runnable {
  final OnDemandQueryManager2 owner;
  
  DelayedMarginRequest(OnDemandQueryManager2 owner) {
    this.owner = owner;
  }
  
  @Override
  public void run() {
    RiskNavConstants[] k = OnDemandQueryManager2.getConstants();
    // The report is fetched on this thread before any display is scheduled.
    String xmlResult = OnDemandQueryManager2.fetchMarginReportOf(owner);
    OlapModel model = OnDemandQueryManager2.getModel(owner);

    /*
       Display the report after an appropriate delay.
    */    
    RiskNavContext ctx = k != null && model == null ? null : model.getContext();
    // With no context there is no delay to use, so the result is dropped without display.
    if (ctx != null) {
      MarginReportShower r = new MarginReportShower(this, xmlResult);
      // The shower runs later, after the context's timeout in milliseconds.
      Messages.runLater(r, ctx.getTimeoutMillis());
    }
  }
}
