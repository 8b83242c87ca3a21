/*
 * Listener that shows a modal dialog listing the missing conids, built with the template stored on
 * the source component. It acts only when both client properties are set.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

final class TooltipRefreshListener implements ActionListener {
   @Override
   public void actionPerformed(ActionEvent ae) {
      JComponent comp = (JComponent)ae.getSource();
      Object config = comp.getClientProperty(RiskNavTooltips.focusConfigProperty);
      // Same key as RiskNavTooltips.setMissingConidList uses to store the list.
      Object missingConids = comp.getClientProperty("MISSING_CONIDS");
      
      if (config instanceof TooltipTemplate && missingConids instanceof StringList) {
         RiskNavTooltips.showMessageDialog(comp, RiskNavTooltips.createTooltip((TooltipTemplate)config, (StringList)missingConids));
      }
   }
}
