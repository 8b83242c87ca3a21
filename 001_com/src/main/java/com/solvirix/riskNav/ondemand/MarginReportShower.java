/*
 * Decides what to show on the owner's pivot table from the raw XML text handed over by
 * DelayedMarginRequest. A missing pivot table shows nothing. With a non-null constants array, a
 * null result shows the yield message, a NOK prefix shows the extracted error, an OK prefix opens
 * the not-included dialog, and any other text gets the server error dialog.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

import javax.swing.JOptionPane;

/**
   Displays the margin report, or an error message if the request failed.
*/
class MarginReportShower implements Runnable {
  final DelayedMarginRequest parent;
  final String xmlResult;

  MarginReportShower(DelayedMarginRequest parent, String xmlResult) {
    this.parent = parent;
    this.xmlResult = xmlResult;
  }

  @Override
  public void run() {
    RiskNavConstants[] k = OnDemandQueryManager2.getConstants();
    PivotTable pvt = parent.owner.getPivotTable();
    if (pvt == null) return;
      
    if (k != null && xmlResult == null) {
      /*
         No result arrived; report.
       */
      OnDemandQueryManager2.showYieldMessageOn(pvt);
      return;
    }
    boolean rt = xmlResult.startsWith("<xml><result>NOK");
    if (k != null && rt) {
      JOptionPane.showMessageDialog(pvt, 
          OnDemandQueryManager2.extractErrorMessageOf(xmlResult), 
          Messages.getString("MarginReport"),
          JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (k != null) rt = xmlResult.startsWith("<xml><result>OK");
    if (rt) {
      OdmReportDialogs.showNotIncluded(xmlResult, pvt);
      if (k != null) return;
    }
    // Any text matching neither prefix ends here, and the raw text is logged against the owner.
    JOptionPane.showMessageDialog(pvt,
      TextResolver.resolve(Messages.getString("ServerErrorMessage")),
      Messages.getString("MarginReport"),
      JOptionPane.WARNING_MESSAGE);
    LogWriter.Warn(parent.owner, "Margin report error", xmlResult);
  }
}
