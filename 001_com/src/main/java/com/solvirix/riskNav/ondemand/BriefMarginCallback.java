/*
 * Receives the brief margin outcome and relays it to the report callback with a null first
 * argument, passing either the BriefMarginReport or the error text.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.risknav.odm.briefmargin.BriefMarginCallbackIf;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;

// Forwards brief margin results to the report callback and clears the running flag.
class BriefMarginCallback implements BriefMarginCallbackIf {
  final OnDemandQueryManager2 owner;
  final ReportCallback callback;

  BriefMarginCallback(OnDemandQueryManager2 owner, ReportCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }
  
  public void onBriefMarginSuccess(BriefMarginReport report) {
    callback.onResult(null, report);
    // The flag is cleared only after the callback returns, so an exception from onResult leaves it
    // set.
    OnDemandQueryManager2.getBriefMarginRunning(owner).set(false); 
  }
  
  public void onBriefMarginError(String text) {
    callback.onResult(null, text);
    OnDemandQueryManager2.getBriefMarginRunning(owner).set(false);        
  }
}
