/*
 * Hands the link text from a hyperlink event to the platform adapter obtained from Directory,
 * which opens it in the browser. OdmReportDialogs attaches it to the read-only yield report pane.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import riskenv.Directory;

/**
 * Opens activated {@link javax.swing.event.HyperlinkEvent HyperlinkEvents} in the default system browser.
 */
final class HyperlinkOpener implements HyperlinkListener
{
   @Override
   public void hyperlinkUpdate(HyperlinkEvent aHyperlinkEvent)
   {
      RiskNavConstants[] cons = OnDemandQueryManager2.getConstants();
      HyperlinkEvent ev = aHyperlinkEvent;
      if (cons != null)
      {
         HyperlinkEvent.EventType type = ev.getEventType();
         if (type != HyperlinkEvent.EventType.ACTIVATED)
            return;
         ev = aHyperlinkEvent;
      }

      // getDescription returns the raw href text, which is set even when no URL object could be
      // built from it; a null description opens nothing.
      final String urlStr = ev.getDescription();

      if (urlStr != null)
      {
         Directory.getInstance().getIaAdapter().openUrlInBrowser(urlStr);
      }
   }
}
