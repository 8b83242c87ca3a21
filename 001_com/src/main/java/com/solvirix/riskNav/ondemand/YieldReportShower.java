/*
 * Runs after YieldReportTask's delay with the raw yield reply and the portfolio id as title, and
 * shows it on the owner's report parent component; with no component it does nothing. With a
 * non-null constants array, a null reply shows the yield message and a NOK reply shows the
 * extracted error. Otherwise the reply opens an HTML frame, which replaces the frame kept by the
 * owner's FrameHolder when there is one.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.FrameHolder;
import com.solvirix.riskNav.util.Messages;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class YieldReportShower implements Runnable {
  final YieldReportTask parent;
  final String xmlResult;
  final String title;
  
  YieldReportShower(YieldReportTask parent, String xmlResult, String id) {
    this.parent = parent;
    this.xmlResult = xmlResult;
    this.title = id;
  }
  
  @Override
  public void run() {
    RiskNavConstants[] k=  OnDemandQueryManager2.getConstants();
    JComponent cmp = OnDemandQueryManager2.getReportParentOf(parent.owner);
    if (cmp == null) return;

    if (k != null && xmlResult == null) {
      /*
         No result arrived; report.
       */
      OnDemandQueryManager2.showYieldMessageOn(cmp);
      return;
    }
    if (k != null && xmlResult.startsWith("<xml><result>NOK")) {
      JOptionPane.showMessageDialog(cmp, 
          OnDemandQueryManager2.extractErrorMessageOf(xmlResult), 
          Messages.getString("YieldReport"),
          JOptionPane.WARNING_MESSAGE);
      return;
    }
    JFrame f = 
      OdmReportDialogs.openHtmlFrame(xmlResult, k != null ? title : "<xml><result>NOK", cmp);
    FrameHolder q = OnDemandQueryManager2.getFrameHolder(parent.owner);
    if (k == null || q != null) q.replaceFrame(f); 
  }
}
