package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.RiskNavConstants;

/**
 * Decrements the active request count and closes the report dialog
 * once no more requests are active.
 */
class DialogCloser implements Runnable {
  final OnDemandQueryManager2 owner;
  
  DialogCloser(OnDemandQueryManager2 owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    RiskNavConstants[] k = OnDemandQueryManager2.getConstants();
    // The count is decremented before the check below, so the dialog hides only after the last
    // active request finishes.
    OnDemandQueryManager2.getAndDecrementActiveCount(owner); 
    if (k != null) {
      // Other requests still running keep the dialog open.
      if (OnDemandQueryManager2.getActiveCount(owner) != 0) return;
      OnDemandQueryManager2.getReportDialog(owner).setVisible(false);
    }
    OnDemandQueryManager2.getReportDialog(owner).dispose();
  }
}
